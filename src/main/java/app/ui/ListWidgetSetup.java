/*
 * Widget configuration screen that differs from WidgetConfigActivity only by reporting size 6,
 * which is saved as the widget's size.
 */
package app.ui;

import android.os.Bundle;

import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;

public final class ListWidgetSetup extends WidgetConfigActivity {
    public ListWidgetSetup(RTMEditControllerActivity activity, Bundle bundle) {
        super(activity, bundle);
    }

    @Override
    public final int getWidgetSize() {
        return 6;
    }
}
