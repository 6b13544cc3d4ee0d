/*
 * Asks the user to connect a file service, named by serviceName as either "dropbox" or
 * "googledrive". The name picks the service's display name, the header illustration and the button
 * icon. It also fills the format strings for the title, the description (which uses the name
 * twice) and the button label. There is one centered, taller outlined button, which sends a map
 * holding {"provider": serviceName} to the delegate.
 */
package com.zenderex.MobileRTM.Controllers.Overlays;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashMap;

import app.overlay.OverlayResultCallback;

import com.zenderex.MobileRTM.R;

public class RTMConnectOverlay extends RTMAwesomeOverlay {

    public static final int DEFAULT_VALUE = 0;
    /**
     * Matched exactly against "dropbox" and "googledrive".
     */
    public final String serviceName;

    public RTMConnectOverlay(Context context, OverlayResultCallback callback, String serviceName) {
        super(context, callback);
        this.serviceName = serviceName;
    }

    @Override
    public final void populateLayout(LinearLayout header, LinearLayout body) {
        String titleFormat = this.context.getString(R.string.INTERFACE_CONNECT_FILE_SERVICE_TITLE);
        String descriptionFormat = this.context.getString(R.string.INTERFACE_CONNECT_FILE_SERVICE_DESCRIPTION);
        String okButtonFormat = this.context.getString(R.string.INTERFACE_CONNECT_FILE_SERVICE_OK);

        // Any serviceName other than the two handled ones leaves these values as they are: a null
        // name, which String.format prints as the text "null", and resource ids of 0.
        String serviceFullName = null;
        int illustrationResId = 0;
        int iconResId = 0;

        if (serviceName.equals("dropbox")) {
            serviceFullName = context.getString(R.string.INTERFACE_ATTACHMENTS_DROPBOX);
            illustrationResId = R.drawable.dialog_dropbox;
            iconResId = R.drawable.ico_dropbox;
        } else if (serviceName.equals("googledrive")) {
            serviceFullName = context.getString(R.string.INTERFACE_ATTACHMENTS_GOOGLE_DRIVE);
            illustrationResId = R.drawable.dialog_googledrive;
            iconResId = R.drawable.ico_googledrive;
        }

        String title = String.format(titleFormat, serviceFullName);
        String description = String.format(descriptionFormat, serviceFullName, serviceFullName);
        String okButtonText = String.format(okButtonFormat, serviceFullName);

        // When this runs from createContentView, awesomeView has already been assigned, so the
        // illustration can be set. The checks keep other callers from touching views that do not
        // exist yet.
        if (awesomeView != null) {
            ImageView illustrationView = awesomeView.illustrationView;
            if (illustrationView != null) {
                illustrationView.setImageResource(illustrationResId);
            }
        }

        header.setBackgroundColor(0xFF0060BF);
        body.setBackgroundColor(0xFFFFFFFF);

        // 128 | 8 gives centered text on the taller outlined button.
        // The delegate learns which service to connect.
        LinearLayout button = createButton(iconResId, okButtonText, 128 | 8, view -> {
            HashMap<String, Object> result = new HashMap<>();
            result.put("provider", serviceName);
            // The same service string that chose the text and icons is what the delegate receives
            // under "provider".
            notifyDelegate(result, true);
        });

        // The button is built first but placed last, into the body, below the header's title and
        // description.
        header.addView(createTitleText(title), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        header.addView(createBodyText(description), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        body.addView(button);
    }
}
