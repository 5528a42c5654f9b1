// Stand-in for Minecraft 1.20.1 EnderDragon: only the members Brimstep calls, plain and real.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.EnderDragonPart;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.event.entity.living.LivingDestroyBlockEvent;

public class EnderDragon extends Mob implements Enemy {
    public final EnderDragonPart f_31080_;
    public final EnderDragonPart f_31081_;
    public final EnderDragonPart f_31082_;
    public final EnderDragonPart f_31083_;
    public final EnderDragonPart f_31084_;
    public final EnderDragonPart f_31085_;
    public final EnderDragonPart f_31086_;
    public final EnderDragonPart f_31087_;
    private final EnderDragonPart[] subEntities;

    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
        f_31080_ = new EnderDragonPart(this, "head", 1.0F, 1.0F);
        f_31081_ = new EnderDragonPart(this, "neck", 3.0F, 3.0F);
        f_31082_ = new EnderDragonPart(this, "body", 5.0F, 3.0F);
        f_31083_ = new EnderDragonPart(this, "tail", 2.0F, 2.0F);
        f_31084_ = new EnderDragonPart(this, "tail", 2.0F, 2.0F);
        f_31085_ = new EnderDragonPart(this, "tail", 2.0F, 2.0F);
        f_31086_ = new EnderDragonPart(this, "wing", 4.0F, 2.0F);
        f_31087_ = new EnderDragonPart(this, "wing", 4.0F, 2.0F);
        subEntities = new EnderDragonPart[] {f_31080_, f_31081_, f_31082_, f_31083_, f_31084_, f_31085_, f_31086_, f_31087_};
        m_21153_(m_21233_());
        m_20242_(true);
        f_19794_ = true;
        positionParts();
    }

    @Override
    public float m_21233_() {
        return 200.0F;
    }

    public EnderDragonPart[] m_31156_() {
        return subEntities;
    }

    @Override
    public boolean isMultipartEntity() {
        return true;
    }

    @Override
    public PartEntity<?>[] getParts() {
        return subEntities;
    }

    @Override
    public void m_6034_(double x, double y, double z) {
        super.m_6034_(x, y, z);
        positionParts();
    }

    @Override
    public void m_146922_(float yRot) {
        super.m_146922_(yRot);
        positionParts();
    }

    // Parts sit around the body along the dragon's heading: head and neck ahead, tail behind, wings aside.
    private void positionParts() {
        if (subEntities == null) {
            return;
        }
        // The offsets are fixed and follow only the yaw; in Minecraft the neck and tail trail the
        // dragon's past positions and pitch.
        double yaw = Math.toRadians(m_146908_());
        double forwardX = -Math.sin(yaw);
        double forwardZ = Math.cos(yaw);
        placePart(f_31082_, 0.0D, 0.0D, 0.0D, forwardX, forwardZ);
        placePart(f_31081_, 4.0D, 1.0D, 0.0D, forwardX, forwardZ);
        placePart(f_31080_, 6.5D, 2.0D, 0.0D, forwardX, forwardZ);
        placePart(f_31083_, -3.5D, 0.5D, 0.0D, forwardX, forwardZ);
        placePart(f_31084_, -5.5D, 0.5D, 0.0D, forwardX, forwardZ);
        placePart(f_31085_, -7.5D, 0.5D, 0.0D, forwardX, forwardZ);
        placePart(f_31086_, 0.0D, 2.0D, 4.5D, forwardX, forwardZ);
        placePart(f_31087_, 0.0D, 2.0D, -4.5D, forwardX, forwardZ);
    }

    private void placePart(EnderDragonPart part, double forward, double up, double side, double forwardX, double forwardZ) {
        part.m_6034_(m_20185_() + forwardX * forward - forwardZ * side, m_20186_() + up,
                m_20189_() + forwardZ * forward + forwardX * side);
    }

    public boolean m_31120_(EnderDragonPart part, DamageSource source, float damage) {
        // Minecraft also lets the current phase adjust the damage first and ignores hits under
        // 0.01 after scaling; this stub has no phases.
        if (part != f_31080_) {
            damage = damage / 4.0F + Math.min(damage, 1.0F);
        }
        return m_6469_(source, damage);
    }

    // The blocks in the area are broken when mob griefing is on and Forge's LivingDestroyBlockEvent
    // is not cancelled; returns whether a block stayed in the way.
    private boolean checkWalls(AABB area) {
        boolean blocked = false;
        Level level = m_9236_();
        boolean mobGriefing = level.m_46469_().m_46207_(GameRules.f_46132_);
        for (int x = Mth.m_14107_(area.f_82288_); x <= Mth.m_14107_(area.f_82291_); x++) {
            for (int y = Mth.m_14107_(area.f_82289_); y <= Mth.m_14107_(area.f_82292_); y++) {
                for (int z = Mth.m_14107_(area.f_82290_); z <= Mth.m_14107_(area.f_82293_); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.m_8055_(pos);
                    // Air is the only block skipped here; Minecraft also skips dragon-transparent
                    // blocks and never breaks dragon-immune ones such as bedrock.
                    if (state.m_60795_()) {
                        continue;
                    }
                    if (mobGriefing && !MinecraftForge.EVENT_BUS.post(new LivingDestroyBlockEvent(this, pos, state))) {
                        level.m_46953_(pos, false, this);
                    } else {
                        blocked = true;
                    }
                }
            }
        }
        return blocked;
    }

    @Override
    public void tick() {
        super.tick();
        positionParts();
        if (!m_9236_().m_5776_() && !m_21224_()) {
            // The blocked results are dropped here; Minecraft keeps them and slows the dragon
            // while it is inside walls.
            checkWalls(f_31080_.m_20191_());
            checkWalls(f_31081_.m_20191_());
            checkWalls(f_31082_.m_20191_());
        }
    }
}
