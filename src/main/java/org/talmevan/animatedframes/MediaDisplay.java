/*
 * Shows one image or animated GIF as a screen overlay, and routes .mp4 names to MediaVideoDisplay.
 * openDisplay checks the file, starts a MediaCache load if needed and makes the new instance the
 * single static current. tick then polls the cache until the media is ready and advances animation
 * frames by their delays. render computes size and placement and draws the current frame's texture
 * as a quad, closing the display once its duration has passed or if drawing throws. close only
 * clears current when it still points at the instance being closed.
 */
package org.talmevan.animatedframes;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;

import org.joml.Matrix4f;

public class MediaDisplay {

    /**
     * Volatile because loader callbacks read it from other threads. Null means no image is being
     * shown.
     */
    private static volatile MediaDisplay current = null;

    private final String fileName;
    private final float durationSeconds;
    private final long startTimeMs;
    private final String position;
    private final float scale;

    /**
     * Stays null until tick finds the file in MediaCache, and render draws nothing before then.
     */
    private MediaCache.CachedMedia media;
    private boolean loaded = false;

    private int currentFrame = 0;
    /**
     * The time the current frame began; -1 until the media is loaded.
     */
    private long frameStartMs = -1;

    public MediaDisplay(String fileName, float durationSeconds, String position, float scale) {
        this.fileName = fileName;
        this.durationSeconds = durationSeconds;
        this.position = position;
        this.scale = scale;
        // The duration is counted from construction, so time spent waiting for the cache uses up
        // part of it.
        this.startTimeMs = System.currentTimeMillis();
    }

    public void tick() {
        if (!loaded) {
            media = MediaCache.get(fileName);
            if (media != null) {
                loaded = true;
                // Animation starts from frame 0 at the moment the media becomes available, not
                // when the display was opened.
                currentFrame = 0;
                frameStartMs = System.currentTimeMillis();
            }
            return;
        }

        // Single-frame images skip the frame clock entirely.
        if (media.cache().getRenderer().textures.length > 1) {
            long now = System.currentTimeMillis();
            long[] delays = media.cache().getRenderer().delay;
            // A zero or negative delay is treated as 100 ms. For delays {50, 0}, frame 0 shows for
            // 50 ms and frame 1 for 100 ms.
            int frameDelay = delays[currentFrame] <= 0 ? 100 : (int) delays[currentFrame];

            if (now - frameStartMs >= frameDelay) {
                // At most one frame advances per tick, and the index wraps back to 0 after the
                // last frame, so the animation loops.
                currentFrame = (currentFrame + 1) % media.cache().getRenderer().textures.length;
                frameStartMs = now;
            }
        }
    }

    public void render(GuiGraphics graphics, float partialTick) {
        try {
            if (!loaded) return;

            Minecraft mc = Minecraft.m_91087_();
            int sw = mc.m_91268_().m_85445_();
            int sh = mc.m_91268_().m_85446_();

            // A duration of zero or less never expires. With 5 seconds, the first render after
            // 5000 ms closes the display.
            if (durationSeconds > 0) {
                float elapsed = (System.currentTimeMillis() - startTimeMs) / 1000f;
                if (elapsed > durationSeconds) {
                    close();
                    return;
                }
            }

            // Sizes are truncated to whole pixels, for example 200x100 at scale 1.5 becomes
            // 300x150.
            int drawW = (int) (media.width() * scale);
            int drawH = (int) (media.height() * scale);

            int x, y;
            // Case and any underscore, space or hyphen are ignored, so "Top_Left" and "top-left"
            // both match topleft. Unknown names fall back to center. For example, with sw 854 and
            // drawW 300, center gives x = 277.
            switch (position.toLowerCase().replaceAll("[_ -]", "")) {
                case "topleft":      x = 0;                   y = 0;                  break;
                case "topright":     x = sw - drawW;          y = 0;                  break;
                case "bottomleft":   x = 0;                   y = sh - drawH;         break;
                case "bottomright":  x = sw - drawW;          y = sh - drawH;         break;
                case "topcenter":    x = (sw - drawW) / 2;    y = 0;                  break;
                case "bottomcenter": x = (sw - drawW) / 2;    y = sh - drawH;         break;
                case "leftcenter":   x = 0;                   y = (sh - drawH) / 2;   break;
                case "rightcenter":  x = sw - drawW;          y = (sh - drawH) / 2;   break;
                case "center":
                default:             x = (sw - drawW) / 2;    y = (sh - drawH) / 2;   break;
            }

            // Clamping keeps the index inside the texture array if it is shorter than currentFrame
            // expects.
            int safeFrame = Math.min(currentFrame, media.cache().getRenderer().textures.length - 1);
            int texture = media.cache().getRenderer().texture(safeFrame);

            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(0.0F, 0.0F, 1000.0F);

            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            // The shader color is reset to opaque white before and after the draw, so no tint is
            // taken in from earlier drawing or left behind for later drawing.
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

            drawTexture(graphics, texture, x, y, drawW, drawH);

            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            RenderSystem.disableBlend();
            graphics.m_280168_().m_85849_();
        
        } catch (Exception e) {
            Animatedframes.LOGGER.error("Error rendering media display: {}", e.getMessage(), e);
            // Any failure closes the display, so a broken file does not throw and log on every
            // frame.
            close();
        }
    }

    public static void drawTexture(GuiGraphics guiGraphics, int texture, int x, int y, int w, int h) {
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderTexture(0, texture);
        Matrix4f mat = guiGraphics.m_280168_().m_85850_().m_252922_();

        BufferBuilder buf = Tesselator.m_85913_().m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);

        // The four vertices run bottom-left, bottom-right, top-right, top-left. The v coordinate
        // is 1 on the bottom edge and 0 on the top, so row 0 of the texture lands at y.
        buf.m_252986_(mat, x,     y + h, 0).m_7421_(0f, 1f).m_5752_();
        buf.m_252986_(mat, x + w, y + h, 0).m_7421_(1f, 1f).m_5752_();
        buf.m_252986_(mat, x + w, y,     0).m_7421_(1f, 0f).m_5752_();
        buf.m_252986_(mat, x,     y,     0).m_7421_(0f, 0f).m_5752_();

        BufferUploader.m_231202_(buf.m_231175_());
    }

    public void close() {
        // The identity check keeps a stale display, such as one closed late by a loader callback,
        // from clearing a newer one.
        if (current == this) current = null;
    }

    public static void openDisplay(String fileName, float seconds, String position, float scale, int volume) {
        // Any image or video already showing is stopped first, so at most one media overlay is
        // active after this call.
        if (current != null) current.close();

        if (MediaVideoDisplay.getCurrent() != null) {
            MediaVideoDisplay.getCurrent().stop();
        }

        // Only names ending exactly in ".mp4" go to video, and the volume is used only on that
        // branch.
        if (fileName.endsWith(".mp4")) {
            MediaVideoDisplay.open(fileName, seconds, position, scale, volume);
        } else {
            // Verificar existencia del archivo antes de cargar
            Path imagesDir = Animatedframes.getImagesDirectory().toAbsolutePath().normalize();
            Path filePath = imagesDir.resolve(fileName).normalize();
            // The path is checked the same way as in MediaCache, so a name outside the images
            // folder gets the same not-found message as a missing file.
            if (!filePath.startsWith(imagesDir) || !Files.exists(filePath)) {
                sendErrorToPlayer(Clientlang.FILE_NOT_FOUND.format(fileName, imagesDir));
                Animatedframes.LOGGER.warn("[MediaDisplay] Archivo no encontrado: {}", filePath);
                return;
            }

            // The display is created at once even while loading. tick keeps polling the cache, and
            // a repeat request for a name already loading is ignored by MediaCache.load.
            if (MediaCache.get(fileName) == null) {
                Animatedframes.LOGGER.info("[MediaDisplay] '{}' no está en caché, cargando...", fileName);
                // Callback onError que avisa al jugador y cierra el display si la carga falla
                MediaCache.load(fileName, Animatedframes.getImagesDirectory(), errorMsg -> {
                    Minecraft mc = Minecraft.m_91087_();
                    if (mc != null) {
                        // The callback runs on the media loader thread, so the chat message and
                        // the display change are handed to mc.execute.
                        mc.execute(() -> {
                            sendErrorToPlayer(Clientlang.FILE_LOAD_ERROR.format(fileName));
                            // Only a display still showing the failed file is closed. One opened
                            // later for another file survives.
                            if (current != null && fileName.equals(current.getFileName())) {
                                current.close();
                            }
                        });
                    }
                });
            }

            current = new MediaDisplay(fileName, seconds, position, scale);
        }
    }

    public static void openDisplay(String fileName, float seconds, String position, float scale) {
        // A volume of 80 matches the default given in the help text.
        openDisplay(fileName, seconds, position, scale, 80);
    }

    /** Envía un mensaje de error al chat del jugador. */
    static void sendErrorToPlayer(String message) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null && mc.f_91074_ != null) {
            mc.f_91074_.m_213846_(
                Component.m_237113_(message)
                    .m_130940_(ChatFormatting.RED)
            );
        }
    }

    /**
     * Returns null when nothing is shown or the last display was closed.
     */
    public static MediaDisplay getCurrent() {
        return current;
    }

    public String getFileName() {
        return fileName;
    }
}
