/*
 * Confirms and performs a sign-out: the button on the custom layout shows a confirmation dialog,
 * and confirming resets the app and closes this screen.
 */
package com.zenderex.MobileRTM.Settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zenderex.MobileRTM.R;

public class RTMSettingsReset extends RTMPreferenceActivity implements DialogInterface.OnClickListener, View.OnClickListener {
    @Override
    public final int getLayoutId() {
        return R.layout.settings_reset_activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int n) {
        // -1 is DialogInterface.BUTTON_POSITIVE; the negative Cancel button also lands here, but
        // with -2, so it only dismisses the dialog.
        if (n == -1) {
            application.resetApp();
            this.finish();
        }
    }

    @Override
    public void onClick(View view) {
        this.showDialog(DIALOG_SIGN_OUT);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        usesCustomLayout = true;
        super.onCreate(bundle);
        // Without the button there is no way to trigger the reset, so the activity finishes.
        Button button = (Button) this.findViewById(R.id.multi_action_single);
        if (button != null) {
            button.setOnClickListener(this);
            return;
        }
        this.finish();
    }

    /**
     * The id is ignored; this activity only ever requests DIALOG_SIGN_OUT.
     */
    @Override
    public Dialog onCreateDialog(int n) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.SETTINGS_SIGN_OUT_LONG);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // The warning text receives the device model name via Build.MODEL.
        builder.setMessage(String.format(this.getString(R.string.SETTINGS_SIGN_OUT_WARNING), Build.MODEL));
        builder.setPositiveButton(R.string.SETTINGS_SIGN_OUT_SHORT, this);
        builder.setNegativeButton(R.string.GENERAL_CANCEL, this);
        return builder.create();
    }
}
