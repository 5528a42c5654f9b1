/*
 * Shows a map item as a large centred square inside an animated violet frame, and sends a
 * left-clicked point to the server in 128-by-128 map-pixel coordinates along with the map id. Map
 * data is looked up again in m_7856_ and on every m_86600_ call. Each render shows a loading grid
 * while the data is missing or all its colour bytes are zero; otherwise it shows the map, its
 * markers and an overlay grid. The map image goes through a DynamicTexture that is created lazily,
 * uploaded again only when the colours change, and released in m_7861_. Rendering and click
 * handling size and centre the square the same way, so a click hits the pixel under the reticle.
 */
package com.yourname.brimstep.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.yourname.brimstep.network.ModNetworking;
import com.yourname.brimstep.network.ServerboundBrimstepIntentPacket;

import java.util.Arrays;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.saveddata.maps.MapDecoration;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public class MapSlipScreen extends Screen {
    private static final int MAP_PIXELS = 128;
    private static final int MIN_MAP_SIZE = 160;
    private static final int MAX_MAP_SIZE = 320;

    private final ItemStack mapStack;
    /**
     * May be null when MapItem.m_151131_ finds no id; refreshMapData and the click handler both
     * check for this before using it.
     */
    private final Integer mapId;
    private MapItemSavedData mapData;
    private DynamicTexture mapTexture;
    private ResourceLocation mapTextureLocation;
    /**
     * Copy of the colour array as of the last texture upload, compared every frame so an unchanged
     * map is not uploaded again.
     */
    private final byte[] lastUploadedColors = new byte[MAP_PIXELS * MAP_PIXELS];
    /**
     * Stays false until the first full upload, so the zero-filled initial copy in
     * lastUploadedColors can never count as already uploaded.
     */
    private boolean hasUploadedMap;
    /**
     * Counts m_86600_ calls; render adds partialTick to it so the pulses and scan line move
     * smoothly between ticks.
     */
    private int ticksOpen;

    public MapSlipScreen(ItemStack mapStack) {
        super(Component.m_237115_("screen.brimstep.map_slip"));
        this.mapStack = mapStack;
        this.mapId = MapItem.m_151131_(mapStack);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        refreshMapData();
    }

    @Override
    public void m_86600_() {
        ticksOpen++;
        refreshMapData();
    }

    private void refreshMapData() {
        // Leaves mapData as it was when the lookup is impossible, so render keeps showing the
        // loading view until a lookup succeeds.
        if (f_96541_ == null || f_96541_.f_91073_ == null || mapId == null) {
            return;
        }
        mapData = MapItem.m_42853_(mapStack, f_96541_.f_91073_);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Layers are drawn back to front: frame, then map or loading grid, then reticle and
        // instruction text on top.
        this.m_280273_(guiGraphics);
        int size = getMapSize();
        int left = (this.f_96543_ - size) / 2;
        int top = (this.f_96544_ - size) / 2;
        float animationTime = ticksOpen + partialTick;
        drawAtlasFrame(guiGraphics, left, top, size, animationTime);

        // An all-zero colour array is treated like missing data, so the loading view shows instead
        // of a blank map.
        if (mapData == null || !hasMapColors(mapData)) {
            drawLoadingMap(guiGraphics, left, top, size, animationTime);
        } else {
            drawMapTexture(guiGraphics, left, top, size, mapData);
            drawMapDecorations(guiGraphics, left, top, size, mapData);
            drawAtlasOverlay(guiGraphics, left, top, size, animationTime);
        }

        drawMouseReticle(guiGraphics, mouseX, mouseY, left, top, size, animationTime);
        guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("gui.brimstep.map_slip_instruction"), this.f_96543_ / 2, top - 16, 0xFFE9D5FF);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    private int getMapSize() {
        // Leaves a 72-pixel margin around the square. With 854 by 480, the smaller side gives 480
        // - 72 = 408, capped to 320. With a 200-pixel side, 128 is below the minimum, so 160 is
        // returned even though that square is larger than the space.
        int fitted = Math.min(this.f_96543_, this.f_96544_) - 72;
        if (fitted < MIN_MAP_SIZE) {
            return MIN_MAP_SIZE;
        }
        return Math.min(MAX_MAP_SIZE, fitted);
    }

    private void drawAtlasFrame(GuiGraphics guiGraphics, int left, int top, int size, float animationTime) {
        // Gives a value from 0 to 1 that drives the alpha of the glow and corner accents. The
        // outer glow ranges from 0x26 to 0x38.
        float pulse = 0.5F + 0.5F * (float) Math.sin(animationTime * 0.22F);
        int outerGlowAlpha = 0x26 + (int) (pulse * 0x12);
        int outerGlow = argb(outerGlowAlpha, 0x5B2B7A);
        int innerGlow = argb(0x8E, 0x21152C);
        int backing = argb(0xFF, 0x17121D);
        // Three nested rectangles, 6, 4 and 2 pixels outside the square, build a stepped border
        // before the opaque backing fills the map area.
        guiGraphics.m_280509_(left - 6, top - 6, left + size + 6, top + size + 6, outerGlow);
        guiGraphics.m_280509_(left - 4, top - 4, left + size + 4, top + size + 4, innerGlow);
        guiGraphics.m_280509_(left - 2, top - 2, left + size + 2, top + size + 2, argb(0xFF, 0x0A0710));
        guiGraphics.m_280509_(left, top, left + size, top + size, backing);

        int accent = argb(0x5C + (int) (pulse * 0x1C), 0xD8B4FF);
        // Corner arms are a tenth of the square but never shorter than 18 pixels, so a 320 square
        // gets 32-pixel arms.
        int cornerLength = Math.max(18, size / 10);
        drawCorner(guiGraphics, left - 4, top - 4, cornerLength, 1, 1, accent);
        drawCorner(guiGraphics, left + size + 4, top - 4, cornerLength, -1, 1, accent);
        drawCorner(guiGraphics, left - 4, top + size + 4, cornerLength, 1, -1, accent);
        drawCorner(guiGraphics, left + size + 4, top + size + 4, cornerLength, -1, -1, accent);
    }

    private void drawCorner(GuiGraphics guiGraphics, int x, int y, int length, int directionX, int directionY, int color) {
        // The direction signs make the L point inward from each corner. For example, the top-left
        // corner uses (1, 1), so its arms run right and down from (left - 4, top - 4).
        int endX = x + length * directionX;
        int endY = y + length * directionY;
        // min and max let the same fill work for either direction, and the +1 and ±1 bounds make
        // each arm 2 pixels thick.
        guiGraphics.m_280509_(Math.min(x, endX), y - 1, Math.max(x, endX) + 1, y + 1, color);
        guiGraphics.m_280509_(x - 1, Math.min(y, endY), x + 1, Math.max(y, endY) + 1, color);
    }

    private void drawMapTexture(GuiGraphics guiGraphics, int left, int top, int size, MapItemSavedData data) {
        updateMapTexture(data);
        // mapTextureLocation stays null only when updateMapTexture could not register a texture,
        // and then each pixel is drawn as its own rectangle.
        if (mapTextureLocation == null) {
            drawMapPixelsFallback(guiGraphics, left, top, size, data);
            return;
        }

        // Stretches the full 128 by 128 texture over the square, then lays a very faint violet
        // tint over it.
        guiGraphics.m_280411_(mapTextureLocation, left, top, size, size, 0.0F, 0.0F, MAP_PIXELS, MAP_PIXELS, MAP_PIXELS, MAP_PIXELS);
        guiGraphics.m_280509_(left, top, left + size, top + size, argb(0x0A, 0x7A22FF));
    }

    private void updateMapTexture(MapItemSavedData data) {
        if (f_96541_ == null) {
            return;
        }
        if (mapTexture == null) {
            mapTexture = new DynamicTexture(MAP_PIXELS, MAP_PIXELS, true);
            String textureName = "brimstep_atlas_slip_map_" + (mapId == null ? "unknown" : mapId);
            mapTextureLocation = f_96541_.m_91097_().m_118490_(textureName, mapTexture);
            hasUploadedMap = false;
        }

        // A full byte compare of 16384 entries each frame skips uploading an unchanged map.
        if (hasUploadedMap && Arrays.equals(data.f_77891_, lastUploadedColors)) {
            return;
        }

        NativeImage pixels = mapTexture.m_117991_();
        // Returning here leaves hasUploadedMap as it was, so the upload is tried again on the next
        // frame.
        if (pixels == null) {
            return;
        }

        for (int y = 0; y < MAP_PIXELS; y++) {
            int rowOffset = y * MAP_PIXELS;
            for (int x = 0; x < MAP_PIXELS; x++) {
                int packed = data.f_77891_[x + rowOffset];
                pixels.m_84988_(x, y, MapColor.m_284315_(packed));
            }
        }
        mapTexture.m_117985_();
        // The copy is taken only after a successful upload, keeping lastUploadedColors in step
        // with what the texture holds.
        System.arraycopy(data.f_77891_, 0, lastUploadedColors, 0, lastUploadedColors.length);
        hasUploadedMap = true;
    }

    private void drawMapPixelsFallback(GuiGraphics guiGraphics, int left, int top, int size, MapItemSavedData data) {
        byte[] colors = data.f_77891_;
        for (int y = 0; y < MAP_PIXELS; y++) {
            // Integer edges make cells 1 or 2 pixels wide when the size is not a multiple of 128.
            // At 160, cell 0 spans 0 to 1 and cell 3 spans 3 to 5.
            int y0 = top + (y * size / MAP_PIXELS);
            int y1 = top + ((y + 1) * size / MAP_PIXELS);
            for (int x = 0; x < MAP_PIXELS; x++) {
                // Masking makes the byte unsigned. Colour 0 gets a dark filler instead of going
                // through MapColor.
                int packed = colors[x + y * MAP_PIXELS] & 0xFF;
                int argb = packed == 0 ? argb(0xFF, 0x2B2033) : mapColorToArgb(MapColor.m_284315_(packed));
                int x0 = left + (x * size / MAP_PIXELS);
                int x1 = left + ((x + 1) * size / MAP_PIXELS);
                // The max keeps every cell at least one pixel wide and tall.
                guiGraphics.m_280509_(x0, y0, Math.max(x0 + 1, x1), Math.max(y0 + 1, y1), argb);
            }
        }
    }

    private void drawMapDecorations(GuiGraphics guiGraphics, int left, int top, int size, MapItemSavedData data) {
        for (MapDecoration decoration : data.m_164811_()) {
            // Halves the decoration coordinate and adds 64, so 0 lands on map pixel 64 and -128 on
            // pixel 0. That pixel is then scaled to screen space like the map.
            int dx = decoration.m_77804_() / 2 + 64;
            int dy = decoration.m_77805_() / 2 + 64;
            int px = left + (dx * size / MAP_PIXELS);
            int py = top + (dy * size / MAP_PIXELS);
            // RED_X markers are red and every other type is pale lavender.
            int color = decoration.m_77803_() == MapDecoration.Type.RED_X ? argb(0xFF, 0xF84E66) : argb(0xEB, 0xF4E7FF);
            // A dark 3-pixel-thick plus is drawn first and a 1-pixel coloured plus on top, which
            // gives each marker an outline.
            guiGraphics.m_280509_(px - 4, py - 1, px + 5, py + 2, argb(0xB4, 0x1A071F));
            guiGraphics.m_280509_(px - 1, py - 4, px + 2, py + 5, argb(0xB4, 0x1A071F));
            guiGraphics.m_280509_(px - 3, py, px + 4, py + 1, color);
            guiGraphics.m_280509_(px, py - 3, px + 1, py + 4, color);
        }
    }

    private void drawAtlasOverlay(GuiGraphics guiGraphics, int left, int top, int size, float animationTime) {
        float pulse = 0.5F + 0.5F * (float) Math.sin(animationTime * 0.18F);
        int faintGrid = argb(0x0C + (int) (pulse * 0x0A), 0xD8B4FF);
        int paneGrid = argb(0x18 + (int) (pulse * 0x0C), 0xBB86FC);

        // Draws the three inner lines that split the square into quarters in each direction.
        for (int i = 1; i < 4; i++) {
            int x = left + i * size / 4;
            guiGraphics.m_280509_(x, top, x + 1, top + size, paneGrid);
            int y = top + i * size / 4;
            guiGraphics.m_280509_(left, y, left + size, y + 1, paneGrid);
        }

        // Fine grid spacing is an eighth of the square, at least 16 pixels, so 320 gives 40 and
        // 160 gives 20.
        int microStep = Math.max(16, size / 8);
        for (int x = left + microStep; x < left + size; x += microStep) {
            guiGraphics.m_280509_(x, top, x + 1, top + size, faintGrid);
        }
        for (int y = top + microStep; y < top + size; y += microStep) {
            guiGraphics.m_280509_(left, y, left + size, y + 1, faintGrid);
        }

        // The scan line moves 3 pixels per tick and wraps with floorMod. The max guards the
        // modulus against a zero size.
        int scanX = left + Math.floorMod((int) (animationTime * 3.0F), Math.max(1, size));
        guiGraphics.m_280509_(scanX, top, scanX + 1, top + size, argb(0x12, 0xE9D5FF));

        int scanlineEdge = argb(0x36 + (int) (pulse * 0x1A), 0xC084FC);
        guiGraphics.m_280509_(left, top, left + size, top + 2, scanlineEdge);
        guiGraphics.m_280509_(left, top + size - 2, left + size, top + size, scanlineEdge);
        guiGraphics.m_280509_(left, top, left + 2, top + size, scanlineEdge);
        guiGraphics.m_280509_(left + size - 2, top, left + size, top + size, scanlineEdge);
    }

    /**
     * Returns at the first nonzero byte, so the scan stops early once a map has any colour.
     */
    private boolean hasMapColors(MapItemSavedData data) {
        for (byte color : data.f_77891_) {
            if ((color & 0xFF) != 0) {
                return true;
            }
        }
        return false;
    }

    private void drawLoadingMap(GuiGraphics guiGraphics, int left, int top, int size, float animationTime) {
        int gridColor = argb(0x2A, 0x8A63B8);
        int gridStep = Math.max(16, size / 8);
        // Using <= also draws lines on the right and bottom edges when the size is a multiple of
        // the step.
        for (int x = left; x <= left + size; x += gridStep) {
            guiGraphics.m_280509_(x, top, x + 1, top + size, gridColor);
        }
        for (int y = top; y <= top + size; y += gridStep) {
            guiGraphics.m_280509_(left, y, left + size, y + 1, gridColor);
        }
        float pulse = 0.5F + 0.5F * (float) Math.sin(animationTime * 0.35F);
        int textColor = argb(0x84 + (int) (pulse * 0x22), 0xD8B4FF);
        guiGraphics.m_280137_(this.f_96547_, "Reading map...", this.f_96543_ / 2, top + size / 2 - 4, textColor);
    }

    private void drawMouseReticle(GuiGraphics guiGraphics, int mouseX, int mouseY, int left, int top, int size, float animationTime) {
        // The reticle appears only over the map, matching the hit test in the click handler.
        if (mouseX < left || mouseX >= left + size || mouseY < top || mouseY >= top + size) {
            return;
        }
        float pulse = 0.5F + 0.5F * (float) Math.sin(animationTime * 0.45F);
        int reticleColor = argb(0xAA + (int) (pulse * 0x2C), 0xF0D7FF);
        int shadowColor = argb(0x54, 0x3B005F);
        // The shadow arms reach one pixel further than the coloured arms drawn after them, which
        // leaves a dark rim at the tips.
        guiGraphics.m_280509_(mouseX - 9, mouseY, mouseX - 3, mouseY + 1, shadowColor);
        guiGraphics.m_280509_(mouseX + 4, mouseY, mouseX + 10, mouseY + 1, shadowColor);
        guiGraphics.m_280509_(mouseX, mouseY - 9, mouseX + 1, mouseY - 3, shadowColor);
        guiGraphics.m_280509_(mouseX, mouseY + 4, mouseX + 1, mouseY + 10, shadowColor);
        guiGraphics.m_280509_(mouseX - 8, mouseY, mouseX - 3, mouseY + 1, reticleColor);
        guiGraphics.m_280509_(mouseX + 4, mouseY, mouseX + 9, mouseY + 1, reticleColor);
        guiGraphics.m_280509_(mouseX, mouseY - 8, mouseX + 1, mouseY - 3, reticleColor);
        guiGraphics.m_280509_(mouseX, mouseY + 4, mouseX + 1, mouseY + 9, reticleColor);

        // Converts screen offset to map pixels. At size 320, a mouse 160 pixels right of left
        // gives 64.
        int mapX = (int) ((mouseX - left) * (MAP_PIXELS / (double) size));
        int mapY = (int) ((mouseY - top) * (MAP_PIXELS / (double) size));
        String coordinates = mapX + ", " + mapY;
        guiGraphics.m_280056_(this.f_96547_, coordinates, mouseX + 12, mouseY + 10, reticleColor, true);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            int size = getMapSize();
            int left = (this.f_96543_ - size) / 2;
            int top = (this.f_96544_ - size) / 2;
            // Same geometry and conversion as the reticle, so the sent pixel matches the
            // coordinates shown.
            if (mouseX >= left && mouseX < left + size && mouseY >= top && mouseY < top + size) {
                int localX = (int) ((mouseX - left) * (MAP_PIXELS / (double) size));
                int localY = (int) ((mouseY - top) * (MAP_PIXELS / (double) size));
                // With no map id the click is consumed as false and is not passed on to super.
                if (mapId == null) {
                    return false;
                }
                // Sends a fresh nonce from ClientInputHandler with the map id and pixel, then
                // calls m_7379_.
                ModNetworking.INSTANCE.sendToServer(ServerboundBrimstepIntentPacket.atlasSlip(ClientInputHandler.nextIntentNonce(f_96541_), mapId, localX, localY));
                m_7379_();
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void m_7861_() {
        // Releases the texture and its registration together, and nulls both so a later draw would
        // build them afresh.
        if (mapTexture != null) {
            mapTexture.close();
            f_96541_.m_91097_().m_118513_(mapTextureLocation);
            mapTexture = null;
            mapTextureLocation = null;
        }
        super.m_7861_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    private static int argb(int alpha, int rgb) {
        // Clamps alpha so pulse sums stay within 0 to 255, for example 300 becomes 255. The RGB
        // part is masked to 24 bits.
        int clampedAlpha = Math.max(0, Math.min(255, alpha));
        return (clampedAlpha << 24) | (rgb & 0xFFFFFF);
    }

    // Map colours come packed as ABGR; swap red and blue to get ARGB for fills.
    private static int mapColorToArgb(int abgr) {
        // For example, 0xFF112233 gives red 0x33, green 0x22 and blue 0x11, which is 0xFF332211.
        int alpha = abgr & 0xFF000000;
        int red = (abgr & 0x000000FF) << 16;
        int green = abgr & 0x0000FF00;
        int blue = (abgr & 0x00FF0000) >> 16;
        return alpha | red | green | blue;
    }
}
