/*
 * Animates a dark wisp. The constructor rolls its lifetime, size and spin, fixes its colour and
 * starting alpha, and builds a small upward bias into the vertical velocity. Each tick, m_5989_
 * lowers alpha linearly toward 0, enlarges the size, applies the spin, moves the wisp and damps
 * all velocity by 0.97.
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
 * Faint dark-violet wisp that rises slowly, growing a little while it fades
 * out over its lifetime.
 */
public class DarkTendrilParticle extends TextureSheetParticle {

    private final SpriteSet sprites;
    private final float baseSize;
    private final float spinSpeed;

    protected DarkTendrilParticle(ClientLevel level, double x, double y, double z,
                                   double xd, double yd, double zd, SpriteSet sprites) {
        super(level, x, y, z, xd, yd, zd);
        this.sprites = sprites;

        this.f_107219_ = false;
        // Slight drag so the wisp slows gradually.
        this.f_172258_ = 0.97f;

        // Lifetime is 22 plus m_188503_(12) ticks, so the progress division in m_5989_ never
        // divides by zero.
        this.f_107225_ = 22 + this.f_107223_.m_188503_(12);

        // baseSize is 0.55 plus up to 0.55; a draw of 0.5 gives 0.825.
        this.baseSize = 0.55f + (this.f_107223_.m_188501_() * 0.55f);
        this.f_107663_ = this.baseSize;

        // Spin is centred on zero, so wisps turn either way; a draw of 0 gives -0.03 per tick.
        this.spinSpeed = (this.f_107223_.m_188501_() - 0.5f) * 0.06f;
        this.f_107231_ = this.f_107223_.m_188501_() * (float) (Math.PI * 2);
        this.f_107204_ = this.f_107231_;

        this.f_107227_ = 0.047f;
        this.f_107228_ = 0.020f;
        this.f_107229_ = 0.078f;
        this.f_107230_ = 0.32f;

        // Small extra upward drift on top of the supplied velocity.
        this.f_107216_ = yd + 0.003 + (this.f_107223_.m_188500_() * 0.005);

        this.m_108335_(sprites);
    }

    @Override
    public void m_5989_() {
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
        this.f_107204_ = this.f_107231_;

        // Post-increment check: the last live tick runs with progress exactly 1.0 and alpha 0, and
        // removal follows on the next tick.
        if (this.f_107224_++ >= this.f_107225_) {
            m_107274_();
            return;
        }

        float progress = (float) this.f_107224_ / (float) this.f_107225_;
        // Alpha falls linearly from 0.32 to 0, and the size rises from 0.85 to 1.30 times
        // baseSize. At progress 0.5, alpha is 0.16 and the size is 1.075 times baseSize.
        this.f_107230_ = Mth.m_14036_(0.32f * (1.0f - progress), 0.0f, 0.32f);
        this.f_107663_ = this.baseSize * (0.85f + (progress * 0.45f));
        this.f_107231_ += this.spinSpeed;

        // Movement uses the current velocity, and damping then cuts it by 3%. The upward bias set
        // at spawn is never added again, so it decays tick by tick.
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
     * Factory registered in ModParticleProviders; each wisp it builds shares the SpriteSet it was
     * given.
     */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public Provider(SpriteSet sprites) { this.sprites = sprites; }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                double x, double y, double z,
                                double xd, double yd, double zd) {
            return new DarkTendrilParticle(level, x, y, z, xd, yd, zd, sprites);
        }
    }
}
