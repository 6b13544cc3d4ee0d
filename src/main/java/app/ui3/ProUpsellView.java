/*
 * A pale yellow clickable text banner that opens RTMGoProActivity when tapped. Its text comes from
 * a string resource, with bold marking and an inline pro icon applied by the static
 * setFormattedText, which can also be used on other TextViews. A thin grey line is drawn along the
 * bottom edge unless setDrawBottomDivider turns it off.
 */
package app.ui3;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zenderex.MobileRTM.Activities.RTMGoProActivity;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import app.qualedex.DisplayDimens;
import app.filter.BaseFilter;

public final class ProUpsellView extends TextView implements View.OnClickListener {
  /**
   * padLeft is used as-is in pixels, while the other paddings and the text size are scaled through
   * DisplayDimens.scaleIfNotMdpi.
   */
  public ProUpsellView(Context context, int string, int padLeft) {
    super(context);
    
    setBackgroundColor(0xfffffac0);
    setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayDimens.scaleIfNotMdpi(14));
    setTextColor(0xff666666);
    setPadding(padLeft, DisplayDimens.scaleIfNotMdpi(13), DisplayDimens.scaleIfNotMdpi(15), DisplayDimens.scaleIfNotMdpi(15));
    setOnClickListener(this);
    // A string id of 0 leaves the view without text so a caller can set it later.
    if (string != 0) {
      setFormattedText(this, string, context);
    }
  }
  
  public static void setFormattedText(TextView textView, int string, Context context) {
    String text = RTMApplication.instance.getString(string);
    // Bold spans are placed by BaseFilter.spanMarked around the "LINK" markers; the {IMG} search
    // runs on that span's text, so its offsets match the span.
    SpannableString span = BaseFilter.spanMarked(Typeface.BOLD, text, "LINK");
    // replace the {IMG} placeholder with the pro icon
    int stringEnd = span.toString().indexOf("{IMG}");
    if (stringEnd != -1) {
      Resources res = context.getResources();
      Drawable drawable = res.getDrawable(R.drawable.ic_pro_thin);
      // Shrinks the icon to 90 percent, so a 40 by 20 drawable is drawn at 36 by 18; the int casts
      // truncate.
      float scale = 0.9f;
      int originalWidth = drawable.getIntrinsicWidth();
      int originalHeight = drawable.getIntrinsicHeight();
      int width = (int) (originalWidth * scale);
      int height = (int) (originalHeight * scale);
      drawable.setBounds(0, 0, width, height);
      // The image covers the five characters of "{IMG}", so they display as the icon instead of as
      // text.
      span.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), stringEnd, stringEnd + "{IMG}".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }
    textView.setText(span);
  }
  public boolean drawBottomDivider = true;
  public final Paint dividerPaint = new Paint();
  
  @Override
  public final void draw(Canvas canvas) {
    super.draw(canvas);
    
    if (drawBottomDivider) {
      Paint paint = dividerPaint;
      paint.setColor(0xffe0e0e0);
      // Runs after super.draw so the line sits over the background. With a height of 100 and
      // gridColumnScale 2, it fills rows 98 to 100.
      int centerY = getHeight() - DisplayDimens.gridColumnScale;
      canvas.drawRect(0, centerY, getWidth(), centerY + DisplayDimens.gridColumnScale, paint);
    }
  }
  
  @Override
  public void onClick(View v) {
    RTMColumnActivity controller = RTMColumnActivity.getInstance();
    controller.startActivity(new Intent(getContext(), RTMGoProActivity.class));
  }
  public void setDrawBottomDivider(boolean drawBottomDivider) {
    this.drawBottomDivider = drawBottomDivider;
  }
}
