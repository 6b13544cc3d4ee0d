/*
 * Builds the shared rows of the edit forms, such as a name field, icon rows with pickers and
 * dividers, and reads the picked values back. Subclass constructors call applySortOrder and
 * loadStarState to seed sortOrder and starred. Their onContentReady then calls addNameField,
 * addSortOrderRow, addStarRow and the icon-row helpers, which store the created widgets in the
 * public fields. When saving, getSortOrder and isStarred read the pickers' current values, not the
 * seed fields, and fall back to defaults when a picker was never built.
 */
package app.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.filter.BaseFilter;
import layout.AnchoredLayoutParams;
import app.list.CellListAdapter;
import app.list.SortOrderAdapter;
import app.model.ItemBase;
import app.model.SortableList;
import app.overlay2.FormCell;
import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.tasks.sort.SortConstants;
import app.tasks.sort.SortSetting;

import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Layout.RTMLinearLayout;
import com.zenderex.MobileRTM.Views.Layout.RTMViewGroup;

public abstract class BaseEditController extends FormController {
   /**
    * Pixel height shared by every picker row and the smart-list criteria field. It is computed
    * once, when the class loads, by scaling 56.
    */
   public static final int ROW_HEIGHT = DisplayDimens.scaleIfNotMdpi(56);

   /**
    * Seed key for the sort-order picker. addSortOrderRow reads it, so it must be set before that
    * call. Once the row exists, the live choice is held by sortOrderField.
    */
   public String sortOrder = "0";

   public FormEditText nameField = null;

   public FormCell sortOrderField = null;
   public FormCell starField = null;
   public FieldContainer optionsRow;
   public EditFormIconView iconView = null;
   /**
    * hasOptionsMenu returns this flag as is.
    */
   public boolean readOnly = false;
   public boolean starred = false;
   /**
    * Subclasses fill selectedId and hasChanged while collecting input. ListEditController stores
    * the picked sort id and the picked star state in them.
    */
   public String selectedId = null;
   public boolean hasChanged = false;

   public BaseEditController(RTMEditControllerActivity activity, Bundle args) {
      super(activity, args);
   }

   /**
    * True only when the runtime class is SortOrderEditController, unless a subclass overrides it.
    */
   public boolean isListEditor() {
      return this instanceof SortOrderEditController;
   }

   /**
    * Returns the id of the item picked in the sort-order row. Without that row or a picked item,
    * it returns remapKey("0"), not the sortOrder field.
    */
   public final String getSortOrder() {
      if (sortOrderField != null) {
         ItemBase item = sortOrderField.getCurrentValue();
         if (item != null) {
            return item.getId();
         }
      }
      return SortSetting.remapKey("0");
   }

   /**
    * Sets sortOrder from the item's sort key, or from the stored set.tasks.sortorder preference
    * when defaultValue is true or item is null. Keys "9", "8" and "10" become "2", "1" and "3",
    * and for an item with id "week", "4" also becomes "2". Example: key "9" turns into "2", and if
    * the comparator has an option for "2" that is accepted, sortOrder takes that option's id. An
    * unknown or rejected key falls back to the preference.
    */
   public final void applySortOrder(SortableList item, boolean defaultValue) {
      final RTMApplication app = application;

      if (!defaultValue && item != null) {
         String key = item.getSortKey();

         if (key != null) {
            if (key.equals("9")) {
               key = "2";
            } else if (key.equals("8")) {
               key = "1";
            } else if (key.equals("10")) {
               key = "3";
            }

            if (item.getId().equals("week")) {
               if (key.equals("4")) key = "2";
            }
         }

         SortSetting option = SortConstants.comparator.getSortOption(key);
         // The condition reduces to hasKnownKey() or the user being logged in: an option without a
         // known key is accepted only while logged in.
         final boolean exists = option != null && (option.hasKnownKey() || (!option.hasKnownKey() && RTMApplication.isLoggedIn));

         sortOrder = exists ? option.id : SortSetting.remapKey((String) app.getPreference("0", "set.tasks.sortorder"));
      } else {
         sortOrder = SortSetting.remapKey((String) app.getPreference("0", "set.tasks.sortorder"));
      }
   }

   /**
    * starred becomes true when the application holds the item's id under the key BaseFilter
    * derives from the item. The item must be non-null.
    */
   public final void loadStarState(ItemBase item) {
      final String key = BaseFilter.keyFor(item);
      starred = application.containsEntry(key, item.getId());
   }

   /**
    * Appends a full-width, 14sp explanatory text from a string resource, with scaled horizontal
    * and vertical padding.
    */
   public final void addInfoText(RTMLinearLayout root, int resId) {
      TextView textView = new TextView(context);
      textView.setText(resId);
      textView.setTextColor(0xFF6C6C72);
      textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
      final int padding = DisplayDimens.scaleIfNotMdpi(14);
      final int vertPadding = DisplayDimens.scaleIfNotMdpi(10);
      textView.setPadding(padding, vertPadding, padding, vertPadding);
      root.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
   }

   /**
    * Creates the name field, keeps it in nameField, adds it full width and puts a full-width
    * divider under it.
    */
   public final void addNameField(RTMLinearLayout root, String name) {
      nameField = new FormEditText(context);
      // The watcher is attached before setText, so the initial text already reaches it.
      // Saving is offered only while the name holds more than blanks.
      nameField.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }
         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }
         @Override
         public void afterTextChanged(Editable s) {
            // The trimmed length decides the state, so a name of only spaces, such as "   ",
            // disables the right action. navBar is checked because this also runs for the initial
            // setText.
            if (navBar != null) navBar.setRightActionEnabled(s.toString().trim().length() > 0, false);
         }
      });

      nameField.setHint(R.string.GENERAL_NAME);
      nameField.setText(name);
      nameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

      nameField.setOnKeyListener(new KeyHandler(this, 1));
      nameField.setOnEditorActionListener(new EditorActionHandler(this));

      // Puts the cursor after the existing name. When not pending and hasRepeatFeature is on, the
      // cursor is hidden until the field is tapped.
      if (name != null) {
         nameField.setSelection(name.length());

         if (!pending && AppUtils.hasRepeatFeature) {
            nameField.setCursorVisible(false);
            nameField.setOnClickListener(view -> nameField.setCursorVisible(true));
         }
      }

      root.addView(nameField, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      addDivider(root,true, -1);
   }

   /**
    * Adds a separator whose height is gridColumnScale. With full set it spans the whole width.
    * Otherwise it is indented by the scaled 56-pixel icon column that addIconRow uses, so it lines
    * up with the field text. A negative index appends it at the end. The view is returned so
    * callers can adjust it.
    */
   public final EditFormSeparatorView addDivider(RTMViewGroup root, boolean full, int index) {
      final EditFormSeparatorView separatorView = new EditFormSeparatorView(context);
      final ViewGroup.MarginLayoutParams params = new AnchoredLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayDimens.gridColumnScale);
      params.setMargins(full ? 0 : DisplayDimens.scaleIfNotMdpi(56) ,0,0,0);

      if (index >= 0) {
         root.addView(separatorView, index, params);
      } else {
         root.addView(separatorView, params);
      }

      return separatorView;
   }

   /**
    * A divider indented past the icon column, used between rows of one form.
    */
   public final void addSeparator(RTMLinearLayout root) {
      addDivider(root,false, -1);
   }

   /**
    * True only when the star picker exists and its current item's id is "true". Without a star row
    * it is always false.
    */
   public final boolean isStarred() {
      if (starField != null) {
         final ItemBase item = starField.getCurrentValue();
         if (item != null) return item.getId().equals("true");
      }
      return false;
   }

   /**
    * Builds a horizontal row: a 56x56 scaled icon cell, then a vertical container with weight 1
    * that takes the remaining width. The inner container is returned for callers to fill with
    * fields. A pos of 0 or more inserts the row at that child index of root, and a negative pos
    * appends it.
    */
   public final FieldContainer addIconRow(RTMViewGroup root, int iconRes, int pos) {
      FieldContainer iconRow = new FieldContainer(context);
      iconRow.setOrientation(LinearLayout.HORIZONTAL);

      final EditFormIconView iconView = new EditFormIconView(context);
      // These three drawables are drawn without tint, so they keep their own colours.
      iconView.tintEnabled = iconRes != R.drawable.ico_dropbox && iconRes != R.drawable.ico_googledrive && iconRes != R.drawable.ico_edit_priority;

      iconView.setImageResource(iconRes);
      iconView.setPadding(0, 0, 0, 0);
      iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      // iconView and optionsRow are overwritten on every call, so they always point at the most
      // recently added icon row.
      this.iconView = iconView;

      iconRow.addView(iconView, DisplayDimens.scaleIfNotMdpi(56), DisplayDimens.scaleIfNotMdpi(56));

      FieldContainer fields = new FieldContainer(context);
      fields.setOrientation(LinearLayout.VERTICAL);
      iconRow.addView(fields, AppUtils.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f, null, false));

      if (pos >= 0) {
         root.addView(iconRow, pos, AppUtils.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, null, false));
      } else {
         root.addView(iconRow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      }

      this.optionsRow = iconRow;
      return fields;
   }

   /**
    * Adds a full-width picker cell, ROW_HEIGHT tall, driven by the given adapter. The caller picks
    * the initial value with findValue and bindValue.
    */
   public final FormCell addPicker(FieldContainer root, CellListAdapter adapter) {
      final FormCell cell = new FormCell(context, adapter, getOverlayController());
      root.addView(cell, ViewGroup.LayoutParams.MATCH_PARENT, ROW_HEIGHT);
      return cell;
   }

   /**
    * Same as addPicker, but the cell is built around another edit controller instead of an
    * adapter.
    */
   public final FormCell addSubtaskPicker(FieldContainer root, BaseEditController editor) {
      final FormCell cell = new FormCell(context, editor, getOverlayController());
      root.addView(cell, ViewGroup.LayoutParams.MATCH_PARENT, ROW_HEIGHT);
      return cell;
   }

   /**
    * The picker starts on the entry whose key matches sortOrder, so applySortOrder or the subclass
    * must set sortOrder before this runs.
    */
   public final void addSortOrderRow(RTMLinearLayout root) {
      FieldContainer container = addIconRow(root, R.drawable.ico_edit_sortorder, -1);
      sortOrderField = addPicker(container, new SortOrderAdapter(context, sortOrder));
      ItemBase item = sortOrderField.findValue(sortOrder);
      sortOrderField.bindValue(null, item);
      addSeparator(root);
   }

   /**
    * The choice list is looked up by the keys "true" and "false", and the picker starts on the
    * value of starred. loadStarState has to run first for an existing item.
    */
   public final void addStarRow(RTMLinearLayout root) {
      FieldContainer container = addIconRow(root, R.drawable.ic_star_gray, -1);
      starField = addPicker(container, new FavoriteSettingChoices(context));
      ItemBase item = starField.findValue(starred ? "true" : "false");
      starField.bindValue(null, item);

      addSeparator(root);
   }

   @Override
   public void onCreate() {
   }

   @Override
   public final boolean hasOptionsMenu(){
      return readOnly;
   }
}
