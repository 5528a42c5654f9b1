/*
 * Turns a player's melee hit inside the capability's strike window into a boosted strike, and lets
 * further hits continue a chain whose bonus grows with depth. The hurt handler first drops
 * projectiles owned by the attacker, self-hits, non-positive damage and targets beyond the
 * distance limit. It then checks the window and overload, charges fatigue, raises the damage and
 * updates the cooldown and chain windows. It finishes with particle and sound feedback around the
 * target and a capability sync to the player.
 */
package com.yourname.brimstep.event;

import com.yourname.brimstep.capability.TeleportCapability;
import com.yourname.brimstep.capability.TeleportCapabilityProvider;
import com.yourname.brimstep.engine.TeleportEngine;
import com.yourname.brimstep.network.ClientboundTeleportSyncPacket;
import com.yourname.brimstep.network.ModNetworking;
import com.yourname.brimstep.registry.ModSounds;
import com.yourname.brimstep.util.CombatSequenceRules;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "brimstep")
public class CombatSequenceEvents {
    /**
     * Kept squared so it can be compared directly with m_20280_(), which returns a squared
     * distance, without taking a square root.
     */
    private static final double STRIKE_MAX_DISTANCE_SQ = 42.25; // 6.5 blocks
    private static final float STRIKE_DAMAGE_BONUS = 4.0f;
    private static final float CHAIN_DAMAGE_STEP = 1.0f;
    private static final DustParticleOptions CHAIN_MARK_DUST = new DustParticleOptions(new Vector3f(0.72f, 0.18f, 0.98f), 0.72f);
    private static final DustParticleOptions CHAIN_MARK_HOT_DUST = new DustParticleOptions(new Vector3f(0.92f, 0.70f, 1.0f), 0.48f);

    /**
     * LOWEST priority lets other handlers change the amount first, so the flat bonus is added on
     * top of their result.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) {
            return;
        }
        // A projectile whose owner is this same player is ignored entirely and never consumes the
        // strike window.
        if (isSelfOwnedProjectileStrike(player, event.getSource().m_7640_())) {
            return;
        }

        LivingEntity target = event.getEntity();
        if (player == target || player.m_9236_().m_5776_() || event.getAmount() <= 0.0f) {
            return;
        }
        if (player.m_20280_(target) > STRIKE_MAX_DISTANCE_SQ) {
            return;
        }

        player.getCapability(TeleportCapabilityProvider.TELEPORT_CAP).ifPresent(cap -> {
            if (!canConfirmStrike(cap)) {
                return;
            }
            // A hit while a chain is running (chain count above 0) skips the readiness check; only
            // an opening strike needs isStrikeReady().
            boolean chainContinuation = cap.getChainCount() > 0;
            if (!chainContinuation && !cap.isStrikeReady()) {
                return;
            }
            // Overload is tested before anything changes, so a failed strike neither adds damage
            // nor charges fatigue.
            if (cap.wouldOverload(TeleportCapability.COST_STRIKE)) {
                TeleportEngine.triggerOverloadFailure(player, cap);
                return;
            }

            int chainDepth = cap.getChainCount();
            // Bonus grows with chain depth: at depth 0 the hit gains 4.0, at depth 2 it gains 4.0
            // + 2 × 1.0 = 6.0 on top of the incoming amount.
            event.setAmount(event.getAmount() + STRIKE_DAMAGE_BONUS + (chainDepth * CHAIN_DAMAGE_STEP));
            cap.addFatigue(TeleportCapability.COST_STRIKE);

            // Only the opening strike starts the cooldown; chain hits leave it running as it is.
            if (!chainContinuation) {
                cap.startStrikeCooldown();
            }
            cap.clearStrikeWindow();
            cap.setLastStrikeTargetUUID(target.m_20148_());
            // Below CHAIN_MAX_HOPS another hop window opens; at the limit the window is closed and
            // the chain reset, so the next boosted hit must be a fresh strike.
            if (chainDepth < TeleportCapability.CHAIN_MAX_HOPS) {
                cap.openChainWindow();
            } else {
                cap.clearChainWindow();
                cap.resetChain();
            }
            playStrikeConfirmation(player.m_284548_(), target);
            ModNetworking.sendToPlayer(new ClientboundTeleportSyncPacket(cap.serializeNBT()), player);
        });
    }

    private static boolean canConfirmStrike(TeleportCapability cap) {
        return cap.isUnlocked()
                && !cap.isOverloaded()
                && cap.getStrikeWindowTicks() > 0;
    }

    /**
     * Any direct entity that is not a Projectile, including null, counts as not self-owned; an
     * ownerless projectile passes a null owner UUID to the rule.
     */
    private static boolean isSelfOwnedProjectileStrike(ServerPlayer player, Entity directEntity) {
        if (directEntity instanceof Projectile projectile) {
            Entity owner = projectile.m_19749_();
            return CombatSequenceRules.isSelfOwnedProjectileStrike(
                    player.m_20148_(),
                    owner == null ? null : owner.m_20148_()
            );
        }
        return false;
    }

    private static void playStrikeConfirmation(ServerLevel level, LivingEntity target) {
        Vec3 pos = target.m_20182_();
        // Effects are centred above the target's position by 0.55 × m_20206_().
        double y = pos.f_82480_ + target.m_20206_() * 0.55;
        level.m_8767_(ParticleTypes.f_123789_, pos.f_82479_, y, pos.f_82481_, 14, 0.32, 0.34, 0.32, 0.11);
        level.m_8767_(ParticleTypes.f_123799_, pos.f_82479_, y, pos.f_82481_, 5, 0.24, 0.26, 0.24, 0.02);
        spawnChainReadyMark(level, target, pos, y);
        level.m_6263_(null, pos.f_82479_, y, pos.f_82481_, ModSounds.VOID_CRACKLE.get(), SoundSource.PLAYERS, 0.10f, 0.82f);
    }

    private static void spawnChainReadyMark(ServerLevel level, LivingEntity target, Vec3 pos, double centerY) {
        // The ring radius has a floor of 0.42; e.g. an m_20205_() of 0.6 gives 0.6 × 0.78 = 0.468,
        // used as is.
        double radius = Math.max(0.42, target.m_20205_() * 0.78);
        // 18 points evenly spaced, with y wobbling ±0.12 twice per turn; every third point (6 of
        // them) gets an extra brighter dust 0.05 higher.
        for (int i = 0; i < 18; i++) {
            double angle = Math.PI * 2.0 * i / 18.0;
            double x = pos.f_82479_ + Math.cos(angle) * radius;
            double z = pos.f_82481_ + Math.sin(angle) * radius;
            double y = centerY + Math.sin(angle * 2.0) * 0.12;
            level.m_8767_(CHAIN_MARK_DUST, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
            if (i % 3 == 0) {
                level.m_8767_(CHAIN_MARK_HOT_DUST, x, y + 0.05, z, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
        // Inner ring of 8 points at 0.55 × the outer radius, placed 0.12 above the target's base
        // position.
        for (int i = 0; i < 8; i++) {
            double angle = Math.PI * 2.0 * i / 8.0;
            double x = pos.f_82479_ + Math.cos(angle) * radius * 0.55;
            double z = pos.f_82481_ + Math.sin(angle) * radius * 0.55;
            level.m_8767_(CHAIN_MARK_DUST, x, pos.f_82480_ + 0.12, z, 1, 0.0, 0.02, 0.0, 0.0);
        }
    }
}
