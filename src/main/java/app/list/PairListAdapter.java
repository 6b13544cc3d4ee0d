/*
 * An adapter listing Pair entries in DualTextCell rows whose height is fixed at avatarSize. Each
 * pair's second value becomes the primary text and its first value the secondary text; both are
 * cast to String. Text and theme colours are applied on every bind, and there is a single view
 * type, 0.
 */
package app.list;

import android.content.Context;
import android.util.Pair;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.listdrag.BaseListAdapter;
import app.listdrag.ItemHolder;
import app.rtm.ThemeColor;
import app.qualedex.DisplayDimens;
import app.taskcell.DualTextCell;
import app.taskcell.DualTextView;
import app.theme2.ThemeManager;

import java.util.ArrayList;

final public class PairListAdapter extends BaseListAdapter 
{
	public ArrayList items = new ArrayList();
	
	@Override
	public final int getItemViewType(int p_position) {
        return 0;
    }	    
	@Override
    public final int getItemCount() {
    	return items.size();
    }

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder rvh, int position)
	{
		ItemHolder     holder   = (ItemHolder) rvh;
		DualTextCell   dualText = (DualTextCell)holder.itemView;
		Pair  itemPair = (Pair) items.get(position);
		// The pair is read in reverse: second goes to primaryText and first goes to secondaryText.
		String left  = (String) itemPair.second;
		String right = (String) itemPair.first;
		DualTextView textView = dualText.dualTextView;
		textView.primaryText = left;
		textView.secondaryText = right;
		textView.invalidate();
		dualText.setBackground(null);
		// Clearing the background first and then setting the resource from topOffset gives every
		// reused cell the same background.
		dualText.setBackgroundResource(this.topOffset);
		
		DualTextView colourView = dualText.dualTextView;
		colourView.primaryColor = ThemeManager.colorFor(ThemeColor.editCellTextColor);
		colourView.secondaryColor = ThemeManager.colorFor(ThemeColor.editCellSecondaryTextColor);
		colourView.invalidate();
	}
	
	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) 
	{
		Context context = parent.getContext();

		DualTextCell cell = new DualTextCell(context);
		cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayDimens.avatarSize));
		
		// Rows get only the click listener; no long-click listener is attached.
		cell.setOnClickListener(this.changeListener);
 		
		ItemHolder holder = new ItemHolder(cell);
		return holder;
	}
	
}
