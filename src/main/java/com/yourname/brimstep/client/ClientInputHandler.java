/*
 * Turns key presses into intent packets for the server each client tick, and shows predicted
 * departure effects so a blink feels immediate. Each packet carries a number from nextIntentNonce
 * that keeps rising during a session. Blink and the Spatial Barrage tap share
 * lastLocalSpatialIntentTick, so neither can fire within CLIENT_SPATIAL_SETTLE_TICKS of the other.
 * The combat key is read as a held state across ticks (press tick, armed flag, previous state)
 * rather than as clicks. That state is cleared whenever there is no player or a screen is open.
 */
package com.yourname.brimstep.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.yourname.brimstep.capability.TeleportCapability;
import com.yourname.brimstep.capability.TeleportCapabilityProvider;
import com.yourname.brimstep.network.ModNetworking;
import com.yourname.brimstep.network.ServerboundBrimstepIntentPacket;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "brimstep", value = Dist.CLIENT)
public class ClientInputHandler {

    /**
     * Ray length for the block pick that picks a blink target.
     */
    private static final double FARSTEP_BLOCK_TARGET_RANGE = 128.0D;
    /**
     * With no block hit, the blink distance is 24 plus horizontal speed times 25, capped at 42.
     */
    private static final double AIR_BLINK_BASE_RANGE = 24.0D;
    private static final double AIR_BLINK_MAX_RANGE = 42.0D;
    private static final double AIR_BLINK_SPEED_SCALE = 25.0D;
    /**
     * Smallest gap in game ticks between two spatial intents, whether blink, drift or barrage.
     */
    private static final long CLIENT_SPATIAL_SETTLE_TICKS = 3L;
    // Ticks the combat key must be held before a riposte is armed.
    private static final long COMBAT_HOLD_ARM_TICKS = 5L;
    /**
     * Last nonce handed out; nextIntentNonce raises it to at least the current game time.
     */
    private static int nextIntentNonce = 0;
    /**
     * Starts far in the past so the first intent always passes the settle check: 0 - (-999) is at
     * least 3.
     */
    private static long lastLocalSpatialIntentTick = -999L;
    /**
     * Combat key state from the previous tick, used to find press and release edges.
     */
    private static boolean combatWasDown = false;
    /**
     * Game tick when the current combat hold began, or -1 when no hold is being tracked.
     */
    private static long combatPressTick = -1L;
    /**
     * Set once riposteArm has been sent for this hold, so the arm packet goes out once and release
     * sends a cancel instead of a barrage.
     */
    private static boolean riposteArmSent = false;

    public static final KeyMapping BLINK_KEY = new KeyMapping(
            "key.brimstep.blink", InputConstants.Type.KEYSYM, InputConstants.KEY_V, "key.categories.brimstep");
    public static final KeyMapping MODE_KEY = new KeyMapping(
            "key.brimstep.mode", InputConstants.Type.KEYSYM, InputConstants.KEY_K, "key.categories.brimstep");
    // Tap to send Spatial Barrage, hold to arm Riposte.
    public static final KeyMapping COMBAT_KEY = new KeyMapping(
            "key.brimstep.combat", InputConstants.Type.KEYSYM, InputConstants.KEY_B, "key.categories.brimstep");
    public static final KeyMapping VOID_PHASE_KEY = new KeyMapping(
            "key.brimstep.void_phase", InputConstants.Type.KEYSYM, InputConstants.KEY_U, "key.categories.brimstep");

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once a tick, in the END phase only; the START event is ignored.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            resetCombatHoldState();
            return;
        }
        if (mc.screen != null) {
            // A riposte armed before a screen opened is cancelled, and the reset below means the
            // key still being held after the screen closes counts as a new press.
            cancelArmedRiposteIfNeeded(mc);
            resetCombatHoldState();
            return;
        }

        while (MODE_KEY.consumeClick()) {
            ModNetworking.INSTANCE.sendToServer(ServerboundBrimstepIntentPacket.toggleMode(nextIntentNonce(mc)));
        }

        handleCombatKey(mc);
        handleVoidPhaseKey(mc);

        while (BLINK_KEY.consumeClick()) {
            long currentClientTick = mc.level == null ? 0L : mc.level.getGameTime();
            // This returns from the whole tick, not just the loop, so any clicks still queued wait
            // for a later tick. After a blink at tick 100, a second queued click fails here (0 <
            // 3) and can fire at tick 103 at the earliest.
            if (currentClientTick - lastLocalSpatialIntentTick < CLIENT_SPATIAL_SETTLE_TICKS) return;

            // Inside the void foyer, blink sends the player's own position as the target.
            if (playerInVoidFoyer(mc)) {
                ModNetworking.INSTANCE.sendToServer(ServerboundBrimstepIntentPacket.blink(
                        nextIntentNonce(mc), mc.player.position()));
                lastLocalSpatialIntentTick = currentClientTick;
                return;
            }

            // Holding a map opens the map slip screen instead of blinking.
            ItemStack mainHand = mc.player.getMainHandItem();
            ItemStack offHand = mc.player.getOffhandItem();
            ItemStack mapStack = mainHand.getItem() instanceof MapItem ? mainHand
                    : offHand.getItem() instanceof MapItem ? offHand : null;
            // Opening the map screen leaves the settle tick unchanged.
            if (mapStack != null) {
                mc.setScreen(new MapSlipScreen(mapStack));
                return;
            }

            // Sneaking sends Paradox Drift back to the last blink start; otherwise
            // decide which departure effect to predict on the client.
            boolean[] sentSpecialIntent = {false};
            boolean[] shouldPredictBlink = {false};
            boolean[] shouldPredictChain = {false};
            mc.player.getCapability(TeleportCapabilityProvider.TELEPORT_CAP).ifPresent(cap -> {
                if (cap.isUnlocked() && mc.player.isShiftKeyDown()) {
                    Vec3 startPos = cap.getLastBlinkStartPos();
                    // Only predict the drift effect shortly after the last blink.
                    if (cap.getTicksSinceLastBlink() <= TeleportCapability.DRIFT_WINDOW_DURATION) {
                        ClientFovHandler.triggerBlinkFOV();
                        BrimstepBamfFx.spawnPredictedDriftDeparture(mc.player.position(), startPos);
                    }
                    // The drift intent is sent whatever the drift window says; only the predicted
                    // effect and FOV kick depend on it.
                    ModNetworking.INSTANCE.sendToServer(ServerboundBrimstepIntentPacket.paradoxDrift(
                            nextIntentNonce(mc), startPos));
                    lastLocalSpatialIntentTick = currentClientTick;
                    sentSpecialIntent[0] = true;
                } else if (cap.isUnlocked() && cap.getChainWindowTicks() > 0) {
                    ClientFovHandler.triggerBlinkFOV();
                    shouldPredictChain[0] = true;
                } else if (cap.isUnlocked() && cap.getFatigue() + TeleportCapability.COST_BLINK <= TeleportCapability.MAX_FATIGUE) {
                    ClientFovHandler.triggerBlinkFOV();
                    shouldPredictBlink[0] = true;
                }
            });
            if (sentSpecialIntent[0]) {
                return;
            }

            Vec3 lookVec = mc.player.getLookAngle();
            // Picks without fluids and with partial tick 0, so the ray stops at solid blocks up to
            // 128 blocks away.
            HitResult farPick = mc.player.pick(FARSTEP_BLOCK_TARGET_RANGE, 0.0F, false);
            Vec3 targetRequest;
            if (farPick.getType() == HitResult.Type.BLOCK) {
                targetRequest = farPick.getLocation();
            } else {
                Vec3 currentVelocity = mc.player.getDeltaMovement();
                // Only horizontal speed sets the range. For example, 0.4 blocks per tick gives 24
                // + 10 = 34, while 0.8 gives 44, which is clamped to 42.
                double horizontalSpeed = Math.sqrt(currentVelocity.x * currentVelocity.x + currentVelocity.z * currentVelocity.z);
                double dynamicDistance = AIR_BLINK_BASE_RANGE + horizontalSpeed * AIR_BLINK_SPEED_SCALE;
                dynamicDistance = Math.min(AIR_BLINK_MAX_RANGE, dynamicDistance);
                targetRequest = mc.player.getEyePosition().add(lookVec.scale(dynamicDistance));
            }

            if (shouldPredictBlink[0]) {
                // The predicted effect uses full 3D speed, unlike the range above.
                float speed = (float) mc.player.getDeltaMovement().length();
                BrimstepBamfFx.spawnPredictedDeparture(mc.player.position(), targetRequest, speed);
            } else if (shouldPredictChain[0]) {
                BrimstepBamfFx.spawnPredictedChainDeparture(mc.player.position(), targetRequest);
            }
            ModNetworking.INSTANCE.sendToServer(ServerboundBrimstepIntentPacket.blink(nextIntentNonce(mc), targetRequest));
            lastLocalSpatialIntentTick = currentClientTick;
        }
    }

    /**
     * Raises the counter to the game time if it is behind, then returns it plus one. For example,
     * with the counter at 5 and game time 1000, it returns 1001, and a second call in the same
     * tick returns 1002. Game time is capped at Integer.MAX_VALUE - 1024 before the int cast, so
     * the seed cannot overflow.
     */
    public static int nextIntentNonce(Minecraft mc) {
        if (mc != null && mc.level != null) {
            long gameTime = mc.level.getGameTime();
            int gameTimeSeed = gameTime >= Integer.MAX_VALUE - 1024L ? Integer.MAX_VALUE - 1024 : (int) gameTime;
            if (nextIntentNonce < gameTimeSeed) {
                nextIntentNonce = gameTimeSeed;
            }
        }
        // Wraps before the increment can pass Integer.MAX_VALUE, so the result restarts at 2.
        if (nextIntentNonce >= Integer.MAX_VALUE - 1) {
            nextIntentNonce = 1;
        }
        return ++nextIntentNonce;
    }

    private static void handleCombatKey(Minecraft mc) {
        long currentClientTick = mc.level == null ? 0L : mc.level.getGameTime();
        boolean combatDown = COMBAT_KEY.isDown();
        // Queued clicks are dropped each tick, so presses made while ignored never pile up.
        while (COMBAT_KEY.consumeClick()) {
            // Drain queued clicks; only the held state is used.
        }

        if (combatDown && !combatWasDown) {
            combatPressTick = currentClientTick;
            riposteArmSent = false;
        }

        // With COMBAT_HOLD_ARM_TICKS at 5, a press at tick 200 arms at tick 205, if the player is
        // unlocked by then.
        if (combatDown && !riposteArmSent && combatPressTick >= 0L
                && currentClientTick - combatPressTick >= COMBAT_HOLD_ARM_TICKS
                && playerHasBrimstep(mc)) {
            ModNetworking.INSTANCE.sendToServer(ServerboundBrimstepIntentPacket.riposteArm(
                    nextIntentNonce(mc)));
            riposteArmSent = true;
        }

        // On release, an armed hold sends a cancel. A shorter tap sends Spatial Barrage only if
        // the shared settle gap has passed since the last spatial intent.
        if (!combatDown && combatWasDown) {
            if (riposteArmSent) {
                ModNetworking.INSTANCE.sendToServer(ServerboundBrimstepIntentPacket.riposteCancel(
                        nextIntentNonce(mc)));
            } else if (currentClientTick - lastLocalSpatialIntentTick >= CLIENT_SPATIAL_SETTLE_TICKS
                    && playerHasBrimstep(mc)) {
                ModNetworking.INSTANCE.sendToServer(ServerboundBrimstepIntentPacket.spatialBarrage(
                        nextIntentNonce(mc)));
                lastLocalSpatialIntentTick = currentClientTick;
            }
            resetCombatHoldState();
        }
        // Overwrites the false set by resetCombatHoldState with the live key state, which is false
        // on release anyway.
        combatWasDown = combatDown;
    }

    /**
     * False when the capability is absent as well as when it is locked.
     */
    private static boolean playerHasBrimstep(Minecraft mc) {
        boolean[] unlocked = {false};
        if (mc.player != null) {
            mc.player.getCapability(TeleportCapabilityProvider.TELEPORT_CAP)
                    .ifPresent(cap -> unlocked[0] = cap.isUnlocked());
        }
        return unlocked[0];
    }

    /**
     * False when the capability is absent.
     */
    private static boolean playerInVoidFoyer(Minecraft mc) {
        boolean[] active = {false};
        if (mc.player != null) {
            mc.player.getCapability(TeleportCapabilityProvider.TELEPORT_CAP)
                    .ifPresent(cap -> active[0] = cap.isVoidFoyerActive());
        }
        return active[0];
    }

    private static void handleVoidPhaseKey(Minecraft mc) {
        // Clicks are drained even when locked, so they cannot fire later once unlocked.
        while (VOID_PHASE_KEY.consumeClick()) {
            if (playerHasBrimstep(mc)) {
                ModNetworking.INSTANCE.sendToServer(ServerboundBrimstepIntentPacket.voidFoyerToggle(
                        nextIntentNonce(mc)));
            }
        }
    }

    private static void cancelArmedRiposteIfNeeded(Minecraft mc) {
        if (riposteArmSent && mc.player != null) {
            ModNetworking.INSTANCE.sendToServer(ServerboundBrimstepIntentPacket.riposteCancel(
                    nextIntentNonce(mc)));
        }
    }

    private static void resetCombatHoldState() {
        combatWasDown = false;
        combatPressTick = -1L;
        riposteArmSent = false;
    }

    // Keybinds are registered on the MOD event bus.
    @Mod.EventBusSubscriber(modid = "brimstep", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ModBusRegister {
        @SubscribeEvent
        public static void onKeyRegister(RegisterKeyMappingsEvent event) {
            event.register(BLINK_KEY);
            event.register(MODE_KEY);
            event.register(COMBAT_KEY);
            event.register(VOID_PHASE_KEY);
        }
    }
}
