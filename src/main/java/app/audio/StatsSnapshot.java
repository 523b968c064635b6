/*
 * An immutable set of playback figures, all fixed at construction, whose toString joins them into
 * one status line with Chinese labels.
 */
package app.audio;

/** The media-sound figures the window status dialog shows. */
public final class StatsSnapshot {
    public final int tracks;
    public final long droppedChunks;
    public final boolean enabled;
    public final long timestamped;
    public final long estimated;
    public final int bufferedMs;
    public final long droppedSamples;
    public final long resets;
    public final int bufferFrames;
    /**
     * Boxed so that null can stand for an unknown output device.
     */
    public final Integer deviceType;

    public StatsSnapshot(int tracks, long droppedChunks, boolean enabled, long timestamped, long estimated, int bufferedMs, long droppedSamples, long resets, int bufferFrames, Integer deviceType) {
        this.tracks = tracks;
        this.droppedChunks = droppedChunks;
        this.enabled = enabled;
        this.timestamped = timestamped;
        this.estimated = estimated;
        this.bufferedMs = bufferedMs;
        this.droppedSamples = droppedSamples;
        this.resets = resets;
        this.bufferFrames = bufferFrames;
        this.deviceType = deviceType;
    }

    @Override
    public String toString() {
        // The enabled flag picks one of two labels, the paired counts are shown as "a / b", and a
        // null deviceType prints a fallback label instead of "null".
        return (enabled ? "播放" : "静音") + "，音轨 " + tracks + "，缓冲 " + bufferedMs + " ms / " + bufferFrames + " 帧，时钟 " + timestamped + " 次实测 / " + estimated
                + " 次估算，丢弃 " + droppedChunks + " 段 / " + droppedSamples + " 样本，重置 " + resets + " 次，输出设备 " + (deviceType != null ? deviceType : "未知");
    }
}
