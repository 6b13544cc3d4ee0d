/*
 * Renders one day cell of the calendar picker as themed text, with a filled circle behind it while
 * it is selected, focused, hovered or pressed. The today flag decides both the text colour and the
 * circle colour. When Defaults.defaultOptions.logLevel equals 13, both are swapped for fixed
 * colours. While the cell is selected, draw swaps in a text colour for the super.draw call and
 * restores the earlier colour afterwards.
 */
package com.zenderex.MobileRTM.Views.CalendarPicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import app.rtm.ThemeColor;
import app.rtm.Defaults;

import app.theme2.ThemeManager;

public class RTMCalendarCellView extends TextView
{
    public boolean today = false;

    public RTMCalendarCellView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        setTextColor(ThemeManager.colorFor(ThemeColor.calendarButtonText));
    }

    public void setToday(boolean today)
    {
        this.today = today;

        if (today)
        {
            setTextColor(ThemeManager.colorFor(ThemeColor.calendarTodayButton));
        }
        else
        {
            setTextColor(ThemeManager.colorFor(ThemeColor.calendarButtonText));
        }
    }

    /**
     * Unlike the three-argument constructor, this one leaves the text colour as set by attributes
     * until setToday is called.
     */
    public RTMCalendarCellView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public final void draw(Canvas canvas)
    {
        if (isSelected() || isFocused() || isHovered() || isPressed())
        {
            int w = getWidth();
            int h = getHeight();

            // Paint flag 1 is ANTI_ALIAS_FLAG, which gives the circle smooth edges.
            Paint paint = new Paint(1);

            int max;

            if (today)
            {
                max = ThemeManager.tintColor(Defaults.defaultOptions.logLevel);

                if (Defaults.defaultOptions.logLevel == 13)
                {
                    max = -16752449;
                }

                paint.setColor(max);
            }
            else
            {
                max = ThemeManager.colorFor(ThemeColor.clockSelection);

                if (Defaults.defaultOptions.logLevel == 13)
                {
                    max = -1;
                }

                paint.setColor(max);
            }

            // The radius is half the width and the centre sits mid-cell: a 40 by 48 cell gets a
            // radius-20 circle at (20, 24), touching the left and right edges.
            float radius = (float) w / 2.0F;
            canvas.drawCircle(radius, (float) h / 2.0F, radius, paint);
        }

        if (isSelected())
        {
            int max;

            int tempTextColor = getCurrentTextColor();

            if (!today)
            {
                max = tempTextColor;

                if (Defaults.defaultOptions.logLevel == 13)
                {
                    max = -16777216;
                }

                setTextColor(max);
            }
            else
                setTextColor(-1);

            super.draw(canvas);
            // Restoring keeps the colour change limited to this draw, so the colour set by the
            // constructor or setToday stays in effect.
            setTextColor(tempTextColor);

        }
        else
        {
            super.draw(canvas);
        }
    }
}
