/*
 * Sets up one Forge SimpleChannel named brimstep:main with six message types and offers send
 * helpers that pick recipients: a single player, clients tracking a player (with or without that
 * player), players in a range check around a position, or every ServerPlayer reached through the
 * source player. register() must run before any helper sends, because the channel only knows the
 * message classes after registration. All handlers are registered with consumerNetworkThread, so
 * Forge calls them on the network thread.
 */
package com.yourname.brimstep.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public class ModNetworking {

    /**
     * This string is sent to the peer and checked by both acceptance predicates, so a peer that
     * reports any other value is refused on either side.
     */
    private static final String PROTOCOL_VERSION = "3";

    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("brimstep", "main"),
        () -> PROTOCOL_VERSION,
        // Both sides must report exactly the same protocol version
        version -> PROTOCOL_VERSION.equals(version),
        version -> PROTOCOL_VERSION.equals(version)
    );

    public static void register() {
        // Discriminators follow registration order: teleport sync 0, brimstep intent 1, blink wake
        // 2, slipstream 3, spatial cue 4, void foyer state 5. Moving or inserting a block shifts
        // every later id, so both sides must register the same sequence.
        int id = 0;
        INSTANCE.messageBuilder(
                ClientboundTeleportSyncPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(ClientboundTeleportSyncPacket::encode)
            .decoder(ClientboundTeleportSyncPacket::decode)
            .consumerNetworkThread(ClientboundTeleportSyncPacket::handle)
            .add();

        // This is the only PLAY_TO_SERVER message; the other five go from server to client.
        INSTANCE.messageBuilder(
                ServerboundBrimstepIntentPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(ServerboundBrimstepIntentPacket::encode)
            .decoder(ServerboundBrimstepIntentPacket::decode)
            .consumerNetworkThread(ServerboundBrimstepIntentPacket::handle)
            .add();

        INSTANCE.messageBuilder(
                ClientboundBlinkWakePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(ClientboundBlinkWakePacket::encode)
            .decoder(ClientboundBlinkWakePacket::decode)
            .consumerNetworkThread(ClientboundBlinkWakePacket::handle)
            .add();

        INSTANCE.messageBuilder(
                ClientboundSlipstreamPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(ClientboundSlipstreamPacket::encode)
            .decoder(ClientboundSlipstreamPacket::decode)
            .consumerNetworkThread(ClientboundSlipstreamPacket::handle)
            .add();

        INSTANCE.messageBuilder(
                ClientboundSpatialCuePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(ClientboundSpatialCuePacket::encode)
            .decoder(ClientboundSpatialCuePacket::decode)
            .consumerNetworkThread(ClientboundSpatialCuePacket::handle)
            .add();

        INSTANCE.messageBuilder(
                ClientboundVoidFoyerStatePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(ClientboundVoidFoyerStatePacket::encode)
            .decoder(ClientboundVoidFoyerStatePacket::decode)
            .consumerNetworkThread(ClientboundVoidFoyerStatePacket::handle)
            .add();
    }

    public static void sendToPlayer(ClientboundTeleportSyncPacket msg, ServerPlayer player) {
        INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), msg);
    }

    /**
     * TRACKING_ENTITY_AND_SELF reaches every client tracking the player and also the player's own
     * client.
     */
    public static void sendToTracking(ClientboundBlinkWakePacket msg, ServerPlayer player) {
        INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), msg);
    }

    public static void sendSlipstreamToTracking(ClientboundSlipstreamPacket msg, ServerPlayer player) {
        // TRACKING_ENTITY leaves out the player's own client, so only observers get this message.
        INSTANCE.send(PacketDistributor.TRACKING_ENTITY.with(() -> player), msg);
    }

    public static void sendSlipstreamToTrackingAndSelf(ClientboundSlipstreamPacket trackingMsg,
                                                        ClientboundSlipstreamPacket ownerMsg,
                                                        ServerPlayer player) {
        // Observers get trackingMsg here and the player gets ownerMsg next. TRACKING_ENTITY
        // excludes the player, so no client receives both, and the owner can get a different
        // payload.
        INSTANCE.send(PacketDistributor.TRACKING_ENTITY.with(() -> player), trackingMsg);
        INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), ownerMsg);
    }

    // ── Spatial cues (server → client) ──────────────────────────────────────────

    /**
     * Send a spatial cue to a specific player.
     */
    public static void sendSpatialCueToPlayer(ClientboundSpatialCuePacket msg, ServerPlayer player) {
        INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), msg);
    }

    /**
     * Broadcast a spatial cue to all players in the level within range of a position.
     */
    public static void sendSpatialCueToNearby(ServerLevel level, Vec3 pos,
                                               double range, ClientboundSpatialCuePacket msg) {
        // The value from m_20238_(pos) is compared with range squared. For example, range 16 gives
        // a limit of 256, and a value of exactly 256 still passes because the test is <=.
        double rangeSq = range * range;
        // Each ServerPlayer from level.m_6907_() is checked on its own, and the same msg object is
        // sent to every player that passes.
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_20238_(pos) <= rangeSq) {
                sendSpatialCueToPlayer(msg, player);
            }
        }
    }

    public static void sendVoidFoyerStateToAllPlayers(ServerPlayer source, ClientboundVoidFoyerStatePacket message) {
        // When m_20194_() yields null there is no player collection to walk, so the method sends
        // nothing.
        if (source.m_20194_() == null) {
            return;
        }
        // The message goes out as one PLAYER send per ServerPlayer in m_6846_().m_11314_(). The
        // source gets it too if that collection includes the source.
        for (ServerPlayer player : source.m_20194_().m_6846_().m_11314_()) {
            INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), message);
        }
    }
}
