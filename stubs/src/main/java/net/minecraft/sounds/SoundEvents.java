// Stand-in for Minecraft 1.20.1 SoundEvents: only the members Brimstep calls, plain and real.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent f_11736_ = register("block.beacon.activate");
    public static final SoundEvent f_11737_ = register("block.beacon.ambient");
    public static final SoundEvent f_11757_ = register("entity.bat.takeoff");
    public static final SoundEvent f_11897_ = register("block.end_portal.spawn");
    public static final SoundEvent f_11913_ = register("entity.generic.explode");
    public static final SoundEvent f_11937_ = register("entity.illusioner.mirror_move");
    public static final SoundEvent f_12317_ = register("entity.player.attack.strong");
    public static final SoundEvent f_12376_ = register("block.respawn_anchor.charge");
    public static final Holder<SoundEvent> f_12377_ = Holder.m_205709_(register("block.respawn_anchor.deplete"));
    public static final SoundEvent f_144050_ = register("block.amethyst_block.fall");
    public static final SoundEvent f_144052_ = register("block.amethyst_cluster.break");
    public static final SoundEvent f_144212_ = register("block.sculk_sensor.clicking");
    public static final SoundEvent f_144243_ = register("item.spyglass.use");
    public static final SoundEvent f_215748_ = register("block.sculk.spread");
    public static final SoundEvent f_215771_ = register("entity.warden.sonic_boom");
    public static final SoundEvent f_276532_ = register("block.amethyst_block.resonate");

    /**
     * Only builds the event, where Minecraft also registers each sound event in its built-in sound
     * event registry and keeps a registry reference wherever a Holder is held.
     */
    private static SoundEvent register(String name) {
        return SoundEvent.m_262824_(new ResourceLocation("minecraft", name));
    }
}
