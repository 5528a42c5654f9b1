// Stand-in for Minecraft 1.20.1 Cow: the mob the game tests spawn.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Cow extends Mob {
    public Cow(EntityType<? extends Cow> type, Level level) {
        super(type, level);
    }

    @Override
    public float m_21233_() {
        return 10.0F;
    }
}
