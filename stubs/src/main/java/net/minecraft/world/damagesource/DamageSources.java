// Stand-in for Minecraft 1.20.1 DamageSources: only the members Brimstep calls, plain and real.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Explosion;

/**
 * Built with no arguments, where Minecraft builds DamageSources from a RegistryAccess and looks
 * each damage type up in it.
 */
public class DamageSources {
    private final DamageSource generic = new DamageSource(DamageTypes.GENERIC);
    private final DamageSource fall = new DamageSource(DamageTypes.FALL);

    public DamageSource m_269425_() {
        return generic;
    }

    public DamageSource m_268989_() {
        return fall;
    }

    public DamageSource m_269075_(Player player) {
        return new DamageSource(DamageTypes.PLAYER_ATTACK, player);
    }

    public DamageSource m_269333_(LivingEntity mob) {
        return new DamageSource(DamageTypes.MOB_ATTACK, mob);
    }

    public DamageSource m_269093_(Explosion explosion) {
        Entity cause = explosion == null ? null : explosion.m_253049_();
        return new DamageSource(cause instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, cause);
    }

    public DamageSource arrow(Entity arrow, Entity owner) {
        return new DamageSource(DamageTypes.ARROW, arrow, owner);
    }
}
