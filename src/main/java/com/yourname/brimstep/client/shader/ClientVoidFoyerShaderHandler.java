/*
 * Drives a fullscreen post-processing effect on the client while the local player's teleport
 * capability reports the Void Foyer as active. Each client tick eases a shared strength value
 * toward that target and advances a pulse counter. Level rendering then lazily builds the post
 * chain, feeds both values to the effect's uniforms and runs it. Any shader error sets a disable
 * flag and releases the chain so rendering carries on without the effect. The config setting, and
 * in AUTO mode whether Iris or Oculus is loaded, decides whether any of this runs.
 */
package com.yourname.brimstep.client.shader;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.logging.LogUtils;
import com.yourname.brimstep.capability.TeleportCapability;
import com.yourname.brimstep.capability.TeleportCapabilityProvider;
import com.yourname.brimstep.config.BrimstepClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Client-only post-processing for Void Foyer feedback.
 *
 * <p>Observes the local player's {@link TeleportCapability} and adds a post-process pass while the
 * player is in the Foyer. Shader failure is non-fatal: the Foyer then falls back to HUD-only
 * feedback.</p>
 */
@Mod.EventBusSubscriber(modid = "brimstep", value = Dist.CLIENT)
public final class ClientVoidFoyerShaderHandler {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceLocation CHAIN_LOCATION = new ResourceLocation(
            "brimstep", "shaders/post/void_foyer.json");
    private static final String SWAP_TARGET = "swap";
    private static final String FOYER_PASS = "brimstep:void_foyer";

    /**
     * Built lazily by ensureChain and released by closeChain; foyerPass belongs to it and is
     * cleared along with it.
     */
    private static PostChain chain;
    private static PostPass foyerPass;
    private static boolean disabledUntilReload;
    private static boolean loggedAutoDisable;
    /**
     * Screen size the chain was built for, compared against the main target each frame to spot a
     * resize.
     */
    private static int lastWidth;
    private static int lastHeight;
    private static float strength;
    private static float pulse;

    private ClientVoidFoyerShaderHandler() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        float target = getTargetStrength();
        // Rises fast and fades slowly: from 0 toward 1, strength goes 0.34, then about 0.56; from
        // 1 toward 0 it goes 0.88, then about 0.77.
        float lerp = target > strength ? 0.34F : 0.12F;
        strength = Mth.m_14179_(lerp, strength, target);
        // Snaps the last sliver so strength actually reaches 0 or 1 instead of approaching it
        // forever.
        if (Math.abs(strength - target) < 0.01F) {
            strength = target;
        }
        pulse += 0.07F;

        if (!shouldRunShaders()) {
            strength = 0.0F;
            closeChain();
            return;
        }
        // Frees the GPU resources once the fade-out has fully finished and the player is no longer
        // in the Foyer.
        if (strength <= 0.0F && target <= 0.0F) {
            closeChain();
        }
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Below 0.01 the effect would be invisible, so the chain is not built or run.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL || strength <= 0.01F) {
            return;
        }
        if (!shouldRunShaders() || disabledUntilReload) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }

        try {
            if (!ensureChain(minecraft)) {
                return;
            }
            updateUniforms();
            chain.m_110023_(event.getPartialTick());
            minecraft.m_91385_().m_83947_(false);
        } catch (Exception exception) {
            disabledUntilReload = true;
            strength = 0.0F;
            closeChain();
            LOGGER.warn("Brimstep Void Foyer shader failed; using HUD-only Foyer feedback.", exception);
        }
    }

    private static float getTargetStrength() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            return 0.0F;
        }
        // A missing capability counts the same as an inactive Foyer.
        return minecraft.f_91074_.getCapability(TeleportCapabilityProvider.TELEPORT_CAP)
                .map(cap -> cap.isVoidFoyerActive() ? 1.0F : 0.0F)
                .orElse(0.0F);
    }

    private static boolean ensureChain(Minecraft minecraft) {
        RenderTarget mainTarget = minecraft.m_91385_();
        // Reuses the existing chain only while the window size is unchanged; any resize tears it
        // down and rebuilds it.
        if (chain != null && lastWidth == mainTarget.f_83915_ && lastHeight == mainTarget.f_83916_) {
            return true;
        }

        closeChain();
        try {
            chain = new PostChain(minecraft.m_91097_(), minecraft.m_91098_(), mainTarget, CHAIN_LOCATION);
            RenderTarget swap = chain.m_110036_(SWAP_TARGET);
            if (swap == null) {
                throw new IllegalStateException("Missing Void Foyer swap target");
            }

            // The Foyer pass renders the main image into the swap target, and the blit added next
            // copies it back, so this order is required for the result to reach the screen.
            foyerPass = chain.m_110042_(FOYER_PASS, mainTarget, swap);
            chain.m_110042_("blit", swap, mainTarget);
            lastWidth = mainTarget.f_83915_;
            lastHeight = mainTarget.f_83916_;
            // Sizes the chain's targets to the current screen.
            chain.m_110025_(lastWidth, lastHeight);
            return true;
        } catch (Exception exception) {
            disabledUntilReload = true;
            closeChain();
            LOGGER.warn("Could not load Brimstep Void Foyer shader; using HUD-only Foyer feedback.", exception);
            return false;
        }
    }

    private static void updateUniforms() {
        if (foyerPass == null) {
            return;
        }
        // Strength is clamped to 0..1 before the shader sees it, while pulse is passed through
        // unbounded.
        setUniform("FoyerStrength", Mth.m_14036_(strength, 0.0F, 1.0F));
        setUniform("FoyerPulse", pulse);
    }

    private static void setUniform(String name, float value) {
        AbstractUniform uniform = foyerPass.m_110074_().m_108960_(name);
        uniform.m_5985_(value);
    }

    private static boolean shouldRunShaders() {
        BrimstepClientConfig.ShaderEffects setting = BrimstepClientConfig.SHADER_EFFECTS.get();
        if (setting == BrimstepClientConfig.ShaderEffects.OFF) {
            return false;
        }
        if (setting == BrimstepClientConfig.ShaderEffects.ON) {
            return true;
        }

        // AUTO mode: either shader-pipeline mod turns the effect off.
        boolean shaderPipelineModLoaded = ModList.get().isLoaded("oculus") || ModList.get().isLoaded("iris");
        // The flag makes the AUTO-disable message appear only once, even though this check runs
        // every tick.
        if (shaderPipelineModLoaded && !loggedAutoDisable) {
            loggedAutoDisable = true;
            LOGGER.info("Brimstep Void Foyer shader disabled in AUTO mode because Iris/Oculus is loaded.");
        }
        return !shaderPipelineModLoaded;
    }

    private static void closeChain() {
        if (chain != null) {
            chain.close();
            chain = null;
        }
        foyerPass = null;
        // Zeroing the size makes the next ensureChain call rebuild, even if the screen size has
        // not changed.
        lastWidth = 0;
        lastHeight = 0;
    }
}
