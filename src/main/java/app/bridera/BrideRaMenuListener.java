/*
 * Handles a click on a dialog list item from the activity. The two item positions given at
 * construction (windowInfoAction and restartAction) are tested first, and only then the fixed
 * positions 0 to 10. The window-info branch collects the focused pane's state into one formatted
 * message. It reads the CarVideoManager's per-window maps, its installed apps and its audio
 * pipeline, and shows the message with a copy button. The restart branch only asks for
 * confirmation. The fixed positions open sub-dialogs, toggle the screen tracker or reset the
 * session, queue a command, send the task back, or hand a job to the manager's executor.
 */
package app.bridera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;

import base.InvalidKindException;
import app.core.Pair2;
import app.audio.AudioFocusController;
import app.audio.AudioPipeline;
import app.audio.AvailabilityState;
import app.audio.StatsSnapshot;
import app.bridera.tasks.ByteWriteCallback;
import app.bridera.tasks.CarVideoManager;
import app.collect.CollectionUtils;
import app.collect.Lists;
import app.layout.AppViewport;
import app.layout.Bounds;
import app.layout.ConnectionState;
import app.layout.FrameQueue;
import app.layout.Pane;
import app.layout.Workspace;
import app.main.DispatchTask;
import app.util.Intrinsics;
import adb.AdbConnection;
import adb.AppInfo;
import adb.CommandSession;
import adb.DeviceShell;

import cn.elrotro.tie.bridera.ui.BrideRaActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class BrideRaMenuListener implements DialogInterface.OnClickListener {
   public final int windowInfoAction;
   public final CarVideoManager controller;
   public final BrideRaActivity activity;
   public final int restartAction;

   /**
    * Stores the two dynamic item positions alongside the controller and activity. The same
    * controller is used by every branch except 0, 8 and 10, which fetch the activity's current
    * manager instead.
    */
   public BrideRaMenuListener(int windowInfoAction, CarVideoManager controller, BrideRaActivity activity, int restartAction){
      this.windowInfoAction = windowInfoAction;
      this.controller = controller;
      this.activity = activity;
      this.restartAction = restartAction;
   }

   @Override
   public final void onClick(DialogInterface dialog,int which){
      int windowInfoAction = this.windowInfoAction;
      CarVideoManager controller = this.controller;
      BrideRaActivity activity = this.activity;
      int restartAction = this.restartAction;
      List pinnedPackages = BrideRaActivity.pinnedPackages;
      // Because this check runs first, a which value that also equals a switch case index shows
      // only the info dialog.
      if(which == windowInfoAction){
         Workspace det = controller.workspace;
         int focused = det.focused;

         Pane focusedPane = null;
         // Linear search for the first pane whose id equals focused. If none matches, focusedPane
         // stays null and the dialog shows the no-active-window text.
         Iterator paneIterator = det.panes.iterator();
         while (paneIterator.hasNext()) {
            Pane pane = (Pane) paneIterator.next();
            if (pane.id == focused) {
               focusedPane = pane;
               break;
            }
         }

         String message;
         if (focusedPane != null) {
            AppInfo installed = null;
            // Picks the first installed app whose packageName equals the focused pane's package
            // name. The result stays null when the phone list has no entry for it.
            Iterator appIterator = controller.installedApps.iterator();
            while (appIterator.hasNext()) {
               AppInfo app = (AppInfo) appIterator.next();
               if (Intrinsics.areEqual(app.packageName, focusedPane.packageName)) {
                  installed = app;
                  break;
               }
            }

            // All four lookups use focused as the key into per-window maps. Each may return null
            // when nothing was recorded for that window, and the steps below turn such nulls into
            // placeholder text.
            Pair2 requestedSize = (Pair2) controller.requestedSizes.get(focused);
            AppViewport appArea = (AppViewport) controller.appNames.get(focused);
            Pair2 actualSize = (Pair2) controller.videoSizes.get(focused);
            Boolean compatibilityBoolean = (Boolean) controller.compatibilityModes.get(focused);
            String compatibilityMode;
            // TRUE, FALSE and null each map to their own status text. Only a non-null value that
            // matches neither reaches the InvalidKindException.
            if (Intrinsics.areEqual(compatibilityBoolean, Boolean.TRUE)) {
               compatibilityMode = "系统已接受请求";
            } else if (Intrinsics.areEqual(compatibilityBoolean, Boolean.FALSE)) {
               compatibilityMode = "系统未确认支持";
            } else {
               if (compatibilityBoolean != null) {
                  throw new InvalidKindException(0);
               }
               compatibilityMode = "未请求";
            }
            String appName;
            // The shown name falls back from the installed app's label, to the pane's package
            // name, to a fixed placeholder.
            if (installed == null || (appName = installed.label) == null) {
               appName = focusedPane.packageName;
               if (appName == null) {
                  appName = "无";
               }
            }

            String text1 = CarVideoManager.formatSize(requestedSize);
            String appAreaText;
            if (appArea != null) {
               Bounds detBounds = appArea.bounds;
               // Bounds are rendered as "left,top — right,bottom", for example 0,0 — 1280,720.
               appAreaText = detBounds.left + "," + detBounds.top + " — " + detBounds.right + "," + detBounds.bottom;
               if (appAreaText == null) {
                  appAreaText = "尚未确认";
               }
            } else {
               appAreaText = "尚未确认";
            }

            String size = CarVideoManager.formatSize(actualSize);
            // Typed as Object so either the Integer scale or the placeholder String can fill the
            // same %s slot.
            Object downloadAudioPacketsValue = (Integer) controller.scales.get(focused);
            if (downloadAudioPacketsValue == null) {
               downloadAudioPacketsValue = "尚未确认";
            }

            AudioPipeline renderer = controller.renderer;
            Object mediaStats;
            // Without a renderer the media line shows a placeholder. Otherwise a StatsSnapshot is
            // built, and its string form fills the slot.
            if (renderer != null) {
               int audioFrames = renderer.trackCount;
               long audioPacketsValue = renderer.droppedFrames;
               boolean audioReceiving = renderer.state.enabled;
               long audioDecoded = renderer.timestampedFrames;
               long audioPlayedValue = renderer.estimatedFrames;
               FrameQueue queue = renderer.queue;
               int sampleCount;
               // sampleCount is read while holding the queue's lock object, the same monitor any
               // code updating the queue under that lock uses.
               synchronized(queue.lock) {
                  sampleCount = queue.sampleCount;
               }

               // Integer division by 48, so 9600 queued samples become 200 and 47 become 0.
               int audioBufferedFrames = sampleCount / 48;
               long audioDroppedFramesValue = renderer.queue.droppedSamples;
               long audioTrackResetCount = renderer.resetCount;
               int audioSessionRestartCount = renderer.bufferFrames;
               Integer audioBufferMs = renderer.routedDeviceType;
               // The values go in by position, whatever the local names say: trackCount,
               // droppedFrames, the state's enabled flag, timestampedFrames, estimatedFrames, the
               // divided sample count, droppedSamples, resetCount, bufferFrames and
               // routedDeviceType.
               mediaStats = new StatsSnapshot(
                     audioFrames,
                     audioPacketsValue,
                     audioReceiving,
                     audioDecoded,
                     audioPlayedValue,
                     audioBufferedFrames,
                     audioDroppedFramesValue,
                     audioTrackResetCount,
                     audioSessionRestartCount,
                     audioBufferMs
               );
            } else {
               mediaStats = "未启用";
            }

            String connectionMode = controller.focusMode.label;
            // The eight values fill the template's eight %s placeholders in this exact order.
            // Reordering either one misplaces every later line of the message.
            Object[] formatArgs = new Object[]{appName, text1, appAreaText, size, downloadAudioPacketsValue, compatibilityMode, mediaStats, connectionMode};
            String template = "应用：%s\n请求的显示尺寸：%s\n系统报告的应用区域：%s\n接收画面尺寸：%s\n显示密度：%s\n窗口适配：%s\n显示方式：保持原始比例\n媒体声音：%s\n蓝牙语音：%s\n\n系统报告尺寸一致，也不能保证应用内部已重新布局。若仍不正常，可复制此信息用于排查。";
            message = new StringBuilder().append(String.format(template, Arrays.copyOf(formatArgs, formatArgs.length))).toString();
         } else {
            // Reached when no pane in the workspace has the focused id.
            message = "当前没有活动窗口";
         }

         (new AlertDialog.Builder(activity))
               .setTitle("当前窗口显示状态")
               .setMessage(message)
               .setPositiveButton("复制信息", new DialogClickHandler(activity, 0, message))
               .setNegativeButton("关闭", null)
               .show();
         // The message is also handed to DialogClickHandler (mode 0) behind the copy button.
         // Returning here keeps the switch below from running for this click.
         return;
      }

      // Only shows a confirmation. The restart itself is left to ConfirmDialogListener in mode 0
      // with this controller.
      if(which == restartAction){
         (new AlertDialog.Builder(activity)).setTitle("重新启动当前手机应用？")
               .setMessage("适用于应用仍保留旧显示比例的情况。将结束手机上该应用的当前会话，再在此窗口重新打开；语音通话和未保存的输入可能中断。其他窗口保持不变。")
               .setPositiveButton("重新启动", new ConfirmDialogListener(0, controller))
               .setNegativeButton("取消", null)
               .show();
         return;
      }
      switch(which){
         case 0:
            // Uses the activity's current manager rather than the stored controller. When it is
            // null, no layout dialog appears; otherwise DialogClickListener in mode 1 gets the
            // four layout choices.
            CarVideoManager left = activity.getVideoManager();
            if(left != null){
               (new AlertDialog.Builder(activity)).setTitle("分屏布局")
                     .setItems((CharSequence[])(new String[]{"双栏 2:1", "双栏 1:1", "双栏 1:2", "三栏 1:1:1"}), new DialogClickListener(left, activity, 1))
                     .setNegativeButton("取消", null)
                     .show();
            }
            break;
         // The wallpaper list is handled by SettingsDialogListener in mode 4.
         case 1:
            (new AlertDialog.Builder(activity))
                  .setTitle("桌面壁纸")
                  .setItems((CharSequence[])(new String[]{"流光", "岩灰", "纯黑", "从相册选择"}), new SettingsDialogListener(activity, 4))
                  .setNegativeButton("取消", null)
                  .show();
            break;
         // The quality list is handled by SettingsDialogListener in mode 3.
         case 2:
            (new AlertDialog.Builder(activity)).setTitle("画质")
                  .setItems((CharSequence[])(new String[]{"自动 · 根据两端内存选择", "流畅 · 960 / 24 帧", "均衡 · 1280 / 30 帧", "清晰 · 1920 / 30 帧"}), new SettingsDialogListener(activity, 3))
                  .setNegativeButton("取消", null)
                  .show();
            break;
         case 3:
            ConnectionState currentConnectionState = controller.focusMode;
            // The tracker toggle runs only while the focus mode is neither connected nor
            // CONNECTING. In either of those states the session is reset instead.
            if(!currentConnectionState.connected && currentConnectionState != ConnectionState.CONNECTING){
               AudioFocusController secondaryLauncherScreenController = controller.screenTracker;
               // Toggling off disables input wake and clears pending work first. The tracker is
               // paused only if its sound session is active and it is not released, with inBackground cleared beforehand
               // and the state set to PAUSED afterwards.
               if(secondaryLauncherScreenController.state.available){
                  controller.inputWakeEnabled = false;
                  AudioFocusController.clearPending();
                  if(!secondaryLauncherScreenController.released && secondaryLauncherScreenController.sessionActive){
                     secondaryLauncherScreenController.inBackground = false;
                     secondaryLauncherScreenController.pause();
                     secondaryLauncherScreenController.setState(AvailabilityState.PAUSED);
                  }
               }else{
                  // Toggling on re-enables input wake before starting the tracker, the reverse of
                  // the off path above.
                  controller.inputWakeEnabled = true;
                  secondaryLauncherScreenController.start();
               }
            }else{
               controller.resetSession();
            }
            break;
         case 4:
            // wasPlaying and generation are captured now and passed into the ByteWriteCallback
            // that the command queue runs later. With no startTask, the status text is set and
            // notifyStateChanged is called instead.
            boolean currentVolume = controller.wasPlaying;
            CommandSession targetUserId = controller.startTask;
            if(targetUserId == null){
               controller.statusText = "手机控制连接尚未就绪";
               controller.notifyStateChanged();
            }else{
               int currentVolumeRequest = controller.generation;
               controller.commandQueue.offer(null, new ByteWriteCallback(currentVolumeRequest, controller, targetUserId, currentVolume));
            }
            break;
         case 5:
            // Overlay permission chooses the message and the positive button text. The neutral
            // button's label follows the "floating-preview" preference, which defaults to false.
            // SettingsDialogListener handles the neutral button in mode 1 and the positive one in
            // mode 2.
            boolean canDrawOverlay = Settings.canDrawOverlays(activity);
            (new AlertDialog.Builder(activity)).setTitle("悬浮返回").setMessage(canDrawOverlay ? "离开工作台后显示返回入口。可选择同时显示当前应用的实时小窗。" : "允许显示在其他应用上层后，离开工作台仍可一键返回。连接也会通过前台服务继续保持。").setNegativeButton("关闭", null).setNeutralButton(activity.getPrefs().getBoolean("floating-preview", false) ? "关闭实时小窗" : "开启实时小窗", new SettingsDialogListener(activity, 1)).setPositiveButton(canDrawOverlay ? "管理权限" : "开启悬浮权限", new SettingsDialogListener(activity, 2)).show();
            break;
         case 6:
            // moveTaskToBack(true) sends the activity's task to the background without finishing
            // it.
            activity.moveTaskToBack(true);
            break;
         // Only asks for confirmation. Disconnecting is done by DialogClickListener in mode 0 with
         // the controller.
         case 7:
            (new AlertDialog.Builder(activity)).setTitle("断开手机连接？").setMessage("暂时离开可保持连接；断开后需要重新连接手机。").setNegativeButton("取消", null).setPositiveButton("断开连接", new DialogClickListener(controller, activity, 0)).show();
            break;
         case 8:
            String suffix = " · 当前";
            // The item list is two default rows followed by one row per visible pane that has a
            // package name. named keeps the same order as labels, so row 2 + k corresponds to
            // named.get(k) in the list given to DialogChoiceListener.
            CarVideoManager windows = activity.getVideoManager();
            if(windows != null){
               boolean defaultVisible = activity.getPrefs().getBoolean("window-navigation-default", true);
               ArrayList visible = windows.workspace.visiblePanes();
               ArrayList named = new ArrayList<>();
               int visibleCount = visible.size();
               int visibleIndex = 0;
               // Visible panes with a null packageName are skipped, so they get no row.
               while(visibleIndex < visibleCount) {
                  Object candidate = visible.get(visibleIndex);
                  visibleIndex++;
                  if (((Pane)candidate).packageName != null) {
                     named.add(candidate);
                  }
               }

               ArrayList labels = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(named));
               int namedCount = named.size();
               int namedIndex = 0;
               while(namedIndex < namedCount) {
                  Pane pane = (Pane)named.get(namedIndex);
                  namedIndex++;

                  AppInfo installed = null;
                  Iterator appIterator = windows.installedApps.iterator();
                  while (appIterator.hasNext()) {
                     AppInfo app = (AppInfo) appIterator.next();
                     if (Intrinsics.areEqual(app.packageName, pane.packageName)) {
                        installed = app;
                        break;
                     }
                  }

                  String label;
                  if (installed == null || (label = installed.label) == null) {
                     label = pane.packageName;
                     if (label == null) {
                        label = "";
                     }
                  }

                  String setting;
                  // A pane counts as separately configured when the preferences contain the key
                  // "window-navigation:" plus its package name. Otherwise it is shown as following
                  // the default.
                  if (activity.getPrefs().contains("window-navigation:" + pane.packageName)) {
                     setting = "单独设置";
                  } else {
                     setting = "跟随默认";
                  }

                  labels.add(label + " · " + setting);
               }

               // The current-marker suffix goes on exactly one default row. With defaultVisible
               // true the first row is marked; with false, the second.
               String[] items = (String[]) Lists.plus(
                     Lists.listOf(new String[]{
                           "默认显示".concat(defaultVisible ? " · 当前" : ""),
                           "默认隐藏".concat(defaultVisible ? "" : suffix)
                     }),
                     labels
               ).toArray(new String[0]);
               (new AlertDialog.Builder(activity))
                     .setTitle("窗口返回按钮")
                     .setItems((CharSequence[])items, new DialogChoiceListener(windows, named, activity))
                     .setNegativeButton("关闭", null)
                     .show();
            }
            break;
         case 9:
            activity.showBluetoothVoiceDialog();
            break;
         case 10:
            // Hands a DispatchTask in mode 4 to the manager's executor only when a manager, a
            // shell session and the ready flag are all present. Otherwise the click does nothing.
            CarVideoManager manager = activity.getVideoManager();
            if(manager != null){
               DeviceShell shell = manager.session;
               if(shell != null && manager.ready){
                  AdbConnection connection = manager.client;
                  manager.executor.execute(new DispatchTask(activity, shell, manager, connection, 4));
               }
            }
            break;
         // Any other position is ignored.
         default:
            break;
      }

   }
}
