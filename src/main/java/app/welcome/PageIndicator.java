/*
 * Draws a row of page dots, one per page, centred across the view's width near its bottom edge.
 * The current page's dot is opaque white and the others are white at 0.6 alpha. setCurrentPage
 * moves the highlight and triggers a redraw only when the page actually changes. With exactly one
 * page no dots are drawn.
 */
package app.welcome;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.zenderex.MobileRTM.Activities.RTMWelcomeActivity;

import app.qualedex.DisplayDimens;
import app.qualedex.ThemeColors;

public final class PageIndicator extends View
{

	public static final int dotSpacing;
	public static final int dotSize;
	public final Paint paint;
	public int pageCount;
	public int currentPage;
	public int selectedColor;
	public int unselectedColor;

	static
	{
		dotSize = DisplayDimens.scaleIfNotMdpi(7);
		dotSpacing = DisplayDimens.dp6;
	}

	public PageIndicator(final RTMWelcomeActivity activity, final int pageCount)
	{
		super(activity);
		this.pageCount = 0;
		this.currentPage = 0;
		// -1 is opaque white
		this.selectedColor = -1;
		this.unselectedColor = ThemeColors.withAlpha(-1, 0.6f);
		this.pageCount = pageCount;
		this.setBackgroundColor(0);
		// Tall enough for one dot plus one gap.
		this.setMinimumHeight(PageIndicator.dotSize + PageIndicator.dotSpacing);
		// Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the circle edges.
		this.paint = new Paint(1);
	}

	@Override
	public final void draw(final Canvas canvas)
	{
		super.draw(canvas);

		final int pageCount;
		if ((pageCount = this.pageCount) == 1)
		{
			return;
		}
		final int dotSize;
		final int dotSpacing = PageIndicator.dotSpacing;
		// Starts the row so that it is centred. For example, 5 dots of size 7 with gaps of 6 span
		// 59, so on a 400-wide canvas left = 200 - 29 = 171.
		int left = canvas.getWidth() / 2 - ((dotSize = PageIndicator.dotSize) * pageCount + dotSpacing * (pageCount - 1)) / 2;
		final int top = this.getMeasuredHeight() - (dotSize + DisplayDimens.dp5);
		final int radius = dotSize / 2;
		for (int i = 0; i < pageCount; i++)
		{
			if (i == this.currentPage)
			{
				this.paint.setColor(selectedColor);
			}
			else
			{
				this.paint.setColor(unselectedColor);
			}
			canvas.drawCircle((float)(left + radius), (float)top, (float)radius, this.paint);
			left += dotSize + dotSpacing;
		}
	}

	public int getCurrentPage()
	{
		return currentPage;
	}

	public void setCurrentPage(int currentPage)
	{
		if (this.currentPage != currentPage)
		{
			this.currentPage = currentPage;

			selectedColor = -1;
			unselectedColor = ThemeColors.withAlpha(-1, 0.6f);

			invalidate();
		}
	}
}
