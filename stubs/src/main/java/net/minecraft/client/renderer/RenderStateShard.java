// Stand-in for Minecraft 1.20.1 RenderStateShard: the named render state pieces a RenderType is built from.
package net.minecraft.client.renderer;

public abstract class RenderStateShard {
    protected static final RenderStateShard f_173104_ = new Named("position_color_shader");
    protected static final RenderStateShard f_110139_ = new Named("translucent_transparency");
    protected static final RenderStateShard f_110110_ = new Named("no_cull");
    protected static final RenderStateShard f_110113_ = new Named("lequal_depth_test");
    protected static final RenderStateShard f_110115_ = new Named("color_write");

    protected final String name;

    protected RenderStateShard(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Carries only a name, whereas Minecraft's shards also set up and clear render state.
     */
    private static final class Named extends RenderStateShard {
        Named(String name) {
            super(name);
        }
    }
}
