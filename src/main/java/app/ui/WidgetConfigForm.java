/*
 * Configures a widget of size 3 by turning the primary picker's choice into SharedPreferences
 * entries and then refreshing the widget. onContentReady adds the tag, location and contact
 * pickers only when each has items, and records which ones exist. onValueSelected shows the row
 * for the chosen option. onBackRequested stores the chosen target, updates the badge registry for
 * a list id, and broadcasts a widget update; option "13" is stored by the parent's saveSettings.
 */
package app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.AppWidget.RTMWidget1by1;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Layout.RTMViewGroup;

import java.util.HashSet;
import java.util.Set;

import app.menu.TagMenu;
import app.menu.TaskListMenu;
import app.model.Contact;
import app.model.ItemBase;
import app.model.Place;
import app.overlay2.FormCell;
import app.qualedex.AppUtils;

public final class WidgetConfigForm extends WidgetSettingsController
{

    public FormCell contactPicker;
    public FieldContainer contactRow;
    public boolean hasContact;
    public boolean hasLocation;
    public boolean hasTags;
    public FormCell locationPicker;
    public FieldContainer locationRow;
    public FormCell tagsPicker;
    public FieldContainer tagsRow;

    @Override
    public final int getWidgetSize()
    {
        // Matches the widget_size_ value 3 written by each branch of onBackRequested other than
        // "13".
        return 3;
    }

    @Override
    public final void onBackRequested()
    {
        // The widget index as a string is both the WIDGET_ID_PREFS key and the suffix of each
        // WIDGET_PREFS key; widget 12 gives key "12" and "widget_size_12".
        String s = String.valueOf(widgetIndex);
        // Cleared first, so the badge step below acts only on a list id set during this call.
        filterListId = null;
        FormCell spinner = primarySpinner;
        RTMApplication application1 = application;
        boolean flag;
        if (spinner != null)
        {
            // WIDGET_ID_PREFS gets an int per widget: 4 for "14", 5 for "15", 7 for "18", 6 for
            // "add_task" and 3 for "ALLTASKSID". An unknown option id, or a choice whose target
            // cannot be found, leaves flag false.
            String s1 = spinner.getCurrentValue().getId();
            SharedPreferences.Editor editor = application1.getSharedPreferences("WIDGET_ID_PREFS", 0).edit();
            SharedPreferences.Editor editor1 = application1.getSharedPreferences("WIDGET_PREFS", 0).edit();
            if (s1.equals("13"))
            {
                flag = saveSettings(editor, editor1);
            } else
            if (s1.equals("14"))
            {
                FormCell formcell = tagsPicker;
                String s3 = String.valueOf(widgetIndex);
                ItemBase itembase1 = formcell.getCurrentValue();
                String s8;
                if (itembase1 != null)
                {
                    s8 = itembase1.getId();
                } else
                {
                    s8 = null;
                }
                // The tag choice counts only when its id is in filterCache; otherwise nothing is
                // written for it.
                if (s8 != null && application1.filterCache.get(s8) != null)
                {
                    editor.putInt(s3, 4);
                    editor1.putString("widget_filter_" + s3, s8);
                    editor1.putInt("widget_size_" + s3, 3);
                    finishEdit();
                    flag = true;
                } else
                {
                    flag = false;
                }
            } else
            if (s1.equals("15"))
            {
                FormCell formcell1 = locationPicker;
                String s5 = String.valueOf(widgetIndex);
                ItemBase itembase2 = formcell1.getCurrentValue();
                String s9;
                Place place;
                if (itembase2 != null)
                {
                    s9 = itembase2.getId();
                } else
                {
                    s9 = null;
                }
                // The location id must resolve to a Place in filters, and the Place's own id is
                // what gets stored.
                if (s9 != null)
                {
                    place = (Place)application1.filters.get(s9);
                } else
                {
                    place = null;
                }
                if (place != null)
                {
                    editor.putInt(s5, 5);
                    editor1.putString("widget_locid_" + s5, place.id);
                    editor1.putInt("widget_size_" + s5, 3);
                    finishEdit();
                    flag = true;
                } else
                {
                    flag = false;
                }
            } else
            if (s1.equals("18"))
            {
                FormCell formcell3 = contactPicker;
                String s6 = String.valueOf(widgetIndex);
                ItemBase itembase3 = formcell3.getCurrentValue();
                String s11;
                Contact contact1;
                if (itembase3 != null)
                {
                    s11 = itembase3.getId();
                } else
                {
                    s11 = null;
                }
                // The contact id must resolve in contactsById, and the stored id is the contact's
                // own.
                if (s11 != null)
                {
                    contact1 = (Contact)application1.contactsById.get(s11);
                } else
                {
                    contact1 = null;
                }
                if (contact1 != null)
                {
                    editor.putInt(s6, 7);
                    editor1.putString("widget_contactid_" + s6, contact1.id);
                    editor1.putInt("widget_size_" + s6, 3);
                    finishEdit();
                    flag = true;
                } else
                {
                    flag = false;
                }
            } else
            if (s1.equals("add_task"))
            {
                editor.putInt(s, 6);
                editor1.putInt("widget_size_" + s, 3);
                finishEdit();
                flag = true;
            } else
            if (s1.equals("ALLTASKSID"))
            {
                editor.putInt(s, 3);
                editor1.putInt("widget_size_" + s, 3);
                finishEdit();
                flag = true;
            } else
            {
                flag = false;
            }
            // Both editors are committed whatever the outcome.
            editor1.commit();
            editor.commit();
        } else
        {
            flag = false;
        }
        // The form closes before the badge and broadcast steps, including when nothing was saved.
        closeForm();
        // The badge registry maps a list id to a stored set of widget ids, and this widget's id is
        // added. For example, a set holding "4" becomes one holding "4" and "12" for widget 12. A
        // null parse result starts a new one-element set.
        if (flag && filterListId != null)
        {
            SharedPreferences sharedpreferences = application1.getSharedPreferences("WIDGET_SMART_BADGE_PREFS", 0);
            SharedPreferences.Editor editor2 = sharedpreferences.edit();
            Set set = AppUtils.setFromJson(sharedpreferences.getString(filterListId, null));
            AppUtils.logVerboseMessage("RTMAppWidgetConfig", "widgetsForBadge: " + set + " widgetId: " + s + " listId: " + filterListId);
            if (set == null)
            {
                set = new HashSet(1);
            }
            set.add(s);
            String s7 = filterListId;
            String s10 = AppUtils.setToJson(set);
            editor2.putString(s7, s10);
            editor2.commit();
            AppUtils.logVerboseMessage("RTMAppWidgetConfig", "widgetsForBadge after add: " + set + " widgetId: " + s + " listId: " + filterListId);
        }
        if (flag)
        {
            // Only a successful save sends APPWIDGET_UPDATE, for this single widget id, to the
            // 1-by-1 widget provider class.
            Intent intent = new Intent("android.appwidget.action.APPWIDGET_UPDATE", null, context, RTMWidget1by1.class);
            intent.putExtra("appWidgetIds", new int[] {
                widgetIndex
            });
            context.sendBroadcast(intent);
        }
    }

    @Override
    public final void onContentReady(RTMViewGroup rtmviewgroup)
    {
        // Each optional picker is added only when its source has items, with the first item
        // preselected. Its row field is then pointed at optionsRow and hidden, and
        // onValueSelected toggles that field.
        super.onContentReady(rtmviewgroup);
        TagMenu tagmenu = new TagMenu(context);
        if (tagmenu.getItemCount() > 0)
        {
            FieldContainer fieldcontainer = addIconRow(rtmviewgroup, R.drawable.ico_edit_tags, -1);
            tagsRow = fieldcontainer;
            FormCell formcell = addPicker(fieldcontainer, tagmenu);
            tagsPicker = formcell;
            // The tags picker binds null as its contact, while the location and contact pickers
            // bind their menu's toContact mapping of the first item.
            ItemBase itembase = (ItemBase)tagmenu.getItems().get(0);
            formcell.bindValue(null, itembase);
            hasTags = true;
            tagsRow = optionsRow;
            tagsRow.setVisibility(8);
        }
        TaskListMenu tasklistmenu = new TaskListMenu(context);
        if (tasklistmenu.getItemCount() > 0)
        {
            FieldContainer fieldcontainer1 = addIconRow(rtmviewgroup, R.drawable.ico_edit_location, -1);
            locationRow = fieldcontainer1;
            FormCell formcell1 = addPicker(fieldcontainer1, tasklistmenu);
            locationPicker = formcell1;
            ItemBase itembase1 = (ItemBase)tasklistmenu.getItems().get(0);
            formcell1.bindValue(tasklistmenu.toContact(itembase1), itembase1);
            hasLocation = true;
            locationRow = optionsRow;
            locationRow.setVisibility(8);
        }
        PickerOverlayAdapter contactpickersource = new PickerOverlayAdapter(4, null, context);
        if (contactpickersource.getItems().size() > 0)
        {
            FieldContainer fieldcontainer2 = addIconRow(rtmviewgroup, R.drawable.ico_edit_contact, -1);
            contactRow = fieldcontainer2;
            FormCell formcell2 = addPicker(fieldcontainer2, contactpickersource);
            contactPicker = formcell2;
            ItemBase itembase2 = (ItemBase)contactpickersource.getItems().get(0);
            formcell2.bindValue(contactpickersource.toContact(itembase2), itembase2);
            hasContact = true;
            contactRow = optionsRow;
            contactRow.setVisibility(8);
        }
        // Raises the hidden row above the picker rows just added.
        rtmviewgroup.bringChildToFront(hiddenRow);
        // Maps each option id to whether it has content; with no tags, for example, "14" maps to
        // false. listSelected comes from the parent.
        Object aobj[] = new Object[8];
        aobj[0] = "13";
        aobj[1] = Boolean.valueOf(listSelected);
        aobj[2] = "14";
        aobj[3] = Boolean.valueOf(hasTags);
        aobj[4] = "15";
        aobj[5] = Boolean.valueOf(hasLocation);
        aobj[6] = "18";
        aobj[7] = Boolean.valueOf(hasContact);
        settingsAdapter.checkedItems = AppUtils.mapOf(aobj);
    }

    @Override
    public final void onValueSelected(FormCell formcell, ItemBase itembase)
    {
        // Hides every option row first, then shows only the one whose id matches the selection and
        // whose source exists. When several fields hold the same view, the last call on that view
        // decides its visibility.
        View aview[] = new View[4];
        aview[0] = listRow;
        aview[1] = tagsRow;
        aview[2] = locationRow;
        aview[3] = contactRow;
        for (int i = 0; i < 4; i++)
        {
            View view = aview[i];
            if (view != null)
            {
                view.setVisibility(8);
            }
        }
        String s = itembase.getId();
        if (listSelected)
        {
            listRow.setVisibility(s.equals("13") ? 0 : 8);
        }
        if (hasTags)
        {
            tagsRow.setVisibility(s.equals("14") ? 0 : 8);
        }
        if (hasLocation)
        {
            locationRow.setVisibility(s.equals("15") ? 0 : 8);
        }
        if (hasContact)
        {
            contactRow.setVisibility(s.equals("18") ? 0 : 8);
        }
        // hiddenRow is shown whenever at least one option has content, whatever the selection.
        if (!listSelected && !hasLocation && !hasContact && !hasTags)
        {
            hiddenRow.setVisibility(8);
        } else
        {
            hiddenRow.setVisibility(0);
        }
    }

    public WidgetConfigForm(RTMEditControllerActivity rtmeditcontrolleractivity, Bundle bundle)
    {
        super(rtmeditcontrolleractivity, bundle);
        hasTags = false;
        hasLocation = false;
        hasContact = false;
    }
}
