/*
 * Tests the account lifecycle against a SyncServer that is created before each test and stopped
 * after it. The cases are launch routing by stored credentials, sign-out and re-login, wrong
 * passwords, and version gating. Logins go through a SYNC_START broadcast to RTMSyncReceiver
 * carrying user and pass, and server.deliverSync hands the server's reply back to the app. Results
 * are read from the next started activity, the RTMPREFS preferences, the task and list caches, and
 * the latest alert dialog.
 */
package com.zenderex.MobileRTM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import app.model.TaskList;
import com.zenderex.MobileRTM.Activities.RTMLauncher;
import com.zenderex.MobileRTM.Activities.RTMLoginFormActivity;
import com.zenderex.MobileRTM.Activities.RTMPasswordActivity;
import com.zenderex.MobileRTM.Activities.RTMWelcomeActivity;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.Receivers.RTMSyncReceiver;
import com.zenderex.MobileRTM.Settings.RTMSettingsReset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Created in start and stopped in stop, so no server state carries over between tests.
     */
    SyncServer server;
    RTMApplication app;
    ShadowApplication shadowApp;

    @Before
    public void start() throws Exception {
        server = new SyncServer();
        app = RTMApplication.instance;
        shadowApp = shadowOf(app);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Builds the launcher through its full lifecycle and returns the class name of the activity it
     * started, or null if it started none. getNextStartedActivity removes the entry it returns, so
     * each call sees only its own launch.
     */
    private String launch() {
        Robolectric.buildActivity(RTMLauncher.class).setup();
        Intent next = shadowApp.getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Only the broadcast starts the sync, without the form's UI. deliverSync must follow so the
     * reply has arrived before the caller asserts.
     */
    private void loginBroadcast(String user, String pass) {
        Intent login = new Intent(app, RTMSyncReceiver.class).setAction("com.zenderex.MobileRTM.SYNC_START");
        app.sendBroadcast(login.putExtra("user", user).putExtra("pass", pass));
        server.deliverSync();
    }

    // Launch routes a synced account to the main screen, one without a stored password to the password screen.
    @Test
    public void launchRoutesByAccountState() {
        SharedPreferences prefs = app.getSharedPreferences("RTMPREFS", 0);
        // A username whose last sync is "0" routes to the welcome screen.
        prefs.edit().putString("auth.username", "ann").putString("sync.last_ts", "0").commit();
        assertEquals(RTMWelcomeActivity.class.getName(), launch());
        // A non-zero last sync with no stored password routes to the password screen.
        prefs.edit().putString("sync.last_ts", "1700000000000").commit();
        assertEquals(RTMPasswordActivity.class.getName(), launch());
        // With a stored password as well, launch opens the main screen.
        prefs.edit().putString("auth.password", "secret1").commit();
        assertEquals(RTMColumnActivity.class.getName(), launch());
    }

    // Sign up, sign out (settings, confirmed), then log in again with the login form's broadcast: the form opens the main screen.
    @Test
    public void signOutThenLogInAgain() throws Exception {
        server.signUp("ann", "secret1");
        // The inbox id is read before sign-out so the re-login can be checked to restore the same
        // list.
        String inboxId = (String) app.getPreference(null, "set.tasks.list");
        RTMSettingsReset reset = Robolectric.buildActivity(RTMSettingsReset.class).setup().get();
        // The reset action opens a confirmation dialog, and its positive button confirms the
        // sign-out.
        reset.findViewById(R.id.multi_action_single).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the sign-out finish before its effects are checked.
        SyncServer.idle();
        assertEquals(RTMWelcomeActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        assertNull(app.getPreference(null, "auth.username"));
        assertTrue(app.tasksById.isEmpty());

        // Drops the welcome start so the next check sees only the activity the login opens.
        shadowApp.clearNextStartedActivities();
        RTMLoginFormActivity form = Robolectric.buildActivity(RTMLoginFormActivity.class).setup().get();
        loginBroadcast("ann", "secret1");
        assertEquals(RTMColumnActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        assertTrue(form.isFinishing());
        assertEquals("Inbox", ((TaskList) app.listCacheA.get(inboxId)).getName());
    }

    // A wrong password (server 403, error 1004) clears the stored password and opens the password screen;
    // a wrong one there is told as not accepted.
    @Test
    public void wrongPasswordOpensPasswordScreen() throws Exception {
        server.signUp("ann", "secret1");
        // Clearing earlier starts ensures the password screen asserted next comes from this failed
        // login.
        shadowApp.clearNextStartedActivities();
        loginBroadcast("ann", "wrong");
        assertEquals(RTMPasswordActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        assertNull(app.getPreference(null, "auth.password"));
        // With the stored password gone, an ordinary launch also lands on the password screen.
        assertEquals(RTMPasswordActivity.class.getName(), launch());

        RTMPasswordActivity screen = Robolectric.buildActivity(RTMPasswordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.password_field)).setText("wrong");
        // attemptLogin sends the request, and deliverSync returns the refusal that raises the
        // alert.
        screen.attemptLogin();
        server.deliverSync();
        assertAlert("Login failed", "Your username or password was not accepted.");
    }

    // The server refuses an expired beta (620) or a version below the required one (630): the login form
    // shows the alert; the required upgrade the reply carries blocks launch (status check, app reset);
    // an older one is cleared.
    @Test
    public void versionGateRefusesLoginAndBlocksLaunch() throws Exception {
        server.signUp("ann", "secret1");
        // setAccount changes what the server replies for this user: an expired beta here, then a
        // required upgrade to 5.0.0 below.
        server.setAccount("ann", "beta_expired", "4.9.0");
        Robolectric.buildActivity(RTMLoginFormActivity.class).setup();
        loginBroadcast("ann", "secret1");
        assertAlert("Beta expired", "This beta version has expired. Please install the latest version.");

        server.setAccount("ann", "required_upgrade", "5.0.0");
        loginBroadcast("ann", "secret1");
        assertAlert("Update required", "A newer version of this app is required. Please update.");
        // The required version from the reply is stored. That is what makes the next launch go to
        // welcome, broadcast CHECK_STATUS and clear the username.
        assertEquals("5.0.0", app.getPreference(null, "misc.required_upgrade"));
        shadowApp.clearNextStartedActivities();
        assertEquals(RTMWelcomeActivity.class.getName(), launch());
        assertTrue(shadowApp.getBroadcastIntents().stream().anyMatch(i -> "com.zenderex.MobileRTM.CHECK_STATUS".equals(i.getAction())));
        assertNull(app.getPreference(null, "auth.username"));
        server.deliverSync();

        SharedPreferences prefs = app.getSharedPreferences("RTMPREFS", 0);
        // An expired-beta value is stored directly; isVersionAllowed still returns true, and after
        // idling the value is gone.
        prefs.edit().putString("misc.beta_expired", "4.8.0").commit();
        assertTrue(RTMLauncher.isVersionAllowed(app, prefs));
        SyncServer.idle();
        assertNull(prefs.getString("misc.beta_expired", null));
    }

    /**
     * Title and message are joined into one string so a failure shows both at once.
     */
    private static void assertAlert(String title, String message) {
        ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(title + " / " + message, alert.getTitle() + " / " + alert.getMessage());
    }
}
