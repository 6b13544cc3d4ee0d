/*
 * Lays out a grid of colour swatches from a palette and tracks which one is selected. The
 * constructor adds one swatch per palette pair, with this view as their click listener. onMeasure
 * works out how many columns fit the width and stores the count in columns, which onLayout uses to
 * wrap rows, so layout relies on measure having run first. A click or setSelectedColor moves the
 * selection mark, and getSelectedColor reads it back.
 */
package app.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import app.qualedex.ColorPalettes;
import app.qualedex.DisplayDimens;
import app.ui.TagEditController;

import java.util.ArrayList;
import java.util.Iterator;

public final class ColorPicker extends ViewGroup implements View.OnClickListener {

    public final int swatchSize;
    public int columns;
    public ColorSwatch selectedSwatch;
    public final TagEditController host;

    /**
     * Returns (color, tint) of the selected swatch; with nothing selected it falls back to the
     * same pair a fresh ColorSwatch holds by default.
     */
    public Pair<Integer, Integer> getSelectedColor() {
        if (this.selectedSwatch != null) {
            return new Pair(this.selectedSwatch.color, this.selectedSwatch.tint);
        }
        return new Pair(-9198783, -2036779);
    }

    @Override
    public final void onClick(View view) {
        // Only the swatches added in the constructor get this listener, so the cast holds for
        // every click routed here.
        ColorSwatch strokeSwatch = (ColorSwatch) view;
        if (this.selectedSwatch != null) {
            // Clearing the old swatch's image removes its tick mark, the same effect as calling
            // setSelected(false) on it.
            this.selectedSwatch.setImageDrawable(null);
        }

        strokeSwatch.setSelected(true);
        this.selectedSwatch = strokeSwatch;
        if (this.host != null) {
            int strokeColor = strokeSwatch.color;
            // The host's icon is recoloured with the swatch's colour, not its tint.
            if (this.host.iconView3 != null) {
                host.iconView3.setColorFilter(strokeColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public ColorPicker(Context context, TagEditController hostController) {
        super(context);
        this.selectedSwatch = null;
        this.swatchSize = DisplayDimens.scaleIfNotMdpi(34);
        this.columns = 0;
        this.host = hostController;

        Iterator iterator = (new ArrayList<>(ColorPalettes.colorPairs)).iterator();

        while(iterator.hasNext()) {
            Pair before = (Pair)iterator.next();
            ColorSwatch after = new ColorSwatch(context);
            after.setColors((Integer)before.first, (Integer)before.second);
            after.setOnClickListener(this);
            this.addView(after, DisplayDimens.scaleIfNotMdpi(34), DisplayDimens.scaleIfNotMdpi(34));
        }

    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = this.getChildCount();
        // Starts dp6 in from left and top; x advances by size plus gap after each swatch, and when
        // column reaches columns the next row starts at x = gap. If columns is still 0, column
        // never equals it, so every swatch stays in one row.
        int x = DisplayDimens.dp6;
        int y = x;
        int column = 0;

        for(int index = 0; index < childCount; ++index) {
            View child = this.getChildAt(index);
            int size = this.swatchSize;
            child.layout(x, y, x + size, y + size);
            ++column;
            int gap = DisplayDimens.dp6;
            x += size + gap;
            if (column == this.columns) {
                x = gap;
                y += size + gap;
                column = 0;
            }
        }
    }

    @Override
    public final void onMeasure(int width, int height) {
        int measuredWidth = getDefaultSize(getSuggestedMinimumWidth(), width);
        getDefaultSize(getSuggestedMinimumHeight(), height);
        int padding = DisplayDimens.dp6;
        int childCount = this.getChildCount();
        int x = padding;
        // Example: width 200, swatch 34, padding 6: x runs 6, 46, 86, 126, 166, and at 166 the
        // swatch still ends at 200, so 5 columns fit before x reaches 206.
        int columnCount = 0;

        // count the swatches that fit in one row, each followed by the padding
        while (x <= measuredWidth && x + this.swatchSize <= measuredWidth) {
            x += this.swatchSize + padding;
            ++columnCount;
        }
        // At least one column, so the row count below never divides by zero even when the width is
        // narrower than one swatch.
        columnCount = Math.max(columnCount, 1);
        this.columns = columnCount;

        for(int index = 0; index < childCount; ++index) {
            this.getChildAt(index).measure(MeasureSpec.makeMeasureSpec(this.swatchSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(DisplayDimens.scaleIfNotMdpi(this.swatchSize), MeasureSpec.EXACTLY));
        }

        // Example: 12 swatches in 5 columns give 3 rows, so height = 34*3 + 6*3 + 6 = 126, the
        // last 6 being the top margin.
        double rows = Math.ceil((double)childCount / (double)columnCount);
        int totalHeight = (int)((double)this.swatchSize * rows) + (int)((double)padding * rows) + padding;
        this.setMeasuredDimension(resolveSize(measuredWidth, width), resolveSize(totalHeight, height));
    }

    /**
     * Clears any current mark, then marks the first swatch whose colour equals color; with no
     * match the picker ends with nothing selected. Unlike onClick, this does not recolour the
     * host's icon.
     */
    public void setSelectedColor(int color) {
        if (this.selectedSwatch != null) {
            this.selectedSwatch.setImageDrawable(null);
            this.selectedSwatch = null;
        }

        int childCount = this.getChildCount();

        for(int index = 0; index < childCount; ++index) {
            ColorSwatch swatch = (ColorSwatch)this.getChildAt(index);
            if (swatch.color == color) {
                this.selectedSwatch = swatch;
                swatch.setSelected(true);
                break;
            }
        }

    }
}
