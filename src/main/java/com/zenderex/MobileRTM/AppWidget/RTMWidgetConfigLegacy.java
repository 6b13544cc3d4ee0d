/*
 * Shows a settings screen with only a cancel button inside RTMListActivity's content container.
 * onCreate reads the widget id from the launching intent and sets a cancelled result right away,
 * so leaving by back or cancel aborts placement. If the intent has no id, the activity finishes at
 * once.
 */
package com.zenderex.MobileRTM.AppWidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zenderex.MobileRTM.Activities.RTMListActivity;
import com.zenderex.MobileRTM.R;

public class RTMWidgetConfigLegacy extends RTMListActivity implements View.OnClickListener {

    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    public final void onContentCreate(Bundle savedInstanceState, LayoutInflater inflater) {
        inflater.inflate(R.layout.app_widget_legacy_config, contentContainer, true);

        Button cancel = (Button) findViewById(R.id.rtm_cancel_button);
        
        // Tolerates a layout without the cancel button.
        if (cancel != null)
            cancel.setOnClickListener(this);
    }

    @Override
    public final String getHeaderTitle() {
        return app.getString(R.string.GENERAL_WIDGET_SETTINGS);
    }

    public void onClick(View v) {
        int id = v.getId();

        // Finishing here returns the RESULT_CANCELED set in onCreate.
        if (id == R.id.rtm_cancel_button) {
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        this.initEnabled = false;

        // requestWindowFeature must run before any content is set, hence before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        
        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if they press the back button.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Set before any user action, so every exit path reports cancellation unless a later
        // result replaces it.
        setResult(RESULT_CANCELED, resultValue);

        // If they gave us an intent without the widget id, just bail.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }
}
