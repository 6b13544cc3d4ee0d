/*
 * Hosts one form controller chosen from the launching intent's "initClass" extra and builds a
 * vertical screen around its view: an optional inset bar, an action bar header, a weighted content
 * frame and an optional bottom action button. The controller is built and wired in onCreate before
 * super.onCreate runs, and setupContentView, onContentCreate and onDestroy then use it without
 * null checks. Lifecycle calls, dialogs, alert buttons, activity results, header actions and
 * window insets are passed on to the controller. An AppThemeChanged notification recolors the
 * status bar, the local views, the controller and the header.
 */
package com.zenderex.MobileRTM.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import app.qualedex.SharedExecutors;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.settings.SettingsContainerOverlay;
import app.settings.ThemePreviewPage;
import app.settings2.AttachmentsSettings;
import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.vellera.ActionBarView;
import app.vellera.ToolbarActionListener;
import app.theme2.ThemeManager;
import app.rtm.ThemeColor;
import app.overlay.OverlayResultCallback;
import app.widgets.InsetsFrame;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.Views.Layout.RTMWindowInsetsLayout;

import app.ui.AddLocationController;
import app.ui.BaseEditController;
import app.ui.BellNotifController;
import app.ui.ContactForm;
import app.ui.DriveAttachmentController;
import app.ui.DueDateController;
import app.ui.FormController;
import app.ui.HelpFormController;
import app.ui.IntentCallback;
import app.ui.SortOrderEditController;
import app.ui.ListEditController;
import app.ui.ListWidgetSetup;
import app.ui.LocationEditor;
import app.ui.NoteEditor;
import app.ui.RepeatRuleEditor;
import app.ui.ReminderForm;
import app.ui.SearchCriteriaEditor;
import app.ui.SearchWizardDialog;
import app.ui.SharingUsersSettings;
import app.ui.QualeDexController;
import app.ui.TagEditController;
import app.ui.TaskEditForm;
import app.ui.TimePickerOverlay;
import app.ui.WidgetConfigActivity;
import app.ui.WidgetConfigForm;

import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import display.LocalWindowInsets;

/**
 * Implements the header, click, inset and permission callbacks itself, so the header, the bottom
 * button, root inset dispatch and permission results all come back to this class.
 */
public class RTMEditControllerActivity extends RTMActivity implements IntentCallback, ToolbarActionListener, View.OnClickListener, OnApplyWindowInsetsListener, ActivityCompat.OnRequestPermissionsResultCallback {
	public static final int DEFAULT_FLAG = 0;
	/**
	 * Set once in onCreate from the detect_dialog_when_large dimension; when true, edge-to-edge is
	 * off and top and bottom insets are zeroed before updateInsets.
	 */
	public boolean  isLargeLayout = false;
	/**
	 * True only on API 29 and above when the layout is not large; it decides whether the top inset
	 * bar is added and whether the status bar is transparent.
	 */
	public boolean  useEdgeToEdge = false;
	public LinearLayout contentLayout;
	public View separatorView;
	public FrameLayout deleteContainer;
	public ActionBarView editHeader;
	public TextView deleteButton;
	public InsetsFrame navigationBar;
	/**
	 * Set when the controller supplied the dialog in onCreateDialog; the next onAlertButton call
	 * then only clears it and does nothing else.
	 */
	public boolean suppressDialog = false;
	/**
	 * Holds the latest raw system insets; unlike the copy given to updateInsets, its top and
	 * bottom are never zeroed before they reach the controller and the inset bar.
	 */
	public final LocalWindowInsets windowInsets = new LocalWindowInsets();

	/**
	 * Never null once onCreate has run, because an unknown class falls back to a plain
	 * FormController.
	 */
	public FormController controller;

	@Override
	public final void updateBackgroundColor() {
		updateStatusBar();
		updateColors();
		if (controller != null) {
			controller.refresh();
		}
		if (editHeader != null) {
			editHeader.refreshColors();
		}
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Activity activity = RTMColumnActivity.getInstance();
		activity.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Class controllerClass = null;
		int resultCode = 0;
		Bundle extras = null;

		Intent intent = this.getIntent();
		if (intent != null) {
			Serializable serializable = intent.getSerializableExtra("initClass");
			// Only a Class value is used; a missing extra or any other type leaves controllerClass
			// null, which reaches the fallback branch.
			if (serializable instanceof Class) {
				controllerClass = (Class)serializable;
			}
			extras = intent.getBundleExtra("initBundle");
			resultCode = intent.getIntExtra("owner", 0);
		}

		context = this;

		// Matching is by exact class identity, so a subclass of a listed controller reaches the
		// fallback; only some constructors also get savedInstanceState.
		if (controllerClass == TagEditController.class) {
			controller = new TagEditController(this, extras, savedInstanceState);
		} else if (controllerClass == ListEditController.class) {
			controller = new ListEditController(this, extras, savedInstanceState);
		} else if (controllerClass == LocationEditor.class) {
			controller = new LocationEditor(this, extras, savedInstanceState);
		} else if (controllerClass == TaskEditForm.class) {
			controller = new TaskEditForm(this, extras, savedInstanceState);
		} else if(controllerClass == SortOrderEditController.class) {
			controller = new SortOrderEditController(this, extras, savedInstanceState);
		} else if (controllerClass == SearchCriteriaEditor.class) {
			controller = new SearchCriteriaEditor(this, extras);
		} else if (controllerClass == SearchWizardDialog.class) {
			controller = new SearchWizardDialog(this, extras);
		} else if (controllerClass == ReminderForm.class) {
			controller = new ReminderForm(this, extras);
		} else if (controllerClass == BellNotifController.class) {
			controller = new BellNotifController(this, extras);
		} else if (controllerClass == ContactForm.class) {
			controller = new ContactForm(this, extras, savedInstanceState);
		} else if (controllerClass == QualeDexController.class) {
			controller = new QualeDexController(this, extras);
		} else if (controllerClass == TimePickerOverlay.class) {
			controller = new TimePickerOverlay(this, extras);
		} else if (controllerClass == DueDateController.class) {
			controller = new DueDateController(this, extras);
		} else if (controllerClass == RepeatRuleEditor.class) {
			controller = new RepeatRuleEditor(this, extras);
		} else if (controllerClass == NoteEditor.class) {
			controller = new NoteEditor(this, extras);
		} else if (controllerClass == SharingUsersSettings.class) {
			controller = new SharingUsersSettings(this, extras);
		} else if (controllerClass == HelpFormController.class) {
			controller = new HelpFormController(this, extras);
		} else if (controllerClass == DriveAttachmentController.class) {
			controller = new DriveAttachmentController(this, extras);
		} else if (controllerClass == WidgetConfigActivity.class) {
			controller = new WidgetConfigActivity(this, extras);
		} else if (controllerClass == WidgetConfigForm.class) {
			controller = new WidgetConfigForm(this, extras);
		} else if (controllerClass == ListWidgetSetup.class) {
			controller = new ListWidgetSetup(this, extras);
		} else if (controllerClass == ThemePreviewPage.class) {
			controller = new ThemePreviewPage(this, extras);
		} else if (controllerClass == AddLocationController.class) {
			controller = new AddLocationController(this, extras, savedInstanceState);
		} else if (controllerClass == SettingsContainerOverlay.class) {
			controller = new SettingsContainerOverlay(this, extras);
		} else if (controllerClass == AttachmentsSettings.class) {
			controller = new AttachmentsSettings(this, extras);
		} else {
			// Logs and creates a plain FormController, so later code can rely on a non-null
			// controller.
			Log.v("RTM", "You forgot to assign the class in editcontroller.");
			controller = new FormController(this, extras);
		}

		controller.resultCode = resultCode;
		// Both references wrap this activity weakly, so the controller does not keep it reachable.
		controller.activityRef = new WeakReference(this);
		controller.controllerRef = new WeakReference(this);
		// The window always resizes for the keyboard; the keyboard is shown at start only when
		// controller.pending is true and hidden otherwise.
		this.getWindow().setSoftInputMode(controller.pending ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Any positive value of this dimension resource marks the layout as large.
		isLargeLayout = getResources().getDimension(R.dimen.detect_dialog_when_large) > 0;
		if (DisplayDimens.sdkVersion >= 29 && !isLargeLayout) {
			useEdgeToEdge = true;
			// The same flags are set again in onConfigurationChanged under the same condition.
			this.getWindow().getDecorView().setSystemUiVisibility(RTMWindowInsetsLayout.getLayoutFlags(this));
		}

		// Must follow the useEdgeToEdge decision, since the status bar color depends on it.
		updateStatusBar();

		super.onCreate(savedInstanceState);
	}

	@Override
	public final void setupContentView() {
		FrameLayout rootView = new FrameLayout(this);
		// Insets reach the root first and are handled in onApplyWindowInsets.
		ViewCompat.setOnApplyWindowInsetsListener(rootView, this);

		contentLayout = new LinearLayout(this);
		// In these addView calls -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
		rootView.addView(contentLayout, -1, -1);
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		if (useEdgeToEdge) {
			// Topmost child, so it lies under the transparent status bar; it gets its local insets
			// in onApplyWindowInsets.
			navigationBar = new InsetsFrame(this, ThemeColor.editFormNavigationBarBackground);
			navigationBar.setUseLocalInsets(true);
			contentLayout.addView(navigationBar, -1, -2);
		}

		editHeader = new ActionBarView(this, controller.getLayoutMode(), controller.getTimeout(), 2);
		editHeader.setIsCardEmbed(false);
		editHeader.setActionListener(this);
		editHeader.hideTitleArrow();

		// A full-screen controller gets its header without the separator line.
		if (controller.isFullScreen())
			editHeader.separatorView.setVisibility(View.GONE);

		// HelpFormController gets no header in the layout and its navBar is not set here.
		if (!(controller instanceof HelpFormController)) {
			controller.navBar = editHeader;
			contentLayout.addView(editHeader, -1, DisplayDimens.itemPadding);
		}

		contentContainer = new FrameLayout(this);
		// Weight 1 lets the controller's view take all height left between the header and the
		// bottom block.
		contentLayout.addView(contentContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));

		// The bottom block exists only when the controller has an options menu; its button shows
		// the uppercase save title and clicks go to onClick.
		if (controller.hasOptionsMenu()) {
			deleteContainer = new FrameLayout(this);

			separatorView = new View(this);
			int rowHeight = BaseEditController.ROW_HEIGHT;
			// This starting color is replaced by the editFormSeparator theme color in
			// updateColors.
			separatorView.setBackgroundColor(-2500135);
			deleteContainer.addView(separatorView, -1, DisplayDimens.gridColumnScale);

			deleteButton = new TextView(this);
			// onApplyWindowInsets raises this minimum by the bottom system inset.
			deleteButton.setMinimumHeight(DisplayDimens.scaleIfNotMdpi(48));
			deleteButton.setText(controller.getSaveTitle().toUpperCase());
			deleteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayDimens.actionCellHeight);
			deleteButton.setTypeface(Typeface.DEFAULT_BOLD);
			deleteButton.setSingleLine();
			deleteButton.setBackgroundResource(R.drawable.aa_editing_cell_selection);
			deleteButton.setOnClickListener(this);
			// Top gravity plus top padding keeps the label near the top when the minimum height
			// grows by the bottom inset.
			deleteButton.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			deleteButton.setPadding(0, DisplayDimens.scaleIfNotMdpi(14), 0, 0);
			deleteContainer.addView(
					deleteButton,
					AppUtils.createFrameLayoutParams(
							-1,
							-2,
							new int[]{0, DisplayDimens.gridColumnScale, 0, 0}
					)
			);
			contentLayout.addView(deleteContainer, -1, -2);
		}

		attachToRoot(rootView, contentLayout);

		setContentView(rootView);
	}

	@Override
	public void onContentCreate(Bundle bundle, LayoutInflater inflater) {
		editHeader.setTitle(controller.getTitle());
		contentContainer.addView(controller.getView(), -1, -1);
		controller.onCreate();
		updateColors();
	}

	public void closeEditor() {
		// The controller's back handling runs first and the keyboard is hidden after; header
		// actions 27 and 30 come here.
		controller.onBackRequested();
		AppUtils.hideKeyboard(this);
	}


	@Override
	public void onResume() {
		super.onResume();
		if (controller != null)
			controller.onResume();
	}


	@Override
	public final void onPause() {
		super.onPause();
		if (controller != null)
			controller.onPause();
	}


	@Override
	public final void onDestroy() {
		// No null check is needed, since onCreate always sets the controller.
		super.onDestroy();
		controller.onViewDestroyed();
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		// The controller receives outState only after super has written the activity's own state.
		super.onSaveInstanceState(outState);
		if (controller != null)
			controller.onRestoreState(outState);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The controller only gets the result when no overlay callback is waiting for it. The
		// callback is read first, since super clears it.
		Reference reference = resultCallback;
		super.onActivityResult(requestCode, resultCode, data);
		// A null reference and a cleared weak reference both count as no waiting callback.
		if ((reference != null ? reference.get() : null) == null) {
			controller.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public final Dialog onCreateDialog(int id) {
		// The controller gets first chance at every id; a dialog from it sets suppressDialog, and
		// only ids it declines are built below or by super.
		Dialog dialogController = controller.createDialog(id, this, getButtonListener());
		if (dialogController != null) {
			suppressDialog = true;
			return dialogController;
		} else
			suppressDialog = false;

		// Confirmation uses the save title and back title; OK is the positive button and Cancel
		// the neutral one, which onAlertButton ignores.
		if(id == R.id.alert_delete_generic) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(controller.getSaveTitle());
			alert.setMessage(controller.getBackTitle());
			alert.setPositiveButton(R.string.GENERAL_OK, getButtonListener());
			alert.setNeutralButton(R.string.GENERAL_CANCEL, getButtonListener());
			applyAlertIcon(alert);
			return alert.create();
		} else if (id == R.id.alert_generic_notice || id == R.id.alert_generic_notice_title) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			// Only the _title variant gets the footer as its title; both variants show the
			// subtitle with a single OK button.
			if (id == R.id.alert_generic_notice_title) {
				alert.setTitle(controller.getFooter());
			}
			alert.setMessage(controller.getSubtitle());
			alert.setPositiveButton(R.string.GENERAL_OK, getButtonListener());
			return alert.create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	public final void onAlertButton(int which) {
		// Swallows exactly one press after a controller-made dialog.
		if (suppressDialog) {
			suppressDialog = false;
			return;
		}

		// Discard-changes OK hides the keyboard unless owner is 2 and finishes; delete OK calls
		// controller.onDestroy; other buttons and ids do nothing.
		if (currentAlertId == R.id.alert_discard_changes) {
			if(which ==  DialogInterface.BUTTON_POSITIVE ) {
				if(owner != 2)
					AppUtils.hideKeyboard(this);
				finish();
			}
		} else if (currentAlertId == R.id.alert_delete_generic) {
			if (which ==  DialogInterface.BUTTON_POSITIVE)
				controller.onDestroy();
		}
	}


	@Override
	public void handleIntent(Intent intent) {
		// The result is set only when the activity was started for a result, and the activity is
		// not finished here.
		if (this.getCallingActivity() != null)
			this.setResult(Activity.RESULT_OK, intent);
	}

	public final void updateColors() {
		if(context != null)
			AppUtils.logDebug("RTMActivity","RTM UPDATE COLORS LOAD NIGHT TEST: "+context.getResources().getDimension(R.dimen.rtm_load_night_test));
		// Each view is checked, since the inset bar exists only with edge-to-edge and the bottom
		// block only with an options menu.
		if (navigationBar != null)
			navigationBar.applyBackground();
		if (deleteButton != null) {
			deleteButton.setBackground(null);
			deleteButton.setBackgroundResource(R.drawable.aa_editing_cell_selection);
			deleteButton.setTextColor(controller.getDeleteButtonText());
		}
		if (deleteContainer != null)
			deleteContainer.setBackgroundColor(ThemeManager.colorFor(ThemeColor.editFormActionButtonBackground));
		if (separatorView != null)
			separatorView.setBackgroundColor(ThemeManager.colorFor(ThemeColor.editFormSeparator));
	}

	public final void updateStatusBar() {
		// Below Lollipop the status bar color is left unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (useEdgeToEdge)
				// The inset bar added in setupContentView shows under the transparent status bar.
				getWindow().setStatusBarColor(Color.TRANSPARENT);
			else
				getWindow().setStatusBarColor(ThemeManager.colorFor(ThemeColor.editFormNavigationBarBackground));
		}
	}

	@Override
	public void onAction(ActionBarView view, int action) {
		// Codes 4, 27 and 30 are handled here; every other code, including unknown ones, reaches
		// controller.onStateChanged.
		switch (action) {
			case 4:
				onBackPressed();
				break;

			case 27:
			case 30:
				closeEditor();
				break;

			default:
				controller.onStateChanged(action);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == deleteButton) {
			// Most controllers first show the generic delete confirmation; some act at once.
			controller.onDeleteClicked();
		}
	}

	@Override
	public void registerEvents(SharedExecutors events) {
		// Each name in controller.getMenuItems() registers the controller, not the activity, as
		// observer; unregisterEvents removes only the names returned at that later call.
		super.registerEvents(events);
		events.addObserver(this, "AppThemeChanged");
		ArrayList menuItems = controller.getMenuItems();
		if (menuItems != null && menuItems.size() > 0) {
			for (Object item : menuItems) {
				events.addObserver(controller, (String)item);
			}
		}
	}

	@Override
	public void unregisterEvents(SharedExecutors events) {
		super.unregisterEvents(events);
		events.removeObserver(this, "AppThemeChanged");
		ArrayList menuItems = controller.getMenuItems();
		if (menuItems != null && menuItems.size() > 0) {
			for (Object item : menuItems) {
				events.removeObserver(controller, (String)item);
			}
		}
	}


	@Override
	public void onNotification(Bundle bundle, String notification) {
		// Only AppThemeChanged is handled locally; every other notification goes to super.
		if (notification.equals("AppThemeChanged"))
			updateBackgroundColor();
		else
			super.onNotification(bundle, notification);
	}

	@Override
	public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
		AppUtils.logVerbose("RTMDPI", "RTMEditControllerActivity onApplyWindowInsets: " + insets.getSystemWindowInsets() + " cutout: " + insets.getDisplayCutout());
		Insets inset = insets.getSystemWindowInsets();

		windowInsets.bottom = inset.bottom;
		windowInsets.left = inset.left;
		windowInsets.right = inset.right;
		windowInsets.top = inset.top;
		// Reset on every pass, since the same object is reused each time.
		windowInsets.consumed = false;
		LocalWindowInsets localWi = new LocalWindowInsets(windowInsets);

		// Without edge-to-edge, or on a large layout, the layout pads only the sides.
		if (!useEdgeToEdge || isLargeLayout) {
			localWi.top = 0;
			localWi.bottom = 0;
		}

		updateInsets(localWi);
		if (controller != null)
			controller.onInsetsChanged(windowInsets);
		if (deleteButton != null)
			deleteButton.setMinimumHeight(DisplayDimens.scaleIfNotMdpi(48) + windowInsets.bottom);
		if (navigationBar != null) {
			navigationBar.setLocalInsets(windowInsets);
			navigationBar.requestLayout();
		}

		// The insets are returned unchanged, so they are not consumed here.
		return insets;
	}

	@Override
	public final void onBackPressed() {
		// A presented controller that handles back stops everything; otherwise the main controller
		// is asked only once its view is inflated, and if it declines, the default back runs after
		// hiding the keyboard unless owner is 2.
		if (presentedController != null && presentedController.handleBackPressed()) {
		} else if (controller == null || !controller.viewInflated || !controller.handleBackPressed()) {
			if(owner != 2)
				AppUtils.hideKeyboard(this);
			super.onBackPressed();
		}
	}


	/**
	 * Registered as a field initializer, so registration happens during construction, before the
	 * activity starts, as registerForActivityResult requires; a cancelled pick gives a null uri
	 * and nothing happens.
	 */
	public final ActivityResultLauncher mediaPickerLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
		// A picked image reaches the controller as request code 2, a returned URI.
		if (uri != null)
			this.controller.onActivityResult(2, RESULT_OK, new Intent().setData(uri));
	});

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// isLargeLayout is not recomputed here; the value from onCreate decides.
		if (DisplayDimens.sdkVersion >= 29 && !isLargeLayout) {
			this.getWindow().getDecorView().setSystemUiVisibility(RTMWindowInsetsLayout.getLayoutFlags(this));
		}
	}
}
