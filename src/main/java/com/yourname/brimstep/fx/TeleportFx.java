/*
 * Emits two particle bursts around a point in a ServerLevel: a departure one and an arrival one,
 * each passing ModParticles types with computed offsets and velocities to m_8767_. The two static
 * methods share no state; their jitter comes from calls on the level's f_46441_ field.
 */
package com.yourname.brimstep.fx;

import com.yourname.brimstep.registry.ModParticles;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class TeleportFx {
    public static void spawnDeparture(ServerLevel level, Vec3 pos) {
        for (int i = 0; i < 58; i++) {
            // Spreads the 58 particles evenly around a circle, with a small random twist added to
            // each angle.
            double angle = (Math.PI * 2.0 * i) / 58 + level.f_46441_.m_188500_() * 0.35;
            double height = 0.12 + level.f_46441_.m_188500_() * 1.85;
            // Gives a wider radius near height 0.95 and a narrower one toward the ends. At height
            // 0.95, torso = 0.16 + 0.38 = 0.54; at height 2.0 the ratio reaches 1, so torso =
            // 0.16.
            double torso = 0.16 + (1.0 - Math.min(1.0, Math.abs((height - 0.95) / 1.05))) * 0.38;
            // The 0.62 exponent lifts fractional values, so 0.5 becomes about 0.65.
            double radius = 0.04 + Math.pow(level.f_46441_.m_188500_(), 0.62) * torso;
            double rx = Math.cos(angle) * radius;
            double ry = height;
            double rz = Math.sin(angle) * radius;
            double burst = 0.24 + level.f_46441_.m_188500_() * 0.22;
            double vx = Math.cos(angle) * burst;
            // The vertical velocity points toward height 0.95. It is positive for particles below
            // that height and negative for particles above it.
            double vy = (0.95 - ry) * (0.10 + level.f_46441_.m_188500_() * 0.08);
            double vz = Math.sin(angle) * burst;
            level.m_8767_(ModParticles.BAMF_DEPART_DUST.get(), pos.f_82479_ + rx, pos.f_82480_ + ry, pos.f_82481_ + rz, 0, vx, vy, vz, 1.0);
        }
        for (int i = 0; i < 2; i++) {
            double angle = (Math.PI * 2.0 * i) / 3 + level.f_46441_.m_188500_() * 0.4;
            double vx = Math.cos(angle) * 0.10;
            double vz = Math.sin(angle) * 0.10;
            level.m_8767_(ModParticles.RIFT_SPARK.get(), pos.f_82479_, pos.f_82480_ + 0.95, pos.f_82481_, 0, vx, 0.02, vz, 1.0);
        }
    }

    public static void spawnArrival(ServerLevel level, Vec3 pos) {
        BlockPos blockPos = BlockPos.m_274446_(pos).m_7495_();
        BlockState state = level.m_8055_(blockPos);
        if (!state.m_60795_()) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, state), pos.f_82479_, pos.f_82480_ + 0.08, pos.f_82481_, 10, 0.42, 0.08, 0.42, 0.10);
        }
        for (int i = 0; i < 66; i++) {
            // Spreads the 66 particles evenly around a circle, with a small random twist added to
            // each angle.
            double angle = (Math.PI * 2.0 * i) / 66 + level.f_46441_.m_188500_() * 0.25;
            double speed = 0.20 + level.f_46441_.m_188500_() * 0.24;
            double dx = Math.cos(angle);
            double dz = Math.sin(angle);
            double y = 0.12 + level.f_46441_.m_188500_() * 1.55;
            // Each particle starts 0.12 out from the centre. Its vertical velocity points toward
            // height 0.82, so y = 1.67 gives about -0.06.
            level.m_8767_(ModParticles.BAMF_ARRIVE_DUST.get(), pos.f_82479_ + dx * 0.12, pos.f_82480_ + y, pos.f_82481_ + dz * 0.12, 0, dx * speed, (0.82 - y) * 0.07, dz * speed, 1.0);
        }
        for (int i = 0; i < 10; i++) {
            double angle = (Math.PI * 2.0 * i) / 10 + level.f_46441_.m_188500_() * 0.3;
            double speed = 0.14 + level.f_46441_.m_188500_() * 0.15;
            double dx = Math.cos(angle);
            double dz = Math.sin(angle);
            // Adds a second, wider ring near the ground with a slight downward drift.
            level.m_8767_(ModParticles.BAMF_ARRIVE_DUST.get(), pos.f_82479_ + dx * 0.18, pos.f_82480_ + 0.12, pos.f_82481_ + dz * 0.18, 0, dx * speed, -0.01, dz * speed, 1.0);
        }
        for (int i = 0; i < 2; i++) {
            double angle = (Math.PI * 2.0 * i) / 3 + level.f_46441_.m_188500_() * 0.4;
            double vx = Math.cos(angle) * 0.11;
            double vz = Math.sin(angle) * 0.11;
            level.m_8767_(ModParticles.RIFT_SPARK.get(), pos.f_82479_, pos.f_82480_ + 0.90, pos.f_82481_, 0, vx, 0.05, vz, 1.0);
        }
    }
}
