// Stand-in for Forge 47 ForgeGui: only the members Brimstep calls, plain and real.
package net.minecraftforge.client.gui.overlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

// Keeps the overlays in draw order; the vanilla ones are placeholders that draw nothing here.
public class ForgeGui {
    private final Minecraft minecraft;
    public final List<ResourceLocation> order = new ArrayList<>();
    private final Map<ResourceLocation, IGuiOverlay> overlays = new HashMap<>();

    public ForgeGui(Minecraft minecraft) {
        this.minecraft = minecraft;
        for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) {
            order.add(overlay.id());
        }
    }

    public void registerAbove(ResourceLocation other, ResourceLocation id, IGuiOverlay overlay) {
        order.add(order.indexOf(other) + 1, id);
        overlays.put(id, overlay);
    }

    public IGuiOverlay getOverlay(ResourceLocation id) {
        return overlays.get(id);
    }

    public void render(GuiGraphics guiGraphics, float partialTick) {
        for (ResourceLocation id : order) {
            IGuiOverlay overlay = overlays.get(id);
            if (overlay != null) {
                overlay.render(this, guiGraphics, partialTick, minecraft.guiWidth, minecraft.guiHeight);
            }
        }
    }
}
