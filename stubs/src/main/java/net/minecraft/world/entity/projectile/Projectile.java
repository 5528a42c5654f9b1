// Stand-in for Minecraft 1.20.1 Projectile: only the members Brimstep calls, plain and real.
package net.minecraft.world.entity.projectile;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

public abstract class Projectile extends Entity {
    private UUID ownerUUID;
    private Entity cachedOwner;
    private boolean leftOwner;
    private final Set<Entity> skippedEntities = new HashSet<>();

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    /**
     * A null owner clears the stored owner in this stub, unlike Minecraft, where setOwner ignores
     * null and keeps the previous owner.
     */
    public void m_5602_(Entity owner) {
        this.ownerUUID = owner == null ? null : owner.m_20148_();
        this.cachedOwner = owner;
    }

    public Entity m_19749_() {
        if (cachedOwner != null && !cachedOwner.m_213877_()) {
            return cachedOwner;
        }
        if (ownerUUID != null && m_9236_() instanceof ServerLevel level) {
            cachedOwner = level.m_8791_(ownerUUID);
            return cachedOwner;
        }
        return null;
    }

    // Flight: the segment this tick is checked against blocks, then against hittable entities;
    // a hit posts Forge's ProjectileImpactEvent, whose result decides what happens.
    @Override
    public void tick() {
        baseTick();
        if (m_20068_() && m_20184_().m_82556_() == 0.0D) {
            return;
        }
        Entity owner = m_19749_();
        if (!leftOwner) {
            leftOwner = owner == null || !owner.m_20191_().m_82400_(1.0D).m_82381_(m_20191_());
        }
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(m_20184_());
        BlockHitResult blockHit = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            to = blockHit.m_82450_();
        }
        EntityHitResult entityHit = findHitEntity(from, to);
        HitResult hit = entityHit != null ? entityHit : blockHit;
        if (hit.m_6662_() != HitResult.Type.MISS && !m_9236_().m_5776_()) {
            ProjectileImpactEvent event = new ProjectileImpactEvent(this, hit);
            boolean cancelled = MinecraftForge.EVENT_BUS.post(event);
            switch (event.getImpactResult()) {
                case SKIP_ENTITY -> {
                    if (entityHit != null) {
                        skippedEntities.add(entityHit.m_82443_());
                    } else if (!cancelled) {
                        onHit(hit);
                    }
                }
                case STOP_AT_CURRENT -> {
                    onHit(hit);
                    m_146870_();
                }
                case STOP_AT_CURRENT_NO_DAMAGE -> m_146870_();
                case DEFAULT -> {
                    if (!cancelled) {
                        onHit(hit);
                    }
                }
            }
        }
        if (m_213877_() || m_20184_().m_82556_() == 0.0D) {
            return;
        }
        Vec3 motion = m_20184_();
        m_6034_(from.f_82479_ + motion.f_82479_, from.f_82480_ + motion.f_82480_, from.f_82481_ + motion.f_82481_);
        motion = motion.m_82490_(0.99D);
        if (!m_20068_()) {
            motion = motion.m_82520_(0.0D, -gravity(), 0.0D);
        }
        m_20256_(motion);
    }

    private EntityHitResult findHitEntity(Vec3 from, Vec3 to) {
        Entity nearest = null;
        Vec3 nearestAt = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Entity candidate : m_9236_().m_6249_(this, new AABB(from, to).m_82400_(1.0D + m_20205_()), this::canHitEntity)) {
            Optional<Vec3> at = candidate.m_20191_().m_82400_(0.3D).m_82371_(from, to);
            if (at.isPresent() && from.m_82557_(at.get()) < nearestDistance) {
                nearest = candidate;
                nearestAt = at.get();
                nearestDistance = from.m_82557_(nearestAt);
            }
        }
        return nearest == null ? null : new EntityHitResult(nearest, nearestAt);
    }

    protected boolean canHitEntity(Entity target) {
        // Until it has left its owner, this stub skips only the owner itself, whereas Minecraft
        // skips every entity sharing the owner's root vehicle.
        return target.canBeHitByProjectile() && !skippedEntities.contains(target)
                && (leftOwner || target != m_19749_());
    }

    protected void onHit(HitResult hit) {
        // Unlike Minecraft, no PROJECTILE_LAND game event follows the hit here.
        if (hit instanceof EntityHitResult entityHit) {
            m_5790_(entityHit);
        } else if (hit instanceof BlockHitResult blockHit) {
            m_8060_(blockHit);
        }
    }

    protected void m_5790_(EntityHitResult hit) {
    }

    /**
     * Empty in this stub, whereas Minecraft passes the hit to the struck block's state through
     * onProjectileHit.
     */
    protected void m_8060_(BlockHitResult hit) {
    }

    @Override
    protected double gravity() {
        return 0.05D;
    }
}
