/*
 * Draws a checkmark that switches between an unchecked outline and a checked state made of two
 * stacked icons. The constructor creates the three image views and tints them from the theme, with
 * the tick always white. It stacks them in the frame in add order, so the tick draws over the
 * checked shape. setChecked then only toggles visibility between the unchecked icon and the
 * checked pair.
 */
package app.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenderex.MobileRTM.R;

import app.rtm.ThemeColor;
import app.theme2.ThemeManager;

/**
 * Checkmark icon with state
 */
public final class CheckmarkView extends FrameLayout {

    public final ImageView uncheckIcon;
    public final ImageView checkIcon;
    public final ImageView tickIcon;
    public CheckmarkView(Context context) {
        super(context);
        this.uncheckIcon = new ImageView(context);
        this.uncheckIcon.setImageResource(R.drawable.ico_uncheckmark);
        this.checkIcon = new ImageView(context);
        this.checkIcon.setImageResource(R.drawable.ico_checkmark);
        this.tickIcon = new ImageView(context);
        this.tickIcon.setImageResource(R.drawable.ico_checkmark_tick);
        this.checkIcon.setColorFilter(ThemeManager.colorFor(ThemeColor.tasklistCheckmark), PorterDuff.Mode.SRC_IN);
        this.uncheckIcon.setColorFilter(ThemeManager.colorFor(ThemeColor.tasklistCheckmarkNone), PorterDuff.Mode.SRC_IN);
        this.tickIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        this.addView(uncheckIcon, -2, -2);
        this.addView(checkIcon, -2, -2);
        this.addView(tickIcon, -2, -2);
        // Called last so that a new view starts showing only the unchecked icon.
        setChecked(false);
    }
    public void setChecked(boolean isChecked) {
        final ImageView uu = uncheckIcon;
        final ImageView tt = tickIcon;
        final ImageView cc = checkIcon;
        // GONE rather than INVISIBLE, so hidden icons take no space when the frame measures
        // itself.
        if (isChecked) {
            cc.setVisibility(View.VISIBLE);
            tt.setVisibility(View.VISIBLE);
            uu.setVisibility(View.GONE);
        } else {
            cc.setVisibility(View.GONE);
            tt.setVisibility(View.GONE);
            uu.setVisibility(View.VISIBLE);
        }
    }
}
