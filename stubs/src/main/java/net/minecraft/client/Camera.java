// Stand-in for Minecraft 1.20.1 Camera: only the members Brimstep calls, plain and real.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class Camera {
    private Vec3 position = new Vec3(0.0D, 0.0D, 0.0D);
    private final Vector3f left = new Vector3f(1.0F, 0.0F, 0.0F);

    // First-person view from the entity's eyes; "left" is horizontal, facing along its yaw.
    public void setup(Entity entity) {
        position = entity.m_146892_();
        double yaw = Math.toRadians(entity.m_146908_());
        left.set((float) Math.cos(yaw), 0.0F, (float) Math.sin(yaw));
    }

    public Vec3 m_90583_() {
        return position;
    }

    public Vec3 getPosition() {
        return m_90583_();
    }

    public Vector3f m_252775_() {
        return left;
    }
}
