/*
 * Shows a reminder about the Pro subscription in one of three modes. Mode 1 means it ends today,
 * mode 2 means it ends soon, and mode 3 means it has expired. The mode picks the title, the
 * description and the header colour; the expired case uses a red header. For the ends-soon case,
 * the end date is read from the "account.pro_until" preference and formatted, with an English day
 * suffix added when englishRepeatText is set. The body always holds a grey note, a spacer, and one
 * renew button that sends an empty map to the delegate without dismissing.
 */
package com.zenderex.MobileRTM.Controllers.DialogOverlays;

import app.filter.BaseFilter;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.qualedex.DisplayDimens;
import app.qualedex.FontManager;

import com.zenderex.MobileRTM.Controllers.Overlays.RTMAwesomeOverlay;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import time.Timestamp;

import java.util.HashMap;

public class RTMProRenewOverlay extends RTMAwesomeOverlay {

    public static final int DEFAULT_VALUE = 0;
    /**
     * Only 1, 2 and 3 are handled; any other value keeps the defaults below.
     */
    public final int mode;

    public RTMProRenewOverlay(Context context, RTMColumnActivity delegate, int mode) {
        super(context, delegate);
        this.mode = mode;
    }

    @Override
    public final void populateLayout(LinearLayout header, LinearLayout body) {
        String dateText;
        // These defaults stand for any mode outside 1–3: an empty description, the ends-soon title
        // and a blue header.
        String description = "";
        CharSequence descriptionText = description;
        int titleResId = R.string.INTERFACE_EXPIRATION_REMINDER_DIALOG_PRO_SOON_TITLE;
        int headerColor = 0xFF0060BF;

        if (this.mode == 1) {
            // The today description is a format string filled with the separate "today" string,
            // then styled by BaseFilter.toStyledText.
            description = String.format(this.context.getString(R.string.INTERFACE_EXPIRATION_REMINDER_DIALOG_PRO_TODAY_DESCRIPTION_START_1), this.context.getString(R.string.INTERFACE_EXPIRATION_REMINDER_DIALOG_PRO_TODAY));
            descriptionText = BaseFilter.toStyledText(description);
            titleResId = R.string.INTERFACE_EXPIRATION_REMINDER_DIALOG_PRO_TODAY_TITLE;
        } else if (this.mode == 2) {
            description = context.getString(R.string.INTERFACE_EXPIRATION_REMINDER_DIALOG_PRO_SOON_DESCRIPTION_START_1);
            // The preference holds a count of seconds, possibly with a fraction. It is parsed as a
            // double, cut down to a long and multiplied by 1000 to get milliseconds; for example
            // "86400.7" gives 86400, then 86400000 ms.
            Timestamp timestamp = new Timestamp(Double.valueOf(Double.parseDouble(RTMApplication.instance.getPreference(null, "account.pro_until").toString())).longValue() * 1000L);
            // Android's DateFormat renders the date with the FORMAT_PRO_ENDING pattern, and the
            // result fills the description's placeholder.
            String dateString = DateFormat.format(context.getString(R.string.FORMAT_PRO_ENDING), timestamp.toDate()).toString();
            description = String.format(description, dateString);

            if (RTMApplication.englishRepeatText) {
                // English ordinal suffix for the day of the month
                int dayOfMonth = timestamp.getDayOfMonth();
                String suffix = "th";
                // Days 11, 12 and 13 keep "th". Any other day takes its suffix from the last
                // digit: 22 % 10 = 2 gives "nd", 31 gives "st", 12 stays "th", and 25 falls
                // through the switch to "th".
                if (dayOfMonth < 11 || dayOfMonth > 13) {
                    switch (dayOfMonth % 10) {
                        case 1:
                            suffix = "st";
                            break;
                        case 2:
                            suffix = "nd";
                            break;
                        case 3:
                            suffix = "rd";
                            break;
                    }
                }

                // The suffix is added only when the description splits on commas into exactly
                // three pieces. It is appended to the end of the second piece, and the pieces are
                // joined again with ", ". With any other count, the description is left without a
                // suffix.
                String[] dateParts = description.split(",");
                if (dateParts.length == 3) {
                    description = dateParts[0] + ", " + dateParts[1] + suffix + ", " + dateParts[2];
                }
            }
            descriptionText = BaseFilter.toStyledText(description);
            titleResId = R.string.INTERFACE_EXPIRATION_REMINDER_DIALOG_PRO_SOON_TITLE;
        } else if (this.mode == 3) {
            // Mode 3 uses the string as it is, without passing it through toStyledText.
            descriptionText = context.getString(R.string.INTERFACE_EXPIRATION_REMINDER_DIALOG_PRO_EXPIRED_DESCRIPTION_START_1);
            titleResId = R.string.INTERFACE_EXPIRATION_REMINDER_DIALOG_PRO_EXPIRED_TITLE;
            headerColor = 0xFFDB4F32;
        }

        header.setBackgroundColor(headerColor);
        body.setBackgroundColor(0xFFFFFFFF);
        // dateText holds the title chosen by titleResId, not a date.
        dateText = RTMApplication.instance.getString(titleResId);
        header.addView(createTitleText(dateText), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // descriptionText is a CharSequence, so the styled text from toStyledText reaches the
        // label with its styling kept.
        header.addView(createBodyText(descriptionText), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // A non-null result without dismissal makes the delegate open the Go Pro screen.
        View.OnClickListener listener = view -> notifyDelegate(new HashMap<>(), false);

        // A grey note placed in the white body above the renew button.
        TextView textView = new TextView(this.context);
        textView.setText(R.string.INTERFACE_EXPIRATION_REMINDER_DIALOG_PRO_TODAY_DESCRIPTION_START_2);
        textView.setTextColor(0xFF777777);
        textView.setTypeface(FontManager.getLightTypeface());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // When englishRepeatText is set, the note uses a narrower 4dp side padding; otherwise it
        // uses the shared SIDE_PADDING.
        if (RTMApplication.englishRepeatText) {
            textView.setPadding(DisplayDimens.dp4, DisplayDimens.dp1, DisplayDimens.dp4, 0);
        } else {
            textView.setPadding(SIDE_PADDING, DisplayDimens.dp1, SIDE_PADDING, 0);
        }

        body.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 17-unit scaled gap separates the note from the button.
        body.addView(new View(this.context), ViewGroup.LayoutParams.MATCH_PARENT, DisplayDimens.scaleIfNotMdpi(17));
        // Flag 16 sets none of the bits 4, 8 or 128, so createButton gives the button the renew
        // background, white text and a minimum height of 41.
        body.addView(createButtonRes(0, R.string.GENERAL_PRO_RENEW_NOW, 16, listener));
    }
}
