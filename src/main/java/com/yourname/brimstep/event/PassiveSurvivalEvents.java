/*
 * Gives players with the teleport ability three automatic escapes from incoming harm, tried in a
 * fixed order. A riposte jumps behind the attacker and strikes it; a panic fold leaps about twenty
 * blocks away at low health; a night reflex takes a short sidestep. Two server-side handlers, one
 * for projectile impacts and one for attacks on a player, read the player's teleport capability
 * and try these in turn, stopping at the first that moves the player. Each success charges
 * fatigue, plays particles and sounds, sends a wake packet to trackers and syncs the capability to
 * the owner. The handler then cancels the hit or discards the projectile.
 */
package com.yourname.brimstep.event;

import com.yourname.brimstep.capability.TeleportCapability;
import com.yourname.brimstep.capability.TeleportCapabilityProvider;
import com.yourname.brimstep.engine.TeleportEngine;
import com.yourname.brimstep.fx.TeleportFx;
import com.yourname.brimstep.network.ClientboundBlinkWakePacket;
import com.yourname.brimstep.network.ClientboundTeleportSyncPacket;
import com.yourname.brimstep.network.ModNetworking;
import com.yourname.brimstep.registry.ModParticles;
import com.yourname.brimstep.registry.ModSounds;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * The annotation subscribes the static handlers to the Forge event bus. The class keeps no mutable
 * state of its own; per-player state lives in the capability and in the player's persistent data.
 */
@Mod.EventBusSubscriber(modid = "brimstep")
public final class PassiveSurvivalEvents {
    /**
     * Dot-product threshold between the horizontal look and the direction to the source. At 0.5 it
     * marks a cone of about 60 degrees either side of the look, and it picks the step sizes in the
     * night reflex.
     */
    private static final double FRONT_CONE_DOT = 0.5D;
    /**
     * Squared-length floor below which a vector counts as zero. Below it no vector is normalized,
     * and a resolved destination this close to the start counts as no move.
     */
    private static final double POSITION_EPSILON = 1.0E-6D;
    /**
     * Squared range of about 22.56. A living source that hits directly from farther than 4.75
     * blocks counts as a ranged threat for the riposte.
     */
    private static final double DISTANT_PROJECTILE_LIKE_ATTACK_RANGE_SQ = 4.75D * 4.75D;
    private static final double PANIC_ESCAPE_DISTANCE = 20.0D;
    /**
     * Panic candidates that the safe-destination resolver pulls closer than 15 blocks (225
     * squared) are rejected, so a panic fold always covers real ground.
     */
    private static final double PANIC_MIN_RESOLVED_ESCAPE_DISTANCE_SQ = 15.0D * 15.0D;
    /**
     * Panic is refused when fatigue is above this value, separate from the overload check.
     */
    private static final float PANIC_FATIGUE_LIMIT = 85.0F;
    /**
     * Panic triggers when health is at or below this value, either now or once the incoming damage
     * is taken off.
     */
    private static final float PANIC_HEALTH_TRIGGER = 4.0F;
    /**
     * Persistent-data key for the game tick of the last denial cue. Panic and reflex share it, so
     * denials of both kinds are rate-limited together.
     */
    private static final String PASSIVE_DENIED_TICK_TAG = "brimstepPassiveDeniedTick";
    private static final int PASSIVE_DENIED_CUE_GAP = 20;
    /**
     * Data-driven tag of entity types that the riposte treats as projectiles even when they do not
     * extend Projectile.
     */
    private static final TagKey<EntityType<?>> RIPOSTE_PROJECTILE_ENTITIES = TagKey.m_203882_(
            Registries.f_256939_,
            new ResourceLocation("brimstep", "riposte_projectiles")
    );
    /**
     * Damage-type tag that marks a hit as a riposte-eligible projectile before any other check
     * runs.
     */
    private static final TagKey<DamageType> RIPOSTE_PROJECTILE_DAMAGE = TagKey.m_203882_(
            Registries.f_268580_,
            new ResourceLocation("brimstep", "riposte_projectile_damage")
    );
    /**
     * Purple dust for the reflex cue, the projectile avoid cue and the reflex denial cue.
     */
    private static final DustParticleOptions REFLEX_DUST = new DustParticleOptions(new Vector3f(0.4F, 0.12F, 0.62F), 0.6F);
    /**
     * Darker, larger dust for the panic cue and the panic denial cue.
     */
    private static final DustParticleOptions PANIC_DUST = new DustParticleOptions(new Vector3f(0.18F, 0.03F, 0.3F), 0.86F);

    private PassiveSurvivalEvents() {
    }

    /**
     * Runs at highest priority so a fold can stop the impact before other listeners act on it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        // Only entity hits are handled; block hits pass through untouched.
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)) {
            return;
        }
        // Runs on the server only, and a player who is removed or dying cannot fold.
        if (!(hit.m_82443_() instanceof ServerPlayer player) || player.m_9236_().m_5776_() || player.m_213877_() || player.m_21224_()) {
            return;
        }
        Projectile projectile = event.getProjectile();
        // Without the capability the lambda never runs and the impact proceeds as normal.
        player.getCapability(TeleportCapabilityProvider.TELEPORT_CAP).ifPresent(cap -> {
            // Players who are locked, overloaded or void-phasing get no passive escape.
            if (!cap.isUnlocked() || cap.isOverloaded() || cap.isVoidPhasing()) {
                return;
            }
            // Uses the owner's position, or a point back along the flight path, so panic and
            // reflex know which way the shot came from.
            Vec3 threatSource = projectileThreatSource(projectile, player);
            boolean riposted = tryRiposteFold(player, cap, projectile);
            // Short-circuit order matters: panic runs only if no riposte fired, and the reflex
            // only if panic failed. Damage 0 is passed because an impact carries no amount, so
            // panic here needs health already at or below the trigger.
            boolean folded = riposted
                    || tryPanicAuto(player, cap, threatSource, 0.0F)
                    || tryNightReflex(player, cap, threatSource);
            if (folded) {
                // Stops the projectile where it is with no damage, then discards it so it cannot
                // hit again.
                event.setImpactResult(ProjectileImpactEvent.ImpactResult.STOP_AT_CURRENT_NO_DAMAGE);
                // A riposte plays its own strike cue at the attacker, so this avoid cue is only
                // for panic and reflex.
                if (!riposted) {
                    playProjectileAvoidCue(player.m_284548_(), projectile, player);
                }
                projectile.m_146870_();
            }
        });
    }

    /**
     * Covers melee and any damage that arrives without a projectile impact event, again at highest
     * priority.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerAttack(LivingAttackEvent event) {
        // Zero or negative amounts are ignored, so harmless attack events never cost fatigue.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || player.m_9236_().m_5776_()
                || event.getAmount() <= 0.0F
                || player.m_213877_()
                || player.m_21224_()) {
            return;
        }
        player.getCapability(TeleportCapabilityProvider.TELEPORT_CAP).ifPresent(cap -> {
            if (!cap.isUnlocked() || cap.isOverloaded() || cap.isVoidPhasing()) {
                return;
            }
            // Same order as the impact handler. Each success cancels the event and returns, so
            // only one fold fires per attack.
            if (tryRiposteFoldFromDamage(player, cap, event)) {
                cancelIncomingDamage(event);
                return;
            }
            // Panic always gets a point to flee from. When the source has no position, that point
            // is two blocks in front of the player, so the escape runs backward.
            if (tryPanicAuto(player, cap, sourcePositionOrFront(event, player), event.getAmount())) {
                cancelIncomingDamage(event);
                return;
            }
            // The reflex gets the raw source position, which may be null; tryNightReflex then
            // declines.
            if (tryNightReflex(player, cap, sourcePosition(event))) {
                cancelIncomingDamage(event);
            }
        });
    }

    /**
     * Ripostes only against a living owner, using the projectile's velocity as the line of
     * approach. Projectiles with no owner, or a non-living one, return false.
     */
    private static boolean tryRiposteFold(ServerPlayer player, TeleportCapability cap, Projectile projectile) {
        Entity owner = projectile.m_19749_();
        if (owner instanceof LivingEntity target) {
            return tryRiposteFoldAtTarget(player, cap, target, projectile.m_20184_());
        }
        return false;
    }

    /**
     * Riposte path for attack events. A real projectile as the direct entity is handled as an
     * impact and discarded on success. Otherwise the hit must look like a projectile or ranged
     * threat before a living target is chosen.
     */
    private static boolean tryRiposteFoldFromDamage(ServerPlayer player, TeleportCapability cap, LivingAttackEvent event) {
        Entity direct = event.getSource().m_7640_();
        if (direct instanceof Projectile projectile) {
            boolean folded = tryRiposteFold(player, cap, projectile);
            if (folded) {
                projectile.m_146870_();
            }
            return folded;
        }

        Entity source = event.getSource().m_7639_();
        if (!isRiposteProjectileThreat(player, event, direct, source)) {
            return false;
        }

        // The attributed source is struck in preference to the direct entity.
        LivingEntity target = null;
        if (source instanceof LivingEntity livingSource) {
            target = livingSource;
        } else if (direct instanceof LivingEntity directLiving) {
            target = directLiving;
        }
        if (target == null) {
            return false;
        }

        // With no direct entity, the approach line runs from the target to the player.
        Vec3 threatVector = direct != null ? direct.m_20184_() : player.m_20182_().m_82546_(target.m_20182_());
        boolean folded = tryRiposteFoldAtTarget(player, cap, target, threatVector);
        // After a successful riposte this removes a non-living direct entity, but never the target
        // itself or a living direct attacker.
        if (folded && direct != null && direct != source && !(direct instanceof LivingEntity)) {
            direct.m_146870_();
        }
        return folded;
    }

    /**
     * Performs the riposte. It checks the guard and the cost, teleports to a safe spot behind the
     * target facing it, strikes once and records the origin as a pending return.
     */
    private static boolean tryRiposteFoldAtTarget(ServerPlayer player, TeleportCapability cap, LivingEntity target, Vec3 threatVector) {
        // Needs an active riposte guard, no return still pending, and room for the fold's cost.
        if (!cap.isRiposteGuardActive() || cap.hasPendingRiposteReturn() || cap.wouldOverload(TeleportCapability.COST_RIPOSTE_FOLD)) {
            return false;
        }
        // The target must be another entity that is alive, not removed, in the same level and
        // passing the further state check.
        if (target == player || target.m_213877_() || !target.m_6084_() || target.m_9236_() != player.m_9236_() || target.m_5833_()) {
            return false;
        }
        // A player target must also pass the player-against-player check.
        if (target instanceof Player playerTarget && !player.m_7099_(playerTarget)) {
            return false;
        }

        ServerLevel level = player.m_284548_();
        Vec3 originalPos = player.m_20182_();
        Vec3 arrivalRequest = resolveRiposteArrival(player, target, threatVector);
        // The requested point only seeds the search. A null result, or one that does not move the
        // player, cancels the riposte with no cost charged.
        Vec3 resolvedArrival = TeleportEngine.resolveSafeDestinationAt(level, player, arrivalRequest);
        if (resolvedArrival == null || resolvedArrival.m_82557_(originalPos) <= POSITION_EPSILON) {
            return false;
        }

        // Fatigue and the origin are recorded only once a valid destination is known. The strike,
        // chain and sequence windows are cleared so the riposte does not feed other combos.
        cap.addFatigue(TeleportCapability.COST_RIPOSTE_FOLD);
        cap.triggerPassiveCue(TeleportCapability.PASSIVE_CUE_REFLEX);
        cap.startRiposteReturn(originalPos);
        cap.clearStrikeWindow();
        cap.clearChainWindow();
        cap.clearSequence();

        TeleportFx.spawnDeparture(level, originalPos);
        level.m_6263_(null, originalPos.f_82479_, originalPos.f_82480_ + 0.9D, originalPos.f_82481_,
                ModSounds.TELEPORT_DEPART.get(), SoundSource.PLAYERS, 0.26F, 0.78F);

        float yaw = yawToFace(resolvedArrival, target.m_20182_());
        // Teleports with a yaw facing the target and keeps the current pitch. The position reset,
        // zero fall distance, zero velocity and hurt-marked flag keep the client in step and stop
        // stored fall distance from carrying over.
        player.m_8999_(level, resolvedArrival.f_82479_, resolvedArrival.f_82480_, resolvedArrival.f_82481_, yaw, player.m_146909_());
        player.f_8906_.m_9953_();
        player.f_19789_ = 0.0F;
        player.m_20256_(Vec3.f_82478_);
        player.f_19864_ = true;
        // Gives at least 12 ticks of invulnerability on arrival; max keeps any longer window
        // already running.
        player.f_19802_ = Math.max(player.f_19802_, 12);

        TeleportFx.spawnArrival(level, resolvedArrival);
        level.m_6263_(null, resolvedArrival.f_82479_, resolvedArrival.f_82480_ + 0.9D, resolvedArrival.f_82481_,
                ModSounds.TELEPORT_ARRIVE.get(), SoundSource.PLAYERS, 0.30F, 0.7F);
        playRiposteStrikeCue(level, target);
        // Once in place, strike the target with the main hand at once and swing.
        player.m_5706_(target);
        player.m_21011_(InteractionHand.MAIN_HAND, true);

        // Trackers get a chain-style wake from origin to arrival. The owner then receives the full
        // capability state with the new fatigue and pending return.
        ModNetworking.sendToTracking(new ClientboundBlinkWakePacket(originalPos, resolvedArrival, player.m_20148_(), ClientboundBlinkWakePacket.STYLE_CHAIN), player);
        ModNetworking.sendToPlayer(new ClientboundTeleportSyncPacket(cap.serializeNBT()), player);
        return true;
    }

    /**
     * Low-health escape. Builds ten candidates around the direction away from the source and takes
     * the first that resolves to a safe spot at least 15 blocks off.
     */
    private static boolean tryPanicAuto(ServerPlayer player, TeleportCapability cap, Vec3 sourcePos, float incomingDamage) {
        // Requires the setting, a ready cooldown, fatigue of at most 85 and room for the cost.
        if (!cap.isPanicAutoEnabled()
                || !cap.isPanicReady()
                || cap.getFatigue() > PANIC_FATIGUE_LIMIT
                || cap.wouldOverload(TeleportCapability.COST_PANIC_AUTO)) {
            return false;
        }
        // Example: health 6 with 3 incoming leaves 3, which is at or below 4, so panic goes ahead.
        // Health 10 with 3 incoming does not.
        if (!(player.m_21223_() <= PANIC_HEALTH_TRIGGER || player.m_21223_() - incomingDamage <= PANIC_HEALTH_TRIGGER)) {
            return false;
        }

        // If source and player share a horizontal spot, this falls back to the reverse look, then
        // to negative z when the look is vertical. Only a non-zero vector is normalized.
        Vec3 away = horizontal(player.m_20182_().m_82546_(sourcePos));
        if (away.m_82556_() <= POSITION_EPSILON) {
            away = horizontal(player.m_20154_().m_82490_(-1.0D));
        }
        if (away.m_82556_() <= POSITION_EPSILON) {
            away = new Vec3(0.0D, 0.0D, -1.0D);
        } else {
            away = away.m_82541_();
        }
        // Horizontal perpendicular of away, used for the sideways offsets.
        Vec3 side = new Vec3(-away.f_82481_, 0.0D, away.f_82479_);

        // Order is preference: straight away first, then left-right pairs at wider angles, a far
        // high jump straight away, and short low fallbacks. Each candidate adds some upward lift.
        Vec3[] targets = new Vec3[]{
                panicEscapeTarget(player, away, side, PANIC_ESCAPE_DISTANCE, 0.0D, 2.2D),
                panicEscapeTarget(player, away, side, PANIC_ESCAPE_DISTANCE + 2.0D, 4.0D, 1.6D),
                panicEscapeTarget(player, away, side, PANIC_ESCAPE_DISTANCE + 2.0D, -4.0D, 1.6D),
                panicEscapeTarget(player, away, side, PANIC_ESCAPE_DISTANCE, 7.0D, 1.35D),
                panicEscapeTarget(player, away, side, PANIC_ESCAPE_DISTANCE, -7.0D, 1.35D),
                panicEscapeTarget(player, away, side, 18.0D, 10.0D, 1.0D),
                panicEscapeTarget(player, away, side, 18.0D, -10.0D, 1.0D),
                panicEscapeTarget(player, away, side, PANIC_ESCAPE_DISTANCE + 4.0D, 0.0D, 3.0D),
                panicEscapeTarget(player, away, side, 16.5D, 5.0D, 0.75D),
                panicEscapeTarget(player, away, side, 16.5D, -5.0D, 0.75D)
        };

        for (Vec3 target : targets) {
            // Velocity is cancelled, the wake style is drift and no strike window opens. The 225
            // minimum rejects candidates the resolver pulls back near the player.
            if (executeReactiveFold(player, cap, target, TeleportCapability.VelocityMode.CANCEL, TeleportCapability.COST_PANIC_AUTO, ClientboundBlinkWakePacket.STYLE_DRIFT, false,
                    PANIC_MIN_RESOLVED_ESCAPE_DISTANCE_SQ)) {
                // Bookkeeping after a fold: cooldown, cue, cleared windows, a
                // ticks-since-last-blink of 999, and at least 20 invulnerable ticks.
                cap.startPanicCooldown();
                cap.triggerPassiveCue(TeleportCapability.PASSIVE_CUE_PANIC);
                cap.clearStrikeWindow();
                cap.clearChainWindow();
                cap.clearSequence();
                cap.setTicksSinceLastBlink(999);
                player.f_19802_ = Math.max(player.f_19802_, 20);
                playPanicCue(player.m_284548_(), player.m_20182_());
                ModNetworking.sendToPlayer(new ClientboundTeleportSyncPacket(cap.serializeNBT()), player);
                return true;
            }
        }
        // All ten candidates failed. The rate-limited denial cue tells the player, and the caller
        // may still try the reflex.
        playPassiveDeniedCue(player, TeleportCapability.PASSIVE_CUE_PANIC);
        return false;
    }

    /**
     * Short sidestep dodge. It needs a known source, steps perpendicular to the incoming line,
     * prefers the look-based right side, and tries six nearby spots in order.
     */
    private static boolean tryNightReflex(ServerPlayer player, TeleportCapability cap, Vec3 sourcePos) {
        if (!cap.isNightReflexEnabled() || !cap.isNightReflexReady() || cap.wouldOverload(TeleportCapability.COST_NIGHT_REFLEX) || sourcePos == null) {
            return false;
        }

        // The direction is measured from the eyes and kept horizontal. A source straight overhead,
        // or a vertical look, gives no direction, and the reflex declines.
        Vec3 toSource = horizontal(sourcePos.m_82546_(player.m_146892_()));
        Vec3 look = horizontal(player.m_20154_());
        if (toSource.m_82556_() <= POSITION_EPSILON || look.m_82556_() <= POSITION_EPSILON) {
            return false;
        }
        toSource = toSource.m_82541_();
        look = look.m_82541_();
        // Cosine of the horizontal angle between the look and the source; 0.5 or more means the
        // threat is in front.
        double frontAlignment = look.m_82526_(toSource);
        Vec3 incoming = horizontal(player.m_20182_().m_82546_(sourcePos));
        if (incoming.m_82556_() <= POSITION_EPSILON) {
            // When the source sits on the player's own horizontal spot, the reverse look stands in
            // for the incoming direction.
            incoming = look.m_82490_(-1.0D);
        } else {
            incoming = incoming.m_82541_();
        }
        Vec3 side = new Vec3(-incoming.f_82481_, 0.0D, incoming.f_82479_);
        Vec3 right = new Vec3(-look.f_82481_, 0.0D, look.f_82479_);
        // Flips side so its dot product with the look-based right vector is not negative. Example:
        // looking along (0,0,1) gives right (-1,0,0), so a side of (1,0,0) flips to (-1,0,0).
        if (right.m_82556_() > POSITION_EPSILON && side.m_82526_(right.m_82541_()) < 0.0D) {
            side = side.m_82490_(-1.0D);
        }

        // A threat from the front gets a 2.15 side step and a 2.35 back step. A threat from the
        // side or behind gets 2.65 sideways but only 1.85 back.
        double sideStep = frontAlignment >= FRONT_CONE_DOT ? 2.15D : 2.65D;
        double backStep = frontAlignment >= FRONT_CONE_DOT ? 2.35D : 1.85D;
        // Candidates in order: a full step to each side, then 82 percent steps lifted 0.45, then
        // back along the incoming line, then back against the look.
        Vec3[] targets = new Vec3[]{
                player.m_20182_().m_82549_(side.m_82490_(sideStep)),
                player.m_20182_().m_82549_(side.m_82490_(-sideStep)),
                player.m_20182_().m_82549_(side.m_82490_(sideStep * 0.82D)).m_82520_(0.0D, 0.45D, 0.0D),
                player.m_20182_().m_82549_(side.m_82490_(-sideStep * 0.82D)).m_82520_(0.0D, 0.45D, 0.0D),
                player.m_20182_().m_82549_(incoming.m_82490_(backStep)),
                player.m_20182_().m_82549_(look.m_82490_(-backStep))
        };

        for (Vec3 target : targets) {
            // Uses the capability's own velocity mode and chain style, with no custom minimum
            // distance, and opens a strike window for a counter.
            if (executeReactiveFold(player, cap, target, cap.getVelocityMode(), TeleportCapability.COST_NIGHT_REFLEX, ClientboundBlinkWakePacket.STYLE_CHAIN, true)) {
                cap.startNightReflexCooldown();
                cap.triggerPassiveCue(TeleportCapability.PASSIVE_CUE_REFLEX);
                playReflexCue(player.m_284548_(), player.m_20182_(), side);
                ModNetworking.sendToPlayer(new ClientboundTeleportSyncPacket(cap.serializeNBT()), player);
                return true;
            }
        }
        playPassiveDeniedCue(player, TeleportCapability.PASSIVE_CUE_REFLEX);
        return false;
    }

    /**
     * Convenience overload whose minimum move is the epsilon, so any real displacement counts.
     */
    private static boolean executeReactiveFold(
            ServerPlayer player,
            TeleportCapability cap,
            Vec3 target,
            TeleportCapability.VelocityMode mode,
            int cost,
            int wakeStyle,
            boolean openCounterWindow
    ) {
        return executeReactiveFold(player, cap, target, mode, cost, wakeStyle, openCounterWindow, POSITION_EPSILON);
    }

    /**
     * Shared teleport step: validates the target, resolves a safe spot, moves the player, plays
     * effects, charges the cost and sends the wake. It leaves cooldowns and the capability sync to
     * its callers.
     */
    private static boolean executeReactiveFold(
            ServerPlayer player,
            TeleportCapability cap,
            Vec3 target,
            TeleportCapability.VelocityMode mode,
            int cost,
            int wakeStyle,
            boolean openCounterWindow,
            double minResolvedDistanceSqr
    ) {
        // Rejects NaN or infinite coordinates before the resolver sees them. The cost is rechecked
        // because callers loop over candidates.
        if (!isFinite(target) || cap.wouldOverload(cost)) {
            return false;
        }
        ServerLevel level = player.m_284548_();
        Vec3 start = player.m_20182_();
        Vec3 resolved = TeleportEngine.resolveSafeDestinationAt(level, player, target);
        if (resolved == null || resolved.m_82557_(start) <= minResolvedDistanceSqr) {
            return false;
        }

        // Velocity is read before the teleport because any mode other than CANCEL keeps 35 percent
        // of it.
        Vec3 oldDelta = player.m_20184_();
        // Invulnerability is raised to at least 10 ticks before the move.
        player.f_19802_ = Math.max(player.f_19802_, 10);
        TeleportFx.spawnDeparture(level, start);
        // The chain style plays at a higher pitch than other styles, both here and on arrival.
        level.m_6263_(null, start.f_82479_, start.f_82480_ + 0.9D, start.f_82481_,
                ModSounds.TELEPORT_DEPART.get(), SoundSource.PLAYERS, 0.24F, wakeStyle == ClientboundBlinkWakePacket.STYLE_CHAIN ? 0.86F : 0.58F);

        player.m_8999_(level, resolved.f_82479_, resolved.f_82480_, resolved.f_82481_, player.m_146908_(), player.m_146909_());
        player.f_8906_.m_9953_();
        player.f_19789_ = 0.0F;
        player.m_20256_(mode == TeleportCapability.VelocityMode.CANCEL ? Vec3.f_82478_ : oldDelta.m_82490_(0.35D));
        player.f_19864_ = true;

        TeleportFx.spawnArrival(level, resolved);
        level.m_6263_(null, resolved.f_82479_, resolved.f_82480_ + 0.9D, resolved.f_82481_,
                ModSounds.TELEPORT_ARRIVE.get(), SoundSource.PLAYERS, 0.30F, wakeStyle == ClientboundBlinkWakePacket.STYLE_CHAIN ? 0.74F : 0.52F);
        // Fatigue is added only after the move, so failed candidates cost nothing.
        cap.addFatigue(cost);
        if (openCounterWindow) {
            cap.openStrikeWindow();
        }
        ModNetworking.sendToTracking(new ClientboundBlinkWakePacket(start, resolved, player.m_20148_(), wakeStyle), player);
        return true;
    }

    /**
     * Cancels only when the event allows it, so a non-cancelable event is left as it is.
     */
    private static void cancelIncomingDamage(LivingAttackEvent event) {
        if (event.isCancelable()) {
            event.setCanceled(true);
        }
    }

    /**
     * Returns the mid-height of the direct entity, else of the attributed entity, else null.
     */
    private static Vec3 sourcePosition(LivingAttackEvent event) {
        Entity direct = event.getSource().m_7640_();
        Entity source = direct != null ? direct : event.getSource().m_7639_();
        if (source == null) {
            return null;
        }
        return source.m_20182_().m_82520_(0.0D, source.m_20206_() * 0.5D, 0.0D);
    }

    private static Vec3 sourcePositionOrFront(LivingAttackEvent event, ServerPlayer player) {
        Vec3 sourcePos = sourcePosition(event);
        if (sourcePos != null) {
            return sourcePos;
        }
        return player.m_20182_().m_82549_(horizontal(player.m_20154_()).m_82490_(2.0D));
    }

    /**
     * Where the shot came from: the owner's mid-height if there is an owner. Otherwise it is 20
     * blocks back from the player along the horizontal flight path, or the projectile's own
     * position if it has no horizontal motion.
     */
    private static Vec3 projectileThreatSource(Projectile projectile, ServerPlayer player) {
        Entity owner = projectile.m_19749_();
        if (owner != null) {
            return owner.m_20182_().m_82520_(0.0D, owner.m_20206_() * 0.5D, 0.0D);
        }
        Vec3 path = horizontal(projectile.m_20184_());
        if (path.m_82556_() > POSITION_EPSILON) {
            return player.m_20182_().m_82546_(path.m_82541_().m_82490_(PANIC_ESCAPE_DISTANCE));
        }
        return projectile.m_20182_();
    }

    /**
     * Offset from the player: forward along away, sideways along side, then lifted. Example: away
     * (0,0,-1), side (1,0,0), 22 forward, 4 sideways and 1.6 lift give a point 22 toward negative
     * z, 4 toward positive x and 1.6 up.
     */
    private static Vec3 panicEscapeTarget(
            ServerPlayer player,
            Vec3 away,
            Vec3 side,
            double forwardDistance,
            double sideDistance,
            double verticalLift
    ) {
        return player.m_20182_()
                .m_82549_(away.m_82490_(forwardDistance))
                .m_82549_(side.m_82490_(sideDistance))
                .m_82520_(0.0D, verticalLift, 0.0D);
    }

    /**
     * Order decides the result. The mod's damage tag and the first vanilla damage tag accept, and
     * the second vanilla tag rejects before any entity check. After that come the entity checks
     * and then the distance check.
     */
    private static boolean isRiposteProjectileThreat(
            ServerPlayer player,
            LivingAttackEvent event,
            Entity direct,
            Entity source
    ) {
        if (event.getSource().m_269533_(RIPOSTE_PROJECTILE_DAMAGE)) {
            return true;
        }
        if (event.getSource().m_269533_(DamageTypeTags.f_268524_)) {
            return true;
        }
        if (event.getSource().m_269533_(DamageTypeTags.f_268415_)) {
            return false;
        }
        if (direct != null && isProjectileLikeEntity(direct, source)) {
            return true;
        }
        return isDistantLivingAttack(player, direct, source);
    }

    /**
     * Accepts projectile classes and tagged types. Living entities, and entities that are their
     * own source, are rejected before any name or size test.
     */
    private static boolean isProjectileLikeEntity(Entity direct, Entity source) {
        if (direct instanceof Projectile) {
            return true;
        }
        if (direct.m_6095_().m_204039_(RIPOSTE_PROJECTILE_ENTITIES)
                || direct.m_6095_().m_204039_(EntityTypeTags.f_13124_)) {
            return true;
        }
        if (direct instanceof LivingEntity || direct == source) {
            return false;
        }

        // Matches keywords in the registry path of the entity type. Matching is by substring, so a
        // path such as "shotgun_slug" qualifies through "shot".
        ResourceLocation key = EntityType.m_20613_(direct.m_6095_());
        String path = key == null ? "" : key.m_135815_();
        if (path.contains("projectile")
                || path.contains("bullet")
                || path.contains("pellet")
                || path.contains("shot")
                || path.contains("bolt")
                || path.contains("arrow")
                || path.contains("dart")
                || path.contains("missile")
                || path.contains("rocket")
                || path.contains("laser")
                || path.contains("beam")
                || path.contains("spell")
                || path.contains("magic")
                || path.contains("orb")
                || path.contains("fireball")
                || path.contains("fang")) {
            return true;
        }

        // Last resort: a small entity, at most 1.6 wide and tall, whose source is living. It must
        // move faster than 0.05 per tick (0.0025 squared) or be more than one block from that
        // source.
        return source instanceof LivingEntity
                && direct.m_20205_() <= 1.6F
                && direct.m_20206_() <= 1.6F
                && (direct.m_20184_().m_82556_() > 0.0025D || direct.m_20280_(source) > 1.0D);
    }

    /**
     * A living source hitting directly from more than 4.75 blocks counts as ranged. A separate
     * direct entity, or the player as source, disqualifies it.
     */
    private static boolean isDistantLivingAttack(ServerPlayer player, Entity direct, Entity source) {
        if (!(source instanceof LivingEntity) || source == player) {
            return false;
        }
        if (direct != null && direct != source) {
            return false;
        }
        return source.m_20280_(player) > DISTANT_PROJECTILE_LIKE_ATTACK_RANGE_SQ;
    }

    /**
     * Drops the vertical component so directions and distances are taken in the ground plane.
     */
    private static Vec3 horizontal(Vec3 vec) {
        return new Vec3(vec.f_82479_, 0.0D, vec.f_82481_);
    }

    private static boolean isFinite(Vec3 pos) {
        return Double.isFinite(pos.f_82479_) && Double.isFinite(pos.f_82480_) && Double.isFinite(pos.f_82481_);
    }

    /**
     * Effects at the new position; the tendril particles take their spread from side scaled by
     * 0.10.
     */
    private static void playReflexCue(ServerLevel level, Vec3 pos, Vec3 side) {
        level.m_8767_(REFLEX_DUST, pos.f_82479_, pos.f_82480_ + 0.85D, pos.f_82481_, 10, 0.24D, 0.30D, 0.24D, 0.01D);
        level.m_8767_(ModParticles.DARK_TENDRIL.get(), pos.f_82479_, pos.f_82480_ + 0.65D, pos.f_82481_, 8,
                side.f_82479_ * 0.10D, 0.02D, side.f_82481_ * 0.10D, 0.0D);
        level.m_8767_(ParticleTypes.f_123797_, pos.f_82479_ + side.f_82479_ * 0.42D, pos.f_82480_ + 0.95D, pos.f_82481_ + side.f_82481_ * 0.42D,
                7, 0.05D, 0.08D, 0.05D, 0.035D);
        level.m_6263_(null, pos.f_82479_, pos.f_82480_ + 0.8D, pos.f_82481_, SoundEvents.f_144052_, SoundSource.PLAYERS, 0.22F, 0.7F);
    }

    private static void playPanicCue(ServerLevel level, Vec3 pos) {
        level.m_8767_(PANIC_DUST, pos.f_82479_, pos.f_82480_ + 0.92D, pos.f_82481_, 22, 0.58D, 0.50D, 0.58D, 0.022D);
        level.m_8767_(ParticleTypes.f_123789_, pos.f_82479_, pos.f_82480_ + 0.92D, pos.f_82481_, 16, 0.62D, 0.56D, 0.62D, 0.09D);
        level.m_6263_(null, pos.f_82479_, pos.f_82480_ + 0.8D, pos.f_82481_, SoundEvents.f_12376_, SoundSource.PLAYERS, 0.24F, 0.48F);
    }

    /**
     * Rate-limited to one cue per 20 ticks across both kinds. A missing tag defaults to a quarter
     * of Long.MIN_VALUE, so the subtraction cannot overflow and the first denial always shows.
     * Example: denied at tick 100, again at 115 gives 15 and is suppressed; at 120 it shows.
     */
    private static void playPassiveDeniedCue(ServerPlayer player, int cueType) {
        long gameTime = player.m_9236_().m_46467_();
        long lastDeniedTick = player.getPersistentData().m_128441_(PASSIVE_DENIED_TICK_TAG)
                ? player.getPersistentData().m_128454_(PASSIVE_DENIED_TICK_TAG)
                : Long.MIN_VALUE / 4L;
        if (gameTime - lastDeniedTick < PASSIVE_DENIED_CUE_GAP) {
            return;
        }
        player.getPersistentData().m_128356_(PASSIVE_DENIED_TICK_TAG, gameTime);

        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        DustParticleOptions deniedDust = cueType == TeleportCapability.PASSIVE_CUE_PANIC ? PANIC_DUST : REFLEX_DUST;
        level.m_8767_(deniedDust, pos.f_82479_, pos.f_82480_ + 0.85D, pos.f_82481_, 6, 0.26D, 0.26D, 0.26D, 0.006D);
        level.m_8767_(ParticleTypes.f_123762_, pos.f_82479_, pos.f_82480_ + 0.85D, pos.f_82481_, 5, 0.18D, 0.18D, 0.18D, 0.01D);
        level.m_6263_(null, pos.f_82479_, pos.f_82480_ + 0.8D, pos.f_82481_, SoundEvents.f_144050_, SoundSource.PLAYERS, 0.18F, 0.56F);
        // The message goes out with the overlay flag set rather than as a plain chat line.
        String message = cueType == TeleportCapability.PASSIVE_CUE_PANIC
                ? "No safe panic fold."
                : "No safe reflex fold.";
        player.m_5661_(Component.m_237113_(message), true);
    }

    /**
     * Returns a point 1.95 blocks past the target along the threat's horizontal path, on the far
     * side from the incoming line, lifted 0.05. Fallbacks are the target's look, then the
     * direction from target to player, then a unit offset toward negative z.
     */
    private static Vec3 resolveRiposteArrival(ServerPlayer player, LivingEntity target, Vec3 threatVector) {
        Vec3 projectilePath = horizontal(threatVector);
        if (projectilePath.m_82556_() <= POSITION_EPSILON) {
            projectilePath = horizontal(target.m_20154_());
        }
        if (projectilePath.m_82556_() <= POSITION_EPSILON) {
            projectilePath = horizontal(player.m_20182_().m_82546_(target.m_20182_()));
        }
        Vec3 behind = projectilePath.m_82556_() <= POSITION_EPSILON
                ? new Vec3(0.0D, 0.0D, -1.0D)
                : projectilePath.m_82541_().m_82490_(-1.95D);
        return target.m_20182_().m_82549_(behind).m_82520_(0.0D, 0.05D, 0.0D);
    }

    /**
     * Yaw is atan2 of the z and x differences, in degrees, minus 90. Example: a target toward
     * positive z gives 90 minus 90 = 0; toward positive x it gives -90.
     */
    private static float yawToFace(Vec3 from, Vec3 to) {
        Vec3 delta = to.m_82546_(from);
        return (float) (Math.toDegrees(Math.atan2(delta.f_82481_, delta.f_82479_)) - 90.0D);
    }

    /**
     * Effects at 55 percent of the target's height, where the strike lands.
     */
    private static void playRiposteStrikeCue(ServerLevel level, LivingEntity target) {
        Vec3 pos = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D);
        level.m_8767_(ParticleTypes.f_123797_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 10, 0.18D, 0.22D, 0.18D, 0.05D);
        level.m_8767_(ParticleTypes.f_123789_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 8, 0.24D, 0.22D, 0.24D, 0.08D);
        level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_12317_, SoundSource.PLAYERS, 0.42F, 1.25F);
    }

    /**
     * Effects at the stopped projectile. The tendril spread points away from the player, or behind
     * the look when the projectile shares the player's horizontal spot.
     */
    private static void playProjectileAvoidCue(ServerLevel level, Projectile projectile, ServerPlayer player) {
        Vec3 pos = projectile.m_20182_();
        Vec3 away = horizontal(pos.m_82546_(player.m_20182_()));
        if (away.m_82556_() > POSITION_EPSILON) {
            away = away.m_82541_();
        } else {
            away = horizontal(player.m_20154_()).m_82490_(-1.0D);
        }
        level.m_8767_(REFLEX_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 8, 0.10D, 0.10D, 0.10D, 0.012D);
        level.m_8767_(ParticleTypes.f_123797_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 7, 0.04D, 0.04D, 0.04D, 0.035D);
        level.m_8767_(ModParticles.DARK_TENDRIL.get(), pos.f_82479_, pos.f_82480_, pos.f_82481_, 5,
                away.f_82479_ * 0.08D, 0.01D, away.f_82481_ * 0.08D, 0.0D);
        level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_11757_, SoundSource.PLAYERS, 0.12F, 1.55F);
    }
}
