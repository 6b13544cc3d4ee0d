/*
 * Checks the lockout each widget kind draws when the account cannot use it. An account that is
 * seeded but never made Pro gets Pro-needed text on the list, badge and action widgets, and each
 * lockout tap starts the Go Pro screen. With no seed at all, the list widget reads Not signed in.
 * Its tap, run through the launcher, leads on to the welcome screen.
 */
package com.zenderex.MobileRTM.AppWidget;

import static com.zenderex.MobileRTM.AppWidget.ListWidgetTest.*;
import static com.zenderex.MobileRTM.AlertAccount.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import com.zenderex.MobileRTM.Activities.RTMGoProActivity;
import com.zenderex.MobileRTM.Activities.RTMWelcomeActivity;
import com.zenderex.MobileRTM.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetLockoutTest {
    @Test
    public void unpaidAccountSeesProNeededAndGoPro() throws Exception {
        seed();
        addTask("Call mom ^today 2pm");
        View list = placeListWidget(1);
        assertEquals(View.VISIBLE, list.findViewById(R.id.widget_lockout_container).getVisibility());
        // The lockout takes the place of the task list instead of covering it, so the list view is
        // gone.
        assertEquals(View.GONE, list.findViewById(R.id.widget_xy_listview).getVisibility());
        assertEquals("This feature needs a Pro account.", text(list, R.id.widget_label_lockout1));
        assertEquals(RTMGoProActivity.class.getName(), click(list, R.id.widget_lockout_container).getComponent().getClassName());

        // The badge shows its lockout in its own label, not in a separate container, and its usual
        // tap target opens Go Pro.
        View badge = place(RTMWidget1by1.class, R.layout.app_widgett_1x1, "WIDGET_ID_PREFS", "", 3);
        assertEquals("Pro needed", text(badge, R.id.widget_badge_label));
        assertEquals(RTMGoProActivity.class.getName(), click(badge, R.id.widget_badge_tappable).getComponent().getClassName());

        // Without goPro, the action widget hides its buttons and only the lockout can be tapped.
        View actions = place(RTMWidget4by1.class, R.layout.app_widgett_4x1, "WIDGET_PREFS");
        assertEquals(View.GONE, actions.findViewById(R.id.widget_controls_container).getVisibility());
        assertEquals(RTMGoProActivity.class.getName(), click(actions, R.id.widget_lockout_container).getComponent().getClassName());
    }

    @Test
    public void signedOutWidgetOpensTheWelcome() {
        // Nothing is seeded in this test, so no account is signed in when the widget is drawn.
        View list = placeListWidget(1);
        assertEquals("Not signed in", text(list, R.id.widget_label_lockout1));
        // The lockout tap starts the dashboard intent; only the launcher, once run on it, sends a
        // signed-out user on to the welcome screen.
        Intent dashboard = click(list, R.id.widget_lockout_container);
        assertEquals(RTMWelcomeActivity.class.getName(),
                shadowOf(Robolectric.buildActivity(com.zenderex.MobileRTM.Activities.RTMLauncher.class, dashboard).setup().get()).getNextStartedActivity().getComponent().getClassName());
    }
}
