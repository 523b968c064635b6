package app.config;

/** Registers one entry of the remote switch config: a decimal bit mask, bit i being the switch names[i]. */
public final class Holder {
    public static void register(String entry, FlagCache cache, String[] names) {
        if (names == null) {
            return;
        }
        long mask;
        try {
            mask = Long.parseLong(entry.trim());
        } catch (NumberFormatException e) {
            return;
        }
        synchronized (FlagCache.lock) {
            for (int i = 0; i < names.length; i++) {
                FlagCache.values.put(names[i], (mask >> i & 1L) == 1L);
            }
        }
    }
}
