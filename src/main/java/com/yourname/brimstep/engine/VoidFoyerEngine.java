/*
 * Runs the server side of the Void Foyer phase, using a TeleportCapability and per-entity
 * VoidFoyerLayer marks as its shared state. Entering turns the player's bound passengers into
 * capture slots, and exiting lands the player and any tethered captures on resolved surfaces. Each
 * entry and exit checks every refusal condition before the capability commits the change, and only
 * then are entities moved or marked. tickCapturedEntities and spillCapturedEntities keep the slots
 * and entity marks in agreement while the phase runs or after it is cut short. After each change,
 * sync sends the serialized capability to the owner and syncFoyerRenderState broadcasts the slot
 * layout to all players.
 */
package com.yourname.brimstep.engine;

import com.yourname.brimstep.capability.TeleportCapability;
import com.yourname.brimstep.capability.TeleportCapabilityProvider;
import com.yourname.brimstep.event.BrimstepFoyerSurfaceEvent;
import com.yourname.brimstep.event.VoidPhaseEvents;
import com.yourname.brimstep.network.ClientboundTeleportSyncPacket;
import com.yourname.brimstep.network.ClientboundVoidFoyerStatePacket;
import com.yourname.brimstep.network.ModNetworking;
import com.yourname.brimstep.util.PassengerTetherRules;
import com.yourname.brimstep.util.PassengerTetherTargetResolver;
import com.yourname.brimstep.util.VoidFoyerLayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;

/**
 * Holds static methods only. The private constructor blocks instances, and the class keeps no
 * state of its own apart from its constants.
 */
public final class VoidFoyerEngine {
    /**
     * Passed to m_82400_ on the player's bounding box to form the area in which clearAggro looks
     * for mobs.
     */
    private static final double AGGRO_CLEAR_RADIUS = 48.0D;
    /**
     * Scales only the horizontal motion of a captured entity each tick, so an x speed of 0.5
     * becomes 0.46, then about 0.217 after ten ticks. Vertical motion is left as it is.
     */
    private static final double CAPTURED_VOID_DRAG = 0.92D;
    /**
     * Compared with the squared horizontal speed, so it matches a speed of about 1.0e-4. At or
     * below that, the motion is returned unchanged rather than scaled further.
     */
    private static final double CAPTURED_VOID_DRAG_EPSILON = 1.0e-8D;

    private VoidFoyerEngine() {
    }

    /**
     * Picks exit or enter from the capability's current active flag. Both paths run their own
     * guards, so toggle adds no checks.
     */
    public static void toggle(ServerPlayer player, TeleportCapability cap) {
        if (cap.isVoidFoyerActive()) {
            exit(player, cap);
        } else {
            enter(player, cap);
        }
    }

    public static void enter(ServerPlayer player, TeleportCapability cap) {
        // Does nothing for null arguments or when the player's level reports m_5776_ true, so
        // captures and costs are only handled on the other side.
        if (player == null || cap == null || player.m_9236_().m_5776_()) {
            return;
        }

        ServerLevel level = player.m_284548_();
        // Reconciles first so that dead, missing or foreign entries free their slots before
        // collectCaptureTargets counts the slots left. The result is kept so that refusal paths
        // can still broadcast the cleaned slot layout.
        boolean reconciledCaptures = reconcileCapturedFoyerEntities(level, player.m_20148_(), cap, true);
        List<LivingEntity> captureTargets = collectCaptureTargets(level, player, cap);
        int captureCount = captureTargets.size();
        // The entry cost grows with the number of targets as the capability prices it. The same
        // count is later passed to canEnterVoidFoyer and startVoidFoyer.
        int entryCost = cap.getVoidFoyerEntryCost(captureCount);

        // An overloaded fold refuses at once, before the cost checks. This path sends no render
        // state, even if reconciliation changed slots.
        if (cap.isOverloaded()) {
            player.m_5661_(Component.m_237113_("The fold is torn open."), true);
            sync(player, cap);
            return;
        }

        // Refuses when fatigue is already at its cap or when paying the entry cost would overload.
        // The message names the extra weight only when there were capture targets.
        if (cap.getFatigue() >= TeleportCapability.MAX_FATIGUE || cap.wouldOverload(entryCost)) {
            player.m_5661_(Component.m_237113_(
                    captureCount > 0 ? "The Foyer refuses the extra weight." : "The Foyer will not open."),
                    true);
            sync(player, cap);
            if (reconciledCaptures) {
                syncFoyerRenderState(player, cap);
            }
            return;
        }

        if (!cap.canEnterVoidFoyer(captureCount)) {
            player.m_5661_(Component.m_237113_(
                    captureCount > 0 ? "The Foyer refuses the extra weight." : "The Foyer will not open."),
                    true);
            sync(player, cap);
            if (reconciledCaptures) {
                syncFoyerRenderState(player, cap);
            }
            return;
        }

        // The capability can still refuse here. It then gets only a state sync, with no message
        // and no captures made.
        if (!cap.startVoidFoyer(captureCount)) {
            sync(player, cap);
            return;
        }

        // Captures are marked only after startVoidFoyer succeeded, so a refused entry never leaves
        // entities marked as captured.
        for (LivingEntity target : captureTargets) {
            captureEntity(player, cap, target);
        }

        // Runs after the targets are marked, so mobs near the player drop targets that
        // canTargetInLayer now rejects.
        clearAggro(level, player);
        // The tethers that became captures are dropped, along with any that were not taken because
        // the slots were full.
        cap.clearPassenger();
        applyFoyerMovement(player, cap);
        VoidPhaseEvents.playPhaseStart(player);
        sync(player, cap);
        syncFoyerRenderState(player, cap);
        player.m_5661_(Component.m_237113_(
                captureCount > 0 ? "The Void Foyer takes hold." : "The Void Foyer opens."),
                true);
    }

    public static void exit(ServerPlayer player, TeleportCapability cap) {
        // Uses the same guard as enter, and the three refusals below come before any
        // reconciliation or surface search.
        if (player == null || cap == null || player.m_9236_().m_5776_()) {
            return;
        }

        if (cap.isOverloaded()) {
            player.m_5661_(Component.m_237113_("The fold is torn open."), true);
            sync(player, cap);
            return;
        }

        if (cap.getFatigue() >= TeleportCapability.MAX_FATIGUE || cap.wouldOverload(TeleportCapability.COST_VOID_FOYER_EXIT)) {
            player.m_5661_(Component.m_237113_("The Foyer will not let go."), true);
            sync(player, cap);
            return;
        }

        if (!cap.canExitVoidFoyer()) {
            player.m_5661_(Component.m_237113_("The Foyer holds fast."), true);
            sync(player, cap);
            return;
        }

        ServerLevel level = player.m_284548_();
        // Reconciles before collecting release targets, so a capture that has died or been removed
        // is not moved.
        boolean reconciledCaptures = reconcileCapturedFoyerEntities(level, player.m_20148_(), cap, true);
        // The player's current position is the requested surface, so the player lands near where
        // they are standing in the foyer.
        Vec3 requestedPlayerSurface = player.m_20182_();
        Vec3 resolvedPlayerSurface = resolveSurface(level, player, requestedPlayerSurface);
        if (resolvedPlayerSurface == null) {
            // Tells the capability that the exit attempt failed without finishing the exit, so the
            // phase stays active.
            cap.abortVoidFoyerExitAttempt();
            sync(player, cap);
            if (reconciledCaptures) {
                syncFoyerRenderState(player, cap);
            }
            player.m_5661_(Component.m_237113_("No safe surface found."), true);
            return;
        }

        List<LivingEntity> releaseTargets = collectReleaseTargets(level, player, cap);
        // Every release surface is resolved before anyone moves, and one failure aborts the whole
        // exit. releaseSurfaces stays index-aligned with releaseTargets for the loop that follows.
        Vec3[] releaseSurfaces = new Vec3[releaseTargets.size()];
        for (int i = 0; i < releaseTargets.size(); i++) {
            LivingEntity target = releaseTargets.get(i);
            releaseSurfaces[i] = resolveSurface(level, target, target.m_20182_());
            if (releaseSurfaces[i] == null) {
                cap.abortVoidFoyerExitAttempt();
                sync(player, cap);
                if (reconciledCaptures) {
                    syncFoyerRenderState(player, cap);
                }
                player.m_5661_(Component.m_237113_("No clean surface for a tethered capture."), true);
                return;
            }
        }

        // Listeners get an unmodifiable copy of the release list, so they can read the targets but
        // cannot change who is released.
        BrimstepFoyerSurfaceEvent event = new BrimstepFoyerSurfaceEvent(
                level,
                player,
                requestedPlayerSurface,
                resolvedPlayerSurface,
                Collections.unmodifiableList(new ArrayList<>(releaseTargets)));
        // A true result means a listener canceled the event, which leads to the same refusal as an
        // unresolvable surface.
        boolean canceled = MinecraftForge.EVENT_BUS.post(event);
        // The position a listener chose is run through resolveSurface again, so it must still pass
        // the border check and safe-destination resolution, and a null position is refused.
        Vec3 eventResolvedSurface = canceled ? null : resolveSurface(level, player, event.getResolvedPosition());
        if (eventResolvedSurface == null) {
            cap.abortVoidFoyerExitAttempt();
            sync(player, cap);
            if (reconciledCaptures) {
                syncFoyerRenderState(player, cap);
            }
            player.m_5661_(Component.m_237113_("The Foyer refuses the surface."), true);
            return;
        }

        // The capability commits the exit only here, after every check passed. If it refuses,
        // nothing has been moved yet.
        if (!cap.finishVoidFoyerExit()) {
            sync(player, cap);
            return;
        }

        // Restores the player's movement and abilities before the teleport, so the player arrives
        // with their own abilities back.
        restoreRealMovement(player, cap);
        teleportPlayerToSurface(player, level, eventResolvedSurface);
        for (int i = 0; i < releaseTargets.size(); i++) {
            releaseCapturedEntity(level, cap, releaseTargets.get(i), releaseSurfaces[i]);
        }
        cap.clearPassenger();
        VoidPhaseEvents.playPhaseStop(player);
        sync(player, cap);
        syncFoyerRenderState(player, cap);
        // With no tethered targets but captures still held, the player is told the captures stay
        // sealed. For example, no tethers and two filled slots gives that first message.
        String exitMessage = releaseTargets.isEmpty() && cap.getCapturedFoyerCount() > 0
                ? "You surface; captures stay sealed."
                : releaseTargets.isEmpty() ? "You surface from the Void Foyer." : "You surface with tethered captures.";
        player.m_5661_(Component.m_237113_(exitMessage), true);
    }

    /**
     * Returns null for null or non-finite input, for a requested block outside the world border,
     * or when TeleportEngine finds no destination or one outside the border. Otherwise it returns
     * TeleportEngine's position.
     */
    public static Vec3 resolveSurface(ServerLevel level, Entity entity, Vec3 requested) {
        if (level == null || entity == null || requested == null || !isFinite(requested)) {
            return null;
        }

        // Only reached once isFinite passed, so NaN or infinite coordinates never reach BlockPos
        // conversion. For example, x = NaN returns null here.
        BlockPos requestedPos = BlockPos.m_274446_(requested);
        WorldBorder border = level.m_6857_();
        if (!border.m_61937_(requestedPos)) {
            return null;
        }

        Vec3 resolved = TeleportEngine.resolveSafeDestinationForEntity(level, entity, requested);
        if (resolved == null || !border.m_61937_(BlockPos.m_274446_(resolved))) {
            return null;
        }

        return resolved;
    }

    /**
     * Accepts only a living, non-player entity that is not an armor stand, not the source itself
     * and not already carrying a capture mark. It must also pass m_6084_ and fail m_213877_ and
     * m_5833_.
     */
    public static boolean isCaptureCandidate(Entity player, LivingEntity target) {
        return player != null
                && target != null
                && target != player
                && target.m_6084_()
                && !target.m_213877_()
                && !target.m_5833_()
                && !(target instanceof Player)
                && !(target instanceof ArmorStand)
                && !VoidFoyerLayer.isCaptured(target);
    }

    public static boolean canUseFoyerReleaseTether(ServerPlayer player, Entity target) {
        // Requires m_6144_ on the player before any resolution is attempted.
        if (player == null || target == null || !player.m_6144_()) {
            return false;
        }

        // The entity that was hit may stand in for another. The resolver chooses which living
        // entity is checked, and an empty result means no tether.
        PassengerTetherTargetResolver.ResolvedTarget resolvedTarget = PassengerTetherTargetResolver.resolve(target)
                .orElse(null);
        if (resolvedTarget == null) {
            return false;
        }

        LivingEntity livingTarget = resolvedTarget.target();
        if (livingTarget.m_213877_() || !livingTarget.m_6084_()) {
            return false;
        }

        // A player without the capability yields false. Otherwise the foyer must be active, the
        // target must carry this player's mark, and the target must hold one of this player's
        // capture slots.
        return player.getCapability(TeleportCapabilityProvider.TELEPORT_CAP)
                .map(cap -> {
                    return cap.isVoidFoyerActive()
                            && VoidFoyerLayer.isOwnedBy(livingTarget, player.m_20148_())
                            && cap.hasCapturedFoyerEntity(livingTarget.m_20148_());
                })
                .orElse(false);
    }

    /**
     * Clears the target and calls m_26573_ on the navigation of any mob in range whose current
     * target canTargetInLayer rejects. Mobs with no target are left alone.
     */
    public static void clearAggro(ServerLevel level, ServerPlayer player) {
        if (level == null || player == null) {
            return;
        }

        AABB searchBox = player.m_20191_().m_82400_(AGGRO_CLEAR_RADIUS);
        for (Mob mob : level.m_45976_(Mob.class, searchBox)) {
            LivingEntity target = mob.m_5448_();
            if (target != null && !VoidFoyerLayer.canTargetInLayer(mob, target)) {
                mob.m_6710_(null);
                mob.m_21573_().m_26573_();
            }
        }
    }

    /**
     * The same rule as clearAggro for a single mob, applied to each captured mob every tick.
     */
    private static void clearInvalidFoyerTarget(Mob mob) {
        if (mob == null) {
            return;
        }

        LivingEntity target = mob.m_5448_();
        if (target != null && !VoidFoyerLayer.canTargetInLayer(mob, target)) {
            mob.m_6710_(null);
            mob.m_21573_().m_26573_();
        }
    }

    /**
     * A null input yields Vec3.f_82478_. For example, (0.5, -0.2, 0) has a squared horizontal
     * speed of 0.25 and becomes (0.46, -0.2, 0).
     */
    public static Vec3 applyCapturedVoidDrag(Vec3 movement) {
        if (movement == null) {
            return Vec3.f_82478_;
        }

        double horizontalSqr = movement.f_82479_ * movement.f_82479_ + movement.f_82481_ * movement.f_82481_;
        if (horizontalSqr <= CAPTURED_VOID_DRAG_EPSILON) {
            return movement;
        }

        return new Vec3(
                movement.f_82479_ * CAPTURED_VOID_DRAG,
                movement.f_82480_,
                movement.f_82481_ * CAPTURED_VOID_DRAG);
    }

    /**
     * Runs each tick for an owner. It reconciles the slots, then reasserts the mark, target rule
     * and drag on every live capture.
     */
    public static void tickCapturedEntities(ServerPlayer owner, TeleportCapability cap) {
        if (owner == null || cap == null || owner.m_9236_().m_5776_()) {
            return;
        }

        ServerLevel level = owner.m_284548_();
        UUID ownerUuid = owner.m_20148_();
        boolean changed = reconcileCapturedFoyerEntities(level, ownerUuid, cap, true);
        int i = 0;
        // A slot with a UUID but no loaded entity is skipped and kept.
        while (i < TeleportCapability.MAX_FOYER_CAPTURES) {
            UUID uuid = cap.getCapturedFoyerEntity(i);
            if (uuid == null) {
                i++;
                continue;
            }
            Entity entity = level.m_8791_(uuid);
            if (entity == null) {
                i++;
                continue;
            }

            if (entity instanceof LivingEntity living && !entity.m_213877_() && living.m_6084_()) {
                // Marks the entity again if it lost this owner's mark. This does not set changed,
                // so it alone causes no sync.
                if (!VoidFoyerLayer.isOwnedBy(living, ownerUuid)) {
                    VoidFoyerLayer.markCaptured(living, ownerUuid);
                }
                if (living instanceof Mob mob) {
                    clearInvalidFoyerTarget(mob);
                }
                // Turns m_20242_ off so captures keep their vertical motion, while the drag damps
                // only horizontal drift.
                living.m_20242_(false);
                living.m_20256_(applyCapturedVoidDrag(living.m_20184_()));
                living.f_19789_ = 0.0F;
                living.f_19864_ = true;

                // Plays the crack pulse only on ticks where the owner's f_19797_ counter is a
                // multiple of the interval, not every tick.
                if (owner.f_19797_ % TeleportCapability.FOYER_CRACK_PULSE_INTERVAL == 0) {
                    VoidPhaseEvents.playCapturedCrackPulse(level, living);
                }
                i++;
            } else {
                // The same slot is read again after a removal.
                changed |= cap.removeCapturedFoyerEntity(uuid);
            }
        }

        // Syncs only when a slot changed, which avoids sending a packet every tick.
        if (changed) {
            sync(owner, cap);
            syncFoyerRenderState(owner, cap);
        }
    }

    /**
     * Puts the player into foyer movement by setting f_19794_, calling m_20242_(true), clearing
     * motion and forcing the foyer flight abilities.
     */
    public static void applyFoyerMovement(ServerPlayer player, TeleportCapability cap) {
        if (player == null || cap == null) {
            return;
        }

        player.f_19794_ = true;
        player.m_20242_(true);
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;

        Abilities abilities = player.m_150110_();
        // The snapshot is taken only once. A second call while it exists would otherwise overwrite
        // the player's real abilities with the foyer ones.
        if (!cap.hasFoyerAbilitySnapshot()) {
            cap.saveFoyerAbilities(abilities.f_35936_, abilities.f_35935_, abilities.m_35942_());
        }

        abilities.f_35936_ = true;
        abilities.f_35935_ = true;
        abilities.m_35943_(TeleportCapability.FOYER_FLIGHT_SPEED);
        // Called after the ability fields change, so the new flight state takes effect.
        player.m_6885_();
    }

    /**
     * Reverses applyFoyerMovement. A null cap is allowed and leads to the fallback branch.
     */
    public static void restoreRealMovement(ServerPlayer player, TeleportCapability cap) {
        if (player == null) {
            return;
        }

        player.f_19794_ = false;
        player.m_20242_(false);
        player.f_19789_ = 0.0F;

        Abilities abilities = player.m_150110_();
        // Restores the saved snapshot and clears it, so a later entry takes a fresh one.
        if (cap != null && cap.hasFoyerAbilitySnapshot()) {
            abilities.f_35936_ = cap.getFoyerSavedMayfly();
            abilities.f_35935_ = cap.getFoyerSavedFlying();
            abilities.m_35943_(cap.getFoyerSavedFlyingSpeed());
            cap.clearFoyerAbilitySnapshot();
        } else if (!player.m_7500_() && !player.m_5833_()) {
            abilities.f_35936_ = false;
            abilities.f_35935_ = false;
            abilities.m_35943_(0.05F);
        }
        player.m_6885_();
    }

    /**
     * Forwards to the level overload, then broadcasts the render state. The capability itself is
     * not sent to the owner here.
     */
    public static void spillCapturedEntities(ServerPlayer owner, TeleportCapability cap) {
        if (owner == null || cap == null || owner.m_9236_().m_5776_()) {
            return;
        }

        spillCapturedEntities(owner.m_284548_(), owner.m_20148_(), cap);
        syncFoyerRenderState(owner, cap);
    }

    /**
     * Forcibly empties every capture slot and stops the phase. It returns whether any foyer state
     * existed beforehand.
     */
    public static boolean spillCapturedEntities(ServerLevel level, UUID ownerUuid, TeleportCapability cap) {
        if (level == null || ownerUuid == null || cap == null || level.m_5776_()) {
            return false;
        }

        // Read before any change, because the slots and flag are cleared below.
        boolean hadFoyerState = cap.isVoidFoyerActive() || cap.getCapturedFoyerCount() > 0;
        reconcileCapturedFoyerEntities(level, ownerUuid, cap, true);
        int i = 0;
        while (i < TeleportCapability.MAX_FOYER_CAPTURES) {
            UUID uuid = cap.getCapturedFoyerEntity(i);
            if (uuid == null) {
                i++;
                continue;
            }
            Entity entity = level.m_8791_(uuid);
            if (entity == null) {
                // A missing entity's slot is removed, and the same index is read again without
                // advancing.
                cap.removeCapturedFoyerEntity(uuid);
                continue;
            }

            if (entity instanceof LivingEntity living) {
                Vec3 surface = resolveSurface(level, living, living.m_20182_());
                // When no surface resolves, the entity stays where it is, but it is still
                // unmarked, reset and removed from the slots below.
                if (surface != null) {
                    if (living instanceof ServerPlayer targetPlayer) {
                        targetPlayer.m_8999_(level, surface.f_82479_, surface.f_82480_, surface.f_82481_, targetPlayer.m_146908_(), targetPlayer.m_146909_());
                        targetPlayer.f_8906_.m_9953_();
                    } else {
                        living.m_6021_(surface.f_82479_, surface.f_82480_, surface.f_82481_);
                    }
                }
                living.m_20242_(false);
                living.m_20256_(Vec3.f_82478_);
                living.f_19789_ = 0.0F;
                living.f_19864_ = true;
                VoidPhaseEvents.playCapturedFoyerTransfer(level, living, false);
            }

            // The mark is cleared and the slot removed for any entity type, so non-living entries
            // also leave the foyer.
            VoidFoyerLayer.clearCaptured(entity);
            cap.removeCapturedFoyerEntity(uuid);
        }

        // Runs after every slot has been handled, and also drops the ability snapshot without
        // restoring it to the player.
        cap.stopVoidPhase(false);
        cap.clearFoyerAbilitySnapshot();
        return hadFoyerState;
    }

    /**
     * Returns, in tether slot order, the bound passengers that can become captures, up to the
     * number of free capture slots.
     */
    public static List<LivingEntity> collectCaptureTargets(ServerLevel level, Entity player, TeleportCapability cap) {
        List<LivingEntity> targets = new ArrayList<>();
        Set<UUID> seenTargets = new HashSet<>();
        if (level == null || player == null || cap == null) {
            return targets;
        }

        // For example, with MAX_FOYER_CAPTURES at 3 and 2 slots filled, at most one target is
        // collected, and the loop stops once it has one.
        int availableSlots = TeleportCapability.MAX_FOYER_CAPTURES - cap.getCapturedFoyerCount();
        if (availableSlots <= 0) {
            return targets;
        }

        for (int i = 0; i < TeleportCapability.MAX_PASSENGER_TETHERS && targets.size() < availableSlots; i++) {
            UUID uuid = cap.getBoundPassenger(i);
            // A UUID bound to two tether slots is collected once. The later duplicate is skipped
            // without its tether being cleared.
            if (uuid == null || !seenTargets.add(uuid)) {
                continue;
            }

            Entity entity = level.m_8791_(uuid);
            if (!(entity instanceof LivingEntity livingTarget) || !isCaptureCandidate(player, livingTarget)) {
                // Passengers that are unloaded, not living or not valid candidates lose their
                // tether slot here, as do those outside the stretch range below.
                cap.clearPassengerAt(i);
                continue;
            }

            if (!PassengerTetherRules.isWithinBodyRange(player, livingTarget, TeleportCapability.PASSENGER_TETHER_STRETCH_RANGE_SQ)) {
                cap.clearPassengerAt(i);
                continue;
            }

            targets.add(livingTarget);
        }

        return targets;
    }

    private static List<LivingEntity> collectReleaseTargets(ServerLevel level, ServerPlayer player, TeleportCapability cap) {
        // Looks up the release targets by the player's UUID.
        return collectTetheredReleaseTargets(level, player.m_20148_(), cap);
    }

    /**
     * Brings the capability's capture slots into agreement with the entities in the level. It
     * returns true when a slot was removed or an entity was newly marked.
     */
    public static boolean reconcileCapturedFoyerEntities(ServerLevel level,
                                                         UUID owner,
                                                         TeleportCapability cap,
                                                         boolean clearMissing) {
        if (level == null || owner == null || cap == null) {
            return false;
        }

        boolean changed = false;
        Set<UUID> seenTargets = new HashSet<>();
        int i = 0;
        // After a removal the same slot is read again instead of advancing.
        while (i < TeleportCapability.MAX_FOYER_CAPTURES) {
            UUID uuid = cap.getCapturedFoyerEntity(i);
            if (uuid == null) {
                i++;
                continue;
            }
            // A repeated UUID keeps its first slot. The later copy is removed.
            if (!seenTargets.add(uuid)) {
                changed |= cap.removeCapturedFoyerEntity(uuid);
                continue;
            }

            Entity entity = level.m_8791_(uuid);
            if (entity == null) {
                // Missing entities are dropped only when clearMissing is true. Every call in this
                // document passes true.
                if (clearMissing) {
                    changed |= cap.removeCapturedFoyerEntity(uuid);
                    continue;
                }
                i++;
                continue;
            }

            // Entities that are not living, are removed or fail m_6084_ lose both their mark and
            // their slot.
            if (!(entity instanceof LivingEntity livingTarget) || entity.m_213877_() || !livingTarget.m_6084_()) {
                VoidFoyerLayer.clearCaptured(entity);
                changed |= cap.removeCapturedFoyerEntity(uuid);
                continue;
            }

            // An entity marked by a different owner leaves this owner's slots, but its mark is
            // left for that owner.
            if (VoidFoyerLayer.isCaptured(livingTarget) && !VoidFoyerLayer.isOwnedBy(livingTarget, owner)) {
                changed |= cap.removeCapturedFoyerEntity(uuid);
                continue;
            }

            // An entity in a slot but without this owner's mark gets marked, which also counts as
            // a change.
            if (!VoidFoyerLayer.isOwnedBy(livingTarget, owner)) {
                VoidFoyerLayer.markCaptured(livingTarget, owner);
                changed = true;
            }
            i++;
        }

        return changed;
    }

    /**
     * Returns the captures that are still bound as passengers, so only tethered captures surface
     * with the player.
     */
    public static List<LivingEntity> collectTetheredReleaseTargets(ServerLevel level, UUID owner, TeleportCapability cap) {
        List<LivingEntity> targets = new ArrayList<>();
        Set<UUID> seenTargets = new HashSet<>();
        if (level == null || owner == null || cap == null) {
            return targets;
        }

        reconcileCapturedFoyerEntities(level, owner, cap, true);
        for (int i = 0; i < TeleportCapability.MAX_PASSENGER_TETHERS; i++) {
            UUID uuid = cap.getBoundPassenger(i);
            if (uuid == null) {
                continue;
            }
            // A tether to an entity that no longer holds a capture slot is dropped.
            if (!cap.hasCapturedFoyerEntity(uuid)) {
                cap.clearPassengerAt(i);
                continue;
            }
            if (!seenTargets.add(uuid)) {
                continue;
            }

            Entity entity = level.m_8791_(uuid);
            // The tether is cleared unless the entity is living, not removed, passes m_6084_ and
            // carries this owner's mark.
            if (!(entity instanceof LivingEntity livingTarget)
                    || entity.m_213877_()
                    || !livingTarget.m_6084_()
                    || !VoidFoyerLayer.isOwnedBy(livingTarget, owner)) {
                cap.clearPassengerAt(i);
                continue;
            }

            targets.add(livingTarget);
        }

        return targets;
    }

    private static void captureEntity(ServerPlayer player, TeleportCapability cap, LivingEntity target) {
        // When the capability refuses the slot, the entity is left entirely untouched.
        if (!cap.addCapturedFoyerEntity(target.m_20148_())) {
            return;
        }

        // The entity's m_8127_ and m_20153_ are called and, for mobs, m_21530_, before its motion
        // and flags are reset and it is marked.
        target.m_8127_();
        target.m_20153_();
        if (target instanceof Mob mob) {
            mob.m_21530_();
        }
        target.m_20256_(Vec3.f_82478_);
        target.f_19789_ = 0.0F;
        target.f_19864_ = true;
        VoidFoyerLayer.markCaptured(target, player.m_20148_());
        if (target.m_9236_() instanceof ServerLevel level) {
            VoidPhaseEvents.playCapturedFoyerTransfer(level, target, true);
        }
    }

    private static void releaseCapturedEntity(ServerLevel level, TeleportCapability cap, LivingEntity target, Vec3 surface) {
        // With no surface, nothing happens and the entity keeps its slot and mark.
        if (surface == null) {
            return;
        }

        target.m_8127_();
        target.m_20153_();
        // ServerPlayer targets are moved with m_8999_ followed by m_9953_ on their connection.
        // Other entities use m_6021_.
        if (target instanceof ServerPlayer targetPlayer) {
            targetPlayer.m_8999_(level, surface.f_82479_, surface.f_82480_, surface.f_82481_, targetPlayer.m_146908_(), targetPlayer.m_146909_());
            targetPlayer.f_8906_.m_9953_();
        } else {
            target.m_6021_(surface.f_82479_, surface.f_82480_, surface.f_82481_);
        }
        target.m_20256_(Vec3.f_82478_);
        target.f_19789_ = 0.0F;
        target.f_19864_ = true;
        target.m_20242_(false);
        VoidPhaseEvents.playCapturedFoyerTransfer(level, target, false);
        VoidFoyerLayer.clearCaptured(target);
        // The slot is removed last, after the entity has been moved and unmarked.
        cap.removeCapturedFoyerEntity(target.m_20148_());
    }

    /**
     * Moves the owner with m_8999_ and m_9953_, keeping their current rotation, then clears motion
     * and f_19789_.
     */
    private static void teleportPlayerToSurface(ServerPlayer player, ServerLevel level, Vec3 surface) {
        player.m_8999_(level, surface.f_82479_, surface.f_82480_, surface.f_82481_, player.m_146908_(), player.m_146909_());
        player.f_8906_.m_9953_();
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
    }

    private static boolean isFinite(Vec3 position) {
        // Checks each coordinate, so one NaN or infinite component makes the whole position
        // invalid.
        return Double.isFinite(position.f_82479_) && Double.isFinite(position.f_82480_) && Double.isFinite(position.f_82481_);
    }

    public static void syncFoyerRenderState(ServerPlayer player, TeleportCapability cap) {
        if (player == null || cap == null || player.m_9236_().m_5776_()) {
            return;
        }

        // Carries the owner's UUID, the active flag and the full slot array, and ModNetworking
        // sends it to all players.
        ClientboundVoidFoyerStatePacket packet = new ClientboundVoidFoyerStatePacket(
                player.m_20148_(),
                cap.isVoidFoyerActive(),
                capturedArray(cap));
        ModNetworking.sendVoidFoyerStateToAllPlayers(player, packet);
    }

    /**
     * The array always has MAX_FOYER_CAPTURES entries, with null for empty slots, so slot
     * positions are kept in the packet.
     */
    private static UUID[] capturedArray(TeleportCapability cap) {
        UUID[] captured = new UUID[TeleportCapability.MAX_FOYER_CAPTURES];
        for (int i = 0; i < captured.length; i++) {
            captured[i] = cap.getCapturedFoyerEntity(i);
        }
        return captured;
    }

    private static void sync(ServerPlayer player, TeleportCapability cap) {
        // Sends the whole serialized capability, and only to its owner.
        ModNetworking.sendToPlayer(new ClientboundTeleportSyncPacket(cap.serializeNBT()), player);
    }
}
