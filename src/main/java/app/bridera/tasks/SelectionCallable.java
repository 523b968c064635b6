/*
 * Runs one of two deferred actions through Clock.call, picked by kind. Kind 0 writes a byte
 * payload to a window session's input, but only while the manager's generation still equals id. On
 * a write error it posts a StatusUpdateTask to the main handler. Kind 1 toggles a modifier key id
 * in the activity's pressed set, sends the new state as a ToggleMessage, and highlights the
 * matching label among the layout's children.
 */
package app.bridera.tasks;

import android.widget.LinearLayout;
import android.widget.TextView;

import adb.WindowSession;
import app.core.Result;
import kotlin.Unit;
import app.discovery.TextViewPredicate;
import app.dispatch.ViewChildren;
import app.function.Clock;
import app.picker.PickerUtils;
import app.remote.frame.ToggleMessage;
import kotlin.sequences.FilteringSequence;
import app.util.Intrinsics;
import cn.elrotro.tie.presentation.remote.RemoteDesktopActivity;

import java.io.Serializable;
import java.util.NoSuchElementException;
import java.util.Set;

public final class SelectionCallable implements Clock {
    public final int kind;
    public final int id;
    public final Object owner;
    public final Object target;
    public final Serializable payload;

    public SelectionCallable(int i, CarVideoManager carVideoManager, WindowSession windowSession, byte[] bArr) {
        this.kind = 0;
        this.id = i;
        this.owner = carVideoManager;
        this.target = windowSession;
        this.payload = bArr;
    }

    public SelectionCallable(RemoteDesktopActivity remoteDesktopActivity, int i, LinearLayout linearLayout, String str) {
        this.kind = 1;
        this.owner = remoteDesktopActivity;
        this.id = i;
        this.target = linearLayout;
        this.payload = str;
    }

    @Override // app.functions.Clock
    public final Object call() {
        switch (this.kind) {
            case 0:
                int i = this.id;
                CarVideoManager manager = (CarVideoManager) this.owner;
                WindowSession windowSession = (WindowSession) this.target;
                byte[] bArr = (byte[]) this.payload;
                Unit unit = Unit.INSTANCE;
                // A stale generation skips the write silently; either way Unit is returned.
                if (i == manager.generation) {
                    Object result;
                    try {
                        windowSession.writeInput(bArr);
                        result = unit;
                    } catch (Throwable th) {
                        // Errors are captured as a failure value instead of being thrown, so the
                        // caller never sees them.
                        result = PickerUtils.wrapFailure(th);
                    }
                    if (Result.exceptionOrNull(result) != null) {
                        manager.mainHandler.post(new StatusUpdateTask(i, 0, manager));
                    }
                }
                return unit;
            default:
                RemoteDesktopActivity activity = (RemoteDesktopActivity) this.owner;
                int i2 = this.id;
                LinearLayout layout = (LinearLayout) this.target;
                String label = (String) this.payload;
                Set set = activity.pressedModifiers;
                boolean selected;
                // Membership decides the new state: a pressed id is released and an unpressed one
                // is pressed.
                if (set.contains(Integer.valueOf(i2))) {
                    set.remove(Integer.valueOf(i2));
                    selected = false;
                } else {
                    set.add(Integer.valueOf(i2));
                    selected = true;
                }
                activity.sendEvent(new ToggleMessage(i2, 2, selected));
                // Only children that TextViewPredicate accepts are visited, and each is then cast
                // to TextView.
                FilteringSequence filteringSequence = new FilteringSequence(new ViewChildren(0, layout), true, TextViewPredicate.INSTANCE);
                java.util.Iterator filteringIterator = filteringSequence.iterator();
                while (filteringIterator.hasNext()) {
                    TextView textView = (TextView) filteringIterator.next();
                    if (Intrinsics.areEqual(textView.getText(), label)) {
                        // -1 is opaque white as an Android colour int, so a released key loses its
                        // highlight.
                        textView.setBackgroundColor(selected ? activity.dividerColor : -1);
                        return Unit.INSTANCE;
                    }
                }
                // When no label matches, this throws after the pressed set and the sent message
                // have already changed.
                throw new NoSuchElementException("Sequence contains no element matching the predicate.");
        }
    }
}
