/*
 * Shared, stateless callback that returns a boxed Boolean telling whether an object is a TextView;
 * null gives false.
 */
package app.discovery;

import android.widget.TextView;

import app.function.Callback;

public final class TextViewPredicate implements Callback {
    public static final TextViewPredicate INSTANCE = new TextViewPredicate();

    @Override
    public final Object invoke(Object view) {
        return view instanceof TextView;
    }
}
