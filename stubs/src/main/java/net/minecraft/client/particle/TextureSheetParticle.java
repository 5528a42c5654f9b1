// Stand-in for Minecraft 1.20.1 TextureSheetParticle: only the members Brimstep calls, plain and real.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;

public abstract class TextureSheetParticle extends Particle {
    protected float f_107663_ = 0.1F;
    /**
     * Holds a ResourceLocation in this stub, whereas Minecraft's sprite field is a
     * TextureAtlasSprite.
     */
    protected ResourceLocation sprite;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    public ResourceLocation getSprite() {
        return sprite;
    }

    public void m_108335_(SpriteSet sprites) {
        this.sprite = sprites.get(f_107223_);
    }

    public void m_108339_(SpriteSet sprites) {
        if (!removed) {
            this.sprite = sprites.get(f_107224_, f_107225_);
        }
    }
}
