/*
 * Draws a client-side HUD for the player's teleport capability: a strain bar above the hotbar,
 * rows of small status pips beside the hotbar, and cues around the crosshair and screen edges.
 * Forge registers one instance above the hotbar overlay through the mod-bus subscriber. Each
 * frame, render reads the capability, updates the static fade and easing state, draws the bar and
 * its label, and passes the same capability to the per-cue helpers. Every draw call sits inside
 * the capability lambda, between one blend enable and its disable. Small helpers turn fractions
 * into packed ARGB colours, sine pulses and colour blends.
 */
package com.yourname.brimstep.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.yourname.brimstep.capability.TeleportCapability;
import com.yourname.brimstep.capability.TeleportCapabilityProvider;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The four mutable statics at the end of the constant block are static, so they carry over between
 * frames and are shared by every instance. That is what lets the fade and the eased fill continue
 * from one render call to the next. The annotation makes Forge call the static subscriber on the
 * mod event bus, on the client side only.
 */
@Mod.EventBusSubscriber(modid = "brimstep", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class FatigueHudOverlay implements IGuiOverlay {
    /**
     * Bar geometry in GUI pixels: the bar is 82 wide and 2 tall, and grows to 3 tall once strain
     * reaches 60% or the capability reports overload.
     */
    private static final int MICROBAR_WIDTH = 82;
    private static final int MICROBAR_HEIGHT = 2;
    private static final int MICROBAR_ACTIVE_HEIGHT = 3;
    /**
     * Distances from the bottom of the screen to the bar's top edge. resolveHudY uses 56 when the
     * survival bars count as visible and 48 otherwise, and it adds the extra 10 only when the
     * survival margin is in use.
     */
    private static final int CREATIVE_BOTTOM_MARGIN = 48;
    private static final int SURVIVAL_BOTTOM_MARGIN = 56;
    private static final int VEHICLE_EXTRA_MARGIN = 10;
    /**
     * Wing layout: each wing starts 12 pixels beyond the 91-pixel half width of the hotbar, 32
     * pixels above the screen bottom, and the two widths reserve room for the left and right pip
     * rows.
     */
    private static final int VANILLA_HOTBAR_HALF_WIDTH = 91;
    private static final int INDICATOR_WING_GAP = 12;
    private static final int INDICATOR_WING_BOTTOM_MARGIN = 32;
    private static final int LEFT_INDICATOR_WING_WIDTH = 96;
    private static final int RIGHT_INDICATOR_WING_WIDTH = 76;
    /**
     * Packed 0xRRGGBB colours with no alpha byte; argb and the shift-or expressions put the alpha
     * in the top byte.
     */
    private static final int VOID_DEEP = 0x08050C;
    private static final int RIFT_RIM = 0x281241;
    private static final int RIFT_ACCENT = 0x7832B4;
    private static final int STRIKE_GLOW = 0x5A2396;
    private static final int CHAIN_GLOW = 0xC052FF;
    private static final int CHAIN_HOT = 0xD8B4FF;
    private static final int TIME_DRIFT = 0x463C96;
    private static final int TETHER_GLOW = 0xC052FF;
    private static final int REFLEX_GLOW = 0x8B5CF6;
    private static final int PANIC_GLOW = 0xE879F9;
    private static final int PANIC_DEEP = 0x4C003F;
    private static final int VOID_PHASE_GLOW = 0xB26CFF;
    private static final int VOID_PHASE_DEEP = 0x14071F;
    /**
     * Length of the opening flare used by renderChainCrosshairCue, counted in ticks of the chain
     * window.
     */
    private static final int CHAIN_OPEN_PULSE_TICKS = 7;
    /**
     * Floor for the bar's alpha when no cue is running. At 0 it adds nothing, so visibility comes
     * from fadeAlpha alone.
     */
    private static final float PASSIVE_HUD_ALPHA = 0.0F;
    /**
     * Smoothed strain at or above 35 shows the text label even without overload or fracture.
     */
    private static final float TEXT_REVEAL_FATIGUE = 35.0F;
    /**
     * Fade level of the whole bar: set to 1 on any frame with a timed cue, then lowered by 0.05
     * per render call until it reaches 0.
     */
    private static float fadeAlpha = PASSIVE_HUD_ALPHA;
    /**
     * Fatigue recorded on the latest frame that had a timed cue; it becomes the easing target when
     * the current fatigue is 0.
     */
    private static int lastFatigue = 0;
    /**
     * Eased copy of fatigue; the bar width and the label follow this value instead of the raw one.
     */
    private static float displayedFatigue = 0.0F;
    /**
     * Eased value that moves toward 1 while the displayed fatigue is still climbing and toward 0
     * otherwise; it brightens the echo segment.
     */
    private static float displayedPulse = 0.0F;

    /**
     * Runs once during overlay registration and creates a single instance. All animation state is
     * static, so any other instance would share it.
     */
    @SubscribeEvent
    public static void registerOverlay(RegisterGuiOverlaysEvent event) {
        // Registers the overlay above the vanilla hotbar
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(), "fatigue_overlay", new FatigueHudOverlay());
    }

    /**
     * Called by Forge every frame with the partial tick. The order of work matters. Fade state is
     * updated before the locked-HUD return, so the fade keeps counting down even when nothing is
     * drawn. The border effects come before the bar, and the helper cues are drawn after the bar
     * so they appear over it.
     */
    @Override
    public void render(ForgeGui gui, GuiGraphics guiGraphics, float partialTick, int screenWidth, int screenHeight) {
        Minecraft minecraft = Minecraft.m_91087_();
        
        // Without a player there is no capability to read, so nothing is drawn and the static fade
        // state is left unchanged.
        if (minecraft.f_91074_ == null) return;

        // Hide the overlay while the vanilla GUI is hidden (F1).
        if (minecraft.f_91066_.f_92062_) return;

        // If the capability is absent the lambda never runs, so the blend enable and disable pair
        // inside it is skipped as a whole.
        minecraft.f_91074_.getCapability(TeleportCapabilityProvider.TELEPORT_CAP).ifPresent(cap -> {
            int fatigue = cap.getFatigue();

            boolean strikeActive = cap.getStrikeWindowTicks() > 0;
            boolean chainActive = cap.getChainWindowTicks() > 0;
            // True for the whole drift window after a blink, including the tick where the count
            // equals DRIFT_WINDOW_DURATION.
            boolean driftActive = cap.getTicksSinceLastBlink() <= TeleportCapability.DRIFT_WINDOW_DURATION;
            boolean tetherActive = cap.hasPassenger();

            boolean foyerActive = cap.isVoidFoyerActive();
            boolean foyerHasCaptures = cap.getCapturedFoyerCount() > 0;

            // Any single true term keeps fadeAlpha at 1. A positive fatigue on its own counts as a
            // cue, so a frame with no cue always has fatigue of 0 or less.
            boolean timedCueActive = fatigue > 0
                    || cap.isOverloaded()
                    || cap.hasSpatialFracture()
                    || strikeActive
                    || chainActive
                    || driftActive
                    || tetherActive
                    || cap.getModeCueTicks() > 0
                    || cap.getPassiveCueTicks() > 0
                    || cap.getNightReflexCooldownTicks() > 0
                    || cap.getPanicCooldownTicks() > 0
                    || cap.isRiposteGuardActive()
                    || cap.hasPendingRiposteReturn()
                    || foyerActive
                    || foyerHasCaptures
                    || cap.getVoidPhaseCooldownTicks() > 0;

            // Any timed cue reveals the bar at full alpha; otherwise it fades out.
            if (timedCueActive) {
                fadeAlpha = 1.0F;
                lastFatigue = fatigue;
            } else if (fadeAlpha > 0.0F) {
                // Example: after the last cue frame, fadeAlpha goes 1.0, 0.95, 0.90 and so on,
                // reaching 0 after about 20 render calls; Math.max keeps float rounding from
                // pushing it below 0.
                fadeAlpha = Math.max(0.0F, fadeAlpha - 0.05F);
            }

            // When capability is locked and there is no active timed cue, keep the HUD silent.
            if (!cap.isUnlocked() && fatigue <= 0 && fadeAlpha <= PASSIVE_HUD_ALPHA) {
                // The return leaves only the lambda. An unlocked capability draws the bar shell
                // even at zero strain. A locked one still draws during the fade, because fadeAlpha
                // stays above 0 until it has fully decayed.
                return; 
            }

            // Apply Transparency
            RenderSystem.enableBlend();
            // Blending stays on for every guiGraphics call below; the lambda has no return between
            // here and the disable call at its end.
            RenderSystem.defaultBlendFunc();

            // --- SMOOTH DRIFT INTERPOLATION ---
            // Ease the displayed value toward the target; a rising target drives the echo pulse.
            float targetFatigue = (fatigue > 0) ? fatigue : lastFatigue;
            // rising is judged before easing, against the value shown on the previous frame. It
            // stays true through a climb and turns false once the value has caught up or is
            // falling.
            boolean rising = targetFatigue > displayedFatigue;
            // Per-frame easing weight toward the target; a larger weight makes the bar catch up in
            // fewer frames.
            float smoothingFactor = 0.14F;
            displayedFatigue = Mth.m_14179_(smoothingFactor, displayedFatigue, targetFatigue);
            // Snaps the value once it is within 0.05 of the target, so it settles exactly on the
            // target instead of creeping for many frames; this also lets the echo segment close.
            if (Math.abs(displayedFatigue - targetFatigue) < 0.05F) {
                displayedFatigue = targetFatigue;
            }
            // Eases more slowly than the fill, with a weight of 0.08, toward 1 while rising and
            // toward 0 otherwise.
            displayedPulse = Mth.m_14179_(0.08F, displayedPulse, rising ? 1.0F : 0.0F);

            // Rounded for the Strain label; for example, 42.6 shows as 43.
            int displayFatigue = Math.round(displayedFatigue);
            // The bar's share of MAX_FATIGUE, taken from the eased value. Every width, tier and
            // threshold below is judged against this fraction, not against the raw fatigue.
            float fraction = Mth.m_14036_(displayedFatigue / TeleportCapability.MAX_FATIGUE, 0.0F, 1.0F);
            // time adds partialTick to the player's f_19797_ counter, so the sine-based pulses
            // advance smoothly between ticks.
            float time = minecraft.f_91074_.f_19797_ + partialTick;
            // Zero without a fracture; with one, it swings between 0 and 1 at 0.22 radians per
            // unit of time.
            float fracturePulse = cap.hasSpatialFracture() ? 0.5F + 0.5F * (float) Math.sin(time * 0.22F) : 0.0F;

            // --- STAGE 2 (60%): SUBTLE REDLINE SHAKE (Screen Border Only) ---
            if (fraction >= 0.6F) {
                // The inner term is 0 at 85% and 1 at 100%. At full power the offsets are at most
                // 1 pixel either way, because the int casts truncate 1.1 and 0.8 toward zero.
                float redlinePower = Mth.m_14036_((fraction - 0.85F) / 0.15F, 0.0F, 1.0F);
                int shakeX = (int) (Math.sin(time * 1.37F) * 1.1F * redlinePower);
                int shakeY = (int) (Math.cos(time * 1.91F) * 0.8F * redlinePower);

                // Opacity climbs linearly from 0 at 60% to 1 at 100%. For example, fraction 0.8
                // gives 0.5, then alpha 43 (0x2B), and the violet colour 0x2B2B0058.
                float vignetteOpacity = (fraction - 0.6F) / 0.4F;
                int alpha = (int) (vignetteOpacity * 86.0F);
                int violetColor = (alpha << 24) | 0x2B0058;
                int magentaColor = (alpha << 24) | 0x4A003A;
                int deepColor = (alpha << 24) | 0x120022;

                // Deep magenta offset
                int magentaX = shakeX - 2, magentaY = shakeY - 2;
                // Each colour draws the same four-strip frame. The top and bottom strips are 4
                // pixels tall and span the full width, and the left and right strips are 4 wide
                // and fill the height between them, so corners are not painted twice. The magenta
                // frame sits 2 pixels up and left of the shake offset, and the violet frame sits 2
                // pixels down and right.
                guiGraphics.m_280509_(magentaX, magentaY, screenWidth + magentaX, 4 + magentaY, magentaColor);
                guiGraphics.m_280509_(magentaX, screenHeight - 4 + magentaY, screenWidth + magentaX, screenHeight + magentaY, magentaColor);
                guiGraphics.m_280509_(magentaX, 4 + magentaY, 4 + magentaX, screenHeight - 4 + magentaY, magentaColor);
                guiGraphics.m_280509_(screenWidth - 4 + magentaX, 4 + magentaY, screenWidth + magentaX, screenHeight - 4 + magentaY, magentaColor);

                // Violet offset
                int violetX = shakeX + 2, violetY = shakeY + 2;
                guiGraphics.m_280509_(violetX, violetY, screenWidth + violetX, 4 + violetY, violetColor);
                guiGraphics.m_280509_(violetX, screenHeight - 4 + violetY, screenWidth + violetX, screenHeight + violetY, violetColor);
                guiGraphics.m_280509_(violetX, 4 + violetY, 4 + violetX, screenHeight - 4 + violetY, violetColor);
                guiGraphics.m_280509_(screenWidth - 4 + violetX, 4 + violetY, screenWidth + violetX, screenHeight - 4 + violetY, violetColor);

                // Neutral deep inner border for depth
                guiGraphics.m_280509_(shakeX, shakeY, screenWidth + shakeX, 4 + shakeY, deepColor);
                guiGraphics.m_280509_(shakeX, screenHeight - 4 + shakeY, screenWidth + shakeX, screenHeight + shakeY, deepColor);
                guiGraphics.m_280509_(shakeX, 4 + shakeY, 4 + shakeX, screenHeight - 4 + shakeY, deepColor);
                guiGraphics.m_280509_(screenWidth - 4 + shakeX, 4 + shakeY, screenWidth + shakeX, screenHeight - 4 + shakeY, deepColor);
            }

            // Spatial fracture before overload: the viewport frame faintly "tears".
            if (cap.hasSpatialFracture() && !cap.isOverloaded()) {
                // Scaled by fadeAlpha, so the tear fades with the bar; at full fade the alpha runs
                // from 24 to 62 as fracturePulse moves from 0 to 1. Only 2-pixel strips at the top
                // and bottom of the screen are drawn, with no shake.
                int fractureAlpha = (int) (fadeAlpha * (24.0F + fracturePulse * 38.0F));
                int fractureColor = (fractureAlpha << 24) | 0xC084FC;
                guiGraphics.m_280509_(0, 0, screenWidth, 2, fractureColor);
                guiGraphics.m_280509_(0, screenHeight - 2, screenWidth, screenHeight, fractureColor);
            }

            // --- HUD ELEMENT DRAWING ---
            // Anchor the meter above the hotbar, clear of the vanilla survival bars
            // when they are shown.
            int x = (screenWidth - MICROBAR_WIDTH) / 2;
            // Example: a 480x270 GUI gives x = (480 - 82) / 2 = 199 and, with the survival margin,
            // y = 270 - 56 = 214.
            int y = resolveHudY(minecraft, screenHeight);
            int barHeight = fraction >= 0.6F || cap.isOverloaded()
                    ? MICROBAR_ACTIVE_HEIGHT
                    : MICROBAR_HEIGHT;
            // Truncated width of the eased value; at fraction 0.5 it is 41 of 82 pixels.
            int fillWidth = (int) (MICROBAR_WIDTH * fraction);
            // Width of the un-eased target, used only to size the echo segment between the eased
            // fill and the true value.
            int trueFillWidth = (int) (MICROBAR_WIDTH * Mth.m_14036_(targetFatigue / TeleportCapability.MAX_FATIGUE, 0.0F, 1.0F));

            // Passive HUD rule: no fatigue bar is drawn until an event opens the fade window.
            float passiveAlpha = PASSIVE_HUD_ALPHA;
            // hudAlpha drives the shadow and the pips, while textAlpha below follows fadeAlpha
            // directly; with the passive floor at 0, both start from the same value.
            float hudAlpha = Math.max(fadeAlpha, passiveAlpha);

            // Precalculate Alphas and absolute Integer Colors
            int textAlpha = (int) (fadeAlpha * 255.0F);
            // The shadow reaches 104 of 255 at most, at full fade.
            int shadowAlpha = (int)(hudAlpha * 104.0F);
            int shadowColor = (shadowAlpha << 24) | 0x000000;

            // A 0..1 sine at 0.36 radians per unit of time, used as the blend position for the
            // hotter tiers.
            float fillPulse = 0.5F + 0.5F * (float) Math.sin(time * 0.36F);
            int fillRGB;
            // Tiers are checked from most to least urgent, so overload wins over any fraction and
            // the 85% tier wins over the 60% tier. The 60% tier only blends between 0.35 and 0.70
            // of the way to its second colour, and below 60% the colour is fixed.
            if (cap.isOverloaded()) {
                fillRGB = blendRgb(PANIC_DEEP, 0xF5D0FE, fillPulse);
            } else if (fraction >= 0.85F) {
                fillRGB = blendRgb(0x9D00FF, 0xFF4FD8, fillPulse);
            } else if (fraction >= 0.6F) {
                fillRGB = blendRgb(0x9F2BFF, 0xD8B4FF, 0.35F + fillPulse * 0.35F);
            } else {
                fillRGB = 0x9F2BFF;
            }
            
            // The tier colour is masked to its RGB bytes before textAlpha goes into the top byte,
            // so the fill and label share one alpha.
            int fillColor = (textAlpha << 24) | (fillRGB & 0x00FFFFFF);

            // Background shadow
            guiGraphics.m_280509_(x - 1, y - 1, x + MICROBAR_WIDTH + 1, y + barHeight + 1, shadowColor);

            // When the smoothed fill lags behind the capability's true value, paint the
            // gap as a faint echo.
            if (trueFillWidth > fillWidth) {
                // Echo alpha is 70 at rest and up to 140 while displayedPulse is near 1, scaled by
                // fadeAlpha. For example, with the target at 60% and the eased value at 50%,
                // pixels 41 to 49 of the bar are painted as echo.
                int echoAlpha = (int) (fadeAlpha * (70.0F + displayedPulse * 70.0F));
                guiGraphics.m_280509_(x + fillWidth, y, x + trueFillWidth, y + barHeight,
                        (echoAlpha << 24) | 0xD8B4FF);
            }

            // Actual fill
            if (fillWidth > 0) {
                // Skipped at width 0, so an empty bar shows only its shadow.
                guiGraphics.m_280509_(x, y, x + fillWidth, y + barHeight, fillColor);
            }

            // The foyer cue is placed from the bar's x and y, so it moves with resolveHudY; the
            // other cues place themselves from the screen size. Only the first two take hudAlpha,
            // while the screen cues build their alpha from their own timers.
            renderFoyerMicroCue(guiGraphics, cap, x, y, hudAlpha, time);
            renderCombatIndicators(guiGraphics, cap, screenWidth, screenHeight, hudAlpha, time);
            renderStrikeHandCue(guiGraphics, cap, screenWidth, screenHeight, time);
            renderChainCrosshairCue(guiGraphics, cap, screenWidth, screenHeight, time);
            renderPassiveSaveCue(guiGraphics, cap, screenWidth, screenHeight, time);
            renderVoidPhaseScreenCue(guiGraphics, cap, screenWidth, screenHeight, time);

            // The label needs overload, a fracture or smoothed strain of at least 35. The
            // textAlpha check above 8 hides it during the last steps of the fade.
            boolean showFatigueText = cap.isOverloaded()
                    || cap.hasSpatialFracture()
                    || displayedFatigue >= TEXT_REVEAL_FATIGUE;
            if (showFatigueText && textAlpha > 8) {
                // The label follows the smoothed fatigue value.
                String label = cap.isOverloaded()
                        ? "THE FOLD IS TEARING"
                        : "Strain " + displayFatigue + "%";
                // Centred using the width reported by the f_91062_ object, and drawn 9 pixels
                // above the bar's top edge in the bar's own fill colour.
                int textWidth = minecraft.f_91062_.m_92895_(label);
                int textX = (screenWidth - textWidth) / 2;
                int textY = y - 9;
                guiGraphics.m_280056_(minecraft.f_91062_, label, textX, textY, fillColor, true);
            }

            // Restores the blend state that was enabled before the first draw.
            RenderSystem.disableBlend();
        });
    }

    /**
     * Returns the bar's top edge as screenHeight minus a margin. The survival bars count as
     * visible when both the f_35937_ flag of m_150110_() and m_5833_() are false. In that case the
     * margin is 56, plus 10 when m_20202_() is non-null. Example: a height of 270 gives 214, or
     * 204 with the extra 10, and otherwise 222.
     */
    private static int resolveHudY(Minecraft minecraft, int screenHeight) {
        if (minecraft.f_91074_ == null) {
            return screenHeight - CREATIVE_BOTTOM_MARGIN;
        }

        boolean vanillaSurvivalBarsVisible = !minecraft.f_91074_.m_150110_().f_35937_ && !minecraft.f_91074_.m_5833_();
        int bottomMargin = vanillaSurvivalBarsVisible ? SURVIVAL_BOTTOM_MARGIN : CREATIVE_BOTTOM_MARGIN;
        if (vanillaSurvivalBarsVisible && minecraft.f_91074_.m_20202_() != null) {
            bottomMargin += VEHICLE_EXTRA_MARGIN;
        }

        return screenHeight - bottomMargin;
    }

    private static void renderFoyerMicroCue(GuiGraphics guiGraphics, TeleportCapability cap,
                                            int barX, int barY, float alpha, float time) {
        if (alpha <= 0.02F) return;
        if (!shouldShowVoidPhasePip(cap)) return;

        boolean active = cap.isVoidFoyerActive();
        int captures = cap.getCapturedFoyerCount();
        float crossing = cap.getVoidFoyerCrossingFraction();
        float cooldown = cap.getVoidPhaseCooldownFraction();
        // breathe runs from 0.55 to 1.0 and moves faster while the foyer is active. cueAlpha is
        // 0.36 to 0.56 of alpha when active and a flat 0.18 otherwise.
        float breathe = 0.55F + 0.45F * pulse(time, active ? 0.82F : 0.42F);
        float cueAlpha = alpha * (active ? 0.36F + breathe * 0.20F : 0.18F);

        int centerX = barX + (MICROBAR_WIDTH / 2);
        int y = barY - 5;
        int lineHalf = active ? 15 : 10;
        if (crossing > 0.0F || cooldown > 0.0F || active) {
            guiGraphics.m_280509_(centerX - lineHalf, y, centerX + lineHalf, y + 1,
                    argb(cueAlpha, active ? VOID_PHASE_GLOW : RIFT_RIM));
        }

        if (captures > 0) {
            // Captured foyers show as a small slot above the line.
            int slotWidth = 5;
            int slotX = centerX - slotWidth / 2;
            // The slot's backing uses half of slotAlpha but never less than 26, so it stays
            // visible under a dim slot.
            int slotAlpha = (int) (Mth.m_14036_(alpha * (0.44F + breathe * 0.28F), 0.0F, 1.0F) * 255.0F);
            guiGraphics.m_280509_(slotX - 1, y - 4, slotX + slotWidth + 1, y - 1,
                    (Math.max(26, slotAlpha / 2) << 24) | VOID_PHASE_DEEP);
            guiGraphics.m_280509_(slotX, y - 3, slotX + slotWidth, y - 2,
                    (slotAlpha << 24) | CHAIN_HOT);
        }
    }

    /**
     * Lays out two rows of pips 32 pixels above the bottom, one growing rightward from each wing
     * start. Each shown pip moves its row's cursor by its width plus a gap, so hidden pips leave
     * no holes and later pips shift inward. Example: at width 480 the left row starts at max(6,
     * 240 - 199) = 41 and the right row at min(398, 343) = 343. At width 320 the left start would
     * be -39 and is held at 6.
     */
    private static void renderCombatIndicators(GuiGraphics guiGraphics, TeleportCapability cap,
                                               int screenWidth, int screenHeight,
                                               float alpha, float time) {
        if (alpha <= 0.02F) return;

        int centerX = screenWidth / 2;
        int y = screenHeight - INDICATOR_WING_BOTTOM_MARGIN;
        int leftWingX = Math.max(6, centerX - VANILLA_HOTBAR_HALF_WIDTH - INDICATOR_WING_GAP - LEFT_INDICATOR_WING_WIDTH);
        int rightWingX = Math.min(screenWidth - RIGHT_INDICATOR_WING_WIDTH - 6, centerX + VANILLA_HOTBAR_HALF_WIDTH + INDICATOR_WING_GAP);

        int leftX = leftWingX;

        if (shouldShowVoidPhasePip(cap)) {
            renderVoidPhasePip(guiGraphics, cap, leftX, y, alpha, time);
            leftX += 13;
        }

        if (cap.isRiposteGuardActive() || cap.hasPendingRiposteReturn()) {
            renderRipostePip(guiGraphics, cap, leftX, y, alpha, time);
            leftX += 14;
        }

        // The cursor moves 27 for the passive group even when only one of its two pips is drawn.
        if (shouldShowPassivePips(cap)) {
            renderPassivePips(guiGraphics, cap, leftX, y, alpha, time);
            leftX += 27;
        }

        // Brightens from 0.72 to 1.0 of alpha as the mode cue fraction goes from 0 to 1.
        if (cap.getFatigue() > 0 || cap.hasSpatialFracture() || cap.isOverloaded() || cap.getModeCueTicks() > 0) {
            float modeCue = cap.getModeCueFraction();
            renderModePip(guiGraphics, cap, leftX, y, alpha * (0.72F + 0.28F * modeCue));
            leftX += 14;
        }

        int driftRemaining = Math.max(0, TeleportCapability.DRIFT_WINDOW_DURATION - cap.getTicksSinceLastBlink());
        if (driftRemaining > 0 && cap.getTicksSinceLastBlink() <= TeleportCapability.DRIFT_WINDOW_DURATION) {
            // The remaining share of the window: 1 just after a blink, falling toward 0 as the
            // ticks since the blink approach DRIFT_WINDOW_DURATION.
            float driftFraction = driftRemaining / (float) TeleportCapability.DRIFT_WINDOW_DURATION;
            renderDriftPip(guiGraphics, leftX, y, driftFraction, alpha);
        }

        int rightX = rightWingX;

        // Strike and chain pips each show their remaining share of their window, and the tether
        // pips take the space after them.
        if (cap.getStrikeWindowTicks() > 0) {
            renderMeterPip(guiGraphics, rightX, y, 7, 7,
                    cap.getStrikeWindowTicks() / (float) TeleportCapability.STRIKE_WINDOW_DURATION,
                    STRIKE_GLOW, alpha, 0.55F + 0.45F * pulse(time, 0.52F));
            rightX += 12;
        }

        if (cap.getChainWindowTicks() > 0) {
            renderChainPip(guiGraphics, rightX, y,
                    cap.getChainWindowTicks() / (float) TeleportCapability.CHAIN_WINDOW_DURATION,
                    alpha, 0.60F + 0.40F * pulse(time, 0.68F));
            rightX += 19;
        }

        if (cap.hasPassenger()) {
            renderTetherPips(guiGraphics, cap, rightX, y, alpha, time);
        }
    }

    /**
     * True while any void-phase state is live: active, crossing, cooling down or holding captures.
     * The foyer micro cue and the left-row pip both use this same test.
     */
    private static boolean shouldShowVoidPhasePip(TeleportCapability cap) {
        return cap.isVoidFoyerActive() || cap.isVoidFoyerCrossing() || cap.getVoidPhaseCooldownTicks() > 0 || cap.getCapturedFoyerCount() > 0;
    }

    /**
     * Shows the passive group while a cue is playing or either reflex is cooling down;
     * renderPassivePips then decides which of the two pips to draw.
     */
    private static boolean shouldShowPassivePips(TeleportCapability cap) {
        return cap.getPassiveCueTicks() > 0
                || cap.getNightReflexCooldownTicks() > 0
                || cap.getPanicCooldownTicks() > 0;
    }

    /**
     * A 9x7 box with a 1-pixel frame and a fill that rises from the bottom. While active, the fill
     * follows the crossing fraction but never drops below 0.18. Otherwise it shows 1 minus the
     * cooldown fraction, so it refills as the cooldown ends. Example: a cooldown of 0.25 gives
     * fill 0.75 and a fill height of round(5 * 0.75) = 4.
     */
    private static void renderVoidPhasePip(GuiGraphics guiGraphics, TeleportCapability cap,
                                           int x, int y, float alpha, float time) {
        boolean active = cap.isVoidFoyerActive();
        float crossing = cap.getVoidFoyerCrossingFraction();
        float cooldown = cap.getVoidPhaseCooldownFraction();
        float fill = active ? Math.max(0.18F, crossing) : (cooldown > 0.0F ? 1.0F - cooldown : 0.0F);
        float pulse = 0.58F + 0.42F * pulse(time, active ? 1.15F : 0.48F);
        int width = 9;
        int height = 7;
        int frameRgb = active ? VOID_PHASE_GLOW : RIFT_RIM;
        int fillRgb = active ? 0xD8B4FF : VOID_PHASE_GLOW;

        guiGraphics.m_280509_(x - 1, y - 1, x + width + 1, y + height + 1,
                argb(alpha * (active ? 0.62F + pulse * 0.20F : 0.26F), frameRgb));
        guiGraphics.m_280509_(x, y, x + width, y + height,
                argb(alpha * 0.18F, VOID_PHASE_DEEP));
        if (fill > 0.0F) {
            int fillHeight = Math.max(1, Math.round((height - 2) * Mth.m_14036_(fill, 0.0F, 1.0F)));
            int fillY = y + height - 1 - fillHeight;
            guiGraphics.m_280509_(x + 1, fillY, x + width - 1, y + height - 1,
                    argb(alpha * ((active ? 0.48F + pulse * 0.34F : 0.24F)), fillRgb));
        }

        int captured = cap.getCapturedFoyerCount();
        for (int i = 0; i < 1; i++) {
            int dotAlpha = i < captured ? 180 : 42;
            guiGraphics.m_280509_(x + i * 2, y + height + 1, x + i * 2 + 1, y + height + 2,
                    (dotAlpha << 24) | VOID_PHASE_GLOW);
        }
    }

    /**
     * Always draws the frame and the dark body, then returns early unless the guard is active or a
     * return is pending. A pending return forces the fraction to 1 and uses the brighter colour
     * and the faster pulse, taking priority over the guard's own fraction.
     */
    private static void renderRipostePip(GuiGraphics guiGraphics, TeleportCapability cap,
                                         int x, int y, float alpha, float time) {
        boolean active = cap.isRiposteGuardActive();
        boolean returning = cap.hasPendingRiposteReturn();
        float fraction = returning ? 1.0F : cap.getRiposteGuardFraction();
        float pulse = 0.58F + 0.42F * pulse(time, returning ? 1.45F : 0.72F);
        int width = 9;
        int height = 7;
        int rgb = returning ? CHAIN_HOT : CHAIN_GLOW;

        guiGraphics.m_280509_(x - 1, y - 1, x + width + 1, y + height + 1,
                argb(alpha * (active || returning ? 0.56F : 0.22F), RIFT_RIM));
        guiGraphics.m_280509_(x, y, x + width, y + height,
                argb(alpha * 0.15F, VOID_DEEP));

        if (!active && !returning) {
            return;
        }

        // A short forward mote of time, shown only while the guard or its return is pending.
        int fillWidth = Math.max(1, Math.round((width - 2) * Mth.m_14036_(fraction, 0.0F, 1.0F)));
        // The bottom fill spans up to width - 2 = 7 pixels from the left, and at least 1. The mark
        // on the right side is a 2-wide column at x + 6.
        guiGraphics.m_280509_(x + 1, y + height - 2, x + 1 + fillWidth, y + height - 1,
                argb(alpha * (0.38F + pulse * 0.36F), rgb));
        guiGraphics.m_280509_(x + 2, y + 2, x + width - 2, y + 3,
                argb(alpha * (0.36F + pulse * 0.30F), rgb));

        int moteX = x + width - 3;
        guiGraphics.m_280509_(moteX, y + 1, moteX + 2, y + height - 2,
                argb(alpha * (0.44F + pulse * 0.34F), returning ? CHAIN_HOT : RIFT_ACCENT));
    }

    /**
     * Places reflex first and panic 11 pixels to its right, or panic alone at x when reflex is
     * hidden. Each pip appears while its own cooldown runs or while the current passive cue is of
     * its type, and the pip for the playing cue is drawn hot.
     */
    private static void renderPassivePips(GuiGraphics guiGraphics, TeleportCapability cap,
                                          int x, int y, float alpha, float time) {
        int cue = cap.getPassiveCueType();
        float pulse = 0.62F + 0.38F * pulse(time, 0.95F);
        int nextX = x;

        // Reflex and Panic pips appear only while their cue is showing or they
        // are cooling down.
        if (cap.getNightReflexCooldownTicks() > 0 || cue == TeleportCapability.PASSIVE_CUE_REFLEX) {
            renderPassivePip(guiGraphics, nextX, y, cap.getNightReflexCooldownFraction(),
                    cue == TeleportCapability.PASSIVE_CUE_REFLEX, REFLEX_GLOW, CHAIN_HOT, alpha, pulse, true);
            nextX += 11;
        }

        if (cap.getPanicCooldownTicks() > 0 || cue == TeleportCapability.PASSIVE_CUE_PANIC) {
            renderPassivePip(guiGraphics, nextX, y, cap.getPanicCooldownFraction(),
                    cue == TeleportCapability.PASSIVE_CUE_PANIC, PANIC_DEEP, PANIC_GLOW, alpha, pulse, false);
        }
    }

    /**
     * An 8x7 pip whose fill height shows readiness, 1 minus the cooldown fraction. The alpha takes
     * one of three states: cue playing (pulsing and brightest), cooling down (dim, with the fill
     * brightening as it recovers), or ready (a steady middle value). Example: a cooldown of 0.6
     * gives ready 0.4 and a fill height of round(5 * 0.4) = 2.
     */
    private static void renderPassivePip(GuiGraphics guiGraphics, int x, int y,
                                         float cooldownFraction, boolean cueActive,
                                         int baseRgb, int hotRgb, float alpha,
                                         float pulse, boolean reflexIcon) {
        float cooldown = Mth.m_14036_(cooldownFraction, 0.0F, 1.0F);
        float ready = 1.0F - cooldown;
        float frameAlpha = cueActive ? alpha * (0.74F + 0.22F * pulse) : alpha * (cooldown > 0.0F ? 0.34F : 0.44F);
        float fillAlpha = cueActive ? alpha * (0.66F + 0.26F * pulse) : alpha * (cooldown > 0.0F ? 0.18F + ready * 0.24F : 0.32F);
        int width = 8;
        int height = 7;

        guiGraphics.m_280509_(x - 1, y - 1, x + width + 1, y + height + 1,
                argb(frameAlpha, cueActive ? hotRgb : RIFT_RIM));
        guiGraphics.m_280509_(x, y, x + width, y + height,
                argb(alpha * 0.17F, VOID_DEEP));

        // At full cooldown ready is 0, but the max keeps one pixel of fill visible.
        int fillHeight = Math.max(1, Math.round((height - 2) * ready));
        int fillY = y + height - 1 - fillHeight;
        guiGraphics.m_280509_(x + 1, fillY, x + width - 1, y + height - 1,
                argb(fillAlpha, cueActive ? hotRgb : baseRgb));

        // Subtle iconography: Reflex is a mote of night sight; Panic is a square wave.
        int glyph = argb(cueActive ? alpha * 0.92F : alpha * (cooldown > 0.0F ? 0.26F : 0.54F),
                cueActive ? CHAIN_HOT : hotRgb);
        // The reflex glyph is three stepped rows shifting one pixel left per row. The panic glyph
        // is a 4x3 block with a 2-wide cap above and below.
        if (reflexIcon) {
            guiGraphics.m_280509_(x + 4, y + 2, x + 6, y + 3, glyph);
            guiGraphics.m_280509_(x + 3, y + 3, x + 6, y + 4, glyph);
            guiGraphics.m_280509_(x + 2, y + 4, x + 5, y + 5, glyph);
        } else {
            guiGraphics.m_280509_(x + 3, y + 1, x + 5, y + 2, glyph);
            guiGraphics.m_280509_(x + 2, y + 2, x + 6, y + 5, glyph);
            guiGraphics.m_280509_(x + 3, y + 5, x + 5, y + 6, glyph);
        }
    }

    /**
     * Shows the velocity mode: a four-rectangle glyph in RIFT_ACCENT for CARRY, and a plain 4x4
     * square in TIME_DRIFT for any other mode. The mode cue fraction adds up to 0.24 to both the
     * border and glyph alpha, on top of the scaling the caller already applied.
     */
    private static void renderModePip(GuiGraphics guiGraphics, TeleportCapability cap,
                                      int x, int y, float alpha) {
        float cue = cap.getModeCueFraction();
        float pulseBoost = cue * 0.24F;
        int border = argb(alpha * (0.60F + pulseBoost), RIFT_RIM);
        int dim = argb(alpha * 0.24F, VOID_DEEP);
        int active = argb(alpha * (0.76F + pulseBoost),
                cap.getVelocityMode() == TeleportCapability.VelocityMode.CARRY ? RIFT_ACCENT : TIME_DRIFT);

        guiGraphics.m_280509_(x - 1, y - 1, x + 9, y + 8, border);
        guiGraphics.m_280509_(x, y, x + 8, y + 7, dim);
        if (cap.getVelocityMode() == TeleportCapability.VelocityMode.CARRY) {
            guiGraphics.m_280509_(x + 1, y + 3, x + 6, y + 5, active);
            guiGraphics.m_280509_(x + 5, y + 2, x + 7, y + 6, active);
            guiGraphics.m_280509_(x + 4, y + 1, x + 5, y + 2, active);
            guiGraphics.m_280509_(x + 4, y + 6, x + 5, y + 7, active);
        } else {
            guiGraphics.m_280509_(x + 2, y + 2, x + 6, y + 6, active);
        }
    }

    /**
     * Generic vertical meter: the frame and body are always drawn, and the fill is skipped when
     * the clamped fraction is 0. The fill rises from the bottom inset. For example, height 7 with
     * clamped at 0.5 gives a fill height of round(3.5) = 4, drawn from y + 3 to y + 6, so the
     * 1-pixel bottom inset trims one row.
     */
    private static void renderMeterPip(GuiGraphics guiGraphics, int x, int y,
                                       int width, int height, float fraction,
                                       int rgb, float alpha, float pulse) {
        float clamped = Mth.m_14036_(fraction, 0.0F, 1.0F);
        guiGraphics.m_280509_(x - 1, y - 1, x + width + 1, y + height + 1,
                argb(alpha * 0.48F, RIFT_RIM));
        guiGraphics.m_280509_(x, y, x + width, y + height,
                argb(alpha * 0.18F, VOID_DEEP));

        if (clamped <= 0.0F) {
            return;
        }

        int fillHeight = Math.max(1, Math.round(height * clamped));
        int fillY = y + height - fillHeight;
        guiGraphics.m_280509_(x + 1, fillY, x + width - 1, y + height - 1,
                argb(alpha * (0.44F + 0.42F * pulse), rgb));
    }

    /**
     * A 14x8 pip. With no time left it shows three dim steps and returns. Otherwise the steps use
     * the thread colour, and a bottom line fills from the left to round(12 * clamped) pixels, at
     * least 1. Two hot dots mark the right end. Example: clamped at 0.5 gives a 6-pixel line.
     */
    private static void renderChainPip(GuiGraphics guiGraphics, int x, int y,
                                       float fraction, float alpha, float pulse) {
        // A tiny living thread: bright when chain energy is open, dim when spent.
        float clamped = Mth.m_14036_(fraction, 0.0F, 1.0F);
        int width = 14;
        int height = 8;
        float activeAlpha = clamped > 0.0F ? alpha * (0.62F + 0.32F * pulse) : alpha * 0.22F;

        guiGraphics.m_280509_(x - 1, y - 1, x + width + 1, y + height + 1,
                argb(alpha * 0.54F, RIFT_RIM));
        guiGraphics.m_280509_(x, y, x + width, y + height,
                argb(alpha * 0.18F, VOID_DEEP));
        if (clamped <= 0.0F) {
            int idle = argb(alpha * 0.20F, RIFT_ACCENT);
            guiGraphics.m_280509_(x + 2, y + 5, x + 5, y + 6, idle);
            guiGraphics.m_280509_(x + 5, y + 4, x + 8, y + 5, idle);
            guiGraphics.m_280509_(x + 8, y + 3, x + 11, y + 4, idle);
            return;
        }

        int fillWidth = Math.max(1, Math.round((width - 2) * clamped));
        int thread = argb(activeAlpha, CHAIN_GLOW);
        int hot = argb(activeAlpha * 0.95F, CHAIN_HOT);
        guiGraphics.m_280509_(x + 1, y + height - 2, x + 1 + fillWidth, y + height - 1, thread);
        guiGraphics.m_280509_(x + 2, y + 5, x + 5, y + 6, thread);
        guiGraphics.m_280509_(x + 5, y + 4, x + 8, y + 5, thread);
        guiGraphics.m_280509_(x + 8, y + 3, x + 11, y + 4, thread);
        // The live end of the chain glows a hair brighter even as the window decays.
        guiGraphics.m_280509_(x + 10, y + 2, x + 12, y + 3, hot);
        guiGraphics.m_280509_(x + 10, y + 4, x + 12, y + 5, hot);
        // Extra flare in the upper part of the pulse; with the caller's pulse of 0.60 + 0.40 times
        // a 0..1 sine, this happens when the sine is above 0.30.
        if (pulse > 0.72F) {
            guiGraphics.m_280509_(x + 5, y + 2, x + 9, y + 3, argb(activeAlpha * 0.45F, CHAIN_HOT));
        }
    }

    /**
     * Reuses the meter with a fixed pulse of 0.7, which gives a steady fill alpha of 0.734 of
     * alpha. It then adds a chevron whose alpha follows the remaining drift.
     */
    private static void renderDriftPip(GuiGraphics guiGraphics, int x, int y, float fraction, float alpha) {
        renderMeterPip(guiGraphics, x, y, 7, 7, fraction, TIME_DRIFT, alpha, 0.7F);
        if (fraction <= 0.0F) {
            return;
        }

        // Tiny chevron that fades with the remaining drift window.
        int chevron = argb(alpha * Mth.m_14036_(fraction, 0.0F, 1.0F), 0xB9A7FF);
        guiGraphics.m_280509_(x + 4, y + 2, x + 5, y + 3, chevron);
        guiGraphics.m_280509_(x + 3, y + 3, x + 5, y + 4, chevron);
        guiGraphics.m_280509_(x + 2, y + 4, x + 5, y + 5, chevron);
    }

    /**
     * Slots are 8 pixels apart starting at x, one for each index below MAX_PASSENGER_TETHERS. An
     * empty slot draws nothing, but the next slot keeps its place. A slot with less than a quarter
     * of PASSENGER_TETHER_DURATION left switches to the hot colour.
     */
    private static void renderTetherPips(GuiGraphics guiGraphics, TeleportCapability cap,
                                         int x, int y, float alpha, float time) {
        // Four slots, one per tethered passenger; each pip shows that passenger's
        // remaining tether time.
        float pulse = 0.72F + 0.28F * pulse(time, 0.80F);
        for (int i = 0; i < TeleportCapability.MAX_PASSENGER_TETHERS; i++) {
            int slotX = x + i * 8;
            float fraction = cap.getPassengerTetherTicks(i) / (float) TeleportCapability.PASSENGER_TETHER_DURATION;
            boolean active = fraction > 0.0F;
            if (active) {
                float clamped = Mth.m_14036_(fraction, 0.0F, 1.0F);
                boolean expiring = active && clamped < 0.25F;
                int activeRgb = expiring ? CHAIN_HOT : TETHER_GLOW;
                float frameAlpha = alpha * (0.42F + pulse * 0.22F);
                guiGraphics.m_280509_(slotX + 1, y - 3, slotX + 5, y - 2,
                        argb(frameAlpha, activeRgb));
                guiGraphics.m_280509_(slotX, y - 2, slotX + 6, y + 8,
                        argb(frameAlpha, activeRgb));
                guiGraphics.m_280509_(slotX + 1, y - 1, slotX + 5, y + 7,
                        argb(alpha * 0.16F, VOID_DEEP));

                // Fill of up to 8 pixels ending at y + 7. For example, half the tether left gives
                // 4 rows from y + 3, with a 1-pixel highlight on the top row.
                int fillHeight = Math.max(1, Math.round(8 * clamped));
                int fillY = y + 7 - fillHeight;
                guiGraphics.m_280509_(slotX + 1, fillY, slotX + 5, y + 7,
                        argb(alpha * (0.56F + pulse * 0.34F), activeRgb));
                guiGraphics.m_280509_(slotX + 2, fillY, slotX + 4, Math.min(y + 7, fillY + 1),
                        argb(alpha * pulse, CHAIN_HOT));

                if (expiring && pulse > 0.62F) {
                    guiGraphics.m_280509_(slotX, y - 3, slotX + 6, y - 2,
                            argb(alpha * 0.66F, CHAIN_HOT));
                }
            }
        }
    }

    /**
     * Draws in a region anchored 88 pixels from the right and 60 from the bottom. When both
     * windows are open the chain window wins: it sets the fraction, the colours, a faster shimmer
     * and a higher alpha ceiling of 122 against 66. Example: strike only, with strike at 0.5 and
     * shimmer at 0.8, gives alpha (int)(0.5 * 0.8 * 66) = 26, and the rim uses half of that.
     */
    private static void renderStrikeHandCue(GuiGraphics guiGraphics, TeleportCapability cap,
                                            int screenWidth, int screenHeight, float time) {
        float strike = cap.getStrikeWindowTicks() / (float) TeleportCapability.STRIKE_WINDOW_DURATION;
        float chain = cap.getChainWindowTicks() / (float) TeleportCapability.CHAIN_WINDOW_DURATION;
        if (strike <= 0.0F && chain <= 0.0F) {
            return;
        }

        boolean chainActive = chain > 0.0F;
        float cue = chainActive ? chain : strike;
        float shimmer = chainActive
                ? 0.74F + 0.26F * pulse(time, 1.15F)
                : 0.58F + 0.28F * pulse(time, 0.82F);
        int mainRgb = chainActive ? CHAIN_GLOW : STRIKE_GLOW;
        int edgeRgb = chainActive ? CHAIN_HOT : RIFT_ACCENT;
        int alpha = (int) (Mth.m_14036_(cue, 0.0F, 1.0F) * shimmer * (chainActive ? 122.0F : 66.0F));
        int glow = (alpha << 24) | (mainRgb & 0x00FFFFFF);
        int rim = ((alpha / 2) << 24) | (edgeRgb & 0x00FFFFFF);
        int baseX = screenWidth - 88;
        int baseY = screenHeight - 60;

        if (chainActive) {
            // While the chain window is open, draw a stepped link streak near the
            // lower right corner of the screen.
            for (int i = 0; i < 6; i++) {
                // Six 18x2 bars, each 7 pixels right of and 4 pixels above the one before, forming
                // a rising streak.
                int sx = baseX + 24 + i * 7;
                int sy = baseY + 31 - i * 4;
                guiGraphics.m_280509_(sx, sy, sx + 18, sy + 2, glow);
            }
            guiGraphics.m_280509_(baseX + 39, baseY + 11, baseX + 78, baseY + 13, rim);
            guiGraphics.m_280509_(baseX + 28, baseY + 37, baseX + 70, baseY + 39, rim);
            guiGraphics.m_280509_(baseX + 72, baseY + 17, baseX + 75, baseY + 28, glow);
        } else {
            guiGraphics.m_280509_(baseX + 42, baseY + 8, baseX + 74, baseY + 10, glow);
            guiGraphics.m_280509_(baseX + 35, baseY + 15, baseX + 76, baseY + 17, rim);
            guiGraphics.m_280509_(baseX + 24, baseY + 25, baseX + 64, baseY + 27, glow);
        }
    }

    /**
     * Draws only while the chain window is open. Both alphas scale with the remaining fraction,
     * and the opening flare adds extra brightness in the first ticks. The link corners sit at
     * radius r around the screen centre.
     */
    private static void renderChainCrosshairCue(GuiGraphics guiGraphics, TeleportCapability cap,
                                                int screenWidth, int screenHeight, float time) {
        int ticks = cap.getChainWindowTicks();
        if (ticks <= 0) return;

        float fraction = ticks / (float) TeleportCapability.CHAIN_WINDOW_DURATION;
        // Opening pulse covers the first CHAIN_OPEN_PULSE_TICKS of the 40-tick window.
        float openPulse = Mth.m_14036_((ticks - (TeleportCapability.CHAIN_WINDOW_DURATION - CHAIN_OPEN_PULSE_TICKS))
                / (float) CHAIN_OPEN_PULSE_TICKS, 0.0F, 1.0F);
        float breathe = 0.72F + 0.28F * pulse(time, 1.35F);
        // Example: on the first tick, ticks equals CHAIN_WINDOW_DURATION, so the flare term is 7 /
        // 7 = 1 and fraction is 1, giving alpha 128 times breathe. Once ticks fall 7 below the
        // full window the term reaches 0 and the ceiling drops to 52.
        int alpha = (int) ((52.0F + openPulse * 76.0F) * fraction * breathe);
        int hotAlpha = (int) ((36.0F + openPulse * 72.0F) * fraction);
        int color = (alpha << 24) | CHAIN_GLOW;
        int hot = (hotAlpha << 24) | CHAIN_HOT;

        int cx = screenWidth / 2;
        int cy = screenHeight / 2;
        // r is 9 at the peak of the opening flare and 14 after it, because the flare term falls
        // from 1 to 0.
        int r = 9 + Math.round((1.0F - openPulse) * 5.0F);

        // Four chain-link corners close in around the crosshair, with a short timer
        // bar and a "V" prompt underneath.
        guiGraphics.m_280509_(cx - r - 6, cy - r, cx - r, cy - r + 2, color);
        guiGraphics.m_280509_(cx - r, cy - r, cx - r + 2, cy - r + 6, color);
        guiGraphics.m_280509_(cx + r, cy - r, cx + r + 6, cy - r + 2, color);
        guiGraphics.m_280509_(cx + r + 4, cy - r, cx + r + 6, cy - r + 6, color);
        guiGraphics.m_280509_(cx - r - 6, cy + r, cx - r, cy + r + 2, color);
        guiGraphics.m_280509_(cx - r, cy + r - 4, cx - r + 2, cy + r + 2, color);
        guiGraphics.m_280509_(cx + r, cy + r, cx + r + 6, cy + r + 2, color);
        guiGraphics.m_280509_(cx + r + 4, cy + r - 4, cx + r + 6, cy + r + 2, color);

        // The four hot ticks on the axes appear only during the opening flare.
        if (openPulse > 0.0F) {
            guiGraphics.m_280509_(cx - 1, cy - r - 3, cx + 1, cy - r, hot);
            guiGraphics.m_280509_(cx - 1, cy + r + 1, cx + 1, cy + r + 4, hot);
            guiGraphics.m_280509_(cx - r - 3, cy - 1, cx - r, cy + 1, hot);
            guiGraphics.m_280509_(cx + r + 1, cy - 1, cx + r + 4, cy + 1, hot);
        }

        // The timer bar is up to 18 pixels wide and at least 1, inside a 20-pixel backing whose
        // alpha is half the main alpha but never below 10.
        int timerWidth = Math.max(1, Math.round(18.0F * fraction));
        int timerY = cy + r + 7;
        guiGraphics.m_280509_(cx - 10, timerY, cx + 10, timerY + 2, (Math.max(10, alpha / 2) << 24) | VOID_DEEP);
        guiGraphics.m_280509_(cx - 9, timerY, cx - 9 + timerWidth, timerY + 1, color);

        String prompt = "V";
        int promptAlpha = (int) ((42.0F + openPulse * 72.0F) * fraction * breathe);
        // Skips only the prompt when it would be nearly invisible; everything else has already
        // been drawn.
        if (promptAlpha <= 3) return;
        int promptColor = (promptAlpha << 24) | CHAIN_HOT;
        int promptX = cx - Minecraft.m_91087_().f_91062_.m_92895_(prompt) / 2;
        guiGraphics.m_280056_(Minecraft.m_91087_().f_91062_, prompt, promptX, cy + r + 10, promptColor, true);
    }

    /**
     * Draws 23 pixels below the screen centre whenever a passive cue type is set. The panic cue
     * gets a higher alpha ceiling (118 against 92) and a slower shimmer. spread is 11 plus up to
     * 10 as open grows, and open is built from 1 minus the cue fraction, so the shape widens as
     * the cue fraction falls.
     */
    private static void renderPassiveSaveCue(GuiGraphics guiGraphics, TeleportCapability cap,
                                             int screenWidth, int screenHeight, float time) {
        int cueType = cap.getPassiveCueType();
        if (cueType == TeleportCapability.PASSIVE_CUE_NONE) return;

        float fraction = Mth.m_14036_(cap.getPassiveCueFraction(), 0.0F, 1.0F);
        float open = Mth.m_14036_(1.0F - fraction, 0.0F, 0.35F) / 0.35F;
        float shimmer = 0.74F + 0.26F * pulse(time, cueType == TeleportCapability.PASSIVE_CUE_PANIC ? 1.25F : 1.55F);
        int rgb = cueType == TeleportCapability.PASSIVE_CUE_PANIC ? PANIC_GLOW : CHAIN_HOT;
        int alpha = (int) (Mth.m_14036_(fraction * shimmer, 0.0F, 1.0F) * (cueType == TeleportCapability.PASSIVE_CUE_PANIC ? 118.0F : 92.0F));
        int color = (alpha << 24) | (rgb & 0x00FFFFFF);

        int cx = screenWidth / 2;
        int cy = screenHeight / 2 + 23;
        int spread = 11 + Math.round(open * 10.0F);
        // Any set cue type other than reflex takes the shield branch.
        if (cueType == TeleportCapability.PASSIVE_CUE_REFLEX) {
            // Night Reflex: two thin spectral teeth on either side of the crosshair.
            guiGraphics.m_280509_(cx - spread - 14, cy - 1, cx - spread - 2, cy + 1, color);
            guiGraphics.m_280509_(cx - spread - 4, cy - 4, cx - spread - 2, cy + 4, color);
            guiGraphics.m_280509_(cx + spread + 2, cy - 1, cx + spread + 14, cy + 1, color);
            guiGraphics.m_280509_(cx + spread + 2, cy - 4, cx + spread + 4, cy + 4, color);
        } else {
            // Panic Reflex: a compact shield cross that widens as the cue plays out.
            guiGraphics.m_280509_(cx - spread, cy - 2, cx + spread, cy + 2, color);
            guiGraphics.m_280509_(cx - 2, cy - 9, cx + 2, cy + 9, color);
            guiGraphics.m_280509_(cx - 7, cy - 7, cx + 7, cy - 5, color);
            guiGraphics.m_280509_(cx - 7, cy + 5, cx + 7, cy + 7, color);
        }
    }

    /**
     * Runs only while void phasing. Strength is the phase fraction, but at least 0.32 while the
     * foyer is active. Every alpha here is scaled by it, reaching at most 30 for the edges and 36
     * for the lines.
     */
    private static void renderVoidPhaseScreenCue(GuiGraphics guiGraphics, TeleportCapability cap,
                                                 int screenWidth, int screenHeight, float time) {
        if (!cap.isVoidPhasing()) return;

        float phase = cap.getVoidPhaseFraction();
        float activeBase = cap.isVoidFoyerActive() ? 0.32F : 0.0F;
        float strength = Math.max(Mth.m_14036_(phase, 0.0F, 1.0F), activeBase);
        float pulse = 0.55F + 0.45F * pulse(time, 1.18F);
        int edgeAlpha = (int) (strength * (12.0F + pulse * 18.0F));
        int lineAlpha = (int) (strength * (12.0F + pulse * 24.0F));
        int edge = (edgeAlpha << 24) | VOID_PHASE_DEEP;
        int line = (lineAlpha << 24) | VOID_PHASE_GLOW;

        int cx = screenWidth / 2;
        int cy = screenHeight / 2;
        // Anchor for the pair of low lines and their flares, 96 pixels above the bottom of the
        // screen.
        int bodyY = screenHeight - 96;

        // Faint side edges, short lines above and below the crosshair, and a pair of
        // lines low on the screen that flare on the pulse peak.
        guiGraphics.m_280509_(0, 0, 3, screenHeight, edge);
        guiGraphics.m_280509_(screenWidth - 3, 0, screenWidth, screenHeight, edge);
        guiGraphics.m_280509_(cx - 30, bodyY, cx - 10, bodyY + 2, line);
        guiGraphics.m_280509_(cx + 10, bodyY, cx + 30, bodyY + 2, line);
        guiGraphics.m_280509_(cx - 1, cy - 20, cx + 1, cy - 11, line);
        guiGraphics.m_280509_(cx - 1, cy + 11, cx + 1, cy + 20, line);
        // Flares only near the top of the pulse, which here spans 0.55 to 1.0.
        if (pulse > 0.72F) {
            int hot = ((lineAlpha / 2) << 24) | 0xD8B4FF;
            guiGraphics.m_280509_(cx - 16, bodyY + 6, cx - 4, bodyY + 7, hot);
            guiGraphics.m_280509_(cx + 4, bodyY + 6, cx + 16, bodyY + 7, hot);
        }
    }

    /**
     * Blends each 8-bit channel separately and truncates the result. With clamped at 0.5, a
     * channel going from 16 to 48 becomes 32. The result has no alpha byte.
     */
    private static int blendRgb(int from, int to, float t) {
        float clamped = Mth.m_14036_(t, 0.0F, 1.0F);
        int r = (int) (((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * clamped);
        int g = (int) (((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * clamped);
        int b = (int) ((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * clamped);
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Maps a sine onto 0..1; speed scales radians per unit of time, so a speed of 1.0 completes a
     * cycle every 2π units, about 6.3 ticks.
     */
    private static float pulse(float time, float speed) {
        return 0.5F + 0.5F * (float) Math.sin(time * speed);
    }

    /**
     * Packs a float alpha into the top byte; an alpha of 0.5 becomes (int) 127.5 = 127. The RGB
     * argument is masked, so any alpha already in it is dropped.
     */
    private static int argb(float alpha, int rgb) {
        int a = (int) (Mth.m_14036_(alpha, 0.0F, 1.0F) * 255.0F);
        return (a << 24) | (rgb & 0x00FFFFFF);
    }
}
