// Stand-in for Minecraft 1.20.1 RenderType: only the members Brimstep calls, plain and real.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

// No GL here: a render type is a name; the buffer source records what is drawn with it.
public abstract class RenderType extends RenderStateShard {
    // Lines: a vertex pair a segment, its normal the segment's direction.
    private static final RenderType LINES = m_173215_("lines", new VertexFormat("position_color_normal"),
            VertexFormat.Mode.LINES, 256, false, false,
            CompositeState.m_110628_().m_110685_(f_110139_).m_110691_(false));
    // Lightning: quads, four vertices each.
    private static final RenderType LIGHTNING = m_173215_("lightning", DefaultVertexFormat.f_85815_,
            VertexFormat.Mode.QUADS, 256, false, true,
            CompositeState.m_110628_().m_173292_(f_173104_).m_110685_(f_110139_).m_110691_(false));

    /**
     * Every argument but the name is dropped here, so no GL state is set up or cleared, unlike
     * Minecraft's render types.
     */
    protected RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name);
    }

    public static RenderType m_110504_() {
        return LINES;
    }

    public static RenderType lightning() {
        return LIGHTNING;
    }

    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    private static final class CompositeRenderType extends RenderType {
        final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> { }, () -> { });
            this.state = state;
        }
    }

    public static final class CompositeState {
        final List<RenderStateShard> shards;

        private CompositeState(List<RenderStateShard> shards) {
            this.shards = shards;
        }

        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }

        public static final class CompositeStateBuilder {
            private final List<RenderStateShard> shards = new ArrayList<>();

            private CompositeStateBuilder add(RenderStateShard shard) {
                shards.add(shard);
                return this;
            }

            public CompositeStateBuilder m_173292_(RenderStateShard shader) {
                return add(shader);
            }

            public CompositeStateBuilder m_110685_(RenderStateShard transparency) {
                return add(transparency);
            }

            public CompositeStateBuilder m_110661_(RenderStateShard cull) {
                return add(cull);
            }

            public CompositeStateBuilder m_110663_(RenderStateShard depthTest) {
                return add(depthTest);
            }

            public CompositeStateBuilder m_110687_(RenderStateShard writeMask) {
                return add(writeMask);
            }

            /**
             * The outline flag is ignored and shards stay in call order, so one setter called
             * twice keeps both, where Minecraft's builder keeps the last.
             */
            public CompositeState m_110691_(boolean outline) {
                return new CompositeState(List.copyOf(shards));
            }
        }
    }
}
