/*
 * Adds a note from a task card, reopens it for editing, and opens it view-only, all through
 * NoteEditor inside the edit-controller activity. Add mode gets only sSeriesID, and edit mode adds
 * sNoteID. With viewOnly set, textView is not an EditText and closing the form stores nothing.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import app.model.Note;
import app.model.Task;
import app.qualedex.AppUtils;
import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.TestAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoteTest {
    @Test
    public void addEditAndViewOnlyNote() {
        RTMApplication app = TestAccount.seed();
        Task t = TaskEditTest.add("Trip");
        // the card's "add note"
        RTMEditControllerActivity a = TaskEditTest.open(NoteEditor.class, AppUtils.makeBundle("sSeriesID", t.seriesId));
        NoteEditor e = (NoteEditor) a.controller;
        // The CRLF line break and trailing spaces check normalisation: the note reads back as
        // "Pack\nbags".
        e.textView.setText("Pack\r\nbags  ");
        a.closeEditor();
        // The save finishes only after the main looper runs its posted work.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals(1, app.notesById.size());
        Note n = (Note) app.notesById.values().iterator().next();
        assertEquals(t.seriesId, n.seriesId);
        // The note is stored as a title and content; joinNoteText puts them back together for the
        // comparison.
        assertEquals("Pack\nbags", NoteEditor.joinNoteText(n.title, n.getContent()));
        // The note's source is the seeded account's own user.
        assertEquals(TestAccount.me.id, n.sourceId);

        // opening it again shows the text; an unchanged save writes nothing new
        a = TaskEditTest.open(NoteEditor.class, AppUtils.makeBundle("sNoteID", n.id, "sSeriesID", t.seriesId));
        e = (NoteEditor) a.controller;
        assertTrue(e.textView instanceof EditText);
        assertEquals("Pack\nbags", e.textView.getText().toString());
        // Text loaded from the note does not count as an unsaved change.
        assertFalse(e.hasUnsavedChanges());

        // a shared note is view-only: plain text, nothing saved
        a = TaskEditTest.open(NoteEditor.class, AppUtils.makeBundle("sNoteID", n.id, "sSeriesID", t.seriesId, "viewOnly", true));
        e = (NoteEditor) a.controller;
        assertFalse(e.textView instanceof EditText);
        a.closeEditor();
        // Still one note, so the view-only close saved nothing.
        assertEquals(1, app.notesById.size());
        assertTrue(a.isFinishing());
    }
}
