// Stand-in for Minecraft 1.20.1 ServerLevel: only the members Brimstep calls, plain and real.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class ServerLevel extends Level {
    // Every sendParticles call, in order (nothing is drawn on the server).
    public final List<SentParticles> particles = new ArrayList<>();

    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private BlockPos spawnPos = new BlockPos(0, 0, 0);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : getEntities()) {
            if (entity instanceof ServerPlayer player && !player.m_213877_()) {
                players.add(player);
            }
        }
        return players;
    }

    public Entity m_8791_(UUID uuid) {
        return entityByUuid(uuid);
    }

    // Records the burst; returns how many players are within 32 blocks of it, as the game would send it to.
    public <T extends ParticleOptions> int m_8767_(T options, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        particles.add(new SentParticles(options, x, y, z, count, dx, dy, dz, speed));
        Vec3 at = new Vec3(x, y, z);
        int reached = 0;
        for (ServerPlayer player : m_6907_()) {
            if (player.m_20238_(at) < 32.0D * 32.0D) {
                reached++;
            }
        }
        return reached;
    }

    // Players tick inside Forge's PlayerTickEvent START and END.
    @Override
    protected void tickEntity(Entity entity) {
        if (entity instanceof ServerPlayer player) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            player.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        } else {
            super.tickEntity(entity);
        }
    }

    // Host: where new and respawning players are placed.
    public BlockPos getSharedSpawnPos() {
        return spawnPos;
    }

    public void setDefaultSpawnPos(BlockPos pos) {
        this.spawnPos = pos;
    }

    public record SentParticles(ParticleOptions options, double x, double y, double z, int count,
                                double dx, double dy, double dz, double speed) {
    }
}
