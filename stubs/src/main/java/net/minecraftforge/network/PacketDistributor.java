// Stand-in for Forge 47 PacketDistributor: only the members Brimstep calls, plain and real.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.server.ServerLifecycleHooks;

public class PacketDistributor<T> {
    // Players in the same level within this distance of an entity track it.
    public static final double TRACKING_RANGE = 128.0D;

    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(player -> List.of(player));
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(entity -> trackers(entity, false));
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(entity -> trackers(entity, true));
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(ignored -> allPlayers());

    private final Function<T, List<ServerPlayer>> targets;

    private PacketDistributor(Function<T, List<ServerPlayer>> targets) {
        this.targets = targets;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> targets.apply(input.get()));
    }

    public PacketTarget noArg() {
        return new PacketTarget(() -> targets.apply(null));
    }

    /**
     * Forge asks the server's entity tracker, whose range depends on the entity type and view
     * distance; this stub uses a fixed TRACKING_RANGE radius within the same level.
     */
    private static List<ServerPlayer> trackers(Entity entity, boolean includeSelf) {
        List<ServerPlayer> players = new ArrayList<>();
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return players;
        }
        for (ServerPlayer player : level.m_6907_()) {
            if (player == entity ? includeSelf : player.m_20280_(entity) <= TRACKING_RANGE * TRACKING_RANGE) {
                players.add(player);
            }
        }
        return players;
    }

    private static List<ServerPlayer> allPlayers() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? List.of() : List.copyOf(server.m_6846_().m_11314_());
    }

    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players) {
            this.players = players;
        }

        public List<ServerPlayer> getPlayers() {
            return players.get();
        }
    }
}
