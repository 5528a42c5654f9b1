// Stand-in for Minecraft 1.20.1 VertexConsumer: only the members Brimstep calls, plain and real.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public interface VertexConsumer {

    /**
     * Abstract here; Minecraft's default transforms the point, then calls vertex(double, double,
     * double).
     */
    VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z);

    VertexConsumer m_6122_(int red, int green, int blue, int alpha);

    VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z);

    void m_5752_();

    default VertexConsumer vertex(Matrix4f pose, float x, float y, float z) {
        return m_252986_(pose, x, y, z);
    }

    default VertexConsumer color(int red, int green, int blue, int alpha) {
        return m_6122_(red, green, blue, alpha);
    }

    default VertexConsumer normal(Matrix3f normal, float x, float y, float z) {
        return m_252939_(normal, x, y, z);
    }

    default void endVertex() {
        m_5752_();
    }
}
