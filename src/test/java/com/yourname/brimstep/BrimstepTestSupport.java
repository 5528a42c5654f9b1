/*
 * Shared test helpers built on the test launcher: starting a game with the player's Brimstep
 * capability unlocked, fetching the capability, placing entities, getting the client's next intent
 * nonce and reading the last chat message. Each game-starting helper unlocks the server player's
 * capability and then runs some ticks before returning it.
 */
package com.yourname.brimstep;

import java.util.List;

import com.yourname.brimstep.capability.TeleportCapability;
import com.yourname.brimstep.capability.TeleportCapabilityProvider;
import com.yourname.brimstep.client.ClientInputHandler;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.fml.Launcher;

/** What the tests share: a started game with Brimstep unlocked, the cap, mobs on the floor, intent nonces, messages. */
final class BrimstepTestSupport {

    private BrimstepTestSupport() {
    }

    /**
     * Returns null when the entity has no capability, so callers chaining on the result fail at
     * once.
     */
    static TeleportCapability cap(Entity player) {
        return player.getCapability(TeleportCapabilityProvider.TELEPORT_CAP).orElse(null);
    }

    /**
     * Twenty ticks pass after unlocking before the game is returned.
     */
    static Launcher.Game unlockedGame() {
        Launcher.Game game = Launcher.start();
        cap(game.serverPlayer()).setUnlocked(true);
        game.tick(20);
        return game;
    }

    /** Unlocked, looking along +x. */
    static Launcher.Game unlockedGameFacingEast() {
        Launcher.Game game = Launcher.start();
        cap(game.serverPlayer()).setUnlocked(true);
        game.serverPlayer().m_146922_(-90.0F);
        game.tick(3);
        return game;
    }

    static <T extends Entity> T spawn(Launcher.Game game, EntityType<T> type, double x, double z) {
        T entity = type.m_20615_(game.level());
        // Every spawn sits at height 65, the height the tests' player starts at.
        entity.m_6034_(x, 65.0D, z);
        game.level().m_7967_(entity);
        return entity;
    }

    /** The next nonce, as the client makes it. */
    static int nonce(Launcher.Game game) {
        return ClientInputHandler.nextIntentNonce(game.minecraft());
    }

    static String lastMessage(ServerPlayer player) {
        List<Component> messages = player.getReceivedMessages();
        // Null when the player has received no messages yet.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1).getString();
    }
}
