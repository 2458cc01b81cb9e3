/* Stand-in for WaterMedia (not served by any registry): a decoded picture, one texture per frame and each frame's delay in ms. */
package org.watermedia.api.image;

public class ImageRenderer {
    public final int width;
    public final int height;
    public final int[] textures;
    public final long[] delay;

    ImageRenderer(int width, int height, int[] textures, long[] delay) {
        this.width = width;
        this.height = height;
        this.textures = textures;
        this.delay = delay;
    }

    public int texture(int frame) {
        return textures[frame];
    }
}
