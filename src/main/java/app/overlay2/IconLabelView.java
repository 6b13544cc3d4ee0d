/*
 * Horizontal row with a padded network icon followed by a single-line label whose colour comes
 * from a ThemeColor through ThemeManager. Changing the theme element or the enabled state
 * recolours the label. setProVisibility adds or removes a lazily created pro badge after the
 * label.
 */
package app.overlay2;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.Views.Layout.RTMLinearLayout;
import com.zenderex.MobileRTM.Views.RTMNetworkImageView;

import app.widgets.Formattable;
import app.rtm.ThemeColor;
import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.theme2.ThemeManager;

public final class IconLabelView extends RTMLinearLayout implements Formattable {
	public final RTMNetworkImageView iconView;
	public final TextView label;
	public ImageView proIcon;
	public ThemeColor textColorElement = ThemeColor.editFormTextColour;
	
	private void setTextColorElement(ThemeColor element) {
		textColorElement = element;
		updateColors();
	}
	
	public static void setTextColorElementFor(IconLabelView view, ThemeColor element) {
		view.setTextColorElement(element);
	}
	
	@Override
	public final void updateColors() {
		if (label != null) {
			label.setTextColor(ThemeManager.colorFor(textColorElement));
		}
		
	}
	
	public RTMNetworkImageView getIconView() {
		return iconView;
	}
	
	@Override
	public void setEnabled(boolean flag) {
		super.setEnabled(flag);
		// A disabled row uses a fixed colour instead of the theme colour.
		int color = flag ? ThemeManager.colorFor(textColorElement) : -10066330;
		label.setTextColor(color);
	}
	
	/**
	 * When shown (not 4, INVISIBLE, or 8, GONE), the label wraps its text and the badge follows
	 * right after it; when hidden, the badge is left out and the label takes the remaining width.
	 * Both views are removed first so neither is added twice, and the label is re-added after
	 * iconView.
	 */
	public void setProVisibility(int visibility) {
		if (proIcon == null) {
			proIcon = new ImageView(getContext());
			proIcon.setImageResource(R.drawable.ic_pro_thin);
			proIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			proIcon.setPadding(0, DisplayDimens.dp7, 0, 0);
		}
		TextView textView = label;
		if (visibility != 4 && visibility != 8) {
			removeView(proIcon);
			removeView(textView);
			addView(textView, AppUtils.createLayoutParams(-2, -1, 0.0F, null, false));
			addView(proIcon, -2, -1);
		} else {
			removeView(proIcon);
			removeView(textView);
			addView(textView, AppUtils.createLayoutParams(-1, -1, 1.0F, null, false));
		}
		proIcon.setVisibility(visibility);
	}
	
	public IconLabelView(Context context) {
		super(context);
		this.setOrientation(0);
		iconView = new RTMNetworkImageView(context, ImageView.ScaleType.CENTER_INSIDE);
		iconView.setPadding(DisplayDimens.dp6, 0, 0, 0);
		addView(iconView, -2, -1);
		label = new TextView(context);
		label.setTextSize(1, 14.0F);
		label.setSingleLine();
		label.setGravity(16);
		addView(label, AppUtils.createLayoutParams(-1, -1, 1.0F, null, false));
	}
}
