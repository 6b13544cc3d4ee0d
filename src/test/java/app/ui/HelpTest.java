/*
 * Exercises the help form through its visible labels: the contact-us bug report with and without a
 * mail app, and the basics page loading in the form's web view. openHelp starts the
 * edit-controller activity with HelpFormController and waits until the email-us label appears,
 * since the form renders only after data load. Each test then taps labels that TestUi finds by
 * their text.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.TestUi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    @Before
    public void setUp() {
        // Seeds the account whose username the bug report body is expected to carry.
        TestUi.seedAccount();
    }

    /** The help form as the main screen's help button opens it. */
    static RTMEditControllerActivity openHelp() throws InterruptedException {
        Intent i = new Intent().putExtra("initClass", HelpFormController.class);
        RTMEditControllerActivity a = Robolectric.buildActivity(RTMEditControllerActivity.class, i).setup().get();
        // The form shows once the app has loaded its data.
        assertNotNull(TestUi.waitFor(a.getWindow().getDecorView(), a.getString(R.string.HELP_EMAIL_US)));
        return a;
    }

    @Test
    public void contactUsBugReportOpensMailWithDiagnostics() throws Exception {
        RTMEditControllerActivity a = openHelp();
        View root = a.getWindow().getDecorView();
        TestUi.tap(root, a.getString(R.string.HELP_EMAIL_US));
        TestUi.tap(root, a.getString(R.string.CONTACT_US_DIALOG_REPORT_BUG));
        // With no activity resolving the mailto intent, the form shows a toast and starts nothing.
        assertEquals("Email application not found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // With a mail app installed the report goes to it.
        ComponentName mail = new ComponentName("org.mail", "org.mail.Compose");
        IntentFilter f = new IntentFilter(Intent.ACTION_SENDTO);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataScheme("mailto");
        // Registering an activity that has a SENDTO filter with the default category and the
        // mailto scheme lets the report intent resolve to it.
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(mail, f);
        // A new help activity is opened so that the taps run against a form created after the
        // package manager change.
        a = openHelp();
        root = a.getWindow().getDecorView();
        TestUi.tap(root, a.getString(R.string.HELP_EMAIL_US));
        TestUi.tap(root, a.getString(R.string.CONTACT_US_DIALOG_REPORT_BUG));
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("mailto:help+android@taskpad.example", sent.getDataString());
        String body = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith(a.getString(R.string.CONTACT_US_DIALOG_REPORT_BUG_TEXT)));
        // Diagnostic lines follow the report text, one key and value per line.
        assertTrue(body, body.contains("Username: alice\n") && body.contains("Type: bug\n"));
        // The form finishes once the report is handed off.
        assertTrue(a.isFinishing());
    }

    @Test
    public void basicsLoadInTheWebView() throws Exception {
        RTMEditControllerActivity a = openHelp();
        View root = a.getWindow().getDecorView();
        TestUi.tap(root, a.getString(R.string.HELP_RTM_BASICS));
        HelpFormController help = (HelpFormController) a.controller;
        assertEquals(View.VISIBLE, help.webView.getVisibility());
        // The URL the controller records must be the one the web view last loaded.
        assertEquals(help.currentUrl, shadowOf(help.webView).getLastLoadedUrl());
        assertTrue(help.currentUrl.startsWith("https://www.taskpad.example/services/android/help/"));
    }
}
