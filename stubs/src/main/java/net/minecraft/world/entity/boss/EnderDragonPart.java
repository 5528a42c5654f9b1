// Stand-in for Minecraft 1.20.1 EnderDragonPart: only the members Brimstep calls, plain and real.
package net.minecraft.world.entity.boss;

public class EnderDragonPart extends net.minecraftforge.entity.PartEntity<net.minecraft.world.entity.boss.enderdragon.EnderDragon> {
}
