package com.yourname.brimstep.capability;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.Vec3;

/**
 * Per-player capability data for Brimstep.
 *
 * ── Dimensional Fatigue ──────────────────────────────────────────────────────
 *   A 0–100 strain gauge.
 *   • Every ability contributes fatigue.
 *   • Fatigue decays automatically after a grace period (FATIGUE_DECAY_DELAY
 *     ticks of not using abilities).
 *   • At OVERLOAD the player enters Spatial Fracture Recovery:
 *     - 300 ticks of forced recovery (no abilities, fatigue decays no lower than 70).
 *
 * ── Cooldown Weight ───────────────────────────────────────────────────────────
 *   High-cost abilities carry long cooldowns so they cannot be spammed.
 *     BLINK                3 t  (0.15 s)
 *     MARKED_STRIKE        60 t (3 s)
 *     SINGULARITY_BARRAGE  200 t (10 s)
 *
 * ── Active Sequence ───────────────────────────────────────────────────────────
 *   Tracks which phase of a multi-packet sequence is in progress server-side.
 *
 *   Phase values:  -1 = none active
 *                   0 = blink executed, awaiting mark hit or expiry
 *                   1 = strike executed, awaiting chain step or barrage
 *
 * ── Per-Player Cues ───────────────────────────────────────────────────────────
 *   Passive cues are server-authoritative state that the client only renders.
 *
 * ── Passenger Tethers ────────────────────────────────────────────────────────
 *   Up to MAX_PASSENGER_TETHERS targets can bind independently.
 *   Each tether expires after PASSENGER_TETHER_DURATION ticks (10 s).
 */
public class TeleportCapability {

    /** Velocity delivered on teleport. */
    public enum VelocityMode {
        /** Carry flat horizontal look-momentum. */
        CARRY,
        /** Zero horizontal velocity — clean stop. */
        CANCEL
    }

    // ── Fatigue constants ─────────────────────────────────────────────────────
    /** Hard cap — overload fires at this value. */
    public static final int MAX_FATIGUE            = 100;
    /** Base fatigue drained per regen interval when idle. */
    public static final int FATIGUE_REGEN          = 1;
    /** Interval in ticks between idle fatigue regen steps. */
    public static final int FATIGUE_REGEN_INTERVAL = 4;  // ≈0.2 s
    /**
     * Grace period (ticks) after spending fatigue before it starts regenerating.
     */
    public static final int FATIGUE_DECAY_DELAY    = 40;  // 2 s

    // ── Per-ability fatigue costs ─────────────────────────────────────────────
    /** Blink fatigue cost. */
    public static final int COST_BLINK             = 4;
    /** Sprint Drift fatigue cost. */
    public static final int COST_DRIFT             = 10;
    /** Atlas Slip fatigue cost. */
    public static final int COST_ATLAS_SLIP        = 8;
    /**
     * Marked Strike — collapse burst. Three hits = 18 fatigue.
     */
    public static final int COST_STRIKE            = 6;
    /**
     * Flat fatigue cost of each chain hop.
     */
    public static final int COST_CHAIN_BASE        = 5;
    /** Singularity Barrage (ulti). */
    public static final int COST_BARRAGE           = 12;
    /** Riposte Fold fatigue cost. */
    public static final int COST_RIPOSTE_FOLD      = 10;
    /** Night Reflex fatigue cost. */
    public static final int COST_NIGHT_REFLEX      = 8;
    /**
     * Panic eats a large instability chunk.
     */
    public static final int COST_PANIC_AUTO        = 18;
    /** Background maintenance cost for Smoke Veil. */
    public static final int COST_SMOKE_VEIL        = 2;
    /** Travel tether maintenance cost. */
    public static final int COST_PASSENGER         = 3;
    /** Hostile passenger tether cost. */
    public static final int COST_HOSTILE_PASSENGER = 5;
    /** Base fatigue cost to enter the Void Foyer. */
    public static final int COST_VOID_FOYER_ENTER  = 18;
    /** Fatigue cost to leave the Void Foyer. */
    public static final int COST_VOID_FOYER_EXIT   = 12;
    /** Extra entry cost per captured entity. */
    public static final int COST_VOID_FOYER_CAPTURE = 4;
    /** Length of a foyer crossing transition in ticks. */
    public static final int VOID_FOYER_CROSSING_TICKS = 8;
    /** Tick interval between foyer crack pulses. */
    public static final int FOYER_CRACK_PULSE_INTERVAL = 15;
    /** Maximum number of entities that can be captured into the foyer. */
    public static final int MAX_FOYER_CAPTURES = 1;
    /** Flight speed used inside the foyer. */
    public static final float FOYER_FLIGHT_SPEED = 0.03f;
    /** Void Phase start cost. */
    public static final int COST_VOID_PHASE_START  = 18;
    /** Legacy drain tuning; Void Phase no longer drains. */
    public static final int COST_VOID_PHASE_DRAIN  = 0;
    /**
     * Per-passenger tether duration in ticks (10 s).
     * Each tethered passenger expires independently after this many ticks.
     */
    public static final int PASSENGER_TETHER_DURATION     = 200;
    /** Maximum passengers that can be bound simultaneously. */
    public static final int MAX_PASSENGER_TETHERS         = 4;
    /** Maximum distance a bound passenger can be before the tether stretches out. */
    public static final double PASSENGER_TETHER_STRETCH_RANGE = 20.0D;
    /**
     * Squared stretch range (20 × 20 = 400), so callers can compare it against squared distances
     * without taking a square root.
     */
    public static final double PASSENGER_TETHER_STRETCH_RANGE_SQ = PASSENGER_TETHER_STRETCH_RANGE * PASSENGER_TETHER_STRETCH_RANGE;

    // ── Cooldowns (ticks) ─────────────────────────────────────────────────────
    /**
     * Blink cooldown.
     */
    public static final int CD_BLINK               = 3;          // 0.15 s
    public static final int CD_STRIKE              = 60;         // 3 s
    public static final int CD_BARRAGE             = 200;        // 10 s
    public static final int CD_PANIC               = 300;        // 15 s
    public static final int CD_NIGHT_REFLEX        = 160;        // 8 s
    /** Cooldown after Void Phase / foyer exit. */
    public static final int CD_VOID_PHASE          = 60;         // 3 s

    // ── Chain limits ──────────────────────────────────────────────────────────
    /**
     * Hard cap on chain hops.
     */
    public static final int CHAIN_MAX_HOPS         = 5;

    // ── Overload recovery ─────────────────────────────────────────────────────
    /** Ticks of forced recovery after hitting 100% fatigue (15 s). */
    public static final int OVERLOAD_DURATION          = 300;
    /** Blindness duration applied when overload fires (ticks). */
    public static final int OVERLOAD_BLINDNESS_DURATION = 100;
    /**
     * Ticks of spatial fracture started when overload fires.
     */
    public static final int SPATIAL_FRACTURE_DURATION  = 420;
    /**
     * Fatigue level fatigue cannot decay below while the player is overloaded.
     */
    public static final int OVERLOAD_RECOVERY_FATIGUE  = 70;

    // ── Contextual window durations ───────────────────────────────────────────
    /**
     * Sprint Drift window duration.
     */
    public static final int DRIFT_WINDOW_DURATION  = 100;    // 5 s
    /** How long after Blink the player has to trigger Marked Strike. */
    public static final int STRIKE_WINDOW_DURATION = 30;   // 1.5 s
    /**
     * How long after Strike the player has to trigger the Chain Step.
     */
    public static final int CHAIN_WINDOW_DURATION  = 40;   // 2 s

    // ── Spatial Fracture side-effects ─────────────────────────────────────────
    public static final float  SPATIAL_FRACTURE_HEAL_MULTIPLIER = 0.25f;

    /**
     * Only REFLEX (1) and PANIC (2) are ever kept with a running timer. Any other type is reset to
     * NONE by triggerPassiveCue and on load.
     */
    public static final int PASSIVE_CUE_NONE    = 0;
    public static final int PASSIVE_CUE_REFLEX  = 1;
    public static final int PASSIVE_CUE_PANIC   = 2;
    /**
     * Cue lengths in ticks. They are also the divisors for getPassiveCueFraction and
     * getModeCueFraction.
     */
    public static final int PASSIVE_CUE_DURATION = 24;
    public static final int MODE_CUE_DURATION = 36;

    /** Riposte Fold defence-mode guard window. */
    public static final int RIPOSTE_GUARD_DURATION = 200;
    /** Delay before the counter-blink returns to the stored position. */
    public static final int RIPOSTE_RETURN_DELAY = 8;

    // ══ Void Phase ═══════════════════════════════════════════════════════════

    /** Legacy alias of the foyer crossing length. */
    public static final int VOID_PHASE_DURATION          = VOID_FOYER_CROSSING_TICKS;
    /** Legacy alias of the foyer crack pulse interval. */
    public static final int VOID_PHASE_DRAIN_INTERVAL       = FOYER_CRACK_PULSE_INTERVAL;

    // =========================================================================

    private boolean capabilitiesUnlocked = false;

    // ── Fatigue state ─────────────────────────────────────────────────────────
    private int dimensionalFatigue = 0;
    /**
     * Counts ticks toward the next regen step. It is reset whenever positive fatigue is added or
     * overload fires.
     */
    private int fatigueRegenTicker = 0;
    /**
     * Grace ticks left before regen may start. It only counts down on ticks where regen is
     * otherwise allowed.
     */
    private int fatigueDecayDelay  = 0;

    // ── Cooldown counters (ticks remaining) ──────────────────────────────────
    private int blinkCooldown   = 0;
    private int strikeCooldown  = 0;
    private int barrageCooldown = 0;
    private int panicCooldown   = 0;
    private int nightReflexCooldown = 0;
    private int passiveCueType = PASSIVE_CUE_NONE;
    private int passiveCueTicks = 0;
    private int modeCueTicks = 0;
    private int riposteGuardTicks = 0;
    private boolean riposteReturnPending = false;
    /**
     * Counts down only while riposteReturnPending is set.
     */
    private int riposteReturnTicks = 0;
    private double riposteReturnX = 0.0D;
    private double riposteReturnY = 0.0D;
    private double riposteReturnZ = 0.0D;

    // ── Void Phase state ──────────────────────────────────────────────────────
    private boolean voidFoyerActive         = false;
    /**
     * Ticks left in the current foyer crossing, 0..VOID_FOYER_CROSSING_TICKS. It is set on both
     * entry and exit.
     */
    private int     voidFoyerCrossingTicks  = 0;
    /**
     * While false, the saved flight fields hold their defaults rather than a captured state.
     */
    private boolean foyerAbilitySnapshotValid = false;
    private boolean foyerSavedMayfly        = false;
    private boolean foyerSavedFlying        = false;
    /**
     * 0.05f is the fallback speed, restored on clear and on load when no speed is stored.
     */
    private float   foyerSavedFlyingSpeed   = 0.05f;
    private int     voidPhaseCooldown       = 0;

    // ── Overload / recovery ───────────────────────────────────────────────────
    private int overloadTicks        = 0;   // > 0 = overload window still active
    /**
     * Starts longer than overload (420 vs 300 ticks), so fracture keeps running for 120 ticks
     * after overload ends.
     */
    private int spatialFractureTicks = 0;   // > 0 = still in heal-reduction recovery

    // ── Chain tracking ────────────────────────────────────────────────────────
    private int  chainCount            = 0;
    private int  barrageTicksLeft      = 0;
    /**
     * Parallel arrays. Slot i's UUID pairs with passengerTetherTicks[i], and a slot is live only
     * when the UUID is set and its ticks are above zero.
     */
    private final java.util.UUID[] boundPassengerUUIDs = new java.util.UUID[MAX_PASSENGER_TETHERS];
    private final int[] passengerTetherTicks = new int[MAX_PASSENGER_TETHERS];
    /**
     * Add and remove keep this packed from index 0.
     */
    private final java.util.UUID[] capturedFoyerEntityUUIDs = new java.util.UUID[MAX_FOYER_CAPTURES];

    // ── Velocity mode ─────────────────────────────────────────────────────────
    /** Active Atlas mode. */
    private VelocityMode velocityMode = VelocityMode.CANCEL;

    // ── Toggle spells ─────────────────────────────────────────────────────────
    /** Night Reflex toggle, on by default. */
    private boolean nightReflexEnabled    = true;
    /** Shadow Camo toggle, off by default. */
    private boolean shadowCamoEnabled     = false;
    /** Dimensional Echo toggle, on by default. */
    private boolean dimensionalEchoEnabled = true;
    /** Smoke Veil toggle, on by default. */
    private boolean smokeVeilEnabled      = true;
    /** Auto-panic toggle, on by default. */
    private boolean panicAutoEnabled      = true;

    // ── Active multi-packet sequence ─────────────────────────────────────────
    /**
     * -1 none · 0 post-blink window · 1 post-strike window.
     */
    private int activeSequencePhase = -1;

    // ── Contextual window deadlines ───────────────────────────────────────────
    private int strikeWindowTicks = 0;
    private int chainWindowTicks = 0;
    private java.util.UUID lastStrikeTargetUUID = null;

    // ── Blink tracking ────────────────────────────────────────────────────────
    /**
     * Ticks since the player last blinked, capped at 999.
     * 999 = never blinked.
     */
    private int ticksSinceLastBlink = 999;

    /**
     * Position from which the most recent Blink was <em>cast</em>.
     */
    private double lastBlinkStartX = 0.0d;
    private double lastBlinkStartY = 0.0d;
    private double lastBlinkStartZ = 0.0d;

    // =========================================================================
    // Getters / setters — tick-advancing state
    // =========================================================================

    /** Ticks since the most recent Blink cast; see {@link #ticksSinceLastBlink} for semantics. */
    public int getTicksSinceLastBlink() { return ticksSinceLastBlink; }
    /**
     * No clamp here. tick() only increments values below 999, so 999 stays the saturation point.
     */
    public void setTicksSinceLastBlink(int v) { this.ticksSinceLastBlink = v; }

    /**
     * Player position at the moment of the most recent Blink cast; (0,0,0) if none is stored.
     */
    public Vec3 getLastBlinkStartPos() { return new Vec3(lastBlinkStartX, lastBlinkStartY, lastBlinkStartZ); }
    public void setLastBlinkStartPos(Vec3 pos) {
        this.lastBlinkStartX = pos.f_82479_;
        this.lastBlinkStartY = pos.f_82480_;
        this.lastBlinkStartZ = pos.f_82481_;
    }

    public boolean isUnlocked()           { return capabilitiesUnlocked; }
    public void setUnlocked(boolean unlocked) { this.capabilitiesUnlocked = unlocked; }

    // ── Fatigue ───────────────────────────────────────────────────────────────

    public int  getFatigue()              { return dimensionalFatigue; }

    /**
     * True if the player is allowed to start an ability without
     * pushing fatigue past the overload cap.
     */
    public boolean canUseAbility(int fatigueCost) {
        // All three must hold: unlocked, not inside the overload window, and the cost fits under
        // the cap.
        return isUnlocked() && !isOverloaded() && !wouldOverload(fatigueCost);
    }

    /** True if adding {@code fatigueCost} would exceed the hard cap. */
    public boolean wouldOverload(int fatigueCost) {
        // Landing exactly on MAX_FATIGUE is allowed; only going past it counts. For example, 96 +
        // 4 = 100 passes and 97 + 4 = 101 fails.
        return dimensionalFatigue + fatigueCost > MAX_FATIGUE;
    }

    /** Add fatigue from an ability use. Restarts the decay delay. */
    public int addFatigue(int amount) {
        // Clamped at the cap. Reaching 100 here does not start overload; only triggerOverload
        // does.
        dimensionalFatigue = Math.min(MAX_FATIGUE, dimensionalFatigue + amount);
        // Only a positive amount restarts the grace period and regen counter. Adding 0 leaves an
        // ongoing regen untouched.
        if (amount > 0) {
            fatigueDecayDelay = FATIGUE_DECAY_DELAY;
            fatigueRegenTicker = 0;
        }
        return dimensionalFatigue;
    }

    /**
     * Force fatigue to an exact value, bypassing the decay-delay restart.
     */
    public void setFatigue(int f)         {
        // Clamped to 0..MAX_FATIGUE. The grace period and regen ticker are left as they are.
        dimensionalFatigue = Math.max(0, Math.min(MAX_FATIGUE, f));
    }

    public boolean isOverloaded() { return overloadTicks > 0; }
    public int  getOverloadTicks()         { return overloadTicks; }
    /**
     * Negative input is stored as 0, which ends overload.
     */
    public void setOverloadTicks(int t)    { overloadTicks = Math.max(0, t); }

    public int  getSpatialFractureTicks()         { return spatialFractureTicks; }
    public void setSpatialFractureTicks(int t)
        { spatialFractureTicks = Math.max(0, t); }

    // ── Spatial Fracture ──────────────────────────────────────────────────────
    public boolean hasSpatialFracture()      { return spatialFractureTicks > 0; }

    /** Call when instability maxes out — hard-caps fatigue and starts both timers. */
    public void triggerOverload() {
        // Fatigue is pinned to the cap. tick() then lowers it by 1 per tick down to
        // OVERLOAD_RECOVERY_FATIGUE.
        dimensionalFatigue     = MAX_FATIGUE;
        // With both regen counters zeroed, regen after overload starts without any leftover grace
        // period.
        fatigueDecayDelay      = 0;
        fatigueRegenTicker     = 0;
        overloadTicks          = OVERLOAD_DURATION;
        spatialFractureTicks   = SPATIAL_FRACTURE_DURATION;
        // Windows, phase and chain are reset so none of them blocks regen after overload and no
        // combo carries through it.
        strikeWindowTicks = 0;
        chainWindowTicks = 0;
        activeSequencePhase = -1;
        chainCount             = 0;
        clearPassenger();
        clearRiposteState();
        // Leaves the foyer without starting the Void Phase cooldown.
        stopVoidPhase(false);
    }

    // ── Per-tick update ──────────────────────────────────────────────────────

    public void tick() {
        // ── Fatigue update ────────────────────────────────────────────────────
        if (overloadTicks > 0) {
            // Overload is active: decrement, and floor fatigue at the recovery level.
            overloadTicks--;
            // Fatigue drops by at most 1 per tick and never below 70, so from 100 the floor is
            // reached after 30 of the 300 ticks. Fatigue already at or below 70 is left unchanged,
            // and regen is skipped for the whole window.
            if (dimensionalFatigue > OVERLOAD_RECOVERY_FATIGUE) {
                dimensionalFatigue = Math.max(OVERLOAD_RECOVERY_FATIGUE, dimensionalFatigue - 1);
            }
            // Fall through to skip regen — fatigue is floored.
        } else if (activeSequencePhase < 0
            && strikeWindowTicks <= 0
            && chainWindowTicks <= 0
                && !voidFoyerActive
            && dimensionalFatigue > 0) {
             // Grace period after last use, then gradual regen.
             if (fatigueDecayDelay > 0) {
                 // This branch runs only with no sequence phase or window open, outside the foyer
                 // and with fatigue above zero. Otherwise the grace countdown pauses too.
                 fatigueDecayDelay--;
             } else {
            // After grace, 1 fatigue every 4 ticks. For example, from 40 fatigue with no activity
            // it takes 40 grace ticks plus 40 × 4 = 160 ticks, 200 ticks (10 s) in total, to reach
            // 0.
            fatigueRegenTicker++;
            if (fatigueRegenTicker >= FATIGUE_REGEN_INTERVAL) {
                fatigueRegenTicker = 0;
                dimensionalFatigue = Math.max(0, dimensionalFatigue - FATIGUE_REGEN);
                     }
                 }
             }

        // Fracture counts down on every tick, independent of overload.
        if (spatialFractureTicks > 0) spatialFractureTicks--;

        // ── Window decrements ─────────────────────────────────────────────────
        if (strikeWindowTicks    > 0) strikeWindowTicks--;
        if (chainWindowTicks > 0) chainWindowTicks--;
        // The window values were read for the regen gate before this decrement, so regen stays
        // blocked on the tick a window reaches zero. The phase clears only once both windows have
        // run out.
        if (strikeWindowTicks <= 0 && chainWindowTicks <= 0 && activeSequencePhase >= 0) activeSequencePhase = -1;

        // ── Cooldown decrements ───────────────────────────────────────────────
        if (blinkCooldown   > 0) blinkCooldown--;
        if (strikeCooldown  > 0) strikeCooldown--;
        if (barrageCooldown > 0) barrageCooldown--;
        if (panicCooldown   > 0) panicCooldown--;
        if (nightReflexCooldown > 0) nightReflexCooldown--;
        // The cue type falls back to NONE on the same tick its timer hits zero.
        if (passiveCueTicks > 0) {
            passiveCueTicks--;
            if (passiveCueTicks == 0) passiveCueType = PASSIVE_CUE_NONE;
        }
        if (modeCueTicks > 0) modeCueTicks--;
        if (riposteGuardTicks > 0) riposteGuardTicks--;
        // The return delay only counts down while a return is pending.
        if (riposteReturnPending && riposteReturnTicks > 0) riposteReturnTicks--;
        if (voidPhaseCooldown > 0) voidPhaseCooldown--;
        if (voidFoyerCrossingTicks > 0) voidFoyerCrossingTicks--;

        // ── Passenger tether decay (independent per slot) ─────────────────────
        for (int i = 0; i < MAX_PASSENGER_TETHERS; i++) {
            // Each slot expires on its own. When its timer reaches zero the UUID is dropped too,
            // freeing the slot for bindPassenger.
            if (passengerTetherTicks[i] > 0) {
                passengerTetherTicks[i]--;
                if (passengerTetherTicks[i] == 0) boundPassengerUUIDs[i] = null;
            }
        }

        // The chain count survives while any fatigue remains and resets only once fatigue has
        // drained to zero.
        if (dimensionalFatigue == 0) {
            chainCount = 0;
        }

        // ── Blink momentum ticker ─────────────────────────────────────────────
        if (ticksSinceLastBlink < 999) ticksSinceLastBlink++;
    }

    // ── Cooldown queries ──────────────────────────────────────────────────────

    public boolean isBlinkReady()             { return blinkCooldown   == 0; }
    public boolean isStrikeReady()            { return strikeCooldown  == 0; }
    public boolean isBarrageReady()           { return barrageCooldown == 0; }
    public boolean isPanicReady()             { return panicCooldown   == 0; }
    public boolean isNightReflexReady()       { return nightReflexCooldown == 0; }

    // ── Cooldown setters ──────────────────────────────────────────────────────

    public void startBlinkCooldown()   { blinkCooldown   = CD_BLINK;   }
    public void startStrikeCooldown()  { strikeCooldown  = CD_STRIKE;  }
    public void startBarrageCooldown() { barrageCooldown = CD_BARRAGE; }
    public void startPanicCooldown()   { panicCooldown = CD_PANIC; }
    public void startNightReflexCooldown() { nightReflexCooldown = CD_NIGHT_REFLEX; }

    // ── Cooldown readouts for HUD ─────────────────────────────────────────────

    /** Remaining blink cooldown as a fraction of {@link #CD_BLINK}. */
    public float getBlinkCooldownFraction() {
        // Remaining ticks over the full cooldown. For example, 2 of CD_BLINK's 3 ticks gives about
        // 0.67, and a ready cooldown gives 0.
        return blinkCooldown == 0 ? 0f : (float) blinkCooldown / CD_BLINK;
    }

    /**
     * Raw remaining blink cooldown, in ticks (0..{@link #CD_BLINK}).
     */
    public int getBlinkCooldownTicks() { return blinkCooldown; }

    /** Remaining strike cooldown as a fraction of {@link #CD_STRIKE}. */
    public float getStrikeCooldownFraction() {
        return strikeCooldown == 0 ? 0f : (float) strikeCooldown / CD_STRIKE;
    }

    /** Raw remaining panic cooldown, in ticks. */
    public int getPanicCooldownTicks() {
        return panicCooldown;
    }

    public int getNightReflexCooldownTicks() {
        return nightReflexCooldown;
    }

    public int getVoidPhaseCooldownTicks() {
        return voidPhaseCooldown;
    }

    public float getPanicCooldownFraction() {
        return panicCooldown == 0 ? 0f : (float) panicCooldown / CD_PANIC;
    }

    public float getNightReflexCooldownFraction() {
        return nightReflexCooldown == 0 ? 0f : (float) nightReflexCooldown / CD_NIGHT_REFLEX;
    }

    public float getVoidPhaseCooldownFraction() {
        return voidPhaseCooldown == 0 ? 0f : (float) voidPhaseCooldown / CD_VOID_PHASE;
    }

    /**
     * Fatigue as a fraction of the full bar (0–1).  100 fatigue = 1.
     * Used by the HUD gauge fill.
     */
    public float getFatigueFraction() {
        // For example, 45 fatigue gives 0.45.
        return dimensionalFatigue / (float) MAX_FATIGUE;
    }

    /** Current visible passive cue type, or none once the ticks expire. */
    public int getPassiveCueType() {
        // The timer guards the type, so a stale type never shows after expiry.
        return passiveCueTicks > 0 ? passiveCueType : PASSIVE_CUE_NONE;
    }

    public int getPassiveCueTicks() {
        return passiveCueTicks;
    }

    /** Remaining passive cue ticks normalized 0-1 for HUD pulse intensity. */
    public float getPassiveCueFraction() {
        return passiveCueTicks == 0 ? 0f : (float) passiveCueTicks / PASSIVE_CUE_DURATION;
    }

    /**
     * Only REFLEX and PANIC start a cue. Any other value, including NONE, clears the current cue
     * at once.
     */
    public void triggerPassiveCue(int cueType) {
        if (cueType != PASSIVE_CUE_REFLEX && cueType != PASSIVE_CUE_PANIC) {
            passiveCueType = PASSIVE_CUE_NONE;
            passiveCueTicks = 0;
            return;
        }
        passiveCueType = cueType;
        passiveCueTicks = PASSIVE_CUE_DURATION;
    }

    public int getRiposteGuardTicks() { return riposteGuardTicks; }

    public boolean isRiposteGuardActive() { return riposteGuardTicks > 0; }

    public float getRiposteGuardFraction() {
        return riposteGuardTicks == 0 ? 0f : (float) riposteGuardTicks / RIPOSTE_GUARD_DURATION;
    }

    public void armRiposteGuard() {
        riposteGuardTicks = RIPOSTE_GUARD_DURATION;
    }

    public void clearRiposteGuard() {
        riposteGuardTicks = 0;
    }

    public boolean hasPendingRiposteReturn() { return riposteReturnPending; }

    public boolean isRiposteReturnReady() {
        // Ready once the RIPOSTE_RETURN_DELAY countdown (8 ticks) in tick() reaches zero.
        return riposteReturnPending && riposteReturnTicks <= 0;
    }

    public int getRiposteReturnTicks() { return riposteReturnTicks; }

    public Vec3 getRiposteReturnPos() {
        return new Vec3(riposteReturnX, riposteReturnY, riposteReturnZ);
    }

    public void startRiposteReturn(Vec3 returnPos) {
        // Overwrites any pending return and restarts the full delay.
        riposteReturnPending = true;
        riposteReturnTicks = RIPOSTE_RETURN_DELAY;
        riposteReturnX = returnPos.f_82479_;
        riposteReturnY = returnPos.f_82480_;
        riposteReturnZ = returnPos.f_82481_;
    }

    public void clearRiposteReturn() {
        riposteReturnPending = false;
        riposteReturnTicks = 0;
        riposteReturnX = 0.0D;
        riposteReturnY = 0.0D;
        riposteReturnZ = 0.0D;
    }

    public void clearRiposteState() {
        // Drops both the guard and any pending return. Overload and foyer entry both call this.
        clearRiposteGuard();
        clearRiposteReturn();
    }

    // ══ Void Foyer Query API ═══════════════════════════════════════════════════

    public boolean isVoidFoyerActive() { return voidFoyerActive; }

    public boolean isVoidFoyerCrossing() { return voidFoyerCrossingTicks > 0; }

    public int getVoidFoyerCrossingTicks() { return voidFoyerCrossingTicks; }

    public float getVoidFoyerCrossingFraction() {
        return voidFoyerCrossingTicks == 0 ? 0f : (float) voidFoyerCrossingTicks / VOID_FOYER_CROSSING_TICKS;
    }

    public int getVoidFoyerEntryCost(int captureCount) {
        // The count is clamped to 0..MAX_FOYER_CAPTURES before pricing. With one capture, entry
        // costs 18 + 4 = 22.
        int safeCaptureCount = Math.max(0, Math.min(MAX_FOYER_CAPTURES, captureCount));
        return COST_VOID_FOYER_ENTER + (safeCaptureCount * COST_VOID_FOYER_CAPTURE);
    }

    /** Entry also requires room for the exit cost so the player can always leave. */
    public boolean canEnterVoidFoyer(int captureCount) {
        // The cost uses a clamped count, so the raw count is range-checked separately below.
        int entryCost = getVoidFoyerEntryCost(captureCount);
        // The last term reserves room for the exit cost. With one capture, fatigue 66 passes (66 +
        // 22 + 12 = 100) and 67 is refused. Regen is paused inside the foyer, so this room stays
        // unless other fatigue is added.
        return isUnlocked()
            && !isOverloaded()
            && !voidFoyerActive
            && voidPhaseCooldown <= 0
            && captureCount >= 0
            && captureCount <= MAX_FOYER_CAPTURES
            && dimensionalFatigue + entryCost + COST_VOID_FOYER_EXIT <= MAX_FATIGUE;
    }

    public boolean startVoidFoyer(int captureCount) {
        if (!canEnterVoidFoyer(captureCount)) return false;

        // Fatigue is added only after every check has passed, so a refused entry costs nothing.
        addFatigue(getVoidFoyerEntryCost(captureCount));
        voidFoyerActive = true;
        // Entry plays a full crossing, and exit sets the same count.
        voidFoyerCrossingTicks = VOID_FOYER_CROSSING_TICKS;
        voidPhaseCooldown = 0;

        // Windows, chain, phase and riposte state are dropped so no combo carries into the foyer.
        clearStrikeWindow();
        clearChainWindow();
        resetChain();
        clearSequence();
        clearRiposteState();
        return true;
    }

    public boolean canExitVoidFoyer() {
        return isUnlocked()
            && voidFoyerActive
            && !isOverloaded()
            && !wouldOverload(COST_VOID_FOYER_EXIT);
    }

    public boolean finishVoidFoyerExit() {
        if (!canExitVoidFoyer()) return false;

        addFatigue(COST_VOID_FOYER_EXIT);
        voidFoyerActive = false;
        // The exit also plays a crossing. The cooldown starts here, not on entry.
        voidFoyerCrossingTicks = VOID_FOYER_CROSSING_TICKS;
        voidPhaseCooldown = CD_VOID_PHASE;
        return true;
    }

    /** Cancels the exit crossing while staying in the foyer. */
    public void abortVoidFoyerExitAttempt() {
        // Outside the foyer there is nothing to abort, so the crossing timer is left alone.
        if (voidFoyerActive) {
            voidFoyerCrossingTicks = 0;
        }
    }

    public boolean hasFoyerAbilitySnapshot() { return foyerAbilitySnapshotValid; }

    /** Stores the player's flight abilities once; later calls keep the first snapshot. */
    public void saveFoyerAbilities(boolean mayfly, boolean flying, float flyingSpeed) {
        // The first call wins until clearFoyerAbilitySnapshot. A later save cannot overwrite the
        // originally stored flight state.
        if (foyerAbilitySnapshotValid) return;

        foyerSavedMayfly = mayfly;
        foyerSavedFlying = flying;
        foyerSavedFlyingSpeed = flyingSpeed;
        foyerAbilitySnapshotValid = true;
    }

    public boolean getFoyerSavedMayfly() { return foyerSavedMayfly; }

    public boolean getFoyerSavedFlying() { return foyerSavedFlying; }

    public float getFoyerSavedFlyingSpeed() { return foyerSavedFlyingSpeed; }

    public void clearFoyerAbilitySnapshot() {
        foyerAbilitySnapshotValid = false;
        foyerSavedMayfly = false;
        foyerSavedFlying = false;
        foyerSavedFlyingSpeed = 0.05f;
    }

    // ── Void Phase compatibility wrappers ──

    public boolean isVoidPhasing() { return isVoidFoyerActive(); }

    public int getVoidPhaseTicks() { return getVoidFoyerCrossingTicks(); }

    public float getVoidPhaseFraction() { return getVoidFoyerCrossingFraction(); }

    /**
     * The wrappers treat Void Phase as a foyer entry with no captures.
     */
    public boolean canStartVoidPhase() { return canEnterVoidFoyer(0); }

    public boolean startVoidPhase() { return startVoidFoyer(0); }

    public void stopVoidPhase(boolean startCooldown) {
        // The cooldown starts only if the player was in the foyer and the caller asks for it.
        // triggerOverload passes false.
        boolean wasPhasing = voidFoyerActive;
        voidFoyerActive = false;
        voidFoyerCrossingTicks = 0;
        if (wasPhasing && startCooldown) voidPhaseCooldown = CD_VOID_PHASE;
    }

    /**
     * Always false, in line with COST_VOID_PHASE_DRAIN being 0.
     */
    public boolean shouldDrainVoidPhaseThisTick() { return false; }

    public int getCapturedFoyerCount() {
        int count = 0;
        for (java.util.UUID uuid : capturedFoyerEntityUUIDs) {
            if (uuid != null) count++;
        }
        return count;
    }

    public java.util.UUID getCapturedFoyerEntity(int index) {
        // Out-of-range indices return null instead of throwing.
        if (index < 0 || index >= MAX_FOYER_CAPTURES) return null;
        return capturedFoyerEntityUUIDs[index];
    }

    public boolean hasCapturedFoyerEntity(java.util.UUID uuid) {
        if (uuid == null) return false;
        for (java.util.UUID captured : capturedFoyerEntityUUIDs) {
            if (uuid.equals(captured)) return true;
        }
        return false;
    }

    public boolean addCapturedFoyerEntity(java.util.UUID uuid) {
        // Null and duplicate UUIDs are refused. It also returns false when every slot is taken.
        if (uuid == null || hasCapturedFoyerEntity(uuid)) return false;
        for (int i = 0; i < capturedFoyerEntityUUIDs.length; i++) {
            if (capturedFoyerEntityUUIDs[i] == null) {
                capturedFoyerEntityUUIDs[i] = uuid;
                return true;
            }
        }
        return false;
    }

    /** Removes the entity and shifts later captures down one slot. */
    public boolean removeCapturedFoyerEntity(java.util.UUID uuid) {
        if (uuid == null) return false;
        for (int i = 0; i < capturedFoyerEntityUUIDs.length; i++) {
            if (uuid.equals(capturedFoyerEntityUUIDs[i])) {
                // Shifting keeps captures packed from slot 0, matching how they are saved and read
                // back. With MAX_FOYER_CAPTURES at 1 this loop does not run.
                for (int slot = i; slot < capturedFoyerEntityUUIDs.length - 1; slot++) {
                    capturedFoyerEntityUUIDs[slot] = capturedFoyerEntityUUIDs[slot + 1];
                }
                capturedFoyerEntityUUIDs[capturedFoyerEntityUUIDs.length - 1] = null;
                return true;
            }
        }
        return false;
    }

    public void clearCapturedFoyerEntities() {
        for (int i = 0; i < capturedFoyerEntityUUIDs.length; i++) {
            capturedFoyerEntityUUIDs[i] = null;
        }
    }

    // ── Chain steps (flat cost per hop) ─────────────────────────────────────
    /** How many hops have been made in the current strike-link chain. */
    public int  getChainCount()           { return chainCount; }
    /** Cost of the NEXT chain hop. */
    public int  getNextChainCost()        { return COST_CHAIN_BASE; }

    /**
     * Increment the blink-strike link counter.
     * Caller must have already confirmed {@code !wouldOverload(getNextChainCost())}.
     * Drains the chain cost and increments the chain counter.
     * Returns false only if chain count is already at the hard cap.
     */
    public boolean incrementChain() {
        // The cap is checked before any fatigue is added, so a refused hop costs nothing. Five
        // hops at 5 each add 25 fatigue.
        if (chainCount >= CHAIN_MAX_HOPS) return false;
        chainCount++;
        addFatigue(getNextChainCost());
        return true;
    }

    /**
     * Increment the chain counter for one hop without adding fatigue,
     * recording the hit target UUID and closing the chain window.
     *
     * @param targetUuid UUID of the mob struck this hop.
     * @return false if the chain cap has been reached.
     */
    public boolean recordChainHop(java.util.UUID targetUuid) {
        // Same cap as incrementChain, but no fatigue is added. Closing the chain window means the
        // next hop needs a newly opened window.
        if (chainCount >= CHAIN_MAX_HOPS) return false;
        chainCount++;
        lastStrikeTargetUUID = targetUuid;
        clearChainWindow();
        return true;
    }

    public void resetChain()              { chainCount = 0; }

    // ── Active sequence ───────────────────────────────────────────────────────
    //
    // Tracks which phase of the current multi-packet sequence is active.
    // -1 means no sequence is pending.
    //
    public int  getActiveSequencePhase()             { return activeSequencePhase; }
    /**
     * No range check here. tick() resets any non-negative phase once both windows have run out.
     */
    public void setActiveSequencePhase(int phase)    { this.activeSequencePhase = phase; }
    public void clearSequence()                      { this.activeSequencePhase = -1; }

    // ── Contextual Windows ────────────────────────────────────────────────────
    public int  getStrikeWindowTicks() { return strikeWindowTicks; }
    /**
     * Opening a window also sets its phase: 0 for strike, 1 for chain.
     */
    public void openStrikeWindow() { strikeWindowTicks = STRIKE_WINDOW_DURATION; activeSequencePhase = 0; }
    /**
     * Clearing a window leaves the phase as is. tick() resets it once both windows are zero.
     */
    public void clearStrikeWindow() { strikeWindowTicks = 0; }

    public int  getChainWindowTicks() { return chainWindowTicks; }
    public void openChainWindow() { chainWindowTicks = CHAIN_WINDOW_DURATION; activeSequencePhase = 1; }
    public void clearChainWindow() { chainWindowTicks = 0; }

    public java.util.UUID getLastStrikeTargetUUID() { return lastStrikeTargetUUID; }
    public void setLastStrikeTargetUUID(java.util.UUID uuid) { this.lastStrikeTargetUUID = uuid; }

    // ── NBT tags ──────────────────────────────────────────────────────────────

    private static final String TAG_UNLOCKED        = "capabilitiesUnlocked";
    private static final String TAG_FATIGUE = "dimensionalFatigue";
    private static final String TAG_FATIGUE_REGEN_TICKER = "fatigueRegenTicker";
    private static final String TAG_FATIGUE_DECAY_DELAY = "fatigueDecayDelay";
    private static final String TAG_CD_BLINK = "cdBlink";
    private static final String TAG_CD_STRIKE = "cdStrike";
    private static final String TAG_CD_BARRAGE = "cdBarrage";
    private static final String TAG_CD_PANIC         = "cdPanic";
    private static final String TAG_CD_NIGHT_REFLEX  = "cdNightReflex";
    private static final String TAG_PASSIVE_CUE_TYPE = "passiveCueType";
    private static final String TAG_PASSIVE_CUE_TICKS = "passiveCueTicks";
    private static final String TAG_RIPOSTE_GUARD_TICKS = "riposteGuardTicks";
    private static final String TAG_RIPOSTE_RETURN_PENDING = "riposteReturnPending";
    private static final String TAG_RIPOSTE_RETURN_TICKS = "riposteReturnTicks";
    private static final String TAG_RIPOSTE_RETURN_X = "riposteReturnX";
    private static final String TAG_RIPOSTE_RETURN_Y = "riposteReturnY";
    private static final String TAG_RIPOSTE_RETURN_Z = "riposteReturnZ";
    private static final String TAG_VOID_FOYER_ACTIVE = "voidFoyerActive";
    private static final String TAG_VOID_FOYER_CROSSING_TICKS = "voidFoyerCrossingTicks";
    private static final String TAG_FOYER_ABILITY_SNAPSHOT_VALID = "foyerAbilitySnapshotValid";
    private static final String TAG_FOYER_SAVED_MAYFLY    = "foyerSavedMayfly";
    private static final String TAG_FOYER_SAVED_FLYING    = "foyerSavedFlying";
    private static final String TAG_FOYER_SAVED_FLYING_SPEED = "foyerSavedFlyingSpeed";
    private static final String TAG_VOID_PHASE_TICKS      = "voidPhaseTicks";
    private static final String TAG_VOID_PHASE_COOLDOWN   = "voidPhaseCooldown";
    private static final String TAG_VOID_PHASE_DRAIN_TICKER = "voidPhaseDrainTicker";
    private static final String TAG_OVERLOAD_TICKS = "overloadTicks";
    private static final String TAG_SPATIAL_FRACTURE_TICKS = "spatialFractureTicks";
    private static final String TAG_CHAIN_COUNT = "chainCount";
    // Legacy single-passenger tags, still written for the first slot.
    private static final String TAG_PASSENGER_MOST   = "passengerUUIDMost";
    private static final String TAG_PASSENGER_LEAST  = "passengerUUIDLeast";
    private static final String TAG_PASSENGER_TETHER_TICKS = "passengerTetherTicks";
    // Per-slot passenger tags.
    private static final String TAG_PASSENGER_COUNT     = "passengerCount";
    private static final String TAG_PASSENGER_SLOT_MOST = "passengerUUIDMostSlot";
    private static final String TAG_PASSENGER_SLOT_LEAST = "passengerUUIDLeastSlot";
    private static final String TAG_PASSENGER_SLOT_TICKS = "passengerTetherTicksSlot";

    private static final String TAG_FOYER_CAPTURE_COUNT = "foyerCaptureCount";
    private static final String TAG_FOYER_CAPTURE_MOST = "foyerCaptureUUIDMostSlot";
    private static final String TAG_FOYER_CAPTURE_LEAST = "foyerCaptureUUIDLeastSlot";
    private static final String TAG_VELOCITY_MODE            = "velocityMode";
    private static final String TAG_MODE_CUE_TICKS = "modeCueTicks";
    private static final String TAG_NIGHT_REFLEX_ON   = "nightReflexEnabled";
    private static final String TAG_SHADOW_CAMO_ON    = "shadowCamoEnabled";
    private static final String TAG_DIMENSIONAL_ECHO_ON = "dimensionalEchoEnabled";
    private static final String TAG_SMOKE_VEIL_ON     = "smokeVeilEnabled";
    private static final String TAG_PANIC_AUTO_ON     = "panicAutoEnabled";
    private static final String TAG_STRIKE_WINDOW = "strikeWindowTicks";
    private static final String TAG_CHAIN_WINDOW  = "chainWindowTicks";
    private static final String TAG_LAST_STRIKE_TARGET_MOST  = "lastStrikeTargetMost";
    private static final String TAG_LAST_STRIKE_TARGET_LEAST = "lastStrikeTargetLeast";
    private static final String TAG_LAST_INTENT_NONCE        = "lastProcessedBrimstepNonce";
    private static final String TAG_LAST_INTENT_TICK         = "lastAcceptedIntentTick";

    private static final String TAG_TICKS_SINCE_BLINK = "ticksSinceLastBlink";
    private static final String TAG_LAST_BLINK_START_X = "lastBlinkStartX";
    private static final String TAG_LAST_BLINK_START_Y = "lastBlinkStartY";
    private static final String TAG_LAST_BLINK_START_Z = "lastBlinkStartZ";

    /** Highest processed ability-intent nonce from a Brimstep client. */
    private int lastProcessedBrimstepNonce = Integer.MIN_VALUE;

    /** Last server game time at which a Brimstep ability intent was accepted. */
    private long lastAcceptedIntentTick = 0L;

    public int getLastProcessedBrimstepNonce() { return lastProcessedBrimstepNonce; }

    /** Server tick of the last accepted ability intent; 0 means none has been accepted. */
    public long getLastAcceptedIntentTick() { return lastAcceptedIntentTick; }

    /**
     * Accept one server-side ability intent and reject replays or intents that arrive
     * within {@code minimumTickGap} ticks of the last accepted one.
     */
    public boolean acceptIntentStamp(int nonce, long gameTime, int minimumTickGap) {
        // Negative game time and a negative gap are both treated as 0.
        long safeGameTime = Math.max(0L, gameTime);
        int safeMinimumTickGap = Math.max(0, minimumTickGap);
        // Game times below the gap are always refused. For example, with gap 5, times 0..4 fail.
        if (safeGameTime < (long) safeMinimumTickGap) return false;
        // A stored tick of 0 means nothing has been accepted yet, so the spacing check is skipped.
        // For example, with gap 2 and the last acceptance at 100, tick 101 fails and tick 102
        // moves on to the nonce check.
        if (lastAcceptedIntentTick > 0L && safeGameTime - lastAcceptedIntentTick < safeMinimumTickGap) {
            return false;
        }
        // Timing is checked first, so an intent refused for spacing does not use up its nonce.
        // Nonces must strictly increase, and an equal or older one is rejected.
        if (nonce <= lastProcessedBrimstepNonce) return false;
        // Both marks move only on acceptance.
        lastProcessedBrimstepNonce = nonce;
        lastAcceptedIntentTick = safeGameTime;
        return true;
    }

    /** First active tethered passenger, retained for old helper compatibility. */
    public java.util.UUID getBoundPassenger() {
        for (int i = 0; i < MAX_PASSENGER_TETHERS; i++) {
            // Expired slots are skipped, so the lowest-index live passenger is returned.
            if (passengerTetherTicks[i] > 0 && boundPassengerUUIDs[i] != null) return boundPassengerUUIDs[i];
        }
        return null;
    }

    /** Get a tethered passenger UUID by slot index (0 to MAX_PASSENGER_TETHERS-1). */
    public java.util.UUID getBoundPassenger(int index) {
        // An expired slot reads as null whatever its UUID field holds.
        if (index < 0 || index >= MAX_PASSENGER_TETHERS || passengerTetherTicks[index] <= 0) return null;
        return boundPassengerUUIDs[index];
    }

    /**
     * Longest remaining tether time across all bound passengers, retained for old helpers.
     */
    public int getPassengerTetherTicks() {
        int maxTicks = 0;
        for (int i = 0; i < MAX_PASSENGER_TETHERS; i++) {
            // Longest timer among occupied slots. For example, slots at 150 and 40 give 150.
            if (boundPassengerUUIDs[i] != null && passengerTetherTicks[i] > maxTicks) {
                maxTicks = passengerTetherTicks[i];
            }
        }
        return maxTicks;
    }

    /** Get the tether timer for a given passenger slot. */
    public int getPassengerTetherTicks(int index) {
        if (index < 0 || index >= MAX_PASSENGER_TETHERS || boundPassengerUUIDs[index] == null) return 0;
        return passengerTetherTicks[index];
    }

    /** Number of passengers currently tethered (0 to MAX_PASSENGER_TETHERS). */
    public int getPassengerCount() {
        int count = 0;
        for (int i = 0; i < MAX_PASSENGER_TETHERS; i++) {
            if (boundPassengerUUIDs[i] != null && passengerTetherTicks[i] > 0) count++;
        }
        return count;
    }

    /** True if any tethered passengers are currently active. */
    public boolean hasPassenger() {
        return getPassengerCount() > 0;
    }

    /** True if the given UUID is already tethered in this series. */
    public boolean hasPassenger(java.util.UUID uuid) {
        if (uuid == null) return false;
        for (int i = 0; i < MAX_PASSENGER_TETHERS; i++) {
            if (passengerTetherTicks[i] > 0 && uuid.equals(boundPassengerUUIDs[i])) return true;
        }
        return false;
    }

    /**
     * Add a tethered passenger to the series. Returns the resulting passenger count.
     * If the UUID is already bound, refreshes its timer instead of consuming a second slot.
     * If all slots are full, evicts the slot with the least time remaining.
     */
    public int bindPassenger(java.util.UUID uuid) {
        // A null UUID binds nothing and just reports the current count.
        if (uuid == null) return getPassengerCount();

        // Rebinding a UUID already held only refreshes its timer to the full 200 ticks.
        for (int i = 0; i < MAX_PASSENGER_TETHERS; i++) {
            if (uuid.equals(boundPassengerUUIDs[i])) {
                passengerTetherTicks[i] = PASSENGER_TETHER_DURATION;
                return getPassengerCount();
            }
        }

        int slot = -1;
        int lowestTicks = Integer.MAX_VALUE;
        // The first empty or expired slot wins and stops the search. Otherwise the live slot with
        // the fewest ticks is replaced, with ties going to the lowest index. For example, {150,
        // 40, 40, 190} evicts slot 1.
        for (int i = 0; i < MAX_PASSENGER_TETHERS; i++) {
            if (boundPassengerUUIDs[i] == null || passengerTetherTicks[i] <= 0) {
                slot = i;
                break;
            }
            if (passengerTetherTicks[i] < lowestTicks) {
                lowestTicks = passengerTetherTicks[i];
                slot = i;
            }
        }

        boundPassengerUUIDs[slot] = uuid;
        passengerTetherTicks[slot] = PASSENGER_TETHER_DURATION;
        return getPassengerCount();
    }

    /** Clear every passenger tether. */
    public void clearPassenger() {
        for (int i = 0; i < MAX_PASSENGER_TETHERS; i++) clearPassengerAt(i);
    }

    /** Clear one passenger slot by index. */
    public void clearPassengerAt(int index) {
        if (index < 0 || index >= MAX_PASSENGER_TETHERS) return;
        boundPassengerUUIDs[index] = null;
        passengerTetherTicks[index] = 0;
    }

    /** Remove one passenger by UUID. */
    public void clearPassenger(java.util.UUID uuid) {
        if (uuid == null) return;
        for (int i = 0; i < MAX_PASSENGER_TETHERS; i++) {
            // Scanning continues after a match, so every slot holding this UUID is cleared.
            if (uuid.equals(boundPassengerUUIDs[i])) clearPassengerAt(i);
        }
    }

    // ── Velocity mode ─────────────────────────────────────────────────────────

    public VelocityMode getVelocityMode()                    { return velocityMode; }
    public void setVelocityMode(VelocityMode m)             { this.velocityMode = m; }

    /** Mode badge toast timer shown after Atlas mode changes. */
    public int getModeCueTicks() { return modeCueTicks; }

    /** Mode cue intensity normalized 0-1. */
    public float getModeCueFraction() {
        return modeCueTicks == 0 ? 0f : (float) modeCueTicks / MODE_CUE_DURATION;
    }

    /** Switches between Carry and Cancel and starts the mode cue. */
    public void toggleVelocityMode() {
        // The cue restarts at full length even if it is still showing.
        velocityMode = velocityMode == VelocityMode.CARRY ? VelocityMode.CANCEL : VelocityMode.CARRY;
        modeCueTicks = MODE_CUE_DURATION;
    }

    // ── Shift ability flags ───────────────────────────────────────────────────

    public boolean isNightReflexEnabled()    { return nightReflexEnabled; }
    /** Shadow Camo always reports disabled, regardless of the stored toggle. */
    public boolean isShadowCamoEnabled()     { return false; }
    public boolean isDimensionalEchoEnabled() { return dimensionalEchoEnabled; }
    public boolean isSmokeVeilEnabled()      { return smokeVeilEnabled; }
    public boolean isPanicAutoEnabled()      { return panicAutoEnabled; }

    public void setNightReflexEnabled(boolean v)    { this.nightReflexEnabled = v; }
    /**
     * The stored toggle is set, saved and loaded, but isShadowCamoEnabled does not read it.
     */
    public void setShadowCamoEnabled(boolean v)     { this.shadowCamoEnabled = v; }
    public void setDimensionalEchoEnabled(boolean v) { this.dimensionalEchoEnabled = v; }
    public void setSmokeVeilEnabled(boolean v)      { this.smokeVeilEnabled = v; }
    public void setPanicAutoEnabled(boolean v)      { this.panicAutoEnabled = v; }

    // =========================================================================
    // NBT
    // =========================================================================

    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_(TAG_UNLOCKED,       capabilitiesUnlocked);
        tag.m_128405_(TAG_FATIGUE,            dimensionalFatigue);
        tag.m_128405_(TAG_FATIGUE_REGEN_TICKER, fatigueRegenTicker);
        tag.m_128405_(TAG_FATIGUE_DECAY_DELAY, fatigueDecayDelay);
        tag.m_128405_(TAG_CD_BLINK,           blinkCooldown);
        tag.m_128405_(TAG_CD_STRIKE,          strikeCooldown);
        tag.m_128405_(TAG_CD_BARRAGE,         barrageCooldown);
        tag.m_128405_(TAG_CD_PANIC,           panicCooldown);
        tag.m_128405_(TAG_CD_NIGHT_REFLEX,    nightReflexCooldown);
        tag.m_128405_(TAG_PASSIVE_CUE_TYPE, passiveCueType);
        tag.m_128405_(TAG_PASSIVE_CUE_TICKS, passiveCueTicks);
        tag.m_128405_(TAG_RIPOSTE_GUARD_TICKS, riposteGuardTicks);
        tag.m_128379_(TAG_RIPOSTE_RETURN_PENDING, riposteReturnPending);
        tag.m_128405_(TAG_RIPOSTE_RETURN_TICKS, riposteReturnTicks);
        tag.m_128347_(TAG_RIPOSTE_RETURN_X, riposteReturnX);
        tag.m_128347_(TAG_RIPOSTE_RETURN_Y, riposteReturnY);
        tag.m_128347_(TAG_RIPOSTE_RETURN_Z, riposteReturnZ);
        tag.m_128379_(TAG_VOID_FOYER_ACTIVE, voidFoyerActive);
        tag.m_128405_(TAG_VOID_FOYER_CROSSING_TICKS, voidFoyerCrossingTicks);
        tag.m_128379_(TAG_FOYER_ABILITY_SNAPSHOT_VALID, foyerAbilitySnapshotValid);
        tag.m_128379_(TAG_FOYER_SAVED_MAYFLY, foyerSavedMayfly);
        tag.m_128379_(TAG_FOYER_SAVED_FLYING, foyerSavedFlying);
        tag.m_128350_(TAG_FOYER_SAVED_FLYING_SPEED, foyerSavedFlyingSpeed);
        // The crossing timer is also written under the voidPhaseTicks key, and the drain ticker is
        // always written as 0, so older readers still find both keys.
        tag.m_128405_(TAG_VOID_PHASE_TICKS, voidFoyerCrossingTicks);
        tag.m_128405_(TAG_VOID_PHASE_COOLDOWN, voidPhaseCooldown);
        tag.m_128405_(TAG_VOID_PHASE_DRAIN_TICKER, 0);
        tag.m_128405_(TAG_OVERLOAD_TICKS,     overloadTicks);
        tag.m_128405_(TAG_SPATIAL_FRACTURE_TICKS, spatialFractureTicks);
        tag.m_128405_(TAG_CHAIN_COUNT,        chainCount);

        // Only live slots are written, renumbered from 0 so gaps close. Slot positions are not
        // kept across save and load.
        int passengerCount = 0;
        for (int i = 0; i < MAX_PASSENGER_TETHERS; i++) {
            java.util.UUID uuid = boundPassengerUUIDs[i];
            if (uuid != null && passengerTetherTicks[i] > 0) {
                tag.m_128356_(TAG_PASSENGER_SLOT_MOST + passengerCount,  uuid.getMostSignificantBits());
                tag.m_128356_(TAG_PASSENGER_SLOT_LEAST + passengerCount, uuid.getLeastSignificantBits());
                tag.m_128405_(TAG_PASSENGER_SLOT_TICKS + passengerCount, passengerTetherTicks[i]);
                // The first live passenger is also written under the single-passenger keys.
                if (passengerCount == 0) {
                    tag.m_128356_(TAG_PASSENGER_MOST,  uuid.getMostSignificantBits());
                    tag.m_128356_(TAG_PASSENGER_LEAST, uuid.getLeastSignificantBits());
                    tag.m_128405_(TAG_PASSENGER_TETHER_TICKS, passengerTetherTicks[i]);
                }
                passengerCount++;
            }
        }
        tag.m_128405_(TAG_PASSENGER_COUNT, passengerCount);

        int foyerCaptureCount = 0;
        for (int i = 0; i < MAX_FOYER_CAPTURES; i++) {
            java.util.UUID uuid = capturedFoyerEntityUUIDs[i];
            if (uuid != null) {
                tag.m_128356_(TAG_FOYER_CAPTURE_MOST + foyerCaptureCount, uuid.getMostSignificantBits());
                tag.m_128356_(TAG_FOYER_CAPTURE_LEAST + foyerCaptureCount, uuid.getLeastSignificantBits());
                foyerCaptureCount++;
            }
        }
        tag.m_128405_(TAG_FOYER_CAPTURE_COUNT, foyerCaptureCount);

        // Stored by constant name. Renaming a constant makes older saves load as CANCEL.
        tag.m_128359_(TAG_VELOCITY_MODE,        velocityMode.name());
        tag.m_128405_(TAG_MODE_CUE_TICKS, modeCueTicks);
        tag.m_128379_(TAG_NIGHT_REFLEX_ON,   nightReflexEnabled);
        tag.m_128379_(TAG_SHADOW_CAMO_ON,    shadowCamoEnabled);
        tag.m_128379_(TAG_DIMENSIONAL_ECHO_ON, dimensionalEchoEnabled);
        tag.m_128379_(TAG_SMOKE_VEIL_ON,     smokeVeilEnabled);
        tag.m_128379_(TAG_PANIC_AUTO_ON,     panicAutoEnabled);
        tag.m_128405_(TAG_STRIKE_WINDOW, strikeWindowTicks);
        tag.m_128405_(TAG_CHAIN_WINDOW,  chainWindowTicks);
        // Nothing is written for a null target, and load then restores null.
        if (lastStrikeTargetUUID != null) {
            tag.m_128356_(TAG_LAST_STRIKE_TARGET_MOST,  lastStrikeTargetUUID.getMostSignificantBits());
            tag.m_128356_(TAG_LAST_STRIKE_TARGET_LEAST, lastStrikeTargetUUID.getLeastSignificantBits());
        }
        tag.m_128405_(TAG_LAST_INTENT_NONCE, lastProcessedBrimstepNonce);
        tag.m_128356_(TAG_LAST_INTENT_TICK, lastAcceptedIntentTick);
        tag.m_128405_(TAG_TICKS_SINCE_BLINK, ticksSinceLastBlink);
        tag.m_128347_(TAG_LAST_BLINK_START_X, lastBlinkStartX);
        tag.m_128347_(TAG_LAST_BLINK_START_Y, lastBlinkStartY);
        tag.m_128347_(TAG_LAST_BLINK_START_Z, lastBlinkStartZ);
        return tag;
    }

    /**
     * Several fields below are replaced only when the save carries their key; otherwise the
     * current value stays.
     */
    public void deserializeNBT(CompoundTag tag) {
        capabilitiesUnlocked     = tag.m_128471_(TAG_UNLOCKED);
        dimensionalFatigue       = tag.m_128451_(TAG_FATIGUE);
        fatigueRegenTicker       = tag.m_128451_(TAG_FATIGUE_REGEN_TICKER);
        fatigueDecayDelay        = tag.m_128451_(TAG_FATIGUE_DECAY_DELAY);
        blinkCooldown            = tag.m_128451_(TAG_CD_BLINK);
        strikeCooldown           = tag.m_128451_(TAG_CD_STRIKE);
        barrageCooldown          = tag.m_128451_(TAG_CD_BARRAGE);
        panicCooldown            = tag.m_128451_(TAG_CD_PANIC);
        nightReflexCooldown      = tag.m_128451_(TAG_CD_NIGHT_REFLEX);
        passiveCueType           = tag.m_128451_(TAG_PASSIVE_CUE_TYPE);
        passiveCueTicks          = Math.max(0, tag.m_128451_(TAG_PASSIVE_CUE_TICKS));
        // An unknown cue type also drops its timer, the same as triggerPassiveCue does.
        if (passiveCueType != PASSIVE_CUE_REFLEX && passiveCueType != PASSIVE_CUE_PANIC) {
            passiveCueType = PASSIVE_CUE_NONE;
            passiveCueTicks = 0;
        }
        riposteGuardTicks        = Math.max(0, tag.m_128451_(TAG_RIPOSTE_GUARD_TICKS));
        riposteReturnPending     = tag.m_128471_(TAG_RIPOSTE_RETURN_PENDING);
        riposteReturnTicks       = Math.max(0, tag.m_128451_(TAG_RIPOSTE_RETURN_TICKS));
        riposteReturnX           = tag.m_128459_(TAG_RIPOSTE_RETURN_X);
        riposteReturnY           = tag.m_128459_(TAG_RIPOSTE_RETURN_Y);
        riposteReturnZ           = tag.m_128459_(TAG_RIPOSTE_RETURN_Z);
        // Older saves only stored voidPhaseTicks; derive the foyer state from it when needed.
        int legacyVoidPhaseTicks = Math.max(0, tag.m_128451_(TAG_VOID_PHASE_TICKS));
        // A save without the foyer flag counts as in the foyer when its voidPhaseTicks is above
        // zero.
        if (tag.m_128441_(TAG_VOID_FOYER_ACTIVE)) {
            voidFoyerActive = tag.m_128471_(TAG_VOID_FOYER_ACTIVE);
        } else {
            voidFoyerActive = legacyVoidPhaseTicks > 0;
        }
        if (tag.m_128441_(TAG_VOID_FOYER_CROSSING_TICKS)) {
            // Crossing time is clamped to 0..VOID_FOYER_CROSSING_TICKS, so a stored 20 loads as 8.
            voidFoyerCrossingTicks = Math.max(0, Math.min(VOID_FOYER_CROSSING_TICKS, tag.m_128451_(TAG_VOID_FOYER_CROSSING_TICKS)));
        } else if (legacyVoidPhaseTicks > 0) {
            voidFoyerCrossingTicks = Math.min(VOID_FOYER_CROSSING_TICKS, legacyVoidPhaseTicks);
        } else {
            voidFoyerCrossingTicks = 0;
        }
        foyerAbilitySnapshotValid = tag.m_128471_(TAG_FOYER_ABILITY_SNAPSHOT_VALID);
        foyerSavedMayfly         = tag.m_128471_(TAG_FOYER_SAVED_MAYFLY);
        foyerSavedFlying         = tag.m_128471_(TAG_FOYER_SAVED_FLYING);
        foyerSavedFlyingSpeed    = tag.m_128441_(TAG_FOYER_SAVED_FLYING_SPEED) ? tag.m_128457_(TAG_FOYER_SAVED_FLYING_SPEED) : 0.05f;
        voidPhaseCooldown        = Math.max(0, tag.m_128451_(TAG_VOID_PHASE_COOLDOWN));
        overloadTicks            = tag.m_128451_(TAG_OVERLOAD_TICKS);
        spatialFractureTicks     = tag.m_128451_(TAG_SPATIAL_FRACTURE_TICKS);
        chainCount               = tag.m_128451_(TAG_CHAIN_COUNT);

        // Slots are cleared first so passengers from the current state never survive a load.
        clearPassenger();
        if (tag.m_128441_(TAG_PASSENGER_COUNT)) {
            // The stored count is clamped to 0..MAX_PASSENGER_TETHERS. Entries missing either UUID
            // half or with zero ticks are skipped, and their slot stays empty.
            int passengerCount = Math.min(MAX_PASSENGER_TETHERS, Math.max(0, tag.m_128451_(TAG_PASSENGER_COUNT)));
            for (int i = 0; i < passengerCount; i++) {
                if (tag.m_128441_(TAG_PASSENGER_SLOT_MOST + i) && tag.m_128441_(TAG_PASSENGER_SLOT_LEAST + i)) {
                    java.util.UUID uuid = new java.util.UUID(
                        tag.m_128454_(TAG_PASSENGER_SLOT_MOST + i),
                        tag.m_128454_(TAG_PASSENGER_SLOT_LEAST + i));
                    int ticks = Math.max(0, tag.m_128451_(TAG_PASSENGER_SLOT_TICKS + i));
                    if (ticks > 0) {
                        boundPassengerUUIDs[i] = uuid;
                        passengerTetherTicks[i] = ticks;
                    }
                }
            }
        } else if (tag.m_128441_(TAG_PASSENGER_MOST) && tag.m_128441_(TAG_PASSENGER_LEAST)) {
            // Saves without a passenger count fall back to the single-passenger keys, loaded into
            // slot 0.
            java.util.UUID uuid = new java.util.UUID(
                tag.m_128454_(TAG_PASSENGER_MOST),
                tag.m_128454_(TAG_PASSENGER_LEAST));
            int ticks = Math.max(0, tag.m_128451_(TAG_PASSENGER_TETHER_TICKS));
            if (ticks > 0) {
                boundPassengerUUIDs[0] = uuid;
                passengerTetherTicks[0] = ticks;
            }
        }

        // Cleared first for the same reason as the passengers.
        clearCapturedFoyerEntities();
        if (tag.m_128441_(TAG_FOYER_CAPTURE_COUNT)) {
            int foyerCaptureCount = Math.min(MAX_FOYER_CAPTURES, Math.max(0, tag.m_128451_(TAG_FOYER_CAPTURE_COUNT)));
            for (int i = 0; i < foyerCaptureCount; i++) {
                if (tag.m_128441_(TAG_FOYER_CAPTURE_MOST + i) && tag.m_128441_(TAG_FOYER_CAPTURE_LEAST + i)) {
                    java.util.UUID uuid = new java.util.UUID(
                        tag.m_128454_(TAG_FOYER_CAPTURE_MOST + i),
                        tag.m_128454_(TAG_FOYER_CAPTURE_LEAST + i));
                    // This goes through addCapturedFoyerEntity, so duplicates are dropped and
                    // entries pack from slot 0.
                    addCapturedFoyerEntity(uuid);
                }
            }
        }

        if (tag.m_128441_(TAG_VELOCITY_MODE)) {
            // An unknown name falls back to CANCEL, and a missing key keeps the current mode.
            try { velocityMode = VelocityMode.valueOf(tag.m_128461_(TAG_VELOCITY_MODE)); }
            catch (IllegalArgumentException ignored) { velocityMode = VelocityMode.CANCEL; }
        }
            modeCueTicks             = Math.max(0, tag.m_128451_(TAG_MODE_CUE_TICKS));
            // A missing toggle key reads as enabled, matching the field defaults. Shadow Camo
            // instead reads as off.
            nightReflexEnabled       = !tag.m_128441_(TAG_NIGHT_REFLEX_ON)   || tag.m_128471_(TAG_NIGHT_REFLEX_ON);
        shadowCamoEnabled        = tag.m_128471_(TAG_SHADOW_CAMO_ON);
            dimensionalEchoEnabled   = !tag.m_128441_(TAG_DIMENSIONAL_ECHO_ON) || tag.m_128471_(TAG_DIMENSIONAL_ECHO_ON);
            smokeVeilEnabled         = !tag.m_128441_(TAG_SMOKE_VEIL_ON)      || tag.m_128471_(TAG_SMOKE_VEIL_ON);
            panicAutoEnabled         = !tag.m_128441_(TAG_PANIC_AUTO_ON)      || tag.m_128471_(TAG_PANIC_AUTO_ON);
        strikeWindowTicks       = tag.m_128451_(TAG_STRIKE_WINDOW);
        chainWindowTicks        = tag.m_128451_(TAG_CHAIN_WINDOW);

        if (tag.m_128441_(TAG_LAST_STRIKE_TARGET_MOST) && tag.m_128441_(TAG_LAST_STRIKE_TARGET_LEAST))
            lastStrikeTargetUUID =
                new java.util.UUID(tag.m_128454_(TAG_LAST_STRIKE_TARGET_MOST),
                                   tag.m_128454_(TAG_LAST_STRIKE_TARGET_LEAST));
        else lastStrikeTargetUUID = null;
        // Without these keys the replay marks keep their current values, which are
        // Integer.MIN_VALUE and 0 on a fresh instance.
        if (tag.m_128441_(TAG_LAST_INTENT_NONCE)) {
            lastProcessedBrimstepNonce = tag.m_128451_(TAG_LAST_INTENT_NONCE);
        }
        if (tag.m_128441_(TAG_LAST_INTENT_TICK)) {
            lastAcceptedIntentTick = Math.max(0L, tag.m_128454_(TAG_LAST_INTENT_TICK));
        }
        // Without the key the count stays as is, which is 999 on a fresh instance.
        if (tag.m_128441_(TAG_TICKS_SINCE_BLINK)) {
            ticksSinceLastBlink = tag.m_128451_(TAG_TICKS_SINCE_BLINK);
        }
        // Only the X key is checked, and all three coordinates are read together.
        if (tag.m_128441_(TAG_LAST_BLINK_START_X)) {
            lastBlinkStartX = tag.m_128459_(TAG_LAST_BLINK_START_X);
            lastBlinkStartY = tag.m_128459_(TAG_LAST_BLINK_START_Y);
            lastBlinkStartZ = tag.m_128459_(TAG_LAST_BLINK_START_Z);
        }
    }
}
