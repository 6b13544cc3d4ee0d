/*
 * Runs the add and edit screen for one task. The constructor picks the starting values from saved
 * state, from the launch arguments or from the stored task, and onContentReady builds one row for
 * each bit set in activeFields. More rows are added later through the field menu built in
 * onDeleteClicked; the chosen item reaches addField through onClick(DialogInterface, int).
 * hasUnsavedChanges copies the visible widgets into the pending fields and works out which
 * reminders a date or assignee change would drop. onBackRequested then either writes the task, its
 * reminders, tags and location into the application store, or shows a confirmation dialog. That
 * dialog's OK deletes the reminders and runs onBackRequested again, while reminder edits go
 * through a separate activity whose result comes back in onActivityResult under request code 3.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.AppWidget.RTMAppWidgetListProvider;
import com.zenderex.MobileRTM.AppWidget.RTMWidget1by1;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMOverlayController;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Layout.RTMLinearLayout;
import com.zenderex.MobileRTM.Views.Layout.RTMViewGroup;

import app.events.AnalyticsTracker;
import app.datetime.OrdinalHolder;
import app.datetime.RecurrenceParser;
import app.list.DateFieldConfig;
import app.list.ListPickerAdapter;
import app.list.QualeDexPicker;
import app.list.TagAdapter;
import app.model.Contact;
import app.model.ItemBase;
import app.model.Place;
import app.model.Reminder;
import app.model.RtmAttachment;
import app.model.Task;
import app.model.TaskList;
import app.model.TitledRow;
import app.overlay2.AttachmentOverlayView;
import app.overlay2.DueDateOverlay;
import app.overlay2.FormCell;
import app.overlay2.RepeatOverlay;
import app.overlay2.TagFormCell;
import app.overlay2.TextValueOverlay;
import app.overlay2.TimeEstimateOverlay;
import app.overlay2.ValueSelectionCallback;
import numbers.NumberParser;
import app.rtm.ThemeColor;
import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.tasks.AppDataSync;
import database.ApplicationHolder;
import app.theme2.ThemeManager;
import time.Timestamp;
import app.recurrence.SortComparator;
import controls.ControlTypeProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The form is also its own listener: ValueSelectionCallback for picker changes, plus the click
 * handlers for reminder rows, the field menu and the validation dialog.
 */
public final class TaskEditForm extends AttachmentOverlay implements ValueSelectionCallback {
   /**
    * Pickers and rows stay null until their row is added. Most methods test them for null to tell
    * whether a field is on screen, and fall back to the original values when it is not.
    */
   public FormCell listPicker;
   public FormCell priorityPicker;
   public DueDateOverlay startDatePicker;
   public DueDateOverlay dueDatePicker;
   public RepeatOverlay repeatPicker;
   public TimeEstimateOverlay estimatePicker;
   public FormCell locationPicker;
   public FormCell assigneePicker;
   public TagFormCell tagsPicker;
   public EditFormIconView priorityIcon;
   public FieldContainer reminderContainer;
   public FieldContainer attachmentContainer;
   /**
    * True when no stored task matched the sID argument. A new task always counts as changed in
    * hasUnsavedChanges.
    */
   public boolean isNewTask;
   /**
    * True for an existing task that has a parentTaskId; onContentReady then disables the list
    * picker.
    */
   public boolean hasRecurrenceParent;
   public Task originalTask;
   public boolean isExternal;
   /**
    * The fields from originalName down to attachments hold the values the form started with.
    * hasUnsavedChanges compares the pending fields against them, and onBackRequested uses the
    * stored task instead for rows that were never added.
    */
   public String originalName;
   public String originalListId;
   /**
    * One of P1, P2, P3 or PN once set. addPriorityRow fills in PN when it is still null.
    */
   public String originalPriority;
   public Timestamp dueDate;
   public boolean isTimeDue;
   public Timestamp startDate;
   public boolean isStartTimeDue;
   public String repeatRule;
   public boolean repeatEvery;
   /**
    * Kept as the decimal string of the positive number returned by getPosition, so a result of 45
    * is stored as "45".
    */
   public String timeEstimate;
   public String locationId;
   public String url;
   public String assigneeId;
   /**
    * Tag names are the keys. tagMapsDiffer compares only the keys, so the values do not matter.
    */
   public HashMap tags;
   /**
    * The stored reminders of the task's series, sorted in the constructor. They are only read when
    * the reminders section is built.
    */
   public ArrayList reminders;
   public ArrayList attachments;
   /**
    * Bit mask of the optional rows on screen: 2 priority, 4 due date, 8 repeat, 16 estimate, 32
    * tags, 64 location, 128 URL, 256 start date, 512 assignee, 1024 reminders, 2048 attachments.
    * Bit 1 is never used, so the eleven bits together add up to 4094.
    */
   public int activeFields;
   /**
    * The reminder-removal confirmation. onClick(DialogInterface, int) recognises it by identity
    * and deletes the queued reminders when OK is pressed.
    */
   public AlertDialog validationDialog;
   /**
    * Filled by hasUnsavedChanges from the visible fields. The date and repeat values are only
    * meaningful while their picker exists.
    */
   public String taskName;
   public String listIdValue;
   public String priorityValue;
   public Timestamp pendingDueDate;
   public boolean pendingIsTimeDue;
   public Timestamp pendingStartDate;
   public boolean pendingIsStartTimeDue;
   public String pendingRepeatRule;
   public boolean pendingRepeatEvery;
   public String pendingEstimate;
   public String pendingLocationId;
   public String pendingUrl;
   public String pendingAssigneeId;
   public HashMap pendingTags;
   /**
    * Reminders queued for removal, keyed by reminder id. Cleared on every hasUnsavedChanges.
    */
   public final HashMap removedReminders;
   /**
    * Text for the confirmation dialog, rebuilt on each hasUnsavedChanges call. It stays null when
    * no reminder is to be removed.
    */
   public String removeMessage;
   /**
    * True when reminders would be removed, when the assignee takes reminders away, or when uploads
    * are still running. While it is true, onBackRequested does not save.
    */
   public boolean hasReminderChanges;
   public boolean hasRemovedReminders;
   /**
    * Set when an assignee other than NONEID is chosen while reminder rows exist, even if the
    * contact turns out to be the user.
    */
   public boolean hasAssigneeReminders;
   public FormEditText urlField;
   /**
    * One TextValueOverlay per reminder, in screen order, kept in step with reminderContainer's
    * children. The add button is not in this list.
    */
   public ArrayList reminderRows;
   public TextValueOverlay addReminderButton;
   public AttachmentOverlayView addAttachmentButton;
   /**
    * Built once, on the first call to onDeleteClicked. The adapter is refilled on each call with
    * only the fields not yet shown.
    */
   public FieldMenuItem[] fieldMenuItems;
   public ArrayAdapter fieldMenuAdapter;
   public AlertDialog fieldMenuDialog;

   /**
    * Fields get their defaults first. The starting values then come from one source: savedState
    * when present, otherwise the contextual launch arguments, otherwise the stored task. Only the
    * paths without saved state recompute activeFields from which values are present; the saved
    * path restores the mask exactly as it was written.
    */
   public TaskEditForm(RTMEditControllerActivity activity, Bundle args, Bundle savedState) {
      super(activity, args);
      this.isNewTask = true;
      this.hasRecurrenceParent = false;
      String taskId = null;
      this.originalTask = null;
      this.isExternal = false;
      this.originalName = null;
      this.originalListId = null;
      this.originalPriority = null;
      this.dueDate = null;
      this.isTimeDue = false;
      this.startDate = null;
      this.isStartTimeDue = false;
      this.repeatRule = null;
      this.repeatEvery = false;
      this.timeEstimate = null;
      this.locationId = null;
      this.url = null;
      this.assigneeId = null;
      this.tags = null;
      this.reminders = null;
      this.attachments = null;
      this.activeFields = 0;
      this.validationDialog = null;
      this.taskName = null;
      this.listIdValue = null;
      this.priorityValue = null;
      this.pendingDueDate = null;
      this.pendingIsTimeDue = false;
      this.pendingStartDate = null;
      this.pendingIsStartTimeDue = false;
      this.pendingRepeatRule = null;
      this.pendingRepeatEvery = false;
      this.pendingEstimate = null;
      this.pendingLocationId = null;
      this.pendingUrl = null;
      this.pendingAssigneeId = null;
      this.pendingTags = null;
      this.removedReminders = new HashMap<>();
      this.removeMessage = null;
      this.hasReminderChanges = false;
      this.hasRemovedReminders = false;
      this.hasAssigneeReminders = false;
      this.urlField = null;
      this.reminderRows = null;
      this.addReminderButton = null;
      this.addAttachmentButton = null;
      this.fieldMenuItems = null;
      this.fieldMenuAdapter = null;
      this.fieldMenuDialog = null;
      if (args != null) {
         taskId = args.getString("sID");
      }

      if (taskId != null) {
         RTMApplication app = this.application;
         // The sID argument is passed through resolveTaskId before the lookup. A miss leaves
         // originalTask null, and the form then treats the task as new.
         this.originalTask = (Task)app.tasksById.get(app.resolveTaskId(taskId));
      }

      boolean isNew = this.originalTask == null;
      this.isNewTask = isNew;
      boolean contextual = args != null && args.getBoolean("contextual", false);
      this.hasRecurrenceParent = !isNew && this.originalTask.parentTaskId != null;
      this.isExternal = args != null && args.getBoolean("external", false);
      // The inherited pending flag is true only for a new task.
      this.pending = isNew;
      RTMApplication app = this.application;
      // The list setting is read with the default list id as its fallback. Saved state, contextual
      // arguments or the stored task may replace it below.
      this.originalListId = (String)app.getSetting(app.getDefaultListId(), "set.tasks.list");
      // When the due-date setting reads "today", the value from getFilterQuery becomes the initial
      // due date. The branches below can overwrite it.
      if (this.application.getSetting("today", "set.tasks.duedate").equals("today")) {
         this.dueDate = this.application.getFilterQuery();
      }

      if (savedState != null) {
         // The saved path reads back what onRestoreState wrote, under the same keys. A key missing
         // from the bundle leaves the int at 0 and the strings null.
         this.activeFields = savedState.getInt("activeTaskProperties", 0);
         this.originalName = savedState.getString("name");
         this.originalListId = savedState.getString("listId");
         this.originalPriority = savedState.getString("priority");
         this.locationId = savedState.getString("locationId");
         this.assigneeId = savedState.getString("assignee");
         this.url = savedState.getString("url");
         Bundle startBundle = savedState.getBundle("startDateBundle");
         // Date bundles come from a picker's getRestoreBundle and must carry the keys dueDate and
         // isTimeDue. The start-date bundle uses the same key names as the due-date one.
         if (startBundle != null) {
            long millis = startBundle.getLong("dueDate");
            boolean timeDue = startBundle.getBoolean("isTimeDue");
            this.startDate = new Timestamp(millis);
            this.isStartTimeDue = timeDue;
         }

         Bundle dueBundle = savedState.getBundle("dueBundle");
         if (dueBundle != null) {
            long millis = dueBundle.getLong("dueDate");
            boolean timeDue = dueBundle.getBoolean("isTimeDue");
            this.dueDate = new Timestamp(millis);
            this.isTimeDue = timeDue;
         }

         Bundle repeatBundle = savedState.getBundle("repeatBundle");
         if (repeatBundle != null) {
            this.repeatRule = repeatBundle.getString("repeatRule");
            this.repeatEvery = repeatBundle.getBoolean("repeatEvery", false);
         }

         Bundle estimateBundle = savedState.getBundle("estimateBundle");
         if (estimateBundle != null) {
            this.timeEstimate = estimateBundle.getString("timeEstimate");
         }

         Bundle tagsBundle = savedState.getBundle("tagsBundle");
         if (tagsBundle != null) {
            // Tags are saved as a list of names and rebuilt as a map, so only the names survive,
            // each mapped to "true".
            this.tags = toTagMap(tagsBundle.getStringArrayList("tags"));
         }
      } else {
         // Contextual launch: the values come from the arguments rather than from a stored task,
         // so a new task can arrive pre-filled.
         if (contextual) {
            this.originalName = args.getString("name");
            String listId = args.getString("listId");
            if (listId != null) {
               this.originalListId = listId;
            }

            String dueString = args.getString("dueDate");
            ArrayList parsedDue;
            // findDueTasks returns a two-element list with the Timestamp first and the time flag
            // second. A null result or an empty string leaves the due date as it was.
            if (dueString != null && dueString.length() > 0 && (parsedDue = this.application.findDueTasks(dueString)) != null) {
               this.dueDate = (Timestamp)parsedDue.get(0);
               this.isTimeDue = (Boolean)parsedDue.get(1);
            }

            String estimate = args.getString("timeEstimate");
            if (estimate != null && estimate.length() > 0) {
               // Only a positive result is kept, so estimate text for which getPosition returns 0
               // or less is dropped.
               int minutes = this.application.getPosition(estimate);
               if (minutes > 0) {
                  this.timeEstimate = String.valueOf(minutes);
               }
            }

            String priority = args.getString("priority");
            // Numeric priorities map onto the P codes: "2" becomes "P2", and any other value such
            // as "0" or "5" becomes "PN". A missing argument leaves the priority null, so its row
            // is not forced on.
            if (priority != null) {
               if (priority.equals("1")) {
                  this.originalPriority = "P1";
               } else if (priority.equals("2")) {
                  this.originalPriority = "P2";
               } else if (priority.equals("3")) {
                  this.originalPriority = "P3";
               } else {
                  this.originalPriority = "PN";
               }
            }

            String location = args.getString("locationId");
            if (location != null) {
               // The location id is kept only if it names an entry in application.filters; unknown
               // ids are dropped.
               Place place = (Place)this.application.filters.get(location);
               if (place != null) {
                  this.locationId = place.id;
               }
            }

            ArrayList<String> tagNames = args.getStringArrayList("tagsStringArray");
            if (tagNames != null) {
               this.tags = toTagMap(tagNames);
            }

            this.url = args.getString("url");
            this.repeatRule = args.getString("repeatRule");
            this.repeatEvery = args.getBoolean("repeatEvery", false);
            this.assigneeId = args.getString("assignee");
         } else if (!isNew) {
            // Editing an existing task: values are copied from the Task fields and from the
            // application's per-series maps. onBackRequested falls back to the same Task fields
            // when a matching row was never added (isRecurring for the due time flag, notes for
            // the rule, tags for the URL, repeatRule for the assignee). The two places must change
            // together.
            Task task = this.originalTask;
            this.originalName = task.name;
            this.originalListId = task.listId;
            this.originalPriority = task.priorityName;
            this.dueDate = task.dueDate;
            this.isTimeDue = task.isRecurring;
            this.startDate = task.startDate;
            this.isStartTimeDue = task.isTimed;
            this.repeatRule = task.notes;
            this.repeatEvery = task.isSubtask;
            this.locationId = (String)this.application.locationIdBySeriesId.get(task.seriesId);
            this.url = task.tags;
            this.assigneeId = task.repeatRule;
            // This is the list held in remindersBySeriesId itself, so the sort below reorders the
            // stored list in place.
            ArrayList taskReminders = (ArrayList)this.application.remindersBySeriesId.get(task.seriesId);
            this.reminders = taskReminders;
            this.attachments = this.application.getItemsFor(this.originalTask.seriesId);
            if (taskReminders != null) {
               Collections.sort(taskReminders, new SortComparator(21));
            }

            String estimate = this.originalTask.locationName;
            if (estimate != null) {
               int minutes = this.application.getPosition(estimate);
               if (minutes > 0) {
                  this.timeEstimate = String.valueOf(minutes);
               }
            }

            HashMap taskTags = (HashMap)this.application.tagsBySeriesId.get(this.originalTask.seriesId);
            if (taskTags != null) {
               // The tags are copied into a new map. This snapshot then stays the baseline for
               // tagMapsDiffer even after updateTagsForList writes new tags for the series.
               this.tags = new HashMap<>(taskTags);
            }
         }

         // Starts from the default-fields setting, whose fallback 6 is bits 2 and 4 (priority and
         // due date). It then sets the bit of each field that already has a value, so no filled
         // field stays hidden.
         this.activeFields = (Integer)this.application.getSetting(6, "set.tasks.default_fields");
         if (this.originalPriority != null) {
            this.activeFields |= 2;
         }

         if (this.dueDate != null) {
            this.activeFields |= 4;
         }

         if (this.startDate != null) {
            this.activeFields |= 256;
         }

         if (this.repeatRule != null) {
            this.activeFields |= 8;
         }

         if (this.timeEstimate != null) {
            this.activeFields |= 16;
         }

         // Empty tag, reminder and attachment collections count as absent; the other fields only
         // need to be non-null.
         if (this.tags != null && this.tags.size() > 0) {
            this.activeFields |= 32;
         }

         if (this.locationId != null) {
            this.activeFields |= 64;
         }

         if (this.url != null) {
            this.activeFields |= 128;
         }

         if (this.assigneeId != null) {
            this.activeFields |= 512;
         }

         if (this.reminders != null && this.reminders.size() > 0) {
            this.activeFields |= 1024;
         }

         if (this.attachments != null && this.attachments.size() > 0) {
            this.activeFields |= 2048;
         }

         // 4094 means every optional field is already shown
         this.readOnly = this.activeFields != 4094;
      }
   }

   /**
    * Null-aware inequality. (null, null) gives false, ("a", null) and (null, "a") give true, and
    * two non-null strings differ when equals returns false.
    */
   public static boolean stringsDiffer(String a, String b) {
      return a != null && b == null || a == null && b != null || a != null && b != null && !a.equals(b);
   }

   /**
    * Compares key sets only: equal sizes, with every key of the first map present in the second,
    * mean no difference. {a, b} against {a, c} gives true, and two empty maps give false. null
    * against an empty map gives true, because only two nulls count as equal.
    */
   public static boolean tagMapsDiffer(HashMap map, HashMap map1) {
      if (map == null && map1 == null) {
         return false;
      }

      if (map != null && map1 != null && map1.size() == map.size()) {
         if (map.isEmpty()) {
            return false;
         }

         for(String tagKey : (Set<String>)map.keySet()) {
            if (!map1.containsKey(tagKey)) {
               return true;
            }
         }

         return false;
      }

      return true;
   }

   /**
    * Adds the row for one menu item at its ordered place and records its bit. The insertion index
    * is the first child whose desired position is larger than the item's order, or the end of the
    * layout. With rows at positions 2 and 6, an item of order 4 lands before the row at 6. When
    * flag is true, the new picker is clicked once right after it is added.
    */
   public final void addField(FieldMenuItem itemToAdd, boolean flag) {
      RTMLinearLayout ll = this.formLayout;
      int count = ll.getChildCount();
      int index;

      for(index = 0; index < count; ++index) {
         View view = ll.getChildAt(index);
         if (view instanceof ControlTypeProvider && itemToAdd.order < ((ControlTypeProvider)view).getDesiredPositionInForm()) {
            break;
         }
      }

      View clickTarget = null;
      // The repeat and reminder cases can return early after showing an error. In those cases the
      // bit is not set, and the field stays in the menu.
      switch(itemToAdd.flag) {
      case 2:
         this.addPriorityRow(ll, index);
         clickTarget = this.priorityPicker;
         break;
      case 4:
         this.addDueDateRow(ll, index);
         clickTarget = this.dueDatePicker;
         break;
      case 8:
         if (this.canRepeat()) {
            this.addRepeatRow(ll, index);
            clickTarget = this.repeatPicker;
            break;
         }

         // canRepeat returned false: the dialog explains this, and the mask is left unchanged.
         AppUtils.createAlertDialog(this.context, this.context.getString(R.string.INTERFACE_CANT_MAKE_REPEATABLE_DIALOG_TITLE), this.context.getString(R.string.INTERFACE_CANT_MAKE_REPEATABLE_DIALOG_MESSAGE)).show();
         return;
      case 16:
         this.addEstimateRow(ll, index);
         clickTarget = this.estimatePicker;
         break;
      case 32:
         this.addTagsRow(ll, index);
         clickTarget = this.tagsPicker;
         break;
      case 64:
         this.addLocationRow(ll, index);
         clickTarget = this.locationPicker;
         break;
      case 128:
         // The URL row has no picker to click, so clickTarget stays null.
         this.addUrlRow(ll, index);
         break;
      case 256:
         this.addStartDateRow(ll, index);
         clickTarget = this.startDatePicker;
         break;
      case 512:
         this.addAssigneeRow(ll, index);
         clickTarget = this.assigneePicker;
         break;
      case 1024:
         this.hasUnsavedChanges();
         // hasUnsavedChanges just refreshed the pending values. The original dates still apply when
         // their row was never added.
         Timestamp dueDateToCheck = this.dueDatePicker != null ? this.pendingDueDate : this.dueDate;
         Timestamp startDateToCheck = this.startDatePicker != null ? this.pendingStartDate : this.startDate;
         // The same three conditions as openReminderEditor: some date, a non-empty
         // getLocationValues, and no assignee other than NONEID. Otherwise showReminderError
         // explains which condition failed.
         if ((dueDateToCheck != null || startDateToCheck != null) && this.application.getLocationValues().size() > 0 && (this.pendingAssigneeId == null || this.pendingAssigneeId.equals("NONEID"))) {
            this.addRemindersSection(ll, index);
            // A newly added empty section opens the editor for a new reminder at once.
            if (this.reminderRows == null || this.reminderRows.size() == 0) {
               this.openReminderEditor(null);
            }
            break;
         }

         this.showReminderError();
         return;
      case 2048:
         this.addAttachmentsSection(ll, index);
         // Likewise, an empty attachments section opens the attachment picker at once.
         if (this.attachmentViews == null || this.attachmentViews.size() == 0) {
            this.openAttachmentPicker(null);
         }
         break;
      default:
         break;
      }

      if (clickTarget != null && flag) {
         clickTarget.performClick();
      }

      this.activeFields |= itemToAdd.flag;
      // With all eleven bits set the field menu would be empty, so the activity's deleteButton is
      // removed from its container.
      if (this.activeFields == 4094) {
         RTMEditControllerActivity activityController = (RTMEditControllerActivity)this.getActivity2();
         activityController.deleteContainer.removeView(activityController.deleteButton);
      }

   }

   /**
    * Adds the priority picker with its value set to originalPriority, or PN when there is none.
    * onValueSelected is called directly so the icon tint matches before the user picks anything.
    * Like every add*Row method, it puts the row at index and its divider at index + 1, which is
    * why callers step by two.
    */
   public final void addPriorityRow(RTMLinearLayout ll, int index) {
      if (this.originalPriority == null) {
         this.originalPriority = "PN";
      }

      FieldContainer fl = this.addIconRow(ll, R.drawable.ico_edit_priority, index);
      this.priorityIcon = this.iconView;
      this.priorityPicker = this.addPicker(fl, new app.ui.ListPickerAdapter(this.context, 2, 2));
      this.priorityPicker.setValueChangedListener(this);
      this.priorityPicker.bindValue(null, this.priorityPicker.findValue(this.originalPriority));
      this.addDivider(ll, false, index + 1);
      // The position given here is the order of this field's menu item. addField compares against
      // it when placing later rows.
      this.optionsRow.setDesiredPositionInForm(2);
      this.onValueSelected(this.priorityPicker, this.priorityPicker.getCurrentValue());
   }

   /**
    * The due picker is bound to a TitledRow holding the original due date and its time flag, or to
    * null when there is no due date. hasUnsavedChanges reads it back through getCurrentValue.
    */
   public final void addDueDateRow(RTMLinearLayout ll, int index) {
      ViewGroup fl = this.addIconRow(ll, R.drawable.ico_edit_due_date, index);
      DateFieldConfig adapter = new DateFieldConfig(2, null, this.context);
      adapter.setStartDateMode(false);
      adapter.setDate(this.dueDate, this.isTimeDue);
      DueDateOverlay view = new DueDateOverlay(this.context, adapter, this.getOverlayController());
      fl.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ROW_HEIGHT);
      this.dueDatePicker = view;
      TitledRow item = null;
      if (this.dueDate != null) {
         item = new TitledRow("", this.dueDate, this.isTimeDue);
      }

      view.bindValue(null, item);
      this.addDivider(ll, false, index + 1);
      this.optionsRow.setDesiredPositionInForm(4);
   }

   /**
    * Built the same way as the due row, with start-date mode on and the start values. Position 3
    * places it before the due date.
    */
   public final void addStartDateRow(RTMLinearLayout ll, int index) {
      ViewGroup fl = this.addIconRow(ll, R.drawable.ico_edit_start_date, index);
      DateFieldConfig adapter = new DateFieldConfig(2, null, this.context);
      adapter.setStartDateMode(true);
      adapter.setDate(this.startDate, this.isStartTimeDue);
      DueDateOverlay view = new DueDateOverlay(this.context, adapter, this.getOverlayController());
      fl.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ROW_HEIGHT);
      this.startDatePicker = view;
      TitledRow item = null;
      if (this.startDate != null) {
         item = new TitledRow("", this.startDate, this.isStartTimeDue);
      }

      view.bindValue(null, item);
      this.addDivider(ll, false, index + 1);
      this.optionsRow.setDesiredPositionInForm(3);
   }

   /**
    * The stored rule is added to the adapter as a custom choice before binding. The bound value is
    * a list of [rule, every flag], the shape onValueSelected and hasUnsavedChanges expect. The row
    * reports value changes to this form, so choosing an 'every' rule can fill in a due date.
    */
   public final void addRepeatRow(RTMLinearLayout ll, int index) {
      ViewGroup fl = this.addIconRow(ll, R.drawable.ico_edit_repeat, index);
      QualeDexPicker adapter = new QualeDexPicker(this.context, 2, 0);
      adapter.addCustomRule(this.repeatRule, this.repeatEvery);
      RTMOverlayController controller = this.getOverlayController();
      RepeatOverlay view = new RepeatOverlay(this.context, adapter, controller);
      view.setValueChangedListener(this);
      this.repeatPicker = view;
      TitledRow item = null;
      if (this.repeatRule != null) {
         ArrayList data = AppUtils.listOf(this.repeatRule, this.repeatEvery);
         item = new TitledRow("", data);
      }

      view.bindValue(null, item);
      fl.addView(this.repeatPicker, ViewGroup.LayoutParams.MATCH_PARENT, ROW_HEIGHT);
      this.addDivider(ll, false, index + 1);
      this.optionsRow.setDesiredPositionInForm(5);
   }

   /**
    * timeEstimate is offered as a custom value and bound as the item. hasUnsavedChanges reads the
    * item's key back as the pending estimate.
    */
   public final void addEstimateRow(RTMLinearLayout ll, int index) {
      ViewGroup fl = this.addIconRow(ll, R.drawable.ico_edit_time_estimate, index);
      QualeDexPicker adapter = new QualeDexPicker(this.context, 2, 1);
      adapter.addCustomValue(this.timeEstimate);
      TimeEstimateOverlay view = new TimeEstimateOverlay(this.context, adapter, this.getOverlayController());
      this.estimatePicker = view;
      TitledRow item = null;
      if (this.timeEstimate != null) {
         item = new TitledRow("", this.timeEstimate);
      }

      view.bindValue(null, item);
      fl.addView(this.estimatePicker, ViewGroup.LayoutParams.MATCH_PARENT, ROW_HEIGHT);
      this.addDivider(ll, false, index + 1);
      this.optionsRow.setDesiredPositionInForm(6);
   }

   /**
    * The tag cell is seeded with the tag map, which may be null. Unlike the other rows, it uses
    * WRAP_CONTENT height rather than ROW_HEIGHT.
    */
   public final void addTagsRow(RTMLinearLayout ll, int index) {
      ViewGroup fl = this.addIconRow(ll, R.drawable.ico_edit_tags, index);
      TagAdapter adapter = new TagAdapter(this.context, 2);
      this.tagsPicker = new TagFormCell(this.context, adapter, this.getOverlayController());
      this.tagsPicker.setTags(this.tags);
      fl.addView(this.tagsPicker, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      this.addDivider(ll, false, index + 1);
      this.optionsRow.setDesiredPositionInForm(7);
   }

   /**
    * The stored id passes through resolveLocation before the lookup. A missing place binds null,
    * and the cell shows the TASKS_NONE text.
    */
   public final void addLocationRow(RTMLinearLayout ll, int index) {
      FieldContainer fl = this.addIconRow(ll, R.drawable.ico_edit_location, index);
      app.ui.ListPickerAdapter adapter = new app.ui.ListPickerAdapter(this.context, 2, 1);
      this.locationPicker = this.addPicker(fl, adapter);
      this.locationPicker.setNoValueString(this.context.getString(R.string.TASKS_NONE));
      RTMApplication app = this.application;
      Place item = (Place)app.filters.get(app.resolveLocation(this.locationId));
      FormCell picker = this.locationPicker;
      picker.bindValue(picker.getDataSource().toContact(item), item);
      this.addDivider(ll, false, index + 1);
      this.optionsRow.setDesiredPositionInForm(8);
   }

   /**
    * A plain text field with URI input type. hasUnsavedChanges trims its text, and onBackRequested
    * turns an empty result into null.
    */
   public final void addUrlRow(RTMLinearLayout ll, int index) {
      ViewGroup fl = this.addIconRow(ll, R.drawable.ico_edit_url, index);
      this.urlField = new FormEditText(this.context);
      this.urlField.setHint(R.string.TASKS_URL);
      this.urlField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
      this.urlField.setDesiredPositionInForm(9);
      if (this.url != null) {
         this.urlField.setText(this.url);
      }

      fl.addView(this.urlField, ViewGroup.LayoutParams.MATCH_PARENT, ROW_HEIGHT);
      this.addDivider(ll, false, index + 1);
      this.optionsRow.setDesiredPositionInForm(9);
   }

   /**
    * Same pattern as the location row: the id passes through resolveContactId, and a missing
    * contact shows the TASKS_NOBODY text.
    */
   public final void addAssigneeRow(RTMLinearLayout ll, int index) {
      FieldContainer fl = this.addIconRow(ll, R.drawable.ico_edit_contact, index);
      PickerOverlayAdapter adapter = new PickerOverlayAdapter(2, null, this.context);
      this.assigneePicker = this.addPicker(fl, adapter);
      this.assigneePicker.setNoValueString(this.context.getString(R.string.TASKS_NOBODY));
      RTMApplication app = this.application;
      Contact item = (Contact)app.contactsById.get(app.resolveContactId(this.assigneeId));
      FormCell picker = this.assigneePicker;
      picker.bindValue(picker.getDataSource().toContact(item), item);
      this.addDivider(ll, false, index + 1);
      this.optionsRow.setDesiredPositionInForm(10);
   }

   /**
    * Builds the reminder section: the add button first, then one row per stored reminder inserted
    * above it, so the button stays the last child. dirtyLists is emptied here, so only reminder
    * edits made after this point are saved by onBackRequested.
    */
   public final void addRemindersSection(RTMLinearLayout ll, int index) {
      this.reminderContainer = this.addIconRow(ll, R.drawable.ico_edit_reminder, index);
      this.optionsRow.setDesiredPositionInForm(11);
      this.reminderRows = new ArrayList<>(5);
      this.application.dirtyLists.clear();
      TextValueOverlay view = new TextValueOverlay(this.context, this, this.getOverlayController());
      this.addReminderButton = view;
      view.setCurrentValue(null);
      view.setTextOnlyValue(RTMApplication.instance.getString(R.string.TASKS_ADD_REMINDER));
      view.setValueTextColor(ThemeColor.editFormAddButtonText);
      this.addReminderButton.setMinimumHeight(ROW_HEIGHT);
      this.reminderContainer.addView(this.addReminderButton);
      if (this.reminders != null && this.reminders.size() > 0) {
         for(Reminder r : (ArrayList<Reminder>)this.reminders) {
            this.addReminderRow(r);
         }
      }

      this.addDivider(ll, false, index + 1);
   }

   /**
    * An empty container takes the row at index 0; otherwise it goes at count - 1. With the button
    * plus two rows (count 3), the new row is inserted at 2, just above the button.
    */
   public final void addReminderRow(Reminder reminder) {
      TextValueOverlay row = new TextValueOverlay(this.context, this, this.getOverlayController());
      row.setMinimumHeight(DisplayDimens.scaleToPx(48));
      row.bindValue(null, reminder);
      this.reminderRows.add(row);
      if (this.reminderContainer != null) {
         int childIndex = this.reminderContainer.getChildCount() - 1;
         if (childIndex < 0) {
            childIndex = 0;
         }

         // insert above the "add reminder" button, which is always last
         this.reminderContainer.addView(row, childIndex, AppUtils.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0F, null, false));
      }

   }

   /**
    * Same layout as the reminder section: the add button first, and each existing attachment
    * inserted above it.
    */
   public final void addAttachmentsSection(RTMLinearLayout ll, int index) {
      this.attachmentContainer = this.addIconRow(ll, R.drawable.ic_taskcard_attachments, index);
      this.optionsRow.setDesiredPositionInForm(12);
      this.attachmentViews = new ArrayList<>(5);
      RTMOverlayController controller = this.getOverlayController();
      AttachmentOverlayView view = new AttachmentOverlayView(this.context, this, controller, true);
      this.addAttachmentButton = view;
      view.setMinimumHeight(ROW_HEIGHT);
      this.attachmentContainer.addView(this.addAttachmentButton);
      if (this.attachments != null && this.attachments.size() > 0) {
         for(RtmAttachment a : (ArrayList<RtmAttachment>)this.attachments) {
            this.addAttachmentRow(a);
         }
      }

      this.addDivider(ll, false, index + 1);
   }

   /**
    * Uses the same placement rule as addReminderRow. The row is returned so ensureAttachmentView
    * can hand it back.
    */
   public final AttachmentOverlayView addAttachmentRow(RtmAttachment a) {
      AttachmentOverlayView row = this.createAttachmentView(a);
      this.attachmentViews.add(row);
      if (this.attachmentContainer != null) {
         int childIndex = this.attachmentContainer.getChildCount() - 1;
         if (childIndex < 0) {
            childIndex = 0;
         }

         this.attachmentContainer.addView(row, childIndex, AppUtils.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0F, null, false));
      }

      return row;
   }

   /**
    * Turns a list of tag names into a map with each name mapped to "true". Repeated names collapse
    * into one key, so [work, home, work] yields two entries. A null list gives null, which callers
    * treat as no tags.
    */
   public static HashMap toTagMap (ArrayList list) {
        if (list == null) {
            return null;
        }
        
        int size = list.size();
        HashMap tags = new HashMap<>(size);
        
        for (int i = 0; i < size; ++i) {
            tags.put((String) list.get(i), "true");
        }
        
        return tags;
    }


   /**
    * Repeat is refused when the task's parent reports hasParentNote, or when hasDescendantNote
    * holds for originalTask. For a new task only the second check runs, and it is passed null.
    */
   public final boolean canRepeat() {
      boolean tSpawning = false;
      if (this.originalTask != null && this.originalTask.parentTaskId != null) {
         Task parent = (Task)this.application.tasksById.get(this.originalTask.parentTaskId);
         tSpawning = ApplicationHolder.HOLDER.hasParentNote(parent);
      }

      return !tSpawning && !ApplicationHolder.HOLDER.hasDescendantNote(this.originalTask);
   }

   /**
    * Works out which reminder rows a date change would drop, and adds them to removedReminders
    * along with a message for the dialog. The old time flag does not change the outcome. A null
    * new date removes both type pairs (0–3 for due, 4–7 for start). A new date with a time removes
    * types 0/1 or 4/5, and one without a time removes types 2/3 or 6/7.
    */
   public final void updateReminderMessage(Timestamp newDate, Timestamp oldDate, boolean newIsTimeDue, boolean oldIsTimeDue, boolean isDueDate) {
      if (this.reminderRows != null && this.reminderRows.size() > 0) {
         ArrayList reminders = this.collectReminders();
         HashMap removeReminders = new HashMap<>();
         boolean removeAllDue = false;
         boolean dueTimeToDate = false;
         boolean dueDateToTime = false;
         boolean removeAllStart = false;
         boolean startTimeToDate = false;
         boolean startDateToTime = false;
         if (isDueDate) {
            // Both halves of this test require newDate to be null, so any cleared date removes
            // every reminder of that kind, whatever the old date was.
            if (oldDate != null && newDate == null || oldDate == null && newDate == null) {
               removeAllDue = true;
            } else {
               // Each expression reduces to the new flag alone: dueTimeToDate equals
               // !newIsTimeDue, and dueDateToTime equals newIsTimeDue. An old untimed date
               // replaced by a timed one therefore gives dueDateToTime true.
               dueTimeToDate = oldIsTimeDue && !newIsTimeDue || !oldIsTimeDue && !newIsTimeDue;
               dueDateToTime = !oldIsTimeDue && newIsTimeDue || oldIsTimeDue && newIsTimeDue;
            }
         } else if (oldDate != null && newDate == null || oldDate == null && newDate == null) {
            removeAllStart = true;
         } else {
            startTimeToDate = oldIsTimeDue && !newIsTimeDue || !oldIsTimeDue && !newIsTimeDue;
            startDateToTime = !oldIsTimeDue && newIsTimeDue || oldIsTimeDue && newIsTimeDue;
         }

         // Due passes look only at types 0 to 3 and start passes only at 4 to 7, so the two calls
         // from hasUnsavedChanges never claim the same reminder.
         for(Reminder r : (ArrayList<Reminder>)reminders) {
            if (isDueDate) {
               if (r.reminderType == 1 || r.reminderType == 0) {
                  if (removeAllDue || dueDateToTime) {
                     removeReminders.put(r.reminderId, r);
                  }
               } else if (r.reminderType == 3 || r.reminderType == 2) {
                  if (removeAllDue || dueTimeToDate) {
                     removeReminders.put(r.reminderId, r);
                  }
               }
            } else if (r.reminderType == 5 || r.reminderType == 4) {
               if (removeAllStart || startDateToTime) {
                  removeReminders.put(r.reminderId, r);
               }
            } else if (r.reminderType == 7 || r.reminderType == 6) {
               if (removeAllStart || startTimeToDate) {
                  removeReminders.put(r.reminderId, r);
               }
            }
         }

         String description = null;
         if (removeReminders.size() > 0) {
            // The count is taken before the message entry is added. A removal caused by a cleared
            // date sets none of the four flags, so messageId stays 0 and the generic text below is
            // used. One reminder removed because the due date gained a time picks the
            // DUE_DATE_TO_TIME_ONE string.
            int messageId = 0;
            if (removeReminders.size() == 1) {
               if (dueDateToTime) {
                  messageId = R.string.INTERFACE_REMINDERS_REMOVE_DUE_DATE_TO_TIME_ONE;
               } else if (dueTimeToDate) {
                  messageId = R.string.INTERFACE_REMINDERS_REMOVE_DUE_TIME_TO_DATE_ONE;
               } else if (startDateToTime) {
                  messageId = R.string.INTERFACE_REMINDERS_REMOVE_START_DATE_TO_TIME_ONE;
               } else if (startTimeToDate) {
                  messageId = R.string.INTERFACE_REMINDERS_REMOVE_START_TIME_TO_DATE_ONE;
               }
            } else if (dueDateToTime) {
               messageId = R.string.INTERFACE_REMINDERS_REMOVE_DUE_DATE_TO_TIME_NUM;
            } else if (dueTimeToDate) {
               messageId = R.string.INTERFACE_REMINDERS_REMOVE_DUE_TIME_TO_DATE_NUM;
            } else if (startDateToTime) {
               messageId = R.string.INTERFACE_REMINDERS_REMOVE_START_DATE_TO_TIME_NUM;
            } else if (startTimeToDate) {
               messageId = R.string.INTERFACE_REMINDERS_REMOVE_START_TIME_TO_DATE_NUM;
            }

            if (messageId != 0) {
               description = RTMApplication.instance.getString(messageId);
            }
         }

         if (description != null) {
            // The message travels in the same map under the key "message" and is taken out again
            // before the reminders are merged.
            removeReminders.put("message", description);
         }

         if (removeReminders.size() > 0) {
            if (removeReminders.containsKey("message")) {
               // The specific wording is kept only for the first batch of removals. hasUnsavedChanges
               // runs this for the due date and then the start date. If both remove reminders, the
               // second call falls back to the generic one/many text below.
               if (this.removedReminders.size() == 0) {
                  this.removeMessage = AppUtils.getStringOrDefault(removeReminders, "message", null);
               } else {
                  this.removeMessage = null;
               }

               removeReminders.remove("message");
            }

            // removedReminders is keyed by reminder id, so putAll cannot add a reminder twice.
            this.removedReminders.putAll(removeReminders);
            // The generic fallback depends on the total count: exactly one pending removal picks
            // the ONE text, otherwise the NUM text. One due reminder plus one start reminder gives
            // the NUM text.
            if (this.removeMessage == null) {
               if (this.removedReminders.size() == 1) {
                  this.removeMessage = this.context.getString(R.string.INTERFACE_REMINDERS_REMOVE_DESCRIPTION_ONE);
               } else {
                  this.removeMessage = this.context.getString(R.string.INTERFACE_REMINDERS_REMOVE_DESCRIPTION_NUM);
               }
            }
         }
      }
   }

   /**
    * Returns the reminders currently bound to the rows, in screen order, or null rather than an
    * empty list when there are no rows.
    */
   public final ArrayList collectReminders() {
      if (this.reminderRows != null && this.reminderRows.size() > 0) {
         ArrayList reminders = new ArrayList<>();

         for(TextValueOverlay row : (ArrayList<TextValueOverlay>)this.reminderRows) {
            reminders.add((Reminder)row.getCurrentValue());
         }

         return reminders;
      } else {
         return null;
      }
   }

   /**
    * Refreshes the pending values first, so the gate and the flags sent to the editor reflect the
    * widgets and not the values at launch. A null currentValue, which is the add button's value,
    * opens the editor for a new reminder.
    */
   public final void openReminderEditor(Reminder currentValue) {
      this.hasUnsavedChanges();
      Timestamp checkDueDate = this.dueDatePicker != null ? this.pendingDueDate : this.dueDate;
      Timestamp checkStartDate = this.startDatePicker != null ? this.pendingStartDate : this.startDate;
      if ((checkDueDate != null || checkStartDate != null) && this.application.getLocationValues().size() > 0 && (this.pendingAssigneeId == null || this.pendingAssigneeId.equals("NONEID"))) {
         Intent intent = new Intent(this.context, RTMEditControllerActivity.class);
         intent.putExtra("initClass", ReminderForm.class);
         // The intent carries the int 3 under sID, while the nested args bundle carries the
         // reminder id as a string under sID. The two keys live in different bundles.
         intent.putExtra("sID", 3);
         Bundle args = new Bundle();
         if (currentValue != null) {
            args.putString("sID", currentValue.reminderId);
         }

         Timestamp rDueDate = this.dueDatePicker != null ? this.pendingDueDate : this.dueDate;
         boolean rIsTimeDue = this.dueDatePicker != null ? this.pendingIsTimeDue : this.isTimeDue;
         Timestamp rStartDate = this.startDatePicker != null ? this.pendingStartDate : this.startDate;
         boolean rIsStartTimeDue = this.startDatePicker != null ? this.pendingIsStartTimeDue : this.isStartTimeDue;
         // Only whether each date is present is sent, as booleans, together with the time flags;
         // the dates themselves are not passed.
         args.putBoolean("dueDate", rDueDate != null);
         args.putBoolean("isTimeDue", rIsTimeDue);
         args.putBoolean("sDateStarted", rStartDate != null);
         args.putBoolean("sIsStartTimeDue", rIsStartTimeDue);
         // The ids of the other reminder rows are passed, leaving out the reminder being edited.
         // The list is omitted when it would be empty.
         ArrayList<String> reminderIds = new ArrayList<>(this.reminderRows.size());

         for(TextValueOverlay row : (ArrayList<TextValueOverlay>)this.reminderRows) {
            if (currentValue != null && currentValue.reminderId.equals(row.getCurrentValue().getKey())) {
               continue;
            }

            reminderIds.add(row.getCurrentValue().getKey());
         }

         if (reminderIds.size() > 0) {
            args.putStringArrayList("sReminderIds", reminderIds);
         }

         intent.putExtra("initBundle", args);
         ((RTMEditControllerActivity)this.getActivity2()).startActivityForResult(intent, 3);
         return;
      }

      this.showReminderError();
   }

   /**
    * Picks the message from the first failing condition. An empty getLocationValues gives the
    * no-contact-method dialog. Otherwise, an assignee other than NONEID gives the 'given, no
    * reminders' text with the contact's name. Otherwise the no-date dialog is shown. When the
    * assignee is unknown or is the user, no dialog appears at all.
    */
   public final void showReminderError() {
      RTMApplication instance = this.application;
      AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
      if (instance.getLocationValues().size() > 0) {
         if (this.pendingAssigneeId != null && !this.pendingAssigneeId.equals("NONEID")) {
            Contact contact = (Contact)instance.contactsById.get(this.pendingAssigneeId);
            if (contact == null || contact.isSelf(instance)) {
               return;
            }

            builder.setMessage(String.format(this.context.getString(R.string.TASKS_ERROR_GIVEN_NO_REMINDERS), contact.getDisplayName()));
         } else {
            builder.setTitle(R.string.INTERFACE_NO_START_DUE_DATE_DIALOG_TITLE);
            builder.setMessage(R.string.TASKS_ERROR_REMINDER_DUE_DATE);
         }
      } else {
         builder.setTitle(R.string.INTERFACE_NO_CONTACT_METHODS_DIALOG_TITLE);
         builder.setMessage(R.string.TASKS_ERROR_REMINDER_NO_CONTACT_METHOD);
      }

      builder.setPositiveButton(R.string.GENERAL_OK, null);
      builder.create().show();
   }

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      // The edited reminder is looked up in dirtyReminders by the id the editor returns.
      if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
         // Children are scanned in order. A row whose reminder id matches is rebound, or removed
         // when the edited reminder has dateDeleted set. Reaching the add button first means no
         // row matched, so the reminder is new and gets a row above the button.
         String id = data.getStringExtra("sID");
         RTMApplication instance = this.application;
         Reminder newReminder = (Reminder)instance.dirtyLists.get(id);
         FieldContainer fl = this.reminderContainer;
         int count = fl.getChildCount();

         for(int index = 0; index < count; ++index) {
            View view = fl.getChildAt(index);
            if (view instanceof TextValueOverlay) {
               TextValueOverlay overlay = (TextValueOverlay)view;
               Reminder existingReminder = (Reminder)overlay.getCurrentValue();
               if (existingReminder != null && existingReminder.reminderId.equals(id)) {
                  if (newReminder.dateDeleted != null) {
                     fl.removeView(overlay);
                     this.reminderRows.remove(overlay);
                     // A deleted reminder that was never stored, so absent from remindersById, is
                     // dropped from dirtyLists as well, and onBackRequested will not save it.
                     if (instance.remindersById.get(id) == null) {
                        instance.dirtyLists.remove(id);
                     }

                     return;
                  }

                  overlay.bindValue(null, newReminder);
                  return;
               }
            }

            if (view == this.addReminderButton) {
               this.addReminderRow(newReminder);
               return;
            }
         }

         return;
      }

      // Any other request code, or code 3 with a result other than OK, goes to the superclass.
      super.onActivityResult(requestCode, resultCode, data);
   }

   /**
    * The save label uses the more-fields text, the same text as the title of the field menu
    * dialog.
    */
   @Override
   public final String getSaveTitle() {
      return RTMApplication.instance.getString(R.string.MENU_MORE_FIELDS);
   }

   /**
    * A priority change retints priorityIcon. P1, P2 and P3 each get their own color, and any other
    * value, PN included, gets a fourth color.
    */
   @Override
   public final void onValueSelected(FormCell c, ItemBase newValue) {
      String priorityValueCheck;
      if (this.priorityPicker != null && this.priorityIcon != null && this.priorityPicker == c) {
         priorityValueCheck = (String)newValue.getValue();
         ImageView icon = this.priorityIcon;
         icon.setColorFilter("P1".equals(priorityValueCheck) ? -633600 : ("P2".equals(priorityValueCheck) ? -16752449 : ("P3".equals(priorityValueCheck) ? -13264129 : -4737097)), PorterDuff.Mode.SRC_IN);
      } else if (this.repeatPicker != null && c == this.repeatPicker && newValue != null) {
         ArrayList data = (ArrayList)newValue.getValue();
         if (data != null) {
            String rule = (String)data.get(0);
            boolean every = (Boolean)data.get(1);
            if (every) {
               if (this.dueDatePicker == null) {
                  FieldMenuItem duedateField = new FieldMenuItem(this.context.getString(R.string.TASKS_DUE), 4, 4);
                  // This goes through the same path as the field menu, so bit 4 is set and the row
                  // is placed at its ordered position.
                  this.addField(duedateField, false);
               }

               Timestamp dueDate = null;
               ItemBase dueDateValue = this.dueDatePicker.getCurrentValue();
               if (dueDateValue != null) {
                  dueDate = (Timestamp)dueDateValue.getValue();
               }

               if (dueDate == null) {
                  // a throwaway task lets the recurrence engine compute the first due date
                  Task tmpTaskForRRule = new Task();
                  tmpTaskForRRule.isTemporary = true;
                  tmpTaskForRRule.name = null;
                  tmpTaskForRRule.priorityName = null;
                  tmpTaskForRRule.dueDate = null;
                  tmpTaskForRRule.seriesId = "fakeytask";
                  tmpTaskForRRule.notes = rule;
                  // isSubtask carries the every flag here; it is the same field the constructor
                  // reads into repeatEvery.
                  tmpTaskForRRule.isSubtask = true;
                  ArrayList tmpTasksForRRule = new ArrayList<>(1);
                  tmpTasksForRRule.add(tmpTaskForRRule);
                  // generateRepeats is given a one-element list. Its result map holds the produced
                  // tasks under "generatedTasks". The first one's due date is bound without a
                  // time, or null is bound when it has no due date.
                  HashMap newTasks = this.application.generateRepeats(tmpTasksForRRule);
                  ArrayList generatedTasks = (ArrayList)newTasks.get("generatedTasks");
                  Task firstNewTask = (Task)generatedTasks.get(0);
                  Timestamp newDueDate = firstNewTask.dueDate;
                  this.dueDatePicker.bindValue(null, newDueDate != null ? new TitledRow("", newDueDate, false) : null);
               }
            }
         }
      }

   }

   /**
    * Besides giving an answer, this refreshes every pending field from the visible widgets and
    * rebuilds the reminder-removal state. That is why addField, openReminderEditor and
    * onBackRequested call it first and then read those fields. The state is cleared at the top, so
    * each call starts fresh.
    */
   @Override
   public final boolean hasUnsavedChanges() {
      this.removedReminders.clear();
      this.removeMessage = null;
      this.hasReminderChanges = false;
      this.hasAssigneeReminders = false;
      this.hasRemovedReminders = false;
      this.taskName = this.nameField != null ? this.nameField.getText().toString().trim() : null;
      this.listIdValue = this.listPicker != null && this.listPicker.getCurrentValue() != null ? this.listPicker.getCurrentValue().getKey() : null;
      this.priorityValue = this.priorityPicker != null ? (String)this.priorityPicker.getCurrentValue().getValue() : null;
      this.pendingLocationId = this.locationPicker != null && this.locationPicker.getCurrentValue() != null ? this.locationPicker.getCurrentValue().getKey() : null;
      this.pendingUrl = this.urlField != null ? this.urlField.getText().toString().trim() : null;
      if (this.dueDatePicker != null) {
         ItemBase newDueDate = this.dueDatePicker.getCurrentValue();
         if (newDueDate != null) {
            this.pendingDueDate = (Timestamp)newDueDate.getValue();
            this.pendingIsTimeDue = newDueDate.isTimeDue();
         } else {
            this.pendingDueDate = null;
         }

         // The comparison is against the original values, not the previous pending ones. Reverting
         // a date therefore drops its removals on the next call.
         this.updateReminderMessage(this.pendingDueDate, this.dueDate, this.pendingIsTimeDue, this.isTimeDue, true);
      }

      if (this.startDatePicker != null) {
         ItemBase newStartDate = this.startDatePicker.getCurrentValue();
         if (newStartDate != null) {
            this.pendingStartDate = (Timestamp)newStartDate.getValue();
            this.pendingIsStartTimeDue = newStartDate.isTimeDue();
         } else {
            this.pendingStartDate = null;
         }

         this.updateReminderMessage(this.pendingStartDate, this.startDate, this.pendingIsStartTimeDue, this.isStartTimeDue, false);
      }

      // Taken before the assignee check below, so a removal caused by the assignee sets
      // hasAssigneeReminders but not this flag.
      this.hasRemovedReminders = this.removedReminders.size() > 0;
      if (this.repeatPicker != null) {
         ItemBase newRepeat = this.repeatPicker.getCurrentValue();
         if (newRepeat != null && newRepeat.getValue() != null) {
            ArrayList data = (ArrayList)newRepeat.getValue();
            String rule = (String)data.get(0);
            // rules not starting with 'F' are stored with their parts in reverse order
            if (rule != null && rule.length() != 0 && rule.charAt(0) != 'F') {
               // "A;B;C" becomes "C;B;A"; a rule without a semicolon is unchanged.
               String[] ruleParts = rule.split(";");
               StringBuilder tmpRule = new StringBuilder();

               for(int i = ruleParts.length - 1; i >= 0; --i) {
                  tmpRule.append(ruleParts[i]);
                  if (i != 0) {
                     tmpRule.append(";");
                  }
               }

               rule = tmpRule.toString();
            }

            this.pendingRepeatRule = rule;
            this.pendingRepeatEvery = (Boolean)data.get(1);
         } else {
            // With no picker value the rule becomes null, while pendingRepeatEvery keeps whatever
            // value it last had.
            this.pendingRepeatRule = null;
         }
      }

      if (this.estimatePicker != null) {
         ItemBase newEstimate = this.estimatePicker.getCurrentValue();
         if (newEstimate != null) {
            this.pendingEstimate = newEstimate.getKey();
         } else {
            this.pendingEstimate = null;
         }
      }

      if (this.tagsPicker != null) {
         this.pendingTags = this.tagsPicker.getCurrentTags();
      }

      RTMApplication instance = this.application;
      if (this.assigneePicker != null) {
         ItemBase newAssignee = this.assigneePicker.getCurrentValue();
         String newAssigneeId = null;
         if (newAssignee != null) {
            newAssigneeId = newAssignee.getKey();
         }

         this.pendingAssigneeId = newAssigneeId;
         // With a real assignee and existing reminder rows, the reminders are replaced wholesale.
         // A contact other than the user queues every row for removal, with the 'removed on given'
         // message. The user, or an unknown id, instead clears pendingAssigneeId, so the save
         // writes no assignee.
         if (newAssigneeId != null && !newAssigneeId.equals("NONEID") && this.reminderRows != null && this.reminderRows.size() > 0) {
            this.hasAssigneeReminders = true;
            Contact contact = (Contact)instance.contactsById.get(this.pendingAssigneeId);
            if (contact != null && !contact.isSelf(instance)) {
               this.removeMessage = String.format(this.context.getString(R.string.TASKS_ERROR_REMINDERS_REMOVED_ON_GIVEN), contact.getDisplayName());
               // Removals gathered from the dates above are discarded, since every reminder goes
               // anyway.
               this.removedReminders.clear();

               for(Reminder r : (ArrayList<Reminder>)this.collectReminders()) {
                  this.removedReminders.put(r.reminderId, r);
               }
            } else {
               this.pendingAssigneeId = null;
            }
         }
      }

      // Any reminder change or pending upload makes hasUnsavedChanges report a change. save then
      // takes the confirmation or upload path instead of writing the task.
      this.hasReminderChanges = this.hasRemovedReminders || this.hasAssigneeReminders || this.hasActiveUploads();
      // For an existing task without reminder changes, the fields are compared one by one and the
      // first difference returns true. A new task, or any reminder change, returns true at once.
      if (!this.isNewTask && !this.hasReminderChanges) {
         if (!this.taskName.equals(this.originalName)) {
            return true;
         } else if (this.listIdValue != null && !this.listIdValue.equals(this.originalListId)) {
            return true;
         } else if (this.priorityValue != null && !this.priorityValue.equals(this.originalPriority)) {
            return true;
         } else if (this.pendingLocationId != null && this.pendingLocationId.equals("NONEID") && (this.locationId == null || this.locationId.equals("NONEID"))) {
            return true;
         } else if (this.pendingLocationId != null && !this.pendingLocationId.equals(this.locationId)) {
            return true;
         } else {
            // A missing original URL counts as empty, so an untouched empty URL field is not a
            // change.
            String urlCheck = this.url;
            if (urlCheck == null) {
               urlCheck = "";
            }

            if (this.pendingUrl != null && !this.pendingUrl.equals(urlCheck)) {
               return true;
            } else if (this.pendingAssigneeId != null && !this.pendingAssigneeId.equals(this.assigneeId) || this.pendingAssigneeId == null && this.assigneeId != null) {
               return true;
            } else {
               // Estimate, dates, repeat and tags are compared only when their row exists, because
               // their pending fields are not refreshed otherwise.
               if (this.estimatePicker != null) {
                  String tEstimateCheck = this.pendingEstimate;
                  String tEstimate = this.timeEstimate;
                  if (tEstimateCheck == null && tEstimate != null || tEstimateCheck != null && !tEstimateCheck.equals(tEstimate)) {
                     return true;
                  }
               }

               Timestamp currentTime;
               if (this.dueDatePicker != null) {
                  if (this.pendingIsTimeDue != this.isTimeDue) {
                     return true;
                  }

                  currentTime = this.pendingDueDate;
                  Timestamp oldDate = this.dueDate;
                  if (currentTime == null && oldDate != null || currentTime != null && !currentTime.equals(oldDate)) {
                     return true;
                  }
               }

               if (this.startDatePicker != null) {
                  if (this.pendingIsStartTimeDue != this.isStartTimeDue) {
                     return true;
                  }

                  currentTime = this.pendingStartDate;
                  Timestamp oldDate = this.startDate;
                  if (currentTime == null && oldDate != null || currentTime != null && !currentTime.equals(oldDate)) {
                     return true;
                  }
               }

               if (this.repeatPicker != null) {
                  if (this.pendingRepeatEvery != this.repeatEvery) {
                     return true;
                  }

                  String ruleCheck = this.pendingRepeatRule;
                  String oldRule = this.repeatRule;
                  // Rules are compared with RecurrenceParser.sameRecurrence, after the part
                  // reversal above, rather than with equals.
                  if (ruleCheck == null && oldRule != null || ruleCheck != null && !RecurrenceParser.sameRecurrence(ruleCheck, oldRule)) {
                     return true;
                  }
               }

               // The last checks: tags by key set when the tag row exists, then any reminder
               // edited in the reminder editor and still waiting in dirtyLists.
               return this.tagsPicker != null && tagMapsDiffer(this.pendingTags, this.tags) ? true : instance.dirtyLists.size() > 0;
            }
         }
      } else {
         return true;
      }
   }

   /**
    * Builds the fixed part (name field, list picker, separator), then the optional rows in their
    * desired order, so their indices match what addField would compute. Each row and its divider
    * take two children, so the index starts at 4 and steps by two.
    */
   @Override
   public final void onContentReady(RTMViewGroup group) {
      String tName = this.originalName;
      this.addNameField((RTMLinearLayout)group, tName);
      this.nameField.setHint(R.string.TASKS_TASK_NAME);
      this.nameField.setDesiredPositionInForm(0);
      FieldContainer fl = this.addIconRow(group, R.drawable.ico_edit_list, -1);
      ListPickerAdapter adapter = new ListPickerAdapter(this.context, 2);
      this.listPicker = this.addPicker(fl, adapter);
      RTMApplication app = this.application;
      TaskList item = (TaskList)app.listsById.get(app.resolveAlias(this.originalListId));
      FormCell picker = this.listPicker;
      picker.bindValue(picker.getDataSource().toContact(item), item);
      // A task with a recurrence parent keeps its list; the picker is shown but disabled.
      this.listPicker.setEnabled(!this.hasRecurrenceParent);
      RTMLinearLayout ll = (RTMLinearLayout)group;
      this.addSeparator(ll);
      int index = 4;
      if ((this.activeFields & 2) == 2) {
         this.addPriorityRow(ll, index);
         index += 2;
      }

      if ((this.activeFields & 256) == 256) {
         this.addStartDateRow(ll, index);
         index += 2;
      }

      if ((this.activeFields & 4) == 4) {
         this.addDueDateRow(ll, index);
         index += 2;
      }

      // With canRepeat false no row is added, but the repeat bit stays set, so the field does not
      // appear in the menu.
      if ((this.activeFields & 8) == 8 && this.canRepeat()) {
         this.addRepeatRow(ll, index);
         index += 2;
      }

      if ((this.activeFields & 16) == 16) {
         this.addEstimateRow(ll, index);
         index += 2;
      }

      if ((this.activeFields & 32) == 32) {
         this.addTagsRow(ll, index);
         index += 2;
      }

      if ((this.activeFields & 64) == 64) {
         this.addLocationRow(ll, index);
         index += 2;
      }

      if ((this.activeFields & 128) == 128) {
         this.addUrlRow(ll, index);
         index += 2;
      }

      if ((this.activeFields & 512) == 512) {
         this.addAssigneeRow(ll, index);
         index += 2;
      }

      if ((this.activeFields & 1024) == 1024) {
         this.addRemindersSection(ll, index);
         index += 2;
      }

      if ((this.activeFields & 2048) == 2048) {
         this.addAttachmentsSection(ll, index);
      }

   }


   /**
    * Saves the task when something changed and no reminder confirmation is needed, then closes the
    * form. When reminders are affected, it shows a dialog (or the pending-uploads dialog) and
    * returns without closing. When nothing changed, it just closes.
    */
   @Override
   public final void onBackRequested() {
      boolean changed = this.hasUnsavedChanges();
      Context context = this.context;
      if (changed && !this.hasReminderChanges) {
         // An empty name is saved as the untitled-task text.
         if (this.taskName == null || this.taskName.length() == 0) {
            this.taskName = context.getString(R.string.UNTITLED_TASK);
         }

         boolean isNew = this.isNewTask;
         RTMApplication app = this.application;
         Task task = this.originalTask;
         if (this.listIdValue != null) {
            // A chosen list passes through resolveAlias; without a picker value, an existing task
            // keeps its own list. Any id that is null or missing from listsById falls back to the
            // default list.
            this.listIdValue = app.resolveAlias(this.listIdValue);
         } else {
            this.listIdValue = isNew ? null : app.resolveAlias(task.listId);
         }

         if (this.listIdValue == null || app.listsById.get(this.listIdValue) == null) {
            this.listIdValue = app.getDefaultListId();
         }

         // Fields whose row was never added keep the stored task's values. For a new task those
         // pending fields stay null or false.
         if (this.dueDatePicker == null && !isNew) {
            this.pendingDueDate = task.dueDate;
            this.pendingIsTimeDue = task.isRecurring;
         }

         if (this.startDatePicker == null && !isNew) {
            this.pendingStartDate = task.startDate;
            this.pendingIsStartTimeDue = task.isTimed;
         }

         if (this.priorityValue == null) {
            this.priorityValue = "PN";
         }

         if (this.estimatePicker == null && !isNew) {
            this.pendingEstimate = task.locationName;
         } else if (this.pendingEstimate != null) {
            // A shown estimate is converted from the picker key through NumberParser.parse and
            // durationToIcal before saving; a null estimate stays null.
            this.pendingEstimate = OrdinalHolder.INSTANCE.durationToIcal(NumberParser.parse(this.pendingEstimate));
         }

         if (this.repeatPicker == null && !isNew) {
            this.pendingRepeatRule = task.notes;
            this.pendingRepeatEvery = task.isSubtask;
         }

         if (this.urlField == null && !isNew) {
            this.pendingUrl = task.tags;
         } else if (this.pendingUrl != null && this.pendingUrl.length() == 0) {
            this.pendingUrl = null;
         }

         ArrayList affectedTasks = null;
         // For an existing task, filterTasks returns the tasks matched by its series id and task
         // id. Each changed field among name, priority, URL, list and repeat is then written into
         // every one of them.
         if (!isNew) {
            HashMap seriesIds = new HashMap<>(1);
            HashMap taskIds = new HashMap<>(1);
            seriesIds.put(task.seriesId, Boolean.TRUE);
            taskIds.put(task.taskId, Boolean.TRUE);
            affectedTasks = app.filterTasks(seriesIds, taskIds);
            ArrayList extraTasks = new ArrayList<>();
            if (affectedTasks != null) {
               // Each change is measured against the stored Task, not the form's original values,
               // using the null-aware stringsDiffer.
               boolean nameChanged = stringsDiffer(task.name, this.taskName);
               boolean priorityChanged = stringsDiffer(task.getPriorityName(), this.priorityValue);
               boolean urlChanged = stringsDiffer(task.tags, this.pendingUrl);
               boolean listChanged = stringsDiffer(task.listId, this.listIdValue);
               boolean repeatRuleChanged = stringsDiffer(task.notes, this.pendingRepeatRule);
               boolean repeatEveryChanged = task.isSubtask != this.pendingRepeatEvery;
               boolean parentFieldChanged = nameChanged || priorityChanged || urlChanged || listChanged || repeatRuleChanged || repeatEveryChanged;
               if (parentFieldChanged) {
                  int n = affectedTasks.size();

                  for(int i = 0; i < n; ++i) {
                     Task t = (Task)affectedTasks.get(i);
                     if (nameChanged) {
                        t.name = this.taskName;
                     }

                     if (priorityChanged) {
                        t.priorityName = this.priorityValue;
                     }

                     if (urlChanged) {
                        t.tags = this.pendingUrl;
                     }

                     if (listChanged) {
                        // A list change also moves every task listed in childIdsByParentId for
                        // that task. These are gathered in extraTasks and synced along with the
                        // rest.
                        HashMap futureTasks = (HashMap)app.childIdsByParentId.get(t.taskId);
                        if (futureTasks != null && futureTasks.size() > 0) {
                           for(String s : (Set<String>)futureTasks.keySet()) {
                              Task futureTask = (Task)app.tasksById.get(s);
                              futureTask.listId = this.listIdValue;
                              extraTasks.add(futureTask);
                           }
                        }

                        t.listId = this.listIdValue;
                     }

                     if (repeatRuleChanged) {
                        t.notes = this.pendingRepeatRule;
                     }

                     if (repeatEveryChanged) {
                        t.isSubtask = this.pendingRepeatEvery;
                     }
                  }
               }

               // If only dates, estimate, assignee or reminders changed, the series is left alone:
               // affectedTasks becomes null and syncTasks is skipped. A null pendingLocationId
               // counts as no location change here.
               if (!parentFieldChanged && (this.pendingLocationId == null || this.pendingLocationId.equals(this.locationId)) && (this.tagsPicker == null || !tagMapsDiffer(this.pendingTags, this.tags))) {
                  affectedTasks = null;
               } else {
                  affectedTasks.addAll(extraTasks);
               }
            }
         }

         HashMap changes = new HashMap<>(24);
         // Identity and history fields are carried over only for an existing task. A new task gets
         // only a parent, when its form was opened for a subtask.
         if (!isNew) {
            changes.put("sID", task.taskId);
            changes.put("sSeriesID", task.seriesId);
            changes.put("sParentID", task.parentTaskId);
            changes.put("sDateCreated", task.createdAt);
            changes.put("sDateCompleted", task.postponedAt);
            changes.put("sDateLastModified", new Timestamp());
            changes.put("sDateAdded", task.completedAt);
            changes.put("sDateDeleted", task.reminderTime);
            changes.put("sPostponed", task.order);
            changes.put("sParticipants", task.subtasks);
         } else if (this.arguments != null) {
            // For a new subtask, the parent id comes from the sParentID launch argument; it is
            // null when that argument is absent.
            changes.put("sParentID", this.arguments.getString("sParentID"));
         }

         changes.put("listId", this.listIdValue);
         changes.put("name", this.taskName);
         changes.put("dueDate", this.pendingDueDate);
         changes.put("isTimeDue", this.pendingIsTimeDue);
         changes.put("sDateStarted", this.pendingStartDate);
         changes.put("sIsStartTimeDue", this.pendingIsStartTimeDue);
         changes.put("priority", this.priorityValue);
         changes.put("timeEstimate", this.pendingEstimate);
         changes.put("repeatRule", this.pendingRepeatRule);
         changes.put("repeatEvery", this.pendingRepeatEvery);
         changes.put("url", this.pendingUrl);
         changes.put("assignee", this.pendingAssigneeId);
         // assigner and pending come from the stored task when editing; a new task gets null and
         // false.
         changes.put("assigner", isNew ? null : task.timeEstimate);
         changes.put("pending", isNew ? false : task.isSynced);
         // buildTask receives the stored task (null for a new one) and the change map and returns
         // the resulting task. Its seriesId keys the tag, location and reminder updates below.
         Task newTask = ApplicationHolder.HOLDER.buildTask(isNew ? null : task, changes, false);
         String seriesId = newTask.seriesId;
         if (this.tagsPicker != null) {
            // Tags and location are written only when their rows exist, so untouched fields keep
            // their stored state.
            app.updateTagsForList(seriesId, this.pendingTags, true, false);
         }

         if (this.locationPicker != null) {
            String oldLocationId = (String)app.locationIdBySeriesId.get(seriesId);
            String newLocationId = app.resolveLocation(this.pendingLocationId);
            // An id that resolves to a known place is set; anything else clears the location. The
            // change event is logged only when the stored id actually differs.
            if (newLocationId != null && app.filters.get(newLocationId) != null) {
               app.setTaskLocation(seriesId, newLocationId);
               if (oldLocationId == null || !oldLocationId.equals(newLocationId)) {
                  RTMApplication.logEvent(null, "AppTaskLocationChanged");
               }
            } else {
               app.setTaskLocation(seriesId, null);
               if (oldLocationId != null) {
                  RTMApplication.logEvent(null, "AppTaskLocationChanged");
               }
            }
         }

         if (affectedTasks != null && affectedTasks.size() > 0) {
            Task.syncTasks(affectedTasks);
         }

         // Reminders edited in the reminder editor wait in dirtyLists. Each is stamped with the
         // series id and saved, and then the map is emptied. If buildTask left seriesId null, the
         // stored task's series is used.
         if (app.dirtyLists.size() > 0) {
            if (seriesId == null && task != null) {
               seriesId = task.seriesId;
            }

            ConcurrentHashMap dirtyReminders = app.dirtyLists;

            for(Reminder r : (Collection<Reminder>)dirtyReminders.values()) {
               r.taskSeriesId = seriesId;
               ApplicationHolder.HOLDER.saveFilter(r);
            }

            dirtyReminders.clear();
         }

         // The ids of the series' reminders after the save are joined as JSON for the update
         // broadcast. Without reminders, the broadcast names only the task.
         ArrayList currentReminders = (ArrayList)app.remindersBySeriesId.get(newTask.seriesId);
         String reminderIds = null;
         if (currentReminders != null && currentReminders.size() > 0) {
            ArrayList reminderIdsArray = new ArrayList<>();

            for(Reminder r : (ArrayList<Reminder>)currentReminders) {
               reminderIdsArray.add(r.reminderId);
            }

            reminderIds = AppUtils.listToJson(reminderIdsArray);
         }

         if (isNew) {
            // A new task gets an undo toast carrying its id under t_id; an edit gets only a text
            // toast.
            UndoToastView.showWithOptions(RTMApplication.instance.getString(R.string.INTERFACE_STATUS_TASK_CREATED), AppUtils.makeBundle("t_id", newTask.taskId), 2, 2, 2100);
         } else {
            UndoToastView.showText(app.getString(R.string.INTERFACE_STATUS_TASK_UPDATED));
         }

         if (reminderIds != null) {
            AnalyticsTracker.broadcast("com.zenderex.MobileRTM.UPDATE_INTENTS", new Object[]{"tasks", Boolean.TRUE, "task_ids", newTask.taskId, "reminders", Boolean.TRUE, "reminder_ids", reminderIds});
         } else {
            AnalyticsTracker.broadcast("com.zenderex.MobileRTM.UPDATE_INTENTS", new Object[]{"tasks", Boolean.TRUE, "task_ids", newTask.taskId});
         }

         // Widgets, the event log and the counts are refreshed after every save.
         RTMAppWidgetListProvider.updateAllWidgets(app, null);
         RTMWidget1by1.updateAllWidgets(app, null);
         RTMApplication.logEvent(null, "AppTaskChanged");
         app.updateRequiredCounts(0, 126);
      } else if (this.hasReminderChanges) {
         boolean removed = this.hasRemovedReminders;
         if (!removed && !this.hasAssigneeReminders) {
            if (this.hasActiveUploads()) {
               this.showPendingUploadsDialog(true);
            }
         } else {
            if (removed && !this.hasAssigneeReminders) {
               // For removals caused by dates, the dialog also lists the reminders being removed,
               // sorted by collectSorted and described by describeAll.
               this.removeMessage = this.removeMessage + "\n\n" + Reminder.describeAll(Reminder.collectSorted(this.removedReminders));
            }

            String message = this.removeMessage;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage(message);
            // The form is the click listener for both buttons. Only the positive button triggers
            // the deletion and a second save attempt.
            builder.setPositiveButton(R.string.GENERAL_OK, this);
            builder.setNeutralButton(R.string.GENERAL_CANCEL, this);
            this.validationDialog = builder.create();
            this.validationDialog.show();
         }

         return;
      }

      // Reached after a save or when nothing changed; the reminder branch has already returned.
      this.closeForm();
   }

   @Override
   public final String getTitle() {
      Context context;
      int titleId;
      // Add-task title for a new task, edit-task title otherwise.
      if (this.isNewTask) {
         context = RTMApplication.instance;
         titleId = R.string.TASKS_ADD_TASK;
      } else {
         context = RTMApplication.instance;
         titleId = R.string.DIALOG_EDIT_TASK;
      }

      return context.getString(titleId);
   }

   @Override
   public final int getTimeout() {
      return 30;
   }

   /**
    * Opens the more-fields menu; nothing is deleted. Each item holds its label, its activeFields
    * bit and its order in the form. The orders 2 to 12 are the desired positions the add*Row
    * methods assign, and addField uses them to place the row.
    */
   @Override
   public final void onDeleteClicked() {
      Context context = this.context;
      if (this.fieldMenuItems == null) {
         this.fieldMenuItems = new FieldMenuItem[11];
         this.fieldMenuItems[0] = new FieldMenuItem(context.getString(R.string.TASKS_PRIORITY), 2, 2);
         this.fieldMenuItems[1] = new FieldMenuItem(context.getString(R.string.TASKS_START), 256, 3);
         this.fieldMenuItems[2] = new FieldMenuItem(context.getString(R.string.TASKS_DUE), 4, 4);
         this.fieldMenuItems[3] = new FieldMenuItem(context.getString(R.string.TASKS_REPEATS), 8, 5);
         this.fieldMenuItems[4] = new FieldMenuItem(context.getString(R.string.INTERFACE_TASK_PROPERTYNAME_ESTIMATE), 16, 6);
         this.fieldMenuItems[5] = new FieldMenuItem(context.getString(R.string.GENERAL_TAGS), 32, 7);
         this.fieldMenuItems[6] = new FieldMenuItem(context.getString(R.string.TASKS_LOCATION), 64, 8);
         this.fieldMenuItems[7] = new FieldMenuItem(context.getString(R.string.TASKS_URL), 128, 9);
         this.fieldMenuItems[8] = new FieldMenuItem(context.getString(R.string.TASKS_GIVE_TO), 512, 10);
         this.fieldMenuItems[9] = new FieldMenuItem(context.getString(R.string.TASKS_REMINDER), 1024, 11);
         this.fieldMenuItems[10] = new FieldMenuItem(context.getString(R.string.GENERAL_ATTACHMENT), 2048, 12);
      }

      if (this.fieldMenuAdapter == null) {
         this.fieldMenuAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
      }

      this.fieldMenuAdapter.clear();

      // Only fields whose bit is not yet set are listed, so a field once added disappears from
      // later menus.
      for(FieldMenuItem item : this.fieldMenuItems) {
         int itemFlag = item.flag;
         // attachments can't be added when the form was opened from outside the app
         if ((this.activeFields & itemFlag) != itemFlag && (itemFlag != 2048 || !this.isExternal)) {
            this.fieldMenuAdapter.add(item);
         }
      }

      // The form is the adapter's click listener. onClick(DialogInterface, int) maps the clicked
      // position back through fieldMenuAdapter.
      this.fieldMenuDialog = new AlertDialog.Builder(context).setTitle(R.string.MENU_MORE_FIELDS).setNeutralButton(R.string.GENERAL_CANCEL, null).setAdapter(this.fieldMenuAdapter, this).create();
      this.fieldMenuDialog.show();
   }

   /**
    * Writes the form state into the bundle under the keys the constructor reads from savedState.
    * Picker values are saved only when a row exists and holds a value, and the name and URL are
    * saved untrimmed.
    */
   @Override
   public final void onRestoreState(Bundle bundle) {
      bundle.putInt("activeTaskProperties", this.activeFields);
      FormEditText nameView = this.nameField;
      if (nameView != null) {
         bundle.putString("name", nameView.getText().toString());
      }

      if (this.listPicker != null && this.listPicker.getCurrentValue() != null) {
         bundle.putString("listId", this.listPicker.getCurrentValue().getKey());
      }

      if (this.priorityPicker != null && this.priorityPicker.getCurrentValue() != null) {
         bundle.putString("priority", (String)this.priorityPicker.getCurrentValue().getValue());
      }

      if (this.locationPicker != null && this.locationPicker.getCurrentValue() != null) {
         bundle.putString("locationId", this.locationPicker.getCurrentValue().getKey());
      }

      FormEditText urlView = this.urlField;
      if (urlView != null) {
         bundle.putString("url", urlView.getText().toString());
      }

      if (this.assigneePicker != null && this.assigneePicker.getCurrentValue() != null) {
         bundle.putString("assignee", this.assigneePicker.getCurrentValue().getKey());
      }

      if (this.dueDatePicker != null) {
         bundle.putBundle("dueBundle", this.dueDatePicker.getRestoreBundle());
      }

      if (this.startDatePicker != null) {
         bundle.putBundle("startDateBundle", this.startDatePicker.getRestoreBundle());
      }

      if (this.repeatPicker != null) {
         bundle.putBundle("repeatBundle", this.repeatPicker.getRestoreBundle());
      }

      if (this.estimatePicker != null) {
         bundle.putBundle("estimateBundle", this.estimatePicker.getRestoreBundle());
      }

      if (this.tagsPicker != null) {
         bundle.putBundle("tagsBundle", this.tagsPicker.getRestoreBundle());
      }
   }

   @Override
   public final Task getTask() {
      // Null for a new task.
      return this.originalTask;
   }

   @Override
   public final void onClick(View view) {
      // Reminder rows and the add-reminder button are all TextValueOverlay. The button's value is
      // null, so tapping it opens the editor for a new reminder, while tapping a row edits that
      // row's reminder.
      if (view instanceof TextValueOverlay) {
         this.openReminderEditor((Reminder)((TextValueOverlay)view).getCurrentValue());
      } else {
         super.onClick(view);
      }
   }

   /**
    * Finds the row for an attachment, by identity or by id, and updates it. A deleted attachment's
    * row is removed, one that has no id yet shows the waiting state, and any other is reset. If
    * the add button is reached without a match, a new row is inserted above it and returned.
    */
   @Override
   public final AttachmentOverlayView ensureAttachmentView(RtmAttachment attachment) {
      String id = attachment.id;
      FieldContainer fl = this.attachmentContainer;
      int count = fl.getChildCount();
      AttachmentOverlayView result = null;

      for(int index = 0; index < count; ++index) {
         View view = fl.getChildAt(index);
         if (view instanceof AttachmentOverlayView) {
            AttachmentOverlayView row = (AttachmentOverlayView)view;
            RtmAttachment current = (RtmAttachment)row.getCurrentValue();
            // Identity catches a new attachment that has no id yet; the id comparison catches a
            // fresh object for an existing attachment.
            if (current != null && (current == attachment || current.id != null && current.id.equals(id))) {
               if (attachment.dateDeleted != null) {
                  fl.removeView(row);
               } else if (attachment.id == null) {
                  row.showWaiting();
               } else {
                  row.resetState();
               }

               result = row;
            }
         }

         if (result == null && view == this.addAttachmentButton) {
            result = this.addAttachmentRow(attachment);
         }
      }

      return result;
   }

   @Override
   public final int getDeleteButtonText() {
      // Returns a theme color value for the action button text, not a string resource.
      return ThemeManager.colorFor(ThemeColor.editFormActionButtonText);
   }

   @Override
   public final void onClick(DialogInterface di, int which) {
      // The superclass handler runs first for every dialog. The menu index maps to an adapter
      // item, which holds only the fields missing when the menu opened, and the added picker is
      // clicked at once.
      super.onClick(di, which);
      if (di == this.fieldMenuDialog) {
         this.addField((FieldMenuItem)this.fieldMenuAdapter.getItem(which), true);
      } else if (di == this.validationDialog && which == DialogInterface.BUTTON_POSITIVE) {
         // On OK, each queued reminder is marked deleted with the current time. Stored reminders
         // are saved so the deletion persists, each is dropped from dirtyLists, and its row is
         // removed. onBackRequested then runs again; with those rows gone, hasUnsavedChanges no
         // longer reports removals, so the save can go ahead.
         for(Reminder r : (ArrayList<Reminder>)Reminder.collectSorted(this.removedReminders)) {
            r.dateDeleted = new Timestamp();
            RTMApplication app = this.application;
            if (app.remindersById.containsKey(r.reminderId)) {
               ApplicationHolder.HOLDER.saveFilter(r);
            }

            app.dirtyLists.remove(r.reminderId);

            // Stops at the first row whose key equals the reminder id.
            for(int i = this.reminderRows.size() - 1; i >= 0; --i) {
               TextValueOverlay row = (TextValueOverlay)this.reminderRows.get(i);
               if (row.getCurrentValue().getKey().equals(r.reminderId)) {
                  this.reminderRows.remove(i);
                  this.reminderContainer.removeView(row);
                  break;
               }
            }
         }

         this.onBackRequested();
      }
   }
}
