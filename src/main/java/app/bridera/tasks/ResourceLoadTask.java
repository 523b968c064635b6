/*
 * Two unrelated jobs chosen by mode. Mode 0, from the list constructor, gathers app icon bitmaps
 * for a list of packages. It reads them first from the manager's disk cache, then asks the device
 * shell for whatever is still missing, and posts the result map with both lists to the main
 * handler as a PendingTask. Mode 1, from the presenter constructor, joins three futures or takes a
 * failure, fills the membership state, keeps or replaces the selected plan and payment method, and
 * re-renders. Any throwable leaves run() unchanged.
 */
package app.bridera.tasks;

import android.graphics.Bitmap;

import adb.DeviceShell;
import app.collect.CollectionUtils;
import app.collect.EmptyMap;
import app.collect.ListOps;
import kotlin.Result.Failure;
import app.membership.MembershipPresenter;
import app.membership.MembershipState;
import app.picker.PickerUtils;
import app.ranges.IntIterator;
import app.ranges.IntRange;
import app.util.Checks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResourceLoadTask implements Runnable {
    public final int mode;
    /**
     * The Object fields change meaning by mode. In mode 0: input is the package list, owner the
     * CarVideoManager, mapping the package-to-cache-key map, loader the DeviceShell, and extra a
     * second list passed through. In mode 1: input is the presenter, extra the failure or null,
     * and owner, mapping and loader hold the plans, methods and subscription futures.
     */
    public final Object input;
    public final Object owner;
    public final Object mapping;
    public final Object loader;
    public final int requestId;
    public final Object extra;

    public ResourceLoadTask(MembershipPresenter membershippresenter, int i, Throwable th, CompletableFuture completablefuture, CompletableFuture completablefuture2, CompletableFuture completablefuture3) {
        this.mode = 1;
        this.input = membershippresenter;
        this.requestId = i;
        this.extra = th;
        this.owner = completablefuture;
        this.mapping = completablefuture2;
        this.loader = completablefuture3;
    }

    public ResourceLoadTask(List list, CarVideoManager carvideomanager, Map map, DeviceShell deviceshell, int i, List list2) {
        this.mode = 0;
        this.input = list;
        this.owner = carvideomanager;
        this.mapping = map;
        this.loader = deviceshell;
        this.requestId = i;
        this.extra = list2;
    }

    @Override
    public final void run() {
        try {
            switch (this.mode) {
                case 0:
                    List<String> list = (List) this.input;
                    CarVideoManager carVideoManager = (CarVideoManager) this.owner;
                    Map keys = (Map) this.mapping;
                    DeviceShell deviceShell = (DeviceShell) this.loader;
                    List list2 = (List) this.extra;
                    // out keeps insertion order: disk hits first, in list order, then fetched
                    // icons in the order the shell's map yields them.
                    LinkedHashMap out = new LinkedHashMap<>();

                    for (String pkg : list) {
                        String cacheKey = (String) keys.get(pkg);
                        // A package without a cache key can't be read from disk, so it always ends
                        // up in the fetch batch.
                        if (cacheKey != null) {
                            byte[] data = carVideoManager.iconDiskCache.readBytes(cacheKey);
                            if (data != null) {
                                Object decoded;
                                try {
                                    decoded = CarVideoManager.decodeIcon(data);
                                } catch (Throwable e) {
                                    decoded = PickerUtils.wrapFailure(e);
                                }
                                // A decode that throws becomes a Failure and is then treated
                                // exactly like a null bitmap.
                                Object value = decoded instanceof Failure ? null : decoded;
                                Bitmap icon = (Bitmap) value;
                                if (icon != null) {
                                    out.put(pkg, icon);
                                    // sequenceCounter goes up once per icon served from disk.
                                    carVideoManager.sequenceCounter.incrementAndGet();
                                } else {
                                    // Cached file could not be decoded, drop it
                                    carVideoManager.iconDiskCache.fileFor(cacheKey).delete();
                                }
                            }
                        }
                    }

                    // Missing covers packages with no key, no cached file or an undecodable file;
                    // a package repeated in the list is added once per occurrence.
                    ArrayList missing = new ArrayList<>();

                    for (String pkg : list) {
                        if (!out.containsKey(pkg)) {
                            missing.add(pkg);
                        }
                    }

                    if (!missing.isEmpty()) {
                        Object result;
                        try {
                            // requestCounter is incremented before the call, so it counts
                            // attempts, failed ones included.
                            carVideoManager.requestCounter.incrementAndGet();
                            result = deviceShell.fetchAppIcons(missing);
                        } catch (Throwable e) {
                            result = PickerUtils.wrapFailure(e);
                        }

                        // A failed fetch is replaced by an empty map, so the task still posts
                        // whatever the disk cache supplied.
                        Object map = result instanceof Failure ? EmptyMap.INSTANCE : result;
                        for (Map.Entry entry : (Set<Map.Entry>) ((Map) map).entrySet()) {
                            String pkg = (String) entry.getKey();
                            byte[] data = (byte[]) entry.getValue();
                            Object decoded;
                            try {
                                decoded = CarVideoManager.decodeIcon(data);
                            } catch (Throwable e) {
                                decoded = PickerUtils.wrapFailure(e);
                            }
                            // Fetched bytes must decode before anything is kept; bytes that don't
                            // decode are neither added to out nor written to disk.
                            Bitmap value = decoded instanceof Failure ? null : (Bitmap) decoded;
                            if (value != null) {
                                out.put(pkg, value);
                                String cacheKey = (String) keys.get(pkg);
                                if (cacheKey != null) {
                                    try {
                                        // A failed disk write is wrapped and ignored; the bitmap
                                        // is already in out.
                                        carVideoManager.iconDiskCache.writeBytes(cacheKey, data);
                                    } catch (Throwable e) {
                                        PickerUtils.wrapFailure(e);
                                    }
                                }
                            }
                        }
                    }

                    // The map goes to a PendingTask on the main handler along with requestId and
                    // both lists, so that task runs on the handler's thread.
                    carVideoManager.mainHandler.post(new PendingTask(this.requestId, carVideoManager, out, list, list2, 0));
                    return;
                default:
                    MembershipPresenter presenter = (MembershipPresenter) this.input;
                    Throwable failure = (Throwable) this.extra;
                    CompletableFuture plansFuture = (CompletableFuture) this.owner;
                    CompletableFuture methodsFuture = (CompletableFuture) this.mapping;
                    CompletableFuture subscriptionFuture = (CompletableFuture) this.loader;
                    // Results apply only while the presenter is active and this.requestId still
                    // equals requestCount; otherwise nothing changes, and loading is not cleared.
                    if (presenter.isActive() && this.requestId == presenter.requestCount) {
                        MembershipState state = presenter.state;
                        if (failure == null) {
                            // join blocks until the future completes and throws
                            // CompletionException if it failed; that exception leaves run()
                            // instead of reaching the dialog branch, and loading stays as it was.
                            List plans = (List) plansFuture.join();
                            state.getClass();
                            Checks.requireParam("<set-?>", plans);
                            state.plans = plans;
                            // A response without a methods array yields an empty paymentMethods
                            // list.
                            JSONArray methodsArray = ((JSONObject) methodsFuture.join()).optJSONArray("methods");
                            if (methodsArray == null) {
                                methodsArray = new JSONArray();
                            }
                            // Indices 0 until length are visited in order, so paymentMethods keeps
                            // the array's order.
                            IntRange indexRange = app.ranges.RangesKt.until(0, methodsArray.length());
                            ArrayList methods = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(indexRange));
                            Iterator rangeIterator = indexRange.iterator();
                            while (true) {
                                IntIterator indexIterator = (IntIterator) rangeIterator;
                                if (!indexIterator.hasNext) {
                                    break;
                                }
                                methods.add(methodsArray.getJSONObject(indexIterator.nextInt()));
                            }
                            state.paymentMethods = (List) methods;
                            JSONObject methodsResponse = ((JSONObject) methodsFuture.join());
                            // The methods response is joined again to read
                            // activation_code_enabled; optBoolean gives false when the key is
                            // absent.
                            state.pendingPayment = methodsResponse.optBoolean("activation_code_enabled");
                            state.subscription = (JSONObject) subscriptionFuture.join();
                            Integer selectedPlanId = state.selectedPlanId;
                            // presenterState re-reads presenter.state, which here is the same
                            // object as state, so plan selection sees the plans just stored.
                            MembershipState presenterState = presenter.state;
                            List<JSONObject> plansList = presenterState.plans;
                            Checks.requireParam("plans", plansList);
                            Integer finalPlanId = null;
                            boolean isValid = false;
                            if (selectedPlanId != null) {
                                int id = selectedPlanId;
                                // A stored id survives only if it is non-zero and some plan's id
                                // equals it; optInt returns 0 for a missing id, so 0 never counts
                                // as a match.
                                if (id != 0 && !plansList.isEmpty()) {
                                    Iterator<JSONObject> it = plansList.iterator();

                                    while (true) {
                                        if (!it.hasNext()) {
                                            break;
                                        }

                                        if (((JSONObject) it.next()).optInt("id") == id) {
                                            isValid = true;
                                            break;
                                        }
                                    }
                                }

                                if (isValid) {
                                    finalPlanId = selectedPlanId;
                                }
                            }
                            if (finalPlanId == null) {
                                // Fall back to the recommended plan, else the first one
                                JSONObject recommendedPlan = null;
                                // Example: stored id 5 with plans of ids 3 and 7, where only 7 has
                                // a non-zero recommended, selects 7; with no recommended plan, 3
                                // is chosen; with no plans, the id becomes null.
                                for (JSONObject plan : plansList) {
                                    if (plan.optInt("recommended") != 0) {
                                        recommendedPlan = plan;
                                        break;
                                    }
                                }
                                JSONObject selectedPlan = recommendedPlan;
                                JSONObject firstPlan = selectedPlan == null ? (JSONObject) ListOps.firstOrNull(plansList) : selectedPlan;
                                finalPlanId = firstPlan == null ? null : firstPlan.optInt("id");
                            }
                            // The result is written even when it is null, which clears any earlier
                            // selection.
                            presenterState.selectedPlanId = finalPlanId;
                            String selectedMethodCode = state.selectedMethod;
                            List<JSONObject> method = (List) state.paymentMethods;
                            Checks.requireParam("methods", method);
                            String methodCode = null;
                            if (selectedMethodCode != null) {
                                String selectedMethod = selectedMethodCode;
                                if (!method.isEmpty()) {
                                    Iterator<JSONObject> it2 = method.iterator();
                                    JSONObject methodObj = null;

                                    while (true) {
                                        if (!it2.hasNext()) {
                                            break;
                                        }

                                        JSONObject candidate = it2.next();
                                        // A stored method code survives only if a method with that
                                        // exact code is also enabled; a matching but disabled
                                        // method doesn't count.
                                        if (Checks.areEqual(candidate.optString("method"), selectedMethod) && candidate.optBoolean("enabled")) {
                                            methodObj = candidate;
                                            break;
                                        }
                                    }

                                    if (methodObj != null) {
                                        methodCode = selectedMethod;
                                    }
                                }
                            }
                            if (methodCode == null) {
                                // Fall back to the first enabled payment method
                                JSONObject firstEnabled = null;
                                // Example: with a stored code whose method is disabled, and
                                // methods [disabled A, enabled B, enabled C], B is selected; if no
                                // method is enabled, the selection becomes null.
                                for (JSONObject methodObj : method) {
                                    if (methodObj.optBoolean("enabled")) {
                                        firstEnabled = methodObj;
                                        break;
                                    }
                                }

                                JSONObject enabledMethod = firstEnabled;
                                methodCode = enabledMethod == null ? null : enabledMethod.optString("method");
                            }
                            state.selectedMethod = methodCode;
                        } else {
                            // On failure, plans, methods and selections keep their earlier values,
                            // and a dialog shows a fixed title with a message built from the
                            // failure plus a fallback text.
                            presenter.showDialog("加载失败", MembershipPresenter.errorMessage(failure, "无法获取会员套餐"));
                        }

                        // Both the success path and the failure path clear loading and re-render.
                        state.loading = false;
                        presenter.renderState();
                        return;
                    }

                    return;
            }
        } catch (Throwable exc) {
            // Checked and unchecked throwables from either mode propagate without wrapping.
            throw sneakyThrow(exc);
        }
    }

    // Rethrows checked exceptions without declaring them on run()
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
