// Stand-in for Minecraft 1.20.1 TagKey: only the members Brimstep calls, plain and real.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class TagKey<T> {
    private static final Map<TagKey<?>, Set<ResourceLocation>> LOADED = new HashMap<>();

    private final ResourceKey<? extends Registry<T>> registry;
    private final ResourceLocation location;

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        // Makes a new object on every call, where Minecraft interns keys so that equal keys are
        // one instance; equals and hashCode below still let equal keys share one LOADED entry.
        return new TagKey<>(registry, location);
    }

    // Host helper: whether the registry entry with this id is in the tag. Contents come from
    // data/<namespace>/tags/<dir>/<path>.json on the classpath; a missing file is an empty tag.
    public boolean contains(ResourceLocation id) {
        return id != null && entries().contains(id);
    }

    private Set<ResourceLocation> entries() {
        synchronized (LOADED) {
            Set<ResourceLocation> entries = LOADED.get(this);
            if (entries == null) {
                entries = load();
                LOADED.put(this, entries);
            }
            return entries;
        }
    }

    private Set<ResourceLocation> load() {
        String file = "data/" + location.m_135827_() + "/tags/" + tagDirectory() + "/" + location.m_135815_() + ".json";
        Set<ResourceLocation> entries = new LinkedHashSet<>();
        try {
            Enumeration<URL> urls = TagKey.class.getClassLoader().getResources(file);
            while (urls.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    // Every file found at this path on the classpath is merged, and a replace flag
                    // is ignored; entries must be plain strings, while Minecraft's tag files also
                    // accept objects with id and required.
                    for (JsonElement value : json.getAsJsonArray("values")) {
                        String id = value.getAsString();
                        if (id.startsWith("#")) {
                            entries.addAll(new TagKey<>(registry, new ResourceLocation(id.substring(1))).entries());
                        } else {
                            entries.add(new ResourceLocation(id));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read tag " + file, e);
        }
        return Collections.unmodifiableSet(entries);
    }

    private String tagDirectory() {
        String registryPath = registry.m_135782_().m_135815_();
        return switch (registryPath) {
            case "block" -> "blocks";
            case "entity_type" -> "entity_types";
            default -> registryPath;
        };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TagKey<?> other && other.registry.equals(registry) && other.location.equals(location);
    }

    @Override
    public int hashCode() {
        return 31 * registry.hashCode() + location.hashCode();
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.m_135782_() + " / " + location + "]";
    }
}
