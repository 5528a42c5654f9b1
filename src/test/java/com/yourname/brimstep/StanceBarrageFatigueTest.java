/*
 * Tests the stance toggle, Spatial Barrage, the marked strike after a blink, and the build-up,
 * decay and overload of fatigue, each starting from unlockedGameFacingEast with intents sent over
 * the channel. Local helpers wrap sending, a blink to x along z 0.5 at y 65, and a 2-damage hit
 * from a mob. Results are read from the server capability and, where syncing matters, from the
 * client one. Ticks of 3 between intents keep them from being refused as too soon.
 */
package com.yourname.brimstep;

import static com.yourname.brimstep.BrimstepTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.yourname.brimstep.capability.TeleportCapability;
import com.yourname.brimstep.network.ModNetworking;
import com.yourname.brimstep.network.ServerboundBrimstepIntentPacket;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.Launcher;

import org.junit.jupiter.api.Test;

/** J6 (Stance), J7 (Spatial Barrage), J13 (Marked Strike), J14 (Fatigue cycle), through the host and the channel. */
class StanceBarrageFatigueTest {

    private static void send(Object intent) {
        ModNetworking.INSTANCE.sendToServer(intent);
    }

    private static void blink(Launcher.Game game, double x) {
        send(ServerboundBrimstepIntentPacket.blink(nonce(game), new Vec3(x, 65.0D, 0.5D)));
    }

    /**
     * Deals 2.0 through m_6469_ with a source built from mob on the player's level.
     */
    private static void hitBy(ServerPlayer player, LivingEntity mob) {
        player.m_6469_(player.m_9236_().m_269111_().m_269333_(mob), 2.0F);
    }

    @Test
    void stanceTogglesFlowThatTurnsFallsForwardAndAnchorThatStopsKnockback() {
        Launcher.Game game = unlockedGameFacingEast();
        ServerPlayer player = game.serverPlayer();
        TeleportCapability cap = cap(player);
        // Night reflex is turned off so the zombie hits below land instead of being side-stepped.
        cap.setNightReflexEnabled(false);

        send(ServerboundBrimstepIntentPacket.toggleMode(nonce(game)));
        assertEquals(TeleportCapability.VelocityMode.CARRY, cap.getVelocityMode());
        assertEquals(TeleportCapability.VelocityMode.CARRY, cap(game.localPlayer()).getVelocityMode());
        assertEquals("Flow stance: momentum carries", lastMessage(player));
        // Placed 8 above the floor; in CARRY the 25-tick fall must end at y 65 with no health lost
        // and with x moved past 1.5 from 0.5.
        player.m_6034_(0.5D, 73.0D, 0.5D);
        game.tick(25);
        assertEquals(65.0D, player.m_20186_());
        assertEquals(20.0F, player.m_21223_());
        assertTrue(player.m_20185_() > 1.5D, player.m_20182_().toString());

        LivingEntity zombie = spawn(game, EntityType.f_20501_, player.m_20185_() + 1.5D, 0.5D);
        player.m_20256_(Vec3.f_82478_);
        hitBy(player, zombie);
        // The zombie stands 1.5 east, and in CARRY the hit leaves the player moving west faster
        // than 0.3.
        assertTrue(player.m_20184_().f_82479_ < -0.3D);
        game.tick(11);

        send(ServerboundBrimstepIntentPacket.toggleMode(nonce(game)));
        assertEquals(TeleportCapability.VelocityMode.CANCEL, cap.getVelocityMode());
        assertEquals("Anchor stance: motion cancels", lastMessage(player));
        player.m_20256_(Vec3.f_82478_);
        hitBy(player, zombie);
        // 16 is 20 minus the two 2-point hits; in CANCEL the second hit leaves the motion exactly
        // zero.
        assertEquals(16.0F, player.m_21223_());
        assertEquals(Vec3.f_82478_, player.m_20184_());
    }

    @Test
    void spatialBarrageCutsTheRiftLineInSightThenCools() {
        Launcher.Game game = unlockedGameFacingEast();
        ServerPlayer player = game.serverPlayer();
        TeleportCapability cap = cap(player);
        // From x 12.5 facing east, all three mobs are behind, so the first barrage is refused and
        // near keeps 20 health.
        blink(game, 12.5D);
        LivingEntity near = spawn(game, EntityType.f_20501_, 4.5D, 0.5D);
        LivingEntity far = spawn(game, EntityType.f_20501_, 9.5D, 1.5D);
        LivingEntity aside = spawn(game, EntityType.f_20557_, 6.5D, 5.5D);
        game.tick(3);
        send(ServerboundBrimstepIntentPacket.spatialBarrage(nonce(game)));
        assertEquals("No rift line in sight.", lastMessage(player));
        assertEquals(20.0F, near.m_21223_());

        game.tick(3);
        // Yaw 90 turns toward the mobs: near and far each drop from 20 to 11, aside must end at
        // 10, and fatigue is 4 for the blink plus 12 for the barrage.
        player.m_146922_(90.0F);
        List<SoundInstance> clientSounds = game.minecraft().m_91106_().played;
        int soundsBefore = clientSounds.size();
        send(ServerboundBrimstepIntentPacket.spatialBarrage(nonce(game)));
        assertEquals(11.0F, near.m_21223_());
        assertEquals(11.0F, far.m_21223_());
        assertEquals(10.0F, aside.m_21223_());
        assertEquals(4 + 12, cap.getFatigue());
        assertTrue(clientSounds.subList(soundsBefore, clientSounds.size()).stream()
                .anyMatch(sound -> sound.getSoundEvent() == SoundEvents.f_276532_));

        // 197 ticks after the barrage it is still cooling; 3 ticks later the refusal changes to
        // the no-line message, so the cooldown ended within 200 ticks.
        game.tick(197);
        send(ServerboundBrimstepIntentPacket.spatialBarrage(nonce(game)));
        assertEquals("The rift cut is still cooling.", lastMessage(player));
        game.tick(3);
        send(ServerboundBrimstepIntentPacket.spatialBarrage(nonce(game)));
        assertEquals("No rift line in sight.", lastMessage(player));
    }

    @Test
    void meleeHitInTheStrikeWindowIsMarkedAndOpensTheChain() {
        Launcher.Game game = unlockedGameFacingEast();
        ServerPlayer player = game.serverPlayer();
        TeleportCapability cap = cap(player);
        LivingEntity before = spawn(game, EntityType.f_20501_, 2.5D, 0.5D);
        // Without a blink first, the hit deals only 1 and opens no chain window.
        player.m_5706_(before);
        assertEquals(19.0F, before.m_21223_());
        assertEquals(0, cap.getChainWindowTicks());

        blink(game, 8.5D);
        LivingEntity marked = spawn(game, EntityType.f_20501_, 10.0D, 0.5D);
        player.m_5706_(marked);

        // After a blink the hit deals 1 plus a marked 4, costs 6 fatigue, opens the chain window,
        // closes the strike window and syncs the chain window to the client.
        assertEquals(20.0F - 1.0F - 4.0F, marked.m_21223_());
        assertEquals(4 + 6, cap.getFatigue());
        assertEquals(TeleportCapability.CHAIN_WINDOW_DURATION, cap.getChainWindowTicks());
        assertEquals(0, cap.getStrikeWindowTicks());
        assertFalse(cap.isStrikeReady());
        assertEquals(marked.m_20148_(), cap.getLastStrikeTargetUUID());
        assertEquals(TeleportCapability.CHAIN_WINDOW_DURATION, cap(game.localPlayer()).getChainWindowTicks());
    }

    @Test
    void fatigueDecaysWhenIdleAndOverloadAtFullCutsHealing() {
        Launcher.Game game = unlockedGameFacingEast();
        ServerPlayer player = game.serverPlayer();
        TeleportCapability cap = cap(player);
        blink(game, 6.5D);
        game.tick(70);
        // A single blink's 4 fatigue is still there after 70 ticks and gone within 16 more.
        assertEquals(4, cap.getFatigue());
        game.tick(16);
        assertEquals(0, cap.getFatigue());

        // 25 alternating blinks at 4 each reach exactly 100; reaching the cap by itself does not
        // overload.
        for (int i = 0; i < 25; i++) {
            blink(game, i % 2 == 0 ? 0.5D : 6.5D);
            game.tick(3);
        }
        assertEquals(100, cap.getFatigue());
        assertFalse(cap.isOverloaded());
        Vec3 before = player.m_20182_();
        // A 26th blink would go past 100, so it is refused and overload applies its effects,
        // health 12 and the tear message.
        blink(game, 12.5D);

        assertEquals(before, player.m_20182_());
        assertEquals(TeleportCapability.OVERLOAD_DURATION, cap.getOverloadTicks());
        assertTrue(cap.hasSpatialFracture());
        assertEquals(300, player.m_21124_(MobEffects.f_19597_).m_19557_());
        assertNotNull(player.m_21124_(MobEffects.f_19610_));
        assertEquals(12.0F, player.m_21223_());
        assertEquals("The fold tears around you.", lastMessage(player));
        // While the fracture lasts, healing 4 restores only 1.
        player.m_5634_(4.0F);
        assertEquals(13.0F, player.m_21223_());

        // Ticks up to 1000 times until the fracture ends; after that, healing 4 restores the full
        // 4, from 13 to 17.
        for (int i = 0; i < 1000 && cap.hasSpatialFracture(); i++) {
            game.tick(1);
        }
        assertFalse(cap.hasSpatialFracture());
        player.m_5634_(4.0F);
        assertEquals(17.0F, player.m_21223_());
    }
}
