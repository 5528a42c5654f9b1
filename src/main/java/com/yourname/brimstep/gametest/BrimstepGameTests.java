/*
 * Runs Forge game tests that check the teleport engine's fallback, the Void Foyer capture, release
 * and spill rules, passenger-tether target resolution for plain and multipart entities, and the
 * client-side Foyer state. Each test builds its own entities, and a fresh TeleportCapability where
 * one is needed, then calls the engine or utility directly and checks the returned value or the
 * state left behind. A failing check passes its message to helper.m_177284_ and returns, so later
 * checks are skipped and helper.m_177412_ is reached only when every check in that test passes.
 * The nested classes supply a LivingEntity that is not a Mob, a multipart parent whose part list
 * can be set, and a standalone part.
 */
package com.yourname.brimstep.gametest;

import com.yourname.brimstep.capability.TeleportCapability;
import com.yourname.brimstep.client.ClientVoidFoyerState;
import com.yourname.brimstep.engine.TeleportEngine;
import com.yourname.brimstep.engine.VoidFoyerEngine;
import com.yourname.brimstep.util.PassengerTetherRules;
import com.yourname.brimstep.util.PassengerTetherTargetResolver;
import com.yourname.brimstep.util.VoidFoyerLayer;

import java.util.Collections;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.EnderDragonPart;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * With prefixing turned off, the structure is looked up by the bare name "empty_3x3x3" under the
 * "minecraft" namespace, which every test in this class names.
 */
@GameTestHolder("brimstep")
@PrefixGameTestTemplate(false)
public class BrimstepGameTests {

    /**
     * Integration test: Verifies Teleport Safety Verification & Fallback Logic.
     * Ensures we do not teleport a player directly into a solid wall block, 
     * and that the engine successfully locates a valid safe fallback landing spot.
     */
    @GameTest(templateNamespace = "minecraft", m_177046_ = "empty_3x3x3")
    public static void testTeleportSafetyFallback(GameTestHelper helper) {
        // Place a solid block at coordinate (2, 1, 1) inside 3x3x3 room
        BlockPos targetPos = helper.m_177449_(new BlockPos(2, 1, 1));
        // safePos is one block along x from the blocked target, so the player starts next to the
        // wall rather than inside it.
        BlockPos safePos = helper.m_177449_(new BlockPos(1, 1, 1));
        
        // Make the target solid
        helper.m_177100_().m_7731_(targetPos, Blocks.f_50069_.m_49966_(), 3);
        
        // The player's current position is passed to validateDestination as the starting point, so
        // it is set before the call.
        Player player = helper.m_177368_();
        player.m_146884_(Vec3.m_82512_(safePos));
        
        // Attempt direct teleport into solid block
        Vec3 destination = TeleportEngine.validateDestination(
            helper.m_177100_(), 
            player, 
            player.m_20182_(), 
            Vec3.m_82512_(targetPos)
        );
        
        // A null result means no fallback was found, which this test treats as a failure rather
        // than as a refused teleport.
        if (destination == null) {
            helper.m_177284_("Teleport engine failed to resolve a safe fallback near a blocked target");
            return;
        }
        // Comparing block positions rather than exact vectors catches any destination inside the
        // blocked cell, not just its centre.
        if (net.minecraft.core.BlockPos.m_274446_(destination).equals(targetPos)) {
            helper.m_177284_("Teleport engine allowed a player to phase into a solid wall block!");
            return;
        }
        // The box from m_20191_ is moved by the offset from m_20182_ to destination, so the
        // collision query runs on the volume the player would fill after landing, not where it
        // stands now.
        if (!helper.m_177100_().m_45756_(
                player,
                player.m_20191_().m_82383_(destination.m_82546_(player.m_20182_())))) {
            helper.m_177284_("Teleport engine returned a fallback with a colliding player volume");
            return;
        }
        
        // Reached only when the destination is non-null, outside the blocked cell, and passes the
        // volume check.
        helper.m_177412_();
    }

    @GameTest(templateNamespace = "minecraft", m_177046_ = "empty_3x3x3")
    public static void testVoidFoyerCaptureEligibilityAcceptsTetheredLivingMob(GameTestHelper helper) {
        Player player = helper.m_177368_();
        // The mob is one block along z from the player's cell at (1, 1, 1), close enough for both
        // checks below to pass.
        Mob zombie = helper.m_177329_(EntityType.f_20501_, new BlockPos(1, 1, 2));

        player.m_146884_(Vec3.m_82512_(helper.m_177449_(new BlockPos(1, 1, 1))));

        // No tether is bound in this test; isCaptureCandidate is called with only the player and
        // the mob.
        if (!VoidFoyerEngine.isCaptureCandidate(player, zombie)) {
            helper.m_177284_("Tethered living mobs should be eligible for Foyer capture");
            return;
        }
        // Uses the capability's stretch-range constant, so changing that constant changes whether
        // this one-block gap passes.
        if (!PassengerTetherRules.isWithinBodyRange(player, zombie, TeleportCapability.PASSENGER_TETHER_STRETCH_RANGE_SQ)) {
            helper.m_177284_("Tethered living mobs should use body-aware range while entering the Foyer");
            return;
        }

        helper.m_177412_();
    }

    @GameTest(templateNamespace = "minecraft", m_177046_ = "empty_3x3x3")
    public static void testVoidFoyerCaptureEligibilityAcceptsNonMobLivingEntity(GameTestHelper helper) {
        Player player = helper.m_177368_();
        // Extends LivingEntity directly, so this check fails if capture eligibility requires a
        // Mob.
        NonMobLivingEntity moddedLivingEntity = new NonMobLivingEntity(helper.m_177100_());

        player.m_146884_(Vec3.m_82512_(helper.m_177449_(new BlockPos(1, 1, 1))));
        moddedLivingEntity.m_146884_(Vec3.m_82512_(helper.m_177449_(new BlockPos(1, 1, 2))));

        // The entity is positioned before it is added to the level, so it enters at (1, 1, 2) next
        // to the player.
        helper.m_177100_().m_7967_(moddedLivingEntity);

        if (!VoidFoyerEngine.isCaptureCandidate(player, moddedLivingEntity)) {
            helper.m_177284_("Foyer capture should accept mod-style LivingEntity implementations that are not vanilla Mob subclasses");
            return;
        }

        helper.m_177412_();
    }

    @GameTest(templateNamespace = "minecraft", m_177046_ = "empty_3x3x3")
    public static void testPassengerTetherResolverKeepsDirectLivingTarget(GameTestHelper helper) {
        Mob zombie = helper.m_177329_(EntityType.f_20501_, new BlockPos(1, 1, 2));

        // resolve returns an Optional; orElse(null) folds the empty case into the null check
        // below.
        var resolved = PassengerTetherTargetResolver.resolve(zombie).orElse(null);
        if (resolved == null) {
            helper.m_177284_("Direct living targets should resolve for passenger tethering");
            return;
        }
        // Identity comparison: the resolver must return the same instance in both roles, not an
        // equal copy.
        if (resolved.target() != zombie || resolved.contact() != zombie) {
            helper.m_177284_("Direct living target resolution should keep the clicked mob as both parent and contact");
            return;
        }

        helper.m_177412_();
    }

    @GameTest(templateNamespace = "minecraft", m_177046_ = "empty_3x3x3")
    public static void testPassengerTetherResolverUsesMultipartLivingParentAndClickedContact(GameTestHelper helper) {
        Player player = helper.m_177368_();
        // The part is linked to parent only through its constructor; parent's own part list is
        // never set in this test.
        NonMobLivingEntity parent = new NonMobLivingEntity(helper.m_177100_());
        FakeMultipartPart part = new FakeMultipartPart(parent);

        player.m_146884_(Vec3.m_82512_(helper.m_177449_(new BlockPos(1, 1, 1))));
        // The parent sits seven blocks along x from the player, outside the 3x3x3 structure, while
        // the part is one block along z, so only the part is near the player.
        parent.m_146884_(Vec3.m_82512_(helper.m_177449_(new BlockPos(8, 1, 1))));
        part.m_146884_(Vec3.m_82512_(helper.m_177449_(new BlockPos(1, 1, 2))));
        // Only the parent is added to the level; the part is positioned but never added.
        helper.m_177100_().m_7967_(parent);

        var resolved = PassengerTetherTargetResolver.resolve(part).orElse(null);
        if (resolved == null) {
            helper.m_177284_("Multipart hitbox parts with a living parent should resolve for passenger tethering");
            return;
        }
        // The resolved pair keeps two different entities: the parent as target and the clicked
        // part as contact.
        if (resolved.target() != parent || resolved.contact() != part) {
            helper.m_177284_("Multipart resolution should bind the living parent while keeping the clicked part for contact range");
            return;
        }
        // Both range checks use 16.0, so the test depends on that value lying between the part's
        // one-block gap and the parent's seven-block gap.
        if (!PassengerTetherRules.isWithinBodyRange(player, resolved.contact(), 16.0)) {
            helper.m_177284_("Anchor confirmation should be allowed when the clicked multipart hitbox is in reach");
            return;
        }
        // This inverted check guards the setup: if the parent were in reach, the previous check
        // would pass without proving that the contact is what counts.
        if (PassengerTetherRules.isWithinBodyRange(player, resolved.target(), 16.0)) {
            helper.m_177284_("This regression test needs the parent body outside normal confirm reach");
            return;
        }

        helper.m_177412_();
    }

    @GameTest(templateNamespace = "minecraft", m_177046_ = "empty_3x3x3")
    public static void testPassengerTetherRangeUsesMultipartBodyParts(GameTestHelper helper) {
        Player player = helper.m_177368_();
        // Unlike NonMobLivingEntity, this parent reports itself as multipart and returns whatever
        // setParts stored.
        MultipartLivingEntity parent = new MultipartLivingEntity(helper.m_177100_());
        FakeMultipartPart part = new FakeMultipartPart(parent);

        player.m_146884_(Vec3.m_82512_(helper.m_177449_(new BlockPos(1, 1, 1))));
        parent.m_146884_(Vec3.m_82512_(helper.m_177449_(new BlockPos(8, 1, 1))));
        part.m_146884_(Vec3.m_82512_(helper.m_177449_(new BlockPos(1, 1, 2))));
        // Registers the part on the parent; without it getParts returns the empty array and only
        // the distant parent box could be measured.
        parent.setParts(part);
        helper.m_177100_().m_7967_(parent);

        // The parent itself is seven blocks away, so passing here depends on isWithinBodyRange
        // also measuring the parts returned by getParts.
        if (!PassengerTetherRules.isWithinBodyRange(player, parent, 16.0)) {
            helper.m_177284_("Multipart parent stretch checks should count nearby body parts, not only the parent box");
            return;
        }

        helper.m_177412_();
    }

    @GameTest(templateNamespace = "minecraft", m_177046_ = "empty_3x3x3")
    public static void testPassengerTetherResolverSupportsEnderDragonParts(GameTestHelper helper) {
        // m_20615_ can return null, so the test fails with a message instead of throwing on the
        // field access below.
        EnderDragon dragon = EntityType.f_20565_.m_20615_(helper.m_177100_());
        if (dragon == null) {
            helper.m_177284_("Could not create Ender Dragon test entity");
            return;
        }
        // The dragon is never added to the level; resolution is checked on the unspawned entity
        // and its part field.
        EnderDragonPart head = dragon.f_31080_;

        var resolved = PassengerTetherTargetResolver.resolve(head).orElse(null);
        if (resolved == null) {
            helper.m_177284_("Ender Dragon parts should resolve to the dragon parent for passenger tethering");
            return;
        }
        // Target and contact must be different instances here: the dragon as parent and the part
        // that was resolved as contact.
        if (resolved.target() != dragon || resolved.contact() != head) {
            helper.m_177284_("Ender Dragon part resolution should bind the dragon parent while preserving the clicked part contact");
            return;
        }

        helper.m_177412_();
    }

    @GameTest(templateNamespace = "minecraft", m_177046_ = "empty_3x3x3")
    public static void testVoidFoyerLayerCapturesMultipartParts(GameTestHelper helper) {
        EnderDragon dragon = EntityType.f_20565_.m_20615_(helper.m_177100_());
        if (dragon == null) {
            helper.m_177284_("Could not create Ender Dragon test entity");
            return;
        }
        // A random owner keeps this test's capture mark from matching any mark set by another
        // test.
        java.util.UUID owner = java.util.UUID.randomUUID();
        EnderDragonPart head = dragon.f_31080_;

        // Only the parent is marked; the part must inherit ownership through it.
        VoidFoyerLayer.markCaptured(dragon, owner);
        if (!VoidFoyerLayer.isOwnedBy(head, owner)) {
            helper.m_177284_("Captured multipart parents should make their parts owned by the same Foyer layer");
            return;
        }

        // Clearing the parent must clear the part too, so the check reads the part, not the
        // dragon.
        VoidFoyerLayer.clearCaptured(dragon);
        if (VoidFoyerLayer.isCaptured(head)) {
            helper.m_177284_("Clearing a captured multipart parent should clear its parts from the Foyer layer");
            return;
        }

        helper.m_177412_();
    }

    @GameTest(templateNamespace = "minecraft", m_177046_ = "empty_3x3x3")
    public static void testClientFoyerStateUsesMultipartParent(GameTestHelper helper) {
        EnderDragon dragon = EntityType.f_20565_.m_20615_(helper.m_177100_());
        if (dragon == null) {
            helper.m_177284_("Could not create Ender Dragon test entity");
            return;
        }
        java.util.UUID owner = java.util.UUID.randomUUID();

        // ClientVoidFoyerState is reached only through static calls and keeps state between them,
        // so it is cleared first so entries from earlier tests cannot change the result.
        ClientVoidFoyerState.clear();
        // Only the dragon's UUID is listed, so lookups on its part must go through the parent to
        // find the owner.
        ClientVoidFoyerState.apply(owner, true, new java.util.UUID[] { dragon.m_20148_() });

        if (!owner.equals(ClientVoidFoyerState.getCapturedOwner(dragon.f_31080_))) {
            helper.m_177284_("Client Foyer render state should resolve captured multipart parts through their parent UUID");
            return;
        }
        if (!ClientVoidFoyerState.canViewerPickCaptured(owner, dragon.f_31080_)) {
            helper.m_177284_("Captured dragon parts should stay pickable for their owner inside the Foyer");
            return;
        }

        // The same UUID list is applied again with the flag set to false; only that flag differs
        // from the earlier call, and it alone must make the part unpickable.
        ClientVoidFoyerState.apply(owner, false, new java.util.UUID[] { dragon.m_20148_() });
        if (ClientVoidFoyerState.canViewerPickCaptured(owner, dragon.f_31080_)) {
            helper.m_177284_("Captured dragon parts should not be pickable when the owner is back in the real layer");
            return;
        }

        // Cleared again on success so the client state does not carry into later tests.
        ClientVoidFoyerState.clear();
        helper.m_177412_();
    }

    @GameTest(templateNamespace = "minecraft", m_177046_ = "empty_3x3x3")
    public static void testCapturedEnderDragonCannotBreakBlocks(GameTestHelper helper) {
        EnderDragon dragon = EntityType.f_20565_.m_20615_(helper.m_177100_());
        if (dragon == null) {
            helper.m_177284_("Could not create Ender Dragon test entity");
            return;
        }
        BlockPos targetPos = helper.m_177449_(new BlockPos(1, 1, 1));

        // The GameRules.f_46132_ rule is set to true on the test level before the block is placed
        // and the dragon marked.
        helper.m_177100_().m_46469_().m_46170_(GameRules.f_46132_).m_46246_(true, helper.m_177100_().m_7654_());
        helper.m_177100_().m_7731_(targetPos, Blocks.f_50069_.m_49966_(), 3);
        // The capture mark is set before the wall path runs, with an owner no other code knows.
        VoidFoyerLayer.markCaptured(dragon, java.util.UUID.randomUUID());

        try {
            // getDeclaredMethod finds the method by name only among those declared on EnderDragon
            // itself with a single AABB parameter; setAccessible lets it be called even if it is
            // not public.
            java.lang.reflect.Method checkWalls = EnderDragon.class.getDeclaredMethod("checkWalls", AABB.class);
            checkWalls.setAccessible(true);
            // The box built from targetPos covers just that block, so the wall path is aimed only
            // at the placed block.
            checkWalls.invoke(dragon, new AABB(targetPos));
        } catch (ReflectiveOperationException exception) {
            helper.m_177284_("Could not invoke Ender Dragon wall destruction path: " + exception.getMessage());
            return;
        }

        // Per the failure message, a true from m_46859_ at targetPos counts as the block having
        // been removed.
        if (helper.m_177100_().m_46859_(targetPos)) {
            helper.m_177284_("Captured Ender Dragons must not remove blocks from the real world");
            return;
        }

        helper.m_177412_();
    }

    @GameTest(templateNamespace = "minecraft", m_177046_ = "empty_3x3x3")
    public static void testVoidFoyerEntryReclaimsMissingSlotBeforeHorseCapture(GameTestHelper helper) {
        // A fresh capability is used instead of the player's, so its captured slots and tethers
        // start with only what this test adds.
        TeleportCapability capability = new TeleportCapability();
        Player player = helper.m_177368_();
        Mob horse = helper.m_177329_(EntityType.f_20457_, new BlockPos(1, 1, 2));
        // This UUID belongs to no entity in the level, so it stands for a captured slot whose
        // entity cannot be found.
        UUID missingCapture = UUID.randomUUID();

        player.m_146884_(Vec3.m_82512_(helper.m_177449_(new BlockPos(1, 1, 1))));
        // The count starts at one slot held by the missing entity; the reconcile below must bring
        // it to zero.
        capability.addCapturedFoyerEntity(missingCapture);
        capability.bindPassenger(horse.m_20148_());

        // The final true argument is passed for the entry case; the call must return true to show
        // it reclaimed something.
        if (!VoidFoyerEngine.reconcileCapturedFoyerEntities(helper.m_177100_(), player.m_20148_(), capability, true)) {
            helper.m_177284_("Foyer entry should reclaim a missing captured slot before evaluating a fresh tether");
            return;
        }
        // One slot added, one missing entity reclaimed: the expected count is 1 - 1 = 0.
        if (capability.getCapturedFoyerCount() != 0) {
            helper.m_177284_("Missing captured slot should be cleared so the fresh tether has room");
            return;
        }
        if (!capability.hasPassenger(horse.m_20148_())) {
            helper.m_177284_("Reclaiming a missing captured slot must not consume the fresh horse tether");
            return;
        }

        // Collection runs after reconcile, so the freed slot and the untouched horse tether
        // together must give exactly one target, the horse.
        java.util.List<LivingEntity> captureTargets = VoidFoyerEngine.collectCaptureTargets(helper.m_177100_(), player, capability);
        if (captureTargets.size() != 1 || captureTargets.get(0) != horse) {
            helper.m_177284_("Horse tether should become the Foyer capture target after stale-slot cleanup");
            return;
        }

        helper.m_177412_();
    }

    @GameTest(templateNamespace = "minecraft", m_177046_ = "empty_3x3x3")
    public static void testVoidFoyerExitLeavesUntetheredCaptureSealed(GameTestHelper helper) {
        TeleportCapability capability = new TeleportCapability();
        Mob zombie = helper.m_177329_(EntityType.f_20501_, new BlockPos(1, 1, 2));
        UUID owner = UUID.randomUUID();

        // The mob is marked captured and given a slot, but no passenger is bound, so it has no
        // release tether.
        VoidFoyerLayer.markCaptured(zombie, owner);
        capability.addCapturedFoyerEntity(zombie.m_20148_());

        // Release targets come only from tethers; with none bound, the list must be empty.
        java.util.List<LivingEntity> releaseTargets = VoidFoyerEngine.collectTetheredReleaseTargets(helper.m_177100_(), owner, capability);
        if (!releaseTargets.isEmpty()) {
            helper.m_177284_("Foyer exit without a release tether should leave captured mobs sealed in the Foyer");
            return;
        }
        // Selection must not clear the capture slot or the layer owner when it releases nothing.
        if (!capability.hasCapturedFoyerEntity(zombie.m_20148_()) || !VoidFoyerLayer.isOwnedBy(zombie, owner)) {
            helper.m_177284_("Untethered captures should remain owned and captured after release target selection");
            return;
        }

        helper.m_177412_();
    }

    @GameTest(templateNamespace = "minecraft", m_177046_ = "empty_3x3x3")
    public static void testVoidFoyerExitReleasesOnlyCapturedReleaseTether(GameTestHelper helper) {
        TeleportCapability capability = new TeleportCapability();
        Mob zombie = helper.m_177329_(EntityType.f_20501_, new BlockPos(1, 1, 2));
        Mob skeleton = helper.m_177329_(EntityType.f_20524_, new BlockPos(1, 1, 3));
        UUID owner = UUID.randomUUID();

        VoidFoyerLayer.markCaptured(zombie, owner);
        capability.addCapturedFoyerEntity(zombie.m_20148_());
        // Both mobs are bound, but only the zombie is captured and owned, so only it qualifies for
        // release.
        capability.bindPassenger(zombie.m_20148_());
        capability.bindPassenger(skeleton.m_20148_());

        // Expects a one-element list holding exactly the zombie instance.
        java.util.List<LivingEntity> releaseTargets = VoidFoyerEngine.collectTetheredReleaseTargets(helper.m_177100_(), owner, capability);
        if (releaseTargets.size() != 1 || releaseTargets.get(0) != zombie) {
            helper.m_177284_("Foyer exit should release only owned captured mobs that were tethered inside the Foyer");
            return;
        }
        // Collecting release targets also removes the skeleton's tether, so the call changes the
        // capability as well as returning a list.
        if (capability.hasPassenger(skeleton.m_20148_())) {
            helper.m_177284_("Real-layer or invalid release tethers should be cleared instead of surfacing normal mobs");
            return;
        }

        helper.m_177412_();
    }

    @GameTest(templateNamespace = "minecraft", m_177046_ = "empty_3x3x3")
    public static void testVoidFoyerDeathImmediatelySpillsCapturedMob(GameTestHelper helper) {
        TeleportCapability capability = new TeleportCapability();
        // The capability is unlocked and the Foyer started so the spill has active state to clear.
        capability.setUnlocked(true);
        capability.startVoidFoyer(0);
        Mob horse = helper.m_177329_(EntityType.f_20457_, new BlockPos(1, 1, 2));
        UUID owner = UUID.randomUUID();

        // The horse's m_20242_ flag is set before capture; the spill must leave m_20068_ false,
        // matching the message about normal gravity.
        horse.m_20242_(true);
        VoidFoyerLayer.markCaptured(horse, owner);
        capability.addCapturedFoyerEntity(horse.m_20148_());

        // A true return signals that a spill happened; false means nothing was spilled.
        if (!VoidFoyerEngine.spillCapturedEntities(helper.m_177100_(), owner, capability)) {
            helper.m_177284_("Dying with a Foyer capture should trigger an immediate prison spill");
            return;
        }
        if (capability.isVoidFoyerActive() || capability.getCapturedFoyerCount() != 0) {
            helper.m_177284_("Death spill should clear the active Foyer state and captured entity slot");
            return;
        }
        // Both the layer mark and the m_20068_ flag are read from the same horse instance after
        // the spill.
        if (VoidFoyerLayer.isCaptured(horse) || horse.m_20068_()) {
            helper.m_177284_("Death spill should return the captured mob to the real layer with normal gravity");
            return;
        }

        helper.m_177412_();
    }

    /**
     * Void Foyer contract: captured mobs perceive and target only their own Foyer layer, and no real damage is dealt.
     */
    @GameTest(templateNamespace = "minecraft", m_177046_ = "empty_3x3x3")
    public static void testVoidFoyerLayerContractOnCapturedMobs(GameTestHelper helper) {
        // All three entities are created without a spawn position, so each may be null and is
        // checked before use.
        LivingEntity capturedZombie = EntityType.f_20501_.m_20615_(helper.m_177100_());
        LivingEntity capturedSkeleton = EntityType.f_20524_.m_20615_(helper.m_177100_());
        LivingEntity realCow = EntityType.f_20557_.m_20615_(helper.m_177100_());

        // One combined check: if any of the three is missing, the test fails before positioning
        // anything.
        if (capturedZombie == null || capturedSkeleton == null || realCow == null) {
            helper.m_177284_("Could not create test entities");
            return;
        }

        capturedZombie.m_146884_(net.minecraft.world.phys.Vec3.m_82512_(helper.m_177449_(new net.minecraft.core.BlockPos(1, 1, 1))));
        capturedSkeleton.m_146884_(net.minecraft.world.phys.Vec3.m_82512_(helper.m_177449_(new net.minecraft.core.BlockPos(1, 1, 2))));
        realCow.m_146884_(net.minecraft.world.phys.Vec3.m_82512_(helper.m_177449_(new net.minecraft.core.BlockPos(1, 1, 0))));

        helper.m_177100_().m_7967_(capturedZombie);
        helper.m_177100_().m_7967_(capturedSkeleton);
        helper.m_177100_().m_7967_(realCow);

        java.util.UUID owner = java.util.UUID.randomUUID();
        // Both mobs share one owner, putting them in the same Foyer layer; the cow is never marked
        // and stays in the real layer.
        VoidFoyerLayer.markCaptured(capturedZombie, owner);
        VoidFoyerLayer.markCaptured(capturedSkeleton, owner);

        if (!VoidFoyerLayer.canPerceive(capturedZombie, capturedSkeleton)) {
            helper.m_177284_("Captured mobs should perceive same-layer Foyer mobs");
            return;
        }
        if (!VoidFoyerLayer.canTargetInLayer(capturedZombie, capturedSkeleton)) {
            helper.m_177284_("Captured mobs should be able to enter same-layer target theater");
            return;
        }
        // Shows same-layer targeting and damage are separate: targeting passed above, yet real
        // damage must be refused.
        if (VoidFoyerLayer.canDamageAcrossLayers(capturedZombie, capturedSkeleton)) {
            helper.m_177284_("Same-layer Foyer combat should not deal real damage");
            return;
        }
        if (VoidFoyerLayer.canPerceive(capturedZombie, realCow)) {
            helper.m_177284_("Captured mobs should not interactively perceive real-world mobs");
            return;
        }
        if (VoidFoyerLayer.canTargetInLayer(capturedZombie, realCow)) {
            helper.m_177284_("Captured mobs should not target real-world mobs");
            return;
        }
        // The argument order is reversed here, with the real mob first, to check damage from the
        // real layer into the Foyer.
        if (VoidFoyerLayer.canDamageAcrossLayers(realCow, capturedZombie)) {
            helper.m_177284_("Real-world mobs should not damage captured Foyer mobs");
            return;
        }

        helper.m_177412_();
    }

    /**
     * Gives fixed answers to the four overrides below so a LivingEntity that is not a Mob can be
     * created in tests.
     */
    private static class NonMobLivingEntity extends LivingEntity {
        private NonMobLivingEntity(net.minecraft.world.level.Level level) {
            super(EntityType.f_20529_, level);
            // Passes 1.0F to m_21153_ during construction, before any test code touches the
            // entity.
            this.m_21153_(1.0F);
        }

        /**
         * Reports no items, and the overrides below return the empty stack constant for every slot
         * and ignore writes.
         */
        @Override
        public Iterable<net.minecraft.world.item.ItemStack> m_6168_() {
            return Collections.emptyList();
        }

        @Override
        public net.minecraft.world.item.ItemStack m_6844_(EquipmentSlot slot) {
            return net.minecraft.world.item.ItemStack.f_41583_;
        }

        @Override
        public void m_8061_(EquipmentSlot slot, net.minecraft.world.item.ItemStack stack) {
        }

        @Override
        public net.minecraft.world.entity.HumanoidArm m_5737_() {
            return net.minecraft.world.entity.HumanoidArm.RIGHT;
        }
    }

    /**
     * Reuses the non-Mob base and adds a settable part list so body-range checks can see parts
     * that are away from the parent.
     */
    private static final class MultipartLivingEntity extends NonMobLivingEntity {
        /**
         * Defaults to an empty array so getParts never returns null before setParts is called.
         */
        private net.minecraftforge.entity.PartEntity<?>[] parts = new net.minecraftforge.entity.PartEntity[0];

        private MultipartLivingEntity(net.minecraft.world.level.Level level) {
            super(level);
        }

        /**
         * Stores the varargs array itself, so the array passed in is the one getParts returns.
         */
        private void setParts(net.minecraftforge.entity.PartEntity<?>... parts) {
            this.parts = parts;
        }

        /**
         * Always true, so Forge treats this entity as multipart whether or not parts have been
         * set.
         */
        @Override
        public boolean isMultipartEntity() {
            return true;
        }

        @Override
        public net.minecraftforge.entity.PartEntity<?>[] getParts() {
            return parts;
        }
    }

    /**
     * A part with no data of its own: it carries only its parent link and its position, which is
     * all the resolver and range tests use.
     */
    private static final class FakeMultipartPart extends net.minecraftforge.entity.PartEntity<LivingEntity> {
        private FakeMultipartPart(LivingEntity parent) {
            super(parent);
        }

        /**
         * The three protected hooks are left empty, so nothing is set up, read or written for this
         * part.
         */
        @Override
        protected void m_8097_() {
        }

        @Override
        protected void m_7378_(CompoundTag tag) {
        }

        @Override
        protected void m_7380_(CompoundTag tag) {
        }
    }

}
