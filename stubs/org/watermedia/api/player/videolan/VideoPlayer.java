/*
 * Stand-in for WaterMedia's native video player (not served by any registry). It opens a local
 * MP4 with jcodec and takes the video's real size and length from it; no frame is decoded and no
 * sound is played. A remote address is broken here: nothing is fetched.
 */
package org.watermedia.api.player.videolan;

import java.io.File;
import java.net.URI;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;

import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;

public class VideoPlayer {
    private static final AtomicInteger TEXTURES = new AtomicInteger();

    private final int texture = TEXTURES.incrementAndGet();
    private int width;
    private int height;
    private long lengthMs;
    private int volume;
    private boolean opened;
    private boolean broken;
    private boolean stopped;
    private long playStartMs = -1;

    public VideoPlayer(Minecraft client) {}

    public void startPaused(URI uri) {
        if (!"file".equals(uri.getScheme())) {
            broken = true;
            return;
        }
        try (FileChannelWrapper channel = NIOUtils.readableChannel(new File(uri))) {
            DemuxerTrackMeta meta = MP4Demuxer.createMP4Demuxer(channel).getVideoTrack().getMeta();
            Size size = meta.getVideoCodecMeta().getSize();
            width = size.getWidth();
            height = size.getHeight();
            lengthMs = Math.round(meta.getTotalDuration() * 1000);
            opened = true;
        } catch (Exception e) {
            broken = true;
        }
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void play() {
        if (opened && playStartMs < 0) playStartMs = System.currentTimeMillis();
    }

    /** La textura del video mientras se reproduce; 0 si no. */
    public int preRender() {
        return isPlaying() ? texture : 0;
    }

    public boolean isReady() {
        return opened;
    }

    public boolean isPlaying() {
        return playStartMs >= 0 && !stopped && !isEnded();
    }

    public boolean isPaused() {
        return opened && playStartMs < 0 && !stopped;
    }

    public boolean isEnded() {
        return playStartMs >= 0 && System.currentTimeMillis() - playStartMs >= lengthMs;
    }

    public boolean isBroken() {
        return broken;
    }

    public boolean isStopped() {
        return stopped;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public void stop() {
        stopped = true;
    }

    /**
     * Does nothing here, unlike WaterMedia's player, which frees its native media player on
     * release.
     */
    public void release() {}
}
