/*
 * Lets a player anchor passenger tethers on living bodies by main-hand interaction, and draws the
 * particles and sounds that show those tethers while they last. Both interaction handlers route
 * into tryAnchorTether. That method filters the target, checks the teleport capability's state,
 * records the passenger through bindPassenger, syncs the capability to the client and plays the
 * anchoring burst. playActiveTetherFx takes the player's capability and does its work only on
 * ticks that pass the interval gate. On those ticks it walks every tether slot, clears slots whose
 * body is gone or too far away, draws shield and link effects for the rest, and resyncs once if
 * anything was cleared. The effect helpers read the level's game time, so rings, arcs and pulses
 * move from one tick to the next.
 */
package com.yourname.brimstep.event;

import com.yourname.brimstep.capability.TeleportCapability;
import com.yourname.brimstep.capability.TeleportCapabilityProvider;
import com.yourname.brimstep.engine.VoidFoyerEngine;
import com.yourname.brimstep.network.ClientboundTeleportSyncPacket;
import com.yourname.brimstep.network.ModNetworking;
import com.yourname.brimstep.registry.ModParticles;
import com.yourname.brimstep.util.PassengerTetherRules;
import com.yourname.brimstep.util.PassengerTetherTargetResolver;
import com.yourname.brimstep.util.VoidFoyerLayer;

import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "brimstep")
public class PassengerTetherEvents {
    /**
     * Threshold handed to isWithinBodyRange when anchoring; read as a squared distance, 16.0
     * corresponds to 4 blocks.
     */
    private static final double TETHER_CONFIRM_RANGE_SQ = 16.0D;
    /**
     * Active effects run only when game time is divisible by this, so with 2 they render on every
     * other tick.
     */
    private static final int ACTIVE_TETHER_FX_INTERVAL = 2;
    /**
     * A tether with this many ticks or fewer left switches its shield and warning effects into
     * their warning form.
     */
    private static final int TETHER_EXPIRY_WARNING_TICKS = 45;
    /**
     * Shields and warning rings use their warning form once stretch is at or above this value, but
     * the link dust changes colour only when stretch is strictly above it.
     */
    private static final double TETHER_STRETCH_WARNING = 0.72D;
    /**
     * Each dust option is an RGB colour plus a particle scale; edge and core colours alternate
     * around the shield rings.
     */
    private static final DustParticleOptions TETHER_SHIELD_EDGE = new DustParticleOptions(
            new Vector3f(0.62F, 0.10F, 0.82F), 0.86F);
    private static final DustParticleOptions TETHER_SHIELD_CORE = new DustParticleOptions(
            new Vector3f(0.16F, 0.02F, 0.24F), 0.64F);
    private static final DustParticleOptions TETHER_LINK_DUST = new DustParticleOptions(
            new Vector3f(0.58F, 0.10F, 0.70F), 0.48F);
    /**
     * Highlight dust for warning accents on shields, arcs and rings, and for a link stretched past
     * the warning fraction.
     */
    private static final DustParticleOptions TETHER_STRETCH_DUST = new DustParticleOptions(
            new Vector3f(0.95F, 0.48F, 1.00F), 0.72F);
    private static final DustParticleOptions TETHER_SNAP_DUST = new DustParticleOptions(
            new Vector3f(0.98F, 0.78F, 1.00F), 0.60F);
    /**
     * Shield ring heights as fractions of the target's height: three rings for the anchoring
     * burst, two while the tether is active.
     */
    private static final double[] HEAVY_SHIELD_Y_FRACTIONS = { 0.20D, 0.55D, 0.88D };
    private static final double[] ACTIVE_SHIELD_Y_FRACTIONS = { 0.28D, 0.72D };

    /**
     * Cancelling with SUCCESS stops the normal interaction only when tryAnchorTether reports that
     * it consumed the click.
     */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (tryAnchorTether(event.getEntity(), event.getTarget(), event.getHand())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    /**
     * Position-specific interactions take the same route, so either event path reaches the same
     * tether logic.
     */
    @SubscribeEvent
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (tryAnchorTether(event.getEntity(), event.getTarget(), event.getHand())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    /**
     * Returns true only when the player carries the teleport capability and the target passed
     * every filter, even if the capability then refuses the tether with a message. Each earlier
     * guard returns false and leaves the interaction to proceed normally.
     */
    private static boolean tryAnchorTether(Entity playerEntity, Entity target, InteractionHand hand) {
        // Interaction events fire once per hand, so accepting only the main hand keeps a single
        // click from being processed twice.
        if (hand != InteractionHand.MAIN_HAND) return false;
        if (!(playerEntity instanceof ServerPlayer player)) return false;
        if (player.m_9236_().m_5776_()) return false;
        if (!player.m_6144_()) return false;

        // The resolver separates the living body to bind from the entity actually clicked: range
        // is checked against the contact entity, while the living target is what gets bound.
        var resolved = PassengerTetherTargetResolver.resolve(target).orElse(null);
        if (resolved == null) return false;
        LivingEntity livingTarget = resolved.target();
        Entity contactTarget = resolved.contact();
        // Refuses the player themself, armor stands, and bodies that are removed or not alive.
        if (livingTarget == player) return false;
        if (livingTarget instanceof ArmorStand) return false;
        if (livingTarget.m_213877_() || !livingTarget.m_6084_()) return false;
        if (livingTarget.m_5833_()) return false;
        if (contactTarget.m_213877_()) return false;
        if (!PassengerTetherRules.isWithinBodyRange(player, contactTarget, TETHER_CONFIRM_RANGE_SQ)) return false;

        // Set once the capability is present, so the interaction is consumed even when refused
        boolean[] handled = { false };
        player.getCapability(TeleportCapabilityProvider.TELEPORT_CAP).ifPresent(cap -> {
            handled[0] = true;
            if (!cap.isUnlocked()) {
                player.m_5661_(Component.m_237113_("Brimstep dormant: use a Dimensional Lens first."), true);
                return;
            }
            if (cap.isOverloaded()) {
                player.m_5661_(Component.m_237113_("The fold is torn open."), true);
                return;
            }
            // Inside the Void Foyer only bodies that the engine approves can be tethered; outside
            // it, captured bodies are refused because they belong to another layer.
            if (cap.isVoidFoyerActive()) {
                if (!VoidFoyerEngine.canUseFoyerReleaseTether(player, livingTarget)) {
                    player.m_5661_(Component.m_237113_("Only your captured Foyer mobs can be tethered here."), true);
                    return;
                }
            } else if (VoidFoyerLayer.isCaptured(livingTarget)) {
                player.m_5661_(Component.m_237113_("That body is not in this layer."), true);
                return;
            }

            // bindPassenger returns the tether count after binding, which is shown as n/4. The
            // whole capability is then serialized and sent so the client sees the new slot.
            int tetherCount = cap.bindPassenger(livingTarget.m_20148_());
            ModNetworking.sendToPlayer(new ClientboundTeleportSyncPacket(cap.serializeNBT()), player);
            playTetherFx(player.m_284548_(), player, livingTarget);
            String name = livingTarget.m_5446_().getString();
            player.m_5661_(Component.m_237113_(
                    "Tether anchored: " + name + " (" + tetherCount + "/4, 10s)"), true);
            // A tethered player also gets their own action-bar notice.
            if (livingTarget instanceof ServerPlayer passengerPlayer) {
                passengerPlayer.m_5661_(Component.m_237113_("Spatial tether anchored."), true);
            }
        });
        return handled[0];
    }

    /**
     * One-shot anchoring burst at the player anchor and the target's core, at 55% of its height.
     * The shield is drawn heavy with stretch 0 and the full tether duration as ticks left,
     * followed by a heavy link and two sounds.
     */
    private static void playTetherFx(ServerLevel level, ServerPlayer player, LivingEntity target) {
        Vec3 from = getVisiblePlayerAnchor(player);
        Vec3 targetCore = target.m_20182_().m_82520_(0, target.m_20206_() * 0.55D, 0);

        level.m_8767_(ModParticles.RIFT_SPARK.get(), from.f_82479_, from.f_82480_, from.f_82481_, 4, 0.05, 0.05, 0.05, 0.012);
        spawnTargetShield(level, target, 1.0D, true, 0.0D, TeleportCapability.PASSENGER_TETHER_DURATION);
        spawnConnectionPulse(level, player, target, 1.0D, 0.0D, true);
        level.m_8767_(ParticleTypes.f_123789_, targetCore.f_82479_, targetCore.f_82480_, targetCore.f_82481_, 14, 0.20, 0.36, 0.20, 0.055);
        level.m_6263_(null, targetCore.f_82479_, targetCore.f_82480_, targetCore.f_82481_, SoundEvents.f_144243_, SoundSource.PLAYERS, 0.42F, 1.65F);
        level.m_6263_(null, targetCore.f_82479_, targetCore.f_82480_, targetCore.f_82481_, SoundEvents.f_12376_, SoundSource.PLAYERS, 0.18F, 1.85F);
    }

    /**
     * An empty slot is skipped. A slot whose body is missing, dead, removed, non-living or past
     * the stretch range is cleared with snap effects where possible. A live body gets shield and
     * link effects scaled by its age and stretch.
     */
    public static void playActiveTetherFx(ServerPlayer player, TeleportCapability cap) {
        if (!cap.hasPassenger()) return;
        ServerLevel level = player.m_284548_();
        // With an interval of 2 this returns on odd game ticks, so clearing and syncing also
        // happen only on even ticks.
        if (player.m_284548_().m_46467_() % ACTIVE_TETHER_FX_INTERVAL != 0) return;
        boolean clearedAny = false;
        boolean stretchedAny = false;
        for (int i = 0; i < TeleportCapability.MAX_PASSENGER_TETHERS; i++) {
            UUID passengerUuid = cap.getBoundPassenger(i);
            if (passengerUuid == null) continue;
            Entity target = level.m_8791_(passengerUuid);
            // A UUID that no longer resolves in this level is cleared without snap effects, since
            // there is no position to draw to. A resolved but dead, removed or non-living entity
            // still snaps.
            if (!(target instanceof LivingEntity livingTarget && !target.m_213877_() && target.m_6084_())) {
                if (target != null) {
                    playTetherSnapFx(level, player, target);
                }
                cap.clearPassengerAt(i);
                clearedAny = true;
                continue;
            }
            // Going out of range clears the slot and sets stretchedAny, which selects the
            // "stretched" message over the "lost" one.
            if (!PassengerTetherRules.isWithinBodyRange(player, target, TeleportCapability.PASSENGER_TETHER_STRETCH_RANGE_SQ)) {
                playTetherSnapFx(level, player, target);
                cap.clearPassengerAt(i);
                clearedAny = true;
                stretchedAny = true;
                continue;
            }
            int ticksLeft = cap.getPassengerTetherTicks(i);
            // age runs from 0 at anchoring to 1 at expiry, and intensity peaks mid-life. At half
            // the duration, age is 0.5 and intensity is 0.62 + 0.38 = 1.0; at either end it is
            // 0.62.
            double age = 1.0D - (ticksLeft / (double) TeleportCapability.PASSENGER_TETHER_DURATION);
            double intensity = 0.62D + Math.sin(age * Math.PI) * 0.38D;
            double stretch = PassengerTetherRules.stretchFraction(player, target, TeleportCapability.PASSENGER_TETHER_STRETCH_RANGE);
            spawnTargetShield(level, livingTarget, intensity, false, stretch, ticksLeft);
            spawnConnectionPulse(level, player, livingTarget, intensity, stretch, false);
            // Uses the same warning condition as spawnTargetShield, so the extra ring appears
            // exactly when the shield is in its warning form.
            if (stretch >= TETHER_STRETCH_WARNING || ticksLeft <= TETHER_EXPIRY_WARNING_TICKS) {
                spawnTetherWarningFx(level, livingTarget, stretch, ticksLeft);
            }
        }
        // Sends one sync and one message per pass, however many slots were cleared.
        if (clearedAny) {
            ModNetworking.sendToPlayer(new ClientboundTeleportSyncPacket(cap.serializeNBT()), player);
            player.m_5661_(Component.m_237113_(stretchedAny ? "A tether stretched too thin." : "A tether was lost."), true);
        }
    }

    /**
     * Puts the anchor 0.48 ahead along the normalized look vector from m_146892_ and 0.10 lower,
     * so effects leave from in front of the player. A near-zero look vector falls back to +Z.
     */
    private static Vec3 getVisiblePlayerAnchor(ServerPlayer player) {
        Vec3 look = player.m_20154_();
        if (look.m_82556_() <= 0.00001D) {
            look = new Vec3(0.0D, 0.0D, 1.0D);
        } else {
            look = look.m_82541_();
        }

        return player.m_146892_()
                .m_82549_(look.m_82490_(0.48D))
                .m_82520_(0.0D, -0.10D, 0.0D);
    }

    /**
     * Traces dust from the player anchor to 55% of the target's height, then bursts particles and
     * plays a sound at that end point; a null target draws nothing.
     */
    public static void playTetherSnapFx(ServerLevel level, ServerPlayer player, Entity target) {
        if (target == null) {
            return;
        }

        Vec3 from = getVisiblePlayerAnchor(player);
        Vec3 to = target.m_20182_().m_82520_(0, target.m_20206_() * 0.55D, 0);
        Vec3 line = to.m_82546_(from);
        // One sample per 2.5 blocks, clamped to the range 4 to 10: a 12-block line gives 4 and a
        // 30-block line gives 10. The loop is inclusive, so both ends get dust, and every second
        // point adds an extra particle.
        int samples = Math.max(4, Math.min(10, (int) (line.m_82553_() / 2.5D)));
        for (int i = 0; i <= samples; i++) {
            double t = samples == 0 ? 0.0D : i / (double) samples;
            Vec3 pos = from.m_82549_(line.m_82490_(t));
            level.m_8767_(TETHER_SNAP_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.025D, 0.025D, 0.025D, 0.0D);
            if (i % 2 == 0) {
                level.m_8767_(ParticleTypes.f_123789_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.035D, 0.035D, 0.035D, 0.035D);
            }
        }

        level.m_8767_(TETHER_SNAP_DUST, to.f_82479_, to.f_82480_, to.f_82481_, 14, 0.18D, 0.24D, 0.18D, 0.0D);
        level.m_8767_(ParticleTypes.f_123759_, to.f_82479_, to.f_82480_, to.f_82481_, 8, 0.16D, 0.22D, 0.16D, 0.02D);
        level.m_6263_(null, to.f_82479_, to.f_82480_, to.f_82481_, SoundEvents.f_144050_, SoundSource.PLAYERS, 0.32F, 1.55F);
    }

    /**
     * Draws rings at the chosen height fractions, two rotating vertical arcs and a core spark. The
     * warning form uses more samples, a larger pulse and stretch-dust accents.
     */
    private static void spawnTargetShield(ServerLevel level, LivingEntity target, double intensity, boolean heavy, double stretch, int ticksLeft) {
        // The radius has a floor of 0.48 and the height a floor of 0.90, so small bodies still get
        // a visible shield; a width of 0.6 gives 0.6*0.78+0.18 = 0.648.
        double radius = Math.max(0.48D, target.m_20205_() * 0.78D + 0.18D);
        double height = Math.max(0.90D, target.m_20206_());
        double phase = level.m_46467_() * 0.34D;
        boolean warning = stretch >= TETHER_STRETCH_WARNING || ticksLeft <= TETHER_EXPIRY_WARNING_TICKS;
        // Heavy rings get 24 points, warning rings 14, and others 10.
        int ringSamples = heavy ? 24 : (warning ? 14 : 10);

        double[] yFractions = heavy ? HEAVY_SHIELD_Y_FRACTIONS : ACTIVE_SHIELD_Y_FRACTIONS;
        for (int ring = 0; ring < yFractions.length; ring++) {
            double y = target.m_20186_() + height * yFractions[ring];
            // Each ring pulses with a 1.7-radian phase offset from the previous ring; the
            // amplitude is 0.15 in warning and 0.08 otherwise, scaled by intensity.
            double ringPulse = 1.0D + Math.sin(phase + ring * 1.7D) * (warning ? 0.15D : 0.08D) * intensity;
            double ringRadius = radius * ringPulse;

            for (int i = 0; i < ringSamples; i++) {
                // Even rings rotate one way at 0.26 and odd rings the other way at 0.18, relative
                // to phase.
                double angle = (Math.PI * 2.0D * i / ringSamples) + phase * (ring % 2 == 0 ? 0.26D : -0.18D);
                double x = target.m_20185_() + Math.cos(angle) * ringRadius;
                double z = target.m_20189_() + Math.sin(angle) * ringRadius;
                // In warning, every fourth point by (i+ring) becomes stretch dust; otherwise every
                // third point is core dust and the rest are edge dust.
                DustParticleOptions dust = warning && ((i + ring) % 4 == 0)
                        ? TETHER_STRETCH_DUST
                        : ((i + ring) % 3 == 0 ? TETHER_SHIELD_CORE : TETHER_SHIELD_EDGE);
                level.m_8767_(dust, x, y, z, heavy ? 2 : 1, 0.010D, 0.018D, 0.010D, 0.0D);
            }
        }

        // Two arcs lie in vertical planes 90 degrees apart that slowly turn with game time. Each
        // sweeps from -0.42π to +0.42π around 53% of height, and starting at i=1 leaves both
        // endpoints undrawn.
        int arcSamples = heavy ? 16 : (warning ? 9 : 6);
        for (int arc = 0; arc < 2; arc++) {
            double plane = phase * 0.18D + arc * Math.PI * 0.5D;
            double planeCos = Math.cos(plane);
            double planeSin = Math.sin(plane);
            for (int i = 1; i < arcSamples; i++) {
                double t = i / (double) arcSamples;
                double angle = -Math.PI * 0.42D + t * Math.PI * 0.84D;
                double lateral = Math.cos(angle) * radius * (0.88D + intensity * 0.10D);
                double y = target.m_20186_() + height * 0.53D + Math.sin(angle) * height * 0.46D;
                double x = target.m_20185_() + planeCos * lateral;
                double z = target.m_20189_() + planeSin * lateral;
                level.m_8767_(warning && (i % 3 == 0) ? TETHER_STRETCH_DUST : TETHER_SHIELD_EDGE, x, y, z, 1, 0.008D, 0.012D, 0.008D, 0.0D);
            }
        }

        Vec3 core = target.m_20182_().m_82520_(0, height * 0.56D, 0);
        // The core spark shows every call when heavy or in warning, and otherwise only on every
        // fourth game tick.
        if (heavy || warning || level.m_46467_() % 4L == 0L) {
            level.m_8767_(ModParticles.RIFT_SPARK.get(), core.f_82479_, core.f_82480_, core.f_82481_, heavy ? 8 : (warning ? 4 : 2),
                    radius * 0.26D, height * 0.20D, radius * 0.26D, warning ? 0.020D : 0.010D);
        }
    }

    /**
     * Runs only on ticks divisible by 6; combined with the even-tick gate in playActiveTetherFx,
     * it appears every sixth tick.
     */
    private static void spawnTetherWarningFx(ServerLevel level, LivingEntity target, double stretch, int ticksLeft) {
        long gameTime = level.m_46467_();
        if (gameTime % 6L != 0L) {
            return;
        }

        double radius = Math.max(0.48D, target.m_20205_() * 0.75D + 0.16D);
        // The ring sits at 82% of the height when the tether is near expiry and at 46% when it is
        // only stretched; it gets 12 points once stretch reaches 0.88.
        double y = target.m_20186_() + target.m_20206_() * (ticksLeft <= TETHER_EXPIRY_WARNING_TICKS ? 0.82D : 0.46D);
        int samples = stretch >= 0.88D ? 12 : 8;
        double phase = gameTime * 0.42D;
        for (int i = 0; i < samples; i++) {
            double angle = phase + i * (Math.PI * 2.0D / samples);
            double x = target.m_20185_() + Math.cos(angle) * radius;
            double z = target.m_20189_() + Math.sin(angle) * radius;
            level.m_8767_(TETHER_STRETCH_DUST, x, y, z, 1, 0.010D, 0.010D, 0.010D, 0.0D);
        }

        // The last 20 ticks add a small burst at the target's core.
        if (ticksLeft <= 20) {
            Vec3 core = target.m_20182_().m_82520_(0, target.m_20206_() * 0.55D, 0);
            level.m_8767_(ParticleTypes.f_123789_, core.f_82479_, core.f_82480_, core.f_82481_, 3, 0.12D, 0.18D, 0.12D, 0.035D);
        }
    }

    /**
     * Heavy links place 8 evenly spaced points; active links place 2 to 5 points that slide along
     * the line with game time.
     */
    private static void spawnConnectionPulse(ServerLevel level, ServerPlayer player, LivingEntity target, double intensity, double stretch, boolean heavy) {
        Vec3 from = getVisiblePlayerAnchor(player);
        Vec3 to = target.m_20182_().m_82520_(0, target.m_20206_() * 0.58D, 0);
        Vec3 line = to.m_82546_(from);
        double length = line.m_82553_();
        // A body closer than 0.35 to the anchor gets no link, which also keeps the division by
        // length away from zero.
        if (length < 0.35D) {
            return;
        }

        Vec3 direction = line.m_82490_(1.0D / length);
        // A length of 9 gives 2 points, 18 gives 4, and 30 gives 6, capped to 5.
        int samples = heavy ? 8 : Math.max(2, Math.min(5, (int) (length / 4.5D)));
        // phase steps through 0 to 0.9 over ten ticks; adding it modulo 1 moves each pulse toward
        // the target and wraps it back to the player.
        double phase = (level.m_46467_() % 10L) / 10.0D;
        DustParticleOptions dust = stretch > TETHER_STRETCH_WARNING ? TETHER_STRETCH_DUST : TETHER_LINK_DUST;
        for (int i = 0; i < samples; i++) {
            double t = heavy ? (i + 1.0D) / (samples + 1.0D) : ((phase + i / (double) samples) % 1.0D);
            // A loose tether only shows the first two pulses
            if (!heavy && i > 1 && stretch < 0.65D) {
                continue;
            }
            Vec3 pos = from.m_82549_(line.m_82490_(t));
            double side = Math.sin(level.m_46467_() * 0.45D + i) * 0.025D * intensity;
            // Rotating the direction 90 degrees in the horizontal plane gives a sideways wobble
            // perpendicular to the link.
            double offsetX = -direction.f_82481_ * side;
            double offsetZ = direction.f_82479_ * side;
            level.m_8767_(dust,
                    pos.f_82479_ + offsetX, pos.f_82480_ + Math.sin(t * Math.PI) * 0.045D, pos.f_82481_ + offsetZ,
                    heavy ? 2 : 1, 0.004D, 0.004D, 0.004D, 0.0D);
        }

        // Strongly stretched links add a burst at the target every sixth tick.
        if (stretch > 0.78D && level.m_46467_() % 6L == 0L) {
            level.m_8767_(ParticleTypes.f_123789_, to.f_82479_, to.f_82480_, to.f_82481_, 4, 0.12D, 0.16D, 0.12D, 0.035D);
        }
    }
}
