package cn.elrotro.tie.widget;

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

    private static final kotlin.enums.EnumEntries $ENTRIES;

    public static final kotlin.enums.EnumEntries getEntries() {
        return ProductKind.$ENTRIES;
    }

    static {
        // Built once from values(), so the entries follow declaration order.
        $ENTRIES = A2.a_2.p(values());
    }
}
