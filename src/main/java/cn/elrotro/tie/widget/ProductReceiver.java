/*
 * Base widget receiver that builds one ProductWidget for the kind given at construction. Every
 * getGlanceAppWidget call returns that same instance, and the subclasses only choose the kind.
 */
package cn.elrotro.tie.widget;

import P2.i_2;

import androidx.glance.appwidget.GlanceAppWidget;
import androidx.glance.appwidget.GlanceAppWidgetReceiver;

public class ProductReceiver extends GlanceAppWidgetReceiver {
    public static final int $stable;
    private final GlanceAppWidget glanceAppWidget;

    static {
        $stable = GlanceAppWidget.$stable;
    }

    public ProductReceiver(ProductKind kind) {
        super();
        i_2.f("kind", kind);
        this.glanceAppWidget = new ProductWidget(kind);
    }

    @Override
    public GlanceAppWidget getGlanceAppWidget() {
        return this.glanceAppWidget;
    }
}
