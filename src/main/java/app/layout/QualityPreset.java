package app.layout;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Stream quality of the phone's video, lowest first: longest side, bit rate and frame rate. */
public enum QualityPreset {
    SMOOTH("流畅", 960, 1500, 24),
    BALANCED("均衡", 1280, 2500, 30),
    CLEAR("清晰", 1920, 4000, 30);

    public static final List entries = Arrays.asList(values());
    public static final List all = entries;
    private static final Pattern MEM_TOTAL = Pattern.compile("(?m)^MemTotal:\\s+(\\d+)\\s+kB");

    public final String label;
    public final int maxSize;
    /** Bit rate in kbit/s (128..4096), as the bit-rate control message carries it. */
    public final int bitrate;
    public final int level;
    /** Bit rate in bit/s, as the server's options take it. */
    public final int bitRate;
    public final int maxFps;

    QualityPreset(String label, int maxSize, int kbps, int maxFps) {
        this.label = label;
        this.maxSize = maxSize;
        this.bitrate = kbps;
        this.level = kbps;
        this.bitRate = kbps * 1000;
        this.maxFps = maxFps;
    }

    /** The phone's memory in bytes from /proc/meminfo, or null when the line is missing. */
    public static Long parseMemTotal(String meminfo) {
        Matcher matcher = MEM_TOTAL.matcher(meminfo);
        return matcher.find() ? Long.parseLong(matcher.group(1)) * 1024 : null;
    }

    /** The preset for a phone without a chosen one: less memory, lighter stream. */
    public static QualityPreset forMemory(Long bytes) {
        if (bytes == null) {
            return BALANCED;
        }
        long gib = bytes >> 30;
        return gib < 4 ? SMOOTH : gib < 8 ? BALANCED : CLEAR;
    }
}
