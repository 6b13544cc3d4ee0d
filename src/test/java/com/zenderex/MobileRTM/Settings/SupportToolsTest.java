package com.zenderex.MobileRTM.Settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.TestUi;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.model.Task;
import app.settings.SupportOverlay;

@RunWith(RobolectricTestRunner.class)
public class SupportToolsTest {
    @Before
    public void setUp() {
        TestUi.seedAccount();
    }

    /** Opens a tool's panel, presses its action button and returns the result line. */
    static String run(RTMSettingsSupportTools tools, String tool) {
        View root = tools.getWindow().getDecorView();
        TestUi.tap(root, tool);
        SupportOverlay panel = (SupportOverlay) tools.presentedController;
        panel.upgradeButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        String result = panel.footerView.getText().toString();
        panel.dismissClickListener.onClick(panel.upgradeButton);
        TestUi.idle();
        return result;
    }

    @Test
    public void threeTapsOnAboutOpenTheTools() {
        RTMSettingsAbout about = Robolectric.buildActivity(RTMSettingsAbout.class).setup().get();
        LinearLayout l = about.findViewById(R.id.rtmlist_layout);
        View target = l.getChildAt(l.getChildCount() - 1);
        target.performClick();
        target.performClick();
        assertNull(shadowOf(about).getNextStartedActivity());
        target.performClick();
        assertEquals(RTMSettingsSupportTools.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scansMendOrphansAndRefreshWidgets() throws Exception {
        RTMSettingsSupportTools tools = Robolectric.buildActivity(RTMSettingsSupportTools.class).setup().get();
        // The tools show once the app has loaded its data.
        assertNotNull(TestUi.waitFor(tools.getWindow().getDecorView(), "Orphaned Tasks"));
        Task child = new Task();
        child.taskId = "t1";
        child.parentTaskId = "gone";
        RTMApplication.getInstance().tasksById.put("t1", child);
        assertEquals("Orphaned tasks found and updated.", run(tools, "Orphaned Tasks"));
        assertNull(child.parentTaskId);
        assertFalse(RTMSettingsSupportTools.busy);
        assertEquals("No orphaned tasks were found.", run(tools, "Orphaned Tasks"));
        assertEquals("No misplaced tasks were found.", run(tools, "Misplaced Tasks"));
        assertEquals("Please check the widgets to see if it worked.", run(tools, "Widget Refresh"));
    }
}
