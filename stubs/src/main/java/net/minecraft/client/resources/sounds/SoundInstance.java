// Stand-in for Minecraft 1.20.1 SoundInstance: only the members Brimstep calls, plain and real.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;

public interface SoundInstance {

    static RandomSource m_235150_() {
        return RandomSource.m_216327_();
    }

    SoundEvent getSoundEvent();

    float getVolume();

    float getPitch();
}
