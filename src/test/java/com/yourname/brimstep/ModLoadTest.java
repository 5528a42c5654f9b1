/*
 * Checks what the mod has registered and wired up after Launcher.start, then checks that a change
 * to the server capability reaches the client. The first test reads the item, sound, particle and
 * tab registries, the capability on both players, the network channel, a client config value, key
 * mappings and an overlay. The second test sets fields on the server capability and ticks once to
 * the periodic sync interval.
 */
package com.yourname.brimstep;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.yourname.brimstep.capability.TeleportCapability;
import com.yourname.brimstep.capability.TeleportCapabilityProvider;
import com.yourname.brimstep.client.ClientInputHandler;
import com.yourname.brimstep.config.BrimstepClientConfig;
import com.yourname.brimstep.network.ModNetworking;
import com.yourname.brimstep.registry.ModCreativeTabs;
import com.yourname.brimstep.registry.ModItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.fml.Launcher;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

import org.junit.jupiter.api.Test;

/** J1 (the mod loads through the host's loading path) and J18 (the cap syncs to the client). */
class ModLoadTest {

    /**
     * Counts only keys whose m_135827_() equals brimstep, so entries from the game and from other
     * mods are left out.
     */
    private static long countOf(ForgeRegistry<?> registry) {
        return registry.getKeys().stream().filter(id -> id.m_135827_().equals("brimstep")).count();
    }

    @Test
    void modLoadsWithItsRegistriesCapabilityChannelConfigKeysAndOverlay() {
        Launcher.Game game = Launcher.start();

        Item lens = ForgeRegistries.ITEMS.getValue(new ResourceLocation("brimstep", "dimensional_lens"));
        assertSame(ModItems.DIMENSIONAL_LENS.get(), lens);
        assertEquals(1, lens.getMaxStackSize());
        assertEquals(Rarity.EPIC, lens.getRarity());
        // Seven sounds and seven particle types; adding either means changing these counts.
        assertEquals(7, countOf(ForgeRegistries.SOUND_EVENTS));
        assertEquals(7, countOf(ForgeRegistries.PARTICLE_TYPES));
        var tab = ForgeRegistries.get(Registries.f_279569_).getValue(new ResourceLocation("brimstep", "brimstep_tab"));
        assertSame(ModCreativeTabs.BRIMSTEP_TAB.get(), tab);
        // The lens must be the tab's first display item, so putting an item ahead of it breaks
        // this check.
        assertSame(lens, tab.getDisplayItems().get(0).m_41720_());

        // The capability must be present on both sides, and on the server it must also be attached
        // under teleport_stats.
        assertTrue(game.serverPlayer().getCapability(TeleportCapabilityProvider.TELEPORT_CAP).isPresent());
        assertTrue(game.serverPlayer().getAttachedCapabilities()
                .contains(new ResourceLocation("brimstep", "teleport_stats")));
        assertTrue(game.localPlayer().getCapability(TeleportCapabilityProvider.TELEPORT_CAP).isPresent());

        assertEquals(new ResourceLocation("brimstep", "main"), ModNetworking.INSTANCE.getName());
        // Protocol "3" and six message types; a change to the packets must keep both values in
        // step.
        assertEquals("3", ModNetworking.INSTANCE.getProtocolVersion());
        assertEquals(6, ModNetworking.INSTANCE.getMessages().size());

        assertEquals(BrimstepClientConfig.ShaderEffects.AUTO, BrimstepClientConfig.SHADER_EFFECTS.get());
        // The shader option defaults to AUTO and lives under the client section as shaderEffects.
        assertEquals(List.of("client", "shaderEffects"), BrimstepClientConfig.SHADER_EFFECTS.getPath());
        assertTrue(game.minecraft().f_91066_.keyMappings.containsAll(List.of(ClientInputHandler.BLINK_KEY,
                ClientInputHandler.MODE_KEY, ClientInputHandler.COMBAT_KEY, ClientInputHandler.VOID_PHASE_KEY)));
        assertNotNull(game.minecraft().gui.getOverlay(new ResourceLocation("brimstep", "fatigue_overlay")));
    }

    @Test
    void serverCapabilityChangeReachesTheClientCapability() {
        Launcher.Game game = Launcher.start();
        TeleportCapability serverCap = BrimstepTestSupport.cap(game.serverPlayer());
        serverCap.setUnlocked(true);
        // 30 fatigue is added after unlocking, so the synced client value must be positive and
        // equal to the server's.
        serverCap.addFatigue(30);

        game.tick(20); // the periodic sync: every 20 ticks

        TeleportCapability clientCap = BrimstepTestSupport.cap(game.localPlayer());
        assertTrue(clientCap.isUnlocked());
        assertEquals(serverCap.getFatigue(), clientCap.getFatigue());
        assertTrue(clientCap.getFatigue() > 0);
    }
}
