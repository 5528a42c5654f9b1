/*
 * Animates a brief ring. The constructor fixes a six-tick lifetime, a randomised base size, a
 * colour and a random starting angle. Each tick, m_5989_ fades alpha along a power curve, enlarges
 * the size in step with the life fraction, turns the ring by a constant step, and moves it with
 * its velocity damped by 0.72.
 */
package com.yourname.brimstep.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

/**
 * Short-lived ring at a teleport endpoint.
 *
 * <p>The particle keeps a fixed colour, expands quickly over its lifetime
 * and attenuates its alpha along an eased curve.</p>
 */
public class BamfRingParticle extends TextureSheetParticle {

    private final SpriteSet sprites;
    private final float baseSize;

    protected BamfRingParticle(ClientLevel level, double x, double y, double z,
                                double xd, double yd, double zd, SpriteSet sprites) {
        super(level, x, y, z, xd, yd, zd);
        this.sprites = sprites;

        this.f_107219_ = false;
        this.f_172258_ = 0.72f;

        // With a fixed lifetime of 6 ticks, t steps through 1/6, 2/6 … 1, and the ring is removed
        // on the seventh tick.
        this.f_107225_ = 6;
        this.baseSize = 0.9f + (this.f_107223_.m_188501_() * 0.3f);
        this.f_107663_ = this.baseSize;

        this.f_107227_ = 0.16f;
        this.f_107228_ = 0.01f;
        this.f_107229_ = 0.25f;
        // This starting alpha only applies before the first tick; m_5989_ recomputes alpha every
        // tick.
        this.f_107230_ = 0.18f;

        this.f_107231_ = this.f_107223_.m_188501_() * (float) (Math.PI * 2);
        this.f_107204_ = this.f_107231_;

        this.m_108335_(sprites);
    }

    @Override
    public void m_5989_() {
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
        this.f_107204_ = this.f_107231_;

        if (this.f_107224_++ >= this.f_107225_) {
            m_107274_();
            return;
        }

        float t = (float) this.f_107224_ / (float) this.f_107225_;
        float fade = 1.0f - t;
        // Eased fade-out, capped at 0.2.
        this.f_107230_ = Mth.m_14036_((float) Math.pow(fade, 1.8f) * 0.20f, 0.0f, 0.20f);
        // The size grows from about 0.89 times baseSize on the first tick to 2.1 times on the
        // last; baseSize itself is 0.9 plus up to 0.3.
        this.f_107663_ = this.baseSize * (0.65f + (t * 1.45f));
        this.f_107231_ += 0.045f;
        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
        this.f_107215_ *= this.f_172258_;
        this.f_107216_ *= this.f_172258_;
        this.f_107217_ *= this.f_172258_;
        this.m_108339_(sprites);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    /**
     * Factory registered in ModParticleProviders; every ring it builds shares the SpriteSet it was
     * given.
     */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public Provider(SpriteSet sprites) { this.sprites = sprites; }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                double x, double y, double z,
                                double xd, double yd, double zd) {
            return new BamfRingParticle(level, x, y, z, xd, yd, zd, sprites);
        }
    }
}
