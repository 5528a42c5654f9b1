// Stand-in for Minecraft 1.20.1 Camera: only the members Brimstep calls, plain and real.
package net.minecraft.client;

public class Camera {
}
