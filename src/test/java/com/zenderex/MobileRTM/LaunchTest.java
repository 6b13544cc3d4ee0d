/*
 * Drives a first launch with no seeded account through the launcher, the welcome pager and its two
 * sign-in buttons under Robolectric, checking each hand-off by the class name of the next started
 * activity.
 */
package com.zenderex.MobileRTM;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zenderex.MobileRTM.Activities.RTMLauncher;
import com.zenderex.MobileRTM.Activities.RTMLoginFormActivity;
import com.zenderex.MobileRTM.Activities.RTMSignUpActivity;
import com.zenderex.MobileRTM.Activities.RTMWelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    // A fresh install opens the welcome tour; its five pages lay out and animate, SKIP goes to
    // the last page, whose LOG IN and SIGN UP open their forms.
    @Test
    public void launchWithoutAccountOpensWelcomeTour() {
        RTMLauncher launcher = Robolectric.buildActivity(RTMLauncher.class).setup().get();
        // The launcher's hand-off is read from its shadow's started activities; with no account
        // seeded it must name the welcome activity.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(RTMWelcomeActivity.class.getName(), next.getComponent().getClassName());

        RTMWelcomeActivity welcome = Robolectric.buildActivity(RTMWelcomeActivity.class, next).setup().get();
        // Page 0 is already showing, so pages 1 to 4 are visited, and the main looper is idled
        // after each so their layout and animation work runs.
        for (int page = 1; page < 5; page++) {
            welcome.pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        welcome.pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        // With the pager back on page 0, this view acts as SKIP; the two seconds of looper time
        // let the scroll settle on index 4, the last of the five pages.
        welcome.findViewById(R.id.alert_generic_notice).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(4, welcome.pager.getCurrentItem());

        welcome.findViewById(R.id.login_button).performClick();
        assertEquals(RTMLoginFormActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        welcome.findViewById(R.id.sign_button).performClick();
        assertEquals(RTMSignUpActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
