// Stand-in for Minecraft 1.20.1 Item: only the members Brimstep calls, plain and real.
package net.minecraft.world.item;

public class Item implements net.minecraft.world.level.ItemLike {

    public static class Properties {
    }
}
