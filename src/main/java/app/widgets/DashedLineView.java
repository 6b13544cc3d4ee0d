/*
 * Abstract base for views that draw dashed lines. It holds one Paint and one Path, static, so
 * every instance and subclass shares them, and a change to either affects all. The static block
 * sets up the paint once, when the class loads.
 */
package app.widgets;

import android.content.Context;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import app.qualedex.DisplayDimens;

public abstract class DashedLineView extends View
{
	public final static Paint dashPaint = new Paint();
	public final static Path dashPath = new Path();
    
    static
    {
    	dashPaint.setStyle(Paint.Style.STROKE);
    	dashPaint.setStrokeWidth(DisplayDimens.gridColumnScale);
    	dashPaint.setColor(0xFFE0E0E0); 


		// first value is line length, second value is space length (repeat)
		int intervalLengthPx = DisplayDimens.gridColumnScale;
		// Dash and gap are equal, each one gridColumnScale, the same as the stroke width. For
		// example, a scale of 2 gives 2px dashes and 2px gaps, starting with a dash at phase 0.
		float[] intervals = new float[] { intervalLengthPx, intervalLengthPx };
		DashPathEffect dashPathEffect= new DashPathEffect(intervals, 0);
		dashPaint.setPathEffect(dashPathEffect);
    }

    public DashedLineView(Context context)
    {
    	super(context);
    }
}
