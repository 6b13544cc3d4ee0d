/*
 * Draws a clickable circle with a unit label centred inside it. The integer type picks the
 * singular and plural strings from resources, and the label starts as the singular one. When the
 * view is selected or pressed, draw() fills the circle and uses bold text in selectedTextColor.
 * Otherwise it strokes a thin outline and uses textColor. setPressed() forces a redraw, so the
 * pressed look appears as soon as the state changes.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.View;

import app.qualedex.DisplayDimens;

import com.zenderex.MobileRTM.R;

public final class IntervalCircleView extends View
{	
	public TextPaint paint = null;
	public final int type;
	public final String singularLabel, pluralLabel;
	public String label;
	
	public int strokeColor = 0xFFC2DCF3;
	public int textColor = 0xFF535353;
	public int selectedTextColor = 0xFF535353;
	
	public IntervalCircleView(Context context, int typeID)
	{
		super(context);
		this.setClickable(true);
		paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xFF8A9AA6);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(DisplayDimens.scaleIfNotMdpi(11));
		this.type = typeID;
		this.singularLabel = context.getString(getSingularResId(type));
		// Types 1 to 6 each map to a plural string. Any other type gives 0, which is not a valid
		// resource id for getString().
		final int pluralResId = (type == 3 ? R.string.INTERFACE_REMINDER_DAYS : (type == 4 ? R.string.INTERFACE_REMINDER_WEEKS : (type == 5 ? R.string.INTERFACE_DURATION_MONTHS : (type == 6 ? R.string.INTERFACE_DURATION_YEARS : (type == 1 ? R.string.LIST_OVERLAY_PICKER_MINS : (type == 2 ? R.string.INTERFACE_TASKS_LIST_DETAILS_ESTIMATE_SHORT_HOURS : 0))))));
		this.pluralLabel = context.getString(pluralResId);
		this.label = singularLabel;
	}
	
	public static int getSingularResId (int type)
	{
		// Uses the same type codes as the plural lookup above. Being static, it lets callers
		// resolve the singular string without a view.
		return (type == 3 ? R.string.FORMAT_INTERVAL_DAY_SINGLE : (type == 4 ? R.string.FORMAT_INTERVAL_WEEK_SINGLE : (type == 5 ? R.string.FORMAT_INTERVAL_MONTH_SINGLE : (type == 6 ? R.string.FORMAT_INTERVAL_YEAR_SINGLE : (type == 1 ? R.string.LIST_OVERLAY_PICKER_MIN : (type == 2 ? R.string.LIST_OVERLAY_PICKER_HR : 0))))));
	}
	
	@Override public final void draw(Canvas canvas)
	{
		super.draw(canvas);
		final float dim_width = this.getMeasuredWidth();
		final float dim_height = this.getMeasuredHeight();
		final float center_x = dim_width / 2, center_y = dim_height / 2;
		final Paint paint	= this.paint;
		
		// The width is saved here and restored before the text is drawn, so the 2-pixel outline
		// stroke does not carry over into the text.
		final float strokeWidth = paint.getStrokeWidth();
		paint.setColor(strokeColor);
		
		// Half the height, shrunk by 2 when outlined so the stroke stays inside the view. For
		// example, a height of 40 gives a radius of 18.
		float circleRadius = center_y;
		if (isSelected() || isPressed())
		{
			paint.setStyle(Paint.Style.FILL);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
		}
		else
		{
			paint.setStyle(Paint.Style.STROKE);
			paint.setTypeface(Typeface.DEFAULT);
			paint.setStrokeWidth(2);
			circleRadius -= 2;
		}
		
		canvas.drawCircle(center_x, center_y, circleRadius, paint);
		
		// The text is measured after the typeface is set, so a bold label is centred by its bold
		// width.
		final float textWidth = paint.measureText(label);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		if (isSelected() || isPressed())
		{
			paint.setColor(this.selectedTextColor);
		}
		else
		{
			paint.setColor(this.textColor);
		}
		
		// The baseline sits dp4 below the centre to lower the text toward the vertical middle.
		canvas.drawText(label, center_x - textWidth / 2, (center_y + DisplayDimens.dp4), paint);
	}
	
	@Override public final void setPressed(boolean pressed)
	{
		super.setPressed(pressed);
		this.invalidate();
	}
}
