/*
 * Card stack whose init marks it as always expanded before the base setup runs.
 */
package com.zenderex.MobileRTM.Views.Cards;

import android.content.Context;
import android.util.AttributeSet;

public class RTMMiniCardStack extends RTMCardStack {
    public RTMMiniCardStack(Context ctx) {
        super(ctx);
    }

    public RTMMiniCardStack(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    @Override
    public final void init(Context ctx) {
        // Set before super.init so that the base initialization already sees the stack as always
        // expanded.
        alwaysExpanded = true;
        super.init(ctx);
    }
}
