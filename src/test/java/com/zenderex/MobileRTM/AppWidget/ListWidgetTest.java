package com.zenderex.MobileRTM.AppWidget;

import static com.zenderex.MobileRTM.AlertAccount.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.SharedPreferences;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.zenderex.MobileRTM.Account;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.Launchers.RTMWidgetLauncher;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import app.model.ItemBase;
import app.model.Task;
import app.ui.WidgetConfigActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ListWidgetTest {
    /** Places a list widget and stores its settings as the setup screen does (type 1 today, 8 week, 3 all). */
    static View placeListWidget(int type) {
        return place(RTMAppWidgetListProvider.class, R.layout.app_widget_scrollable, "WIDGET_LIST_PREFS",
                "widget_id_", true, "widget_type_", type, "widget_size_", 4);
    }

    /**
     * Places a widget of the provider, stores its settings (prefix of each key, then its value;
     * the widget id ends each key) and sends the provider the update its setup screen sends.
     */
    static View place(Class<? extends AppWidgetProvider> provider, int layout, String prefs, Object... settings) {
        RTMApplication app = RTMApplication.instance;
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(provider, layout);
        SharedPreferences.Editor edit = app.getSharedPreferences(prefs, 0).edit();
        for (int i = 0; i < settings.length; i += 2) {
            String key = settings[i] + String.valueOf(id);
            if (settings[i + 1] instanceof Boolean) edit.putBoolean(key, (Boolean) settings[i + 1]);
            else edit.putInt(key, (Integer) settings[i + 1]);
        }
        edit.commit();
        // Handed to the provider alone: Robolectric would also hand it to the other providers.
        try {
            provider.newInstance().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, app, provider)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        View widget = shadowOf(manager).getViewFor(id);
        widget.setTag(id);
        return widget;
    }

    static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /** Clicks a view of the widget and returns the activity intent it starts. */
    static Intent click(View widget, int id) {
        widget.findViewById(id).performClick();
        return shadowOf(RTMApplication.instance).getNextStartedActivity();
    }

    /** The widget's rows, from its RemoteViewsService. */
    static RemoteViewsService.RemoteViewsFactory rows(View widget) {
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(RTMWidgetListRemoteService.class).create().get()
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, (int) widget.getTag()));
        rows.onCreate();
        rows.onDataSetChanged();
        return rows;
    }

    /** Starts the launcher the way a widget intent does and returns the screen it opens. */
    static Intent launch(Intent intent) {
        return shadowOf(Robolectric.buildActivity(RTMWidgetLauncher.class, intent).setup().get()).getNextStartedActivity();
    }

    @Test
    public void todayWidgetListsTasksAndOpensThem() throws Exception {
        RTMApplication app = seed();
        goPro();
        Task task = addTask("Call mom ^today 2pm");
        View widget = placeListWidget(1);
        assertEquals(View.GONE, widget.findViewById(R.id.widget_lockout_container).getVisibility());
        assertTrue(text(widget, R.id.widget_btn_tasklist).startsWith("Today, "));

        RemoteViewsService.RemoteViewsFactory rows = rows(widget);
        RemoteViews row = null;
        for (int i = 0; i < rows.getCount() && row == null; i++) {
            TextView name = rows.getViewAt(i).apply(app, null).findViewById(R.id.widget_xy_row_taskname);
            if (name != null && "Call mom".equals(name.getText().toString()))
                row = rows.getViewAt(i);
        }
        assertNotNull(row);

        // A row tap fills the list's template intent in with the row's fill-in intent.
        Intent template = click(widget, R.id.widget_btn_tasklist);
        for (Object action : (List) ReflectionHelpers.getField(row, "mActions"))
            if (action.getClass().getSimpleName().equals("SetOnClickResponse"))
                template.fillIn(ReflectionHelpers.getField(ReflectionHelpers.getField(action, "mResponse"), "mFillIntent"), 0);
        Intent card = launch(template);
        assertEquals(RTMColumnActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(1, card.getIntExtra("c_launchTo", 0));
        assertEquals(task.taskId, card.getStringExtra("c_itemId"));

        // Add opens smart add on the today list.
        Intent add = launch(click(widget, R.id.widget_btn_add_task));
        assertTrue(add.getBooleanExtra("c_qualeDexFlag", false));
        assertEquals(4, add.getIntExtra("c_launchTo", 0));
    }

    // The setup screen's choices name themselves; This Week, saved, titles the widget and fills its rows.
    @Test
    public void setupScreenSavesTheWeekWidget() throws Exception {
        RTMApplication app = seed();
        goPro();
        // the list picker, without which the setup saves nothing, needs a list
        Account.sync("lists", Account.map("id", "L0", "name", "Inbox", "position", -1));
        addTask("Pay rent ^tomorrow");
        // A device hands the setup's explicit update to its provider alone; Robolectric hands it
        // to every receiver of the action, and the 4x1 and 1x1 providers would redraw this widget.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
            if (w.broadcastReceiver instanceof AppWidgetProvider && !(w.broadcastReceiver instanceof RTMAppWidgetListProvider))
                app.unregisterReceiver(w.broadcastReceiver);
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(RTMAppWidgetListProvider.class, R.layout.app_widget_scrollable);
        RTMWidgetConfigList setup = Robolectric.buildActivity(RTMWidgetConfigList.class,
                new Intent(app, RTMWidgetConfigList.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        WidgetConfigActivity form = (WidgetConfigActivity) setup.controller;
        StringBuilder choices = new StringBuilder();
        for (Object row : form.settingsAdapter.getItems()) choices.append(form.settingsAdapter.getItemTitle((ItemBase) row)).append('|');
        assertEquals("Today|This Week|All Tasks|A specific list|", choices.toString());
        form.primarySpinner.bindValue(null, (ItemBase) form.settingsAdapter.getItems().get(1));
        form.onBackRequested();
        idle();
        View widget = shadowOf(manager).getViewFor(id);
        widget.setTag(id);
        assertEquals("This Week", text(widget, R.id.widget_btn_tasklist));
        assertTrue(rows(widget).getCount() > 0);
    }

    @Test
    public void weekWidgetGroupsTasksByDay() throws Exception {
        RTMApplication app = seed();
        goPro();
        addTask("Pay rent ^tomorrow");
        addTask("Call mom ^today 2pm");
        View widget = placeListWidget(8);
        assertEquals("This Week", text(widget, R.id.widget_btn_tasklist));
        RemoteViewsService.RemoteViewsFactory rows = rows(widget);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getCount(); i++) {
            View v = rows.getViewAt(i).apply(app, null);
            TextView t = v.findViewById(R.id.widget_xy_section_label);
            if (t == null)
                t = v.findViewById(R.id.widget_xy_row_taskname);
            shown.append(t.getText()).append('|');
        }
        assertEquals("Today|Call mom|Tomorrow|Pay rent|", shown.toString());
    }
}
