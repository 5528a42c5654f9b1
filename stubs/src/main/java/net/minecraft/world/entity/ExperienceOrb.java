// Stand-in for Minecraft 1.20.1 ExperienceOrb: only the members Brimstep calls, plain and real.
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    private int value;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.f_20570_, level);
        m_6034_(x, y, z);
        this.value = value;
    }

    public int m_20801_() {
        return value;
    }

    /**
     * Unlike Minecraft, there is no pickup delay or Mending repair here.
     */
    public void m_6123_(Player player) {
        if (m_9236_().m_5776_() || m_213877_()) {
            return;
        }
        player.m_6756_(value);
        m_146870_();
    }

    @Override
    protected double gravity() {
        return 0.03D;
    }
}
