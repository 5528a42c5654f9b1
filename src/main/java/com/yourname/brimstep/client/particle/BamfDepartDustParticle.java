/*
 * Animates the departure dust. The constructor records a vacuum point behind the spawn position,
 * picks a size band, spin, curl phase and swirl direction, and fixes the colour from the launch
 * speed. Every tick, m_5989_ measures the offset to that point and, by life fraction, either curls
 * the particle, pulls it toward the point with a sideways swirl, or lets it sink. It then updates
 * spin, size and alpha, passing alpha last through SoftParticleFade.apply. The size curve changes
 * stage at the same 16% and 58% marks as the motion.
 */
package com.yourname.brimstep.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

/**
 * Departure dust: each particle briefly curls outward, is then drawn with a
 * swirl toward a vacuum point behind its launch direction, and finally sinks
 * away as a faint residue.
 */
public class BamfDepartDustParticle extends TextureSheetParticle {

    private static final float DARK_R = 7f / 255f;
    private static final float DARK_G = 5f / 255f;
    private static final float DARK_B = 10f / 255f;
    private static final float EDGE_R = 42f / 255f;
    private static final float EDGE_G = 20f / 255f;
    private static final float EDGE_B = 58f / 255f;
    private static final float MAX_ALPHA = 0.72f;

    private final SpriteSet sprites;
    private final float baseSize;
    private final float spinSpeed;
    private final float curlPhase;
    /**
     * Set to +1 or −1 by a boolean draw; it flips the sideways swirl, so particles can circle the
     * vacuum point in opposite senses.
     */
    private final float swirlSign;
    private final double vacuumX;
    private final double vacuumY;
    private final double vacuumZ;
    private final BlockPos.MutableBlockPos softFadeScratch = new BlockPos.MutableBlockPos();

    protected BamfDepartDustParticle(ClientLevel level, double x, double y, double z,
                                     double xd, double yd, double zd, SpriteSet sprites) {
        super(level, x, y, z, xd, yd, zd);
        this.sprites = sprites;

        this.f_107219_ = false;
        this.f_107226_ = 0.0f;

        // The vacuum point lies behind the spawn position, opposite the
        // initial velocity; without a usable velocity it is the spawn point.
        double speed = Math.sqrt(xd * xd + yd * yd + zd * zd);
        // The threshold keeps the division by speed away from zero. A still particle has no
        // direction to point behind, so the spawn point is used.
        if (speed > 0.00001) {
            // The pull distance grows with speed but is bounded by 0.34 and 1.15. Speed 0.2 gives
            // 0.47, so a particle launched at (0.2, 0, 0) from x = 10 gets vacuumX = 9.53. The
            // vertical offset is further scaled by 0.45.
            double pull = Mth.m_14008_(speed * 2.35, 0.34, 1.15);
            this.vacuumX = x - (xd / speed) * pull;
            this.vacuumY = y - (yd / speed) * pull * 0.45;
            this.vacuumZ = z - (zd / speed) * pull;
        } else {
            this.vacuumX = x;
            this.vacuumY = y;
            this.vacuumZ = z;
        }

        float sizeRoll = this.f_107223_.m_188501_();
        // Draws below 0.44 pick the small band, below 0.88 the medium band, otherwise the large
        // band; a second draw spreads the size within the band, and the spawn size is 18% of
        // baseSize.
        if (sizeRoll < 0.44f) {
            this.baseSize = 0.50f + this.f_107223_.m_188501_() * 0.42f;
        } else if (sizeRoll < 0.88f) {
            this.baseSize = 0.88f + this.f_107223_.m_188501_() * 0.58f;
        } else {
            this.baseSize = 1.42f + this.f_107223_.m_188501_() * 0.42f;
        }
        this.f_107663_ = this.baseSize * 0.18f;
        this.spinSpeed = (this.f_107223_.m_188501_() - 0.5f) * 0.34f;
        this.curlPhase = this.f_107223_.m_188501_() * (float) (Math.PI * 2);
        this.swirlSign = this.f_107223_.m_188499_() ? 1.0f : -1.0f;
        this.f_107231_ = this.f_107223_.m_188501_() * (float) (Math.PI * 2);
        this.f_107204_ = this.f_107231_;
        this.f_107225_ = 15 + this.f_107223_.m_188503_(8);

        // Colour depth comes from launch speed. Speed 0.35 gives (0.35 − 0.16) / 0.38 = 0.5, so
        // 0.25 × 0.30 = 0.075 plus up to 0.045 of jitter. The colour then stays fixed for the
        // particle's whole life.
        float depth = Mth.m_14036_((float) ((speed - 0.16) / 0.38), 0.0f, 1.0f);
        depth = depth * depth * 0.30f + this.f_107223_.m_188501_() * 0.045f;
        this.f_107227_ = Mth.m_14179_(depth, DARK_R, EDGE_R);
        this.f_107228_ = Mth.m_14179_(depth, DARK_G, EDGE_G);
        this.f_107229_ = Mth.m_14179_(depth, DARK_B, EDGE_B);
        this.f_107230_ = 0.0f;

        this.m_108335_(sprites);
    }

    @Override
    public void m_5989_() {
        // Current values are copied into f_107209_ to f_107211_ and f_107204_ first, so those keep
        // the state from the start of the tick.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
        this.f_107204_ = this.f_107231_;

        // Post-increment check: the last live tick runs with a life fraction of exactly 1.0, and
        // removal follows on the next tick.
        if (this.f_107224_++ >= this.f_107225_) {
            m_107274_();
            return;
        }

        float life = (float) this.f_107224_ / (float) this.f_107225_;
        double dx = this.vacuumX - this.f_107212_;
        double dy = this.vacuumY - this.f_107213_;
        double dz = this.vacuumZ - this.f_107214_;
        // The offset is measured from f_107212_ to f_107214_ before m_6257_ moves the particle.
        // The added 0.0001 keeps the tangent division finite when the particle sits on the vacuum
        // point.
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz) + 0.0001;

        if (life < 0.16f) {
            // Fold: a slight curl, lightly damped.
            this.f_107215_ += Math.cos(this.f_107224_ * 0.62f + this.curlPhase) * 0.0052;
            this.f_107217_ += Math.sin(this.f_107224_ * 0.62f + this.curlPhase) * 0.0052;
            this.f_107215_ *= 0.97;
            this.f_107216_ *= 0.95;
            this.f_107217_ *= 0.97;
        } else if (life < 0.58f) {
            // Recall: pull toward the vacuum point plus a tangential swirl
            // in the horizontal plane; vertical pull is weaker.
            double tangentX = (-dz / distance) * swirlSign;
            double tangentZ = (dx / distance) * swirlSign;
            // The pull is the offset times 0.096 + 0.052 × distance, so it strengthens as distance
            // grows. At distance 0.5 the coefficient is 0.122, adding 0.061 along the offset
            // before the 0.66 and 0.70 damping.
            double radial = 0.096 + distance * 0.052;
            this.f_107215_ += dx * radial + tangentX * 0.070;
            this.f_107216_ += dy * radial * 0.74;
            this.f_107217_ += dz * radial + tangentZ * 0.070;
            this.f_107215_ *= 0.66;
            this.f_107216_ *= 0.70;
            this.f_107217_ *= 0.66;
        } else {
            // Residue: a gentle curl while sinking.
            this.f_107215_ += Math.cos(this.f_107224_ * 0.31f + this.curlPhase) * 0.0018;
            this.f_107217_ += Math.sin(this.f_107224_ * 0.31f + this.curlPhase) * 0.0018;
            this.f_107216_ -= 0.0016;
            this.f_107215_ *= 0.78;
            this.f_107216_ *= 0.78;
            this.f_107217_ *= 0.78;
        }

        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
        // The spin factor drops from 1.15 at spawn to 0.60 on the last tick.
        this.f_107231_ += this.spinSpeed * (1.15f - life * 0.55f);

        float scale;
        // The size grows from 0.22 to 1.34 times baseSize by 16% of life, contracts to 0.66 by 58%
        // while the recall pulls the particle in, then shrinks to 0.18.
        if (life < 0.16f) {
            scale = Mth.m_14179_(life / 0.16f, 0.22f, 1.34f);
        } else if (life < 0.58f) {
            scale = Mth.m_14179_((life - 0.16f) / 0.42f, 1.34f, 0.66f);
        } else {
            scale = Mth.m_14179_((life - 0.58f) / 0.42f, 0.66f, 0.18f);
        }
        this.f_107663_ = this.baseSize * scale;

        // Alpha fades in over the first 8% of life, holds at MAX_ALPHA until 34%, then falls
        // linearly to 0; at life 0.67 it is 0.72 × 0.5 = 0.36.
        if (life < 0.08f) {
            this.f_107230_ = MAX_ALPHA * (life / 0.08f);
        } else if (life < 0.34f) {
            this.f_107230_ = MAX_ALPHA;
        } else {
            this.f_107230_ = Mth.m_14036_(MAX_ALPHA * (1.0f - (life - 0.34f) / 0.66f), 0.0f, MAX_ALPHA);
        }
        // Gets this tick's size and ramped alpha; the return value is the alpha that is kept.
        this.f_107230_ = SoftParticleFade.apply(this.f_107208_, this.softFadeScratch,
            this.f_107212_, this.f_107213_, this.f_107214_, this.f_107663_, this.f_107230_);

        this.m_108339_(sprites);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    /**
     * Factory registered in ModParticleProviders; all particles it builds share the SpriteSet it
     * was given.
     */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public Provider(SpriteSet sprites) { this.sprites = sprites; }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                double x, double y, double z,
                                double xd, double yd, double zd) {
            return new BamfDepartDustParticle(level, x, y, z, xd, yd, zd, sprites);
        }
    }
}
