package cn.elrotro.tie.widget;

/**
 * Lists the ten widget kinds, and each receiver subclass fixes one of them. getEntries returns the
 * list built once from values() when the class loads.
 */
public enum ProductKind {
    TODAY,
    NEXT,
    TODOS,
    CHECKIN,
    QUICK,
    WEEK,
    CHECKIN_STATS,
    COUNTDOWN,
    ANNIVERSARY,
    TIME_SENSE;

    private static final kotlin.enums.EnumEntries<ProductKind> $ENTRIES;

    public static final kotlin.enums.EnumEntries<ProductKind> getEntries() {
        return ProductKind.$ENTRIES;
    }

    static {
        $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    }
}
