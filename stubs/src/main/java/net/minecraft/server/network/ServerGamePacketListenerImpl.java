// Stand-in for Minecraft 1.20.1 ServerGamePacketListenerImpl: only the members Brimstep calls, plain and real.
package net.minecraft.server.network;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

// A joined player's server-side connection. Nothing travels over a wire here; it keeps the position
// the server last accepted for the player, which a teleport resets.
public class ServerGamePacketListenerImpl {
    public final ServerPlayer f_9743_;
    private final MinecraftServer server;
    private Vec3 lastGoodPosition;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.f_9743_ = player;
        player.f_8906_ = this;
        m_9953_();
    }

    public void m_9953_() {
        lastGoodPosition = f_9743_.m_20182_();
    }

    public Vec3 getLastGoodPosition() {
        return lastGoodPosition;
    }
}
