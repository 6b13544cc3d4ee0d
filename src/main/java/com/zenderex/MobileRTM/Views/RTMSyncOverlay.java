/*
 * A RelativeLayout inflated from XML that exposes a public progressBar field for callers to set
 * and adds no behaviour of its own.
 */
package com.zenderex.MobileRTM.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class RTMSyncOverlay extends RelativeLayout {
	public ProgressBar progressBar = null;
	public RTMSyncOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public RTMSyncOverlay(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

}
