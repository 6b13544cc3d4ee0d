package com.zenderex.MobileRTM;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenderex.MobileRTM.Activities.RTMLauncher;
import com.zenderex.MobileRTM.Activities.RTMWelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchWithoutAccountOpensWelcome() {
        RTMLauncher launcher = Robolectric.buildActivity(RTMLauncher.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(RTMWelcomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
