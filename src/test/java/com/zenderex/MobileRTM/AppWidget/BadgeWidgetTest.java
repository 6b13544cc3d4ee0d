/*
 * Checks the 1x1 badge widget when it is set to all tasks. Two tasks are added, and the widget is
 * placed with type 3 stored under an empty key prefix. The count service is then run by hand on
 * the last queued job, so the manager's view shows the open-task count. A tap goes through the
 * launcher, which keeps the same type.
 */
package com.zenderex.MobileRTM.AppWidget;

import static com.zenderex.MobileRTM.AppWidget.ListWidgetTest.*;
import static com.zenderex.MobileRTM.AlertAccount.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;

import com.zenderex.MobileRTM.Jobs;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BadgeWidgetTest {
    @Test
    public void allTasksBadgeCountsOpenTasksAndOpensThem() throws Exception {
        RTMApplication app = seed();
        goPro();
        addTask("Call mom ^today 2pm");
        addTask("Pay rent ^tomorrow");
        // Clears the work queued by the two adds, so Jobs.last afterwards returns what the
        // placement queued.
        Jobs.work.clear();
        // Type 3 is "all tasks", stored under the widget id as the 1x1 setup screen does.
        View widget = place(RTMWidget1by1.class, R.layout.app_widgett_1x1, "WIDGET_ID_PREFS", "", 3);
        assertEquals("All Tasks", text(widget, R.id.widget_badge_label));

        // The provider leaves the count to RTMWidgetBadgeService.
        Robolectric.buildService(RTMWidgetBadgeService.class).create().get().onHandleWork(Jobs.last(RTMWidgetBadgeService.class));
        // The service redraws the widget, so the view is fetched again by the id that place stored
        // as its tag.
        widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor((int) widget.getTag());
        assertEquals("2", text(widget, R.id.widget_badge_count));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_badge_count).getVisibility());
        // launch runs the widget launcher on the tap intent; c_launchTo carries the badge's type 3
        // on to the screen it opens.
        assertEquals(3, launch(click(widget, R.id.widget_badge_tappable)).getIntExtra("c_launchTo", 0));
    }
}
