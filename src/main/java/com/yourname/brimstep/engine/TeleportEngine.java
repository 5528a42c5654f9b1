/*
 * Runs a server-side blink teleport and its side effects. executeTeleport reads and updates the
 * player's TeleportCapability. It prices the move, checks fatigue, overload and cooldown, and
 * picks a landing spot. It then places any tethered passengers beside that spot, reshapes
 * velocity, moves everyone and syncs the capability and wake or slipstream packets to clients.
 * Landing spots come from a chain of searches. validateDestination tries a threshold slip, then a
 * collider raycast, and both feed resolveSafeDestinationForEntity, which scans columns and rings
 * of offsets and tests each point with testDestinationForEntity. salvationTeleport is a separate
 * coarse search that always moves the player, using a fixed point when nothing qualifies.
 */
package com.yourname.brimstep.engine;

import com.yourname.brimstep.capability.TeleportCapability;
import com.yourname.brimstep.capability.TeleportCapabilityProvider;
import com.yourname.brimstep.event.PassengerTetherEvents;
import com.yourname.brimstep.fx.TeleportFx;
import com.yourname.brimstep.network.ClientboundBlinkWakePacket;
import com.yourname.brimstep.network.ClientboundSlipstreamPacket;
import com.yourname.brimstep.network.ClientboundSpatialCuePacket;
import com.yourname.brimstep.network.ClientboundTeleportSyncPacket;
import com.yourname.brimstep.network.ModNetworking;
import com.yourname.brimstep.registry.ModSounds;
import com.yourname.brimstep.util.PassengerTetherRules;
import com.yourname.brimstep.util.VoidFoyerLayer;

import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractGlassBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

public class TeleportEngine {

    /**
     * Limits how far a blink aims from the eye position in clampTargetToBlinkRange, and how far
     * resolveThresholdSlipBySampling walks along the ray.
     */
    public static final double MAX_BLINK_RANGE = 128.0D;
    /**
     * Distance the raycast end point is pulled back toward the start when no spot beside the hit
     * block works. This moves the final scan off the hit face.
     */
    private static final double DESTINATION_BACKOFF = 0.70D;
    /**
     * Offset for the first ring of eight candidates around a target; the wide radius below is
     * tried only if every point on this ring fails. A corner at 0.85 on both axes sits about 1.2
     * blocks away.
     */
    private static final double DESTINATION_NEARBY_RADIUS = 0.85D;
    private static final double DESTINATION_WIDE_RADIUS = 1.35D;
    /**
     * Compared against squared lengths, so it stands for a distance of about 0.001 blocks.
     */
    private static final double POSITION_EPSILON = 1.0e-6D;
    /**
     * scanSafeDestinationForEntity tests the target height, then alternates one block up and one
     * block down to this many blocks, giving 13 heights per column.
     */
    private static final int SAFE_SCAN_VERTICAL_BLOCKS = 6;
    // Whole `_`-separated words of a modded glass, pane or ice block's registry path.
    private static final Pattern SHATTER_PATH = Pattern.compile("(.*_)?(glass|pane|ice)(_.*)?");
    /**
     * Step used both when sampling the aim ray and when probing past a threshold hit: 4 samples
     * per block.
     */
    private static final double THRESHOLD_SLIP_STEP = 0.25D;
    /**
     * Probes past a threshold hit stop here, so at most 24 probes of 0.25 are taken.
     */
    private static final double THRESHOLD_SLIP_MAX_DISTANCE = 6.0D;
    /**
     * The direction is a unit vector, so a vertical part of at most 0.45 means the ray is within
     * about 27 degrees of horizontal. Such rays keep the player's floor height.
     */
    private static final double THRESHOLD_HORIZONTAL_Y_LIMIT = 0.45D;
    /**
     * Minimum distance from the player's landing spot to a passenger's preferred spot. Wider
     * bodies raise it in resolvePassengerArrival.
     */
    private static final double PASSENGER_SIDE_SPACING = 1.35D;
    /**
     * Block tag in the brimstep namespace that marks extra blocks a blink can slip through, on top
     * of the block classes hardcoded in isThresholdSlipBlock.
     */
    private static final TagKey<Block> THRESHOLD_SLIP_BLOCKS = TagKey.m_203882_(
            Registries.f_256747_,
            new ResourceLocation("brimstep", "threshold_slip_blocks")
    );

    /**
     * Blink with drift allowed and wake style 0.
     */
    public static boolean executeTeleport(ServerPlayer player, Vec3 targetPos, TeleportCapability.VelocityMode mode, int cost) {
        return executeTeleport(player, targetPos, mode, cost, true);
    }

    /**
     * Same as the full overload, with wake style 0.
     */
    public static boolean executeTeleport(ServerPlayer player, Vec3 targetPos, TeleportCapability.VelocityMode mode, int cost, boolean allowDrift) {
        return executeTeleport(player, targetPos, mode, cost, allowDrift, 0);
    }

    /**
     * Returns true only when the player actually moved. It returns false when the capability is
     * absent, when a check fails or when no landing spot is found. Before any of these failures,
     * resolveBoundPassengers may already have cleared broken tethers and sent a sync.
     */
    public static boolean executeTeleport(ServerPlayer player, Vec3 targetPos, TeleportCapability.VelocityMode mode, int cost, boolean allowDrift, int wakeStyle) {
        // Rejects NaN or infinite coordinates before they reach clamping, raycasts or scans.
        if (!isFinite(targetPos)) {
            return false;
        }

        return player.getCapability(TeleportCapabilityProvider.TELEPORT_CAP).map(cap -> {
            // A call inside the drift window after a blink becomes a drift. It ignores targetPos
            // and returns to the last blink's start position at COST_DRIFT.
            boolean isDrift = allowDrift && cap.getTicksSinceLastBlink() <= TeleportCapability.DRIFT_WINDOW_DURATION;
            ServerLevel level = player.m_284548_();
            Vec3 startPos = player.m_20182_();
            // Passengers only fold on a full-cost blink that is not a drift. Other costs, and
            // every drift, leave tethers untouched.
            boolean allowPassengerFold = !isDrift && cost == TeleportCapability.COST_BLINK;

            LivingEntity[] passengers = allowPassengerFold ? new LivingEntity[TeleportCapability.MAX_PASSENGER_TETHERS] : null;
            int passengerCount = allowPassengerFold ? resolveBoundPassengers(level, player, cap, passengers) : 0;
            // Smoke veil adds its cost only when it is enabled and some mob within 16 blocks of
            // the start currently targets this player.
            boolean smokeVeilWillTrigger =
                    !isDrift
                            && cost == TeleportCapability.COST_BLINK
                            && cap.isSmokeVeilEnabled()
                            && hasSmokeVeilTargets(level, player, startPos);

            // Total fatigue for the move. For example, a blink with one Enemy passenger and one
            // other passenger, with the veil active, costs cost + COST_HOSTILE_PASSENGER +
            // COST_PASSENGER + COST_SMOKE_VEIL. A drift has no passengers or veil, so it costs
            // only COST_DRIFT.
            int actualCost = isDrift ? TeleportCapability.COST_DRIFT : cost;
            for (int i = 0; i < passengerCount; i++) {
                actualCost += getPassengerFoldCost(passengers[i]);
            }
            if (smokeVeilWillTrigger) {
                actualCost += TeleportCapability.COST_SMOKE_VEIL;
            }

            // An overload already in progress fails quietly, so repeated attempts do not re-apply
            // the penalty.
            if (cap.isOverloaded()) {
                return false;
            }
            // The fatigue and overload checks also apply to drifts. The readiness and ability
            // checks below apply only to blinks.
            if (cap.getFatigue() >= TeleportCapability.MAX_FATIGUE || cap.wouldOverload(actualCost)) {
                triggerOverloadFailure(player, cap);
                return false;
            }
            if (!isDrift && !cap.isBlinkReady()) {
                return false;
            }
            if (!isDrift && !cap.canUseAbility(actualCost)) {
                return false;
            }

            // Non-drift targets are clamped to 128 blocks from the eye position, and the raycast
            // then runs from that eye position.
            Vec3 target = isDrift ? cap.getLastBlinkStartPos() : clampTargetToBlinkRange(player.m_146892_(), targetPos);
            // A drift skips the raycast and only searches for room around the stored start, so
            // blocks between here and there do not stop it.
            Vec3 validatedPos = isDrift
                    ? resolveSafeDestinationAt(level, player, target)
                    : validateDestination(level, player, player.m_146892_(), target, startPos);

            // Fails when no spot was found or when the spot is the current position to within
            // about 0.001 blocks. This keeps a no-op move from costing fatigue or starting the
            // cooldown.
            if (validatedPos == null || validatedPos.m_82557_(startPos) <= POSITION_EPSILON) {
                return false;
            }

            Vec3[] passengerStartPos = null;
            Vec3[] passengerValidatedPos = null;
            AABB[] plannedPassengerBoxes = null;
            if (passengerCount > 0) {
                passengerStartPos = new Vec3[passengerCount];
                passengerValidatedPos = new Vec3[passengerCount];
                plannedPassengerBoxes = new AABB[passengerCount];

                for (int i = 0; i < passengerCount; i++) {
                    LivingEntity passenger = passengers[i];
                    passengerStartPos[i] = passenger.m_20182_();
                    // The index is passed twice: once to spread passengers around the ring, and
                    // once as the count of boxes already planned. Each passenger therefore avoids
                    // only the passengers placed before it.
                    passengerValidatedPos[i] = resolvePassengerArrival(
                            level,
                            player,
                            passenger,
                            startPos,
                            validatedPos,
                            i,
                            passengerCount,
                            plannedPassengerBoxes,
                            i
                    );

                    // One unplaceable passenger aborts the whole teleport before anyone has moved
                    // or paid fatigue.
                    if (passengerValidatedPos[i] == null) {
                        player.m_5661_(Component.m_237113_("No clean passenger fold."), true);
                        return false;
                    }

                    // Stores the unpadded box at the chosen spot. isPassengerSpacingClear adds the
                    // margin when later passengers are checked against it.
                    plannedPassengerBoxes[i] = passenger.m_6095_().m_20585_(
                            passengerValidatedPos[i].f_82479_,
                            passengerValidatedPos[i].f_82480_,
                            passengerValidatedPos[i].f_82481_
                    );
                }
            }

            // Speed is read before the velocity mode rewrites it. A speed of 2.5 blocks per tick
            // or more triggers the shatter at the landing spot.
            double carriedSpeed = player.m_20184_().m_82553_();
            boolean triggerMachShatter = carriedSpeed >= 2.5D;

            // Only vehicles whose entity type is registered under one of the two namespaces named
            // below make the player dismount before the move; other vehicles are left alone here.
            if (player.m_20159_()) {
                Entity vehicle = player.m_20202_();
                if (vehicle != null) {
                    ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(vehicle.m_6095_());
                    if (key != null && ("iceandfire".equals(key.m_135827_()) || "alexsmobs".equals(key.m_135827_()))) {
                        player.m_8127_();
                    }
                }
            }

            player.f_19802_ = 10;

            // CANCEL zeroes velocity, and CARRY redirects it along the look direction with a 1.15
            // gain. Any other mode keeps velocity unchanged.
            if (mode == TeleportCapability.VelocityMode.CANCEL) {
                player.m_20256_(Vec3.f_82478_);
            } else if (mode == TeleportCapability.VelocityMode.CARRY) {
                Vec3 oldDelta = player.m_20184_();

                // While falling, the fall speed is turned into horizontal motion. For example,
                // falling at 1.0 while looking 45 degrees down toward +x gives the horizontal look
                // (1,0,0) and a velocity of (1.15, 0, 0).
                if (oldDelta.f_82480_ < 0) {
                    double fallSpeed = Math.abs(oldDelta.f_82480_);
                    Vec3 look = player.m_20154_();
                    double horizontalLength = Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_);
                    // When the look is almost straight up or down, its horizontal part is too
                    // short to normalize, so the raw look is used and the motion stays mostly
                    // vertical.
                    Vec3 horizontalLook = horizontalLength > 0.0001D
                            ? new Vec3(look.f_82479_ / horizontalLength, 0.0D, look.f_82481_ / horizontalLength)
                            : look;
                    player.m_20256_(horizontalLook.m_82490_(fallSpeed * 1.15D));
                } else {
                    // Rising or level motion is only redirected above 0.05. For example, a speed
                    // of 0.4 becomes 0.46 along the look vector. Slower motion keeps its original
                    // direction.
                    double currentSpeed = oldDelta.m_82553_();
                    if (currentSpeed > 0.05D) {
                        Vec3 look = player.m_20154_();
                        player.m_20256_(look.m_82490_(currentSpeed * 1.15D));
                    }
                }
            }

            // Moves the player within the same level, passing its own two rotation getters so its
            // facing does not change.
            player.m_8999_(level, validatedPos.f_82479_, validatedPos.f_82480_, validatedPos.f_82481_, player.m_146908_(), player.m_146909_());
            player.f_8906_.m_9953_();
            player.f_19789_ = 0.0F;

            // Passengers move only after the player and only to the spots planned earlier. The
            // capability's passenger binding is then cleared, so each tether is spent by one fold.
            if (passengerCount > 0) {
                for (int i = 0; i < passengerCount; i++) {
                    movePassengerThroughFold(level, player, passengers[i], passengerStartPos[i], passengerValidatedPos[i]);
                }
                cap.clearPassenger();
            }

            // The pre-cost fatigue is kept for the drift rupture check. For example, 80 plus a
            // drift cost of 15 reaches 95 and causes the rupture.
            int originalFatigue = cap.getFatigue();
            cap.addFatigue(actualCost);

            if (!isDrift) {
                cap.startBlinkCooldown();
                cap.setLastBlinkStartPos(startPos);
                cap.setTicksSinceLastBlink(0);
                cap.openStrikeWindow();
            } else {
                cap.setTicksSinceLastBlink(999);
                cap.clearStrikeWindow();
                cap.clearChainWindow();
            }

            // Sync is sent after every capability change above, so the client sees the new
            // fatigue, cooldown and windows together.
            ModNetworking.sendToPlayer(new ClientboundTeleportSyncPacket(cap.serializeNBT()), player);

            // Drifts always use the drift wake style and ignore the caller's style.
            int resolvedWakeStyle = isDrift ? ClientboundBlinkWakePacket.STYLE_DRIFT : wakeStyle;
            ModNetworking.sendToTracking(new ClientboundBlinkWakePacket(startPos, validatedPos, player.m_20148_(), resolvedWakeStyle), player);

            // The effects below run after the move and use the pre-move start, so they act along
            // the whole travelled path.
            applySonicWakeKnockback(level, player, startPos, validatedPos);
            if (triggerMachShatter) executeMachShatter(level, player, validatedPos);
            executeWakeSiphoning(level, startPos, validatedPos);
            if (smokeVeilWillTrigger) applySmokeVeilTargetBreak(level, player, startPos, validatedPos);
            if (isDrift && originalFatigue + actualCost >= 95) {
                executeDriftRupture(level, player, startPos, validatedPos);
            }

            // Slipstreams are made only by blinks. The two packets are the same except for the
            // last flag: false goes to trackers and true goes to the player.
            if (!isDrift) {
                RiftSlipstreamManager.addSlipstream(startPos, validatedPos, player.m_20148_(), level);
                ModNetworking.sendSlipstreamToTrackingAndSelf(
                        new ClientboundSlipstreamPacket(startPos, validatedPos, RiftSlipstreamManager.SLIPSTREAM_TICKS, false),
                        new ClientboundSlipstreamPacket(startPos, validatedPos, RiftSlipstreamManager.SLIPSTREAM_TICKS, true),
                        player
                );
            }

            return true;
        }).orElse(false);
    }

    /**
     * Does nothing for removed or dead players. The penalty applies only on the step into
     * overload, but the sync at the end is sent on every live call.
     */
    public static void triggerOverloadFailure(ServerPlayer player, TeleportCapability cap) {
        if (player.m_213877_() || player.m_21224_()) {
            return;
        }

        boolean wasAlreadyOverloaded = cap.isOverloaded();
        if (!wasAlreadyOverloaded) {
            cap.triggerOverload();
            player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 300, 4, false, true, true));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, TeleportCapability.OVERLOAD_BLINDNESS_DURATION, 0, false, true, true));

            // Damage is capped at 8 and never drops health below 1. For example, health 20 takes
            // 8, health 5 takes 4, and health 1 takes none, so the hurt call is skipped.
            float damage = Math.min(8.0F, Math.max(0.0F, player.m_21223_() - 1.0F));
            if (damage > 0.0F) {
                player.m_6469_(player.m_269291_().m_269425_(), damage);
            }

            ServerLevel level = player.m_284548_();
            level.m_8767_(ParticleTypes.f_235902_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
            level.m_8767_(ParticleTypes.f_123799_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 36, 0.6D, 0.7D, 0.6D, 0.08D);
            level.m_8767_(ParticleTypes.f_123789_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 48, 0.8D, 0.8D, 0.8D, 0.25D);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12377_.m_203334_(), SoundSource.PLAYERS, 1.4F, 0.5F);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 0.9F, 1.5F);
            player.m_6330_(SoundEvents.f_12377_.m_203334_(), SoundSource.MASTER, 1.8F, 0.45F);
            player.m_5661_(Component.m_237113_("The fold tears around you."), true);
        }

        ModNetworking.sendToPlayer(new ClientboundTeleportSyncPacket(cap.serializeNBT()), player);
    }

    /**
     * Fills passengers from index 0 with the valid tethered entities and returns how many it
     * found. Tethers whose entity is missing, is the player, is removed, fails the entity's own
     * check or lies beyond the stretch range are cleared from their slot. The array length is
     * MAX_PASSENGER_TETHERS, so the count cannot overflow it.
     */
    private static int resolveBoundPassengers(ServerLevel level, ServerPlayer player, TeleportCapability cap, LivingEntity[] passengers) {
        int count = 0;
        boolean removedAny = false;
        boolean stretchedAny = false;

        for (int i = 0; i < TeleportCapability.MAX_PASSENGER_TETHERS; i++) {
            UUID passengerUuid = cap.getBoundPassenger(i);
            if (passengerUuid == null) {
                continue;
            }

            // The passenger is looked up by UUID in this level only. A null result clears the slot
            // without the snap effect.
            Entity entity = level.m_8791_(passengerUuid);
            if (!(entity instanceof LivingEntity living)
                    || entity == player
                    || entity.m_213877_()
                    || !entity.m_6084_()
                    || entity.m_5833_()) {
                if (entity != null) {
                    PassengerTetherEvents.playTetherSnapFx(level, player, entity);
                }
                cap.clearPassengerAt(i);
                removedAny = true;
                continue;
            }

            if (!PassengerTetherRules.isWithinBodyRange(player, entity, TeleportCapability.PASSENGER_TETHER_STRETCH_RANGE_SQ)) {
                PassengerTetherEvents.playTetherSnapFx(level, player, entity);
                cap.clearPassengerAt(i);
                removedAny = true;
                stretchedAny = true;
                continue;
            }

            passengers[count++] = living;
        }

        // At most one sync and one message per call, however many tethers were dropped. If any
        // tether was stretched, the stretched message is shown.
        if (removedAny) {
            ModNetworking.sendToPlayer(new ClientboundTeleportSyncPacket(cap.serializeNBT()), player);
            player.m_5661_(Component.m_237113_(stretchedAny ? "A tether stretched too thin." : "A tether slipped."), true);
        }

        return count;
    }

    private static int getPassengerFoldCost(LivingEntity passenger) {
        return passenger instanceof Enemy ? TeleportCapability.COST_HOSTILE_PASSENGER : TeleportCapability.COST_PASSENGER;
    }

    /**
     * Returns a landing spot for one passenger, or null. The order of tries is the passenger's
     * side of the player, the opposite side, behind the travel direction, ahead of it, and finally
     * a ring of 12 angles. Each candidate goes through the entity safe scan and the spacing check.
     */
    private static Vec3 resolvePassengerArrival(
            ServerLevel level,
            ServerPlayer player,
            LivingEntity passenger,
            Vec3 playerStart,
            Vec3 playerLanding,
            int passengerIndex,
            int passengerTotal,
            AABB[] plannedPassengerBoxes,
            int plannedCount
    ) {
        // Keeps the passenger on the same horizontal side of the player as before the move,
        // ignoring height.
        Vec3 side = passenger.m_20182_().m_82546_(playerStart);
        side = new Vec3(side.f_82479_, 0.0D, side.f_82481_);

        // When the passenger stands where the player does, the look vector rotated 90 degrees
        // about the vertical axis, (-z, 0, x), gives the side instead.
        if (side.m_82556_() <= POSITION_EPSILON) {
            Vec3 look = player.m_20154_();
            side = new Vec3(-look.f_82481_, 0.0D, look.f_82479_);
        }

        // If the look is also vertical, +x is used so that a direction always exists.
        if (side.m_82556_() <= POSITION_EPSILON) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            side = side.m_82541_();
        }

        // Spacing grows with body widths. Widths 0.6 and 0.6 give 1.2 × 0.65 + 0.35 = 1.13, so the
        // 1.35 floor applies. Widths 0.6 and 1.4 give 2.0 × 0.65 + 0.35 = 1.65.
        double spacing = Math.max(PASSENGER_SIDE_SPACING, (player.m_20205_() + passenger.m_20205_()) * 0.65D + 0.35D);
        if (passengerTotal > 2) {
            spacing += 0.25D;
        }

        Vec3 preferred = playerLanding.m_82549_(side.m_82490_(spacing));
        Vec3 resolved = resolvePassengerCandidate(level, player, passenger, preferred, playerLanding, plannedPassengerBoxes, plannedCount);
        if (resolved != null) {
            return resolved;
        }

        resolved = resolvePassengerCandidate(level, player, passenger, playerLanding.m_82549_(side.m_82490_(-spacing)), playerLanding, plannedPassengerBoxes, plannedCount);
        if (resolved != null) {
            return resolved;
        }

        // The travel direction is flattened. The spot behind the landing (subtracting the
        // direction) is tried before the spot ahead.
        Vec3 forward = playerLanding.m_82546_(playerStart);
        forward = new Vec3(forward.f_82479_, 0.0D, forward.f_82481_);
        if (forward.m_82556_() <= POSITION_EPSILON) {
            Vec3 look = player.m_20154_();
            forward = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        }

        if (forward.m_82556_() > POSITION_EPSILON) {
            forward = forward.m_82541_();
            resolved = resolvePassengerCandidate(level, player, passenger, playerLanding.m_82546_(forward.m_82490_(spacing)), playerLanding, plannedPassengerBoxes, plannedCount);
            if (resolved != null) {
                return resolved;
            }

            resolved = resolvePassengerCandidate(level, player, passenger, playerLanding.m_82549_(forward.m_82490_(spacing)), playerLanding, plannedPassengerBoxes, plannedCount);
            if (resolved != null) {
                return resolved;
            }
        }

        // Each passenger's ring starts at a different share of the circle; with three passengers
        // the starts are 120 degrees apart. The 12 attempts step 30 degrees to cover a full turn.
        // Attempts 8 to 11 use 1.45 times the spacing, so the last four angles reach farther out.
        double baseAngle = Math.atan2(side.f_82481_, side.f_82479_) + passengerIndex * ((Math.PI * 2.0D) / Math.max(1, passengerTotal));
        for (int attempt = 0; attempt < 12; attempt++) {
            double angle = baseAngle + attempt * (Math.PI / 6.0D);
            double ringRadius = spacing * (1.0D + (attempt >= 8 ? 0.45D : 0.0D));
            Vec3 radial = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
            resolved = resolvePassengerCandidate(level, player, passenger, playerLanding.m_82549_(radial.m_82490_(ringRadius)), playerLanding, plannedPassengerBoxes, plannedCount);
            if (resolved != null) {
                return resolved;
            }
        }

        // A null here makes executeTeleport abort the whole fold.
        return null;
    }

    private static Vec3 resolvePassengerCandidate(
            ServerLevel level,
            ServerPlayer player,
            LivingEntity passenger,
            Vec3 candidate,
            Vec3 playerLanding,
            AABB[] plannedPassengerBoxes,
            int plannedCount
    ) {
        // The safe scan can shift the candidate up, down or sideways, so spacing is checked on the
        // spot it returns rather than on the raw candidate.
        Vec3 resolved = resolveSafeDestinationForEntity(level, passenger, candidate);
        if (resolved != null && isPassengerSpacingClear(player, passenger, resolved, playerLanding, plannedPassengerBoxes, plannedCount)) {
            return resolved;
        }
        return null;
    }

    private static boolean isPassengerSpacingClear(
            ServerPlayer player,
            LivingEntity passenger,
            Vec3 passengerLanding,
            Vec3 playerLanding,
            AABB[] plannedPassengerBoxes,
            int plannedCount
    ) {
        // Both boxes grow by 0.04, so a passenger needs a gap of roughly 0.08 from the player's
        // landing box and from each box planned earlier.
        AABB passengerBox = passenger.m_6095_()
                .m_20585_(passengerLanding.f_82479_, passengerLanding.f_82480_, passengerLanding.f_82481_)
                .m_82400_(0.04D);

        AABB playerBox = player.m_6095_()
                .m_20585_(playerLanding.f_82479_, playerLanding.f_82480_, playerLanding.f_82481_)
                .m_82400_(0.04D);

        if (passengerBox.m_82381_(playerBox)) {
            return false;
        }

        // Only the first plannedCount boxes count. Passengers planned later in the same fold are
        // not considered here.
        for (int i = 0; i < plannedCount; i++) {
            AABB planned = plannedPassengerBoxes[i];
            if (planned != null && passengerBox.m_82381_(planned.m_82400_(0.04D))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Dismounts the passenger from whatever it rides, then moves it with effects at both ends.
     * Players take the same path as the traveler, including the follow-up call on their
     * connection. Other entities are positioned directly and get the traveler's rotation.
     */
    private static void movePassengerThroughFold(ServerLevel level, ServerPlayer player, LivingEntity passenger, Vec3 start, Vec3 destination) {
        passenger.m_8127_();
        passenger.m_20153_();
        // The value is only ever raised, never lowered, to at least 10.
        passenger.f_19802_ = Math.max(passenger.f_19802_, 10);
        TeleportFx.spawnDeparture(level, start);
        level.m_6263_(null, start.f_82479_, start.f_82480_ + passenger.m_20206_() * 0.5D, start.f_82481_, ModSounds.TELEPORT_DEPART.get(), SoundSource.PLAYERS, 0.34F, 0.78F);

        if (passenger instanceof ServerPlayer passengerPlayer) {
            passengerPlayer.m_8999_(level, destination.f_82479_, destination.f_82480_, destination.f_82481_, player.m_146908_(), player.m_146909_());
            passengerPlayer.f_8906_.m_9953_();
            passengerPlayer.f_19789_ = 0.0F;
        } else {
            passenger.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
            passenger.m_146922_(player.m_146908_());
            passenger.m_146926_(player.m_146909_());
            passenger.f_19789_ = 0.0F;
        }

        // The passenger keeps 35% of the traveler's post-move velocity. For example, a CARRY speed
        // of 1.15 leaves it moving at about 0.40.
        passenger.m_20256_(player.m_20184_().m_82490_(0.35D));
        passenger.f_19864_ = true;
        TeleportFx.spawnArrival(level, destination);
        level.m_6263_(null, destination.f_82479_, destination.f_82480_ + passenger.m_20206_() * 0.5D, destination.f_82481_, ModSounds.TELEPORT_ARRIVE.get(), SoundSource.PLAYERS, 0.42F, 0.68F);
    }

    /**
     * Breaks up to 48 matching blocks within a sphere of radius 7 around the landing spot. Only
     * blocks with a hardness from 0 to 5 qualify; negative values are excluded. It then damages,
     * weakens and pushes living entities in a 7-block cube around the spot, skipping the traveler.
     */
    private static void executeMachShatter(ServerLevel level, ServerPlayer player, Vec3 pos) {
        level.m_8767_(ParticleTypes.f_235902_, pos.f_82479_, pos.f_82480_ + 1.0D, pos.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_215771_, SoundSource.PLAYERS, 2.0F, 1.0F);
        level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 1.5F, 0.8F);

        BlockPos center = BlockPos.m_274446_(pos);
        int destroyed = 0;

        // All three loop conditions check the cap, so scanning stops as soon as 48 blocks have
        // broken.
        for (int x = -7; x <= 7 && destroyed < 48; x++) {
            for (int y = -7; y <= 7 && destroyed < 48; y++) {
                for (int z = -7; z <= 7 && destroyed < 48; z++) {
                    // 49 is 7 squared, so only offsets inside the sphere are tested. This cuts out
                    // the corners of the 15×15×15 cube.
                    if (x * x + y * y + z * z > 49) continue;

                    BlockPos p = center.m_7918_(x, y, z);
                    BlockState state = level.m_8055_(p);
                    if (state.m_60795_()) continue;

                    float destroySpeed = state.m_60800_(level, p);
                    if (destroySpeed < 0.0F || destroySpeed > 5.0F) continue;

                    Block block = state.m_60734_();
                    if (isMachShatterBlock(block, state)) {
                        // The player is passed as the breaker and the true flag is set for every
                        // broken block.
                        level.m_46953_(p, true, player);
                        destroyed++;
                    }
                }
            }
        }

        AABB box = new AABB(pos, pos).m_82400_(7.0D);
        List<Entity> list = level.m_6249_(player, box, candidate -> candidate instanceof LivingEntity);

        for (Entity entity : list) {
            if (entity instanceof LivingEntity living) {
                // Nobody is hit while either the traveler or the entity is in the void foyer
                // layer.
                if (VoidFoyerLayer.isInFoyer(player) || VoidFoyerLayer.isInFoyer(living)) continue;
                living.m_6469_(level.m_269111_().m_269425_(), 12.0F);
                living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 6));
                living.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 60, 0));

                // The push of 2 is added to the entity's current velocity in the direction away
                // from the landing spot.
                Vec3 push = living.m_20182_().m_82546_(pos).m_82541_().m_82490_(2.0D);
                living.m_20256_(living.m_20184_().m_82549_(push));
                living.f_19864_ = true;
            }
        }
    }

    /**
     * Pulls dropped items and experience orbs lying within 1.5 blocks of the travel segment to the
     * end point. Up to 100 of each are moved. At most 24 streamer cues are sent in total, shared
     * between items and orbs. The box grows by the same 1.5, so no entity in range is missed
     * before the exact segment-distance test.
     */
    private static void executeWakeSiphoning(ServerLevel level, Vec3 start, Vec3 end) {
        AABB pathBox = new AABB(start, end).m_82400_(1.5D);
        final double SIPHON_RADIUS_SQ = 1.5D * 1.5D;

        List<ItemEntity> items = level.m_45976_(ItemEntity.class, pathBox);
        int itemCount = 0;
        int streamerCount = 0;
        for (ItemEntity item : items) {
            // The cap counts only items that were actually pulled, not every item in the box.
            if (itemCount >= 100) break;
            double d = RiftSlipstreamManager.distanceToSegment(item.m_20182_(), start, end);
            if (d * d <= SIPHON_RADIUS_SQ) {
                itemCount++;
                if (streamerCount < 24) {
                    Vec3 itemStart = item.m_20182_();
                    ModNetworking.sendSpatialCueToNearby(level, end, 48.0D, new ClientboundSpatialCuePacket(
                            ClientboundSpatialCuePacket.CUE_WAKE_SIPHON,
                            itemStart,
                            end,
                            0.72F
                    ));
                    streamerCount++;
                }
                // Velocity is cleared before moving, so the item does not keep drifting away from
                // the end point.
                item.m_20256_(Vec3.f_82478_);
                item.m_32061_();
                item.m_6021_(end.f_82479_, end.f_82480_, end.f_82481_);
                item.f_19864_ = true;
            }
        }

        List<ExperienceOrb> orbs = level.m_45976_(ExperienceOrb.class, pathBox);
        int orbCount = 0;
        for (ExperienceOrb orb : orbs) {
            if (orbCount >= 100) break;
            double d = RiftSlipstreamManager.distanceToSegment(orb.m_20182_(), start, end);
            if (d * d <= SIPHON_RADIUS_SQ) {
                orbCount++;
                if (streamerCount < 24) {
                    Vec3 orbStart = orb.m_20182_();
                    ModNetworking.sendSpatialCueToNearby(level, end, 48.0D, new ClientboundSpatialCuePacket(
                            ClientboundSpatialCuePacket.CUE_WAKE_SIPHON,
                            orbStart,
                            end,
                            0.92F
                    ));
                    streamerCount++;
                }
                orb.m_20256_(Vec3.f_82478_);
                orb.m_6021_(end.f_82479_, end.f_82480_, end.f_82481_);
                orb.f_19864_ = true;
            }
        }
    }

    /**
     * Same filter as clearSmokeTargetsNear, but only checks whether at least one match exists, so
     * executeTeleport can charge the veil cost before the move.
     */
    private static boolean hasSmokeVeilTargets(ServerLevel level, ServerPlayer player, Vec3 origin) {
        AABB veilBox = new AABB(origin, origin).m_82400_(16.0D);
        List<Mob> mobs = level.m_6443_(Mob.class, veilBox, mob ->
                mob.m_6084_() && !mob.m_5833_() && mob.m_5448_() == player
        );
        return !mobs.isEmpty();
    }

    /**
     * The departure area is always cleared. The arrival area is cleared only when the ends are
     * more than 8 blocks apart (64 squared); closer ends would overlap the same 16-block box. Each
     * area clears up to 24 mobs, and the smoke cloud appears only if something was cleared.
     */
    private static void applySmokeVeilTargetBreak(ServerLevel level, ServerPlayer player, Vec3 departure, Vec3 arrival) {
        int cleared = clearSmokeTargetsNear(level, player, departure);
        if (departure.m_82557_(arrival) > 64.0D) {
            cleared += clearSmokeTargetsNear(level, player, arrival);
        }

        if (cleared <= 0) {
            return;
        }

        DustParticleOptions veilDust = new DustParticleOptions(new Vector3f(0.15F, 0.04F, 0.25F), 0.82F);
        spawnSmokeVeilCloud(level, departure, veilDust);
        if (departure.m_82557_(arrival) > 64.0D) {
            spawnSmokeVeilCloud(level, arrival, veilDust);
        }
    }

    /**
     * Drops the mob's target and stops its navigation. Only mobs whose current target is this
     * player are counted, up to 24.
     */
    private static int clearSmokeTargetsNear(ServerLevel level, ServerPlayer player, Vec3 center) {
        AABB veilBox = new AABB(center, center).m_82400_(16.0D);
        List<Mob> mobs = level.m_6443_(Mob.class, veilBox, candidate ->
                candidate.m_6084_() && !candidate.m_5833_() && candidate.m_5448_() == player
        );

        int cleared = 0;
        for (Mob mob : mobs) {
            if (cleared >= 24) break;
            mob.m_6710_(null);
            mob.m_21573_().m_26573_();
            cleared++;
        }

        return cleared;
    }

    /**
     * Smoke cloud and soft sound about a block above the given point.
     */
    private static void spawnSmokeVeilCloud(ServerLevel level, Vec3 center, DustParticleOptions veilDust) {
        level.m_8767_(veilDust, center.f_82479_, center.f_82480_ + 1.0D, center.f_82481_, 18, 0.75D, 0.70D, 0.75D, 0.015D);
        level.m_8767_(ParticleTypes.f_123789_, center.f_82479_, center.f_82480_ + 1.0D, center.f_82481_, 12, 0.65D, 0.55D, 0.65D, 0.06D);
        level.m_6263_(null, center.f_82479_, center.f_82480_ + 0.8D, center.f_82481_, SoundEvents.f_11937_, SoundSource.PLAYERS, 0.18F, 0.55F);
    }

    /**
     * Two explosions of strength 3, one above each end of the drift, with the player as source and
     * the NONE interaction.
     */
    private static void executeDriftRupture(ServerLevel level, ServerPlayer player, Vec3 start, Vec3 end) {
        level.m_254849_(player, start.f_82479_, start.f_82480_ + 1.0D, start.f_82481_, 3.0F, Level.ExplosionInteraction.NONE);
        level.m_254849_(player, end.f_82479_, end.f_82480_ + 1.0D, end.f_82481_, 3.0F, Level.ExplosionInteraction.NONE);
    }

    /**
     * Pushes living entities sideways away from the travel line. Each entity's closest point on
     * the segment is found by clamping its projection to between 0 and 1 of the path length. Force
     * falls linearly from 0.5 on the line to 0 at 5 blocks; for example, 2 blocks away gives (3/5)
     * × 0.5 = 0.3.
     */
    private static void applySonicWakeKnockback(ServerLevel level, ServerPlayer traveler, Vec3 start, Vec3 end) {
        AABB wakeBox = new AABB(start, end).m_82400_(5.0D);
        List<Entity> list = level.m_6249_(traveler, wakeBox, entity -> entity instanceof LivingEntity);

        Vec3 pathDir = end.m_82546_(start).m_82541_();
        double pathLength = end.m_82554_(start);
        // Only stops after the entity query, and only on a zero-length path.
        if (pathLength <= 0.0D) return;

        for (Entity e : list) {
            if (VoidFoyerLayer.isInFoyer(e)) continue;
            Vec3 entityPos = e.m_20182_();

            double t = Math.max(0.0D, Math.min(1.0D, entityPos.m_82546_(start).m_82526_(pathDir) / pathLength));
            Vec3 projection = start.m_82549_(pathDir.m_82490_(t * pathLength));
            double distanceToWake = entityPos.m_82554_(projection);

            if (distanceToWake <= 5.0D) {
                Vec3 pushDir = entityPos.m_82546_(projection).m_82541_();
                // An entity exactly on the line has no away direction, so it is pushed to the
                // horizontal side of the path instead.
                if (pushDir.m_82556_() == 0) {
                    pushDir = new Vec3(-pathDir.f_82481_, 0.0D, pathDir.f_82479_).m_82541_();
                }
                double force = ((5.0D - distanceToWake) / 5.0D) * 0.5D;
                e.m_20256_(e.m_20184_().m_82549_(pushDir.m_82490_(force)));
                e.f_19864_ = true;
            }
        }
    }

    /**
     * Uses the player's current position as the abort position.
     */
    public static Vec3 validateDestination(ServerLevel level, Player player, Vec3 start, Vec3 target) {
        return validateDestination(level, player, start, target, player.m_20182_());
    }

    /**
     * Tries a threshold slip first. Otherwise it casts a collision ray. On a block hit it tries
     * the cell in front of the hit face, the cell above the hit block, and the hit point's x/z at
     * the front cell's height. Only then does it back off and scan. If nothing was hit, the target
     * itself is scanned.
     */
    public static Vec3 validateDestination(ServerLevel level, Player player, Vec3 start, Vec3 target, Vec3 abortPos) {
        Vec3 thresholdSlipPos = resolveThresholdSlipDestination(level, player, start, target);
        if (thresholdSlipPos != null) {
            return thresholdSlipPos;
        }

        BlockHitResult raycast = level.m_45547_(new ClipContext(start, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 endPoint = raycast.m_82450_();

        if (raycast.m_6662_() == HitResult.Type.BLOCK) {
            // The cell next to the hit block on the face the ray struck, which is on the near side
            // of the obstacle.
            BlockPos anchorBlock = raycast.m_82425_().m_121945_(raycast.m_82434_());
            Vec3 anchoredPos = Vec3.m_82539_(anchorBlock);
            Vec3 safeAnchoredPos = resolveSafeDestinationAt(level, player, anchoredPos);
            if (safeAnchoredPos != null) return safeAnchoredPos;

            Vec3 topPos = Vec3.m_82539_(raycast.m_82425_().m_7494_());
            Vec3 safeTopPos = resolveSafeDestinationAt(level, player, topPos);
            if (safeTopPos != null) return safeTopPos;

            // Keeps the exact x/z of the hit, which may lie between block centres, at the height
            // of the front cell.
            Vec3 hitCenteredPos = new Vec3(raycast.m_82450_().f_82479_, anchoredPos.f_82480_, raycast.m_82450_().f_82481_);
            Vec3 safeHitCenteredPos = resolveSafeDestinationAt(level, player, hitCenteredPos);
            if (safeHitCenteredPos != null) return safeHitCenteredPos;

            // Backs off 0.7 toward the start from the hit point. A start equal to the target gives
            // no direction, and the end point is left as is.
            Vec3 reverseDirection = start.m_82546_(target);
            if (reverseDirection.m_82556_() > POSITION_EPSILON) {
                endPoint = endPoint.m_82549_(reverseDirection.m_82541_().m_82490_(DESTINATION_BACKOFF));
            }
        }

        Vec3 safeEndPoint = resolveSafeDestinationAt(level, player, endPoint);
        if (safeEndPoint != null) return safeEndPoint;

        // No safe spot found: the teleport is cancelled
        return null;
    }

    /**
     * Returns a spot beyond a threshold block in the aim path, or null. The outline ray is tried
     * first, then the collision ray. If neither ray hits a threshold block, the ray is sampled
     * block by block. A zero-length ray returns null straight away.
     */
    private static Vec3 resolveThresholdSlipDestination(ServerLevel level, Player player, Vec3 start, Vec3 target) {
        Vec3 rayDirection = target.m_82546_(start);
        if (rayDirection.m_82556_() <= POSITION_EPSILON) {
            return null;
        }

        Vec3 direction = rayDirection.m_82541_();
        BlockHitResult outlineHit = level.m_45547_(new ClipContext(start, target, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        if (outlineHit.m_6662_() == HitResult.Type.BLOCK && isThresholdSlipBlock(level.m_8055_(outlineHit.m_82425_()))) {
            Vec3 resolved = resolveThresholdSlipFromHit(level, player, outlineHit.m_82425_(), outlineHit.m_82450_(), direction);
            if (resolved != null) return resolved;
        }

        BlockHitResult colliderHit = level.m_45547_(new ClipContext(start, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (colliderHit.m_6662_() == HitResult.Type.BLOCK && isThresholdSlipBlock(level.m_8055_(colliderHit.m_82425_()))) {
            Vec3 resolved = resolveThresholdSlipFromHit(level, player, colliderHit.m_82425_(), colliderHit.m_82450_(), direction);
            if (resolved != null) return resolved;
        }

        return resolveThresholdSlipBySampling(level, player, start, rayDirection, direction);
    }

    /**
     * Walks the ray in 0.25 steps up to the shorter of its length and 128, plus one extra step,
     * testing each block once. For example, a 10-block ray checks distances 0.25 to 10.25. The
     * first threshold block wins, and any other block with a collision shape ends the search with
     * null.
     */
    private static Vec3 resolveThresholdSlipBySampling(ServerLevel level, Player player, Vec3 start, Vec3 rayDirection, Vec3 direction) {
        double sampleLimit = Math.min(rayDirection.m_82553_(), MAX_BLINK_RANGE);
        BlockPos lastSampledPos = null;

        for (double distance = THRESHOLD_SLIP_STEP; distance <= sampleLimit + THRESHOLD_SLIP_STEP; distance += THRESHOLD_SLIP_STEP) {
            Vec3 sample = start.m_82549_(direction.m_82490_(distance));
            BlockPos samplePos = BlockPos.m_274446_(sample);
            if (samplePos.equals(lastSampledPos)) continue;
            lastSampledPos = samplePos;

            BlockState sampleState = level.m_8055_(samplePos);
            if (isThresholdSlipBlock(sampleState)) {
                return resolveThresholdSlipFromHit(level, player, samplePos, sample, direction);
            }

            if (!sampleState.m_60812_(level, samplePos).m_83281_()) return null;
        }

        return null;
    }

    /**
     * Probes forward from the hit in 0.25 steps for up to 6 blocks. Threshold blocks are skipped,
     * and the first probe with a solid collision shape ends the search with null. At each open
     * probe a landing is tried. Near-horizontal rays keep the player's current feet height;
     * steeper rays take the probe height minus player.m_20192_().
     */
    private static Vec3 resolveThresholdSlipFromHit(ServerLevel level, Player player, BlockPos hitPos, Vec3 hitLocation, Vec3 direction) {
        Vec3 horizontal = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);
        boolean preserveFloorHeight = horizontal.m_82556_() > POSITION_EPSILON
                && Math.abs(direction.f_82480_) <= THRESHOLD_HORIZONTAL_Y_LIMIT;
        Vec3 landingDirection = preserveFloorHeight ? horizontal.m_82541_() : direction;
        boolean clearedThreshold = false;

        for (double distance = THRESHOLD_SLIP_STEP; distance <= THRESHOLD_SLIP_MAX_DISTANCE; distance += THRESHOLD_SLIP_STEP) {
            Vec3 probe = hitLocation.m_82549_(direction.m_82490_(distance));
            BlockPos probePos = BlockPos.m_274446_(probe);
            BlockState probeState = level.m_8055_(probePos);

            boolean isThreshold = isThresholdSlipBlock(probeState);
            if (!isThreshold) {
                // Latches once a non-threshold probe lies outside the hit cell. After that, every
                // non-threshold probe is tested.
                clearedThreshold = clearedThreshold || !probePos.equals(hitPos);
                if (clearedThreshold) {
                    if (!probeState.m_60812_(level, probePos).m_83281_()) return null;

                    Vec3 landing = preserveFloorHeight
                            ? new Vec3(probe.f_82479_, player.m_20186_(), probe.f_82481_)
                            : new Vec3(probe.f_82479_, probe.f_82480_ - player.m_20192_(), probe.f_82481_);

                    Vec3 resolved = resolveThresholdLandingAt(level, player, landing, landingDirection);
                    // A landing at the player's current spot is skipped, and probing continues
                    // further along the ray.
                    if (resolved != null && resolved.m_82557_(player.m_20182_()) > POSITION_EPSILON) {
                        return resolved;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Tries the landing point itself, then points offset sideways across the travel direction at
     * 0.35 and 0.70 to each side, positive first. A vertical travel direction falls back to +x for
     * the sideways axis.
     */
    private static Vec3 resolveThresholdLandingAt(ServerLevel level, Player player, Vec3 targetPos, Vec3 travelDirection) {
        Vec3 resolved = scanThresholdLanding(level, player, targetPos);
        if (resolved != null) {
            return resolved;
        }

        Vec3 side = new Vec3(-travelDirection.f_82481_, 0.0D, travelDirection.f_82479_);
        if (side.m_82556_() <= POSITION_EPSILON) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            side = side.m_82541_();
        }

        double[] offsets = new double[] { 0.35D, -0.35D, 0.70D, -0.70D };
        for (double offset : offsets) {
            resolved = scanThresholdLanding(level, player, targetPos.m_82549_(side.m_82490_(offset)));
            if (resolved != null) {
                return resolved;
            }
        }

        return null;
    }

    /**
     * Order of tries: exact spot on ground, 1 to 3 blocks lower on ground, 1 block higher on
     * ground, and finally the exact spot without ground.
     */
    private static Vec3 scanThresholdLanding(ServerLevel level, Player player, Vec3 targetPos) {
        Vec3 exact = testDestination(level, player, targetPos, true);
        if (exact != null) return exact;

        for (int dy = -1; dy >= -3; dy--) {
            Vec3 resolved = testDestination(level, player, targetPos.m_82520_(0.0D, dy, 0.0D), true);
            if (resolved != null) return resolved;
        }

        Vec3 oneStepUp = testDestination(level, player, targetPos.m_82520_(0.0D, 1.0D, 0.0D), true);
        if (oneStepUp != null) return oneStepUp;

        return testDestination(level, player, targetPos, false);
    }

    /**
     * True for blocks in the slip tag, and for blocks of the hardcoded door, trapdoor, fence gate,
     * bars and glass classes.
     */
    private static boolean isThresholdSlipBlock(BlockState state) {
        Block block = state.m_60734_();
        return state.m_204336_(THRESHOLD_SLIP_BLOCKS)
                || block instanceof DoorBlock
                || block instanceof TrapDoorBlock
                || block instanceof FenceGateBlock
                || block instanceof IronBarsBlock
                || block instanceof AbstractGlassBlock;
    }

    public static Vec3 resolveSafeDestinationAt(ServerLevel level, Player player, Vec3 targetPos) {
        return resolveSafeDestinationForEntity(level, player, targetPos);
    }

    /**
     * Works for any entity because the test box comes from the entity's type, so passengers use
     * the same search as the player.
     */
    public static Vec3 resolveSafeDestinationForEntity(ServerLevel level, Entity entity, Vec3 targetPos) {
        Vec3 grounded = scanSafeDestinationNearForEntity(level, entity, targetPos, true);
        if (grounded != null) return grounded;
        // Prefer grounded spots; fall back to any spot with room for the entity
        return scanSafeDestinationNearForEntity(level, entity, targetPos, false);
    }

    private static Vec3 scanSafeDestinationNear(ServerLevel level, Player player, Vec3 targetPos, boolean requireGround) {
        return scanSafeDestinationNearForEntity(level, player, targetPos, requireGround);
    }

    /**
     * Scans the target's own column first, then the 0.85 ring and then the 1.35 ring. Each of
     * these runs the 13-height column scan.
     */
    private static Vec3 scanSafeDestinationNearForEntity(ServerLevel level, Entity entity, Vec3 targetPos, boolean requireGround) {
        Vec3 exact = scanSafeDestinationForEntity(level, entity, targetPos, requireGround);
        if (exact != null) return exact;
        Vec3 nearby = scanRadialDestinationsForEntity(level, entity, targetPos, requireGround, DESTINATION_NEARBY_RADIUS);
        if (nearby != null) return nearby;
        return scanRadialDestinationsForEntity(level, entity, targetPos, requireGround, DESTINATION_WIDE_RADIUS);
    }

    private static Vec3 scanRadialDestinations(ServerLevel level, Player player, Vec3 targetPos, boolean requireGround, double radius) {
        return scanRadialDestinationsForEntity(level, player, targetPos, requireGround, radius);
    }

    /**
     * Tries the eight neighbours in the order the loops visit them (ox then oz from -1 to 1,
     * skipping the centre). Corner points lie radius × √2 away, so about 1.9 blocks for the wide
     * ring.
     */
    private static Vec3 scanRadialDestinationsForEntity(ServerLevel level, Entity entity, Vec3 targetPos, boolean requireGround, double radius) {
        for (int ox = -1; ox <= 1; ox++) {
            for (int oz = -1; oz <= 1; oz++) {
                if (ox == 0 && oz == 0) continue;
                Vec3 candidate = targetPos.m_82520_(ox * radius, 0.0D, oz * radius);
                Vec3 resolved = scanSafeDestinationForEntity(level, entity, candidate, requireGround);
                if (resolved != null) return resolved;
            }
        }
        return null;
    }

    private static Vec3 scanSafeDestination(ServerLevel level, Player player, Vec3 targetPos, boolean requireGround) {
        return scanSafeDestinationForEntity(level, player, targetPos, requireGround);
    }

    /**
     * Heights are tried in the order 0, +1, −1, +2, −2 up to ±6, so upward spots win ties at equal
     * distance.
     */
    private static Vec3 scanSafeDestinationForEntity(ServerLevel level, Entity entity, Vec3 targetPos, boolean requireGround) {
        for (int step = 0; step <= SAFE_SCAN_VERTICAL_BLOCKS; step++) {
            if (step == 0) {
                Vec3 resolved = testDestinationForEntity(level, entity, targetPos, requireGround);
                if (resolved != null) return resolved;
                continue;
            }

            Vec3 up = targetPos.m_82520_(0.0D, step, 0.0D);
            Vec3 resolvedUp = testDestinationForEntity(level, entity, up, requireGround);
            if (resolvedUp != null) return resolvedUp;

            Vec3 down = targetPos.m_82492_(0.0D, step, 0.0D);
            Vec3 resolvedDown = testDestinationForEntity(level, entity, down, requireGround);
            if (resolvedDown != null) return resolvedDown;
        }

        return null;
    }

    private static Vec3 testDestination(ServerLevel level, Player player, Vec3 pos, boolean requireGround) {
        return testDestinationForEntity(level, player, pos, requireGround);
    }

    /**
     * Returns pos unchanged when the entity's box placed there passes level.m_45756_. When
     * requireGround is set, the block 0.05 below the feet must also have a non-empty collision
     * shape. Returns null otherwise.
     */
    private static Vec3 testDestinationForEntity(ServerLevel level, Entity entity, Vec3 pos, boolean requireGround) {
        AABB entityBox = entity.m_6095_().m_20585_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        if (!level.m_45756_(entity, entityBox)) return null;

        if (requireGround) {
            BlockPos groundPos = BlockPos.m_274561_(pos.f_82479_, pos.f_82480_ - 0.05D, pos.f_82481_);
            if (level.m_8055_(groundPos).m_60812_(level, groundPos).m_83281_()) return null;
        }

        return pos;
    }

    /**
     * Pulls a target more than 128 blocks away onto the same line at exactly 128. For example, a
     * target 200 blocks along +x ends up 128 blocks along +x. Near-zero deltas are returned
     * unchanged, which also avoids normalizing a zero vector.
     */
    private static Vec3 clampTargetToBlinkRange(Vec3 origin, Vec3 target) {
        Vec3 delta = target.m_82546_(origin);
        double distanceSqr = delta.m_82556_();
        double maxDistanceSqr = MAX_BLINK_RANGE * MAX_BLINK_RANGE;
        if (distanceSqr <= maxDistanceSqr || distanceSqr <= POSITION_EPSILON) {
            return target;
        }

        return origin.m_82549_(delta.m_82541_().m_82490_(MAX_BLINK_RANGE));
    }

    /**
     * A block shatters if it is one of the listed blocks or matches SHATTER_PATH by its registry
     * path. Only the path is matched, so blocks in any namespace count.
     */
    private static boolean isMachShatterBlock(Block block, BlockState state) {
        if (block == Blocks.f_50058_
                || block == Blocks.f_50185_
                || block == Blocks.f_50126_
                || block == Blocks.f_50354_
                || block == Blocks.f_50568_
                || block == Blocks.f_50449_
                || block == Blocks.f_50490_
                || block == Blocks.f_50491_) {
            return true;
        }

        for (Block stained : new Block[] {
                Blocks.f_50147_, Blocks.f_50148_, Blocks.f_50202_, Blocks.f_50203_,
                Blocks.f_50204_, Blocks.f_50205_, Blocks.f_50206_, Blocks.f_50207_,
                Blocks.f_50208_, Blocks.f_50209_, Blocks.f_50210_, Blocks.f_50211_,
                Blocks.f_50212_, Blocks.f_50213_, Blocks.f_50214_, Blocks.f_50215_,
                Blocks.f_50303_, Blocks.f_50304_, Blocks.f_50305_, Blocks.f_50306_,
                Blocks.f_50307_, Blocks.f_50361_, Blocks.f_50362_, Blocks.f_50363_,
                Blocks.f_50364_, Blocks.f_50365_, Blocks.f_50366_, Blocks.f_50367_,
                Blocks.f_50368_, Blocks.f_50369_, Blocks.f_50370_, Blocks.f_50371_
        }) {
            if (block == stained) {
                return true;
            }
        }

        // Fall back to registry path names for modded glass, panes and ice
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(block);
        if (key != null) {
            String path = key.m_135815_();
            if (SHATTER_PATH.matcher(path).matches()) return true;
        }
        return false;
    }

    /**
     * True only when all three coordinates are neither NaN nor infinite.
     */
    private static boolean isFinite(Vec3 pos) {
        return Double.isFinite(pos.f_82479_) && Double.isFinite(pos.f_82480_) && Double.isFinite(pos.f_82481_);
    }

    /**
     * Always moves the player. It searches square rings of columns 10 blocks apart, out to 100
     * blocks, and within each column tests heights 50 to 84. The first block passing m_280296_
     * with two cells above it passing m_46859_ is used. Zero velocity and an arrival effect follow
     * the move.
     */
    public static void salvationTeleport(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        BlockPos currentPos = player.m_20183_();
        BlockPos.MutableBlockPos targetPos = new BlockPos.MutableBlockPos();
        boolean foundSafe = false;

        // Ring r = 0 is the player's own column, and each later ring adds 8 × (r / 10) columns,
        // 441 in all.
        for (int r = 0; r <= 100; r += 10) {
            for (int dx = -r; dx <= r; dx += 10) {
                for (int dz = -r; dz <= r; dz += 10) {
                    // Keeps only cells on the ring's edge. For example, at r = 20 the cell (10, 0)
                    // is skipped because neither offset reaches 20.
                    if (Math.abs(dx) != r && Math.abs(dz) != r) continue;
                    int x = currentPos.m_123341_() + dx;
                    int z = currentPos.m_123343_() + dz;

                    for (int y = 50; y < 85; y++) {
                        targetPos.m_122178_(x, y, z);
                        if (level.m_8055_(targetPos).m_280296_() &&
                            level.m_46859_(targetPos.m_7494_()) &&
                            level.m_46859_(targetPos.m_6630_(2)))
                        {
                            foundSafe = true;
                            break;
                        }
                    }
                    if (foundSafe) break;
                }
                if (foundSafe) break;
            }
            if (foundSafe) break;
        }

        // Lands in the cell above the found block. Without a match it uses the fixed point (0, 80,
        // 0) in the same level.
        Vec3 dest = foundSafe ? Vec3.m_82539_(targetPos.m_7494_()) : new Vec3(0.0D, 80.0D, 0.0D);
        player.m_8999_(level, dest.f_82479_, dest.f_82480_, dest.f_82481_, player.m_146908_(), player.m_146909_());
        player.f_8906_.m_9953_();
        player.f_19789_ = 0.0F;
        player.m_20256_(Vec3.f_82478_);
        TeleportFx.spawnArrival(level, dest);
    }
}
