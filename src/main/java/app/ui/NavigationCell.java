/*
 * A tappable row: a frame around a horizontal row with an ellipsized title and a right chevron, at
 * least 44 scaled pixels tall. updateColors resets the row's selection background and gives the
 * title the link colour; the constructor calls it once, and HelpFormController.applyTheme calls it
 * again through its Formattable loop.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.rtm.ThemeColor;
import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.theme2.ThemeManager;
import com.zenderex.MobileRTM.R;
import app.widgets.Formattable;

public final class NavigationCell extends FrameLayout implements Formattable {
	public LinearLayout row = null;
	public final TextView titleView;
	
	public NavigationCell(Context context) {
		super(context);
		
		this.row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setMinimumHeight(DisplayDimens.scaleIfNotMdpi(44));
		
		titleView = new TextView(context);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayDimens.scaleIfNotMdpi(16));
        titleView.setPadding(HelpFormController.padding, 0, HelpFormController.padding, 0);

		ImageView chevron = new ImageView(context);
		chevron.setImageResource(R.drawable.ic_chevron_right_gray);
		chevron.setPadding(0, 0, DisplayDimens.dp5, 0);
		
		// Weight 1 lets the title take the width the chevron leaves, so long titles are cut off
		// with an ellipsis and the chevron stays visible.
		row.addView(titleView, new LinearLayout.LayoutParams(-2, -2, 1.0f));
		row.addView(chevron, new LinearLayout.LayoutParams(-2, -2));
		addView(row, AppUtils.createFrameLayoutParams(-1, -2, null));

        updateColors();
	}
	
	@Override
	public final void updateColors() {
		if (row != null) {
			row.setBackground(null);
			row.setBackgroundResource(R.drawable.aa_editing_cell_selection);
		}
		
		
		if (titleView != null) {
			titleView.setTextColor(ThemeManager.colorFor(ThemeColor.link));
		}
		
	}
}
