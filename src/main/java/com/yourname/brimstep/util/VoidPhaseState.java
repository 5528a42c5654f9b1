/*
 * Treats an entity as phasing exactly when VoidFoyerLayer places it in the foyer.
 */
package com.yourname.brimstep.util;

import net.minecraft.world.entity.Entity;

public final class VoidPhaseState {
    private VoidPhaseState() {
    }

    public static boolean isPhasing(Entity entity) {
        return VoidFoyerLayer.isInFoyer(entity);
    }
}
