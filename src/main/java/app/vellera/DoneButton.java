/*
 * Draws a Done action button itself: a tick icon at iconX/iconY followed by an upper-case label,
 * on a selector background. The constructor fixes the scaled gaps and baseline and sets type 14,
 * onMeasure widens the measured width to fit the label, and onDraw places icon and label using the
 * same gaps. The label and tick are set only when ButtonStyleResolver.ordinal(14) returns 13.
 */
package app.vellera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.widget.ImageView;

import com.zenderex.MobileRTM.R;

import app.style.ButtonStyleResolver;
import app.qualedex.DisplayDimens;

@SuppressLint("ViewConstructor")
public final class DoneButton extends ActionIconButton
{
//********************************************************************************************************************************************************************************************************
	public int iconX = 0;
	public int iconY = 0;
	public String text = null;
	public final TextPaint paint;
	public final int leftGap;
	public final int rightGap;
	public final int rightTrim;
	public final int baseline;

//********************************************************************************************************************************************************************************************************
	public DoneButton(final Context ctxt)
	{
		super(ctxt);

		this.paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		this.leftGap = DisplayDimens.scaleIfNotMdpi(14);
		this.rightGap = DisplayDimens.scaleIfNotMdpi(12);
		this.rightTrim = DisplayDimens.scaleIfNotMdpi(8);
		this.baseline = DisplayDimens.scaleIfNotMdpi(28);
		paint.setTextSize(DisplayDimens.scaleIfNotMdpi(12));
		paint.setColor(0xffffffff);
		paint.setTextAlign(Paint.Align.LEFT);

		// Type 14 is what ActionBar.setMode checks to put a divider after this button.
		type = 14;
		int imgResId = 0;
		// Tick icon with a "done" label
		if (ButtonStyleResolver.ordinal(14) == 13)
		{
			String done = ctxt.getString(R.string.GENERAL_DONE);
			text = done.toUpperCase();
			iconX = leftGap;
			iconY = DisplayDimens.scaleIfNotMdpi(14);
			imgResId = R.drawable.ic_done_tick_white;
		}
		
		if (imgResId != 0)
		{
			this.setImageResource(imgResId);
		}
		else
		{
			this.setImageDrawable(null);
		}
		this.setScaleType(ImageView.ScaleType.CENTER);
		this.setPadding(0, 0, 0, 0);

		this.setBackgroundResource(R.drawable.btn_cb_selector);
	}
	
//********************************************************************************************************************************************************************************************************
	@Override
	public final void onDraw(final Canvas canvas)
	{
		Drawable d = this.getDrawable();
		final int w = d.getIntrinsicWidth();
		final int h = d.getIntrinsicHeight();

		// Shrink the offsets when the icon does not fit the canvas height
		final int iconY = (this.iconY + h > canvas.getHeight() ? (int)(this.iconY * 0.55f) : this.iconY);
		// The baseline shrinks on the same test, read from the field iconY: with iconY 14, icon
		// height 24 and a 32-pixel canvas, 38 > 32, so the icon drops to offset 7 and a baseline
		// of 28 becomes 21.
		final int baseline = (this.iconY + h > canvas.getHeight() ?  (int)(this.baseline * 0.75f) : this.baseline);

		d.setBounds(this.iconX, iconY, this.iconX + w, iconY + h);
		d.draw(canvas);

		// Draw button text
		if (this.isEnabled())
		{
			this.paint.setColor(0xffffffff);
		}
		else
		{
			// A disabled button keeps its icon but draws the label in translucent white.
			this.paint.setColor(0x77ffffff);
		}

		// The icon spans leftGap to leftGap + w, so the label starts rightGap pixels past its
		// right edge.
		canvas.drawText(this.text, w + this.leftGap + this.rightGap, baseline, this.paint);
	}

//********************************************************************************************************************************************************************************************************
	@Override
	public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		// The superclass measures the icon; the width then grows by the label width and both gaps,
		// less rightTrim, while the height stays as measured. A 48-pixel width with a 30-pixel
		// label, gaps 14 and 12 and trim 8 gives 96.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int w = this.getMeasuredWidth();
		final int h = this.getMeasuredHeight();

		// added extra width to pad out
		this.setMeasuredDimension(w + (int)(this.paint.measureText(this.text)) + this.leftGap + this.rightGap - rightTrim, h);
	}
}
