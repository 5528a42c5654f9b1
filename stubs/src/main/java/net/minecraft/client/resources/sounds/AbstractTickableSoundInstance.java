// Stand-in for Minecraft 1.20.1 AbstractTickableSoundInstance: only the members Brimstep calls, plain and real.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractTickableSoundInstance implements SoundInstance {
    protected final SoundEvent sound;
    protected final SoundSource source;
    protected final RandomSource random;
    protected float f_119573_ = 1.0F;
    protected float f_119574_ = 1.0F;
    protected boolean f_119578_;
    protected int f_119579_;
    protected boolean f_119582_;
    private boolean stopped;

    protected AbstractTickableSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this.sound = sound;
        this.source = source;
        this.random = random;
    }

    public abstract void m_7788_();

    protected final void m_119609_() {
        stopped = true;
        f_119578_ = false;
    }

    public boolean isStopped() {
        return stopped;
    }

    public boolean isLooping() {
        return f_119578_;
    }

    @Override
    public SoundEvent getSoundEvent() {
        return sound;
    }

    @Override
    public float getVolume() {
        return f_119573_;
    }

    @Override
    public float getPitch() {
        return f_119574_;
    }
}
