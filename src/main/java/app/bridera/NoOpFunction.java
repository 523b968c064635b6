/*
 * A Callback that only checks its argument is a non-null String and returns null; INSTANCE is a
 * shared instance.
 */
package app.bridera;

import app.function.Callback;
import app.util.Intrinsics;

public final class NoOpFunction implements Callback {
   public static final NoOpFunction INSTANCE = new NoOpFunction();

   @Override
   public final Object invoke(Object value) {
      String it = (String)value;
      Intrinsics.checkNotNullParameter("it", it);
      return null;
   }
}
