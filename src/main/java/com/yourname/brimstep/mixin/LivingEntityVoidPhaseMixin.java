/*
 * Cancels LivingEntity's isPickable and isPushable at method entry, returning false for entities
 * that VoidPhaseState reports as phasing; everything else gets the normal result.
 */
package com.yourname.brimstep.mixin;

import com.yourname.brimstep.util.VoidFoyerLayer;
import com.yourname.brimstep.util.VoidPhaseState;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityVoidPhaseMixin {

    @Inject(method = "isPickable", at = @At("HEAD"), cancellable = true)
    private void brimstep$makeVoidPhasedPlayerUnpickable(CallbackInfoReturnable<Boolean> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        // A phasing entity that VoidFoyerLayer marks as captured stays pickable, so only phasing
        // entities that are not captured are hidden from picking.
        if (VoidPhaseState.isPhasing(self) && !VoidFoyerLayer.isCaptured(self)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "isPushable", at = @At("HEAD"), cancellable = true)
    private void brimstep$makeVoidPhasedPlayerUnpushable(CallbackInfoReturnable<Boolean> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Unlike the pick check, this has no captured exception: any phasing entity is unpushable.
        if (VoidPhaseState.isPhasing(self)) {
            cir.setReturnValue(false);
        }
    }
}
