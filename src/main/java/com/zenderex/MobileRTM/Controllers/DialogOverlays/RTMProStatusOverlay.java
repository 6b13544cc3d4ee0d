/*
 * Confirms a Pro upgrade or renewal. The mode picks the title and message, which are shown white
 * on a blue header. The body holds a single OK button, an outlined button with flag 8. That button
 * uses dismissClickListener, the same listener the base class puts on the close button, so both
 * close the card the same way.
 */
package com.zenderex.MobileRTM.Controllers.DialogOverlays;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenderex.MobileRTM.Controllers.Overlays.RTMAwesomeOverlay;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

public class RTMProStatusOverlay extends RTMAwesomeOverlay {
    public final int mode;

    public RTMProStatusOverlay(Context context, RTMColumnActivity columnActivity, int mode) {
        super(context, columnActivity);
        this.mode = mode;
    }

    @Override
    public final void populateLayout(LinearLayout header, LinearLayout body) {
        int titleResId;
        int descriptionResId;
        int headerColor = 0xFF0060BF;

        // Only mode 1 shows the upgrade text; every other value shows the renewal text.
        if (mode == 1) {
            titleResId = R.string.INTERFACE_PRO_UPGRADED_DIALOG_TITLE;
            descriptionResId = R.string.INTERFACE_PRO_UPGRADED_DIALOG_MESSAGE_1;
        } else {
            titleResId = R.string.INTERFACE_PRO_RENEWED_DIALOG_TITLE;
            descriptionResId = R.string.INTERFACE_PRO_RENEWED_DIALOG_MESSAGE_1;
        }

        header.setBackgroundColor(headerColor);
        body.setBackgroundColor(0xFFFFFFFF);

        String title = RTMApplication.instance.getString(titleResId);
        String description = context.getString(descriptionResId);

        TextView titleView = createTitleText(title);
        header.addView(titleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView descriptionView = createBodyText(description);
        header.addView(descriptionView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Flag 8 gives the taller outlined style, with a minimum height of 39 scaled pixels.
        LinearLayout button = createButtonRes(0, R.string.INTERFACE_PRO_RENEWED_UPGRADED_OK_BUTTON, 8, dismissClickListener);
        body.addView(button);
    }
}
