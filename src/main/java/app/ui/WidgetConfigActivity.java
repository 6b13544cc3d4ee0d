/*
 * Configuration screen for a home-screen list widget. On leaving, it writes the widget's chosen
 * list type, a saved flag and its size to the WIDGET_LIST_PREFS preferences, under keys ending in
 * the widget index. It then asks the list widget provider to update that widget and closes.
 * Choosing key "13" shows the extra list rows, and the settings adapter is seeded with the
 * selected list under that key.
 */
package app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.model.ItemBase;
import app.overlay2.FormCell;
import app.qualedex.AppUtils;

import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.AppWidget.RTMAppWidgetListProvider;
import com.zenderex.MobileRTM.Views.Layout.RTMViewGroup;

public class WidgetConfigActivity extends WidgetSettingsController {
    public WidgetConfigActivity(RTMEditControllerActivity activity, Bundle bundle) {
        super(activity, bundle);
    }

    /**
     * Subclasses override this size, which is stored as widget_size for the widget.
     */
    @Override
    public int getWidgetSize() {
        return 4;
    }

    @Override
    public final void onBackRequested() {
        int i;
        boolean z = false;
        String valueOf = String.valueOf(this.widgetIndex);
        // Without listSpinner nothing is stored and no update is sent; the form just closes.
        if (this.listSpinner != null) {
            String key = this.primarySpinner.getCurrentValue().getKey();
            SharedPreferences.Editor edit = this.application.getSharedPreferences("WIDGET_LIST_PREFS", 0).edit();
            boolean equals = key.equals("13");
            z = true;
            // Key "13" stores type 2 when saveSettings succeeds, and type 1 with the flag false
            // otherwise. "ALLTASKSID" stores 3, "12" stores 8, and any other key stores 1, each
            // after finishEdit and with the flag true.
            if (equals) {
                z = saveSettings(null, edit);
                if (z) {
                    i = 2;
                } else {
                    i = 1;
                }
            } else {
                if (key.equals("ALLTASKSID")) {
                    finishEdit();
                    i = 3;
                } else if (key.equals("12")) {
                    finishEdit();
                    i = 8;
                } else {
                    finishEdit();
                    i = 1;
                }
            }
            edit.putBoolean("widget_id_" + valueOf, z);
            edit.putInt("widget_type_" + valueOf, i);
            edit.putInt("widget_size_" + valueOf, getWidgetSize());
            // commit writes synchronously, so the preferences are stored before the update
            // broadcast below reaches the provider.
            edit.commit();
        }
        if (z) {
            Intent intent = new Intent("android.appwidget.action.APPWIDGET_UPDATE", null, this.context, RTMAppWidgetListProvider.class);
            intent.putExtra("appWidgetIds", new int[] {
                    this.widgetIndex
            });
            this.context.sendBroadcast(intent);
        }
        closeForm();
    }

    @Override
    public final void onValueSelected(FormCell formCell, ItemBase itemBase) {
        // Visibility 0 is VISIBLE and 8 is GONE; nothing changes unless both rows exist.
        if (!(this.listRow == null || this.hiddenRow == null)) {
            if (itemBase.getKey().equals("13")) {
                this.listRow.setVisibility(0);
                this.hiddenRow.setVisibility(0);
            } else {
                this.listRow.setVisibility(8);
                this.hiddenRow.setVisibility(8);
            }
        }
    }

    @Override
    public final void onContentReady(RTMViewGroup rTMViewGroup) {
        super.onContentReady(rTMViewGroup);
        this.settingsAdapter.checkedItems = AppUtils.mapOf("13", this.listSelected);
    }
}
