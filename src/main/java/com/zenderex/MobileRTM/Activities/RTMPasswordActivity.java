/*
 * Collects a password on the login form, stores it in app preferences and starts a sync. The
 * outcome arrives through onLoginSucceeded or onSyncFailed. On success, the progress dialog shown
 * by attemptLogin is dismissed and the column screen opens, optionally carrying a Credential built
 * from the stored username and this password. Tasks, widgets and geofences are then refreshed.
 * While alive, the activity publishes itself to the application object through a weak reference
 * that onContentCreate sets and onDestroy clears.
 */
package com.zenderex.MobileRTM.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.google.android.gms.auth.api.credentials.Credential;
import com.zenderex.MobileRTM.AppWidget.RTMAppWidgetListProvider;
import com.zenderex.MobileRTM.AppWidget.RTMWidget1by1;
import com.zenderex.MobileRTM.AppWidget.RTMWidget4by1;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Receivers.RTMSyncReceiver;

import app.events.AnalyticsTracker;

import app.qualedex.AppUtils;

import java.lang.ref.WeakReference;

import app.sync.GeofenceManager;

public class RTMPasswordActivity extends RTMLoginFormActivity
{
    // password entered in the login form
    public String password2 = null;
            
    //================================================================================================
    @Override
	public final void onLinkClicked()
    //================================================================================================
	// Forgot password button
	{
        // Any exception from launching the view intent, for example when no app can handle it, is
        // swallowed so the user simply stays on the form.
        try {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.tasklist.example/login/access.rtm?ip=1"));
            startActivity(webIntent);

        } catch (Exception e) {
            // Nothing to do
        }
	}
	
    //================================================================================================
    @Override
	public final int getForgotLinkText()
    //================================================================================================
	{
		// String resource used as the label of the link whose click onLinkClicked handles.
		return R.string.LOGIN_FORGOT_PASSWORD;
	}
	
    //================================================================================================
    @Override
	public final void attemptLogin()
    //================================================================================================
	{
		// Get the password from the EditText field
		password2 = "";

		// If the layout has no password_field, password2 stays empty and the attempt is rejected
		// as having no password.
		EditText passwordEditText = (EditText) this.findViewById( R.id.password_field );

		if ( passwordEditText != null )
			password2 = passwordEditText.getText().toString();

		// Only an exactly empty string counts as missing, so a password made of spaces still
		// passes.
		hasPassword = !password2.equals( "" );
		
		if (!hasPassword) {
			// No sync is started for an empty password; the generic notice dialog is shown
			// instead.
			showRTMDialog( R.id.alert_generic_notice );
			
		} else {
			// Indeterminate, non-cancelable dialog, so the user cannot back out of it;
			// onLoginSucceeded is what dismisses it.
			progressDialog = ProgressDialog.show( this, null, getString( R.string.PROMPT_LOGIN_VERIFY ), true, false );

			// store the entered password
			app.putPreference( null, "auth.password" );
			app.putPreference( null, "auth.enc_pwd" );
			// Both keys were nulled just above, so after this line the only stored password is the
			// one just entered, with no earlier encrypted form left beside it.
			app.putPreference( password2, "auth.password" );
			
			// Starts the sync that uses the newly stored password; nothing else in this method
			// waits on its result.
			RTMSyncReceiver.startSync();
		}
	}

    //================================================================================================
    @Override
	public final void onCreate( Bundle savedInstanceState )
    //================================================================================================
	{
		super.onCreate( savedInstanceState );

		// Set after super.onCreate; this screen only reads the password field, so the username
		// requirement is treated as already met.
		hasUsername = true;
	}
			
    //================================================================================================
    @Override
	public final void onContentCreate( Bundle savedInstanceState, LayoutInflater inflater )
    //================================================================================================
	{
		super.onContentCreate( savedInstanceState, inflater );
		
    	// Any earlier registered instance is released before this one replaces it; the weak
    	// reference lets application code reach this activity without keeping it alive.
    	if ( app.activityRef2 != null )
    		app.activityRef2.clear();
		
		app.activityRef2 = new WeakReference<>( this );
	}
    //================================================================================================
	@Override
	public final void onLoginSucceeded( boolean canCreateAccount )
	//================================================================================================
	{
		// progressDialog is only created in attemptLogin, so this path expects a login attempt to
		// have been made first.
		progressDialog.dismiss();
		
		Intent rtmIntent = new Intent( app, RTMColumnActivity.class );
	                    	
        // The username comes from preferences rather than from this form, which only collects the
        // password.
        String username = (String) app.getPreference( null, "auth.username" );
        
        // Pass the new credential on so it can be saved
        if ( AppUtils.hasNotesFeature && (username != null) && (password2 != null) ) {
	        // A Credential is built only when the notes feature flag is on and both username and
	        // password are non-null; otherwise the intent carries no credential extra.
	        Credential credential = new Credential.Builder( username )                        
	    				.setPassword( password2 )
	    				.build();
	        
	        rtmIntent.putExtra( "sNewCredential", credential );
        }
		
		startActivity( rtmIntent );

		// RESULT_OK tells whichever activity started this one that login completed.
		setResult( RESULT_OK );

        RTMApplication.logEvent( null, "AppKillWelcomeActivity" );
    	
		// finish only schedules the close, so the broadcast, widget refresh and geofence
		// registration below still run in this call.
		this.finish();

        AnalyticsTracker.broadcast("com.zenderex.MobileRTM.UPDATE_INTENTS", new Object[]{"tasks", Boolean.TRUE});

        // refresh the widgets
        RTMAppWidgetListProvider.updateAllWidgets(this,null);
        RTMWidget1by1.updateAllWidgets(this,null);
        RTMWidget4by1.sendUpdate(this,null);
        GeofenceManager.registerGeofencesIfEnabled();
	}

    //================================================================================================
    @Override
	public final void onSyncFailed( int nSyncError )
    //================================================================================================
	{
    	// Error code 1017 is handled as a successful login; every other code goes to the base
    	// handling and wipes the stored password.
    	if ( nSyncError == 1017 )
    		onLoginSucceeded( false );
		else
		{
			super.onSyncFailed( nSyncError );
	    	
			// Both password keys are cleared so a password that failed is not left stored.
			app.putPreference( null, "auth.password" );
			app.putPreference( null, "auth.enc_pwd" );
		}
	}

    //================================================================================================
    @Override
	public final void onDestroy()
    //================================================================================================
	{
    	// Clears and drops the application's reference to this activity before the base teardown
    	// runs.
    	if ( app.activityRef2 != null )
    		app.activityRef2.clear();
    	
    	app.activityRef2 = null;

		super.onDestroy();
	}
}
// END OF FILE
