// Stand-in for Minecraft 1.20.1 DefaultVertexFormat: only the members Brimstep calls, plain and real.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat f_85815_ = new VertexFormat("position_color");
}
