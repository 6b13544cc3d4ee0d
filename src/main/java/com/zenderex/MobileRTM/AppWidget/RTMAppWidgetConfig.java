/*
 * Configures a home-screen widget through the shared edit-controller screen. onCreate reads the
 * widget id, sets a cancelled result by default, finishes at once if no id was supplied, and
 * otherwise passes the id to a WidgetSettingsController. When the main screen cannot be launched
 * or no user is logged in, editing is disabled and a lockout overlay offers either upgrading or
 * opening the app. Content is shown when setup is skipped or when an "AppCompleteQueries"
 * notification carries the required query bits, and handleIntent reports success with the widget
 * id.
 */
package com.zenderex.MobileRTM.AppWidget;

import android.content.Intent;
import android.os.Bundle;
import app.qualedex.SharedExecutors;
import android.view.View;

import com.zenderex.MobileRTM.Activities.RTMActivity;
import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.Activities.RTMGoProActivity;
import com.zenderex.MobileRTM.Activities.RTMLauncher;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import app.ui.WidgetConfigActivity;
import app.ui.WidgetSettingsController;

public class RTMAppWidgetConfig extends RTMEditControllerActivity {
    public int widgetId;

    public RTMAppWidgetConfig() {
        widgetId = 0;
    }

    @Override
    public final void handleIntent(Intent intent) {
        // Replaces the incoming intent, so the result is RESULT_OK (-1) carrying only the widget
        // id.
        intent = new Intent();
        intent.putExtra("appWidgetId", widgetId);
        setResult(-1, intent);
    }

    @Override
    public final void onInitSkipped() {
        showContent();
    }

    /**
     * The returned class is stored as the initClass extra in onCreate before the base class
     * starts.
     */
    public Class getInitClass() {
        return WidgetConfigActivity.class;
    }

    public int getQueryMode() {
        // In onNotification, mode 3 would require all bits of 154. Mode 4 requires only bit 2, so
        // completeQueries=6 shows content and 4 does not.
        return 4;
    }

    @Override
    public final void onNotification(final Bundle bundle, final String s) {
        if (s.equals("AppCompleteQueries")) {
            // A notification without a bundle is ignored.
            if (bundle != null) {
                int n;
                if (getQueryMode() == 3) {
                    n = 154;
                } else {
                    n = 2;
                }
                if ((bundle.getInt("completeQueries") & n) == n) {
                    showContent();
                }
            }
        } else {
            super.onNotification(bundle, s);
        }
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        final Intent intent = this.getIntent();
        // The extra and initDone are set before super.onCreate so that the base class sees them.
        // Feature 1 removes the title bar and has to be requested before the content is set up.
        intent.putExtra("initClass", getInitClass());
        initDone = true;
        this.requestWindowFeature(1);
        super.onCreate(bundle);
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            widgetId = extras.getInt("appWidgetId", 0);
        }
        // The result stays RESULT_CANCELED until handleIntent replaces it, so leaving early
        // cancels the widget. An id of 0 means no id was supplied.
        final Intent intent2 = new Intent();
        intent2.putExtra("appWidgetId", widgetId);
        this.setResult(0, intent2);
        if (widgetId == 0) {
            this.finish();
            return;
        }
        if (controller instanceof WidgetSettingsController) {
            ((WidgetSettingsController)controller).widgetIndex = widgetId;
        }
        final boolean canLaunchMainScreen = RTMLauncher.canLaunchMainScreen();
        final boolean isLoggedIn = RTMApplication.isLoggedIn;
        final boolean editingEnabled = canLaunchMainScreen && isLoggedIn;
        editHeader.setEditingEnabled(editingEnabled);
        if (!editingEnabled) {
            RTMActivity.inflateLockoutOverlay(this, contentContainer, this::onOverlayClick, canLaunchMainScreen);
        }
    }

    /**
     * Both paths cancel the result and finish. The launcher path also sends widget type and
     * version extras.
     */
    public void onOverlayClick(final View view) {
        final Intent intent = new Intent();
        intent.putExtra("appWidgetId", widgetId);
        setResult(0, intent);
        if (view.getId() == R.id.gopro_buy_button) {
            startActivity(new Intent(this, RTMGoProActivity.class));
        } else {
            final Intent intent2 = new Intent(app, RTMLauncher.class);
            intent2.setAction("RTMWidgetLaunch");
            intent2.putExtra("widgetType", 19);
            intent2.putExtra("widgetVersion", 1);
            startActivity(intent2);
        }
        finish();
    }

    @Override
    public final void registerEvents(final SharedExecutors eventRegistry) {
        super.registerEvents(eventRegistry);
        eventRegistry.addObserver(this, "AppCompleteQueries");
    }

    @Override
    public final void unregisterEvents(final SharedExecutors eventRegistry) {
        super.unregisterEvents(eventRegistry);
        eventRegistry.removeObserver(this, "AppCompleteQueries");
    }
}
