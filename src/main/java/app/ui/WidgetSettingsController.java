/*
 * Abstract settings form for a home-screen widget; subclasses give the widget size. onContentReady
 * builds a settings picker from a NavigationMenu sized for the widget and, when any task list
 * exists, a list picker preset to the application's first list. saveSettings reads the chosen
 * list, writes the widget's preferences keyed by widgetIndex, and then finishes the edit through
 * the activity.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.list.ListPickerAdapter;
import app.menu.NavigationMenu;
import app.menu.SortedTaskListMenu;
import app.model.ItemBase;
import app.model.TaskList;
import app.overlay2.FormCell;
import app.overlay2.ValueSelectionCallback;

import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.AppWidget.RTMAppWidgetListProvider;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Layout.RTMLinearLayout;
import com.zenderex.MobileRTM.Views.Layout.RTMViewGroup;

public abstract class WidgetSettingsController extends BaseEditController implements ValueSelectionCallback {
   public FormCell primarySpinner;
   public FormCell listSpinner;
   public FieldContainer listRow;
   public EditFormSeparatorView hiddenRow;
   public NavigationMenu settingsAdapter;
   /**
    * Used as the key suffix: index 3 writes "widget_listid_3", "widget_filter_3" and
    * "widget_size_3".
    */
   public int widgetIndex = 0;
   public boolean listSelected = false;
   public String filterListId = null;

   public WidgetSettingsController(RTMEditControllerActivity var1, Bundle var2) {
      super(var1, var2);
   }

   @Override
   public final String getTitle() {
      return RTMApplication.instance.getString(R.string.GENERAL_WIDGET_SETTINGS);
   }

   public abstract int getWidgetSize();

   /**
    * Returns false and writes nothing when there is no list picker or the chosen item has a null
    * label. var1 may be null, but var2 is always written to. Neither editor is committed here.
    */
   public final boolean saveSettings(SharedPreferences.Editor var1, SharedPreferences.Editor var2) {
      String var4 = String.valueOf(this.widgetIndex);
      FormCell var3 = this.listSpinner;
      if(var3 != null) {
         ItemBase var7 = var3.getCurrentValue();
         String var6;
         if(var7 != null) {
            var6 = var7.getLabel();
         } else {
            var6 = null;
         }

         if(var6 != null) {
            // Assumes the list picker only holds TaskList items.
            TaskList var5 = (TaskList)var7;
            if(var1 != null) {
               var1.putInt(var4, 2);
            }

            var2.putString("widget_listid_" + var4, var5.id);
            // lists without a smart filter are stored as a plain list filter
            String var8 = var5.filter;
            if(var8 == null) {
               var8 = "listId:" + var5.id;
            } else {
               this.filterListId = var5.id;
            }

            var2.putString("widget_filter_" + var4, var8);
            var2.putInt("widget_size_" + var4, this.getWidgetSize());
            String var9 = var5.id;
            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences var10 = RTMApplication.instance.getSharedPreferences("WIDGET_LIST_PREFS", 0);
            if(var10 != null) {
               RTMAppWidgetListProvider.addListMapping(var10, var2, var9, var4);
            }

            this.finishEdit();
            return true;
         }
      }

      return false;
   }

   /**
    * Does nothing when the controller is no longer attached to an activity.
    */
   public final void finishEdit() {
      if(this.getActivity2() != null) {
         this.getActivity2().handleIntent(null);
      }

   }

   @Override
   public void onContentReady(RTMViewGroup var1) {
      int var3 = this.getWidgetSize();
      Context var2 = this.context;
      NavigationMenu var4 = new NavigationMenu(var2, var3);
      this.settingsAdapter = var4;
      FieldContainer var5 = this.addIconRow(var1, R.drawable.ic_menu_settings, -1);
      NavigationMenu var6 = this.settingsAdapter;
      FormCell var7 = this.addPicker(var5, var6);
      this.primarySpinner = var7;
      NavigationMenu var9 = this.settingsAdapter;
      // The settings picker starts on the menu's first item and reports changes to this controller
      // through ValueSelectionCallback.
      ItemBase var12 = (ItemBase)var9.getItems().get(0);
      var7.bindValue(null, var12);
      FormCell var13 = this.primarySpinner;
      var13.setValueChangedListener(this);
      RTMLinearLayout var14 = (RTMLinearLayout)var1;
      this.addSeparator(var14);
      ListPickerAdapter var15 = new SortedTaskListMenu(var2);
      // With no lists the row is not added, listSpinner stays null and saveSettings returns false.
      if(var15.getItemCount() > 0) {
         FieldContainer var16 = this.addIconRow(var1, R.drawable.ico_edit_list, -1);
         this.listRow = var16;
         FormCell var17 = this.addPicker(var16, var15);
         this.listSpinner = var17;
         RTMApplication var24 = this.application;
         TaskList var20 = (TaskList)var24.listsById.get(var24.getFirstListId());
         FormCell var21 = this.listSpinner;
         var21.bindValue(var21.getDataSource().toContact(var20), var20);
         this.listSelected = true;
         this.listRow = this.optionsRow;
         this.listRow.setVisibility(8);
      }

      // The separator is added but hidden.
      EditFormSeparatorView var25 = this.addDivider(var1, false, -1);
      this.hiddenRow = var25;
      this.hiddenRow.setVisibility(8);
   }
}
