/*
 * Hosts the main screen: a list column (columnsView, columnWidth wide) beside a full-size content
 * column of cards that slides left over it, plus a one-at-a-time alert dialog queue and a sync
 * progress overlay. Launch extras from onCreate, onNewIntent or handleLaunchTarget pass through
 * applyLaunchExtras, which records the target in pendingFilter, pendingItemId or pendingBundle.
 * reloadColumns and resetToDefaultList then turn pendingFilter into a list-column selection plus
 * an openPage call, which locks touch input briefly and posts a DeferredAction. App-wide
 * notifications registered in onCreate arrive in onNotification and are removed again by
 * unregisterEvents. Static state (touchEnabled, mainHandler, activityRef, columnWidth,
 * contentReady) is shared by every instance.
 */
package com.zenderex.MobileRTM.Controllers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.Activities.RTMGoProActivity;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMOverlayController;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Receivers.RTMSyncReceiver;
import com.zenderex.MobileRTM.SettingsFragments.RTMSettingsGeneralF;
import com.zenderex.MobileRTM.Views.Columns.RTMBigContentColumn;
import com.zenderex.MobileRTM.Views.Columns.RTMContentColumn;
import com.zenderex.MobileRTM.Views.Columns.RTMMiniContentColumn;
import com.zenderex.MobileRTM.Views.Layout.RTMWindowInsetsLayout;
import com.zenderex.MobileRTM.Views.RTMSyncOverlay;

import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.qualedex.SharedExecutors;

import app.ui.TaskListColumn;
import app.ui.IndexedRunnable;
import app.ui.ColumnTask;
import app.ui.DeferredAction;
import app.ui.ColumnCancelListener;
import app.ui.DialogDescriptor;
import app.ui.ResolutionCallback;
import app.ui.SearchOverlay;

import app.settings.DialogClickListener;
import app.views.OverlayDismissListener;
import app.overlay.OverlayResultCallback;
import app.rtm.RtmIndexPath;
import app.rtm.ThemeColor;
import app.cards.RtmCard;
import app.datasource.FlaggedItem;
import app.datasource.SidebarItem;
import app.datasource.SidebarAdapter;
import app.datasource.MainListAdapter;
import app.datasource.BaseDataSource;
import app.datasource.DataSourceItem;
import app.datasource.SortedSources;
import app.model.Task;
import app.model.Contact;
import app.listdrag.ColumnListView;
import app.taskcell.TaskListRowCell;
import app.theme2.ThemeManager;
import app.listeners.TaskCardListener;
import time.Timestamp;
import app.layouts.OtherColumnsView;
import app.columns.ColumnHost;
import app.columns.ColumnHostDelegate;
import app.dialogs.DefaultDialogListener;
import app.common.ValuePair;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Implements several callback interfaces so one object can be the column host's delegate, the
 * fallback dialog owner, the sync overlay's click handler, the receiver of overlay results and the
 * Play services connection callback.
 */
public class RTMColumnActivity extends RTMOverlayController implements ColumnHostDelegate, TaskCardListener, View.OnClickListener, OverlayResultCallback, GoogleApiClient.ConnectionCallbacks, ActivityCompat.OnRequestPermissionsResultCallback {
   /**
    * Width of the list column and also how far the content column slides left when snapped. It is
    * set only in the static block, from the same DisplayDimens.headerHeight that onCreate uses as
    * the width of columnsView.
    */
   public static final int columnWidth;
   /**
    * Main-looper handler used for every delayed post in this class: touch unlocks, deferred page
    * opens, dialog-queue runs and ColumnTask jobs.
    */
   public static final Handler mainHandler;
   public static int launchMode = 2;
   /**
    * Cleared while onCreate builds its views and while handleNewLaunch applies extras with
    * keepCachedSync false, then set back to true. Because it is static, it reflects whichever
    * instance wrote it last.
    */
   public static boolean contentReady;
   public static boolean inMultiWindowMode;
   /**
    * FIFO of DialogDescriptor entries. processDialogQueue only ever examines the head, so a head
    * that is held back also holds back everything queued after it.
    */
   public final ConcurrentLinkedQueue dialogQueue = new ConcurrentLinkedQueue<>();
   /**
    * Registered as a field initializer because AndroidX requires result launchers to be registered
    * before the activity is started. The granted flag is only logged.
    */
   public final ActivityResultLauncher permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
         granted -> AppUtils.logVerboseMessage("RTMColumnActivity", "requestNotificationPermissionsIfNeeded: granted = " + granted));
   public OtherColumnsView columnsContainer = null;
   public Bundle pendingBundle = null;
   /**
    * Together with pendingListId, holds a task launch target that arrived before app data was
    * ready (dataReady false). applyLaunchExtras clears both at the start of every call.
    */
   public String pendingItemId = null;
   public String pendingListId = null;
   /**
    * Owner of the dialog now showing. dispatchDialogResult empties this on first use, so an owner
    * gets at most one callback per dialog.
    */
   public WeakReference activeDialogOwner = null;
   /**
    * Launch or selection target as (RtmIndexPath, id string); the path type decides how the id is
    * read. 7 marks a smart-list id such as "today" or "ALLTASKSID", 2 a list id checked against
    * listsById, and 9 a contact id handled specially in reloadColumns. Null means no list is
    * selected.
    */
   public ValuePair pendingFilter;
   /**
    * Credential read from the "sNewCredential" extra in onCreate; onConnected saves it once
    * apiClient connects.
    */
   public Credential newCredential = null;
   /**
    * Set in onCreate when the extras carry "fromLauncher"; the next onResume clears it, so its
    * launcher-only work runs once.
    */
   public boolean fromLauncher = false;
   public RTMApplication app = null;
   public ColumnHost columnsView;
   public RTMColumnsTouchHandler touchHandler = null;
   /**
    * True when applyLaunchExtras got no extras or ran before data was ready. onCreate then marks
    * the card stack as an initial launch.
    */
   public boolean freshLaunch = false;
   /**
    * Snapshot of app.isStarted() taken in onCreate. It decides whether launch targets are opened
    * at once or parked in the pending fields.
    */
   public boolean dataReady = false;
   public View backgroundView = null;
   /**
    * True while animateColumnsScroll's target is -columnWidth; the value is copied into
    * columnsContainer.state. openPage resets it after jumping back to 0, and onBackPressed reads
    * it.
    */
   public boolean columnSnapped = false;
   public RTMContentColumn contentColumn;
   /**
    * Message code of the dialog now showing, or -1 when none; it is the DialogDescriptor index
    * that handleDialogButton switches on.
    */
   public int activeDialogId = -1;
   /**
    * dialogShowing, activeDialog and activeDialogId are set together in processDialogQueue and
    * reset together in onDialogDismissed. A non-null activeDialog is what makes processDialogQueue
    * hold the queue.
    */
   public boolean dialogShowing = false;
   public DialogDescriptor activeDialog = null;
   /**
    * One reusable runnable per activity; scheduleProcessDialogQueue posts this same object each
    * time.
    */
   public final ColumnTask processQueueRunnable = new ColumnTask(this, 3);
   /**
    * The three dialog listeners are created lazily, then one instance of each is shared by every
    * dialog.
    */
   public DialogClickListener dialogClickListener = null;
   public OverlayDismissListener dialogDismissListener = null;
   public ColumnCancelListener dialogCancelListener = null;
   /**
    * Non-null exactly while the sync overlay is attached to touchHandler. While it is set, this
    * activity also observes AppSyncDidProgress and AppSyncDidFinish.
    */
   public RTMSyncOverlay syncOverlay = null;
   /**
    * Built only at stage 0 of setApiConnection, then connected in onStart and disconnected and
    * nulled in onStop.
    */
   public GoogleApiClient apiClient;

   /**
    * Assigns the scaled value to both defaultLaunchMode and launchMode, replacing the 2 set at
    * launchMode's declaration. Because static initializers run in textual order, shadowInset below
    * reads this scaled value.
    */
   public static final int defaultLaunchMode = launchMode = DisplayDimens.scaleIfNotMdpi(2);
   /**
    * A card's shadow ends at the card's left edge.
    */
   public static final int shadowInset = launchMode;
   /**
    * Held through a WeakReference so this static field does not keep a finished activity
    * reachable. onCreate replaces it with each new instance.
    */
   public static WeakReference activityRef = null;
   /**
    * Global gate checked by dispatchTouchEvent. While it is false, every touch event to this
    * activity is dropped.
    */
   public static boolean touchEnabled = true;
   public static final IndexedRunnable unlockTouchRunnable = new IndexedRunnable(0);

   /**
    * Posts the activity's processQueueRunnable to the main looper instead of running anything at
    * once. Repeated calls post the same runnable object.
    */
   public static void scheduleProcessDialogQueue(RTMColumnActivity activity) {
      AppUtils.logVerboseMessage("RTMColumnActivity", "scheduleProcessDialogQueue");
      mainHandler.post(activity.processQueueRunnable);
   }

   /**
    * Does nothing while touch is already locked, so a second call cannot extend or shorten a
    * running lock. A duration of 0 re-enables touch at once. For any other duration, re-enabling
    * depends on the unlockTouchRunnable posted after that many milliseconds.
    */
   public static void lockTouchInput(int duration) {
      if (touchEnabled) {
         touchEnabled = false;
         if (duration == 0) {
            touchEnabled = true;
         } else {
            mainHandler.postDelayed(unlockTouchRunnable, (long) duration);
         }

      }
   }

   /**
    * Returns null before any instance has run onCreate, or once the referenced activity has been
    * collected. onDestroy does not clear activityRef, so a destroyed instance can still be
    * returned until it is collected.
    */
   public static RTMColumnActivity getInstance() {
      RTMColumnActivity act = null;
      WeakReference ref = activityRef;
      if (ref != null) {
         act = (RTMColumnActivity) ref.get();
      }

      return act;
   }

   static {
      // Runs after all static field initializers above, because Java runs static initializers in
      // textual order; columnWidth and mainHandler get their only values here.
      contentReady = true;
      columnWidth = DisplayDimens.headerHeight;
      touchEnabled = true;
      mainHandler = new Handler(Looper.getMainLooper());
   }

   /**
    * Stage 0 builds a client for the Credentials API, stage 1 connects it and stage 2 disconnects
    * it and sets it to null; nothing happens when AppUtils.hasNotesFeature is false. In this class
    * only onCreate runs stage 0, and only when a credential extra is present. After the first
    * onStop nulls the client, later onStart calls therefore find no client to connect.
    */
   public final void setApiConnection(int stage) {
      if (AppUtils.hasNotesFeature) {
         if (stage == 0) {
            this.apiClient = (new GoogleApiClient.Builder(this)).addConnectionCallbacks(this).addApi(Auth.CREDENTIALS_API).build();
         }

         if (this.apiClient != null) {
            if (stage == 1) {
               this.apiClient.connect();
            } else if (stage == 2) {
               this.apiClient.disconnect();
               this.apiClient = null;
            }
         }
      }

   }

   /**
    * Saves the pending credential as soon as the connection is up; ResolutionCallback receives the
    * save result.
    */
   public final void onConnected(Bundle connectionHint) {
      if (this.newCredential != null && this.apiClient != null) {
         Auth.CredentialsApi.save(this.apiClient, this.newCredential).setResultCallback(new ResolutionCallback(this));
      }

   }

   public final void onConnectionSuspended(int cause) {
   }

   /**
    * Repaints the background view from the current theme. onCreate creates backgroundView, so
    * before that only the superclass repaints.
    */
   public final void updateBackgroundColor() {
      super.updateBackgroundColor();
      if (this.backgroundView != null) {
         this.backgroundView.setBackgroundColor(ThemeManager.colorFor(ThemeColor.appBackground));
      }

   }

   /**
    * Handles a launch intent arriving at a live activity. Any showing dialog is dismissed first;
    * when dismiss throws, the dialog state is reset here by hand, since the queue stays blocked
    * while activeDialog is set.
    */
   public final void handleNewLaunch(Intent intent, boolean keepCachedSync) {
      if (this.dialogShowing) {
         if (this.activeDialog != null) {
            try {
               this.activeDialog.dialog.dismiss();
            } catch (Exception e) {
               AppUtils.logException("RTMColumnActivity", "dismissDialog", e);
               this.dialogShowing = false;
               this.activeDialogId = -1;
               this.activeDialog = null;
            }
         } else {
            AppUtils.logVerboseMessage("RTMColumnActivity", "Tried to dismiss while null pending: active = " + this.activeDialogId);
         }
      }

      // Finishes any activity this one started for a result under the inherited requestCode before
      // the new target is applied.
      this.finishActivity(this.requestCode);
      // Holds contentReady at keepCachedSync only while the extras are applied, then forces it
      // back to true.
      contentReady = keepCachedSync;
      Bundle extras = intent.getExtras();
      this.applyLaunchExtras(extras);
      contentReady = true;
   }

   /**
    * Reads the owner and clears the reference before calling it. After a button click, the later
    * dismiss dispatch therefore finds no owner and returns false. Arguments are passed in the
    * order (tag, activeDialogId, action).
    */
   public final boolean dispatchDialogResult(int tag, int action) {
      TaskCardListener owner = null;
      if (this.activeDialogOwner != null) {
         owner = (TaskCardListener) this.activeDialogOwner.get();
      }

      this.activeDialogOwner = null;
      return owner != null && owner.canHandleDialogAction(tag, this.activeDialogId, action);
   }

   /**
    * Lazily creates one DialogClickListener and returns that same instance for every button of
    * every alert.
    */
   public final DialogInterface.OnClickListener getDialogListener() {
      if (this.dialogClickListener == null) {
         this.dialogClickListener = new DialogClickListener(3, this);
      }

      return this.dialogClickListener;
   }

   /**
    * Opens a flagged-item page with operation 3, after clearing the list-column selection and
    * pendingFilter. The search query is not passed here; callers store it under "c_search" in
    * pendingBundle first.
    */
   public final void openSearchResults() {
      FlaggedItem flaggedItem = new FlaggedItem();
      this.columnsView.selectRow(1, null, false, false);
      flaggedItem.flagged = true;
      this.pendingFilter = null;
      this.openPage(flaggedItem, 3);
   }

   /**
    * Uses touchHandler's window token, so it needs the view lookup in onCreate to have found
    * touchHandler.
    */
   public final void hideKeyboard() {
      InputMethodManager imm = (InputMethodManager) this.getSystemService("input_method");
      imm.hideSoftInputFromWindow(this.touchHandler.getWindowToken(), 0);
   }

   /**
    * Runs only when the dialog's owner did not handle the click. -1, -2 and -3 are AlertDialog's
    * positive, negative and neutral button codes. For 1015 and 1016, the positive "renew now"
    * button opens the modal upgrade screen.
    */
   public final void handleDialogButton(int button) {
      if (!this.dispatchDialogResult(1, button)) {
         switch (this.activeDialogId) {
            case 1015:
            case 1016:
               if (button == -1) {
                  this.startModalActivity(new Intent(this, RTMGoProActivity.class));
               }
               break;
            case 1018:
               if (button == -1) {
                  // Both positive and neutral store "4.9.0" under rate.skip_version; only positive
                  // also opens the store URL.
                  this.app.putPreference("4.9.0", "rate.skip_version");
                  this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(AppUtils.appStoreUrl)));
               } else if (button == -3) {
                  this.app.putPreference("4.9.0", "rate.skip_version");
               } else if (button == -2) {
                  // Negative stores tomorrow's time: if today() is day D, the value saved under
                  // rate.rate_later_date is the millis of D plus one day.
                  Timestamp ts = this.app.getSmartFilter().today().plusDays(1);
                  this.app.putPreference(ts.millis, "rate.rate_later_date");
               }
         }

      }
   }

   /**
    * Tells the owner about the dismissal with tag 3 and action -999, then clears all dialog state.
    * This does not run processDialogQueue itself, so the next queued dialog waits for a later
    * call.
    */
   public final void onDialogDismissed() {
      AppUtils.logVerboseMessage("RTMColumnActivity", "onDialogDismiss: " + this.activeDialogId);
      this.dispatchDialogResult(3, -999);
      this.dialogShowing = false;
      this.activeDialogId = -1;
      this.activeDialog = null;
   }

   /**
    * This activity is its own fallback dialog owner and reports every action as handled.
    */
   public final boolean canHandleDialogAction(int action, int tag, int result) {
      return true;
   }

   /**
    * launchTo 2 with sync true only collects changed tasks. Otherwise it looks up the task in
    * "t_id"; a task that exists and has no reminder time is selected in the first list card that
    * holds it.
    */
   public final void handleLaunchTarget(int launchTo, Bundle data, boolean sync) {
      if (launchTo == 2) {
         if (sync) {
            this.app.collectChangedTasks();
         } else if (data != null) {
            String itemId = data.getString("t_id");
            Task task = (Task) this.app.tasksById.get(this.app.resolveTaskId(itemId));
            if (task != null && task.reminderTime == null) {
               Iterator columns = this.contentColumn.getListCards().iterator();

               // Each list card is asked in turn until one selects the task. When none does, or
               // there are no cards, the task is reopened as a launchTo 1 target with cached sync
               // kept.
               do {
                  if (!columns.hasNext()) {
                     Intent intent = new Intent();
                     intent.putExtra("c_launchTo", 1);
                     intent.putExtra("c_itemId", task.taskId);
                     this.handleNewLaunch(intent, true);
                     return;
                  }
               } while (!((TaskListColumn) columns.next()).selectTask(task, false));

            }
         }
      } else if (data != null && (launchTo == 3 || launchTo == 4 || launchTo == 5)) {
         String tString = data.getString("t_id");
         // Maps 3 to 10, 4 to 14 and 5 to 12. For example launchTo 4 relaunches with c_launchTo
         // 14, which applyLaunchExtras turns into path type 4 unless 14 is a smart-list option.
         int dest = launchTo == 4 ? 14 : (launchTo == 5 ? 12 : 10);
         Intent intent = new Intent();
         intent.putExtra("c_launchTo", dest);
         intent.putExtra("c_itemId", tString);
         this.handleNewLaunch(intent, true);
      }
   }

   /**
    * Snaps the content column after a drag, to either 0 or -columnWidth. Velocities with magnitude
    * up to 200 count as slow and snap by position; faster ones snap by direction.
    */
   public final void animateColumnsScroll(int velocityX) {
      boolean forward = velocityX >= 0;
      boolean nearZero = Math.abs(velocityX) <= 200;
      int startX = this.contentColumn.getContentOffsetX();
      int snapLeft = -1 * columnWidth;
      int snapRight = 0;
      // A slow fling snaps by position, a fast one by direction.
      if (nearZero) {
         // Example: columnWidth 300, startX -320 and velocity 150 give a slow fling past the edge,
         // so the target is -300 and the scroll moves 20 pixels. With velocity -800 the target
         // would be 0 wherever startX was.
         if (startX <= snapLeft) {
            snapRight = snapLeft;
         }
      } else {
         snapRight = forward ? snapLeft : 0;
      }

      this.columnSnapped = snapRight == snapLeft;
      if (this.columnsContainer != null) {
         this.columnsContainer.state = this.columnSnapped;
      }

      if (this.columnSnapped) {
         // The 240 ms touch lock covers the 230 ms snap animation started below.
         lockTouchInput(240);
      }

      this.contentColumn.isScrolling = true;
      // startScroll takes a delta, so the target minus the current offset is passed, over 230 ms;
      // invalidate makes the column draw and pick the scroll up.
      this.contentColumn.getScroller().startScroll(startX, 0, snapRight - startX, 0, 230);
      this.contentColumn.invalidate();
   }

   /**
    * Turns launch extras into pending state and, when data is ready, acts on it at once. A null
    * bundle leaves launchTo at 0 and itemId null, so only freshLaunch and the pending ids change.
    */
   public final void applyLaunchExtras(Bundle extras) {
      this.pendingItemId = null;
      this.pendingListId = null;
      int launchTo = 0;
      if (extras != null) {
         launchTo = extras.getInt("c_launchTo", 0);
      }

      String itemId = null;
      if (extras != null) {
         itemId = extras.getString("c_itemId");
      }

      // A launch counts as fresh when there were no extras or app data was not ready yet.
      this.freshLaunch = extras == null || !this.dataReady;
      boolean qualeDex = false;
      if (extras != null) {
         qualeDex = extras.getBoolean("c_qualeDexFlag");
      }

      // This replaces any earlier pendingBundle, which the search branch below can replace again.
      if (qualeDex) {
         this.pendingBundle = new Bundle();
         this.pendingBundle.putBoolean("c_qualeDexFlag", true);
      }

      // Smart-list options 2 to 7 map to fixed ids. Any other smart option keeps the itemId from
      // the extras, which may be null.
      if (RTMSettingsGeneralF.isSmartListOption("" + launchTo)) {
         if (launchTo == 2) {
            itemId = "INBOX_SPECIAL_ID";
         } else if (launchTo == 3) {
            itemId = "ALLTASKSID";
         } else if (launchTo == 4) {
            itemId = "today";
         } else if (launchTo == 5) {
            itemId = "tomorrow";
         } else if (launchTo == 6) {
            itemId = "week";
         } else if (launchTo == 7) {
            itemId = "given";
         }

         // Smart lists always use section 0 with path type 7.
         this.pendingFilter = new ValuePair(new RtmIndexPath(0, 0, 7), itemId);
      } else if (itemId != null) {
         // A plain item target defaults to path type 1; launchTo 10 to 14 select other types.
         // Example: launchTo 12 with itemId "c1" gives path (0,0,9), which reloadColumns reads as
         // a contact. When neither branch applies, pendingFilter keeps its earlier value.
         RtmIndexPath indexPath = new RtmIndexPath(0, 0, 1);
         this.pendingFilter = new ValuePair(indexPath, itemId);
         switch (launchTo) {
            case 10:
               indexPath.type = 2;
               break;
            case 11:
               indexPath.type = 5;
               break;
            case 12:
               indexPath.type = 9;
               break;
            case 13:
               indexPath.type = 3;
               break;
            case 14:
               indexPath.type = 4;
               break;
         }
      }

      boolean openList = (RTMSettingsGeneralF.isSmartListOption("" + launchTo) || RTMSettingsGeneralF.isListOption("" + launchTo)) && itemId != null;
      // launchTo 1 with an id opens the task now, or parks task and list ids until data is ready.
      if (launchTo == 1 && itemId != null) {
         String listId = null;
         if (extras != null) {
            listId = extras.getString("c_listId");
         }

         if (this.dataReady) {
            this.openTaskWithList(itemId, listId);
         } else {
            this.pendingItemId = itemId;
            this.pendingListId = listId;
         }
      } else if (openList) {
         // With data not ready, nothing is reloaded here; the pendingFilter set above is left for
         // later startup code.
         if (this.dataReady) {
            this.reloadColumns(3, 3);
         }
      } else if (launchTo == 20) {
         // launchTo 20 needs "c_search". The query is kept in pendingBundle even when the search
         // cannot open yet.
         String query = null;
         if (extras != null) {
            query = extras.getString("c_search");
         }

         if (query != null) {
            this.pendingBundle = new Bundle();
            this.pendingBundle.putString("c_search", query);
            if (this.dataReady && this.columnsView != null) {
               this.openSearchResults();
            }
         }
      }

   }

   /**
    * Opens a page in the content column with the given item and operation code. item may be null,
    * as resetToDefaultList passes.
    */
   public final void openPage(SidebarItem item, int operation) {
      // A snapped column is jumped back to 0 at once, without animation. isScrolling is set
      // only around this jump.
      if (this.columnSnapped) {
         this.columnSnapped = false;
         this.contentColumn.isScrolling = true;
         this.contentColumn.scrollTo(0, 0);
         this.contentColumn.invalidate();
         this.contentColumn.computeScroll();
         this.contentColumn.isScrolling = false;
      }

      this.hideKeyboard();
      // Touch is locked for 250 ms while the page change runs, and the change itself is posted 1
      // ms later rather than run inside the current call.
      lockTouchInput(250);
      DeferredAction action = new DeferredAction(operation, 0, this, item);
      mainHandler.postDelayed(action, 1L);
   }

   /**
    * Null dialogs are ignored. Otherwise the dialog is queued with its owner and tag, and the
    * queue is processed at once, so it shows immediately when no other dialog is active.
    */
   public final void enqueueDialog(final AlertDialog dialog, final TaskCardListener owner, final int tag) {
      AppUtils.logVerboseMessage("RTMColumnActivity", "presentDialog: " + tag + " dialog: " + this.dialogShowing + " act: " + this.activeDialogId + " d: " + dialog + " " + "dl: " + owner);
      if (dialog != null) {
         this.dialogQueue.offer(new DialogDescriptor(dialog, owner, tag));
         this.processDialogQueue();
      }

   }

   /**
    * While an overlay result callback is pending, every result goes to the superclass. Otherwise
    * request 3 with RESULT_OK (-1) opens the modal upgrade screen, request 1 with RESULT_OK is
    * consumed here, and everything else goes to the superclass.
    */
   public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
      if (this.resultCallback != null && this.resultCallback.get() != null) {
         super.onActivityResult(requestCode, resultCode, data);
      } else {
         if (requestCode == 3 && resultCode == -1) {
            this.startModalActivity(new Intent(this, RTMGoProActivity.class));
         } else if (requestCode != 1 || resultCode != -1) {
            super.onActivityResult(requestCode, resultCode, data);
         }
      }

   }

   /**
    * Back is handled in this order: the presented overlay controller, then returning from a deeper
    * card to the filter column, then swallowing the press while the sync overlay is up, and only
    * then finishing.
    */
   public final void onBackPressed() {
      if (this.presentedController != null && this.presentedController.handleBackPressed()) {
         return;
      } else if (!this.contentColumn.cardStack.isAtRoot() && !this.columnSnapped) {
         // Only when the card stack is below its root and the column is not snapped; the list
         // container is made visible again before the filter column is shown.
         this.columnsContainer.setVisibility(View.VISIBLE);
         this.contentColumn.showFilterColumn();
      } else {
         if (this.syncOverlay != null) {
            return;
         }

         // Each card's content is told the host is leaving before the superclass handles back, as
         // onUserLeaveHint also does.
         Iterator cards = this.contentColumn.cardStack.cards.iterator();

         while (cards.hasNext()) {
            RtmCard card = (RtmCard) cards.next();
            if (card.content != null) {
               card.content.onHostLeaving();
            }
         }

         super.onBackPressed();
      }

   }

   /**
    * Marks the intent with "ismodal" and replaces the transition with a bottom-to-top slide over a
    * stationary screen. The start goes through this class's startActivity override.
    */
   public final void startModalActivity(Intent intent) {
      intent.putExtra("ismodal", true);
      this.startActivity(intent);
      this.overridePendingTransition(R.anim.activity_bottom_top, R.anim.activity_stationary);
   }

   public final void requestNotificationPermissionsIfNeeded() {
      // Checks with the application instance. A result of 0 is PackageManager.PERMISSION_GRANTED,
      // and any other value launches the system request through permissionLauncher.
      int result = ContextCompat.checkSelfPermission(RTMApplication.instance, "android.permission.POST_NOTIFICATIONS");
      AppUtils.logVerboseMessage("RTMColumnActivity", "requestNotificationPermissionsIfNeeded: result = " + result);
      if (result == 0) {
         AppUtils.logVerboseMessage("RTMColumnActivity", "requestNotificationPermissionsIfNeeded: notification permissions already granted");
      } else {
         this.permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
      }
   }

   /**
    * A null or unknown task id returns without changes. A null listId falls back to the task's own
    * list.
    */
   public final void openTaskWithList(String taskId, String listId) {
      if (taskId == null) {
         return;
      }

      Task task = (Task) this.app.tasksById.get(this.app.resolveTaskId(taskId));
      if (task != null) {
         if (listId == null) {
            listId = task.listId;
         }

         // The four smart-list ids get path type 7. Any other id gets type 2 only if listsById
         // holds it; otherwise pendingFilter keeps whatever value it already had.
         if (!"today".equals(listId) && !"tomorrow".equals(listId) && !"week".equals(listId) && !"ALLTASKSID".equals(listId)) {
            if (this.app.listsById.get(listId) != null) {
               this.pendingFilter = new ValuePair(new RtmIndexPath(0, 0, 2), listId);
            }
         } else {
            this.pendingFilter = new ValuePair(new RtmIndexPath(0, 0, 7), listId);
         }

         // Because openPage only posts the page change, the bundle written after reloadColumns is
         // already in place when that posted work runs.
         if (this.pendingFilter != null) {
            this.reloadColumns(3, 3);
            this.pendingBundle = new Bundle();
            this.pendingBundle.putString("c_itemId", task.taskId);
         }
      }
   }

   /**
    * Builds the view tree, registers for app notifications and applies launch extras before any
    * data is shown.
    */
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Set first so getInstance returns this instance to anything reached during the rest of
      // creation.
      activityRef = new WeakReference(this);
      this.app = RTMApplication.instance;
      Intent intent = this.getIntent();
      Bundle extras = null;
      if (intent != null) {
         extras = intent.getExtras();
         // A credential extra starts stage 0, so the client exists by the time onStart connects
         // it.
         Parcelable newCredential = intent.getParcelableExtra("sNewCredential");
         if (newCredential != null) {
            this.newCredential = (Credential) newCredential;
            this.setApiConnection(0);
         }
      }

      // With "fromLauncher", the intent's extras replace the saved state and go through
      // applyLaunchExtras instead.
      if (extras != null && extras.getBoolean("fromLauncher")) {
         this.fromLauncher = true;
         savedInstanceState = extras;
      }

      // Default target of all tasks, section 1 and path type 1, which applyLaunchExtras may
      // overwrite.
      this.pendingFilter = new ValuePair(new RtmIndexPath(1, 0, 1), "ALLTASKSID");
      this.dataReady = this.app.isStarted();
      this.applyLaunchExtras(savedInstanceState);
      SharedExecutors pool = SharedExecutors.pool;
      // Eight notifications are registered here; unregisterEvents removes the same eight.
      pool.addObserver(this, "AppDataSourceDidChangeData");
      pool.addObserver(this, "AppListViewReload");
      pool.addObserver(this, "AppKillSelf");
      pool.addObserver(this, "AppProStatusCheckSuccessful");
      pool.addObserver(this, "AppShowAlert");
      pool.addObserver(this, "AppHasInit");
      pool.addObserver(this, "AppSyncUpdatedDataWithChanges");
      pool.addObserver(this, "AppThemeChanged");
      // The bundle is cleared after its extras have been applied.
      if (savedInstanceState != null) {
         savedInstanceState.clear();
      }

      if (DisplayDimens.hasDynamicColor) {
         this.getWindow().getDecorView().setSystemUiVisibility(RTMWindowInsetsLayout.getLayoutFlags(this));
      }

      this.setContentView(R.layout.activity_columns);
      // contentReady stays false while the columns are built, until the assignment after the view
      // setup.
      contentReady = false;
      this.touchHandler = (RTMColumnsTouchHandler) findViewById(R.id.rtm_columns_touch_handler);
      if (this.touchHandler != null) {
         FrameLayout container = (FrameLayout) findViewById(R.id.rtm_window_root);
         this.context = this;
         this.attachToRoot(container, this.touchHandler);
         this.columnsView = new ColumnHost(this);
         this.columnsView.setDelegate(this);
         this.columnsView.initialize();
         // The container is horizontal: columnsView fixed at headerHeight (columnWidth), then
         // backgroundView filling the rest. Its descendants are blocked from taking focus.
         OtherColumnsView bgHolder = this.columnsContainer = new OtherColumnsView(this);
         bgHolder.setOrientation(LinearLayout.HORIZONTAL);
         this.touchHandler.addView(bgHolder, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
         bgHolder.addView(this.columnsView, DisplayDimens.headerHeight, ViewGroup.LayoutParams.MATCH_PARENT);
         this.backgroundView = new View(this);
         this.backgroundView.setBackgroundColor(ThemeManager.colorFor(ThemeColor.appBackground));
         bgHolder.addView(this.backgroundView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
         // Tablets get the big content column, other devices the mini one. The content column is
         // added to touchHandler after the container, so it is drawn on top at full size.
         this.contentColumn = DisplayDimens.isTablet ? new RTMBigContentColumn(this) : new RTMMiniContentColumn(this);
         bgHolder.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
         this.contentColumn.cardStack.setOtherColumnsContainer(bgHolder);
         // The filter column's right edge matches the list column width, the same distance
         // animateColumnsScroll snaps to.
         this.contentColumn.setFilterColumnRightEdge(columnWidth);
         this.touchHandler.addView(this.contentColumn, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
         this.touchHandler.attachColumn(this, this.columnsView, this.contentColumn);
         if (this.freshLaunch) {
            this.contentColumn.cardStack.initialLaunch = true;
         }
      }

      contentReady = true;
      // The sync overlay starts at lastSyncDelay times 100; for example 0.4 shows 40.
      if (RTMApplication.debugEnabled || RTMApplication.isInForeground) {
         this.showSyncOverlay((int) (this.app.lastSyncDelay * 100.0D));
      }

      // With data already started, counts are cleared and either the pending search or the pending
      // list is opened, with reload operation 2. Otherwise the list column shows loading, and a
      // background ColumnTask 0 starts only if the app is not already starting.
      if (!this.app.isStarting() && this.app.isStarted()) {
         this.clearCounts();
         if (this.pendingBundle != null && this.pendingBundle.getString("c_search") != null) {
            this.openSearchResults();
         } else {
            this.reloadColumns(3, 2);
         }

         this.columnsView.listAdapter.refresh();
      } else {
         this.columnsView.setLoading(true);
         if (!this.app.isStarting()) {
            (new Thread(new ColumnTask(this, 0))).start();
         }
      }

   }

   /**
    * Clears the shared sorter cache and all observers. The sync observers are removed only while
    * the overlay still exists, since they are registered only together with it.
    */
   public final void onDestroy() {
      super.onDestroy();
      SortedSources.sorterCache.clear();
      this.unregisterEvents();
      if (this.syncOverlay != null) {
         SharedExecutors pool = SharedExecutors.pool;
         pool.removeObserver(this, "AppSyncDidProgress");
         pool.removeObserver(this, "AppSyncDidFinish");
      }
   }

   public final void onMultiWindowModeChanged(final boolean isInMultiWindowMode) {
      // Static, so the flag is shared across instances; onConfigurationChanged also updates it.
      inMultiWindowMode = isInMultiWindowMode;
   }

   public final boolean dispatchTouchEvent(MotionEvent event) {
      // When touch is locked, the event is not passed to the superclass and false is returned.
      return touchEnabled ? super.dispatchTouchEvent(event) : touchEnabled;
   }

   public final void onNewIntent(Intent intent) {
      // A new intent applies its extras with keepCachedSync false, so contentReady is false while
      // they are applied.
      this.handleNewLaunch(intent, false);
   }

   public final void onPause() {
      super.onPause();
      this.hideKeyboard();
      RTMApplication.logEvent((Bundle) null, "AppPaused");
      if (AppUtils.hasSyncFeature) {
      }

   }

   /**
    * Returns at once when any requested permission is POST_NOTIFICATIONS, which is handled by
    * permissionLauncher instead. For other requests only the first grant result is examined.
    */
   public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      for (int i = 0; i < permissions.length; ++i) {
         AppUtils.logVerboseMessage("RTMColumnActivity", "Permission " + permissions[i]);
         if (permissions[i].equals("android.permission.POST_NOTIFICATIONS")) {
            return;
         }
      }

      if (permissions.length == 0) {
         int grants = grantResults.length;
      }

      // A first result of 0 (granted) logs two granted events; a denial logs "deny", and an empty
      // result array logs "cancel".
      if (grantResults.length > 0) {
         if (grantResults[0] == 0) {
            RTMApplication.logEvent(AppUtils.makeBundle("code", requestCode), "AppHasLocationPermissionsGranted");
            RTMApplication.logEvent(AppUtils.makeBundle("code", requestCode), "AppHasPermissionsGranted");
         } else {
            RTMApplication.logEvent(AppUtils.makeBundle("code", requestCode, "reason", "deny"), "AppHasLocationPermissionsDenied");
         }
      } else {
         RTMApplication.logEvent(AppUtils.makeBundle("code", requestCode, "reason", "cancel"), "AppHasLocationPermissionsDenied");
      }

   }

   public final void onResume() {
      AppUtils.logVerboseMessage("RTMColumnActivity", "onResume");
      super.onResume();
      boolean resuming = false;
      // Launcher-only work runs once per launch because the flag is cleared here. A stored
      // pro-until value triggers a pro check and skips the Play services check below.
      if (this.fromLauncher) {
         this.fromLauncher = false;
         Object proUntil = this.app.getPreference(null, "account.pro_until");
         if (proUntil != null) {
            this.app.checkProStatus(proUntil);
            resuming = true;
         }

         if (!RTMApplication.debugEnabled && !RTMApplication.isInForeground) {
            AppUtils.logVerboseMessage("RTMColumnActivity", "Calling requestNotificationPermissionsIfNeeded");
            // Posts IndexedRunnable 1 after 500 ms, only when neither the debug flag nor the
            // foreground flag is set.
            mainHandler.postDelayed(new IndexedRunnable(1), 500L);
         }
      }

      // Schedules auto sync only when allowed and not already scheduled, so repeated resumes don't
      // schedule it twice.
      if (RTMApplication.instance.canAutoSync(false) && !RTMApplication.syncScheduled) {
         RTMSyncReceiver.scheduleSync();
      }

      if (!resuming) {
         // A Play services status other than 0 (success) that the user can resolve starts the
         // platform's resolution flow.
         GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
         int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
         if (resultCode != 0) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
               apiAvailability.makeGooglePlayServicesAvailable(this);
            }
         }
      }

   }

   public final boolean onSearchRequested() {
      // Returning false blocks the system search while a queued dialog is showing.
      return !this.dialogShowing;
   }

   public final void onStart() {
      super.onStart();
      // onStart connects and onStop disconnects, through stages 1 and 2 of setApiConnection.
      this.setApiConnection(1);
   }

   public final void onStop() {
      super.onStop();
      this.setApiConnection(2);
   }

   /**
    * Lets every card's content react when the user leaves the app, as onBackPressed does before
    * finishing.
    */
   public final void onUserLeaveHint() {
      super.onUserLeaveHint();
      if (this.contentColumn != null) {
         Iterator cards = this.contentColumn.cardStack.cards.iterator();

         while (cards.hasNext()) {
            RtmCard card = (RtmCard) cards.next();
            if (card.content != null) {
               card.content.onHostLeaving();
            }
         }
      }

   }

   /**
    * A tap on the sync overlay removes it and its two sync observers, except when the debug or
    * foreground flag is set; those are the same flags that made onCreate show it. In that case it
    * stays until AppSyncDidFinish.
    */
   public void onClick(View v) {
      if (this.syncOverlay != null && v == this.syncOverlay) {
         if (RTMApplication.debugEnabled || RTMApplication.isInForeground) {
            return;
         }

         if (this.touchHandler != null && this.syncOverlay != null) {
            this.touchHandler.removeView(this.syncOverlay);
            this.syncOverlay = null;
            SharedExecutors pool = SharedExecutors.pool;
            pool.removeObserver(this, "AppSyncDidProgress");
            pool.removeObserver(this, "AppSyncDidFinish");
         }
      }

   }

   public final void onConfigurationChanged(final Configuration newConfig) {
      // Multi-window handling needs API 24 (Build.VERSION_CODES.N). Display metrics are re-read
      // only while in multi-window mode.
      if (DisplayDimens.sdkVersion >= Build.VERSION_CODES.N) {
         AppUtils.logDebug("RTMColumnActivity", "onConfig: " + newConfig + " multiwindow: " + this.isInMultiWindowMode() + " orientat: " + newConfig.orientation + " l: " + 2 + " p: " + 1);
         inMultiWindowMode = this.isInMultiWindowMode();
         boolean wasTablet = DisplayDimens.isTablet;
         if (this.isInMultiWindowMode()) {
            DisplayDimens.applyDisplayConfig(this.getResources());
         }

         // Only a change from non-tablet to tablet posts ColumnTask 1, 200 ms later; a change the
         // other way posts nothing.
         if (!wasTablet && DisplayDimens.isTablet) {
            mainHandler.postDelayed(new ColumnTask(this, 1), 200L);
         }

         RTMApplication.logEvent((Bundle) null, "AppMultiWindowChanged");
      }

      super.onConfigurationChanged(newConfig);
      // System UI flags are reapplied after the superclass has handled the new configuration.
      if (DisplayDimens.hasDynamicColor) {
         this.getWindow().getDecorView().setSystemUiVisibility(RTMWindowInsetsLayout.getLayoutFlags(this));
      }

   }

   /**
    * Dispatches the observed app notifications. For AppDataSourceDidChangeData, changeType
    * defaults to 1 and datasourceTag defaults to -1.
    */
   public final void onNotification(final Bundle data, final String notificationName) {
      if (notificationName.equals("AppDataSourceDidChangeData") && data != null) {
         int changeType = data.getInt("changeType", 1);
         String sID = data.getString("sID");
         int tag = data.getInt("datasourceTag", -1);
         // changeType 5 only rebinds headers of rows already on screen. It is skipped when the
         // list has no adapter or more child views than adapter items.
         if (changeType == 5) {
            ColumnListView cc = this.columnsView.listView;
            if (cc.adapter == null) {
               return;
            }

            ViewGroup viewGroup = cc.recyclerView;
            int count = viewGroup.getChildCount();
            int min = cc.adapter.getItemCount();
            if (count <= min) {
               for (int i = 0; i < count; ++i) {
                  View cView = viewGroup.getChildAt(i);
                  if (cView instanceof TaskListRowCell) {
                     TaskListRowCell templateCell = (TaskListRowCell) cView;
                     templateCell.getPosition();
                     MainListAdapter adp = cc.adapter3;
                     int position = templateCell.getPosition();
                     DataSourceItem sourceItem = adp.getRowAt(position);
                     // Rows whose item type is not 1 have their header rebound by their own data
                     // source, using the row position and the position inside that source.
                     if (sourceItem != null && sourceItem.type != 1) {
                        sourceItem.dataSource.bindHeader(position, sourceItem.positionInDS, templateCell);
                     }
                  }
               }
            }
         } else if (changeType != 6) {
            // changeType 6 is ignored and changeType 1 only resets to the default list.
            if (changeType == 1) {
               this.resetToDefaultList();
            } else {
               // While an overlay result callback is pending, changeType 3 is ignored. Otherwise
               // changeType 3 is handled only when "owner" is 1; other change types are always
               // handled.
               if (changeType == 3 && this.resultCallback != null && this.resultCallback.get() != null) {
                  return;
               }

               int owner = data.getInt("owner");
               if (changeType != 3 || owner == 1) {
                  // When changeType 4 names the list that is now pending, the target falls back to
                  // all tasks (section 1, type 7).
                  if (changeType == 4 && this.pendingFilter != null && this.pendingFilter.second != null && ((String) this.pendingFilter.second).equals(sID)) {
                     this.pendingFilter = new ValuePair(new RtmIndexPath(1, 0, 7), "ALLTASKSID");
                  } else {
                     int type;
                     // Maps the data-source tag to a path type: 13 to 2, 14 to 3, 15 to 4, 21 to 9
                     // and 22 to 5, anything else to 1. For example tag 21 with sID "c1" gives
                     // (0,0,9), which reloadColumns opens as a contact query.
                     switch (tag) {
                        case 13:
                           type = 2;
                           break;
                        case 14:
                           type = 3;
                           break;
                        case 15:
                           type = 4;
                           break;
                        case 21:
                           type = 9;
                           break;
                        case 22:
                           type = 5;
                           break;
                        default:
                           type = 1;
                           break;
                     }

                     this.pendingFilter = new ValuePair(new RtmIndexPath(0, 0, type), sID);
                  }

                  // changeType 3 reloads with page operation 3 and other changes with 5; both then
                  // reset the list selection.
                  if (changeType == 3) {
                     this.reloadColumns(3, 3);
                  } else {
                     this.reloadColumns(3, 5);
                  }

                  this.resetToDefaultList();
               }
            }
         }
      } else if (notificationName.equals("AppListViewReload") && data != null && data.getBoolean("countsOnly", false)) {
         // Only countsOnly reloads whose "value" is 0 clear the counts.
         if (data.getInt("value", -1) == 0) {
            this.clearCounts();
         }
      } else if (notificationName.equals("AppSyncUpdatedDataWithChanges")) {
         // The column host gets the notification before the list selection is reset.
         if (this.columnsView != null) {
            this.columnsView.onNotification(data, notificationName);
            this.resetToDefaultList();
         }
      } else if (notificationName.equals("AppKillSelf")) {
         // Drops the content column's overlay and edge listener references and all observers, then
         // finishes.
         this.unregisterEvents();
         this.contentColumn.rightOverlay = null;
         this.contentColumn.topOverlay = null;
         this.contentColumn.bottomOverlay = null;
         this.contentColumn.edgeListener = null;
         this.finish();
      } else if (!notificationName.equals("AppProStatusCheckSuccessful")) {
         if (notificationName.equals("AppShowAlert") && data != null) {
            int messageCode = data.getInt("messageCode", 0);
            AppUtils.logVerboseMessage("RTMColumnActivity", "AppShowAlert: messageCode = " + messageCode + ", data = " + data);
            // messageCode 0 shows nothing. Each handled code picks title, message, button labels
            // and optional icon; null labels produce no button.
            if (messageCode != 0) {
               AlertDialog.Builder builder = new AlertDialog.Builder(this);
               String title;
               String message;
               String neutralButton;
               String positiveButton;
               String okButton = this.getString(R.string.GENERAL_OK);
               int icon = 0;
               switch (messageCode) {
                  case 1001:
                     title = this.getString(R.string.SYNC_ERROR_NETWORK_ERROR_TITLE);
                     // Code 1001 shows a different message while the app is backgrounded and then
                     // has no button, relying on the dialog being cancelable.
                     if (this.app.isBackgrounded) {
                        message = this.getString(R.string.SYNC_MESSAGE_COULD_NOT_VERIFY);
                        neutralButton = null;
                     } else {
                        message = this.getString(R.string.SYNC_ERROR_NETWORK_ERROR);
                        neutralButton = okButton;
                     }

                     positiveButton = null;
                     break;
                  case 1002:
                     title = this.getString(R.string.SYNC_ERROR_UNAVAILABLE_TITLE);
                     message = this.getString(R.string.SYNC_ERROR_UNAVAILABLE);
                     neutralButton = okButton;
                     positiveButton = null;
                     icon = 0;
                     break;
                  case 1003:
                  case 1004:
                     title = this.getString(R.string.ALERT_TITLE_LOGIN_FAILED);
                     message = this.getString(R.string.SYNC_ERROR_LOGIN);
                     neutralButton = okButton;
                     positiveButton = null;
                     icon = 0;
                     break;
                  case 1005:
                     title = this.getString(R.string.SYNC_MESSAGE_PRO_REQUIRED_TITLE);
                     message = this.getString(R.string.SYNC_MESSAGE_PRO_REQUIRED);
                     neutralButton = null;
                     positiveButton = this.getString(R.string.SYNC_MEESAGE_PRO_REQUIRED_UPGRADE_BUTTON);
                     icon = 0;
                     break;
                  case 1006:
                  case 1007:
                  case 1008:
                  case 1009:
                  case 1010:
                  case 1014:
                  // Codes without their own case, including those grouped with default, log the
                  // code and then throw a NullPointerException, so no dialog is built for them.
                  default:
                     AppUtils.logVerboseMessage("RTMColumnActivity", "UNKNOWN ID SENT TO DIALOG CREATE: " + messageCode);
                     throw null;
                  case 1011:
                     title = this.getString(R.string.SYNC_MEESAGE_PRO_UPGRADE_DONE_TITLE);
                     message = this.getString(R.string.SYNC_MEESAGE_PRO_UPGRADE_DONE);
                     neutralButton = okButton;
                     positiveButton = null;
                     icon = 0;
                     break;
                  case 1012:
                     title = this.getString(R.string.SYNC_MESSAGE_REQUIRED_UPDATE_TITLE);
                     message = this.getString(R.string.SYNC_MESSAGE_REQUIRED_UPDATE);
                     neutralButton = null;
                     positiveButton = null;
                     icon = 0;
                     break;
                  case 1013:
                     title = this.getString(R.string.SYNC_MESSAGE_BETA_EXPIRED_TITLE);
                     message = this.getString(R.string.SYNC_MESSAGE_BETA_EXPIRED);
                     neutralButton = null;
                     positiveButton = null;
                     icon = 0;
                     break;
                  case 1015:
                     title = this.getString(R.string.SYNC_PRO_REMINDER_TITLE);
                     message = this.getString(R.string.SETTINGS_PRO_EXPIRE_1_DAY);
                     neutralButton = this.getString(R.string.GENERAL_PRO_RENEW_LATER);
                     positiveButton = this.getString(R.string.GENERAL_PRO_RENEW_NOW);
                     break;
                  case 1016:
                     title = this.getString(R.string.SYNC_PRO_REMINDER_TITLE);
                     // Code 1016 formats the expiry message with the number 3.
                     message = String.format(this.getString(R.string.SETTINGS_PRO_EXPIRE), 3);
                     neutralButton = this.getString(R.string.GENERAL_PRO_RENEW_LATER);
                     positiveButton = this.getString(R.string.GENERAL_PRO_RENEW_NOW);
                     break;
                  case 2002:
                     title = this.getString(R.string.SYNC_ERROR_NETWORK_ERROR_TITLE);
                     message = this.getString(R.string.SYNC_ERROR_NETWORK_ERROR);
                     neutralButton = okButton;
                     positiveButton = null;
                     icon = android.R.drawable.ic_dialog_alert;
                     break;
                  case 2003:
                     title = this.getString(R.string.SYNC_ERROR_UNAVAILABLE_TITLE);
                     message = this.getString(R.string.SYNC_ERROR_UNAVAILABLE);
                     neutralButton = okButton;
                     positiveButton = null;
                     icon = android.R.drawable.ic_dialog_alert;
               }

               if (neutralButton != null) {
                  builder.setNeutralButton(neutralButton, this.getDialogListener());
               }

               if (positiveButton != null) {
                  builder.setPositiveButton(positiveButton, this.getDialogListener());
               }

               if (title != null) {
                  builder.setTitle(title);
               }

               if (message != null) {
                  builder.setMessage(message);
               }

               // Only codes 2002 and 2003 set an icon; icon stays 0 for the others, and 0 adds
               // none.
               if (icon > 0) {
                  builder.setIcon(icon);
               }

               AlertDialog dialog = builder.create();
               if (this.dialogDismissListener == null) {
                  this.dialogDismissListener = new OverlayDismissListener(this, 2);
               }

               dialog.setOnDismissListener(this.dialogDismissListener);
               dialog.setCancelable(true);
               // Queued with a DefaultDialogListener owner and the message code as tag, which
               // becomes activeDialogId when shown and drives duplicate detection in
               // processDialogQueue.
               this.enqueueDialog(dialog, new DefaultDialogListener(), messageCode);
            } else {
               "bye!".equals(data.get("NomNomNom"));
            }
         } else if (notificationName.equals("AppSyncDidProgress")) {
            if (this.syncOverlay != null && data != null) {
               // The progress value is a fraction scaled to percent and truncated by the cast, so
               // 0.578 shows 57. An indeterminate bar is left as it is.
               int progress = (int) (data.getDouble("value", 0.0D) * 100.0D);
               ProgressBar progressBar = this.syncOverlay.progressBar;
               if (progressBar != null && !progressBar.isIndeterminate()) {
                  this.syncOverlay.progressBar.setProgress(progress);
               }
            }
         } else if (notificationName.equals("AppSyncDidFinish")) {
            // On finish, a determinate bar is set to 100, then the overlay and its two sync
            // observers are removed.
            if (this.syncOverlay != null) {
               ProgressBar progressBar = this.syncOverlay.progressBar;
               if (progressBar != null && !progressBar.isIndeterminate()) {
                  this.syncOverlay.progressBar.setProgress(100);
               }

               if (this.touchHandler != null) {
                  if (this.syncOverlay != null) {
                     this.touchHandler.removeView(this.syncOverlay);
                     this.syncOverlay = null;
                     SharedExecutors pool = SharedExecutors.pool;
                     pool.removeObserver(this, "AppSyncDidProgress");
                     pool.removeObserver(this, "AppSyncDidFinish");
                  }
               }
            }
         } else if (notificationName.equals("AppThemeChanged")) {
            this.updateBackgroundColor();
         }
      }

   }

   /**
    * Shows the head of the queue when no dialog is active. While one is active, the head stays
    * queued, except that a head whose known code equals the active code is dropped as a duplicate.
    */
   public final void processDialogQueue() {
      DialogDescriptor d = (DialogDescriptor) this.dialogQueue.peek();
      if (d == null) {
         return;
      } else {
         DialogDescriptor adialog = this.activeDialog;
         int index = d.index;
         if (adialog != null) {
            // Example: while 1001 shows, a queued 1001 is dropped, a queued 1002 waits, and a code
            // not in this list always waits, even if it equals the active one.
            switch (index) {
               case 1001:
               case 1002:
               case 1003:
               case 1004:
               case 1011:
               case 1012:
               case 1013:
               case 1015:
               case 1016:
               case 1018:
               case 2002:
               case 2003:
                  if (index != adialog.index) {
                     AppUtils.logVerboseMessage("RTMColumnActivity", "Dialog is showing, put it on the queue");
                     return;
                  }
                  break;
               default:
                  AppUtils.logVerboseMessage("RTMColumnActivity", "Dialog is showing, put it on the queue");
                  return;
            }

            this.dialogQueue.poll();
            AppUtils.logVerboseMessage("RTMColumnActivity", "Showing dialog with the same id, drop!");
         } else {
            // The entry is removed, made active and given the shared cancel and dismiss listeners;
            // activeDialogId and dialogShowing are set before show is called.
            this.dialogQueue.poll();
            this.activeDialogOwner = new WeakReference(d.owner);
            this.activeDialog = d;
            if (this.dialogCancelListener == null) {
               this.dialogCancelListener = new ColumnCancelListener(this);
            }

            d.dialog.setOnCancelListener(this.dialogCancelListener);
            if (this.dialogDismissListener == null) {
               this.dialogDismissListener = new OverlayDismissListener(this, 2);
            }

            d.dialog.setOnDismissListener(this.dialogDismissListener);
            this.activeDialogId = index;
            this.dialogShowing = true;
            d.dialog.show();
         }

      }
   }

   /**
    * Inflated without attaching so it can be added at full size over the columns. It takes focus
    * and starts observing sync progress and finish; percent applies only to a determinate bar.
    */
   public final void showSyncOverlay(int percent) {
      if (this.touchHandler != null) {
         this.syncOverlay = (RTMSyncOverlay) this.getLayoutInflater().inflate(R.layout.aa_sync_overlay, this.touchHandler, false);
         if (this.syncOverlay != null) {
            this.syncOverlay.progressBar = (ProgressBar) this.syncOverlay.findViewById(R.id.progress_bar);
            this.touchHandler.addView(this.syncOverlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.syncOverlay.setOnClickListener(this);
            ProgressBar progressBar = this.syncOverlay.progressBar;
            if (progressBar != null && !progressBar.isIndeterminate()) {
               this.syncOverlay.progressBar.setProgress(percent);
            }

            this.syncOverlay.requestFocus();
            SharedExecutors pool = SharedExecutors.pool;
            pool.addObserver(this, "AppSyncDidProgress");
            pool.addObserver(this, "AppSyncDidFinish");
         }
      }

   }

   /**
    * Removes the eight notifications registered in onCreate. While columnsView exists, its three
    * observations are removed too.
    */
   public final void unregisterEvents() {
      SharedExecutors pool = SharedExecutors.pool;
      pool.removeObserver(this, "AppDataSourceDidChangeData");
      pool.removeObserver(this, "AppListViewReload");
      pool.removeObserver(this, "AppKillSelf");
      pool.removeObserver(this, "AppProStatusCheckSuccessful");
      pool.removeObserver(this, "AppShowAlert");
      pool.removeObserver(this, "AppHasInit");
      pool.removeObserver(this, "AppSyncUpdatedDataWithChanges");
      pool.removeObserver(this, "AppThemeChanged");
      ColumnHost host = this.columnsView;
      if (host != null) {
         pool.removeObserver(host, "AppBellControllerDismissed");
         pool.removeObserver(host, "AppFontSizeChanged");
         pool.removeObserver(host, "AppThemeChanged");
      }

   }

   /**
    * Calls lookupWeekValue for the keys "0", "1" and "all" in that order.
    */
   public final void clearCounts() {
      this.app.lookupWeekValue("0");
      this.app.lookupWeekValue("1");
      this.app.lookupWeekValue("all");
   }

   /**
    * Every startActivity call from this activity goes through here, and start failures are
    * swallowed rather than thrown. VIEW intents resolve their default handler first (flag 65536 is
    * PackageManager.MATCH_DEFAULT_ONLY).
    */
   public final void startActivity(Intent intent) {
      if ("android.intent.action.VIEW".equals(intent.getAction())) {
         PackageManager pm = this.getPackageManager();
         ActivityInfo openInfo = null;
         ResolveInfo openResolve = null;
         if (pm != null) {
            openResolve = pm.resolveActivity(intent, 65536);
            if (openResolve != null) {
               openInfo = openResolve.activityInfo;
            }
         }

         // The HTC link dispatcher goes straight to the chooser.
         if (openInfo == null || !"com.htc.HtcLinkifyDispatcher".equals(openInfo.packageName)) {
            // Without the offline feature a direct start is tried, and a failure falls through to
            // the chooser. With it, an unresolvable intent shows a toast and still falls through
            // to the chooser.
            if (!AppUtils.hasOfflineFeature) {
               try {
                  super.startActivity(intent);
                  return;
               } catch (Exception ignored) {
               }
            } else {
               if (intent.resolveActivity(pm) != null) {
                  super.startActivity(intent);
                  return;
               }

               Toast.makeText(this, R.string.APP_NOT_AVAILABLE, Toast.LENGTH_LONG).show();
            }
         }

         // Reached when the default handler is the link dispatcher package named above, or when
         // the direct start did not happen.
         try {
            super.startActivity(Intent.createChooser(intent, null));
         } catch (Exception ignored) {
         }
      } else {
         PackageManager pm = this.getPackageManager();
         // Non-VIEW intents follow the same feature split but never use a chooser.
         if (AppUtils.hasOfflineFeature) {
            if (intent.resolveActivity(pm) != null) {
               super.startActivity(intent);
            } else {
               Toast.makeText(this, R.string.APP_NOT_AVAILABLE, Toast.LENGTH_LONG).show();
            }
         } else {
            try {
               super.startActivity(intent);
            } catch (Exception ignored) {
            }
         }
      }

   }

   /**
    * Opens a VIEW intent's URI in a Custom Tab with title, URL-bar hiding and the app's blue
    * toolbar; other actions are ignored. Any failure is logged and the intent goes through the
    * same default-handler and chooser fallback as startActivity, started on the given controller.
    */
   public static void startViewIntent(RTMOverlayController controller, Intent intent) {
      if (!"android.intent.action.VIEW".equals(intent.getAction())) {
         return;
      } else {
         try {
            CustomTabsIntent tabIntent = (new CustomTabsIntent.Builder()).setShowTitle(true).enableUrlBarHiding().setToolbarColor(ContextCompat.getColor(controller, R.color.rtm_blue)).build();
            tabIntent.launchUrl(controller, intent.getData());
         } catch (Exception e) {
            AppUtils.logDebug("RTMColumnActivity", "startActionViewIntent: " + e);
            PackageManager pm = controller.getPackageManager();
            ActivityInfo openInfo = null;
            ResolveInfo openResolve = null;
            if (pm != null) {
               openResolve = pm.resolveActivity(intent, 65536);
               if (openResolve != null) {
                  openInfo = openResolve.activityInfo;
               }
            }

            if (openInfo == null || !"com.htc.HtcLinkifyDispatcher".equals(openInfo.packageName)) {
               if (!AppUtils.hasOfflineFeature) {
                  try {
                     controller.startActivity(intent);
                     return;
                  } catch (Exception ignored) {
                  }
               } else {
                  if (intent.resolveActivity(pm) != null) {
                     controller.startActivity(intent);
                     return;
                  }

                  Toast.makeText(controller, R.string.APP_NOT_AVAILABLE, Toast.LENGTH_LONG).show();
               }
            }

            try {
               controller.startActivity(Intent.createChooser(intent, null));
            } catch (Exception ignored) {
            }
         }

      }
   }

   /**
    * Overlay results are told apart by stateFlag; the overlay is always dismissed at the end, even
    * when the result map is null.
    */
   public final void onResult(RTMOverlayController controller, HashMap _result, boolean outcome) {
      if (_result != null) {
         if (controller.stateFlag == 9393) {
            if (outcome) {
               // A positive 9393 result posts ColumnTask 2, delayed by the controller's animation
               // duration; a negative one opens the modal upgrade screen.
               mainHandler.postDelayed(new ColumnTask(this, 2), (long) controller.getAnimationDuration());
            } else {
               this.startModalActivity(new Intent(this, RTMGoProActivity.class));
            }
         } else if (controller.stateFlag == 9494) {
            // The "rate", "remind" and "dont" keys must all be present, since unboxing a missing
            // value throws. They are checked in that order and drive the same preferences as
            // dialog 1018.
            boolean rate = (Boolean) _result.get("rate");
            boolean tmpValue = (Boolean) _result.get("remind");
            boolean dont = (Boolean) _result.get("dont");
            if (rate) {
               this.app.putPreference("4.9.0", "rate.skip_version");
               this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(AppUtils.appStoreUrl)));
            } else if (tmpValue) {
               Timestamp ts = this.app.getSmartFilter().today().plusDays(1);
               this.app.putPreference(ts.millis, "rate.rate_later_date");
            } else if (dont) {
               this.app.putPreference("4.9.0", "rate.skip_version");
            }
         }
      }

      this.dismissOverlay(controller, outcome);
   }

   /**
    * Selects the pending filter in the list column when the adapter has an item for it. When the
    * filter only resolves to custom data, the current page is left alone. Otherwise, unless a
    * search is open with no list selected, it clears the filter and selection and opens the
    * default page with operation 1.
    */
   public final void resetToDefaultList() {
      if (this.columnsView != null && this.columnsView.listAdapter.hasItemFor(this.pendingFilter)) {
         this.columnsView.selectRow(1, (RtmIndexPath) this.pendingFilter.first, false, false);
         return;
      }

      if (this.columnsView != null && this.columnsView.listAdapter.resolveData(this.pendingFilter) != null) {
         return;
      }

      // Keep an open search when no list is selected.
      if (this.pendingFilter == null && this.contentColumn != null && this.contentColumn.getFirstCardTask() != null && this.contentColumn.getFirstCardTask() instanceof SearchOverlay) {
         return;
      }

      this.pendingFilter = null;
      this.columnsView.selectRow(1, null, false, false);
      this.openPage(null, 1);
   }

   /**
    * Turns pendingFilter into a list-column selection plus an openPage call. columnsScroll is used
    * only when the filter has a regular row; otherwise row 1 is selected with no path.
    */
   public final void reloadColumns(int columnsScroll, int taskCardOperation) {
      if (this.columnsView != null) {
         boolean hasCustomFilter = false;
         SidebarItem content = null;
         // A type-9 filter opens a contact query when the contact exists, is not deleted, and is
         // either not direct or is the current user. Otherwise the filter goes through the regular
         // steps below.
         if (this.pendingFilter != null && ((RtmIndexPath) this.pendingFilter.first).type == 9) {
            String cid = (String) this.pendingFilter.second;
            Contact c = (Contact) this.app.contactsById.get(cid);
            if (c != null && c.dateDeleted == null && (!c.isDirect || c.id.equals(this.app.getCurrentContact().id))) {
               content = SidebarAdapter.contactQuery(c);
               this.pendingFilter = null;
               this.columnsView.selectRow(1, null, false, false);
               this.openPage(content, 3);
               return;
            }
         }

         if (this.columnsView.listAdapter.hasItemFor(this.pendingFilter)) {
            this.columnsView.selectRow(columnsScroll, (RtmIndexPath) this.pendingFilter.first, false, false);
         } else {
            // A filter with neither a row nor custom data is dropped, so openPage gets a null
            // item.
            hasCustomFilter = this.columnsView.listAdapter.resolveData(this.pendingFilter) != null;
            if (!hasCustomFilter) {
               this.pendingFilter = null;
            }

            this.columnsView.selectRow(1, null, false, false);
         }

         if (this.pendingFilter != null) {
            content = this.columnsView.listAdapter.createItemInfoAt((RtmIndexPath) this.pendingFilter.first);
         }

         // Custom data replaces the item info, built by the active data source for the filter's
         // section.
         if (hasCustomFilter) {
            MainListAdapter sources = this.columnsView.listAdapter;
            Object obj = sources.resolveData(this.pendingFilter);
            content = obj != null ? ((BaseDataSource) sources.activeSections.get(((RtmIndexPath) this.pendingFilter.first).section)).createItemInfo(obj) : null;
         }

         // taskCardOperation passes straight through; callers here use 2 at startup, 3 for launch
         // targets and 5 for data changes.
         this.openPage(content, taskCardOperation);
      }

   }
}
