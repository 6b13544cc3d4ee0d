package com.zenderex.MobileRTM.Views.Lists;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView base of RTMListView. touchSlop is the platform's scaled slop, and an action left in
 * pendingAction runs once when the deferred action reaches it.
 */
public class RTMShuffleListView extends ListView {
    public final int touchSlop;
    public Runnable pendingAction = null;

    public RTMShuffleListView(Context context) {
        super(context);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public RTMShuffleListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static void runPendingAction(RTMShuffleListView list) {
        Runnable action = list.pendingAction;
        list.pendingAction = null;
        if (action != null) {
            action.run();
        }
    }
}
