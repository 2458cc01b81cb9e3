/* Stand-in for WaterMedia (not served by any registry): holds a decoded picture. */
package org.watermedia.api.image;

public class ImageCache {
    private final ImageRenderer renderer;

    ImageCache(ImageRenderer renderer) {
        this.renderer = renderer;
    }

    public ImageRenderer getRenderer() {
        return renderer;
    }
}
