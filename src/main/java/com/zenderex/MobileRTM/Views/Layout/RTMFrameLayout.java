/*
 * Frame-style RTMViewGroup. The XML constructor passes attributes straight through, while the
 * code-only constructor hands the parent the fixed value 1.
 */
package com.zenderex.MobileRTM.Views.Layout;

import android.content.Context;
import android.util.AttributeSet;

public class RTMFrameLayout extends RTMViewGroup {

    public RTMFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public RTMFrameLayout(Context context) {
        super(context, 1);
    }
}
