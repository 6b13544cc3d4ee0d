/*
 * Combines a ListPickerAdapter and a TagAdapter in mode 3. The header count has one slot for each
 * child that is present, with the list picker counted only when hideList is false. The item count
 * is the sum of both children's counts.
 */
package app.list;

import com.zenderex.MobileRTM.RTMApplication;

public final class CombinedListAdapter extends CellListAdapter {
	
	public TagAdapter secondAdapter = null;
	public ListPickerAdapter qualeDexAdapter = null;
	
	public CombinedListAdapter (RTMApplication app){
		super(app,3);
	}
	
	@Override
	public final int getHeaderCount(){
		int count = 0;
		if (qualeDexAdapter != null){
			count+=(!qualeDexAdapter.hideList)?1:0;
		}
		if (secondAdapter != null)count++;
		return (count);
	}
	
	@Override
	public final int getItemCount()
	  {
		int count = 0;
		if (qualeDexAdapter != null){
			count+=qualeDexAdapter.getItemCount();
		}
		if (secondAdapter != null)count+=secondAdapter.getItemCount();
	    return (count);
	  }
	}
