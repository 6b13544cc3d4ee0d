/*
 * Routes each launch of the app to its first screen and then finishes. onCreate first reads the
 * stored account state through hasSyncedAccount. Users who never synced go to the welcome screen.
 * A blocked version asks RTMSyncReceiver for a status check and stops. An account without stored
 * credentials goes to the password prompt. Only a fully set-up account reaches the intent action
 * dispatch, which opens a task, a search, a widget target or the default list in
 * RTMColumnActivity. canLaunchMainScreen repeats the same checks without starting anything, and
 * isVersionAllowed relies on compareVersion and parseVersion to pack version strings into
 * comparable integers.
 */
package com.zenderex.MobileRTM.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Receivers.RTMSyncReceiver;
import com.zenderex.MobileRTM.SettingsFragments.RTMSettingsGeneralF;

import app.qualedex.AppUtils;

public class RTMLauncher extends RTMActivity
{
	public SharedPreferences prefs;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		initEnabled = false;
		active = false;

		super.onCreate(savedInstanceState);

		prefs = getSharedPreferences("RTMPREFS", MODE_PRIVATE);

		// syncedAccount also needs stored credentials. hasCreds is evaluated only when that fails,
		// so it is true for an account that has synced but has no stored credentials, and at most
		// one of the two is true.
		boolean syncedAccount = hasSyncedAccount(prefs, false);
		boolean hasCreds = false;
		if (!syncedAccount)
			hasCreds = hasSyncedAccount(prefs, true);

		Intent i = getIntent();
		String action = i.getAction();
		boolean isWidget = "RTMWidgetLaunch".equals(action);

		// -- user has never logged in - go to RTMWelcomeActivity
		if (!hasCreds && !syncedAccount)
		{
			Intent welcomePager = new Intent(this, RTMWelcomeActivity.class);
			welcomePager.putExtra("fromLauncher", true);

			startActivity(welcomePager);
			finish();
			return;
		}

		// -- check for old version
		if (!isVersionAllowed(app, prefs))
		{
			// On a blocked version the app is marked backgrounded and reset, and this activity
			// finishes without starting any screen.
			app.isBackgrounded = true;

			// ask the sync receiver to check the server status
			Context context = RTMApplication.instance;
			Intent statusCheck = new Intent(context, RTMSyncReceiver.class);
			statusCheck.setAction("com.zenderex.MobileRTM.CHECK_STATUS");
			context.sendBroadcast(statusCheck);

			app.resetApp();
			finish();
			return;
		}

		// -- check for saved password
		if (!syncedAccount && hasCreds)
		{
			// -- user has an account but no saved password - go to RTMPasswordActivity
			Intent pwPrompt = new Intent(this, RTMPasswordActivity.class);

			startActivity(pwPrompt);
			finish();
			return;
		}

		// -- user is logged in -- continue with the launch action
		if (Intent.ACTION_VIEW.equals(action))
		{
			String taskUrl = i.getDataString();
			// openTaskView does not finish this activity, so each caller finishes right after it.
			openTaskView(taskUrl, null);
			finish();
			return;
		}
		else if ("com.zenderex.MobileRTM.VIEW_TASK".equals(action))
		{
			String taskId = i.getStringExtra("sID");
			openTaskView(taskId, null);
			finish();
			return;
		}
		else if (Intent.ACTION_SEARCH.equals(action))
		{
			// search request
			String query = i.getStringExtra("query");

			Intent columns = new Intent(this, RTMColumnActivity.class);
			columns.putExtra("c_launchTo", 20);
			columns.putExtra("c_search", query);
			columns.putExtra("fromLauncher", true);

			startActivity(columns);
			finish();
			return;
		}
		else if (isWidget)
		{
			int type = i.getIntExtra("widgetType", -1);
			AppUtils.logVerboseMessage("RTMLauncher", "Widget Launch type: " + type + " taskRoot: " + isTaskRoot() + " taskId: " + getTaskId() + " i: " + i.getExtras());

			Intent intent = new Intent(this, RTMColumnActivity.class);
			// Type 13 opens a single task when its c_launchTo extra is 1. Otherwise it maps the
			// widget's own "type" extra to a launch value. For example, a type of 14 becomes 13,
			// and an unlisted type with a filterstring becomes 3; with no filterstring it stays 0.
			if (type == 13)
			{
				int subLaunchType = i.getIntExtra("c_launchTo", 0);
				if (subLaunchType == 1)
				{
					openTaskView(i.getStringExtra("c_itemId"), i.getStringExtra("id"));
					finish();
					return;
				}
				else
				{
					int widgetType = i.getIntExtra("type", 0);
					int lt = 0;
					if (widgetType == 13)
						lt = 10;
					else if (widgetType == 15)
					{
						// When the widget asks for it, type 15 clears the LOC_NEARBY preferences
						// with a synchronous commit before launching.
						if (i.getBooleanExtra("CLEAR_NEARBY", false))
							getSharedPreferences("LOC_NEARBY", MODE_PRIVATE).edit().clear().commit();
						lt = 14;
					}
					else if (widgetType == 14)
						lt = 13;
					else if (widgetType == 21)
						lt = 12;
					else if (widgetType == 10)
						lt = 4;
					else if (widgetType == 12)
						lt = 6;
					else
					{
						String fStr = i.getStringExtra("filterstring");
						if (fStr != null)
						{
							lt = 3;
						}
					}

					intent.putExtra("c_launchTo", lt);
					intent.putExtra("c_itemId", i.getStringExtra("id"));
					intent.putExtra("c_qualeDexFlag", i.getBooleanExtra("SMART_ADD", false));
				}
			}
			else if (type == 16)
			{
				// search widget
				intent.putExtra("c_launchTo", 20);
				intent.putExtra("c_search", i.getStringExtra("filterstring"));
			}
			else if (type == 19)
			{
				// launchDefaultList starts the column screen and finishes on its own, so this
				// branch only returns.
				launchDefaultList();
				return;
			}

			// Any other widget type also reaches this point and starts the column screen with no
			// launch extra. CLEAR_TOP drops any activities stacked above an existing column screen
			// in the task.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("fromLauncher", true);

			startActivity(intent);
			finish();
			return;
		}

		// -- *** fall through to default launch action defined in preferences
		launchDefaultList();
	}

	/**
	 * Reads the preferred launch target. The column screen starts with only fromLauncher set when
	 * no type is stored, when an item type points at the default list "3", or when the type string
	 * does not parse.
	 */
	public final void launchDefaultList()
	{
		AppUtils.logVerboseMessage("RTMLauncher", "launcher is taskRoot: " + isTaskRoot());

		Intent columns = new Intent(this, RTMColumnActivity.class);

		String launchToType = prefs.getString("set.launch.type_v2", null);
		if (launchToType != null)
		{
			String itemId;

			if (RTMSettingsGeneralF.isItemLaunchType(launchToType))
			{
				itemId = prefs.getString("set.launch.list", "3");
				if (!itemId.equals("3"))
				{
					columns.putExtra("c_launchTo", Integer.valueOf(launchToType));
					columns.putExtra("c_itemId", itemId);
				}
			}
			else
			{
				int launchToInt = -1;
				try
				{
					launchToInt = Integer.valueOf(launchToType);
				}
				catch (Exception e)
				{
				}

				// A parse failure leaves the sentinel -1, so an unparseable value adds no launch
				// extra.
				if (launchToInt != -1) columns.putExtra("c_launchTo", Integer.valueOf(launchToType));
			}
		}

		columns.putExtra("fromLauncher", true);
		this.startActivity(columns);
		finish();
	}

	/**
	 * Starts the column screen with launch value 1 and the given URL or task ID, adding the list
	 * ID only when one is given. The caller must finish.
	 */
	public final void openTaskView(String url, String listId)
	{
		Intent taskViewIntent = new Intent(this, RTMColumnActivity.class);
		taskViewIntent.putExtra("c_launchTo", 1);
		taskViewIntent.putExtra("c_itemId", url);
		if (listId != null) taskViewIntent.putExtra("c_listId", listId);
		taskViewIntent.putExtra("fromLauncher", true);

		startActivity(taskViewIntent);
	}

	/**
	 * True when a username is stored and the last sync timestamp exists and is not "0". With
	 * withoutCredentials false, it also needs stored credentials from the application.
	 */
	public static boolean hasSyncedAccount(SharedPreferences prefs, boolean withoutCredentials)
	{
		String user = prefs.getString("auth.username", null);
		if (user != null)
		{
			String merge_ts = prefs.getString("sync.last_ts", null);
			if (merge_ts != null && !merge_ts.equals("0"))
			{
				if (withoutCredentials || RTMApplication.instance.getStoredCredentials() != null)
				return true;
			}
		}

		return false;
	}

	public static boolean canLaunchMainScreen()
	{
		RTMApplication app = RTMApplication.instance;
		SharedPreferences prefs = app.getSharedPreferences("RTMPREFS", MODE_PRIVATE);

		boolean syncedAccount = hasSyncedAccount(prefs, false);
		boolean hasCreds = false;
		if (!syncedAccount) hasCreds = hasSyncedAccount(prefs, true);

		// Mirrors onCreate. It returns true only for a synced account with stored credentials and
		// an allowed version; an account without credentials gets false because it still needs the
		// password prompt.
		if (!(hasCreds || syncedAccount)) return false;
		if (!isVersionAllowed(app, prefs)) return false;

		if (syncedAccount) return true;
		else if (hasCreds) return false;

		return true;
	}

	/**
	 * Each stored version newer than the running one blocks the launch. A stored version that is
	 * not newer is cleared through putPreference, so later launches skip that check.
	 */
	public static boolean isVersionAllowed(RTMApplication app, SharedPreferences prefs)
	{
		String beta_ver = prefs.getString("misc.beta_expired", null);
		String upgrade_ver = prefs.getString("misc.required_upgrade", null);

		if (beta_ver != null || upgrade_ver != null)
		{
			if (beta_ver != null)
			{
				int compare = compareVersion(beta_ver);
				if (compare < 0) return false;
				else app.putPreference(null, "misc.beta_expired");
			}

			if (upgrade_ver != null)
			{
				int compare = compareVersion(upgrade_ver);
				if (compare < 0) return false;
				else app.putPreference(null, "misc.required_upgrade");
			}
		}

		return true;
	}

	public static int compareVersion(String other)
	{
		// Returns 1 when the built-in version is newer than other and -1 when it is older. It
		// returns 0 for null, for equal strings, or when either side packs to 0, as happens with
		// more than three components.
		if (other == null) return 0;

		//quick check to see if they're equal, avoids parsing
		String verStr = "4.9.0";
		if (verStr.equals(other)) return 0;

		// For example, "4.9.0" packs to 4<<16 | 9<<8 = 264448 and "4.10" packs to 4<<16 | 10<<8 =
		// 264704, so comparing against "4.10" returns -1.
		int ver = parseVersion(verStr);
		int otherver = parseVersion(other);

		AppUtils.logDebug("misc", "ver: " + ver + " otherver: " + otherver);
		if (ver != 0 && otherver != 0) if (ver != otherver) return ((ver > otherver) ? 1 : -1);
		return 0;
	}

	/**
	 * Missing trailing components count as 0, so "5" and "5.0.0" both give 5<<16. A non-numeric
	 * component also counts as 0 because the parse exception is ignored.
	 */
	public static int parseVersion(String v)
	{
		int verint = 0;

		String[] bits = v.split("\\.");
		if (bits.length > 3) return 0;

		int c = 0;
		for (String bit : bits)
		{
			int i = 0;
			try
			{
				i = Integer.parseInt(bit, 10);
			}
			catch (Exception e)
			{
			}

			// one byte per version component, major first
			int sh = (8*(2 - c));
			// Component c is shifted left by 16, 8, then 0 bits.
			verint |= (i << sh);

			c++;
		}

		return verint;
	}
}
