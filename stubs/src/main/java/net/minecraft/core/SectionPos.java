// Stand-in for Minecraft 1.20.1 SectionPos: only the members Brimstep calls, plain and real.
package net.minecraft.core;

import net.minecraft.util.Mth;

public class SectionPos {

    public static int m_235865_(double blockCoord) {
        return Mth.m_14107_(blockCoord) >> 4;
    }
}
