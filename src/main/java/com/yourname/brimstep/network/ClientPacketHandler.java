/*
 * Client-side targets for the mod's clientbound packets: each packet's handle method queues work
 * on the client, then calls one of these static methods, which pass the decoded values on to the
 * client effect, sound and state classes. handleSync is the one that changes player data,
 * replacing the local teleport capability with the server's NBT.
 */
package com.yourname.brimstep.network;

import com.yourname.brimstep.capability.TeleportCapabilityProvider;
import com.yourname.brimstep.client.BrimstepBamfFx;
import com.yourname.brimstep.client.ClientSlipstreamManager;
import com.yourname.brimstep.client.ClientSoundHandler;
import com.yourname.brimstep.client.ClientVoidFoyerState;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class ClientPacketHandler {

    public static void handleSync(CompoundTag nbt) {
        // When the local player is null the sync is dropped without being stored anywhere.
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null) {
            player.getCapability(TeleportCapabilityProvider.TELEPORT_CAP).ifPresent(cap -> {
                cap.deserializeNBT(nbt);
                // Update audio hum with new fatigue fraction
                ClientSoundHandler.updateHum(cap.getFatigueFraction());
            });
        }
    }

    public static void handleBlinkWake(Vec3 start, Vec3 end, UUID ownerUUID, int wakeStyle) {
        BrimstepBamfFx.spawnBlinkWake(start, end, ownerUUID, wakeStyle);
    }

    public static void handleVoidFoyerState(UUID owner, boolean active, UUID[] captured) {
        ClientVoidFoyerState.apply(owner, active, captured);
    }

    public static void handleSpatialCue(int cueType, Vec3 start, Vec3 end, float intensity) {
        // Intensity is clamped here rather than in the packet, so 2.5 from the wire reaches the
        // effects as 1.0, and -0.3 as 0.0.
        float clampedIntensity = Mth.m_14036_(intensity, 0.0F, 1.0F);
        switch (cueType) {
            case ClientboundSpatialCuePacket.CUE_WAKE_SIPHON ->
                    BrimstepBamfFx.spawnWakeSiphonStreamer(start, end, clampedIntensity);
            case ClientboundSpatialCuePacket.CUE_DIMENSIONAL_ECHO ->
                    BrimstepBamfFx.spawnDimensionalEchoCue(start, end, clampedIntensity);
            case ClientboundSpatialCuePacket.CUE_BARRAGE_COLLAPSE ->
                    ClientSlipstreamManager.triggerBarrageCollapse(start, end, clampedIntensity);
            case ClientboundSpatialCuePacket.CUE_ATLAS_WINDUP ->
                    BrimstepBamfFx.spawnAtlasWindup(start, end, clampedIntensity);
            // The packet already maps unknown cue types to CUE_ATLAS_WINDUP, so this branch gives
            // a caller passing a raw value the same outcome.
            default ->
                    BrimstepBamfFx.spawnAtlasWindup(start, end, clampedIntensity);
        }
    }
}
