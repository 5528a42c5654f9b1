/*
 * Runs a short screen-space warp pass over the rendered world for TOTAL_FRAMES client ticks after
 * a departure or arrival trigger. trigger arms the shared static state (mode, intensity,
 * ticksRemaining). onClientTick counts that state down once per tick, and onRenderLevelStage draws
 * while the count is positive. ensureChain builds the post chain lazily and rebuilds it when the
 * main target size changes; closeChain frees it when effects are turned off or something fails.
 * Any exception while loading or rendering sets disabledUntilReload, which nothing in this class
 * resets, so the effect stays off from then on.
 */
package com.yourname.brimstep.client.shader;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.logging.LogUtils;
import com.yourname.brimstep.config.BrimstepClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Client-only post-processing for the blink warp.
 *
 * <p>Renders an optional screen-space finishing pass over the already rendered world for a few
 * ticks after a departure or arrival is triggered.</p>
 */
@Mod.EventBusSubscriber(modid = "brimstep", value = Dist.CLIENT)
public final class ClientBlinkShaderHandler {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceLocation CHAIN_LOCATION = new ResourceLocation(
            "brimstep", "shaders/post/blink_warp.json");
    private static final String SWAP_TARGET = "swap";
    private static final String WARP_PASS = "brimstep:blink_warp";
    /**
     * Length of one warp in client ticks, and also the divisor that turns elapsed ticks into
     * BlinkProgress.
     */
    private static final int TOTAL_FRAMES = 6;

    /**
     * Null until built; closeChain resets it together with warpPass and the recorded size.
     */
    private static PostChain chain;
    private static PostPass warpPass;
    private static boolean disabledUntilReload;
    /**
     * Makes the AUTO-mode notice log once instead of on every check.
     */
    private static boolean loggedAutoDisable;
    /**
     * Main target size the chain was built for; closeChain zeroes it.
     */
    private static int lastWidth;
    private static int lastHeight;
    private static int ticksRemaining;
    private static float intensity;
    /**
     * 0 for departure and 1 for arrival, passed to the shader as BlinkMode.
     */
    private static float mode;

    private ClientBlinkShaderHandler() {
    }

    public static void triggerDeparture(float blinkIntensity) {
        trigger(0.0F, blinkIntensity);
    }

    public static void triggerArrival(float blinkIntensity) {
        trigger(1.0F, blinkIntensity);
    }

    /**
     * Does nothing when shaders are off, so no countdown starts. A new trigger restarts a running
     * countdown, and intensity is clamped, so 1.4 becomes 1.
     */
    private static void trigger(float nextMode, float blinkIntensity) {
        if (!shouldRunShaders()) {
            return;
        }
        mode = nextMode;
        intensity = clamp01(blinkIntensity);
        ticksRemaining = TOTAL_FRAMES;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Counts only in the END phase, so each tick decrements once.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        if (ticksRemaining > 0) {
            ticksRemaining--;
        }

        // If the player opts out while the warp is active, stop instantly and release all GL resources.
        if (!shouldRunShaders()) {
            ticksRemaining = 0;
            closeChain();
        }
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Draws at most once per frame, at the AFTER_LEVEL stage, and only while the countdown is
        // running.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL || ticksRemaining <= 0) {
            return;
        }
        if (!shouldRunShaders() || disabledUntilReload) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91066_.f_92062_) {
            return;
        }

        try {
            if (!ensureChain(minecraft)) {
                return;
            }

            // Uniforms are set before the chain runs, so this frame uses the current progress.
            updateUniforms(event.getPartialTick());
            chain.m_110023_(event.getPartialTick());
            minecraft.m_91385_().m_83947_(false);
        } catch (Exception exception) {
            // A broken shader disables the effect instead of crashing.
            disabledUntilReload = true;
            // Stops the countdown and frees GL resources; disabledUntilReload then makes later
            // frames return early.
            ticksRemaining = 0;
            closeChain();
            LOGGER.warn("Brimstep blink shader failed; falling back to the basic effects.", exception);
        }
    }

    private static boolean ensureChain(Minecraft minecraft) {
        RenderTarget mainTarget = minecraft.m_91385_();
        if (chain != null && lastWidth == mainTarget.f_83915_ && lastHeight == mainTarget.f_83916_) {
            return true;
        }

        // Frees any old chain first, because after a size change it still matches the previous
        // target.
        closeChain();
        try {
            chain = new PostChain(minecraft.m_91097_(), minecraft.m_91098_(), mainTarget, CHAIN_LOCATION);
            RenderTarget swap = chain.m_110036_(SWAP_TARGET);
            if (swap == null) {
                throw new IllegalStateException("Missing blink warp swap target");
            }

            // The warp pass reads the main target into swap, then blit copies swap back, so the
            // result ends up in the main target.
            warpPass = chain.m_110042_(WARP_PASS, mainTarget, swap);
            chain.m_110042_("blit", swap, mainTarget);
            lastWidth = mainTarget.f_83915_;
            lastHeight = mainTarget.f_83916_;
            chain.m_110025_(lastWidth, lastHeight);
            return true;
        } catch (Exception exception) {
            // A failed load disables the effect, so the load is not retried every frame.
            disabledUntilReload = true;
            closeChain();
            LOGGER.warn("Could not load Brimstep blink shader; using the basic fallback.", exception);
            return false;
        }
    }

    private static void updateUniforms(float partialTick) {
        if (warpPass == null) {
            return;
        }
        // Elapsed fraction of the warp. For example, with 4 ticks left and partialTick 0.5,
        // localFrame is 2.5 and progress is about 0.42.
        float localFrame = (TOTAL_FRAMES - ticksRemaining) + partialTick;
        float progress = clamp01(localFrame / (float) TOTAL_FRAMES);
        setUniform("BlinkProgress", progress);
        setUniform("BlinkIntensity", intensity);
        setUniform("BlinkMode", mode);
    }

    private static void setUniform(String name, float value) {
        AbstractUniform uniform = warpPass.m_110074_().m_108960_(name);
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

        // AUTO: skip app-level post-processing when Oculus/Iris may own shader pipelines.
        boolean shaderPipelineModLoaded = ModList.get().isLoaded("oculus") || ModList.get().isLoaded("iris");
        if (shaderPipelineModLoaded && !loggedAutoDisable) {
            loggedAutoDisable = true;
            LOGGER.info("Brimstep shader effects disabled in AUTO mode because Iris/Oculus is loaded.");
        }
        // In AUTO, returns true only when neither mod is loaded.
        return !shaderPipelineModLoaded;
    }

    private static void closeChain() {
        if (chain != null) {
            chain.close();
            chain = null;
        }
        // Cleared even when chain is already null, so updateUniforms never touches a pass from a
        // closed chain.
        warpPass = null;
        lastWidth = 0;
        lastHeight = 0;
    }

    private static float clamp01(float value) {
        // Maps to the range 0 to 1: -0.2 gives 0, 1.7 gives 1, and 0.5 is unchanged.
        if (value < 0.0F) {
            return 0.0F;
        }
        return Math.min(value, 1.0F);
    }
}
