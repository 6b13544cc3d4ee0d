package com.zenderex.MobileRTM.Views.Lists;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.listdrag.BaseListView;
import app.listdrag.EdgeScroller;
import app.qualedex.DisplayDimens;

/**
 * The recycler view of a BaseListView. The list's overlay (a sticky header) is measured, laid out
 * and drawn with it, and while a drag sits in an edge zone the list scrolls on each frame.
 */
public class RTMRecyclerView extends RecyclerView {
    public BaseListView parentTable = null;
    public final EdgeScroller edgeScroller = new EdgeScroller();

    public RTMRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParentTable(BaseListView table) {
        this.parentTable = table;
    }

    public void setSmoothScrollbarEnabled(boolean enabled) {
        setVerticalScrollBarEnabled(enabled);
    }

    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    public void measureChildView(View child, int widthSpec, int heightSpec) {
        measureChild(child, widthSpec, heightSpec);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (this.parentTable != null) {
            this.parentTable.measureOverlay(widthSpec, heightSpec);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (this.parentTable != null) {
            this.parentTable.layoutOverlay();
            this.parentTable.updateOverlay();
        }
    }

    /**
     * Edge scrolling moves scale dp per elapsed millisecond, down for direction 1 and up for 0.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        EdgeScroller scroller = this.edgeScroller;
        if (scroller.active) {
            long now = SystemClock.uptimeMillis();
            long elapsed = now - Math.max(scroller.startTime, scroller.lastTime);
            scroller.lastTime = now;
            int dy = (int) DisplayDimens.scaleDpFloat(scroller.scale * elapsed);
            scrollBy(0, scroller.direction == 1 ? dy : -dy);
            invalidate();
        }
        super.dispatchDraw(canvas);
        if (this.parentTable != null) {
            this.parentTable.drawOverlay(canvas);
        }
    }
}
