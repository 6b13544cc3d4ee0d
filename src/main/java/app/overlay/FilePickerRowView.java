/*
 * Builds a file picker row: an icon on the left and a column holding a one-line name and a
 * one-line detail text. createChildViews creates the views that layoutChildren then attaches, so
 * it must run first. reset applies the theme text colors and is called again after binding.
 * setDetailText shows the detail line when text is given; otherwise it hides that line and pads
 * the name down by dp10.
 */
package app.overlay;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenderex.MobileRTM.Views.RTMNetworkImageView;

import app.list.EditCellView;
import app.list.PriorityTextView;
import app.qualedex.DisplayDimens;
import app.theme2.ThemeManager;
import app.rtm.ThemeColor;

public final class FilePickerRowView extends EditCellView {
    public LinearLayout textColumn;

    public FilePickerRowView(Context context) {
        super(context);
    }

    // Layout child views
    @Override
    public final void layoutChildren() {
        this.addView(
                this.avatarView,

                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);

        this.textColumn.addView(
                this.primaryTextView,
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        this.textColumn.addView(
                this.detailTextView,
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        addView(
                this.textColumn,

                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
    }

    // Create child views
    @Override
    public final void createChildViews() {
        ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER;

        Context context = this.context;

        this.avatarView = new RTMNetworkImageView(context, scaleType);

        // Left padding uses taskNameMargin, and the icon stays GONE until something makes it
        // visible.
        this.avatarView.setPadding(
                DisplayDimens.taskNameMargin,
                0,
                0,
                0
        );

        this.avatarView.setVisibility(View.GONE);

        this.textColumn = new LinearLayout(context);
        this.textColumn.setOrientation(LinearLayout.VERTICAL);

        this.textColumn.setPadding(
                DisplayDimens.taskNameMargin,
                DisplayDimens.dp7,
                0,
                DisplayDimens.dp5
        );

        this.primaryTextView = new PriorityTextView(context);

        this.primaryTextView.setPadding(
                0,
                0,
                0,
                0
        );

        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the name's text size is the pixel value
        // DisplayDimens.editCellHeight; the detail text below uses actionCellHeight the same way.
        this.primaryTextView.setTextSize(
                0,
                DisplayDimens.editCellHeight
        );

        this.primaryTextView.setSingleLine();
        this.primaryTextView.setEllipsize(TextUtils.TruncateAt.END);

        this.detailTextView = new TextView(context);

        this.detailTextView.setPadding(
                0,
                0,
                0,
                0
        );

        this.detailTextView.setTextSize(
                0,
                DisplayDimens.actionCellHeight
        );

        this.detailTextView.setSingleLine();

        // Applies the theme colors only once both text views exist, because reset dereferences
        // both.
        this.reset();
    }

    @Override
    public final void reset() {
        this.primaryTextView.setTextColor(
                ThemeManager.colorFor(ThemeColor.editCellTextColor)
        );

        this.detailTextView.setTextColor(
                ThemeManager.colorFor(ThemeColor.editCellValueColor)
        );
    }

    @Override
    public final void setAvatarViaURL(String url) {
        super.setAvatarViaURL(url);

        // Clears any padding on the name after the superclass loads the icon from the URL.
        this.primaryTextView.setPadding(
                0,
                0,
                0,
                0
        );
    }

    @Override
    public final void setDetailText(String detailText) {
        super.setDetailText(detailText);

        // With detail text the two lines stack with no extra spacing; without it the name alone
        // gets dp10 top padding. requestLayout and invalidate follow because both padding and
        // visibility changed.
        if (detailText != null) {
            this.primaryTextView.setPadding(
                    0,
                    0,
                    0,
                    0
            );

            this.detailTextView.setVisibility(View.VISIBLE);
        } else {
            this.primaryTextView.setPadding(
                    0,
                    DisplayDimens.dp10,
                    0,
                    0
            );

            this.detailTextView.setVisibility(View.GONE);
        }

        this.requestLayout();
        this.invalidate();
    }
}
