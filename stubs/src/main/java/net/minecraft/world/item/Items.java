// Stand-in for Minecraft 1.20.1 Items: only the items the host itself needs (air, filled map).
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final MapItem FILLED_MAP = register("filled_map", new MapItem(new Item.Properties()));

    private static <T extends Item> T register(String path, T item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", path), item);
        return item;
    }
}
