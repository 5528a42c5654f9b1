/*
 * Draws brief line-art afterimages of a blink path from a fixed pool of eight mutable trail slots
 * shared as static state. spawnTrail and spawnDriftTrail fill a slot with the path's start,
 * offset, length and a horizontal sideways unit vector. The END-phase client tick counts each
 * active slot down and frees it at zero. The AFTER_PARTICLES render hook draws every active slot
 * with the lines render type in world coordinates and flushes the batch before restoring render
 * state. Spawns, ticks and renders all act on the same slot array, so a respawn overwrites
 * whatever that slot was showing.
 */
package com.yourname.brimstep.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Short-lived ghost trail along a blink line: a row of fading body
 * afterimages joined by a thin thread. Afterimages nearer the arrival point
 * are brighter. The drift variant is a cooler violet and its thread folds
 * back toward the return point as it fades.
 */
@Mod.EventBusSubscriber(modid = "brimstep", value = Dist.CLIENT)
public class ClientGhostTrailRenderer {
    private static final int TRAIL_TICKS = 10;
    private static final int DRIFT_TRAIL_TICKS = 14;
    private static final int MAX_GHOSTS = 6;
    private static final double GHOST_SPACING = 3.0D;
    private static final double BODY_HEIGHT = 1.8D;
    private static final double SHOULDER_HEIGHT = 1.45D;
    private static final double SHOULDER_HALF_WIDTH = 0.30D;
    private static final double THREAD_HEIGHT = 0.95D;

    /**
     * Reusable slot: spawn overwrites every field, and maxTicks is stored so the fade arithmetic
     * works for both the 10-tick and 14-tick variants.
     */
    private static class GhostTrail {
        boolean active = false;
        boolean drift;
        double startX, startY, startZ;
        double deltaX, deltaY, deltaZ;
        double length;
        double perpendicularX, perpendicularZ;
        int ticksLeft = 0;
        int maxTicks = 0;
    }

    /**
     * Eight slots cap how many trails can show at once; extra spawns replace an existing trail
     * rather than grow the pool.
     */
    private static final GhostTrail[] TRAILS = new GhostTrail[8];
    static {
        for (int i = 0; i < TRAILS.length; i++) TRAILS[i] = new GhostTrail();
    }

    public static void spawnTrail(Vec3 start, Vec3 end) {
        spawn(start, end, false);
    }

    public static void spawnDriftTrail(Vec3 start, Vec3 end) {
        spawn(start, end, true);
    }

    /**
     * Takes the first inactive slot; when all eight are busy it evicts the one with the fewest
     * ticks left, and because the comparison is strict, ties keep the lowest index.
     */
    private static void spawn(Vec3 start, Vec3 end, boolean drift) {
        GhostTrail slot = null;
        for (GhostTrail t : TRAILS) {
            if (!t.active) {
                slot = t;
                break;
            }
        }
        if (slot == null) {
            slot = TRAILS[0];
            for (int i = 1; i < TRAILS.length; i++) {
                if (TRAILS[i].ticksLeft < slot.ticksLeft) slot = TRAILS[i];
            }
        }

        slot.active = true;
        slot.drift = drift;
        slot.startX = start.f_82479_;
        slot.startY = start.f_82480_;
        slot.startZ = start.f_82481_;
        slot.deltaX = end.f_82479_ - start.f_82479_;
        slot.deltaY = end.f_82480_ - start.f_82480_;
        slot.deltaZ = end.f_82481_ - start.f_82481_;
        // Full 3D length decides the number of afterimages and lets the renderer skip paths
        // shorter than 0.25 blocks.
        slot.length = Math.sqrt(slot.deltaX * slot.deltaX + slot.deltaY * slot.deltaY + slot.deltaZ * slot.deltaZ);
        // The sideways vector is the horizontal offset turned 90 degrees and normalized: an offset
        // of (0, _, 10) gives flat 10 and (-1, 0), so shoulders span the x axis. A purely vertical
        // blink has flat near zero and falls back to (1, 0) instead of dividing by zero.
        double flat = Math.sqrt(slot.deltaX * slot.deltaX + slot.deltaZ * slot.deltaZ);
        if (flat > 1.0e-6) {
            slot.perpendicularX = -slot.deltaZ / flat;
            slot.perpendicularZ = slot.deltaX / flat;
        } else {
            slot.perpendicularX = 1.0D;
            slot.perpendicularZ = 0.0D;
        }
        slot.maxTicks = drift ? DRIFT_TRAIL_TICKS : TRAIL_TICKS;
        slot.ticksLeft = slot.maxTicks;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so each slot loses exactly one tick per client tick.
        if (event.phase != TickEvent.Phase.END) return;
        for (GhostTrail t : TRAILS) {
            if (t.active) {
                // A 10-tick trail stays active through 10 END ticks and is freed when the count
                // reaches zero.
                t.ticksLeft--;
                if (t.ticksLeft <= 0) t.active = false;
            }
        }
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The event fires for several stages; drawing only at this one keeps the trails from being
        // emitted more than once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;

        // Returns before any pose or RenderSystem change when there is nothing to draw.
        boolean anyActive = false;
        for (GhostTrail t : TRAILS) {
            if (t.active) {
                anyActive = true;
                break;
            }
        }
        if (!anyActive) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        Vec3 cameraPos = event.getCamera().m_90583_();
        PoseStack poseStack = event.getPoseStack();
        float partialTick = event.getPartialTick();

        poseStack.m_85836_();
        try {
            // The negated camera position is applied to the pose so trail vertices can be given in
            // world coordinates; the tests add the camera position back to recover them.
            poseStack.m_85837_(-cameraPos.f_82479_, -cameraPos.f_82480_, -cameraPos.f_82481_);

            // Culling off, blending on and depth writes off let the translucent lines show from
            // any side without hiding one another; each change is undone in the finally block.
            RenderSystem.disableCull();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.depthMask(false);

            MultiBufferSource.BufferSource bufferSource = mc.m_91269_().m_110104_();
            VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110504_());
            PoseStack.Pose pose = poseStack.m_85850_();

            for (GhostTrail t : TRAILS) {
                // Paths under 0.25 blocks are skipped, which also avoids degenerate lines.
                if (!t.active || t.length < 0.25D) continue;
                renderTrail(consumer, pose, t, partialTick);
            }
            // Flushing here draws the batched lines while the blend and depth settings above are
            // still in effect.
            bufferSource.m_109912_(RenderType.m_110504_());
        } finally {
            RenderSystem.depthMask(true);
            RenderSystem.disableBlend();
            RenderSystem.enableCull();
            poseStack.m_85849_();
        }
    }

    private static void renderTrail(VertexConsumer consumer, PoseStack.Pose pose, GhostTrail t, float partialTick) {
        // Age adds the partial tick for smooth fading: maxTicks 10, ticksLeft 7 and partialTick
        // 0.5 give age 3.5, progress 0.35 and fade 0.65.
        float age = (t.maxTicks - t.ticksLeft) + partialTick;
        float progress = Math.max(0.0F, Math.min(1.0F, age / t.maxTicks));
        float fade = 1.0F - progress;
        if (fade <= 0.01F) return;

        // Plain trails use RGB 150,60,230 and drift trails 70,60,150; the render test finds plain
        // ghost vertices by that exact colour.
        int r = t.drift ? 70 : 150;
        int g = 60;
        int b = t.drift ? 150 : 230;

        // One afterimage per 3 blocks, clamped to 2..6: a 20-block blink gives 6, a 4-block blink
        // gives 1 and is raised to 2.
        int ghosts = Math.max(2, Math.min(MAX_GHOSTS, (int) (t.length / GHOST_SPACING)));
        for (int i = 0; i < ghosts; i++) {
            // Afterimages sit at segment centres, never at either end: with 4 ghosts f is 0.125,
            // 0.375, 0.625 and 0.875.
            double f = (i + 0.5D) / ghosts;
            // Alpha ramps from 35% to 100% of 170×fade toward the arrival: at full fade, f 0.125
            // gives 73 and f 0.875 gives 156; near-invisible ones are skipped.
            int alpha = (int) (170.0F * fade * (0.35F + 0.65F * (float) f));
            if (alpha <= 2) continue;
            double x = t.startX + t.deltaX * f;
            double y = t.startY + t.deltaY * f;
            double z = t.startZ + t.deltaZ * f;
            // Each afterimage is a vertical stroke from 0.1 to 1.8 above the path plus a 0.6-wide
            // shoulder bar at 1.45, laid across the path using the stored sideways vector.
            line(consumer, pose, x, y + 0.1D, z, x, y + BODY_HEIGHT, z, r, g, b, alpha);
            line(consumer, pose,
                    x - t.perpendicularX * SHOULDER_HALF_WIDTH, y + SHOULDER_HEIGHT, z - t.perpendicularZ * SHOULDER_HALF_WIDTH,
                    x + t.perpendicularX * SHOULDER_HALF_WIDTH, y + SHOULDER_HEIGHT, z + t.perpendicularZ * SHOULDER_HALF_WIDTH,
                    r, g, b, alpha);
        }

        // The drift thread folds back toward the return point as it fades.
        double from = t.drift ? progress : 0.0D;
        // The thread runs from fraction from to the arrival point; for drift, progress 0.5 leaves
        // only the second half, and the from < 1 check skips it once nothing is left.
        int threadAlpha = (int) (110.0F * fade);
        if (threadAlpha > 2 && from < 1.0D) {
            line(consumer, pose,
                    t.startX + t.deltaX * from, t.startY + t.deltaY * from + THREAD_HEIGHT, t.startZ + t.deltaZ * from,
                    t.startX + t.deltaX, t.startY + t.deltaY + THREAD_HEIGHT, t.startZ + t.deltaZ,
                    r, g, b, threadAlpha);
        }
    }

    /**
     * Emits one segment as a pair of vertices sharing colour and a unit normal along the segment,
     * the layout the lines render type consumes; the render test reads vertices back in these
     * pairs.
     */
    private static void line(VertexConsumer consumer, PoseStack.Pose pose,
                              double x0, double y0, double z0, double x1, double y1, double z1,
                              int r, int g, int b, int a) {
        // A line's normal is its direction.
        Vector3f normal = new Vector3f((float) (x1 - x0), (float) (y1 - y0), (float) (z1 - z0)).normalize();
        consumer.m_252986_(pose.m_252922_(), (float) x0, (float) y0, (float) z0)
                .m_6122_(r, g, b, a)
                .m_252939_(pose.m_252943_(), normal.x, normal.y, normal.z)
                .m_5752_();
        consumer.m_252986_(pose.m_252922_(), (float) x1, (float) y1, (float) z1)
                .m_6122_(r, g, b, a)
                .m_252939_(pose.m_252943_(), normal.x, normal.y, normal.z)
                .m_5752_();
    }
}
