/*
 * Panel filled with the theme checkmark color, holding a complete icon at the left and a postpone
 * icon at the right. Both icons are tinted with the SRC_IN filter using ~0x0, which is 0xffffffff.
 * Only the complete icon is visible at first. setParentCellCompleted swaps its image to the
 * uncomplete one while the parent cell is completed.
 */
package app.taskcell;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenderex.MobileRTM.R;

import app.rtm.ThemeColor;
import app.qualedex.DisplayDimens;
import app.theme2.ThemeManager;

public final class SwipeActionView extends FrameLayout {

	public final ImageView completeIcon;
	public final ImageView postponeIcon;
	public static final int iconSize = DisplayDimens.scaleIfNotMdpi(35);
	public int checkmarkColor = 0;
	public boolean completed = false;
	public boolean showBackground = true;
	
	public SwipeActionView(Context context) {
		super(context);
		completeIcon = new ImageView(context);
		completeIcon.setImageResource(R.drawable.ico_navbar_complete);
		postponeIcon = new ImageView(context);
		postponeIcon.setImageResource(R.drawable.ico_navbar_postpone);
		completeIcon.setColorFilter(~0x0, PorterDuff.Mode.SRC_IN);
		postponeIcon.setColorFilter(~0x0, PorterDuff.Mode.SRC_IN);
		addView(completeIcon, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
		addView(postponeIcon, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
		postponeIcon.setVisibility(View.INVISIBLE);
		checkmarkColor = ThemeManager.colorFor(ThemeColor.tasklistCheckmark);
		// showBackground still holds its initializer value here, because field initializers run
		// before the constructor body.
		if (showBackground)
			setBackgroundColor(checkmarkColor);
	}

	public void setParentCellCompleted(boolean state) {
        completed = state;
        completeIcon.setImageResource(completed ? R.drawable.ico_navbar_uncomplete : R.drawable.ico_navbar_complete);
	}
	
	@Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
	    if (changed) {
    	    // Both icons sit 20 density-scaled pixels in from their edge, with the postpone icon
    	    // measured from r; they are placed only when the frame changes.
    	    final int x = DisplayDimens.scaleIfNotMdpi(20);
    	    completeIcon.layout(x, 0, x + completeIcon.getMeasuredWidth(), completeIcon.getMeasuredHeight());
    	    postponeIcon.layout(r - x - postponeIcon.getMeasuredWidth(), 0, r - x - postponeIcon.getMeasuredWidth() + postponeIcon.getMeasuredWidth(), postponeIcon.getMeasuredHeight());
	    }
	}

}
