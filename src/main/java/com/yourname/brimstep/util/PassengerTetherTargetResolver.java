package com.yourname.brimstep.util;

import java.util.Optional;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.entity.PartEntity;

/**
 * Resolves a picked entity to the living entity it belongs to.
 *
 * <p>Living targets are used directly. Part entities are mapped to their living parent.</p>
 */
public final class PassengerTetherTargetResolver {

    private PassengerTetherTargetResolver() {
    }

    public static Optional<ResolvedTarget> resolve(Entity clicked) {
        if (clicked instanceof LivingEntity living) {
            return Optional.of(new ResolvedTarget(living, clicked));
        }
        if (clicked instanceof PartEntity<?> part
                && part.getParent() instanceof LivingEntity livingParent) {
            return Optional.of(new ResolvedTarget(livingParent, clicked));
        }
        return Optional.empty();
    }

    /**
     * @param target the living entity the pick resolves to
     * @param contact the entity actually picked; the target or one of its parts
     */
    public record ResolvedTarget(LivingEntity target, Entity contact) {
    }
}
