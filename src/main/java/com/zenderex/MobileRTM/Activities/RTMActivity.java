/*
 * Base activity that shows a loading table until the application reports it has started, then
 * builds the real content. In onCreate it registers for four app-wide notifications on
 * SharedExecutors.pool, and onNotification reacts to them: it closes the screen, shows an alert,
 * or replaces the loading table via showContent. Alerts go through Android's managed dialogs:
 * showRTMDialog records the alert code, onCreateDialog builds the dialog for that code, and
 * onAlertButton acts on the recorded code. The current alert code and whether it is showing are
 * kept across recreation through the instance-state bundle.
 */
package com.zenderex.MobileRTM.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import app.qualedex.SharedExecutors;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.settings.DeferredAction;
import app.settings.DialogClickListener;

import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;

import app.views.OverlayDismissListener;

import com.zenderex.MobileRTM.Controllers.Overlays.RTMOverlayController;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.RTMEmptyTable;

import java.lang.reflect.Method;
import java.util.UUID;

public class RTMActivity extends RTMOverlayController {
    /**
     * Bundle keys written in onSaveInstanceState and read back in onRestoreInstanceState; the two
     * must match.
     */
    static final String BUNDLE_DIALOG_CODE = "currentAlertId";
    static final String BUNDLE_DIALOG_SHOWING = "dialogShowing";
    private static final String EVENT_APP_HAS_INIT = "AppHasInit";
    private static final String EVENT_APP_KILL_SELF = "AppKillSelf";
    private static final String EVENT_APP_SHOW_ALERT = "AppShowAlert";
    private static final String EVENT_APP_SOFT_KILL_SELF = "AppSoftKillSelf";
    /**
     * Stays null when the builder lacks setIconAttribute; applyAlertIcon then falls back to
     * setIcon.
     */
    public static Method setIconAttributeMethod;

    // setIconAttribute is looked up by reflection since it may be missing on older platforms
    static {
        try {
            setIconAttributeMethod = AlertDialog.Builder.class.getMethod("setIconAttribute", Integer.TYPE);
        } catch (NoSuchMethodException e) {
            setIconAttributeMethod = null;
        }
    }

    /**
     * Read at construction, then read again in onCreate and in onResume (if null), so later uses
     * see the current application instance.
     */
    public RTMApplication app = RTMApplication.instance;
    public DialogClickListener buttonListener;
    public boolean contentReady = false;
    public FrameLayout contentContainer = null;
    /**
     * Code of the alert most recently requested through showRTMDialog; -1 means none.
     * onAlertButton switches on it to decide what a button press does.
     */
    public int currentAlertId = -1;
    public boolean dialogShowing = false;
    public OverlayDismissListener dismissListener;
    /**
     * Guards registerEvents and unregisterEvents so each observer is added once and removed at
     * most once, whether a kill notification or onDestroy comes first.
     */
    public boolean eventsRegistered = false;
    public boolean isModal = false;
    /**
     * True from onResume until onStop, so a paused but still visible screen counts as resumed.
     */
    public boolean resumed = false;
    /**
     * Kept so that content created later by showContent receives the same bundle that onCreate
     * got.
     */
    public Bundle savedState = null;
    public boolean active = true;
    public boolean initDone = false;
    /**
     * When false, onCreate builds content at once and never shows the loading table.
     */
    public boolean initEnabled = true;
    public RTMEmptyTable loadingTable = null;
    /**
     * Taken from the launching intent's "owner" extra, defaulting to 0.
     */
    public int owner = 0;

    /**
     * The four names must match those removed in unregisterEvents and those compared in
     * onNotification.
     */
    public void registerEvents(SharedExecutors pool) {
        pool.addObserver(this, EVENT_APP_KILL_SELF);
        pool.addObserver(this, EVENT_APP_SHOW_ALERT);
        pool.addObserver(this, EVENT_APP_SOFT_KILL_SELF);
        pool.addObserver(this, EVENT_APP_HAS_INIT);
    }

    public void unregisterEvents(SharedExecutors pool) {
        pool.removeObserver(this, EVENT_APP_KILL_SELF);
        pool.removeObserver(this, EVENT_APP_SHOW_ALERT);
        pool.removeObserver(this, EVENT_APP_SOFT_KILL_SELF);
        pool.removeObserver(this, EVENT_APP_HAS_INIT);
    }

    /**
     * Must set contentContainer; if the layout lacks rtm_content, onCreate substitutes a detached
     * FrameLayout so later calls never see null.
     */
    public void setupContentView() {
        setContentView(R.layout.activity_new);
        this.contentContainer = (FrameLayout) findViewById(R.id.rtm_content);
    }

    public void onContentCreate(Bundle savedInstanceState, LayoutInflater inflater) {
    }

    /**
     * Does nothing when there is no content container. Each call creates a new table, and only
     * that table is removed later by showContent.
     */
    public void showLoadingTable() {
        if (this.contentContainer != null) {
            this.loadingTable = new RTMEmptyTable(this);
            String loadingMessage = getString(R.string.GENERAL_LOADING);
            RTMEmptyTable table = this.loadingTable;
            // A table not yet in mode 1 is rebuilt from scratch: children and messageView cleared,
            // the loading cell inflated (the v3 layout when layoutVersion is 3), a divider added
            // and the loading text set. A table already in mode 1 only has its message text
            // replaced.
            if (table.gravityFlags != 1) {
                table.gravityFlags = 1;
                table.removeAllViews();
                table.messageView = null;
                table.setBackgroundColor(-1);
                Context context = table.getContext();
                int layoutId = DisplayDimens.layoutVersion == 3 ? R.layout.view_rtm_loading_cell_v3
                        : R.layout.view_rtm_loading_cell;
                // Inflated with attachToRoot false and then added by hand so the cell can be kept
                // and given the divider.
                RelativeLayout cell = (RelativeLayout) LayoutInflater.from(context).inflate(layoutId, table, false);
                table.addView(cell);
                // one pixel divider pinned to the bottom of the cell
                View divider = new View(context);
                divider.setBackgroundColor(-1644826);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, 1);
                // The -1 argument makes the rule active, so the divider stays at the bottom
                // whatever the cell height.
                params.addRule(12, -1);
                divider.setLayoutParams(params);
                cell.addView(divider);
                TextView progressText = (TextView) cell.findViewById(R.id.progress_text);
                if (progressText != null) {
                    progressText.setText(loadingMessage);
                }
            } else if (table.messageView != null) {
                table.messageView.setText(loadingMessage);
            }
            // The -1, -1 parameters make the loading table fill the container and cover anything
            // beneath it.
            this.contentContainer.addView(this.loadingTable, new FrameLayout.LayoutParams(-1, -1));
        }
    }

    public void onInitSkipped() {
    }

    /**
     * contentReady makes this run once, so a repeated AppHasInit notification cannot call
     * onContentCreate twice.
     */
    public void showContent() {
        if (!this.contentReady) {
            this.contentReady = true;
            onContentCreate(this.savedState, getLayoutInflater());
            if (this.contentContainer != null) {
                this.contentContainer.removeView(this.loadingTable);
            }
        }
    }

    @Override
    public final void finish() {
        super.finish();
        if (this.isModal) {
            overridePendingTransition(R.anim.activity_stationary, R.anim.activity_top_bottom);
        }
    }

    @Override
    public void onNotification(Bundle bundle, String message) {
        // Hard kill closes any active screen. The observers are removed before finish so no
        // further notifications reach a closing activity.
        if (message.equals(EVENT_APP_KILL_SELF)) {
            if (this.active) {
                SharedExecutors pool = SharedExecutors.pool;
                if (this.eventsRegistered) {
                    unregisterEvents(pool);
                    this.eventsRegistered = false;
                }
                finish();
            }
        } else if (message.equals(EVENT_APP_SOFT_KILL_SELF)) {
            // Soft kill closes only screens that are not between onResume and onStop, leaving the
            // resumed screen open.
            if (this.active && !this.resumed) {
                SharedExecutors pool = SharedExecutors.pool;
                if (this.eventsRegistered) {
                    unregisterEvents(pool);
                    this.eventsRegistered = false;
                }
                finish();
            }
        } else if (message.equals(EVENT_APP_SHOW_ALERT)) {
            // Alerts are shown only while resumed. A bundle without "messageCode" yields 0, which
            // onCreateDialog turns into the default "Error" dialog.
            if (this.resumed && bundle != null) {
                showRTMDialog(bundle.getInt("messageCode", 0));
            }
        } else if (message.equals(EVENT_APP_HAS_INIT)) {
            // Normal path out of the loading state: showContent builds the content and removes the
            // loading table.
            if (this.initEnabled && !this.initDone) {
                showContent();
            } else {
                onInitSkipped();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = RTMApplication.instance;
        // Stored before content exists, because when the app is still starting the content is
        // created later from this bundle.
        this.savedState = savedInstanceState;
        UUID.randomUUID().toString();
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras leave isModal false and owner 0.
            this.isModal = intent.getBooleanExtra("ismodal", false);
            this.owner = intent.getIntExtra("owner", 0);
        }
        SharedExecutors pool = SharedExecutors.pool;
        if (!this.eventsRegistered) {
            registerEvents(pool);
            this.eventsRegistered = true;
        }
        setupContentView();
        if (this.contentContainer == null) {
            this.contentContainer = new FrameLayout(this);
        }
        // Content is built immediately when init is disabled, or when the app has finished
        // starting and is not mid-start; the return skips the loading table.
        if (!this.initEnabled || (!this.app.isStarting() && this.app.isStarted())) {
            this.contentReady = true;
            onContentCreate(savedInstanceState, getLayoutInflater());
            return;
        }
        this.contentReady = false;
        // A startup action runs on a new thread only if the app is not already starting, so a
        // start in progress is not launched twice; either way the loading table waits for
        // AppHasInit.
        if (!this.app.isStarting()) {
            new Thread(new DeferredAction(6, this)).start();
        }
        showLoadingTable();
    }

    /**
     * Inflates into container, then looks views up through the activity, so container must already
     * be in the activity's view tree for the lookups to succeed.
     */
    public static void inflateLockoutOverlay(RTMActivity activity, ViewGroup container, View.OnClickListener listener, boolean isGoProOnly) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // Go-Pro-only overlay only wires its buy button; the general overlay hides its sign-in
        // controls and makes the whole content area clickable.
        if (isGoProOnly) {
            inflater.inflate(R.layout.view_lockout_gopro_overlay, container, true);
            ((Button) activity.findViewById(R.id.gopro_buy_button)).setOnClickListener(listener);
            return;
        }
        inflater.inflate(R.layout.view_lockout_overlay, container, true);
        View containerView = (RelativeLayout) activity.findViewById(R.id.widget_content_container);
        Button signInButton = (Button) activity.findViewById(R.id.signin_button);
        View signInDivider = activity.findViewById(R.id.signin_divider);
        // 8 is View.GONE, so the hidden button and divider take no space.
        signInButton.setVisibility(8);
        signInDivider.setVisibility(8);
        containerView.setOnClickListener(listener);
    }

    /**
     * Created once and shared by every dialog built in onCreateDialog.
     */
    public DialogInterface.OnDismissListener getDismissListener() {
        if (this.dismissListener == null) {
            this.dismissListener = new OverlayDismissListener(this, 0);
        }
        return this.dismissListener;
    }

    public void showRTMDialog(int alertCode) {
        try {
            // When alert 1012 or 1013 arrives while 1009 or 1005 is current, the older dialog is
            // closed first. For example, current 1005 and new 1013: dismissDialog(1005), then 1013
            // is shown.
            if ((alertCode == 1012 || alertCode == 1013) && (this.currentAlertId == 1009 || this.currentAlertId == 1005)) {
                dismissDialog(this.currentAlertId);
            }
            // Set before showDialog so onCreateDialog and the button handling see the new code;
            // the catch resets both fields if showing fails.
            this.currentAlertId = alertCode;
            this.dialogShowing = true;
            showDialog(alertCode);
        } catch (Exception e) {
            AppUtils.logException("RTMActivity", "showRTMDialog failed", e);
            this.currentAlertId = -1;
            this.dialogShowing = false;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Defaults mirror the initial field values: not showing, code -1.
        this.dialogShowing = savedInstanceState.getBoolean(BUNDLE_DIALOG_SHOWING, false);
        this.currentAlertId = savedInstanceState.getInt(BUNDLE_DIALOG_CODE, -1);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Both discard-changes ids share one Yes/No dialog with no dismiss listener attached.
        if (id == R.id.alert_discard_changes || id == R.id.alert_discard_changes_alternate) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.EDIT_DISCARD_CHANGES);
            applyAlertIcon(builder);
            builder.setMessage(R.string.EDIT_DISCARD_WARNING);
            builder.setPositiveButton(R.string.GENERAL_YES, getButtonListener());
            builder.setNeutralButton(R.string.GENERAL_NO, getButtonListener());
            return builder.create();
        }
        AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
        String alertTitle = null;
        String alertMessage = null;
        String alertPosButton = null;
        // Every alert has an OK button unless its case clears this; alertIcon -1 means no icon,
        // since only positive ids are applied.
        String alertNegButton = getString(R.string.GENERAL_OK);
        int alertIcon = -1;
        switch (id) {
            case 1001:
                alertTitle = getString(R.string.SYNC_ERROR_NETWORK_ERROR_TITLE);
                if (!this.app.isBackgrounded) {
                    alertMessage = getString(R.string.SYNC_ERROR_NETWORK_ERROR);
                    break;
                } else {
                    alertMessage = getString(R.string.SYNC_MESSAGE_COULD_NOT_VERIFY);
                    alertNegButton = null;
                    break;
                }
            case 1002:
                alertTitle = getString(R.string.SYNC_ERROR_UNAVAILABLE_TITLE);
                alertMessage = getString(R.string.SYNC_ERROR_UNAVAILABLE);
                break;
            case 1003:
            case 1004:
                alertTitle = getString(R.string.ALERT_TITLE_LOGIN_FAILED);
                alertMessage = getString(id == 1004 ? R.string.SYNC_ERROR_LOGIN_REJECTED : R.string.SYNC_ERROR_LOGIN);
                break;
            case 1005:
                alertTitle = getString(R.string.SYNC_MESSAGE_PRO_REQUIRED_TITLE);
                alertMessage = getString(R.string.SYNC_MESSAGE_PRO_REQUIRED);
                alertPosButton = getString(R.string.SYNC_MEESAGE_PRO_REQUIRED_UPGRADE_BUTTON);
                alertNegButton = null;
                break;
            case 1011:
                alertTitle = getString(R.string.SYNC_MEESAGE_PRO_UPGRADE_DONE_TITLE);
                alertMessage = getString(R.string.SYNC_MEESAGE_PRO_UPGRADE_DONE);
                break;
            case 1012:
                alertTitle = getString(R.string.SYNC_MESSAGE_REQUIRED_UPDATE_TITLE);
                alertMessage = getString(R.string.SYNC_MESSAGE_REQUIRED_UPDATE);
                alertNegButton = null;
                break;
            case 1013:
                alertTitle = getString(R.string.SYNC_MESSAGE_BETA_EXPIRED_TITLE);
                alertMessage = getString(R.string.SYNC_MESSAGE_BETA_EXPIRED);
                alertNegButton = null;
                break;
            case 1015:
                alertTitle = getString(R.string.SYNC_PRO_REMINDER_TITLE);
                alertMessage = getString(R.string.SETTINGS_PRO_EXPIRE_1_DAY);
                alertPosButton = getString(R.string.GENERAL_PRO_RENEW_NOW);
                alertNegButton = getString(R.string.GENERAL_PRO_RENEW_LATER);
                break;
            case 1016:
                alertTitle = getString(R.string.SYNC_PRO_REMINDER_TITLE);
                // The expiry message is filled with "3" here, while 1015 uses its own fixed text.
                alertMessage = String.format(getString(R.string.SETTINGS_PRO_EXPIRE), new Object[]{"3"});
                alertPosButton = getString(R.string.GENERAL_PRO_RENEW_NOW);
                alertNegButton = getString(R.string.GENERAL_PRO_RENEW_LATER);
                break;
            case 2002:
                alertTitle = getString(R.string.SYNC_ERROR_NETWORK_ERROR_TITLE);
                alertMessage = getString(R.string.SYNC_ERROR_NETWORK_ERROR);
                alertIcon = android.R.drawable.ic_dialog_alert;
                break;
            case 2003:
                alertTitle = getString(R.string.SYNC_ERROR_UNAVAILABLE_TITLE);
                alertMessage = getString(R.string.SYNC_ERROR_UNAVAILABLE);
                alertIcon = android.R.drawable.ic_dialog_alert;
                break;
            // Unknown codes, including 0 from a bundle without a code, get a bare "Error" title
            // with no message.
            default:
                alertTitle = "Error";
                alertIcon = android.R.drawable.ic_dialog_alert;
                break;
        }
        // The dismiss button is added as a neutral button; the positive button is added only for
        // codes that set one.
        if (alertNegButton != null) {
            builder2.setNeutralButton(alertNegButton, getButtonListener());
        }
        if (alertPosButton != null) {
            builder2.setPositiveButton(alertPosButton, getButtonListener());
        }
        if (alertTitle != null) {
            builder2.setTitle(alertTitle);
        }
        if (alertMessage != null) {
            builder2.setMessage(alertMessage);
        }
        if (alertIcon > 0) {
            builder2.setIcon(alertIcon);
        }
        Dialog alert = builder2.create();
        // Every dialog from the switch shares the lazily created dismiss listener and can be
        // cancelled with Back.
        alert.setOnDismissListener(getDismissListener());
        alert.setCancelable(true);
        return alert;
    }

    /**
     * Created once and shared as the click listener for every dialog button.
     */
    public DialogInterface.OnClickListener getButtonListener() {
        if (this.buttonListener == null) {
            this.buttonListener = new DialogClickListener(1, this);
        }
        return this.buttonListener;
    }

    public void onAlertButton(int buttonID) {
        switch (this.currentAlertId) {
            case 1005:
            case 1015:
            case 1016:
                // -1 is DialogInterface.BUTTON_POSITIVE: for the upgrade and renewal alerts (1005,
                // 1015, 1016) it opens RTMGoProActivity; every other button or code does nothing.
                if (buttonID == -1) {
                    startActivity(new Intent(this, RTMGoProActivity.class));
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Puts the alert fields back to their idle values, as if no alert had been requested.
     */
    public void resetAlertState() {
        this.dialogShowing = false;
        this.currentAlertId = -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SharedExecutors pool = SharedExecutors.pool;
        // Removes the observers unless a kill notification already did.
        if (this.eventsRegistered) {
            unregisterEvents(pool);
            this.eventsRegistered = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Enables alert display and protects this screen from the soft-kill notification.
        this.resumed = true;
        if (this.app == null) {
            this.app = RTMApplication.instance;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_DIALOG_SHOWING, this.dialogShowing);
        outState.putInt(BUNDLE_DIALOG_CODE, this.currentAlertId);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared here rather than in onPause, so soft kill and alerts are affected only once the
        // screen is no longer visible.
        this.resumed = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps any options menu from being shown.
        return false;
    }

    /**
     * Uses setIconAttribute through reflection when it was found, and falls back to a fixed icon
     * resource both when it is missing and when the call throws.
     */
    public static void applyAlertIcon(AlertDialog.Builder builder) {
        if (setIconAttributeMethod != null) {
            try {
                setIconAttributeMethod.invoke(builder, new Object[]{Integer.valueOf(16843605)});
                return;
            } catch (Exception e) {
                builder.setIcon(17629184);
                return;
            }
        }
        builder.setIcon(17629184);
    }
}
