// Stand-in for Minecraft 1.20.1 ClientLevel: only the members Brimstep calls, plain and real.
package net.minecraft.client.multiplayer;

public class ClientLevel extends net.minecraft.world.level.Level {
}
