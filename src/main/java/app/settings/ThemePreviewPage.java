/*
 * Builds the theme settings page as a FormController: a title from resources, a preview pane, a
 * header row and a section heading framed by thin dividers, and a list for the themes.
 * onContentReady creates every view in top-to-bottom order on the given parent and stores the list
 * in themeList. The list is given a blank footer but no adapter, and refreshContent does nothing,
 * so no theme rows are supplied in this class. addDivider draws the grey separator lines used
 * between the sections.
 */
package app.settings;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.Views.Layout.RTMViewGroup;
import com.zenderex.MobileRTM.Views.RTMListView;

import app.ui.FormController;
import app.widgets.HomeDrawer;
import app.qualedex.DisplayDimens;

public final class ThemePreviewPage extends FormController
{
	/**
	 * themeList stays null until onContentReady creates the list, so any code reading it before
	 * then gets null.
	 */
	public RTMListView themeList;
	
	public ThemePreviewPage( RTMEditControllerActivity activity, Bundle savedInstanceState )
	{
	    super(activity, savedInstanceState);
	    
	    themeList = null;
	}
	
	@Override
	public String getTitle()
	{
        return context.getString(R.string.INTERFACE_SETTINGS_THEMES_TITLE);
	}
	
	@Override
	public int getLayoutMode()
	{
        return 4;
	}
	
	public void addDivider(ViewGroup parentLayout)
	{
        View separator = new View(context);
        separator.setBackgroundColor(0xFFE6E6E6);
        // A width of -1 is MATCH_PARENT, so the line spans its parent; the height is one pixel
        // passed through DisplayDimens.scaleIfNotMdpi.
        parentLayout.addView(separator, -1, DisplayDimens.scaleIfNotMdpi(1));
	}
	
	@Override
	public void onContentReady( RTMViewGroup parentLayout )
	{
        LinearLayout hbox, row;
        
        // ================================================
        // theme preview
        
        HomeDrawer previewer = new HomeDrawer(context);
        // The preview spans the full width at a fixed height of 200 units, scaled the same way as
        // the dividers, and sits above the header row.
        parentLayout.addView(previewer, -1, DisplayDimens.scaleIfNotMdpi(200));
        
        hbox = new LinearLayout(context);
        hbox.setOrientation(LinearLayout.HORIZONTAL);
        hbox.setPadding(0, DisplayDimens.dp3, 0, DisplayDimens.dp3);
        
        ImageView image = new ImageView(context);
        image.setPadding(DisplayDimens.taskNameMargin, 0, DisplayDimens.dp10, 0);
        image.setImageResource(R.drawable.ico_menu_viewonly);
        // -2 is WRAP_CONTENT and -1 is MATCH_PARENT, so the icon and the label take their natural
        // width and the row's full height; CENTER_VERTICAL lines the label text up with the icon.
        hbox.addView(image, -2, -1);
        
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setText(context.getString(R.string.THEME_PREVIEW).toUpperCase());
        hbox.addView(label, -2, -1);
        
        // Dividers go above and below the header row, so the row is framed by two lines.
        addDivider(parentLayout);
        parentLayout.addView(hbox, -1, -2);
        addDivider(parentLayout);
        
        // ================================================
        // theme list
        
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        
        // label is reused for the section heading; its size is given in raw pixels from
        // filterGroupHeaderHeight, so no extra density scaling is applied.
        label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayDimens.filterGroupHeaderHeight);
        label.setText(context.getString(R.string.INTERFACE_SETTINGS_THEME_TITLE).toUpperCase());
        label.setTextColor(0xFF6C6C72);
        label.setPadding(DisplayDimens.taskNameMargin, DisplayDimens.scaleIfNotMdpi(25), 0, 0);
        
        row.addView(label, -1, -2);
        addDivider(row);
        
        // register the sublist into the parent 
        parentLayout.addView(row, -1, -2);
        
        // create a footer view for the list
        View footerView = new View(context);
        // The footer is an empty 40-unit spacer after the last list row; list children take
        // AbsListView.LayoutParams.
        footerView.setLayoutParams( new AbsListView.LayoutParams(-1, DisplayDimens.scaleIfNotMdpi(40)) );
        themeList = new RTMListView(context);
        themeList.addFooterView(footerView);
        // no adapter is set yet
        themeList.setAdapter( null );
        // The list is added last and set to MATCH_PARENT in both directions, filling the space
        // under the headings.
        parentLayout.addView(themeList, -1, -1);
	}
	
	/////////////////////////
	// end of current page
	/////////////////////////
	
	@Override
	public int getTimeout()
	{
		return 0;
	}
	
	/**
	 * Empty body, so a refresh rebuilds nothing on this page.
	 */
	public void refreshContent()
	{
	}
	
}
