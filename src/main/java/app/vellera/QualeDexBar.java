/*
 * Builds a vertical bar holding one search field. When the field submits, the bar reads the text
 * and clears the field. If the delegate activity allows launching, the bar then starts the
 * launcher activity with the text as a filter extra and finishes the widget activity. The delegate
 * is held only weakly.
 */
package app.vellera;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenderex.MobileRTM.Activities.RTMLauncher;
import com.zenderex.MobileRTM.Activities.RTMSearchWidgetActivity;
import com.zenderex.MobileRTM.Views.Layout.RTMLinearLayout;

import app.qualedex.DisplayDimens;
import app.ui3.SearchListener;

import java.lang.ref.WeakReference;

/*
 * Search bar with a text field, used by the search widget activity
 */

public final class QualeDexBar extends RTMLinearLayout implements View.OnClickListener, SearchListener {

	/**
	 * Held weakly so the bar does not keep its delegate alive; each handler checks both the
	 * reference and its referent before use.
	 */
	public WeakReference<SearchDelegate> delegate;

	public SearchFieldView searchField;

	public QualeDexBar(RTMSearchWidgetActivity parent) {
		super(parent);

		delegate = null;
		searchField = null;

		// colours etc
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(0x77FFFFFF);
		setOnClickListener(this);

		// setup text field
		searchField = new SearchFieldView(parent);
		// Gives the field a reference back to this bar.
		searchField.setParentBar(this);
		searchField.setBackgroundColor(0xffffffff);

		// align to top
		addView(searchField, ViewGroup.LayoutParams.MATCH_PARENT, DisplayDimens.gridRowHeight);
	}

	/*
	 * Events
	 */

	@Override
	public final void onClick(View v) {
		// click on bar
		if (delegate != null && delegate.get() != null) {
			String text = searchField.getText().toString();
		}
	}

	@Override
	public final void onSubmit() {
		// search submitted
		if (delegate != null && delegate.get() != null) {
			String text = searchField.getText().toString();
			// The text is captured on the line above, so clearing the field here does not lose it.
			searchField.setText(null);
			// The delegate is cast to the widget activity, so whatever is passed to setDelegate
			// must be that activity or this line throws ClassCastException.
			RTMSearchWidgetActivity activity = (RTMSearchWidgetActivity) delegate.get();
			if (activity.canLaunch) {
				// open the app filtered by the search text
				Intent intent = new Intent(activity, RTMLauncher.class);
				intent.setAction("RTMWidgetLaunch");
				intent.putExtra("widgetType", 16);
				intent.putExtra("widgetVersion", 1);
				// An empty string stands in for null, so the filter extra is always present.
				intent.putExtra("filterstring", text == null ? "" : text);
				activity.startActivity(intent);
				// Finishing closes the search screen once the launch has been requested.
				activity.finish();
			}
		}
	}

	@Override
	public final void onTextChanged(CharSequence text, int i, int i2, int i3) {
		// search text changed
	}

	@Override
	public final void beforeTextChanged(CharSequence text, int i, int i2, int i3) {
	}

	/*
	 * Properties
	 */

	public void setDelegate(SearchDelegate del) {
		delegate = new WeakReference<SearchDelegate>(del);
	}

}
