/*
 * Base class for the settings fragments. onCreate points the preference manager at the private
 * "RTMPREFS" file, inflates the XML chosen by getPreferencesResId and then runs applyPreferences,
 * so subclasses override just those two hooks. It also acts as a PreferenceHost for the shared
 * static setup code: finish does nothing and getBaseContext returns the hosting activity. Listener
 * registration is paired between onCreate and onDestroy through a flag.
 */
package com.zenderex.MobileRTM.SettingsFragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;

import com.zenderex.MobileRTM.Activities.RTMGoProActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Settings.PreferenceHost;
import links.LinkClickListener;
import app.qualedex.SharedExecutors;
import com.zenderex.MobileRTM.DialogHost;

@TargetApi(11)
public class RTMSettingsFragment extends PreferenceFragment implements PreferenceHost, LinkClickListener, DialogHost, View.OnClickListener {

  /**
   * Makes register and unregister each run only once per create and destroy pair.
   */
  private boolean appEventHandlerRegistered = false;

  protected void registerListeners(SharedExecutors bus) {
  }

  protected void unregisterListeners(SharedExecutors bus) {
  }

  RTMApplication rtmApp = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {

    // Set before super.onCreate so it is available to any code that runs during creation.
    rtmApp = RTMApplication.getInstance();

    super.onCreate(savedInstanceState);

    final SharedExecutors bus = SharedExecutors.pool;

    if (!appEventHandlerRegistered) {
      registerListeners(bus);
      appEventHandlerRegistered = true;
    }

    PreferenceManager prefMgr = getPreferenceManager();

    // The file name and mode must be set before addPreferencesFromResource so the inflated
    // preferences read and write "RTMPREFS".
    prefMgr.setSharedPreferencesMode(Context.MODE_PRIVATE);
    prefMgr.setSharedPreferencesName("RTMPREFS");

    int resId = getPreferencesResId();
    addPreferencesFromResource(resId);

    // Runs after inflation, so subclass lookups by key can find the preferences.
    applyPreferences();
  }

  /**
   * Subclasses that don't override this get the blank settings screen.
   */
  protected int getPreferencesResId() {
    return R.xml.settings_blank;
  }

  protected void applyPreferences() {
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    // Accepts every change by default; subclasses that validate override this.
    return true;
  }

  @Override
  public void onLinkClicked() {
  }

  /**
   * Uses getBaseContext, which is the hosting activity here.
   */
  protected final void openGoPro() {
    Intent intent = new Intent(getBaseContext(), RTMGoProActivity.class);
    startActivity(intent);
  }

  @Override
  public void showDialog(int dialog_id) {
    Activity activity = getActivity();
    // The fragment may be detached, in which case getActivity returns null and no dialog is shown.
    if (activity != null) {
      activity.showDialog(dialog_id);
    }
  }

  @Override
  public Context getBaseContext() {
    return getActivity();
  }

  @Override
  public void finish() {
  }

  @Override
  public void onClick(View v) {
  }

  @Override
  public void onFragmentResult(String fragment_tag, Bundle args) {
  }

  @Override
  public void onDestroy() {

    super.onDestroy();

    SharedExecutors bus = SharedExecutors.pool;

    if (appEventHandlerRegistered) {
      unregisterListeners(bus);
      appEventHandlerRegistered = false;
    }
  }

}
