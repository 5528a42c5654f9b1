/*
 * Client-side hook on the dragon part's isPickable. A part that ClientVoidFoyerState marks as
 * captured reports false unless a local player exists and canViewerPickCaptured accepts that
 * player's UUID. Parts that are not captured keep the normal result.
 */
package com.yourname.brimstep.mixin;

import com.yourname.brimstep.client.ClientVoidFoyerState;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.boss.EnderDragonPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EnderDragonPart.class)
public abstract class ClientEnderDragonPartVoidFoyerMixin {

    @Inject(method = "isPickable", at = @At("HEAD"), cancellable = true)
    private void brimstep$hideCapturedDragonPartsFromWrongLayerPick(CallbackInfoReturnable<Boolean> cir) {
        EnderDragonPart self = (EnderDragonPart) (Object) this;
        if (!ClientVoidFoyerState.isCaptured(self)) return;

        Minecraft minecraft = Minecraft.m_91087_();
        // With no local player there is no viewer to check, so a captured part defaults to
        // unpickable.
        if (minecraft.f_91074_ == null
                || !ClientVoidFoyerState.canViewerPickCaptured(minecraft.f_91074_.m_20148_(), self)) {
            cir.setReturnValue(false);
        }
    }
}
