/*
 * A RecyclerView adapter that shows ItemBase rows in EditCellView cells, with its behaviour
 * switched by an integer mode fixed at construction. onBindViewHolder casts to ItemHolder and
 * passes to bindCellView. That method resets the reused cell, resolves the item (an optional
 * header takes position 0), fills the text and selection tick, then sets colours and listeners
 * according to isItemEnabled. Subclasses fill baseItems in loadItems and override the hook
 * methods, which here return null, zero or false. Setting filteredItems switches getItems and
 * getItemCount over to that list.
 */
package app.list;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObservable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenderex.MobileRTM.Controllers.Overlays.RTMSingleChoiceOverlay;
import com.zenderex.MobileRTM.RTMApplication;

import app.datasource.ListsSection;
import app.datasource.SidebarAdapter;
import app.listdrag.BaseListAdapter;
import app.listdrag.ItemHolder;
import app.model.Contact;
import app.model.ItemBase;
import app.model.Place;
import app.model.TaskList;
import app.model.TitledRow;
import app.rtm.ThemeColor;
import app.qualedex.DisplayDimens;
import app.theme2.ThemeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

// CELL LIST ADAPTER

public class CellListAdapter extends BaseListAdapter 
{
    /**
     * The minimum row height when mode is neither 1 nor 2: 45 passed through
     * DisplayDimens.scaleIfNotMdpi.
     */
    public static final int DEFAULT_ROW_HEIGHT = DisplayDimens.scaleIfNotMdpi(45);

    public final RTMApplication   app;
    public final Context          context;
    public       ArrayList<ItemBase> baseItems;
    /**
     * Mode values read in this class: 1 and 2 choose the row height, 2 and 4 show the selection
     * tick, and 3 shows defaultIcon tinted.
     */
    public final  int                         mode;
    /**
     * When non-null, this list replaces baseItems as the source for getItems and getItemCount.
     */
    public       ArrayList           filteredItems;
    	         
    public int      titleResId;
    public int      iconTint;
    /**
     * getItemViewType returns this for every position, so the adapter has one view type.
     */
    public final int                      viewType = 2;

    public BitmapDrawable   defaultIcon = null;

    /**
     * When non-null, the header is served at position 0 and every baseItems index is shifted up by
     * one in resolveItem.
     */
    public TitledRow        headerItem = null;
    /**
     * Matched against rows by id in isSelectedItem; null means nothing is selected.
     */
    public ItemBase selectedItem = null;
      
    public CellListAdapter(Context context1,int mode1)
    {
       mode         = mode1;
       app          = RTMApplication.instance;
       context      = context1;
       new DataSetObservable();
       
       // baseItems starts empty, so getItemCount is 0 (or 1 with a header) until loadItems fills
       // it.
       baseItems    = new ArrayList();
       filteredItems = null;
       titleResId    = 0;
     }

 public void bindViewHolder(ItemHolder holder, int position)
  {
	 // The cast holds as long as onCreateViewHolder builds every cell through createCellView.
	 EditCellView cell = (EditCellView)holder.itemView;
	 bindCellView(cell, position);
  }
  
  @Override
  public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
	 Context context = parent.getContext();
	 EditCellView cell;
	 int minHeight;
	 
	 // Mode 1 gives a minimum height of scaled 54, mode 2 the overlay's ITEM_HEIGHT, and any other
	 // mode DEFAULT_ROW_HEIGHT.
	 if (mode == 1) {
		 minHeight = DisplayDimens.scaleIfNotMdpi(54);
	 }
	 else if (mode == 2) {
		 minHeight = RTMSingleChoiceOverlay.ITEM_HEIGHT;
	 }
	 else  {
		 minHeight = DEFAULT_ROW_HEIGHT;
	 }
	 
		cell = createCellView(context);
		// The width fills the parent and the height wraps content; the minimum height below keeps
		// short rows at the mode's height.
		cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));     
		cell.setMinimumHeight(minHeight);
		// These listeners come from BaseListAdapter; bindCellView sets them again on each bind
		// because disabled rows clear them.
		cell.setOnClickListener(changeListener);
		cell.setOnLongClickListener(longClickListener);
		// topOffset is used here as a background resource id.
		cell.setBackgroundResource(topOffset);
	ItemHolder holder = new ItemHolder(cell);
	return holder;
	}
	
  /**
   * A null item leaves the cell exactly as bindCellView reset it: blank selection, no tick.
   */
  public void bindCellContent(EditCellView cell,ItemBase p_item)
  {
	
	  if (p_item != null) 
	  {
		cell.setPrimaryText(p_item.getTitle());
		cell.setDetailText(p_item.getSubtitle());
		
		// Only modes 2 and 4 mark the row matching selectedItem with the tick and the selected
		// text colour.
		if (mode == 2 || mode == 4) {
			cell.setShowSelected(isSelectedItem(p_item));
		}
	 }
  }
     
 public  void bindCellView(EditCellView cell,int position)
  {
    // The item is resolved with the header offset, so position 0 is headerItem when one is set.
    ItemBase skeletal = resolveItem(position, true);
       
    // The priority bar, tick and icon are cleared first because RecyclerView reuses cells, and an
    // earlier bind may have set them.
    cell.setPriorityColor(0);
    cell.setShowSelected(false);
       
    cell.setIconDrawable(null);
       
    // Only mode 3 shows defaultIcon; in other modes the icon stays hidden after the reset above.
    if (mode == 3) 
    { 
      if (defaultIcon != null) {
    	cell.setIconDrawableTinted(defaultIcon,ThemeManager.colorFor(ThemeColor.qualeDexCellIconTint));
      }
    }

	cell.setAvatarContact(getAvatarContact(position));
	cell.setDetailButtonIconDrawable(getDetailIcon(position));
    bindCellContent(cell,skeletal);

	boolean disabled_cell = !isItemEnabled(position);
               
	cell.setClickable(!disabled_cell); 
               
	// A disabled row loses its listeners and its touch background so taps do nothing; the else
	// branch restores both when the cell is later bound to an enabled row.
	if (disabled_cell) {
		cell.primaryTextView.setTextColor(ThemeManager.colorFor(ThemeColor.editCellDisabledTextColor));
		cell.setOnClickListener(null);
		cell.setOnLongClickListener(null);
		cell.setBackground(null);
		cell.setBackgroundColor(ThemeManager.colorFor(ThemeColor.editFormCellBackground));
	}
	else 
	{
		int selectedColor = ThemeManager.colorFor(ThemeColor.editCellSelectedItemColor);
		int textColor   = ThemeManager.colorFor(ThemeColor.editCellTextColor);
		// This relies on setShowSelected in bindCellContent having already set the tick's
		// visibility, so the order of the calls matters.
		textColor = ( cell.selectedTickView.getVisibility() == View.VISIBLE ) ? selectedColor : textColor;
		cell.primaryTextView.setTextColor(textColor);
		cell.setOnClickListener(changeListener);
		cell.setOnLongClickListener(longClickListener);
		cell.detailTextView.setTextColor(ThemeManager.colorFor(ThemeColor.editCellValueColor));
		cell.setBackground(null);
		cell.setBackgroundResource(topOffset);
	}
  }

 public void setSelectedItem(ItemBase p_item) {
	  selectedItem = p_item;
  }

 /**
  * A hook with no action here; ListPickerAdapter reloads its items in it.
  */
 public   void onItemSelected(ItemBase found_item) {
	 
 }

 // Subclasses (re)fill baseItems here.
 public void loadItems() {
 }
     
 /**
  * Hooks that return null here; ListPickerAdapter overrides them to return the list id and title.
  */
 public String getSortKey(int index){
	 return null;
 }
 public String getLabel(int index){
	 return null;
 }

 public int getTitleResId(){
	 return titleResId;
 }
    
 public Drawable getDetailIcon(int position)
    {
       return null;
    }
      
 /**
  * getItem uses the same header-aware mapping as binding, so position 0 can return headerItem.
  */
 public ItemBase getItem(int index) {
	 return resolveItem(index, false);
 }
 
 // The header row, when set, takes position 0.
 public ItemBase resolveItem(int p_index,boolean positionMode)
  {
  	if (headerItem != null) {
  		// Example: with a header, position 3 returns getItems().get(2). positionMode is not read.
  		// An index outside the list throws from ArrayList.get.
  		return (p_index == 0) ? headerItem : (ItemBase) getItems().get(p_index-1); 
  	}
  	else {
  		return (ItemBase) getItems().get(p_index);
  	}
  }
    
// Items or Filtered Items
 public final ArrayList getItems()
  {
     return (filteredItems != null) ? filteredItems : baseItems;
  }

 @Override
 public final void finalize()
  {
     baseItems     = null;  
  }
    
 /**
  * A factory that subclasses may override; the result must be an EditCellView because
  * bindViewHolder casts itemView to it.
  */
 public   EditCellView createCellView(Context context)
  {
     return  new EditCellView(context);
  }

 public int getItemCount() {
  // With filteredItems set, only its size is counted and no header slot is added; otherwise 5
  // items plus a header give 6.
  if (filteredItems != null)
    {
    	return filteredItems.size();
    }
    else {
    	return baseItems.size() + ((headerItem != null) ? 1 : 0);
    }
 }

   @Override
   public final long getItemId(int position) {
 	  // Ids are plain positions, so a row's id changes whenever rows shift.
 	  return position;
    }
    
   @Override
   public int getItemViewType(int position) {
      return viewType;
    }
   
  /**
   * Null-id rows and "NONEID" rows count as selected when there is no selection or the selection
   * has a null id; otherwise ids are compared with equals. Example: row "a" with selection "a"
   * gives true, and row "a" with no selection gives false.
   */
  public boolean isSelectedItem(ItemBase p_item)
    {
       boolean selected = false;
       
       if (p_item.getId() == null && this.selectedItem == null) {
           return true;
       }
       
       if (p_item.getId() != null  && p_item.getId().equals("NONEID")) {
       	if (this.selectedItem == null || this.selectedItem.getId() == null) {
       		return true;
       	}
       }
       
       if (p_item.getId() == null) {
         if (this.selectedItem != null) {
        	  if (this.selectedItem.getId() == null) {
        	       return true;
        	  }
         }
       }
              
       // Past this point a row whose id is null and a non-null selection id compare as unequal.
       if (this.selectedItem == null || this.selectedItem.getId() == null) {
         return selected;
       }
       
       String itemId = p_item.getId();
       selected = this.selectedItem.getId().equals(itemId);
       

       return selected;
     }
    
    public HashMap getNewItemInfo() {
 	   return null;
    }

    public int getHeaderCount() {
 	   return 0;
    }
    
// For Avatars
 public Contact getAvatarContact(int p_index)
  {
    	return null;
  }
       
     @Override
     public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         bindViewHolder((ItemHolder)holder, position);
     }

   public HashMap getSelectionFromIntent(Intent data) {
 	  return null;
    }
    
    public HashMap getSelectionForPosition(int p_index) {
 	   return null;
     }
    
    public HashMap transformState(HashMap p_state) {
 	   return null;
     }
    
    public Intent createEditIntent() {
 	   return null;
     }
    
    public ItemBase getItemFromIntent(Intent p_intent) {
 	   return null;
     }
    
    public Bundle getCellExtras(int index) {
 		return null;
 	}
    
 /**
  * A bounds-checked lookup with no header offset that returns null instead of throwing; for
  * example, with 3 items, index 3 gives null.
  */
 public Object getItemAt(int p_index)
 {
    ArrayList items = this.getItems();
    int count      = items.size();
       
    return (count > 0 && p_index >= 0 && p_index < count) ? items.get(p_index) : null;
 }
    
    public  String getItemTitle(ItemBase item) {
        return (item != null) ? item.getTitle() : null;
     }
  
 /**
  * TaskList and Place are mapped to a Contact through their lookup helpers, a Contact is returned
  * as it is unless its id is "NONEID", and any other type gives null.
  */
 public final Contact toContact(ItemBase p_item)
  {
     if (p_item instanceof TaskList) {
    	 return ListsSection.findSubstituteList((TaskList)p_item,this.app);
     }
     if (p_item instanceof Place) {
       return SidebarAdapter.findContactFor((Place) p_item,this.app);
     }
     	
     if (p_item instanceof Contact) {
    	 Contact contact = (Contact) p_item;
    	 return contact.id.equals("NONEID") ? null : contact;
     }

    return null;
 }
    
 /**
  * A linear search of baseItems only, ignoring filteredItems and the header; with duplicate ids,
  * the first match wins.
  */
 public ItemBase findItemById(String itemId)
  {
	if (itemId == null) 
      return null;
       
    Iterator i = baseItems.iterator();
       
    while(i.hasNext())
    {
        	ItemBase item   = (ItemBase) i.next();
         	if (itemId.equals(item.getId())) {
        	   return item;
        	}
       }
       
       return null;
  }
      
    public boolean isCreateEnabled() {
		return false;
	}

    // The header row is disabled while its subtitle is empty.
    public boolean isItemEnabled(int p_index)
     {
       boolean enabled         = true;
       String subTitle;
       ItemBase skeletonItem    = this.getItem(p_index);
				
       // This is an identity test, so it is true only when getItem returned the header object
       // itself, which happens at position 0.
       if ( this.headerItem == skeletonItem  )
       {
          subTitle = this.headerItem.subtitle;
          enabled      = !subTitle.equals("");
       }
           
       return enabled;
     }   
			 
 }
