/*
 * Notification menu button, type 1, that draws a red rounded badge with the unseen count over its
 * icon. setBadgeCount chooses the icon and the badge text. onDraw sizes the badge from the
 * measured text on every draw.
 */
package app.vellera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import app.qualedex.DisplayDimens;

import com.zenderex.MobileRTM.R;

public final class NotificationBadgeButton extends LeftNavButton {
	
	public static final int BADGE_SIZE   = DisplayDimens.scaleIfNotMdpi(14);
	/**
	 * Shared by every instance and overwritten on each draw, like badgeOffset.
	 */
	public static final RectF badgeRect  = new RectF(0, 0, 0, 0);
	public static       int   badgeOffset = DisplayDimens.scaleIfNotMdpi(5);
	
	public String    badgeText  = "99";
	public final TextPaint badgePaint = new TextPaint();
	
	public NotificationBadgeButton(Context context) {
		super(context, 1);
		setBadgeCount(0, false);
	}
	
	/**
	 * Zero shows no badge and picks the icon by isSeen. Any other count shows the filled icon and
	 * text capped at 99, so 150 draws "99".
	 */
	public final void setBadgeCount(int count, boolean isSeen) {
		if (count == 0) {
			if (isSeen) {
				setImageResource(R.drawable.ic_leftnav_notifications);
			}
			else {
				setImageResource(R.drawable.ic_leftnav_notifications_none);
			}
			badgeText = null;
		}
		else {
			setImageResource(R.drawable.ic_leftnav_notifications);
			count = count > 99 ? 99 : count;
			badgeText = String.valueOf(count);
		}
	}
	
	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// get view dimension
		final int w = getWidth();
		final int h = getHeight();
		
		// draw badge template
		if (badgeText != null) {
			final Paint paint = badgePaint;
			paint.setTextSize(DisplayDimens.scaleIfNotMdpi(10));
			// Text width in pixels, truncated to int; zero skips the badge.
			final int textSize = (int)paint.measureText(badgeText);
			
			// don't draw if text hasn't been set up
			if (textSize > 0) {
				badgeOffset = DisplayDimens.scaleIfNotMdpi(5);
				int adjBadgeWidth = badgeOffset + textSize;
				
				// The badge starts at the horizontal centre and sits just above the vertical
				// centre, BADGE_SIZE tall.
				final int left = (w/2);
				final int top = (h/2) - BADGE_SIZE;
				final int bottom = top + BADGE_SIZE;
				
				// Short text is widened to a square. With scaled values 14 and 5 and text 6 wide:
				// 5 + 6 = 11 < 14, so the offset becomes 8, the width 14, and the text starts 4 in
				// from the left.
				if (adjBadgeWidth < BADGE_SIZE) {
					badgeOffset = BADGE_SIZE - textSize;
					adjBadgeWidth = badgeOffset + textSize;
				}
				
				// draw rounded rect
				final RectF rect = badgeRect;
				rect.left = left;
				rect.top = top;
				rect.right = adjBadgeWidth + left;
				rect.bottom = bottom;

				paint.setColor(0xffff0000);
				canvas.drawRoundRect(rect, DisplayDimens.scaleDpFloat(2), DisplayDimens.scaleDpFloat(2), paint);
				
				// draw text
				paint.setColor(0xffffffff);
				// Half the offset on the left centres the text; the baseline is 10 scaled below
				// the badge top.
				canvas.drawText(badgeText, (left + (badgeOffset/2)), rect.top + DisplayDimens.scaleIfNotMdpi(10), paint);
			}
		}
	}
	
}
