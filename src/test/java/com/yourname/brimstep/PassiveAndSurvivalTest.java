/*
 * Covers Atlas Slip through map intents and the reactions set off by damage, by falling below -64
 * in the End and by hidden mobs nearby. Most tests start from unlockedGame, place mobs with spawn
 * and read position, health, fatigue and client sounds after ticking. Damage goes through m_6469_;
 * a false result, with health unchanged, is how these tests show a hit was avoided. Dormant
 * players serve as the contrast in the arrow and End tests.
 */
package com.yourname.brimstep;

import static com.yourname.brimstep.BrimstepTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.yourname.brimstep.capability.TeleportCapability;
import com.yourname.brimstep.network.ModNetworking;
import com.yourname.brimstep.network.ServerboundBrimstepIntentPacket;
import com.yourname.brimstep.registry.ModSounds;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.Launcher;

import org.junit.jupiter.api.Test;

/** J11 Atlas Slip (server side), J12 passive folds, J15 Salvation, J16 Dimensional Echo. */
class PassiveAndSurvivalTest {

    /**
     * Fires one Arrow from archer at target and ticks up to 10 times until m_213877_ holds on it;
     * the final assert fails the test if it still does not hold after 10 ticks.
     */
    private static void shootUntilDone(Launcher.Game game, Skeleton archer, ServerPlayer target) {
        Arrow arrow = new Arrow(game.level(), archer);
        Vec3 path = target.m_20182_().m_82546_(archer.m_20182_());
        // The y part is zeroed so only the horizontal direction is kept, then m_82541_ and
        // m_82490_(2.0) are applied.
        arrow.m_20256_(new Vec3(path.f_82479_, 0.0D, path.f_82481_).m_82541_().m_82490_(2.0D));
        game.level().m_7967_(arrow);
        for (int i = 0; i < 10 && !arrow.m_213877_(); i++) {
            game.tick(1);
        }
        assertTrue(arrow.m_213877_());
    }

    @Test
    void atlasSlipLandsAtTheClickedMapSpotAfterTheWindUp() {
        Launcher.Game game = unlockedGame();
        ServerPlayer player = game.serverPlayer();
        // A map centred on 0, 0 at scale 0, held in the main hand.
        ItemStack map = MapItem.create(game.level(), 0, 0, (byte) 0);
        player.m_21008_(InteractionHand.MAIN_HAND, map);
        Vec3 start = player.m_20182_();

        // Clicking (74, 54) means offsets of 10 and -10 from the map centre 64, giving x 10, z
        // -10; nothing happens for 11 ticks, and the move and 8 fatigue arrive on tick 12.
        ModNetworking.INSTANCE.sendToServer(ServerboundBrimstepIntentPacket.atlasSlip(1, MapItem.m_151131_(map), 74, 54));
        game.tick(11);
        assertEquals(start, player.m_20182_());
        assertEquals(0, cap(player).getFatigue());
        game.tick(1);
        assertEquals(new Vec3(10.0D, 65.0D, -10.0D), player.m_20182_());
        assertEquals(8, cap(player).getFatigue());
    }

    @Test
    void atlasSlipRefusesAnUncarriedMapAnOffMapClickAndAMapLostDuringTheWindUp() {
        Launcher.Game game = unlockedGame();
        ServerPlayer player = game.serverPlayer();
        ItemStack map = MapItem.create(game.level(), 0, 0, (byte) 0);
        int mapId = MapItem.m_151131_(map);
        player.m_21008_(InteractionHand.MAIN_HAND, map);
        Vec3 start = player.m_20182_();

        // mapId + 1 is a map the player does not hold, so the intent is refused at once with the
        // lost-map message.
        ModNetworking.INSTANCE.sendToServer(ServerboundBrimstepIntentPacket.atlasSlip(1, mapId + 1, 74, 54));
        assertEquals("Atlas Slip lost the registered map.", lastMessage(player));
        game.tick(3);
        // x 128 lies outside the map's 0 to 127 pixel range, so no move happens even after 15
        // ticks.
        ModNetworking.INSTANCE.sendToServer(ServerboundBrimstepIntentPacket.atlasSlip(2, mapId, 128, 54));
        game.tick(15);
        assertEquals(start, player.m_20182_());

        player.m_21008_(InteractionHand.MAIN_HAND, map);
        ModNetworking.INSTANCE.sendToServer(ServerboundBrimstepIntentPacket.atlasSlip(3, mapId, 74, 54));
        // The map leaves the hand right after the intent is accepted, and messages are cleared, so
        // the lost-map text must come from the check at the end of the wind-up.
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        player.getReceivedMessages().clear();
        game.tick(15);
        assertEquals("Atlas Slip lost the registered map.", lastMessage(player));
        assertEquals(start, player.m_20182_());
        assertEquals(0, cap(player).getFatigue());
    }

    @Test
    void nightReflexSideStepsAMobHitThenCoolsDownFor160Ticks() {
        Launcher.Game game = unlockedGame();
        ServerPlayer player = game.serverPlayer();
        TeleportCapability cap = cap(player);
        Zombie zombie = spawn(game, EntityType.f_20501_, 0.5, 2.5);
        DamageSource bite = game.level().m_269111_().m_269333_(zombie);
        Vec3 start = player.m_20182_();

        // The first bite is avoided: health stays 20, the player steps between 1.5 and 3 blocks,
        // and the reflex costs 8 fatigue and sets a 160-tick cooldown.
        assertFalse(player.m_6469_(bite, 3.0F));
        assertEquals(20.0F, player.m_21223_());
        double step = player.m_20182_().m_82554_(start);
        assertTrue(step > 1.5D && step < 3.0D, "side-step of " + step);
        assertEquals(8, cap.getFatigue());
        assertEquals(160, cap.getNightReflexCooldownTicks());

        game.tick(1);
        // One tick later the cooldown blocks the reflex, so the 3 damage lands and health drops to
        // 17.
        assertTrue(player.m_6469_(bite, 3.0F));
        assertEquals(17.0F, player.m_21223_());

        // 1 + 160 ticks have passed since the cooldown was set to 160, so the reflex fires again.
        game.tick(160);
        Vec3 before = player.m_20182_();
        assertFalse(player.m_6469_(bite, 3.0F));
        assertNotEquals(before, player.m_20182_());
    }

    @Test
    void panicAutoEscapesAboutTwentyBlocksAtFourHealth() {
        Launcher.Game game = unlockedGame();
        ServerPlayer player = game.serverPlayer();
        TeleportCapability cap = cap(player);
        Zombie zombie = spawn(game, EntityType.f_20501_, 0.5, 2.5);
        // At 4 health even a 0.5 hit sets off the escape.
        player.m_21153_(4.0F);
        Vec3 start = player.m_20182_();

        assertFalse(player.m_6469_(game.level().m_269111_().m_269333_(zombie), 0.5F));
        assertEquals(4.0F, player.m_21223_());
        assertTrue(player.m_20182_().m_82554_(start) >= 15.0D);
        assertTrue(player.m_20182_().m_82554_(zombie.m_20182_()) > 15.0D);
        // The escape costs 18 fatigue and sets a 300-tick cooldown.
        assertEquals(18, cap.getFatigue());
        assertEquals(300, cap.getPanicCooldownTicks());
    }

    @Test
    void anArrowHitsADormantPlayerButAnUnlockedOneFoldsAwayUnhurt() {
        // Started without unlocking, so the first arrow reaches a dormant player.
        Launcher.Game game = Launcher.start();
        ServerPlayer player = game.serverPlayer();
        Skeleton archer = spawn(game, EntityType.f_20524_, 0.5, 10.5);

        shootUntilDone(game, archer, player);
        assertTrue(player.m_21223_() < 20.0F);

        player.m_21153_(20.0F);
        cap(player).setUnlocked(true);
        // Waits one 20-tick sync interval after unlocking before the second shot.
        game.tick(20);
        Vec3 before = player.m_20182_();
        shootUntilDone(game, archer, player);
        assertEquals(20.0F, player.m_21223_());
        assertNotEquals(before, player.m_20182_());
        assertEquals(8, cap(player).getFatigue());
    }

    @Test
    void salvationLiftsAnUnlockedPlayerFromBelowMinus64InTheEndWithFullFatigue() {
        Launcher.Game game = Launcher.start();
        ServerPlayer player = game.serverPlayer();
        ServerLevel end = game.server().m_129880_(Level.f_46430_);
        end.m_7731_(new BlockPos(0, 60, 0), Blocks.f_50069_.m_49966_(), 3);
        // Calls m_8999_ with end and y -70; the block at (0, 60, 0) gives the surface at y 61 that
        // the player is expected to be lifted onto.
        player.m_8999_(end, 0.5D, -70.0D, 0.5D, 0.0F, 0.0F);

        game.tick(2);
        // While still dormant the player keeps falling below -70.
        assertTrue(player.m_20186_() < -70.0D);

        cap(player).setUnlocked(true);
        game.tick(1);
        assertSame(end, player.m_9236_());
        assertEquals(new Vec3(0.5D, 61.0D, 0.5D), player.m_20182_());
        // One tick after unlocking, the player stands at y 61 in the same End level and fatigue is
        // set to the full 100.
        assertEquals(100, cap(player).getFatigue());
    }

    @Test
    void dimensionalEchoCuesTheNearestHiddenMobTargetingThePlayer() {
        Launcher.Game game = unlockedGame();
        ServerPlayer player = game.serverPlayer();
        List<SoundInstance> played = game.minecraft().m_91106_().played;
        // A zombie 3.5 blocks away in plain sight, given the player through m_6710_; no crackle
        // may play in the next 40 ticks.
        spawn(game, EntityType.f_20501_, 0.5, 3.5).m_6710_(player);

        int baseline = played.size();
        game.tick(40);
        assertTrue(played.subList(baseline, played.size()).stream()
                .noneMatch(sound -> sound.getSoundEvent() == ModSounds.VOID_CRACKLE.get()), "a mob in plain sight is no echo");

        // Two more zombies behind at z -8.5 and -2.5, both given the player; exactly one crackle
        // must play in 20 ticks, at player.m_146892_().
        spawn(game, EntityType.f_20501_, 0.5, -8.5).m_6710_(player);
        spawn(game, EntityType.f_20501_, 0.5, -2.5).m_6710_(player);
        baseline = played.size();
        game.tick(20);
        List<SoundInstance> echoes = played.subList(baseline, played.size()).stream()
                .filter(sound -> sound.getSoundEvent() == ModSounds.VOID_CRACKLE.get()).toList();
        assertEquals(1, echoes.size());
        assertEquals(player.m_146892_(), ((SimpleSoundInstance) echoes.get(0)).getPosition());
        // Volume is 0.024 + 0.012 × (1 - d / 12) with d = 3 for the nearest hidden mob: 0.024 +
        // 0.012 × 0.75 = 0.033.
        assertEquals(0.024F + 0.012F * (1.0F - 3.0F / 12.0F), echoes.get(0).getVolume(), 1.0E-4F, "cue from the mob 3 blocks away");
    }
}
