/*
 * One TextWatcher class serves several screens, and the mode chooses which: a FormField, a draft
 * editor, an invite code field, a membership redeem field, a record panel and a voice input panel.
 * afterTextChanged handles modes 0, 1, 2 and 4, and onTextChanged handles mode 3 and any mode
 * outside 0 to 4. The view and target fields change meaning with the mode and are cast to the
 * expected types, so a mismatched pair throws ClassCastException on the first edit.
 */
package app.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.Locale;
import java.util.Objects;

import app.editor.DraftEditorView;
import app.function.Callback;
import app.invite.InviteView;
import app.main.CallbackAdapter;
import app.membership.MembershipView;
import kotlin.ranges.RangesKt;
import app.knots.RecordPanel;
import app.timetable.EventDraft;
import app.voice.VoiceInputPanel;

public final class InputWatcher implements TextWatcher {
   public final int mode;
   public final View view;
   public final Object target;

   public InputWatcher(View view, Object target, int mode) {
      this.mode = mode;
      this.view = view;
      this.target = target;
   }

   @Override
   public final void afterTextChanged(Editable editable) {
      switch (this.mode) {
         case 0: {
            FormField field = (FormField) this.target;
            if (this.view == null) {
               // Mode 0 updates the clear control only when this watcher was built with a null
               // view: it shows (0) for non-empty text and hides (8) for empty or null text.
               field.clearContainer.setVisibility(editable != null && editable.length() != 0 ? 0 : 8);
            }
            // updatingText lets the field set its own text without echoing the change through
            // onChange; a null editable is reported as an empty string.
            if (!field.updatingText) {
               Callback onChange = field.onChange;
               String text;
               if (editable == null || (text = editable.toString()) == null) {
                  text = "";
               }
               onChange.invoke(text);
            }
            return;
         }
         case 1: {
            EditText input = (EditText) this.target;
            // Mode 1 writes every edit into the draft, and the cap truncates by code point, so a
            // surrogate pair is never split.
            String text = String.valueOf(editable);
            DraftEditorView editorView = (DraftEditorView) this.view;
            EventDraft draft = editorView.getDraft();
            int[] codePoints;
            String limited;
            // notes are capped at 2000 code points
            if ("note".equals(draft.kind) && (codePoints = text.codePoints().toArray()).length > 2000) {
               limited = new String(codePoints, 0, 2000);
            } else {
               limited = text;
            }
            draft.content = limited;
            // When truncation changed the text, the editor is rewritten with the capped content
            // and the caret is clamped to its length. For example, 2005 BMP characters with the
            // caret at the end become 2000 characters with the caret at 2000. setText fires this
            // watcher again, but on that pass content equals text, so no second rewrite happens.
            if (!Objects.equals(editorView.getDraft().content, text)) {
               int selection = Math.min(input.getSelectionStart(), editorView.getDraft().content.length());
               input.setText(editorView.getDraft().content);
               // getSelectionStart returns -1 when there is no selection, and max turns that into
               // 0.
               input.setSelection(Math.max(0, selection));
            }
            editorView.updateSaveState();
            return;
         }
         case 2: {
            InviteView inviteView = (InviteView) this.target;
            EditText input = (EditText) this.view;
            String text;
            if (editable != null) {
               text = editable.toString();
            } else {
               text = null;
            }
            if (text == null) {
               text = "";
            }
            // Locale.ROOT keeps uppercasing the same whatever the device language. Lower-case
            // input is replaced by its uppercase form and nothing else happens on that pass;
            // setText fires this watcher again with uppercase text, and only that pass refreshes
            // the bind button and passes the code to onCode, so onCode never receives lower-case
            // text.
            String upper = text.toUpperCase(Locale.ROOT);
            if (!text.equals(upper)) {
               int selectionStart = input.getSelectionStart();
               input.setText(upper);
               // The old caret is clamped into the new text's range because uppercasing can change
               // the string's length.
               input.setSelection(RangesKt.coerceIn(selectionStart, 0, input.getText().length()));
            } else {
               inviteView.updateBindButton();
               Callback onCode = inviteView.getOnCode();
               if (onCode != null) {
                  onCode.invoke(text);
               }
            }
            return;
         }
         case 3:
            // Mode 3 is handled in onTextChanged instead.
            break;
         case 4: {
            EditText input = (EditText) this.view;
            String text;
            if (editable != null) {
               text = editable.toString();
            } else {
               text = null;
            }
            if (text == null) {
               text = "";
            }
            // Mode 4 uppercases the same way, but updateRedeemState runs inside the nested pass
            // that setText triggers and again when the outer call resumes, so one edit can refresh
            // it twice.
            String upper = text.toUpperCase(Locale.ROOT);
            if (!text.equals(upper)) {
               int selectionStart = input.getSelectionStart();
               input.setText(upper);
               input.setSelection(RangesKt.coerceIn(selectionStart, 0, input.getText().length()));
            }
            ((MembershipView) this.target).updateRedeemState();
            break;
         }
         default:
            return;
      }
   }

   @Override
   public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
   }

   @Override
   public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
      switch (this.mode) {
         case 0:
         case 1:
         case 2:
            break;
         case 3: {
            ((RecordPanel) this.view).clearButton.setVisibility(sequence != null && sequence.length() != 0 ? 0 : 8);
            CallbackAdapter callback = (CallbackAdapter) this.target;
            String text;
            if (sequence == null || (text = sequence.toString()) == null) {
               text = "";
            }
            callback.invoke(text);
            break;
         }
         default: {
            // Modes outside 0 to 4 pass the target string and the changed text to the voice panel
            // unless the panel is setting its own inputs or has been destroyed; execution then
            // falls into case 4's return.
            VoiceInputPanel panel = (VoiceInputPanel) this.view;
            if (!panel.updatingInputs && !panel.destroyed) {
               panel.onFieldChanged.invoke((String) this.target, String.valueOf(sequence));
            }
         }
         case 4:
            return;
      }
   }
}
