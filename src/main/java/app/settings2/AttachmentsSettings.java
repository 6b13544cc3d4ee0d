/*
 * Builds a settings screen that lists attachment file services and lets the user connect,
 * reconnect or remove them. onContentReady fills the layout with a "connected to" section for each
 * stored "dropbox" or "googledrive" service and a "connect new" section for each provider not yet
 * stored. onClick opens an overlay for the tapped row and stores that row in selectedView.
 * onResult then dispatches on the overlay's stateFlag and reads selectedView, so it depends on
 * onClick having run first. When the "AppFileServicesChanged" notification arrives, saveState
 * either closes the form or fades out and clears the list.
 */
package app.settings2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.Activities.RTMGoProActivity;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMConnectOverlay;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMMenuOverlay;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMOverlayController;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Layout.RTMLinearLayout;
import com.zenderex.MobileRTM.Views.Layout.RTMViewGroup;

import app.settings.DeferredAction;

import app.qualedex.AppUtils;
import app.qualedex.AttachmentServiceConnector;
import app.qualedex.DisplayDimens;
import app.qualedex.ServiceHolder;

import app.ui.BaseEditController;
import app.ui.SectionHeaderView;

import app.task.menu.MenuAction;
import app.task.menu.MenuItemView;

import app.overlay.OverlayResultCallback;

import app.overlay2.FormCell;

import layout.AnchoredLayoutParams;

import database.ApplicationHolder;

import app.model.FileService;

import time.Timestamp;

import app.tasks.AppDataSync;

import java.util.ArrayList;
import java.util.HashMap;

public final class AttachmentsSettings extends BaseEditController implements OverlayResultCallback {
	/**
	 * Read from the bundle key "internalUpdate". When true, a service change closes the form
	 * instead of clearing the list.
	 */
	public boolean internalUpdate;
	/**
	 * Created lazily and holds only the notification name that saveState reacts to.
	 */
	public ArrayList observedNotifications;
	/**
	 * Set in onContentReady. saveState animates and clears it, so content must be ready before a
	 * change notification arrives.
	 */
	public RTMLinearLayout contentLayout;
	/**
	 * The connect overlay uses stateFlag 0, so these two flags (1 and 2) must stay distinct from 0
	 * and from each other for onResult to tell the overlays apart.
	 */
	public final int serviceMenuId;
	public final int removeConfirmId;
	/**
	 * The row tapped last. Its tag is either a provider string or a service id, and onResult reads
	 * it back.
	 */
	public View selectedView;

	public AttachmentsSettings(RTMEditControllerActivity activity, Bundle bundle) {
		super(activity, bundle);
		this.internalUpdate = false;
		this.observedNotifications = null;
		this.contentLayout = null;
		this.serviceMenuId = 1;
		this.removeConfirmId = 2;
		this.selectedView = null;
		// Overrides the default set just above, falling back to false when the key is absent.
		this.internalUpdate = bundle.getBoolean("internalUpdate", false);
	}

	@Override
	public final ArrayList getMenuItems() {
		// The list is built only once, so later calls return the same instance.
		if (this.observedNotifications == null) {
			this.observedNotifications = new ArrayList();
			this.observedNotifications.add("AppFileServicesChanged");
		}

		return this.observedNotifications;
	}

	@Override
	public final String getTitle() {
		return this.context.getString(R.string.SETTINGS_ATTACHMENTS);
	}

	@Override
	public final int getLayoutMode() {
		return 2;
	}

	@Override
	public final int getTimeout() {
		return 0;
	}

	@Override
	public final void onResult(RTMOverlayController controller, HashMap result, boolean done) {
		RTMApplication application = this.application;
		Context context = this.context;
		// A null result skips all handling, and the overlay is simply dismissed at the end.
		if (result != null) {
			AttachmentServiceConnector connector = null;
			int state = controller.stateFlag;
			if (state == 0) {
				String provider = (String) result.get("provider");
				// Each provider resets the shared connector, gives it this context and then starts
				// its own auth flow. Any other provider string starts nothing.
				if (provider.equals("dropbox")) {
					connector = ServiceHolder.sync;
					connector.reset();
					connector.context = context;
					connector.startDropboxAuth();
				} else if (provider.equals("googledrive")) {
					connector = ServiceHolder.sync;
					connector.reset();
					connector.context = context;
					connector.startGoogleAuth();
				}
			} else if ((state == this.serviceMenuId) || (state == this.removeConfirmId)) {
				MenuAction action = ((MenuAction) result.get("action"));
				MenuAction deleteAction = MenuAction.DELETE;
				MenuAction removeAction = MenuAction.REMOVE_CONNECTION;
				if (action == deleteAction) {
					// The current menu is dismissed before the confirmation is queued. The return
					// then skips the dismiss call at the end of the method.
					this.getOverlayController().dismissOverlay(controller, true);
					RTMMenuOverlay overlay = new RTMMenuOverlay(this.context, this);
					overlay.stateFlag = this.removeConfirmId;
					// Rows for connected services are tagged with the service id (see
					// addServiceItem), which getFilterByName resolves.
					String serviceId = ((String) this.selectedView.getTag());
					FileService service = application.getFilterByName(serviceId);
					overlay.title = (String.format(context.getString(R.string.INTERFACE_REMOVE_FILE_SERVICE_DESCRIPTION), service.name, context.getString(FileService.providerLabel(service.provider))));
					ArrayList items = new ArrayList();
					MenuItemView removeItem = new MenuItemView(context, removeAction, null);
					items.add(removeItem);
					// On screens where isTablet7 is false an explicit cancel item is added.
					// Otherwise the menu is anchored to the tapped row instead.
					if (!DisplayDimens.isTablet7) {
						items.add(new MenuItemView(context, MenuAction.CANCEL, null));
					} else {
						overlay.anchorView = this.selectedView;
						overlay.anchorGravity = 5;
					}

					overlay.menuItems = items;
					this.getOverlayController().enqueueOverlay(overlay);
					return;
				} else if (action == removeAction) {
					FileService service = application.getFilterByName(((String) this.selectedView.getTag()));

					// Removal stamps a deletion time and saves the record through the holder,
					// which is expected to post the change notification handled in saveState.
					service.dateDeleted = new Timestamp();
					ApplicationHolder.HOLDER.saveFileService(service);
				} else if (action == MenuAction.RECONNECT) {
					// For a reconnect, "dropbox" restarts that provider's auth, and any other
					// provider restarts the Google flow.
					String provider = (application.getFilterByName(((String) this.selectedView.getTag())).provider);
					if (provider.equals("dropbox")) {
						connector = ServiceHolder.sync;
						connector.reset();
						connector.context = context;
						connector.startDropboxAuth();
					} else {
						connector = ServiceHolder.sync;
						connector.reset();
						connector.context = context;
						connector.startGoogleAuth();
					}
				}
			}
		}

		// Reached for null results, connect choices, removal and reconnect. Only the delete branch
		// returns early.
		this.getOverlayController().dismissOverlay(controller, true);
	}

	public final void addTextItem(RTMLinearLayout layout, String provider, String text, String tag) {
		// This controller is passed as the listener, so taps on the row reach onClick.
		FormCell cell = this.addSubtaskPicker(this.addIconRow(layout, FileService.providerIcon(provider), -1), this);
		cell.setTextOnlyValue(text);
		cell.setTag(tag);
		// A pro marker appears while logged out, matching onClick, which sends logged-out users to
		// RTMGoProActivity.
		cell.setShowPro(!RTMApplication.isLoggedIn);
		this.addDivider(layout, false, -1);
	}

	public final void addServiceItem(RTMLinearLayout layout, FileService service) {
		FormCell cell = this.addSubtaskPicker(this.addIconRow(layout, FileService.providerIcon(service.provider), -1), this);
		// A service with no error shows only its name. A failing one shows the name on a single
		// line with a warning icon.
		if (service.lastError == null) {
			cell.setTextOnlyValue(service.name);
		} else {
			cell.setTextValue(service.name);
			cell.valueView.label.setSingleLine(true);
			cell.setIconImage(R.drawable.ic_warning_orange);
		}

		// The service id is used as the tag, unlike the provider-string tags, so onClick can route
		// the tap to the service menu.
		cell.setTag(service.id);
		this.addDivider(layout, false, -1);
	}

	@Override
	public final void saveState(Bundle bundle, String name) {
		// Only the notification in observedNotifications is handled, and any other name is
		// ignored.
		if (name.equals("AppFileServicesChanged")) {
			if (this.internalUpdate) {
				this.closeForm();
			} else {
				// do subtle animation on change
				Animation animation = new AlphaAnimation(1, 0);
				// The views are removed at once while the 300 ms fade plays. DeferredAction(5,
				// this) is posted to run after the same 300 ms.
				animation.setDuration(300);
				this.contentLayout.startAnimation(animation);
				this.contentLayout.removeAllViews();
				this.contentLayout.postDelayed(new DeferredAction(5, this), 300);
			}
		}

		return;
	}

	public final void removeLastChild(RTMLinearLayout layout) {
		// In onContentReady the child removed here is the divider that the last item row added
		// with false. It is replaced by one added with true.
		layout.removeViewAt(layout.getChildCount() - 1);
		this.addDivider(layout, true, -1);
		return;
	}

	@Override
	public final void onContentReady(RTMViewGroup group) {
		String text;
		String label;
		Context headerContext;
		TextView header;
		AnchoredLayoutParams params;
		Context context = this.context;
		// The group must be an RTMLinearLayout, because the item helpers and saveState use it as
		// one.
		this.contentLayout = ((RTMLinearLayout) group);
		AppDataSync data = ApplicationHolder.HOLDER;
		FileService dropbox = data.findFileService("dropbox");
		FileService googleDrive = data.findFileService("googledrive");
		// The connected section appears when at least one provider is stored.
		if ((dropbox != null) || (googleDrive != null)) {
			header = new SectionHeaderView(this.context);
			label = context.getString(R.string.SETTINGS_ATTACHMENTS_CONNECTED_TO);
			text = label.toUpperCase();
			header.setText(text);
			this.contentLayout.addView(header, -1, -2);
			this.addDivider(group, true, -1);
			if (dropbox != null) {
				this.addServiceItem((RTMLinearLayout) group, dropbox);
			}

			if (googleDrive != null) {
				this.addServiceItem((RTMLinearLayout) group, googleDrive);
			}

			this.removeLastChild((RTMLinearLayout) group);
		}

		// The connect section appears when at least one provider is missing, so both sections can
		// show together. Example: with only "dropbox" stored, the first section lists that service
		// and this one offers "googledrive".
		if ((dropbox == null) || (googleDrive == null)) {
			headerContext = this.context;
			header = new SectionHeaderView(headerContext);
			label = headerContext.getString(R.string.SETTINGS_ATTACHMENTS_CONNECT_NEW);
			text = label.toUpperCase();
			header.setText(text);
			this.contentLayout.addView(header, -1, -2);
			this.addDivider(group, true, -1);
			if (dropbox == null) {
				text = headerContext.getString(R.string.INTERFACE_ATTACHMENTS_DROPBOX);
				this.addTextItem((RTMLinearLayout) group, "dropbox", text, "dropbox");
			}

			if (googleDrive == null) {
				label = headerContext.getString(R.string.INTERFACE_ATTACHMENTS_GOOGLE_DRIVE);
				this.addTextItem((RTMLinearLayout) group, "googledrive", label, "googledrive");
			}

			this.removeLastChild((RTMLinearLayout) group);
			TextView message = new TextView(headerContext);
			// The first margin is actionIconSize and the other three are dp10, so the message sits
			// after the icon column.
			int[] margins = new int[4];
			margins[0] = DisplayDimens.actionIconSize;
			margins[1] = DisplayDimens.dp10;
			margins[2] = DisplayDimens.dp10;
			margins[3] = DisplayDimens.dp10;
			params = AppUtils.createLayoutParams(-1, -2, 0.0f, margins, false);
			message.setText(R.string.SETTINGS_ATTACHMENTS_CONNECT_MESSAGE);
			message.setTextColor(-9671566);
			group.addView(message, params);
		}

		return;
	}

	@Override
	public final void onClick(View view) {
		// Stored so that onResult can find the service behind a menu choice.
		this.selectedView = view;
		String tag = ((String) view.getTag());
		boolean isDropbox = tag.equals("dropbox");
		Context context = this.context;
		// The tags "dropbox" and "googledrive" mark rows for unconnected providers, and any other
		// tag is a service id.
		if (isDropbox || tag.equals("googledrive")) {
			boolean allowed = RTMApplication.isLoggedIn;
			if (allowed) {
				// When logged in and hasLocationFeature is false, "googledrive" shows the old-API
				// error instead of connecting. "dropbox" always gets the connect overlay.
				allowed = AppUtils.hasLocationFeature;
				if ((!allowed) && tag.equals("googledrive")) {
					AttachmentServiceConnector connector = ServiceHolder.sync;
					connector.reset();
					connector.context = context;
					connector.showOldApiError();
				} else {
					RTMConnectOverlay connectOverlay = new RTMConnectOverlay(context, this, ((String) view.getTag()));
					connectOverlay.stateFlag = 0;
					this.getOverlayController().enqueueOverlay(((RTMOverlayController) connectOverlay));
				}
			} else {
				// Logged-out users are sent to RTMGoProActivity rather than given a connect
				// overlay.
				Intent intent = new Intent(context, RTMGoProActivity.class);
				RTMColumnActivity.getInstance().startActivity(intent);
			}
		} else {
			FileService service = this.application.getFilterByName(((String) view.getTag()));
			RTMMenuOverlay overlay = new RTMMenuOverlay(context, this);
			// A title is set only for a service with an error, naming its provider.
			if (service.lastError != null) {
				int labelId = FileService.providerLabel(service.provider);
				String title = String.format(context.getString(R.string.INTERFACE_STATUS_CONNECT_FILE_SERVICE), context.getString(labelId));
				overlay.title = title;
			}

			overlay.stateFlag = this.serviceMenuId;

			ArrayList items = new ArrayList();
			// For a service with an error, a reconnect item is listed ahead of delete.
			if (service.lastError != null) {
				int labelId = FileService.providerLabel(service.provider);
				String reconnectText = String.format(context.getString(R.string.INTERFACE_SETTINGS_ATTACHMENTS_RECONNECT), context.getString(labelId));
				MenuItemView reconnectItem = new MenuItemView(context, MenuAction.RECONNECT, reconnectText);
				items.add(reconnectItem);
			}

			MenuItemView deleteItem = new MenuItemView(context, MenuAction.DELETE, null);
			items.add(deleteItem);
			if (!DisplayDimens.isTablet7) {
				MenuItemView cancelItem = new MenuItemView(context, MenuAction.CANCEL, null);
				items.add(cancelItem);
			} else {
				overlay.anchorView = view;
				overlay.anchorGravity = 5;
			}

			overlay.menuItems = items;
			this.getOverlayController().enqueueOverlay(overlay);
		}

		return;
	}
}
