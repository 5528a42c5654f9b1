/*
 * Turns a click on a held map into a queued Atlas Slip. executeMapSlip converts the 128-pixel
 * click into world X and Z from the map's centre and scale. When the click lands within 4 pixels
 * of a red X or target decoration, it uses that marker's column for the border check, the chunk
 * loading and a chest search. After the 3 by 3 chunks load asynchronously, it returns to the
 * server thread, fetches the player and map again, picks a landing spot through
 * resolveAtlasSlipDestination or one block above a found chest, and hands it to
 * AtlasSlipRitualManager.queue. The ritual manager also uses findCarriedMapById to repeat the map
 * check when the slip fires.
 */
package com.yourname.brimstep.engine;

import com.yourname.brimstep.capability.TeleportCapabilityProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.maps.MapDecoration;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.Vec3;

public class MapTeleportEngine {

    public static void executeMapSlip(ServerPlayer player, ItemStack mapStack, int clickX, int clickY) {
        // Map pixels run from 0 to 127 on each axis; clicks outside that range are ignored without
        // a message.
        if (clickX < 0 || clickX >= 128 || clickY < 0 || clickY >= 128) return;

        ServerLevel requestLevel = player.m_284548_();
        UUID playerUUID = player.m_20148_();

        MapItemSavedData mapData = MapItem.m_42853_(mapStack, requestLevel);
        if (mapData == null) {
            player.m_5661_(Component.m_237113_("Atlas Slip map data is missing."), true);
            return;
        }
        // The id, not the stack, is carried into the async stage so the map can be found again
        // later.
        Integer mapId = MapItem.m_151131_(mapStack);
        if (mapId == null) {
            player.m_5661_(Component.m_237113_("Atlas Slip map is unregistered."), true);
            return;
        }

        ServerLevel targetLevel = player.m_20194_().m_129880_(mapData.f_77887_);
        if (targetLevel == null) {
            player.m_5661_(Component.m_237113_("Atlas Slip target dimension is unavailable."), true);
            return;
        }

        int scaleFactor = 1 << mapData.f_77890_;
        // Pixel 64 is the map centre: with f_77890_ of 1 the factor is 2, so clickX 70 on a map
        // whose f_256718_ is 100 gives 100 + 6 * 2 = 112. Z follows the same rule with clickY.
        double targetX = mapData.f_256718_ + (clickX - 64) * scaleFactor;
        double targetZ = mapData.f_256789_ + (clickY - 64) * scaleFactor;

        boolean clickedX = false;
        BlockPos treasurePos = null;
        for (MapDecoration decoration : mapData.m_164811_()) {
            // Only RED_X decorations, or types whose name contains TARGET, are considered; the
            // first one in range wins.
            if (decoration.m_77803_() != MapDecoration.Type.RED_X && !decoration.m_77803_().name().contains("TARGET")) {
                continue;
            }
            // Decoration coordinates are in half-pixels relative to the map centre.
            int decPixelX = (decoration.m_77804_() / 2) + 64;
            // Same half-pixel conversion as for X; integer division truncates toward zero, so a
            // raw value of -9 gives -4 + 64 = pixel 60.
            int decPixelY = (decoration.m_77805_() / 2) + 64;
            double dx = clickX - decPixelX, dy = clickY - decPixelY;
            // A click within 4.0 pixels of the marker counts, e.g. 3 right and 2 down is about 3.6
            // and matches.
            if (Math.sqrt(dx * dx + dy * dy) <= 4.0) {
                clickedX = true;
                int startBlockX = mapData.f_256718_ + (decPixelX - 64) * scaleFactor;
                int startBlockZ = mapData.f_256789_ + (decPixelY - 64) * scaleFactor;
                // Only the X and Z of this position are read later, and they come from the
                // marker's pixel, not from the click.
                treasurePos = new BlockPos(startBlockX, 0, startBlockZ);
                break;
            }
        }
        // destX and destZ feed the border check and the chunk loading and follow the marker when
        // one was hit; the landing search later starts from targetX and targetZ unless a chest is
        // found.
        final double destX = clickedX && treasurePos != null ? treasurePos.m_123341_() : targetX;
        final double destZ = clickedX && treasurePos != null ? treasurePos.m_123343_() : targetZ;

        if (!targetLevel.m_6857_().m_61937_(BlockPos.m_274561_(destX, targetLevel.m_141937_(), destZ))) {
            player.m_5661_(Component.m_237113_("Atlas Slip target lies beyond the world border."), true);
            return;
        }

        // The chest scan's ±16 columns around the marker always fall inside these nine chunks,
        // since a 16-block offset crosses at most one chunk edge.
        int chunkX = SectionPos.m_235865_(destX), chunkZ = SectionPos.m_235865_(destZ);
        List<CompletableFuture<?>> futures = new ArrayList<>();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                futures.add(targetLevel.m_7726_().m_8431_(chunkX + dx, chunkZ + dz, ChunkStatus.f_62326_, true));
            }
        }

        final boolean finalClickedX = clickedX;
        final BlockPos finalTreasurePos = treasurePos;
        // Completion may arrive off the server thread, so the rest is handed to the server's
        // executor and world and player state are touched only there.
        CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).thenAccept(ignored -> targetLevel.m_7654_().execute(() -> {
            // The player is fetched again by UUID because they may have left while the chunks
            // loaded.
            ServerPlayer serverPlayer = targetLevel.m_7654_().m_6846_().m_11259_(playerUUID);
            if (serverPlayer == null || serverPlayer.m_213877_() || serverPlayer.m_21224_()) return;

            ItemStack carriedMap = findCarriedMapById(serverPlayer, mapId);
            // Without a map of the same id in the inventory, the slip stops without a message.
            if (carriedMap.m_41619_()) return;

            serverPlayer.getCapability(TeleportCapabilityProvider.TELEPORT_CAP).ifPresent(cap -> {
                if (!cap.isUnlocked()) {
                    serverPlayer.m_5661_(Component.m_237113_("Brimstep dormant: use a Dimensional Lens first."), true);
                    return;
                }
                if (serverPlayer.m_20159_()) serverPlayer.m_8127_();

                double finalX = targetX, finalZ = targetZ;
                BlockPos foundTreasurePos = null;
                if (finalClickedX && finalTreasurePos != null) {
                    // Look for the buried chest around the marked spot.
                    outer:
                    for (int cx = -16; cx <= 16; cx++) {
                        for (int cz = -16; cz <= 16; cz++) {
                            // The scan runs X, then Z, then Y from 40 to 90, and the labelled
                            // break keeps the first chest found, i.e. the lowest one in the
                            // lowest-X, then lowest-Z column.
                            for (int cy = 40; cy <= 90; cy++) {
                                BlockPos cp = new BlockPos.MutableBlockPos(
                                        finalTreasurePos.m_123341_() + cx, cy,
                                        finalTreasurePos.m_123343_() + cz);
                                if (targetLevel.m_8055_(cp).m_60713_(Blocks.f_50087_)) {
                                    foundTreasurePos = cp.m_7949_();
                                    break outer;
                                }
                            }
                        }
                    }
                }
                // If the marker was hit but no chest turned up, the landing search starts from the
                // clicked point, not from the marker.
                if (finalClickedX && foundTreasurePos != null) {
                    finalX = foundTreasurePos.m_123341_() + 0.5;
                    finalZ = foundTreasurePos.m_123343_() + 0.5;
                }

                // The ring search always runs; when a chest was found and the spot one block above
                // it resolves, that spot replaces the ring result.
                Vec3 safeDestination = resolveAtlasSlipDestination(targetLevel, serverPlayer, finalX, finalZ);
                if (finalClickedX && foundTreasurePos != null) {
                    Vec3 treasureDestination = TeleportEngine.resolveSafeDestinationAt(targetLevel, serverPlayer,
                            new Vec3(finalX, foundTreasurePos.m_123342_() + 1.0, finalZ));
                    if (treasureDestination != null) safeDestination = treasureDestination;
                }
                if (safeDestination == null) {
                    serverPlayer.m_5661_(Component.m_237113_("No stable Atlas Slip destination."), true);
                    return;
                }

                // Excavation is requested only when a chest was found, and the chest position
                // becomes the dig centre.
                AtlasSlipRitualManager.queue(serverPlayer, targetLevel, safeDestination, mapId,
                        finalClickedX && foundTreasurePos != null, foundTreasurePos, finalX, finalZ);
            });
        })).exceptionally(error -> {
            // Catches a failed chunk load or an exception from the thenAccept stage itself; the
            // message is sent on the server thread, and the future completes with null.
            targetLevel.m_7654_().execute(() -> {
                ServerPlayer serverPlayer = targetLevel.m_7654_().m_6846_().m_11259_(playerUUID);
                if (serverPlayer != null && !serverPlayer.m_213877_()) {
                    serverPlayer.m_5661_(Component.m_237113_("Atlas Slip destabilized while loading chunks."), true);
                }
            });
            return null;
        });
    }

    /**
     * Returns the first candidate, nearest ring first, that resolveSafeDestinationAt accepts and
     * that lies inside the world border, or null after radius 16, i.e. after up to 33 by 33 = 1089
     * columns.
     */
    private static Vec3 resolveAtlasSlipDestination(ServerLevel level, ServerPlayer player,
            double targetX, double targetZ) {
        int centerX = Mth.m_14107_(targetX);
        int centerZ = Mth.m_14107_(targetZ);
        // Search outward in square rings, checking only each ring's edge.
        for (int radius = 0; radius <= 16; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Interior cells were already covered by smaller rings; e.g. radius 2 keeps 16
                    // of its 25 cells.
                    if (radius != 0 && Math.abs(dx) != radius && Math.abs(dz) != radius) continue;
                    int blockX = centerX + dx, blockZ = centerZ + dz;
                    // Only the centre keeps the exact fractional target; ring cells use block
                    // centres.
                    double x = radius == 0 ? targetX : blockX + 0.5;
                    double z = radius == 0 ? targetZ : blockZ + 0.5;
                    // The trial height is one above the MOTION_BLOCKING heightmap at that column.
                    int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, blockX, blockZ) + 1;
                    Vec3 destination = TeleportEngine.resolveSafeDestinationAt(level, player, new Vec3(x, y, z));
                    if (destination != null && level.m_6857_()
                            .m_61937_(BlockPos.m_274446_(destination))) return destination;
                }
            }
        }
        return null;
    }

    /**
     * Scans inventory slots in index order and returns the first map whose id matches, or the
     * shared empty stack when none does, so callers test the result for emptiness, not null.
     */
    public static ItemStack findCarriedMapById(ServerPlayer player, int mapId) {
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            // Non-map items yield null and are skipped; the Integer is unboxed for the comparison
            // with mapId.
            Integer carriedMapId = stack.m_41720_() instanceof MapItem ? MapItem.m_151131_(stack) : null;
            if (carriedMapId != null && carriedMapId == mapId) return stack;
        }
        return ItemStack.f_41583_;
    }
}
