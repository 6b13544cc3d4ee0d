/*
 * An ImageView that, whenever filterColor is non-zero, reapplies it as an SRC_IN colour filter
 * just before each draw, so the stored tint is in force on every draw.
 */
package app.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.widget.ImageView;

public final class TintedImageView extends ImageView {
	   public   int              filterColor = 0;

        public TintedImageView(Context context) 
        {
        	super(context);
        }
        
        @Override
		public final void draw(Canvas canvas) {
        	if (filterColor != 0) { 
        		this.setColorFilter(filterColor, PorterDuff.Mode.SRC_IN);
        	}
        	super.draw(canvas);
        }

    }
