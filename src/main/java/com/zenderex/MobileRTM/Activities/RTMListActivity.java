package com.zenderex.MobileRTM.Activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenderex.MobileRTM.Views.RTMEmptyTable;
import com.zenderex.MobileRTM.Views.RTMListView;

import app.qualedex.DisplayDimens;

import app.vellera.ActionBar;
import app.vellera.TaskActionListener;

/**
 * Base screen made of a header above a list that shows RTMEmptyTable when the list has no items.
 */
public class RTMListActivity extends RTMActivity implements View.OnClickListener, TaskActionListener
{
	public ActionBar header;

	public RTMListView listView = null;	// The standard List view
	public RTMEmptyTable emptyView = null;	// Empty view for List view

	public final AdapterView.OnItemClickListener itemClickListener;

	public RTMListActivity()
	{
		// the handler is created but not kept
		new Handler(Looper.getMainLooper());
		// A tapped row goes to onClick.
		itemClickListener = (parent, view, position, id) -> onClick(view);
	}

	@Override
	public void onContentCreate(Bundle savedInstanceState, LayoutInflater inflater)
	{
		//create the empty view for the list
		emptyView = new RTMEmptyTable(this);
		// The framework ids let the list and empty view be found by their standard ids.
		emptyView.setId(android.R.id.empty);

		//create the list
		listView = new RTMListView(this);
		listView.setOnItemClickListener(itemClickListener);
		listView.setId(android.R.id.list);
		// AdapterView hides the list and shows emptyView whenever the adapter is empty.
		listView.setEmptyView(emptyView);

		//add the list/empty view
		contentContainer.addView(listView, -1, -1);
		contentContainer.addView(emptyView, -1, -1);
	}

	@Override
	public final void setupContentView()
	{
		//create the layout, and add the nav bar to the top
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		header = new ActionBar(this);
		header.setIsCardEmbed(false);
		header.setTitle(getHeaderTitle());
		header.setDelegate(this);
		layout.addView(header, -1, DisplayDimens.itemPadding);

		//add the content container
		contentContainer = new FrameLayout(this);
		// Weight 1 gives the container all the height left under the header.
		layout.addView(contentContainer, new LinearLayout.LayoutParams(-1, -1, 1.0f));
		setContentView(layout);

	}

	@Override
	public void onClick(View v)
	{
	}

	@Override
	public final void onActionSelected(int index)
	{
	}

	/**
	 * Subclasses override this. The default title is empty.
	 */
	public String getHeaderTitle()
	{
		return "";
	}

}
