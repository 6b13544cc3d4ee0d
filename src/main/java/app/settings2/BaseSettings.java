/*
 * Serves as the base preference fragment for settings screens, with empty hooks that subclasses
 * override. The framework calls onCreate and onDestroy, which wrap onCreateSettings and
 * onDestroySettings and pass them the shared executor pool. The settingsCreated flag pairs each
 * create hook with one destroy hook. Preferences are bound to the "RTMPREFS" file and inflated
 * from getPreferenceXml, after which onPreferencesReady runs. playSound maps a sound name to a
 * player thread.
 */
package app.settings2;

import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.ChoiceListener;
import app.settings.MessageDialogFragment;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import app.qualedex.SharedExecutors;
import app.qualedex.SoundPlayerThread;
import app.qualedex.StateSaver;

import app.rtm.ThemeColor;

import app.theme2.ThemeManager;

import links.LinkClickListener;

public class BaseSettings extends PreferenceFragmentCompat implements StateSaver, View.OnClickListener, LinkClickListener, Preference.OnPreferenceChangeListener, ChoiceListener {

	/**
	 * Set after onCreateSettings runs and cleared after onDestroySettings, so neither hook runs
	 * twice in a row.
	 */
	public boolean settingsCreated = false;
	public RTMApplication application = null;

	public final void showAlert(int alertId) {
		// The tag includes alertId, so dialogs for different alerts carry distinct tags.
		new MessageDialogFragment(alertId, this).show(this.getFragmentManager(), "settings-alert:" + alertId);
	}

	public void onCreateSettings(SharedExecutors pool) {
	}

	public void onDestroySettings(SharedExecutors pool) {
	}

	@Override
	public void onClick(View view) {
	}

	public int getPreferenceXml() {
		return R.xml.settings_blank;
	}

	public void onPreferencesReady() {
	}

	@Override
	public void saveState(Bundle bundle, String name) {
	}

	@Override
	public void select(int index) {
	}

	@Override
	public void onLinkClicked() {
	}

	public String getSettingsTitle() {
		return "";
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, because PreferenceFragmentCompat calls
		// onCreatePreferences from there and subclasses may need application in their hooks.
		this.application = RTMApplication.instance;
		super.onCreate(savedInstanceState);
		SharedExecutors pool = SharedExecutors.pool;
		if(!this.settingsCreated) {
			this.onCreateSettings(pool);
			this.settingsCreated = true;
		}
	}

	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		PreferenceManager preferenceManager = this.getPreferenceManager();
		// The file name and mode are set before inflation so that the preferences read and write
		// "RTMPREFS".
		preferenceManager.setSharedPreferencesMode(0);
		preferenceManager.setSharedPreferencesName("RTMPREFS");
		this.setPreferencesFromResource(this.getPreferenceXml(), rootKey);
		this.onPreferencesReady();
	}

	@Override
	public final RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
       RecyclerView recyclerView = super.onCreateRecyclerView(inflater, parent, savedInstanceState);
       recyclerView.setBackgroundColor(ThemeManager.colorFor(ThemeColor.editFormBackground));
       return recyclerView;
	}

	@Override
	public final void onDestroy() {
		// Clearing the flag lets a later onCreate on the same instance run onCreateSettings again.
		super.onDestroy();
		SharedExecutors pool = SharedExecutors.pool;
		if(this.settingsCreated) {
			this.onDestroySettings(pool);
			this.settingsCreated = false;
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Accepts every change unless a subclass overrides this.
		return true;
	}

	public static void playSound(String sound) {
		// "default" plays the system default sound, and any exception is ignored. "cow" plays
		// R.raw.bell and "moo" plays R.raw.moo. Any other name plays nothing.
		if(sound.equals("default")) {
			try {
				Uri uri = RingtoneManager.getDefaultUri(2);
				new SoundPlayerThread(2, 0, uri).start();
			}
			catch(Exception ex) {
			}
		}
		else if(sound.equals("cow")) {
			new SoundPlayerThread(1, R.raw.bell, null).start();
		}
		else if(sound.equals("moo")) {
			new SoundPlayerThread(1, R.raw.moo, null).start();
		}
	}
}
