/*
 * Checks that an account without the Pro flag is sent to the Go Pro screen when it tries to link a
 * storage service from the attachments settings, or to attach a file from a task card. setUp seeds
 * the account and registers an uncreated main-column activity as the static activity reference.
 * assertGoPro reads the next activity started from that main activity, so both tests rely on the
 * gated forms launching Go Pro through it rather than through their own activity.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import app.model.Task;
import app.qualedex.AppUtils;
import app.settings2.AttachmentsSettings;
import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.Activities.RTMGoProActivity;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Settings.RTMSettingsAttachments;
import com.zenderex.MobileRTM.TestAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;

/** Attachments and connecting Drive or Dropbox, as an unpaid account: the gate opens Go Pro. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentTest {
    RTMColumnActivity main;

    @Before
    public void setUp() {
        TestAccount.seed();
        assertFalse(RTMApplication.isLoggedIn);  // the Pro flag
        // the main screen these forms open over; not created, its list views need
        // customview-poolingcontainer, which is not on the class path
        main = Robolectric.buildActivity(RTMColumnActivity.class).get();
        // The forms reach the main screen through this static weak reference; a built but
        // uncreated activity is enough for its shadow to record started intents.
        RTMColumnActivity.activityRef = new WeakReference(main);
    }

    void assertGoPro() {
        // Each call consumes one pending start; with none pending, getNextStartedActivity gives
        // null and getComponent throws.
        assertEquals(RTMGoProActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void connectServiceOpensGoPro() {
        RTMSettingsAttachments a = Robolectric.buildActivity(RTMSettingsAttachments.class).setup().get();
        AttachmentsSettings s = (AttachmentsSettings) a.controller;
        View dropbox = s.rootView.findViewWithTag("dropbox");
        // Both service rows must be present, though only the one tagged "dropbox" is tapped.
        assertNotNull(s.rootView.findViewWithTag("googledrive"));
        s.onClick(dropbox);
        assertGoPro();
    }

    @Test
    public void attachFromCardOpensGoPro() {
        Task t = TaskEditTest.add("Scan receipt");
        // The is_special flag with the task's id opens the attachment picker bound to that task,
        // which the identity check below confirms.
        RTMEditControllerActivity a = TaskEditTest.open(DriveAttachmentController.class, AppUtils.makeBundle("is_special", true, "sID", t.taskId));
        DriveAttachmentController c = (DriveAttachmentController) a.controller;
        assertSame(t, c.attachmentRecord);
        c.onClick(c.rootView.findViewWithTag("googledrive"));
        assertGoPro();
        // The gate fires before anything is recorded, so the application's attachment collection
        // stays empty.
        assertTrue(app().attachments.isEmpty());
    }

    static RTMApplication app() {
        return RTMApplication.instance;
    }
}
