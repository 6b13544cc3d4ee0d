/*
 * A row of bottom-aligned menu buttons for settings, help, search and notifications, each routed
 * on tap to a screen or action of the host activity. The delegate is held weakly and must also be
 * a ColumnHost. A tap does nothing while the delegate is unset or cleared, or while its host
 * activity is null. applyTheme sets the row background, tints every button, and runs once at
 * construction.
 */
package app.vellera;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import app.columns.ColumnHost;
import layout.AnchoredLayoutParams;
import app.model.ContactRecord;
import app.rtm.Defaults;
import app.rtm.ThemeColor;
import app.settings.SettingsContainerOverlay;
import app.qualedex.AppUtils2;
import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.theme2.ThemeManager;
import app.ui.BellNotifController;
import app.ui.HelpFormController;

import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Settings.RTMPreferenceActivity;
import com.zenderex.MobileRTM.Views.Layout.RTMLinearLayout;

import database.DatabaseHolder;
import database.DatabaseOperationController;
import database.OperationBatch;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public final class ActionMenuView extends RTMLinearLayout implements View.OnClickListener {
	
	/**
	 * Weak so this view does not keep the delegate alive; onClick treats a cleared reference like
	 * no delegate.
	 */
	public WeakReference delegate = null;
	
	public ArrayList menuItems = null;
	
	/**
	 * Also the last entry in menuItems; it is built with type 1, the notifications branch in
	 * onClick.
	 */
	public final NotificationBadgeButton badgeItem;
	
	public ActionMenuView(Context context) {
		super(context);
		
		// configure nav buttons
		LeftNavButton settings     = new LeftNavButton(context, 3);
		LeftNavButton help         = new LeftNavButton(context, 4);
		LeftNavButton search       = new LeftNavButton(context, 2);
		badgeItem = new NotificationBadgeButton(context);
		// The order here is the order the buttons appear in the row.
		menuItems = AppUtils.arrayListOf(settings, help, search, badgeItem);
		
		// configure child layout
		final AnchoredLayoutParams p = new AnchoredLayoutParams(DisplayDimens.scaleIfNotMdpi(48),
        		                                                DisplayDimens.scaleIfNotMdpi(48));
		p.gravity = Gravity.BOTTOM;
		
		// All four buttons share the one params object: 48 scaled on each side, aligned to the
		// bottom.
		for (Iterator iter = menuItems.iterator(); iter.hasNext(); ) {
			final LeftNavButton b = (LeftNavButton)iter.next();
			
			addView(b, p);
			b.setOnClickListener(this);
		}
		
		applyTheme();
	}
	
	@Override
	public final void onClick(View v) {
		// Types: 4 opens the help form, 3 opens settings as a modal, 2 opens search results, and 1
		// opens notifications. 5 sends a bug-report e-mail and 6 toggles the theme. Types 5 and 6
		// are not among the buttons this constructor creates.
		if (v instanceof LeftNavButton) {
			final LeftNavButton nB = (LeftNavButton)v;
			final Reference w = delegate;
			if ((w != null ? ((MenuDelegate)w.get()) : null) != null) {
				
				MenuDelegate mD = (delegate != null ? ((MenuDelegate)delegate.get()) : null);
				final int type = nB.type;
				final ColumnHost host = (ColumnHost)mD;
				if (host.getHostActivity() != null) {
					if (type == 4) {
						// help form
						RTMColumnActivity activity = (RTMColumnActivity)host.getHostActivity();
						Intent intent = new Intent(activity, RTMEditControllerActivity.class);
						intent.putExtra("initClass", HelpFormController.class);
						activity.startActivity(intent);
					}
					else if (type == 3) {
						// settings
						RTMColumnActivity activity = (RTMColumnActivity)host.getHostActivity();
						Intent intent = new Intent(activity, RTMPreferenceActivity.class);
						intent.putExtra("initClass", SettingsContainerOverlay.class);
						activity.startModalActivity(intent);
					}
					else if (type == 2) {
						((RTMColumnActivity)host.getHostActivity()).openSearchResults();
					}
					else if (type == 1) {
						// notifications
						RTMColumnActivity activity = (RTMColumnActivity)host.getHostActivity();
						Intent intent = new Intent(activity, RTMEditControllerActivity.class);
						intent.putExtra("initClass", BellNotifController.class);
						activity.startActivity(intent);
						
						// mark all notifications as seen
						RTMApplication application = RTMApplication.instance;
						// Works on a copy of the notification values. Each unseen record is
						// flagged seen and gets one insert operation, and the batch is queued only
						// if it holds any. The badge is refreshed either way.
						ArrayList list = new ArrayList(application.notifications.values());
						OperationBatch batch = new OperationBatch();
						ArrayList operations = batch.operations;
						for (ContactRecord record : (ArrayList<ContactRecord>)list) {
							if (!record.seen) {
								record.seen = true;
								operations.add(DatabaseOperationController.notificationInsert(record));
							}
						}
						if (operations.size() > 0) {
							Handler handler = DatabaseOperationController.handler;
							DatabaseHolder.writer.enqueue(batch);
						}
						host.refreshNotificationBadge();
					}
					else {
						int themeId = 0;
						if (type == 5) {
							// bug report e-mail
							RTMColumnActivity activity = RTMColumnActivity.getInstance();
							Intent intent = new Intent("android.intent.action.SENDTO");
							intent.setData(Uri.parse("mailto:help+android@taskpad.example"));
							intent.putExtra("android.intent.extra.SUBJECT", "Android Bug Report");
							String userLine = "Username: " + activity.app.getPreference(null, "auth.username") + "\n";
							String osLine = "Android OS Version: " + Build.VERSION.RELEASE + "\n";
							String modelLine = "Device Model: " + Build.MODEL + "\n";
							String syncLine = "Sync ID: " + AppUtils2.getDeviceInfo(activity.app) + "\n";
							String languageLine = "Language: " + activity.app.locale + "\n";
							intent.putExtra("android.intent.extra.TEXT",
									"\n\n-----\n" + userLine + "Taskpad Version: 4.9.0\n" + osLine + modelLine + syncLine + languageLine);
							// The mail app is started only when one can handle the intent;
							// otherwise a toast is shown.
							if (intent.resolveActivity(activity.getPackageManager()) != null) {
								activity.startActivity(intent);
							}
							else {
								Toast.makeText(activity, "Email application not found", Toast.LENGTH_SHORT).show();
							}
						}
						else if (type == 6) {
							// toggle between the default theme and theme 13
							int currentTheme = Defaults.defaultOptions.logLevel;
							// Example: setting 0 gives themeId 13, which is applied. Setting 13
							// leaves themeId 0, which is applied. Any other nonzero setting also
							// switches to 0.
							if (currentTheme == 0) {
								themeId = 13;
							}
							if (currentTheme != themeId) {
								ThemeManager.applyTheme(themeId, true);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Passing null clears the delegate, so later taps do nothing.
	 */
	public void setDelegate(MenuDelegate d) {
		if (d != null) {
			delegate = new WeakReference(d);
		}
		else {
			delegate = null;
		}
	}
	
	/**
	 * Sets the filter background and gives every button an SRC_IN tint in the filter icon color,
	 * then redraws.
	 */
	public final void applyTheme() {
		setBackgroundColor(ThemeManager.colorFor(ThemeColor.filterBackground));
		
		final int iC = ThemeManager.colorFor(ThemeColor.filterIconTint);
		
		for (Iterator itr = menuItems.iterator(); itr.hasNext(); ) {
			LeftNavButton b = (LeftNavButton)itr.next();
			b.setColorFilter(new PorterDuffColorFilter(iC, PorterDuff.Mode.SRC_IN));
		}
		
		invalidate();
	}

}
