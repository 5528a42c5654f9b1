// Stand-in for Minecraft 1.20.1 SpriteSet: only the members Brimstep calls, plain and real.
package net.minecraft.client.particle;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

// No texture atlas here: a sprite is the texture location from the particle's JSON.
public interface SpriteSet {

    ResourceLocation get(int age, int lifetime);

    ResourceLocation get(RandomSource random);
}
