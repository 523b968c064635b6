/*
 * Mode 0 opens a searchable dialog listing the manager's installed apps, to pick a new app for one
 * window. Any other mode stores a role preference and shows the connect screen when no manager is
 * running. In the picker, the DateHolder starts with the full app list and is handed to both
 * SearchTextWatcher and ProfileItemClickListener. The adapter given to the watcher is the one that
 * backs the list view.
 */
package app.bridera;

import android.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import kotlin.Unit;
import app.function.Clock;
import app.bridera.tasks.CarVideoManager;
import app.picker.PickerUtils;
import app.collect.CollectionUtils;
import app.collect.Lists;
import app.util.DateHolder;
import adb.AppInfo;

import cn.elrotro.tie.bridera.ui.BrideRaActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ReplaceWindowTask implements Clock{
   public final int windowIndex;
   public final int mode;
   public final BrideRaActivity activity;

   public ReplaceWindowTask(BrideRaActivity activity, int windowIndex, int mode){
      this.mode = mode;
      this.activity = activity;
      this.windowIndex = windowIndex;
   }

   @Override
   public final Object call() {
      int mode = this.mode;
      Unit result = Unit.INSTANCE;
      switch(mode){
         case 0: {
            List pinnedPackages = BrideRaActivity.pinnedPackages;
            BrideRaActivity activity = this.activity;
            CarVideoManager manager = activity.getVideoManager();
            if(manager != null){
               List installedApps = manager.installedApps;
               // Nothing is shown when there is no manager or the installed-app list is empty.
               if (!installedApps.isEmpty()) {
                  LinearLayout container = new LinearLayout(activity);
                  container.setOrientation(1);
                  // 16 dp of side padding, converted to pixels for this activity's display.
                  container.setPadding(PickerUtils.dpToPixelsInt(activity, 16), 0, PickerUtils.dpToPixelsInt(activity, 16), 0);
                  EditText search = new EditText(activity);
                  search.setHint("搜索手机应用");
                  search.setSingleLine();
                  // -1 is MATCH_PARENT, so the search field spans the width at a fixed 48 dp
                  // height.
                  container.addView(search, new LinearLayout.LayoutParams(-1, PickerUtils.dpToPixelsInt(activity, 48)));
                  DateHolder current = new DateHolder();
                  current.value = installedApps;

                  ArrayList labels = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(installedApps));
                  Iterator appIterator = installedApps.iterator();

                  while(appIterator.hasNext()) {
                     labels.add(((AppInfo)appIterator.next()).label);
                  }

                  // The adapter gets its own mutable copy of the labels, separate from labels,
                  // which stays the full unfiltered list.
                  ArrayList shownLabels = Lists.toMutableList(labels);
                  ArrayAdapter adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, shownLabels);
                  ListView resultList = new ListView(activity);
                  resultList.setAdapter(adapter);
                  // The list height is 55% of the screen height in pixels, for example 1080 px
                  // gives 594.
                  container.addView(resultList, new LinearLayout.LayoutParams(-1, (int)(activity.getResources().getDisplayMetrics().heightPixels * 0.55F)));
                  int windowIndex = this.windowIndex;
                  // The title shows windowIndex + 1, so index 0 reads as window 1. The dialog is
                  // created but not shown, so the same instance can be passed to the item click
                  // listener before show().
                  AlertDialog dialog = (new AlertDialog.Builder(activity)).setTitle("替换窗口 " + (windowIndex + 1) + " 的应用").setView(container).setNegativeButton("取消", null).create();
                  //TextWatcher搜索输入框监听
                  search.addTextChangedListener(new SearchTextWatcher(current, installedApps, adapter));
                  resultList.setOnItemClickListener(new ProfileItemClickListener(manager, windowIndex, current, activity, dialog));
                  dialog.show();
               }
            }
            return result;
         }
         default: {
            List pinnedPackages = BrideRaActivity.pinnedPackages;
            BrideRaActivity activity = this.activity;
            CarVideoManager manager = activity.getVideoManager();
            // Runs only when there is no manager or it has not started. windowIndex selects the
            // role: 0 stores "phone" and any other value stores "receiver".
            if(manager == null || !manager.started){
               activity.getPrefs().edit().putString("role", this.windowIndex == 0 ? "phone" : "receiver").apply();
               activity.showConnectScreen();
            }
            return result;
         }
      }
   }
}
