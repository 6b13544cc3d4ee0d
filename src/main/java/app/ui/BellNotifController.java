/*
 * Shows pending notification requests from the application's notifications map, grouped by type
 * ("task", "list", "contact"), on two sliding pages: a group list and an item panel for the chosen
 * group. rebuildGroups filters, buckets and sorts the records, and builds each group's title and
 * subtitle. onContentReady creates the views and calls it once, and sync updates call it again
 * through saveState. Tapping a group makes it selectedGroup and points itemAdapter at its members
 * list. Accepting or rejecting, either per item in dismissItem or for a whole group in
 * onStateChanged, first calls submitAction, which starts a request only when a network is
 * connected, and only then updates local records and contacts.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callbacks.OnRTMGestureListener;
import app.model.Contact;
import app.model.ContactRecord;
import app.recurrence.SortComparator;
import app.rtm.ThemeColor;
import app.settings.DeferredAction;
import app.qualedex.AppUtils2;
import app.qualedex.AppUtils;
import app.qualedex.SharedExecutors;
import app.qualedex.DisplayDimens;
import app.qualedex.RequestTask;
import app.sync.error.JsonSyncEngine;
import app.taskcell.SwipeDismissRow;
import app.theme2.ThemeManager;
import app.ui.spinner.ObservableListAdapter;
import app.widgets.EmptyStateView;

import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Layout.RTMViewGroup;
import com.zenderex.MobileRTM.Views.RTMListView;

import database.ApplicationHolder;
import database.DatabaseHolder;
import database.DatabaseOperationController;
import database.OperationBatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public final class BellNotifController extends FormController implements AdapterView.OnItemClickListener, OnRTMGestureListener {
   /**
    * Its items list is replaced on every rebuildGroups call.
    */
   public MixedListAdapter groupAdapter;
   public RTMListView groupList;
   /**
    * One ListRow per type that still has pending records, so it holds 0 to 3 entries; a new list
    * is built on each rebuild.
    */
   public ArrayList groups;
   public NotificationListAdapter itemAdapter;
   public RTMListView itemList;
   public LinearLayout itemPanel;
   public TextView header;
   public EmptyStateView emptyView;
   public View divider;
   /**
    * True while the item panel is the visible page; handleBackPressed and rebuildGroups branch on
    * it.
    */
   public boolean showingItems;
   /**
    * Null until the first group tap. itemAdapter.items is this group's members list itself, so
    * removing from or clearing members changes the shown rows directly. onStateChanged(28) and
    * dismissItem dereference it without a null check.
    */
   public app.ui.ListRow selectedGroup;

   public BellNotifController(RTMEditControllerActivity var1, Bundle var2) {
      super(var1, var2);
      this.showingItems = false;
      this.selectedGroup = null;
      // saveState is the callback for this key; onViewDestroyed removes the registration.
      SharedExecutors.pool.addObserver(this, "AppSyncUpdatedDataWithChanges");
   }

   /**
    * Clears the pending flag, sets isDirect and undeletes a contact, then saves it. It returns
    * early when the contact is already not pending and direct, so repeated calls for one contact
    * save once. A null contact, for example when no contact matches a resolved id, is ignored.
    */
   public static void markSynced(Contact var0) {
      if(var0 != null) {
         if(!var0.isPending && var0.isDirect) {
            return;
         }

         var0.isPending = false;
         var0.isDirect = true;
         var0.dateDeleted = null;
         ApplicationHolder.HOLDER.saveContact(var0, var0.sortingSchemeId, 2, false, 0);
      }

   }

   @Override
   public final String getTitle() {
      return RTMApplication.instance.getString(R.string.INTERFACE_N10N_NOTIFICATIONS);
   }

   @Override
   public final int getTimeout() {
      return 0;
   }

   @Override
   public final boolean handleBackPressed() {
      boolean var1;
      if(this.showingItems) {
         this.showGroups();
         var1 = true;
      } else {
         var1 = false;
      }

      return var1;
   }

   @Override
   public final void onStateChanged(int var1) {
      if(var1 == 2) {
         this.showGroups();
      } else if(var1 == 28) {
         // This is the adapter's list too, so the clear() further down empties the visible rows.
         ArrayList var13 = this.selectedGroup.members;
         ArrayList var14 = new ArrayList(var13.size());
         Iterator var15 = var13.iterator();

         while(var15.hasNext()) {
            var14.add(((ContactRecord)var15.next()).id);
         }

         // Local records change only if the request was started; with no network submitAction
         // returns false and nothing is touched.
         if(this.submitAction(var14, true)) {
            // The working set starts with all members. For each distinct sender it gains that
            // sender's first "contact" record, so accepting someone's tasks also settles their
            // contact request. Example: members from senders A, A, B call markSynced for A and B
            // once each and append at most two contact records.
            ArrayList var2 = new ArrayList(var13);
            HashMap var3 = new HashMap();
            RTMApplication var9 = this.application;
            // The map's values are copied into a list before they are scanned.
            ArrayList var4 = new ArrayList(var9.notifications.values());
            Iterator var5 = var13.iterator();

            while(var5.hasNext()) {
               ContactRecord var10 = (ContactRecord)var5.next();
               String var6 = var9.resolveContactId(var10.contactId);
               Contact var11 = (Contact)var9.contactsById.get(var6);
               if(!var3.containsKey(var10.contactId)) {
                  var3.put(var10.contactId, Boolean.TRUE);
                  markSynced(var11);
                  Iterator var7 = var4.iterator();

                  while(var7.hasNext()) {
                     ContactRecord var8 = (ContactRecord)var7.next();
                     if(var8.type.equals("contact") && var8.contactId.equals(var10.contactId)) {
                        var2.add(var8);
                        var3.put(var8.contactId, Boolean.TRUE);
                        break;
                     }
                  }
               }
            }

            OperationBatch var12 = new OperationBatch();
            ArrayList var17 = var12.operations;
            Iterator var18 = var2.iterator();

            // mark every record not yet handled and queue its database update
            while(var18.hasNext()) {
               ContactRecord var19 = (ContactRecord)var18.next();
               if(!var19.actioned) {
                  var19.actioned = true;
                  var17.add(DatabaseOperationController.notificationInsert(var19));
               }
            }

            // Records that were already actioned add no operation, so an empty batch is never
            // enqueued.
            if(var17.size() > 0) {
               DatabaseHolder.writer.enqueue(var12);
            }

            // The rebuilt groups leave out the records just actioned, and showGroups then slides
            // back to the group page.
            var13.clear();
            this.rebuildGroups();
            this.itemAdapter.notifyDataChanged();
            this.showGroups();
         }
      }

   }

   @Override
   public final void refresh() {
      this.applyTheme();
      this.applyTheme();
      if(this.itemAdapter != null) {
         this.itemAdapter.notifyDataChanged();
      }

      if(this.groupAdapter != null) {
         this.groupAdapter.notifyDataChanged();
      }

   }

   @Override
   public final void applyTheme() {
      super.applyTheme();
      if(this.divider != null) {
         this.divider.setBackgroundColor(ThemeManager.colorFor(ThemeColor.editFormSeparator));
      }

      if(this.header != null) {
         this.header.setTextColor(ThemeManager.colorFor(ThemeColor.bellNotifHeaderTextColor));
         this.header.setBackgroundColor(ThemeManager.colorFor(ThemeColor.bellNotifHeaderBackground));
      }

      RTMListView[] var1 = new RTMListView[]{this.groupList, this.itemList};

      for(int var2 = 0; var2 < var1.length; ++var2) {
         RTMListView var3 = var1[var2];
         if(var3 != null) {
            var3.setMainColor(ThemeManager.colorFor(ThemeColor.editFormCellBackground));
            var3.setDivider(this.context.getResources().getDrawable(R.drawable.tasklist_divider));
            var3.setDividerHeight(DisplayDimens.gridColumnScale);
            var3.setSelector(R.drawable.aa_editing_cell_selection);
         }
      }

   }

   /**
    * Sets the empty-state view's visibility from whether groups is empty, re-enables group clicks
    * and clears showingItems. It then slides the item panel out to the right and the group list in
    * from the left over 300 ms each.
    */
   public final void showGroups() {
      if(this.groups.size() == 0) {
         this.groupList.setVisibility(View.GONE);
      } else {
         this.groupList.setVisibility(View.VISIBLE);
      }

      EmptyStateView var8 = this.emptyView;
      byte var2;
      if(this.groups.size() == 0) {
         var2 = View.VISIBLE;
      } else {
         var2 = View.GONE;
      }

      var8.setVisibility(var2);
      this.groupList.setEnabled(true);
      this.showingItems = false;
      // Type 1 is Animation.RELATIVE_TO_SELF: it moves from 0 to 1 of the panel's own width, that
      // is off to the right.
      TranslateAnimation var4 = new TranslateAnimation(1, 0.0F, 1, 1.0F, 0, 0.0F, 0, 0.0F);
      var4.setDuration(300L);
      // From -1 to 0 of its own width: the list enters from the left.
      TranslateAnimation var5 = new TranslateAnimation(1, -1.0F, 1, 0.0F, 0, 0.0F, 0, 0.0F);
      var5.setDuration(300L);
      this.itemPanel.startAnimation(var4);
      this.itemPanel.setVisibility(View.GONE);
      this.groupList.setVisibility(View.VISIBLE);
      this.groupList.startAnimation(var5);
      // Skipped when the activity or its header is gone.
      if(this.getActivity2() != null && ((RTMEditControllerActivity)this.getActivity2()).editHeader != null) {
         ((RTMEditControllerActivity)this.getActivity2()).editHeader.setLeftAction(4);
         ((RTMEditControllerActivity)this.getActivity2()).editHeader.setRightAction(0);
         ((RTMEditControllerActivity)this.getActivity2()).editHeader.setTitle(this.getTitle());
      }

      SwipeDismissRow.dismissing = false;
   }

   /**
    * Posts an accept (true) or reject (false) for the given record ids. The JSON {"action","ids"}
    * is wrapped with device info and an auth value from a freshly reset JsonSyncEngine, and
    * RequestTask sends it asynchronously. It returns true as soon as the task is started, not when
    * the server answers, and callers update local state on that alone.
    */
   public final boolean submitAction(ArrayList var1, boolean var2) {
      Context var3 = this.context;
      // getActiveNetworkInfo returns null when no network is active, so both null and
      // not-connected lead to the error dialog and false.
      NetworkInfo var4 = ((ConnectivityManager)var3.getSystemService("connectivity")).getActiveNetworkInfo();
      boolean var5;
      if(var4 != null && var4.isConnected()) {
         String var6 = AppUtils2.getDeviceInfo(var3);
         String var8 = AppUtils.objectToJson(AppUtils.mapOf(new Object[]{"action", var2?"accept":"reject", "ids", var1}));
         JsonSyncEngine var9 = new JsonSyncEngine();
         var9.reset();
         var9.loadAccount();
         HashMap var10 = AppUtils.mapOf(new Object[]{"dev", var6, "data", var8, "auth", var9.buildAuth()});
         new RequestTask(2, this).execute(new HashMap[]{var10});
         var5 = true;
      } else {
         AlertDialog.Builder var13 = new AlertDialog.Builder(var3);
         var13.setTitle(R.string.SYNC_ERROR_NETWORK_ERROR_TITLE);
         var13.setMessage(var3.getString(R.string.SYNC_ERROR_NETWORK_ERROR));
         var13.setIcon(17301543);
         var13.setNeutralButton(R.string.GENERAL_OK, null);
         var13.show();
         var5 = false;
      }

      return var5;
   }

   /**
    * Keeps only records that are neither actioned nor deleted and sorts them into three buckets by
    * type; any other type is dropped. Only non-empty buckets become groups.
    */
   public final void rebuildGroups() {
      ArrayList var2 = new ArrayList(this.application.notifications.values());
      app.ui.ListRow var3 = new app.ui.ListRow(new ArrayList(), "task");
      ArrayList var4 = var3.members;
      app.ui.ListRow var5 = new app.ui.ListRow(new ArrayList(), "list");
      ArrayList var6 = var5.members;
      app.ui.ListRow var7 = new app.ui.ListRow(new ArrayList(), "contact");
      ArrayList var8 = var7.members;
      Iterator var9 = var2.iterator();

      while(var9.hasNext()) {
         ContactRecord var10 = (ContactRecord)var9.next();
         if(!var10.actioned && var10.dateDeleted == null) {
            String var11 = var10.type;
            if(var11.equals("task")) {
               var4.add(var10);
            } else {
               var11 = var10.type;
               if(var11.equals("list")) {
                  var6.add(var10);
               } else {
                  var11 = var10.type;
                  if(var11.equals("contact")) {
                     var8.add(var10);
                  }
               }
            }
         }
      }

      this.groups = new ArrayList();
      if(var4.size() > 0) {
         this.groups.add(var3);
      }

      if(var6.size() > 0) {
         this.groups.add(var5);
      }

      if(var8.size() > 0) {
         this.groups.add(var7);
      }

      Iterator var13 = this.groups.iterator();

      while(var13.hasNext()) {
         app.ui.ListRow var12 = (app.ui.ListRow)var13.next();
         // Members are sorted before senders are collected, so rows and the names shown in the
         // title follow this order.
         SortComparator var17 = new SortComparator(17);
         ArrayList var18 = var12.members;
         Collections.sort(var18, var17);
         ArrayList var19 = new ArrayList();
         HashMap var21 = new HashMap();
         Iterator var15 = var18.iterator();

         // collect the distinct senders in sorted order
         while(var15.hasNext()) {
            ContactRecord var22 = (ContactRecord)var15.next();
            if(!var21.containsKey(var22.contactId)) {
               var19.add(var22.contactId);
               String var14 = var22.contactId;
               var21.put(var14, var14);
            }
         }

         // rows holds the distinct sender ids; var25 counts all members and var24 counts the
         // senders, which is at least 1 because the group is non-empty.
         var12.rows = var19;
         int var25 = var12.members.size();
         int var24 = var19.size();
         Context var16 = var12.app;
         String var20;
         // One sender names one person, two senders name both, and three or more name the first
         // two with the MULTIPLE string. Example: senders A, B, C gives MULTIPLE with A and B.
         if(var24 == 1) {
            var20 = String.format(var16.getString(R.string.INTERFACE_N10N_REQUEST_SUMMARY_AUTHORS_SINGLE), new Object[]{var12.getContactName((String)var19.get(0))});
         } else if(var24 == 2) {
            var20 = String.format(var16.getString(R.string.INTERFACE_N10N_REQUEST_SUMMARY_AUTHORS_COUPLE), new Object[]{var12.getContactName((String)var19.get(0)), var12.getContactName((String)var19.get(1))});
         } else {
            var20 = String.format(var16.getString(R.string.INTERFACE_N10N_REQUEST_SUMMARY_AUTHORS_MULTIPLE), new Object[]{var12.getContactName((String)var19.get(0)), var12.getContactName((String)var19.get(1))});
         }

         String var23;
         // For tasks and lists the subtitle depends on the sender and record counts. One sender
         // with 1 task uses SINGLE_ONE with no number, one sender with 4 tasks uses SINGLE_NUM
         // with 4, and two senders with 5 tasks use COUPLE with 5. Contact groups always use one
         // fixed string.
         if(var12.id.equals("task")) {
            if(var24 == 1) {
               if(var25 == 1) {
                  var23 = var16.getString(R.string.INTERFACE_N10N_REQUEST_SUMMARY_TASK_SINGLE_ONE);
               } else {
                  var23 = String.format(var16.getString(R.string.INTERFACE_N10N_REQUEST_SUMMARY_TASK_SINGLE_NUM), new Object[]{Integer.valueOf(var25)});
               }
            } else if(var24 == 2) {
               var23 = String.format(var16.getString(R.string.INTERFACE_N10N_REQUEST_SUMMARY_TASK_COUPLE), new Object[]{Integer.valueOf(var25)});
            } else {
               var23 = String.format(var16.getString(R.string.INTERFACE_N10N_REQUEST_SUMMARY_TASK_MULTIPLE), new Object[]{Integer.valueOf(var25)});
            }
         } else if(var12.id.equals("list")) {
            if(var24 == 1) {
               if(var25 == 1) {
                  var23 = var16.getString(R.string.INTERFACE_N10N_REQUEST_SUMMARY_LIST_SINGLE_ONE);
               } else {
                  var23 = String.format(var16.getString(R.string.INTERFACE_N10N_REQUEST_SUMMARY_LIST_SINGLE_NUM), new Object[]{Integer.valueOf(var25)});
               }
            } else if(var24 == 2) {
               var23 = String.format(var16.getString(R.string.INTERFACE_N10N_REQUEST_SUMMARY_LIST_COUPLE), new Object[]{Integer.valueOf(var25)});
            } else {
               var23 = String.format(var16.getString(R.string.INTERFACE_N10N_REQUEST_SUMMARY_LIST_MULTIPLE), new Object[]{Integer.valueOf(var25)});
            }
         } else if(var12.id.equals("contact")) {
            var23 = var16.getString(R.string.INTERFACE_N10N_REQUEST_SUMMARY_CONTACT_SINGLE);
         } else {
            var23 = null;
         }

         var12.title = var20;
         var12.subtitle = var23;
      }

      // After the members, the groups themselves are ordered.
      Collections.sort(this.groups, new SortComparator(16));
      ObservableListAdapter var26 = this.groupAdapter;
      ArrayList var27 = this.groups;
      if(var27 == null) {
         var26.items = new ArrayList();
      } else {
         var26.items = var27;
      }

      this.groupAdapter.notifyDataChanged();
      // The group page's visibility is only set while it is the visible page; 8 is View.GONE and 0
      // is View.VISIBLE.
      if(!this.showingItems) {
         RTMListView var28 = this.groupList;
         byte var29;
         if(this.groups.size() == 0) {
            var29 = 8;
         } else {
            var29 = 0;
         }

         var28.setVisibility(var29);
         EmptyStateView var30 = this.emptyView;
         byte var31;
         if(this.groups.size() == 0) {
            var31 = 0;
         } else {
            var31 = 8;
         }

         var30.setVisibility(var31);
      }

   }

   @Override
   public final void dismissItem(int var1, int var2, View var3) {
      boolean var4;
      if(var1 != 13 && var1 != 16) {
         var4 = false;
      } else {
         var4 = true;
      }

      ContactRecord var5 = (ContactRecord)this.itemAdapter.getItem(var2);
      ArrayList var6 = new ArrayList();
      var6.add(var5.id);
      if(this.submitAction(var6, var4)) {
         if(var4) {
            if(this.selectedGroup.id.equals("task") || this.selectedGroup.id.equals("list")) {
               RTMApplication var10 = this.application;
               ArrayList var11 = new ArrayList(var10.notifications.values());
               String var12 = var10.resolveContactId(var5.contactId);
               Contact var13 = (Contact)var10.contactsById.get(var12);
               markSynced(var13);
               Iterator var14 = var11.iterator();

               while(var14.hasNext()) {
                  ContactRecord var7 = (ContactRecord)var14.next();
                  String var8 = var7.type;
                  if(var8.equals("contact")) {
                     String var9 = var7.contactId;
                     if(var9.equals(var5.contactId)) {
                        var7.markActioned();
                        break;
                     }
                  }
               }
            } else if(this.selectedGroup.id.equals("contact")) {
               RTMApplication var15 = this.application;
               String var16 = var5.contactId;
               String var17 = var15.resolveContactId(var16);
               Contact var18 = (Contact)var15.contactsById.get(var17);
               markSynced(var18);
            }
         }

         var5.markActioned();
         // This is a removal by position, so var2 must still match the list as the adapter showed
         // it.
         this.selectedGroup.members.remove(var2);
         this.itemAdapter.notifyDataChanged();
         // Runs DeferredAction(9) on itemList 180 ms later.
         this.itemList.postDelayed(new DeferredAction(9, this), 180L);
      }

   }

   @Override
   public final void saveState(Bundle var1, String var2) {
      if(var2.equals("AppSyncUpdatedDataWithChanges")) {
         if(var1 != null && var1.getBoolean("bellNotifsUpdated")) {
            this.rebuildGroups();
            // A rebuild creates new ListRow objects, so selectedGroup is re-pointed to the group
            // with the same id and the adapter to its members. If that type has no pending records
            // left, the old group's members are cleared so the open panel shows empty.
            if(this.selectedGroup != null) {
               app.ui.ListRow var3 = null;
               Iterator var4 = this.groups.iterator();

               while(var4.hasNext()) {
                  app.ui.ListRow var5 = (app.ui.ListRow)var4.next();
                  if(var5.id.equals(this.selectedGroup.id)) {
                     var3 = var5;
                     break;
                  }
               }

               if(var3 == null) {
                  this.selectedGroup.members.clear();
               } else {
                  this.selectedGroup = var3;
               }

               ObservableListAdapter var8 = this.itemAdapter;
               ArrayList var6 = this.selectedGroup.members;
               var8.items = var6;
               var8.notifyDataChanged();
            }
         }

      }
   }

   @Override
   public final void onContentReady(RTMViewGroup var1) {
      Context var2 = this.context;
      EmptyStateView var3 = new EmptyStateView(var2);
      this.emptyView = var3;
      var3.illustration.setImageResource(R.drawable.misc_cartoon_clear);
      TextView var7 = var3.messageText;
      var7.setText(RTMApplication.instance.getString(R.string.INTERFACE_NO_NOTIFICATIONS));
      var7.setMaxWidth(DisplayDimens.scaleIfNotMdpi(210));
      this.emptyView.setVisibility(View.GONE);
      var1.addView(this.emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      RTMApplication var14 = this.application;
      this.groupAdapter = new MixedListAdapter(var14, 0);
      this.groupList = new RTMListView(var2);
      this.groupList.setAdapter(this.groupAdapter);
      this.groupList.setOnItemClickListener(this);
      // rebuildGroups writes to groupAdapter, groupList and emptyView, so it must run after all
      // three exist.
      this.rebuildGroups();
      var1.addView(this.groupList, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      LinearLayout var20 = new LinearLayout(var2);
      var20.setOrientation(LinearLayout.VERTICAL);
      var20.setGravity(Gravity.CENTER_VERTICAL);
      this.itemPanel = new LinearLayout(var2);
      this.itemPanel.setOrientation(LinearLayout.VERTICAL);
      LinearLayout var23 = this.itemPanel;
      var23.setGravity(Gravity.CENTER_VERTICAL);
      // No child of the panel takes focus.
      var23.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
      this.header = new TextView(var2);
      // Pixels, since taskNameHeight is already scaled.
      this.header.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)DisplayDimens.taskNameHeight);
      TextView var27 = this.header;
      int var28 = DisplayDimens.scaleIfNotMdpi(15);
      int var29 = DisplayDimens.dp10;
      // Left padding is scaled 15 and the other sides are dp10.
      var27.setPadding(var28, var29, var29, var29);
      this.divider = new View(var2);
      var20.addView(this.header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      // The divider is as tall as the list dividers set in applyTheme.
      var20.addView(this.divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayDimens.gridColumnScale));
      this.itemList = new RTMListView(var2);
      this.itemAdapter = new NotificationListAdapter(var14, this.itemList, this);
      this.itemList.setAdapter(this.itemAdapter);
      this.itemPanel.addView(var20, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      this.itemPanel.addView(this.itemList, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      this.itemPanel.setVisibility(View.GONE);
      var1.addView(this.itemPanel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      // Runs last so that every view it styles exists.
      this.applyTheme();
   }

   @Override
   public final void onItemClick(AdapterView var1, View var2, int var3, long var4) {
      if(var1 == this.groupList) {
         app.ui.ListRow var6 = (app.ui.ListRow)this.groupAdapter.getItem(var3);
         if(this.selectedGroup != var6) {
            this.selectedGroup = var6;
            String var7;
            if(var6.id.equals("task")) {
               var7 = this.application.getString(R.string.INTERFACE_N10N_TASK_REQUEST_LIST_DESCRIPTION);
            } else if(this.selectedGroup.id.equals("list")) {
               var7 = this.application.getString(R.string.INTERFACE_N10N_LIST_REQUEST_LIST_DESCRIPTION);
            } else if(this.selectedGroup.id.equals("contact")) {
               var7 = this.application.getString(R.string.INTERFACE_N10N_CONTACT_REQUEST_LIST_DESCRIPTION);
            } else {
               var7 = "";
            }

            TextView var8 = this.header;
            var8.setText(var7);
            NotificationListAdapter var9 = this.itemAdapter;
            app.ui.ListRow var10 = this.selectedGroup;
            var9.items = var10.members;
            var9.requestType = var10.id;
            var9.notifyDataChanged();
         }

         byte var12;
         if(this.selectedGroup.id.equals("task")) {
            var12 = 28;
         } else {
            var12 = 0;
         }

         if(this.getActivity2() != null && ((RTMEditControllerActivity)this.getActivity2()).editHeader != null) {
            ((RTMEditControllerActivity)this.getActivity2()).editHeader.setLeftAction(2);
            ((RTMEditControllerActivity)this.getActivity2()).editHeader.setRightAction(var12);
            ((RTMEditControllerActivity)this.getActivity2()).editHeader.setTitle("");
         }

         TranslateAnimation var13 = new TranslateAnimation(1, 0.0F, 1, -1.0F, 0, 0.0F, 0, 0.0F);
         var13.setDuration(300L);
         TranslateAnimation var18 = new TranslateAnimation(1, 1.0F, 1, 0.0F, 0, 0.0F, 0, 0.0F);
         var18.setDuration(300L);
         this.groupList.startAnimation(var13);
         this.groupList.setVisibility(View.GONE);
         this.itemPanel.setVisibility(View.VISIBLE);
         this.itemPanel.startAnimation(var18);
         this.groupList.setEnabled(false);
         this.showingItems = true;
      }

   }

   @Override
   public final void onViewDestroyed() {
      RTMApplication.logEvent((Bundle)null, "AppBellControllerDismissed");
      SharedExecutors.pool.removeObserver(this, "AppSyncUpdatedDataWithChanges");
   }
}
