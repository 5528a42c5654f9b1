// Stand-in for Minecraft 1.20.1 Level: only the members Brimstep calls, plain and real.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public abstract class Level {
    private static final ResourceKey<Registry<Level>> DIMENSION = ResourceKey.m_135788_(new ResourceLocation("minecraft", "dimension"));
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(DIMENSION, new ResourceLocation("minecraft", "overworld"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(DIMENSION, new ResourceLocation("minecraft", "the_end"));

    public final RandomSource f_46441_ = RandomSource.m_216327_();
    // Every playSound call, in order (no audio here).
    public final List<PlayedSound> sounds = new ArrayList<>();

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final int minBuildHeight;
    private final int maxBuildHeight;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final GameRules gameRules = new GameRules();
    private final WorldBorder worldBorder = new WorldBorder();
    private final DamageSources damageSources = new DamageSources();
    private final Map<String, MapItemSavedData> maps = new HashMap<>();
    private int nextMapId;
    private long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
        boolean overworld = dimension.equals(f_46428_);
        this.minBuildHeight = overworld ? -64 : 0;
        this.maxBuildHeight = overworld ? 320 : 256;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public boolean m_5776_() {
        return clientSide;
    }

    public long m_46467_() {
        return gameTime;
    }

    public long getGameTime() {
        return m_46467_();
    }

    public int m_141937_() {
        return minBuildHeight;
    }

    public int getMaxBuildHeight() {
        return maxBuildHeight;
    }

    public MinecraftServer m_7654_() {
        return null;
    }

    public GameRules m_46469_() {
        return gameRules;
    }

    public WorldBorder m_6857_() {
        return worldBorder;
    }

    public DamageSources m_269111_() {
        return damageSources;
    }

    // Blocks

    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos);
        // Positions outside the build height also give plain air in this stub, unlike Minecraft,
        // which gives void air there.
        return state == null ? Blocks.f_50016_.m_49966_() : state;
    }

    // flags (block update / client sync bits) have nothing to drive here.
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (pos.m_123342_() < minBuildHeight || pos.m_123342_() >= maxBuildHeight) {
            return false;
        }
        if (state.m_60795_()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos.m_7949_(), state);
        }
        // The result is true even when the same state was already stored, unlike Minecraft, which
        // returns false for an unchanged block.
        return true;
    }

    public boolean m_46859_(BlockPos pos) {
        return m_8055_(pos).m_60795_();
    }

    // No loot tables here, so a destroyed block drops nothing.
    public boolean m_46953_(BlockPos pos, boolean dropBlock, Entity breaker) {
        if (m_8055_(pos).m_60795_()) {
            return false;
        }
        // This stub always leaves air, whereas Minecraft puts the block's fluid back (water, for a
        // waterlogged block) and plays the break effect.
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    // True when no block's collision shape overlaps the box.
    public boolean m_45756_(Entity entity, AABB box) {
        // Every block whose collision shape is not empty counts as a full cube, and the entity
        // argument is unused; Minecraft tests the real shapes and also checks colliding entities
        // and the world border.
        for (int x = Mth.m_14107_(box.f_82288_); x <= Mth.m_14107_(box.f_82291_); x++) {
            for (int y = Mth.m_14107_(box.f_82289_); y <= Mth.m_14107_(box.f_82292_); y++) {
                for (int z = Mth.m_14107_(box.f_82290_); z <= Mth.m_14107_(box.f_82293_); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!m_8055_(pos).m_60812_(this, pos).m_83281_() && new AABB(pos).m_82381_(box)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    // The y above the highest block in the column (the build bottom for an empty column).
    public int m_6924_(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored and any non-air block counts, whereas Minecraft types such
        // as MOTION_BLOCKING pass over blocks that do not block movement.
        for (int y = maxBuildHeight - 1; y >= minBuildHeight; y--) {
            if (!m_8055_(new BlockPos(x, y, z)).m_60795_()) {
                return y + 1;
            }
        }
        return minBuildHeight;
    }

    // Walks the blocks the segment passes through, in order, and returns the first one it enters.
    public BlockHitResult m_45547_(ClipContext context) {
        // The context's block and fluid modes go unused and each block with a collision shape acts
        // as a full cube, whereas Minecraft clips against the chosen shape and, if the fluid mode
        // asks, against fluids.
        Vec3 from = context.from;
        Vec3 to = context.to;
        if (from.equals(to)) {
            return miss(context);
        }
        // Walk from slightly before `from` to slightly past `to` so blocks touching the ends are visited.
        double startX = from.f_82479_ - 1.0E-7D * (to.f_82479_ - from.f_82479_);
        double startY = from.f_82480_ - 1.0E-7D * (to.f_82480_ - from.f_82480_);
        double startZ = from.f_82481_ - 1.0E-7D * (to.f_82481_ - from.f_82481_);
        double dx = to.f_82479_ + 1.0E-7D * (to.f_82479_ - from.f_82479_) - startX;
        double dy = to.f_82480_ + 1.0E-7D * (to.f_82480_ - from.f_82480_) - startY;
        double dz = to.f_82481_ + 1.0E-7D * (to.f_82481_ - from.f_82481_) - startZ;

        int x = Mth.m_14107_(startX);
        int y = Mth.m_14107_(startY);
        int z = Mth.m_14107_(startZ);
        BlockHitResult hit = clipBlock(from, to, new BlockPos(x, y, z));
        if (hit != null) {
            return hit;
        }

        int stepX = (int) Math.signum(dx);
        int stepY = (int) Math.signum(dy);
        int stepZ = (int) Math.signum(dz);
        double deltaTX = stepX == 0 ? Double.MAX_VALUE : stepX / dx;
        double deltaTY = stepY == 0 ? Double.MAX_VALUE : stepY / dy;
        double deltaTZ = stepZ == 0 ? Double.MAX_VALUE : stepZ / dz;
        double nextTX = deltaTX * (stepX > 0 ? 1.0D - frac(startX) : frac(startX));
        double nextTY = deltaTY * (stepY > 0 ? 1.0D - frac(startY) : frac(startY));
        double nextTZ = deltaTZ * (stepZ > 0 ? 1.0D - frac(startZ) : frac(startZ));

        while (nextTX <= 1.0D || nextTY <= 1.0D || nextTZ <= 1.0D) {
            if (nextTX < nextTY && nextTX < nextTZ) {
                x += stepX;
                nextTX += deltaTX;
            } else if (nextTY < nextTZ) {
                y += stepY;
                nextTY += deltaTY;
            } else {
                z += stepZ;
                nextTZ += deltaTZ;
            }
            hit = clipBlock(from, to, new BlockPos(x, y, z));
            if (hit != null) {
                return hit;
            }
        }
        return miss(context);
    }

    private static BlockHitResult miss(ClipContext context) {
        Vec3 back = context.from.m_82546_(context.to);
        return BlockHitResult.m_82426_(context.to, nearest(back), BlockPos.m_274446_(context.to));
    }

    // Where the segment enters the full cube at pos (or just inside it, when it starts inside), else null.
    private BlockHitResult clipBlock(Vec3 from, Vec3 to, BlockPos pos) {
        if (m_8055_(pos).m_60812_(this, pos).m_83281_()) {
            return null;
        }
        Vec3 delta = to.m_82546_(from);
        if (delta.m_82556_() < 1.0E-7D) {
            return null;
        }
        Vec3 justIn = from.m_82549_(delta.m_82490_(0.001D));
        if (BlockPos.m_274446_(justIn).equals(pos)) {
            return new BlockHitResult(justIn, nearest(delta.m_82490_(-1.0D)), pos, true);
        }

        double[] start = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] d = {delta.f_82479_, delta.f_82480_, delta.f_82481_};
        int[] min = {pos.m_123341_(), pos.m_123342_(), pos.m_123343_()};
        Direction[] minFace = {Direction.WEST, Direction.DOWN, Direction.NORTH};
        Direction[] maxFace = {Direction.EAST, Direction.UP, Direction.SOUTH};
        // A segment that ends right on a face reaches that block, as the walk above does.
        double best = 1.0D + 1.0E-7D;
        Direction face = null;
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(d[axis]) <= 1.0E-7D) continue;
            double plane = d[axis] > 0.0D ? min[axis] : min[axis] + 1;
            double t = (plane - start[axis]) / d[axis];
            if (t <= 0.0D || t >= best) continue;
            boolean onFace = true;
            for (int other = 0; other < 3; other++) {
                if (other == axis) continue;
                double at = start[other] + d[other] * t;
                if (at < min[other] - 1.0E-7D || at > min[other] + 1 + 1.0E-7D) onFace = false;
            }
            if (onFace) {
                best = t;
                face = d[axis] > 0.0D ? minFace[axis] : maxFace[axis];
            }
        }
        return face == null ? null : new BlockHitResult(from.m_82549_(delta.m_82490_(best)), face, pos, false);
    }

    private static Direction nearest(Vec3 v) {
        double ax = Math.abs(v.f_82479_);
        double ay = Math.abs(v.f_82480_);
        double az = Math.abs(v.f_82481_);
        if (ay >= ax && ay >= az) {
            return v.f_82480_ < 0.0D ? Direction.DOWN : Direction.UP;
        }
        if (az >= ax) {
            return v.f_82481_ < 0.0D ? Direction.NORTH : Direction.SOUTH;
        }
        return v.f_82479_ < 0.0D ? Direction.WEST : Direction.EAST;
    }

    private static double frac(double value) {
        return value - Math.floor(value);
    }

    // Entities

    // Adds the entity unless a Forge listener cancels EntityJoinLevelEvent or its UUID is already here.
    public boolean m_7967_(Entity entity) {
        if (entitiesByUuid.containsKey(entity.m_20148_()) && !entitiesByUuid.get(entity.m_20148_()).m_213877_()) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
            return false;
        }
        entities.add(entity);
        entitiesByUuid.put(entity.m_20148_(), entity);
        return true;
    }

    // Host: the entities in this level (removed ones drop out at the end of each tick).
    public List<Entity> getEntities() {
        return Collections.unmodifiableList(entities);
    }

    // Host: takes the entity out at once, unremoved (a player changing dimension).
    public void removeEntityImmediately(Entity entity) {
        entities.remove(entity);
        entitiesByUuid.remove(entity.m_20148_(), entity);
    }

    protected Entity entityByUuid(UUID uuid) {
        Entity entity = entitiesByUuid.get(uuid);
        return entity == null || entity.m_213877_() ? null : entity;
    }

    // Entities (and parts of multipart entities) whose box touches `box`, other than `except`.
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity.m_213877_()) continue;
            if (entity != except && entity.m_20191_().m_82381_(box) && predicate.test(entity)) {
                found.add(entity);
            }
            if (entity.isMultipartEntity()) {
                for (PartEntity<?> part : entity.getParts()) {
                    if (part != except && part.m_20191_().m_82381_(box) && predicate.test(part)) {
                        found.add(part);
                    }
                }
            }
        }
        return found;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : m_6249_(null, box, type::isInstance)) {
            T cast = type.cast(entity);
            if (predicate.test(cast)) {
                found.add(cast);
            }
        }
        return found;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, entity -> true);
    }

    // Host: one tick of this level: the clock, then each entity; removed entities leave the level.
    public void tick() {
        gameTime++;
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.m_213877_()) {
                tickEntity(entity);
            }
        }
        entities.removeIf(Entity::m_213877_);
        entitiesByUuid.values().removeIf(Entity::m_213877_);
    }

    protected void tickEntity(Entity entity) {
        entity.tick();
    }

    // Sounds and explosions

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new PlayedSound(except, x, y, z, sound, source, volume, pitch));
    }

    public Explosion m_254849_(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        // Only the collecting and hurting step runs here: no ExplosionEvent.Start is posted first
        // and no block is broken afterwards, whereas Minecraft does both, breaking blocks as the
        // interaction allows.
        Explosion explosion = new Explosion(this, source, x, y, z, radius);
        explosion.explode();
        return explosion;
    }

    // Map data

    public MapItemSavedData m_7489_(String id) {
        return maps.get(id);
    }

    public void setMapData(String id, MapItemSavedData data) {
        maps.put(id, data);
    }

    public int getFreeMapId() {
        return nextMapId++;
    }

    public record PlayedSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                              float volume, float pitch) {
    }

    // How an explosion treats blocks; NONE leaves them be.
    public enum ExplosionInteraction {
        NONE
    }
}
