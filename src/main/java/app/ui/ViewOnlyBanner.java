/*
 * Banner with an icon, a message and a bottom divider, all placed by hand. onMeasure sizes it to
 * the message plus the divider plus topOffset. onLayout moves the icon and message down by
 * topOffset and pins the divider to the bottom edge.
 */
package app.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenderex.MobileRTM.R;

import app.rtm.ThemeColor;
import app.qualedex.DisplayDimens;
import app.theme2.ThemeManager;

public final class ViewOnlyBanner extends FrameLayout
{

    public final View divider;
    public final ImageView icon;
    public final TextView message;
    public int topOffset;

    /**
     * Text and icon tint are a fixed grey and the background a fixed pale yellow; only the divider
     * takes its colour from the theme, replacing the grey set in the constructor.
     */
    public final void applyTheme()
    {
        message.setTextColor(0xff666666);
        PorterDuffColorFilter porterduffcolorfilter = new PorterDuffColorFilter(0xff666666, PorterDuff.Mode.SRC_IN);
        icon.setColorFilter(porterduffcolorfilter);
        setBackgroundColor(0xfffffac0);
        divider.setBackgroundColor(ThemeManager.colorFor(ThemeColor.taskCellSeparator));
    }

    @Override
    public final void onLayout(boolean flag, int i, int j, int k, int l)
    {
        // The icon sits 19 scaled units from the left, inside the message's 56-unit left padding,
        // and 20 units below topOffset.
        int i1 = DisplayDimens.scaleIfNotMdpi(19);
        int j1 = DisplayDimens.scaleIfNotMdpi(20) + topOffset;
        icon.layout(i1, j1, i1 + icon.getMeasuredWidth(), j1 + icon.getMeasuredHeight());
        message.layout(0, topOffset, message.getMeasuredWidth(), topOffset + message.getMeasuredHeight());
        // The divider ends at the banner's own height, so it always hugs the lower edge.
        divider.layout(0, (l - j) - divider.getMeasuredHeight(), divider.getMeasuredWidth(), l - j);
    }

    @Override
    public final void onMeasure(int i, int j)
    {
        super.onMeasure(i, j);
        // The icon's height is not counted. For example, a 50px message, a 1px divider and a
        // topOffset of 10 give a height of 61, and onLayout then places the divider from 60 to 61.
        int k = message.getMeasuredHeight() + divider.getMeasuredHeight();
        setMeasuredDimension(getMeasuredWidth(), k + topOffset);
    }

    public ViewOnlyBanner(Context context)
    {
        super(context);
        topOffset = 0;
        icon = new ImageView(context);
        icon.setImageResource(R.drawable.ic_taskcard_view_only);
        message = new TextView(context);
        message.setText(R.string.INTERFACE_CARD_DISABLED_VIEW_ONLY);
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayDimens.scaleIfNotMdpi(15));
        message.setPadding(DisplayDimens.scaleIfNotMdpi(56), DisplayDimens.scaleIfNotMdpi(14), DisplayDimens.scaleIfNotMdpi(55), DisplayDimens.scaleIfNotMdpi(15));
        divider = new View(context);
        divider.setBackgroundColor(0xffe0e0e0);
        addView(icon, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(message, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The divider is DisplayDimens.gridColumnScale pixels high.
        addView(divider, ViewGroup.LayoutParams.MATCH_PARENT, DisplayDimens.gridColumnScale);
        applyTheme();
    }
}
