package com.zenderex.MobileRTM.Views.Lists;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Recycler of a task card: its rows start below the card's header strip.
 */
public final class RTMTaskCardRecyclerView extends RTMRecyclerView {
    public RTMTaskCardRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
    }

    public void setContentOffset(int offset) {
        setPadding(getPaddingLeft(), offset, getPaddingRight(), getPaddingBottom());
    }
}
