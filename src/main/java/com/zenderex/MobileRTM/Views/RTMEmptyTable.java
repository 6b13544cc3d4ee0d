/*
 * A RelativeLayout that can be built in code from an RTMActivity or inflated from XML, exposing a
 * message TextView field and gravity flags (default -1) for callers to set.
 */
package com.zenderex.MobileRTM.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenderex.MobileRTM.Activities.RTMActivity;

public class RTMEmptyTable extends RelativeLayout {
	public TextView messageView = null;
	public int gravityFlags = -1;
	
	public RTMEmptyTable(RTMActivity context) {
		super(context);
		
	}
	
	public RTMEmptyTable(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);	
	}
	
	public RTMEmptyTable(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}	
	
}
