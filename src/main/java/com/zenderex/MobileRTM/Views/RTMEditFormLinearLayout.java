package com.zenderex.MobileRTM.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.qualedex.DisplayDimens;

/**
 * A LinearLayout that limits its width to 480dp.
 */
public class RTMEditFormLinearLayout extends LinearLayout
{	
	public RTMEditFormLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        boolean sizeLimited = (specMode == MeasureSpec.AT_MOST | specMode == MeasureSpec.EXACTLY);
        if (sizeLimited) {
            int specSize = MeasureSpec.getSize(widthMeasureSpec);
            // Only bounded specs are capped, and their mode is kept. At density 2.0, for example,
            // an 1100px spec becomes 960px (480 × 2.0).
            if (specSize > 480 * DisplayDimens.screenDensity) {
            	//the width should never exceed 480dp
                int destWidth = (int) (480 * DisplayDimens.screenDensity);
                super.onMeasure(MeasureSpec.makeMeasureSpec(destWidth, specMode), heightMeasureSpec);
            }
            else { //specSize is less than the max allowed (480dp)
        		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
        else { // specMode is not AT_MOST or EXACTLY 
    		// An UNSPECIFIED width passes through uncapped, so children may measure wider than
    		// 480dp.
    		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
	}
	
}
