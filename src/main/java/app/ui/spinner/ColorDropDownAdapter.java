package app.ui.spinner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.zenderex.MobileRTM.R;

/*
* Drop-down adapter that colors the label of each of the first four rows
* and checks the selected row.
*/
public final class ColorDropDownAdapter
    extends ItemArrayAdapter
{
    public ColorDropDownAdapter(Context ctx)
    {
        super(ctx);
    }

    @Override
    public final View getDropDownView(int position, View dv, ViewGroup parent)
    {
        View v = super.getDropDownView(position, dv, parent);
        // The cast throws ClassCastException if the row's text1 is not a CheckedTextView.
        CheckedTextView tx = (CheckedTextView)v.findViewById(android.R.id.text1);
		View labView = v.findViewById(R.id.rtm_label);

		if (labView != null)
		{
			// Rows from 4 on are not colored here, so a reused view keeps its previous background.
			switch (position)
			{
			case 0: // orange
				labView.setBackgroundColor(0xFFF65500);
				break;
				
			case 1: // dark blue
				labView.setBackgroundColor(0xFF0060BF);
				break;
				
			case 2: // light blue
				labView.setBackgroundColor(0xFF359AFF);
				break;
				
			case 3: // gray
				labView.setBackgroundColor(0xFFB7B7B7);
				break;
			}
		}
		
        if (tx != null)
        {
			// The checked state is set both ways because views are reused; a selectedPosition of
			// -1 leaves every row unchecked.
			if (selectedPosition == position) tx.setChecked(true);
			else tx.setChecked(false);
       }
        return v;
    }
}
