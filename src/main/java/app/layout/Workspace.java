/*
 * Describes an arrangement of one to three panes, a list of minimized panes, a focused pane id and
 * an optional fullscreen pane id, with stored pane rects in thousandths of the area. The
 * constructor checks the invariants, and every method here that returns a new Workspace ends in
 * that constructor, so each result is checked again. openPane and withDefaultBounds build new
 * values from this one instead of changing it. layoutRects turns a value into pixel bounds per
 * pane id for a given area.
 */
package app.layout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public final class Workspace {
    /**
     * The constructor requires this id to belong to panes; an id found only in minimized is
     * rejected.
     */
    public final int focused;
    /**
     * When non-null it must match a pane id, and layoutRects then gives that pane the whole area.
     */
    public final Integer fullscreen;
    public final List minimized;
    public final List panes;
    /** The one pane the layout flush looks at (the fullscreen one), or null for all. */
    public final Integer filterId;

    public Workspace(List panes, int focused, Integer fullscreen, List minimized) {
        P2.i_2.f("panes", panes);
        P2.i_2.f("minimized", minimized);
        this.panes = panes;
        this.focused = focused;
        this.fullscreen = fullscreen;
        this.filterId = fullscreen;
        this.minimized = minimized;
        int paneCount = panes.size();
        // panes must hold one to three entries; each failed check below throws
        // IllegalArgumentException with the same message.
        if (1 > paneCount || paneCount >= 4) throw new IllegalArgumentException("Failed requirement.");
        // at most 11 panes in total, at most 8 of them showing an app
        boolean ok = false;
        if (this.visiblePanes().size() <= 11) {
            int withPackage = 0;
            for (Object item : this.visiblePanes()) {
                if (((Pane) item).packageName != null && ++withPackage < 0) {
                    C2.p_2.c0();
                    throw null;
                }
            }
            ok = withPackage <= 8;
        }
        if (!ok) throw new IllegalArgumentException("Failed requirement.");
        // pane ids are slots 0..31
        ok = true;
        for (Object item : this.visiblePanes()) {
            int id = ((Pane) item).id;
            if (id < 0 || id >= 32) {
                ok = false;
                break;
            }
        }
        if (!ok) throw new IllegalArgumentException("Failed requirement.");
        List all = this.visiblePanes();
        ArrayList ids = new ArrayList<>(C2.q_2.e0(all));
        for (Object item : all) {
            ids.add(Integer.valueOf(((Pane) item).id));
        }
        ok = C2.o_2.k0(ids).size() == this.visiblePanes().size();
        if (!ok) throw new IllegalArgumentException("Failed requirement.");
        ok = true;
        // Every minimized entry must name an app.
        for (Object item : this.minimized) {
            if (((Pane) item).packageName == null) {
                ok = false;
                break;
            }
        }
        if (!ok) throw new IllegalArgumentException("Failed requirement.");
        // every app is shown at most once
        ArrayList packageNames = new ArrayList<>();
        for (Object item : this.visiblePanes()) {
            String name = ((Pane) item).packageName;
            if (name != null) {
                packageNames.add(name);
            }
        }
        int distinctPackages = C2.o_2.k0(packageNames).size();
        int withPackage = 0;
        for (Object item : this.visiblePanes()) {
            if (((Pane) item).packageName != null && ++withPackage < 0) {
                C2.p_2.c0();
                throw null;
            }
        }
        if (distinctPackages != withPackage) throw new IllegalArgumentException("Failed requirement.");
        ok = false;
        // The focused id has to be found in panes itself.
        for (Object item : this.panes) {
            if (((Pane) item).id == this.focused) {
                ok = true;
                break;
            }
        }
        if (!ok) throw new IllegalArgumentException("Failed requirement.");
        // A fullscreen id has to be found in panes too.
        if (this.fullscreen != null) {
            ok = false;
            for (Object item : this.panes) {
                Integer fullscreenId = this.fullscreen;
                if (fullscreenId != null && ((Pane) item).id == fullscreenId.intValue()) {
                    ok = true;
                    break;
                }
            }
            if (!ok) throw new IllegalArgumentException("Failed requirement.");
        }
    }

    /**
     * Returns pixel bounds keyed by pane id for a width-by-height area; both sizes must be
     * positive.
     */
    public static Map layoutRects(Workspace workspace, int width, int height) {
        List panes = workspace.panes;
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Failed requirement.");
        Integer fullscreen = workspace.fullscreen;
        // With a fullscreen id the result holds only that pane's entry, with bounds (0, 0, width,
        // height).
        if (fullscreen != null) {
            return C2.z_2.i0(new B2.d_2(fullscreen.intValue(), new Bounds(0, 0, width, height)));
        }
        // Stored rects are used only when every pane has one; a single missing rect sends all
        // panes through the weight split.
        boolean hasUnplaced = false;
        for (Object item : panes) {
            if (((Pane) item).rect == null) {
                hasUnplaced = true;
                break;
            }
        }
        if (hasUnplaced) {
            // split the width by weight, left to right, at least one unit per pane
            long totalWidth = width;
            // Each pane needs at least one unit, so width must not be smaller than the pane count.
            if (totalWidth < (long) panes.size()) throw new IllegalArgumentException("Failed requirement.");
            long totalWeight = 0L;
            for (Object item : panes) {
                totalWeight += (long) ((Pane) item).weight;
            }
            ArrayList entries = new ArrayList<>(C2.q_2.e0(panes));
            long weightSoFar = 0L;
            int index = 0;
            int left = 0;
            for (Object item : panes) {
                int nextIndex = index + 1;
                if (index < 0) {
                    C2.p_2.d0();
                    throw null;
                }
                Pane pane = (Pane) item;
                weightSoFar += (long) pane.weight;
                int right;
                if (index == C2.p_2.W(panes)) {
                    right = width;
                } else {
                    // The right edge is the running weight share of the width, floored, computed
                    // in long so width times weight cannot overflow int; width 1000 with weights
                    // 1, 2, 1 gives edges 250, 750 and 1000.
                    right = (int) (totalWidth * weightSoFar / totalWeight);
                }
                // Rounding can leave a slice empty: width 3 with weights 1, 1, 100 gives a first
                // right edge of 3 * 1 / 102 = 0 and throws here.
                if (right - left < 1) throw new IllegalArgumentException("窗口宽度不足，请调整比例");
                entries.add(new B2.d_2(pane.id, new Bounds(left, 0, right, height)));
                // Slices sit edge to edge, each starting where the previous one ended, all at full
                // height.
                left = right;
                index = nextIndex;
            }
            return C2.z_2.l0(entries);
        }
        int capacity = C2.z_2.h0(C2.q_2.e0(panes));
        // Insertion order follows pane order.
        Map rects = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (Pane pane : (List<Pane>) panes) {
            Bounds rect = pane.rect;
            P2.i_2.c(rect);
            // stored bounds are in thousandths of the area
            rects.put(pane.id, new Bounds(rect.left * width / 1000, rect.top * height / 1000, rect.right * width / 1000, rect.bottom * height / 1000));
        }
        return rects;
    }

    public static Workspace copy(List panes, int focused, Integer fullscreen, List minimized) {
        P2.i_2.f("panes", panes);
        P2.i_2.f("minimized", minimized);
        // Goes through the constructor, so a result that breaks an invariant throws
        // IllegalArgumentException.
        return new Workspace(panes, focused, fullscreen, minimized);
    }

    /**
     * Each set bit of mask keeps the workspace's own value instead of the argument: 1 panes, 2
     * focused, 4 fullscreen, 8 minimized. Mask 11 (1 + 2 + 8) replaces only fullscreen, and mask
     * 14 (2 + 4 + 8) only panes.
     */
    public static Workspace copy$default(Workspace workspace, List panes, int focused, Integer fullscreen, List minimized, int mask) {
        List newPanes = (mask & 1) != 0 ? workspace.panes : panes;
        int newFocused = (mask & 2) != 0 ? workspace.focused : focused;
        Integer newFullscreen = (mask & 4) != 0 ? workspace.fullscreen : fullscreen;
        List newMinimized = (mask & 8) != 0 ? workspace.minimized : minimized;
        return copy(newPanes, newFocused, newFullscreen, newMinimized);
    }

    public static Workspace create(List panes, int focused, Integer fullscreen, List minimized) {
        return copy(panes, focused, fullscreen, minimized);
    }

    public static Workspace of(List panes, int focused, Integer fullscreen, List minimized) {
        return copy(panes, focused, fullscreen, minimized);
    }

    public static Workspace create(Workspace workspace, List panes, int focused, Integer fullscreen, List minimized, int mask) {
        return copy$default(workspace, panes, focused, fullscreen, minimized, mask);
    }

    public static Workspace copy(Workspace workspace, List panes, int focused, Integer fullscreen, List minimized, int mask) {
        return copy$default(workspace, panes, focused, fullscreen, minimized, mask);
    }

    public static Pane normalize(Pane pane) {
        return normalizeBounds(pane);
    }

    // stretches panes with the known vertical insets to the full height
    public static final Pane normalizeBounds(Pane pane) {
        Bounds bounds = pane.rect;
        Pane pane2 = pane;
        // Only the pairs 35/965 and 20/980 match, and left and right are kept; any other pane, or
        // one without a rect, is returned as given.
        if (bounds != null && (bounds.top == 35 && bounds.bottom == 965 || bounds.top == 20 && bounds.bottom == 980)) {
            pane2 = Pane.copy(pane, 0, new Bounds(bounds.left, 0, bounds.right, 1000), 7);
        }
        return pane2;
    }

    /**
     * Freezes the current layout. Panes that already have a rect keep it, and the others take
     * their slice of the weight split on a 1000-by-1000 area. Only panes is replaced (mask 14), so
     * focus, fullscreen and minimized stay as they are.
     */
    public final Workspace withDefaultBounds() {
        // Fullscreen is cleared first (mask 11) so the map has an entry for every pane rather than
        // only the fullscreen one.
        Map map = Workspace.layoutRects(Workspace.copy$default(this, null, 0, null, null, 11), 1000, 1000);
        ArrayList placed = new ArrayList(C2.q_2.e0(this.panes));
        for (Object item : this.panes) {
            Pane pane = (Pane) item;
            Bounds rect = pane.rect;
            if (rect == null) {
                rect = (Bounds) map.get(pane.id);
            }
            placed.add(Pane.copy(pane, 0, rect, 7));
        }
        return Workspace.copy$default(this, placed, 0, null, null, 14);
    }

    /** Every pane with its bounds fixed, so closing or minimizing one leaves the others in place. */
    public final Workspace compacted() {
        return withDefaultBounds();
    }

    public final ArrayList getPanes() {
        return visiblePanes();
    }

    public final Workspace withApp(String packageName, Integer hint) {
        return openPane(packageName, hint);
    }

    public final ArrayList visiblePanes() {
        return C2.o_2.w0(this.panes, this.minimized);
    }

    /**
     * filterId is not compared, but it always equals fullscreen, so equals and hashCode stay
     * consistent.
     */
    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Workspace)) {
            return false;
        }
        object = (Workspace)object;
        if (!P2.i_2.b(this.panes, ((Workspace)object).panes)) {
            return false;
        }
        if (this.focused != ((Workspace)object).focused) {
            return false;
        }
        if (!P2.i_2.b(this.fullscreen, ((Workspace)object).fullscreen)) {
            return false;
        }
        if (!P2.i_2.b(this.minimized, ((Workspace)object).minimized)) {
            return false;
        }
        return true;
    }

    /**
     * Returns a workspace that shows packageName. An app already in panes only gets the focus, a
     * minimized app is restored into panes, and a new app gets a new pane placed beside the
     * others. In each case focus moves to the shown pane, and if the workspace was fullscreen, the
     * fullscreen id follows it.
     */
    public final Workspace openPane(String packageName, Integer hint) {
        P2.i_2.f("packageName", packageName);
        if (X2.j_2.a0(packageName)) throw new IllegalArgumentException("Failed requirement.");
        List panes = this.panes;
        Pane open = null;
        for (Object item : panes) {
            if (P2.i_2.b(((Pane) item).packageName, packageName)) {
                open = (Pane) item;
                break;
            }
        }
        Integer fullscreen = this.fullscreen;
        // already on screen: only move the focus
        if (open != null) {
            int id = open.id;
            // Mask 9 keeps panes and minimized and replaces focused and fullscreen; a null
            // fullscreen stays null.
            return Workspace.copy$default(this, null, id, fullscreen != null ? Integer.valueOf(id) : null, null, 9);
        }
        List minimized = this.minimized;
        Pane restored = null;
        for (Object item : minimized) {
            if (P2.i_2.b(((Pane) item).packageName, packageName)) {
                restored = (Pane) item;
                break;
            }
        }
        int focused = this.focused;
        if (restored != null) {
            int id = restored.id;
            // A minimized entry whose id is also in panes is only focused: mask 13 replaces
            // focused alone and leaves fullscreen and minimized unchanged.
            for (Object item : panes) {
                if (((Pane) item).id == id) {
                    return Workspace.copy$default(this, null, id, null, null, 13);
                }
            }
            // Working from the frozen layout keeps every shown pane where it is while panes are
            // dropped or added. placed.minimized is this workspace's own minimized list, since
            // mask 14 keeps it.
            Workspace placed = this.withDefaultBounds();
            List placedMinimized = placed.minimized;
            for (Pane candidate : (List<Pane>) placedMinimized) {
                if (candidate.id == id) {
                    // Panes without an app are not carried into the new pane list.
                    ArrayList withApp = new ArrayList<>();
                    for (Object item : placed.panes) {
                        if (((Pane) item).packageName != null) {
                            withApp.add(item);
                        }
                    }
                    // with three apps on screen the focused one is minimized to make room
                    Pane evicted = null;
                    if (withApp.size() >= 3) {
                        for (Object item : withApp) {
                            if (((Pane) item).id == focused) {
                                evicted = (Pane) item;
                                break;
                            }
                        }
                        // Throws when no app pane has the focused id, for example while the focus
                        // is on an empty pane.
                        if (evicted == null) {
                            throw new NoSuchElementException("Collection contains no element matching the predicate.");
                        }
                    }
                    ArrayList kept = new ArrayList<>();
                    for (Object item : withApp) {
                        if (evicted != null && ((Pane) item).id == evicted.id) {
                            continue;
                        }
                        kept.add(item);
                    }
                    ArrayList newPanes = C2.o_2.x0(kept, candidate);
                    ArrayList stillMinimized = new ArrayList<>();
                    for (Object item : placedMinimized) {
                        if (((Pane) item).id != id) {
                            stillMinimized.add(item);
                        }
                    }
                    ArrayList newMinimized = C2.o_2.w0(stillMinimized, C2.p_2.Z(evicted));
                    // The restored pane keeps the id and rect it had while minimized and takes the
                    // focus.
                    return Workspace.copy(newPanes, id, fullscreen != null ? Integer.valueOf(id) : null, newMinimized);
                }
            }
            throw new NoSuchElementException("Collection contains no element matching the predicate.");
        }
        int withPackage = 0;
        for (Object item : this.visiblePanes()) {
            if (((Pane) item).packageName != null && ++withPackage < 0) {
                C2.p_2.c0();
                throw null;
            }
        }
        // At most eight visible app panes are allowed, the same limit the constructor checks, so
        // opening a ninth app throws.
        if (!(withPackage < 8)) throw new IllegalArgumentException("窗口数量已达上限，请先关闭一个窗口");
        List placedPanes = this.withDefaultBounds().panes;
        ArrayList withApp = new ArrayList<>();
        for (Object item : placedPanes) {
            if (((Pane) item).packageName != null) {
                withApp.add(item);
            }
        }
        // Widths are in thousandths: apps that MapPackages.isMapApp accepts take 667, others take
        // 333.
        int width = MapPackages.isMapApp(packageName, hint) ? 667 : 333;
        ArrayList occupied = new ArrayList<>();
        for (Object item : withApp) {
            Bounds occupiedRect = ((Pane) item).rect;
            if (occupiedRect != null) {
                occupied.add(occupiedRect);
            }
        }
        List starts = a.a_2.B(0);
        ArrayList rights = new ArrayList<>(C2.q_2.e0(occupied));
        for (Object item : occupied) {
            rights.add(Integer.valueOf(((Bounds) item).right));
        }
        // candidate left edges: the far left, the right edge of each app, then the thirds
        ArrayList candidates = C2.o_2.w0(C2.o_2.w0(starts, rights), C2.n_2.K(new Integer[]{333, 666}));
        Object chosen = null;
        for (Object candidate : candidates) {
            int start = ((Number) candidate).intValue();
            int end = start + width;
            boolean fits = false;
            if (end <= 1000) {
                fits = true;
                for (Object item : occupied) {
                    Bounds occupiedRect = (Bounds) item;
                    // Only a shared interior counts as overlap. With one app at 0..333 and width
                    // 333, start 0 overlaps, while start 333 ends at 666 and fits, because 333 >
                    // 333 is false.
                    if (occupiedRect.left < end && occupiedRect.right > start) {
                        fits = false;
                        break;
                    }
                }
            }
            if (fits) {
                chosen = candidate;
                break;
            }
        }
        Integer chosenStart = (Integer) chosen;
        int left;
        if (chosenStart != null) {
            left = chosenStart;
        } else {
            // When no gap fits, the pane is offset 60 units per shown app, with its right edge
            // held within 1000; three apps give a left of 180.
            left = withApp.size() * 60;
            int maxLeft = 1000 - width;
            if (left > maxLeft) {
                left = maxLeft;
            }
        }
        // reuse the slot of an empty pane if there is one
        Pane placeholder = null;
        for (Object item : panes) {
            if (((Pane) item).packageName == null) {
                placeholder = (Pane) item;
                break;
            }
        }
        // A pane with no app hands its id to the new app; otherwise firstFreeSlot supplies one.
        int slot = placeholder != null ? placeholder.id : this.firstFreeSlot();
        // New panes always span the full height, 0 to 1000.
        Bounds newRect = new Bounds(left, 0, width + left, 1000);
        Pane added = new Pane(slot, packageName, newRect, 4);
        Pane evicted = null;
        // Evicting the focused app when three are shown keeps the result within the three-pane
        // limit the constructor enforces.
        if (withApp.size() >= 3) {
            for (Object item : withApp) {
                if (((Pane) item).id == focused) {
                    evicted = (Pane) item;
                    break;
                }
            }
            if (evicted == null) {
                throw new NoSuchElementException("Collection contains no element matching the predicate.");
            }
        }
        ArrayList kept = new ArrayList<>();
        for (Object item : withApp) {
            if (evicted != null && ((Pane) item).id == evicted.id) {
                continue;
            }
            kept.add(item);
        }
        ArrayList newPanes = C2.o_2.x0(kept, added);
        ArrayList newMinimized = C2.o_2.w0(minimized, C2.p_2.Z(evicted));
        int addedId = added.id;
        // Focus moves to the new pane, and fullscreen follows it only if fullscreen was set.
        return Workspace.copy(newPanes, addedId, fullscreen != null ? Integer.valueOf(addedId) : null, newMinimized);
    }

    /**
     * Returns the first value from the iterator built on 0, 31 and step 1 that no visible pane
     * uses as an id, which matches the id range the constructor allows. It throws
     * NoSuchElementException once every value is taken.
     */
    public final int firstFreeSlot() {
        Iterator iterator = new U2.c_2(0, 31, 1).iterator();
        next:
        while (true) {
            U2.b_2 slots = (U2.b_2) iterator;
            if (!slots.c) {
                throw new NoSuchElementException("Collection contains no element matching the predicate.");
            }
            int slot = slots.nextInt();
            ArrayList all = this.visiblePanes();
            if (all.isEmpty()) {
                return slot;
            }
            for (Object item : all) {
                if (((Pane) item).id == slot) {
                    continue next;
                }
            }
            return slot;
        }
    }

    public final Workspace withoutFullscreen() {
        // Mask 11 keeps panes, focus and minimized and sets fullscreen to null.
        return Workspace.copy$default(this, null, 0, null, null, 11);
    }

    @Override
    public final int hashCode() {
        int result = this.panes.hashCode() * 31;
        result = app.hash.CommonUtils.mixIntHash(this.focused, result, 31);
        Integer fullscreenId = this.fullscreen;
        result = (result + (fullscreenId == null ? 0 : fullscreenId.hashCode())) * 31;
        return this.minimized.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "Workspace(panes=" + this.panes + ", focused=" + this.focused + ", fullscreen=" + this.fullscreen + ", minimized=" + this.minimized + ")";
    }

    /**
     * Fullscreen is always null here; when bit 8 of mask is set, the minimized argument is ignored
     * and C2.w_2.a is used in its place.
     */
    public Workspace(List panes, int focused, List minimized, int mask) {
        this(panes, focused, null, (mask & 8) != 0 ? C2.w_2.a : minimized);
    }
}
