/*
 * A Kotlin Sequence over a ViewGroup's children. Each iterator call starts a fresh pass using
 * androidx's ViewGroup iterator, so it reflects the group's current children.
 */
package app.dispatch;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewGroupKt;

import java.util.Iterator;

import kotlin.sequences.Sequence;

/** androidx.core.view ViewGroup.children: the group's child views in order, as a sequence. */
public final class ViewChildren implements Sequence<View> {
    public final int kind;
    public final ViewGroup group;

    public ViewChildren(int kind, ViewGroup group) {
        this.kind = kind;
        this.group = group;
    }

    @Override
    public Iterator<View> iterator() {
        return ViewGroupKt.iterator(group);
    }
}
