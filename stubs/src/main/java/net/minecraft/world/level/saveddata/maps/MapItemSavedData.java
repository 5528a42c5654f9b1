// Stand-in for Minecraft 1.20.1 MapItemSavedData: only the members Brimstep calls, plain and real.
package net.minecraft.world.level.saveddata.maps;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class MapItemSavedData {
    public final int f_256718_;
    public final int f_256789_;
    public final ResourceKey<Level> f_77887_;
    public final byte f_77890_;
    public byte[] f_77891_ = new byte[128 * 128];
    private final Map<String, MapDecoration> decorations = new LinkedHashMap<>();

    public MapItemSavedData(int centerX, int centerZ, byte scale, ResourceKey<Level> dimension) {
        this.f_256718_ = centerX;
        this.f_256789_ = centerZ;
        this.f_77890_ = scale;
        this.f_77887_ = dimension;
    }

    public Iterable<MapDecoration> m_164811_() {
        return decorations.values();
    }

    // Host: marks a world position on the map (as a treasure map marks its X).
    public void addDecoration(String id, MapDecoration.Type type, double worldX, double worldZ) {
        int blocksPerPixel = 1 << f_77890_;
        double pixelX = (worldX - f_256718_) / blocksPerPixel;
        double pixelZ = (worldZ - f_256789_) / blocksPerPixel;
        // Off-map markers stay here, clamped to the byte range; the game swaps player markers for
        // off-map icons and removes other types.
        byte x = (byte) Math.max(-128, Math.min(127, (int) (pixelX * 2.0D + 0.5D)));
        byte z = (byte) Math.max(-128, Math.min(127, (int) (pixelZ * 2.0D + 0.5D)));
        decorations.put(id, new MapDecoration(type, x, z, (byte) 8));
    }
}
