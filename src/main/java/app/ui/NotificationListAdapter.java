/*
 * Supplies list rows for pending requests, each a swipe-to-dismiss row bound to one ContactRecord
 * item. getView reuses or creates the row, wires it to the shared list view and gesture listener,
 * resets its swipe state, then fills it with the sender and a detail line chosen by requestType.
 * requestType must be set before the first row is drawn, because getView compares it without a
 * null check; any value other than task, list or contact leaves the detail null.
 */
package app.ui;

import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.RTMListView;

import java.util.ArrayList;
import java.util.List;

import app.callbacks.OnRTMGestureListener;
import app.model.Contact;
import app.model.ContactRecord;
import app.taskcell.SwipeDismissRow;
import app.ui.spinner.ObservableListAdapter;

final public class NotificationListAdapter extends ObservableListAdapter {
	public final RTMListView listView;
	public final OnRTMGestureListener itemListener;
	public String requestType;
	
	public NotificationListAdapter(final RTMApplication app, final RTMListView listView, final OnRTMGestureListener delegate) {
		super(app);
		
		this.listView = listView;
		this.itemListener = delegate;
	}

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
		SwipeDismissRow itemView;
		View rootView = convertView;
		RTMApplication app = this.app;
		// Recycled rows are cast straight to SwipeDismissRow, so convertView must be a row this
		// method created; a new row gets full list width and content height.
		if (convertView == null) {
			itemView = new SwipeDismissRow(app, false);
			itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			rootView = itemView;
		} else
			itemView = (SwipeDismissRow)convertView;
		itemView.dismissCallback = itemListener;
		// read the touch thresholds once
		if (SwipeDismissRow.touchSlop == -1) {
			ViewConfiguration vc = ViewConfiguration.get(itemView.getContext());
			SwipeDismissRow.touchSlop = vc.getScaledTouchSlop();
			// The fling threshold is sixteen times the platform minimum, so a scaled minimum of 50
			// px/s becomes 800 px/s before a swipe counts as a fling.
			SwipeDismissRow.minFlingVelocity = 16 * vc.getScaledMinimumFlingVelocity();
			SwipeDismissRow.maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		}
		itemView.clearAnimation();

		final RTMListView listView = this.listView;
		itemView.listView = listView;
		// A recycled row may still be swiped aside, so its offset is reset without animation
		// before it is shown again.
		itemView.setOffset(0, false);
		itemView.setOnTouchListener(itemView);
		// Reassigned on every bind because a recycled row can move to a different position.
		itemView.baseOffset = position;
		final ContactRecord notification = (ContactRecord)getItem(position);
		
		List senders = new ArrayList();
		senders.add(notification.contactId);
		String details = null;
		// c is dereferenced below without a null check, so every record's resolved contact id must
		// be present in contactsById.
		Contact c = (Contact)app.contactsById.get(app.resolveContactId(notification.contactId));
		if (requestType.equals("task"))
			details = String.format(app.getString(R.string.INTERFACE_N10N_TASK_REQUEST_DESCRIPTION), notification.name);
		else if (requestType.equals("list"))
			details = String.format(app.getString(R.string.INTERFACE_N10N_LIST_REQUEST_DESCRIPTION), notification.name);
		else if (requestType.equals("contact"))
			details = c.email;
		itemView.bind(senders, c.userName, details, true);
		itemView.applyColours();
		
		return rootView;
	}
		
}
