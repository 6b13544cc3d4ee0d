/*
 * Exercises the settings screens against a seeded account. Each test builds a screen, simulates
 * picks, clicks or dialog taps, and checks what lands in the shared preferences, in static app
 * state or in the next started activity. pick reproduces the platform's order of listener first,
 * then stored value; tap presses a button of the latest dialog and drains the looper; next reads
 * an activity's next started intent. prefs is the store returned by the seeding in setUp, so the
 * assertions read the same preferences the screens write.
 */
package com.zenderex.MobileRTM.Settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.Button;

import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.Activities.RTMGoProActivity;
import com.zenderex.MobileRTM.Activities.RTMLauncher;
import com.zenderex.MobileRTM.Activities.RTMWelcomeActivity;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.TestUi;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.SettingsFragments.RTMSettingsFieldsF;
import com.zenderex.MobileRTM.SettingsFragments.RTMSettingsGeneralF;

import app.datasource.SortedSources;
import app.model.TaskList;
import app.qualedex.FontManager;
import app.qualedex.FontSize;
import app.settings.SettingsContainerOverlay;
import app.settings2.GeneralSettings;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = TestUi.seedAccount();
    }

    /** A user's pick: the listener, then the platform stores the accepted value. */
    static boolean pick(Preference p, Object v) {
        // The listener's answer decides everything: a false return, as for Pro-only choices,
        // leaves the stored value untouched.
        boolean ok = p.getOnPreferenceChangeListener().onPreferenceChange(p, v);
        // List values are strings and check boxes take booleans; other preference types are not
        // stored by this helper.
        if (ok && p instanceof ListPreference) ((ListPreference) p).setValue((String) v);
        else if (ok && p instanceof CheckBoxPreference) ((CheckBoxPreference) p).setChecked((Boolean) v);
        return ok;
    }

    /** Taps a button of the latest dialog; the dialog hands the tap on through the looper. */
    static void tap(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Without this idle, the dialog's handler would not yet have run when the caller makes its
        // assertions.
        TestUi.idle();
    }

    static Intent next(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void hubOpensSubScreensAndUnpaidProButtonOpensGoPro() {
        RTMSettingsActivity hub = Robolectric.buildActivity(RTMSettingsActivity.class).setup().get();
        assertFalse(hub.isFinishing());
        String[][] screens = {{"about_screen", "RTMSettingsAbout"}, {"account_info_screen", "RTMSettingsAccount"},
                {"general_screen", "RTMSettingsGeneral"}, {"tasks_screen", "RTMSettingsTasks"},
                {"attachments_screen", "RTMSettingsAttachments"}, {"locations_screen", "RTMSettingsLocations"},
                {"digest_screen", "RTMSettingsDigest"}, {"reminders_screen", "RTMSettingsReminders"},
                {"sync_screen", "RTMSettingsSync"}, {"reset_screen", "RTMSettingsReset"}};
        for (String[] s : screens) {
            PreferenceScreen ps = (PreferenceScreen) hub.findPreference(s[0]);
            // Each sub-screen class is expected in this test's own package, for example
            // com.zenderex.MobileRTM.Settings.RTMSettingsAbout.
            assertEquals(getClass().getPackage().getName() + "." + s[1], ps.getIntent().getComponent().getClassName());
        }
        // Only the label's length is compared with the upgrade string; with no paid term, the
        // expiry line is hidden.
        assertEquals(hub.getString(R.string.SETTINGS_UPGRADE_TO_PRO).length(), hub.proButton.getText().length());
        assertEquals(android.view.View.GONE, hub.proExpiryText.getVisibility());
        hub.proButton.performClick();
        assertEquals(RTMGoProActivity.class.getName(), next(hub).getComponent().getClassName());
    }

    @Test
    public void unpaidAccountShowsUserAndUpgrade() {
        RTMSettingsAccount a = Robolectric.buildActivity(RTMSettingsAccount.class).setup().get();
        assertFalse(a.isFinishing());
        assertEquals("alice", a.findPreference("setscreen.account.username").getSummary());
        // An unpaid account has no Pro-until row, so findPreference returns null.
        assertNull(a.findPreference("setscreen.account.pro_until"));
        assertTrue(a.proButton.getText().toString().endsWith("Upgrade to Pro"));
        a.proButton.performClick();
        assertEquals(RTMGoProActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void generalSettingsLandUnderTheKeysTheAppReads() {
        RTMSettingsGeneral g = Robolectric.buildActivity(RTMSettingsGeneral.class).setup().get();
        assertFalse(g.isFinishing());
        Preference type = g.findPreference("set.launch.type_v2");
        assertTrue(pick(type, "4"));
        assertEquals("4", prefs.getString("set.launch.type_v2", null));
        // Changing the launch type also sets the flag that marks extra settings as changed since
        // the last sync.
        assertTrue(prefs.getBoolean("sExtraSettingsChangedSinceSync", false));
        assertTrue(pick(g.findPreference("set.general.sounds"), Boolean.FALSE));
        // The sounds pick shows up at once in the static RTMApplication.soundsEnabled, and the
        // text size in FontManager.fontSize.
        assertFalse(RTMApplication.soundsEnabled);
        assertFalse(prefs.getBoolean("set.general.sounds", true));
        assertTrue(pick(g.findPreference("set.text.size"), "Large"));
        assertEquals("Large", prefs.getString("set.text.size", null));
        assertEquals(FontSize.LARGE, FontManager.fontSize);

        // The launcher opens the main screen on the chosen view.
        RTMLauncher l = Robolectric.buildActivity(RTMLauncher.class).setup().get();
        Intent main = next(l);
        assertEquals(RTMColumnActivity.class.getName(), main.getComponent().getClassName());
        // Launch type 4 from the pick above reaches the main screen as c_launchTo 4.
        assertEquals(4, main.getIntExtra("c_launchTo", 0));
    }

    @Test
    public void launchListIsStoredByIdAndKeptOnReopen() {
        // The picker reads SortedSources.app, the first Application of this JVM (one per test here).
        RTMApplication app = SortedSources.app;
        // Three lists are added straight to the app's map, so the list picker has entry values to
        // choose from, index 1 among them.
        for (String[] l : new String[][] {{"L0", "Inbox"}, {"L1", "Alpha"}, {"L2", "Beta"}}) {
            TaskList list = new TaskList();
            list.id = l[0];
            list.name = l[1];
            app.listsById.put(l[0], list);
        }
        // Launch type 10 is stored before the screen opens; the launcher later passes 10 on as
        // c_launchTo along with a list id.
        prefs.edit().putString("set.launch.type_v2", "10").commit();
        RTMSettingsGeneral g = Robolectric.buildActivity(RTMSettingsGeneral.class).setup().get();
        ListPreference list = (ListPreference) g.findPreference("set.launch.list");
        String second = list.getEntryValues()[1].toString();
        assertTrue(pick(list, second));
        // A second build of the screen must not overwrite the stored pick, which the next
        // assertion checks.
        Robolectric.buildActivity(RTMSettingsGeneral.class).setup();
        assertEquals(second, prefs.getString("set.launch.list", null));

        // Sync hands the view over by id; the launcher opens that list.
        String first = list.getEntryValues()[0].toString();
        // setStartView sets the start view the way sync would, here switching to entry 0 so the
        // change away from entry 1 is visible.
        RTMSettingsGeneralF.setStartView("list", first);
        Intent main = next(Robolectric.buildActivity(RTMLauncher.class).setup().get());
        assertEquals(10, main.getIntExtra("c_launchTo", 0));
        assertEquals(first, main.getStringExtra("c_itemId"));
    }

    @Test
    public void tasksSubScreensStoreFieldsAndDateDetection() {
        RTMSettingsTasks t = Robolectric.buildActivity(RTMSettingsTasks.class).setup().get();
        // Both sub-screens are reached through their PreferenceScreen intents, and the fields
        // screen is started with that same intent.
        Intent fields = ((PreferenceScreen) t.findPreference("fields_screen")).getIntent();
        Intent dates = ((PreferenceScreen) t.findPreference("date_detection_screen")).getIntent();
        assertEquals(RTMSettingsDateDetection.class.getName(), dates.getComponent().getClassName());

        RTMSettingsFields f = Robolectric.buildActivity(RTMSettingsFields.class, fields).setup().get();
        // performClick with the screen toggles the check box, here turning the due field off.
        f.findPreference("set.fields.due").performClick(f.getPreferenceScreen());
        // Default priority + due (6) less due: the task form reads 2.
        assertEquals(2, RTMApplication.getInstance().getSetting(6, "set.tasks.default_fields"));
        assertTrue(prefs.getBoolean("sExtraSettingsChangedSinceSync", false));

        RTMSettingsDateDetection d = Robolectric.buildActivity(RTMSettingsDateDetection.class, dates).setup().get();
        d.findPreference("set.tasks.date_detection").performClick(d.getPreferenceScreen());
        // The TRUE passed in is only the fallback; the click has stored false.
        assertEquals(Boolean.FALSE, RTMApplication.getInstance().getPreference(Boolean.TRUE, "set.tasks.date_detection"));
    }

    @Test
    public void manualSyncModeIsStoredAndDisablesTheSchedule() {
        RTMSettingsSync s = Robolectric.buildActivity(RTMSettingsSync.class).setup().get();
        assertEquals(RTMSettingsSyncAdvanced.class.getName(),
                ((PreferenceScreen) s.findPreference("sync_advanced_screen")).getIntent().getComponent().getClassName());
        assertTrue(pick(s.findPreference("set.sync.mode"), "manual"));
        assertEquals("manual", prefs.getString("set.sync.mode", null));
        // Choosing manual disables the schedule preference on the same screen at once.
        assertFalse(s.findPreference("set.sync.schedule").isEnabled());
    }

    @Test
    public void menuSettingsButtonOpensTheNewSettingsList() throws InterruptedException {
        // As ActionMenuView's settings button starts it.
        Intent i = new Intent(RTMApplication.getInstance(), RTMPreferenceActivity.class)
                .putExtra("initClass", SettingsContainerOverlay.class);
        RTMPreferenceActivity root = Robolectric.buildActivity(RTMPreferenceActivity.class, i).setup().get();
        // RTMPreferenceActivity only forwards here: it finishes at once, and its next started
        // activity is the form host carrying the settings list.
        assertTrue(root.isFinishing());
        Intent form = next(root);
        assertEquals(RTMEditControllerActivity.class.getName(), form.getComponent().getClassName());
        RTMEditControllerActivity a = Robolectric.buildActivity(RTMEditControllerActivity.class, form).setup().get();
        // the form host shows its content once its background start-up is done: wait a little
        GeneralSettings g = null;
        // Polls up to 100 times, 20 ms apart, so for about two seconds at most, idling the looper
        // on each pass so queued work can attach the fragment.
        for (int n = 0; g == null && n < 100; n++) {
            TestUi.idle();
            g = (GeneralSettings) a.getSupportFragmentManager().findFragmentById(R.id.settings_container);
            if (g == null) Thread.sleep(20);
        }
        // each entry opens its screen
        String[][] entries = {{"about_screen", "About"}, {"account_info_screen", "Account"}, {"general_screen", "General"},
                {"tasks_screen", "Tasks"}, {"attachments_screen", "Attachments"}, {"locations_screen", "Locations"},
                {"digest_screen", "Digest"}, {"reminders_screen", "Reminders"}, {"sync_screen", "Sync"}, {"reset_screen", "Reset"}};
        for (String[] e : entries) {
            g.findPreference(e[0]).performClick();
            // Each entry's started class is built from the RTMSettings prefix and the entry's
            // suffix, matching the hub's screen map above.
            assertEquals("com.zenderex.MobileRTM.Settings.RTMSettings" + e[1], next(a).getComponent().getClassName());
        }
    }

    @Test
    public void honeyFragmentsAndSignOut() {
        Intent i = new Intent().putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, RTMSettingsFieldsF.class.getName());
        RTMSettingsHoneyActivity h = Robolectric.buildActivity(RTMSettingsHoneyActivity.class, i).setup().get();
        // isValidFragment must reject a class name from outside the app.
        assertFalse(h.isValidFragment("com.example.Evil"));
        // The first fragment is the one named by EXTRA_SHOW_FRAGMENT in the launch intent.
        PreferenceFragment f = (PreferenceFragment) h.getFragmentManager().getFragments().get(0);
        f.findPreference("set.fields.prio").performClick(f.getPreferenceScreen());
        // Default priority + due (6) less priority.
        assertEquals(4, prefs.getInt("set.tasks.default_fields", 0));
        // Sign out is shown as the activity's dialog; confirming it finishes the activity and
        // starts the welcome screen from the application context.
        h.showDialog(RTMPreferenceActivity.DIALOG_SIGN_OUT);
        tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(h.isFinishing());
        assertEquals(RTMWelcomeActivity.class.getName(),
                shadowOf(RTMApplication.getInstance()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unpaidAttachmentServiceOpensGoPro() {
        // The main screen is built first because the Go Pro start is read from its started
        // activities, not from the attachments screen.
        RTMColumnActivity main = Robolectric.buildActivity(RTMColumnActivity.class).setup().get();
        RTMSettingsAttachments a = Robolectric.buildActivity(RTMSettingsAttachments.class).setup().get();
        TestUi.tap(a.getWindow().getDecorView(), a.getString(R.string.INTERFACE_ATTACHMENTS_DROPBOX));
        assertEquals(RTMGoProActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void proOnlyAlertTypesAreBlockedForUnpaid() {
        // Screens and keys are paired by index, so the two lists must stay in the same order.
        List<Class<? extends RTMPreferenceActivity>> screens = Arrays.asList(RTMSettingsDigest.class, RTMSettingsReminders.class, RTMSettingsLocations.class);
        String[] keys = {"set.digest.alerttype", "set.reminders.alerttype", "set.locations.alerttype"};
        for (int i = 0; i < 3; i++) {
            RTMPreferenceActivity s = Robolectric.buildActivity(screens.get(i)).setup().get();
            assertFalse(s.isFinishing());
            // A Pro-only choice is refused: the listener returns false, the key keeps off, and a
            // dialog offers the upgrade.
            assertFalse(pick(s.findPreference(keys[i]), "show"));
            assertEquals("off", prefs.getString(keys[i], null));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            tap(DialogInterface.BUTTON_POSITIVE);
            // Confirming the dialog opens Go Pro from the same screen.
            assertEquals(RTMGoProActivity.class.getName(), next(s).getComponent().getClassName());
        }
    }

    @Test
    public void signOutOnlyAfterConfirmation() {
        RTMSettingsReset r = Robolectric.buildActivity(RTMSettingsReset.class).setup().get();
        Button b = r.findViewById(R.id.multi_action_single);
        b.performClick();
        // Cancelling leaves the screen open; only the confirmed second press finishes it, starts
        // the welcome screen and clears RTMApplication.isLoggedIn.
        tap(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(r.isFinishing());
        b.performClick();
        tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(r.isFinishing());
        Intent w = shadowOf(RTMApplication.getInstance()).getNextStartedActivity();
        assertEquals(RTMWelcomeActivity.class.getName(), w.getComponent().getClassName());
        assertFalse(RTMApplication.isLoggedIn);
    }
}
