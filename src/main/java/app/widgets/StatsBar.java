/*
 * A horizontally scrolling strip that lays out StatsPanel views in one padded row, with a
 * separator line under it on 7-inch tablets. The constructor builds column, statsRow and the
 * optional separator, then applies theme colours. addStat appends panels, and refreshColors
 * re-applies the theme to the bar, the column, the separator and each panel in the row.
 */
package app.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zenderex.MobileRTM.RTMApplication;

import app.rtm.ThemeColor;
import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.theme2.ThemeManager;

/**
 * Horizontally scrolling bar holding a row of stat panels.
 */
public final class StatsBar extends HorizontalScrollView {

    public LinearLayout column = null;
    public View separator;
    public LinearLayout statsRow = null;
    public int minRowWidth = 0;
    public int rowCount = 0;
    public int lastIndex = 0;
    public int lastWidth = 0;
    public int scrollDepth = 0;
    public int selectedIndex = 0;
    public final RTMApplication app = RTMApplication.instance;

    public StatsBar(Context context) {
        super(context);
        // Fill viewport stretches the content to the visible width when it is narrower than the
        // screen.
        this.setFillViewport(true);

        this.column = new LinearLayout(context);
        this.column.setOrientation(LinearLayout.VERTICAL);
        this.statsRow = new LinearLayout(context);
        this.statsRow.setOrientation(LinearLayout.HORIZONTAL);
        int padding;
        if(DisplayDimens.isTablet7) {
            padding = 7;
        } else {
            padding = 14;
        }
        // Tablets get half the padding, 7 instead of 14, before scaling.
        padding = DisplayDimens.scaleIfNotMdpi(padding);
        statsRow.setPadding(padding,padding,padding,padding);
        this.column.addView(statsRow, -2, -2);
        if(DisplayDimens.isTablet7) {
            separator = new View(context);
            this.column.addView(separator, -1, DisplayDimens.gridColumnScale);
        }
        // Match-parent width together with fill viewport makes the column span at least the
        // visible width, and it scrolls when the row is wider.
        this.addView(column, -1, -2);
        refreshColors();
    }

    /** Adds the panel with its count and label, only when the count is positive. */
    public final void addStat(StatsPanel statsPanel, int countInt, String countString) {
        // The count is stored as text in labelViews and countString in valueViews. Each added
        // panel gets weight 1 and margins {dp7, 0, 0, 0}.
        if(countInt>0) {
            statsPanel.labelViews.add(countInt+"");
            statsPanel.valueViews.add(countString);
            statsRow.addView(statsPanel, AppUtils.createWeightedLinearParams(-2, -2, 1.0f, new int[]{DisplayDimens.dp7, 0, 0, 0}));
        }
    }

    public View getLayoutView() { return statsRow; }

    public final void refreshColors() {
        this.setBackgroundColor(ThemeManager.colorFor(ThemeColor.statsBarBase));
        final int color = ThemeManager.colorFor(ThemeColor.statsBarBackground);

        column.setBackgroundColor(color);
        if(separator != null) {
            separator.setBackgroundColor(ThemeManager.colorFor(ThemeColor.statsBarSeparator));
        }
        final ViewGroup v = this.statsRow;
        // Each child of statsRow is cast to StatsPanel, so only StatsPanel views may be added to
        // the row. When called from the constructor the row is still empty and the loop does
        // nothing.
        if(v != null) {
            for (int i = 0; i < v.getChildCount(); i++) {
                ((StatsPanel)v.getChildAt(i)).applyColors();
            }
        }
    }
}
