// Stand-in for Minecraft 1.20.1 ItemStack: only the members Brimstep calls, plain and real.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(null, 0);

    private final Item item;
    private int count;
    CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.AIR || count <= 0;
    }

    public Item m_41720_() {
        return m_41619_() ? Items.AIR : item;
    }

    public Item getItem() {
        return m_41720_();
    }

    public void m_41774_(int amount) {
        count -= amount;
    }

    public int getCount() {
        return m_41619_() ? 0 : count;
    }

    @Override
    public String toString() {
        // Prints the raw count and the item's class name, unlike Minecraft, which prints
        // getCount() and the item's id.
        return count + " " + (item == null ? "air" : item.getClass().getSimpleName());
    }
}
