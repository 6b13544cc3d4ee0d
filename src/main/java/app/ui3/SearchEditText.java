/*
 * An abstract single-line search field that draws an optional icon and a dashed bottom divider,
 * and forwards edits and submits to a SearchListener. The listener is registered through
 * setParentBar and held weakly, so each callback checks that it still exists. Text changes reach
 * the listener in two ways: the internal TextWatcher forwards only beforeTextChanged, while the
 * overridden onTextChanged forwards the change and then calls the onSequenceChanged hook for
 * subclasses. Embed and widget modes change the padding, the divider geometry and where the icon
 * is drawn.
 */
package app.ui3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zenderex.MobileRTM.R;

import app.qualedex.DisplayDimens;
import app.widgets.DashedLineView;

import java.lang.ref.WeakReference;

public abstract class SearchEditText extends EditText {
  public SearchEditText(Context context) {
    super(context);
    
    setGravity(Gravity.TOP);
    
    setHintTextColor(0xffc0c0c0);
    setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayDimens.qualeDexTextHeight);
    setTextColor(0xff000000);
    
    int inset = DisplayDimens.tileSize;
    int actionWidth = DisplayDimens.actionIconSize;
    // The left padding leaves room for the icon area plus the tile inset, and the right padding
    // leaves room for one action icon.
    setPadding(actionWidth + inset, DisplayDimens.tileInset, actionWidth, 0);
    setSingleLine();
    setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
    
    setBackgroundDrawable(null);
    
    // Only beforeTextChanged goes through the watcher; onTextChanged below handles the rest.
    addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (listener != null && listener.get() != null) {
          listener.get().beforeTextChanged(s, start, count, after);
        }
      }
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
      @Override
      public void afterTextChanged(Editable s) {
      }
    });
  }
  /**
   * Hook for subclasses, called after the listener on every text change; the base version does
   * nothing.
   */
  public void onSequenceChanged(CharSequence seq) {
    
  }
  public Bitmap icon = null;
  public boolean isEmbed = false;
  public WeakReference<SearchListener> listener = null;
  public boolean widgetStyle = false;
  @Override
  public final void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    
    final Rect clipBounds = this.clipBounds;
    canvas.getClipBounds(clipBounds);
    int scrollX = getScrollX();
    
    if (icon != null) {
      // The icon is drawn at x = scrollX + dp4, plus one action icon width unless embedded. Its y
      // is 23 on tvdpi, 16 on mdpi, and otherwise round(extraInset + 16 * density); for example,
      // extraInset 4 at density 2 gives 36.
      canvas.drawBitmap(icon, scrollX + DisplayDimens.dp4 + (isEmbed ? 0 : DisplayDimens.actionIconSize), DisplayDimens.isTvdpi ? 23 : Math.round(DisplayDimens.isNotMdpi ? DisplayDimens.extraInset + 16 * DisplayDimens.screenDensity : 16), null);
    }
    
    int w = getMeasuredWidth();
    int h = getMeasuredHeight();
    int cutWidth = 0;
    // Outside embed and widget modes, the divider skips one action icon width at each end. For
    // example, a width of 500 with 48-pixel icons gives a 404-pixel line starting at x 48.
    if (!isEmbed && !widgetStyle) {
      cutWidth = DisplayDimens.actionIconSize + DisplayDimens.actionIconSize;
    }
    
    w -= cutWidth;
    
    canvas.save();
    // Translating by scrollX keeps the divider fixed in place while the single-line text scrolls
    // sideways.
    canvas.translate(scrollX + (isEmbed || widgetStyle ? 0 : DisplayDimens.actionIconSize), 0);
    
    if (drawBottomDivider) {
      // divider line along the bottom edge
      int y = h - DisplayDimens.gridColumnScale + (DisplayDimens.isXhdpi ? 1 : 0);
      // The path is shared and static, so it is reset before each use to avoid drawing leftover
      // segments.
      Path path = DashedLineView.dashPath;
      path.reset();
      path.moveTo(0, y);
      path.lineTo(w, y);
      canvas.drawPath(path, DashedLineView.dashPaint);
    }
    
    canvas.restore();
  }
  
  @Override
  public final void onEditorAction(int actionCode) {
    switch (actionCode) {
      // Every editor action except IME_ACTION_PREVIOUS counts as a submit.
      case EditorInfo.IME_ACTION_PREVIOUS: break;
      default: {
        if (listener != null && listener.get() != null) {
          listener.get().onSubmit();
        }
      } break;
    }
  }
  
  @Override
  public final boolean onKeyUp(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_SEARCH:
      case KeyEvent.KEYCODE_ENTER: {
        if (listener != null && listener.get() != null) {
          listener.get().onSubmit();
        }
        // Search and Enter are consumed here even when no listener remains.
        return true;
      }
    }
    return super.onKeyUp(keyCode, event);
  }
  
  @Override
  public final void onTextChanged(CharSequence s, int start, int before, int count) {
    if (listener != null && listener.get() != null) {
      listener.get().onTextChanged(s, start, before, count);
    }
    onSequenceChanged(s);
  }
  public boolean drawBottomDivider = true;
  public final Rect clipBounds = new Rect();
  
  public void setDrawBottomDivider(boolean drawBottomDivider) {
    this.drawBottomDivider = drawBottomDivider;
    invalidate();
  }
  
  public void setDrawTopDivider(boolean drawDivider) {
    invalidate();
  }
  public void setIsEmbed(boolean isInline) {
    // Runs only when the value changes. It makes the field non-editable but clickable and replaces
    // the padding with a tile-sized left inset and no right inset.
    if (this.isEmbed != isInline) {
      this.isEmbed = isInline;
      
      setEnabled(false);
      setFocusable(false);
      setMovementMethod(null);
      setClickable(true);
      
      setPadding(DisplayDimens.tileSize, DisplayDimens.tileInset, 0, 0);
    }
  }
  public void setParentBar(SearchListener bar) {
    listener = new WeakReference(bar);
  }

  public void setWidgetStyle(boolean widgetStyle) {
    this.widgetStyle = widgetStyle;
    // Turns the divider off and sets the add-task hint whatever value is passed.
    drawBottomDivider = false;
    setHint(R.string.TASKS_ADD_TASK);
    invalidate();
  }
}
