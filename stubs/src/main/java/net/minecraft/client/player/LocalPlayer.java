// Stand-in for Minecraft 1.20.1 LocalPlayer: only the members Brimstep calls, plain and real.
package net.minecraft.client.player;

public class LocalPlayer extends net.minecraft.world.entity.player.Player {
}
