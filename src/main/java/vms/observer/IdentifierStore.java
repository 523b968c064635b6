package vms.observer;

import app.picker2.AppServices;

/** Use counts of the id provider's ids, by id (oaid, vaid, aaid) and count 1-4, sent to its statistics table and then zeroed. */
public final class IdentifierStore {
    public static int oaid1, oaid2, oaid3, oaid4;
    public static int vaid1, vaid2, vaid3, vaid4;
    public static int aaid1, aaid2, aaid3, aaid4;
    public static AppServices dbHelper;

    /** One id's four counts as the statistics row stores them. */
    public static String computeIdentifier(IdentifierStore store, int count1, int count2, int count3, int count4) {
        return count1 + ";" + count2 + ";" + count3 + ";" + count4;
    }
}
