// Stand-in for Minecraft 1.20.1 MapItem: only the members Brimstep calls, plain and real.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public class MapItem extends Item {

    public MapItem(Item.Properties properties) {
        super(properties);
    }

    // The map id kept in the stack's "map" tag, or null for an unregistered map.
    public static Integer m_151131_(ItemStack stack) {
        CompoundTag tag = stack.tag;
        return tag != null && tag.m_128441_("map") ? tag.m_128451_("map") : null;
    }

    public static MapItemSavedData m_42853_(ItemStack stack, Level level) {
        Integer id = m_151131_(stack);
        return id == null ? null : level.m_7489_("map_" + id);
    }

    // Host: a filled map of the area around x/z (centred on the map grid of that scale), registered in the level.
    public static ItemStack create(Level level, int x, int z, byte scale) {
        int size = 128 * (1 << scale);
        int centerX = Mth.m_14107_((x + 64.0D) / size) * size + size / 2 - 64;
        int centerZ = Mth.m_14107_((z + 64.0D) / size) * size + size / 2 - 64;
        int id = level.getFreeMapId();
        level.setMapData("map_" + id, new MapItemSavedData(centerX, centerZ, scale, level.m_46472_()));
        ItemStack stack = new ItemStack(Items.FILLED_MAP);
        stack.tag = new CompoundTag();
        stack.tag.m_128405_("map", id);
        return stack;
    }
}
