// Stand-in for Minecraft 1.20.1 LocalPlayer: only the members Brimstep calls, plain and real.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {

    public LocalPlayer(ClientLevel level, UUID uuid, String name) {
        super(level, uuid, name);
    }

    // Host: the local player follows its server counterpart (the integrated server's player packets).
    public void syncFrom(Player serverPlayer) {
        m_146884_(serverPlayer.m_20182_());
        m_146922_(serverPlayer.m_146908_());
        m_146926_(serverPlayer.m_146909_());
        m_20256_(serverPlayer.m_20184_());
        m_20260_(serverPlayer.isShiftKeyDown());
        m_21008_(InteractionHand.MAIN_HAND, serverPlayer.m_21120_(InteractionHand.MAIN_HAND));
        m_21008_(InteractionHand.OFF_HAND, serverPlayer.m_21120_(InteractionHand.OFF_HAND));
        m_21153_(serverPlayer.m_21223_());
        m_150110_().f_35937_ = serverPlayer.m_150110_().f_35937_;
        f_19797_ = serverPlayer.f_19797_;
    }
}
