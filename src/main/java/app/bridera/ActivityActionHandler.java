/*
 * Adapts five kinds of two-argument callback to one invoke method: kind picks the branch and
 * target holds the object that branch needs, cast to the type the branch expects. Kind 0 reorders
 * a BrideRaActivity's app entries. Kinds 1 and 2 search a CharSequence from a start index and
 * return a position-and-length pair or null. Kinds 3 and 4 forward their arguments to a widget
 * updater and a feedback controller, kind 5 routes a popup panel's navigation, and any other kind
 * schedules a theme editor write. If kind and target do not match, the first cast fails with
 * ClassCastException.
 */
package app.bridera;

import cn.elrotro.tie.bridera.ui.BrideRaActivity;

import app.picker2.WidgetUpdater;
import app.feedback.FeedbackController2;
import app.drawer.PopupPanel;
import app.timetable.EntryRoute;
import app.account2.HomeThemeEditor;
import adb.AppInfo;
import adb.BackgroundTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class ActivityActionHandler implements O2.e_2 {
    /**
     * Fixed at construction. Values 0 to 5 have their own branch, and any other value takes the
     * default branch, which expects a HomeThemeEditor target.
     */
    public final int kind;
    public final Object target;

    public ActivityActionHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Every Throwable, checked or not, leaves through rethrow, so callers see the original
        // exception object without a wrapper.
        try {
            switch (this.kind) {
                case 0: {
                    // Moves an app entry to the position of another one and stores the new order.
                    BrideRaActivity activity = (BrideRaActivity) this.target;
                    String from = (String) obj;
                    String to = (String) obj2;
                    List list = BrideRaActivity.pinnedPackages;
                    P2.i_2.f("from", from);
                    P2.i_2.f("to", to);
                    Iterable entries = activity.appEntries();
                    // Each entry's packageName is collected in the order appEntries() yields the
                    // entries, and that order is the starting point for the move.
                    ArrayList packageNames = new ArrayList<>(C2.q_2.e0(entries));
                    for (AppInfo entry : (Iterable<AppInfo>) entries) {
                        packageNames.add(entry.packageName);
                    }
                    ArrayList order = C2.o_2.G0(packageNames);
                    int fromIndex = order.indexOf(from);
                    int toIndex = order.indexOf(to);
                    // Nothing is saved or reloaded when either name is missing from the current
                    // order or both names are the same. Removing first and then inserting at the
                    // old index of to puts from exactly where to was: with [a, b, c, d], moving a
                    // to c gives [b, c, a, d], and moving c to a gives [c, a, b, d].
                    if (fromIndex >= 0 && toIndex >= 0 && fromIndex != toIndex) {
                        order.remove(fromIndex);
                        order.add(toIndex, from);
                        // The new order is written under the "app-order" key, built by C2.o_2.s0
                        // with a "," argument, before reloadApps is called.
                        activity.prefs().edit().putString("app-order", C2.o_2.s0(order, ",", null, null, null, 62))
                                .apply();
                        activity.reloadApps();
                    }
                    // A reorder and a no-op both return the same B2.j_2.a value.
                    return B2.j_2.a;
                }
                case 1: {
                    // Here target holds the candidate characters, obj the text and obj2 the start
                    // index.
                    char[] cArr = (char[]) this.target;
                    CharSequence $this$DelimitedRangesSequence = (CharSequence) obj;
                    int startIndex = (Integer) obj2;
                    P2.i_2.f("$this$DelimitedRangesSequence", $this$DelimitedRangesSequence);
                    // A negative index from X2.j_2.Z means no hit and yields null. Otherwise the
                    // index is paired with 1, the same shape that case 2 builds with the matched
                    // delimiter's length.
                    int index = X2.j_2.Z($this$DelimitedRangesSequence, cArr, startIndex, false);
                    if (index < 0) {
                        return null;
                    }
                    return new B2.d_2(index, 1);
                }
                case 2: {
                    // Here target holds the delimiter strings. The result is null, or a B2.d_2 of
                    // the match index and the matched delimiter's length, taken from match.b
                    // below.
                    List delimitersList = (List) this.target;
                    CharSequence $this$DelimitedRangesSequence2 = (CharSequence) obj;
                    int startIndex = (Integer) obj2;
                    P2.i_2.f("$this$DelimitedRangesSequence", $this$DelimitedRangesSequence2);
                    B2.d_2 match;
                    found: {
                        // With exactly one delimiter the search goes to X2.j_2.Y. With zero or
                        // several delimiters the code scans positions itself.
                        if (delimitersList.size() == 1) {
                            String delimiter = (String) C2.o_2.y0(delimitersList);
                            int index2 = X2.j_2.Y($this$DelimitedRangesSequence2, delimiter, startIndex, false, 4);
                            if (index2 >= 0) {
                                match = new B2.d_2(index2, delimiter);
                            } else {
                                match = null;
                            }
                        } else {
                            Object rangeCompanion = U2.c_2.d;
                            // A negative start index is raised to 0. The range built with the text
                            // length supplies the step (its c field) and the last position (its b
                            // field).
                            int first = startIndex >= 0 ? startIndex : 0;
                            U2.a_2 $this$forEach$iv = new U2.c_2(first, $this$DelimitedRangesSequence2.length(), 1);
                            int step = $this$forEach$iv.c;
                            int last = $this$forEach$iv.b;
                            // String input uses X2.q_2.L as the per-position check, and other
                            // CharSequences use X2.j_2.c0; otherwise the two loops run the same
                            // way.
                            if ($this$DelimitedRangesSequence2 instanceof String) {
                                // When first is already past last in the step direction, scanning
                                // is skipped and match stays null.
                                if (step > 0 && first <= last || step < 0 && last <= first) {
                                    while (true) {
                                        Iterator iterator = delimitersList.iterator();
                                        Object element;
                                        String it;
                                        // At each position the delimiters are tried in list order
                                        // and the first that passes the check wins. If several
                                        // delimiters pass at one position, the earliest in the
                                        // list decides the reported length.
                                        do {
                                            if (!iterator.hasNext()) {
                                                element = null;
                                                break;
                                            }
                                            element = iterator.next();
                                            it = (String) element;
                                        } while (!X2.q_2.L(it, 0, (String) $this$DelimitedRangesSequence2, first,
                                                it.length(), false));
                                        String it2 = (String) element;
                                        // A hit leaves the labeled block through break found and
                                        // skips the match = null assignment below; a miss moves on
                                        // to the next position.
                                        if (it2 != null) {
                                            match = new B2.d_2(first, it2);
                                            break found;
                                        }
                                        // The position equal to last is checked before the loop
                                        // stops. With an empty delimiter list no position can hit,
                                        // so the result is null.
                                        if (first == last) {
                                            break;
                                        }
                                        first += step;
                                    }
                                    match = null;
                                } else {
                                    match = null;
                                }
                            } else if (step > 0 && first <= last || step < 0 && last <= first) {
                                while (true) {
                                    Iterator iterator2 = delimitersList.iterator();
                                    Object element2;
                                    String it3;
                                    do {
                                        if (!iterator2.hasNext()) {
                                            element2 = null;
                                            break;
                                        }
                                        element2 = iterator2.next();
                                        it3 = (String) element2;
                                    } while (!X2.j_2.c0(it3, 0, $this$DelimitedRangesSequence2, first, it3.length(),
                                            false));
                                    String it4 = (String) element2;
                                    if (it4 != null) {
                                        match = new B2.d_2(first, it4);
                                        break found;
                                    }
                                    if (first == last) {
                                        break;
                                    }
                                    first += step;
                                }
                                match = null;
                            } else {
                                match = null;
                            }
                        }
                    }
                    if (match == null) {
                        return null;
                    }
                    String stringPair = (String) match.b;
                    return new B2.d_2(match.a, stringPair.length());
                }
                case 3: {
                    WidgetUpdater updater = (WidgetUpdater) this.target;
                    JSONObject snapshot = (JSONObject) obj;
                    String background = (String) obj2;
                    P2.i_2.f("snapshot", snapshot);
                    P2.i_2.f("background", background);
                    // The updater receives the snapshot as the JSON text from toString, not as the
                    // JSONObject itself.
                    updater.update(snapshot.toString(), background);
                    return B2.j_2.a;
                }
                case 4: {
                    FeedbackController2 controller = (FeedbackController2) this.target;
                    String route = (String) obj;
                    Integer value = (Integer) obj2;
                    P2.i_2.f("route", route);
                    // value is passed through as an Integer and may be null, since the cast on
                    // obj2 accepts null.
                    controller.openFeedback(route, value);
                    return B2.j_2.a;
                }
                case 5: {
                    // Opens a screen, going through login first when it needs a session and none is present.
                    PopupPanel panel = (PopupPanel) this.target;
                    String name = (String) obj;
                    boolean requiresLogin = (Boolean) obj2;
                    P2.i_2.f("name", name);
                    String token = panel.session.getToken();
                    // A null token and an empty token both count as no session.
                    boolean noToken = token == null || token.length() == 0;
                    EntryRoute route;
                    if (requiresLogin && noToken) {
                        // The Login route carries the requested screen as
                        // {"redirect":{"screen":name}}, so the wanted screen travels with it.
                        JSONObject redirect = new JSONObject().put("redirect", new JSONObject().put("screen", name));
                        route = new EntryRoute(redirect, "Login");
                    } else {
                        route = new EntryRoute(name);
                    }
                    // The panel is hidden before the route is emitted on its navigation.
                    panel.setVisible(false);
                    panel.navigation.emit(route);
                    return B2.j_2.a;
                }
                default: {
                    HomeThemeEditor editor = (HomeThemeEditor) this.target;
                    String key = (String) obj;
                    P2.i_2.f("k", key);
                    P2.i_2.f("v", obj2);
                    // The write is a DialogActionHandler of kind 8, which puts obj2 into
                    // editor.store under key.
                    DialogActionHandler write = new DialogActionHandler(editor, key, obj2, 8);
                    // Once the editor is closed the write is dropped without any error, and invoke
                    // still returns normally.
                    if (!editor.closed) {
                        editor.executor.execute(new BackgroundTask(write, 28, editor));
                    }
                    return B2.j_2.a;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Generic erasure makes the cast to T unchecked, so the original Throwable is thrown unchanged
     * and checked exceptions escape without a throws clause. The declared RuntimeException is
     * never returned; it only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
