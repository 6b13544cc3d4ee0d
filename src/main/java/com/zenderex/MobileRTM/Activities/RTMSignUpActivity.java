package com.zenderex.MobileRTM.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import app.qualedex.SharedExecutors;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.ViewCompat;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.Linkify.Linkifier;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Bars.RTMMultiActionBar;
import com.zenderex.MobileRTM.Views.Layout.RTMLinearLayout;

import app.vellera.ActionBarView;
import app.vellera.ActionButtonType;
import links.LinkClickListener;
import app.vellera.ToolbarActionListener;
import app.rtm.ThemeColor;
import app.qualedex.AppUtils;
import app.qualedex.AppUtils2;
import app.qualedex.DisplayDimens;
import app.qualedex.RequestTask;
import app.vellera.ItemSelectListener;
import layout.InsetsAwareChild;
import app.settings.DialogClickListener;
import app.tasks.AppDataSync;
import app.theme2.ThemeManager;
import app.ui.FormEditText;
import app.views.OverlayDismissListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sign-up form. Submitting sends the fields through a RequestTask; the screen closes when an
 * AppSyncDidLogin notification arrives, and shows an alert on AppSyncDidFail.
 */
public class RTMSignUpActivity extends RTMActivity implements ItemSelectListener, View.OnClickListener, LinkClickListener, ToolbarActionListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	public LinearLayout    controlsLayout = null;
	public boolean			resumePending = false;
	/**
	 * Gates submission. The busy flag is checked first and tryAcquire must succeed, so only one
	 * request is in flight at a time.
	 */
	public final AppDataSync syncLock = new AppDataSync(10);
	// the Google Credentials handling - for smart autofill
	public GoogleApiClient credentialsClient = null;
	/**
	 * True from connect() in onStart until a connection callback or onStop. While true, onResume
	 * skips its first-name focus, so the hint picker result sets the focus.
	 */
	public boolean connectingHint = false;
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set just before the terms activity starts and cleared when it returns, so repeated link taps
	 * open only one terms screen.
	 */
	public boolean termsPresented = false;
	public ProgressDialog progressDialog = null;
	public AlertDialog errorDialog = null;
	/**
	 * Captured at submit time and read in finishSignUp to attach a Credential to the next
	 * activity.
	 */
	public String pendingUsername = null;
	public String pendingPassword = null;
	public static final int SOME_STATIC_FLAG;
	/**
	 * Each listener is created on first request and the same instance is returned afterwards.
	 */
	public DialogClickListener neutralClickListener; @Override public final DialogInterface.OnClickListener getButtonListener()	{ return (neutralClickListener == null) ? neutralClickListener = new DialogClickListener(2, this) : neutralClickListener; }
	public OverlayDismissListener dismissListener2; @Override public final DialogInterface.OnDismissListener getDismissListener()	{ return (dismissListener2 == null) ? dismissListener2 = new OverlayDismissListener(this, 1) : dismissListener2; }

	static
	{
		SOME_STATIC_FLAG = 0;
	}

	/**
	 * The names registered here must match the ones removed in unregisterEvents and handled in
	 * onNotification.
	 */
	@Override
	public final void registerEvents(@NonNull SharedExecutors events)
	{
		super.registerEvents(events);
		events.addObserver(this, "AppSyncDidLogin");
		events.addObserver(this, "AppSyncDidFail");
	}

	@Override
	public final void unregisterEvents(@NonNull SharedExecutors events)
	{
		super.unregisterEvents(events);
		events.removeObserver(this, "AppSyncDidLogin");
		events.removeObserver(this, "AppSyncDidFail");
	}

	/**
	 * Builds the root layout with the title bar, the scrolling form and the bottom action bar.
	 */
	@Override public final void setupContentView()
	{
		RTMLinearLayout root = new RTMLinearLayout(this);
		// The root receives its own window insets.
		ViewCompat.setOnApplyWindowInsetsListener(root, root);
		root.setOrientation(LinearLayout.VERTICAL);
		ThemeColor editFormBackground = ThemeColor.editFormBackground;
		root.setBackgroundColor(ThemeManager.colorFor(editFormBackground));
		setContentView(root);
		final ActionBarView bar = new ActionBarView(this, 4, 0, 2);
		bar.setIsCardEmbed(false);
		bar.setTitle(getString(R.string.GENERAL_SIGNUP));
		bar.hideTitleArrow();
		bar.setActionListener(this);
		// ScrollView to hold the controlsLayout
		ScrollView scroller = new ScrollView(this);
		scroller.setBackgroundColor(ThemeManager.colorFor(editFormBackground));
		RelativeLayout topLayout = new RelativeLayout(this);
		// init the controlsLayout
		controlsLayout = new LinearLayout(this);
		controlsLayout.setId(R.id.controls);
		controlsLayout.setOrientation(LinearLayout.VERTICAL);
		controlsLayout.setBackgroundColor(ThemeManager.colorFor(editFormBackground));
		// our list bottom button bar
		RTMMultiActionBar ab = new RTMMultiActionBar(this, null);
		ab.setDelegate(this);
		ab.setMode(ActionButtonType.SIGNUP);
		// add controlsLayout in, below the title bar
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rllp.addRule(RelativeLayout.BELOW, R.id.rtm_titlebar);
		topLayout.addView(controlsLayout, rllp);
		scroller.addView(topLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		InsetsAwareChild abChild = new InsetsAwareChild(this, bar, AppUtils.createFrameLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayDimens.itemPadding, null), Gravity.BOTTOM);
		// Add order sets the vertical order: title bar, then the scrolling form (weight 1 takes
		// the remaining height), then the bottom action bar.
		root.addView(abChild, abChild.getEZLayoutParams());
		root.addView(scroller, AppUtils.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f, null, false));
		InsetsAwareChild actionBarInsetsAwareChild = new InsetsAwareChild(this, ab, AppUtils.createFrameLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayDimens.itemPadding, null), Gravity.TOP);
		root.addView(actionBarInsetsAwareChild, actionBarInsetsAwareChild.getEZLayoutParams());
	}

	/**
	 * Adds the sign-up fields and the terms link to the form.
	 */
	@Override public final void onContentCreate(Bundle savedInstanceState, LayoutInflater inflater)
	{
		View separator;
		FormEditText field;
		// name
		field = new FormEditText(this);
		// One params object is shared by all five fields.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		field.setHint(R.string.SIGNUP_FIRST_NAME);
		field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		field.setId(R.id.firstname_field);
		separator = newSeparatorView();
		controlsLayout.addView(separator, ViewGroup.LayoutParams.MATCH_PARENT, DisplayDimens.dividerHeight);
		controlsLayout.addView(field, llp);
		// surname
		field = new FormEditText(this);
		field.setHint(R.string.SIGNUP_LAST_NAME);
		field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		field.setId(R.id.lastname_field);
		separator = newSeparatorView();
		controlsLayout.addView(separator, ViewGroup.LayoutParams.MATCH_PARENT, DisplayDimens.dividerHeight);
		controlsLayout.addView(field, llp);
		// email
		field = new FormEditText(this);
		field.setHint(R.string.SIGNUP_EMAIL);
		field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		field.setId(R.id.email_field);
		separator = newSeparatorView();
		controlsLayout.addView(separator, ViewGroup.LayoutParams.MATCH_PARENT, DisplayDimens.dividerHeight);
		controlsLayout.addView(field, llp);
		// username
		field = new FormEditText(this);
		field.setHint(R.string.LOGIN_USERNAME);
		field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
		field.setId(R.id.username_field);
		separator = newSeparatorView();
		controlsLayout.addView(separator, ViewGroup.LayoutParams.MATCH_PARENT, DisplayDimens.dividerHeight);
		controlsLayout.addView(field, llp);
		// password
		field = new FormEditText(this);
		field.setHint(R.string.LOGIN_PASSWORD);
		field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		field.setId(R.id.password_field);
		separator = newSeparatorView();
		controlsLayout.addView(separator, ViewGroup.LayoutParams.MATCH_PARENT, DisplayDimens.dividerHeight);
		controlsLayout.addView(field, llp);
		// separator
		separator = newSeparatorView();
		controlsLayout.addView(separator, ViewGroup.LayoutParams.MATCH_PARENT, DisplayDimens.dividerHeight);
		// terms\privacy hyperlink
		TextView termsView = new TextView(this);
		termsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
		termsView.setLinkTextColor(ThemeManager.colorFor(ThemeColor.editFormLinkColour));
		termsView.setPadding(DisplayDimens.scaleIfNotMdpi(18), DisplayDimens.scaleIfNotMdpi(9), DisplayDimens.scaleIfNotMdpi(18), DisplayDimens.scaleIfNotMdpi(18));
		// The GENERAL_SIGNUP label is inserted into the terms sentence.
		termsView.setText(String.format(getString(R.string.SIGNUP_AGREE_TERMS), getString(R.string.GENERAL_SIGNUP)));
		termsView.setOnClickListener(this);
		Linkifier.addLinks(termsView, this);
		controlsLayout.addView(termsView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Creates a separator view for the LinearLayout.
	 *
	 * @return The created View.
	 */
	public final View newSeparatorView()
	{
		View v = new View(this);
		v.setBackgroundColor(ThemeManager.colorFor(ThemeColor.editFormSeparator));
		return v;
	}

	@Override public final void onAlertButton(int alertType) { }

	@Override public final void resetAlertState() { }

	/**
	 * Focuses the field with the given view id after a short delay.
	 *
	 * @param resId The view resource id of the field.
	 */
	public final void focusField(int resId)
	{
		Runnable r = () -> {
			View view = findViewById(resId);
			if (view != null) {
				view.requestFocus();
				InputMethodManager systemService = (InputMethodManager) getSystemService("input_method");
				if (systemService != null) {
					// Flag 2 is InputMethodManager.SHOW_FORCED.
					systemService.showSoftInput(view, 2);
				}
			}
		};
		// Posted with a 100 ms delay on the main looper, so this method returns before any
		// focusing happens.
		mainHandler.postDelayed(r, 100L);
	}

	/**
	 * Shows an alert describing why the sign-up failed.
	 *
	 * @param errorCode The error code, or a bit mask of field errors.
	 */
	public final void showSignUpError(int errorCode)
	{
		String neutralText = getString(R.string.GENERAL_OK);
		String title, message;

		// 32768 is a whole code, not a bit: terms not accepted. -1 and 16384 mean a network error.
		// Any other value is read as a mask of field errors.
		if (errorCode == 32768)
		{
			title = getString(R.string.ALERT_TITLE_SIGNUP_FAILED);
			message = getString(R.string.SIGNUP_ERROR_TERMS_NOT_ACCEPTED);
		}
		else if (errorCode != -1 && errorCode != 16384)
		{
			if (errorCode == 32768)
			{
				title = getString(R.string.SYNC_ERROR_UNAVAILABLE_TITLE);
				message = getString(R.string.SYNC_ERROR_UNAVAILABLE);
			}
			else
			{
				// Each set bit adds one line. For example, 0x48 (0x40 | 0x08) gives the "email
				// invalid" and "username too short" messages joined by a newline. A mask with none
				// of the listed bits gives an empty message.
				ArrayList<String> errorList = new ArrayList<>(10);
				if ((errorCode & 0x02) != 0)
					errorList.add(getString(R.string.SIGNUP_ERROR_FIRST_NAME_INVALID));
				if ((errorCode & 0x04) != 0)
					errorList.add(getString(R.string.SIGNUP_ERROR_LAST_NAME_INVALID));
				if ((errorCode & 0x08) != 0)
					errorList.add(getString(R.string.SIGNUP_ERROR_EMAIL_INVALID));
				if ((errorCode & 0x10) != 0)
					errorList.add(getString(R.string.SIGNUP_ERROR_EMAIL_IN_USE));
				if ((errorCode & 0x20) != 0)
					errorList.add(getString(R.string.SIGNUP_ERROR_USERNAME_INVALID));
				if ((errorCode & 0x40) != 0)
					errorList.add(getString(R.string.SIGNUP_ERROR_USERNAME_TOO_SHORT));
				if ((errorCode & 0x80) != 0)
					errorList.add(String.format(getString(R.string.SIGNUP_ERROR_USERNAME_NOT_AVAILABLE), getFieldText(R.id.username_field)));
				if ((errorCode & 0x100) != 0)
					errorList.add(getString(R.string.SIGNUP_ERROR_PASSWORD_INVALID));
				if ((errorCode & 0x200) != 0)
					errorList.add(getString(R.string.SIGNUP_ERROR_PASSWORD_TOO_SHORT));
				if ((errorCode & 0x1000) != 0)
					errorList.add(getString(R.string.SIGNUP_ERROR_PASSWORDS_NOT_EQUAL));
				if ((errorCode & 0x2000) != 0)
					errorList.add(getString(R.string.DIALOG_SAME_PASSWORD_USERNAME));
				title = getString(R.string.ALERT_TITLE_SIGNUP_FAILED);
				message = AppUtils.joinCollection(errorList, "\n");
			}
		}
		else
		{
			title = getString(R.string.SYNC_ERROR_NETWORK_ERROR_TITLE);
			message = getString(R.string.SYNC_ERROR_NETWORK_ERROR);
		}
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		if (neutralText != null)
			bld.setNeutralButton(neutralText, null);
		if (title != null)
			bld.setTitle(title);
		if (message != null)
			bld.setMessage(message);
		applyAlertIcon(bld);
		// The progress dialog is dismissed before the alert is shown, so the two never stack.
		if (progressDialog != null)
			progressDialog.dismiss();
		errorDialog = bld.create();
		errorDialog.setOnDismissListener(getDismissListener());
		errorDialog.show();
	}

	/**
	 * Utility method to finish the signup process and launch the app.
	 */
	public final void finishSignUp(boolean needSync)
	{
		int resultCode;

		// Returns without doing anything while lists are loading.
		if (RTMApplication.isLoadingLists)
			return;
		// finish welcome activity
		if (app.activityRef != null)
		{
			RTMActivity l = (RTMWelcomeActivity) app.activityRef.get();
			if (l != null)
				l.finish();
		}
		if (needSync)
			app.startSession(true);
		if (progressDialog != null)
			progressDialog.dismiss();
		// force-hide the soft keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden through the form's window token before this activity finishes.
		imm.hideSoftInputFromWindow(controlsLayout.getWindowToken(), 0);
		// clean up signup activity and move to the column activity
		Intent intent = new Intent(app, RTMColumnActivity.class);
		// A credential is passed on only when the Google client exists and both a username and a
		// password were entered.
		if (credentialsClient != null && pendingUsername != null && pendingPassword != null)
		{
			Credential credential = new Credential.Builder(pendingUsername).setPassword(pendingPassword).build();
			intent.putExtra("sNewCredential",credential);
		}
		startActivity(intent);
		resultCode = Activity.RESULT_OK;
		setResult(resultCode);
		RTMApplication.logEvent(null, "AppKillWelcomeActivity");
		finish();
	}

	// handle return from the terms view and the hint picker
	@Override public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 14 is the terms request code from onLinkClicked; 123 is the hint picker code from
		// onConnected.
		if (requestCode == 14)
		{
			// flag that it's done
			termsPresented = false;
		}
		else if (requestCode == 123 && credentialsClient != null)
		{
			if (resultCode == RESULT_OK)
			{
				// Obtain Credential object from the data Intent.
				Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
				// autofill the edits with email and name
				EditText editFirst = (EditText) findViewById(R.id.firstname_field);
				EditText editSurname = (EditText) findViewById(R.id.lastname_field);
				EditText editEmail = (EditText) findViewById(R.id.email_field);
				EditText editUsername = (EditText) findViewById(R.id.username_field);
				String name = credential.getName();
				boolean noName;
				if (name != null)
				{
					noName = false;
					// name results in first and surname
					String[] nameParts = name.split(" ");
					if (nameParts.length != 2)
					{
						editFirst.setText(name);
						focusField(R.id.lastname_field);
						noName = true;
					}
					else
					{
						editFirst.setText(nameParts[0]);
						editSurname.setText(nameParts[1]);
					}
				}
				else
				{
					noName = true;
				}
				String tmail = credential.getId();
				String emailPatternStr = "((?:[a-zA-Z0-9_\\.\\-\\+])+\\@(?:(?:[a-zA-Z0-9\\-])+\\.)+(?:[a-zA-Z0-9]{2,4})+)";
				// put into the email/userid edit, depending on email pattern match
				if (tmail.matches(emailPatternStr))
				{
					editEmail.setText(tmail);
					// focus the next empty field
					if (!noName)
						focusField(R.id.username_field);
				}
				else
				{
					editUsername.setText(tmail);
					// focus the next empty field
					if (!noName)
						focusField(R.id.email_field);
				}
			}
			else
			{
				// focus first name
				focusField(R.id.firstname_field);
			}
		}
		else
			super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Handles a bottom bar action; action 4 submits the sign-up form.
	 *
	 * @param action The action that was selected.
	 */
	@Override public final void onItemSelected(int action)
	{
		if (action == 4)
		{
			// Ignored while a request is in flight.
			if (!((AtomicBoolean) syncLock.value).get())
			{
				// check for user and pass identical
				String user = getFieldText(R.id.username_field);
				String pass = getFieldText(R.id.password_field);
				// 8192 is the 0x2000 bit, the "same password and username" message. If either
				// field is empty it is null, so this check is skipped.
				if (user != null && pass != null && user.equals(pass))
				{
					showSignUpError(8192);
				}
				else
				{
					if (syncLock.tryAcquire())
					{
						// show progress while verifying
						progressDialog = ProgressDialog.show(this, null, getString(R.string.PROMPT_SIGNUP_VERIFY), true, false);
						// send all fields for verification
						HashMap<String, String> args = new HashMap<>(16);
						pendingUsername = getFieldText(R.id.username_field);
						pendingPassword = getFieldText(R.id.password_field);
						args.put("first_name", getFieldText(R.id.firstname_field));
						args.put("last_name", getFieldText(R.id.lastname_field));
						args.put("email", getFieldText(R.id.email_field));
						args.put("username", getFieldText(R.id.username_field));
						String nextField = getFieldText(R.id.password_field);
						// The form has one password field, so its value is sent as both password1
						// and password2.
						args.put("password1", nextField);
						args.put("password2", nextField);
						// English locales other than en_US are sent as en_GB. "en_AU" becomes
						// "en_GB"; "en_US" and "fr_FR" are sent unchanged.
						nextField = Locale.getDefault().toString();
						if (nextField.startsWith("en_") && !nextField.equals("en_US"))
							nextField = "en_GB";
						args.put("lang", nextField);
						args.put("tz", TimeZone.getDefault().getID());
						args.put("device", AppUtils2.getDeviceInfo(this));
						//make request
						RequestTask task = new RequestTask(1, this);
						//noinspection unchecked
						task.execute(new HashMap[]{args});
					}
				}
			}
		}
	}

	/**
	 * Get the contents of the control of the ID given, trimmed, or null.
	 *
	 * @param id The control ID to match.
	 * @return The trimmed string or null if empty after trimming.
	 */
	public final String getFieldText(int id)
	{
		// Returns the text trimmed, or null when it is empty after trimming. For example, "  "
		// gives null.
		EditText etControl = (EditText) findViewById(id);
		String result = etControl.getText().toString();
		if (result == null)
			return null;
		result = result.trim();
		if (result.length() == 0)
			return null;
		return result;
	}

	/**
	 * The action listener of the top bar.
	 *
	 * @param button
	 *          The top bar which was the source of this event.
	 * @param buttonTag
	 *          The type of button which was pressed.
	 */
	@Override public final void onAction(ActionBarView button, int buttonTag)
	{
		// Tag 4 closes the screen without submitting.
		if (buttonTag == 4)
			finish();
	}

	/**
	 * The link was pressed - do the correct operation.
	 *
	 * @param v The link view pressed. Must not be null.
	 */
	@Override public void onClick(View v)
	{
		RTMApplication application = RTMApplication.instance;
		if (v.getId() == R.id.terms_text)
			onLinkClicked();
	}

	/**
	 * Handles the sync login and sync failure notifications.
	 *
	 * @param userInfo The notification data. May be null.
	 * @param typeInfo The notification name.
	 */
	@Override public final void onNotification(Bundle userInfo, String typeInfo)
	{
		if (typeInfo.equals("AppSyncDidLogin"))
		{
			try
			{
				// firstSync defaults to false when absent or when there is no bundle. Exceptions
				// are logged and not passed on.
				finishSignUp(userInfo != null ? userInfo.getBoolean("firstSync", false) : false);
			}
			catch (Exception e)
			{
				AppUtils.logException("RTMSignUpActivity", "syncDidLogin threw exception", e);
			}
			return;
		}
		if (typeInfo.equals("AppSyncDidFail"))
		{
			// Defaults to 0 when no error code is supplied.
			int errorCode = (userInfo != null) ? userInfo.getInt("errorCode", 0) : 0;
			// Failures during a login list load are ignored, and the progress dialog stays up.
			if (RTMApplication.isLoadingLists)
			{
				AppUtils.logVerboseMessage("RTMSignUpActivity", "syncDidFailWithError, but we're in a login sync, ignore!");
				return;
			}
			if (progressDialog != null)
				progressDialog.dismiss();
			showRTMDialog(errorCode);
			return;
		}
		super.onNotification(userInfo, typeInfo);
	}

	/**
	 * Shows the Terms and Conditions view, or opens the terms web page on some platform versions.
	 * Sets the termsPresented flag when it shows the view.
	 */
	@Override public final void onLinkClicked()
	{
		if (termsPresented)
		{
			AppUtils.logVerboseMessage("RTMSignUpActivity", "ate link click, terms already presented");
			return;
		}
		int sdkVersion = DisplayDimens.sdkVersion;
		// On SDK 21 and 22 the terms open as an external web page. termsPresented is not set on
		// this path, so every tap opens the page again.
		if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP && sdkVersion < Build.VERSION_CODES.M)
		{
			String url = "https://www.taskservice.example/help/terms?ip=1&tablet=" + DisplayDimens.isTablet;
			RTMColumnActivity.startViewIntent(this, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		else
		{
			Intent intent = new Intent(this, RTMTermsActivity.class);
			intent.putExtra("TITLE_TYPE", 13);
			intent.putExtra("TITLE_EXTRA", R.string.SIGNUP_TERMS_OF_USE);
			// flag we're showing
			termsPresented = true;
			startActivityForResult(intent, 14);
		}
	}

	/**
	 * Triggered when Google API client has connected, so run the login hint.
	 *
	 * @param bundle A bundle containing connection information. Ignored here.
	 */
	@Override public final void onConnected(@Nullable Bundle bundle)
	{
		if (credentialsClient != null)
		{
			connectingHint = false;
			// Requests a picker for a new account, limited to Google accounts.
			CredentialPickerConfig cpconfig = new CredentialPickerConfig.Builder().setShowCancelButton(true).setForNewAccount(true).build();
			HintRequest hintRequest = new HintRequest.Builder().setHintPickerConfig(cpconfig).setAccountTypes("https://accounts.google.com").setEmailAddressIdentifierSupported(false)
					.build();
			PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(credentialsClient, hintRequest);
			// If there is no intent or it cannot be sent, no field gets focus, because onResume
			// already skipped its focus.
			if (intent != null)
			{
				try
				{
					// Request code 123 must match the check in onActivityResult.
					startIntentSenderForResult(intent.getIntentSender(), 123, null, 0, 0, 0);
				}
				catch (IntentSender.SendIntentException e)
				{
					Log.e("RTMSignUpActivity", "Could not start hint picker Intent", e);
				}
			}
		}
	}

	/**
	 * When we fail to connect to Google API client.
	 */
	@Override public final void onConnectionFailed(@NonNull ConnectionResult connectionResult)
	{
		connectingHint = false;
		// focus the firstname
		focusField(R.id.firstname_field);
	}

	/**
	 * When we get temporarily disconnected from Google API client.
	 */
	@Override public final void onConnectionSuspended(int i)
	{
		connectingHint = false;
	}

	/**
	 * Called when the Activity is first created; sets up the window and the Google API client.
	 */
	@Override public final void onCreate(Bundle bundle)
	{
		// Both of these must be set before super.onCreate.
		initEnabled = false;
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		super.onCreate(bundle);
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
		if (app.listRef != null)
			app.listRef.clear();
		// Replaces any earlier registered activity with this one; onDestroy clears it.
		app.listRef = new WeakReference<>(this);
		// do a simple focus on first field at next onResume
		resumePending = true;
		// API-28, lay out behind the system bars
		if (DisplayDimens.sdkVersion >= Build.VERSION_CODES.P)
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		// set up the hint picker - google
		if (AppUtils.hasNotesFeature)
		{
			// Without this client the hint picker is never used, and onResume focuses the first
			// name.
			credentialsClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(Auth.CREDENTIALS_API).build();
		}
	}

	/**
	 * The Activity is going away, so clean up from the UI end.
	 */
	@Override public final void onDestroy()
	{
		if (app.listRef != null)
			app.listRef.clear();
		app.listRef = null;
		super.onDestroy();
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;
	}

	/**
	 * Does restoration of saved instance, replace the progress dialog.
	 */
	@Override public final void onRestoreInstanceState(Bundle bundle)
	{
		super.onRestoreInstanceState(bundle);
		// The progress dialog is recreated only if it was showing when state was saved, the lock
		// is still busy, and no dialog exists yet.
		if (bundle.getBoolean("progress", false) && ((AtomicBoolean) syncLock.value).get() && progressDialog == null)
			progressDialog = ProgressDialog.show(this, null, getString(R.string.PROMPT_SIGNUP_VERIFY), true, false);
	}

	/**
	 * This activity is now fully created, or resuming from pause.
	 */
	@Override public final void onResume()
	{
		super.onResume();
		if (resumePending && !connectingHint)
		{
			focusField(R.id.firstname_field);
		}
		// Cleared after the first resume whether or not a focus was made, so later resumes keep
		// the user's focus.
		resumePending = false;
	}

	/**
	 * Saves whether the progress dialog is showing.
	 */
	@Override public final void onSaveInstanceState(Bundle saveInstanceState)
	{
		super.onSaveInstanceState(saveInstanceState);
		if (progressDialog != null)
			saveInstanceState.putBoolean("progress", progressDialog.isShowing());
	}

	/**
	 * When we are visible, connect to Google API if the client was created.
	 */
	@Override public final void onStart()
	{
		super.onStart();
		if (credentialsClient != null)
		{
			// Set before connect() so that the onResume that follows onStart skips its own focus.
			connectingHint = true;
			credentialsClient.connect();
		}
	}

	/**
	 * When no longer visible, disconnect Google API.
	 */
	@Override public final void onStop()
	{
		super.onStop();
		connectingHint = false;
		if (credentialsClient != null)
			credentialsClient.disconnect();
	}
}
