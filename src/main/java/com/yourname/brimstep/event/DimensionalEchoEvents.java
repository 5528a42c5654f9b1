/*
 * Once every 20th f_19797_, for an unlocked, not-overloaded player with dimensional echo enabled,
 * picks one mob targeting that player which the player cannot plainly see and sends a single
 * spatial cue toward it. The player tick handler calls it after the capability tick. Candidates
 * are scored by nearness, with a bonus for mobs behind the player.
 */
package com.yourname.brimstep.event;

import com.yourname.brimstep.capability.TeleportCapability;
import com.yourname.brimstep.network.ClientboundSpatialCuePacket;
import com.yourname.brimstep.network.ModNetworking;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class DimensionalEchoEvents {
    private static final double ECHO_RANGE = 12.0;
    private static final double ECHO_RANGE_SQ = ECHO_RANGE * ECHO_RANGE;
    private static final double FRONT_CONE_DOT = 0.35;

    private DimensionalEchoEvents() {
    }

    public static void tryPing(ServerPlayer player, TeleportCapability cap) {
        if (!cap.isUnlocked()
                || !cap.isDimensionalEchoEnabled()
                || cap.isOverloaded()
                || player.f_19797_ % 20 != 0) {
            return;
        }

        // The box grows the player's bounds by ECHO_RANGE, so its corners reach past 12 blocks;
        // the squared-distance check in the loop trims candidates to a true 12-block radius.
        AABB box = player.m_20191_().m_82400_(ECHO_RANGE);
        List<Mob> mobs = player.m_284548_().m_6443_(
                Mob.class,
                box,
                candidate -> candidate.m_6084_()
                        && !candidate.m_5833_()
                        && candidate.m_5448_() == player
        );

        Mob best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        Vec3 playerEye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        for (Mob mob : mobs) {
            double distSqr = mob.m_20280_(player);
            if (distSqr > ECHO_RANGE_SQ || !mob.m_142582_(player)) {
                continue;
            }

            Vec3 toMob = mob.m_146892_().m_82546_(playerEye);
            if (toMob.m_82556_() <= 1.0E-6) {
                continue;
            }
            Vec3 dir = toMob.m_82541_();
            double dot = look.m_82526_(dir);
            // Only mobs the player would miss are cued: those where m_20145_() or m_6047_() is
            // true, those outside the forward cone (dot below 0.35, about 69.5° off the look
            // direction), or those out of the player's sight.
            boolean visuallyHidden = mob.m_20145_()
                    || mob.m_6047_()
                    || dot < FRONT_CONE_DOT
                    || !player.m_142582_(mob);
            if (!visuallyHidden) {
                continue;
            }
            // Nearness plus 0.45 when more than 90° off the look direction; a hidden mob 6 blocks
            // ahead scores 0.5, and the same mob behind scores 0.95.
            double score = (1.0 - Math.sqrt(distSqr) / ECHO_RANGE) + (dot < 0.0 ? 0.45 : 0.0);
            if (score > bestScore) {
                bestScore = score;
                best = mob;
            }
        }

        if (best == null) {
            return;
        }

        // The same nearness clamped to [0.25, 1]; at 10 blocks, 1 − 10/12 ≈ 0.167 is raised to
        // 0.25.
        float intensity = (float) Math.max(0.25, Math.min(1.0, 1.0 - Math.sqrt(best.m_20280_(player)) / ECHO_RANGE));
        ModNetworking.sendSpatialCueToPlayer(new ClientboundSpatialCuePacket(
                ClientboundSpatialCuePacket.CUE_DIMENSIONAL_ECHO,
                best.m_146892_(),
                playerEye,
                intensity
        ), player);
    }
}
