/*
 * Content column that builds a plain RTMCardStack and, after the base layout, places the stack
 * shadow relative to the filter column's right edge and the stack's pinned width.
 */
package com.zenderex.MobileRTM.Views.Columns;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.Views.Cards.RTMCardStack;

public class RTMBigContentColumn extends RTMContentColumn {
    public RTMBigContentColumn(RTMColumnActivity context) {
        super(context);
        setId(R.id.rtm_content_column);
    }

    public RTMBigContentColumn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final RTMCardStack createCardStack(Context context) {
        return new RTMCardStack(context);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The shadow is moved only on layout passes where the bounds changed.
        if (stackShadow != null && changed) {
            // Place our shadow view just left of our region.
            View shadow = stackShadow;
            final int filterColumnRightEdge = this.filterColumnRightEdge;
            // For example, with a right edge of 400 and a pinned width of 100, the shadow starts
            // at 300 minus defaultLaunchMode and is launchMode wide.
            int left1 = filterColumnRightEdge - cardStack.pinnedWidth - RTMColumnActivity.defaultLaunchMode;
            int right1 = left1 + RTMColumnActivity.launchMode;
            shadow.layout(left1, top, right1, bottom);
        }
    }
}
