/*
 * Handles taps in the car-connection dialogs. caseId picks which dialog the listener serves, and
 * which is the index of the tapped list item. Case 0 disconnects. Case 1 turns a layout choice
 * into width weights and rebuilds the presenter's workspace from panes that have a package. Case 2
 * restarts the device session. Case 3 opens the Bluetooth choice dialog, whose items come back
 * here as case 4, and any other id opens Bluetooth settings or runs a background task on the
 * session. Every change goes through the shared CarVideoManager and is then reflected in the
 * activity.
 */
package app.bridera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import adb.BackgroundTask;
import adb.DeviceShell;
import app.bridera.tasks.CarVideoManager;
import app.bridera.tasks.ConnectTimeoutTask;
import app.collect.CollectionsKt;
import app.collect.CollectionUtils;
import app.collect.IndexUtils;
import app.collect.Lists;
import app.core.Result;
import app.common.UnitValue;
import app.layout.Bounds;
import app.layout.ConnectionState;
import app.layout.Pane;
import app.layout.Workspace;
import app.overlay.ReadTask;
import app.picker.PickerUtils;
import cn.elrotro.tie.bridera.ui.BrideRaActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/** 车机连接界面的对话框点击处理。 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; the three-argument constructor takes any value, and the
     * two-argument one fixes it at 3.
     */
    public final int caseId;
    public final BrideRaActivity activity;
    public final CarVideoManager presenter;

    public DialogClickListener(CarVideoManager carVideoManager, BrideRaActivity brideRaActivity, int i) {
        this.caseId = i;
        this.presenter = carVideoManager;
        this.activity = brideRaActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        List<Integer> weights;
        switch (this.caseId) {
            case 0:
                List unused0 = BrideRaActivity.ITEMS;
                this.presenter.showStatus("已断开连接");
                this.activity.onDisconnected();
                return;
            case 1:
                List unused = BrideRaActivity.ITEMS;
                // Maps the tapped index to weights: 0 gives [2, 1], 1 gives [1, 1], 2 gives [1, 2]
                // and any other gives [1, 1, 1]; the list size is the number of panes to show.
                if (which == 0) {
                    weights = Lists.listOf(2, 1);
                } else if (which != 1) {
                    weights = which != 2 ? Lists.listOf(1, 1, 1) : Lists.listOf(1, 2);
                } else {
                    weights = Lists.listOf(1, 1);
                }
                CarVideoManager carVideoManager = this.presenter;
                // Cleared before the layout is rebuilt, whichever branch below runs.
                carVideoManager.emptyWorkspace = false;
                Workspace workspace = carVideoManager.workspace;
                Iterable<Pane> list = workspace.panes;
                // Allows one to three weights, each above zero; every list built above passes
                // these checks.
                if (weights.size() < 1 || weights.size() > 3) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                for (Number number : weights) {
                    if (number.intValue() <= 0) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                }
                // 只保留带包名的窗格
                List<Pane> withPackage = new ArrayList<>();
                for (Pane pane : list) {
                    if (pane.packageName != null) {
                        withPackage.add(pane);
                    }
                }
                // The first weights.size() panes that have a package become the shown panes, in
                // workspace order.
                List<Pane> chosen = CollectionsKt.toMutableList(CollectionsKt.take(withPackage, weights.size()));
                List<Pane> spare = CollectionsKt.toMutableList(workspace.minimized);
                List<Pane> overflow = new ArrayList<>();
                // Panes with a package past the first weights.size() such panes join the
                // minimized panes as spares.
                for (Pane pane : (Iterable<Pane>) CollectionsKt.drop(withPackage, weights.size())) {
                    if (pane.packageName != null) {
                        overflow.add(pane);
                    }
                }
                spare.addAll(overflow);
                // Tops up the shown panes from the end of the spare list, so overflow panes, added
                // last, are taken before minimized ones; for example two weights, one packaged
                // pane p1 and spares [m1, p2] give chosen [p1, p2] and spare [m1].
                while (chosen.size() < weights.size() && !spare.isEmpty()) {
                    chosen.add(spare.remove(IndexUtils.lastIndex(spare)));
                }
                // With no pane to show, the workspace gets one pane with no package at its first
                // free slot, and that slot is also passed on.
                if (chosen.isEmpty()) {
                    carVideoManager.applyWorkspace(Workspace.copy(workspace, PickerUtils.toSingletonList(new Pane(workspace.firstFreeSlot(), null, null, 12)), workspace.firstFreeSlot(), null, null, 8), true);
                } else {
                    // Still short after every spare is used, the layout falls back to default
                    // bounds instead of the weighted split.
                    if (chosen.size() < weights.size()) {
                        Workspace copy = Workspace.copy(workspace.withDefaultBounds(), null, 0, null, null, 11);
                        carVideoManager.applyWorkspace(copy, true);
                    } else if (chosen.size() == 1) {
                        // With one pane, it is looked up by id among the visible panes of the
                        // default-bounds layout and becomes the sole pane and focus, with spares
                        // kept; if the id is missing, NoSuchElementException is thrown.
                        Pane only = (Pane) CollectionsKt.single(chosen);
                        List<Pane> visible = workspace.withDefaultBounds().visiblePanes();
                        Iterator<Pane> it = visible.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                throw new NoSuchElementException("Collection contains no element matching the predicate.");
                            }
                            Pane next = it.next();
                            if (next.id == only.id) {
                                carVideoManager.applyWorkspace(Workspace.create(PickerUtils.toSingletonList(next), only.id, null, spare), true);
                                break;
                            }
                        }
                    } else {
                        // Sums the weights in use; here chosen holds exactly weights.size() panes,
                        // so this covers every weight.
                        int total = 0;
                        Iterator<Integer> it2 = CollectionsKt.take(weights, chosen.size()).iterator();
                        while (it2.hasNext()) {
                            total = it2.next().intValue() + total;
                        }
                        // 按权重横向切分 0..1000 的宽度
                        List<Pane> arrayList = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(chosen));
                        Iterator<Pane> it3 = chosen.iterator();
                        int left = 0;
                        int i2 = 0;
                        while (it3.hasNext()) {
                            Pane pane = it3.next();
                            int i4 = i2 + 1;
                            if (i2 < 0) {
                                IndexUtils.throwIndexOverflow();
                                throw null;
                            }
                            // Each right edge is the running left plus weight*1000/total, rounded
                            // down; for [2, 1] the panes span 0..666 and 666..999, and for [1, 1,
                            // 1] they span 0..333, 333..666 and 666..999.
                            int right = (weights.get(i2).intValue() * 1000) / total + left;
                            arrayList.add(Pane.copy(pane, weights.get(i2).intValue(), new Bounds(left, 0, right, 1000), 3));
                            left = right;
                            i2 = i4;
                        }
                        // Focus stays on the previously focused pane if it is still shown;
                        // otherwise it moves to the first chosen pane.
                        Pane focusedPane = null;
                        for (Pane candidate : chosen) {
                            if (candidate.id == workspace.focused) {
                                focusedPane = candidate;
                                break;
                            }
                        }
                        carVideoManager.applyWorkspace(Workspace.create(arrayList, focusedPane != null ? focusedPane.id : ((Pane) CollectionsKt.first(chosen)).id, null, spare), true);
                    }
                }
                // Runs after every layout branch, so the activity hides its launcher and redraws
                // from the workspace just applied.
                this.activity.hideLauncher();
                this.activity.refreshPanes();
                this.activity.updateLayout();
                return;
            case 2:
                List unused2 = BrideRaActivity.ITEMS;
                CarVideoManager presenter = this.presenter;
                // An active focus mode only resets the session; otherwise a restart happens only
                // outside lite mode and only with a live session.
                if (presenter.focusMode.active) {
                    presenter.resetSession();
                } else if (!presenter.isLiteMode()) {
                    DeviceShell deviceShell = presenter.session;
                    if (deviceShell != null) {
                        presenter.resetSession();
                        // Each restart gets a new count, and that count is passed to both the read
                        // task and the timeout; the timeout is posted for 10 seconds later.
                        long count = presenter.resetCount + 1L;
                        presenter.resetCount = count;
                        presenter.focusMode = ConnectionState.CONNECTING;
                        presenter.notifyStateChanged();
                        presenter.executor.execute(new ReadTask(deviceShell, presenter, count, 1));
                        presenter.mainHandler.postDelayed(new ConnectTimeoutTask(count, presenter, 0), 10000L);
                    }
                }
                // Posted one second later in every path of this case, whether or not a restart
                // began.
                this.activity.mainHandler.postDelayed(new ActivityTask(this.activity, 2), 1000L);
                return;
            case 3:
                List unused3 = BrideRaActivity.ITEMS;
                int i5 = 4;
                // Item taps reach the default branch through a listener with caseId 4: index 1
                // runs a background task on the session, and index 0 opens the Bluetooth settings
                // screen.
                new AlertDialog.Builder(this.activity).setTitle("蓝牙连接设置").setItems(new String[]{"打开车机蓝牙设置", "打开手机蓝牙设置"}, (DialogInterface.OnClickListener) new DialogClickListener(this.presenter, this.activity, i5)).setNegativeButton("取消", (DialogInterface.OnClickListener) null).show();
                return;
            default:
                List unused4 = BrideRaActivity.ITEMS;
                // Without a session, index 1 does nothing.
                if (which == 1) {
                    DeviceShell deviceShell2 = this.presenter.session;
                    if (deviceShell2 != null) {
                        this.presenter.executor.execute(new BackgroundTask(this.presenter, 3, deviceShell2));
                        return;
                    }
                    return;
                }
                Object result;
                try {
                    // Any Throwable from starting the settings screen is wrapped as a failure
                    // instead of propagating, and that failure shows a long toast pointing to the
                    // car's own settings.
                    this.activity.startActivity(new Intent("android.settings.BLUETOOTH_SETTINGS"));
                    result = UnitValue.INSTANCE;
                } catch (Throwable e) {
                    result = PickerUtils.wrapFailure(e);
                }
                if (Result.exceptionOrNull(result) != null) {
                    Toast.makeText(this.activity, "请从车机系统设置打开蓝牙", 1).show();
                    return;
                }
                return;
        }
    }

    /**
     * Builds a case-3 listener for the Bluetooth entry point.
     */
    public DialogClickListener(BrideRaActivity brideRaActivity, CarVideoManager carVideoManager) {
        this.caseId = 3;
        this.activity = brideRaActivity;
        this.presenter = carVideoManager;
    }
}
