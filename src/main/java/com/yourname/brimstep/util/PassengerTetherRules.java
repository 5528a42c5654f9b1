/*
 * Measures how far an actor is from a target's body. It takes the squared distance from an anchor
 * point on the actor to the target's padded box, then lowers it to the nearest padded box of any
 * part that is still present. isWithinBodyRange compares that value with a squared range.
 * stretchFraction takes its square root as a share of a linear range. A null actor, target, anchor
 * or box gives positive infinity, so those cases always fail a range check.
 */
package com.yourname.brimstep.util;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

/**
 * Geometry helpers for passenger tether range checks.
 *
 * <p>Distance is measured from the actor to the nearest padded hit box of the target, including
 * any parts of a multipart entity that are not removed.</p>
 */
public final class PassengerTetherRules {

    /**
     * Each box is enlarged by this amount before distances are measured.
     */
    private static final double BODY_REACH_PADDING = 0.35D;

    private PassengerTetherRules() {
    }

    public static boolean isWithinBodyRange(Entity actor, Entity target, double rangeSqr) {
        // rangeSqr must already be squared; for a reach of 4 blocks, pass 16.
        return distanceToBodySqr(actor, target) <= rangeSqr;
    }

    public static double stretchFraction(Entity actor, Entity target, double range) {
        // A zero or negative range returns infinity and avoids dividing by zero.
        if (range <= 0.0D) {
            return Double.POSITIVE_INFINITY;
        }
        // For example, a squared distance of 9 with a range of 6 gives 3 / 6 = 0.5.
        return Math.sqrt(distanceToBodySqr(actor, target)) / range;
    }

    public static double distanceToBodySqr(Entity actor, Entity target) {
        if (actor == null || target == null) {
            return Double.POSITIVE_INFINITY;
        }

        Vec3 anchor = interactionAnchor(actor);
        // The main box sets the starting distance, and parts can only lower it.
        double distanceSqr = distanceToBodySqr(anchor, target.m_20191_());
        if (target.isMultipartEntity()) {
            PartEntity<?>[] parts = target.getParts();
            if (parts != null) {
                for (PartEntity<?> part : parts) {
                    // Null parts and parts for which m_213877_ is true are left out of the
                    // minimum.
                    if (part != null && !part.m_213877_()) {
                        distanceSqr = Math.min(distanceSqr, distanceToBodySqr(anchor, part.m_20191_()));
                    }
                }
            }
        }
        return distanceSqr;
    }

    public static double distanceToBodySqr(Vec3 anchor, AABB body) {
        if (anchor == null || body == null) {
            return Double.POSITIVE_INFINITY;
        }
        // The box is padded by BODY_REACH_PADDING before the squared distance to the anchor is
        // taken.
        return body.m_82400_(BODY_REACH_PADDING).m_272282_(anchor);
    }

    /**
     * Living actors use m_146892_. Any other actor uses its m_20182_ position shifted up by half
     * of m_20206_.
     */
    private static Vec3 interactionAnchor(Entity actor) {
        if (actor instanceof LivingEntity living) {
            return living.m_146892_();
        }
        return actor.m_20182_().m_82520_(0.0D, actor.m_20206_() * 0.5D, 0.0D);
    }
}
