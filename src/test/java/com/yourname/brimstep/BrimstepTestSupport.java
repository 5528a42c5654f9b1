package com.yourname.brimstep;

import com.yourname.brimstep.capability.TeleportCapability;
import com.yourname.brimstep.capability.TeleportCapabilityProvider;

import net.minecraft.world.entity.Entity;

/** What the tests share: reaching a player's Brimstep cap. */
final class BrimstepTestSupport {

    private BrimstepTestSupport() {
    }

    static TeleportCapability cap(Entity player) {
        return player.getCapability(TeleportCapabilityProvider.TELEPORT_CAP).orElse(null);
    }
}
