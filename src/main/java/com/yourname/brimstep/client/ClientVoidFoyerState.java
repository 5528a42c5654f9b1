/*
 * Keeps two static client-side tables: the owners whose foyer is active, and a map from each
 * captured entity's UUID to its owner. apply replaces one owner's entries per call, clear empties
 * both tables, and the lookup methods only read them. The pick checks resolve the owner here and
 * pass it, with the viewer's active flag, to VoidFoyerLayer for the decision.
 */
package com.yourname.brimstep.client;

import com.yourname.brimstep.util.VoidFoyerLayer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.entity.PartEntity;

/**
 * Client-side cache of players with an active Void Foyer and the entities
 * captured by each of them.
 */
public final class ClientVoidFoyerState {
    private static final Set<UUID> ACTIVE_PLAYERS = new HashSet<>();
    /**
     * Keyed by the captured entity, so an entity listed by two owners keeps whichever owner's
     * apply call ran last.
     */
    private static final Map<UUID, UUID> CAPTURED_TO_OWNER = new HashMap<>();

    private ClientVoidFoyerState() {
    }

    public static void apply(UUID ownerUuid, boolean active, UUID[] slotContentUuids) {
        if (ownerUuid == null) return;

        if (active) ACTIVE_PLAYERS.add(ownerUuid);
        else ACTIVE_PLAYERS.remove(ownerUuid);

        // Dropping all earlier entries for this owner makes each call a full replacement, so
        // entities no longer in the slots stop counting as captured; a null array just clears
        // them.
        CAPTURED_TO_OWNER.entrySet().removeIf(entry -> ownerUuid.equals(entry.getValue()));
        if (slotContentUuids == null) return;

        for (UUID captured : slotContentUuids) {
            if (captured != null) CAPTURED_TO_OWNER.put(captured, ownerUuid);
        }
    }

    public static void clear() {
        ACTIVE_PLAYERS.clear();
        CAPTURED_TO_OWNER.clear();
    }

    public static boolean isFoyerPlayer(UUID playerUuid) {
        return playerUuid != null && ACTIVE_PLAYERS.contains(playerUuid);
    }

    public static UUID getCapturedOwner(UUID entityUuid) {
        return entityUuid == null ? null : CAPTURED_TO_OWNER.get(entityUuid);
    }

    public static UUID getCapturedOwner(Entity entity) {
        if (entity == null) return null;

        UUID direct = getCapturedOwner(entity.m_20148_());
        if (direct != null) return direct;

        // Multipart entities count as captured when their parent is
        if (entity instanceof PartEntity<?> part && part.getParent() != entity) {
            // The self-parent check above stops endless recursion; nested parents are walked until
            // one has an owner or the chain ends.
            return getCapturedOwner(part.getParent());
        }
        return null;
    }

    public static boolean isCaptured(UUID entityUuid) {
        return getCapturedOwner(entityUuid) != null;
    }

    public static boolean isCaptured(Entity entity) {
        return getCapturedOwner(entity) != null;
    }

    /**
     * An unknown or null entity UUID gives a null owner, which is passed on unchanged.
     */
    public static boolean canViewerPickCaptured(UUID viewerUuid, UUID capturedEntityUuid) {
        UUID owner = getCapturedOwner(capturedEntityUuid);
        return VoidFoyerLayer.canViewerPickCaptured(
                viewerUuid,
                isFoyerPlayer(viewerUuid),
                owner
        );
    }

    public static boolean canViewerPickCaptured(UUID viewerUuid, Entity capturedTarget) {
        UUID owner = getCapturedOwner(capturedTarget);
        return VoidFoyerLayer.canViewerPickCaptured(
                viewerUuid,
                isFoyerPlayer(viewerUuid),
                owner
        );
    }
}
