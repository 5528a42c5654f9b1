// Stand-in for Minecraft 1.20.1 ClientLevel: only the members Brimstep calls, plain and real.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.Vec3;

// The client's view of the integrated server's level: its blocks, entities, maps and clock are read from
// that level directly (as if every chunk, entity, map and time packet arrived at once). Particles go to the
// particle engine, local sounds to the sound manager.
public class ClientLevel extends Level {
    private final ServerLevel server;

    public ClientLevel(ServerLevel server) {
        super(server.m_46472_(), true);
        this.server = server;
    }

    public ServerLevel getServerLevel() {
        return server;
    }

    @Override
    public long m_46467_() {
        return server.m_46467_();
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return server.m_8055_(pos);
    }

    @Override
    public List<Entity> getEntities() {
        return server.getEntities();
    }

    @Override
    public MapItemSavedData m_7489_(String id) {
        return server.m_7489_(id);
    }

    public void m_7106_(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        Minecraft.getInstance().particleEngine.createParticle(this, options, x, y, z, xd, yd, zd);
    }

    public void m_6485_(ParticleOptions options, boolean force, double x, double y, double z,
            double xd, double yd, double zd) {
        m_7106_(options, x, y, z, xd, yd, zd);
    }

    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
            boolean distanceDelay) {
        Minecraft.getInstance().m_91106_().m_120367_(
                new SimpleSoundInstance(sound, source, volume, pitch, new Vec3(x, y, z)));
    }
}
