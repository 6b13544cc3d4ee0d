/*
 * Base controller for edit forms shown by a host activity or embedded as a view. getView builds
 * the view once through createView: a frame holding a scroll view around a vertical form layout,
 * which is passed to onContentReady for subclasses to fill before theme colours are applied. Most
 * lifecycle and query methods are empty defaults for subclasses to override. Closing runs
 * onBackRequested then closeForm, which finishes the host activity when one is referenced, or else
 * detaches the root view from its parent.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

import app.rtm.ThemeColor;
import app.qualedex.AppUtils;
import app.qualedex.StateSaver;
import app.vellera.ActionBarView;
import app.vellera.QualeDexView;
import app.vellera.TaskActionListener;
import app.theme2.ThemeManager;
import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMOverlayController;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Layout.RTMFrameLayout;
import com.zenderex.MobileRTM.Views.Layout.RTMLinearLayout;
import com.zenderex.MobileRTM.Views.Layout.RTMViewGroup;
import display.LocalWindowInsets;
import app.widgets.Formattable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FormController implements TaskActionListener, View.OnClickListener, StateSaver {
	public RTMApplication application = null;
	public boolean viewAttached = false;
	public boolean viewInflated = false;
	public ViewGroup rootView = null;
	public Context context = null;
	public Bundle arguments = null;
	
	/**
	 * Read from the "finishResult" boolean argument; stays false when args is null or the key is
	 * absent.
	 */
	public boolean finishResult = false;
	public int resultCode = 0;
	
	public boolean pending = false;

	/**
	 * Held weakly; getOverlayController and getActivity2 return null when a reference is unset or
	 * its referent is gone.
	 */
	public WeakReference activityRef = null;
	public WeakReference controllerRef = null;

	public RTMLinearLayout formLayout;
	public ScrollView scrollView;

	public ActionBarView navBar = null;
	
	public FormController(Context context, Bundle args) {
		this.application = RTMApplication.instance;
		this.context = context;
		this.arguments = args;
		
		if (args != null) {
			finishResult = args.getBoolean("finishResult", false);
		}
	}

	public final RTMOverlayController getOverlayController() {
		return controllerRef != null ? ((RTMOverlayController) controllerRef.get()) : null;
	}
	
	public final IntentCallback getActivity2() {
		return activityRef != null ? ((IntentCallback) activityRef.get()) : null;
	}
	
	public void onCreate() {
		
	}
	
	public void onResume() {
		
	}

	public void onPause() {
		
	}
	
	public void onDestroy() {
		
	}
	
	public void createView() {
		RTMFrameLayout rootView = new RTMFrameLayout(context);
		// getView resets viewAttached before calling createView and throws if an override never
		// sets it.
		viewAttached = true;
		
		this.rootView = rootView;
		rootView.setIsCardEmbed(false);
		
		RTMLinearLayout scrollChildLayout = new RTMLinearLayout(context);
		scrollChildLayout.setOrientation(RTMLinearLayout.VERTICAL);
		
		formLayout = new RTMLinearLayout(context);
		formLayout.setOrientation(RTMLinearLayout.VERTICAL);
		// -1 is MATCH_PARENT for both width and height.
		scrollChildLayout.addView(formLayout, -1, -1);
		
		scrollView = new ScrollView(context);
		scrollView.setFillViewport(true);
		scrollView.addView(scrollChildLayout, -1, -1);
		
		this.rootView.addView(scrollView, -1, -1);
		
		// Subclass views are added before applyTheme runs, so they are coloured on this first
		// pass.
		onContentReady(formLayout);
		
		applyTheme();
	}
	
	public String getTitle() {
		return "";
	}

	public String getSubtitle() {
		return "";
	}

    public String getSaveTitle() {
		return "";
	}
	
    public String getBackTitle() {
		return "";
	}

    /**
     * True only for TaskEditForm instances; isFullScreen likewise is true only for
     * DueDateController.
     */
    public boolean isDialogLike() {
		return (this instanceof TaskEditForm);
	}

	public boolean isFullScreen() {
		return (this instanceof DueDateController);
	}
	
	public int getLayoutMode() {
		return 4; 
	}

	public ArrayList getMenuItems() {
		return null;
	}
	
	public int getTimeout() {
		return 30;
	}
	
	public int getDeleteButtonText() {
	    return ThemeManager.colorFor(ThemeColor.editFormActionButtonTextDelete);
	}

    public String getFooter() {
        return "";
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	public boolean hasOptionsMenu() {
		return false;
	}
	
	/**
	 * Consumes back only when the view is built and there are unsaved changes; it then returns
	 * true even if no activity is present to show the discard dialog.
	 */
	public boolean handleBackPressed() {
		if (viewInflated) {
			if (hasUnsavedChanges()) {
				if (getActivity2() != null)
					((RTMEditControllerActivity) getActivity2()).showRTMDialog(R.id.alert_discard_changes);
				return true;
			}
		}
		return false;
	}
	
	public void onBackRequested() {
		closeForm();
	}

	/**
	 * The host's bottom button. By default it asks to confirm, and a confirmed delete runs
	 * onDestroy; forms that act at once override this.
	 */
	public void onDeleteClicked() {
		((RTMEditControllerActivity) getActivity2()).showRTMDialog(R.id.alert_delete_generic);
	}
	
	public Dialog createDialog(int dialogId, RTMEditControllerActivity activity, DialogInterface.OnClickListener clickListener) {
		return null;
	}

	/**
	 * Refreshing only reapplies colours; it does not rebuild views.
	 */
	public void refresh() {
		applyTheme();
	}

	public boolean hasUnsavedChanges() {
		return false;
	}
	
	public void onRestoreState(Bundle state) {
		
	}

	public void onStateChanged(int stateCode) {
		
	}
	
	public final ViewGroup getView() {
		// The first call builds the view; later calls return the same rootView.
		if (!viewInflated) {
			viewAttached = false;
			createView();
			viewInflated = true;

			if (!viewAttached)
                throw new IllegalStateException("Must call setContentView() within loadView().");
		}
		
		return rootView;
	}
	
	public void onViewDestroyed() {
	}
	
	public void applyTheme() {
		ViewGroup root = rootView;
		if (root != null) {
			root.setBackgroundColor(ThemeManager.colorFor(ThemeColor.editFormBackground));
		}

		RTMLinearLayout formLayout = this.formLayout;
		if (formLayout != null) {
			formLayout.setBackgroundColor(ThemeManager.colorFor(ThemeColor.editFormBackground));

			// Only direct children that implement Formattable are recoloured; views nested deeper
			// are not reached.
			int numChildren = formLayout.getChildCount();
			for (int i = 0; i < numChildren; i++) {
				View child = formLayout.getChildAt(i);
				if (child instanceof Formattable)
					((Formattable) child).updateColors();
			}
		}
	}
	
	public void onInsetsChanged(LocalWindowInsets localWindowInsets) {
		
	}
	
	public void closeForm() {
		final IntentCallback activity2 = getActivity2();
		if (activity2 != null) {
			final RTMEditControllerActivity activity = (RTMEditControllerActivity) activity2;
			// The keyboard is hidden unless the activity's owner field is 2; the activity is
			// finished either way.
			if (activity.owner != 2) {
				AppUtils.hideKeyboard(activity);
			}
			activity.finish();
		}
		else {
			// With no activity, getView builds the view if needed and it is removed from a
			// ViewGroup parent; with no such parent nothing happens.
			ViewGroup view = getView();
			ViewParent parent = view.getParent();
			if (parent != null && parent instanceof ViewGroup) {
				ViewGroup parentView = (ViewGroup) parent;
				parentView.removeView(view);
			}
		}
	}

	
	/**
	 * Finishing QualeDex closes through onBackRequested, so an override there also covers this
	 * path.
	 */
	public void onBarChanged(QualeDexView qualeDexView) {
		onBackRequested();
	}

	@Override
	public void saveState(Bundle bundle, String key) {
		
	}

	@Override
	public void onClick(View view) {
	}
	
	/**
	 * Being final, this can only be changed by overriding onBackRequested.
	 */
	@Override
    public final void onActionSelected(int actionId) {
		// action 14 closes the form
		if (actionId == 14) {
			onBackRequested();
		}
	}
	
	/**
	 * Receives formLayout from createView; subclasses add their rows here.
	 */
	public void onContentReady(RTMViewGroup container) {
		
	}
	
}
