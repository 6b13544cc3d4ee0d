/*
 * Collects a username and password and sends them to RTMSyncReceiver as a sync-start broadcast.
 * The outcome arrives as an AppSyncDidLogin or AppSyncDidFail notification, which onNotification
 * passes to onLoginSucceeded or onSyncFailed. setupContentView builds the action bar and an empty
 * controls container, which onContentCreate then fills with fields. When the notes feature is on
 * and this is not the password-only subclass, a Google API client connects on each start and
 * requests a saved login. A returned credential fills the fields and submits them. progressDialog,
 * credentialRequestPending and firstResume coordinate these steps across lifecycle callbacks.
 */
package com.zenderex.MobileRTM.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import app.qualedex.SharedExecutors;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.ViewCompat;

import app.settings.DeferredAction;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.Linkify.Linkifier;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Receivers.RTMSyncReceiver;
import com.zenderex.MobileRTM.Views.Layout.RTMLinearLayout;

import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;

import app.vellera.ActionBarView;
import app.vellera.ToolbarActionListener;

import app.ui.FormEditText;
import app.views.CredentialResultCallback;

import app.rtm.ThemeColor;

import app.theme2.ThemeManager;

import text.StringUtils;

import layout.InsetsAwareChild;

import links.LinkClickListener;

public class RTMLoginFormActivity extends RTMActivity
	implements View.OnClickListener, TextView.OnEditorActionListener, ToolbarActionListener, LinkClickListener,
	GoogleApiClient.OnConnectionFailedListener,
	GoogleApiClient.ConnectionCallbacks
{
	public static final int INITIAL_CODE = 0;

	public LinearLayout controlsLayout;

	/**
	 * Set by attemptLogin and read by onPrepareDialog to choose which empty-field messages to
	 * show.
	 */
	public boolean hasUsername = false;
	public boolean hasPassword = false;
	public GoogleApiClient credentialsClient;
	/**
	 * True from the connect call in onStart until the client connects, suspends or fails, or the
	 * activity stops. onResume schedules a request only while this is false.
	 */
	public boolean credentialRequestPending = false;
	/**
	 * Set in onCreate and cleared by the first onResume, so onResume schedules the deferred
	 * credential request at most once per creation.
	 */
	public boolean firstResume = false;
	public final Handler handler2 = new Handler(Looper.getMainLooper());

	/**
	 * Filled by attemptLogin; onLoginSucceeded reuses these values to build the credential passed
	 * to the column screen.
	 */
	public String username = null;
	public String password = null;
	/**
	 * Shown by attemptLogin or after recreation, and dismissed on sync failure or destroy.
	 */
	public ProgressDialog progressDialog = null;

	@Override
	public final void registerEvents(SharedExecutors bus)
	{
		super.registerEvents(bus);

		// Pairs with unregisterEvents so onNotification receives the results of the broadcast sent
		// by attemptLogin.
		bus.addObserver(this, "AppSyncDidLogin");
		bus.addObserver(this, "AppSyncDidFail");
	}

	@Override
	public final void unregisterEvents(SharedExecutors bus)
	{
		super.unregisterEvents(bus);

		bus.removeObserver(this, "AppSyncDidLogin");
		bus.removeObserver(this, "AppSyncDidFail");
	}

	@Override
	public final void setupContentView()
	{
		RTMLinearLayout rootLayout = new RTMLinearLayout(this);
		// The root layout acts as its own window insets listener.
		ViewCompat.setOnApplyWindowInsetsListener(rootLayout, rootLayout);
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		setContentView(rootLayout);

		// -- create the header area for buttons --
		ActionBarView actionBar = new ActionBarView(this, 4, 29, 2);
		actionBar.setIsCardEmbed(false);
		actionBar.setTitle("");
		actionBar.hideTitleArrow();
		actionBar.setActionListener(this);

		// -- create the main content container --
		controlsLayout = new LinearLayout(this);
		controlsLayout.setId(R.id.controls);
		controlsLayout.setOrientation(LinearLayout.VERTICAL);
		controlsLayout.setBackgroundColor(ThemeManager.colorFor(ThemeColor.editFormBackground));

		// -- pack everything into root container --
		InsetsAwareChild actionBarChild = new InsetsAwareChild(this, actionBar,
			AppUtils.createFrameLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayDimens.itemPadding, null), Gravity.BOTTOM);
		rootLayout.addView(actionBarChild, actionBarChild.getEZLayoutParams());
		rootLayout.addView(controlsLayout, AppUtils.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f, null, false));
	}

	@Override
	public void onContentCreate(Bundle savedInstanceState, LayoutInflater inflater)
	{
		FormEditText cttv;
		View v;

		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// The password-only subclass gets no username field, so only the password row and the link
		// are added there.
		if (!(this instanceof RTMPasswordActivity))
		{
			// Add username field
			cttv = new FormEditText(this);
			cttv.setHint(R.string.LOGIN_USERNAME);
			cttv.setInputType(InputType.TYPE_CLASS_TEXT);
			cttv.setId(R.id.username_field);
			controlsLayout.addView(cttv, lparams);

			v = new View(this);
			v.setBackgroundColor(ThemeManager.colorFor(ThemeColor.editFormSeparator));
			controlsLayout.addView(v, -1, DisplayDimens.gridColumnScale);
		}

		// Add password field
		cttv = new FormEditText(this);
		cttv.setHint(R.string.LOGIN_PASSWORD);
		cttv.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		cttv.setId(R.id.password_field);
		// Only the password field reports editor actions, so finishing input there submits the
		// form.
		cttv.setOnEditorActionListener(this);
		controlsLayout.addView(cttv, lparams);

		v = new View(this);
		v.setBackgroundColor(ThemeManager.colorFor(ThemeColor.editFormSeparator));
		controlsLayout.addView(v, -1, DisplayDimens.gridColumnScale);

		TextView link = new TextView(this);
		link.setText(getForgotLinkText());
		link.setGravity(Gravity.CENTER);
		link.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		link.setLinkTextColor(0xFF0060BF);
		link.setPadding(DisplayDimens.dp4, DisplayDimens.dp5, DisplayDimens.dp4, 0);
		// Makes the forgot-password text clickable; a click arrives at onLinkClicked.
		Linkifier.addLinks(link, this);
		controlsLayout.addView(link, -1, -2);
	}

	public int getForgotLinkText()
	{
		return R.string.LOGIN_FORGOT_LINK;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		active = false;
		// The fullscreen flag is applied before super.onCreate runs.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

		if (DisplayDimens.sdkVersion >= 28)
		{
			// setSystemUiVisibility replaces all flags, so on API 28 and above the earlier
			// fullscreen flag is dropped and the layout extends under the system bars.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			);
		}

		firstResume = true;

		// The credential client is built only here, so every later credential step checks it for
		// null.
		if (AppUtils.hasNotesFeature && !(this instanceof RTMPasswordActivity))
		{
			credentialsClient = new GoogleApiClient.Builder(this)
				.addOnConnectionFailedListener(this)
				.addConnectionCallbacks(this)
				.addApi(Auth.CREDENTIALS_API)
				.build();
		}
	}

	// ***** START EVENT/DIALOG HANDLING METHODS *****
	@Override
	public final Dialog onCreateDialog(int id)
	{
		AlertDialog.Builder builder;
		if (id == R.id.alert_generic_notice)
		{
			// Display a generic message
			builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setTitle(R.string.ALERT_TITLE_LOGIN_FAILED);
			builder.setNeutralButton(getString(R.string.GENERAL_OK), null);
			// The message starts empty because onPrepareDialog rewrites it before each showing.
			builder.setMessage("");

			AlertDialog modalDlg = builder.create();
			return modalDlg;
		}

		return super.onCreateDialog(id);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (progressDialog != null) progressDialog.dismiss();
		progressDialog = null;
	}

	@Override
	public final void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		if (id == R.id.alert_generic_notice)
		{
			String prompt = "";
			// A missing username alone gives its message. Both missing give the username message,
			// a newline, then the password message. A missing password alone gives just the
			// password message.
			if (!hasUsername) prompt += getString(R.string.LOGIN_USERNAME_EMPTY);
			if (!hasPassword)
			{
				if (hasUsername) prompt = StringUtils.newBuilder(prompt).append(getString(R.string.LOGIN_PASSWORD_EMPTY)).toString();
				else prompt = new StringBuilder().append(prompt).append("\n").append(getString(R.string.LOGIN_PASSWORD_EMPTY)).toString();
			}

			((AlertDialog)dialog).setMessage(prompt);
		}
	}

	// ***** START ACTIVITY LIFECYCLE METHODS *****
	@Override
	public final void onStart()
	{
		super.onStart();
		if (credentialsClient != null)
		{
			// Marks a connect in flight so onResume does not also schedule a request; onConnected
			// sends the actual request.
			credentialRequestPending = true;
			credentialsClient.connect();
		}
	}

	@Override
	public final void onStop()
	{
		super.onStop();
		credentialRequestPending = false;
		if (credentialsClient != null) credentialsClient.disconnect();
	}

	@Override
	public final void onResume()
	{
		super.onResume();

		if (firstResume && !credentialRequestPending)
		{
			scheduleCredentialRequest();
		}
		firstResume = false;
	}

	@Override
	public final void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Records whether verification was still showing, so onRestoreInstanceState can show a new
		// dialog after recreation.
		if (progressDialog != null) outState.putBoolean("progress", progressDialog.isShowing());
	}

	@Override
	public final void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState.getBoolean("progress", false) && progressDialog == null)
		{
			progressDialog = ProgressDialog.show(this, null, getString(R.string.PROMPT_LOGIN_VERIFY), true, false);
		}
	}

	@Override
	public void onLinkClicked()
	{
		// Failure to open the help page, such as no app handling the link, is ignored.
		try
		{
			Intent helpPageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.tasks.example/login/access?ip=1"));
			this.startActivity(helpPageIntent);
		}
		catch (Exception e)
		{
		}
	}

	// ***** START APPLICATION-SPECIFIC HELPER METHODS *****
	public void attemptLogin()
	{
		// Reset first, so that if either field view is absent both values stay empty and the
		// notice dialog is shown instead of a login.
		username = "";
		password = "";

		RTMLoginFormActivity form = this;
		EditText tv_username = (EditText)form.findViewById(R.id.username_field);
		EditText tv_password = (EditText)form.findViewById(R.id.password_field);
		if (tv_username != null && tv_password != null)
		{
			// Get the username/password, and make sure we have valid data
			username = tv_username.getText().toString().trim().toLowerCase();
			password = tv_password.getText().toString();
		}

		hasUsername = !username.equals("");
		hasPassword = !password.equals("");

		if (hasUsername && hasPassword)
		{

			// Reuses a dialog already restored after recreation instead of opening a second one.
			if (progressDialog == null)
			{
				progressDialog = ProgressDialog.show(this, null, getString(R.string.PROMPT_LOGIN_VERIFY), true, false);
			}

			RTMApplication.isLoadingLists = true;

			// ask the sync receiver to log in with the entered credentials
			Context context = RTMApplication.instance;
			Intent loginSync = new Intent(context, RTMSyncReceiver.class);
			loginSync.setAction("com.zenderex.MobileRTM.SYNC_START");
			loginSync.putExtra("user", username);
			loginSync.putExtra("pass", password);
			// The result does not return here; it arrives later as an AppSyncDidLogin or
			// AppSyncDidFail notification.
			context.sendBroadcast(loginSync);
		}
		else showRTMDialog(R.id.alert_generic_notice);
	}

	public final void scheduleCredentialRequest()
	{
		// Posts a DeferredAction with code 7 to the main thread after 100 ms. The same call
		// re-arms the request after a declined result or a failed connection.
		handler2.postDelayed(new DeferredAction(7, this), 100L);
	}

	public void onSyncFailed(int errorCode)
	{
		// Results during the app's first run are ignored, which leaves any progress dialog in
		// place.
		if (RTMApplication.firstRun) return;

		// dismiss progressDialog if it exists
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}

		// The error code is used directly as the dialog id.
		showRTMDialog(errorCode);
	}

	/**
	 * The flag comes from the notification's firstSync extra. A session starts only when it is
	 * true, but the column screen opens either way.
	 */
	public void onLoginSucceeded(boolean loggedIn)
	{
		if (RTMApplication.firstRun) return;

		if (loggedIn)
		{
			app.startSession(true);
		}

		AppUtils.hideKeyboard(this);

		Intent taskListsIntent = new Intent(app, RTMColumnActivity.class);

		// pass the entered credential along
		if (credentialsClient != null && username != null && password != null)
		{
			Credential nuCredential = new Credential.Builder(username).setPassword(password).build();
			taskListsIntent.putExtra("sNewCredential", nuCredential);
		}

		startActivity(taskListsIntent);
		// RESULT_OK lets a caller that started this form for a result see the success before it
		// finishes.
		setResult(RESULT_OK);

		RTMApplication.logEvent(null, "AppKillWelcomeActivity");

		finish();
	}

	// ******* START INTERFACE IMPLEMENTATION METHODS *******
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.login_button)
		{
			attemptLogin();
		}
		else if (id == R.id.rtm_help_button)
		{
			RTMColumnActivity.startViewIntent(this,
				new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.helpUrl + "?tablet=" + DisplayDimens.isTablet)));
		}
		else if (id == R.id.sign_button)
		{
			Intent signUpActivity = new Intent(this, RTMSignUpActivity.class);
			signUpActivity.putExtra("TITLE_TYPE", 13);
			signUpActivity.putExtra("TITLE_EXTRA", R.string.GENERAL_SIGNUP);
			startActivity(signUpActivity);
		}
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		// IME_NULL covers an Enter key press as well as the done action.
		if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL)
		{
			attemptLogin();
			return true;
		}

		return false;
	}

	@Override
	public final void onAction(ActionBarView sender, int action)
	{
		// 4 and 29 are the action values given to ActionBarView in setupContentView: the first
		// closes the form and the second submits it.
		if (action == 4)
			finish();
		else if (action == 29)
			attemptLogin();
	}

	@Override
	public final void onNotification(Bundle extras, String action)
	{
		if (action.equals("AppSyncDidLogin"))
		{
			// successfully logged in!
			try
			{
				// A missing extras bundle counts as no first sync. Exceptions from the success
				// path are logged and swallowed.
				boolean firstSync = (extras == null) ? false : extras.getBoolean("firstSync", false);
				onLoginSucceeded(firstSync);
			}
			catch (Exception e)
			{
				AppUtils.logException("RTMLoginActivity", "syncDidLogin threw exception", e);
			}
			return;
		}
		else if (action.equals("AppSyncDidFail"))
		{
			// Missing extras give error code 0.
			int code = (extras == null) ? 0 : extras.getInt("errorCode", 0);
			onSyncFailed(code);
			return;
		}
		else
		{
			super.onNotification(extras, action);
		}
	}

	@Override
	public final void onActivityResult(int request, int response, Intent data)
	{
		super.onActivityResult(request, response, data);

		// Handled only for request code 123 while the credential client exists. With RESULT_OK the
		// returned Credential fills both fields and logs in at once; any other result schedules a
		// new request.
		if (request == 123 && credentialsClient != null)
		{
			if (response == RESULT_OK)
			{
				Credential cred = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
				EditText userTV = (EditText)findViewById(R.id.username_field);
				EditText passTV = (EditText)findViewById(R.id.password_field);
				// The username field exists here because the client is never built for the
				// password-only subclass.
				userTV.setText(cred.getId());
				passTV.setText(cred.getPassword());
				attemptLogin();
			}
			else
			{
				scheduleCredentialRequest();
			}
		}
	}

	@Override
	public final void onConnected(Bundle connectionHint)
	{
		credentialRequestPending = false;
		if (credentialsClient == null) return;

		CredentialRequest credReq = new CredentialRequest.Builder().setSupportsPasswordLogin(true).build();
		// Auto sign-in is disabled before each request, and the result goes to a
		// CredentialResultCallback built with this activity.
		Auth.CredentialsApi.disableAutoSignIn(credentialsClient);
		Auth.CredentialsApi.request(credentialsClient, credReq).setResultCallback(new CredentialResultCallback(this, this));
	}

	@Override
	public final void onConnectionSuspended(int cause)
	{
		credentialRequestPending = false;
	}

	@Override
	public final void onConnectionFailed(ConnectionResult connectionResult)
	{
		credentialRequestPending = false;
		// A failed connection clears the pending flag and retries through the deferred request.
		scheduleCredentialRequest();
	}
}
