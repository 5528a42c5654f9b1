// Stand-in for Minecraft 1.20.1 SoundManager: no audio; keeps every sound started and the tickable ones still playing.
// Like the game's sound engine, it skips a sound that starts at volume 0.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public final List<SoundInstance> played = new ArrayList<>();
    public final List<SoundInstance> playing = new ArrayList<>();

    public void m_120367_(SoundInstance sound) {
        played.add(sound);
        if (sound instanceof AbstractTickableSoundInstance tickable && !tickable.isStopped()
                && sound.getVolume() > 0.0F) {
            playing.add(sound);
        }
    }

    public boolean m_120403_(SoundInstance sound) {
        return playing.contains(sound);
    }

    public void stop(SoundInstance sound) {
        playing.remove(sound);
    }

    public void tick() {
        for (SoundInstance sound : List.copyOf(playing)) {
            AbstractTickableSoundInstance tickable = (AbstractTickableSoundInstance) sound;
            tickable.m_7788_();
            if (tickable.isStopped()) {
                playing.remove(sound);
            }
        }
    }
}
