// Stand-in for Minecraft 1.20.1 EnderDragonPart: only the members Brimstep calls, plain and real.
package net.minecraft.world.entity.boss;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraftforge.entity.PartEntity;

public class EnderDragonPart extends PartEntity<EnderDragon> {
    public final EnderDragon f_31014_;
    public final String f_31015_;
    private final float width;
    private final float height;

    public EnderDragonPart(EnderDragon parent, String name, float width, float height) {
        super(parent);
        this.f_31014_ = parent;
        this.f_31015_ = name;
        this.width = width;
        this.height = height;
        m_6210_();
    }

    @Override
    public float m_20205_() {
        return width;
    }

    @Override
    public float m_20206_() {
        return height;
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    // A hit on a part hurts the dragon.
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return !m_6673_(source) && f_31014_.m_31120_(this, source, amount);
    }
}
