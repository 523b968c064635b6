/*
 * Holds the editable attachment list of one record as JSON objects and stages changes until the
 * draft is committed or discarded. The draft supports appends, image edits, relinks and removals.
 * currentItems is the working list, initialItems is the starting baseline, and createdItems
 * gathers the objects built by appends and image edits. commit deletes every initial or created
 * item whose id no longer appears in the working list. discard deletes only created items, so the
 * starting attachments survive it. After either call, ensureOpen makes every method except discard
 * and snapshot throw.
 */
package app.account;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.state.AttributionStore;
import app.sync.AttachmentInfo;
import app.sysinfo.SessionManager;
import org.json.JSONException;
import org.json.JSONObject;

public final class AttachmentDraft {

    /**
     * Builds, verifies, relinks and deletes the attachment objects on behalf of the draft.
     */
    public final SessionManager manager;

    /**
     * Baseline that commit compares against the final working list.
     */
    public final ArrayList initialItems;

    /**
     * Working list; each change reassigns it to a new list instead of editing entries in place.
     */
    public ArrayList currentItems;

    /** Attachments created while this draft was open; deleted again if the draft is discarded. */
    public final ArrayList createdItems = new ArrayList();

    /**
     * Once either flag is set, ensureOpen rejects further edits; discard checks discarded first,
     * so a second discard does nothing.
     */
    public boolean committed = false;
    public boolean discarded = false;

    public AttachmentDraft(SessionManager manager, List list) {
        P2.i_2.f("initial", list);
        this.manager = manager;
        this.initialItems = AttributionStore.copyOf(list);
        this.currentItems = AttributionStore.copyOf(list);
    }

    public final void ensureOpen() {
        if (this.discarded || this.committed) {
            throw new IllegalStateException("附件草稿已关闭");
        }
    }

    /**
     * Appends new attachments, up to 20 per draft, and rolls back everything built in this call if
     * any build fails.
     */
    public final synchronized AttachmentAppendResult appendItems(List list) throws AttachmentException, JSONException {
        ensureOpen();
        // Inputs whose uri is the empty string are skipped before the limit is applied.
        ArrayList candidates = new ArrayList();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (((AttachmentImportInput) next).uri.length() > 0) {
                candidates.add(next);
            }
        }
        // Free slots under the 20-item cap; for example, 18 current items leave 2.
        int remaining = 20 - this.currentItems.size();
        boolean truncated = false;
        // Emptiness is checked before fullness: a list with no usable uri returns (0, false) even
        // on a full draft, while a full draft given real inputs throws.
        if (candidates.isEmpty()) {
            return new AttachmentAppendResult(0, false);
        } else if (remaining <= 0) {
            throw new IllegalStateException("每条记录最多加入 20 项内容");
        }
        ArrayList added = new ArrayList();
        try {
            Iterator it2 = C2.o_2.C0(candidates, remaining).iterator();
            while (it2.hasNext()) {
                // The index passed is the position the new item will take; with 18 current items,
                // the first new item gets 18 and the second gets 19.
                added.add(this.manager.buildAttachmentJson((AttachmentImportInput) it2.next(), this.currentItems.size() + added.size()));
            }
        } catch (Exception e) {
            // Best-effort rollback: objects built so far in this call are deleted and their delete
            // failures are ignored. The original exception is then rethrown. Neither list field
            // has been touched yet, so the draft is unchanged.
            Iterator it3 = added.iterator();
            while (it3.hasNext()) {
                try {
                    this.manager.deleteAttachment((JSONObject) it3.next());
                } catch (Exception ignored) {
                }
            }
            throw e;
        }
        // Only after every build succeeds are the new objects recorded in createdItems, so discard
        // or commit can delete them, and appended to the working list.
        C2.u_2.g0(this.createdItems, AttributionStore.copyOf(added));
        this.currentItems = C2.o_2.w0(this.currentItems, AttributionStore.copyOf(added));
        // For example, 5 usable inputs against 2 free slots sets truncated to true.
        if (candidates.size() > remaining) {
            truncated = true;
        }
        return new AttachmentAppendResult(added.size(), truncated);
    }

    /** appendItems, under the name the attachment panel's import uses. */
    public final AttachmentAppendResult load(List list) throws AttachmentException, JSONException {
        return appendItems(list);
    }

    /**
     * Closes the draft without keeping changes; objects created during the draft are deleted
     * unless commit already ran.
     */
    public final synchronized void discard() {
        if (this.discarded) {
            return;
        }
        this.discarded = true;
        if (!this.committed) {
            Iterator it = this.createdItems.iterator();
            while (it.hasNext()) {
                // Each delete is tried on its own, so one failure does not stop the rest from
                // being deleted.
                try {
                    this.manager.deleteAttachment((JSONObject) it.next());
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Finds the working item whose "id" equals the given id and returns what the manager's
     * verifyAttachment makes of it. It throws IllegalStateException when no item matches.
     */
    public final synchronized AttachmentInfo getAttachment(String id) {
        Object obj;
        ensureOpen();
        SessionManager sessionManager = this.manager;
        Iterator it = this.currentItems.iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            if (P2.i_2.b(((JSONObject) obj).optString("id"), id)) {
                break;
            }
        }
        JSONObject item = (JSONObject) obj;
        if (item == null) {
            throw new IllegalStateException("附件已移除");
        }
        return sessionManager.verifyAttachment(item);
    }

    /**
     * Closes the draft and deletes every attachment that was dropped from the working list. This
     * covers starting items and items created during the draft.
     */
    public final synchronized void commit() {
        ensureOpen();
        this.committed = true;
        ArrayList items = this.currentItems;
        // Ids of the items that stay; optString yields "" for an item without an "id".
        ArrayList ids = new ArrayList(C2.q_2.e0(items));
        Iterator it = items.iterator();
        while (it.hasNext()) {
            ids.add(((JSONObject) it.next()).optString("id"));
        }
        Set keptIds = C2.o_2.I0(ids);
        // Starting items that were removed, or replaced under a different id, during the draft.
        ArrayList removedInitial = new ArrayList();
        for (Object obj : this.initialItems) {
            if (!keptIds.contains(((JSONObject) obj).optString("id"))) {
                removedInitial.add(obj);
            }
        }
        // Created items that are no longer listed, for example an earlier edit superseded by a
        // later one, or an appended item that was removed.
        ArrayList removedCreated = new ArrayList();
        for (Object obj2 : this.createdItems) {
            if (!keptIds.contains(((JSONObject) obj2).optString("id"))) {
                removedCreated.add(obj2);
            }
        }
        Iterator it2 = C2.o_2.w0(removedInitial, removedCreated).iterator();
        while (it2.hasNext()) {
            // Unlike discard, a failing delete here is not caught and propagates to the caller.
            this.manager.deleteAttachment((JSONObject) it2.next());
        }
    }

    /**
     * Does not call ensureOpen, so the working list can still be read after commit or discard.
     */
    public final synchronized ArrayList snapshot() {
        return AttributionStore.copyOf(this.currentItems);
    }

    /**
     * Replaces one item with an edited image. Nothing happens when the id is absent or the options
     * leave the image as it is.
     */
    public final synchronized void updateAttachment(String id, ImageEditOptions imageEditOptions) {
        try {
            P2.i_2.f("options", imageEditOptions);
            ensureOpen();
            Iterator it = this.currentItems.iterator();
            int i = 0;
            while (true) {
                if (!it.hasNext()) {
                    i = -1;
                    break;
                }
                if (P2.i_2.b(((JSONObject) it.next()).optString("id"), id)) {
                    break;
                } else {
                    i++;
                }
            }
            // Identity options are skipped: cropAspect "original" with rotation 0 does nothing,
            // while "original" with rotation 90 builds a new image.
            if (i >= 0 && (!P2.i_2.b(imageEditOptions.cropAspect, "original") || imageEditOptions.rotationDegrees != 0)) {
                JSONObject edited = this.manager.buildImageAttachment((JSONObject) this.currentItems.get(i), imageEditOptions, i);
                // The edited object is recorded in createdItems so discard removes it. The working
                // list and createdItems each get their own parsed copy of its JSON text.
                this.createdItems.add(new JSONObject(edited.toString()));
                ArrayList updated = C2.o_2.G0(this.currentItems);
                updated.set(i, new JSONObject(edited.toString()));
                this.currentItems = updated;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Swaps in a relinked version of the item whose id matches the given info's "uuid" value,
     * keeping it at the same position.
     */
    public final synchronized void replaceAttachment(AttachmentInfo attachmentInfo, AttachmentImportInput attachmentImportInput) throws AttachmentException, JSONException {
        ensureOpen();
        Iterator it = this.currentItems.iterator();
        int i = 0;
        while (true) {
            if (!it.hasNext()) {
                i = -1;
                break;
            } else if (P2.i_2.b(((JSONObject) it.next()).optString("id"), String.valueOf(attachmentInfo.primary.get("uuid")))) {
                break;
            } else {
                i++;
            }
        }
        if (i < 0) {
            throw new IllegalStateException("附件已移除");
        }
        // The relinked object is placed in the working list only; it is not added to createdItems.
        JSONObject relinked = this.manager.relinkAttachment((JSONObject) this.currentItems.get(i), attachmentInfo, attachmentImportInput);
        ArrayList updated = C2.o_2.G0(this.currentItems);
        updated.set(i, relinked);
        this.currentItems = updated;
    }

    /**
     * Drops every working item with this id, duplicates included. An unknown id leaves the
     * contents as they were, and the actual deletion waits for commit.
     */
    public final synchronized void removeAttachment(String id) {
        ensureOpen();
        ArrayList items = this.currentItems;
        ArrayList remaining = new ArrayList();
        for (Object obj : items) {
            if (!P2.i_2.b(((JSONObject) obj).optString("id"), id)) {
                remaining.add(obj);
            }
        }
        this.currentItems = remaining;
    }

    // Rethrows checked exceptions such as JSONException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
