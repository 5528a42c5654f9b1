/*
 * Attaches the teleport capability to each Player and drives it once per tick. The tick handler
 * snapshots several capability values, runs cap.tick(), then runs tether effects, void phase,
 * dimensional echo, a pending riposte return, foyer render sync and the salvation check.
 * Afterwards it sends the whole serialized capability to the player when any snapshot value
 * changed or on a fixed tick cadence. On clone the old capability is revived, its captured foyer
 * entities may be spilled, and its NBT is copied into the new player's capability before the old
 * one is invalidated. Death also spills the foyer, and healing is scaled while a spatial fracture
 * is active.
 */
package com.yourname.brimstep.event;

import com.yourname.brimstep.capability.TeleportCapability;
import com.yourname.brimstep.capability.TeleportCapabilityProvider;
import com.yourname.brimstep.engine.TeleportEngine;
import com.yourname.brimstep.engine.VoidFoyerEngine;
import com.yourname.brimstep.fx.TeleportFx;
import com.yourname.brimstep.network.ClientboundBlinkWakePacket;
import com.yourname.brimstep.network.ClientboundTeleportSyncPacket;
import com.yourname.brimstep.network.ModNetworking;
import com.yourname.brimstep.registry.ModSounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "brimstep")
public class CapabilityLifecycleEvents {

    @SubscribeEvent
    public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        // Only Player instances get the provider, so for any other entity this handler attaches
        // nothing.
        if (event.getObject() instanceof Player) {
            event.addCapability(new ResourceLocation("brimstep", "teleport_stats"), new TeleportCapabilityProvider());
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Work happens once per tick, in the END phase, and not when m_5776_() of the player's
        // level is true.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) {
            return;
        }
        event.player.getCapability(TeleportCapabilityProvider.TELEPORT_CAP).ifPresent(cap -> {
            // These values are taken before tick() and compared only after all follow-up work, so
            // changes made by tick(), void phase, a riposte or salvation all force a sync.
            int oldFatigue = cap.getFatigue();
            int oldOverloadTicks = cap.getOverloadTicks();
            int oldSpatialFractureTicks = cap.getSpatialFractureTicks();
            boolean oldVoidPhasing = cap.isVoidPhasing();
            int oldCapturedCount = cap.getCapturedFoyerCount();
            cap.tick();
            if (event.player instanceof ServerPlayer serverPlayer && cap.hasPassenger()) {
                PassengerTetherEvents.playActiveTetherFx(serverPlayer, cap);
            }
            if (event.player instanceof ServerPlayer serverPlayer) {
                VoidPhaseEvents.tickVoidPhase(serverPlayer, cap);
                DimensionalEchoEvents.tryPing(serverPlayer, cap);
                if (cap.isRiposteReturnReady()) {
                    executeRiposteReturn(serverPlayer, cap);
                }
                // Foyer render state is pushed only while the foyer is in use or was last tick,
                // and then only on every 20th f_19797_ or at once when phasing or the captured
                // count changes; e.g. with 3 captured entities and nothing changing it syncs at
                // f_19797_ 40 but not at 41.
                if ((cap.isVoidFoyerActive() || oldVoidPhasing || cap.getCapturedFoyerCount() > 0 || oldCapturedCount > 0)
                        && (event.player.f_19797_ % 20 == 0
                        || cap.isVoidPhasing() != oldVoidPhasing
                        || cap.getCapturedFoyerCount() != oldCapturedCount)) {
                    VoidFoyerEngine.syncFoyerRenderState(serverPlayer, cap);
                }
            }

            // Salvation: fatigue is pinned at MAX_FATIGUE before salvationTeleport runs, so unless
            // fatigue was already at the maximum the change also forces the sync below.
            if (cap.isUnlocked() && event.player.m_20186_() < -64.0 && event.player.m_9236_().m_46472_() == Level.f_46430_) {
                cap.setFatigue(TeleportCapability.MAX_FATIGUE);
                TeleportEngine.salvationTeleport((ServerPlayer)event.player);
            }

            // Sync rule: send when any snapshot value moved, on every 5th f_19797_ while phasing,
            // and on every 20th f_19797_ regardless, so the client gets a full copy at least once
            // per 20 ticks.
            if (cap.getFatigue() != oldFatigue
                    || cap.getOverloadTicks() != oldOverloadTicks
                    || cap.getSpatialFractureTicks() != oldSpatialFractureTicks
                    || cap.isVoidPhasing() != oldVoidPhasing
                    || cap.getCapturedFoyerCount() != oldCapturedCount
                    || (cap.isVoidPhasing() && event.player.f_19797_ % 5 == 0)
                    || event.player.f_19797_ % 20 == 0) {
                ModNetworking.sendToPlayer(new ClientboundTeleportSyncPacket(cap.serializeNBT()), (ServerPlayer) event.player);
            }
        });
    }

    /**
     * The stored return is cleared on every path, including both early exits, so a return that
     * cannot be carried out is not retried on the next tick.
     */
    private static void executeRiposteReturn(ServerPlayer player, TeleportCapability cap) {
        if (player.m_213877_() || player.m_21224_() || player.m_9236_().m_5776_()) {
            cap.clearRiposteReturn();
            return;
        }

        Vec3 start = player.m_20182_();
        Vec3 target = cap.getRiposteReturnPos();
        Vec3 resolved = TeleportEngine.resolveSafeDestinationAt(player.m_284548_(), player, target);
        cap.clearRiposteReturn();
        // Nothing moves when no safe destination was resolved or it lies within 0.001 blocks of
        // the start (squared distance at most 1.0E-6); the client is still synced so its copy
        // drops the cleared return.
        if (resolved == null || resolved.m_82557_(start) <= 1.0E-6) {
            ModNetworking.sendToPlayer(new ClientboundTeleportSyncPacket(cap.serializeNBT()), player);
            return;
        }

        // Departure effects play at the start before the move and arrival effects at the
        // destination after it, so each plays where the player actually was.
        TeleportFx.spawnDeparture(player.m_284548_(), start);
        player.m_284548_().m_6263_(null, start.f_82479_, start.f_82480_ + 0.9, start.f_82481_, ModSounds.TELEPORT_DEPART.get(), SoundSource.PLAYERS, 0.2f, 0.62f);
        player.m_8999_(player.m_284548_(), resolved.f_82479_, resolved.f_82480_, resolved.f_82481_, player.m_146908_(), player.m_146909_());
        player.f_8906_.m_9953_();
        player.f_19789_ = 0.0f;
        player.m_20256_(Vec3.f_82478_);
        player.f_19864_ = true;
        // Math.max only ever raises f_19802_: a value of 3 becomes 8, while 12 stays 12.
        player.f_19802_ = Math.max(player.f_19802_, 8);
        TeleportFx.spawnArrival(player.m_284548_(), resolved);
        player.m_284548_().m_6263_(null, resolved.f_82479_, resolved.f_82480_ + 0.9, resolved.f_82481_, ModSounds.TELEPORT_ARRIVE.get(), SoundSource.PLAYERS, 0.2f, 0.58f);
        ModNetworking.sendToTracking(new ClientboundBlinkWakePacket(start, resolved, player.m_20148_(), ClientboundBlinkWakePacket.STYLE_DRIFT), player);
        ModNetworking.sendToPlayer(new ClientboundTeleportSyncPacket(cap.serializeNBT()), player);
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // The original's capabilities are revived so they can be read during the clone; the
        // finally block invalidates them again even if spilling or copying throws.
        event.getOriginal().reviveCaps();
        try {
            event.getOriginal().getCapability(TeleportCapabilityProvider.TELEPORT_CAP).ifPresent(oldCap -> {
                // Spilling happens before the NBT copy, so the new capability receives whatever
                // state spillCapturedEntities leaves behind.
                if (event.getOriginal() instanceof ServerPlayer oldPlayer
                        && (event.isWasDeath() || oldCap.isVoidFoyerActive() || oldCap.getCapturedFoyerCount() > 0)) {
                    VoidFoyerEngine.spillCapturedEntities(oldPlayer, oldCap);
                }
                event.getEntity().getCapability(TeleportCapabilityProvider.TELEPORT_CAP).ifPresent(newCap -> {
                    // All state carries over through NBT, then riposte state is cleared and void
                    // phase stopped on the copy.
                    newCap.deserializeNBT(oldCap.serializeNBT());
                    newCap.clearRiposteState();
                    newCap.stopVoidPhase(false);
                });
            });
        } finally {
            event.getOriginal().invalidateCaps();
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || player.m_9236_().m_5776_()) {
            return;
        }

        player.getCapability(TeleportCapabilityProvider.TELEPORT_CAP).ifPresent(cap -> spillVoidFoyerOnDeath(player, cap));
    }

    /**
     * Returns true only if a spill happened; null arguments, a level whose m_5776_() is true, or a
     * foyer that is neither active nor holding entities all return false with nothing changed.
     */
    public static boolean spillVoidFoyerOnDeath(ServerPlayer player, TeleportCapability cap) {
        if (player == null || cap == null || player.m_9236_().m_5776_()) {
            return false;
        }
        if (!cap.isVoidFoyerActive() && cap.getCapturedFoyerCount() <= 0) {
            return false;
        }
        VoidFoyerEngine.spillCapturedEntities(player, cap);
        if (player.f_8906_ != null) {
            ModNetworking.sendToPlayer(new ClientboundTeleportSyncPacket(cap.serializeNBT()), player);
        }
        return true;
    }

    @SubscribeEvent
    public static void onLivingHeal(LivingHealEvent event) {
        if (event.getEntity() instanceof Player player) {
            player.getCapability(TeleportCapabilityProvider.TELEPORT_CAP).ifPresent(cap -> {
                // While a fracture is active each heal is multiplied by
                // SPATIAL_FRACTURE_HEAL_MULTIPLIER; with a multiplier of 0.5, a 4.0 heal would
                // become 2.0.
                if (cap.hasSpatialFracture()) {
                    event.setAmount(event.getAmount() * TeleportCapability.SPATIAL_FRACTURE_HEAL_MULTIPLIER);
                }
            });
        }
    }
}
