// Stand-in for Minecraft 1.20.1 TextureManager: keeps the dynamic textures registered under generated names.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> textures = new HashMap<>();
    private int nextId = 1;

    public ResourceLocation m_118490_(String name, DynamicTexture texture) {
        // One counter serves all names; Minecraft numbers each name from 1 separately.
        ResourceLocation location = new ResourceLocation("minecraft", "dynamic/" + name + "_" + nextId++);
        textures.put(location, texture);
        return location;
    }

    public void m_118513_(ResourceLocation location) {
        DynamicTexture texture = textures.remove(location);
        if (texture != null) {
            texture.close();
        }
    }

    public DynamicTexture getTexture(ResourceLocation location) {
        return textures.get(location);
    }
}
