/*
 * Routes one UI callback to the matching action on the main activity, picking the action by a mode
 * number fixed when the handler is built. Each call casts its single argument to the type that
 * mode expects and, for most modes, checks it is not null. It then hands the argument to the
 * activity's form controller, window controller, home widget, router or week state, and returns
 * Unit. Any throwable raised along the way, checked ones included, is rethrown unchanged rather
 * than wrapped.
 */
package app.main;

import app.account2.KnotFormController;
import kotlin.Unit;
import app.dispatch.Api26WindowController;
import app.dispatch.Api30WindowController;
import app.dispatch.InsetsControllerLegacy;
import app.drawer.TimetableWidget;
import app.function.Callback;
import app.insets.InsetsCallback;
import app.theme.ThemeTokens;
import app.timetable.EntryRoute;
import app.timetable.WeekCard;
import app.timetable.WeekCursor;
import app.util.Intrinsics;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import cn.elrotro.tie.MainActivity;

import org.json.JSONObject;

/**
 * One instance serves a single callback site; the same class is reused for every site and told
 * apart only by mode.
 */
public final class ActionHandler implements Callback {
    public final MainActivity activity;
    /**
     * Selects the branch in invoke; values 0 to 11 have their own cases, and every other value
     * opens a URL.
     */
    public final int mode;

    public  ActionHandler(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument's runtime type must match the mode, otherwise the cast throws
        // ClassCastException, which the catch rethrows as is.
        try {
            int i = this.mode;
            Unit unit = Unit.INSTANCE;
            MainActivity activity = this.activity;
            switch (i) {
                case 0:
                    JSONObject params = (JSONObject) obj;
                    Intrinsics.requireParameter("it", params);
                    KnotFormController knotFormController = activity.knotForm;
                    // A missing form controller makes this a silent no-op, and the same holds for
                    // modes 1 and 8.
                    if (knotFormController != null) {
                        knotFormController.applyParams(params);
                    }
                    return unit;
                case 1:
                    String value = (String) obj;
                    Intrinsics.requireParameter("it", value);
                    KnotFormController knotFormController2 = activity.knotForm;
                    if (knotFormController2 != null) {
                        knotFormController2.openCityPicker(value);
                    }
                    return unit;
                case 2:
                    boolean dark = ((Boolean) obj).booleanValue();
                    Window window = activity.getWindow();
                    FrameLayout frameLayout = activity.rootLayout;
                    // The root layout must already exist; the insets callback built from it is
                    // passed to whichever window controller is chosen.
                    Intrinsics.requireNonNull(frameLayout);
                    InsetsCallback insetsCallback = new InsetsCallback(frameLayout);
                    // SDK 30 and up uses the API 30 controller, 26 to 29 the API 26 one, and
                    // anything older the legacy one; for example, SDK 28 picks
                    // Api26WindowController.
                    int sdk = Build.VERSION.SDK_INT;
                    (sdk >= 30 ? new Api30WindowController(window, insetsCallback) : sdk >= 26 ? new Api26WindowController(window, insetsCallback) : new InsetsControllerLegacy(window, insetsCallback))
                            .setLightBars(dark);
                    return unit;
                case 3:
                    Callback complete = (Callback) obj;
                    Intrinsics.requireParameter("complete", complete);
                    activity.completionHandler().requestPermission(complete);
                    return unit;
                case 4:
                    EntryRoute entry = (EntryRoute) obj;
                    Intrinsics.requireParameter("it", entry);
                    activity.openRoute(entry);
                    return unit;
                case 5:
                    boolean dark2 = ((Boolean) obj).booleanValue();
                    // While the home view is paused, the render request is dropped, not queued.
                    if (activity.homePaused) {
                        return unit;
                    }
                    TimetableWidget timetableWidget = activity.home;
                    if (timetableWidget != null) {
                        timetableWidget.render(activity.homeContent, dark2);
                        return unit;
                    }
                    // Reaching here means home was never set, so an uninitialized-property error
                    // is raised; the throw after it only satisfies the compiler.
                    Intrinsics.throwUninitialized("home");
                    throw null;
                case 6:
                    View page = (View) obj;
                    Intrinsics.requireParameter("page", page);
                    // The page count rises before the page is prepared and shown, and the theme is
                    // applied again afterwards, so the theme must not be null by this point.
                    activity.pageCount++;
                    MainActivity.preparePage(page);
                    activity.showPage(page);
                    ThemeTokens themeTokens = activity.theme;
                    Intrinsics.requireNonNull(themeTokens);
                    activity.applyTheme(themeTokens);
                    return unit;
                case 7:
                    WeekCursor next = (WeekCursor) obj;
                    Intrinsics.requireParameter("next", next);
                    // The cursor is stored before refreshWeek runs, so the refresh reads the new
                    // week; mode 11 does the same.
                    activity.week = next;
                    activity.refreshWeek();
                    return unit;
                case 8:
                    WeekCard card = (WeekCard) obj;
                    Intrinsics.requireParameter("it", card);
                    KnotFormController knotFormController3 = activity.knotForm;
                    if (knotFormController3 != null) {
                        knotFormController3.openDetails(card);
                    }
                    return unit;
                case 9:
                    String destination = (String) obj;
                    Intrinsics.requireParameter("destination", destination);
                    // For example, destination "home" gives {"redirect":{"screen":"home"}}, which
                    // is sent through the Login route.
                    JSONObject redirect = new JSONObject().put("redirect", new JSONObject().put("screen", destination));
                    Intrinsics.requireResult("put(...)", redirect);
                    activity.openRoute(new EntryRoute(redirect, "Login"));
                    return unit;
                case 10:
                    // Unlike the other modes, this value is not checked for null before it reaches
                    // the widget.
                    String value2 = (String) obj;
                    TimetableWidget timetableWidget2 = activity.home;
                    if (timetableWidget2 != null) {
                        timetableWidget2.setSelectedDate(value2);
                        return unit;
                    }
                    Intrinsics.throwUninitialized("home");
                    throw null;
                case 11:
                    WeekCursor selected = (WeekCursor) obj;
                    Intrinsics.requireParameter("selected", selected);
                    activity.week = selected;
                    activity.refreshWeek();
                    return unit;
                default:
                    // Any mode outside 0 to 11 lands here and hands the parsed URL to whatever
                    // activity handles ACTION_VIEW.
                    String url = (String) obj;
                    Intrinsics.requireParameter("url", url);
                    Uri uri = Uri.parse(url);
                    activity.startActivity(new Intent("android.intent.action.VIEW", uri));
                    return unit;
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword only tells the compiler this path ends.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions such as JSONException without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable passes through with its own
        // type and stack trace.
        throw (T) thrown;
    }
}
