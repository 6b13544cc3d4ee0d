/*
 * Shows a list of choices from a CellListAdapter under a titled top bar with a cancel button, plus
 * an optional action button when the adapter supplies new-item info. A choice arrives through a
 * row click, an activity result handed to onIntentResult, or a time picker opened by a long click.
 * Each path passes its result map to showConfirmDialog, and the map goes to the delegate only when
 * no confirmation dialog is shown. createContentView requires dataSource and builds the tree once;
 * applyTheme recolours whichever parts exist, both at build time and on each theme update.
 */
package com.zenderex.MobileRTM.Controllers.Overlays;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import app.qualedex.DisplayDimens;
import app.qualedex.AppUtils;

import app.ui.TaskListColumn;

import java.util.HashMap;

import app.overlay.MultiEditSaveListener;
import app.overlay.MultiEditActivityResultListener;
import app.overlay.MultiEditFrameLayout;
import app.overlay.OverlayResultCallback;

import app.list.CellListAdapter;

import app.listdrag.PlainRecyclerView;
import app.listdrag.ItemEventListener;
import app.listdrag.BaseListView;
import app.listdrag.DividerDecoration;

import app.vellera.TopBarCancelView;

import app.theme2.ThemeManager;

import app.rtm.ThemeColor;

/**
 * Also acts as the result callback for the overlays it opens, so their results come back through
 * onResult.
 */
public class RTMMultiEditOverlay extends RTMOverlayController
      implements ItemEventListener, OverlayResultCallback
{
   /**
    * Must be set before createContentView; it supplies the title, rows, new-item info, edit intent
    * and every result map.
    */
   public CellListAdapter dataSource;

   public MultiEditFrameLayout listView;
   public PlainRecyclerView gridView;
   public TextView actionButton;

   /**
    * When true, showing and hiding use a scale on handsets and a horizontal slide on tablets
    * instead of the vertical slide.
    */
   public boolean useScaleAnimation = false;
   public LinearLayout contentLayout;

   /**
    * These sizes are computed once, when the class loads.
    */
   public static final int TOP_BAR_HEIGHT = DisplayDimens.scaleIfNotMdpi(45);
   public static final int ACTION_BUTTON_HEIGHT = DisplayDimens.scaleIfNotMdpi(48);
   public static final int DEFAULT_ROW_HEIGHT = DisplayDimens.scaleIfNotMdpi(54);

   public TopBarCancelView topBar = null;
   public View separatorView;

   /**
    * Holds the last map given to showConfirmDialog, whether or not a dialog followed.
    */
   public HashMap pendingOptions = null;
   public final MultiEditActivityResultListener activityResultListener = new MultiEditActivityResultListener(this);

   public RTMMultiEditOverlay(Context context, TaskListColumn column)
   {
      super(context, column);
   }

   @Override
   public final ViewGroup createContentView()
   {
      if (this.dataSource == null) {
         // if we're being shown but haven't been "initialised" with cell
         // contents, this is an error condition
         throw new IllegalStateException("Why present an empty overlay? Do you want to cause trouble?");
      }

      // The tree is built only while listView is null; later calls reuse it but still reset the
      // action button's text size.
      if (this.listView == null) {
         {
            MultiEditFrameLayout mefl = new MultiEditFrameLayout(this.context);

            this.listView = mefl;
            // rowCount is taken from the adapter at build time and is not updated here if the item
            // count changes later.
            mefl.rowCount = this.dataSource.getItemCount();
         }
         ;

         {
            LinearLayout content = new LinearLayout(this.context);
            this.contentLayout = content;
            content.setOrientation(LinearLayout.VERTICAL);
            // contentLayout and the action button share getClickListener, and onOverlayClick
            // reacts only when the view is the action button.
            content.setOnClickListener(this.getClickListener());
         }
         ;

         {
            Context context = this.context;
            int title = this.dataSource.getTitleResId();

            RTMApplication application = RTMApplication.instance;
            String titleS = application.getString(title);

            TopBarCancelView tbcc = new TopBarCancelView(context);
            tbcc.setText(titleS);
            tbcc.setCancelListener(this.dismissClickListener);
            this.topBar = tbcc;

            this.contentLayout.addView(tbcc, -1, TOP_BAR_HEIGHT);
         }
         ;

         {
            PlainRecyclerView grid = new PlainRecyclerView(this.context);
            gridView = grid;
            DividerDecoration dec = new DividerDecoration(context, R.drawable.mutliedit_overlay_divider);
            gridView.divider = dec;
            // The decoration is also kept on gridView.divider so that applyTheme can reload its
            // drawable.
            gridView.recyclerView.addItemDecoration(dec);

            // Row clicks and long clicks come back to onItemClick and onItemLongClick.
            gridView.itemListener = this;
            gridView.setAdapter(this.dataSource);

            // With weight 1 the grid takes whatever height the top bar, separator and action
            // button leave.
            this.contentLayout.addView(gridView.container, AppUtils.createWeightedLinearParams(-1, -1, 1.0f, null));
         }
         ;

         {
            // Null new-item info means no separator and no action button, and hasHeader stays
            // false.
            HashMap newItemInfo = this.dataSource.getNewItemInfo();
            if (newItemInfo != null) {
               {
                  this.actionButton = new TextView(this.context);
                  this.actionButton.setOnClickListener(this.getClickListener());
                  // newItemInfo must hold an Integer under "iconResource", because the int cast
                  // unboxes it, and a String under "title"; the icon is placed on the left.
                  this.actionButton.setCompoundDrawablesWithIntrinsicBounds(
                        (int) newItemInfo.get("iconResource"), 0, 0, 0);
                  this.actionButton.setText((String) newItemInfo.get("title"));
                  this.actionButton.setPadding(DisplayDimens.scaleIfNotMdpi(19), 0, 0, 0);
                  this.actionButton.setCompoundDrawablePadding(DisplayDimens.scaleIfNotMdpi(17));
                  // 16 is Gravity.CENTER_VERTICAL.
                  this.actionButton.setGravity(16);
               }
               ;

               {
                  View separator = new View(this.context);
                  this.separatorView = separator;
                  this.contentLayout.addView(separator, -1, DisplayDimens.gridColumnScale);
               }
               ;

               this.contentLayout.addView(this.actionButton, -1, ACTION_BUTTON_HEIGHT);

               this.listView.hasHeader = true;
            }
         }
         ;

         this.listView.addView(this.contentLayout, -1, -1);
         // Theming at build time colours the new views without waiting for a theme update.
         this.applyTheme();
      }

      // This runs on every call, so the text size follows the current
      // DisplayDimens.actionCellHeight, taken in pixels.
      if (this.actionButton != null) {
         this.actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayDimens.actionCellHeight);
      }

      return this.listView;
   }

   /**
    * Re-themes the views, resets the grid's item highlight, then notifies the adapter so visible
    * rows are rebound.
    */
   @Override
   public final void updateBackgroundColor()
   {
      super.updateBackgroundColor();

      this.applyTheme();

      if (this.gridView != null) {
         this.gridView.setItemHighlight(R.drawable.aa_editing_cell_selection, -2500135);
      }

      if (this.dataSource != null) {
         dataSource.notifyDataSetChanged();
      }
   }

   /**
    * A null intent from the adapter launches nothing; otherwise the activity starts with request
    * code 1493 and activityResultListener.
    */
   public void launchExternalIntent()
   {
      Intent intent = this.dataSource.createEditIntent();
      if (intent != null) {
         this.parentController.startModalActivity(intent, 1493, this.activityResultListener);
      }
   }

   public void onIntentResult(int resultCode, Intent data)
   {
      if (resultCode != -1) // Activity.RESULT_OK
         return;

      // The adapter turns the returned intent into the same kind of result map a row click
      // produces.
      HashMap result = this.dataSource.getSelectionFromIntent(data);
      if (!this.showConfirmDialog(result)) {
         this.delegate.onResult(this, result, true);
      }
   }

   /**
    * Returns true when a dialog was shown, so callers report to the delegate only on false. A null
    * return from transformState means no confirmation is needed. Both buttons share one
    * MultiEditSaveListener, built with the transformed map and this controller as its callback.
    */
   public final boolean showConfirmDialog(HashMap result)
   {
      this.pendingOptions = result;
      HashMap customNewItemInfo = null;
      customNewItemInfo = this.dataSource.transformState(result);
      if (customNewItemInfo != null) {
         // A missing "message" key gives a dialog with a null message.
         String message = (String) AppUtils.getStringOrDefault(customNewItemInfo, "message", null);

         AlertDialog alert = AppUtils.createAlertDialog(this.context, null, message);
         MultiEditSaveListener saveListener = new MultiEditSaveListener(this, customNewItemInfo, this);
         alert.setButton(DialogInterface.BUTTON_POSITIVE,
               this.context.getString(R.string.GENERAL_OK), saveListener);
         alert.setButton(DialogInterface.BUTTON_NEGATIVE,
               this.context.getString(R.string.GENERAL_CANCEL), saveListener);

         alert.show();
         return true;
      }

      return false;
   }

   /**
    * Each part is recoloured only if it exists, so this can run before the tree is built.
    */
   public final void applyTheme()
   {
      if (this.contentLayout != null) {
         // The old background is cleared before applyBackground sets the themed one.
         this.contentLayout.setBackground(null);
         applyBackground(this.contentLayout);
      }

      if (this.topBar != null) {
         this.topBar.setBackgroundColor(ThemeManager.colorFor(ThemeColor.multiEditTopBarBackground));
         this.topBar.label.setTextColor(ThemeManager.colorFor(ThemeColor.navigationBarTint));
         this.topBar.cancelButton.setColorFilter(ThemeManager.colorFor(ThemeColor.navigationBarTint));
      }

      if (this.separatorView != null) {
         this.separatorView.setBackgroundColor(ThemeManager.colorFor(ThemeColor.multiEditSeparator));
      }

      if (this.actionButton != null) {
         this.actionButton.setBackground(null);
         this.actionButton.setBackgroundResource(R.drawable.aa_overlay_action_button);
         this.actionButton.setTextColor(ThemeManager.colorFor(ThemeColor.multiEditActionText));

         // recolor icons
         int colorIcon = ThemeManager.colorFor(ThemeColor.multiEditActionIconTint);
         // SRC_IN keeps each icon's shape but paints it in the tint colour; empty compound
         // drawable slots are null and are skipped.
         Drawable[] drawables = this.actionButton.getCompoundDrawables();
         int count = drawables.length;
         for (int index = 0; index < count; ++index) {
            Drawable drawable = drawables[index];
            if (drawable != null) {
               drawable.setColorFilter(new PorterDuffColorFilter(colorIcon, PorterDuff.Mode.SRC_IN));
            }
         }
      }

      if (this.gridView != null) {
         this.gridView.setListBackground(ThemeManager.colorFor(ThemeColor.multiEditCellBackground));
         this.gridView.divider.loadDrawable(RTMApplication.instance);
      }
   }

   /**
    * Results from child overlays such as the time picker land here: the child is dismissed first,
    * a null map ends the call, and any other map goes through the confirmation step.
    */
   @Override
   public final void onResult(RTMOverlayController controller, HashMap hashMap, boolean animate)
   {
      this.dismissOverlay(controller, animate);
      if (hashMap != null && !this.showConfirmDialog(hashMap)) {
         this.delegate.onResult(this, hashMap, true);
      }
   }

   @Override
   public void onItemClick(BaseListView listView, RecyclerView.ViewHolder holder)
   {
      // The row's position is mapped to a result map by the adapter, which is reported unless a
      // confirmation dialog takes over.
      HashMap result = (HashMap) this.dataSource.getSelectionForPosition(holder.getPosition());
      if (!this.showConfirmDialog(result)) {
         this.delegate.onResult(this, result, true);
      }
   }

   @Override
   public final void onItemLongClick(BaseListView listView, RecyclerView.ViewHolder viewHolder)
   {
      int position = viewHolder.getPosition();
      // Only rows for which getCellExtras returns a bundle open a time picker, and its result
      // comes back through onResult.
      Bundle extras = this.dataSource.getCellExtras(position);
      if (extras != null) {
         RTMTimePickerOverlay timePicker = new RTMTimePickerOverlay(this.context, this, extras);
         ((RTMOverlayController) this).enqueueOverlay(timePicker);
      }
   }

   @Override
   public final void onOverlayClick(View view)
   {
      if (view == this.actionButton) {
         this.launchExternalIntent();
      }
   }

   /**
    * contentLayout is used without a null check, so this needs the tree to be built; every variant
    * lasts 250 ms.
    */
   @Override
   public final void animateTransition(boolean appearing)
   {
      Animation anim;
      if (appearing) {
         if (this.useScaleAnimation) {
            if (!DisplayDimens.isTablet) {
               // The scale pivot is taken from the layout's right edge and vertical middle: with
               // right 720, top 100 and height 800 it is (720, 500). Showing grows from zero size;
               // hiding shrinks to zero.
               float fromX = (float) this.contentLayout.getRight();
               int pivotY = this.contentLayout.getTop();

               anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, fromX,
                     (float) (pivotY + this.contentLayout.getHeight() / 2));

            } else {
               // On tablets the panel slides in from two of its own widths to the right, and on
               // hiding it slides back out the same way.
               anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 2.0f, Animation.RELATIVE_TO_SELF,
                     0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
            }

         } else {
            // Without useScaleAnimation the panel slides up from one of its own heights below, and
            // on hiding it slides back down.
            anim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                  Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
         }
         anim.setDuration(250);
         contentLayout.startAnimation(anim);

      } else {
         if (this.useScaleAnimation) {
            if (!DisplayDimens.isTablet) {
               float f01 = (float) this.contentLayout.getRight();
               int pivotY = this.contentLayout.getTop();

               anim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, f01,
                     (float) (pivotY + this.contentLayout.getHeight() / 2));

            } else {
               anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                     2.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
            }

         } else {
            anim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                  Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
         }
         anim.setDuration(250);
         contentLayout.startAnimation(anim);
      }
   }

   @Override
   public final void clearAnimation()
   {
      this.contentLayout.setAnimation(null);
   }
}
