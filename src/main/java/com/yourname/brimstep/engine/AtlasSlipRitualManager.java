/*
 * Delays an Atlas Slip teleport by a fixed windup. queue fills one of sixteen reusable slots with
 * the destination, map id, rotation read at queue time and an optional treasure dig, then plays a
 * windup cue and sound at the origin. On each server tick's END phase every active slot counts
 * down. At zero, execute fetches the player again by UUID, confirms the same map is still carried
 * and the capability allows the slip, charges fatigue, moves the player, plays effects and then
 * frees the slot. When the dig flag is set, excavateTreasure clears blocks around the chest
 * afterwards. All pending state lives in the static slot array, which every player shares.
 */
package com.yourname.brimstep.engine;

import com.yourname.brimstep.capability.TeleportCapability;
import com.yourname.brimstep.capability.TeleportCapabilityProvider;
import com.yourname.brimstep.fx.TeleportFx;
import com.yourname.brimstep.network.ClientboundBlinkWakePacket;
import com.yourname.brimstep.network.ClientboundSpatialCuePacket;
import com.yourname.brimstep.network.ClientboundTeleportSyncPacket;
import com.yourname.brimstep.network.ModNetworking;
import com.yourname.brimstep.registry.ModSounds;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "brimstep")
public class AtlasSlipRitualManager {
    /**
     * Countdown length in END-phase server ticks; a slip queued with 12 fires on the twelfth END
     * phase after queueing, because the tick handler decrements before it tests.
     */
    private static final int WINDUP_TICKS = 12;
    private static final int MAX_PENDING = 16;
    /**
     * Fixed pool filled once by the static block below; slots are reused by toggling active and
     * are never replaced, so at most 16 slips can wait at once.
     */
    private static final PendingAtlasSlip[] PENDING = new PendingAtlasSlip[MAX_PENDING];

    static {
        for (int i = 0; i < PENDING.length; i++) {
            PENDING[i] = new PendingAtlasSlip();
        }
    }

    /**
     * Does not check fatigue or unlock state; execute tests those when the slot fires. A treasure
     * dig is armed only when excavateTreasure is true and treasureCenter is non-null.
     */
    public static void queue(ServerPlayer player, ServerLevel targetLevel, Vec3 destination, int mapId,
            boolean excavateTreasure, BlockPos treasureCenter, double treasureX, double treasureZ) {
        // Take a free slot; when all are busy, reuse the one closest to firing.
        PendingAtlasSlip slot = PENDING[0];
        for (PendingAtlasSlip pending : PENDING) {
            if (!pending.active) {
                slot = pending;
                break;
            }
            // Among busy slots, keep the one with the smallest ticksLeft; e.g. with slots at 9, 3
            // and 7 the one at 3 is overwritten, so that earlier slip is dropped without running.
            if (pending.ticksLeft < slot.ticksLeft) slot = pending;
        }
        Vec3 origin = player.m_20182_();
        slot.active = true;
        slot.playerUUID = player.m_20148_();
        slot.targetLevel = targetLevel;
        slot.destination = destination;
        slot.origin = origin;
        slot.mapId = mapId;
        // These two values are the ones later passed to the teleport call in execute, so arrival
        // uses what was read at queue time.
        slot.yRot = player.m_146908_();
        slot.xRot = player.m_146909_();
        slot.excavateTreasure = excavateTreasure && treasureCenter != null;
        slot.treasureCenter = treasureCenter;
        slot.treasureX = treasureX;
        slot.treasureZ = treasureZ;
        slot.ticksLeft = WINDUP_TICKS;

        // The cue packet goes to clients within 64.0 of the origin and carries both the origin and
        // the destination.
        ModNetworking.sendSpatialCueToNearby(player.m_284548_(), origin, 64.0,
                new ClientboundSpatialCuePacket(ClientboundSpatialCuePacket.CUE_ATLAS_WINDUP, origin, destination, 1.0F));
        player.m_284548_().m_6263_(null, origin.f_82479_, origin.f_82480_ + 0.7, origin.f_82481_,
                SoundEvents.f_11737_, SoundSource.PLAYERS, 0.2F, 0.38F);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase counts, so each server tick decrements a slot once.
        if (event.phase != TickEvent.Phase.END) return;
        for (PendingAtlasSlip pending : PENDING) {
            if (!pending.active) continue;
            pending.ticksLeft--;
            if (pending.ticksLeft > 0) continue;
            execute(pending);
            // The slot is freed whether execute teleported or returned early, so a failed slip is
            // not retried.
            pending.active = false;
        }
    }

    /**
     * Every early return leaves fatigue unchanged; fatigue is added only after the map and
     * capability checks pass, and only when the slip will not overload.
     */
    private static void execute(PendingAtlasSlip pending) {
        ServerLevel targetLevel = pending.targetLevel;
        if (targetLevel == null || pending.destination == null) return;
        // Only the UUID is stored, so the player is fetched from the server's player list again;
        // if the player is absent, the slip ends without a message.
        ServerPlayer player = targetLevel.m_7654_().m_6846_().m_11259_(pending.playerUUID);
        if (player == null || player.m_213877_() || player.m_21224_()) return;

        // The map must still be in the inventory under the queued id; an empty result ends the
        // slip with a status message.
        ItemStack mapStack = MapTeleportEngine.findCarriedMapById(player, pending.mapId);
        if (mapStack.m_41619_()) {
            player.m_5661_(Component.m_237113_("Atlas Slip lost the registered map."), true);
            return;
        }

        player.getCapability(TeleportCapabilityProvider.TELEPORT_CAP).ifPresent(cap -> {
            // A locked capability stops silently, unlike the two states below, which tell the
            // player why.
            if (!cap.isUnlocked()) return;
            if (cap.isOverloaded()) {
                player.m_5661_(Component.m_237113_("The fold is torn open."), true);
                return;
            }
            if (cap.isVoidPhasing()) {
                player.m_5661_(Component.m_237113_("You are in the Void Foyer."), true);
                ModNetworking.sendToPlayer(new ClientboundTeleportSyncPacket(cap.serializeNBT()), player);
                return;
            }
            // Read before the teleport so the departure sound, the effects and the wake packet use
            // the old position.
            Vec3 departure = player.m_20182_();
            // Overload is decided before fatigue changes: at MAX_FATIGUE, or when adding
            // COST_ATLAS_SLIP would overload, no fatigue is added, but the teleport still happens
            // and triggerOverloadFailure runs afterwards.
            boolean atlasWillOverload = cap.getFatigue() >= TeleportCapability.MAX_FATIGUE || cap.wouldOverload(TeleportCapability.COST_ATLAS_SLIP);
            if (!atlasWillOverload) {
                cap.addFatigue(TeleportCapability.COST_ATLAS_SLIP);
                ModNetworking.sendToPlayer(new ClientboundTeleportSyncPacket(cap.serializeNBT()), player);
            }
            if (player.m_20159_()) player.m_8127_();

            player.m_284548_().m_6263_(null, departure.f_82479_, departure.f_82480_, departure.f_82481_,
                    ModSounds.TELEPORT_DEPART.get(), SoundSource.PLAYERS, 0.34F, 0.62F);
            TeleportFx.spawnDeparture(player.m_284548_(), departure);
            player.m_8999_(targetLevel, pending.destination.f_82479_, pending.destination.f_82480_,
                    pending.destination.f_82481_, pending.yRot, pending.xRot);
            player.f_8906_.m_9953_();
            player.m_183634_();
            targetLevel.m_6263_(null, pending.destination.f_82479_, pending.destination.f_82480_,
                    pending.destination.f_82481_, ModSounds.TELEPORT_ARRIVE.get(), SoundSource.PLAYERS,
                    0.42F, 0.54F);
            TeleportFx.spawnArrival(targetLevel, pending.destination);
            ModNetworking.sendToTracking(new ClientboundBlinkWakePacket(departure, pending.destination,
                    player.m_20148_(), ClientboundBlinkWakePacket.STYLE_ATLAS), player);

            // Runs only after the move and the arrival effects are done.
            if (atlasWillOverload) TeleportEngine.triggerOverloadFailure(player, cap);
            if (pending.excavateTreasure && pending.treasureCenter != null) {
                // The destination's Y is passed as the height for the dig sound.
                excavateTreasure(targetLevel, player, pending.treasureCenter, pending.treasureX,
                        pending.treasureZ, pending.destination.f_82480_);
            }
        });
    }

    /**
     * Breaks matching blocks around center with the player passed as the breaker, then plays one
     * sound at (x, y, z); the loops visit 7 by 7 by 7 offsets.
     */
    private static void excavateTreasure(ServerLevel level, ServerPlayer player, BlockPos center,
            double x, double z, double y) {
        // Clear soft blocks in the upper half of a radius-3 sphere around the treasure.
        for (int sx = -3; sx <= 3; sx++) {
            for (int sy = -3; sy <= 3; sy++) {
                for (int sz = -3; sz <= 3; sz++) {
                    BlockPos p = center.m_7918_(sx, sy, sz);
                    // Cells below center's Y are skipped, so the centre's own layer is included;
                    // cells whose distance test against center exceeds 9.0, which is 3 squared,
                    // are skipped too.
                    if (p.m_123342_() < center.m_123342_() || center.m_123331_(p) > 9.0) continue;
                    // Only blocks in one tag and three specific blocks are cleared; every other
                    // block is left in place.
                    BlockState state = level.m_8055_(p);
                    if (state.m_204336_(BlockTags.f_144283_) || state.m_60713_(Blocks.f_49992_)
                            || state.m_60713_(Blocks.f_49994_) || state.m_60713_(Blocks.f_50493_)) {
                        level.m_46953_(p, true, player);
                    }
                }
            }
        }
        level.m_6263_(null, x, y, z, SoundEvents.f_11913_, SoundSource.BLOCKS, 1.0F, 0.8F);
    }

    /**
     * Mutable slot record; queue overwrites all of its fields, so values from a previous slip
     * never carry into a new one.
     */
    private static class PendingAtlasSlip {
        boolean active;
        UUID playerUUID;
        ServerLevel targetLevel;
        Vec3 origin, destination;
        int mapId;
        float yRot, xRot;
        boolean excavateTreasure;
        BlockPos treasureCenter;
        double treasureX, treasureZ;
        /**
         * Counts down from WINDUP_TICKS; the slot fires when this reaches 0.
         */
        int ticksLeft;
    }
}
