/*
 * Form controller that shows one note, either as read-only text or in an editable field, and saves
 * any edit when the user backs out. The constructor looks the note up from the bundle's note id. A
 * missing note is treated as a new one, and the form is marked pending unless it is view-only.
 * onContentReady fills the text view from the note's title and body as joined by joinNoteText.
 * hasUnsavedChanges compares the trimmed field text with that same joined text. onBackRequested
 * uses that check to decide whether to save through the application holder and log an event before
 * the form closes.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.widget.EditText;
import android.widget.TextView;

import display.LocalWindowInsets;
import app.model.Note;
import app.rtm.ThemeColor;
import app.qualedex.DisplayDimens;
import app.theme2.ThemeManager;
import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.Linkify.Linkifier;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Layout.RTMViewGroup;
import app.tasks.AppDataSync;
import database.ApplicationHolder;
import time.Timestamp;

public final class NoteEditor extends FormController {
    /**
     * Null when no note id was given or the id did not resolve; in that case a save creates a new
     * note.
     */
    public Note note;
    /**
     * Series the note belongs to; when it is null, onBackRequested never saves.
     */
    public String seriesId;
    public boolean isNew;
    public boolean viewOnly;
    public TextView textView;
    /**
     * Trimmed field text, cached as a side effect of each hasUnsavedChanges call.
     */
    public String currentText;

    public NoteEditor(RTMEditControllerActivity activity, Bundle bundle) {
        super(activity, bundle);
        this.note = null;
        this.seriesId = null;
        this.isNew = false;
        this.viewOnly = false;
        this.textView = null;
        this.currentText = null;
        String noteId = bundle != null ? bundle.getString("sNoteID") : null;
        this.seriesId = bundle != null ? bundle.getString("sSeriesID") : null;
        if (noteId != null) {
            RTMApplication app = this.application;
            // The raw id is passed through resolveNoteId before the notesById lookup.
            this.note = (Note) app.notesById.get(app.resolveNoteId(noteId));
        }
        // isNew only picks the title; onBackRequested decides new versus existing from note
        // itself.
        this.isNew = this.note == null;
        this.viewOnly = bundle != null ? bundle.getBoolean("viewOnly") : false;
        this.pending = !this.viewOnly;
    }

    @Override
    public final void saveState(Bundle bundle, String key) {
    }

    @Override
    public final void onContentReady(RTMViewGroup vGroup) {
        TextView textView;
        Context context = this.context;
        // View-only mode uses a plain TextView so links can be made clickable. Editing mode uses
        // an EditText, which the cast before setSelection depends on.
        if (this.viewOnly) {
            textView = new TextView(context);
        } else {
            textView = new EditText(context);
        }
        this.textView = textView;
        // 48 is Gravity.TOP, so the text starts at the top of the view, which fills its parent.
        textView.setGravity(48);
        textView.setPadding(DisplayDimens.scaleIfNotMdpi(15), DisplayDimens.scaleIfNotMdpi(15), DisplayDimens.scaleIfNotMdpi(15), DisplayDimens.scaleIfNotMdpi(15));
        textView.setTextSize(1, 18.0f);
        textView.setInputType(180225);
        textView.setBackgroundDrawable(null);
        Note note = this.note;
        if (note != null) {
            // The note is loaded before its content is read; hasUnsavedChanges loads it again
            // before comparing.
            note.load();
            String joinNoteText = joinNoteText(note.title, this.note.getContent());
            if (this.viewOnly) {
                // Links are added only in view-only mode, where LinkMovementMethod makes them
                // respond to taps; the editable field gets the plain joined text.
                SpannableString spannableString = new SpannableString(joinNoteText);
                Linkifier.addLinks(spannableString);
                this.textView.setText(spannableString);
                this.textView.setLinksClickable(true);
                this.textView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                this.textView.setText(joinNoteText);
            }
        }
        if (!this.viewOnly) {
            ((EditText) this.textView).setSelection(this.textView.getText().length());
        }
        vGroup.addView(this.textView, -1, -1);
    }

    @Override
    public final boolean hasUnsavedChanges() {
        this.currentText = this.textView.getText().toString();
        this.currentText = this.currentText.trim();
        boolean changed;
        // With no note, any non-blank trimmed text counts as a change, and blank text means there
        // is nothing to save.
        if (this.note == null) {
            if (this.currentText == null || this.currentText.length() <= 0) {
                changed = false;
            } else {
                changed = true;
            }
            return changed;
        }
        this.note.load();
        // Both sides are trimmed, so the trailing newline from joinNoteText is ignored: title
        // "Shop" with body "milk" gives "Shop\nmilk\n", which compares as "Shop\nmilk".
        String trim = joinNoteText(this.note.title, this.note.getContent()).trim();
        // A length mismatch is a quick exit before the full string comparison.
        if (trim.length() != this.currentText.length()) {
            return true;
        }
        if (!trim.equals(this.currentText)) {
            return true;
        }
        return false;
    }

    @Override
    public final void onBackRequested() {
        if (this.viewOnly) {
            super.closeForm();
            return;
        }
        boolean isNewNote;
        // The untrimmed field text is what gets saved; trimming only happens for the comparison in
        // hasUnsavedChanges.
        String text = this.textView.getText().toString();
        if (this.note == null) {
            isNewNote = true;
        } else {
            isNewNote = false;
        }
        // Saving needs a real change and a known series id; in every other case the form just
        // closes.
        if (hasUnsavedChanges() && text != null && this.seriesId != null) {
            this.seriesId = this.application.resolveSeriesId(this.seriesId);
            AppDataSync applicationHolder = ApplicationHolder.HOLDER;
            String normalizedSeriesId = this.seriesId;
            Note note = this.note;
            // A new note passes null for its id and dates, and the current contact as both source
            // and editor. An existing note keeps its id, creation date, deletion date and source,
            // and passes a new Timestamp.
            Note savedNote = applicationHolder.saveNote(note, isNewNote ? null : note.id, normalizedSeriesId, null, text, isNewNote ? null : note.dateCreated, isNewNote ? null : new Timestamp(), isNewNote ? null : note.dateDeleted, isNewNote ? this.application.getCurrentContact().id : note.sourceId, this.application.getCurrentContact().id);
            if (isNewNote) {
                // The new note is read back from notesById using the returned id.
                this.note = (Note) this.application.notesById.get(savedNote.id);
            }
            Bundle bundle = new Bundle();
            // Only an existing note's id is logged, because the local note is null for a new one.
            if (!isNewNote) {
                bundle.putString("", note.id);
            }
            bundle.putString("seriesId", this.seriesId);
            RTMApplication.logEvent(bundle, "AppNoteChanged");
        }
        super.closeForm();
    }

    @Override
    public final String getTitle() {
        if (this.viewOnly) {
            return RTMApplication.instance.getString(R.string.DIALOG_NOTE_TITLE);
        }
        if (this.isNew) {
            return RTMApplication.instance.getString(R.string.DIALOG_NOTE_ADD_TITLE);
        }
        return RTMApplication.instance.getString(R.string.DIALOG_NOTE_EDIT_TITLE);
    }

    // Joins a note's title and body into one text, normalising the body's line endings.
    public static String joinNoteText(String title, String content) {
        String trimmedContent = null;
        if (title != null) {
            title = title.trim();
        } else {
            title = null;
        }
        if (content != null) {
            trimmedContent = content.trim();
        }
        if (title != null && title.length() != 0) {
            // With a title, a non-empty body follows it after a newline and ends with its own
            // newline. For example, "Shop" with " milk\r\neggs " gives "Shop\nmilk\neggs\n". An
            // empty or null body returns the trimmed title alone.
            return (trimmedContent == null || trimmedContent.length() == 0) ? title : new StringBuilder(title).append("\n").append(trimmedContent.replace("\r\n", "\n")).append("\n").toString();
        } else {
            if (trimmedContent == null || trimmedContent.length() == 0) {
                // When both parts are null or blank the result is an empty string, never null.
                return "";
            }
            return trimmedContent.replace("\r\n", "\n");
        }
    }

    @Override
    public final int getTimeout() {
        if (this.viewOnly) {
            return 0;
        }
        return 27;
    }

    @Override
    public final void onInsetsChanged(LocalWindowInsets localWindowInsets) {
        TextView textView;
        // On API 29 and later, the insets' left, right and bottom are added to the base 15 padding
        // while the top stays at the base. Nothing happens before onContentReady has built the
        // view.
        if (DisplayDimens.sdkVersion >= 29 && this.textView != null) {
            textView = this.textView;
            textView.setPadding(DisplayDimens.scaleIfNotMdpi(15) + localWindowInsets.left, DisplayDimens.scaleIfNotMdpi(15), DisplayDimens.scaleIfNotMdpi(15) + localWindowInsets.right, DisplayDimens.scaleIfNotMdpi(15) + localWindowInsets.bottom);
        }
    }

    @Override
    public final void applyTheme() {
        // The text colour is set after the base theme; this is skipped if the view has not been
        // built yet.
        super.applyTheme();
        if (this.textView != null) {
            this.textView.setTextColor(ThemeManager.colorFor(ThemeColor.textFieldColor));
        }
    }
}
