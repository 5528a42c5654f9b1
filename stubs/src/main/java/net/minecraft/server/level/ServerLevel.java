// Stand-in for Minecraft 1.20.1 ServerLevel: only the members Brimstep calls, plain and real.
package net.minecraft.server.level;

public class ServerLevel extends net.minecraft.world.level.Level {
}
