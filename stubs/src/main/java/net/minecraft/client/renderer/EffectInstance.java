// Stand-in for Minecraft 1.20.1 EffectInstance: a post-processing program read from its JSON, with its uniforms.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.shaders.Uniform;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class EffectInstance implements AutoCloseable {
    private static final AbstractUniform DUMMY_UNIFORM = new AbstractUniform();

    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();

    // Reads assets/<ns>/shaders/program/<name>.json and checks that its .vsh and .fsh exist.
    public EffectInstance(ResourceManager resources, String name) throws IOException {
        ResourceLocation id = new ResourceLocation(name);
        JsonObject json = readJson(resources,
                new ResourceLocation(id.m_135827_(), "shaders/program/" + id.m_135815_() + ".json"));
        try {
            openProgram(resources, json.get("vertex").getAsString(), ".vsh");
            openProgram(resources, json.get("fragment").getAsString(), ".fsh");
            // Only uniforms are read here; Minecraft also reads samplers, attributes and blend
            // settings from this JSON.
            if (json.has("uniforms")) {
                for (JsonElement element : json.getAsJsonArray("uniforms")) {
                    JsonObject uniform = element.getAsJsonObject();
                    String uniformName = uniform.get("name").getAsString();
                    int count = uniform.has("count") ? uniform.get("count").getAsInt() : 1;
                    float[] values = new float[count];
                    int i = 0;
                    for (JsonElement value : uniform.getAsJsonArray("values")) {
                        if (i < count) {
                            values[i++] = value.getAsFloat();
                        }
                    }
                    uniforms.put(uniformName, new Uniform(values));
                }
            }
        } catch (RuntimeException exception) {
            throw new IOException("Invalid shader program " + name, exception);
        }
    }

    static JsonObject readJson(ResourceManager resources, ResourceLocation location) throws IOException {
        try (InputStream stream = resources.open(location)) {
            return JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException exception) {
            throw new IOException("Invalid JSON " + location, exception);
        }
    }

    /**
     * Only opens and closes the source to show it exists, whereas Minecraft compiles it as a GL
     * shader.
     */
    private static void openProgram(ResourceManager resources, String programName, String extension) throws IOException {
        ResourceLocation id = new ResourceLocation(programName);
        resources.open(new ResourceLocation(id.m_135827_(), "shaders/program/" + id.m_135815_() + extension)).close();
    }

    public Uniform getUniform(String uniformName) {
        return uniforms.get(uniformName);
    }

    public AbstractUniform m_108960_(String uniformName) {
        Uniform uniform = uniforms.get(uniformName);
        return uniform != null ? uniform : DUMMY_UNIFORM;
    }

    @Override
    public void close() {
        // Only empties the uniform map; Minecraft's close also releases the GL program.
        uniforms.clear();
    }
}
