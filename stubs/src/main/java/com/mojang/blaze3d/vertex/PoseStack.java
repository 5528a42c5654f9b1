// Stand-in for Minecraft 1.20.1 PoseStack: only the members Brimstep calls, plain and real.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void m_85837_(double x, double y, double z) {
        poses.peek().pose.translate((float) x, (float) y, (float) z);
    }

    public void translate(double x, double y, double z) {
        m_85837_(x, y, z);
    }

    public void m_85836_() {
        Pose top = poses.peek();
        poses.push(new Pose(new Matrix4f(top.pose), new Matrix3f(top.normal)));
    }

    public void pushPose() {
        m_85836_();
    }

    public void m_85849_() {
        poses.pop();
    }

    public void popPose() {
        m_85849_();
    }

    public Pose m_85850_() {
        return poses.peek();
    }

    public Pose last() {
        return m_85850_();
    }

    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f m_252922_() {
            return pose;
        }

        public Matrix4f pose() {
            return m_252922_();
        }

        public Matrix3f m_252943_() {
            return normal;
        }

        public Matrix3f normal() {
            return m_252943_();
        }
    }
}
