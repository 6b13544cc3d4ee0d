/*
 * Draws one task row by hand: name text, optional icons, a priority chip, repeat icon, due text,
 * note icon and tag chips. onMeasure must run before onDraw. It builds the name's StaticLayout and
 * flows the priority chip, repeat icon and tags after the last text line, right to left for
 * right-to-left names. It stores their positions, textHeight and height in fields that onDraw
 * reads. mode picks which parts onDraw paints, and animationTarget links the view to a
 * SwipeableTaskRow whose panels are reset when an animation ends. As a Volley image listener, it
 * takes a thumbnail only when the response URL equals imageKey.
 */
package app.taskcell;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.LeadingMarginSpan;
import android.view.View;

import androidx.core.text.BidiFormatter;

import app.rtm.ThemeColor;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import app.widgets.AvatarMaskDrawable;
import app.widgets.RoundedAvatarDrawable;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;


import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.model.TagProperty;

import app.theme2.ThemeManager;

import app.qualedex.ColorPalettes;
import app.qualedex.DisplayDimens;

public final class TaskCellView extends View implements ImageLoader.ImageListener {
   /**
    * These icons are static and shared by every instance; the first constructor call decodes them.
    */
   public static Bitmap noteIcon;
   public static Bitmap subtaskIcon;
   public static Bitmap repeatIcon;
   public static Bitmap viewOnlyIcon;
   /**
    * Reserved priority chip widths, chosen in onMeasure by the length of priorityLabel: one to
    * five characters, then tagWidthMax for anything longer.
    */
   public static final int tagWidth1;
   public static final int tagWidth2;
   public static final int tagWidth3;
   public static final int tagWidth4;
   public static final int tagWidth5;
   public static final int tagWidthMax;
   public static final float cornerRadius;
   public static final int iconGap;
   public static final int itemSpacing;
   public String text;
   public int backgroundColor;
   public String dueText;
   public ArrayList tagNames;
   public boolean completed;
   public boolean compact;
   public boolean hasNote;
   public boolean repeating;
   public boolean hasSubtasks;
   public boolean viewOnly;
   public int priority;
   public String priorityLabel;
   public int dueColor;
   public boolean hasDate;
   public boolean hasTime;
   public boolean copied;
   public boolean hidden;
   public int textColor;
   /**
    * Selects the parts onDraw paints. Values 0, 3 and 5 draw the name block; 0, 2 and 4 draw due
    * text and note; 6 draws only tag chips.
    */
   public int mode;
   /**
    * Height of the laid-out text plus chips. onMeasure recomputes it and onDraw uses it to centre
    * the block.
    */
   public int textHeight;
   public int height;
   public TagChip priorityChip;
   /**
    * Repeat icon origin, relative to the translated text origin used in onDraw.
    */
   public final Point iconPosition;
   public final TextPaint textPaint;
   public final TextPaint tagPaint;
   public StaticLayout textLayout;
   /**
    * Parallel to tagNames by index; drawTagChips draws nothing unless both lists are non-empty and
    * the same size.
    */
   public ArrayList tagChips;
   /**
    * Weak, so a finished animation cannot keep its SwipeableTaskRow alive.
    */
   public WeakReference animationTarget;
   public boolean forceDueSpace;
   public String imageKey;
   public Drawable thumbnail;
   public AvatarMaskDrawable thumbnailTask;
   /**
    * Left edge of the text block, as last computed by onDraw.
    */
   public int contentX;

   static {
      tagWidth1 = DisplayDimens.scaleIfNotMdpi(19);
      tagWidth2 = DisplayDimens.scaleIfNotMdpi(25);
      tagWidth3 = DisplayDimens.scaleIfNotMdpi(31);
      tagWidth4 = DisplayDimens.scaleIfNotMdpi(37);
      tagWidth5 = DisplayDimens.scaleIfNotMdpi(43);
      tagWidthMax = DisplayDimens.scaleIfNotMdpi(48);
      cornerRadius = DisplayDimens.scaleDpFloat(2.0F);
      iconGap = DisplayDimens.dp8;
      itemSpacing = DisplayDimens.dp10;
   }

   public TaskCellView(Context context) {
      super(context);
      this.text = "";
      this.backgroundColor = -4737097;
      this.dueText = "";
      this.tagNames = null;
      this.completed = false;
      this.compact = false;
      this.hasNote = false;
      this.repeating = false;
      this.hasSubtasks = false;
      this.viewOnly = false;
      this.priority = 0;
      this.priorityLabel = "";
      this.dueColor = 0;
      this.hasDate = false;
      this.hasTime = false;
      this.copied = false;
      this.hidden = false;
      this.textColor = ThemeManager.colorFor(ThemeColor.taskCellName);
      this.mode = 0;
      this.textHeight = 0;
      this.height = 0;
      this.priorityChip = null;
      this.iconPosition = new Point();
      // Flag 1 is Paint.ANTI_ALIAS_FLAG.
      this.textPaint = new TextPaint(1);
      this.tagPaint = new TextPaint(1);
      this.textLayout = null;
      this.tagChips = null;
      this.animationTarget = null;
      this.forceDueSpace = false;
      this.imageKey = "";
      this.thumbnail = null;
      this.thumbnailTask = null;
      this.contentX = 0;
      this.textPaint.setTextAlign(Paint.Align.LEFT);
      this.textPaint.setTypeface(Typeface.DEFAULT);
      this.tagPaint.setTextSize((float)DisplayDimens.tagBubbleHeight);
      this.tagPaint.setTypeface(Typeface.DEFAULT);
      // Checking only noteIcon is enough, because all four icons are decoded together here.
      if(noteIcon == null) {
         noteIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_moo_note_gray);
         subtaskIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_subtask_arrow);
         repeatIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_repeat_gray);
         viewOnlyIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_view_only);
      }

   }

   /**
    * Copies display state into another view and marks it as copied, which changes start x and
    * due-date space in onDraw. Fields not assigned here, such as hasDate, hasTime, compact and
    * mode, keep the target's own values.
    */
   public static void copyFrom(TaskCellView source, TaskCellView target) {
      target.text = source.text;
      target.dueText = source.dueText;
      ArrayList names;
      if(source.tagNames != null) {
         // A new list, so adding or removing tags on one view does not change the other.
         names = new ArrayList(source.tagNames);
      } else {
         names = null;
      }

      target.tagNames = names;
      target.completed = source.completed;
      target.hasNote = source.hasNote;
      target.repeating = source.repeating;
      target.hasSubtasks = source.hasSubtasks;
      target.priority = source.priority;
      // The label is rebuilt from the priority number rather than copied from
      // source.priorityLabel.
      target.priorityLabel = Integer.toString(target.priority);
      target.priorityChip = null;
      target.thumbnail = source.thumbnail;
      target.copied = true;
      target.dueColor = source.dueColor;
      target.viewOnly = source.viewOnly;
      // The source's hasTime becomes forceDueSpace, which makes onMeasure reserve dueDateWidth
      // when the target has a date.
      target.forceDueSpace = source.hasTime;
   }

   /**
    * Paints the chips built by onMeasure at their stored coordinates, pairing chip i with tag name
    * i. From onDraw this happens inside the text translation; in mode 6 it happens untranslated.
    */
   public final void drawTagChips(Canvas canvas) {
      int chipCount;
      if(this.tagChips != null) {
         chipCount = this.tagChips.size();
      } else {
         chipCount = 0;
      }

      int nameCount;
      if(this.tagNames != null) {
         nameCount = this.tagNames.size();
      } else {
         nameCount = 0;
      }

      if(chipCount > 0 && nameCount > 0 && chipCount == nameCount) {
         for(int index = 0; index < chipCount; ++index) {
            TagChip chip = (TagChip)this.tagChips.get(index);
            String name = (String)this.tagNames.get(index);
            int kind = chip.kind;
            TextPaint paint = this.tagPaint;
            int chipY = chip.y;
            // The single-row chip fills its rounded rectangle, then puts the name on a baseline
            // above chip.y, inset by cardPaddingTiny.
            if(kind == 1) {
               paint.setColor(chip.fillColor);
               RectF bounds = chip.bounds;
               float radius = (float)DisplayDimens.cornerRadius;
               canvas.drawRoundRect(bounds, radius, radius, paint);
               paint.setColor(chip.textColor);
               canvas.drawText(name, (float)(chip.x + DisplayDimens.cardPaddingTiny), (float)chipY - DisplayDimens.scaleToPx(5.5F) - (float)DisplayDimens.cardPaddingMedium, paint);
            } else {
               paint.setColor(chip.fillColor);
               RectF[] lineBounds = chip.lineBounds;
               if(lineBounds != null) {
                  for(RectF rect : lineBounds) {
                     float radius = (float)DisplayDimens.cornerRadius;
                     canvas.drawRoundRect(rect, radius, radius, paint);
                  }
               }

               // For a wrapped chip, the layout is shifted down to the chip's first row. No x
               // shift is needed, because the layout starts at 0 and its leading margin span
               // supplies the inset.
               paint.setColor(chip.textColor);
               canvas.save();
               float offsetY = (float)chipY - (float)DisplayDimens.cardPaddingLarge + (float)DisplayDimens.borderWidth;
               canvas.translate(0.0F, offsetY);
               chip.layout.draw(canvas);
               canvas.restore();
            }
         }
      }

   }

   // Moves the chips from start to end so that they follow on from the x of the chip at end.
   public final int reflowChips(int start, int end) {
      // If start equals end or either index is out of range, nothing moves, but end + 1 is still
      // returned.
      if(start != end && end >= 0 && start >= 0 && start < this.tagChips.size() && end < this.tagChips.size()) {
         // In right-to-left rows, chips are placed with falling x, so the chip at end has the
         // leftmost x. Re-laying from there puts the row in index order from left to right.
         // Example: widths 20, 30, 10 with chip 2 at x 50 give new x values 50, 70 + tinyGap and
         // 100 + 2·tinyGap.
         int x = ((TagChip)this.tagChips.get(end)).x;

         for(; start < end + 1; ++start) {
            TagChip chip = (TagChip)this.tagChips.get(start);
            // A new chip is built because x is final and its rectangles depend on x. The colours
            // are copied because the constructor resets them.
            TagChip moved = new TagChip(chip.kind, x, chip.y, chip.width, chip.layout, chip.rtl, chip.maxWidth);
            moved.fillColor = chip.fillColor;
            moved.textColor = chip.textColor;
            this.tagChips.set(start, moved);
            x += chip.width + DisplayDimens.tinyGap;
         }
      }

      // The result is the index of the first chip of the next row, used as the new rowStart.
      return end + 1;
   }

   @Override
   public final void onAnimationEnd() {
      super.onAnimationEnd();
      SwipeableTaskRow row = null;
      WeakReference reference = this.animationTarget;
      if(reference != null) {
         row = (SwipeableTaskRow)reference.get();
      }

      if(row != null) {
         // When both side panels exist and the left panel's target is still set, this call only
         // clears that target. A call that finds it already cleared, or a row missing a panel,
         // hides the panels and resets the content view.
         if(row.rightPanel != null && row.leftPanel != null && row.leftPanel.animationTarget != null) {
            row.leftPanel.animationTarget = null;
         } else {
            if(row.leftPanel != null) {
               row.leftPanel.hidden = true;
               row.leftPanel.animationTarget = null;
               row.leftPanel.invalidate();
            }

            if(row.rightPanel != null) {
               row.rightPanel.hidden = true;
               row.rightPanel.animationTarget = null;
               row.rightPanel.invalidate();
            }

            TaskCellView content = row.contentPanel;
            // Mode 0 returns the content view to the full normal drawing.
            content.mode = 0;
            content.invalidate();
            // Posting defers the row's cleanup until after the current callback returns.
            row.post(row.cleanupAction);
         }
      }

   }

   @Override
   public final void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      if(!this.hidden) {
         // Mode 6 paints only the tags, at their measured coordinates without the text
         // translation.
         if(this.mode == 6) {
            this.drawTagChips(canvas);
         } else {
            boolean normalMode;
            if(this.mode == 0) {
               normalMode = true;
            } else {
               normalMode = false;
            }

            boolean textMode;
            if(this.mode != 3 && this.mode != 5) {
               textMode = false;
            } else {
               textMode = true;
            }

            boolean backgroundMode;
            // Background strip in modes 0–2, subtask icon and thumbnail in 0, 3 and 5, view-only
            // icon in 0 and 5.
            if(this.mode != 0 && this.mode != 1 && this.mode != 2) {
               backgroundMode = false;
            } else {
               backgroundMode = true;
            }

            boolean showSubtaskIcon;
            if(normalMode || textMode) {
               showSubtaskIcon = true;
            } else {
               showSubtaskIcon = false;
            }

            boolean showThumbnail;
            if(normalMode || textMode) {
               showThumbnail = true;
            } else {
               showThumbnail = false;
            }

            boolean showViewOnlyIcon;
            if(normalMode) {
               showViewOnlyIcon = true;
            } else if(this.mode == 5) {
               showViewOnlyIcon = true;
            } else {
               showViewOnlyIcon = false;
            }

            TextPaint paint = this.textPaint;
            // Mode 1 first paints a strip from 0 to SWIPE_OFFSET_START, then the background strip
            // after it.
            if(this.mode == 1) {
               paint.setColor(-1);
               canvas.drawRect(0.0F, 0.0F, (float)SwipeableTaskRow.SWIPE_OFFSET_START, (float)this.height, paint);
            }

            if(backgroundMode) {
               paint.setColor(this.backgroundColor);
               int left = SwipeableTaskRow.SWIPE_OFFSET_START;
               int top = SwipeableTaskRow.SWIPE_OFFSET_END;
               canvas.drawRect((float)left, (float)top, (float)(left + DisplayDimens.gridGap), (float)(top + this.height), paint);
            }

            int x;
            // Start x is wider for dated rows unless the view is a copy or view-only.
            if(this.hasDate && !this.copied && !this.viewOnly) {
               x = DisplayDimens.sectionHeight;
            } else {
               x = DisplayDimens.rowInsetLarge;
            }

            if(this.viewOnly && showViewOnlyIcon) {
               int iconTop = DisplayDimens.gridRowHeight / 2 - (subtaskIcon.getHeight() / 2 - DisplayDimens.dp1);
               canvas.drawBitmap(viewOnlyIcon, (float)x, (float)iconTop, paint);
               // Each drawn icon advances x by its width plus itemSpacing, the same amounts
               // onMeasure subtracts from the text width.
               x += viewOnlyIcon.getWidth() + itemSpacing;
            }

            if(this.hasSubtasks && showSubtaskIcon) {
               int subtaskTop = DisplayDimens.gridRowHeight / 2 - subtaskIcon.getHeight() / 2;
               canvas.drawBitmap(subtaskIcon, (float)x, (float)subtaskTop, paint);
               x += subtaskIcon.getWidth() + itemSpacing;
            }

            int thumbnailX;
            int textX;
            // The thumbnail slot shifts the text even in modes where the thumbnail is not drawn,
            // so the text keeps its measured position.
            if(this.thumbnail != null) {
               textX = DisplayDimens.toolbarIconSize + itemSpacing + x;
               thumbnailX = x;
            } else {
               textX = x;
               thumbnailX = 0;
            }

            // right is the inner right edge; dated, timed rows that are not copies also reserve
            // dueDateWidth.
            int right = this.getMeasuredWidth() - DisplayDimens.textSizeTiny;
            if(!this.copied && this.hasTime && this.hasDate) {
               right -= DisplayDimens.dueDateWidth;
            }

            Drawable drawable = this.thumbnail;
            if(drawable != null && showThumbnail) {
               int size = DisplayDimens.toolbarIconSize;
               int thumbTop = DisplayDimens.gridRowHeight / 2 - size / 2;
               drawable.setBounds(thumbnailX, thumbTop, thumbnailX + size, size + thumbTop);
               this.thumbnail.draw(canvas);
            }

            this.contentX = textX;
            boolean showDue;
            if(this.mode == 0 || this.mode == 4 || this.mode == 2) {
               showDue = true;
            } else {
               showDue = false;
            }

            boolean showNote;
            if(this.mode == 0 || this.mode == 4 || this.mode == 2) {
               showNote = true;
            } else {
               showNote = false;
            }

            // Centres the measured text block vertically within height.
            int textTop = this.height / 2 - this.textHeight / 2;
            if(this.dueText != null && showDue) {
               paint.setColor(this.dueColor);
               paint.setTextSize((float)DisplayDimens.dueDateHeight);
               // The due text is right-aligned at right, then right moves past it plus itemSpacing
               // so the note icon sits to its left.
               int dueX = right - (int)paint.measureText(this.dueText);
               canvas.drawText(this.dueText, (float)dueX, (float)(DisplayDimens.dueDateHeight + textTop + DisplayDimens.checkboxMargin), paint);
               right = dueX - itemSpacing;
            }

            if(this.hasNote && showNote) {
               int noteX = right - noteIcon.getWidth();
               canvas.drawBitmap(noteIcon, (float)noteX, (float)(textTop + DisplayDimens.checkboxSize), (Paint)null);
            }

            // All positions computed in onMeasure are relative to the text origin, so the canvas
            // is translated to (contentX, centred top) before drawing them.
            if(this.mode == 0 || this.mode == 3 || this.mode == 5) {
               int translateX = this.contentX;
               int translateY = this.height / 2 - this.textHeight / 2;
               canvas.save();
               canvas.translate((float)translateX, (float)translateY);
               // The priority chip is drawn like a kind 1 tag, but with the static cornerRadius
               // and an iconInset text offset.
               if(this.priorityChip != null) {
                  paint.setTextSize((float)DisplayDimens.tagBubbleHeight);
                  paint.setColor(this.priorityChip.fillColor);
                  RectF bounds = this.priorityChip.bounds;
                  float radius = cornerRadius;
                  canvas.drawRoundRect(bounds, radius, radius, paint);
                  paint.setColor(this.priorityChip.textColor);
                  canvas.drawText(this.priorityLabel, (float)(this.priorityChip.x + DisplayDimens.iconInset), (float)this.priorityChip.y - DisplayDimens.scaleToPx(5.5F) - (float)DisplayDimens.cardPaddingMedium, paint);
               }

               if(this.repeating) {
                  canvas.drawBitmap(repeatIcon, (float)this.iconPosition.x, (float)(this.iconPosition.y + 1), paint);
               }

               paint.setTextSize((float)DisplayDimens.taskNameHeight);
               // Completed tasks get a fixed colour and strike-through. The strike-through is
               // cleared again below because textPaint is reused for later drawing.
               paint.setColor(!this.completed ? this.textColor : -9210509);
               paint.setStrikeThruText(this.completed);
               StaticLayout layout = this.textLayout;
               if(layout != null) {
                  layout.draw(canvas);
               }

               this.drawTagChips(canvas);
               paint.setStrikeThruText(false);
               canvas.restore();
            }

         }
      }
   }

   @Override
   public final void onMeasure(int widthSpec, int heightSpec) {
      // Cleared on every pass, so a priority chip exists only when this pass creates one.
      this.priorityChip = null;
      int lineWidth;
      // Mode 0 is MeasureSpec.UNSPECIFIED, which is treated as zero width.
      if(View.MeasureSpec.getMode(widthSpec) == 0) {
         lineWidth = 0;
      } else {
         lineWidth = View.MeasureSpec.getSize(widthSpec);
      }

      if(lineWidth <= 0) {
         // This early dimension is provisional: measuring goes on, and the final
         // setMeasuredDimension at the end replaces it.
         this.setMeasuredDimension(0, DisplayDimens.gridRowHeight);
      }

      boolean rtl;
      int cursorX;
      int lineBottom;
      if(!this.compact) {
         // The name's width is what remains after the leading inset, textSizeTiny, note icon,
         // due-time slot, thumbnail, subtask and view-only icons, and the measured due text with
         // iconGap + dp3. For example, 400 px minus 100 px of those parts and a 40 px due text
         // leaves 260 - iconGap - dp3.
         int available = lineWidth - ((this.hasDate && !this.viewOnly ? DisplayDimens.sectionHeight : DisplayDimens.rowInsetLarge) + DisplayDimens.textSizeTiny);
         available = available - (this.hasNote ? noteIcon.getWidth() + iconGap : 0) - ((this.hasTime || this.forceDueSpace) && this.hasDate ? DisplayDimens.dueDateWidth : 0);
         available = available - (this.thumbnail != null ? DisplayDimens.toolbarIconSize + itemSpacing : 0) - (this.hasSubtasks ? subtaskIcon.getWidth() + itemSpacing : 0) - (this.viewOnly ? viewOnlyIcon.getWidth() + itemSpacing : 0);
         TextPaint paint = this.textPaint;
         paint.setTextSize((float)DisplayDimens.dueDateHeight);
         lineWidth = available - (this.dueText != null ? (int)paint.measureText(this.dueText) + iconGap + DisplayDimens.dp3 : 0);
         paint.setTextSize((float)DisplayDimens.taskNameHeight);
         this.textLayout = new StaticLayout(this.text, paint, Math.max(lineWidth, 0), Layout.Alignment.ALIGN_NORMAL, 1.0F, (float)DisplayDimens.hairlineHeight, true);
         this.textHeight = this.textLayout.getHeight();
         int lastLine = this.textLayout.getLineCount() - 1;
         rtl = BidiFormatter.getInstance().isRtl(this.text);
         // The flow cursor starts a scaled 7 px past the end of the last text line. lineBottom is
         // the row line chips hang from, since TagChip puts their top cardPaddingLarge above it.
         // For a right-to-left name, the cursor is mirrored: a 300 px width and a 120 px last line
         // give 127, mirrored to 173.
         cursorX = DisplayDimens.scaleIfNotMdpi(7) + (int)this.textLayout.getLineWidth(lastLine);
         lineBottom = this.textLayout.getLineBottom(lastLine) + DisplayDimens.shadowSize;
         if(rtl) {
            cursorX = lineWidth - cursorX;
         }

         int labelLength = this.priorityLabel.length();
         if(this.priority > 0) {
            int chipWidth;
            // An empty label reserves width 0; "12" reserves tagWidth2; six or more characters
            // reserve tagWidthMax.
            if(labelLength == 0) {
               chipWidth = 0;
            } else if(labelLength == 1) {
               chipWidth = tagWidth1;
            } else if(labelLength == 2) {
               chipWidth = tagWidth2;
            } else if(labelLength == 3) {
               chipWidth = tagWidth3;
            } else if(labelLength == 4) {
               chipWidth = tagWidth4;
            } else if(labelLength == 5) {
               chipWidth = tagWidth5;
            } else {
               chipWidth = tagWidthMax;
            }

            int nextX;
            if(rtl) {
               // Right to left, the chip takes space to the cursor's left. If that would go below
               // 0, it wraps to the right edge of a new row, and lineBottom and textHeight both
               // grow by one cardPaddingLarge.
               cursorX -= chipWidth;
               if(cursorX < 0) {
                  cursorX = lineWidth - chipWidth;
                  lineBottom += DisplayDimens.cardPaddingLarge;
                  this.textHeight += DisplayDimens.cardPaddingLarge;
               }

               nextX = cursorX - (iconGap - DisplayDimens.tinyGap);
            } else {
               int chipEnd = cursorX + chipWidth;
               // Left to right, a chip that would pass lineWidth wraps to x 0 on a new row, with
               // the same height increase.
               if(chipEnd > lineWidth) {
                  lineBottom += DisplayDimens.cardPaddingLarge;
                  this.textHeight += DisplayDimens.cardPaddingLarge;
                  chipEnd = chipWidth;
                  cursorX = 0;
               }

               nextX = iconGap - DisplayDimens.tinyGap + chipEnd;
            }

            // The drawn chip is tinyGap narrower than its reserved slot, and the next item starts
            // iconGap - tinyGap further on.
            TagChip chip = new TagChip(cursorX, lineBottom, chipWidth - DisplayDimens.tinyGap);
            this.priorityChip = chip;
            chip.fillColor = -2693386;
            chip.textColor = -16777216;
            cursorX = nextX;
         }

         // The repeat icon flows after the chip with the same wrap rule, leaving iconGap after it
         // in the flow direction.
         if(this.repeating) {
            Point point = this.iconPosition;
            int edge;
            if(rtl) {
               if(cursorX - repeatIcon.getWidth() >= 0) {
                  edge = cursorX - repeatIcon.getWidth();
                  point.x = edge;
               } else {
                  edge = lineWidth - repeatIcon.getWidth();
                  point.x = edge;
                  lineBottom += DisplayDimens.cardPaddingLarge;
                  this.textHeight += DisplayDimens.cardPaddingLarge;
               }

               cursorX = edge - iconGap;
            } else {
               if(repeatIcon.getWidth() + cursorX <= lineWidth) {
                  point.x = cursorX;
                  edge = repeatIcon.getWidth() + cursorX;
               } else {
                  point.x = 0;
                  edge = repeatIcon.getWidth();
                  lineBottom += DisplayDimens.cardPaddingLarge;
                  this.textHeight += DisplayDimens.cardPaddingLarge;
               }

               cursorX = edge + iconGap;
            }

            // The icon's y is set from the current row line, 1.5 icon heights plus dp2 above
            // lineBottom.
            point.y = lineBottom - (repeatIcon.getHeight() / 2 + repeatIcon.getHeight() + DisplayDimens.dp2);
         }
      } else {
         // Compact rows build no name layout, so tags start from the left edge on their own rows.
         lineBottom = 0;
         rtl = false;
         cursorX = 0;
      }

      int tagCount;
      if(this.tagNames != null) {
         tagCount = this.tagNames.size();
      } else {
         tagCount = 0;
      }

      if(tagCount > 0) {
         this.tagChips = new ArrayList(tagCount);
         if(this.compact) {
            lineBottom = DisplayDimens.cardPaddingLarge;
         }

         // Free space on the current row: to the right of the cursor when left to right, the
         // cursor itself when right to left.
         int remaining = lineWidth - cursorX;
         if(rtl) {
            remaining = cursorX;
         }

         TextPaint paint = this.tagPaint;
         paint.setTextSize((float)DisplayDimens.tagBubbleHeight);
         int count = this.tagNames.size();
         int rowY = lineBottom;
         int rowStart = 0;

         for(int index = 0; index < count; ++index) {
            String name = (String)this.tagNames.get(index);
            // Chip width is the name's text width plus cardPaddingSmall.
            int chipWidth = (int)(paint.measureText(name) + DisplayDimens.cardPaddingSmall);
            int remainingAfter;
            TagChip chip;
            if(chipWidth <= remaining) {
               // Right to left, the cursor moves left first so the chip's x is its left edge.
               if(rtl) {
                  cursorX -= chipWidth;
               }

               chip = new TagChip(cursorX, rowY, chipWidth);
               if(!rtl) {
                  cursorX += chipWidth;
               }

               remainingAfter = remaining - chipWidth;
            } else {
               // A new row is started except when compact and still untouched on the first row,
               // which avoids leaving that row blank.
               if(!this.compact || rowY != lineBottom || remaining != lineWidth) {
                  rowY += DisplayDimens.cardPaddingLarge;
                  if(rtl) {
                     cursorX = lineWidth;
                  } else {
                     cursorX = 0;
                  }

                  // Before leaving a right-to-left row, its chips are re-laid in index order and
                  // rowStart advances to the next chip.
                  if(rtl) {
                     rowStart = this.reflowChips(rowStart, this.tagChips.size() - 1);
                  }

                  remaining = lineWidth;
               }

               if(chipWidth <= remaining) {
                  if(rtl) {
                     cursorX -= chipWidth;
                  }

                  chip = new TagChip(cursorX, rowY, chipWidth);
                  if(!rtl) {
                     cursorX += chipWidth;
                  }

                  remainingAfter = remaining - chipWidth;
               } else {
                  // The tag is wider than a whole row, so it is laid out over several lines.
                  boolean nameRtl = BidiFormatter.getInstance().isRtl(name);
                  // Left-to-right names are indented by cardPaddingTiny through the leading margin
                  // span; right-to-left names get no indent.
                  int margin = nameRtl ? 0 : DisplayDimens.cardPaddingTiny;
                  SpannableString spannable = new SpannableString(name);
                  spannable.setSpan(new LeadingMarginSpan.Standard(margin, 0), 0, name.length(), 18);
                  StaticLayout layout = new StaticLayout(spannable, paint, Math.max(lineWidth - DisplayDimens.cardPaddingTiny, 0), Layout.Alignment.ALIGN_NORMAL, 1.0F, (float)DisplayDimens.cardPaddingXLarge, true);
                  // The wrapped chip spans the full row from x 0, and rowY moves to its last line:
                  // three layout lines add two cardPaddingLarge steps.
                  chip = new TagChip(2, 0, rowY, chipWidth, layout, nameRtl, lineWidth);
                  int lineCount = layout.getLineCount();
                  int lastLine = lineCount - 1;
                  int rowHeight = DisplayDimens.cardPaddingLarge;
                  rowY = (lineCount - 1) * rowHeight + rowY;
                  if(rtl) {
                     // After a wrapped right-to-left name, the cursor continues left of its
                     // last-line rectangle. After a left-to-right name, the next row starts at the
                     // right edge, unless this is the last tag. rowStart skips past this chip,
                     // which is added later, so reflow never moves it.
                     if(nameRtl) {
                        cursorX = lineWidth - (int)(layout.getLineWidth(lastLine) + DisplayDimens.cardPaddingTiny) - DisplayDimens.tinyGap;
                     } else {
                        if(index < count - 1) {
                           rowY += rowHeight;
                        }

                        cursorX = lineWidth;
                     }

                     rowStart = this.tagChips.size() + 1;
                     remainingAfter = cursorX;
                  } else if(nameRtl) {
                     // A right-to-left name in a left-to-right row ends at the row's right, so the
                     // next tag starts a new row at 0 unless none follows.
                     if(index < count - 1) {
                        rowY += rowHeight;
                     }

                     remainingAfter = lineWidth;
                     cursorX = 0;
                  } else {
                     // Otherwise the flow continues right after the last line's rectangle.
                     cursorX = (int)(layout.getLineWidth(lastLine) + DisplayDimens.cardPaddingTiny);
                     remainingAfter = lineWidth - cursorX;
                  }
               }
            }

            // Every chip is followed by a tinyGap in the flow direction, taken from the remaining
            // space too.
            if(rtl) {
               cursorX -= DisplayDimens.tinyGap;
            } else {
               cursorX += DisplayDimens.tinyGap;
            }

            remaining = remainingAfter - DisplayDimens.tinyGap;
            TagProperty property = (TagProperty)ColorPalettes.app.secondaryCache.get(name);
            int[] colors;
            // Colours come from the tag's cached property only when logged in. Both values are
            // made fully opaque, with fill from fgColour and text from bgColour; otherwise a fixed
            // default pair is used.
            if(RTMApplication.isLoggedIn && property != null) {
               colors = new int[2];
               int textColour = property.bgColour | 0xff000000;
               colors[0] = property.fgColour | 0xff000000;
               colors[1] = textColour;
            } else {
               colors = new int[]{-9198783, -2036779};
            }

            chip.fillColor = colors[0];
            chip.textColor = colors[1];
            this.tagChips.add(chip);
         }

         // The last right-to-left row is never followed by a wrap, so it is re-laid here.
         if(rtl) {
            this.reflowChips(rowStart, this.tagChips.size() - 1);
         }

         // rowY already starts below the name text, so textHeight is replaced rather than added
         // to: from the top of the last chip row plus one chip height, then adjusted by
         // paddingSmall - elevationSmall when not compact.
         int tagsHeight = this.textHeight = rowY - DisplayDimens.cardPaddingLarge + DisplayDimens.listPadding;
         if(!this.compact) {
            this.textHeight = DisplayDimens.paddingSmall - DisplayDimens.elevationSmall + tagsHeight;
         }
      }

      if(!this.compact) {
         // Multi-line names add one extra hairlineHeight.
         if(this.textLayout.getLineCount() >= 2) {
            this.textHeight += DisplayDimens.hairlineHeight;
         }

         // Full rows are textHeight plus a scaled 14 px, never shorter than gridRowHeight; compact
         // rows are textHeight plus tinyGap.
         this.height = DisplayDimens.scaleIfNotMdpi(14) + this.textHeight;
         int minHeight = DisplayDimens.gridRowHeight;
         if(this.height < minHeight) {
            this.height = minHeight;
         }
      } else {
         this.height = this.textHeight + DisplayDimens.tinyGap;
      }

      this.setMeasuredDimension(Math.max(View.MeasureSpec.getSize(widthSpec), 0), Math.max(this.height, 0));
   }

   @Override
   public final void onResponse(ImageLoader.ImageContainer result, boolean immediate) {
      Bitmap bitmap = result.getBitmap();
      // Null bitmaps are ignored, as are responses whose URL differs from the current imageKey.
      if(bitmap != null && this.imageKey.equals(result.getRequestUrl())) {
         // Sets the rounded thumbnail and redraws.
         this.thumbnail = new RoundedAvatarDrawable(bitmap, 5.0F);
         this.invalidate();
      }

   }

   @Override
   public final void onErrorResponse(VolleyError response) {
   }
}
