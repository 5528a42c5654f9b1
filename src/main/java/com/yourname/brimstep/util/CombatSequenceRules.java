package com.yourname.brimstep.util;

import java.util.UUID;

/**
 * Combat ownership rules that depend on no Minecraft classes.
 */
public final class CombatSequenceRules {

    private CombatSequenceRules() {}

    /**
     * True when the attacker is the owner of the projectile.
     */
    public static boolean isSelfOwnedProjectileStrike(UUID attackerUuid, UUID projectileOwnerUuid) {
        return attackerUuid != null && attackerUuid.equals(projectileOwnerUuid);
    }
}
