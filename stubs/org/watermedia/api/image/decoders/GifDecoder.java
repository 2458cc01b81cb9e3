/*
 * Stand-in for WaterMedia (not served by any registry): decodes every frame of a GIF and its delay
 * with the JDK's GIF reader, each frame laid on the GIF's logical screen over the ones before it.
 */
package org.watermedia.api.image.decoders;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

public class GifDecoder {
    private final List<BufferedImage> frames = new ArrayList<>();
    private final List<Long> delays = new ArrayList<>();

    public void read(InputStream in) throws IOException {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream stream = ImageIO.createImageInputStream(in)) {
            reader.setInput(stream);
            IIOMetadataNode screen = node((IIOMetadataNode) reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");
            BufferedImage canvas = new BufferedImage(Integer.parseInt(screen.getAttribute("logicalScreenWidth")),
                    Integer.parseInt(screen.getAttribute("logicalScreenHeight")), BufferedImage.TYPE_INT_ARGB);
            for (int i = 0; i < reader.getNumImages(true); i++) {
                IIOMetadataNode meta = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                IIOMetadataNode place = node(meta, "ImageDescriptor");
                IIOMetadataNode control = node(meta, "GraphicControlExtension");
                BufferedImage image = reader.read(i);
                int x = Integer.parseInt(place.getAttribute("imageLeftPosition"));
                int y = Integer.parseInt(place.getAttribute("imageTopPosition"));
                Graphics2D g = canvas.createGraphics();
                g.drawImage(image, x, y, null);
                BufferedImage frame = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_ARGB);
                frame.createGraphics().drawImage(canvas, 0, 0, null);
                frames.add(frame);
                // delayTime va en centésimas de segundo
                delays.add(control == null ? 0L : Long.parseLong(control.getAttribute("delayTime")) * 10);
                if (control != null && "restoreToBackgroundColor".equals(control.getAttribute("disposalMethod"))) {
                    g.setComposite(java.awt.AlphaComposite.Clear);
                    g.fillRect(x, y, image.getWidth(), image.getHeight());
                }
                g.dispose();
            }
        } finally {
            reader.dispose();
        }
    }

    public List<BufferedImage> getFrames() {
        return frames;
    }

    public long[] getDelays() {
        return delays.stream().mapToLong(Long::longValue).toArray();
    }

    private static IIOMetadataNode node(IIOMetadataNode parent, String name) {
        return (IIOMetadataNode) parent.getElementsByTagName(name).item(0);
    }
}
