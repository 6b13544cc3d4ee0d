/*
 * A list view on the shuffle list base that draws a pinned section header card over its rows and
 * sends taps on that card to the card. onMeasure sizes the header with the list's own specs,
 * onLayout pins it at its current top with that size, and dispatchDraw paints it after the rows so
 * it sits on top. dispatchTouchEvent gives DOWN and UP inside the header to the card and sets the
 * static headerTouched flag, which pointToPosition reads to report no row while a header press is
 * active. A Back key press before the IME finishes the hosting activity when its class is exactly
 * RTMQualeDexWidgetActivity.
 */
package com.zenderex.MobileRTM.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.zenderex.MobileRTM.Activities.RTMQualeDexWidgetActivity;
import com.zenderex.MobileRTM.Views.Lists.RTMShuffleListView;

import app.qualedex.DisplayDimens;

import app.callbacks.OnRTMGestureListener;

import app.tasks.ui.TaskCardView;


public class RTMListView extends RTMShuffleListView
{
	/**
	 * The default -1 is opaque white as an ARGB int, and it is applied as both background and
	 * cache color hint.
	 */
	public int mainColor = -1;
	public TaskCardView sectionHeaderView = null;	
	/**
	 * headerWidth and headerHeight are cached by onMeasure and read by onLayout, so a measure pass
	 * must run before the header gets its final size.
	 */
	public int headerWidth = 0;	
	public int headerHeight = 0;	
	/**
	 * Returned as the top fading edge strength; setSectionHeaderView resets it to 0 so rows do not
	 * fade under the header.
	 */
	public float topFadingEdge = 0;
	/**
	 * The y of the DOWN that the header accepted; later events that move touchSlop or more away
	 * from it end the header press.
	 */
	public int lastTouchY = 0;

	/**
	 * Being static, this flag is shared by every RTMListView, and pointToPosition in each of them
	 * reads it.
	 */
	public static boolean headerTouched; //remember whether a touch started on the header
	

	
	
	/**
	 * Field initializers have already run at this point, so the colors set here are the default
	 * -1.
	 */
	public RTMListView(Context context) {
		super(context);
		this.setBackgroundColor(mainColor);
		this.setCacheColorHint(mainColor);
		
	}	
	
	public RTMListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.setBackgroundColor(mainColor);
		this.setCacheColorHint(mainColor);		
	}

	public RTMListView(Context context, AttributeSet attrs) {
		// Uses the platform's white list view style as the default style attribute.
		this(context,attrs,android.R.attr.listViewWhiteStyle);
	}
	
	@Override
	public final int computeVerticalScrollOffset() {
		return super.computeVerticalScrollOffset();
	}	
	
	/**
	 * Once the base layout is done, the header keeps its current top and takes the measured size,
	 * e.g. top 40 and headerHeight 48 give bounds from y 40 to 88 starting at x 0.
	 */
	@Override
	public final void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (sectionHeaderView!=null) {
			int top = sectionHeaderView.getTop();
			sectionHeaderView.layout(0, top, headerWidth, top+headerHeight);
		}
		
	}
	

	
	@Override
	public float getTopFadingEdgeStrength() {
		return topFadingEdge;
	}
	
	public void setTopFadingEdgeValue(float val) {
		topFadingEdge = val;
	}
	
	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		if (sectionHeaderView!=null) {
			measureChild(sectionHeaderView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = sectionHeaderView.getMeasuredWidth();
			headerHeight = sectionHeaderView.getMeasuredHeight();
		}
		

	}
	
	/**
	 * The cache color hint is set together with the background so scrolling rows are drawn over
	 * the same color.
	 */
	public void setMainColor(int mainColor) {
		this.mainColor = mainColor;
		setBackgroundColor(mainColor);
		this.setCacheColorHint(mainColor);
	}
	
	/**
	 * A non-null header gets full width and badgeSize height; requestLayout then runs onMeasure
	 * and onLayout to size and place it. Passing null removes the header, because the drawing and
	 * touch code skip it when null.
	 */
	public void setSectionHeaderView(TaskCardView sectionHeaderView) {
		this.sectionHeaderView = sectionHeaderView;
		if (sectionHeaderView!=null) {
			topFadingEdge= 0f;
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, DisplayDimens.badgeSize);
			sectionHeaderView.setLayoutParams(lp);
		}
		requestLayout();
	}
	
	@Override
	public final boolean dispatchTouchEvent(MotionEvent event) {
		      
		int action = event.getAction();
		
		// The hit test below includes the header's edges on all four sides, and the coordinates
		// sent to the card are relative to its top-left corner.
		if (sectionHeaderView!=null && sectionHeaderView.getVisibility()==VISIBLE) {
			
			final int headerLeft = sectionHeaderView.getLeft();
			final int headerTop = sectionHeaderView.getTop();
			final int headerRight = sectionHeaderView.getRight();
			final int headerBottom = sectionHeaderView.getBottom();
			int xRaw = (int)event.getX();
			int yRaw = (int)event.getY();
			final int xRel = xRaw - headerLeft;
			final int yRel = yRaw - headerTop;
			
			if ((action==MotionEvent.ACTION_DOWN || action==MotionEvent.ACTION_UP)
					&& xRaw>=headerLeft && xRaw<=headerRight && yRaw>=headerTop && yRaw<=headerBottom) {
				//a tap inside the header is handled by the header
				headerTouched = false;
				int result;
				if (action==MotionEvent.ACTION_DOWN) 
					result = sectionHeaderView.onTouchDown(xRel, yRel);
				else
					result = sectionHeaderView.onTouchUp(xRel, yRel, action==MotionEvent.ACTION_UP);
				
				if (result!=0) {
					// The flag becomes true only for a DOWN that the card accepted (non-zero
					// result); an accepted UP inside the header clears it.
					headerTouched = action==MotionEvent.ACTION_DOWN;
					if (headerTouched) lastTouchY = yRaw;
					sectionHeaderView.invalidate();
					invalidate();
				}
			} else if ((headerTouched && (action==MotionEvent.ACTION_UP || Math.abs(yRaw-lastTouchY)>=touchSlop))
					|| action==MotionEvent.ACTION_CANCEL || action==MotionEvent.ACTION_OUTSIDE) {
				// clears the pressedState
				headerTouched=false;
										
				// This runs when the finger moves at least touchSlop from the DOWN point, lifts
				// outside the header, or on CANCEL or OUTSIDE. False is passed as the last argument.
				if (sectionHeaderView.onTouchUp(xRel, yRel, false)!=0) {
					sectionHeaderView.invalidate();
					invalidate();
				}
			}
		}
		
		if (action==MotionEvent.ACTION_MOVE) {
			event.getX();
			event.getY();
		}
		// Every event still reaches the base list and true is returned either way; only
		// pointToPosition keeps rows from reacting while the header is pressed.
		super.dispatchTouchEvent(event);
		return true;
	}
	 
	 
	@Override
	public final void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		
		if (sectionHeaderView!=null && sectionHeaderView.getVisibility()==View.VISIBLE) {
			// Drawn after the rows, so the header covers whatever row scrolls beneath it.
			drawChild(canvas, sectionHeaderView, getDrawingTime());
		}
	}
	
	
	@Override
	public final boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN) {
			
			//ONLY for QualeDexWidgetActivity
			Context context = this.getContext();
			// This compares classes exactly rather than using instanceof, so subclasses of
			// RTMQualeDexWidgetActivity fall through to the default handling.
			if (context!=null && context.getClass().equals(RTMQualeDexWidgetActivity.class)) {
				((RTMQualeDexWidgetActivity) context).finish();
				// Returning true consumes the Back press so it is not passed on after the activity
				// finishes.
				return true;
			}
			
		}
		return super.onKeyPreIme(keyCode, event);
	}
	

	public void setOnRTMGestureListener(OnRTMGestureListener onRTMGestureListener) {}

	/**
	 * Reports an opaque white (-1) solid background, which the fading edges use as their color.
	 */
	@Override
	public int getSolidColor() {
		return -1;
	}
	
	@Override
	public final int pointToPosition(int x, int y) {
		
        // While a header press is active, every point maps to INVALID_POSITION so a tap on the
        // header does not also select the row beneath it.
        if (!headerTouched) {
        	return super.pointToPosition(x, y);
        }
        return AdapterView.INVALID_POSITION;
    }
	
	@Override
	public void setAdapter(ListAdapter adapter)
    {
		super.setAdapter(adapter);
    }
}
