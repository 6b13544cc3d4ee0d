/*
 * Image button for one smart add symbol that draws its own icon. The icon is centred in the clip
 * bounds, shifted horizontally, and recoloured according to disabled, pressed or normal state.
 * Theme colours are read in updateTint and cached, so updateTint must run again to pick up new
 * colours.
 */
package app.vellera;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.widget.ImageButton;

import com.zenderex.MobileRTM.R;

import app.rtm.ThemeColor;
import app.qualedex.DisplayDimens;
import app.theme2.ThemeManager;

/*
 * Button in symbol view
 */

public final class SymbolButton extends ImageButton {

	/**
	 * The text this button stands for, kept for whoever handles the click.
	 */
	public String symbol = null;

	/**
	 * Toggled by the owning bar, which invalidates the button after each change.
	 */
	public boolean highlighted = false;

	/**
	 * Horizontal shift in pixels added to the icon's left edge; zero for the priority symbol.
	 */
	public int xOffset = 0;
	public final Rect bounds = new Rect();
	public int tint = 0;

	public SymbolButton(Context context, int id, int imageId, String symbol) {
		super(context);

		// setup frame
		setBackgroundResource(R.drawable.btn_qualedex_button);
		setClickable(true);
		setFocusable(true);

		// set symbol
		this.symbol = symbol;
		setImageResource(imageId);

		// create paint
		TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		paint.setColor(0xff8a9aa6);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(DisplayDimens.scaleDpFloat(14));
		paint.setFakeBoldText(true);

		// shift the center a little
		xOffset = DisplayDimens.gridColumnScale;

		if (id == R.id.symbol_prio) {
			xOffset = 0;
		}

		if (!DisplayDimens.isNotMdpi) {
			int x = Math.round(0f);
			int y = Math.round(0f);
		}

		// set colors
		updateTint();
	}

	/**
	 * Pressed while enabled uses the selection fill; every other state matches the empty set and
	 * gets the outline colour. States are matched in order, so the empty set must stay last.
	 */
	private ColorStateList getBackgroundColorStateList() {
		int[][] states = new int[][]{
			new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, new int[]{}};

		int[] colors = new int[]{
			ThemeManager.colorFor(ThemeColor.qualeDexIconFillSelection), ThemeManager.colorFor(ThemeColor.qualeDexIconOutline),
		};

		return new ColorStateList(states, colors);
	}

	public final void updateTint() {
		tint = ThemeManager.colorFor(ThemeColor.qualeDexIconTint);

		// Background tint lists exist only from API 21; older versions keep the background's own
		// colours.
		if (DisplayDimens.sdkVersion >= 21) {
			setBackgroundTintList(getBackgroundColorStateList());
		}
	}

	@Override
	public final void onDraw(Canvas canvas) {

		// first get our target rectangle
		Rect contentRect = bounds;
		// Fills the reused rect, so drawing allocates nothing; right and bottom then serve as
		// width and height, which assumes the clip starts at 0,0.
		canvas.getClipBounds(contentRect);

		float w = contentRect.right;
		float h = contentRect.bottom;

		// A zero-size clip skips drawing.
		if (w != 0f && h != 0f) {
			canvas.save();

			// get image drawable & bounds
			Drawable npde = getDrawable();
			// getDrawable must not be null; the constructor's setImageResource provides it.
			float dw = npde.getIntrinsicWidth();
			float dh = npde.getIntrinsicHeight();
			// Example: a 48x48 clip and a 24x24 icon give 47/2 - 12 = 11.5, truncated to 11 on
			// each axis before the shift.
			int dw2 = (int) ((w - 1) / 2f - dw / 2f);
			int dh2 = (int) ((h - 1) / 2f - dh / 2f);

			// shift centre if needed
			dw2 += this.xOffset;

			// Disabled takes precedence over pressed; SRC_IN paints every opaque pixel of the icon
			// in the one filter colour.
			if (!isEnabled()) {
				npde.setColorFilter(ThemeManager.colorFor(ThemeColor.qualeDexIconDisabledTint), PorterDuff.Mode.SRC_IN);
			}
			else if (isPressed()) {
				npde.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
			}
			else {
				npde.setColorFilter(this.tint, PorterDuff.Mode.SRC_IN);
			}
			npde.setBounds(dw2, dh2, (int) (dw2 + dw), (int) (dh2 + dh));
			npde.draw(canvas);

			canvas.restore();
		}
	}

}
