// Stand-in for Minecraft 1.20.1 MapDecoration: only the members Brimstep calls, plain and real.
package net.minecraft.world.level.saveddata.maps;

public class MapDecoration {
    private final Type type;
    private final byte x;
    private final byte y;
    private final byte rot;

    // x/y are in half-pixels from the map centre (-128..127).
    public MapDecoration(Type type, byte x, byte y, byte rot) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.rot = rot;
    }

    public Type m_77803_() {
        return type;
    }

    public byte m_77804_() {
        return x;
    }

    public byte m_77805_() {
        return y;
    }

    public enum Type {
        PLAYER,
        TARGET_X,
        TARGET_POINT,
        RED_X
    }
}
