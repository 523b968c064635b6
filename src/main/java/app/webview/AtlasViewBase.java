/*
 * Abstract FrameLayout base whose constructor only passes the context up.
 */
package app.webview;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class AtlasViewBase extends FrameLayout {
   public AtlasViewBase(Context context) {
      super(context);
   }
}
