/*
 * Carries every Brimstep ability request from client to server as one packet: an intent code, a
 * nonce, a target position and three integer slots. The handler runs on the server's work queue
 * and drops the request if the sender is null or fails its state checks, or if the teleport
 * capability is still locked. Spatial intents must also pass the capability's nonce and tick-gap
 * stamp. The switch then sends each intent to its own execute method. Those methods gate on
 * overload, Void Foyer phasing, cooldowns and fatigue before calling the engines, and most end by
 * syncing the capability back to the player.
 */
package com.yourname.brimstep.network;

import com.yourname.brimstep.capability.TeleportCapability;
import com.yourname.brimstep.capability.TeleportCapabilityProvider;
import com.yourname.brimstep.engine.MapTeleportEngine;
import com.yourname.brimstep.engine.RiftSlipstreamManager;
import com.yourname.brimstep.engine.TeleportEngine;
import com.yourname.brimstep.engine.VoidFoyerEngine;
import com.yourname.brimstep.util.BamfTargetSelector;
import com.yourname.brimstep.util.VoidFoyerLayer;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

import org.joml.Vector3f;

public class ServerboundBrimstepIntentPacket {
    /**
     * Intent codes sent on the wire; the switch in handle dispatches on these, and any other value
     * falls through its empty default and does nothing.
     */
    public static final int INTENT_BLINK = 0;
    public static final int INTENT_ATLAS_SLIP = 1;
    public static final int INTENT_PARADOX_DRIFT = 2;
    public static final int INTENT_SPATIAL_BARRAGE = 3;
    public static final int INTENT_TOGGLE_MODE = 4;
    public static final int INTENT_RIPOSTE_ARM = 5;
    public static final int INTENT_RIPOSTE_CANCEL = 6;
    public static final int INTENT_VOID_FOYER_TOGGLE = 7;
    /**
     * Smallest tick gap the capability stamp check is given for spatial intents; the toggle and
     * riposte intents are never checked against it.
     */
    private static final int MIN_SPATIAL_INTENT_TICK_GAP = 3;

    private final int intentType;
    private final int packetNonce;
    /**
     * Only read for INTENT_BLINK and INTENT_PARADOX_DRIFT; the other factories fill it with a
     * fixed vector that the handler ignores.
     */
    private final Vec3 clientTargetPos;
    /**
     * Generic payload slots; only atlasSlip fills them, as map id, click x and click y.
     */
    private final int data0;
    private final int data1;
    private final int data2;

    public ServerboundBrimstepIntentPacket(int intentType, int packetNonce, Vec3 clientTargetPos, int data0, int data1, int data2) {
        this.intentType = intentType;
        this.packetNonce = packetNonce;
        this.clientTargetPos = clientTargetPos;
        this.data0 = data0;
        this.data1 = data1;
        this.data2 = data2;
    }

    public static ServerboundBrimstepIntentPacket blink(int packetNonce, Vec3 clientTargetPos) {
        return new ServerboundBrimstepIntentPacket(INTENT_BLINK, packetNonce, clientTargetPos, 0, 0, 0);
    }

    public static ServerboundBrimstepIntentPacket atlasSlip(int packetNonce, int mapId, int clickX, int clickY) {
        return new ServerboundBrimstepIntentPacket(INTENT_ATLAS_SLIP, packetNonce, Vec3.f_82478_, mapId, clickX, clickY);
    }

    public static ServerboundBrimstepIntentPacket paradoxDrift(int packetNonce, Vec3 clientTargetPos) {
        return new ServerboundBrimstepIntentPacket(INTENT_PARADOX_DRIFT, packetNonce, clientTargetPos, 0, 0, 0);
    }

    public static ServerboundBrimstepIntentPacket spatialBarrage(int packetNonce) {
        return new ServerboundBrimstepIntentPacket(INTENT_SPATIAL_BARRAGE, packetNonce, Vec3.f_82478_, 0, 0, 0);
    }

    public static ServerboundBrimstepIntentPacket toggleMode(int packetNonce) {
        return new ServerboundBrimstepIntentPacket(INTENT_TOGGLE_MODE, packetNonce, Vec3.f_82478_, 0, 0, 0);
    }

    public static ServerboundBrimstepIntentPacket riposteArm(int packetNonce) {
        return new ServerboundBrimstepIntentPacket(INTENT_RIPOSTE_ARM, packetNonce, Vec3.f_82478_, 0, 0, 0);
    }

    public static ServerboundBrimstepIntentPacket riposteCancel(int packetNonce) {
        return new ServerboundBrimstepIntentPacket(INTENT_RIPOSTE_CANCEL, packetNonce, Vec3.f_82478_, 0, 0, 0);
    }

    public static ServerboundBrimstepIntentPacket voidFoyerToggle(int packetNonce) {
        return new ServerboundBrimstepIntentPacket(INTENT_VOID_FOYER_TOGGLE, packetNonce, Vec3.f_82478_, 0, 0, 0);
    }

    /**
     * Writes two ints, three doubles and three ints (44 bytes); decode must read them back in
     * exactly this order.
     */
    public static void encode(ServerboundBrimstepIntentPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.intentType);
        buf.writeInt(msg.packetNonce);
        buf.writeDouble(msg.clientTargetPos.f_82479_);
        buf.writeDouble(msg.clientTargetPos.f_82480_);
        buf.writeDouble(msg.clientTargetPos.f_82481_);
        buf.writeInt(msg.data0);
        buf.writeInt(msg.data1);
        buf.writeInt(msg.data2);
    }

    public static ServerboundBrimstepIntentPacket decode(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so these reads consume the buffer in
        // the order encode wrote it.
        return new ServerboundBrimstepIntentPacket(
                buf.readInt(),
                buf.readInt(),
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                buf.readInt(),
                buf.readInt(),
                buf.readInt()
        );
    }

    public static void handle(ServerboundBrimstepIntentPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The checks and ability logic run inside enqueueWork, on the server's work queue rather
        // than the network thread.
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // Drops the request when there is no sender or the sender fails the m_213877_ or
            // m_21224_ check.
            if (player == null || player.m_213877_() || player.m_21224_()) {
                return;
            }

            player.getCapability(TeleportCapabilityProvider.TELEPORT_CAP).ifPresent(cap -> {
                if (!cap.isUnlocked()) {
                    player.m_5661_(Component.m_237113_("Brimstep dormant: use a Dimensional Lens first."), true);
                    return;
                }

                // Spatial intents must pass the nonce and minimum tick-gap stamp check.
                if (requiresSpatialStamp(msg.intentType)) {
                    long gameTime = player.m_9236_().m_46467_();
                    if (!cap.acceptIntentStamp(msg.packetNonce, gameTime, MIN_SPATIAL_INTENT_TICK_GAP)) {
                        return;
                    }
                }

                switch (msg.intentType) {
                    case INTENT_BLINK -> executeBlink(player, cap, msg.clientTargetPos, false);
                    case INTENT_ATLAS_SLIP -> executeAtlasSlip(player, cap, msg.data0, msg.data1, msg.data2);
                    case INTENT_PARADOX_DRIFT -> executeBlink(player, cap, msg.clientTargetPos, true);
                    case INTENT_SPATIAL_BARRAGE -> executeSpatialBarrage(player, cap);
                    case INTENT_TOGGLE_MODE -> executeModeToggle(player, cap);
                    case INTENT_RIPOSTE_ARM -> executeRiposteArm(player, cap);
                    case INTENT_RIPOSTE_CANCEL -> executeRiposteCancel(player, cap);
                    case INTENT_VOID_FOYER_TOGGLE -> executeVoidFoyerToggle(player, cap);
                    default -> {}
                }
            });
        });
        // Marks the packet handled right away, while the queued work may still be pending.
        ctx.setPacketHandled(true);
    }

    /**
     * Lists the five intents that must pass the nonce and tick-gap stamp; mode toggle and the two
     * riposte intents skip it.
     */
    private static boolean requiresSpatialStamp(int intentType) {
        return intentType == INTENT_BLINK
                || intentType == INTENT_ATLAS_SLIP
                || intentType == INTENT_PARADOX_DRIFT
                || intentType == INTENT_SPATIAL_BARRAGE
                || intentType == INTENT_VOID_FOYER_TOGGLE;
    }

    /**
     * Handles both plain Blink and Paradox Drift; requestDrift is true only for the drift intent,
     * and isDrift is true only when drift was asked for and the last blink is still inside the
     * drift window.
     */
    private static void executeBlink(ServerPlayer player, TeleportCapability cap, Vec3 target, boolean requestDrift) {
        boolean isDrift = requestDrift && cap.getTicksSinceLastBlink() <= TeleportCapability.DRIFT_WINDOW_DURATION;
        // Drift is charged COST_DRIFT; a plain blink, or a drift that missed its window, is priced
        // at COST_BLINK.
        int cost = isDrift ? TeleportCapability.COST_DRIFT : TeleportCapability.COST_BLINK;

        if (cap.isOverloaded()) {
            player.m_5661_(Component.m_237113_("The fold is torn open."), true);
            return;
        }
        if (cap.isVoidPhasing()) {
            player.m_5661_(Component.m_237113_("You are in the Void Foyer."), true);
            return;
        }
        // Outside the drift window a drift request is refused with a message and never turns into
        // a plain blink.
        if (requestDrift && !isDrift) {
            player.m_5661_(Component.m_237113_("No return fold remains."), true);
            return;
        }

        // A plain blink sent while a chain window is open becomes a chain hop, so the fatigue and
        // readiness checks below do not run for it.
        if (!isDrift && !requestDrift && cap.getChainWindowTicks() > 0) {
            executeChainBamf(player, cap);
            return;
        }

        // Full fatigue, or a cost that would overload, triggers the overload failure instead of a
        // teleport.
        if (cap.getFatigue() >= TeleportCapability.MAX_FATIGUE || cap.wouldOverload(cost)) {
            TeleportEngine.triggerOverloadFailure(player, cap);
            return;
        }

        // Drift skips the blink cooldown and the canUseAbility check, so it can fire while the
        // blink cooldown is still running.
        if (!isDrift) {
            if (!cap.isBlinkReady()) {
                // When the cooldown has one tick or less left, the request is dropped silently to
                // avoid a message for a fold about to reopen.
                if (cap.getBlinkCooldownTicks() > 1) {
                    player.m_5661_(Component.m_237113_("The fold is still closing."), true);
                }
                return;
            }
            if (!cap.canUseAbility(TeleportCapability.COST_BLINK)) {
                player.m_5661_(Component.m_237113_("The fold is screaming."), true);
                return;
            }
            // A fresh plain blink resets any chain state before teleporting.
            cap.resetChain();
        }

        boolean teleported = TeleportEngine.executeTeleport(player, target, cap.getVelocityMode(), cost, isDrift);
        if (!teleported) {
            player.m_5661_(Component.m_237113_("No clean fold."), true);
        }
    }

    /**
     * Performs one chain hop: checks the hop limit, prices the hop with getNextChainCost, picks a
     * target through BamfTargetSelector and teleports behind it. Only a hop that lands is
     * recorded.
     */
    private static void executeChainBamf(ServerPlayer player, TeleportCapability cap) {
        if (cap.isOverloaded()) {
            player.m_5661_(Component.m_237113_("The fold is torn open."), true);
            return;
        }
        // At the hop limit the chain window is closed, so the next blink goes back to the plain
        // path.
        if (cap.getChainCount() >= TeleportCapability.CHAIN_MAX_HOPS) {
            cap.clearChainWindow();
            player.m_5661_(Component.m_237113_("The chain burns out."), true);
            return;
        }

        int cost = cap.getNextChainCost();
        if (cap.getFatigue() >= TeleportCapability.MAX_FATIGUE || cap.wouldOverload(cost)) {
            TeleportEngine.triggerOverloadFailure(player, cap);
            return;
        }
        // No message here, unlike the plain blink path.
        if (!cap.isBlinkReady()) {
            return;
        }

        LivingEntity target = BamfTargetSelector.selectOptimalChainTarget(player, cap);
        if (target == null) {
            player.m_5661_(Component.m_237113_("No target to chain."), true);
            return;
        }

        Vec3 arrival = resolveChainArrival(player, target);
        boolean teleported = TeleportEngine.executeTeleport(player, arrival, cap.getVelocityMode(), cost, false, ClientboundBlinkWakePacket.STYLE_CHAIN);
        if (!teleported) {
            player.m_5661_(Component.m_237113_("No room to chain."), true);
            return;
        }

        // The hop is recorded under the target's m_20148_ value and then synced, because
        // recordChainHop changes capability state the client shows.
        cap.recordChainHop(target.m_20148_());
        ModNetworking.sendToPlayer(new ClientboundTeleportSyncPacket(cap.serializeNBT()), player);
    }

    /**
     * Keeps the first and third components of the selector's behind-target point and takes the
     * middle component from the target's m_20186_ value.
     */
    private static Vec3 resolveChainArrival(ServerPlayer player, LivingEntity target) {
        Vec3 arrival = BamfTargetSelector.resolveArrivalBehindTarget(player.m_20182_(), target.m_20182_(), player.m_20154_());
        return new Vec3(arrival.f_82479_, target.m_20186_(), arrival.f_82481_);
    }

    private static void executeAtlasSlip(ServerPlayer player, TeleportCapability cap, int mapId, int clickX, int clickY) {
        if (cap.isOverloaded()) {
            player.m_5661_(Component.m_237113_("The fold is torn open."), true);
            return;
        }
        if (cap.isVoidPhasing()) {
            player.m_5661_(Component.m_237113_("You are in the Void Foyer."), true);
            return;
        }
        // Map canvas coordinates must lie in 0..127 on both axes; a click outside that range is
        // dropped without a message.
        if (clickX < 0 || clickX >= 128 || clickY < 0 || clickY >= 128) {
            return;
        }

        ItemStack mapStack = findCarriedMap(player, mapId);
        if (mapStack.m_41619_()) {
            player.m_5661_(Component.m_237113_("Atlas Slip lost the registered map."), true);
            return;
        }

        MapTeleportEngine.executeMapSlip(player, mapStack, clickX, clickY);
    }

    private static void executeSpatialBarrage(ServerPlayer player, TeleportCapability cap) {
        if (cap.isOverloaded()) {
            player.m_5661_(Component.m_237113_("The fold is torn open."), true);
            return;
        }
        if (cap.isVoidPhasing()) {
            player.m_5661_(Component.m_237113_("You are in the Void Foyer."), true);
            return;
        }
        if (!cap.isBarrageReady()) {
            player.m_5661_(Component.m_237113_("The rift cut is still cooling."), true);
            return;
        }

        // Readiness is checked before fatigue, so a barrage still cooling down reports the
        // cooldown even if fatigue is also full.
        if (cap.getFatigue() >= TeleportCapability.MAX_FATIGUE || cap.wouldOverload(TeleportCapability.COST_BARRAGE)) {
            TeleportEngine.triggerOverloadFailure(player, cap);
            return;
        }

        RiftSlipstreamManager.Slipstream slip = RiftSlipstreamManager.findTargetedSlipstream(player);
        if (slip == null) {
            player.m_5661_(Component.m_237113_("No rift line in sight."), true);
            return;
        }

        ServerLevel level = player.m_284548_();
        // Damage is applied before the slipstream is consumed and costs are charged, so the hit
        // count is known for the effects and the cue.
        int targetsHit = executeBarrageDamagePass(level, player, slip.start, slip.end);
        RiftSlipstreamManager.consumeSlipstream(slip.id);
        cap.addFatigue(TeleportCapability.COST_BARRAGE);
        cap.startBarrageCooldown();
        cap.clearStrikeWindow();
        // Firing a barrage closes both the strike window and the chain window, so a following
        // blink cannot continue a chain.
        cap.clearChainWindow();

        playSpatialBarrageFx(level, slip.start, slip.end, targetsHit);
        Vec3 center = slip.start.m_82549_(slip.end).m_82490_(0.5D);
        // Cue range is the larger of 64 and 0.55 of the start-to-end measure: a measure of 200
        // gives 110, while 50 gives 27.5 and is raised to 64. Intensity is 1.0 on a hit and 0.76
        // on a miss.
        ModNetworking.sendSpatialCueToNearby(level, center, Math.max(64.0D, slip.start.m_82554_(slip.end) * 0.55D),
                new ClientboundSpatialCuePacket(ClientboundSpatialCuePacket.CUE_BARRAGE_COLLAPSE, slip.start, slip.end,
                        targetsHit > 0 ? 1.0F : 0.76F));
        ModNetworking.sendToPlayer(new ClientboundTeleportSyncPacket(cap.serializeNBT()), player);
    }

    /**
     * Hits every valid living entity whose raised point lies within 1.75 blocks of the
     * start-to-end segment, and returns how many were hit.
     */
    private static int executeBarrageDamagePass(ServerLevel level, ServerPlayer attacker, Vec3 start, Vec3 end) {
        double radius = 1.75D;
        double radiusSqr = radius * radius;
        // The inflated bounding box is only a coarse prefilter; its corners reach beyond the
        // radius, so each candidate is checked again against the exact segment distance below.
        AABB sweepBox = new AABB(start, end).m_82400_(radius);
        List<LivingEntity> candidates = level.m_6443_(
                LivingEntity.class,
                sweepBox,
                candidate -> isBarrageTarget(attacker, candidate)
        );

        Vec3 lineVec = end.m_82546_(start);
        double lineLenSq = lineVec.m_82556_();
        int hitCount = 0;

        for (LivingEntity target : candidates) {
            // Measures from the entity's position raised by half of its m_20206_ value, not from
            // its base.
            Vec3 targetVec = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D).m_82546_(start);
            double t = 0.0D;
            if (lineLenSq > 1.0E-8D) {
                // Projects onto the segment and clamps t to 0..1, so targets past either end
                // measure to the nearest endpoint. With start (0,0,0), end (10,0,0) and a point at
                // (4,1,1), t is 40/100 = 0.4 and the projection is (4,0,0), giving distSq 2, which
                // is within 3.0625 and counts as a hit. A segment of almost zero length keeps t at
                // 0 and measures from start.
                t = Math.max(0.0D, Math.min(1.0D, targetVec.m_82526_(lineVec) / lineLenSq));
            }
            Vec3 projection = start.m_82549_(lineVec.m_82490_(t));
            double distSq = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D).m_82557_(projection);
            if (distSq > radiusSqr) {
                continue;
            }

            target.m_6469_(level.m_269111_().m_269425_(), 9.0F);

            // The push points from the projection to the entity's base position, and it is skipped
            // when nearly zero so that a zero vector is never normalised.
            Vec3 push = target.m_20182_().m_82546_(projection);
            if (push.m_82556_() > 1.0E-6D) {
                target.m_20256_(target.m_20184_().m_82549_(push.m_82541_().m_82490_(0.45D)));
                target.f_19864_ = true;
            }
            hitCount++;
        }

        return hitCount;
    }

    /**
     * Excludes the attacker, entities failing the m_6084_ or m_5833_ checks, and any pair where
     * either side is in the Void Foyer layer. Players count only when the attacker's m_7099_ check
     * on them passes, and every other living entity counts.
     */
    private static boolean isBarrageTarget(ServerPlayer attacker, LivingEntity target) {
        if (target == attacker || !target.m_6084_() || target.m_5833_()) {
            return false;
        }
        if (VoidFoyerLayer.isInFoyer(attacker) || VoidFoyerLayer.isInFoyer(target)) {
            return false;
        }
        if (target instanceof Player playerTarget) {
            return attacker.m_7099_(playerTarget);
        }
        return true;
    }

    private static void playSpatialBarrageFx(ServerLevel level, Vec3 start, Vec3 end, int targetsHit) {
        Vec3 center = start.m_82549_(end).m_82490_(0.5D);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_276532_, SoundSource.PLAYERS, 1.0F, 0.65F);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_215771_, SoundSource.PLAYERS, 0.35F, 1.7F);

        Vec3 line = end.m_82546_(start);
        // Samples one point per 2 blocks of line length, clamped to 8..24; the loop is inclusive,
        // so a 30-block line gives 15 samples and 16 points.
        int samples = Math.max(8, Math.min(24, (int) (line.m_82553_() / 2.0D)));
        DustParticleOptions violetDust = new DustParticleOptions(new Vector3f(0.55F, 0.08F, 0.95F), 1.15F);
        for (int i = 0; i <= samples; i++) {
            double t = samples == 0 ? 0.0D : (double) i / (double) samples;
            Vec3 pos = start.m_82549_(line.m_82490_(t));
            level.m_8767_(violetDust, pos.f_82479_, pos.f_82480_ + 0.65D, pos.f_82481_, 3, 0.15D, 0.28D, 0.15D, 0.02D);
            // Secondary particles appear on every third sample only, to keep the line light.
            if (i % 3 == 0) {
                level.m_8767_(ParticleTypes.f_123789_, pos.f_82479_, pos.f_82480_ + 0.65D, pos.f_82481_, 2, 0.18D, 0.28D, 0.18D, 0.08D);
            }
        }

        if (targetsHit > 0) {
            // Burst size grows with hits: 10 + 3 × targetsHit, so two hits give 16 particles.
            level.m_8767_(ParticleTypes.f_123799_, center.f_82479_, center.f_82480_ + 0.80D, center.f_82481_, 10 + targetsHit * 3, 0.45D, 0.45D, 0.45D, 0.04D);
        }
    }

    private static void executeModeToggle(ServerPlayer player, TeleportCapability cap) {
        // The message and cue read the mode after the toggle, so they describe the new stance.
        cap.toggleVelocityMode();
        ModNetworking.sendToPlayer(new ClientboundTeleportSyncPacket(cap.serializeNBT()), player);
        playKineticStanceCue(player, cap.getVelocityMode());
        player.m_5661_(Component.m_237113_(kineticStanceMessage(cap.getVelocityMode())), true);
    }

    private static String kineticStanceMessage(TeleportCapability.VelocityMode mode) {
        return mode == TeleportCapability.VelocityMode.CARRY
                ? "Flow stance: momentum carries"
                : "Anchor stance: motion cancels";
    }

    private static void playKineticStanceCue(ServerPlayer player, TeleportCapability.VelocityMode mode) {
        // Does nothing unless the player's level is a ServerLevel, since the particle and sound
        // calls need one.
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        // CARRY gets the brighter colour, more and larger particles, and a louder, higher-pitched
        // sound; any other mode gets the dimmer variant.
        boolean flow = mode == TeleportCapability.VelocityMode.CARRY;
        Vector3f color = flow
                ? new Vector3f(0.55F, 0.16F, 0.86F)
                : new Vector3f(0.28F, 0.24F, 0.58F);
        DustParticleOptions dust = new DustParticleOptions(
                color,
                flow ? 0.82F : 0.68F
        );
        double y = player.m_20186_() + 0.75D;

        level.m_8767_(dust, player.m_20185_(), y, player.m_20189_(), flow ? 10 : 7, 0.34D, 0.28D, 0.34D, flow ? 0.035D : 0.018D);
        level.m_8767_(ParticleTypes.f_123789_, player.m_20185_(), y, player.m_20189_(), flow ? 5 : 3, 0.22D, 0.24D, 0.22D, flow ? 0.045D : 0.024D);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                flow ? SoundEvents.f_144243_ : SoundEvents.f_12376_,
                SoundSource.PLAYERS,
                flow ? 0.30F : 0.22F,
                flow ? 1.35F : 0.72F);
    }

    private static void executeRiposteArm(ServerPlayer player, TeleportCapability cap) {
        if (cap.isOverloaded()) {
            player.m_5661_(Component.m_237113_("The fold is torn open."), true);
            return;
        }
        if (cap.isVoidPhasing()) {
            player.m_5661_(Component.m_237113_("Void Foyer is already open."), true);
            return;
        }
        // Arming needs no cost, cooldown or stamp check; only overload and foyer phasing block it.
        cap.armRiposteGuard();
        ModNetworking.sendToPlayer(new ClientboundTeleportSyncPacket(cap.serializeNBT()), player);
        player.m_5661_(Component.m_237113_("Riposte Fold armed."), true);
    }

    private static void executeRiposteCancel(ServerPlayer player, TeleportCapability cap) {
        // Syncs only when a guard was actually cleared, so a cancel with no guard armed sends
        // nothing.
        if (cap.isRiposteGuardActive()) {
            cap.clearRiposteGuard();
            ModNetworking.sendToPlayer(new ClientboundTeleportSyncPacket(cap.serializeNBT()), player);
        }
    }

    private static void executeVoidFoyerToggle(ServerPlayer player, TeleportCapability cap) {
        // All checks and effects are left to VoidFoyerEngine; this intent passes only the stamp
        // check first.
        VoidFoyerEngine.toggle(player, cap);
    }

    /**
     * Scans inventory slots in order and returns the first map stack whose id matches, or the
     * empty stack constant when none does.
     */
    private static ItemStack findCarriedMap(ServerPlayer player, int mapId) {
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            // Non-map items get a null id, and the null check below prevents unboxing it in the
            // comparison.
            Integer carriedMapId = stack.m_41720_() instanceof MapItem ? MapItem.m_151131_(stack) : null;
            if (carriedMapId != null && carriedMapId == mapId) {
                return stack;
            }
        }
        return ItemStack.f_41583_;
    }
}
