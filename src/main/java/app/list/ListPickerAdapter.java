/*
 * Shows task lists for picking. loadItems takes the app's lists, drops those with a filter, smart
 * lists, position-1 lists and lists that hasMatchingItemOfType(0, ...) reports, then sorts the
 * rest with the RTMApplication.getCache() comparator. The constructor decodes the shared tag
 * bitmap once, chooses the title by mode, then loads. Setting hideList makes both the item count
 * and the header count zero. Selections travel through intents and HashMaps keyed "sID".
 */
package app.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import app.datasource.ListsSection;
import app.model.Contact;
import app.model.ItemBase;
import app.model.TaskList;
import app.qualedex.AppUtils;
import app.ui.ListEditController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class ListPickerAdapter extends CellListAdapter
{
    public  boolean hideList = false;
    /**
     * Static and decoded on the first construction, then shared by every instance.
     */
    public static Bitmap listTagBitmap;

    
    public ListPickerAdapter(Context context1,int mode1)
    {  
    	super(context1,mode1);
      
        if (listTagBitmap == null) {
        	listTagBitmap = BitmapFactory.decodeResource(context1.getResources(), R.drawable.ic_qualedex_listtag);
        }
        
        // Each adapter wraps the shared bitmap in its own drawable, which mode 3 shows tinted.
        defaultIcon   = new BitmapDrawable(context1.getResources(),listTagBitmap);
        iconTint      = AppUtils.codeThree;

    // Modes 2 and 3 use the general list title; every other mode uses the move-to title.
    if   (mode1 == 3 || mode1 == 2 ) {
        	 titleResId = R.string.GENERAL_LIST;
    }
    else {
    	titleResId = R.string.LIST_OVERLAY_MOVE_TO;
    }
    loadItems(); 
    }

    @Override
    final public String getSortKey(int index){
        // This cast assumes every resolved item, header included, is a TaskList.
        TaskList list = (TaskList) this.resolveItem(index,false);
        return list.id;
    }
     
    @Override
    final public String getLabel(int index){
        TaskList list = (TaskList) this.resolveItem(index,false);
        return list.getTitle();
    }

    @Override
    final public void onItemSelected(ItemBase found_item) {
        loadItems();
    }

    @Override
    public void loadItems()
    {
        RTMApplication app = this.app;
        ArrayList sorterCopy = app.getTasks();
           
        // The loop walks backwards so that removing index ii does not shift elements that have not
        // been visited yet.
        int ii = sorterCopy.size() - 1;
        for (; ii >= 0; ii--) {
        		TaskList candList = (TaskList) sorterCopy.get(ii);
        		if  (candList.filter != null ||
    				  candList.isSmart() ||
    				  candList.position  == 1  ||
                      app.hasMatchingItemOfType(0,candList)
                    ) {
                      sorterCopy.remove(ii);
        		}
        	}
        	     
        Collections.sort(sorterCopy,RTMApplication.getCache());
        
        // The list is cleared before refilling, so repeated calls, such as from onItemSelected, do
        // not add duplicates.
        baseItems.clear();
        final Iterator i = sorterCopy.iterator();
        while(i.hasNext()) { baseItems.add((TaskList) i.next()); }
    }

    // Override the getitemcount bound method.
    
  @Override
  final public int getItemCount()
   {
     return   (hideList) ? 0 : super.getItemCount();
   }
  
    @Override
    public HashMap getNewItemInfo() {
 	   // Describes the create-new-list row with the keys iconName, iconResource and title.
 	   HashMap  itemInfo = new HashMap (4);
        itemInfo.put("iconName",     "ic_add_element");
        itemInfo.put("iconResource", Integer.valueOf(R.drawable.ico_add_element));
        itemInfo.put("title",         context.getString(R.string.LIST_OVERLAY_CREATE_NEW_LIST));
        return itemInfo;
    }
 
    @Override
    public int getHeaderCount() {
        return hideList ? 0 : 1;
    }

// For Avatars
 @Override
 final public Contact getAvatarContact(int p_index)
  {
    	TaskList item = (TaskList) this.resolveItem(p_index, false);
    	// The avatar comes from the substitute contact that ListsSection finds for the list.
    	return  ListsSection.findSubstituteList(item , app);
  }

 @Override
 final public HashMap getSelectionFromIntent(Intent data)
{
	   // Only the "sID" string extra is carried over; a null intent gives null.
	   if ( data != null ) {
	       HashMap  itemInfo = new HashMap ();
	       String   itemID   = data.getStringExtra("sID");
	       itemInfo.put("sID", itemID);
	       return itemInfo;
	   }
	   return  null;
	    
 }
    
 @Override
 final public HashMap getSelectionForPosition(int p_index)
      {
    	   ItemBase item = this.resolveItem(p_index, false);
        	   
    	   // Rows without an id give null, so they produce no selection.
    	   if (item != null && item.getId() != null) { 
    		   HashMap  itemInfo = new HashMap ();
                itemInfo.put("sID", item.getId());      	 
                return itemInfo;
    	   }
    	   
			return null;
     }
       
     @Override
     public Intent createEditIntent() {
  	   Intent intent = new Intent(context ,RTMEditControllerActivity.class);
  	   // The edit activity is told which controller class to open and is given a bundle with
  	   // finishResult set to true.
  	   intent.putExtra("initClass", ListEditController.class);
  	   intent.putExtra("initBundle",AppUtils.makeBundle("finishResult",Boolean.TRUE));
  	   return intent;
      }
 
     @Override
     public final ItemBase getItemFromIntent(Intent p_intent) {
 	   if ( p_intent != null ) {
 	      String   itemID   = p_intent.getStringExtra("sID");
 	      // The "sID" extra is looked up in app.listCacheA.
 	      return  (ItemBase) app.listCacheA.get(itemID);
 	   }
 	   return  null;
      }
     
     @Override
     public final boolean isCreateEnabled() {
 		return true;
 	}
     
 }
