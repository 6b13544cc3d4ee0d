/*
 * Frames a NoteTextView with a "more" button pinned at the right and turns touches on the text
 * into link clicks. A tap on the button goes to the gesture listener as dismissItem(10, position,
 * button). Links are hit-tested with an offscreen bitmap in which each link is filled with its own
 * color. That bitmap is built on the first press after NoteTextView drops it. NoteTextView's
 * onDraw supplies the drawing offsets and, through setClickableFromCell, whether a pressed link
 * may open.
 */
package app.taskcell;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zenderex.MobileRTM.R;

import app.callbacks.OnRTMGestureListener;
import app.listrows.SwipeCallback;
import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;

import java.util.HashMap;

public final class NoteCell extends DraggableFrameLayout implements SwipeCallback, View.OnClickListener, View.OnTouchListener {
    public OnRTMGestureListener gestureListener;
    public NoteTextView noteView;
    public ImageButton moreButton;
    /**
     * Set by NoteTextView while measuring; reported in toString.
     */
    public boolean wasTooLong;
    public boolean canBeExpanded;
    /**
     * Cleared by NoteTextView when the pressed link lies past the visible, truncated text, so
     * lifting the finger does not open it.
     */
    public boolean clickableLinks;

    public NoteCell(Context context) {
        super(context);
        noteView = null;
        moreButton = null;
        wasTooLong = false;
        canBeExpanded = false;
        clickableLinks = true;
        gestureListener = null;

        ViewGroup framelayout = new FrameLayout(context);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with the height following the
        // note text.
        addView(framelayout, new FrameLayout.LayoutParams(-1, -2));
        noteView = new NoteTextView(context);
        noteView.owner = this;
        framelayout.addView(noteView, new FrameLayout.LayoutParams(-1, -2));
        noteView.setOnTouchListener(this);
        moreButton = new ImageButton(context);
        moreButton.setImageResource(R.drawable.ic_notecell_more);
        moreButton.setBackgroundResource(R.drawable.aa_note_more_button);
        moreButton.setScaleType(ImageView.ScaleType.CENTER);
        moreButton.setPadding(DisplayDimens.dp10, DisplayDimens.scaleIfNotMdpi(14), DisplayDimens.textSizeTiny + DisplayDimens.dp10, DisplayDimens.scaleIfNotMdpi(14));
        moreButton.setOnClickListener(this);
        moreButton.setContentDescription(context.getString(R.string.GENERAL_MORE));
        FrameLayout.LayoutParams frameLayoutParams = AppUtils.createFrameLayoutParams(-2, -2, null);
        // Gravity 5 is RIGHT, so the button sits at the top-right of the text.
        frameLayoutParams.gravity = 5;
        framelayout.addView(moreButton, frameLayoutParams);
    }

    @Override
    public final void onClick(View view) {
        // Clicks are ignored until a listener is set.
        if (gestureListener != null && view == moreButton) {
            gestureListener.dismissItem(10, position, moreButton);
        }
    }

    public void setCanBeExpanded(boolean flag) {
        canBeExpanded = flag;
    }

    public void setNoteWasTooLong(boolean flag) {
        wasTooLong = flag;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        boolean flag = false;
        if (view == noteView) {
            // Action 0 is ACTION_DOWN. With no links the touch is not consumed and passes on.
            if (motionevent.getAction() == 0) {
                if (noteView.linkSpans == null || noteView.linkSpans.length == 0) {
                    return false;
                }
                NoteTextView notetextview = noteView;
                // Each link is painted in its own color so a touched pixel maps back to its span.
                if (notetextview.linkSpans.length != 0 && notetextview.linkBitmap == null) {
                    notetextview.linkByColor = new HashMap();
                    int width = notetextview.getMeasuredWidth();
                    // The extra height is the padding around the text, so the bitmap covers the
                    // full layout plus that padding.
                    int extraHeight = notetextview.getMeasuredHeight() - notetextview.textLayout.getHeight();
                    Bitmap bitmap = Bitmap.createBitmap(width, notetextview.fullLayout.getHeight() + extraHeight, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(0xffffffff);
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = new Paint();
                    // Anti-aliasing is off so that edge pixels keep a link's exact color, not a
                    // blend that maps to no span.
                    paint.setAntiAlias(false);
                    paint.setStyle(Paint.Style.FILL);
                    int linkColor = notetextview.linkPaint.linkColor;
                    for (int index = 0; index < notetextview.linkSpans.length; index++) {
                        URLSpan urlspan = notetextview.linkSpans[index];
                        int spanStart = notetextview.fullText.getSpanStart(urlspan);
                        int spanEnd = notetextview.fullText.getSpanEnd(urlspan);
                        Path path = new Path();
                        notetextview.fullLayout.getSelectionPath(spanStart, spanEnd, path);
                        paint.setColor(linkColor);
                        // Keys are the color as a decimal string, matching String.valueOf of the
                        // pixel read below. With a base color C, three links get C, C+1 and C+2.
                        notetextview.linkByColor.put(String.valueOf(linkColor), urlspan);
                        canvas.save();
                        // Drawn at the same offsets onDraw uses for the text, so bitmap pixels
                        // line up with what is shown.
                        canvas.translate(notetextview.linkOffsetX, notetextview.linkOffsetY);
                        canvas.drawPath(path, paint);
                        canvas.restore();
                        linkColor++;
                    }

                    notetextview.linkBitmap = bitmap;
                }
                // Clamped so a touch at or past the right or bottom edge still reads a valid
                // pixel.
                int x = Math.min((int) motionevent.getX(), notetextview.linkBitmap.getWidth() - 1);
                int y = Math.min((int) motionevent.getY(), notetextview.linkBitmap.getHeight() - 1);
                // Touches in the bottom band of bottomPadding plus linePadding plus dp2, where the
                // date is drawn, never count as link presses.
                int limit = noteView.getMeasuredHeight() - (NoteTextView.bottomPadding + NoteTextView.linePadding + DisplayDimens.dp2);
                String s = String.valueOf(noteView.linkBitmap.getPixel(x, y));
                URLSpan span = (URLSpan) noteView.linkByColor.get(s);
                if (span != null && y < limit) {
                    noteView.pressedLink = span;
                    noteView.invalidate();
                    noteView.invalidate();
                    // Returning true consumes the down event, so this listener also receives the
                    // up or cancel that ends the press.
                    flag = true;
                }
                return flag;
            }
            // Actions 1 and 3 are ACTION_UP and ACTION_CANCEL. Only UP opens the link; both clear
            // the highlight.
            if (motionevent.getAction() == 1 || motionevent.getAction() == 3) {
                if (motionevent.getAction() == 1 && clickableLinks) {
                    noteView.pressedLink.onClick(this);
                }
                noteView.pressedLink = null;
                noteView.invalidate();
                return true;
            }
        }
        return false;
    }

    public void setGestureListener(OnRTMGestureListener onrtmgesturelistener) {
        gestureListener = onrtmgesturelistener;
    }

    @Override
    public final String toString() {
        StringBuilder stringbuilder = (new StringBuilder("<RTMNoteCell canExpand: ")).append(canBeExpanded).append(" isTooLong: ").append(wasTooLong).append(" content: ");
        String s = noteView.content;
        int length;
        // Keeps at most the first 30 characters of the content.
        if (s.length() <= 30) {
            length = noteView.content.length();
        } else {
            length = 30;
        }
        return stringbuilder.append(s.substring(0, length)).append(" >").toString();
    }

    public static void setClickableFromCell(NoteCell notecell, boolean flag) {
        notecell.setClickableLink(flag);
    }

    private void setClickableLink(boolean flag) {
        clickableLinks = flag;
    }
}
