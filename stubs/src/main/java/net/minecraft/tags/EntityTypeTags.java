// Stand-in for Minecraft 1.20.1 EntityTypeTags: only the members Brimstep calls, plain and real.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public class EntityTypeTags {
    public static final TagKey<EntityType<?>> f_13124_ = TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("minecraft", "arrows"));
}
