// Stand-in for Forge 47 RegisterGuiOverlaysEvent: only the members Brimstep calls, plain and real.
package net.minecraftforge.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoadingContext;

// Overlays go to the client's GUI, in draw order, named in the namespace of the mod being loaded.
public class RegisterGuiOverlaysEvent extends Event {

    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) {
        ResourceLocation key = new ResourceLocation(ModLoadingContext.get().getActiveNamespace(), id);
        Minecraft.getInstance().gui.registerAbove(other, key, overlay);
    }
}
