// Stand-in for Minecraft 1.20.1 Minecraft: only the members Brimstep calls, plain and real.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

// The one client of this JVM. Host API: joinWorld/disconnect, tick() (one client tick), renderFrame(partialTick)
// (one frame), setScreen, mouseClicked; key presses go through KeyMapping.press()/release().
public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public LocalPlayer f_91074_;
    public ClientLevel level;
    public ClientLevel f_91073_;
    public Screen screen;
    public final GameRenderer gameRenderer = new GameRenderer();
    public final GameRenderer f_91063_ = gameRenderer;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public final ForgeGui gui = new ForgeGui(this);
    private final ResourceManager resourceManager = new ResourceManager();
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480);
    public final ParticleEngine particleEngine = new ParticleEngine(resourceManager);
    public int guiWidth = 427;
    public int guiHeight = 240;
    public double mouseX;
    public double mouseY;

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        // Creates the client lazily on the first call. The game's getInstance instead returns the
        // instance its constructor stored at startup.
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public static Minecraft m_91087_() {
        return getInstance();
    }

    public TextureManager m_91097_() {
        return textureManager;
    }

    public ResourceManager m_91098_() {
        return resourceManager;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public RenderBuffers renderBuffers() {
        return m_91269_();
    }

    public RenderTarget m_91385_() {
        return mainRenderTarget;
    }

    public void joinWorld(ClientLevel clientLevel, LocalPlayer localPlayer) {
        level = f_91073_ = clientLevel;
        player = f_91074_ = localPlayer;
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(localPlayer));
    }

    public void disconnect() {
        if (player != null) {
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
        }
        setScreen(null);
        level = f_91073_ = null;
        player = f_91074_ = null;
        particleEngine.particles.clear();
    }

    public void setScreen(Screen newScreen) {
        if (screen != null) {
            screen.m_7861_();
        }
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, guiWidth, guiHeight);
        }
    }

    // The window size in pixels; the GUI is drawn at scale 2.
    public void resizeWindow(int width, int height) {
        mainRenderTarget.resize(width, height);
        guiWidth = width / 2;
        guiHeight = height / 2;
        if (screen != null) {
            screen.init(this, guiWidth, guiHeight);
        }
    }

    // An open pause screen pauses the integrated game.
    public boolean isPaused() {
        return screen != null && screen.m_7043_();
    }

    public boolean mouseClicked(double x, double y, int button) {
        mouseX = x;
        mouseY = y;
        return screen != null && screen.m_6375_(x, y, button);
    }

    // The local player is first brought up to date with its server counterpart (the integrated server's packets).
    public void tick() {
        if (level != null && player != null
                && level.getServerLevel().m_8791_(player.m_20148_()) instanceof Player serverPlayer) {
            player.syncFrom(serverPlayer);
        }
        // Unlike the game's client tick, no level, entity or key input work runs between these
        // events. Only the open screen, particles and sounds are ticked.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (screen != null) {
            screen.m_86600_();
        }
        particleEngine.tick();
        soundManager.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    public void renderFrame(float partialTick) {
        Camera camera = gameRenderer.getMainCamera();
        if (player != null) {
            camera.setup(player);
        }
        // The FOV starts from the plain option value. The game applies its own movement and fluid
        // adjustments before posting this event.
        ViewportEvent.ComputeFov computeFov = new ViewportEvent.ComputeFov(partialTick, f_91066_.fov);
        MinecraftForge.EVENT_BUS.post(computeFov);
        gameRenderer.fov = computeFov.getFOV();

        renderBuffers.bufferSource().drawn.clear();
        gameRenderer.renderedEntities.clear();
        if (level != null) {
            // The local player is the camera (first person), so it isn't drawn.
            for (Entity entity : level.getEntities()) {
                // Only living entities go through the render events here, while the game renders
                // every entity type.
                if (entity instanceof LivingEntity living && !entity.m_20148_().equals(cameraUuid())) {
                    renderLiving(living);
                }
            }
            PoseStack poseStack = new PoseStack();
            // Only these three stages are posted, all sharing one fresh pose stack. The game posts
            // further stages, such as sky and solid blocks.
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(
                    RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, poseStack, partialTick, camera));
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(
                    RenderLevelStageEvent.Stage.AFTER_PARTICLES, poseStack, partialTick, camera));
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(
                    RenderLevelStageEvent.Stage.AFTER_LEVEL, poseStack, partialTick, camera));
        }

        GuiGraphics guiGraphics = new GuiGraphics();
        gameRenderer.guiGraphics = guiGraphics;
        gui.render(guiGraphics, partialTick);
        if (screen != null) {
            screen.m_88315_(guiGraphics, (int) mouseX, (int) mouseY, partialTick);
        }
    }

    private UUID cameraUuid() {
        return player == null ? null : player.m_20148_();
    }

    private void renderLiving(LivingEntity entity) {
        if (entity instanceof Player renderedPlayer
                && MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(renderedPlayer))) {
            return;
        }
        if (!MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity))) {
            gameRenderer.renderedEntities.add(entity);
        }
    }
}
