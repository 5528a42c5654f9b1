/*
 * Drives the blink key through the client and checks both sides: an air blink of at least 20
 * blocks along the look, matching server and client fatigue, and the HUD fills for fatigue and the
 * strike window. A second test holds a map so the same key opens the slip screen, converts a click
 * on the map into a target, and checks the windup delay, landing point and fatigue cost. pressV
 * repeats press-tick-release until the given condition holds, since the client may still be
 * waiting out an earlier intent.
 */
package com.yourname.brimstep;

import static com.yourname.brimstep.BrimstepTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.function.BooleanSupplier;

import com.yourname.brimstep.client.ClientInputHandler;
import com.yourname.brimstep.client.MapSlipScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.Launcher;

import org.junit.jupiter.api.Test;

/** J3 + J19 (V blinks, the client cap and the fatigue HUD follow) and J11 (V with a map, click, Atlas Slip). */
class ClientKeysHudTest {

    /** Presses V until the client acts on it: ClientInputHandler keeps its last intent tick across worlds. */
    private static void pressV(Launcher.Game game, BooleanSupplier acted) {
        // Up to 600 one-tick presses, stopping once the condition holds.
        for (int i = 0; i < 600 && !acted.getAsBoolean(); i++) {
            ClientInputHandler.BLINK_KEY.press();
            game.tick(1);
            ClientInputHandler.BLINK_KEY.release();
        }
        assertTrue(acted.getAsBoolean(), "V had no effect");
    }


    /**
     * Compares only the RGB bits, ignoring alpha, and requires the exact fill width.
     */
    private static boolean hasFill(GuiGraphics gui, int rgb, int width) {
        return gui.fills.stream().anyMatch(f -> (f.color() & 0xFFFFFF) == rgb && f.x2() - f.x1() == width);
    }

    /**
     * Returns the frame graphics, whose recorded fills and texts are inspected after the last
     * frame.
     */
    private static GuiGraphics renderFrames(Minecraft mc, int frames) {
        for (int frame = 0; frame < frames; frame++) {
            mc.renderFrame(0.0F);
        }
        return mc.gameRenderer.guiGraphics;
    }

    @Test
    void vBlinksThePlayerAndTheHudShowsTheClientCap() {
        Launcher.Game game = Launcher.start();
        Minecraft mc = game.minecraft();
        // A locked player gets no HUD fills at all.
        assertTrue(renderFrames(mc, 25).fills.isEmpty(), "dormant HUD stays silent");
        ServerPlayer player = game.serverPlayer();
        cap(player).setUnlocked(true);
        game.tick(20);
        Vec3 start = player.m_20182_();

        pressV(game, () -> !player.m_20182_().equals(start));

        Vec3 end = player.m_20182_();
        assertTrue(end.z - start.z >= 20.0D, "air blink along the look: " + end);
        assertTrue(end.y >= 65.0D, "above the floor");
        assertEquals(4, cap(player).getFatigue());
        assertTrue(cap(player).getStrikeWindowTicks() > 0);
        assertEquals(4, cap(game.localPlayer()).getFatigue());
        game.tick(1);
        assertEquals(player.m_20182_(), game.localPlayer().m_20182_());

        GuiGraphics gui = renderFrames(mc, 80);
        // The fatigue bar is 82 pixels wide, so 4% is 82×4/100, which integer division makes 3.
        assertTrue(hasFill(gui, 0x9F2BFF, 82 * 4 / 100), "fatigue fill of 4%");
        assertTrue(hasFill(gui, 0x5A2396, 5), "strike window pip");
        assertTrue(gui.texts.isEmpty(), "no strain label below 35");
    }

    @Test
    void vWithAMapOpensTheSlipScreenAndAClickSlipsThereAfterTheWindup() {
        Launcher.Game game = unlockedGame();
        ServerPlayer player = game.serverPlayer();
        player.m_21008_(InteractionHand.MAIN_HAND, MapItem.create(game.level(), 0, 0, (byte) 0));
        game.tick(1);
        Minecraft mc = game.minecraft();

        // With a map in hand the key opens a screen and the player does not move.
        pressV(game, () -> mc.screen != null);
        assertInstanceOf(MapSlipScreen.class, mc.screen);
        assertEquals(new Vec3(0.5D, 65.0D, 0.5D), player.m_20182_());

        mc.renderFrame(0.0F);
        GuiGraphics.Fill map = mc.gameRenderer.guiGraphics.fills.stream()
                .filter(f -> f.color() == 0xFF17121D).findFirst().orElseThrow();
        // One map pixel in screen units is the drawn map width over its 128 pixels.
        double pixel = (map.x2() - map.x1()) / 128.0D;
        assertFalse(mc.mouseClicked(map.x1() - 2.0D, map.y1() + 10.0D, 0), "beside the map");
        assertNotNull(mc.screen);
        // The click at map pixel 84.5,74.5 is about 20 and 10 pixels from the centre pixel 64,
        // matching the landing x≈20, z≈10 asserted below.
        assertTrue(mc.mouseClicked(map.x1() + 84.5D * pixel, map.y1() + 74.5D * pixel, 0));
        assertNull(mc.screen);

        // Five ticks in, the player is still at the start; ten more ticks complete the slip.
        game.tick(5);
        assertEquals(new Vec3(0.5D, 65.0D, 0.5D), player.m_20182_(), "still winding up");
        game.tick(10);
        Vec3 end = player.m_20182_();
        assertEquals(20.0D, end.x, 1.0D);
        assertEquals(10.0D, end.z, 1.0D);
        assertEquals(65.0D, end.y, 1.0D);
        // From zero, the slip costs 8 fatigue.
        assertEquals(8, cap(player).getFatigue());
    }
}
