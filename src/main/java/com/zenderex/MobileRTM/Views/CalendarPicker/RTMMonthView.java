/*
 * LinearLayout for one month of the calendar picker; once inflated from XML, it looks up its title
 * and grid children by id, and the listener is only held.
 */
package com.zenderex.MobileRTM.Views.CalendarPicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calendar.CalendarPickerCallbacks;

import com.zenderex.MobileRTM.R;

public class RTMMonthView extends LinearLayout {
    public static final int DEFAULT_STYLE = 0;

    public TextView titleView;
    public RTMCalendarGridView gridView;
    public CalendarPickerCallbacks listener;

    public RTMMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // Both fields stay null until inflation finishes, and the layout must contain these ids
        // with the grid being an RTMCalendarGridView for the cast.
        titleView = (TextView) findViewById(R.id.title);
        gridView = (RTMCalendarGridView) findViewById(R.id.calendar_grid);
    }
}
