// Stand-in for Minecraft 1.20.1 SimpleSoundInstance: a one-shot sound at a position.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

public class SimpleSoundInstance implements SoundInstance {
    private final SoundEvent sound;
    private final SoundSource source;
    private final float volume;
    private final float pitch;
    private final Vec3 position;

    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, Vec3 position) {
        this.sound = sound;
        this.source = source;
        this.volume = volume;
        this.pitch = pitch;
        this.position = position;
    }

    @Override
    public SoundEvent getSoundEvent() {
        return sound;
    }

    public SoundSource getSource() {
        return source;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public float getPitch() {
        return pitch;
    }

    public Vec3 getPosition() {
        return position;
    }
}
