/*
 * Client-side look and sound of blink teleports. The spawnPredicted* methods run the local
 * player's departure effects at once. spawnBlinkWake later plays the arrival effects for any
 * player's blink, and plays the departure half too when the blinker is someone else. Departure
 * triggers set a short screen flash, which onClientTick fades at the end of each client tick and
 * renderPressureFlash draws from the previous and current power. Atlas windups take a slot in a
 * fixed pool of eight rings, which the same tick handler plays out. Timestamps shared by all sound
 * helpers soften sounds that stack up in the same few ticks.
 */
package com.yourname.brimstep.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.yourname.brimstep.client.shader.ClientBlinkShaderHandler;
import com.yourname.brimstep.network.ClientboundBlinkWakePacket;
import com.yourname.brimstep.registry.ModParticles;
import com.yourname.brimstep.registry.ModSounds;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "brimstep", value = Dist.CLIENT)
public class BrimstepBamfFx {
    /**
     * Stepping the angle by i * GOLDEN_ANGLE spreads successive particles evenly around a circle
     * with no visible spokes. Every ring and spiral in this class uses it for that reason.
     */
    private static final double GOLDEN_ANGLE = 2.399963229728653D;
    /**
     * Length of the screen flash in client ticks. The power steps 1.0, 0.8, 0.6, 0.4, 0.2, then 0.
     */
    private static final int FLASH_TOTAL_TICKS = 5;
    private static int flashTicksRemaining = 0;
    private static float flashPower = 0.0F;
    private static float prevFlashPower = 0.0F;
    /**
     * Saved by the predicted departures and read back by the standard and chain wakes when the
     * wake belongs to the local player, so the arrival matches the strength of the departure
     * already shown.
     */
    private static float lastLocalBlinkIntensity = 0.0F;
    /**
     * Game-time ticks of the last departure and last arrival sound. With -999 as the start value,
     * the first sound at any non-negative game time is played at full volume.
     */
    private static long lastDepartureSoundTick = -999L;
    private static long lastArrivalSoundTick = -999L;

    private static final int ATLAS_WINDUP_TICKS = 12;
    /**
     * Fixed pool of windup rings. A new windup reuses a free slot, or takes over the active slot
     * closest to finishing.
     */
    private static final AtlasCharge[] ATLAS_CHARGES = new AtlasCharge[8];
    /**
     * Built once and shared by every ring and cue particle instead of being rebuilt on each spawn.
     */
    private static final DustParticleOptions ATLAS_RING_DUST = new DustParticleOptions(new Vector3f(0.18F, 0.04F, 0.28F), 0.72F);
    private static final DustParticleOptions ECHO_GLINT_DUST = new DustParticleOptions(new Vector3f(0.78F, 0.18F, 0.92F), 0.48F);

    static {
        // Fills every slot up front so spawnAtlasWindup and tickAtlasCharges never meet a null
        // entry.
        for (int i = 0; i < ATLAS_CHARGES.length; i++) {
            ATLAS_CHARGES[i] = new AtlasCharge();
        }
    }

    /**
     * A blinkSpeed of 0 gives intensity 0: pitch 0.74, volume 0.34 and the smallest dust cloud.
     */
    public static void spawnPredictedDeparture(Vec3 start, Vec3 target) {
        spawnPredictedDeparture(start, target, 0.0F);
    }

    /**
     * Intensity is blinkSpeed / 2.5 capped at 1. For example, 1.25 gives 0.5, which gives pitch
     * 0.78 and volume 0.37. Only the top end is capped; triggerPressureFlash clamps its own copy
     * to 0..1.
     */
    public static void spawnPredictedDeparture(Vec3 start, Vec3 target, float blinkSpeed) {
        Minecraft mc = Minecraft.m_91087_();
        // Each spawn entry point stops here while there is no client level, so nothing is queued
        // before a world is loaded.
        if (mc.f_91073_ == null) return;
        float intensity = Math.min(1.0F, blinkSpeed / 2.5F);
        lastLocalBlinkIntensity = intensity;
        triggerPressureFlash(intensity);
        ClientBlinkShaderHandler.triggerDeparture(intensity);
        float pitch = 0.74F + intensity * 0.08F;
        float volume = 0.34F + intensity * 0.06F;
        playDepartureSounds(mc.f_91073_, start, intensity, volume, pitch);
        // Departure effects pass force = true because the local player should always see their own
        // blink.
        ClientVoidRipRenderer.spawn(start, ClientVoidRipRenderer.RipType.DEPART, intensity);
        spawnDepartureDust(mc.f_91073_, start, target, true, intensity);
    }

    public static void spawnPredictedChainDeparture(Vec3 start, Vec3 target) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // Stored as 0.42 so that the chain wake that follows works out its local intensity from
        // it: max(0.35, 0.42 * 0.72) = 0.35.
        lastLocalBlinkIntensity = 0.42F;
        triggerPressureFlash(0.25F);
        ClientBlinkShaderHandler.triggerDeparture(0.24F);
        playChainDepartureSounds(mc.f_91073_, start, true);
        ClientVoidRipRenderer.spawn(start, ClientVoidRipRenderer.RipType.DEPART, 0.34F);
        spawnChainDust(mc.f_91073_, start, target, true, false);
    }

    /**
     * Drift puts the ARRIVE rip at the start and the DEPART rip at the end, the reverse of the
     * other styles, and uses collapsing dust on departure.
     */
    public static void spawnPredictedDriftDeparture(Vec3 start, Vec3 target) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        lastLocalBlinkIntensity = 0.18F;
        triggerPressureFlash(0.16F);
        ClientBlinkShaderHandler.triggerDeparture(0.16F);
        playDriftDepartureSounds(mc.f_91073_, start, true);
        ClientVoidRipRenderer.spawn(start, ClientVoidRipRenderer.RipType.ARRIVE, 0.22F);
        spawnDriftDust(mc.f_91073_, start, target, true, true);
    }

    public static void spawnBlinkWake(Vec3 start, Vec3 end, UUID ownerUUID) {
        spawnBlinkWake(start, end, ownerUUID, ClientboundBlinkWakePacket.STYLE_STANDARD);
    }

    /**
     * Dispatches on the packet's style constant. Any value other than chain, drift or atlas gets
     * the standard wake.
     */
    public static void spawnBlinkWake(Vec3 start, Vec3 end, UUID ownerUUID, int wakeStyle) {
        if (wakeStyle == ClientboundBlinkWakePacket.STYLE_CHAIN) {
            spawnChainBlinkWake(start, end, ownerUUID);
            return;
        }
        if (wakeStyle == ClientboundBlinkWakePacket.STYLE_DRIFT) {
            spawnDriftBlinkWake(start, end, ownerUUID);
            return;
        }
        if (wakeStyle == ClientboundBlinkWakePacket.STYLE_ATLAS) {
            spawnAtlasBlinkWake(start, end, ownerUUID);
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // Decides which half of the effect to play. The local player already saw the departure
        // half from the predicted call, so only remote owners get it here.
        boolean localOwner = mc.f_91074_ != null && ownerUUID.equals(mc.f_91074_.m_20148_());
        ClientGhostTrailRenderer.spawnTrail(start, end);
        double dist = end.m_82554_(start);
        // The pitch boost reaches its 0.06 cap at dist 19.2, and the volume boost reaches its 0.05
        // cap at dist 13. A 16-block hop gets +0.05 pitch and +0.05 volume.
        float arrivalPitchBoost = (float) Math.min(0.06D, dist / 320.0D);
        float arrivalVolumeBoost = (float) Math.min(0.05D, dist / 260.0D);
        // Remote intensity grows with dist up to 0.7. For example, dist 30 gives min(1, 0.5) * 0.7
        // = 0.35, and any dist of 60 or more gives 0.7.
        float intensity = localOwner ? lastLocalBlinkIntensity : (float) Math.min(1.0D, dist / 60.0D) * 0.7F;
        if (!localOwner) {
            // Remote departures use a fixed volume and pitch, unlike the predicted path, which
            // scales them with intensity.
            playDepartureSounds(mc.f_91073_, start, intensity, 0.28F, 0.74F);
            ClientVoidRipRenderer.spawn(start, ClientVoidRipRenderer.RipType.DEPART, intensity);
            spawnDepartureDust(mc.f_91073_, start, end, false, intensity);
        }
        playArrivalSounds(mc.f_91073_, end, intensity, (localOwner ? 0.38F : 0.30F) + arrivalVolumeBoost, 0.62F + arrivalPitchBoost);
        // Only the local player's screen shader reacts to the arrival.
        if (localOwner) ClientBlinkShaderHandler.triggerArrival(intensity);
        ClientVoidRipRenderer.spawn(end, ClientVoidRipRenderer.RipType.ARRIVE, intensity);
        spawnArrivalDust(mc.f_91073_, end, start, localOwner, intensity);
        spawnPathTendrils(mc.f_91073_, start, end, intensity);
        // Stitches are left out for the local player, whose view of the path is already busy with
        // the predicted effects.
        if (!localOwner) spawnPathStitches(mc.f_91073_, start, end, false);
    }

    /**
     * Runs as a reverse pulse: dust collapses inward at the start and bursts outward at the end,
     * with a thread drawn from end back to start.
     */
    private static void spawnDriftBlinkWake(Vec3 start, Vec3 end, UUID ownerUUID) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        boolean localOwner = mc.f_91074_ != null && ownerUUID.equals(mc.f_91074_.m_20148_());
        ClientGhostTrailRenderer.spawnDriftTrail(start, end);
        if (!localOwner) {
            playDriftDepartureSounds(mc.f_91073_, start, false);
            ClientVoidRipRenderer.spawn(start, ClientVoidRipRenderer.RipType.ARRIVE, 0.24F);
            spawnDriftDust(mc.f_91073_, start, end, false, true);
        }
        playDriftArrivalSounds(mc.f_91073_, end, localOwner);
        if (localOwner) ClientBlinkShaderHandler.triggerArrival(0.16F);
        ClientVoidRipRenderer.spawn(end, ClientVoidRipRenderer.RipType.DEPART, 0.30F);
        // The arrival burst is forced only for the local owner. Remote arrivals go through the
        // unforced particle path.
        spawnDriftDust(mc.f_91073_, end, start, localOwner, false);
        spawnChainThread(mc.f_91073_, end, start, localOwner, 0.30F);
    }

    /**
     * The heaviest style. It has a fixed arrival rip of 1.0, a stronger local shader kick and
     * stitches for every owner.
     */
    private static void spawnAtlasBlinkWake(Vec3 start, Vec3 end, UUID ownerUUID) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        boolean localOwner = mc.f_91074_ != null && ownerUUID.equals(mc.f_91074_.m_20148_());
        double dist = start.m_82554_(end);
        // Intensity starts at 0.72 and rises with dist to a cap of 1.0 at dist 134.4. For example,
        // dist 48 gives 0.72 + 0.1 = 0.82.
        float intensity = 0.72F + (float) Math.min(0.28D, dist / 480.0D);
        ClientGhostTrailRenderer.spawnTrail(start, end);
        if (!localOwner) {
            playDepartureSounds(mc.f_91073_, start, intensity, 0.36F, 0.68F);
            ClientVoidRipRenderer.spawn(start, ClientVoidRipRenderer.RipType.DEPART, intensity);
            spawnDepartureDust(mc.f_91073_, start, end, false, intensity);
        }
        playArrivalSounds(mc.f_91073_, end, intensity, localOwner ? 0.46F : 0.38F, 0.54F);
        if (localOwner) ClientBlinkShaderHandler.triggerArrival(0.46F);
        ClientVoidRipRenderer.spawn(end, ClientVoidRipRenderer.RipType.ARRIVE, 1.0F);
        spawnArrivalDust(mc.f_91073_, end, start, localOwner, intensity);
        spawnPathTendrils(mc.f_91073_, start, end, intensity);
        spawnPathStitches(mc.f_91073_, start, end, localOwner);
    }

    private static void spawnChainBlinkWake(Vec3 start, Vec3 end, UUID ownerUUID) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        boolean localOwner = mc.f_91074_ != null && ownerUUID.equals(mc.f_91074_.m_20148_());
        double dist = end.m_82554_(start);
        // Local: at least 0.35, or 0.72 of the predicted intensity. For example, 1.0 gives 0.72.
        // Remote: 0.24 + dist/180 capped at 0.55, so dist 18 gives 0.34 and the cap is reached at
        // dist 55.8.
        float intensity = localOwner ? Math.max(0.35F, lastLocalBlinkIntensity * 0.72F) : (float) Math.min(0.55D, 0.24D + dist / 180.0D);
        ClientGhostTrailRenderer.spawnTrail(start, end);
        if (!localOwner) {
            playChainDepartureSounds(mc.f_91073_, start, false);
            ClientVoidRipRenderer.spawn(start, ClientVoidRipRenderer.RipType.DEPART, intensity * 0.72F);
            spawnChainDust(mc.f_91073_, start, end, false, false);
        }
        playChainArrivalSounds(mc.f_91073_, end, intensity);
        if (localOwner) ClientBlinkShaderHandler.triggerArrival(0.22F);
        ClientVoidRipRenderer.spawn(end, ClientVoidRipRenderer.RipType.ARRIVE, intensity * 0.86F);
        spawnChainDust(mc.f_91073_, end, start, localOwner, true);
        // Unlike the drift wake, the thread here runs from start to end and scales its radius with
        // intensity.
        spawnChainThread(mc.f_91073_, start, end, localOwner, intensity);
    }

    /**
     * Plays three layers at chest height and lower. All three are scaled by the shared departure
     * stack factor, so blinks in quick succession do not pile up in loudness.
     */
    private static void playDepartureSounds(ClientLevel level, Vec3 pos, float intensity, float baseVolume, float basePitch) {
        // The call also stamps the current tick as the latest departure, so every sound helper
        // must call it once per effect, not once per layer.
        float stackScale = soundStackScale(level, true);
        level.m_7785_(pos.f_82479_, pos.f_82480_ + 1.0D, pos.f_82481_, ModSounds.TELEPORT_DEPART.get(), SoundSource.PLAYERS, baseVolume * stackScale, basePitch, false);
        // Higher intensity makes the crackle louder and slightly lower. At 1.0: volume 0.043,
        // pitch 0.55.
        level.m_7785_(pos.f_82479_, pos.f_82480_ + 1.0D, pos.f_82481_, ModSounds.VOID_CRACKLE.get(), SoundSource.PLAYERS, (0.025F + intensity * 0.018F) * stackScale, 0.58F - intensity * 0.03F, false);
        level.m_7785_(pos.f_82479_, pos.f_82480_ + 0.5D, pos.f_82481_, ModSounds.VOID_SETTLE_HISS.get(), SoundSource.PLAYERS, 0.020F * stackScale, 0.58F, false);
    }

    /**
     * Chain departures are short and bright, with a fixed pitch. Remote owners are cut to 78%
     * volume.
     */
    private static void playChainDepartureSounds(ClientLevel level, Vec3 pos, boolean localOwner) {
        float stackScale = soundStackScale(level, true);
        float localScale = localOwner ? 1.0F : 0.78F;
        level.m_7785_(pos.f_82479_, pos.f_82480_ + 1.0D, pos.f_82481_, ModSounds.TELEPORT_DEPART.get(), SoundSource.PLAYERS, 0.18F * stackScale * localScale, 0.92F, false);
        level.m_7785_(pos.f_82479_, pos.f_82480_ + 1.0D, pos.f_82481_, ModSounds.VOID_CRACKLE.get(), SoundSource.PLAYERS, 0.04F * stackScale * localScale, 0.76F, false);
    }

    /**
     * Uses the arrival timestamp, which is kept apart from departures so one blink's departure
     * does not soften its own arrival.
     */
    private static void playArrivalSounds(ClientLevel level, Vec3 pos, float intensity, float baseVolume, float basePitch) {
        float stackScale = soundStackScale(level, false);
        level.m_7785_(pos.f_82479_, pos.f_82480_ + 1.0D, pos.f_82481_, ModSounds.TELEPORT_ARRIVE.get(), SoundSource.PLAYERS, baseVolume * stackScale, basePitch, false);
        // The thud deepens with intensity. At 1.0: volume 0.095, pitch 0.43.
        level.m_7785_(pos.f_82479_, pos.f_82480_ + 1.0D, pos.f_82481_, ModSounds.ARRIVAL_THUD.get(), SoundSource.PLAYERS, (0.060F + intensity * 0.035F) * stackScale, 0.46F - intensity * 0.03F, false);
    }

    /**
     * Only the volume follows intensity here. Both pitches are fixed.
     */
    private static void playChainArrivalSounds(ClientLevel level, Vec3 pos, float intensity) {
        float stackScale = soundStackScale(level, false);
        level.m_7785_(pos.f_82479_, pos.f_82480_ + 1.0D, pos.f_82481_, ModSounds.TELEPORT_ARRIVE.get(), SoundSource.PLAYERS, (0.18F + intensity * 0.035F) * stackScale, 0.72F, false);
        level.m_7785_(pos.f_82479_, pos.f_82480_ + 1.0D, pos.f_82481_, ModSounds.VOID_CRACKLE.get(), SoundSource.PLAYERS, (0.03F + intensity * 0.012F) * stackScale, 0.82F, false);
    }

    /**
     * Drift leads with a low hiss instead of the crackle. Remote owners are scaled by 0.78 as in
     * the chain style.
     */
    private static void playDriftDepartureSounds(ClientLevel level, Vec3 pos, boolean localOwner) {
        float stackScale = soundStackScale(level, true);
        float ownerScale = localOwner ? 1.0F : 0.78F;
        level.m_7785_(pos.f_82479_, pos.f_82480_ + 1.0D, pos.f_82481_, ModSounds.VOID_SETTLE_HISS.get(), SoundSource.PLAYERS, 0.07F * stackScale * ownerScale, 0.42F, false);
        level.m_7785_(pos.f_82479_, pos.f_82480_ + 1.0D, pos.f_82481_, ModSounds.TELEPORT_DEPART.get(), SoundSource.PLAYERS, 0.16F * stackScale * ownerScale, 0.58F, false);
    }

    private static void playDriftArrivalSounds(ClientLevel level, Vec3 pos, boolean localOwner) {
        float stackScale = soundStackScale(level, false);
        float ownerScale = localOwner ? 1.0F : 0.78F;
        level.m_7785_(pos.f_82479_, pos.f_82480_ + 1.0D, pos.f_82481_, ModSounds.TELEPORT_ARRIVE.get(), SoundSource.PLAYERS, 0.18F * stackScale * ownerScale, 0.52F, false);
        level.m_7785_(pos.f_82479_, pos.f_82480_ + 1.0D, pos.f_82481_, ModSounds.VOID_CRACKLE.get(), SoundSource.PLAYERS, 0.018F * stackScale * ownerScale, 0.48F, false);
    }

    /**
     * Returns a volume factor from how recently the same kind of sound last played, and records
     * the current game time as the new last tick.
     */
    private static float soundStackScale(ClientLevel level, boolean departure) {
        long now = level.m_46467_();
        long previous = departure ? lastDepartureSoundTick : lastArrivalSoundTick;
        if (departure) lastDepartureSoundTick = now; else lastArrivalSoundTick = now;
        // Since the stamp is updated on every call, a run of blinks two ticks apart stays at 0.42
        // for as long as it lasts.
        long elapsed = now - previous;
        // Within 2 ticks: 0.42. Within 3 to 5 ticks: 0.68. Otherwise full volume.
        if (elapsed <= 2L) return 0.42F;
        if (elapsed <= 5L) return 0.68F;
        return 1.0F;
    }

    /**
     * Bursts a body-shaped cloud of smoke at pos, smeared toward target, then adds ash motes and
     * one or two sparks. force is passed straight through to every particle.
     */
    private static void spawnDepartureDust(ClientLevel level, Vec3 pos, Vec3 target, boolean force, float intensity) {
        RandomSource random = level.f_46441_;
        // dirX and dirZ are the horizontal parts of the unit path vector. A mostly vertical hop
        // gives small values, and a path shorter than 0.0001 leaves them at 0, so no smear is
        // added.
        Vec3 path = target.m_82546_(pos);
        double length = path.m_82553_();
        double dirX = 0.0D;
        double dirZ = 0.0D;
        if (length > 0.0001D) {
            dirX = path.f_82479_ / length;
            dirZ = path.f_82481_ / length;
        }

        // Particle counts and sizes grow with intensity. At 0: 60 smoke and 7 motes. At 1: 74
        // smoke and 8 motes.
        float countScale = 0.94F + 0.22F * intensity;
        float sizeScale = 1.02F + 0.16F * intensity;
        double bodyCenterY = pos.f_82480_ + 1.02D;
        int smokeCount = Math.round(64.0F * countScale);
        for (int i = 0; i < smokeCount; i++) {
            double angle = i * GOLDEN_ANGLE + randomSigned(random, 0.28D);
            double height = 0.10D + random.m_188500_() * 2.02D;
            double y = pos.f_82480_ + height;
            // bodyWeight is 1 at the body centre (pos.y + 1.02) and falls to 0 at 1.12 above or
            // below it. The torso width therefore runs from 0.54 in the middle to 0.18 at the
            // ends, which gives a person-shaped column.
            double centeredHeight = Math.abs((y - bodyCenterY) / 1.12D);
            double bodyWeight = 1.0D - Math.min(1.0D, centeredHeight);
            double torsoWidth = 0.18D + bodyWeight * 0.36D;
            // Raising the random draw to the power 0.62 pushes radii toward the outer edge, which
            // gives a fuller silhouette than a uniform draw would.
            double radius = (0.040D + Math.pow(random.m_188500_(), 0.62D) * torsoWidth) * sizeScale;
            double ox = Math.cos(angle) * radius;
            double oz = Math.sin(angle) * radius;
            // Particles move up or down away from the body centre, so the cloud swells in height
            // as well as width.
            double verticalFromCore = (y - bodyCenterY) * (0.10D + random.m_188500_() * 0.08D);
            double burst = (0.24D + random.m_188500_() * 0.22D + intensity * 0.055D) * sizeScale;
            // About 42% of particles get a strong push along the travel direction, and the rest a
            // small fixed one, which gives the burst a streak toward the target.
            double pathSmear = random.m_188500_() < 0.42D ? (0.12D + random.m_188500_() * 0.20D) : 0.035D;
            double outX = Math.cos(angle) * burst + dirX * pathSmear;
            double outZ = Math.sin(angle) * burst + dirZ * pathSmear;
            addParticle(level, (ParticleOptions) ModParticles.BAMF_DEPART_DUST.get(), force,
                    pos.f_82479_ + ox, y, pos.f_82481_ + oz,
                    outX, verticalFromCore + randomSigned(random, 0.045D), outZ);
        }

        int moteCount = Math.round(7.0F * countScale);
        for (int i = 0; i < moteCount; i++) {
            // Motes use a fixed angle offset with no jitter, so only their radius and height vary.
            double angle = i * GOLDEN_ANGLE + 1.3D;
            double r = (0.24D + random.m_188500_() * 0.72D) * sizeScale;
            addParticle(level, (ParticleOptions) ModParticles.ASH_MOTE.get(), force,
                    pos.f_82479_ + Math.cos(angle) * r,
                    pos.f_82480_ + 0.30D + random.m_188500_() * 1.75D,
                    pos.f_82481_ + Math.sin(angle) * r,
                    Math.cos(angle) * 0.032D, randomSigned(random, 0.018D), Math.sin(angle) * 0.032D);
        }

        // A second spark appears only above intensity 0.55.
        int sparkCount = intensity > 0.55F ? 2 : 1;
        for (int i = 0; i < sparkCount; i++) {
            double angle = i * GOLDEN_ANGLE;
            addParticle(level, (ParticleOptions) ModParticles.RIFT_SPARK.get(), force,
                    pos.f_82479_, bodyCenterY, pos.f_82481_,
                    Math.cos(angle) * 0.075D, 0.010D, Math.sin(angle) * 0.075D);
        }
    }

    /**
     * A lighter, narrower version of the body burst: 30 arrival-dust particles or 24
     * departure-dust particles, plus three sparks at chest height. Departures lean harder along
     * the path (0.11) than arrivals (0.05).
     */
    private static void spawnChainDust(ClientLevel level, Vec3 pos, Vec3 target, boolean force, boolean arrival) {
        RandomSource random = level.f_46441_;
        Vec3 path = target.m_82546_(pos);
        double length = path.m_82553_();
        double dirX = 0.0D;
        double dirZ = 0.0D;
        if (length > 0.0001D) {
            dirX = path.f_82479_ / length;
            dirZ = path.f_82481_ / length;
        }
        double bodyCenterY = pos.f_82480_ + 0.98D;
        int smokeCount = arrival ? 30 : 24;
        for (int i = 0; i < smokeCount; i++) {
            double angle = i * GOLDEN_ANGLE + randomSigned(random, 0.32D);
            double height = 0.16D + random.m_188500_() * 1.72D;
            double y = pos.f_82480_ + height;
            double centeredHeight = Math.abs((y - bodyCenterY) / 0.96D);
            double bodyWeight = 1.0D - Math.min(1.0D, centeredHeight);
            // The exponent 0.78 is less outward-biased than the 0.62 used for the full departure,
            // so the chain cloud stays tighter.
            double radius = 0.035D + Math.pow(random.m_188500_(), 0.78D) * (0.18D + bodyWeight * 0.25D);
            double burst = arrival ? 0.18D + random.m_188500_() * 0.18D : 0.16D + random.m_188500_() * 0.16D;
            double pathBias = arrival ? 0.05D : 0.11D;
            ParticleOptions particle = arrival ? (ParticleOptions) ModParticles.BAMF_ARRIVE_DUST.get() : (ParticleOptions) ModParticles.BAMF_DEPART_DUST.get();
            addParticle(level, particle, force,
                    pos.f_82479_ + Math.cos(angle) * radius,
                    y,
                    pos.f_82481_ + Math.sin(angle) * radius,
                    Math.cos(angle) * burst + dirX * pathBias,
                    (bodyCenterY - y) * 0.018D + randomSigned(random, 0.026D),
                    Math.sin(angle) * burst + dirZ * pathBias);
        }
        for (int i = 0; i < 3; i++) {
            double angle = i * GOLDEN_ANGLE + randomSigned(random, 0.20D);
            addParticle(level, (ParticleOptions) ModParticles.RIFT_SPARK.get(), force,
                    pos.f_82479_ + Math.cos(angle) * 0.16D,
                    bodyCenterY + randomSigned(random, 0.32D),
                    pos.f_82481_ + Math.sin(angle) * 0.16D,
                    Math.cos(angle) * 0.040D + dirX * 0.03D,
                    randomSigned(random, 0.010D),
                    Math.sin(angle) * 0.040D + dirZ * 0.03D);
        }
    }

    /**
     * Draws a twisted line of tendrils with every fifth one a spark. The points are spaced evenly
     * between start and end, and the endpoints themselves are left out.
     */
    private static void spawnChainThread(ClientLevel level, Vec3 start, Vec3 end, boolean force, float intensity) {
        Vec3 path = end.m_82546_(start);
        double length = path.m_82553_();
        // Paths under 3 blocks get no thread. The direction would be unstable and the points would
        // pile onto the dust cloud.
        if (length < 3.0D) {
            return;
        }
        Vec3 direction = path.m_82541_();
        // One point per 2.8 blocks, clamped to 4..26. A 14-block path gives 5, so 4 particles are
        // drawn, since the loop starts at 1.
        int count = Mth.m_14045_((int) (length / 2.8D), 4, 26);
        RandomSource random = level.f_46441_;
        for (int i = 1; i < count; i++) {
            double f = i / (double) count;
            // The twist adds a length-dependent offset, so threads of different lengths do not all
            // start their spiral at the same angle.
            double twist = i * GOLDEN_ANGLE + length * 0.035D;
            double radius = 0.035D + random.m_188500_() * (0.075D + intensity * 0.040D);
            double x = start.f_82479_ + path.f_82479_ * f + Math.cos(twist) * radius;
            double y = start.f_82480_ + path.f_82480_ * f + 0.92D + randomSigned(random, 0.055D);
            double z = start.f_82481_ + path.f_82481_ * f + Math.sin(twist) * radius;
            ParticleOptions particle = (i % 5 == 0) ?
                    (ParticleOptions) ModParticles.RIFT_SPARK.get() :
                    (ParticleOptions) ModParticles.DARK_TENDRIL.get();
            addParticle(level, particle, force, x, y, z,
                    direction.f_82479_ * 0.018D + randomSigned(random, 0.006D),
                    randomSigned(random, 0.004D),
                    direction.f_82481_ * 0.018D + randomSigned(random, 0.006D));
        }
    }

    /**
     * collapsing = true gives inward (negative) radial velocity and 24 particles. false gives an
     * outward burst of 32. Every fifth smoke particle is a tendril.
     */
    private static void spawnDriftDust(ClientLevel level, Vec3 pos, Vec3 target, boolean force, boolean collapsing) {
        RandomSource random = level.f_46441_;
        Vec3 path = target.m_82546_(pos);
        double length = path.m_82553_();
        double dirX = 0.0D;
        double dirZ = 0.0D;
        if (length > 0.0001D) {
            dirX = path.f_82479_ / length;
            dirZ = path.f_82481_ / length;
        }
        double bodyCenterY = pos.f_82480_ + 0.98D;
        int smokeCount = collapsing ? 24 : 32;
        for (int i = 0; i < smokeCount; i++) {
            double angle = i * GOLDEN_ANGLE + randomSigned(random, 0.28D);
            double height = 0.14D + random.m_188500_() * 1.76D;
            double y = pos.f_82480_ + height;
            double centeredHeight = Math.abs((y - bodyCenterY) / 0.96D);
            double bodyWeight = 1.0D - Math.min(1.0D, centeredHeight);
            double radius = 0.050D + Math.pow(random.m_188500_(), 0.74D) * (0.18D + bodyWeight * 0.28D);
            // Inward pulses run -0.10 to -0.22 and outward ones 0.13 to 0.27 along each particle's
            // angle.
            double pulse = collapsing ? -0.10D - random.m_188500_() * 0.12D : 0.13D + random.m_188500_() * 0.14D;
            double vx = Math.cos(angle) * pulse + dirX * 0.045D;
            double vz = Math.sin(angle) * pulse + dirZ * 0.045D;
            ParticleOptions particle = (i % 5 == 0) ?
                    (ParticleOptions) ModParticles.DARK_TENDRIL.get() :
                    (ParticleOptions) ModParticles.BAMF_DEPART_DUST.get();
            addParticle(level, particle, force,
                    pos.f_82479_ + Math.cos(angle) * radius, y, pos.f_82481_ + Math.sin(angle) * radius,
                    vx, (bodyCenterY - y) * 0.024D + randomSigned(random, 0.018D), vz);
        }
        // Four tendrils sit at 1/8, 3/8, 5/8 and 7/8 of the path and drift back toward pos,
        // against the direction to target.
        for (int i = 0; i < 4; i++) {
            double t = (i + 0.5D) / 4.0D;
            addParticle(level, (ParticleOptions) ModParticles.DARK_TENDRIL.get(), force,
                    pos.f_82479_ + path.f_82479_ * t, pos.f_82480_ + path.f_82480_ * t + 0.92D + randomSigned(random, 0.080D), pos.f_82481_ + path.f_82481_ * t,
                    -dirX * 0.020D + randomSigned(random, 0.004D),
                    randomSigned(random, 0.004D),
                    -dirZ * 0.020D + randomSigned(random, 0.004D));
        }
    }

    /**
     * Arrival cloud at pos. The direction runs from origin to pos, so forwardPunch carries the
     * cloud on in the direction of travel.
     */
    private static void spawnArrivalDust(ClientLevel level, Vec3 pos, Vec3 origin, boolean force, float intensity) {
        RandomSource random = level.f_46441_;
        Vec3 path = pos.m_82546_(origin);
        double length = path.m_82553_();
        double dirX = 0.0D;
        double dirZ = 0.0D;
        if (length > 0.0001D) {
            dirX = path.f_82479_ / length;
            dirZ = path.f_82481_ / length;
        }

        // At intensity 0: 71 smoke, 12 ground dust and 5 motes. At 1: 84, 14 and 6.
        float countScale = 1.02F + 0.18F * intensity;
        float sizeScale = 1.06F + 0.18F * intensity;
        double bodyCenterY = pos.f_82480_ + 0.96D;
        int smokeCount = Math.round(70.0F * countScale);
        for (int i = 0; i < smokeCount; i++) {
            double angle = i * GOLDEN_ANGLE + randomSigned(random, 0.34D);
            double height = 0.06D + random.m_188500_() * 1.95D;
            double y = pos.f_82480_ + height;
            double centeredHeight = Math.abs((y - bodyCenterY) / 1.04D);
            double bodyWeight = 1.0D - Math.min(1.0D, centeredHeight);
            double torsoWidth = 0.16D + bodyWeight * 0.42D;
            double radius = (0.030D + Math.pow(random.m_188500_(), 0.70D) * torsoWidth) * sizeScale;
            double ox = Math.cos(angle) * radius;
            double oz = Math.sin(angle) * radius;
            double burst = (0.20D + random.m_188500_() * 0.24D + intensity * 0.060D) * sizeScale;
            // 55% of particles get the stronger forward push of 0.10 to 0.26, a larger share than
            // the 42% in the departure cloud.
            double forwardPunch = random.m_188500_() < 0.55D ? (0.10D + random.m_188500_() * 0.16D) : 0.035D;
            double outX = Math.cos(angle) * burst + dirX * forwardPunch;
            double outZ = Math.sin(angle) * burst + dirZ * forwardPunch;
            // Particles below the body centre sink. Those above get a random drift. Both are then
            // pulled toward the centre by 0.03 per block of offset.
            double downBias = y < bodyCenterY ? -0.010D - random.m_188500_() * 0.030D : randomSigned(random, 0.035D);
            addParticle(level, (ParticleOptions) ModParticles.BAMF_ARRIVE_DUST.get(), force,
                    pos.f_82479_ + ox,
                    y,
                    pos.f_82481_ + oz,
                    outX, downBias + (bodyCenterY - y) * 0.030D, outZ);
        }

        // A low ring of dust near the feet spreads outward and slightly down, like an impact on
        // the ground.
        int groundDustCount = Math.round(12.0F * countScale);
        for (int i = 0; i < groundDustCount; i++) {
            double angle = i * GOLDEN_ANGLE + randomSigned(random, 0.40D);
            double r = 0.12D + random.m_188500_() * 0.34D;
            double speed = 0.14D + random.m_188500_() * 0.16D;
            addParticle(level, (ParticleOptions) ModParticles.BAMF_ARRIVE_DUST.get(), force,
                    pos.f_82479_ + Math.cos(angle) * r,
                    pos.f_82480_ + 0.08D + random.m_188500_() * 0.24D,
                    pos.f_82481_ + Math.sin(angle) * r,
                    Math.cos(angle) * speed + dirX * 0.055D,
                    -0.015D + random.m_188500_() * 0.018D,
                    Math.sin(angle) * speed + dirZ * 0.055D);
        }

        int moteCount = Math.round(5.0F * countScale);
        for (int i = 0; i < moteCount; i++) {
            double angle = i * GOLDEN_ANGLE + 0.9D;
            double r = (0.20D + random.m_188500_() * 0.82D) * sizeScale;
            addParticle(level, (ParticleOptions) ModParticles.ASH_MOTE.get(), force,
                    pos.f_82479_ + Math.cos(angle) * r,
                    pos.f_82480_ + 0.22D + random.m_188500_() * 1.42D,
                    pos.f_82481_ + Math.sin(angle) * r,
                    Math.cos(angle) * 0.026D, randomSigned(random, 0.012D), Math.sin(angle) * 0.026D);
        }
    }

    /**
     * Spreads unforced tendrils along paths of 8 blocks or more, one for roughly every 4 blocks,
     * scaled by intensity.
     */
    private static void spawnPathTendrils(ClientLevel level, Vec3 start, Vec3 end, float intensity) {
        Vec3 path = end.m_82546_(start);
        double length = path.m_82553_();
        if (length < 8.0D) return;
        // The base count is length/4, clamped to 2..14 and truncated. It is then scaled by 0.55 +
        // 0.75 * intensity and rounded, with at least 2. For example, length 40 at intensity 0.5
        // gives 10 → 9.25 → 9, which is 8 particles.
        int count = (int) Math.min(14.0D, Math.max(2.0D, length / 4.0D));
        count = Math.max(2, Math.round(count * (0.55F + 0.75F * intensity)));
        for (int i = 1; i < count; i++) {
            double f = i / (double) count;
            addParticle(level, (ParticleOptions) ModParticles.DARK_TENDRIL.get(), false,
                    start.f_82479_ + path.f_82479_ * f,
                    start.f_82480_ + path.f_82480_ * f + 0.90D,
                    start.f_82481_ + path.f_82481_ * f,
                    randomSigned(level.f_46441_, 0.010D), 0.004D, randomSigned(level.f_46441_, 0.010D));
        }
    }

    private static void spawnCameraVeil(Minecraft mc, boolean arrival) {
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        ClientLevel level = mc.f_91073_;
        RandomSource random = level.f_46441_;
        Vec3 look = mc.f_91074_.m_20154_().m_82541_();
        Vec3 right = new Vec3(-look.f_82481_, 0.0D, look.f_82479_);
        if (right.m_82556_() < 0.00001D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            right = right.m_82541_();
        }

        Vec3 center = mc.f_91074_.m_146892_().m_82549_(look.m_82490_(arrival ? 0.88D : 0.74D));
        int veilCount = arrival ? 34 : 28;
        for (int i = 0; i < veilCount; i++) {
            double xSpread = randomSigned(random, arrival ? 0.92D : 0.74D);
            double ySpread = randomSigned(random, arrival ? 0.44D : 0.34D);
            double depth = random.m_188500_() * (arrival ? 0.72D : 0.52D);
            Vec3 particlePos = center
                    .m_82549_(right.m_82490_(xSpread))
                    .m_82549_(look.m_82490_(depth))
                    .m_82520_(0.0D, ySpread, 0.0D);
            Vec3 velocity = look.m_82490_(arrival ? -0.030D : 0.038D)
                    .m_82549_(right.m_82490_(-xSpread * (arrival ? 0.022D : 0.016D)))
                    .m_82520_(0.0D, randomSigned(random, 0.018D), 0.0D);
            addParticle(level, (ParticleOptions) ModParticles.VOID_SMOKE.get(), true,
                    particlePos.f_82479_, particlePos.f_82480_, particlePos.f_82481_,
                    velocity.f_82479_, velocity.f_82480_, velocity.f_82481_);
        }

        int ashCount = arrival ? 3 : 2;
        for (int i = 0; i < ashCount; i++) {
            double xSpread = randomSigned(random, 0.55D);
            Vec3 particlePos = center.m_82549_(right.m_82490_(xSpread)).m_82520_(0.0D, randomSigned(random, 0.22D), 0.0D);
            addParticle(level, (ParticleOptions) ModParticles.RIFT_SPARK.get(), true,
                    particlePos.f_82479_, particlePos.f_82480_, particlePos.f_82481_,
                    look.f_82479_ * 0.050D + right.f_82479_ * randomSigned(random, 0.035D),
                    randomSigned(random, 0.018D),
                    look.f_82481_ * 0.050D + right.f_82481_ * randomSigned(random, 0.035D));
        }
    }

    /**
     * Places a few particles on a 0.30 ring around the line from start to end. They alternate
     * smoke and sparks, move slightly outward, and each sits at its own angle.
     */
    private static void spawnPathStitches(ClientLevel level, Vec3 start, Vec3 end, boolean force) {
        Vec3 path = end.m_82546_(start);
        double length = path.m_82553_();
        // Paths under 4 blocks are skipped, which also keeps the normalisation below away from a
        // zero-length vector.
        if (length < 4.0D) return;
        Vec3 direction = path.m_82541_();
        // Picks a helper axis that is not nearly parallel to the direction, so both cross products
        // give a usable perpendicular pair u and v.
        Vec3 arbitrary = Math.abs(direction.f_82479_) < 0.9D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 u = direction.m_82537_(arbitrary).m_82541_();
        Vec3 v = direction.m_82537_(u).m_82541_();
        // One stitch per 16 blocks plus one, at least 2, capped at 7 when forced and 5 otherwise.
        // A 40-block path gives 3, which draws stitches at 1/3 and 2/3.
        int stitchCount = Math.min(force ? 7 : 5, Math.max(2, (int) (length / 16.0D) + 1));
        for (int s = 1; s < stitchCount; s++) {
            double d = length * (s / (double) stitchCount);
            double angle = s * GOLDEN_ANGLE + length * 0.015D;
            double radius = 0.30D;
            double cos = Math.cos(angle) * radius;
            double sin = Math.sin(angle) * radius;
            double ox = u.f_82479_ * cos + v.f_82479_ * sin;
            double oy = u.f_82480_ * cos + v.f_82480_ * sin;
            double oz = u.f_82481_ * cos + v.f_82481_ * sin;
            addParticle(level, (s % 2 == 0) ? (ParticleOptions)ModParticles.RIFT_SPARK.get() : (ParticleOptions)ModParticles.VOID_SMOKE.get(), force,
                    start.f_82479_ + direction.f_82479_ * d + ox,
                    start.f_82480_ + direction.f_82480_ * d + oy,
                    start.f_82481_ + direction.f_82481_ * d + oz,
                    ox * 0.035D, oy * 0.035D, oz * 0.035D);
        }
    }

    /**
     * Advances the screen flash and the windup rings once per client tick.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The event fires in both START and END phases. Acting on END alone keeps the decay at one
        // step per tick.
        if (event.phase != TickEvent.Phase.END) return;
        // Saved before the update so the render call has both this tick's and the previous tick's
        // power to combine with partialTick.
        prevFlashPower = flashPower;
        if (flashTicksRemaining > 0) {
            flashTicksRemaining--;
            // Power falls linearly with the ticks left. With 3 left it is 0.6, and it reaches 0 on
            // the fifth tick after a trigger.
            flashPower = flashTicksRemaining <= 0 ? 0.0F : flashTicksRemaining / (float) FLASH_TOTAL_TICKS;
        } else {
            flashPower = 0.0F;
        }
        tickAtlasCharges();
    }

    /**
     * Draws the flash as a translucent fill over the full screen with thicker bands on all four
     * edges. It does nothing while the power is at or below 0.01.
     */
    public static void renderPressureFlash(GuiGraphics guiGraphics, float partialTick, int screenWidth, int screenHeight) {
        float power = Mth.m_14179_(partialTick, prevFlashPower, flashPower);
        if (power <= 0.01F) return;

        // Blending must be on for the alpha in the fill colours to show. It is switched off again
        // afterwards so later draws are not affected.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // Dark violet wash over the whole screen, with darker bands along the edges.
        float intensity = flashIntensity;
        // Alpha values go into the top byte of each colour. At intensity 1 and full power the body
        // alpha is 46 and the edge alpha 108.
        int bodyAlpha = (int)((28.0F + intensity * 18.0F) * power);
        int edgeAlpha = (int)((72.0F + intensity * 36.0F) * power);
        int black = (bodyAlpha << 24) | 0x09030D;
        int edge = (edgeAlpha << 24) | 0x12001E;
        guiGraphics.m_280509_(0, 0, screenWidth, screenHeight, black);

        // Band thickness follows the shorter screen side and never drops below 3 pixels. A
        // 1080-pixel height at intensity 1 and full power gives 41 pixels. The bands overlap at
        // the corners, so the corners come out darker.
        int edgeSize = Math.max(3, (int)(Math.min(screenWidth, screenHeight) * (0.026F + intensity * 0.012F) * power));
        guiGraphics.m_280509_(0, 0, screenWidth, edgeSize, edge);
        guiGraphics.m_280509_(0, screenHeight - edgeSize, screenWidth, screenHeight, edge);
        guiGraphics.m_280509_(0, 0, edgeSize, screenHeight, edge);
        guiGraphics.m_280509_(screenWidth - edgeSize, 0, screenWidth, screenHeight, edge);

        RenderSystem.disableBlend();
    }

    /**
     * Starts a flash from full power. Setting prevFlashPower to 1 as well keeps the first frame
     * from blending up out of a lower value.
     */
    private static void triggerPressureFlash(float intensity) {
        flashTicksRemaining = FLASH_TOTAL_TICKS;
        prevFlashPower = 1.0F;
        flashPower = 1.0F;
        flashIntensity = Mth.m_14036_(intensity, 0.0F, 1.0F);
    }

    /**
     * Starts a 12-tick ring at origin and plays its start sounds. target is not read.
     */
    public static void spawnAtlasWindup(Vec3 origin, Vec3 target, float intensity) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // Takes the first inactive slot. If the slots checked before it are all active, or none is
        // free, it falls back to the active slot with the fewest ticks left, so when all eight are
        // busy the oldest windup is replaced.
        AtlasCharge slot = ATLAS_CHARGES[0];
        for (AtlasCharge charge : ATLAS_CHARGES) {
            if (!charge.active) {
                slot = charge;
                break;
            }
            if (charge.ticksLeft < slot.ticksLeft) {
                slot = charge;
            }
        }
        slot.active = true;
        slot.x = origin.f_82479_;
        slot.y = origin.f_82480_;
        slot.z = origin.f_82481_;
        slot.ticksLeft = ATLAS_WINDUP_TICKS;
        slot.maxTicks = ATLAS_WINDUP_TICKS;
        slot.intensity = Mth.m_14036_(intensity, 0.0F, 1.0F);
        // A random seed times 100 shifts the ring's starting angle, so overlapping windups do not
        // line up.
        slot.seed = mc.f_91073_.f_46441_.m_188501_() * 100.0F;

        mc.f_91073_.m_7785_(origin.f_82479_, origin.f_82480_ + 0.8D, origin.f_82481_, SoundEvents.f_11737_, SoundSource.PLAYERS, 0.08F + slot.intensity * 0.035F, 0.38F, false);
        mc.f_91073_.m_7785_(origin.f_82479_, origin.f_82480_ + 0.8D, origin.f_82481_, ModSounds.VOID_SETTLE_HISS.get(), SoundSource.PLAYERS, 0.05F, 0.42F, false);
    }

    /**
     * Scatters 3 to 9 unforced particles along the segment from source to destination, moving in
     * its horizontal direction. Every fourth one is a spark.
     */
    public static void spawnWakeSiphonStreamer(Vec3 source, Vec3 destination, float intensity) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        Vec3 path = destination.m_82546_(source);
        double length = path.m_82553_();
        // Segments under 0.75 are skipped. This also keeps the 1/length scale below from blowing
        // up near zero.
        if (length < 0.75D) return;
        Vec3 dir = path.m_82490_(1.0D / length);
        RandomSource random = mc.f_91073_.f_46441_;
        // One particle per 3.5 blocks, clamped to 3..9. A 14-block segment gives 4.
        int count = Mth.m_14045_((int)(length / 3.5D), 3, 9);
        for (int i = 0; i < count; i++) {
            // Each particle falls in the first 55% of its own slice of the segment, so none lands
            // exactly on the destination.
            double t = (i + random.m_188500_() * 0.55D) / count;
            Vec3 pos = source.m_82549_(path.m_82490_(t));
            ParticleOptions particle = (i % 4 == 0) ?
                    (ParticleOptions) ModParticles.RIFT_SPARK.get() :
                    (ParticleOptions) ModParticles.DARK_TENDRIL.get();
            addParticle(mc.f_91073_, particle, false,
                    pos.f_82479_ + randomSigned(random, 0.055D),
                    pos.f_82480_ + 0.20D + randomSigned(random, 0.070D),
                    pos.f_82481_ + randomSigned(random, 0.055D),
                    dir.f_82479_ * (0.050D + intensity * 0.030D),
                    randomSigned(random, 0.006D),
                    dir.f_82481_ * (0.050D + intensity * 0.030D));
        }
    }

    /**
     * Shows a small forced flicker 0.92 in front of the local player's eyes in the direction of
     * threatPos, and plays a quiet crackle at the eye. playerPos is not read.
     */
    public static void spawnDimensionalEchoCue(Vec3 threatPos, Vec3 playerPos, float intensity) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        Vec3 eye = mc.f_91074_.m_146892_();
        Vec3 toThreat = threatPos.m_82546_(eye);
        double distance = toThreat.m_82553_();
        // A threat within 0.25 of the eye is ignored, since its direction cannot be used.
        if (distance < 0.25D) return;
        Vec3 dir = toThreat.m_82490_(1.0D / distance);
        // Horizontal perpendicular to the threat direction. A threat straight above or below gives
        // a zero vector, so the X axis is used instead.
        Vec3 right = new Vec3(-dir.f_82481_, 0.0D, dir.f_82479_);
        if (right.m_82556_() < 0.00001D) right = new Vec3(1.0D, 0.0D, 0.0D); else right = right.m_82541_();
        RandomSource random = mc.f_91073_.f_46441_;
        Vec3 cue = eye.m_82549_(dir.m_82490_(0.92D)).m_82520_(0.0D, -0.10D, 0.0D);
        for (int i = 0; i < 9; i++) {
            double side = randomSigned(random, 0.18D);
            double lift = randomSigned(random, 0.10D);
            Vec3 pos = cue.m_82549_(right.m_82490_(side)).m_82520_(0.0D, lift, 0.0D);
            // Particles 0, 3 and 6 use the glint dust and the other six use sparks. All of them
            // drift slightly back toward the eye and away from the cue's centre line.
            addParticle(mc.f_91073_, (i % 3 == 0) ? ECHO_GLINT_DUST : (ParticleOptions) ModParticles.RIFT_SPARK.get(), true,
                    pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    -dir.f_82479_ * 0.010D + right.f_82479_ * side * 0.018D,
                    randomSigned(random, 0.004D),
                    -dir.f_82481_ * 0.010D + right.f_82481_ * side * 0.018D);
        }
        mc.f_91073_.m_7785_(eye.f_82479_, eye.f_82480_, eye.f_82481_, ModSounds.VOID_CRACKLE.get(), SoundSource.PLAYERS, 0.024F + intensity * 0.012F, 0.46F, false);
    }

    /**
     * Emits every active ring and then counts it down. While there is no level the rings stay
     * frozen with their remaining ticks.
     */
    private static void tickAtlasCharges() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        for (AtlasCharge charge : ATLAS_CHARGES) {
            if (!charge.active) continue;
            // age is taken before the decrement, so a 12-tick ring emits at ages 0 to 11 and then
            // goes inactive.
            int age = charge.maxTicks - charge.ticksLeft;
            emitAtlasCharge(mc.f_91073_, charge, age);
            charge.ticksLeft--;
            if (charge.ticksLeft <= 0) charge.active = false;
        }
    }

    /**
     * Draws one frame of an expanding ring at ground level. The ring grows with ease-out, rotates
     * over time and draws particles toward the centre less and less as it ages.
     */
    private static void emitAtlasCharge(ClientLevel level, AtlasCharge charge, int age) {
        // Dividing by maxTicks - 1 makes progress reach exactly 1 on the last frame (age 11 of
        // 12).
        float progress = Mth.m_14036_(age / (float)Math.max(1, charge.maxTicks - 1), 0.0F, 1.0F);
        // Ease-out: progress 0.5 gives 0.75, so most of the growth happens early.
        float ease = 1.0F - (1.0F - progress) * (1.0F - progress);
        // The radius grows from 0.38 to 2.83 + 0.55 * intensity, which is 3.38 at full intensity.
        double baseRadius = 0.38D + ease * (2.45D + charge.intensity * 0.55D);
        double pull = (1.0D - progress) * 0.020D;
        int samples = 18;
        for (int i = 0; i < samples; i++) {
            // Each frame skips 6 of the 18 points. The skipped set moves with age, so the gaps
            // appear to travel around the ring.
            if ((i + age) % 3 == 1) continue;
            double angle = (Math.PI * 2.0D * i / samples) + charge.seed + age * 0.18D;
            double wobble = Math.sin(age * 0.45D + i) * 0.050D;
            double radius = baseRadius + wobble;
            double x = charge.x + Math.cos(angle) * radius;
            double z = charge.z + Math.sin(angle) * radius;
            double inwardX = (charge.x - x) * pull;
            double inwardZ = (charge.z - z) * pull;
            // Points 0, 5, 10 and 15 use the ring dust when they are not skipped, and the rest are
            // tendrils.
            ParticleOptions particle = (i % 5 == 0) ? ATLAS_RING_DUST : (ParticleOptions) ModParticles.DARK_TENDRIL.get();
            addParticle(level, particle, true, x, charge.y + 0.045D + Math.sin(angle + age * 0.20D) * 0.018D, z, inwardX, 0.004D, inwardZ);
        }
        // In the last three frames (ages 9 to 11 for a 12-tick ring), a short column of three
        // sparks rises from the centre.
        if (age >= charge.maxTicks - 3) {
            for (int i = 0; i < 3; i++) {
                double angle = charge.seed + i * GOLDEN_ANGLE;
                addParticle(level, (ParticleOptions) ModParticles.RIFT_SPARK.get(), true,
                        charge.x, charge.y + 0.18D + i * 0.18D, charge.z,
                        Math.cos(angle) * 0.045D, 0.018D, Math.sin(angle) * 0.045D);
            }
        }
    }

    /**
     * Forced callers pass true and take the first branch, which sends an extra true flag to the
     * level. Everything else takes the plain call.
     */
    private static void addParticle(ClientLevel level, ParticleOptions particle, boolean force,
                                    double x, double y, double z,
                                    double dx, double dy, double dz) {
        if (force) {
            level.m_6485_(particle, true, x, y, z, dx, dy, dz);
        } else {
            level.m_7106_(particle, x, y, z, dx, dy, dz);
        }
    }

    /**
     * Centres the draw on zero and scales it by 2 * amount. A draw of 0.75 with amount 0.2 gives
     * 0.1.
     */
    private static double randomSigned(RandomSource random, double amount) {
        return (random.m_188500_() - 0.5D) * 2.0D * amount;
    }

    /**
     * Strength of the current flash, clamped to 0..1 by triggerPressureFlash and read by
     * renderPressureFlash for alpha and band thickness.
     */
    private static float flashIntensity = 0.0F;

    /**
     * Mutable state for one pooled windup ring. Slots are reused in place and never reallocated.
     */
    private static class AtlasCharge {
        boolean active;
        double x;
        double y;
        double z;
        /**
         * Counts down from maxTicks once per client tick. It is the ring's age that drives its
         * radius and pull.
         */
        int ticksLeft;
        int maxTicks;
        float intensity;
        /**
         * Angle offset in radians added to every point of this ring.
         */
        float seed;
    }
}
