/*
 * Shows a full-screen search bar styled for widget use, with this activity acting as both the
 * bar's delegate and the inset listener that pads the content on newer Android versions. If the
 * main screen cannot be launched, the field is disabled and its hint is replaced by a login
 * prompt. The search text is cleared when the content is built and again whenever the user leaves.
 */
package com.zenderex.MobileRTM.Activities;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zenderex.MobileRTM.R;

import app.vellera.SearchDelegate;
import app.vellera.SearchFieldView;
import app.vellera.QualeDexBar;

public class RTMSearchWidgetActivity extends RTMActivity implements SearchDelegate, OnApplyWindowInsetsListener
{
	/**
	 * Result of RTMLauncher.canLaunchMainScreen, captured in onContentCreate; false until then.
	 */
	public	boolean canLaunch = false;

	public	SearchFieldView	searchField = null;
	public	QualeDexBar searchView = null;
    
    //================================================================================================
    @Override
	public final void onContentCreate( Bundle savedState, LayoutInflater inflater )
    //================================================================================================
	{
		// The bar reports search events back to this activity through the SearchDelegate
		// interface.
		searchView = new QualeDexBar( this );
		searchView.setDelegate( this );

		QualeDexBar searchView = this.searchView;

		searchView.setBackgroundColor( 0x77000000 );

		searchView.searchField.setWidgetStyle( true );
		searchView.searchField.setHint( R.string.GENERAL_SEARCH );

		// Fills the inherited content container in both dimensions.
		contentContainer.addView( this.searchView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT );

		searchField = searchView.searchField;

		// clear the search text
		searchField.setText( "" );
		
		// Checked once per content creation, so if launching is not possible the field stays
		// disabled for the life of this view.
		canLaunch = RTMLauncher.canLaunchMainScreen();

		// If not logged in, show it and instruct user what to do.
		if ( !canLaunch )
		{
			searchField.setHint( R.string.SYNC_ERROR_LOGIN );
			searchField.setEnabled( false );
		}
	}
    
    //===============================================================================================
    @Override
	public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets)
    {
    	// If we are API level 35 or greater, add padding for the system bars.
    	if ( Build.VERSION.SDK_INT >= 35 ) {
	        // Top padding is the status bar height; bottom is the larger of the navigation bar and
	        // keyboard insets. For example, nav 48 and IME 300 with the keyboard open gives 300,
	        // and 48 once it closes.
	        v.setPadding(0,insets.getInsets( WindowInsetsCompat.Type.statusBars() ).top,0,
	        	insets.getInsets( WindowInsetsCompat.Type.navigationBars() | WindowInsetsCompat.Type.ime()).bottom);
    	}

        // Insets are passed on unconsumed, so the default handling and child views still see them.
        return ViewCompat.onApplyWindowInsets(v, insets);
    }
    
    //================================================================================================
    @Override
	public final void onCreate( Bundle savedInstanceState )
    //================================================================================================
	{
		// Assigned before super.onCreate, so the flag already holds false while the base setup
		// runs.
		initEnabled = false;
		
        final View content = findViewById( android.R.id.content );
        // Registered before super.onCreate, so the listener is in place before any base setup.
        ViewCompat.setOnApplyWindowInsetsListener( content, this );
		
		super.onCreate( savedInstanceState );
	}

    //================================================================================================
    @Override
    public final void onUserLeaveHint ()
    //================================================================================================
    {
		// Clears the query when the user leaves the screen, for example by pressing Home, so it is
		// not shown again on return.
		searchField.setText( "" );
    }
}
// END OF FILE
