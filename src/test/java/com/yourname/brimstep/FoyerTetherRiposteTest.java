/*
 * Server-side behaviour driven through key presses, interactions and intent packets: an armed
 * Riposte Fold that answers only ranged attackers, folds beside them, strikes and returns; the
 * Void Foyer shielding the player, capturing tethered mobs and surfacing unless vetoed; tethers
 * that need sneak and reach, bind boss parts, cap at four, snap past 20 blocks and expire; and
 * death spilling sealed captures while the capability survives respawn. Key mappings are static,
 * so each held key is released in a finally block before the test ends.
 */
package com.yourname.brimstep;

import static com.yourname.brimstep.BrimstepTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.function.Consumer;

import com.yourname.brimstep.capability.TeleportCapability;
import com.yourname.brimstep.client.ClientInputHandler;
import com.yourname.brimstep.event.BrimstepFoyerSurfaceEvent;
import com.yourname.brimstep.network.ModNetworking;
import com.yourname.brimstep.network.ServerboundBrimstepIntentPacket;
import com.yourname.brimstep.registry.ModItems;
import com.yourname.brimstep.util.VoidFoyerLayer;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.Launcher;

import org.junit.jupiter.api.Test;

/** J8 Riposte Fold, J9 Void Foyer, J10 Passenger Tether, J17 death and respawn. */
class FoyerTetherRiposteTest {

    /**
     * Sneak is set only for this one fresh interact and cleared afterwards so it does not affect
     * later steps.
     */
    private static InteractionResult sneakClick(ServerPlayer player, Entity target) {
        player.m_20260_(true);
        InteractionResult result = new ServerPlayerGameMode(player).interact(target, InteractionHand.MAIN_HAND, target.m_20182_());
        player.m_20260_(false);
        return result;
    }

    /**
     * Three idle ticks come first, then the key is held for exactly one tick.
     */
    private static void tap(Launcher.Game game, KeyMapping key) {
        game.tick(3);
        key.press();
        game.tick(1);
        key.release();
    }

    private static void hurtByMob(ServerPlayer player, LivingEntity mob) {
        // Deals 3 damage credited to the given mob, so riposte and foyer logic see a mob attacker.
        player.m_6469_(player.m_9236_().m_269111_().m_269333_(mob), 3.0F);
    }

    @Test
    void heldCombatKeyArmsRiposteThatFoldsToTheArcherStrikesAndReturns() {
        Launcher.Game game = unlockedGame();
        ServerPlayer player = game.serverPlayer();
        ServerLevel level = game.level();
        TeleportCapability cap = cap(player);
        Skeleton skeleton = spawn(game, EntityType.f_20524_, 0.5, 10.5);
        Vec3 stood = player.m_20182_();

        ClientInputHandler.COMBAT_KEY.press();
        try {
            // Three ticks of holding do not arm the guard but six do.
            game.tick(3);
            assertFalse(cap.isRiposteGuardActive());
            game.tick(3);
            assertTrue(cap.isRiposteGuardActive());
            assertEquals("Riposte Fold armed.", lastMessage(player));

            Arrow arrow = new Arrow(level, skeleton);
            // The arrow flies toward the player along -z from the skeleton at z 10.5; the loop
            // waits up to 10 ticks for it to be removed.
            arrow.m_20256_(new Vec3(0.0D, 0.0D, -2.0D));
            level.m_7967_(arrow);
            for (int i = 0; i < 10 && !arrow.m_213877_(); i++) {
                game.tick(1);
            }
            assertTrue(arrow.m_213877_());
            // The fold avoids the hit entirely, lands within 2.5 blocks of the archer, takes 1
            // health off it and costs 10 fatigue.
            assertEquals(20.0F, player.m_21223_());
            assertTrue(player.m_20182_().m_82554_(skeleton.m_20182_()) < 2.5D, "folded next to the archer");
            assertEquals(19.0F, skeleton.m_21223_());
            assertEquals(10, cap.getFatigue());
            assertTrue(cap.hasPendingRiposteReturn());

            // Eight ticks later the pending return has run and the player is back at the exact
            // spot it stood.
            game.tick(8);
            assertFalse(cap.hasPendingRiposteReturn());
            assertTrue(player.m_20182_().m_82554_(stood) < 0.01D, "returned to where it stood");
        } finally {
            ClientInputHandler.COMBAT_KEY.release();
            game.tick(1);
        }
        assertFalse(cap.isRiposteGuardActive());
    }

    @Test
    void riposteAnswersOnlyAnArmedGuardAndARangedAttacker() {
        Launcher.Game game = unlockedGame();
        ServerPlayer player = game.serverPlayer();
        TeleportCapability cap = cap(player);
        Skeleton archer = spawn(game, EntityType.f_20524_, 0.5, 8.5);
        Zombie brawler = spawn(game, EntityType.f_20501_, -1.5, 0.5);

        ClientInputHandler.COMBAT_KEY.press();
        // A 6-tick hold arms the guard, but releasing disarms it, so the archer's hit gets no
        // answer.
        game.tick(6);
        ClientInputHandler.COMBAT_KEY.release();
        game.tick(1);
        assertFalse(cap.isRiposteGuardActive());
        hurtByMob(player, archer);
        assertFalse(cap.hasPendingRiposteReturn());
        assertEquals(20.0F, archer.m_21223_());

        ClientInputHandler.COMBAT_KEY.press();
        try {
            game.tick(6);
            assertTrue(cap.isRiposteGuardActive());
            // The brawler is moved 2 blocks to the player's side, making it a melee attacker,
            // which must not trigger a fold.
            brawler.m_6034_(player.m_20185_() - 2.0D, 65, player.m_20189_());
            hurtByMob(player, brawler);
            assertFalse(cap.hasPendingRiposteReturn());
            assertEquals(20.0F, brawler.m_21223_());

            // After 20 more ticks of holding, the archer's hit does trigger the fold and the
            // 1-point strike.
            game.tick(20);
            hurtByMob(player, archer);
            assertTrue(cap.hasPendingRiposteReturn());
            assertTrue(player.m_20182_().m_82554_(archer.m_20182_()) < 2.5D);
            assertEquals(19.0F, archer.m_21223_());
        } finally {
            ClientInputHandler.COMBAT_KEY.release();
            game.tick(1);
        }
    }

    @Test
    void voidFoyerCapturesTheTetheredMobShieldsThePlayerAndSurfacesWhenAllowed() {
        Launcher.Game game = unlockedGame();
        ServerPlayer player = game.serverPlayer();
        ServerLevel level = game.level();
        TeleportCapability cap = cap(player);
        Cow cow = spawn(game, EntityType.f_20557_, 2.5, 0.5);
        Zombie zombie = spawn(game, EntityType.f_20501_, -1.5, 0.5);
        ServerPlayerGameMode gameMode = new ServerPlayerGameMode(player);

        // The mode key switches the velocity mode to CARRY before tethering and entering.
        tap(game, ClientInputHandler.MODE_KEY);
        assertEquals(TeleportCapability.VelocityMode.CARRY, cap.getVelocityMode());
        assertEquals(InteractionResult.SUCCESS, sneakClick(player, cow));
        tap(game, ClientInputHandler.VOID_PHASE_KEY);
        assertTrue(cap.isVoidFoyerActive());
        assertTrue(cap(game.localPlayer()).isVoidFoyerActive());
        // Entering with one tethered cow costs 22 fatigue and captures that cow.
        assertEquals(22, cap.getFatigue());
        assertTrue(cap.hasCapturedFoyerEntity(cow.m_20148_()));
        assertTrue(VoidFoyerLayer.isCaptured(cow));
        assertEquals("The Void Foyer takes hold.", lastMessage(player));

        // Inside the foyer the player ignores mob damage and knockback, deals no melee damage,
        // cannot break the floor or start using the lens, and leaves a dropped item on the ground.
        hurtByMob(player, zombie);
        assertEquals(20.0F, player.m_21223_());
        player.m_147240_(1.0D, 1.0D, 0.0D);
        assertEquals(Vec3.f_82478_, player.m_20184_());
        player.m_5706_(zombie);
        assertEquals(20.0F, zombie.m_21223_());
        BlockPos floor = new BlockPos(0, 64, 1);
        assertFalse(gameMode.digBlock(floor, Direction.UP, 400));
        assertSame(Blocks.f_50069_, level.m_8055_(floor).m_60734_());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.DIMENSIONAL_LENS.get()));
        player.m_6672_(InteractionHand.MAIN_HAND);
        assertFalse(player.m_6117_());
        ItemEntity item = new ItemEntity(level, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                new ItemStack(ModItems.DIMENSIONAL_LENS.get()));
        level.m_7967_(item);
        game.tick(2);
        assertFalse(item.m_213877_());

        // A cancelling listener on the surface event keeps the player inside with a refusal
        // message; it is unregistered in finally.
        Consumer<BrimstepFoyerSurfaceEvent> veto = event -> event.setCanceled(true);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, BrimstepFoyerSurfaceEvent.class, veto);
        try {
            tap(game, ClientInputHandler.VOID_PHASE_KEY);
        } finally {
            MinecraftForge.EVENT_BUS.unregister(veto);
        }
        assertTrue(cap.isVoidFoyerActive());
        assertEquals("The Foyer refuses the surface.", lastMessage(player));

        // Re-tethering the cow before surfacing releases the capture with the player; surfacing
        // brings fatigue from 22 to 34.
        assertEquals(InteractionResult.SUCCESS, sneakClick(player, cow));
        tap(game, ClientInputHandler.VOID_PHASE_KEY);
        assertFalse(cap.isVoidFoyerActive());
        assertEquals(34, cap.getFatigue());
        assertFalse(VoidFoyerLayer.isCaptured(cow));
        assertEquals(0, cap.getCapturedFoyerCount());
        assertFalse(player.f_19794_);
        assertEquals("You surface with tethered captures.", lastMessage(player));
    }

    @Test
    void sneakRightClickTethersAMobThatTravelsWithTheNextBlink() {
        Launcher.Game game = unlockedGame();
        ServerPlayer player = game.serverPlayer();
        TeleportCapability cap = cap(player);
        Cow cow = spawn(game, EntityType.f_20557_, 2.5, 0.5);

        assertEquals(InteractionResult.SUCCESS, sneakClick(player, cow));
        assertTrue(cap.hasPassenger(cow.m_20148_()));
        // The message shows the tethered mob's name, the count out of four and a 10-second
        // duration.
        assertEquals("Tether anchored: " + cow.m_5446_().getString() + " (1/4, 10s)", lastMessage(player));

        // Sends a blink intent straight to the server with nonce 1 and a target 12 blocks along
        // +z.
        ModNetworking.INSTANCE.sendToServer(ServerboundBrimstepIntentPacket.blink(1, new Vec3(0.5D, 65.0D, 12.5D)));
        assertTrue(player.m_20189_() > 8.0D, "blinked");
        assertTrue(cow.m_20182_().m_82554_(player.m_20182_()) < 3.0D, "the cow came along");
        // Fatigue is the 4-point blink plus 3 for the passenger, and the tether is used up by the
        // blink.
        assertEquals(4 + 3, cap.getFatigue());
        assertFalse(cap.hasPassenger());
    }

    @Test
    void tetherNeedsSneakAndReachBindsPartsHoldsFourAndSnapsPastTwentyBlocks() {
        Launcher.Game game = unlockedGame();
        ServerPlayer player = game.serverPlayer();
        TeleportCapability cap = cap(player);
        ServerPlayerGameMode gameMode = new ServerPlayerGameMode(player);
        Cow near = spawn(game, EntityType.f_20557_, 2.5, 0.5);
        Cow far = spawn(game, EntityType.f_20557_, 6.5, 0.5);

        // Without sneak the interact passes, and a cow 6 blocks away is out of reach even with
        // sneak.
        assertEquals(InteractionResult.PASS, gameMode.interact(near, InteractionHand.MAIN_HAND, near.m_20182_()));
        assertEquals(InteractionResult.PASS, sneakClick(player, far));
        assertFalse(cap.hasPassenger());

        EnderDragon dragon = spawn(game, EntityType.f_20565_, 0.5, -6.0);
        // Clicking a dragon part tethers the dragon itself, under its own UUID.
        assertEquals(InteractionResult.SUCCESS, sneakClick(player, dragon.f_31080_));
        assertTrue(cap.hasPassenger(dragon.m_20148_()));

        // Five tether attempts in all (dragon, near cow and three more), but only four are held.
        sneakClick(player, near);
        for (int i = 0; i < 3; i++) {
            sneakClick(player, spawn(game, EntityType.f_20557_, -2.5, 0.5 + i));
        }
        assertEquals(4, cap.getPassengerCount());
        assertTrue(lastMessage(player).endsWith("(4/4, 10s)"));

        // Moving the near cow 25 blocks away, past the 20-block limit, snaps its tether within two
        // ticks.
        near.m_6034_(near.m_20185_() + 25.0D, 65, near.m_20189_());
        game.tick(2);
        assertFalse(cap.hasPassenger(near.m_20148_()));
        assertEquals("A tether stretched too thin.", lastMessage(player));

        // 200 ticks, the 10 seconds at 20 ticks per second, expire the remaining tethers.
        game.tick(200);
        assertEquals(0, cap.getPassengerCount());
    }

    @Test
    void deathSpillsTheSealedFoyerCaptureAndTheCapSurvivesRespawn() {
        Launcher.Game game = unlockedGame();
        ServerPlayer player = game.serverPlayer();
        ServerLevel level = game.level();
        TeleportCapability cap = cap(player);
        Cow cow = spawn(game, EntityType.f_20557_, 2.5, 0.5);

        sneakClick(player, cow);
        // Entering and leaving without a fresh tether leaves the cow sealed as a capture.
        tap(game, ClientInputHandler.VOID_PHASE_KEY);
        tap(game, ClientInputHandler.VOID_PHASE_KEY);
        assertEquals("You surface; captures stay sealed.", lastMessage(player));
        assertTrue(VoidFoyerLayer.isCaptured(cow));
        // Arming through the intent packet directly sets the guard without holding a key.
        ModNetworking.INSTANCE.sendToServer(ServerboundBrimstepIntentPacket.riposteArm(1000));
        assertTrue(cap.isRiposteGuardActive());

        // Once the player is dead, the sealed cow is released and still exists in the level under
        // its UUID.
        player.m_6469_(level.m_269111_().m_269425_(), 1000.0F);
        player.m_6469_(level.m_269111_().m_269425_(), 1000.0F);
        assertTrue(player.m_21224_());
        assertFalse(VoidFoyerLayer.isCaptured(cow));
        assertSame(cow, level.m_8791_(cow.m_20148_()));
        assertEquals(0, cap.getCapturedFoyerCount());
        int fatigue = cap.getFatigue();

        // Respawn yields a new player object whose capability keeps the unlock and fatigue, clears
        // the guard and captures, and starts at 0.5,65,0.5.
        ServerPlayer respawned = game.server().m_6846_().respawn(player, false);
        assertNotSame(player, respawned);
        assertSame(respawned, game.serverPlayer());
        TeleportCapability newCap = cap(respawned);
        assertTrue(newCap.isUnlocked());
        assertEquals(fatigue, newCap.getFatigue());
        assertFalse(newCap.isRiposteGuardActive());
        assertEquals(0, newCap.getCapturedFoyerCount());
        assertEquals(new Vec3(0.5D, 65.0D, 0.5D), respawned.m_20182_());
    }
}
