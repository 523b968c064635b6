package app.overlay;

import app.enums.EntryList;

/**
 * What the steering wheel's previous/next does in Lite mode: AUTO swipes in short-video apps and
 * sends media keys elsewhere, VIDEO always swipes, MEDIA always sends media keys.
 */
public enum KeyState {
    AUTO("自动（短视频应用上下滑动）"),
    VIDEO("上下滑动切换"),
    MEDIA("上一首／下一首");

    public static final EntryList entries = new EntryList(values());
    public static final EntryList all = entries;

    public final String label;

    KeyState(String label) {
        this.label = label;
    }
}
