package com.zenderex.MobileRTM.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.tasks.ui.OnRTMTabChangedListener;

/**
 * A LinearLayout inflated from XML that declares itself a click listener and offers a setter for a
 * tab-change listener.
 */
public class RTMTabSwitcher extends LinearLayout implements View.OnClickListener {
	
	public RTMTabSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public final void onClick(View view) {	}

	public void setOnRTMTabChangedListener(OnRTMTabChangedListener listener) {
	}
}
