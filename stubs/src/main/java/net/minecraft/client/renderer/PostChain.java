// Stand-in for Minecraft 1.20.1 PostChain: only the members Brimstep calls, plain and real.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

// Reads assets/<ns>/shaders/post/<name>.json: "targets" (names, or objects with name/width/height)
// and "passes" (objects with name/intarget/outtarget; "minecraft:main" is the screen target).
public class PostChain implements AutoCloseable {
    private static final String MAIN_TARGET = "minecraft:main";

    private final ResourceManager resources;
    private final RenderTarget screenTarget;
    private final Map<String, RenderTarget> customTargets = new HashMap<>();
    private final List<RenderTarget> fullSizedTargets = new ArrayList<>();
    public final List<PostPass> passes = new ArrayList<>();
    public boolean closed;

    public PostChain(TextureManager textures, ResourceManager resources, RenderTarget screenTarget,
            ResourceLocation location) throws IOException {
        this.resources = resources;
        this.screenTarget = screenTarget;
        JsonObject json = EffectInstance.readJson(resources, location);
        try {
            if (json.has("targets")) {
                for (JsonElement element : json.getAsJsonArray("targets")) {
                    addTarget(element);
                }
            }
            if (json.has("passes")) {
                for (JsonElement element : json.getAsJsonArray("passes")) {
                    // Only name, intarget and outtarget are read; Minecraft also reads a pass's
                    // auxtargets and uniforms.
                    JsonObject pass = element.getAsJsonObject();
                    m_110042_(pass.get("name").getAsString(),
                            namedTarget(pass.get("intarget").getAsString()),
                            namedTarget(pass.get("outtarget").getAsString()));
                }
            }
        } catch (RuntimeException exception) {
            close();
            throw new IOException("Invalid post chain " + location, exception);
        }
    }

    private void addTarget(JsonElement element) {
        if (element.isJsonPrimitive()) {
            RenderTarget target = new RenderTarget(screenTarget.f_83915_, screenTarget.f_83916_);
            customTargets.put(element.getAsString(), target);
            fullSizedTargets.add(target);
            return;
        }
        JsonObject object = element.getAsJsonObject();
        int width = object.has("width") ? object.get("width").getAsInt() : screenTarget.f_83915_;
        int height = object.has("height") ? object.get("height").getAsInt() : screenTarget.f_83916_;
        RenderTarget target = new RenderTarget(width, height);
        customTargets.put(object.get("name").getAsString(), target);
        if (!object.has("width") && !object.has("height")) {
            fullSizedTargets.add(target);
        }
    }

    private RenderTarget namedTarget(String name) {
        if (name.equals(MAIN_TARGET)) {
            return screenTarget;
        }
        RenderTarget target = customTargets.get(name);
        if (target == null) {
            throw new IllegalStateException("Render target '" + name + "' can't be found");
        }
        return target;
    }

    public RenderTarget m_110036_(String name) {
        return customTargets.get(name);
    }

    public PostPass m_110042_(String name, RenderTarget inTarget, RenderTarget outTarget) throws IOException {
        PostPass pass = new PostPass(resources, name, inTarget, outTarget);
        passes.add(pass);
        return pass;
    }

    public void m_110025_(int width, int height) {
        for (RenderTarget target : fullSizedTargets) {
            target.resize(width, height);
        }
    }

    /**
     * The partial tick is ignored here; Minecraft adds it to the chain's running time and hands
     * that time to each pass.
     */
    public void m_110023_(float partialTick) {
        for (PostPass pass : passes) {
            pass.process();
        }
    }

    @Override
    public void close() {
        // Minecraft also destroys the buffers of each custom target on close; this stub only drops
        // the targets from its maps.
        for (PostPass pass : passes) {
            pass.close();
        }
        passes.clear();
        customTargets.clear();
        fullSizedTargets.clear();
        closed = true;
    }
}
