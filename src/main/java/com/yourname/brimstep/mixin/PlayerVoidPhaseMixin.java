/*
 * Cancels canBeHitByProjectile at its start and returns false for any player that VoidPhaseState
 * reports as phasing; players who are not phasing fall through to the normal check unchanged.
 */
package com.yourname.brimstep.mixin;

import com.yourname.brimstep.util.VoidPhaseState;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class PlayerVoidPhaseMixin {

    @Inject(method = "canBeHitByProjectile", at = @At("HEAD"), cancellable = true)
    private void brimstep$makeVoidPhasedPlayerProjectileGhost(CallbackInfoReturnable<Boolean> cir) {
        Player self = (Player) (Object) this;
        if (VoidPhaseState.isPhasing(self)) {
            cir.setReturnValue(false);
        }
    }
}
