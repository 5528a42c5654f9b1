// Stand-in for Minecraft 1.20.1 ParticleEngine: creates particles through the registered providers and ticks them.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;
import net.minecraftforge.registries.ForgeRegistries;

public class ParticleEngine {
    private final ResourceManager resources;
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    public final List<Particle> particles = new ArrayList<>();

    public ParticleEngine(ResourceManager resources) {
        this.resources = resources;
    }

    // The sprites come from assets/<ns>/particles/<name>.json, as the game's resource reload reads them.
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        ResourceLocation id = ForgeRegistries.PARTICLE_TYPES.getKey(type);
        providers.put(type, registration.create(new TextureList(readTextures(id))));
    }

    private List<ResourceLocation> readTextures(ResourceLocation id) {
        ResourceLocation location = new ResourceLocation(id.m_135827_(), "particles/" + id.m_135815_() + ".json");
        List<ResourceLocation> textures = new ArrayList<>();
        try (InputStream stream = resources.open(location)) {
            JsonObject json = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement texture : json.getAsJsonArray("textures")) {
                textures.add(new ResourceLocation(texture.getAsString()));
            }
        } catch (IOException exception) {
            throw new UncheckedIOException("Missing texture list for particle " + id, exception);
        }
        return textures;
    }

    @SuppressWarnings("unchecked")
    public Particle createParticle(ClientLevel level, ParticleOptions options,
            double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.m_6012_());
        if (provider == null) {
            return null;
        }
        Particle particle = provider.m_6966_(options, level, x, y, z, xd, yd, zd);
        if (particle != null) {
            // No cap on the list here. The game drops the oldest particles of a kind past a fixed
            // limit.
            particles.add(particle);
        }
        return particle;
    }

    public void tick() {
        for (Particle particle : List.copyOf(particles)) {
            particle.m_5989_();
            if (!particle.isAlive()) {
                particles.remove(particle);
            }
        }
    }

    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    private record TextureList(List<ResourceLocation> textures) implements SpriteSet {

        @Override
        public ResourceLocation get(int age, int lifetime) {
            // Lifetime is floored at 1, so a zero lifetime picks the first texture instead of
            // dividing by zero as the game's sprite set would. Example: 8 textures, age 10 and
            // lifetime 20 give 10*7/20, which is index 3.
            return textures.get(age * (textures.size() - 1) / Math.max(1, lifetime));
        }

        @Override
        public ResourceLocation get(RandomSource random) {
            return textures.get(random.m_188503_(textures.size()));
        }
    }
}
