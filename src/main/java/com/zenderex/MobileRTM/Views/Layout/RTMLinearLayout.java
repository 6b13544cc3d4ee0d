/*
 * RTMViewGroup variant. The XML constructor adds a 0 argument, and the code-only constructor
 * passes 2 to the parent instead.
 */
package com.zenderex.MobileRTM.Views.Layout;

import android.content.Context;
import android.util.AttributeSet;

public class RTMLinearLayout extends RTMViewGroup {

    public RTMLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
    }

    public RTMLinearLayout(Context context) {
        super(context, 2);
    }
}
