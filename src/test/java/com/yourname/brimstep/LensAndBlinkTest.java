/*
 * Drives the lens unlock and the Blink family end to end: each test starts a game through
 * Launcher, sends intent packets with ModNetworking.INSTANCE.sendToServer, advances time with
 * game.tick, then reads the server player's capability, messages, sounds and motion. Most tests
 * begin from unlockedGameFacingEast; the first test does the unlock itself by using a lens. Checks
 * come straight after each send with no tick in between, so the host handles intents at once.
 * Tests tick 3 between intents because an intent sent right after a blink is refused, and each
 * intent takes a fresh nonce from nonce(game) because a reused nonce is refused.
 */
package com.yourname.brimstep;

import static com.yourname.brimstep.BrimstepTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.yourname.brimstep.capability.TeleportCapability;
import com.yourname.brimstep.engine.TeleportEngine;
import com.yourname.brimstep.network.ModNetworking;
import com.yourname.brimstep.network.ServerboundBrimstepIntentPacket;
import com.yourname.brimstep.registry.ModItems;
import com.yourname.brimstep.registry.ModSounds;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.Launcher;

import org.junit.jupiter.api.Test;

/** J2 (Dimensional Lens), J3 (Blink), J4 (Chain Bamf), J5 (Paradox Drift), each through the host and the channel. */
class LensAndBlinkTest {

    /**
     * The one refusal text that every ability intent gets while the capability is not unlocked;
     * the first test expects it once for each of its seven intents.
     */
    private static final String DORMANT = "Brimstep dormant: use a Dimensional Lens first.";

    /**
     * Calls m_7731_ with flag 3 at x 10 for every y from 65 to 65 + height - 1 and every z from -3
     * to 3; height 4 gives 28 positions across the path of a player facing east.
     */
    private static void wall(Launcher.Game game, int height) {
        for (int y = 65; y < 65 + height; y++) {
            for (int z = -3; z <= 3; z++) {
                game.level().m_7731_(new BlockPos(10, y, z), Blocks.f_50069_.m_49966_(), 3);
            }
        }
    }

    /**
     * Each call takes a new nonce, so back-to-back helper calls are never refused as replays, only
     * as too soon.
     */
    private static void blink(Launcher.Game game, Vec3 target) {
        ModNetworking.INSTANCE.sendToServer(ServerboundBrimstepIntentPacket.blink(nonce(game), target));
    }

    /**
     * All targets sit at y 65.0, the height the tests expect every landing to keep.
     */
    private static Vec3 floor(double x, double z) {
        return new Vec3(x, 65.0D, z);
    }

    private static ItemStack lens() {
        return new ItemStack(ModItems.DIMENSIONAL_LENS.get());
    }

    @Test
    void lensHeldThirtyTwoTicksUnlocksBrimstepAfterEveryAbilityWasDormant() {
        Launcher.Game game = Launcher.start();
        ServerPlayer player = game.serverPlayer();
        game.tick(3);
        Vec3 start = player.m_20182_();
        // One intent of each of the seven kinds; atlasSlip takes a map id and two click
        // coordinates, here 0, 64, 64.
        List<ServerboundBrimstepIntentPacket> intents = List.of(
                ServerboundBrimstepIntentPacket.blink(nonce(game), floor(8.5D, 0.5D)),
                ServerboundBrimstepIntentPacket.paradoxDrift(nonce(game), floor(8.5D, 0.5D)),
                ServerboundBrimstepIntentPacket.spatialBarrage(nonce(game)),
                ServerboundBrimstepIntentPacket.toggleMode(nonce(game)),
                ServerboundBrimstepIntentPacket.riposteArm(nonce(game)),
                ServerboundBrimstepIntentPacket.voidFoyerToggle(nonce(game)),
                ServerboundBrimstepIntentPacket.atlasSlip(nonce(game), 0, 64, 64));
        intents.forEach(ModNetworking.INSTANCE::sendToServer);
        assertEquals(List.of(DORMANT, DORMANT, DORMANT, DORMANT, DORMANT, DORMANT, DORMANT),
                player.getReceivedMessages().stream().map(Component::getString).toList());
        // Dormant intents change nothing: the position equals start, the stance stays CANCEL so
        // toggleMode did not flip it, and the riposte guard stays off.
        assertEquals(start, player.m_20182_());
        assertEquals(TeleportCapability.VelocityMode.CANCEL, cap(player).getVelocityMode());
        assertFalse(cap(player).isRiposteGuardActive());

        player.m_21008_(InteractionHand.MAIN_HAND, lens());
        assertEquals(InteractionResult.CONSUME, new ServerPlayerGameMode(player).useItem(InteractionHand.MAIN_HAND));
        // The tick split of 31 and then 1 checks the exact edge: unlocked must still be false
        // after tick 31 and true right after tick 32 of the hold.
        game.tick(31);
        assertFalse(cap(player).isUnlocked());
        // Records the size of the server sound list so only sounds played on the unlocking tick
        // are checked.
        int soundsBefore = game.level().sounds.size();
        game.tick(1);

        assertTrue(cap(player).isUnlocked());
        // The client capability is unlocked on the same tick as the server's, so the unlock is
        // sent at once and does not wait for the 20-tick periodic sync.
        assertTrue(cap(game.localPlayer()).isUnlocked());
        List<?> sounds = game.level().sounds.subList(soundsBefore, game.level().sounds.size()).stream()
                .map(Level.PlayedSound::sound).toList();
        assertTrue(sounds.containsAll(List.of(SoundEvents.f_11897_, SoundEvents.f_11736_)), sounds.toString());
        assertTrue(CriteriaTriggers.f_10592_.fired().stream().anyMatch(fired -> fired.player() == player));
        // Without instabuild the held stack must satisfy m_41619_, unlike the count of 1 that the
        // next test keeps.
        assertTrue(player.m_21205_().m_41619_());
    }

    @Test
    void lensIsKeptWithInstabuildAndRefusedOnceUnlocked() {
        Launcher.Game game = Launcher.start();
        ServerPlayer player = game.serverPlayer();
        // Sets f_35937_ on m_150110_() to true, the instabuild case in which the lens stack stays
        // at count 1 after the unlock.
        player.m_150110_().f_35937_ = true;
        player.m_21008_(InteractionHand.MAIN_HAND, lens());
        ServerPlayerGameMode gameMode = new ServerPlayerGameMode(player);
        gameMode.useItem(InteractionHand.MAIN_HAND);
        game.tick(32);
        assertTrue(cap(player).isUnlocked());
        assertEquals(1, player.m_21205_().getCount());

        // Counts trigger firings before the second use, so a refused use can be shown to fire
        // nothing even after a full 32-tick wait.
        int fired = CriteriaTriggers.f_10592_.fired().size();
        // Once unlocked, the lens use returns FAIL and m_6117_ stays false, so no hold starts.
        assertEquals(InteractionResult.FAIL, gameMode.useItem(InteractionHand.MAIN_HAND));
        assertFalse(player.m_6117_());
        game.tick(32);
        assertEquals(fired, CriteriaTriggers.f_10592_.fired().size());
    }

    @Test
    void blinkLandsInFrontOfAWallWithItsWakeSiphonAndMomentumRules() {
        Launcher.Game game = unlockedGameFacingEast();
        ServerPlayer player = game.serverPlayer();
        ServerLevel level = game.level();
        wall(game, 4);
        // A zombie beside the path at z 2.5; after the blink its motion z component must be
        // positive, pushed away from the path.
        Entity zombie = spawn(game, EntityType.f_20501_, 5.5D, 2.5D);
        // An item at x 4.5 and an orb at x 3.0 lie on the path; the blink is expected to pull both
        // to exactly the landing point.
        ItemEntity item = new ItemEntity(level, 4.5D, 65.2D, 0.5D, lens());
        ExperienceOrb orb = new ExperienceOrb(level, 3.0D, 65.2D, 0.5D, 5);
        level.m_7967_(item);
        level.m_7967_(orb);
        Vec3 start = player.m_20182_();
        int clientSounds = game.minecraft().m_91106_().played.size();
        // Gives the player 0.3 eastward; in the default CANCEL stance the motion must be exactly
        // zero after the blink.
        player.m_20256_(new Vec3(0.3D, 0.0D, 0.0D));

        // Aimed at x 9.9, just short of the wall at x 10; the landing must fall between 8.0 and
        // 9.7 at y 65, and m_45756_ must hold for the player there.
        blink(game, floor(9.9D, 0.5D));

        Vec3 landed = player.m_20182_();
        assertTrue(landed.f_82479_ > 8.0D && landed.f_82479_ <= 9.7D && landed.f_82480_ == 65.0D, landed.toString());
        assertTrue(level.m_45756_(player, player.m_20191_()));
        assertEquals(Vec3.f_82478_, player.m_20184_());
        TeleportCapability cap = cap(player);
        // One blink costs 4 fatigue, sets the blink cooldown and the strike window to their
        // constants, and stores the start for Paradox Drift.
        assertEquals(4, cap.getFatigue());
        assertEquals(TeleportCapability.CD_BLINK, cap.getBlinkCooldownTicks());
        assertEquals(TeleportCapability.STRIKE_WINDOW_DURATION, cap.getStrikeWindowTicks());
        assertEquals(start, cap.getLastBlinkStartPos());
        assertTrue(zombie.m_20184_().f_82481_ > 0.0D);
        assertEquals(landed, item.m_20182_());
        assertEquals(landed, orb.m_20182_());
        assertTrue(game.minecraft().m_91106_().played.subList(clientSounds, game.minecraft().m_91106_().played.size())
                .stream().anyMatch(sound -> sound.getSoundEvent() == ModSounds.TELEPORT_ARRIVE.get()));

        // Switches to CARRY; the 3-tick wait keeps the next blink from being refused as too soon.
        ModNetworking.INSTANCE.sendToServer(ServerboundBrimstepIntentPacket.toggleMode(nonce(game)));
        game.tick(3);
        // With yaw 90 and a z velocity of 0.4, CARRY must give -0.46 on x and 0 on z after
        // blinking back west of x 4.5, so the carried motion is turned onto the new direction
        // instead of keeping its old z axis.
        player.m_146922_(90.0F);
        player.m_20256_(new Vec3(0.0D, 0.0D, 0.4D));
        blink(game, floor(3.5D, 0.5D));
        assertTrue(player.m_20185_() < 4.5D);
        assertEquals(-0.46D, player.m_20184_().f_82479_, 1.0E-3D);
        assertEquals(0.0D, player.m_20184_().f_82481_, 1.0E-3D);
    }

    @Test
    void blinkAimedAtAWallLandsOnTheFloorInFrontOfIt() {
        Launcher.Game game = unlockedGameFacingEast();
        wall(game, 4);
        // The target is the client player's pick out to MAX_BLINK_RANGE, which meets the wall; the
        // server must still land the player at or before x 9.7 on y 65.
        blink(game, game.localPlayer().pick(TeleportEngine.MAX_BLINK_RANGE, 0.0F, false).m_82450_());
        Vec3 landed = game.serverPlayer().m_20182_();
        assertTrue(landed.f_82479_ <= 9.7D && landed.f_82480_ == 65.0D, landed.toString());
    }

    @Test
    void blinkRefusesTooSoonReplayedAndOverloadingIntents() {
        Launcher.Game game = unlockedGameFacingEast();
        ServerPlayer player = game.serverPlayer();
        TeleportCapability cap = cap(player);
        Vec3 start = player.m_20182_();
        // Kept so the same nonce can be replayed later.
        int nonce = nonce(game);
        ModNetworking.INSTANCE.sendToServer(ServerboundBrimstepIntentPacket.blink(nonce, floor(6.5D, 0.5D)));
        Vec3 landed = player.m_20182_();
        assertEquals(floor(6.5D, 0.5D), landed);

        // Sent right after the first blink with a new nonce, so it is refused as too soon and the
        // player stays where they landed.
        blink(game, start);
        assertEquals(landed, player.m_20182_());
        game.tick(3);
        // The replayed nonce is refused even after the 3-tick gap, and fatigue stays at the single
        // blink's 4.
        ModNetworking.INSTANCE.sendToServer(ServerboundBrimstepIntentPacket.blink(nonce, start));
        assertEquals(landed, player.m_20182_());
        assertEquals(4, cap.getFatigue());
        blink(game, start);
        assertEquals(start, player.m_20182_());
        assertEquals(8, cap.getFatigue());

        // At 97, one more blink's 4 would reach 101, past the cap of 100; the blink is refused,
        // overload starts and the tear message is sent.
        cap.setFatigue(97);
        game.tick(3);
        blink(game, landed);
        assertEquals(start, player.m_20182_());
        assertTrue(cap.isOverloaded());
        assertEquals("The fold tears around you.", lastMessage(player));
        game.tick(3);
        // While overloaded, further blinks are refused with a different message.
        blink(game, landed);
        assertEquals(start, player.m_20182_());
        assertEquals("The fold is torn open.", lastMessage(player));
    }

    @Test
    void chainBamfHopsBehindTheBestTargetAfterAMarkedStrike() {
        Launcher.Game game = unlockedGameFacingEast();
        ServerPlayer player = game.serverPlayer();
        TeleportCapability cap = cap(player);
        blink(game, floor(6.5D, 0.5D));
        // struck stands at x 8.5 just ahead of the player at x 6.5; best at (12.5, 3.5) and a
        // third mob of another type at (9.5, -5.5) are the hop candidates.
        LivingEntity struck = spawn(game, EntityType.f_20501_, 8.5D, 0.5D);
        LivingEntity best = spawn(game, EntityType.f_20501_, 12.5D, 3.5D);
        spawn(game, EntityType.f_20557_, 9.5D, -5.5D);
        // Striking right after a blink opens the chain window, which turns the next blink into a
        // hop.
        player.m_5706_(struck);
        assertTrue(cap.getChainWindowTicks() > 0);
        game.tick(3);
        Vec3 from = player.m_20182_();

        // The x 30.5 target is ignored; the blink hops to best instead.
        blink(game, floor(30.5D, 0.5D));

        Vec3 landed = player.m_20182_();
        Vec3 target = best.m_20182_();
        assertTrue(landed.m_82554_(target) < 2.0D, landed.toString());
        // A positive dot product of (landed - target) with (target - from) puts the player past
        // best on the side away from where they started.
        assertTrue(landed.m_82546_(target).m_82526_(target.m_82546_(from)) > 0.0D, landed.toString());
        assertEquals(1, cap.getChainCount());
        assertEquals(best.m_20148_(), cap.getLastStrikeTargetUUID());
        // 4 for the first blink, 6 for the marked strike on struck, 5 for the chain hop.
        assertEquals(4 + 6 + 5, cap.getFatigue());

        player.m_5706_(best);
        // The expected 14 is written as 20 - 1 - 4 - 1, one point lower than the marked strike's
        // 20 - 1 - 4 in StanceBarrageFatigueTest.
        assertEquals(20.0F - 1.0F - 4.0F - 1.0F, best.m_21223_());
    }

    @Test
    void paradoxDriftReturnsToTheBlinkStartOnlyWithinItsWindow() {
        Launcher.Game game = unlockedGameFacingEast();
        ServerPlayer player = game.serverPlayer();
        TeleportCapability cap = cap(player);
        Vec3 start = player.m_20182_();
        blink(game, floor(8.5D, 0.5D));
        game.tick(3);
        // The start position is read from the client capability, so this also checks that the last
        // blink start reached the client.
        ModNetworking.INSTANCE.sendToServer(ServerboundBrimstepIntentPacket.paradoxDrift(
                nonce(game), cap(game.localPlayer()).getLastBlinkStartPos()));
        assertEquals(start, player.m_20182_());
        // 4 for the blink plus 10 for the drift.
        assertEquals(4 + 10, cap.getFatigue());

        game.tick(3);
        blink(game, floor(8.5D, 0.5D));
        Vec3 far = player.m_20182_();
        // After 101 ticks the return window is closed: the refusal message is sent, the position
        // stays put and no fatigue is added.
        game.tick(101);
        int fatigue = cap.getFatigue();
        ModNetworking.INSTANCE.sendToServer(ServerboundBrimstepIntentPacket.paradoxDrift(
                nonce(game), cap(game.localPlayer()).getLastBlinkStartPos()));
        assertEquals("No return fold remains.", lastMessage(player));
        assertEquals(far, player.m_20182_());
        assertEquals(fatigue, cap.getFatigue());
    }
}
