package cn.elrotro.tie.widget;

public final class TieTodoWidgetReceiver extends ProductReceiver {
    public static final int $stable = 0;

    public TieTodoWidgetReceiver() {
        super(ProductKind.TODOS);
    }
}
