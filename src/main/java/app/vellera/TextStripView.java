/*
 * A view that paints a prebuilt text layout beside a thin coloured bar, shifted down by the top
 * window inset. It holds the state that OverlayFrameLayout reads and writes while measuring: the
 * text, the paint, the ellipsize flag, the built layout, the computed height and a weak link to
 * the owning column.
 */
package app.vellera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import app.qualedex.DisplayDimens;
import com.zenderex.MobileRTM.Views.Layout.RTMWindowInsetsLayout;

import java.lang.ref.WeakReference;

public final class TextStripView extends View {

	public final Paint bgPaint;
	public WeakReference ownerRef;
	public int color;
	public int offsetY;
	public int measuredHeight;
	/**
	 * Null until assigned. onDraw draws it with no null check, so it must be set before the first
	 * draw.
	 */
	public StaticLayout layout;
	public String text;
	public boolean ellipsizeEnabled;
	public final TextPaint textPaint;

	public TextStripView(Context context) {
		super(context);
		this.color = 0;
		this.offsetY = 0;
		this.measuredHeight = 0;
		this.layout = null;
		this.text = "";
		this.ellipsizeEnabled = false;
		this.bgPaint = new Paint();
		// Flag 1 turns on anti-aliasing. The text is white at 21 scaled.
		TextPaint textPaint = new TextPaint(1);
		this.textPaint = textPaint;
		textPaint.setTextSize(DisplayDimens.scaleDpFloat(21.0f));
		textPaint.setColor(-1);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		Canvas canvas2 = canvas;
		super.onDraw(canvas);
		canvas.save();
		float left = (float) getPaddingLeft();
		int i = RTMWindowInsetsLayout.getWindowInsets().top;
		canvas2.translate(left, ((float) i) + DisplayDimens.scaleToPx(18.5f));
		Paint bgPaint = this.bgPaint;
		bgPaint.setColor(this.color);
		// The bar starts 19 scaled left of the text origin, is 4.5 scaled wide, and spans the
		// layout height plus dp2.
		i = -DisplayDimens.scaleIfNotMdpi(19);
		float i2 = (float) i;
		// thin colored bar to the left of the text
		canvas2.drawRect(i2, 0.0f, ((float) i) + DisplayDimens.scaleToPx(4.5f), ((float) this.layout.getHeight()) + DisplayDimens.dp2, bgPaint);
		this.layout.draw(canvas2);
		canvas.restore();
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
