package cn.elrotro.tie.widget;

import P2.i_2;

import U.K_2;
import U.Y_2;

public class ProductReceiver extends Y_2 {
    public static final int $stable;
    private final K_2 glanceAppWidget;

    static {
        $stable = K_2.$stable;
    }

    /**
     * Each receiver creates exactly one ProductWidget for its kind, at construction, and always
     * returns that same instance.
     */
    public ProductReceiver(ProductKind kind) {
        super();
        i_2.f("kind", kind);
        this.glanceAppWidget = new ProductWidget(kind);
    }

    @Override
    public K_2 getGlanceAppWidget() {
        return this.glanceAppWidget;
    }
}
