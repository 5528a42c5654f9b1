// Stand-in for Minecraft 1.20.1 Entity: only the members Brimstep calls, plain and real.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.CapabilityProvider;
import net.minecraftforge.entity.PartEntity;

public abstract class Entity extends CapabilityProvider<Entity> {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK,
        UNLOADED_WITH_PLAYER,
        CHANGED_DIMENSION
    }

    private final EntityType<?> type;
    private Level level;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.f_82478_;
    private AABB bb;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    public boolean f_19864_;
    public float f_19789_;
    public boolean f_19794_;
    public int f_19797_;
    public int f_19802_;
    private boolean onGround;
    private boolean noGravity;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private boolean invisible;
    private final Set<String> tags = new HashSet<>();
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    public Entity(EntityType<?> type, Level level) {
        super(Entity.class);
        this.type = type;
        this.level = level;
        this.m_6034_(0.0D, 0.0D, 0.0D);
        this.m_8097_();
        this.gatherCapabilities();
    }

    protected void m_8097_() {
    }

    protected void m_7378_(CompoundTag tag) {
    }

    protected void m_7380_(CompoundTag tag) {
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public Level m_9236_() {
        return level;
    }

    public Level level() {
        return m_9236_();
    }

    protected void setLevel(Level level) {
        this.level = level;
    }

    public MinecraftServer m_20194_() {
        return level.m_7654_();
    }

    public DamageSources m_269291_() {
        return level.m_269111_();
    }

    public int m_19879_() {
        return id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public Component m_5446_() {
        // This is always the type's translated name, because the stub has no custom name, which
        // Minecraft would return first.
        return Component.m_237115_(type.m_20675_());
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    // Position and bounding box

    public Vec3 m_20182_() {
        return position;
    }

    public Vec3 position() {
        return m_20182_();
    }

    public double m_20185_() {
        return position.f_82479_;
    }

    public double m_20186_() {
        return position.f_82480_;
    }

    public double m_20189_() {
        return position.f_82481_;
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274446_(position);
    }

    public void m_146884_(Vec3 pos) {
        m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    public void m_6034_(double x, double y, double z) {
        position = new Vec3(x, y, z);
        bb = makeBoundingBox();
    }

    protected AABB makeBoundingBox() {
        double half = m_20205_() / 2.0D;
        return new AABB(position.f_82479_ - half, position.f_82480_, position.f_82481_ - half,
                position.f_82479_ + half, position.f_82480_ + m_20206_(), position.f_82481_ + half);
    }

    public void m_6210_() {
        bb = makeBoundingBox();
    }

    public AABB m_20191_() {
        return bb;
    }

    public float m_20205_() {
        return type.width();
    }

    public float m_20206_() {
        return type.height();
    }

    public float m_20192_() {
        return m_20206_() * 0.85F;
    }

    public Vec3 m_146892_() {
        return new Vec3(m_20185_(), m_20186_() + m_20192_(), m_20189_());
    }

    public Vec3 getEyePosition() {
        return m_146892_();
    }

    public double m_20238_(Vec3 pos) {
        return position.m_82557_(pos);
    }

    public double m_20280_(Entity other) {
        return position.m_82557_(other.position);
    }

    public void m_6021_(double x, double y, double z) {
        m_6034_(x, y, z);
    }

    // Rotation and look

    public float m_146908_() {
        return yRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146926_(float xRot) {
        this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot));
    }

    public Vec3 m_20154_() {
        float pitch = xRot * ((float) Math.PI / 180.0F);
        float yaw = -yRot * ((float) Math.PI / 180.0F);
        double cosYaw = Math.cos(yaw);
        double sinYaw = Math.sin(yaw);
        double cosPitch = Math.cos(pitch);
        double sinPitch = Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    public Vec3 getLookAngle() {
        return m_20154_();
    }

    public HitResult pick(double distance, float partialTicks, boolean hitFluids) {
        Vec3 eye = m_146892_();
        Vec3 end = eye.m_82549_(m_20154_().m_82490_(distance));
        // partialTicks is ignored, so the ray starts at the current eye and look; Minecraft
        // interpolates both between the previous and the current tick.
        return level.m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE,
                hitFluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    // Motion

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public Vec3 getDeltaMovement() {
        return m_20184_();
    }

    public void m_20256_(Vec3 motion) {
        deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        m_20256_(new Vec3(x, y, z));
    }

    public boolean m_20096_() {
        return onGround;
    }

    public boolean m_20068_() {
        return noGravity;
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void m_183634_() {
        f_19789_ = 0.0F;
    }

    // State flags

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public boolean isShiftKeyDown() {
        return m_6144_();
    }

    public void m_20260_(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean m_6047_() {
        return shiftKeyDown;
    }

    public boolean m_20142_() {
        return sprinting;
    }

    public void m_6858_(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean m_20145_() {
        return invisible;
    }

    public void m_6842_(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean m_5833_() {
        return false;
    }

    public boolean m_6084_() {
        return !m_213877_();
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean canBeHitByProjectile() {
        return m_6084_() && isPickable();
    }

    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    public boolean m_6673_(DamageSource source) {
        // Only a removed entity is immune here; Minecraft also checks the invulnerable flag, fire
        // immunity and fall-immune entity types.
        return m_213877_();
    }

    // Tags

    public boolean m_20137_(String tag) {
        // There is no limit on the count here, while Minecraft refuses a new tag once an entity
        // already has 1024.
        return tags.add(tag);
    }

    public boolean m_20138_(String tag) {
        return tags.remove(tag);
    }

    public Set<String> m_19880_() {
        return tags;
    }

    // Removal

    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    public void m_142687_(RemovalReason reason) {
        m_142467_(reason);
    }

    public void m_142467_(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
        // Riding is stopped for every reason, while Minecraft stops it only for reasons that
        // destroy the entity; the level is not told either, so callers such as PlayerList.respawn
        // remove the entity from its level themselves.
        m_20153_();
        m_8127_();
        invalidateCaps();
    }

    public boolean m_213877_() {
        return removalReason != null;
    }

    public RemovalReason m_146911_() {
        return removalReason;
    }

    // Riding

    public boolean m_20329_(Entity vehicle) {
        // Only riding itself or its own direct passenger is refused; Minecraft also refuses the
        // current vehicle, any vehicle further up the chain and vehicles that cannot take this
        // passenger.
        if (vehicle == this || vehicle.vehicle == this) {
            return false;
        }
        m_8127_();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void m_8127_() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public void m_20153_() {
        for (Entity passenger : new ArrayList<>(passengers)) {
            passenger.m_8127_();
        }
    }

    public boolean m_20159_() {
        return vehicle != null;
    }

    public Entity m_20202_() {
        return vehicle;
    }

    public List<Entity> m_20197_() {
        return List.copyOf(passengers);
    }

    // Forge multipart

    public boolean isMultipartEntity() {
        return false;
    }

    public PartEntity<?>[] getParts() {
        return null;
    }

    // Ticking: motion with gravity, collision against the level's blocks, fall distance

    public void tick() {
        // Minecraft's Entity.tick only runs baseTick and leaves motion to subclasses, but this
        // stub applies gravity 0.04, collision and drag to every entity; a rider is moved to 0.75
        // of its vehicle's height and skips its own motion.
        baseTick();
        if (vehicle != null) {
            if (vehicle.m_213877_()) {
                m_8127_();
            } else {
                m_6034_(vehicle.m_20185_(), vehicle.m_20186_() + vehicle.m_20206_() * 0.75D, vehicle.m_20189_());
                return;
            }
        }
        if (!noGravity) {
            deltaMovement = deltaMovement.m_82520_(0.0D, -gravity(), 0.0D);
        }
        move(deltaMovement);
        double friction = onGround ? groundFriction() : airFriction();
        deltaMovement = new Vec3(deltaMovement.f_82479_ * friction, deltaMovement.f_82480_ * 0.98D,
                deltaMovement.f_82481_ * friction);
    }

    protected void baseTick() {
        f_19854_ = m_20185_();
        f_19855_ = m_20186_();
        f_19856_ = m_20189_();
        f_19797_++;
    }

    protected double gravity() {
        return 0.04D;
    }

    protected double airFriction() {
        return 0.98D;
    }

    protected double groundFriction() {
        return 0.98D * 0.6D;
    }

    public void move(Vec3 motion) {
        if (f_19794_) {
            m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
            return;
        }
        List<AABB> blocks = collidingBlocks(bb.m_82377_(Math.abs(motion.f_82479_) + 1.0D,
                Math.abs(motion.f_82480_) + 1.0D, Math.abs(motion.f_82481_) + 1.0D));
        AABB box = bb;
        double dy = motion.f_82480_;
        for (AABB block : blocks) {
            dy = clipY(block, box, dy);
        }
        box = box.m_82386_(0.0D, dy, 0.0D);
        // X is always resolved before Z, with no step-up, while Minecraft resolves the larger
        // horizontal axis first and lets living entities step up.
        double dx = motion.f_82479_;
        for (AABB block : blocks) {
            dx = clipX(block, box, dx);
        }
        box = box.m_82386_(dx, 0.0D, 0.0D);
        double dz = motion.f_82481_;
        for (AABB block : blocks) {
            dz = clipZ(block, box, dz);
        }

        m_6034_(m_20185_() + dx, m_20186_() + dy, m_20189_() + dz);
        boolean hitVertically = dy != motion.f_82480_;
        onGround = hitVertically && motion.f_82480_ < 0.0D;
        deltaMovement = new Vec3(dx != motion.f_82479_ ? 0.0D : deltaMovement.f_82479_,
                hitVertically ? 0.0D : deltaMovement.f_82480_,
                dz != motion.f_82481_ ? 0.0D : deltaMovement.f_82481_);
        checkFallDamage(dy);
    }

    protected void checkFallDamage(double dy) {
        if (onGround) {
            if (f_19789_ > 0.0F) {
                // The fall damage goes straight to m_142535_ with multiplier 1; in Minecraft it
                // passes through the block landed on, which can scale or cancel it.
                m_142535_(f_19789_, 1.0F, m_269291_().m_268989_());
            }
            m_183634_();
        } else if (dy < 0.0D) {
            f_19789_ -= (float) dy;
        }
    }

    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    private List<AABB> collidingBlocks(AABB area) {
        List<AABB> boxes = new ArrayList<>();
        for (int x = Mth.m_14107_(area.f_82288_); x <= Mth.m_14107_(area.f_82291_); x++) {
            for (int y = Mth.m_14107_(area.f_82289_); y <= Mth.m_14107_(area.f_82292_); y++) {
                for (int z = Mth.m_14107_(area.f_82290_); z <= Mth.m_14107_(area.f_82293_); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    // Any block with a non-empty collision shape counts as a full cube, while
                    // Minecraft collides with the shape itself, such as a slab's half height.
                    if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) {
                        boxes.add(new AABB(pos));
                    }
                }
            }
        }
        return boxes;
    }

    private static double clipX(AABB block, AABB box, double dx) {
        if (box.f_82292_ <= block.f_82289_ || box.f_82289_ >= block.f_82292_
                || box.f_82293_ <= block.f_82290_ || box.f_82290_ >= block.f_82293_) {
            return dx;
        }
        if (dx > 0.0D && box.f_82291_ <= block.f_82288_) {
            return Math.min(dx, block.f_82288_ - box.f_82291_);
        }
        if (dx < 0.0D && box.f_82288_ >= block.f_82291_) {
            return Math.max(dx, block.f_82291_ - box.f_82288_);
        }
        return dx;
    }

    private static double clipY(AABB block, AABB box, double dy) {
        if (box.f_82291_ <= block.f_82288_ || box.f_82288_ >= block.f_82291_
                || box.f_82293_ <= block.f_82290_ || box.f_82290_ >= block.f_82293_) {
            return dy;
        }
        if (dy > 0.0D && box.f_82292_ <= block.f_82289_) {
            return Math.min(dy, block.f_82289_ - box.f_82292_);
        }
        if (dy < 0.0D && box.f_82289_ >= block.f_82292_) {
            return Math.max(dy, block.f_82292_ - box.f_82289_);
        }
        return dy;
    }

    private static double clipZ(AABB block, AABB box, double dz) {
        if (box.f_82291_ <= block.f_82288_ || box.f_82288_ >= block.f_82291_
                || box.f_82292_ <= block.f_82289_ || box.f_82289_ >= block.f_82292_) {
            return dz;
        }
        if (dz > 0.0D && box.f_82293_ <= block.f_82290_) {
            return Math.min(dz, block.f_82290_ - box.f_82293_);
        }
        if (dz < 0.0D && box.f_82290_ >= block.f_82293_) {
            return Math.max(dz, block.f_82293_ - box.f_82290_);
        }
        return dz;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + m_20148_() + " at " + position + "]";
    }
}
