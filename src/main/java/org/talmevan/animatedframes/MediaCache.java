/*
 * Decodes media files from a directory in the background and keeps them ready for drawing, keyed
 * by file name. load first claims a name in LOADING so that the same file is never decoded twice
 * at once. It then decodes on the media executor and publishes the result into CACHE. MediaDisplay
 * polls get until an entry appears. A failure is reported through an optional callback, and the
 * shown image display is closed if it is waiting for that file.
 */
package org.talmevan.animatedframes;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.watermedia.api.image.ImageAPI;
import org.watermedia.api.image.ImageCache;
import org.watermedia.api.image.ImageRenderer;
import org.watermedia.api.image.decoders.GifDecoder;

public class MediaCache {

    /**
     * Entries are added only after a successful decode and are never removed, so get returns null
     * both while a file is loading and after it has failed.
     */
    private static final Map<String, CachedMedia> CACHE = new ConcurrentHashMap<>();
    /**
     * Names currently being decoded. Set.add is atomic, so it decides which caller starts the
     * work.
     */
    private static final Set<String> LOADING = ConcurrentHashMap.newKeySet();

    public static void init(Path dir) {
        CompletableFuture.runAsync(() -> {
            try {
                // Files.list is not recursive and the stream is closed by try-with-resources. Each
                // entry's bare file name is handed to load with the same directory.
                try (Stream<Path> entries = Files.list(dir)) {
                    entries.forEach(path -> {
                        String name = path.getFileName().toString();
                        load(name, dir);
                    });
                }
            } catch (Exception e) {
                Animatedframes.LOGGER.error("Error inicializando MediaCache", e);
            }
        }, ThreadsUtils.getMediaExecutor());
    }

    // Sobrecarga sin callback
    public static void load(String fileName, Path dir) {
        load(fileName, dir, null);
    }

    // Versión con callback onError para notificar si falla la carga
    public static void load(String fileName, Path dir, Consumer<String> onError) {
        // A cached name returns at once. A name that is already loading returns here too, because
        // add answers false for a name that is already in the set.
        if (CACHE.containsKey(fileName)) return;
        if (!LOADING.add(fileName)) return;

        CompletableFuture.runAsync(() -> {
            try {
                Path base = dir.toAbsolutePath().normalize();
                // Normalizing before startsWith rejects names that leave the directory, for
                // example "../x.png" resolves above base and is refused with the not-found
                // message.
                Path path = base.resolve(fileName).normalize();
                // Verificar existencia del archivo antes de intentar leerlo
                if (!path.startsWith(base) || !Files.exists(path)) {
                    String msg = "[MediaCache] Archivo no encontrado: " + path;
                    Animatedframes.LOGGER.warn(msg);
                    if (onError != null) onError.accept(msg);
                    return;
                }

                ImageRenderer renderer;
                ImageCache cache;

                try (InputStream in = Files.newInputStream(path)) {
                    // The format is chosen only by a case-insensitive ".gif" suffix. GIFs go
                    // through GifDecoder, and everything else is decoded by ImageIO via getImage.
                    if (fileName.toLowerCase().endsWith(".gif")) {
                        var decoder = new GifDecoder();
                        decoder.read(in);
                        renderer = ImageAPI.renderer(decoder);
                    } else {
                        renderer = ImageAPI.renderer(getImage(in));
                    }
                    cache = ImageAPI.createCache(renderer);
                }

                CachedMedia media = new CachedMedia(
                        renderer,
                        cache,
                        renderer.width,
                        renderer.height
                );

                // The entry is stored only after the renderer and its cache are built, so readers
                // never see a half-built entry.
                CACHE.put(fileName, media);
            } catch (Exception e) {
                String msg = "[MediaCache] Error cargando '" + fileName + "': " + e.getMessage();
                Animatedframes.LOGGER.error(msg, e);
                if (onError != null) onError.accept(msg);

                // Cerrar el display actual si el archivo no pudo cargarse
                MediaDisplay current = MediaDisplay.getCurrent();
                if (current != null && fileName.equals(current.getFileName())) {
                    current.close();
                }
            } finally {
                // Removing the name in finally, on success or failure, lets a failed file be
                // requested again later.
                LOADING.remove(fileName);
            }
        }, ThreadsUtils.getMediaExecutor());
    }

    public static CachedMedia get(String fileName) {
        return CACHE.get(fileName);
    }

    public static boolean isLoading(String fileName) {
        return LOADING.contains(fileName);
    }

    public record CachedMedia(
            ImageRenderer renderer,
            ImageCache cache,
            int width,
            int height
    ) {}

    /**
     * The IOException is rewrapped as unchecked so that, inside load, it ends up in the same catch
     * as every other decode error.
     */
    public static BufferedImage getImage(final InputStream inputStream) {
        try {
            return ImageIO.read(inputStream);
        } catch (IOException e) {
            throw new RuntimeException("Error leyendo imagen desde stream", e);
        }
    }

}
