/*
 * Picks a living entity for a chain strike and finds where the player should land beside it.
 * selectOptimalChainTarget gathers the living entities in a box sized by CHAIN_RADIUS and filters
 * them with isValidCandidate. It then ranks them with scoreCandidate, which favours targets close
 * to the look vector, nearer ones and hostile ones. The entity that matches the capability's last
 * strike UUID is scored apart and returned only when no other candidate scores above negative
 * infinity. resolveArrivalBehindTarget gives a point CHAIN_ARRIVAL_OFFSET beyond the target along
 * the flat approach line.
 */
package com.yourname.brimstep.util;

import com.yourname.brimstep.capability.TeleportCapability;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class BamfTargetSelector {

    /**
     * The search box is a cube but scoreCandidate checks a true distance, so an entity in a box
     * corner can still be rejected.
     */
    public static final double CHAIN_RADIUS = 18.0D;
    /**
     * Candidates whose alignment with the normalized look falls below this value are rejected
     * outright.
     */
    public static final double MIN_ALIGNMENT_DOT = 0.2D;
    /**
     * An alignment at or above this value earns a flat +4 bonus.
     */
    public static final double CROSSHAIR_CONE_DOT = 0.94D;
    public static final double CHAIN_ARRIVAL_OFFSET = 1.65D;

    /**
     * This is compared against the squared distance, so any target closer than one block is
     * rejected.
     */
    private static final double MIN_DISTANCE = 1.0D;
    private static final double POSITION_EPSILON = 1.0E-6D;

    private BamfTargetSelector() {
    }

    public static LivingEntity selectOptimalChainTarget(ServerPlayer player, TeleportCapability cap) {
        Vec3 origin = player.m_20182_();
        Vec3 look = player.m_20154_();
        UUID lastTarget = cap.getLastStrikeTargetUUID();
        AABB searchBox = player.m_20191_().m_82400_(CHAIN_RADIUS);

        List<LivingEntity> candidates = player.m_284548_().m_6443_(
                LivingEntity.class,
                searchBox,
                candidate -> isValidCandidate(player, candidate));

        LivingEntity bestTarget = null;
        double bestScore = Double.NEGATIVE_INFINITY;

        // The previous strike target is only chosen when nothing else qualifies
        LivingEntity fallbackLastTarget = null;
        double fallbackLastScore = Double.NEGATIVE_INFINITY;

        for (LivingEntity target : candidates) {
            // When lastTarget is null, no candidate is held back as a fallback.
            boolean wasLastTarget = lastTarget != null && lastTarget.equals(target.m_20148_());
            boolean hostile = target instanceof Monster || target.m_6095_().m_20674_() == MobCategory.MONSTER;

            if (wasLastTarget) {
                // Passing true for the fallback flag lets the last target be scored normally. Its
                // score competes only with other fallback entries.
                double fallbackScore = scoreCandidate(origin, look, target.m_20182_(), CHAIN_RADIUS, hostile, true, true);
                if (fallbackScore > fallbackLastScore) {
                    fallbackLastScore = fallbackScore;
                    fallbackLastTarget = target;
                }
                continue;
            }

            double score = scoreCandidate(origin, look, target.m_20182_(), CHAIN_RADIUS, hostile, false);
            if (score > bestScore) {
                bestScore = score;
                bestTarget = target;
            }
        }

        // For example, if every other candidate scored negative infinity, bestTarget stays null
        // and the last target is returned, provided it scored above negative infinity.
        return bestTarget != null ? bestTarget : fallbackLastTarget;
    }

    /**
     * This overload always disables the fallback, so a last target scores negative infinity here.
     */
    public static double scoreCandidate(Vec3 origin, Vec3 look, Vec3 targetPos, double maxRadius, boolean hostile, boolean wasLastTarget) {
        return scoreCandidate(origin, look, targetPos, maxRadius, hostile, wasLastTarget, false);
    }

    public static double scoreCandidate(
            Vec3 origin,
            Vec3 look,
            Vec3 targetPos,
            double maxRadius,
            boolean hostile,
            boolean wasLastTarget,
            boolean allowLastTargetFallback) {
        if (wasLastTarget && !allowLastTargetFallback) {
            return Double.NEGATIVE_INFINITY;
        }
        // A zero radius would break the proximity division, and a zero-length look cannot be
        // normalized.
        if (maxRadius <= 0.0D || look.m_82556_() <= POSITION_EPSILON) {
            return Double.NEGATIVE_INFINITY;
        }

        Vec3 offset = targetPos.m_82546_(origin);
        double distanceSq = offset.m_82556_();

        if (distanceSq < MIN_DISTANCE) {
            return Double.NEGATIVE_INFINITY;
        }

        double distance = Math.sqrt(distanceSq);
        if (distance > maxRadius) {
            return Double.NEGATIVE_INFINITY;
        }

        // Distance is at least one at this point, so the division is defined.
        Vec3 targetDir = offset.m_82490_(1.0D / distance);
        double alignment = look.m_82541_().m_82526_(targetDir);

        if (alignment < MIN_ALIGNMENT_DOT) {
            return Double.NEGATIVE_INFINITY;
        }

        double proximity = 1.0D - (distance / maxRadius);
        // For example, at distance 9 with radius 18 the proximity is 0.5. An alignment of 0.96
        // then gives 5.76 + 1.0, plus 4 for the crosshair bonus, for 10.76, or 12.01 if the target
        // is hostile.
        double score = (alignment * 6.0D) + (proximity * 2.0D);

        if (alignment >= CROSSHAIR_CONE_DOT) {
            score += 4.0D;
        }
        if (hostile) {
            score += 1.25D;
        }

        return score;
    }

    public static Vec3 resolveArrivalBehindTarget(Vec3 playerPos, Vec3 targetPos, Vec3 fallbackLook) {
        Vec3 approach = targetPos.m_82546_(playerPos);
        if (approach.m_82556_() <= POSITION_EPSILON) {
            approach = fallbackLook;
        }
        // The fallback look can also be zero-length, hence this second check.
        if (approach.m_82556_() <= POSITION_EPSILON) {
            approach = new Vec3(0.0D, 0.0D, 1.0D);
        }

        // Y is dropped so the arrival keeps the target's height. For a player at (0,64,0) and a
        // target at (3,64,4), the arrival is (3.99,64,5.32).
        Vec3 flatApproach = new Vec3(approach.f_82479_, 0.0D, approach.f_82481_);
        // A purely vertical approach leaves nothing horizontal, so a fixed +Z direction is used
        // instead.
        if (flatApproach.m_82556_() <= POSITION_EPSILON) {
            flatApproach = new Vec3(0.0D, 0.0D, 1.0D);
        }

        return targetPos.m_82549_(flatApproach.m_82541_().m_82490_(CHAIN_ARRIVAL_OFFSET));
    }

    /**
     * This excludes the player itself, any entity for which m_6084_ is false or m_5833_ is true,
     * and armor stands.
     */
    private static boolean isValidCandidate(ServerPlayer player, LivingEntity target) {
        return target != player
                && target.m_6084_()
                && !target.m_5833_()
                && !(target instanceof ArmorStand);
    }
}
