/*
 * Provides the support overlay that uploads a copy of the device's data, with fixed title, button
 * and message texts. A click on upgradeButton first checks for a connected network: without one, a
 * network error dialog is shown and the click goes no further; with one, SupportOverlay's own
 * click handling runs. finishCheck hides the progress bar and button and hands off to showResult,
 * which writes either a success text or a failure text with the error appended to footerView.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.Settings.RTMSettingsSupportTools;

public final class SupportUploadAction extends SupportOverlay
{
    // ********************************************************************************
    // Construction

    public SupportUploadAction(RTMSettingsSupportTools parent, RTMSettingsSupportTools activity)
    {
        super(parent, activity);
    }

    // ********************************************************************************
    // SupportOverlay

    @Override
	public String getOverlayTitle()
    {
        return "Upload";
    }

    @Override
	public String getButtonText()
    {
        return "Upload";
    }

    @Override
	public String getMessage()
    {
    	return "If instructed by Remember The Milk support, please press the button below to upload a copy of the data on your device to Remember The Milk.\n\nOnce uploaded, please let Remember The Milk support know.";
    }

    @Override
	public void onClick(View v)
    {
        // Clicks on any other view are ignored here and never reach super.onClick.
        if (v == upgradeButton)
        {
            // First check if we have a data connection
            boolean noDataConnection = true;
            final ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileNetwork = null;
            // getActiveNetworkInfo can return null when no network is active, so both cm and its
            // result are checked before the state is read.
            if (cm != null)
                mobileNetwork = cm.getActiveNetworkInfo();
            if (cm != null && mobileNetwork != null)
            {
                // Only the CONNECTED state counts; a network that is still connecting or is
                // suspended still gets the error dialog.
                if (mobileNetwork.getState() == NetworkInfo.State.CONNECTED)
                    noDataConnection = false;
            }

            if (noDataConnection)
            {
                // Data connection is NOT available here - display the network error dialog
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle(R.string.SYNC_ERROR_NETWORK_ERROR_TITLE);
                dialog.setMessage(context.getString(R.string.SYNC_ERROR_NETWORK_ERROR));
                dialog.create().show();
            }
            else
            {
                // The overlay's own click handling runs only when a connected network was found.
                super.onClick(v);
            }
        }
    }

    // ********************************************************************************
    // SupportOverlay

    @Override
	public void finishCheck()
    {
        // ignoreKeyDown is set only around the progress update and is cleared right after it.
        RTMSettingsSupportTools.ignoreKeyDown = true;
        float uploaded = 0;
        progressBar.setProgress((int)(1.0f * uploaded / uploaded * 100f));
        progressBar.invalidate();
        RTMSettingsSupportTools.ignoreKeyDown = false;

        // The progress bar and button are hidden so that only the footer result remains;
        // showResult is then called with hasData false, so the failure text is shown.
        progressBar.setVisibility(View.GONE);
        upgradeButton.setVisibility(View.GONE);

        showResult(null, false);
    }

    @Override
	public void showResult(String error, boolean hasData)
    {
        // On failure the error text is appended after the support instructions.
        String message = hasData ? 
            "Yay! The upload was successfully received." :
            "Uh oh... something went wrong... Please try again in a little bit.\n\nIf the problem persists, please mention the following error to Remember The Milk support:\n\n" + error;

        // set the label text
        footerView.setText(message);
    }
}
