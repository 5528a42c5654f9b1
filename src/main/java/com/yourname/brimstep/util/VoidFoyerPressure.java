/*
 * Converts a damage amount into a pressure tier, with explosion-like damage always MYTHIC and
 * other damage ranked against two fixed thresholds.
 */
package com.yourname.brimstep.util;

public final class VoidFoyerPressure {
    private static final float MAJOR_DAMAGE_THRESHOLD = 6.0F;
    private static final float MYTHIC_DAMAGE_THRESHOLD = 14.0F;

    private VoidFoyerPressure() {
    }

    public enum Tier {
        NONE,
        MINOR,
        MAJOR,
        MYTHIC
    }

    /**
     * Worked cases: 0 or below gives NONE, 5.9 gives MINOR, 6 gives MAJOR and 14 gives MYTHIC. The
     * explosion flag wins even at 0.
     */
    public static Tier tierFor(float amount, boolean explosionLike) {
        if (explosionLike) {
            return Tier.MYTHIC;
        }
        if (amount <= 0.0F) {
            return Tier.NONE;
        }
        if (amount >= MYTHIC_DAMAGE_THRESHOLD) {
            return Tier.MYTHIC;
        }
        if (amount >= MAJOR_DAMAGE_THRESHOLD) {
            return Tier.MAJOR;
        }
        return Tier.MINOR;
    }
}
