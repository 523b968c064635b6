/*
 * Helps the main activity obtain notification and exact-alarm access. requestPermission asks for
 * POST_NOTIFICATIONS on API 33 and later when it is not granted, keeping the callback in
 * pendingResult. Otherwise it reports the enabledCheck value at once. openSettings opens the most
 * relevant system settings page for the app. After close, both methods do nothing and any stored
 * callback is dropped.
 */
package app.picker2;

import android.app.AlarmManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import app.function.Callback;
import app.function.Clock;
import app.internal.CompatHelper;
import app.picker.PickerUtils;
import app.util.Intrinsics;

import cn.elrotro.tie.MainActivity;

import java.io.Closeable;

import app.core.Result;
import kotlin.Unit;

public final class NotificationPermissionHelper implements Closeable {
   public final MainActivity activity;
   public final Clock enabledCheck;
   public Callback pendingResult;
   public boolean finished;

   public NotificationPermissionHelper(MainActivity activity, Clock enabledCheck) {
      super();
      this.activity = activity;
      this.enabledCheck = enabledCheck;
   }

   public final void openSettings() {
      if (!this.finished) {
         Intent intent;
         // With notifications off, this opens the app notification page on API 26+ or the app
         // details page before that. With notifications on but exact alarms not allowed on API
         // 31+, it opens the exact-alarm request page. Otherwise it opens the notification page.
         if (!(Boolean)this.enabledCheck.get()) {
            if (Build.VERSION.SDK_INT >= 26) {
               intent = (new Intent("android.settings.APP_NOTIFICATION_SETTINGS"))
                  .putExtra("android.provider.extra.APP_PACKAGE", this.activity.getPackageName());
            } else {
               intent = new Intent(
                  "android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + this.activity.getPackageName())
               );
            }
         } else if (Build.VERSION.SDK_INT >= 31 && !this.activity.getSystemService(AlarmManager.class).canScheduleExactAlarms()) {
            intent = new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", Uri.parse("package:" + this.activity.getPackageName()));
         } else {
            intent = (new Intent("android.settings.APP_NOTIFICATION_SETTINGS"))
               .putExtra("android.provider.extra.APP_PACKAGE", this.activity.getPackageName());
         }

         Intrinsics.checkNotNull(intent);
         Object outcome;
         // A missing settings screen makes startActivity throw; the failure is turned into a
         // Result failure instead of propagating.
         try {
            this.activity.startActivity(intent);
            outcome = Unit.INSTANCE;
         } catch (Throwable e) {
            outcome = PickerUtils.wrapFailure(e);
         }

         if (Result.exceptionOrNull(outcome) != null) {
            // Duration 1 is Toast.LENGTH_LONG.
            Toast.makeText(this.activity, "无法打开系统设置，请在系统中为结绳记允许通知与提醒", 1).show();
         }
      }
   }

   public final void requestPermission(Callback complete) {
      Intrinsics.checkNotNullParameter("complete", complete);
      // A request already waiting for its result is not replaced; a second call made while
      // pendingResult is set is ignored, and its callback never runs.
      if (!this.finished && this.pendingResult == null) {
         if (Build.VERSION.SDK_INT >= 33) {
            MainActivity activity = this.activity;
            // A result other than 0 (PERMISSION_GRANTED) means the permission must be requested;
            // 7901 is the request code that the permission result will carry.
            if (CompatHelper.checkSelfPermission(activity, "android.permission.POST_NOTIFICATIONS") != 0) {
               this.pendingResult = complete;
               activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 7901);
               return;
            }
         }

         // Below API 33, or when the permission is already granted, the callback runs
         // synchronously with enabledCheck's Boolean.
         complete.onResult(this.enabledCheck.get());
      }
   }

   @Override
   public final void close() {
      this.finished = true;
      this.pendingResult = null;
   }
}
