// Stand-in for Minecraft 1.20.1 VertexConsumer: only the members Brimstep calls, plain and real.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
