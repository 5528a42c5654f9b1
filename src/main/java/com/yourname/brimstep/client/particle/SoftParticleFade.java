/*
 * Lowers a particle's alpha when its point is inside, or close to, blocks that hasCollision
 * reports as colliding. apply tests the block containing the point, then probes one point
 * fadeDistance away in each of the six axis directions. sideFade turns the gap to a colliding
 * neighbour's face into a smoothstep factor, and the smallest factor of all checks scales alpha.
 * One caller-owned MutableBlockPos is reused for every lookup, so after a call it holds the last
 * probed position.
 */
package com.yourname.brimstep.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;

final class SoftParticleFade {
    private SoftParticleFade() {
    }

    static float apply(ClientLevel level, BlockPos.MutableBlockPos scratch,
                          double x, double y, double z, float quadSize, float alpha) {
        // Probe distance follows particle size. Example: quadSize 1.0 gives 0.46, which is passed
        // to Mth.m_14036_ with bounds 0.18 and 0.82.
        float fadeDistance = Mth.m_14036_(quadSize * 0.46F, 0.18F, 0.82F);
        float factor = 1.0F;

        scratch.m_122178_(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
        // A point inside a colliding block caps the factor at 0.16 before any side is checked.
        if (hasCollision(level, scratch)) {
            factor = Math.min(factor, 0.16F);
        }

        factor = Math.min(factor, sideFade(level, scratch, x, y, z, fadeDistance, -1, 0, 0));
        factor = Math.min(factor, sideFade(level, scratch, x, y, z, fadeDistance, 1, 0, 0));
        factor = Math.min(factor, sideFade(level, scratch, x, y, z, fadeDistance, 0, -1, 0));
        factor = Math.min(factor, sideFade(level, scratch, x, y, z, fadeDistance, 0, 1, 0));
        factor = Math.min(factor, sideFade(level, scratch, x, y, z, fadeDistance, 0, 0, -1));
        factor = Math.min(factor, sideFade(level, scratch, x, y, z, fadeDistance, 0, 0, 1));

        return alpha * Mth.m_14036_(factor, 0.0F, 1.0F);
    }

    private static float sideFade(ClientLevel level, BlockPos.MutableBlockPos scratch,
                                   double x, double y, double z, float fadeDistance,
                                   int dx, int dy, int dz) {
        double sampleX = x + dx * fadeDistance;
        double sampleY = y + dy * fadeDistance;
        double sampleZ = z + dz * fadeDistance;
        scratch.m_122178_(Mth.m_14107_(sampleX), Mth.m_14107_(sampleY), Mth.m_14107_(sampleZ));
        if (!hasCollision(level, scratch)) {
            return 1.0F;
        }

        double distance;
        // The gap is measured to the neighbour face that looks toward the point. For a negative
        // direction that is the block coordinate + 1; for a positive direction it is the block
        // coordinate itself.
        if (dx < 0) {
            distance = x - (scratch.m_123341_() + 1.0D);
        } else if (dx > 0) {
            distance = scratch.m_123341_() - x;
        } else if (dy < 0) {
            distance = y - (scratch.m_123342_() + 1.0D);
        } else if (dy > 0) {
            distance = scratch.m_123342_() - y;
        } else if (dz < 0) {
            distance = z - (scratch.m_123343_() + 1.0D);
        } else {
            distance = scratch.m_123343_() - z;
        }

        float t = Mth.m_14036_((float) (distance / fadeDistance), 0.0F, 1.0F);
        // Smoothstep of t. Example: t = 0.5 gives 0.5, and t = 0.25 gives 0.15625.
        return t * t * (3.0F - 2.0F * t);
    }

    private static boolean hasCollision(ClientLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return !state.m_60812_(level, pos).m_83281_();
    }
}
