/*
 * Draws short-lived violet ground rings at points given to spawn, using a fixed pool of eight wave
 * slots. spawn fills a slot, the client tick counts each active slot down over LIFETIME_TICKS, and
 * the render pass draws every active slot. Render interpolates with partial tick, so radius and
 * fade advance smoothly between ticks. Each wave draws an outer ring and a fainter inner ring,
 * built as flat quads facing up.
 */
package com.yourname.brimstep.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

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

@Mod.EventBusSubscriber(modid = "brimstep", value = Dist.CLIENT)
public class ClientShockwaveManager {
    /**
     * A wave lives for 8 client ticks, from spawn to deactivation.
     */
    private static final int LIFETIME_TICKS = 8;
    private static final double MAX_RADIUS = 4.6D;
    /**
     * Quads per ring; each covers 2π/56 radians.
     */
    private static final int SEGMENTS = 56;
    // Lifts the ring slightly above the ground to avoid z-fighting.
    private static final double GROUND_OFFSET = 0.05D;
    // Radial width of each ring's band.
    private static final double RING_WIDTH = 0.2D;

    private static class Shockwave {
        /**
         * Inactive slots are reused by spawn and skipped by tick and render.
         */
        boolean active = false;
        double x;
        double y;
        double z;
        int ticksLeft = 0;
    }

    /**
     * Fixed pool; spawning never allocates and never holds more than eight waves.
     */
    private static final Shockwave[] WAVES = new Shockwave[8];
    static {
        for (int i = 0; i < WAVES.length; i++) WAVES[i] = new Shockwave();
    }

    public static void spawn(Vec3 center) {
        Shockwave slot = null;
        for (Shockwave w : WAVES) {
            if (!w.active) {
                slot = w;
                break;
            }
        }
        // When every slot is busy, the wave with the fewest ticks left is replaced. On ties, the
        // lowest index is kept.
        if (slot == null) {
            slot = WAVES[0];
            for (int i = 1; i < WAVES.length; i++) {
                if (WAVES[i].ticksLeft < slot.ticksLeft) slot = WAVES[i];
            }
        }

        slot.active = true;
        slot.x = center.x;
        slot.y = center.y;
        slot.z = center.z;
        slot.ticksLeft = LIFETIME_TICKS;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        for (Shockwave w : WAVES) {
            if (w.active) {
                w.ticksLeft--;
                // At zero the slot is freed, so the last frame drawn has progress of at most 1.
                if (w.ticksLeft <= 0) w.active = false;
            }
        }
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        boolean anyActive = false;
        for (Shockwave w : WAVES) {
            if (w.active) {
                anyActive = true;
                break;
            }
        }
        // Skips the camera and render-state work when nothing is live.
        if (!anyActive) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        Vec3 cameraPos = mc.gameRenderer.getMainCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();
        float partialTick = event.getPartialTick();

        poseStack.pushPose();
        try {
            // Moves the pose to world space, so the rings can use the world coordinates stored in
            // each wave.
            poseStack.translate(-cameraPos.x, -cameraPos.y, -cameraPos.z);

            // Culling is off so the ring shows from below as well. Depth writes are off so the
            // translucent quads do not hide each other.
            RenderSystem.disableCull();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.depthMask(false);

            MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
            VertexConsumer consumer = bufferSource.getBuffer(RenderType.lightning());

            for (Shockwave w : WAVES) {
                if (!w.active) continue;

                // Progress runs from 0 at spawn to 1 at expiry. For example, ticksLeft 8 and
                // partial 0.5 give 0.0625.
                float progress = Mth.clamp((LIFETIME_TICKS - w.ticksLeft + partialTick) / (float) LIFETIME_TICKS, 0.0F, 1.0F);
                // Fast expansion that eases out toward the maximum radius.
                double radius = MAX_RADIUS * (1.0D - Math.pow(1.0D - progress, 2.4D));
                float alpha = (float) Math.pow(1.0F - progress, 0.7D);

                // Lighter violet at impact, fading to a deeper violet.
                float heat = Mth.clamp(1.0F - progress * 3.0F, 0.0F, 1.0F);
                int r = (int) Mth.lerp(heat, 140.0F, 185.0F);
                int g = (int) Mth.lerp(heat, 60.0F, 110.0F);
                int b = (int) Mth.lerp(heat, 190.0F, 225.0F);
                // At progress 0.5, alpha is 0.5^0.7, about 0.62, which gives a of about 144.
                int a = (int) (alpha * 235.0F);
                // Near the end, alpha rounds to almost nothing, so the wave is skipped.
                if (a <= 2) continue;

                // Outer ring plus a fainter inner ring.
                renderRing(consumer, poseStack, w.x, w.y + GROUND_OFFSET, w.z, radius, r, g, b, a);
                renderRing(consumer, poseStack, w.x, w.y + GROUND_OFFSET, w.z, radius * 0.86D, r, g, b, (int) (a * 0.45F));
            }
            // The batch is flushed inside try, so it draws while blend, depth and cull are still
            // set as above, before finally restores them.
            bufferSource.endBatch(RenderType.lightning());
        } finally {
            RenderSystem.depthMask(true);
            RenderSystem.disableBlend();
            RenderSystem.enableCull();
            poseStack.popPose();
        }
    }

    private static void renderRing(VertexConsumer consumer, PoseStack poseStack,
                                   double cx, double cy, double cz, double radius,
                                   int r, int g, int b, int a) {
        Matrix4f pose = poseStack.last().pose();
        Matrix3f normal = poseStack.last().normal();
        double step = (Math.PI * 2.0D) / SEGMENTS;
        // Clamped at 0, so while the radius is under 0.2 the inner edge sits at the centre and
        // each quad narrows to a wedge.
        double inner = Math.max(0.0D, radius - RING_WIDTH);
        for (int i = 0; i < SEGMENTS; i++) {
            double a0 = i * step;
            double a1 = (i + 1) * step;

            float x0 = (float) (cx + Math.cos(a0) * radius);
            float z0 = (float) (cz + Math.sin(a0) * radius);
            float x1 = (float) (cx + Math.cos(a1) * radius);
            float z1 = (float) (cz + Math.sin(a1) * radius);
            float ix0 = (float) (cx + Math.cos(a0) * inner);
            float iz0 = (float) (cz + Math.sin(a0) * inner);
            float ix1 = (float) (cx + Math.cos(a1) * inner);
            float iz1 = (float) (cz + Math.sin(a1) * inner);

            // One quad a segment: the band between the outer and inner edge.
            consumer.vertex(pose, x0, (float) cy, z0).color(r, g, b, a).normal(normal, 0.0F, 1.0F, 0.0F).endVertex();
            consumer.vertex(pose, x1, (float) cy, z1).color(r, g, b, a).normal(normal, 0.0F, 1.0F, 0.0F).endVertex();
            consumer.vertex(pose, ix1, (float) cy, iz1).color(r, g, b, a).normal(normal, 0.0F, 1.0F, 0.0F).endVertex();
            consumer.vertex(pose, ix0, (float) cy, iz0).color(r, g, b, a).normal(normal, 0.0F, 1.0F, 0.0F).endVertex();
        }
    }
}
