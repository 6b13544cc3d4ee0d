/*
 * Edits the sort order and the starred state of one smart list or group, named by the "sID"
 * argument. The constructor loads the item and its current order. onContentReady builds a picker
 * row and, except for "all", a star row. onRestoreState stores the picked order so that a
 * recreated controller can read it back. On back, hasUnsavedChanges compares the picks with the
 * stored values and caches them for the save: the first list goes through saveList, and any other
 * item is written as a fixed context and the change is announced.
 */
package app.ui;

import android.os.Bundle;
import android.os.Handler;

import app.events.EventBus;
import app.filter.BaseFilter;
import app.list.CellListAdapter;
import app.list.SortOrderAdapter;
import app.model.FixedContext;
import app.model.ItemBase;
import app.model.SortableList;
import app.model.TaskList;
import app.qualedex.AppUtils;
import app.tasks.AppDataSync;
import database.ApplicationHolder;
import database.DatabaseHolder;
import database.DatabaseOperationController;

import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.AppWidget.RTMAppWidgetListProvider;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Layout.RTMLinearLayout;
import com.zenderex.MobileRTM.Views.Layout.RTMViewGroup;

public final class SortOrderEditController extends BaseEditController {
   public SortableList task = null;
   public String originalSortOrder = "";
   public String newSortOrder = null;
   public boolean newStarred = false;

   public SortOrderEditController(RTMEditControllerActivity activity, Bundle args, Bundle transientState){
      super(activity, args);

      // Without an "sID" argument, task stays null and no star state is loaded.
      String id = args != null ? args.getString("sID") : null;
      if (id != null) {
         task = application.getSmartListOrGroup(id);
         loadStarState(task);
      }

      // A transientState means the controller is being recreated, so the order picked before, as
      // stored by onRestoreState, wins over the item's own; a missing one falls back to "0".
      if (transientState != null){
         originalSortOrder = task.getSortKey();
         sortOrder = transientState.getString("sortOrder");
         if (sortOrder == null) sortOrder = "0";
      } else {
         if (task != null){
            originalSortOrder = task.getSortKey();
            applySortOrder(task, false);
         }
      }
   }

   @Override
   public final void onContentReady(RTMViewGroup root){
      FieldContainer sortRow = addIconRow(root, R.drawable.ico_edit_sortorder, -1);

      SortableList item = task;
      // The "week" item gets a ListPickerAdapter of kind 3 in place of the sort-order list; either
      // way the picker is then set to the entry whose id matches sortOrder.
      CellListAdapter adapter = item.getId().equals("week") ? new ListPickerAdapter(context, 3) : new SortOrderAdapter(context, sortOrder);

      sortOrderField = addPicker(sortRow, adapter);
      ItemBase currentItem = sortOrderField.findValue(sortOrder);
      sortOrderField.bindValue(null, currentItem);

      RTMLinearLayout container = (RTMLinearLayout)root;
      addSeparator(container);

      if (!item.getId().equals("all")) addStarRow(container);
   }

   @Override
   public final void onRestoreState(Bundle state) {
      // Stores the picked entry's id under "sortOrder", the key the constructor reads from
      // transientState; with no picker or no pick, nothing is stored.
      if (sortOrderField != null && sortOrderField.getCurrentValue() != null){
         state.putString("sortOrder", sortOrderField.getCurrentValue().getId());
      }
   }

   @Override
   public final boolean hasUnsavedChanges() {
      // These two fields are set here as a side effect, and onBackRequested reads them after
      // calling this, so the call must come first.
      newSortOrder = getSortOrder();
      newStarred = isStarred();
      // Changes count as unsaved if the order differs from the item's current sort key or the star
      // state differs from the one loaded.
      return !newSortOrder.equals(task.getSortKey()) || starred != newStarred;
   }

   @Override
   public final String getTitle(){
      return task.getName();
   }

   @Override
   public final void onBackRequested(){
      // Changes are saved on leaving; closeForm() runs whether or not anything was saved.
      if (hasUnsavedChanges()){
         final AppDataSync dataSync = ApplicationHolder.HOLDER;
         final boolean favorite = newStarred;
         final ItemBase item = task;
         if (item != null) {
            // The favorite flag is written on every save, even when only the order changed.
            dataSync.setFavorite(BaseFilter.keyFor(item), item.getId(), favorite);
         }

         // The first list is saved as a list with the new sort order; every other item is a fixed
         // context.
         if (item.getId().equals(application.getFirstListId())) {
            final TaskList fixedContext = (TaskList) item;
            // The list keeps its name, filter and sort order, with newSortOrder passed beside
            // them; the remaining arguments go as they stand.
            dataSync.saveList(fixedContext, fixedContext.getName(), fixedContext.filter, fixedContext.sortOrder, newSortOrder, 2, false, false, 0);
         } else {
            final FixedContext list = (FixedContext) item;
            final String order = newSortOrder;
            ((RTMApplication) dataSync.value).dataChanged = true;
            dataSync.sortItems(list, 1, order);
            list.sortingSchemeId = order;
            final Handler handler = DatabaseOperationController.handler;
            // The context, now carrying its new sortingSchemeId, is queued for writing through the
            // database writer.
            DatabaseHolder.writer.enqueue(DatabaseOperationController.fixedContextInsert(list));
            final Integer updateValue = 12;
            final Integer changeType = 2;
            final String listId = list.id;
            // Tells the Today section's listeners that this item changed, keyed by its id under
            // "sID".
            Bundle bundle = AppUtils.makeBundle("value", updateValue, "internalUpdate", Boolean.TRUE, "changeType", changeType,
                  "sID", listId);
            EventBus.getTodaySection().post(bundle);
            // Only the "today" item also refreshes the app widgets of type 1.
            if (list.id.equals("today")) {
               RTMAppWidgetListProvider.updateWidgetsOfType((RTMApplication) dataSync.value, 1);
            }
            RTMApplication.logEvent(null, "AppListViewReload");
            UndoToastView.showResId(R.string.INTERFACE_STATUS_LIST_UPDATED);
            ((RTMApplication) dataSync.value).startAutoSync();
         }
      }
      closeForm();
   }
}
