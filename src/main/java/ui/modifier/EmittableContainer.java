/*
 * Base for layout nodes that hold child nodes, with a child limit and an indented text rendering
 * of those children.
 */
package ui.modifier;

import app.collect.CollectionsKt;
import kotlin.text.StringsKt;
import app.text.StringSplitter;
import app.util.Intrinsics;
import app.widget.util.WidgetUtilsKt;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class EmittableContainer implements LayoutNode {
    public final ArrayList children;
    public int maxChildren;

    public EmittableContainer(int i, int i2) {
        // When bit 0 of i2 is set, the caller gave no limit, so maxChildren becomes
        // Integer.MAX_VALUE.
        i = (i2 & 1) != 0 ? Integer.MAX_VALUE : i;
        this.maxChildren = i;
        this.children = new ArrayList();
    }

    public final String toIndentedString() {
        // Children are rendered in order, separated by a comma and a newline, and every resulting
        // line is then indented by two spaces.
        String string = CollectionsKt.joinToString(this.children, ",\n", null, null, null, 62);
        Intrinsics.checkNotNullParameter("<this>", string);
        StringBuilder sb = new StringBuilder();
        sb.append("");
        Iterator it = StringsKt.lineSequence(string).iterator();
        int i = 0;
        while (it.hasNext()) {
            String str = (String) it.next();
            Intrinsics.checkNotNullParameter("it", str);
            if (StringSplitter.isBlank(str)) {
                // blank lines shorter than the indent are padded to it
                if (str.length() < 2) {
                    str = "  ";
                }
            } else {
                str = "  ".concat(str);
            }
            // The counter puts a newline between lines but none before the first. With no
            // children, the single empty line is padded to two spaces.
            i++;
            if (i > 1) {
                sb.append((CharSequence) "\n");
            }
            WidgetUtilsKt.appendFormatted(sb, str, null);
        }
        sb.append((CharSequence) "");
        return sb.toString();
    }
}
