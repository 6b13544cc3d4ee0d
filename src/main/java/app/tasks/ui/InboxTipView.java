/*
 * Builds a fixed tip card: a vertical LinearLayout holding the inbox tip text and, below it, a
 * bold "got it" label that acts as a button. Both texts use the same pixel size scaled by
 * DisplayDimens. The click goes to the TaskListColumn passed in, which can tell this button apart
 * by its id.
 */
package app.tasks.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import app.qualedex.DisplayDimens;
import app.filter.BaseFilter;
import app.ui.TaskListColumn;

/**
 * Inbox tip card: the tip text and a "got it" button below it.
 */
public final class InboxTipView extends LinearLayout {

    public String tipMessage;
    public final TextView tipText;

    public InboxTipView(Context context, TaskListColumn tipButtonCallback) {
        super(context);

        setOrientation(VERTICAL);

        final int textSize = DisplayDimens.scaleIfNotMdpi(14);

        // Right gravity pushes the wrap-content button to the right edge, while the tip text fills
        // the full width and is unaffected.
        setGravity(Gravity.RIGHT);
        setBackgroundColor(0xFFC2DCF3);

        tipText = new TextView(context);
        tipText.setTextColor(0xFF000000);
        tipText.setTextSize(/* pixel size */TypedValue.COMPLEX_UNIT_PX, textSize);
        tipText.setText(BaseFilter.toStyledText(RTMApplication.instance.getString(R.string.LIST_TIP_INBOX)));
        // Bottom padding is zero because the button below adds its own top and bottom padding.
        tipText.setPadding(DisplayDimens.scaleIfNotMdpi(15),
                DisplayDimens.scaleIfNotMdpi(15),
                DisplayDimens.scaleIfNotMdpi(15),
                0);

        TextView gotItButton = new TextView(context);
        gotItButton.setBackgroundResource(R.drawable.aa_topbar_text_button);
        gotItButton.setPadding(DisplayDimens.dp5,
                DisplayDimens.dp5,
                DisplayDimens.scaleIfNotMdpi(15),
                DisplayDimens.dp10);
        gotItButton.setTypeface(Typeface.DEFAULT_BOLD);
        gotItButton.setText(RTMApplication.instance.getString(R.string.GENERAL_GOT_IT).toUpperCase());
        gotItButton.setTextSize(/* pixel size */TypedValue.COMPLEX_UNIT_PX, textSize);
        gotItButton.setTextColor(0xFF0060BF);
        gotItButton.setId(R.id.rtm_got_it_button);
        // The listener receives the button view itself, whose id is rtm_got_it_button.
        gotItButton.setOnClickListener(tipButtonCallback);

        addView(tipText, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(gotItButton, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
}
