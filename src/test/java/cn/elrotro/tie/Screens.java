package cn.elrotro.tie;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.account.AuthRequest;
import app.account.ConsentStore;
import app.sync.NativeSettingsStore;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The user's side of the app's screens in tests: the launcher opened past the consent gate, views found by what they show, pressed and filled. */
public final class Screens {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    public Screens() throws Exception {
        new ConsentStore(new NativeSettingsStore(RuntimeEnvironment.getApplication())).save();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** Lets the app's background work and the main thread run on. */
    public void idle() throws Exception {
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(100);
        }
    }

    /** Registers (or signs in) through the app's account session, as the sign-in screens do. */
    public void register(String username) throws Exception {
        activity.account.messageQueue.login(activity.account.prefs.getToken(), new AuthRequest(activity.account.messageQueue, username, "secret1", null, 0));
        idle();
    }

    /** The topmost shown view with this text or description, or null. */
    public View find(String label) {
        return find(activity.rootLayout, label);
    }

    public static View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())
                || view.getContentDescription() != null && label.contentEquals(view.getContentDescription())) return view;
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    public void press(String label) throws Exception {
        press(find(label));
    }

    public void press(View view) throws Exception {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    public void fill(String... labelsAndTexts) {
        for (int i = 0; i < labelsAndTexts.length; i += 2) ((EditText) find(labelsAndTexts[i])).setText(labelsAndTexts[i + 1]);
    }

    /** The shown text fields, top to bottom. */
    public java.util.List<EditText> fields() {
        java.util.List<EditText> fields = new java.util.ArrayList<>();
        collect(activity.rootLayout, fields);
        return fields;
    }

    public static void collect(View view, java.util.List<EditText> fields) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText) fields.add((EditText) view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), fields);
    }
}
