// Stand-in for Minecraft 1.20.1 Inventory: only the members Brimstep calls, plain and real.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    private static final int MAIN_SIZE = 36;
    private static final int ARMOR_SIZE = 4;

    // Slots 0-35 main (0-8 hotbar), 36-39 armor (feet to head), 40 offhand.
    private final ItemStack[] slots = new ItemStack[MAIN_SIZE + ARMOR_SIZE + 1];
    public int f_35977_;

    public Inventory() {
        Arrays.fill(slots, ItemStack.f_41583_);
    }

    public int m_6643_() {
        return slots.length;
    }

    public ItemStack m_8020_(int slot) {
        return slots[slot];
    }

    public void m_6836_(int slot, ItemStack stack) {
        slots[slot] = stack;
    }

    public ItemStack m_36056_() {
        return slots[f_35977_];
    }

    // Puts the stack into the first empty main slot.
    public boolean m_36054_(ItemStack stack) {
        for (int slot = 0; slot < MAIN_SIZE; slot++) {
            if (slots[slot].m_41619_()) {
                slots[slot] = stack;
                return true;
            }
        }
        return false;
    }
}
