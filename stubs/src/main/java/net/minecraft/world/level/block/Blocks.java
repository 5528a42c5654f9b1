// Stand-in for Minecraft 1.20.1 Blocks: only the members Brimstep calls, plain and real.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Blocks {
    /**
     * Air is a plain Block with hardness 0 here, unlike Minecraft, where it is an AirBlock.
     */
    public static final Block f_50016_ = register("air", new Block(0.0F));
    public static final Block f_50069_ = register("stone", new Block(1.5F));
    /**
     * Sand and gravel are plain Block here, not FallingBlock subclasses as in Minecraft.
     */
    public static final Block f_49992_ = register("sand", new Block(0.5F));
    public static final Block f_49994_ = register("gravel", new Block(0.6F));
    public static final Block f_50493_ = register("dirt", new Block(0.5F));
    /**
     * Chest is a plain Block here, not Minecraft's ChestBlock.
     */
    public static final Block f_50087_ = register("chest", new Block(2.5F));
    public static final Block f_50058_ = register("glass", new AbstractGlassBlock(0.3F) { });
    public static final Block f_50185_ = register("glass_pane", new IronBarsBlock(0.3F));
    /**
     * Ice and frosted ice are plain Block here, unlike Minecraft's IceBlock and FrostedIceBlock.
     */
    public static final Block f_50126_ = register("ice", new Block(0.5F));
    public static final Block f_50354_ = register("packed_ice", new Block(0.5F));
    public static final Block f_50568_ = register("blue_ice", new Block(2.8F));
    public static final Block f_50449_ = register("frosted_ice", new Block(0.5F));
    /**
     * The chorus plant and flower are plain Block here, unlike Minecraft's ChorusPlantBlock and
     * ChorusFlowerBlock.
     */
    public static final Block f_50490_ = register("chorus_plant", new Block(0.4F));
    public static final Block f_50491_ = register("chorus_flower", new Block(0.4F));
    public static final Block f_50147_ = register("white_stained_glass", new AbstractGlassBlock(0.3F) { });
    public static final Block f_50148_ = register("orange_stained_glass", new AbstractGlassBlock(0.3F) { });
    public static final Block f_50202_ = register("magenta_stained_glass", new AbstractGlassBlock(0.3F) { });
    public static final Block f_50203_ = register("light_blue_stained_glass", new AbstractGlassBlock(0.3F) { });
    public static final Block f_50204_ = register("yellow_stained_glass", new AbstractGlassBlock(0.3F) { });
    public static final Block f_50205_ = register("lime_stained_glass", new AbstractGlassBlock(0.3F) { });
    public static final Block f_50206_ = register("pink_stained_glass", new AbstractGlassBlock(0.3F) { });
    public static final Block f_50207_ = register("gray_stained_glass", new AbstractGlassBlock(0.3F) { });
    public static final Block f_50208_ = register("light_gray_stained_glass", new AbstractGlassBlock(0.3F) { });
    public static final Block f_50209_ = register("cyan_stained_glass", new AbstractGlassBlock(0.3F) { });
    public static final Block f_50210_ = register("purple_stained_glass", new AbstractGlassBlock(0.3F) { });
    public static final Block f_50211_ = register("blue_stained_glass", new AbstractGlassBlock(0.3F) { });
    public static final Block f_50212_ = register("brown_stained_glass", new AbstractGlassBlock(0.3F) { });
    public static final Block f_50213_ = register("green_stained_glass", new AbstractGlassBlock(0.3F) { });
    public static final Block f_50214_ = register("red_stained_glass", new AbstractGlassBlock(0.3F) { });
    public static final Block f_50215_ = register("black_stained_glass", new AbstractGlassBlock(0.3F) { });
    public static final Block f_50303_ = register("white_stained_glass_pane", new IronBarsBlock(0.3F));
    public static final Block f_50304_ = register("orange_stained_glass_pane", new IronBarsBlock(0.3F));
    public static final Block f_50305_ = register("magenta_stained_glass_pane", new IronBarsBlock(0.3F));
    public static final Block f_50306_ = register("light_blue_stained_glass_pane", new IronBarsBlock(0.3F));
    public static final Block f_50307_ = register("yellow_stained_glass_pane", new IronBarsBlock(0.3F));
    public static final Block f_50361_ = register("lime_stained_glass_pane", new IronBarsBlock(0.3F));
    public static final Block f_50362_ = register("pink_stained_glass_pane", new IronBarsBlock(0.3F));
    public static final Block f_50363_ = register("gray_stained_glass_pane", new IronBarsBlock(0.3F));
    public static final Block f_50364_ = register("light_gray_stained_glass_pane", new IronBarsBlock(0.3F));
    public static final Block f_50365_ = register("cyan_stained_glass_pane", new IronBarsBlock(0.3F));
    public static final Block f_50366_ = register("purple_stained_glass_pane", new IronBarsBlock(0.3F));
    public static final Block f_50367_ = register("blue_stained_glass_pane", new IronBarsBlock(0.3F));
    public static final Block f_50368_ = register("brown_stained_glass_pane", new IronBarsBlock(0.3F));
    public static final Block f_50369_ = register("green_stained_glass_pane", new IronBarsBlock(0.3F));
    public static final Block f_50370_ = register("red_stained_glass_pane", new IronBarsBlock(0.3F));
    public static final Block f_50371_ = register("black_stained_glass_pane", new IronBarsBlock(0.3F));

    private static Block register(String path, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", path), block);
        return block;
    }
}
