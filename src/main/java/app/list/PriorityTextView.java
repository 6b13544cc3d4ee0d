/*
 * A TextView that, after drawing its text, paints a bar of priorityColor over its left edge,
 * gridGap wide and its full measured height. A colour of 0 means no bar. setPriorityColour stores
 * the colour and redraws.
 */
package app.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

import app.qualedex.DisplayDimens;

public final class PriorityTextView extends TextView 
{
	public int 		   priorityColor = 0;
	public final Paint priorityPaint;
        
        public PriorityTextView(Context context) 
        {
        	super(context);
        	priorityPaint = new Paint();
        }

    @Override   
    public final void onDraw(Canvas canvas) 
    {
    	super.onDraw(canvas);
    	
    	if (this.priorityColor != 0)
    	{
    		Paint p = this.priorityPaint;
    		p.setColor(this.priorityColor);
    		// The bar is drawn after super.onDraw, so it sits on top of any text under it.
    		canvas.drawRect(0, 0, DisplayDimens.gridGap, getMeasuredHeight(), p);
    	}
    }
    
    public void setPriorityColour(int newPriority)
    {
    	this.priorityColor = newPriority;
    	invalidate();
    }
    
    }
