/*
 * Adapts one two-argument callback to several UI receivers. The bound receiver from
 * MethodReference is cast by type, and the two arguments are cast to the types that case expects.
 * Case 0 builds a window popup menu for a sidebar app entry, 1 filters feedback events, 2 shows an
 * account alert, 3 and 4 apply settings toggles, 5 edits a recording draft, and the default case
 * edits widget options. Every path returns UnitValue.INSTANCE. A JSONException from the JSON cases
 * escapes unchecked through sneakyThrow. The caller must pair each type with a receiver of the
 * matching class, or the cast throws ClassCastException.
 */
package app.bridera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.PopupMenu;

import app.account2.AccountController;
import app.account2.SettingsPage;
import app.account2.ThemeSettingTask;
import app.api.ApiClient;
import app.collect.Lists;
import app.core.UnitValue;
import app.feedback.FeedbackController;
import kotlin.jvm.functions.Function2;
import app.layout.Pane;
import app.main.MultiActionCallback;
import app.picker2.NotificationPermissionHelper;
import app.util.Intrinsics;
import app.util.MethodReference;
import app.voice.RecordingController;
import app.voice.SessionState;
import app.widget.WidgetSettingsScreen;
import app.bridera.tasks.CarVideoManager;

import cn.elrotro.tie.bridera.ui.BrideRaActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActionHandler extends MethodReference implements Function2 {
   /**
    * Selects the branch in invoke; any value other than 0 to 5 falls to the widget-settings
    * branch.
    */
   public final int type;

   /**
    * The first seven arguments go unchanged to MethodReference; type is kept only for dispatch in
    * invoke.
    */
   public ActionHandler(int arity, Object receiver, Class owner, String name, String signature, int flags, int kind, int type) {
      super(arity, receiver, owner, name, signature, flags, kind);
      this.type = type;
   }

   @Override
   public final Object invoke(Object p0, Object p1) {
      try {
         // Shared return value, so each branch returns the same singleton whether or not it acted.
         UnitValue done = UnitValue.INSTANCE;
         // The type selects which bound receiver method this reference stands for.
         switch (this.type) {
            case 0:
               {
                  AppEntry entry = (AppEntry)p0;
                  View anchor = (View)p1;
                  Intrinsics.checkNotNullParameter("p0", entry);
                  WindowState state = entry.state;
                  Intrinsics.checkNotNullParameter("p1", anchor);
                  BrideRaActivity activity = (BrideRaActivity)this.receiver;
                  List pinnedPackages = BrideRaActivity.pinnedPackages;
                  CarVideoManager server = activity.getServerState();
                  // Without a server state no menu is shown at all.
                  if (server != null) {
                     ArrayList panes = server.workspace.getPanes();
                     int size = panes.size();
                     Object found = null;

                     // Linear search for the first pane whose package name equals the entry's.
                     // With duplicates the earliest pane wins, and found stays null when none
                     // match.
                     for (int index = 0; index < size; index++) {
                        Object element = panes.get(index);
                        if (Intrinsics.areEqual(((Pane)element).packageName, entry.app.packageName)) {
                           found = element;
                           break;
                        }
                     }

                     Pane pane = (Pane)found;
                     PopupMenu menu = new PopupMenu(activity, anchor);
                     // Item id 0 is always present; its label depends on whether the window state
                     // is CLOSED.
                     menu.getMenu().add(0, 0, 0, (CharSequence)(state == WindowState.CLOSED ? "打开" : "显示窗口"));
                     // Items 1 and 2 act on an existing pane, so they are offered only when one
                     // was found, and item 1 also needs the window to be VISIBLE. For example, a
                     // VISIBLE pane gets ids 0, 1 and 2, while a pane in any other state gets 0
                     // and 2.
                     if (pane != null) {
                        if (state == WindowState.VISIBLE) {
                           menu.getMenu().add(0, 1, 1, (CharSequence)"最小化");
                        }

                        menu.getMenu().add(0, 2, 2, (CharSequence)"关闭窗口");
                     }

                     // The listener gets the pane even when it is null, so it must handle the
                     // no-pane case.
                     menu.setOnMenuItemClickListener(new WindowMenuClickListener(activity, entry, pane, server));
                     menu.show();
                     return done;
                  }
                  return done;
               }
            case 1:
               {
                  String event = (String)p0;
                  // value is not null-checked and is passed on as is, so it may be null.
                  Integer value = (Integer)p1;
                  Intrinsics.checkNotNullParameter("p0", event);
                  FeedbackController feedback = (FeedbackController)this.receiver;
                  // An inactive controller drops every event.
                  if (feedback.isActive()) {
                     if (Intrinsics.areEqual(event, "FeedbackContact")) {
                        // Only the first FeedbackContact event passes; later ones return early for
                        // as long as pending stays true.
                        if (feedback.pending) {
                           return done;
                        }

                        feedback.pending = true;
                     }

                     if (Intrinsics.areEqual(event, "FeedbackCreate")) {
                        String contact = feedback.userId;
                        // A FeedbackCreate with no user id goes to tracker instead of gateway.
                        // With a non-empty id it reaches gateway like any other event.
                        if (contact == null || contact.length() == 0) {
                           feedback.tracker.invoke(event);
                           return done;
                        }
                     }

                     feedback.gateway.invoke(event, value);
                  }
                  return done;
               }
            case 2:
               {
                  String title = (String)p0;
                  String message = (String)p1;
                  Intrinsics.checkNotNullParameter("p0", title);
                  Intrinsics.checkNotNullParameter("p1", message);
                  AccountController account = (AccountController)this.receiver;
                  Activity activity = account.host.activity;
                  // Nothing is shown once the controller is closed or the activity is finishing.
                  if (!account.closed && !activity.isFinishing()) {
                     Dialog dialog = account.dialog;
                     // An earlier dialog is dismissed first, so the dialog field always refers to
                     // the newest one.
                     if (dialog != null) {
                        dialog.dismiss();
                     }

                     account.dialog = (new AlertDialog.Builder(activity)).setTitle((CharSequence)title).setMessage((CharSequence)message).setPositiveButton((CharSequence)"确定", null).show();
                  }
                  return done;
               }
            case 3:
               {
                  String key = (String)p0;
                  Intrinsics.checkNotNullParameter("p0", key);
                  // p1 stays an Object because it is only passed on, to the background task.
                  Intrinsics.checkNotNullParameter("p1", p1);
                  SettingsPage page = (SettingsPage)this.receiver;
                  if (!page.closed) {
                     // Turning enableNotification on takes the permission path. Turning it off,
                     // and every other key, go to the background task with kind 9.
                     if (key.equals("enableNotification") && p1.equals(Boolean.TRUE)) {
                        // The notification permission is only requested once.
                        if (!page.notificationRequested) {
                           page.notificationRequested = true;
                           app.config.ApiClient host = page.host;
                           MultiActionCallback action = new MultiActionCallback(page, 19, key);
                           ((NotificationPermissionHelper)host.permissionHelper).requestPermission(action);
                        }
                     } else {
                        page.runInBackground(new DialogActionHandler(page, key, p1, 9));
                     }
                  }
                  return done;
               }
            case 4:
               {
                  String key = (String)p0;
                  // Unboxing means a null p1 throws NullPointerException here.
                  boolean enabled = (Boolean)p1;
                  Intrinsics.checkNotNullParameter("p0", key);
                  SettingsPage page = (SettingsPage)this.receiver;
                  // Only enabling is gated on VIP. A non-VIP user gets the VIP dialog and no task,
                  // while disabling always runs the task.
                  if (enabled) {
                     if (!page.isVip()) {
                        page.showVipDialog();
                        return done;
                     }
                  }

                  page.runInBackground(new ThemeSettingTask(page, key, 2));
                  return done;
               }
            case 5:
               {
                  String key = (String)p0;
                  String value = (String)p1;
                  Intrinsics.checkNotNullParameter("p0", key);
                  Intrinsics.checkNotNullParameter("p1", value);
                  RecordingController recorder = (RecordingController)this.receiver;
                  // Edits are ignored while the recorder is inactive.
                  if (recorder.isActive()) {
                     SessionState state = recorder.state;
                     JSONObject draft = state.draftJson;
                     // The draft is copied through its JSON text and the copy is stored, so the
                     // previous object is replaced rather than changed. A null draft stays null
                     // and the key is dropped. If put throws JSONException, the assignment never
                     // happens and the old draft stays.
                     state.draftJson = draft != null ? new JSONObject(draft.toString()).put(key, value) : null;
                     // The panel is refreshed only after the new draft is in place.
                     recorder.dialogPanel.refresh();
                  }
                  return done;
               }
            default:
               {
                  String key = (String)p0;
                  boolean enabled = (Boolean)p1;
                  Intrinsics.checkNotNullParameter("p0", key);
                  WidgetSettingsScreen screen = (WidgetSettingsScreen)this.receiver;
                  // Only these two keys are applied; any other key is ignored without error.
                  if (Lists.asList(new String[]{"showNextItems", "showActiveCheckin"}).contains(key)) {
                     // Same copy-then-put pattern as case 5: the config is cloned via its text, so
                     // the put does not change the object held in screen.state.config.
                     JSONObject data = (new JSONObject(((JSONObject)screen.state.config).toString())).put(key, enabled);
                     Intrinsics.checkNotNullExpressionValue("put(...)", data);
                     screen.applyData(data);
                  }
                  return done;
               }
         }
      } catch (JSONException e) {
         // The checked exception is rethrown unchanged. The throw keyword only satisfies flow
         // analysis, because sneakyThrow never returns normally.
         throw sneakyThrow(e);
      }
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // Erasure makes the cast to T a no-op, so the original exception object is thrown without
      // wrapping.
      throw (T) thrown;
   }
}
