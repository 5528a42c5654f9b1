// Stand-in for Minecraft 1.20.1 ServerPlayer: only the members Brimstep calls, plain and real.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    // Set when the player joins (PlayerList); null before that.
    public ServerGamePacketListenerImpl f_8906_;
    private final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.server = server;
    }

    @Override
    public MinecraftServer m_20194_() {
        return server;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    public void m_213846_(Component message) {
        m_5661_(message, false);
    }

    // The respawned (or returning) player takes over from the old one, then Forge's PlayerEvent.Clone.
    public void m_9015_(ServerPlayer that, boolean keepEverything) {
        if (keepEverything) {
            for (int slot = 0; slot < m_150109_().m_6643_(); slot++) {
                m_150109_().m_6836_(slot, that.m_150109_().m_8020_(slot));
            }
            m_21153_(that.m_21223_());
            f_36079_ = that.f_36079_;
        }
        // Abilities follow the game mode, which the stand-in reads as creative (instabuild) or not.
        boolean creative = that.m_7500_();
        m_150110_().f_35934_ = creative;
        m_150110_().f_35936_ = creative;
        m_150110_().f_35937_ = creative;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(this, that, !keepEverything));
    }

    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        m_8127_();
        m_146922_(yRot);
        m_146926_(xRot);
        m_6021_(x, y, z);
        if (level != m_9236_()) {
            m_9236_().removeEntityImmediately(this);
            setLevel(level);
            level.m_7967_(this);
        }
    }
}
