/*
 * Loads feature flag entries and answers whether a flag is enabled. load reads a stored
 * "version@entries" string from preferences, while refresh takes one directly and first clears the
 * cached values. Both parse it with parseConfig, split the entries on commas and pass each one to
 * Holder.register with the shared FlagCache and an alias list from Aliases. isEnabled depends on
 * the loaded flag that both set at their end, and all three serialize on lock.
 */
package app.config;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;

import app.prefs.Preferences;

public final class RemoteConfig {
    /**
     * Set from FlagCacheHolder.flags, but FlagCache's values and lock are static, so the cached
     * map is reached through FlagCache directly.
     */
    public static final FlagCache cache;
    /**
     * Set true only at the end of load or refresh, inside lock, and isEnabled answers false until
     * then.
     */
    public static boolean loaded;
    /**
     * Guards loaded and the whole body of load, refresh and isEnabled; refresh and isEnabled take
     * it before FlagCache.lock.
     */
    public static final Object lock;

    static {
        HashMap values = FlagCache.values;
        cache = FlagCacheHolder.flags;
        loaded = false;
        lock = new Object();
    }

    // Parses "<version>@<entries>"; returns (-1, null) when malformed
    public static Pair parseConfig(String value) {
        // Fallback result: version -1 fails the > 1000 check in load and refresh, so those callers
        // keep their built-in entries.
        Pair pair = new Pair(-1L, null);
        if (value == null || value.length() < 2) {
            return pair;
        }
        // Only the first two @-separated parts are used: "1001@a,b" gives (1001, "a,b"), while
        // "x@a" fails parseLong and "12" splits into one part, and both of those return (-1,
        // null).
        String[] parts = value.split("@");
        if (parts.length < 2) {
            return pair;
        }
        try {
            return new Pair(Long.valueOf(Long.parseLong(parts[0])), parts[1]);
        } catch (Throwable e) {
            return pair;
        }
    }

    public static void load(Context context) {
        String config = "1001@3749699455,2130669566,262139,1983";
        Class<Integer> intType = Integer.TYPE;
        String[] typeNames = {intType.getName(), intType.getName(), intType.getName(), intType.getName()};
        // Reads the string stored under key "cfgfd", and gets the same built-in string back when
        // nothing is stored.
        String stored = Preferences.getString(context, "cfgfd", "1001@3749699455,2130669566,262139,1983");
        synchronized (lock) {
            Pair parsed = parseConfig(stored);
            // Only a version above 1000 with non-empty entries replaces config; for example, the
            // built-in value parses to version 1001 and four comma-separated entries.
            if (((Long) parsed.first).longValue() > 1000) {
                String entriesValue = (String) parsed.second;
                if (entriesValue != null && entriesValue.length() > 0) {
                    config = entriesValue;
                }
            }
            // Entry i is registered with the alias list found under typeNames[i], and each of
            // those names is the int primitive type name "int".
            String[] entries = config.split(",");
            int length = entries.length;
            if (length > 0) {
                ArrayList holders = new ArrayList();
                Holder holder = new Holder();
                for (int i = 0; i < length; i++) {
                    holders.add(holder);
                    Holder current = (Holder) holders.get(i);
                    String entry = entries[i];
                    FlagCache flagCache = cache;
                    String typeName = typeNames[i];
                    HashMap aliasMap = Aliases.aliases;
                    String[] aliasList;
                    // An empty type name, or one missing from Aliases.aliases, passes a null alias
                    // list to Holder.register.
                    if (typeName != null && typeName.length() > 0 && Aliases.aliases.containsKey(typeName)) {
                        aliasList = (String[]) Aliases.aliases.get(typeName);
                    } else {
                        aliasList = null;
                    }
                    current.getClass();
                    Holder.register(entry, flagCache, aliasList);
                }
            }
            // Set only after every entry is registered and while lock is still held, so isEnabled,
            // which takes the same lock, cannot run in the middle of registration.
            loaded = true;
        }
    }

    public static void refresh(String value) {
        String config = "1001@3749699455,2130669566,262139,1983";
        Class<Integer> intType = Integer.TYPE;
        String[] typeNames = {intType.getName(), intType.getName(), intType.getName(), intType.getName()};
        synchronized (lock) {
            FlagCache flagCache = cache;
            flagCache.getClass();
            // Clears values from an earlier load first, under FlagCache.lock, so they do not
            // survive the refresh.
            synchronized (FlagCache.lock) {
                FlagCache.values.clear();
            }
            // A null value skips parsing, and the built-in entries are registered again.
            if (value != null) {
                Pair parsed = parseConfig(value);
                if (((Long) parsed.first).longValue() > 1000) {
                    String entriesValue = (String) parsed.second;
                    if (entriesValue != null && entriesValue.length() > 0) {
                        config = entriesValue;
                    }
                }
            }
            String[] entries = config.split(",");
            int length = entries.length;
            if (length > 0) {
                ArrayList holders = new ArrayList();
                Holder holder = new Holder();
                for (int i = 0; i < length; i++) {
                    holders.add(holder);
                    Holder current = (Holder) holders.get(i);
                    String entry = entries[i];
                    String typeName = typeNames[i];
                    HashMap aliasMap = Aliases.aliases;
                    String[] aliasList;
                    if (typeName != null && typeName.length() > 0 && Aliases.aliases.containsKey(typeName)) {
                        aliasList = (String[]) Aliases.aliases.get(typeName);
                    } else {
                        aliasList = null;
                    }
                    current.getClass();
                    Holder.register(entry, flagCache, aliasList);
                }
            }
            loaded = true;
        }
    }

    public static boolean isEnabled(String key) {
        boolean enabled;
        synchronized (lock) {
            if (!loaded) {
                return false;
            }
            // Keys that Aliases.isKnown rejects are reported as disabled even after loading.
            if (!Aliases.isKnown(key)) {
                return false;
            }
            synchronized (FlagCache.lock) {
                HashMap values = FlagCache.values;
                // A known key with no cached value counts as enabled; otherwise the stored Boolean
                // is unboxed.
                enabled = values.containsKey(key) ? ((Boolean) values.get(key)).booleanValue() : true;
            }
            return enabled;
        }
    }
}
