/*
 * Checks client visuals and audio against a running game: the blink wake (FOV kick, void rips,
 * ghost trail with correctly oriented line normals, particles), a hum whose volume and pitch
 * follow synced fatigue, post-processing chains that obey the shader setting and shader mods, each
 * particle type's provider and lifetime, and whether foyer-captured entities can be picked and
 * rendered. Rendering is inspected through recorded vertex buffers, shader bind counts and the
 * renderer's entity list. Shader config and mod-loaded flags are global, so they are reset after
 * every test.
 */
package com.yourname.brimstep;

import static com.yourname.brimstep.BrimstepTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import com.yourname.brimstep.capability.TeleportCapability;
import com.yourname.brimstep.client.ClientInputHandler;
import com.yourname.brimstep.client.ClientVoidFoyerState;
import com.yourname.brimstep.client.particle.AshMoteParticle;
import com.yourname.brimstep.client.particle.BamfArriveDustParticle;
import com.yourname.brimstep.client.particle.BamfDepartDustParticle;
import com.yourname.brimstep.client.particle.BamfRingParticle;
import com.yourname.brimstep.client.particle.DarkTendrilParticle;
import com.yourname.brimstep.client.particle.RiftSparkParticle;
import com.yourname.brimstep.client.particle.VoidSmokeParticle;
import com.yourname.brimstep.config.BrimstepClientConfig;
import com.yourname.brimstep.config.BrimstepClientConfig.ShaderEffects;
import com.yourname.brimstep.registry.ModParticles;
import com.yourname.brimstep.registry.ModSounds;
import com.yourname.brimstep.util.VoidFoyerLayer;
import com.yourname.brimstep.util.VoidPhaseState;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.Launcher;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** J20 blink wake cues, J21 redline hum, J22 post chains, J23 particle providers, J24 mixin predicates. */
class ClientFxShaderTest {

    /**
     * Restores AUTO and unloads both shader mods so a failing test cannot leak its settings into
     * the next one.
     */
    @AfterEach
    void restoreShaderSettings() {
        BrimstepClientConfig.SHADER_EFFECTS.set(ShaderEffects.AUTO);
        ModList.get().setLoaded("iris", false);
        ModList.get().setLoaded("oculus", false);
    }

    /** Presses a key until the client acts on it: ClientInputHandler keeps its last intent tick across worlds. */
    private static void press(Launcher.Game game, KeyMapping key, BooleanSupplier acted) {
        // Presses and releases once per tick for up to 600 ticks, stopping as soon as the
        // condition holds; a client still waiting out an earlier intent is outlasted this way.
        for (int i = 0; i < 600 && !acted.getAsBoolean(); i++) {
            key.press();
            game.tick(1);
            key.release();
        }
        assertTrue(acted.getAsBoolean(), key.getName() + " had no effect");
    }

    private static void blink(Launcher.Game game) {
        Vec3 start = game.serverPlayer().m_20182_();
        // A blink is recognised by any change in the server player's position.
        press(game, ClientInputHandler.BLINK_KEY, () -> !game.serverPlayer().m_20182_().equals(start));
    }


    /** World positions of the vertices the last frame drew that match. */
    private static List<Vec3> drawn(Minecraft mc, Predicate<MultiBufferSource.Vertex> match) {
        // Recorded vertices are camera-relative, so adding the camera position gives world
        // positions comparable to the player's.
        Vec3 camera = mc.gameRenderer.getMainCamera().m_90583_();
        return mc.renderBuffers().bufferSource().drawn.stream().filter(match)
                .map(v -> camera.m_82520_(v.x(), v.y(), v.z())).toList();
    }

    private static boolean near(List<Vec3> points, Vec3 pos) {
        // Within 2.5 blocks counts as near.
        return points.stream().anyMatch(p -> p.m_82554_(pos) < 2.5D);
    }

    private static int shaderBindsInAFrame(Minecraft mc) {
        // A frame's bind count is the difference in writeBinds across one render, so zero means no
        // post chain ran.
        int before = mc.m_91385_().writeBinds;
        mc.renderFrame(0.0F);
        return mc.m_91385_().writeBinds - before;
    }

    @Test
    void ownBlinkWakeSpawnsParticlesVoidRipsGhostTrailAndFovKick() {
        Launcher.Game game = unlockedGame();
        Minecraft mc = game.minecraft();
        Predicate<MultiBufferSource.Vertex> rip = v -> v.renderType().toString().equals("brimstep_void_rip_fill");
        // Matches the non-drift ghost trail colour only.
        Predicate<MultiBufferSource.Vertex> ghost = v -> v.red() == 150 && v.green() == 60 && v.blue() == 230;
        Vec3 start = game.serverPlayer().m_20182_();

        blink(game);
        Vec3 end = game.serverPlayer().m_20182_();
        mc.renderFrame(0.0F);

        assertTrue(mc.gameRenderer.fov > 70.0D, "FOV kick");
        assertTrue(near(drawn(mc, rip), start), "departure rip");
        assertTrue(near(drawn(mc, rip), end), "arrival rip");
        // For a blink of 20 or more blocks along +z, the middle afterimages lie more than 3 blocks
        // from both ends, so this proves the trail spans the path rather than just its endpoints.
        assertTrue(drawn(mc, ghost).stream().anyMatch(p -> p.z > start.z + 3.0D && p.z < end.z - 3.0D), "ghost trail");
        List<MultiBufferSource.Vertex> lines = mc.renderBuffers().bufferSource().drawn.stream()
                .filter(v -> v.renderType() == RenderType.m_110504_()).toList();
        assertFalse(lines.isEmpty());
        // Vertices are taken in pairs, one pair per line; the unit direction dotted with the
        // stored normal must be 1 within 0.001.
        for (int i = 0; i < lines.size(); i += 2) {
            MultiBufferSource.Vertex from = lines.get(i);
            MultiBufferSource.Vertex to = lines.get(i + 1);
            Vec3 direction = new Vec3(to.x() - from.x(), to.y() - from.y(), to.z() - from.z()).m_82541_();
            assertEquals(1.0D, direction.m_82526_(new Vec3(from.normalX(), from.normalY(), from.normalZ())), 1.0E-3D,
                    "a line's normal is its direction");
        }
        List<Class<?>> kinds = mc.particleEngine.particles.stream().<Class<?>>map(Object::getClass).toList();
        assertTrue(kinds.containsAll(List.of(BamfDepartDustParticle.class, BamfArriveDustParticle.class,
                DarkTendrilParticle.class)), kinds.toString());

        // Twelve ticks outlast the 6-tick FOV kick and the 10-tick plain trail, so FOV is back at
        // 70 and neither rips nor ghosts are drawn.
        game.tick(12);
        mc.renderFrame(0.0F);
        assertEquals(70.0D, mc.gameRenderer.fov);
        assertTrue(drawn(mc, rip.or(ghost)).isEmpty());
    }

    @Test
    void redlineHumFollowsTheSyncedFatigue() {
        Launcher.Game game = unlockedGame();
        TeleportCapability serverCap = cap(game.serverPlayer());
        List<SoundInstance> playing = game.minecraft().m_91106_().playing;
        Predicate<SoundInstance> hum = sound -> sound.getSoundEvent() == ModSounds.REDLINE_HUM.get();

        // Fatigue 60 stays under the 72 threshold, so no hum starts.
        serverCap.addFatigue(60);
        game.tick(40);
        assertTrue(playing.stream().noneMatch(hum), "no hum below 72%");

        // At 80 the hum plays; its starting volume and pitch are recorded for comparison.
        serverCap.addFatigue(20);
        game.tick(40);
        SoundInstance sound = playing.stream().filter(hum).findFirst().orElseThrow();
        float volume = sound.getVolume();
        float pitch = sound.getPitch();

        // At 96 the same sound instance keeps playing with volume above 1.5× and a higher pitch,
        // so it is adjusted in place rather than restarted.
        serverCap.addFatigue(16);
        game.tick(40);
        assertTrue(playing.contains(sound));
        assertTrue(sound.getVolume() > volume * 1.5F, sound.getVolume() + " vs " + volume);
        assertTrue(sound.getPitch() > pitch);

        // After 200 ticks fatigue has fallen below 72 and the hum is gone.
        game.tick(200);
        assertTrue(serverCap.getFatigue() < 72);
        assertTrue(playing.stream().noneMatch(hum), "hum faded out");
    }

    /**
     * Expects an effect to be running: OFF stops binds; with iris or oculus loaded AUTO stops them
     * but ON still runs them. Each mod is unloaded after its check and AUTO is restored at the
     * end.
     */
    private static void assertOffAndShaderModsStop(Minecraft mc) {
        assertTrue(shaderBindsInAFrame(mc) > 0);
        BrimstepClientConfig.SHADER_EFFECTS.set(ShaderEffects.OFF);
        assertEquals(0, shaderBindsInAFrame(mc));
        for (String shaderMod : List.of("iris", "oculus")) {
            ModList.get().setLoaded(shaderMod, true);
            BrimstepClientConfig.SHADER_EFFECTS.set(ShaderEffects.AUTO);
            assertEquals(0, shaderBindsInAFrame(mc), shaderMod);
            BrimstepClientConfig.SHADER_EFFECTS.set(ShaderEffects.ON);
            assertTrue(shaderBindsInAFrame(mc) > 0, shaderMod);
            ModList.get().setLoaded(shaderMod, false);
        }
        BrimstepClientConfig.SHADER_EFFECTS.set(ShaderEffects.AUTO);
    }

    @Test
    void blinkWarpAndFoyerChainsRunFromTheAssetsAndStopWhenOffOrUnderIris() {
        Launcher.Game game = unlockedGame();
        Minecraft mc = game.minecraft();
        // One tick under OFF, then AUTO with no effect active, must leave no chain running.
        BrimstepClientConfig.SHADER_EFFECTS.set(ShaderEffects.OFF);
        game.tick(1);
        BrimstepClientConfig.SHADER_EFFECTS.set(ShaderEffects.AUTO);
        assertEquals(0, shaderBindsInAFrame(mc));

        blink(game);
        assertOffAndShaderModsStop(mc);

        // Seven ticks after the blink the warp chain has ended.
        game.tick(7);
        assertEquals(0, shaderBindsInAFrame(mc), "the warp runs 6 ticks");
        press(game, ClientInputHandler.VOID_PHASE_KEY, () -> cap(game.localPlayer()).isVoidFoyerActive());
        assertOffAndShaderModsStop(mc);
    }

    @Test
    void eachParticleTypeSpawnsItsParticleThroughItsProviderAndExpires() {
        Launcher.Game game = Launcher.start();
        Minecraft mc = game.minecraft();
        // Seven types mapped to their particle classes; each check looks only at the newest
        // particle, so map order does not matter.
        Map<RegistryObject<SimpleParticleType>, Class<?>> kinds = Map.of(
                ModParticles.VOID_SMOKE, VoidSmokeParticle.class,
                ModParticles.BAMF_DEPART_DUST, BamfDepartDustParticle.class,
                ModParticles.BAMF_ARRIVE_DUST, BamfArriveDustParticle.class,
                ModParticles.RIFT_SPARK, RiftSparkParticle.class,
                ModParticles.BAMF_RING, BamfRingParticle.class,
                ModParticles.ASH_MOTE, AshMoteParticle.class,
                ModParticles.DARK_TENDRIL, DarkTendrilParticle.class);
        List<Particle> particles = mc.particleEngine.particles;

        kinds.forEach((type, kind) -> {
            // Every type is added at the same point with the same small upward motion; the newest
            // particle must be the mapped class, which shows the provider built it.
            mc.f_91073_.m_7106_(type.get(), 0.5D, 66.0D, 0.5D, 0.0D, 0.02D, 0.0D);
            assertSame(kind, particles.get(particles.size() - 1).getClass());
        });
        // All seven survive three ticks and none survives 100 more, bounding each lifetime between
        // those counts.
        mc.tick();
        mc.tick();
        mc.tick();
        assertEquals(7, particles.size());
        for (int i = 0; i < 100; i++) {
            mc.tick();
        }
        assertTrue(particles.isEmpty());
    }

    @Test
    void foyerPlayerAndItsCaptureCannotBePickedFromTheOtherLayer() {
        Launcher.Game game = unlockedGame();
        ServerPlayer player = game.serverPlayer();
        Minecraft mc = game.minecraft();
        Zombie zombie = EntityType.f_20501_.m_20615_(game.level());
        zombie.m_6034_(0.5D, 65.0D, 2.5D);
        game.level().m_7967_(zombie);
        // Sneaking is switched on only around the interact so the zombie gets tethered and is
        // captured when the foyer opens.
        player.m_20260_(true);
        new ServerPlayerGameMode(player).interact(zombie, InteractionHand.MAIN_HAND, zombie.m_20182_());
        player.m_20260_(false);
        game.tick(1);

        press(game, ClientInputHandler.VOID_PHASE_KEY, () -> cap(player).isVoidFoyerActive());
        // The player is phasing but is not itself a capture.
        assertTrue(VoidPhaseState.isPhasing(player) && !VoidFoyerLayer.isCaptured(player),
                "not pickable, pushable or hit by projectiles");
        assertTrue(VoidFoyerLayer.isCaptured(zombie));
        // While its owner is inside, a capture can be picked and is rendered.
        assertTrue(ClientVoidFoyerState.canViewerPickCaptured(game.localPlayer().m_20148_(), zombie), "owner inside");
        mc.renderFrame(0.0F);
        assertTrue(mc.gameRenderer.renderedEntities.contains(zombie));

        game.tick(10);
        // After leaving, the capture stays sealed, the owner can no longer pick it, and it drops
        // out of rendering.
        press(game, ClientInputHandler.VOID_PHASE_KEY, () -> !cap(player).isVoidFoyerActive());
        assertFalse(VoidPhaseState.isPhasing(player));
        assertTrue(VoidFoyerLayer.isCaptured(zombie), "captures stay sealed");
        assertTrue(ClientVoidFoyerState.isCaptured(zombie));
        assertFalse(ClientVoidFoyerState.canViewerPickCaptured(game.localPlayer().m_20148_(), zombie));
        mc.renderFrame(0.0F);
        assertFalse(mc.gameRenderer.renderedEntities.contains(zombie));
    }
}
