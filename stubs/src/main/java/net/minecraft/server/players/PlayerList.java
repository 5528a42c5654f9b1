// Stand-in for Minecraft 1.20.1 PlayerList: only the members Brimstep calls, plain and real.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> m_11314_() {
        return Collections.unmodifiableList(players);
    }

    public ServerPlayer m_11259_(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    // Host: a player joins where it stands: it gets its connection, then enters the list and its level.
    public void placeNewPlayer(ServerPlayer player) {
        new ServerGamePacketListenerImpl(server, player);
        players.add(player);
        player.m_9236_().m_7967_(player);
    }

    // Host: the old player (dead, or leaving the End) is replaced by a new ServerPlayer with its UUID at the
    // Overworld spawn, raised until it has room; m_9015_ carries its state over and posts PlayerEvent.Clone.
    public ServerPlayer respawn(ServerPlayer old, boolean keepEverything) {
        players.remove(old);
        old.m_142687_(Entity.RemovalReason.DISCARDED);
        old.m_9236_().removeEntityImmediately(old);

        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, old.m_20148_(), old.m_5446_().getString());
        player.m_9015_(old, keepEverything);
        Vec3 spawn = Vec3.m_82539_(level.getSharedSpawnPos());
        player.m_146884_(spawn);
        while (!level.m_45756_(player, player.m_20191_()) && player.m_20186_() < level.getMaxBuildHeight()) {
            player.m_146884_(player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D));
        }
        placeNewPlayer(player);
        return player;
    }
}
