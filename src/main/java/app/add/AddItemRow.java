package app.add;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenderex.MobileRTM.R;

import app.qualedex.DisplayDimens;
import app.rtm.ThemeColor;
import app.theme2.ThemeManager;

/**
 * Section header row: an upper-case title, an arrow showing whether the section is open, and an
 * add button at the right. The preference key names the setting that keeps the open state.
 */
public final class AddItemRow extends FrameLayout {
    public final TextView titleView;
    public final ImageView arrowView;
    public final ImageView addButton;
    public String preferenceKey;

    public AddItemRow(Context context) {
        super(context);
        int tint = ThemeManager.colorFor(ThemeColor.filterHeaderIconTint);
        arrowView = new ImageView(context);
        arrowView.setImageResource(R.drawable.ic_subtask_arrow);
        arrowView.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
        arrowView.setScaleType(ImageView.ScaleType.CENTER);
        addView(arrowView, new FrameLayout.LayoutParams(DisplayDimens.taskNameMargin, -1, Gravity.START));
        titleView = new TextView(context);
        titleView.setTextColor(ThemeManager.colorFor(ThemeColor.filterHeaderText));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayDimens.headerTextSize);
        titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        titleView.setSingleLine();
        titleView.setPadding(DisplayDimens.taskNameMargin, 0, DisplayDimens.taskCellInset, 0);
        addView(titleView, -1, -1);
        addButton = new ImageView(context);
        addButton.setImageResource(R.drawable.ico_material_add);
        addButton.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
        addButton.setScaleType(ImageView.ScaleType.CENTER);
        addView(addButton, new FrameLayout.LayoutParams(DisplayDimens.taskCellInset, -1, Gravity.END));
        setExpanded(true);
    }

    public final void setText(String text) {
        titleView.setText(text);
    }

    public final void setAddButtonVisible(boolean visible) {
        addButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The arrow points down while the section is open and right while it is closed. */
    public final void setExpanded(boolean expanded) {
        arrowView.setRotation(expanded ? 90.0f : 0.0f);
    }

    public final void setPreferenceKey(String key) {
        preferenceKey = key;
    }

    public final String getPreferenceKey() {
        return preferenceKey;
    }

    /** Lays the row out again after the title's text size changed. */
    public final void updateLayout() {
        titleView.requestLayout();
        requestLayout();
    }
}
