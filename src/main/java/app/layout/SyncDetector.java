/*
 * Decides whether a stream of byte buffers has stayed loud long enough to count as synced,
 * carrying the score, the flag and the last loud time between calls to updateSync.
 */
package app.layout;

public final class SyncDetector {
    public int syncCount;
    public boolean synced;
    public long lastSyncTime = Long.MIN_VALUE;

    public final boolean updateSync(byte[] buffer, long frameTime) {
        U2.a_2 range = g2.d_2.Y(g2.d_2.c0(0, buffer.length - 1), 32);
        int idx = range.a;
        int last = range.b;
        int step = range.c;
        label:
        {
            if (step > 0 && idx <= last || step < 0 && last <= idx) {
                while (true) {
                    // 16-bit little-endian sample above the loudness threshold
                    if (Math.abs((short) ((buffer[idx] & 255) | (buffer[idx + 1] << 8))) > 256) {
                        // Each loud buffer adds a quarter of its byte length, so ten 1,920-byte
                        // buffers in a row reach the 4800 cap.
                        int score = this.syncCount + buffer.length / 4;
                        if (score > 4800) score = 4800;
                        this.syncCount = score;
                        if (score >= 4800) this.synced = true;
                        if (this.synced) this.lastSyncTime = frameTime;
                        break label;
                    }
                    if (idx == last) break;
                    idx += step;
                }
            }
            // Reached only when no checked sample is loud, so one quiet buffer restarts the count.
            this.syncCount = 0;
        }

        // The flag drops once more than 800,000,000 time units pass without a loud buffer.
        if (this.synced && frameTime - this.lastSyncTime > 800000000L) this.synced = false;
        return this.synced;
    }
}
