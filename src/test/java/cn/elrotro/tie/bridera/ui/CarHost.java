package cn.elrotro.tie.bridera.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.elrotro.tie.bridera.session.CarConnectionService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;

/** The Android host's part for the car screen: the link service bound to BrideRaActivity, and time for the link's threads. */
public final class CarHost {
    public static ServiceController<CarConnectionService> service;
    public static ActivityController<BrideRaActivity> screen;

    /** Starts the link service and opens the car screen bound to it. */
    public static BrideRaActivity open() {
        // The car's H.264 decoder, with input buffers of a real one's size.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> { }));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarConnectionService.class);
        service = Robolectric.buildService(CarConnectionService.class, intent).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), CarConnectionService.class), service.get().onBind(intent));
        screen = Robolectric.buildActivity(BrideRaActivity.class).setup();
        BrideRaActivity car = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        return car;
    }

    /** As the user does: taps the button ("输入手机地址", or a mode the first time), types this machine and the phone's port, taps "连接". */
    public static void connect(BrideRaActivity car, String button, int port) {
        find(car.rootLayout, button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<View> fields = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), EditText.class, fields);
        ((EditText) fields.get(0)).setText("127.0.0.1");
        ((EditText) fields.get(1)).setText(String.valueOf(port));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !car.getServerState().started);
    }

    /** The view with this description inside the view. */
    public static View described(View within, String description) {
        ArrayList<View> found = new ArrayList<>();
        within.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    public static void tap(View within, String description) {
        described(within, description).performClick();
        waitFor(() -> true);
    }

    public static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void collect(View view, Class<?> type, List<View> out) {
        if (type.isInstance(view)) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, out);
        }
    }

    /** Runs the main thread until the condition holds (at most 20 s), as the link's threads post to it. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
    }
}
