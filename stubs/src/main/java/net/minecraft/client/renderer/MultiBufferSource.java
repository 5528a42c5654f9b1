// Stand-in for Minecraft 1.20.1 MultiBufferSource: only the members Brimstep calls, plain and real.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface MultiBufferSource {

    VertexConsumer m_6299_(RenderType type);

    default VertexConsumer getBuffer(RenderType type) {
        return m_6299_(type);
    }

    // No GL here: vertices collect per render type, and ending a batch moves them to the drawn list.
    public static class BufferSource implements MultiBufferSource {
        public final List<Vertex> drawn = new ArrayList<>();
        private final Map<RenderType, Builder> building = new LinkedHashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return building.computeIfAbsent(type, Builder::new);
        }

        public void m_109912_(RenderType type) {
            Builder builder = building.remove(type);
            if (builder != null) {
                drawn.addAll(builder.vertices);
            }
        }

        public void endBatch(RenderType type) {
            m_109912_(type);
        }
    }

    record Vertex(RenderType renderType, float x, float y, float z, int red, int green, int blue, int alpha,
            float normalX, float normalY, float normalZ) {
    }

    final class Builder implements VertexConsumer {
        private final RenderType type;
        private final List<Vertex> vertices = new ArrayList<>();
        private final Vector3f position = new Vector3f();
        private final Vector3f normal = new Vector3f();
        private int red = 255;
        private int green = 255;
        private int blue = 255;
        private int alpha = 255;

        Builder(RenderType type) {
            this.type = type;
        }

        @Override
        public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
            pose.transformPosition(x, y, z, position);
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.alpha = alpha;
            return this;
        }

        @Override
        public VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z) {
            normal.transform(x, y, z, this.normal);
            return this;
        }

        @Override
        public void m_5752_() {
            // Color and normal carry over from the last vertex, color starting white; Minecraft's
            // BufferBuilder rejects a vertex with an element unset.
            vertices.add(new Vertex(type, position.x, position.y, position.z, red, green, blue, alpha,
                    normal.x, normal.y, normal.z));
        }
    }
}
