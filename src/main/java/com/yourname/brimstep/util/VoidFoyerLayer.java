/*
 * Sorts entities into a normal layer and a "void foyer" layer. Players join the foyer through
 * their teleport capability, and any other entity joins by being tagged as captured in its
 * persistent data with a flag and an owner UUID. markCaptured and clearCaptured always act on the
 * multipart root and its parts, so every piece carries the same tags, while isCaptured and
 * getOwner fall back from a part to its parent. The boolean predicates compare layer membership,
 * and their Entity overloads derive it through isInFoyer and return false when an argument is
 * null.
 */
package com.yourname.brimstep.util;

import com.yourname.brimstep.capability.TeleportCapabilityProvider;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.entity.PartEntity;

public final class VoidFoyerLayer {
    public static final String TAG_CAPTURED = "brimstepVoidFoyerCaptured";
    public static final String TAG_OWNER_KEY = "brimstepVoidFoyerOwner";

    private VoidFoyerLayer() {
    }

    public static boolean isInFoyer(Entity entity) {
        return isFoyerPlayer(entity) || isCaptured(entity);
    }

    public static boolean isFoyerPlayer(Entity entity) {
        // Non-players, and players for which m_213877_() or m_5833_() is true, are never in the
        // foyer, whatever their capability says.
        if (!(entity instanceof Player player) || player.m_213877_() || player.m_5833_()) {
            return false;
        }

        // A lambda cannot assign a local, so a one-element array carries the result out, and it
        // stays false when the capability is absent.
        final boolean[] active = {false};
        player.getCapability(TeleportCapabilityProvider.TELEPORT_CAP).ifPresent(cap -> active[0] = cap.isVoidFoyerActive());
        return active[0];
    }

    public static boolean isCaptured(Entity entity) {
        if (entity == null || entity.m_213877_()) {
            return false;
        }
        // A part counts as captured when its parent holds the tags, so a check on any piece of a
        // multipart entity sees a capture set on its root.
        return hasCapturedData(entity) || hasCapturedData(multipartParent(entity));
    }

    public static void markCaptured(Entity entity, UUID owner) {
        if (entity == null || owner == null) {
            return;
        }
        // Resolving the root first means marking a single part tags the parent and all of its
        // sibling parts too.
        final Entity root = multipartRoot(entity);
        markCapturedSelf(root, owner);
        markMultipartParts(root, owner);
    }

    public static void clearCaptured(Entity entity) {
        if (entity == null) {
            return;
        }
        final Entity root = multipartRoot(entity);
        clearCapturedSelf(root);
        clearMultipartParts(root);
    }

    /**
     * Returns null when neither the entity nor its multipart parent holds both tags.
     */
    public static UUID getOwner(Entity entity) {
        if (entity == null || entity.m_213877_()) {
            return null;
        }
        final UUID ownerOnEntity = ownerFromData(entity);
        if (ownerOnEntity != null) {
            return ownerOnEntity;
        }
        return ownerFromData(multipartParent(entity));
    }

    private static void markCapturedSelf(Entity entity, UUID owner) {
        if (entity == null || owner == null) {
            return;
        }
        final CompoundTag data = entity.getPersistentData();
        data.m_128379_(TAG_CAPTURED, true);
        data.m_128362_(TAG_OWNER_KEY, owner);
    }

    private static void clearCapturedSelf(Entity entity) {
        if (entity == null) {
            return;
        }
        final CompoundTag data = entity.getPersistentData();
        data.m_128473_(TAG_CAPTURED);
        data.m_128473_(TAG_OWNER_KEY);
    }

    private static boolean hasCapturedData(Entity entity) {
        return ownerFromData(entity) != null;
    }

    private static UUID ownerFromData(Entity entity) {
        if (entity == null || entity.m_213877_()) {
            return null;
        }
        final CompoundTag data = entity.getPersistentData();
        // Both the captured flag and the owner entry must pass their checks, so a flag left
        // without an owner reads as not captured.
        if (!data.m_128471_(TAG_CAPTURED) || !data.m_128403_(TAG_OWNER_KEY)) {
            return null;
        }
        return data.m_128342_(TAG_OWNER_KEY);
    }

    private static Entity multipartRoot(Entity entity) {
        final Entity parent = multipartParent(entity);
        return parent == null ? entity : parent;
    }

    private static Entity multipartParent(Entity entity) {
        // A part that names itself as its parent is treated as having no parent, which makes
        // multipartRoot return the entity unchanged.
        if (entity instanceof PartEntity<?> part && part.getParent() != entity) {
            return part.getParent();
        }
        return null;
    }

    private static void markMultipartParts(Entity entity, UUID owner) {
        // Only entities reporting isMultipartEntity get their parts tagged, and a null parts array
        // is skipped.
        if (entity == null || owner == null || !entity.isMultipartEntity()) {
            return;
        }
        final PartEntity<?>[] parts = entity.getParts();
        if (parts == null) {
            return;
        }
        for (PartEntity<?> part : parts) {
            markCapturedSelf(part, owner);
        }
    }

    private static void clearMultipartParts(Entity entity) {
        if (entity == null || !entity.isMultipartEntity()) {
            return;
        }
        final PartEntity<?>[] parts = entity.getParts();
        if (parts == null) {
            return;
        }
        for (PartEntity<?> part : parts) {
            clearCapturedSelf(part);
        }
    }

    public static boolean isOwnedBy(Entity entity, UUID owner) {
        return owner != null && owner.equals(getOwner(entity));
    }

    public static boolean canViewerPickCaptured(UUID viewer, boolean viewerInFoyer, UUID capturedOwner) {
        // The viewer must be in the foyer and also be the owner. For example, owner A in the foyer
        // may pick, A outside may not, and any other viewer never may.
        return viewer != null && capturedOwner != null && viewerInFoyer && viewer.equals(capturedOwner);
    }

    public static boolean sameLayer(boolean a, boolean b) {
        return a == b;
    }

    public static boolean sameLayer(Entity a, Entity b) {
        return a != null && b != null && sameLayer(isInFoyer(a), isInFoyer(b));
    }

    public static boolean canPerceive(boolean observerInFoyer, boolean targetInFoyer) {
        return sameLayer(observerInFoyer, targetInFoyer);
    }

    public static boolean canPerceive(Entity observer, Entity target) {
        return observer != null && target != null && canPerceive(isInFoyer(observer), isInFoyer(target));
    }

    public static boolean canTargetInLayer(boolean observerInFoyer, boolean targetInFoyer) {
        return sameLayer(observerInFoyer, targetInFoyer);
    }

    public static boolean canTargetInLayer(Entity observer, Entity target) {
        return observer != null && target != null && canTargetInLayer(isInFoyer(observer), isInFoyer(target));
    }

    public static boolean canDamageAcrossLayers(boolean sourceInFoyer, boolean targetInFoyer) {
        // Damage passes only when both sides are outside the foyer. (false, false) gives true, and
        // any foyer side blocks it, including two foyer entities.
        return !sourceInFoyer && !targetInFoyer;
    }

    public static boolean canDamageAcrossLayers(Entity source, Entity target) {
        return source != null && target != null && canDamageAcrossLayers(isInFoyer(source), isInFoyer(target));
    }

    public static boolean canAffectWorld(boolean entityInFoyer) {
        return !entityInFoyer;
    }

    public static boolean canAffectWorld(Entity entity) {
        return entity != null && canAffectWorld(isInFoyer(entity));
    }

    public static boolean shouldCreateFoyerPressure(boolean sourceInFoyer, boolean targetInFoyer) {
        // Pressure covers only the both-inside case, so a mixed pair gets neither damage nor
        // pressure.
        return sourceInFoyer && targetInFoyer;
    }

    public static boolean shouldCreateFoyerPressure(Entity source, Entity target) {
        return source != null && target != null && shouldCreateFoyerPressure(isInFoyer(source), isInFoyer(target));
    }
}
