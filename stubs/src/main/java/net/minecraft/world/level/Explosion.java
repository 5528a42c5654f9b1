// Stand-in for Minecraft 1.20.1 Explosion: only the members Brimstep calls, plain and real.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
    }

    // The living entity behind the blast: the source itself, or a projectile's owner.
    public LivingEntity m_253049_() {
        if (source instanceof LivingEntity living) {
            return living;
        }
        if (source instanceof Projectile projectile && projectile.m_19749_() instanceof LivingEntity owner) {
            return owner;
        }
        return null;
    }

    public List<BlockPos> m_46081_() {
        return toBlow;
    }

    // Collects the breakable blocks in the radius and the entities (but the source) in twice the radius,
    // lets Forge's Detonate listeners trim both lists, then hurts and pushes the entities left. The only
    // interaction the stand-in has, NONE, keeps the blocks.
    void explode() {
        BlockPos center = BlockPos.m_274561_(x, y, z);
        int r = (int) Math.ceil(radius);
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
                    BlockPos pos = center.m_7918_(dx, dy, dz);
                    BlockState state = level.m_8055_(pos);
                    if (!state.m_60795_() && state.m_60800_(level, pos) >= 0.0F) {
                        toBlow.add(pos);
                    }
                }
            }
        }

        double reach = radius * 2.0D;
        Vec3 center3 = new Vec3(x, y, z);
        List<Entity> entities = level.m_6249_(source, new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach), e -> true);
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, entities));

        for (Entity entity : entities) {
            double distance = Math.sqrt(entity.m_20182_().m_82557_(center3)) / reach;
            if (distance > 1.0D) continue;
            double impact = 1.0D - distance;
            float damage = (float) ((int) ((impact * impact + impact) / 2.0D * 7.0D * reach + 1.0D));
            entity.m_6469_(level.m_269111_().m_269093_(this), damage);
            Vec3 push = entity.m_20182_().m_82546_(center3);
            if (push.m_82556_() > 1.0E-8D) {
                entity.m_20256_(entity.m_20184_().m_82549_(push.m_82541_().m_82490_(impact)));
            }
        }
    }
}
