/*
 * Checks the task card's add popup for an account that is not logged in. The popup is built
 * against a card subclass that records the "value" of each result it receives. The locked subtask
 * and attachment rows end their content descriptions with the Pro-required title. Tapping the
 * disabled subtask toggle delivers nothing, while the note and attachment toggles each deliver a
 * value.
 */
package app.ui;

import static org.junit.Assert.*;

import android.view.View;

import com.zenderex.MobileRTM.Controllers.Overlays.RTMOverlayController;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMSubtaskAddOverlay;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.TestAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

/** The card's add button popup (subtask, note, attachment) for an unpaid account. */
@RunWith(RobolectricTestRunner.class)
public class SubtaskAddTest {
    @Test
    public void lockedSubtaskRowDoesNothing() {
        RTMApplication app = TestAccount.seed();
        final ArrayList<Object> picked = new ArrayList<>();
        // The anonymous subclass overrides onResult so each value the popup hands back is appended
        // to picked, in the order the rows act.
        TaskCardColumn card = new TaskCardColumn(app) {
            @Override
            public void onResult(RTMOverlayController c, HashMap result, boolean animated) {
                picked.add(result.get("value"));
            }
        };
        RTMSubtaskAddOverlay popup = new RTMSubtaskAddOverlay(app, card);
        popup.setAnchorView(new View(app));
        // The lock is set before createContentView, which builds the labels and toggles checked
        // just below. The asserts rely on isLoggedIn being false here, so the lock is on.
        popup.subtaskLocked = !RTMApplication.isLoggedIn;  // as the card sets it
        popup.createContentView();
        String pro = app.getString(R.string.SETTINGS_PRO_REQUIRED_TITLE);
        assertTrue(popup.subtaskLabel.getContentDescription().toString().endsWith(pro));
        assertTrue(popup.attachmentLabel.getContentDescription().toString().endsWith(pro));
        assertFalse(popup.subtaskToggle.isEnabled());
        popup.subtaskToggle.button.performClick();
        assertTrue(picked.isEmpty());
        popup.noteToggle.button.performClick();
        popup.attachmentToggle.button.performClick();
        // Only the note (2) and attachment (7) taps reached onResult, in tap order; the locked
        // subtask tap added nothing.
        assertEquals("[2, 7]", picked.toString());
    }
}
