/*
 * Checks the 4x1 action widget for a Pro account. The account is seeded and made Pro first,
 * because place draws the widget only once, when it is placed. The test then expects the controls
 * to show and the lockout to be hidden. Each click returns the activity intent its button starts,
 * and the test compares that intent's component class name.
 */
package com.zenderex.MobileRTM.AppWidget;

import static com.zenderex.MobileRTM.AppWidget.ListWidgetTest.*;
import static com.zenderex.MobileRTM.AlertAccount.*;
import static org.junit.Assert.*;

import android.view.View;

import com.zenderex.MobileRTM.Activities.RTMLauncher;
import com.zenderex.MobileRTM.Activities.RTMQualeDexWidgetActivity;
import com.zenderex.MobileRTM.Activities.RTMSearchWidgetActivity;
import com.zenderex.MobileRTM.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionWidgetTest {
    @Test
    public void buttonsOpenAddSearchAndDashboard() throws Exception {
        seed();
        goPro();
        // The WIDGET_PREFS file gets no settings, so the provider draws the widget from the
        // account state alone.
        View widget = place(RTMWidget4by1.class, R.layout.app_widgett_4x1, "WIDGET_PREFS");
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_controls_container).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.widget_lockout_container).getVisibility());
        assertEquals(RTMQualeDexWidgetActivity.class.getName(), click(widget, R.id.widget_btn_add_task).getComponent().getClassName());
        // No speech recognizer here, so voice falls back to typed smart add.
        assertEquals(RTMQualeDexWidgetActivity.class.getName(), click(widget, R.id.widget_btn_voice).getComponent().getClassName());
        assertEquals(RTMSearchWidgetActivity.class.getName(), click(widget, R.id.widget_btn_search).getComponent().getClassName());
        // The cow button opens the launcher rather than a screen of its own.
        assertEquals(RTMLauncher.class.getName(), click(widget, R.id.widget_btn_cow).getComponent().getClassName());
    }
}
