/*
 * Keeps entities and players in the void foyer layer cut off from the normal world, using Forge
 * event handlers plus public effect helpers that other classes call. Combat, projectile,
 * explosion, targeting and block-breaking events are cancelled or trimmed when the source or
 * target is in the foyer, as decided by VoidFoyerLayer. Where VoidFoyerLayer reports a pressure
 * pair, a tiered crackle of particles and sound is played instead. Players for whom VoidPhaseState
 * reports phasing are blocked from interacting, picking up items, using items, mining and being
 * knocked back. The projectile checks also write state: a projectile whose owner resolves to a
 * foyer UUID is marked captured under that UUID through VoidFoyerLayer.markCaptured.
 */
package com.yourname.brimstep.event;

import com.yourname.brimstep.capability.TeleportCapability;
import com.yourname.brimstep.engine.VoidFoyerEngine;
import com.yourname.brimstep.registry.ModParticles;
import com.yourname.brimstep.registry.ModSounds;
import com.yourname.brimstep.util.VoidFoyerLayer;
import com.yourname.brimstep.util.VoidFoyerPressure;
import com.yourname.brimstep.util.VoidPhaseState;

import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDestroyBlockEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "brimstep")
public final class VoidPhaseEvents {
    private static final double CONTACT_EPSILON = 0.000001D;
    /**
     * Darker, larger dust used only for the four orbiting points of the phase aura; the vector is
     * the RGB colour in 0..1 and 0.82 is the particle scale.
     */
    private static final DustParticleOptions VOID_PHASE_DUST = new DustParticleOptions(
            new Vector3f(0.16F, 0.05F, 0.27F), 0.82F);
    /**
     * Brighter, smaller dust shared by the stop burst, capture pulses, foyer transfers, pressure
     * crackles and the full-strength aura rim.
     */
    private static final DustParticleOptions VOID_PHASE_RIM = new DustParticleOptions(
            new Vector3f(0.55F, 0.16F, 0.86F), 0.46F);

    private VoidPhaseEvents() {
    }

    /**
     * Returns after two reads when the foyer is inactive and nothing is captured. When the foyer
     * is active, foyer movement is applied before aggro is cleared. The aura is drawn only when
     * player.f_19797_ is a multiple of 3. Captured entities are handled after the player's own
     * state.
     */
    public static void tickVoidPhase(ServerPlayer player, TeleportCapability cap) {
        boolean active = cap.isVoidFoyerActive();
        boolean hasCaptures = cap.getCapturedFoyerCount() > 0;
        if (!active && !hasCaptures) {
            return;
        }

        if (active) {
            VoidFoyerEngine.applyFoyerMovement(player, cap);
            VoidFoyerEngine.clearAggro(player.m_284548_(), player);
            if (player.f_19797_ % 3 == 0) {
                // Strength 0.62 stays below the 0.80 threshold in playPhaseAura, so this repeating
                // aura draws only the dust points and tendrils, never the rim burst.
                playPhaseAura(player.m_284548_(), player, 0.62F);
            }
        }
        // Checked apart from active, so captured entities keep being ticked after the foyer is
        // switched off, for as long as the captured count is above zero.
        if (hasCaptures) {
            VoidFoyerEngine.tickCapturedEntities(player, cap);
        }
    }

    /**
     * Entry burst: the aura at strength 1.0 includes the rim, then layered smoke, tendril, spark
     * and vanilla bursts around the player, then four quiet sounds.
     */
    public static void playPhaseStart(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        playPhaseAura(level, player, 1.0F);
        level.m_8767_(ModParticles.VOID_SMOKE.get(), pos.f_82479_, pos.f_82480_ + 0.86D, pos.f_82481_,
                42, 0.34D, 0.58D, 0.34D, 0.006D);
        level.m_8767_(ModParticles.DARK_TENDRIL.get(), pos.f_82479_, pos.f_82480_ + 0.88D, pos.f_82481_,
                28, 0.44D, 0.66D, 0.44D, 0.014D);
        level.m_8767_(ModParticles.RIFT_SPARK.get(), pos.f_82479_, pos.f_82480_ + 0.92D, pos.f_82481_,
                18, 0.42D, 0.52D, 0.42D, 0.026D);
        // Two ring particles with almost no spread, placed near the feet rather than at body
        // height like the other bursts.
        level.m_8767_(ModParticles.BAMF_RING.get(), pos.f_82479_, pos.f_82480_ + 0.08D, pos.f_82481_,
                2, 0.03D, 0.01D, 0.03D, 0.0D);
        level.m_8767_(ParticleTypes.f_123789_, pos.f_82479_, pos.f_82480_ + 0.9D, pos.f_82481_,
                34, 0.36D, 0.58D, 0.36D, 0.06D);
        level.m_8767_(ParticleTypes.f_235898_, pos.f_82479_, pos.f_82480_ + 0.96D, pos.f_82481_,
                8, 0.22D, 0.30D, 0.22D, 0.018D);
        level.m_6263_(null, pos.f_82479_, pos.f_82480_ + 0.8D, pos.f_82481_, ModSounds.VOID_SETTLE_HISS.get(),
                SoundSource.PLAYERS, 0.36F, 0.46F);
        level.m_6263_(null, pos.f_82479_, pos.f_82480_ + 0.8D, pos.f_82481_, ModSounds.VOID_CRACKLE.get(),
                SoundSource.PLAYERS, 0.32F, 0.72F);
        level.m_6263_(null, pos.f_82479_, pos.f_82480_ + 0.8D, pos.f_82481_, SoundEvents.f_215748_,
                SoundSource.PLAYERS, 0.26F, 0.58F);
        level.m_6263_(null, pos.f_82479_, pos.f_82480_ + 0.8D, pos.f_82481_, SoundEvents.f_215771_,
                SoundSource.PLAYERS, 0.10F, 1.55F);
    }

    /**
     * Exit burst that mirrors playPhaseStart without the aura, opening with rim dust and using the
     * arrival thud in place of the crackle.
     */
    public static void playPhaseStop(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        level.m_8767_(VOID_PHASE_RIM, pos.f_82479_, pos.f_82480_ + 0.78D, pos.f_82481_,
                22, 0.34D, 0.46D, 0.34D, 0.016D);
        level.m_8767_(ModParticles.VOID_SMOKE.get(), pos.f_82479_, pos.f_82480_ + 0.82D, pos.f_82481_,
                30, 0.30D, 0.40D, 0.30D, 0.012D);
        level.m_8767_(ModParticles.DARK_TENDRIL.get(), pos.f_82479_, pos.f_82480_ + 0.78D, pos.f_82481_,
                18, 0.28D, 0.34D, 0.28D, 0.010D);
        level.m_8767_(ModParticles.RIFT_SPARK.get(), pos.f_82479_, pos.f_82480_ + 0.88D, pos.f_82481_,
                14, 0.36D, 0.42D, 0.36D, 0.032D);
        level.m_8767_(ModParticles.BAMF_RING.get(), pos.f_82479_, pos.f_82480_ + 0.08D, pos.f_82481_,
                2, 0.03D, 0.01D, 0.03D, 0.0D);
        level.m_8767_(ParticleTypes.f_123789_, pos.f_82479_, pos.f_82480_ + 0.84D, pos.f_82481_,
                18, 0.28D, 0.38D, 0.28D, 0.046D);
        level.m_6263_(null, pos.f_82479_, pos.f_82480_ + 0.8D, pos.f_82481_, ModSounds.VOID_SETTLE_HISS.get(),
                SoundSource.PLAYERS, 0.24F, 0.82F);
        level.m_6263_(null, pos.f_82479_, pos.f_82480_ + 0.8D, pos.f_82481_, ModSounds.ARRIVAL_THUD.get(),
                SoundSource.PLAYERS, 0.34F, 0.62F);
        level.m_6263_(null, pos.f_82479_, pos.f_82480_ + 0.8D, pos.f_82481_, SoundEvents.f_144052_,
                SoundSource.PLAYERS, 0.20F, 0.40F);
    }

    /**
     * Small pulse of three rim and one smoke particle, centred by offsetting the entity position
     * upward by half of entity.m_20206_().
     */
    public static void playCapturedCrackPulse(ServerLevel level, LivingEntity entity) {
        Vec3 center = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D);
        level.m_8767_(VOID_PHASE_RIM, center.f_82479_, center.f_82480_, center.f_82481_,
                3, 0.07D, 0.10D, 0.07D, 0.003D);
        level.m_8767_(ModParticles.VOID_SMOKE.get(), center.f_82479_, center.f_82480_, center.f_82481_,
                1, 0.04D, 0.06D, 0.04D, 0.001D);
    }

    /**
     * The spread scales with the entity but has floors: width is the larger of 0.22 and 0.45 times
     * m_20205_, so 0.6 gives 0.27 while 0.3 gives 0.135 and is raised to 0.22. Entering uses more
     * smoke and tendrils with slower motion and a lower crackle pitch (0.78). Leaving uses more
     * sparks and rim dust, faster motion and pitch 1.10.
     */
    public static void playCapturedFoyerTransfer(ServerLevel level, LivingEntity entity, boolean entering) {
        Vec3 center = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.52D, 0.0D);
        double width = Math.max(0.22D, entity.m_20205_() * 0.45D);
        double height = Math.max(0.28D, entity.m_20206_() * 0.30D);
        level.m_8767_(ModParticles.VOID_SMOKE.get(), center.f_82479_, center.f_82480_, center.f_82481_,
                entering ? 24 : 18, width, height, width, entering ? 0.006D : 0.010D);
        level.m_8767_(ModParticles.DARK_TENDRIL.get(), center.f_82479_, center.f_82480_, center.f_82481_,
                entering ? 16 : 12, width * 1.18D, height * 1.10D, width * 1.18D, entering ? 0.012D : 0.008D);
        level.m_8767_(ModParticles.RIFT_SPARK.get(), center.f_82479_, center.f_82480_, center.f_82481_,
                entering ? 10 : 14, width * 0.90D, height * 0.80D, width * 0.90D, entering ? 0.018D : 0.026D);
        level.m_8767_(VOID_PHASE_RIM, center.f_82479_, center.f_82480_, center.f_82481_,
                entering ? 8 : 12, width * 0.78D, height * 0.70D, width * 0.78D, 0.010D);
        level.m_8767_(ParticleTypes.f_123789_, center.f_82479_, center.f_82480_, center.f_82481_,
                entering ? 18 : 12, width, height, width, entering ? 0.046D : 0.034D);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, ModSounds.VOID_CRACKLE.get(),
                SoundSource.PLAYERS, entering ? 0.18F : 0.14F, entering ? 0.78F : 1.10F);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                entering ? SoundEvents.f_215748_ : SoundEvents.f_144052_,
                SoundSource.PLAYERS, entering ? 0.10F : 0.14F, entering ? 0.72F : 0.62F);
    }

    /**
     * Runs at HIGHEST priority so the cancellation is in place before lower-priority handlers see
     * the impact. For entity hits, the hit is skipped if either side is in the foyer. For block
     * hits and misses, only projectiles on the foyer side are stopped without damage.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        Projectile projectile = event.getProjectile();
        if (event.getRayTraceResult() instanceof EntityHitResult hit) {
            Entity target = hit.m_82443_();
            // This call can mark the projectile captured under its owner's UUID as a side effect,
            // even if the hit is then left alone.
            boolean sourceInFoyer = sourceOrOwnerInFoyer(projectile);
            boolean targetInFoyer = VoidFoyerLayer.isInFoyer(target);
            if (!sourceInFoyer && !targetInFoyer) {
                return;
            }

            event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);
            event.setCanceled(true);

            Entity owner = projectile.m_19749_();
            // The projectile counts as the pressure source only if it is itself in the foyer;
            // otherwise its owner stands in, so a volley from a foyer player crackles as that
            // player's pressure.
            Entity pressureSource = VoidFoyerLayer.isInFoyer(projectile) ? projectile : owner;
            if (isFoyerPressurePair(pressureSource, target) && target.m_9236_() instanceof ServerLevel level) {
                playFoyerPressure(level, pressureSource, target, 4.0F, false);
            }
            return;
        }

        // The non-entity branch plays pressure on the projectile itself with amount 4.0 and no
        // pair check, since there is no second entity to pair with.
        if (sourceOrOwnerInFoyer(projectile)) {
            event.setImpactResult(ProjectileImpactEvent.ImpactResult.STOP_AT_CURRENT_NO_DAMAGE);
            event.setCanceled(true);
            if (projectile.m_9236_() instanceof ServerLevel level) {
                playFoyerPressure(level, projectile, projectile, 4.0F, false);
            }
        }
    }

    /**
     * Returns for non-positive amounts and when target.m_9236_().m_5776_() is true. The source
     * side counts as in the foyer if any of the chosen pressure source, the causing entity or the
     * direct entity is in it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingAttack(LivingAttackEvent event) {
        LivingEntity target = event.getEntity();
        if (target.m_9236_().m_5776_() || event.getAmount() <= 0.0F) {
            return;
        }

        DamageSource source = event.getSource();
        Entity pressureSource = foyerPressureSource(source);
        Entity direct = source.m_7640_();
        Entity attacker = source.m_7639_();
        boolean sourceInFoyer = VoidFoyerLayer.isInFoyer(pressureSource)
                || VoidFoyerLayer.isInFoyer(attacker)
                || VoidFoyerLayer.isInFoyer(direct);
        boolean targetInFoyer = VoidFoyerLayer.isInFoyer(target);
        if (!sourceInFoyer && !targetInFoyer) {
            return;
        }

        cancel(event);
        if (isFoyerPressurePair(pressureSource, target) && target.m_9236_() instanceof ServerLevel level) {
            // The actual damage amount picks the tier, and membership in DamageTypeTags.f_268415_
            // is passed as the explosion-like flag.
            playFoyerPressure(level, pressureSource, target, event.getAmount(),
                    source.m_269533_(DamageTypeTags.f_268415_));
        }
    }

    /**
     * Melee swings are cancelled whenever either side is in the foyer. Pressure, at the fixed
     * amount 2.0, is shown only when the attacker is not a Player.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAttackEntity(AttackEntityEvent event) {
        Entity attacker = event.getEntity();
        Entity target = event.getTarget();
        boolean attackerInFoyer = VoidFoyerLayer.isInFoyer(attacker);
        boolean targetInFoyer = VoidFoyerLayer.isInFoyer(target);
        if (!attackerInFoyer && !targetInFoyer) {
            return;
        }

        cancel(event);
        if (!(attacker instanceof Player) && isFoyerPressurePair(attacker, target)
                && target.m_9236_() instanceof ServerLevel level) {
            playFoyerPressure(level, attacker, target, 2.0F, false);
        }
    }

    /**
     * When the explosion's source, or a projectile source with a foyer owner, is in the foyer,
     * both lists are emptied so nothing is broken or hit, and pressure plays at the source with
     * amount 14.0 as explosion-like. Otherwise the explosion goes ahead, and only foyer entities
     * are taken out of its entity list.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        Entity source = event.getExplosion().m_253049_();
        boolean sourceInFoyer = sourceOrOwnerInFoyer(source);

        if (sourceInFoyer) {
            event.getAffectedBlocks().clear();
            event.getAffectedEntities().clear();
            if (event.getLevel() instanceof ServerLevel level && source != null) {
                playFoyerPressure(level, source, source, 14.0F, true);
            }
            return;
        }

        event.getAffectedEntities().removeIf(VoidFoyerLayer::isInFoyer);
    }

    /**
     * Cancels any block destruction by a living entity that VoidFoyerLayer says cannot affect the
     * world.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingDestroyBlock(LivingDestroyBlockEvent event) {
        if (!VoidFoyerLayer.canAffectWorld(event.getEntity())) {
            cancel(event);
        }
    }

    /**
     * Returns on levels where m_5776_ is true and for anything that is not a Projectile; the
     * boolean result is discarded because only the capture side effect is wanted.
     */
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_() || !(event.getEntity() instanceof Projectile projectile)) {
            return;
        }
        // Marks projectiles fired by foyer entities as captured on spawn.
        sourceOrOwnerInFoyer(projectile);
    }

    /**
     * Every right-click on a block by a phasing player is denied.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (isVoidPhasing(event.getEntity())) {
            denyInteraction(event);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (isVoidPhasing(event.getEntity())) {
            denyInteraction(event);
        }
    }

    /**
     * A phasing ServerPlayer whose target passes canUseFoyerReleaseTether is let through
     * untouched; every other phasing interaction with an entity is denied.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (isVoidPhasing(event.getEntity())) {
            if (event.getEntity() instanceof ServerPlayer player
                    && VoidFoyerEngine.canUseFoyerReleaseTether(player, event.getTarget())) {
                return;
            }
            denyInteraction(event);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (isVoidPhasing(event.getEntity())) {
            if (event.getEntity() instanceof ServerPlayer player
                    && VoidFoyerEngine.canUseFoyerReleaseTether(player, event.getTarget())) {
                return;
            }
            denyInteraction(event);
        }
    }

    /**
     * Left-clicks on blocks are denied as well, alongside the zeroed break speed below.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (isVoidPhasing(event.getEntity())) {
            denyInteraction(event);
        }
    }

    /**
     * Sets the speed to zero instead of cancelling, so mining progress cannot advance while
     * phasing.
     */
    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        if (isVoidPhasing(event.getEntity())) {
            event.setNewSpeed(0.0F);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onItemPickup(EntityItemPickupEvent event) {
        if (isVoidPhasing(event.getEntity())) {
            cancel(event);
        }
    }

    /**
     * Zeroing the strength and both direction ratios leaves neither magnitude nor direction for
     * the knockback.
     */
    @SubscribeEvent
    public static void onKnockback(LivingKnockBackEvent event) {
        if (isVoidPhasing(event.getEntity())) {
            event.setStrength(0.0F);
            event.setRatioX(0.0D);
            event.setRatioZ(0.0D);
        }
    }

    /**
     * Only Player entities are checked; duration zero plus cancellation stops the use from
     * starting.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onUseItemStart(LivingEntityUseItemEvent.Start event) {
        if (event.getEntity() instanceof Player player && isVoidPhasing(player)) {
            event.setDuration(0);
            cancel(event);
        }
    }

    /**
     * Repeats the cut-off on each use tick, so a use that was already under way when phasing began
     * is also ended.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onUseItemTick(LivingEntityUseItemEvent.Tick event) {
        if (event.getEntity() instanceof Player player && isVoidPhasing(player)) {
            event.setDuration(0);
            cancel(event);
        }
    }

    /**
     * A null new target is allowed through, so mobs can always drop a target. Any other target
     * that canTargetInLayer rejects is replaced with null and the change is cancelled.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity entity = event.getEntity();
        LivingEntity newTarget = event.getNewTarget();
        if (newTarget != null && !VoidFoyerLayer.canTargetInLayer(entity, newTarget)) {
            event.setNewTarget(null);
            cancel(event);
        }
    }

    /**
     * modifyVisibility multiplies the detection range, so 0.0 leaves foyer players undetectable by
     * mobs that check visibility.
     */
    @SubscribeEvent
    public static void onVisibility(LivingEvent.LivingVisibilityEvent event) {
        if (VoidFoyerLayer.isFoyerPlayer(event.getEntity())) {
            event.modifyVisibility(0.0D);
        }
    }

    private static boolean isVoidPhasing(Entity entity) {
        return VoidPhaseState.isPhasing(entity);
    }

    private static boolean isFoyerPressurePair(Entity source, Entity target) {
        return VoidFoyerLayer.shouldCreateFoyerPressure(source, target);
    }

    /**
     * Prefers whichever of the direct and causing entities is in the foyer, checking the direct
     * one first. For example, an arrow outside the foyer shot by a foyer shooter yields the
     * shooter. With neither in the foyer it falls back to the direct entity, then the causing one,
     * and returns null for a null source.
     */
    private static Entity foyerPressureSource(DamageSource source) {
        if (source == null) {
            return null;
        }
        Entity direct = source.m_7640_();
        Entity attacker = source.m_7639_();
        if (VoidFoyerLayer.isInFoyer(direct)) {
            return direct;
        }
        if (VoidFoyerLayer.isInFoyer(attacker)) {
            return attacker;
        }
        return direct != null ? direct : attacker;
    }

    /**
     * A projectile already in the foyer returns true at once. Otherwise, an owner that resolves to
     * a foyer UUID gets the projectile marked captured under that UUID before returning true, so
     * later checks can find it directly.
     */
    private static boolean sourceOrOwnerInFoyer(Projectile projectile) {
        if (projectile == null) {
            return false;
        }
        if (VoidFoyerLayer.isInFoyer(projectile)) {
            return true;
        }
        UUID owner = foyerOwnerFor(projectile.m_19749_());
        if (owner != null) {
            VoidFoyerLayer.markCaptured(projectile, owner);
            return true;
        }
        return false;
    }

    /**
     * Non-projectile entities count only through their own foyer membership; ownership is followed
     * only for projectiles.
     */
    private static boolean sourceOrOwnerInFoyer(Entity source) {
        if (VoidFoyerLayer.isInFoyer(source)) {
            return true;
        }
        return source instanceof Projectile projectile && sourceOrOwnerInFoyer(projectile);
    }

    /**
     * A captured owner passes on the UUID of its own owner, so an arrow from a mob captured by
     * player P is also captured under P. A foyer player supplies its own UUID, and anything else
     * yields null.
     */
    private static UUID foyerOwnerFor(Entity owner) {
        if (owner == null) {
            return null;
        }
        if (VoidFoyerLayer.isCaptured(owner)) {
            return VoidFoyerLayer.getOwner(owner);
        }
        if (VoidFoyerLayer.isFoyerPlayer(owner)) {
            return owner.m_20148_();
        }
        return null;
    }

    /**
     * VoidFoyerPressure.tierFor turns the amount and explosion flag into a tier; NONE and any tier
     * the switch does not list return without effects. Higher tiers emit more particles and a
     * louder, lower crackle: MYTHIC is 18 rim, 12 smoke, volume 0.30 and pitch 0.42, while MINOR
     * is 5, 3, 0.11 and 0.70.
     */
    private static void playFoyerPressure(ServerLevel level, Entity source, Entity target, float amount,
                                          boolean explosionLike) {
        if (level == null || target == null) {
            return;
        }

        VoidFoyerPressure.Tier tier = VoidFoyerPressure.tierFor(amount, explosionLike);
        if (tier == VoidFoyerPressure.Tier.NONE) {
            return;
        }

        // Effects are centred at 0.52 of target.m_20206_() above the target's position rather than
        // at its feet.
        Vec3 center = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.52D, 0.0D);
        int rimCount;
        int smokeCount;
        float volume;
        float pitch;
        switch (tier) {
            case MYTHIC -> {
                rimCount = 18;
                smokeCount = 12;
                volume = 0.30F;
                pitch = 0.42F;
            }
            case MAJOR -> {
                rimCount = 10;
                smokeCount = 7;
                volume = 0.20F;
                pitch = 0.55F;
            }
            case MINOR -> {
                rimCount = 5;
                smokeCount = 3;
                volume = 0.11F;
                pitch = 0.70F;
            }
            default -> {
                return;
            }
        }

        level.m_8767_(VOID_PHASE_RIM, center.f_82479_, center.f_82480_, center.f_82481_,
                rimCount, 0.12D, 0.18D, 0.12D, 0.010D);
        level.m_8767_(ModParticles.VOID_SMOKE.get(), center.f_82479_, center.f_82480_, center.f_82481_,
                smokeCount, 0.10D, 0.14D, 0.10D, 0.004D);
        // Only MINOR leaves out the four tendril particles.
        if (tier != VoidFoyerPressure.Tier.MINOR) {
            level.m_8767_(ModParticles.DARK_TENDRIL.get(), center.f_82479_, center.f_82480_, center.f_82481_,
                    4, 0.08D, 0.10D, 0.08D, 0.0D);
        }
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, ModSounds.VOID_CRACKLE.get(),
                SoundSource.PLAYERS, volume, pitch);
    }

    /**
     * Places four dust points a quarter turn apart on a ring that turns with phase = f_19797_ *
     * 0.42. The radius wobbles between 0.28 and 0.40, and the points rise in steps of 0.42, from
     * 0.20 to 1.46 above the player.
     */
    private static void playPhaseAura(ServerLevel level, ServerPlayer player, float strength) {
        Vec3 pos = player.m_20182_();
        double phase = player.f_19797_ * 0.42D;
        for (int i = 0; i < 4; i++) {
            double angle = phase + i * Math.PI * 0.5D;
            double radius = 0.34D + 0.06D * Math.sin(phase + i);
            double x = pos.f_82479_ + Math.cos(angle) * radius;
            double z = pos.f_82481_ + Math.sin(angle) * radius;
            double y = pos.f_82480_ + 0.20D + i * 0.42D;
            level.m_8767_(VOID_PHASE_DUST, x, y, z, 1, 0.025D, 0.045D, 0.025D, 0.0D);
            // Adds a tendril at point i only when f_19797_ + i is even, so two alternating points
            // get one per call; at f_19797_ = 10 these are points 0 and 2.
            if ((player.f_19797_ + i) % 2 == 0) {
                level.m_8767_(ModParticles.DARK_TENDRIL.get(), x, y, z, 1, 0.015D, 0.025D, 0.015D, 0.0D);
            }
        }
        // Only callers passing more than 0.80 get the rim burst, so playPhaseStart at 1.0 shows it
        // and the 0.62 tick aura does not.
        if (strength > 0.80F) {
            level.m_8767_(VOID_PHASE_RIM, pos.f_82479_, pos.f_82480_ + 0.95D, pos.f_82481_,
                    5, 0.30D, 0.48D, 0.30D, 0.006D);
        }
    }

    private static void playPhaseContact(ServerLevel level, ServerPlayer player, Entity contact) {
        Vec3 pos = contact == null ? player.m_20182_().m_82520_(0.0D, 0.9D, 0.0D)
                : contact.m_20182_().m_82520_(0.0D, contact.m_20206_() * 0.5D, 0.0D);
        Vec3 away = pos.m_82546_(player.m_20182_().m_82520_(0.0D, 0.9D, 0.0D));
        if (away.m_82556_() <= CONTACT_EPSILON) {
            away = player.m_20154_();
        }
        away = away.m_82541_();
        Vec3 ripple = player.m_20182_().m_82520_(0.0D, 0.9D, 0.0D).m_82549_(away.m_82490_(0.32D));
        level.m_8767_(VOID_PHASE_RIM, ripple.f_82479_, ripple.f_82480_, ripple.f_82481_,
                6, 0.10D, 0.14D, 0.10D, 0.006D);
        level.m_8767_(ModParticles.DARK_TENDRIL.get(), ripple.f_82479_, ripple.f_82480_, ripple.f_82481_,
                5, away.f_82479_ * 0.04D, 0.02D, away.f_82481_ * 0.04D, 0.0D);
        if (player.f_19797_ % 5 == 0) {
            level.m_6263_(null, ripple.f_82479_, ripple.f_82480_, ripple.f_82481_, SoundEvents.f_144212_,
                    SoundSource.PLAYERS, 0.08F, 0.58F);
        }
    }

    /**
     * Sets PASS as the cancellation result and then cancels, so the interaction is dropped without
     * reporting success.
     */
    private static void denyInteraction(PlayerInteractEvent event) {
        event.setCancellationResult(InteractionResult.PASS);
        cancel(event);
    }

    /**
     * The isCancelable guard lets this helper take any event, because Forge throws when
     * setCanceled is called on an event that cannot be cancelled.
     */
    private static void cancel(Event event) {
        if (event.isCancelable()) {
            event.setCanceled(true);
        }
    }
}
