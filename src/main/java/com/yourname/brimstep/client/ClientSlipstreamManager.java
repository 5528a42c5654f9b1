/*
 * Keeps two small fixed-size pools of short-lived line effects between pairs of world points and
 * turns them into particles on each client tick and into translucent line geometry during level
 * rendering. Callers register effects through addSlip and triggerBarrageCollapse; the tick handler
 * counts each effect down, emits particles and frees expired entries, while the render handler
 * draws what remains with partial-tick fading. Each pool is shared by these entry points and
 * guarded by synchronizing on its own array. Slips flagged as owner cues produce particles but are
 * never drawn as lines, other slips are drawn but emit nothing, and a barrage collapse removes
 * matching slips before starting its own ten-tick effect.
 */
package com.yourname.brimstep.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.yourname.brimstep.registry.ModParticles;
import com.yourname.brimstep.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Owns client-only Slipstream cues. Remote viewers get the line fissure,
 * the caster gets subtle dimensional-thread particles, and barrages
 * get a brief collapse-charge flash with a tiny void vent.
 */
@Mod.EventBusSubscriber(modid = "brimstep", value = Dist.CLIENT)
public class ClientSlipstreamManager {
    /**
     * Once all 32 slots hold live slips, a new slip overwrites the slot named by nextSlipSlot.
     */
    private static final int MAX_SLIPS = 32;
    private static final int MAX_COLLAPSES = 12;
    /**
     * Every collapse lives this many ticks, whatever the caller asks for, so progress runs 0 to 1
     * over ten ticks.
     */
    private static final int COLLAPSE_TICKS = 10;

    /**
     * Entries are null when free; a non-null entry with ticksLeft at or below zero also counts as
     * free in addSlip.
     */
    private static final ClientSlip[] SLIPS = new ClientSlip[MAX_SLIPS];
    private static final BarrageCollapse[] COLLAPSES = new BarrageCollapse[MAX_COLLAPSES];

    /**
     * Vector3f holds the dust colour as red, green and blue in 0 to 1, and the float is the
     * particle scale.
     */
    private static final DustParticleOptions OWNER_THREAD_DUST =
            new DustParticleOptions(new Vector3f(1.0f, 0.22f, 0.86f), 0.66f);
    private static final DustParticleOptions OWNER_THREAD_CORE_DUST =
            new DustParticleOptions(new Vector3f(0.42f, 0.03f, 0.36f), 0.48f);
    private static final DustParticleOptions BARRAGE_PASS_DUST =
            new DustParticleOptions(new Vector3f(0.92f, 0.22f, 1.0f), 0.82f);
    private static final DustParticleOptions BARRAGE_CORE_DUST =
            new DustParticleOptions(new Vector3f(0.16f, 0.02f, 0.24f), 0.56f);

    static {
        // Collapses are allocated once here and reused through set, so COLLAPSES never holds null
        // and the loops over it need no null checks.
        for (int i = 0; i < COLLAPSES.length; i++) {
            COLLAPSES[i] = new BarrageCollapse();
        }
    }

    /**
     * Round-robin cursor used only when no free slot exists; it always points just past the slot
     * written most recently.
     */
    private static int nextSlipSlot = 0;

    /**
     * Immutable snapshot of a line, except ticksLeft, which the tick handler decrements under the
     * SLIPS lock.
     */
    public static class ClientSlip {
        public final double startX;
        public final double startY;
        public final double startZ;
        public final double endX;
        public final double endY;
        public final double endZ;
        public final double deltaX;
        public final double deltaY;
        public final double deltaZ;
        public final double length;
        public final double perpendicularX;
        public final double perpendicularZ;
        /**
         * Counted down once per client tick; maxTicks keeps the starting value so age can be
         * computed as maxTicks minus ticksLeft.
         */
        public int ticksLeft;
        public final int maxTicks;
        /**
         * Selects particle-only handling for this slip instead of fissure rendering.
         */
        public final boolean ownerCue;

        public ClientSlip(Vec3 start, Vec3 end, int ticksLeft, boolean ownerCue) {
            this.startX = start.f_82479_;
            this.startY = start.f_82480_;
            this.startZ = start.f_82481_;
            this.endX = end.f_82479_;
            this.endY = end.f_82480_;
            this.endZ = end.f_82481_;
            this.deltaX = end.f_82479_ - start.f_82479_;
            this.deltaY = end.f_82480_ - start.f_82480_;
            this.deltaZ = end.f_82481_ - start.f_82481_;
            this.length = Math.sqrt(this.deltaX * this.deltaX + this.deltaY * this.deltaY + this.deltaZ * this.deltaZ);
            this.ticksLeft = ticksLeft;
            this.maxTicks = ticksLeft;
            this.ownerCue = ownerCue;

            // Horizontal unit vector at right angles to the line in the XZ plane. For a delta of
            // (3, 0, 4), perpLen is 5 and the perpendicular is (-0.8, 0.6). For a vertical or
            // zero-length line it stays zero, so all sideways offsets collapse onto the line.
            double perpLen = Math.sqrt(this.deltaZ * this.deltaZ + this.deltaX * this.deltaX);
            if (perpLen > 1.0e-6) {
                this.perpendicularX = -this.deltaZ / perpLen;
                this.perpendicularZ = this.deltaX / perpLen;
            } else {
                this.perpendicularX = 0.0;
                this.perpendicularZ = 0.0;
            }
        }
    }

    /**
     * Same geometry as ClientSlip but mutable and pooled, plus an active flag and an intensity
     * that scales alpha, segment width and sound volume.
     */
    private static class BarrageCollapse {
        boolean active;
        double startX, startY, startZ;
        double endX, endY, endZ;
        double deltaX, deltaY, deltaZ;
        double length;
        double perpendicularX, perpendicularZ;
        int ticksLeft;
        int maxTicks;
        float intensity;

        /**
         * Overwrites every field, so a reused slot carries nothing over from the effect it
         * replaces.
         */
        void set(Vec3 start, Vec3 end, float intensity) {
            this.active = true;
            this.startX = start.f_82479_;
            this.startY = start.f_82480_;
            this.startZ = start.f_82481_;
            this.endX = end.f_82479_;
            this.endY = end.f_82480_;
            this.endZ = end.f_82481_;
            this.deltaX = end.f_82479_ - start.f_82479_;
            this.deltaY = end.f_82480_ - start.f_82480_;
            this.deltaZ = end.f_82481_ - start.f_82481_;
            this.length = Math.sqrt(this.deltaX * this.deltaX + this.deltaY * this.deltaY + this.deltaZ * this.deltaZ);
            double perpLen = Math.sqrt(this.deltaZ * this.deltaZ + this.deltaX * this.deltaX);
            if (perpLen > 1.0e-6) {
                this.perpendicularX = -this.deltaZ / perpLen;
                this.perpendicularZ = this.deltaX / perpLen;
            } else {
                this.perpendicularX = 0.0;
                this.perpendicularZ = 0.0;
            }
            this.ticksLeft = COLLAPSE_TICKS;
            this.maxTicks = COLLAPSE_TICKS;
            this.intensity = Mth.m_14036_(intensity, 0.0f, 1.0f);
        }
    }

    /**
     * Registers a fissure that is rendered for viewers rather than traced with particles.
     */
    public static void addSlip(Vec3 start, Vec3 end, int ticksLeft) {
        addSlip(start, end, ticksLeft, false);
    }

    /**
     * Prefers the first null or expired slot. If none exists, it overwrites the slot after the
     * last one written, so with a full pool the oldest insertion order is replaced first.
     */
    public static void addSlip(Vec3 start, Vec3 end, int ticksLeft, boolean ownerCue) {
        synchronized (SLIPS) {
            int slot = -1;
            for (int i = 0; i < MAX_SLIPS; i++) {
                ClientSlip slip = SLIPS[i];
                if (slip == null || slip.ticksLeft <= 0) {
                    slot = i;
                    break;
                }
            }
            // Reached only when all 32 slots are live.
            if (slot == -1) slot = nextSlipSlot;
            SLIPS[slot] = new ClientSlip(start, end, ticksLeft, ownerCue);
            // Updated on every insert, not only on overflow, so the next forced overwrite lands
            // after this slot.
            nextSlipSlot = (slot + 1) % MAX_SLIPS;
        }
    }

    /**
     * Clears matching slips first so the fissure does not keep drawing under the collapse, then
     * starts the collapse effect and plays two sounds at the line's midpoint. The two locks are
     * taken one after the other, never nested.
     */
    public static void triggerBarrageCollapse(Vec3 start, Vec3 end, float intensity) {
        synchronized (SLIPS) {
            // Every matching slip is removed, not only the first, and either endpoint order counts
            // as a match.
            for (int i = 0; i < MAX_SLIPS; i++) {
                ClientSlip slip = SLIPS[i];
                if (slip != null && matchesSlip(slip, start, end)) {
                    SLIPS[i] = null;
                }
            }
        }

        synchronized (COLLAPSES) {
            // Takes the first inactive collapse; if all twelve are active, it replaces the one
            // with the fewest ticks left, the nearest to ending. An inactive slot met later in the
            // array still wins because the loop breaks on it.
            BarrageCollapse slot = COLLAPSES[0];
            for (BarrageCollapse collapse : COLLAPSES) {
                if (!collapse.active) {
                    slot = collapse;
                    break;
                }
                // Compared only among active entries seen before any inactive one, since the loop
                // breaks as soon as it meets an inactive slot.
                if (collapse.ticksLeft < slot.ticksLeft) slot = collapse;
            }
            slot.set(start, end, intensity);
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null) {
            // Midpoint of start and end; both sounds play 0.7 above it, with volume rising
            // linearly with intensity.
            Vec3 center = start.m_82549_(end).m_82490_(0.5);
            mc.f_91073_.m_7785_(center.f_82479_, center.f_82480_ + 0.7, center.f_82481_,
                    SoundEvents.f_276532_, SoundSource.PLAYERS,
                    0.18f + intensity * 0.06f, 0.52f, false);
            mc.f_91073_.m_7785_(center.f_82479_, center.f_82480_ + 0.7, center.f_82481_,
                    ModSounds.VOID_CRACKLE.get(), SoundSource.PLAYERS,
                    0.045f + intensity * 0.018f, 0.36f, false);
        }
    }

    /**
     * Advances both pools once per tick. Slips are decremented before emitting, so a slip's first
     * particle pass sees age 1. Collapses emit before decrementing, so their first pass sees age
     * 0.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Ticks fire in both phases; filtering to END keeps countdowns at one step per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();

        synchronized (SLIPS) {
            for (int i = 0; i < MAX_SLIPS; i++) {
                ClientSlip slip = SLIPS[i];
                if (slip == null) continue;
                // A slip added with ticksLeft 1 expires here on its first tick without ever
                // emitting.
                slip.ticksLeft--;
                if (slip.ticksLeft <= 0) {
                    SLIPS[i] = null;
                } else if (slip.ownerCue) {
                    emitOwnerParticleThread(mc, slip);
                }
            }
        }

        synchronized (COLLAPSES) {
            for (BarrageCollapse collapse : COLLAPSES) {
                if (!collapse.active) continue;
                emitBarrageCollapseParticles(mc, collapse);
                collapse.ticksLeft--;
                if (collapse.ticksLeft <= 0) collapse.active = false;
            }
        }
    }

    /**
     * Draws every live non-owner slip and every active collapse as lines after translucent blocks.
     * It returns early when there is nothing to draw, which skips the pose push and render-state
     * changes entirely.
     */
    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn while mc.f_91074_ is null.
        if (mc.f_91074_ == null) return;

        boolean hasActiveSlip = false;
        synchronized (SLIPS) {
            for (ClientSlip slip : SLIPS) {
                if (slip != null && !slip.ownerCue && slip.ticksLeft > 0) {
                    hasActiveSlip = true;
                    break;
                }
            }
        }

        boolean hasActiveCollapse = false;
        synchronized (COLLAPSES) {
            for (BarrageCollapse collapse : COLLAPSES) {
                if (collapse.active && collapse.ticksLeft > 0) {
                    hasActiveCollapse = true;
                    break;
                }
            }
        }
        // Both scans take their locks only briefly, so the drawing pass below re-checks each
        // entry.
        if (!hasActiveSlip && !hasActiveCollapse) return;

        Vec3 cameraPos = mc.f_91063_.m_109153_().m_90583_();
        PoseStack poseStack = event.getPoseStack();
        poseStack.m_85836_();
        try {
            // Geometry is built in absolute world coordinates; shifting by the negative camera
            // position turns them into camera-relative positions.
            poseStack.m_85837_(-cameraPos.f_82479_, -cameraPos.f_82480_, -cameraPos.f_82481_);

            RenderSystem.disableCull();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            // Depth writes are off so overlapping translucent lines blend instead of hiding each
            // other, while depth testing still lets blocks cover them.
            RenderSystem.depthMask(false);

            MultiBufferSource.BufferSource bufferSource = mc.m_91269_().m_110104_();
            VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110504_());
            PoseStack.Pose pose = poseStack.m_85850_();

            synchronized (SLIPS) {
                for (ClientSlip slip : SLIPS) {
                    if (slip == null || slip.ticksLeft <= 0 || slip.length < 0.25 || slip.ownerCue) continue;
                    renderSpectatorFissure(consumer, pose, slip, event.getPartialTick());
                }
            }

            synchronized (COLLAPSES) {
                for (BarrageCollapse collapse : COLLAPSES) {
                    if (!collapse.active || collapse.ticksLeft <= 0 || collapse.length < 0.25) continue;
                    renderBarrageCollapse(consumer, pose, collapse, event.getPartialTick());
                }
            }

            // The batch is flushed inside the try so the lines are drawn while the blend, cull and
            // depth state set above are still in effect.
            bufferSource.m_109912_(RenderType.m_110504_());
        } finally {
            // Restores render state and pops the pose even if drawing throws, keeping the push and
            // pop balanced.
            RenderSystem.depthMask(true);
            RenderSystem.disableBlend();
            RenderSystem.enableCull();
            poseStack.m_85849_();
        }
    }

    /**
     * Traces an owner cue as a dashed row of dust along the line, lifted about 0.48 above it.
     * Emission happens on even ages only, and shimmer, side offset and height wobble are driven by
     * age.
     */
    private static void emitOwnerParticleThread(Minecraft mc, ClientSlip slip) {
        ClientLevel level = mc.f_91073_;
        if (level == null || slip.length < 0.25) return;
        int age = slip.maxTicks - slip.ticksLeft;
        // Halves the particle rate by skipping odd ages.
        if ((age & 1) != 0) return;
        float strength = fadeStrength(slip, 0.0f);
        if (strength <= 0.03f) return;

        // Trims each end of the line by at least 1.4 blocks, capped at 32 percent of its length.
        // For length 10, 1.4 / 10 gives 0.14, so dashes fall between t 0.14 and 0.86. For length
        // 2, the ratio 0.7 is capped to 0.32.
        double trim = Math.min(0.32, Math.max(1.4, slip.length * 0.08) / slip.length);
        double minT = trim;
        double maxT = 1.0 - trim;
        if (minT >= maxT) {
            minT = 0.18;
            maxT = 0.82;
        }

        // One dash per 4.2 blocks, held between 4 and 18. Length 10 gives 2, raised to 4; length
        // 42 gives 10.
        int dashCount = clamp((int) (slip.length / 4.2), 4, 18);
        int phase = (age / 2) % 3;
        double shimmer = Math.sin(age * 0.42) * 0.045;
        for (int i = 0; i < dashCount; i++) {
            // Phase steps through 0, 1 and 2 every two ticks, so the skipped third of the dashes
            // moves along the line.
            if (((i + phase) % 3) == 1) continue;
            double t = (i + 0.5) / dashCount;
            if (t < minT || t > maxT) continue;
            // Neighbouring dashes alternate sides of the line, and the drift pushes each one
            // further out on its own side.
            double side = ((i & 1) == 0 ? 1.0 : -1.0) * (0.035 + shimmer);
            double x = slip.startX + slip.deltaX * t + slip.perpendicularX * side;
            double y = slip.startY + slip.deltaY * t + 0.48 + Math.sin(age * 0.25 + i) * 0.035;
            double z = slip.startZ + slip.deltaZ * t + slip.perpendicularZ * side;
            double driftX = slip.perpendicularX * side * 0.018;
            double driftZ = slip.perpendicularZ * side * 0.018;
            level.m_7106_(OWNER_THREAD_DUST, x, y, z, driftX, 0.002, driftZ);
            if (((i + age) % 4) == 0) {
                level.m_7106_(OWNER_THREAD_CORE_DUST, x, y - 0.025, z, -driftX * 0.5, 0.0, -driftZ * 0.5);
            }
        }
    }

    /**
     * Plays the collapse as particles. Early on, dust is spread along the line; a spark band then
     * sweeps from start to end; from age 2 on, dark particles are drawn towards the raised
     * midpoint with a pull that grows as progress squared.
     */
    private static void emitBarrageCollapseParticles(Minecraft mc, BarrageCollapse collapse) {
        ClientLevel level = mc.f_91073_;
        if (level == null || collapse.length < 0.25) return;

        int age = collapse.maxTicks - collapse.ticksLeft;
        float progress = clamp((float) age / (float) collapse.maxTicks, 0.0f, 1.0f);
        // One sample per five blocks, between 4 and 18; the loop is inclusive, so both endpoints
        // are covered.
        int samples = clamp((int) (collapse.length / 5.0), 4, 18);
        // Scaled by 1.22 so the sweep reaches the end at progress of about 0.82, around age 8 of
        // 10, and then holds at 1.
        double passT = Math.min(1.0, progress * 1.22);
        double collapsePull = progress * progress;
        double midX = collapse.startX + collapse.deltaX * 0.5;
        double midY = collapse.startY + collapse.deltaY * 0.5 + 0.62;
        double midZ = collapse.startZ + collapse.deltaZ * 0.5;

        for (int i = 0; i <= samples; i++) {
            double t = (double) i / (double) samples;
            double x = collapse.startX + collapse.deltaX * t;
            double y = collapse.startY + collapse.deltaY * t + 0.56;
            double z = collapse.startZ + collapse.deltaZ * t;

            // The opening burst runs only for ages 0 to 3 and uses even samples only.
            if (age <= 3 && (i & 1) == 0) {
                level.m_7106_(BARRAGE_PASS_DUST, x, y, z,
                        collapse.perpendicularX * 0.022, 0.004, collapse.perpendicularZ * 0.022);
            }

            // Samples within 0.09 of the sweep position emit a spark moving along the line, with
            // the length floored at 1 so very short lines do not get faster sparks.
            if (Math.abs(t - passT) < 0.09) {
                level.m_7106_(ModParticles.RIFT_SPARK.get(), x, y + 0.08, z,
                        collapse.deltaX / Math.max(1.0, collapse.length) * 0.03,
                        0.006,
                        collapse.deltaZ / Math.max(1.0, collapse.length) * 0.03);
            }

            // Skips one third of the samples in a pattern that shifts with age; every fourth of
            // the samples it uses takes core dust, the rest take tendrils.
            if (age >= 2 && ((i + age) % 3) != 1) {
                double vx = (midX - x) * 0.010 * collapsePull;
                double vy = (midY - y) * 0.010 * collapsePull;
                double vz = (midZ - z) * 0.010 * collapsePull;
                if (((i + age) % 4) == 0) {
                    level.m_7106_(BARRAGE_CORE_DUST, x, y, z, vx, vy, vz);
                } else {
                    level.m_7106_(ModParticles.DARK_TENDRIL.get(), x, y, z, vx, vy, vz);
                }
            }
        }
    }

    private static void renderSpectatorFissure(VertexConsumer consumer, PoseStack.Pose pose, ClientSlip slip, float partialTick) {
        float strength = fadeStrength(slip, partialTick);
        if (strength <= 0.01f) return;

        // Strength stays at most 1, so alpha tops out at 132 and edgeAlpha at 74, below their
        // caps.
        int alpha = clamp((int) (132.0f * strength), 0, 160);
        int edgeAlpha = clamp((int) (74.0f * strength), 0, 96);
        drawSegment(consumer, pose, slip, 0.0, 1.0, 0.0, 0.34, 0.0, 178, 24, 255, alpha);
        drawSegment(consumer, pose, slip, 0.0, 1.0,
                slip.perpendicularX * 0.07, 0.43, slip.perpendicularZ * 0.07,
                36, 4, 54, edgeAlpha);
        drawSegment(consumer, pose, slip, 0.0, 1.0,
                -slip.perpendicularX * 0.07, 0.25, -slip.perpendicularZ * 0.07,
                36, 4, 54, edgeAlpha);
    }

    /**
     * Draws the collapse in three layers, all timed from age plus partialTick: a flare over the
     * whole line, a dark segment that shrinks towards the midpoint, and a bright short band that
     * follows the same sweep as the particles.
     */
    private static void renderBarrageCollapse(VertexConsumer consumer, PoseStack.Pose pose, BarrageCollapse collapse, float partialTick) {
        float age = (collapse.maxTicks - collapse.ticksLeft) + partialTick;
        float progress = clamp(age / (float) collapse.maxTicks, 0.0f, 1.0f);
        // Full at age 0 and gone by age 3.
        float flare = clamp(1.0f - age / 3.0f, 0.0f, 1.0f);
        // Smoothstep easing. At progress 0.5 it gives 0.5, so span is 0.25 and the dark segment
        // covers t 0.25 to 0.75.
        float collapseEase = progress * progress * (3.0f - 2.0f * progress);
        double span = 0.50 * (1.0 - collapseEase);
        double t0 = 0.5 - span;
        double t1 = 0.5 + span;
        double pass = Math.min(1.0, progress * 1.22);
        // Half-width of the sweeping band in t, from 0.035 at intensity 0 to 0.065 at intensity 1.
        double passHalf = 0.035 + 0.030 * collapse.intensity;

        int flareAlpha = clamp((int) ((120.0f + collapse.intensity * 70.0f) * flare), 0, 210);
        if (flareAlpha > 2) {
            drawRawSegment(consumer, pose, collapse, 0.0, 1.0, 0.0, 0.62, 0.0,
                    196, 64, 255, flareAlpha);
            drawRawSegment(consumer, pose, collapse, 0.0, 1.0,
                    collapse.perpendicularX * 0.10, 0.50, collapse.perpendicularZ * 0.10,
                    48, 4, 72, flareAlpha / 2);
        }

        int collapseAlpha = clamp((int) ((170.0f + collapse.intensity * 35.0f) * (1.0f - progress)), 0, 190);
        if (collapseAlpha > 2 && t1 - t0 > 0.02) {
            drawRawSegment(consumer, pose, collapse, t0, t1, 0.0, 0.58, 0.0,
                    28, 2, 42, collapseAlpha);
            drawRawSegment(consumer, pose, collapse, t0, t1,
                    -collapse.perpendicularX * 0.055, 0.40, -collapse.perpendicularZ * 0.055,
                    96, 18, 140, collapseAlpha / 3);
        }

        int passAlpha = clamp((int) ((132.0f + collapse.intensity * 80.0f) * (1.0f - progress * 0.55f)), 0, 220);
        if (passAlpha > 2 && pass >= 0.0 && pass <= 1.0) {
            drawRawSegment(consumer, pose, collapse,
                    Math.max(0.0, pass - passHalf), Math.min(1.0, pass + passHalf),
                    0.0, 0.76, 0.0,
                    232, 176, 255, passAlpha);
        }
    }

    /**
     * Product of a 4-tick fade-in and a fade-out over the last 24 ticks. With maxTicks 40 at age 2
     * it gives 0.5; with ticksLeft 12 after the fade-in it also gives 0.5.
     */
    private static float fadeStrength(ClientSlip slip, float partialTick) {
        float age = (slip.maxTicks - slip.ticksLeft) + partialTick;
        float fadeIn = clamp(age / 4.0f, 0.0f, 1.0f);
        float fadeOut = clamp((slip.ticksLeft - partialTick) / 24.0f, 0.0f, 1.0f);
        return fadeIn * fadeOut;
    }

    /**
     * Emits one line segment of two vertices for the part of the slip between t0 and t1, shifted
     * by the given offset, with both vertices sharing the colour and the line direction as their
     * normal.
     */
    private static void drawSegment(VertexConsumer consumer, PoseStack.Pose pose, ClientSlip slip,
            double t0, double t1, double offsetX, double offsetY, double offsetZ,
            int red, int green, int blue, int alpha) {
        if (alpha <= 0) return;

        float x0 = (float) (slip.startX + slip.deltaX * t0 + offsetX);
        float y0 = (float) (slip.startY + slip.deltaY * t0 + offsetY);
        float z0 = (float) (slip.startZ + slip.deltaZ * t0 + offsetZ);
        float x1 = (float) (slip.startX + slip.deltaX * t1 + offsetX);
        float y1 = (float) (slip.startY + slip.deltaY * t1 + offsetY);
        float z1 = (float) (slip.startZ + slip.deltaZ * t1 + offsetZ);
        // A line's normal is its direction.
        Vector3f normal = new Vector3f(x1 - x0, y1 - y0, z1 - z0).normalize();

        consumer.m_252986_(pose.m_252922_(), x0, y0, z0)
                .m_6122_(red, green, blue, alpha)
                .m_252939_(pose.m_252943_(), normal.x, normal.y, normal.z)
                .m_5752_();
        consumer.m_252986_(pose.m_252922_(), x1, y1, z1)
                .m_6122_(red, green, blue, alpha)
                .m_252939_(pose.m_252943_(), normal.x, normal.y, normal.z)
                .m_5752_();
    }

    /**
     * Does the same as drawSegment for a collapse, and also drops empty or reversed ranges, which
     * the shrinking segment produces near the end.
     */
    private static void drawRawSegment(VertexConsumer consumer, PoseStack.Pose pose, BarrageCollapse collapse,
            double t0, double t1, double offsetX, double offsetY, double offsetZ,
            int red, int green, int blue, int alpha) {
        if (alpha <= 0 || t1 <= t0) return;

        float x0 = (float) (collapse.startX + collapse.deltaX * t0 + offsetX);
        float y0 = (float) (collapse.startY + collapse.deltaY * t0 + offsetY);
        float z0 = (float) (collapse.startZ + collapse.deltaZ * t0 + offsetZ);
        float x1 = (float) (collapse.startX + collapse.deltaX * t1 + offsetX);
        float y1 = (float) (collapse.startY + collapse.deltaY * t1 + offsetY);
        float z1 = (float) (collapse.startZ + collapse.deltaZ * t1 + offsetZ);
        // A line's normal is its direction.
        Vector3f normal = new Vector3f(x1 - x0, y1 - y0, z1 - z0).normalize();

        consumer.m_252986_(pose.m_252922_(), x0, y0, z0)
                .m_6122_(red, green, blue, alpha)
                .m_252939_(pose.m_252943_(), normal.x, normal.y, normal.z)
                .m_5752_();
        consumer.m_252986_(pose.m_252922_(), x1, y1, z1)
                .m_6122_(red, green, blue, alpha)
                .m_252939_(pose.m_252943_(), normal.x, normal.y, normal.z)
                .m_5752_();
    }

    /**
     * Treats two lines as the same when the summed squared distances of paired endpoints is under
     * 1.5, in either direction. Endpoints each 0.8 blocks away give 0.64 + 0.64 = 1.28, which
     * matches.
     */
    private static boolean matchesSlip(ClientSlip slip, Vec3 start, Vec3 end) {
        double direct = distanceSqr(slip.startX, slip.startY, slip.startZ, start)
                + distanceSqr(slip.endX, slip.endY, slip.endZ, end);
        double reversed = distanceSqr(slip.startX, slip.startY, slip.startZ, end)
                + distanceSqr(slip.endX, slip.endY, slip.endZ, start);
        return direct < 1.5 || reversed < 1.5;
    }

    /**
     * Squared distance, so it avoids a square root; the threshold it is compared against is
     * squared as well.
     */
    private static double distanceSqr(double x, double y, double z, Vec3 pos) {
        double dx = x - pos.f_82479_;
        double dy = y - pos.f_82480_;
        double dz = z - pos.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * The int and float overloads clamp the same way, taking min first; callers always pass min no
     * greater than max.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
