/*
 * Shows one video at a time as a screen overlay, with the active instance held in a static field
 * that open() replaces and stop() clears. open() checks that a local path stays inside the images
 * directory and exists, and the constructor then loads the media paused. Each render() call waits
 * for the player to report ready and starts playback, then refreshes the texture index, confirms a
 * stable aspect ratio over several frames, and draws either a cropped full-screen quad or a
 * scaled, anchored one through drawTextureCrop. Playback ends through stop() when the player ends,
 * breaks or stops, or when durationSeconds has passed since construction.
 */
package org.talmevan.animatedframes;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.watermedia.api.player.videolan.VideoPlayer;

public class MediaVideoDisplay {
    /**
     * Volatile so other threads see the change; getCurrent() returns null when nothing is playing,
     * and stop() sets it back to null.
     */
    private static volatile MediaVideoDisplay current = null;
    /**
     * Maximum display time; zero or negative means no limit, because render() checks for expiry
     * only when it is positive.
     */
    private final float durationSeconds;
    private final String position;
    private final float scale;
    private final int volume;
    /**
     * Wall-clock start for the duration check. It counts from construction, so time spent waiting
     * for the player to become ready also uses up the duration.
     */
    private final long startTimeMs;

    private final VideoPlayer videoPlayer;
    /**
     * Stays false until the player first reports ready; until then render() draws nothing.
     */
    private boolean started = false;
    /**
     * Holds the last positive texture index from preRender(); the value -1 blocks drawing until
     * one arrives.
     */
    private int videoTexture = -1;
    private float videoAspect = 0f;       // aspecto confirmado (estable)
    private float videoAspectLast = 0f;   // último ratio observado (para detección de estabilidad)
    private int videoAspectCount = 0;     // veces consecutivas donde videoAspectLast fue consistente
    private MediaVideoDisplay(String videoUrl, float durationSeconds, String position, float scale, int volume) {
        this.durationSeconds = durationSeconds;
        this.position = position;
        this.scale = scale;
        // Clamped to 0..100, so 150 becomes 100 and -5 becomes 0.
        this.volume = Math.max(0, Math.min(100, volume));
        this.startTimeMs = System.currentTimeMillis();

        // Crear el VideoPlayer y cargar el media en pausa; la reproducción
        // comienza en render() cuando el player esté listo.
        Minecraft mc = Minecraft.m_91087_();
        this.videoPlayer = new VideoPlayer(mc);
        // resolveUri throws IllegalArgumentException for a local path outside the images
        // directory, and that exception leaves both the constructor and open().
        this.videoPlayer.startPaused(resolveUri(videoUrl));
        this.videoPlayer.setVolume(this.volume);
    }

    public void render(GuiGraphics graphics, float partialTick) {
        // The texture refresh runs before the state checks below, so it only starts on the frame
        // after playback began.
        if (started) {
            // Actualizar textura nativa
            final int index = videoPlayer.preRender();
            if (index > 0) {
                videoTexture = index;
            }
        }

        float elapsed = (System.currentTimeMillis() - startTimeMs) / 1000f;
        // Paused counts as playing here, so a paused video keeps drawing its last frame.
        boolean playing = videoPlayer.isPlaying() || videoPlayer.isPaused();
        boolean durationExceeded = durationSeconds > 0 && elapsed > durationSeconds;

        // Until started, each frame either gives up, on broken media or when the duration ran out
        // while loading, or starts playback once ready. In either case nothing is drawn this
        // frame.
        if (!started) {
            // Un media roto o que no llega a estar listo a tiempo también se cierra
            if (videoPlayer.isBroken() || durationExceeded) {
                stop();
                return;
            }
            if (videoPlayer.isReady()) {
                started = true;
                videoPlayer.play();
                // Reaplicar el volumen al comenzar la reproducción
                videoPlayer.setVolume(this.volume);
            }
            return;
        }

        // Si terminó o el tiempo expiró
        if (videoPlayer.isEnded() || videoPlayer.isBroken() || videoPlayer.isStopped() || durationExceeded) {
            stop();
            return;
        }

        if (!playing || videoTexture <= 0) return;

        int videoW = videoPlayer.width();
        int videoH = videoPlayer.height();
        // Detección de aspecto con estabilidad:
        // requerimos 3 observaciones consecutivas del mismo ratio antes de confirmarlo.
        if (videoW > 0 && videoH > 0) {
            float candidate = (float) videoW / videoH;
            // A ratio must match the previous one within 0.01 on three frames in a row before it
            // replaces videoAspect. For a 1920x1080 stream, the first frame sets videoAspectLast
            // to 1.778 with count 1, the second raises count to 2, and the third reaches 3 and
            // confirms 1.778. A later jump to 4:3 restarts the count at 1.
            if (Math.abs(candidate - videoAspectLast) < 0.01f) {
                videoAspectCount++;
                if (videoAspectCount >= 3 && Math.abs(candidate - videoAspect) > 0.01f) {
                    Animatedframes.LOGGER.debug("[MediaVideoDisplay] Aspect estable: {}/{} = {}",
                            videoW, videoH, candidate);
                    videoAspect = candidate;
                }
            } else {
                videoAspectLast = candidate;
                videoAspectCount = 1;
            }
        }

        // No renderizar hasta tener un aspecto confirmado
        if (videoAspect == 0f) return;

        // Obtener dimensiones de pantalla
        Minecraft mc = Minecraft.m_91087_();
        int screenW = mc.m_91268_().m_85445_();
        int screenH = mc.m_91268_().m_85446_();
        float screenAspect = (float) screenW / screenH;

        // Lowercases the position and strips underscores, spaces and hyphens, so "Top_Right" and
        // "top-right" both match "topright". Any value that matches no case falls to the centered
        // default.
        String pos = position.toLowerCase().replaceAll("[_ -]", "");
        int drawW, drawH, x, y;

        // Guardar estado
        graphics.m_280168_().m_85836_();
        // This z translation sits inside the pushed pose and is undone by the matching pop at the
        // end of render(); no return lies between the push and the pop.
        graphics.m_280168_().m_252880_(0.0F, 0.0F, 1000.0F);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        if ("fullscreen".equals(pos)) {
            // Fullscreen SIEMPRE ocupa toda la pantalla (cover, recorta bordes si es necesario).
            float u0, v0, u1, v1;
            // Cover crop: the quad fills the whole screen and the texture range is narrowed
            // instead. With a 2.0 screen and a 1.778 video, visibleV is 0.889 and margin is 0.056,
            // so V runs from 0.056 to 0.944 and the top and bottom edges are cut.
            if (screenAspect > videoAspect) {
                // pantalla más ancha: mostrar centro verticalmente de la textura
                float visibleV = videoAspect / screenAspect;
                float margin = (1f - visibleV) / 2f;
                u0 = 0f; u1 = 1f; v0 = margin; v1 = 1f - margin;
            } else {
                // pantalla más alta: mostrar centro horizontalmente de la textura
                float visibleU = screenAspect / videoAspect;
                float margin = (1f - visibleU) / 2f;
                u0 = margin; u1 = 1f - margin; v0 = 0f; v1 = 1f;
            }
            drawTextureCrop(graphics, videoTexture, 0, 0, screenW, screenH, u0, v0, u1, v1);
        } else {
            // Otras posiciones: adaptar imagen según aspect ratio
            int fitW, fitH;
            // Contain fit before scaling: the video takes the full width or the full height,
            // whichever keeps it inside the screen. On a 1920x1080 screen a 4:3 video takes the
            // else branch and becomes 1440x1080; with scale 0.5 that is 720x540.
            if (videoAspect >= screenAspect) {
                fitW = screenW;
                fitH = Math.round(screenW / videoAspect);
            } else {
                fitH = screenH;
                fitW = Math.round(screenH * videoAspect);
            }
            drawW = Math.round(fitW * scale);
            drawH = Math.round(fitH * scale);
            // Anchors the scaled rectangle to the screen edges; with 720x540 on 1920x1080,
            // "bottomright" gives x 1200 and y 540. Centered axes use integer division, so an odd
            // leftover pixel goes to the right or bottom side.
            switch (pos) {
                case "topleft" -> { x = 0; y = 0; }
                case "topright" -> { x = screenW - drawW; y = 0; }
                case "bottomleft" -> { x = 0; y = screenH - drawH; }
                case "bottomright" -> { x = screenW - drawW; y = screenH - drawH; }
                case "topcenter" -> { x = (screenW - drawW) / 2; y = 0; }
                case "bottomcenter" -> { x = (screenW - drawW) / 2; y = screenH - drawH; }
                case "leftcenter" -> { x = 0; y = (screenH - drawH) / 2; }
                case "rightcenter" -> { x = screenW - drawW; y = (screenH - drawH) / 2; }
                default -> { x = (screenW - drawW) / 2; y = (screenH - drawH) / 2; }
            }
            drawTextureCrop(graphics, videoTexture, x, y, drawW, drawH, 0f, 0f, 1f, 1f);
        }

        // Resetear shader color
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
        graphics.m_280168_().m_85849_();
    }

    /**
     * Dibuja un quad con UVs arbitrarias (u0,v0,u1,v1), como si fuera un
     * drawTexture(), pero con recorte.
     */
    public static void drawTextureCrop(GuiGraphics guiGraphics, int texture, int x, int y, int w,
                                       int h, float u0, float v0, float u1, float v1) {
        // Binds the texture and sets linear min and mag filtering on each call, so a scaled video
        // is smoothed; these parameters stay on that texture after the call.
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderTexture(0, texture);
        GlStateManager._bindTexture(texture);
        GlStateManager._texParameter(
                GL11.GL_TEXTURE_2D,
                GL11.GL_TEXTURE_MIN_FILTER,
                GL11.GL_LINEAR
        );
        GlStateManager._texParameter(
                GL11.GL_TEXTURE_2D,
                GL11.GL_TEXTURE_MAG_FILTER,
                GL11.GL_LINEAR
        );
        // Each vertex position is transformed by the current pose matrix, so the push and
        // translation made in render() apply to the quad.
        Matrix4f matrix = guiGraphics.m_280168_().m_85850_().m_252922_();
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        // Corners go bottom-left, bottom-right, top-right, top-left, with v1 on the bottom edge,
        // so V grows downward as y does and the crop margins map to top and bottom.
        buffer.m_252986_(matrix, x, y + h, 0f).m_7421_(u0, v1).m_5752_();
        buffer.m_252986_(matrix, x + w, y + h, 0f).m_7421_(u1, v1).m_5752_();
        buffer.m_252986_(matrix, x + w, y, 0f).m_7421_(u1, v0).m_5752_();
        buffer.m_252986_(matrix, x, y, 0f).m_7421_(u0, v0).m_5752_();
        // Finishes the buffer and draws it at once with the shader and texture set above.
        BufferUploader.m_231202_(buffer.m_231175_());
    }

    private static URI resolveUri(String videoUrl) {
        if (videoUrl.startsWith("http://") || videoUrl.startsWith("https://")) {
            return URI.create(videoUrl);
        }
        Path local = resolveLocal(videoUrl);
        if (local == null) {
            throw new IllegalArgumentException("Invalid file: " + videoUrl);
        }
        return local.toUri();
    }

    private static Path resolveLocal(String file) {
        Path base = Animatedframes.getImagesDirectory().toAbsolutePath().normalize();
        // Resolves against the absolute, normalized images directory and rejects any result
        // outside it. "clips/a.mp4" stays inside, while "../a.mp4" normalizes to a sibling of the
        // directory and returns null.
        Path resolved = base.resolve(file).normalize();
        return resolved.startsWith(base) ? resolved : null;
    }

    public void stop() {
        // The finally block clears current even when stop() or release() throws, so getCurrent()
        // stops returning this instance.
        try {
            videoPlayer.stop();
            videoPlayer.release();
        } catch (Exception e) {
            Animatedframes.LOGGER.error("[MediaVideoDisplay] Error al detener/liberar VideoPlayer", e);
        } finally {
            current = null;
        }
    }

    public static void open(String file, float seconds, String position, float scale, int volume) {
        boolean isRemote = file.startsWith("http://") || file.startsWith("https://");
        
        // Remote URLs skip both checks. A local file that resolves outside the images directory,
        // or that does not exist, gets a chat error and a log line, and no display is created.
        if (!isRemote) {
            Path filePath = resolveLocal(file);
            if (filePath == null) {
                MediaDisplay.sendErrorToPlayer(Clientlang.FILE_NOT_FOUND.format(file, Animatedframes.getImagesDirectory()));
                Animatedframes.LOGGER.warn("[MediaVideoDisplay] Ruta fuera del directorio de imágenes: {}", file);
                return;
            }
            if (!Files.exists(filePath)) {
                MediaDisplay.sendErrorToPlayer(Clientlang.FILE_NOT_FOUND.format(file, Animatedframes.getImagesDirectory()));
                Animatedframes.LOGGER.warn("[MediaVideoDisplay] Archivo no encontrado: {}", filePath);
                return;
            }
        }
        // Construir directamente; el reproductor se prepara al abrir.
        current = new MediaVideoDisplay(file, seconds, position, scale, volume);
    }


    // Volumen por defecto: 80
    public static void open(String file, float seconds, String position, float scale) {
        open(file, seconds, position, scale, 80);
    }

    public static MediaVideoDisplay getCurrent() {
        return current;
    }
}
