/*
 * Drives a dark smoke particle through three phases of life. It first curls gently, then is pulled
 * and swirled toward a home point set behind its spawn position, then curls again while drifting
 * vertically toward homeY. The constructor derives the home point, size band, spin, colour grade
 * and lifetime from the spawn velocity and f_107223_. Each tick, m_5989_ recomputes velocity,
 * f_107231_, f_107663_ and f_107230_ from the life fraction. It then passes the resulting alpha
 * through SoftParticleFade.apply, using this particle's own scratch position and the size just
 * set.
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

public class VoidSmokeParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float baseSize;
    private final float spinSpeed;
    private final float curlPhase;
    /**
     * Either 1 or -1; it picks the turning direction of the tangential push in the middle phase.
     */
    private final float swirlSign;

    /**
     * Fixed at construction; the middle phase pulls toward this point and the last phase pulls
     * toward homeY.
     */
    private final double homeX;
    private final double homeY;
    private final double homeZ;

    /**
     * Owned by this particle so each SoftParticleFade call reuses one position object instead of
     * creating new ones.
     */
    private final BlockPos.MutableBlockPos softFadeScratch = new BlockPos.MutableBlockPos();

    private static final float MAX_ALPHA = 0.58f;
    private static final float DARK_R = 8f / 255f;
    private static final float DARK_G = 5f / 255f;
    private static final float DARK_B = 12f / 255f;
    private static final float LITE_R = 34f / 255f;
    private static final float LITE_G = 18f / 255f;
    private static final float LITE_B = 48f / 255f;

    protected VoidSmokeParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
        super(level, x, y, z, xd, yd, zd);

        this.sprites = sprites;

        this.f_107219_ = false;
        this.f_107226_ = 0.0f;

        double speed = Math.sqrt(xd * xd + yd * yd + zd * zd);
        // A speed of 0.0001 or less avoids dividing by speed and puts home at the spawn point.
        if (speed > 0.0001D) {
            // Home lies opposite the velocity direction, with the vertical offset scaled by 0.55.
            // Example: velocity (0.2, 0, 0) gives speed 0.2 and homeDistance 0.41, so homeX = x -
            // 0.41.
            double homeDistance = Mth.m_14008_(speed * 2.05D, 0.22D, 0.92D);
            this.homeX = x - (xd / speed) * homeDistance;
            this.homeY = y - (yd / speed) * homeDistance * 0.55D;
            this.homeZ = z - (zd / speed) * homeDistance;
        } else {
            this.homeX = x;
            this.homeY = y;
            this.homeZ = z;
        }

        // Three size bands: rolls below 0.36, rolls below 0.82, and the rest. Each band adds a
        // second m_188501_ value scaled by 0.34 or 0.52.
        float sizeRoll = this.f_107223_.m_188501_();
        if (sizeRoll < 0.36f) {
            this.baseSize = 0.34f + this.f_107223_.m_188501_() * 0.34f;
        } else if (sizeRoll < 0.82f) {
            this.baseSize = 0.68f + this.f_107223_.m_188501_() * 0.52f;
        } else {
            this.baseSize = 1.18f + this.f_107223_.m_188501_() * 0.52f;
        }
        // Only a starting value; m_5989_ replaces it from the grow curve on the first tick.
        this.f_107663_ = this.baseSize * 0.22f;
        this.spinSpeed = (this.f_107223_.m_188501_() - 0.5f) * 0.24f;
        this.curlPhase = this.f_107223_.m_188501_() * ((float) Math.PI * 2f);
        this.swirlSign = this.f_107223_.m_188499_() ? 1.0f : -1.0f;
        this.f_107231_ = this.f_107223_.m_188501_() * ((float) Math.PI * 2f);
        this.f_107204_ = this.f_107231_;

        this.f_107225_ = 18 + this.f_107223_.m_188503_(9);

        // Faster spawns get a lighter tint. Example: speed 0.35 gives (0.35 - 0.18) / 0.34 = 0.5,
        // and squaring and scaling by 0.34 gives 0.085 before the random addition.
        float grade = Mth.m_14036_((float) ((speed - 0.18D) / 0.34D), 0.0f, 1.0f);
        grade = grade * grade * 0.34f;
        grade = Mth.m_14036_(grade + this.f_107223_.m_188501_() * 0.07f, 0.0f, 0.40f);

        this.f_107227_ = Mth.m_14179_(grade, DARK_R, LITE_R);
        this.f_107228_ = Mth.m_14179_(grade, DARK_G, LITE_G);
        this.f_107229_ = Mth.m_14179_(grade, DARK_B, LITE_B);
        // Starts at 0; m_5989_ raises it over the first two ticks.
        this.f_107230_ = 0.0f;

        this.m_108335_(sprites);
    }

    @Override
    public void m_5989_() {
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
        this.f_107204_ = this.f_107231_;

        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }

        float life = (float) this.f_107224_ / (float) this.f_107225_;
        double toHomeX = this.homeX - this.f_107212_;
        double toHomeY = this.homeY - this.f_107213_;
        double toHomeZ = this.homeZ - this.f_107214_;
        // The added 0.0001 keeps the tangent division finite when the particle sits exactly at
        // home.
        double homeDist = Math.sqrt(toHomeX * toHomeX + toHomeY * toHomeY + toHomeZ * toHomeZ) + 0.0001D;

        // Phase bands match the grow bands below: life under 0.14, under 0.56, and the rest.
        if (life < 0.14f) {
            this.f_107215_ += Math.cos(this.f_107224_ * 0.43D + this.curlPhase) * 0.003D;
            this.f_107217_ += Math.sin(this.f_107224_ * 0.43D + this.curlPhase) * 0.003D;
            this.f_107215_ *= 0.96D;
            this.f_107216_ *= 0.94D;
            this.f_107217_ *= 0.96D;
        } else if (life < 0.56f) {
            // The pull strengthens with distance. Example: at homeDist 1.0 it is 0.112 times each
            // offset.
            double pull = 0.072D + homeDist * 0.04D;
            // The horizontal offset to home, turned a quarter turn and divided by homeDist.
            // swirlSign picks which way it turns.
            double tangentX = (-toHomeZ / homeDist) * this.swirlSign;
            double tangentZ = (toHomeX / homeDist) * this.swirlSign;
            this.f_107215_ += toHomeX * pull + tangentX * 0.054D;
            this.f_107216_ += toHomeY * (pull * 0.72D);
            this.f_107217_ += toHomeZ * pull + tangentZ * 0.054D;
            // Damping here is much heavier than in the other phases, so the pull and swirl do not
            // overshoot far.
            this.f_107215_ *= 0.72D;
            this.f_107216_ *= 0.75D;
            this.f_107217_ *= 0.72D;
        } else {
            this.f_107215_ += Math.cos(this.f_107224_ * 0.25D + this.curlPhase) * 0.0022D;
            this.f_107217_ += Math.sin(this.f_107224_ * 0.25D + this.curlPhase) * 0.0022D;
            this.f_107216_ += (this.homeY - this.f_107213_) * 0.006D;
            this.f_107215_ *= 0.80D;
            this.f_107216_ *= 0.80D;
            this.f_107217_ *= 0.80D;
        }

        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
        // The spin multiplier runs from 1.65 near life 0 down to 0.65 at life 1.
        this.f_107231_ += this.spinSpeed * (0.65f + (1.0f - life));

        float grow;
        if (life < 0.14f) {
            // Segment endpoints are 0.28 to 1.38, then 1.38 to 0.78, then 0.78 to 0.22. Each
            // segment's fraction runs 0 to 1 within its life band.
            grow = Mth.m_14179_(life / 0.14f, 0.28f, 1.38f);
        } else if (life < 0.56f) {
            grow = Mth.m_14179_((life - 0.14f) / 0.42f, 1.38f, 0.78f);
        } else {
            grow = Mth.m_14179_((life - 0.56f) / 0.44f, 0.78f, 0.22f);
        }
        this.f_107663_ = this.baseSize * grow;

        // f_107224_ was already incremented, so the first tick yields half of MAX_ALPHA (0.29).
        // After life 0.34 the value falls linearly; for example, life 0.67 gives 0.29.
        if (this.f_107224_ < 2) {
            this.f_107230_ = MAX_ALPHA * ((float) this.f_107224_ / 2.0f);
        } else if (life < 0.34f) {
            this.f_107230_ = MAX_ALPHA;
        } else {
            this.f_107230_ = Mth.m_14036_(MAX_ALPHA * (1.0f - ((life - 0.34f) / 0.66f)), 0.0f, MAX_ALPHA);
        }

        // Runs after f_107663_ is updated, because apply derives its probe distance from that
        // size.
        this.f_107230_ = SoftParticleFade.apply(
                this.f_107208_,
                this.softFadeScratch,
                this.f_107212_,
                this.f_107213_,
                this.f_107214_,
                this.f_107663_,
                this.f_107230_
        );

        this.m_108339_(sprites);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd) {
            return new VoidSmokeParticle(level, x, y, z, xd, yd, zd, sprites);
        }
    }
}
