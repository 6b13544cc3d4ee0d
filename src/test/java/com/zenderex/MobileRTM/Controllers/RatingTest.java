/*
 * Tests the three buttons of the rating prompt. Each run builds a fresh main screen, queues the
 * prompt overlay and taps one button by its label. The test then checks which activity was started
 * and what landed in the rate prefs. The account prefs are seeded once and shared by all three
 * choices.
 */
package com.zenderex.MobileRTM.Controllers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.zenderex.MobileRTM.Controllers.DialogOverlays.RTMAppRatingOverlay;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.TestUi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.qualedex.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {
    /** Shows the rating prompt on the main screen and taps one of its buttons. */
    static RTMColumnActivity choose(int label) {
        // setup() runs create, start and resume so the overlay has a window to attach to. The idle
        // calls drain posted main-looper work before and after the overlay is queued.
        RTMColumnActivity main = Robolectric.buildActivity(RTMColumnActivity.class).setup().get();
        TestUi.idle();
        main.enqueueOverlay(new RTMAppRatingOverlay(main, main));
        TestUi.idle();
        // The button is found by its visible text under the decor view, so label must be a string
        // resource that the overlay actually shows.
        TestUi.tap(main.getWindow().getDecorView(), main.getString(label));
        return main;
    }

    @Test
    public void ratingPromptChoicesReachTheStoreAndThePrefs() {
        // All three choose calls write into this one prefs object, so a value from one choice
        // carries into the next unless it is removed first.
        SharedPreferences prefs = TestUi.seedAccount();
        RTMColumnActivity main = choose(R.string.RATE_BUTTON_YES);
        // No store app here: the main screen offers the store link through a chooser.
        Intent store = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(AppUtils.appStoreUrl, store.getDataString());
        assertEquals("4.9.0", prefs.getString("rate.skip_version", null));

        prefs.edit().remove("rate.skip_version").commit();
        main = choose(R.string.RATE_BUTTON_REMIND_LATER);
        // Tomorrow is counted from the app's smart-filter today, the same base the remind-later
        // choice uses, rather than from the system clock.
        long tomorrow = RTMApplication.getInstance().getSmartFilter().today().plusDays(1).millis;
        assertEquals(tomorrow, prefs.getLong("rate.rate_later_date", 0));
        assertNull(prefs.getString("rate.skip_version", null));
        assertNull(shadowOf(main).getNextStartedActivity());

        // Remind-later left the skip version null, so the value read here can only come from this
        // tap.
        choose(R.string.RATE_BUTTON_NOT_AGAIN);
        assertEquals("4.9.0", prefs.getString("rate.skip_version", null));
    }
}
