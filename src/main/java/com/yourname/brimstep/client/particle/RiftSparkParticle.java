/*
 * Drives a short-lived spark particle. The constructor sets fixed and random starting values on
 * inherited fields and keeps the starting size in baseSize. Each tick, m_5989_ first copies the
 * current position and f_107231_ into their previous-tick fields. It then counts f_107224_ up
 * toward f_107225_, rescales f_107230_, f_107231_ and f_107663_ from the life fraction, moves by
 * the velocity fields and damps them by f_172258_. Provider passes one SpriteSet to every particle
 * it creates, which uses it at construction and on every tick.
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

public class RiftSparkParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    /**
     * m_5989_ scales f_107663_ from this fixed starting value rather than from f_107663_ itself,
     * so growth does not compound from tick to tick.
     */
    private final float baseSize;

    protected RiftSparkParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
        super(level, x, y, z, xd, yd, zd);

        this.sprites = sprites;

        this.f_107219_ = false;
        // Each tick, m_5989_ multiplies every velocity axis by this value after moving, so each
        // tick keeps 0.8 of the previous velocity.
        this.f_172258_ = 0.8f;
        this.f_107225_ = 5 + this.f_107223_.m_188503_(4);

        this.baseSize = 0.045f + this.f_107223_.m_188501_() * 0.05f;
        this.f_107663_ = this.baseSize;

        this.f_107227_ = 0.55f + this.f_107223_.m_188501_() * 0.18f;
        this.f_107228_ = 0.12f + this.f_107223_.m_188501_() * 0.07f;
        this.f_107229_ = 0.82f + this.f_107223_.m_188501_() * 0.15f;
        this.f_107230_ = 0.62f;

        this.f_107231_ = this.f_107223_.m_188501_() * ((float) Math.PI * 2F);
        // Starts f_107204_ equal to f_107231_, the same copy m_5989_ makes at the start of each
        // tick.
        this.f_107204_ = this.f_107231_;

        this.m_108335_(sprites);
    }

    @Override
    public void m_5989_() {
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
        this.f_107204_ = this.f_107231_;

        // The post-increment compares the old count. When f_107224_ reaches f_107225_, the body
        // still runs with lifeProgress 1.0, and m_107274_ is called on the following tick.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }

        // Example: with f_107225_ = 6, the ticks give lifeProgress 1/6 up to 6/6. At 0.5,
        // f_107230_ is fed 0.31, and f_107663_ ends at baseSize * 1.45 on the last step.
        float lifeProgress = (float) this.f_107224_ / (float) this.f_107225_;

        // Fade out and grow slightly while spinning.
        this.f_107230_ = Mth.m_14036_(0.62f * (1.0f - lifeProgress), 0.0f, 0.62f);
        this.f_107231_ += 0.22f;
        this.f_107663_ = this.baseSize * (1.0f + lifeProgress * 0.45f);

        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);

        // Damping comes after m_6257_, so this tick moves by the undamped velocity and the next
        // tick by 0.8 of it.
        this.f_107215_ *= this.f_172258_;
        this.f_107216_ *= this.f_172258_;
        this.f_107217_ *= this.f_172258_;

        this.m_108339_(sprites);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    protected int m_6355_(float partialTick) {
        // Returns the same value whatever partialTick is.
        return 0xF000F0;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd) {
            return new RiftSparkParticle(level, x, y, z, xd, yd, zd, sprites);
        }
    }
}
