/*
 * A cancelable Forge event that carries the server level, the player, a requested position, a
 * resolved position and a list of living entities that are surfacing. Every field except the
 * resolved position is fixed at construction, so a listener's only ways to change the outcome are
 * setResolvedPosition or cancelling.
 */
package com.yourname.brimstep.event;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/**
 * Cancelable lets a listener call setCanceled(true); what a cancel prevents is up to the code that
 * posts the event.
 */
@Cancelable
public class BrimstepFoyerSurfaceEvent extends Event {
    private final ServerLevel level;
    private final ServerPlayer player;
    private final Vec3 requestedPosition;
    private Vec3 resolvedPosition;
    /**
     * The constructor stores the caller's list reference as is, so later changes to that list show
     * through the getter.
     */
    private final List<LivingEntity> surfacingEntities;

    public BrimstepFoyerSurfaceEvent(ServerLevel level, ServerPlayer player, Vec3 requestedPosition,
                                     Vec3 resolvedPosition, List<LivingEntity> surfacingEntities) {
        this.level = level;
        this.player = player;
        this.requestedPosition = requestedPosition;
        this.resolvedPosition = resolvedPosition;
        this.surfacingEntities = surfacingEntities;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public Vec3 getRequestedPosition() {
        return requestedPosition;
    }

    public Vec3 getResolvedPosition() {
        return resolvedPosition;
    }

    public void setResolvedPosition(Vec3 resolvedPosition) {
        this.resolvedPosition = resolvedPosition;
    }

    public List<LivingEntity> getSurfacingEntities() {
        return surfacingEntities;
    }

    /**
     * A null list passed to the constructor makes this throw NullPointerException instead of
     * returning false.
     */
    public boolean hasSurfacingEntities() {
        return !surfacingEntities.isEmpty();
    }
}
