/*
 * Shows an alert dialog whose texts are picked by type in the constructor: type 6 asks for a pro
 * upgrade, and type 7 warns about signing out, inserting the device model into the message. The
 * positive button goes to DialogClickListener kind 0, which calls callback.select(type). The
 * neutral button uses NoopClickListener and only closes the dialog. When recreated, the fragment
 * has no callback and keeps itself from showing.
 */
package app.settings;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import app.settings2.BaseSettings;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

public final class MessageDialogFragment extends AppCompatDialogFragment {
    public final int type;
    public final BaseSettings callback;
    public int titleRes = 0;
    public int messageRes = 0;
    public String message = null;
    public int cancelRes = 0;
    public int actionRes = 0;

    /** The fragment manager recreates a shown dialog through this, without its type or callback. */
    public MessageDialogFragment() {
        this(0, null);
    }

    public MessageDialogFragment(int type, BaseSettings callback) {
        this.type = type;
        this.callback = callback;
        // Any type other than 6 or 7 leaves every text field at its initial value of 0 or null.
        if (type == 6) {
            this.titleRes = R.string.SETTINGS_PRO_REQUIRED_TITLE;
            this.messageRes = R.string.WIDGET_PRO_NEEDED;
            this.cancelRes = R.string.GENERAL_CANCEL;
            this.actionRes = R.string.PRO_LEARN_MORE;
        } else if (type == 7) {
            this.titleRes = R.string.SETTINGS_SIGN_OUT_LONG;
            // Formats the warning with Build.MODEL, the device's model name, as its argument.
            this.message = String.format(RTMApplication.instance.getString(R.string.SETTINGS_SIGN_OUT_WARNING), Build.MODEL);
            this.cancelRes = R.string.GENERAL_CANCEL;
            this.actionRes = R.string.SETTINGS_SIGN_OUT_SHORT;
        }
    }

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        // Recreated, it has no texts to show, so it stays closed.
        if (this.callback == null) this.setShowsDialog(false);
    }

    @Override
    public final Dialog onCreateDialog(Bundle state) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this.getActivity());
        dialog.setTitle(this.titleRes);
        // A formatted message string takes priority over messageRes.
        if (this.message != null) {
            dialog.setMessage(this.message);
        } else {
            dialog.setMessage(this.messageRes);
        }
        // The positive button shows the action text and reports the choice to callback; the
        // neutral button shows the cancel text.
        DialogClickListener ok = new DialogClickListener(0, this);
        dialog.setPositiveButton(this.actionRes, ok);
        NoopClickListener cancel = new NoopClickListener(this);
        dialog.setNeutralButton(this.cancelRes, cancel);
        return dialog.create();
    }
}
