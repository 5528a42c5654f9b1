/*
 * Animates the arrival dust puff. The constructor picks one of three size bands, a spin, a curl
 * phase and a lifetime, and fixes the colour once from the launch speed. m_5989_ then runs three
 * motion phases keyed to the life fraction and moves the size through its own three-stage curve
 * with different breakpoints. It ramps alpha in, holds it, fades it out, and last passes it
 * through SoftParticleFade.apply with the current position and size. Colour never changes after
 * construction.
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
 * Arrival dust puff: curls and slows at first, then sinks while it swells,
 * shrinks and fades out. Faster particles are tinted toward the lighter edge
 * colour.
 */
public class BamfArriveDustParticle extends TextureSheetParticle {

    private static final float CORE_R = 10f / 255f;
    private static final float CORE_G = 6f / 255f;
    private static final float CORE_B = 14f / 255f;
    private static final float EDGE_R = 54f / 255f;
    private static final float EDGE_G = 24f / 255f;
    private static final float EDGE_B = 76f / 255f;
    private static final float MAX_ALPHA = 0.78f;

    private final SpriteSet sprites;
    private final float baseSize;
    private final float spinSpeed;
    private final float curlPhase;
    /**
     * One scratch position per particle, handed to SoftParticleFade.apply on every tick, so the
     * tick does not create a new one.
     */
    private final BlockPos.MutableBlockPos softFadeScratch = new BlockPos.MutableBlockPos();

    protected BamfArriveDustParticle(ClientLevel level, double x, double y, double z,
                                     double xd, double yd, double zd, SpriteSet sprites) {
        super(level, x, y, z, xd, yd, zd);
        this.sprites = sprites;

        this.f_107219_ = false;
        this.f_107226_ = 0.0f;

        float sizeRoll = this.f_107223_.m_188501_();
        // The first draw picks the size band: below 0.3 small, below 0.8 medium, otherwise large.
        // The second draw spreads the size within the band; for example, a medium roll with 0.5
        // gives 0.86 + 0.32 = 1.18.
        if (sizeRoll < 0.3f) {
            this.baseSize = 0.46f + this.f_107223_.m_188501_() * 0.34f;
        } else if (sizeRoll < 0.8f) {
            this.baseSize = 0.86f + this.f_107223_.m_188501_() * 0.64f;
        } else {
            this.baseSize = 1.42f + this.f_107223_.m_188501_() * 0.58f;
        }
        // Spawns at 16% of baseSize; from the first tick on, the scale curve in m_5989_ sets the
        // size.
        this.f_107663_ = this.baseSize * 0.16f;
        this.spinSpeed = (this.f_107223_.m_188501_() - 0.5f) * 0.28f;
        this.curlPhase = this.f_107223_.m_188501_() * (float) (Math.PI * 2);
        this.f_107231_ = this.f_107223_.m_188501_() * (float) (Math.PI * 2);
        this.f_107204_ = this.f_107231_;
        this.f_107225_ = 18 + this.f_107223_.m_188503_(9);

        double speed = Math.sqrt(xd * xd + yd * yd + zd * zd);
        // Launch speed sets how far the tint moves from core to edge. At speed 0.30, (0.30 − 0.13)
        // / 0.34 = 0.5, which is squared and scaled to 0.09, plus up to 0.055 of jitter. Speeds at
        // or below 0.13 start from 0, so only the jitter remains.
        float depth = Mth.m_14036_((float) ((speed - 0.13) / 0.34), 0.0f, 1.0f);
        depth = depth * depth * 0.36f + this.f_107223_.m_188501_() * 0.055f;
        this.f_107227_ = Mth.m_14179_(depth, CORE_R, EDGE_R);
        this.f_107228_ = Mth.m_14179_(depth, CORE_G, EDGE_G);
        this.f_107229_ = Mth.m_14179_(depth, CORE_B, EDGE_B);
        // Alpha starts at 0 so the ramp in m_5989_ fades the puff in.
        this.f_107230_ = 0.0f;

        this.m_108335_(sprites);
    }

    @Override
    public void m_5989_() {
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
        this.f_107204_ = this.f_107231_;

        // Post-increment check: the last live tick sees a life fraction of exactly 1.0, and
        // removal comes one tick later.
        if (this.f_107224_++ >= this.f_107225_) {
            m_107274_();
            return;
        }

        float life = (float) this.f_107224_ / (float) this.f_107225_;

        // The phase boundaries sit at 28% and 68% of life. With a 20-tick lifetime, ticks 1–5 curl
        // and damp by 0.91, ticks 6–13 curl more weakly while sinking, and ticks 14–20 only sink
        // under heavier damping.
        if (life < 0.28f) {
            // The curl adds a horizontal push whose direction turns by 0.46 radians per tick,
            // starting from curlPhase, so each particle circles from its own offset.
            this.f_107215_ += Math.cos(this.f_107224_ * 0.46f + this.curlPhase) * 0.0034;
            this.f_107217_ += Math.sin(this.f_107224_ * 0.46f + this.curlPhase) * 0.0034;
            this.f_107215_ *= 0.91;
            this.f_107216_ *= 0.91;
            this.f_107217_ *= 0.91;
        } else if (life < 0.68f) {
            this.f_107215_ += Math.cos(this.f_107224_ * 0.28f + this.curlPhase) * 0.0021;
            this.f_107217_ += Math.sin(this.f_107224_ * 0.28f + this.curlPhase) * 0.0021;
            this.f_107216_ -= 0.0022;
            this.f_107215_ *= 0.78;
            this.f_107216_ *= 0.80;
            this.f_107217_ *= 0.78;
        } else {
            this.f_107216_ -= 0.0030;
            this.f_107215_ *= 0.74;
            this.f_107216_ *= 0.76;
            this.f_107217_ *= 0.74;
        }

        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
        // Spin slows with age: its factor falls from 0.95 at spawn to 0.60 on the last tick.
        this.f_107231_ += this.spinSpeed * (0.95f - life * 0.35f);

        float scale;
        // The size swells from 0.18 to 1.42 times baseSize by 18% of life, eases to 1.10 by 58%,
        // then shrinks to 0.22. At life 0.09 the first stage is half done, giving 0.80.
        if (life < 0.18f) {
            scale = Mth.m_14179_(life / 0.18f, 0.18f, 1.42f);
        } else if (life < 0.58f) {
            scale = Mth.m_14179_((life - 0.18f) / 0.40f, 1.42f, 1.10f);
        } else {
            scale = Mth.m_14179_((life - 0.58f) / 0.42f, 1.10f, 0.22f);
        }
        this.f_107663_ = this.baseSize * scale;

        // Alpha rises to MAX_ALPHA over the first 7% of life, holds until 38%, then falls
        // linearly; at life 0.69 it is 0.78 × 0.5 = 0.39.
        if (life < 0.07f) {
            this.f_107230_ = MAX_ALPHA * (life / 0.07f);
        } else if (life < 0.38f) {
            this.f_107230_ = MAX_ALPHA;
        } else {
            this.f_107230_ = Mth.m_14036_(MAX_ALPHA * (1.0f - (life - 0.38f) / 0.62f), 0.0f, MAX_ALPHA);
        }
        // Runs after size and alpha are set, so SoftParticleFade.apply sees this tick's values;
        // its result becomes the alpha that is kept.
        this.f_107230_ = SoftParticleFade.apply(this.f_107208_, this.softFadeScratch,
            this.f_107212_, this.f_107213_, this.f_107214_, this.f_107663_, this.f_107230_);

        this.m_108339_(sprites);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    /**
     * Factory registered in ModParticleProviders; every particle it builds shares the one
     * SpriteSet it was given.
     */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public Provider(SpriteSet sprites) { this.sprites = sprites; }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                double x, double y, double z,
                                double xd, double yd, double zd) {
            return new BamfArriveDustParticle(level, x, y, z, xd, yd, zd, sprites);
        }
    }
}
