/*
 * Builds the contact-us dialog: a blue header with a title, and a white body with three text-only
 * buttons for asking a question, making a suggestion, and reporting a bug. Each button has an
 * EmailOverlayClickListener carrying index 0, 1 or 2. submitChoice turns the three flags into a
 * map keyed "question", "suggestion" and "bug" and passes it to notifyDelegate. The
 * HelpFormController given to the constructor is the callback that receives that map.
 */
package com.zenderex.MobileRTM.Controllers.DialogOverlays;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.listeners.EmailOverlayClickListener;
import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.ui.HelpFormController;

import com.zenderex.MobileRTM.Controllers.Overlays.RTMAwesomeOverlay;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

public class RTMEmailOverlay extends RTMAwesomeOverlay {

    public static final int DEFAULT_VALUE = 0;

    public RTMEmailOverlay(Context context, HelpFormController helpFormController) {
        super(context, helpFormController);
    }

    /**
     * Returning false makes createContentView hide the close button instead of wiring it to
     * dismiss, so the card offers only its three choices.
     */
    @Override
    public final boolean hasButton() {
        return false;
    }

    @Override
    public final void populateLayout(LinearLayout header, LinearLayout body) {
        header.setBackgroundColor(0xFF0060BF);

        body.setBackgroundColor(0xFFFFFFFF);

        String strTitle = RTMApplication.instance.getString(R.string.CONTACT_US_DIALOG_TITLE);
        TextView titleLabel = createTitleText(strTitle);
        header.addView(titleLabel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        EmailOverlayClickListener questionListener = new EmailOverlayClickListener(this, 0);
        EmailOverlayClickListener suggestionListener = new EmailOverlayClickListener(this, 1);
        EmailOverlayClickListener bugListener = new EmailOverlayClickListener(this, 2);

        // A drawable id of 0 means no icon is added, and the text gets no extra side padding.
        LinearLayout button = createButtonRes(0, R.string.CONTACT_US_DIALOG_HAVE_QUESTION, 4, questionListener);
        body.addView(button);
        View spacer = new View(context);
        body.addView(spacer, ViewGroup.LayoutParams.MATCH_PARENT, DisplayDimens.dp9);
        button = createButtonRes(0, R.string.CONTACT_US_DIALOG_HAVE_SUGGESTION, 4, suggestionListener);
        body.addView(button);
        spacer = new View(context);
        body.addView(spacer, ViewGroup.LayoutParams.MATCH_PARENT, DisplayDimens.dp9);
        button = createButtonRes(0, R.string.CONTACT_US_DIALOG_REPORT_BUG, 4, bugListener);
        body.addView(button);
    }

    /**
     * The parameter order must match what EmailOverlayClickListener passes for indexes 0, 1 and 2.
     */
    public final void submitChoice(boolean question, boolean suggestion, boolean bug) {
        notifyDelegate(AppUtils.mapOf("question", question, "suggestion", suggestion, "bug", bug), true);
    }
}
