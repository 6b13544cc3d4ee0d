/*
 * Covers the Pro purchase screen and the expiry nag for an account seeded by TestUi.seedAccount.
 * One test taps both upgrade buttons and checks they open the same order page with a signed query.
 * It also checks that a Pro status change event leaves the screen open for an unpaid account. The
 * other stores a past Pro expiry and expects the renew overlay once, whose renew button opens
 * RTMGoProActivity. A second start with the same expiry shows nothing.
 */
package com.zenderex.MobileRTM.Activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.zenderex.MobileRTM.Controllers.DialogOverlays.RTMProRenewOverlay;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.TestUi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoProTest {
    SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = TestUi.seedAccount();
    }

    @Test
    public void buyOpensTheSignedOrderPage() {
        RTMGoProActivity a = Robolectric.buildActivity(RTMGoProActivity.class).setup().get();
        a.topUpgradeButton.performClick();
        String url = shadowOf(a).getNextStartedActivity().getDataString();
        assertTrue(url, url.startsWith("https://www.tasks.example/account/order/?ip=1&u=alice&t="));
        // The pattern requires non-empty t and d values with no & inside either, and the query
        // must end in tb=false.
        assertTrue(url, url.matches(".*&t=[^&]+&d=[^&]+&tb=false"));
        a.bottomUpgradeButton.performClick();
        // The bottom button must open exactly the same page, signature included.
        assertEquals(url, shadowOf(a).getNextStartedActivity().getDataString());

        // Unpaid, a Pro status change leaves the pitch open.
        RTMApplication.logEvent(null, "AppProStatusChanged");
        // Idling delivers the logged event before the screen's state is checked.
        TestUi.idle();
        assertFalse(a.isFinishing());
    }

    @Test
    public void expiredProNagsOnceAndRenewOpensGoPro() {
        // One day (86400 seconds) before now, in whole seconds, the unit the pro_until preference
        // holds here.
        String past = Long.toString(System.currentTimeMillis() / 1000 - 86400);
        prefs.edit().putString("account.pro_until", past).commit();
        Intent i = new Intent().putExtra("fromLauncher", true);
        // The same intent, with fromLauncher set, is reused for the second start so both starts
        // take the same path.
        RTMColumnActivity main = Robolectric.buildActivity(RTMColumnActivity.class, i).setup().get();
        TestUi.idle();
        assertTrue(main.presentedController instanceof RTMProRenewOverlay);
        assertEquals(3, ((RTMProRenewOverlay) main.presentedController).mode);
        // The expiry is recorded as shown. The second start below has the same expiry and presents
        // nothing.
        assertEquals(past, prefs.getString("account.pro_shown_expired", null));
        View root = main.getWindow().getDecorView();
        assertNotNull(TestUi.find(root, main.getString(R.string.INTERFACE_EXPIRATION_REMINDER_DIALOG_PRO_EXPIRED_TITLE)));
        TestUi.tap(root, main.getString(R.string.GENERAL_PRO_RENEW_NOW));
        assertEquals(RTMGoProActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The same expiry does not nag again.
        main = Robolectric.buildActivity(RTMColumnActivity.class, i).setup().get();
        TestUi.idle();
        // Re-created with the recorded expiry, the main screen presents no overlay.
        assertNull(main.presentedController);
    }
}
