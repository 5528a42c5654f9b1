/*
 * Spawns and animates a small ash mote. The constructor rolls its lifetime, size, spin and
 * starting angle from f_107223_ and gives the vertical velocity a small upward bias. After that,
 * m_5989_ advances the mote once per tick until the age counter passes the lifetime. Each tick it
 * recomputes colour and alpha from the fraction of life used, turns the mote by its fixed spin,
 * moves it and damps its velocity by f_172258_. Provider gets one SpriteSet at registration and
 * hands it to every mote it builds.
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
 * Small drifting ash mote.
 *
 * <p>Colour shifts from violet on spawn to a near-black purple over the
 * particle's lifetime; alpha holds steady for the first half and then
 * fades out.</p>
 */
public class AshMoteParticle extends TextureSheetParticle {

    private final SpriteSet sprites;
    private final float baseSize;
    private final float spinSpeed;

    /**
     * Birth and end colour channels, as fractions of 255. m_5989_ feeds each pair to Mth.m_14179_
     * with the life fraction, so the tint starts at the birth set and reaches the end set on the
     * last live tick.
     */
    private static final float BIRTH_R = 90f / 255f;
    private static final float BIRTH_G = 45f / 255f;
    private static final float BIRTH_B = 135f / 255f;
    private static final float END_R = 18f / 255f;
    private static final float END_G = 8f / 255f;
    private static final float END_B = 30f / 255f;

    protected AshMoteParticle(ClientLevel level, double x, double y, double z,
                               double xd, double yd, double zd, SpriteSet sprites) {
        super(level, x, y, z, xd, yd, zd);
        this.sprites = sprites;

        this.f_107219_ = false;
        this.f_172258_ = 0.94f;
        // Lifetime in ticks is 22 plus m_188503_(16); the 22 floor keeps the divisor in m_5989_
        // above zero.
        this.f_107225_ = 22 + this.f_107223_.m_188503_(16);
        this.baseSize = 0.05f + this.f_107223_.m_188501_() * 0.09f;
        this.f_107663_ = this.baseSize;
        // Spin is centred on zero, so a draw of 0.25 gives -0.03 per tick and motes turn either
        // way.
        this.spinSpeed = (this.f_107223_.m_188501_() - 0.5f) * 0.12f;
        this.f_107231_ = this.f_107223_.m_188501_() * (float) (Math.PI * 2);
        this.f_107204_ = this.f_107231_;

        // Very slight upward drift.
        this.f_107216_ = yd + 0.01 + this.f_107223_.m_188500_() * 0.008;

        this.f_107227_ = BIRTH_R;
        this.f_107228_ = BIRTH_G;
        this.f_107229_ = BIRTH_B;
        // Starts at the same 0.42 that m_5989_ holds for the first 55% of life, so alpha does not
        // jump on the first tick.
        this.f_107230_ = 0.42f;
        this.m_108335_(sprites);
    }

    @Override
    public void m_5989_() {
        // Current values are copied into f_107209_ to f_107211_ and f_107204_ before anything
        // changes, so those hold the state from the start of the tick.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
        this.f_107204_ = this.f_107231_;

        // The old age is compared before the increment. So the tick where age reaches the lifetime
        // still runs with a life fraction of exactly 1.0 and alpha 0, and m_107274_ removes the
        // mote on the tick after.
        if (this.f_107224_++ >= this.f_107225_) {
            m_107274_();
            return;
        }

        float lifeProgress = (float) this.f_107224_ / (float) this.f_107225_;
        this.f_107227_ = Mth.m_14179_(lifeProgress, BIRTH_R, END_R);
        this.f_107228_ = Mth.m_14179_(lifeProgress, BIRTH_G, END_G);
        this.f_107229_ = Mth.m_14179_(lifeProgress, BIRTH_B, END_B);
        // Alpha holds at 0.42 until 55% of life, then falls linearly to 0; at 0.775 of life it is
        // 0.42 × (1 − 0.225 / 0.45) = 0.21.
        this.f_107230_ = lifeProgress < 0.55f
            ? 0.42f
            : 0.42f * (1.0f - (lifeProgress - 0.55f) / 0.45f);
        this.f_107231_ += spinSpeed;

        // The lift is added before m_6257_ and before damping, so instead of dying out the
        // vertical speed settles where gain and loss balance, near 0.0002 / (1 − 0.94) ≈ 0.003 per
        // tick.
        this.f_107216_ += 0.0002;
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

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public Provider(SpriteSet sprites) { this.sprites = sprites; }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                double x, double y, double z,
                                double xd, double yd, double zd) {
            return new AshMoteParticle(level, x, y, z, xd, yd, zd, sprites);
        }
    }
}
