package com.yourname.brimstep.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client-side renderer for void rip visual effects.
 *
 * A void rip is a gash torn in reality where the player departs or arrives.
 * Rendered as a vertical, lens-shaped dark panel that always faces the camera
 * horizontally, with a thin outline along its edges.
 *
 * The panel's size is scaled by the rip intensity, and its width, height and
 * alpha follow a short lifetime envelope that depends on the rip type.
 *
 * Public API:
 *   ClientVoidRipRenderer.spawn(pos, RipType, intensity)
 *
 * Implementation:
 *   - 12-slot pool so overlapping rips don't vanish.
 *   - Rips expire after LIFETIME_TICKS(5) (~0.25 s at 20 TPS).
 *   - Rendered via SubscribeEvent on RenderLevelStageEvent.AFTER_PARTICLES.
 *   - Culling is disabled, so the panel is visible from both sides.
 */
@Mod.EventBusSubscriber(modid = "brimstep", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class ClientVoidRipRenderer {

    // How long a rip stays visible (client ticks, not server ticks)
    private static final int   LIFETIME_TICKS = 5;
    // Number of vertical segments along the rip's height.
    private static final int   HEIGHT_STEPS = 24;
    /**
     * Half extents in blocks at sizeScale 1 and full envelope. The rip centre sits
     * FULL_HALF_HEIGHT above the feet, so a full-size rip spans feet to 1.8 blocks up.
     */
    private static final double FULL_HALF_HEIGHT = 0.90;
    private static final double FULL_HALF_WIDTH  = 0.275;

    // =========================================================================
    // PUBLIC RIP TYPE ENUM
    // =========================================================================

    /** Distinguishes departure tears from arrival tears (different lifetime envelope). */
    public enum RipType {
        DEPART,   // player leaving here
        ARRIVE    // player arriving here
    }

    // =========================================================================
    // INTERNAL RIP DATA
    // =========================================================================

    private static class VoidRip {
        /**
         * Only active slots are aged and drawn. Inactive ones are the first picked by spawn.
         */
        boolean active = false;

        RipType type = RipType.DEPART;

        /** World position of the rip (feet Y). */
        double x, y, z;

        /** Ticks remaining in this rip's lifetime. */
        int ticksLeft = 0;

        /**
         * Normalized intensity [0,1]. Scales the rip's width and height.
         */
        float intensity = 0f;

        /** Randomised phase for the tip jitter — re-rolled per rip so each tear looks unique. */
        float seed = 0f;
    }

    // Pool of rip slots — 12 slots handles rapid-fire scenarios.
    private static final VoidRip[] RIPS = new VoidRip[12];
    static {
        // Every slot is filled once here, so the loops never meet a null entry.
        for (int i = 0; i < RIPS.length; i++) RIPS[i] = new VoidRip();
    }

    // =========================================================================
    // SPAWN API
    // =========================================================================

    /**
     * Spawn a new void rip at the given world position.
     */
    public static void spawn(Vec3 pos, RipType type, float intensity) {
        // Find an inactive slot first
        VoidRip slot = null;
        // The first free slot in array order wins.
        for (VoidRip r : RIPS) {
            if (!r.active) { slot = r; break; }
        }
        // No free slot — overwrite whichever rip is closest to expiring
        if (slot == null) {
            slot = RIPS[0];
            for (int i = 1; i < RIPS.length; i++) {
                // Strict < keeps the lowest index on ties. With all 12 in use, the rip with the
                // fewest ticks left is replaced.
                if (RIPS[i].ticksLeft < slot.ticksLeft) slot = RIPS[i];
            }
        }

        slot.active   = true;
        slot.type     = type;
        slot.x        = pos.f_82479_;
        slot.y        = pos.f_82480_;
        slot.z        = pos.f_82481_;
        // Resetting to the full lifetime restarts the envelope at progress 0.
        slot.ticksLeft = LIFETIME_TICKS;
        slot.intensity = Mth.m_14036_(intensity, 0f, 1f);
        // Randomise the per-rip jitter phase — two rips in the same place still look unique.
        slot.seed      = (float)(Math.random() * 100.0);
    }

    // =========================================================================
    // CLIENT TICK — age rips and expire them
    // =========================================================================

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        for (VoidRip r : RIPS) {
            if (!r.active) continue;
            r.ticksLeft--;
            // A rip is drawn while ticksLeft is 5 down to 1, so the envelope's age never passes 4
            // + partial tick.
            if (r.ticksLeft <= 0) r.active = false;
        }
    }

    // =========================================================================
    // RENDER — void rip dark panels in world space (AFTER_PARTICLES stage)
    // =========================================================================

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Every other stage returns here; rips draw only after particles.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;

        // Quick bail — nothing active
        boolean anyActive = false;
        for (VoidRip r : RIPS) {
            if (r.active) { anyActive = true; break; }
        }
        // Skips the pose push and buffer setup when no slot is active.
        if (!anyActive) return;

        Minecraft mc = Minecraft.m_91087_();
        Camera    camera  = event.getCamera();
        Vec3      cam     = camera.m_90583_();
        PoseStack poseStack = event.getPoseStack();
        float     pt        = event.getPartialTick();
        // With no level the game time is 0 and the jitter phase comes from the seed and partial
        // tick only.
        long      gameTime  = mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0L;

        // ─── Camera horizontal axis ────────────────────────────────────────
        // Use the camera's left vector, projected onto XZ and normalized, so
        // the rip stays vertical and faces the camera horizontally.
        Vector3f lv = camera.m_252775_();
        double axX = lv.x(), axZ = lv.z();
        double len = Math.sqrt(axX * axX + axZ * axZ);
        // Looking straight up or down leaves almost no horizontal component, so a fixed X axis
        // replaces a division by near zero.
        if (len < 1e-5) { axX = 1.0; axZ = 0.0; } else { axX /= len; axZ /= len; }

        // ─── Shared render state (applied ONCE for both passes) ───────────────
        poseStack.m_85836_();
        try {
            // Rip vertices are in world coordinates, so shifting by minus the camera position
            // places them relative to the camera.
            poseStack.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
            RenderSystem.disableCull();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();

            MultiBufferSource.BufferSource buf = mc.m_91269_().m_110104_();
            // The matrices are read after the translation above, so both passes carry the camera
            // offset.
            Matrix4f m4 = poseStack.m_85850_().m_252922_();
            Matrix3f m3 = poseStack.m_85850_().m_252943_();
            VertexConsumer tvc = buf.m_6299_(VoidRipRenderType.VOID_RIP_FILL);

            // ── PASS 1: translucent void fills ──
            for (VoidRip r : RIPS) {
                if (!r.active) continue;
                renderRipFill(tvc, m4, r, axX, axZ, pt, gameTime);
            }
            buf.m_109912_(VoidRipRenderType.VOID_RIP_FILL);

            // ── PASS 2: edge outlines ──
            VertexConsumer vc = buf.m_6299_(RenderType.m_110504_());
            for (VoidRip r : RIPS) {
                if (!r.active) continue;
                renderRipRim(vc, m4, m3, r, axX, axZ, pt, gameTime);
            }
            buf.m_109912_(RenderType.m_110504_());
        } finally {
            // This runs in finally so cull, blend and the pushed pose are restored even if a pass
            // throws.
            RenderSystem.disableBlend();
            RenderSystem.enableCull();
            poseStack.m_85849_();
        }
    }

    // =========================================================================
    // RIP GEOMETRY
    // =========================================================================

    /**
     * Lifetime envelope (0..1) describing how wide/tall the gash is right now.
     *   - DEPART: the gash starts fully open, then seals shut while fading out —
     *     the wound closes behind the player.
     *   - ARRIVE: the gash begins as a thin seam, snaps open to full size in the
     *     first fifth of its lifetime, then collapses back into reality.
     */
    private static float widthFactor(VoidRip r, float pt) {
        // Example: a fresh rip (ticksLeft 5) at partial tick 0.5 has age 0.5, so progress is 0.1.
        float age = LIFETIME_TICKS - r.ticksLeft + pt;          // 0..LIFETIME
        float progress = age / LIFETIME_TICKS;                  // 0..1
        progress = Mth.m_14036_(progress, 0f, 1f);
        if (r.type == RipType.ARRIVE) {
            // Fast snap-open, then a long steady collapse back into reality.
            if (progress < 0.20f) return Mth.m_14179_(progress / 0.20f, 0.12f, 1.0f);
            // Example: progress 0.6 gives collapse 0.5 and factor 0.5^1.6, about 0.33.
            float collapseProgress = (progress - 0.20f) / 0.80f;
            return (float) Math.pow(1.0f - collapseProgress, 1.6);
        } else {
            // Open at full width, then seal shut while fading out.
            return (float) Math.pow(1.0f - progress, 1.6);
        }
    }

    /**
     * Small, short-lived jitter on the gash's END TIPS only (the top and bottom
     * segments). It fades out over the first two ticks; mid rows never move.
     */
    private static double tipJitter(VoidRip r, float pt, long gameTime) {
        float age = LIFETIME_TICKS - r.ticksLeft + pt;
        // Amplitude is 0.040 at age 0 and 0.020 at age 1.
        double amp    = 0.040 * Mth.m_14036_((2.0f - age) / 2.0f, 0f, 1f);
        // The gameTime term steps each tick and the pt term moves the phase within a tick.
        return Math.sin(gameTime * 1.7 + r.seed + pt * 1.7) * amp;
    }

    /**
     * PASS 1 — translucent near-black void panel, lens-shaped (widest in the
     * middle, pointed at both ends), built from triangles.
     */
    private static void renderRipFill(VertexConsumer vc, Matrix4f m4, VoidRip r,
                                      double axX, double axZ, float pt, long gameTime) {
        float wf = widthFactor(r, pt);
        if (wf <= 0.001f) return;

        // Height shrinks less than width: at factor 0 the rip keeps 40% of its height.
        float hf = 0.4f + 0.6f * wf;

        // Intensity 0 to 1 maps to scale 0.85 to 1.15; 0.5 gives exactly 1.0.
        float sizeScale = 0.85f + 0.30f * r.intensity;
        double halfW = FULL_HALF_WIDTH * sizeScale * wf;
        double halfH = FULL_HALF_HEIGHT * sizeScale * hf;
        double jit   = tipJitter(r, pt, gameTime);

        // Full alpha is 224 (0.88 × 255). wf × 1.6 reaches 1 at wf 0.625, so fading only shows
        // below that.
        int alpha = (int) (0.88f * 255f * Mth.m_14036_(wf * 1.6f, 0f, 1f));
        // Near-invisible rips (wf under about 0.008) are skipped.
        if (alpha <= 2) return;

        int cr = 4, cgr = 2, cb = 8;

        // The centre is fixed by FULL_HALF_HEIGHT, not the scaled height, so size changes grow and
        // shrink about the same midpoint.
        double cx = r.x, cy = r.y + FULL_HALF_HEIGHT, cz = r.z;

        for (int i = 0; i < HEIGHT_STEPS; i++) {
            // t spans -1 to 1 in 24 slices of 1/12 each.
            double t0 = -1.0 + 2.0 * i / HEIGHT_STEPS;
            double t1 = -1.0 + 2.0 * (i + 1) / HEIGHT_STEPS;
            // 1 - t² gives the lens: full halfW at t = 0, zero width at both tips.
            double w0 = halfW * (1.0 - t0 * t0);
            double w1 = halfW * (1.0 - t1 * t1);
            // Only rows with |t| > 0.85 move: i = 0, 1 and 23, 24 (t = ±1 and ±0.917). The sign
            // moves top and bottom in opposite directions.
            double y0 = cy + t0 * halfH + (Math.abs(t0) > 0.85 ? jit * Math.signum(t0) : 0.0);
            double y1 = cy + t1 * halfH + (Math.abs(t1) > 0.85 ? jit * Math.signum(t1) : 0.0);

            float l0x = (float)(cx - axX * w0), l0z = (float)(cz - axZ * w0);
            float r0x = (float)(cx + axX * w0), r0z = (float)(cz + axZ * w0);
            float l1x = (float)(cx - axX * w1), l1z = (float)(cz - axZ * w1);
            float r1x = (float)(cx + axX * w1), r1z = (float)(cz + axZ * w1);

            // Each slice is two triangles, (l0, r0, r1) and (l0, r1, l1): 6 vertices per slice,
            // 144 per rip.
            vc.m_252986_(m4, l0x, (float) y0, l0z).m_6122_(cr, cgr, cb, alpha).m_5752_();
            vc.m_252986_(m4, r0x, (float) y0, r0z).m_6122_(cr, cgr, cb, alpha).m_5752_();
            vc.m_252986_(m4, r1x, (float) y1, r1z).m_6122_(cr, cgr, cb, alpha).m_5752_();
            vc.m_252986_(m4, l0x, (float) y0, l0z).m_6122_(cr, cgr, cb, alpha).m_5752_();
            vc.m_252986_(m4, r1x, (float) y1, r1z).m_6122_(cr, cgr, cb, alpha).m_5752_();
            vc.m_252986_(m4, l1x, (float) y1, l1z).m_6122_(cr, cgr, cb, alpha).m_5752_();
        }
    }

    /**
     * PASS 2 — dark purple outline tracing both edges of the gash, emitted as
     * segments into the lines render type.
     */
    private static void renderRipRim(
            VertexConsumer vc, Matrix4f m4, Matrix3f m3,
            VoidRip r, double axX, double axZ, float pt, long gameTime) {

        float wf = widthFactor(r, pt);
        if (wf <= 0.001f) return;

        float hf = 0.4f + 0.6f * wf;
        float sizeScale = 0.85f + 0.30f * r.intensity;
        double halfW = FULL_HALF_WIDTH * sizeScale * wf;
        double halfH = FULL_HALF_HEIGHT * sizeScale * hf;
        double jit   = tipJitter(r, pt, gameTime);

        // Rim alpha fades with the same envelope as the fill.
        int alpha = (int) (0.50f * 255f * Mth.m_14036_(wf * 1.6f, 0f, 1f));
        if (alpha <= 2) return;

        int R = 40, G = 18, B = 65;

        double cx = r.x, cy = r.y + FULL_HALF_HEIGHT, cz = r.z;

        // Walk up one edge and back down the other, emitting each segment as a
        // vertex pair. Each pair's normal is the segment's direction.
        float px = 0f, py = 0f, pz = 0f;
        boolean havePrev = false;
        // k runs 0 to 48: 49 points and 48 segments. k 0 to 24 goes up the + side and k 25 to 48
        // comes down the - side. Both ends sit at zero width, so the outline closes at each tip.
        int total = HEIGHT_STEPS * 2;
        for (int k = 0; k <= total; k++) {
            double t, side;
            if (k <= HEIGHT_STEPS) { t = -1.0 + 2.0 * k / HEIGHT_STEPS; side = +1.0; }
            else                   { t = 1.0 - 2.0 * (k - HEIGHT_STEPS) / HEIGHT_STEPS; side = -1.0; }

            double wSeam = halfW * (1.0 - t * t);
            double y     = cy + t * halfH + (Math.abs(t) > 0.85 ? jit * Math.signum(t) : 0.0);
            float vx = (float)(cx + axX * wSeam * side);
            float vy = (float) y;
            float vz = (float)(cz + axZ * wSeam * side);

            if (havePrev) {
                // Consecutive points always differ in t, so the segment is never zero length
                // unless the height collapses to 0.
                Vector3f n = new Vector3f(vx - px, vy - py, vz - pz).normalize();
                vc.m_252986_(m4, px, py, pz).m_6122_(R, G, B, alpha).m_252939_(m3, n.x, n.y, n.z).m_5752_();
                vc.m_252986_(m4, vx, vy, vz).m_6122_(R, G, B, alpha).m_252939_(m3, n.x, n.y, n.z).m_5752_();
            }
            px = vx; py = vy; pz = vz;
            // The first point only seeds the previous position; no segment is emitted for it.
            havePrev = true;
        }
    }

    // =========================================================================
    // RENDER TYPES
    // =========================================================================

    /**
     * Module-local render types for the void rip renderer. Extends RenderType
     * only to reach its protected render state shards.
     *
     * VOID_RIP_FILL — translucent, unculled position-colour triangles for the
     *   rip body.
     */
    private static final class VoidRipRenderType extends RenderType {
        private VoidRipRenderType(String name, VertexFormat format,
                VertexFormat.Mode mode, int bufSize,
                boolean affectsCrumbling, boolean sortOnUpload,
                Runnable preTask, Runnable postTask) {
            super(name, format, mode, bufSize, affectsCrumbling, sortOnUpload, preTask, postTask);
        }

        static final RenderType VOID_RIP_FILL = m_173215_(
                "brimstep_void_rip_fill",
                DefaultVertexFormat.f_85815_,
                VertexFormat.Mode.TRIANGLES, 256, false, true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(VoidRipRenderType.f_173104_)
                        .m_110685_(VoidRipRenderType.f_110139_)
                        .m_110661_(VoidRipRenderType.f_110110_)
                        .m_110663_(VoidRipRenderType.f_110113_)
                        .m_110687_(VoidRipRenderType.f_110115_)
                        .m_110691_(false));

    }
}
