/*
 * Draws one note: an optional avatar, the note text (cut to three lines unless expanded), a date
 * line and a bottom separator. onMeasure must run first. It rebuilds textLayout from fullText and
 * originalContent, truncates the text when collapsed, and reports canBeExpanded and wasTooLong to
 * the owner NoteCell, so owner must be set before measuring text. onDraw records the text offsets
 * and highlights pressedLink, and the owner's touch handling depends on both.
 */
package app.taskcell;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.zenderex.MobileRTM.Linkify.Linkifier;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import app.rtm.ThemeColor;
import app.qualedex.DisplayDimens;
import app.theme2.ThemeManager;
import app.widgets.AvatarMaskDrawable;
import app.widgets.RoundedAvatarDrawable;

import java.util.HashMap;

public final class NoteTextView extends View implements ImageLoader.ImageListener {
    /**
     * Used for the text's top offset (halved), for the date baseline's distance from the bottom,
     * and twice in the measured height.
     */
    public static final int linePadding = DisplayDimens.scaleIfNotMdpi(16);
    public static final int bottomPadding = DisplayDimens.scaleIfNotMdpi(6);
    public static final int iconInset = DisplayDimens.scaleIfNotMdpi(20);
    public AvatarMaskDrawable roundedDrawable;
    /**
     * Hit-test cache built by NoteCell on a press; set to null whenever the measured width
     * changes, so it is rebuilt for the new layout.
     */
    public Bitmap linkBitmap;
    public HashMap linkByColor;
    public int lastWidth;
    /**
     * Untruncated text; textSpan and content may hold a shortened copy ending in "...".
     */
    public SpannableString fullText;
    public String originalContent;
    public URLSpan pressedLink;
    /**
     * Where the text was last drawn; NoteCell reads these so its hit bitmap lines up with the
     * text.
     */
    public int linkOffsetX;
    public int linkOffsetY;
    public String content;
    public String dateText;
    public boolean expanded;
    public int totalHeight;
    public URLSpan linkSpans[];
    public final TextPaint linkPaint;
    public final TextPaint datePaint;
    public StaticLayout fullLayout;
    public SpannableString textSpan;
    public StaticLayout textLayout;
    public NoteCell owner;
    public String imageUrl;
    public Drawable imageDrawable;
    public NoteTextView(Context context) {
        super(context);
        content = null;
        dateText = null;
        expanded = false;
        totalHeight = 0;
        linkSpans = null;
        linkPaint = new TextPaint(1);
        datePaint = new TextPaint(1);
        fullLayout = null;
        textSpan = null;
        textLayout = null;
        imageUrl = "";
        imageDrawable = null;
        roundedDrawable = null;
        linkBitmap = null;
        linkByColor = null;
        lastWidth = 0;
        fullText = null;
        originalContent = null;
        pressedLink = null;
        linkOffsetX = 0;
        linkOffsetY = 0;

        linkPaint.setColor(ThemeManager.colorFor(ThemeColor.noteCellText));
        linkPaint.linkColor = ThemeManager.colorFor(ThemeColor.taskViewLink);
        datePaint.setColor(ThemeManager.colorFor(ThemeColor.noteCellDate));
        linkPaint.setTextSize(DisplayDimens.noteContentHeight);
        datePaint.setTextSize(DisplayDimens.noteTimestampHeight);
    }

    @Override
    public final void onErrorResponse(VolleyError imageResponse) {
    }

    @Override
    public final void onResponse(ImageLoader.ImageContainer imageResult, boolean flag) {
        // Drops null bitmaps and any result whose URL differs from the current imageUrl, such as a
        // late answer to an earlier request.
        if (imageResult.getBitmap() == null || !imageUrl.equals(imageResult.getRequestUrl())) {
            return;
        }

        imageDrawable = new RoundedAvatarDrawable(imageResult.getBitmap(), 5F);
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        getMeasuredWidth();
        float density = DisplayDimens.screenDensity;
        int left = iconInset;
        SpannableString full;
        if (imageDrawable != null) {
            int iconLeft = left - DisplayDimens.dp2;
            // The avatar is centered in a gridRowHeight band at the top, not in the full view
            // height.
            int iconTop = DisplayDimens.gridRowHeight / 2 - DisplayDimens.toolbarIconSize / 2;
            imageDrawable.setBounds(iconLeft, iconTop, iconLeft + DisplayDimens.toolbarIconSize, iconTop + DisplayDimens.toolbarIconSize);
            imageDrawable.draw(canvas);
            left = iconLeft + (DisplayDimens.toolbarIconSize + DisplayDimens.dp10);
        }
        if (textSpan != null) {
            int top = linePadding / 2;
            canvas.translate(left, top);
            linkOffsetX = left;
            linkOffsetY = top;
            full = fullText;
            if (pressedLink != null) {
                datePaint.setColor(0xffe0e0e0);
                for (int index = 0; index < linkSpans.length; index++) {
                    URLSpan urlspan = linkSpans[index];
                    if (pressedLink != urlspan) {
                        continue;
                    }
                    int spanStart = full.getSpanStart(urlspan);
                    int spanEnd = full.getSpanEnd(urlspan);
                    // Span offsets come from the full text, but content may be truncated. A link
                    // wholly inside content is highlighted and stays clickable. A link crossing
                    // the end is shaded only up to the cut: a span from 90 to 120 with content
                    // length 100 shades 90 to 100. A link starting after the cut is not shaded,
                    // and its click is disabled.
                    if (spanStart <= content.length() && spanEnd <= content.length()) {
                        Path path = new Path();
                        fullLayout.getSelectionPath(spanStart, spanEnd, path);
                        canvas.drawPath(path, datePaint);
                        NoteCell.setClickableFromCell(owner, true);
                    }
                    else if (spanStart < content.length() && spanEnd > content.length()) {
                        Path path1 = new Path();
                        textLayout.getSelectionPath(spanStart, content.length(), path1);
                        canvas.drawPath(path1, datePaint);
                        NoteCell.setClickableFromCell(owner, true);
                    } else {
                        NoteCell.setClickableFromCell(owner, false);
                    }
                    break;
                }
            }
            textLayout.draw(canvas);
            canvas.translate(-left, -top);
        }
        if (dateText != null) {
            // The baseline sits linePadding above the bottom, inside the padding that onMeasure
            // adds below the text.
            int dateY = (getMeasuredHeight() - linePadding);
            datePaint.setColor(ThemeManager.colorFor(ThemeColor.noteCellDate));
            canvas.drawText(dateText, left, dateY, datePaint);
        }
        datePaint.setColor(ThemeManager.colorFor(ThemeColor.taskCellSeparator));
        int separatorTop = getHeight() - DisplayDimens.dividerHeight;
        canvas.drawRect(0F, separatorTop, getWidth(), separatorTop + DisplayDimens.dividerHeight, datePaint);
    }

    // Cuts the text after the given line, ending it with "..."; returns whether anything was cut.
    public final boolean truncateToLines(int width, int line) {
        if (textLayout.getLineCount() - 1 > line) {
            String s = content = content.substring(0, textLayout.getLineEnd(line));
            TextPaint paint = linkPaint;
            // Fits the last kept line into the width less taskIconSize and dividerHeight, leaving
            // room for the "..." appended below.
            int breakText = paint.breakText(s.substring(textLayout.getLineStart(line)), true, width - (DisplayDimens.taskIconSize + DisplayDimens.dividerHeight), null);
            int end = textLayout.getLineStart(line) + breakText;
            content = content.substring(0, end).trim().concat("...");
            SpannableString string = new SpannableString(content);
            // The shortened text is linkified again, so its spans may differ from linkSpans, which
            // still belong to fullText.
            Linkifier.addLinks(string);
            textSpan = string;
            int max = Math.max(width, 0);
            textLayout = new StaticLayout(string, paint, max, Layout.Alignment.ALIGN_NORMAL, 1.0F, DisplayDimens.hairlineHeight, true);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        // Mode 0 is UNSPECIFIED. Any other height mode takes the given size, at least
        // gridRowHeight tall, without building layouts.
        if (View.MeasureSpec.getMode(heightSpec) != 0) {
            int width = View.MeasureSpec.getSize(widthSpec);
            int height = View.MeasureSpec.getSize(heightSpec);
            setMeasuredDimension(Math.max(width, 0), Math.max(height, DisplayDimens.gridRowHeight));
            return;
        }
        int width;
        if (View.MeasureSpec.getMode(widthSpec) == 0) {
            width = 0;
        } else {
            width = View.MeasureSpec.getSize(widthSpec);
        }
        if (width <= 0) {
            setMeasuredDimension(0, DisplayDimens.gridRowHeight);
            return;
        }
        int topPadding = totalHeight = linePadding;
        int textWidth = width - iconInset;
        // The text width loses the left inset, a fixed reserve on the right and, with an avatar,
        // the avatar's size plus dp8.
        textWidth = (textWidth - DisplayDimens.textSizeTiny - (DisplayDimens.scaleIfNotMdpi(5) + DisplayDimens.dp10 * 2));
        int iconSpace = 0;
        if (imageDrawable != null) {
            iconSpace = DisplayDimens.toolbarIconSize + DisplayDimens.dp8;
        }
        textWidth -= iconSpace;
        if (textSpan != null) {
            // An earlier truncation may have shortened textSpan and content. Every measure
            // restores the full text.
            textSpan = fullText;
            content = originalContent;
            int layoutWidth = Math.max(textWidth, 0);
            StaticLayout layout = new StaticLayout(textSpan, linkPaint, layoutWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, DisplayDimens.hairlineHeight, true);
            textLayout = layout;
            // fullLayout, linkSpans and the hit bitmap are refreshed only when the width changes;
            // at the same width the earlier ones are kept.
            if (width != lastWidth) {
                fullLayout = layout;
                SpannableString spannable = textSpan;
                linkSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);
                linkBitmap = null;
                lastWidth = width;
            }
            owner.setCanBeExpanded(false);
            owner.setNoteWasTooLong(false);
            if (expanded) {
                // When expanded, the full text is shown, and canBeExpanded is set if it has at
                // least 4 lines.
                if (textLayout.getLineCount() - 1 > 2) {
                    owner.setCanBeExpanded(true);
                }
            } else {
                // Order matters: the 40-line cut runs first and the 3-line cut then works on its
                // result. A 50-line note sets both flags; a 5-line note sets only canBeExpanded.
                if (truncateToLines(textWidth, 39)) {
                    owner.setNoteWasTooLong(true);
                }
                if (truncateToLines(textWidth, 2)) {
                    owner.setCanBeExpanded(true);
                }
            }
            totalHeight = totalHeight + this.textLayout.getHeight();
        }
        // The total is linePadding, the text height, bottomPadding and linePadding again: with 16,
        // 60 and 6 that gives 98.
        totalHeight = totalHeight + bottomPadding + topPadding;
        setMeasuredDimension(width, totalHeight);
    }
}
