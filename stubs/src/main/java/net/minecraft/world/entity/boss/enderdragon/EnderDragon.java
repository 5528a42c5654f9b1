// Stand-in for Minecraft 1.20.1 EnderDragon: only the members Brimstep calls, plain and real.
package net.minecraft.world.entity.boss.enderdragon;

public class EnderDragon extends net.minecraft.world.entity.Mob implements net.minecraft.world.entity.monster.Enemy {
}
