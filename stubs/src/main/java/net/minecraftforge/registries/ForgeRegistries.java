// Stand-in for Forge 47 ForgeRegistries: only the members Brimstep calls, plain and real.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class ForgeRegistries {
    private static final Map<ResourceLocation, ForgeRegistry<?>> REGISTRIES = new LinkedHashMap<>();

    /**
     * Only these five registries exist up front, while Forge's class defines many more, such as
     * fluids and menu types.
     */
    public static final ForgeRegistry<Block> BLOCKS = create("block");
    public static final ForgeRegistry<Item> ITEMS = create("item");
    public static final ForgeRegistry<SoundEvent> SOUND_EVENTS = create("sound_event");
    public static final ForgeRegistry<ParticleType<?>> PARTICLE_TYPES = create("particle_type");
    public static final ForgeRegistry<EntityType<?>> ENTITY_TYPES = create("entity_type");

    private static <V> ForgeRegistry<V> create(String name) {
        ForgeRegistry<V> registry = new ForgeRegistry<>(new ResourceLocation("minecraft", name));
        REGISTRIES.put(registry.getRegistryName(), registry);
        return registry;
    }

    // Host side: the registry behind a vanilla registry key (e.g. Registries.f_279569_, the creative tabs).
    @SuppressWarnings("unchecked")
    public static <V> ForgeRegistry<V> get(ResourceKey<? extends Registry<V>> key) {
        return (ForgeRegistry<V>) REGISTRIES.computeIfAbsent(key.m_135782_(), ForgeRegistry::new);
    }

    public static Collection<ForgeRegistry<?>> all() {
        return REGISTRIES.values();
    }
}
