/*
 * Bold, single-line, ellipsized section header whose label is shown in upper case, with a thin
 * rule drawn under the text in the same color as the text.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

import app.qualedex.DisplayDimens;

import com.zenderex.MobileRTM.RTMApplication;

public final class RuledSectionHeaderView extends TextView {
    public final Paint borderPaint = new Paint();

    public RuledSectionHeaderView(Context context) {
        super(context);
        // Unit 2 is scaled pixels, and gravity 16 below is center-vertical.
        setTextSize(2, 14.0f);
        setTextColor(-16752449);
        setTypeface(Typeface.DEFAULT_BOLD);
        setEllipsize(TextUtils.TruncateAt.END);
        setSingleLine();
        setGravity(16);
        setMinimumHeight(DisplayDimens.scaleIfNotMdpi(32));
        this.borderPaint.setColor(-16752449);
        setPadding(DisplayDimens.scaleIfNotMdpi(12), 0, DisplayDimens.scaleIfNotMdpi(12), 0);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The rule is dp1 tall, sits on the bottom edge and is inset by dp4 on each side. It is
        // drawn before the text, so the text is painted over it.
        canvas.drawRect((float) DisplayDimens.dp4,
                (float) (getMeasuredHeight() - DisplayDimens.dp1),
                (float) (getMeasuredWidth() - DisplayDimens.dp4),
                (float) (getMeasuredHeight() - DisplayDimens.dp1 + DisplayDimens.dp1),
                this.borderPaint);
        super.onDraw(canvas);
    }

    public void setLabelText(String str) {
        // Upper-cases the label using the application's locale2; a null string throws.
        setText(str.toUpperCase(RTMApplication.instance.locale2));
    }
}
