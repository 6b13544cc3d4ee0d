/*
 * Card stack that adds nothing beyond exposing RTMCardStack's XML-inflation constructor.
 */
package com.zenderex.MobileRTM.Views.Cards;

import android.content.Context;
import android.util.AttributeSet;

public class RTMBigCardStack extends RTMCardStack {
    public RTMBigCardStack(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
