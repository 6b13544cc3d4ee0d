/*
 * Adapts ItemBase items for a spinner. The platform ArrayAdapter builds each row, and this class
 * then restyles it with medium text, vertical centering and scaled horizontal padding. indexOfItem
 * and getPosition find items by label equality, not identity. getView disables placeholder rows.
 * Subclasses read selectedPosition to mark the checked drop-down row.
 */
package app.ui.spinner;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import app.model.ItemBase;
import app.model.TitledRow;

import app.qualedex.DisplayDimens;

public class ItemArrayAdapter
    extends ArrayAdapter
{
    public static final int DEFAULT_INDEX = 0;
    // Row layout of the closed spinner.
    public static final int layoutResource = android.R.layout.simple_spinner_item;
    /**
     * Starts at -1, which matches no row position, so no row is checked until the field is
     * changed.
     */
    public int selectedPosition = -1; // selected spinner position

    public ItemArrayAdapter(Context ctx)
    {
        super(ctx, layoutResource, android.R.id.text1);
    }

    public final int indexOfItem(ItemBase item)
    {
        if (item != null)
        {
            // Compares by label, so a different object with an equal label counts as a match. The
            // first match wins; a null item or no match gives -1.
            String label = item.getLabel();
            int n = getCount();
            ItemBase found;
            for (int i = 0; i < n; i++)
            {
                found = (ItemBase)getItem(i);
                if (found.getLabel().equals(label)) return i;
            }
        }
        return -1;
    }

    public ItemArrayAdapter(Context ctx, int resource)
    {
        super(ctx, resource);
    }

    @Override
    public View getDropDownView(int position, View dv, ViewGroup parent)
    {
        View v = super.getDropDownView(position, dv, parent);
        View t1 = v.findViewById(android.R.id.text1);
        // Only a CheckedTextView text1 is restyled; any other row view is returned unchanged.
        CheckedTextView tx = t1 instanceof CheckedTextView ? (CheckedTextView)t1 : null;
        Context ctx = parent.getContext();

        if (tx != null)
        {
            tx.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
            tx.setGravity(Gravity.CENTER_VERTICAL);
            // Six units pass through DisplayDimens.scaleIfNotMdpi and go on the left and right
            // only; top and bottom stay 0.
            int padding = DisplayDimens.scaleIfNotMdpi(6);
            tx.setPadding(padding, 0, padding, 0);
       }
        return v;
    }

    @Override
    public int getPosition(Object val) { return indexOfItem((ItemBase)val); }

    @Override
    public View getView(int position, View dv, ViewGroup parent)
    {
        View v = super.getView(position, dv, parent);
        ItemBase item = (ItemBase)getItem(position);
        if (v != null && v instanceof TextView)
        {
            TextView tx = (TextView)v;
            Context ctx = parent.getContext();
            tx.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
            tx.setGravity(Gravity.CENTER_VERTICAL);
            int padding = DisplayDimens.scaleIfNotMdpi(6);
            tx.setPadding(padding, 0, padding, 0);
            if (item != null)
            {
                if (item instanceof TitledRow)
                {
                    TitledRow row = (TitledRow)item;
                    // An undated TitledRow is disabled when its label is null, NONEID or PN, and
                    // the early return skips setEnabled(true). A dated row is always enabled,
                    // whatever its label.
                    if (row.date == null)
                    {
                        String label = row.label;
                        if (label == null || label.equals("NONEID") || label.equals("PN"))
                        {
                            tx.setEnabled(false);
                            return v;
                        }
                    }
                    tx.setEnabled(true);
                }
                else
                {
                    // placeholder items without a real label are disabled
                    if (item.getLabel() == null || item.getLabel().equals("NONEID"))
                        tx.setEnabled(false);
                    else tx.setEnabled(true);
                }
            }
        }
        return v;
    }
}
