package app.audio;

/**
 * Where the phone's media sound stands on the car: label is the menu line that toggles it; the
 * pipeline writes sound only while the state is available.
 */
public enum AvailabilityState {
    STOPPED("手机声音 · 未开启", false),
    UNAVAILABLE("手机声音 · 不可用", false),
    PAUSED("手机声音 · 已暂停", false),
    BACKGROUND("手机声音 · 等待播放", false),
    PLAYING("手机声音 · 播放中", true),
    DUCKED("手机声音 · 已降低音量", true),
    INTERRUPTED("手机声音 · 被其他声音打断", false);

    public final String label;
    public final boolean available;

    AvailabilityState(String label, boolean available) {
        this.label = label;
        this.available = available;
    }
}
