// Stand-in for Minecraft 1.20.1 MapColor: only the members Brimstep calls, plain and real.
package net.minecraft.world.level.material;

public class MapColor {
    // The first map colours by id (NONE, GRASS, SAND, WOOL, FIRE, ICE, METAL, PLANT, SNOW, CLAY, DIRT, STONE, WATER, WOOD).
    private static final int[] COLORS = {
            0x000000, 0x7FB238, 0xF7E9A3, 0xC7C7C7, 0xFF0000, 0xA0A0FF, 0xA7A7A7,
            0x007C00, 0xFFFFFF, 0xA4A8B8, 0x976D4D, 0x707070, 0x4040FF, 0x8F7748
    };
    // Shade multipliers by brightness id (LOW, NORMAL, HIGH, LOWEST).
    private static final int[] BRIGHTNESS = {180, 220, 255, 135};

    // A packed map pixel (colour id << 2 | brightness) as ABGR, or 0 for no colour.
    public static int m_284315_(int packed) {
        int id = (packed & 0xFF) >> 2;
        if (id == 0 || id >= COLORS.length) {
            return 0;
        }
        int col = COLORS[id];
        int shade = BRIGHTNESS[packed & 3];
        int r = (col >> 16 & 0xFF) * shade / 255;
        int g = (col >> 8 & 0xFF) * shade / 255;
        int b = (col & 0xFF) * shade / 255;
        return 0xFF000000 | b << 16 | g << 8 | r;
    }
}
