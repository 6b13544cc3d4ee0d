/*
 * An icon button that paints a red text badge whose lower-left corner sits at the view's centre,
 * whenever badgeText is non-null. It is built as type 16 in compact mode, and then its image is
 * replaced with a notifications icon. onDraw lets the parent draw the icon and paints the badge
 * over it.
 */
package app.vellera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextPaint;

import com.zenderex.MobileRTM.R;

import app.qualedex.DisplayDimens;

public final class BadgeImageView extends ActionIconButton {

	public static final int badgeHeight = DisplayDimens.scaleIfNotMdpi(14);
	/**
	 * badgeOffset and badgeRect are static, so all instances share them, and each draw rewrites
	 * them.
	 */
	public static int badgeOffset = DisplayDimens.scaleIfNotMdpi(5);
	public static final RectF badgeRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
	public String badgeText;
	public final TextPaint textPaint;

	public BadgeImageView(Context context, ActionMode actionMode) {
		super(context, 16, actionMode, true);
		this.badgeText = "99";
		this.textPaint = new TextPaint();
		setImageResource(R.drawable.ic_leftnav_notifications_none);
		// The field ends null, so no badge shows until a caller assigns text.
		this.badgeText = null;
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (this.badgeText != null) {
			TextPaint textPaint = this.textPaint;
			textPaint.setTextSize((float) DisplayDimens.scaleIfNotMdpi(10));
			int textWidth = (int) textPaint.measureText(this.badgeText);
			if (textWidth > 0) {
				badgeOffset = DisplayDimens.scaleIfNotMdpi(5);
				int badgeWidth = badgeOffset + textWidth;
				int left = width / 2;
				int top = height / 2 - badgeHeight;
				// Suppose badgeHeight is 14, the offset is 5 and the text is 6 wide. That gives a
				// width of 11, which is too narrow, so the offset becomes 8 and the width becomes
				// 14.
				if (badgeWidth < badgeHeight) {
					// keep the badge at least as wide as it is tall
					badgeOffset = badgeHeight - textWidth;
					badgeWidth = badgeOffset + textWidth;
				}
				RectF rect = badgeRect;
				rect.left = left;
				rect.top = top;
				rect.right = badgeWidth + left;
				rect.bottom = top + badgeHeight;
				textPaint.setColor(-65536);
				canvas.drawRoundRect(rect, DisplayDimens.scaleDpFloat(2.0f), DisplayDimens.scaleDpFloat(2.0f), textPaint);
				textPaint.setColor(-1);
				// Half the offset becomes left padding, which centres the text in the box. The
				// baseline sits 10 scaled below the box top.
				canvas.drawText(this.badgeText, (float) (badgeOffset / 2 + left), rect.top + DisplayDimens.scaleIfNotMdpi(10), textPaint);
			}
		}
	}
}
