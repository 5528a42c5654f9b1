// Stand-in for Minecraft 1.20.1 EquipmentSlot: only the members Brimstep calls, plain and real.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND,
    OFFHAND,
    FEET,
    LEGS,
    CHEST,
    HEAD
}
