/*
 * Spinner form control that reports its desired form position and returns the selected item's
 * label. It keeps a typed reference to an ItemArrayAdapter when one is set, so setSelectedEntry
 * can turn an item into an index and setSelection can keep the adapter's selectedPosition in step.
 */
package app.ui;

import android.content.Context;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import controls.ControlTypeProvider;
import app.callbacks.SpinnerItemClickListener;
import app.model.ItemBase;
import app.model.TitledRow;
import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.ui.spinner.ItemArrayAdapter;

import com.zenderex.MobileRTM.R;

public class RTMSpinner extends Spinner implements ControlTypeProvider {
   public ItemArrayAdapter itemAdapter;
   public int desiredPosition;
   public SpinnerItemClickListener itemClickListener;

   public RTMSpinner(Context var1) {
      super(var1);
      this.desiredPosition = 0;
      this.itemClickListener = null;
      // The holo light background is applied only when hasTagsFeature is false.
      boolean var4 = AppUtils.hasTagsFeature;
      if(!var4) {
         int var3 = R.drawable.spinner_bg_holo_light;
         this.setBackgroundResource(var3);
      }

      // 6 left and 10 right padding and a 48 minimum height, all scaled.
      int var6 = DisplayDimens.scaleIfNotMdpi(6);
      int var7 = DisplayDimens.scaleIfNotMdpi(10);
      this.setPadding(var6, 0, var7, 0);
      int var9 = DisplayDimens.scaleIfNotMdpi(48);
      this.setMinimumHeight(var9);
   }

   @Override
   public final int getDesiredPositionInForm() {
      return this.desiredPosition;
   }

   public void setDesiredPositionInForm(int var1) {
      this.desiredPosition = var1;
   }

   /**
    * Null when nothing is selected.
    */
   public String getValue() {
      ItemBase var1 = (ItemBase)this.getSelectedItem();
      String var2;
      if(var1 != null) {
         var2 = var1.getLabel();
      } else {
         var2 = null;
      }

      return var2;
   }

   public String getTagValue() {
      ItemBase var1 = (ItemBase)this.getSelectedItem();
      if(var1 != null && var1 instanceof TitledRow) {
         TitledRow var2 = (TitledRow)var1;
      }

      return null;
   }

   public void setOnRTMSpinnerItemClick(SpinnerItemClickListener var1) {
      this.itemClickListener = var1;
   }

   /**
    * A null item, or no ItemArrayAdapter, passes -1 to setSelection.
    */
   public void setSelectedEntry(ItemBase var1) {
      int var2 = -1;
      if(var1 != null) {
         ItemArrayAdapter var3 = this.itemAdapter;
         if(var3 != null) {
            var2 = var3.indexOfItem(var1);
         }
      }

      this.setSelection(var2);
   }

   @Override
   public void setSelection(int var1) {
      this.getSelectedItemPosition();
      super.setSelection(var1);
      if(this.itemClickListener != null) {
         this.itemClickListener.onItemSelected(this, var1);
      }

      if(this.itemAdapter != null) {
         this.itemAdapter.selectedPosition = var1;
      }

   }

   @Override
   public void setAdapter(SpinnerAdapter var1) {
      super.setAdapter(var1);
      if(var1 instanceof ItemArrayAdapter) {
         this.itemAdapter = (ItemArrayAdapter)var1;
      }

   }
}
