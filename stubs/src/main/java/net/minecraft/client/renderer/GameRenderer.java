// Stand-in for Minecraft 1.20.1 GameRenderer: holds the main camera and what the last frame rendered.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.Entity;

public class GameRenderer {
    private final Camera mainCamera = new Camera();
    public double fov;
    public final List<Entity> renderedEntities = new ArrayList<>();
    public GuiGraphics guiGraphics = new GuiGraphics();

    public Camera m_109153_() {
        return mainCamera;
    }

    public Camera getMainCamera() {
        return m_109153_();
    }
}
