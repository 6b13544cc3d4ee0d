/*
 * Builds rows for both the closed spinner and its drop-down with one method, createItemView; the
 * two differ only in the platform layout they inflate. Styling is applied only when a view is
 * first inflated, and only the text is reset for each position. getPosition matches items by label
 * through indexOfItem.
 */
package app.ui.spinner;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.model.ItemBase;

/**
 * Spinner adapter that inflates small, right-aligned item views showing each item's title.
 */
public final class InflatingSpinnerAdapter
    extends ItemArrayAdapter
{
	public final LayoutInflater inflater;
	
	public InflatingSpinnerAdapter(Context ctx)
	{
		// Resource 0 is passed because createItemView inflates its own layout and never uses the
		// superclass's.
		super(ctx, 0);
		inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
    
    public final TextView createItemView(ViewGroup parent, View dv, int position, int layoutID)
    {
		// A recycled dv is assumed to be a TextView made earlier by this method, so it keeps that
		// earlier styling.
		TextView tx = (TextView)dv;
		if (dv == null)
		{
			tx = (TextView)inflater.inflate(layoutID, parent, false);
			tx.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			tx.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Small);
			tx.setTextColor(0xFF777777);
			tx.setEllipsize(TextUtils.TruncateAt.MIDDLE);			
		}
		// Every item must be an ItemBase, or this cast throws ClassCastException.
		ItemBase item = (ItemBase)getItem(position);
		tx.setText(item.getTitle());
		return tx;
    }
    
    @Override
    public final View getDropDownView(int position, View dv, ViewGroup parent)
    {		
		return createItemView(parent, dv, position, android.R.layout.simple_spinner_dropdown_item);		
    }
    
    @Override
    public final int getPosition(Object val) { return indexOfItem((ItemBase)val); }

    @Override
    public final View getView(int position, View dv, ViewGroup parent)
    {
		return createItemView(parent, dv, position, android.R.layout.simple_spinner_item);		
    }
}
