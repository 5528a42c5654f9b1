/*
 * Client-side Forge render handlers that hide entities based on foyer membership kept in
 * ClientVoidFoyerState, compared against the UUID of minecraft.f_91074_. Players are hidden from
 * viewers outside the foyer, and captured entities are hidden from everyone except their owner
 * while that owner is in the foyer. Login and logout both call clear() on that shared state.
 */
package com.yourname.brimstep.client;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "brimstep", value = Dist.CLIENT)
public final class VoidFoyerRenderEvents {
    private VoidFoyerRenderEvents() {
    }

    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // With no f_91074_ set, nothing is cancelled.
        if (minecraft.f_91074_ == null) {
            return;
        }
        UUID rendered = event.getEntity().m_20148_();
        // The viewer's own model is never hidden here.
        if (rendered.equals(minecraft.f_91074_.m_20148_())) {
            return;
        }
        boolean viewerInFoyer = ClientVoidFoyerState.isFoyerPlayer(minecraft.f_91074_.m_20148_());
        // Only foyer players seen by non-foyer viewers are cancelled; two foyer players still see
        // each other.
        if (ClientVoidFoyerState.isFoyerPlayer(rendered) && !viewerInFoyer) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            return;
        }
        Entity entity = event.getEntity();
        UUID owner = ClientVoidFoyerState.getCapturedOwner(entity);
        // Entities without a captured owner render normally.
        if (owner == null) {
            return;
        }
        // Example: another player viewing a captured entity, or its owner after leaving the foyer,
        // gets the render cancelled.
        boolean viewerIsOwnerInFoyer = owner.equals(minecraft.f_91074_.m_20148_())
                && ClientVoidFoyerState.isFoyerPlayer(owner);
        if (!viewerIsOwnerInFoyer) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onClientLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        ClientVoidFoyerState.clear();
    }

    @SubscribeEvent
    public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        ClientVoidFoyerState.clear();
    }
}
