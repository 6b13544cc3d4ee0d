/*
 * Draws a span of text as a rounded chip: a background, a prefix character in the tag colour and
 * the rest in the text colour. getSize measures the text, trims it to fit maxWidth and records
 * where to cut; draw then uses that cut with "..." appended. The framework calls getSize before
 * draw, so width and the truncation fields are state shared between the two calls.
 */
package app.vellera;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;

public final class TagSpan extends ReplacementSpan {

	// sizes
	public static final int CORNER_RADIUS = DisplayDimens.scaleIfNotMdpi(4);

	public static final int PADDING_H = DisplayDimens.scaleIfNotMdpi(12);

	// contents
	public final String text;

	public final int tagColor;

	public final int textColor;

	public final int backgroundColor;

	public final int type;

	public final String prefix;

	/**
	 * Upper bound in pixels for the chip; the usable width is this minus dp5.
	 */
	public int maxWidth = 0;

	/**
	 * Special-type chips skip the prefix: getSize leaves out the first character and draw does not
	 * paint it.
	 */
	public final boolean isSpecialType;

	public boolean truncated = false;

	/**
	 * Index in the span's text where drawing cuts off and adds an ellipsis; read only when
	 * truncated is set.
	 */
	public int truncateAt = 0;

	// measured
	public int width = 0;

	public TagSpan(String text, int bgColor, int textColor, int tagColor, int maxWidth, int type, String prefix) {
		this.text = text;
		this.backgroundColor = bgColor;
		this.textColor = textColor;
		this.tagColor = tagColor;
		this.type = type;
		this.isSpecialType = (type == AppUtils.codeFour);
		this.maxWidth = maxWidth;
		this.prefix = prefix;
	}

	@Override
	public final String toString() {
		// Returns the stored text, not the characters the span covers in the editor.
		return this.text;
	}

	@Override
	public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {

		RectF bgRect = new RectF(x, top + DisplayDimens.listIconSize, x + this.width, top + DisplayDimens.elevationSmall);

		paint.setColor(this.backgroundColor);
		canvas.drawRoundRect(bgRect, (float) CORNER_RADIUS, (float) CORNER_RADIUS, paint);

		// Half the horizontal padding goes on the left; getSize adds the full padding to the
		// width.
		float pref_offset = PADDING_H / 2;
		x += pref_offset;
		if (top == 0) // for small fonts, push down a bit
		{
			y -= DisplayDimens.dp2;
		}

		// The span's first character is always taken as the prefix.
		String prefix = "" + text.charAt(start);
		// When truncated, characters from start+1 up to truncateAt are drawn followed by "...";
		// otherwise everything after the prefix is drawn.
		CharSequence t = this.truncated && this.truncateAt > start ? (text.subSequence(start + 1, this.truncateAt) + "...") : text.subSequence(start + 1, end);

		/*
		 * Draw text
		 */

		paint.setTextSize(DisplayDimens.qualeDexBubbleHeight);

		// draw prefix if required
		if (!this.isSpecialType) {
			// The prefix advance is its measured width plus a small gap.
			float toffset = paint.measureText(prefix, 0, 1) + DisplayDimens.gridColumnScale;

			paint.setColor(this.tagColor);
			canvas.drawText(prefix, 0, 1, x, y, paint);
			x += toffset;
		}

		// draw tag text
		paint.setColor(this.textColor);
		canvas.drawText(t, 0, t.length(), x, y, paint);
	}

	@Override
	public final int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		if (this.isSpecialType) {
			// For special types, the first character is left out of the measured width.
			start++;
		}

		// measure tag width
		paint.setTextSize(DisplayDimens.qualeDexBubbleHeight);
		this.width = Math.round(paint.measureText(text, start, end) + PADDING_H);

		// try to fit into a reasonable width
		int maxWidth = this.maxWidth - DisplayDimens.dp5;

		if (this.width > maxWidth) {
			int newEnd = end;

			// Shrinks in steps sized by the overflow: above 200 px by diff/10 - 2 characters,
			// above 100 by 5, above 20 by 2, else by 1, remeasuring each time. Example: width 350
			// against a limit of 100 gives diff 250, so 23 characters go.
			while (this.width > maxWidth) {
				// try adjusting substring length
				int diff = this.width - maxWidth;
				if (diff > 200) {
					newEnd -= (diff / 10) - 2;
				}
				else if (diff > 100) {
					newEnd -= 5;
				}
				else if (diff > 20) {
					newEnd -= 2;
				}
				else {
					newEnd--;
				}

				this.width = Math.round(paint.measureText(text, start, newEnd) + PADDING_H);
			}

			// Three more characters make room for the ellipsis, which is measured with the kept
			// text so the width matches what draw paints.
			if (end != newEnd) {
				newEnd -= 3;

				// rebuild for accuracy
				String newText = text.subSequence(start, newEnd) + "...";
				this.width = Math.round(paint.measureText((CharSequence) newText, 0, newText.length()) + PADDING_H);

				// set flag to truncate when drawing
				this.truncateAt = newEnd;
				this.truncated = true;
			}

		}

		// draw reuses this value for the background's right edge.
		return this.width;
	}

}
