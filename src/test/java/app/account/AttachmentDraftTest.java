/*
 * Runs an image through AttachmentDraft into a knot and back out. The draft's snapshot becomes the
 * knot's attachments array, and commit moves or removes files on disk. The test checks that the
 * stored file sits under a year folder and keeps the picked bytes. It then checks that an edit
 * dropping the attachment deletes the file.
 */
package app.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import cn.elrotro.tie.MainApplication;

import app.attachment.AttachmentStore;
import app.oaid.OaidHolder;
import app.picker2.ActionInboxSync;
import app.sync.TimetableRepository;
import app.sysinfo.SessionManager;
import app.timetable.Knot;
import app.timetable.KnotAttachment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A knot saved with an image attachment from the form's draft: the file is in the workspace by year and month, and reads back. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentDraftTest {
    @Test
    public void knotSavedWithImageKeepsItsFileOnDisk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Uses the same service instances the running app wires, so the store, repository and file
        // handling all share state.
        ActionInboxSync services = ((MainApplication) context).getServices();
        TimetableRepository repository = services.repository;
        SessionManager attachments = services.apiClient;
        OaidHolder store = services.todoStore;

        // Arbitrary bytes written as the picked file; the later byte-for-byte read compares
        // against them.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3, 4};
        File picked = new File(context.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), image);
        AttachmentDraft draft = new AttachmentDraft(attachments, List.of());
        draft.appendItems(List.of(new AttachmentImportInput(Uri.fromFile(picked).toString(), "image", "library", "picked.png", "image/png", (long) image.length, null, 4, 4)));
        // Commit runs before snapshot is handed to create, so the saved knot lists the attachment
        // as committed.
        draft.commit();
        Knot saved = store.create(new JSONObject().put("type", "todo").put("title", "With photo").put("date", "2026-03-14")
                .put("attachments", new JSONArray(draft.snapshot())));

        KnotAttachment attachment = repository.getKnot(saved.uuid).attachments.get(0);
        assertEquals("image", attachment.kind);
        // The year is taken from the current date, so the check holds whenever the test runs.
        assertTrue(attachment.relativePath, attachment.relativePath.contains("/" + java.time.LocalDate.now().getYear() + "/"));
        // Resolves the stored relative path to a file, so the content can be compared with what
        // was picked.
        File stored = new AttachmentStore(context).resolveFile(attachment.relativePath);
        assertArrayEquals(image, Files.readAllBytes(stored.toPath()));

        // Removed in a later edit: the file goes once the knot is saved without it and the draft committed.
        AttachmentDraft edit = new AttachmentDraft(attachments, draft.snapshot());
        // A new draft seeded from the saved snapshot, so removal works on the attachment already
        // on disk.
        edit.removeAttachment(attachment.uuid);
        store.update(new JSONObject().put("uuid", saved.uuid).put("attachments", new JSONArray(edit.snapshot())), java.util.Collections.emptySet());
        // The knot is updated without the attachment first; commit afterwards is what deletes the
        // file.
        edit.commit();
        assertFalse(stored.exists());
    }
}
