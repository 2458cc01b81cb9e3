/*
 * Stand-in for WaterMedia (not served by any registry): turns a decoded picture into a renderer.
 * There is no GPU, so texture ids come from a counter.
 */
package org.watermedia.api.image;

import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicInteger;

import org.watermedia.api.image.decoders.GifDecoder;

public class ImageAPI {
    private static final AtomicInteger TEXTURES = new AtomicInteger();

    public static ImageRenderer renderer(GifDecoder gif) {
        if (gif.getFrames().isEmpty()) throw new IllegalArgumentException("GIF has no frames");
        int[] textures = new int[gif.getFrames().size()];
        for (int i = 0; i < textures.length; i++) textures[i] = TEXTURES.incrementAndGet();
        BufferedImage first = gif.getFrames().get(0);
        return new ImageRenderer(first.getWidth(), first.getHeight(), textures, gif.getDelays());
    }

    /** @param image null si no se pudo leer: falla como un archivo corrupto. */
    public static ImageRenderer renderer(BufferedImage image) {
        if (image == null) throw new IllegalArgumentException("Image could not be decoded");
        return new ImageRenderer(image.getWidth(), image.getHeight(), new int[] {TEXTURES.incrementAndGet()}, new long[] {0});
    }

    public static ImageCache createCache(ImageRenderer renderer) {
        return new ImageCache(renderer);
    }
}
