package app.views;

import android.app.Activity;
import android.content.IntentSender;
import android.widget.EditText;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.zenderex.MobileRTM.Activities.RTMLoginFormActivity;
import com.zenderex.MobileRTM.R;

import app.qualedex.AppUtils;

/**
 * Answer to the login form's saved-credential request. A credential fills the form and logs in;
 * several saved ones open the picker, whose choice comes back to the form's onActivityResult as
 * request 123; with none the username field gets the focus.
 */
public final class CredentialResultCallback implements ResultCallback<CredentialRequestResult> {
	public final Activity activity;
	public final RTMLoginFormActivity form;

	public CredentialResultCallback(Activity activity, RTMLoginFormActivity form) {
		this.activity = activity;
		this.form = form;
	}

	@Override
	public void onResult(CredentialRequestResult result) {
		Status status = result.getStatus();
		if (status.isSuccess()) {
			Credential cred = result.getCredential();
			((EditText) form.findViewById(R.id.username_field)).setText(cred.getId());
			((EditText) form.findViewById(R.id.password_field)).setText(cred.getPassword());
			form.attemptLogin();
		} else if (status.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
			try {
				status.startResolutionForResult(activity, 123);
			} catch (IntentSender.SendIntentException e) {
				AppUtils.logException("RTMLoginActivity", "credential picker failed", e);
				form.scheduleCredentialRequest();
			}
		} else {
			form.findViewById(R.id.username_field).requestFocus();
		}
	}
}
