// Stand-in for Minecraft 1.20.1 ServerPlayer: only the members Brimstep calls, plain and real.
package net.minecraft.server.level;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
}
