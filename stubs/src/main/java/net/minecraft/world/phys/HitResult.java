// Stand-in for Minecraft 1.20.1 HitResult: only the members Brimstep calls, plain and real.
package net.minecraft.world.phys;

public abstract class HitResult {
    protected final Vec3 f_82445_;

    protected HitResult(Vec3 location) {
        this.f_82445_ = location;
    }

    public Vec3 getLocation() {
        return m_82450_();
    }

    public Vec3 m_82450_() {
        return f_82445_;
    }

    public Type getType() {
        return m_6662_();
    }

    public abstract Type m_6662_();

    public enum Type {
        MISS,
        BLOCK,
        ENTITY
    }
}
