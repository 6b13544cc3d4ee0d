/*
 * Builds the app rating dialog: a blue header with a title and a two-part thank-you message, and a
 * white body with three icon buttons for rate, never ask again, and remind later. The buttons are
 * stacked with 9dp spacers between them. Each button gets a RatingOverlayClickListener that
 * carries its own index. submitChoice packs the three booleans into a map and hands it to the
 * delegate through notifyDelegate. The base hasButton returns false for this class, so the
 * container's close button is hidden and the three choices are the only buttons on the card.
 */
package com.zenderex.MobileRTM.Controllers.DialogOverlays;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.listeners.RatingOverlayClickListener;
import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;

import com.zenderex.MobileRTM.Controllers.Overlays.RTMAwesomeOverlay;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

public class RTMAppRatingOverlay extends RTMAwesomeOverlay {

    public static final int DEFAULT_VALUE = 0;

    public RTMAppRatingOverlay(Context context, RTMColumnActivity delegate) {
        super(context, delegate);
        // RTMColumnActivity.onResult reads the rating choice under this flag.
        stateFlag = 9494;
    }

    @Override
    public final void populateLayout(LinearLayout header, LinearLayout body) {
        header.setBackgroundColor(0xFF0060BF);
        body.setBackgroundColor(0xFFFFFFFF);

        String strTitle = RTMApplication.instance.getString(R.string.RATE_ENJOY_1);
        // The message is two strings combined through the positional separator format resource, so
        // the translation controls their order and joining text.
        String strMessage = String.format(RTMApplication.instance.getString(R.string.FORMAT_POSITIONAL_SEPARATOR), RTMApplication.instance.getString(R.string.RATE_APPRECIATE_1), RTMApplication.instance.getString(R.string.RATE_THANKS_1));

        TextView titleLabel = createTitleText(strTitle);
        header.addView(titleLabel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView messageLabel = createBodyText(strMessage);
        // The message goes into the header, not the body, so it sits under the title on the blue
        // background; createBodyText gives it white text for that reason.
        header.addView(messageLabel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The index is what tells the three listeners apart; they are attached below in the order
        // yes, not again, remind later.
        RatingOverlayClickListener rateListener = new RatingOverlayClickListener(this, 0);
        RatingOverlayClickListener deniedListener = new RatingOverlayClickListener(this, 1);
        RatingOverlayClickListener remindListener = new RatingOverlayClickListener(this, 2);
        // Flag 4 picks the outlined style, with a minimum height of 37 scaled pixels.
        LinearLayout button = createButtonRes(R.drawable.ic_ratings_tick, R.string.RATE_BUTTON_YES, 4, rateListener);
        body.addView(button);
        View spacer = new View(context);
        body.addView(spacer, ViewGroup.LayoutParams.MATCH_PARENT, DisplayDimens.dp9);
        button = createButtonRes(R.drawable.ic_ratings_cross, R.string.RATE_BUTTON_NOT_AGAIN, 4, deniedListener);
        body.addView(button);
        spacer = new View(context);
        body.addView(spacer, ViewGroup.LayoutParams.MATCH_PARENT, DisplayDimens.dp9);
        button = createButtonRes(R.drawable.ic_ratings_snooze, R.string.RATE_BUTTON_REMIND_LATER, 4, remindListener);
        body.addView(button);
    }

    public final void submitChoice(boolean rate, boolean deny, boolean remind) {
        // A deny choice is sent under the key "dont". The keys must match whatever the delegate
        // reads from this map.
        notifyDelegate(AppUtils.mapOf("remind", remind, "rate", rate, "dont", deny), true);
    }
}
