/*
 * Holds the position, size and colours of one rounded tag label drawn under a task's name. Kind 1
 * is a single-row chip with one rectangle in bounds. Kind 2 is a tag wrapped by a StaticLayout,
 * with one rectangle per layout line in lineBounds. The constructor computes the rectangles at
 * once from x, y and width, so moving a chip means building a new one. The colours stay public and
 * mutable because callers assign them after construction.
 */
package app.taskcell;

import android.graphics.RectF;
import android.text.StaticLayout;

import app.qualedex.DisplayDimens;

public final class TagChip {
   public int textColor;
   public int fillColor;
   public RectF bounds;
   public RectF[] lineBounds;
   public final int kind;
   public final int x;
   public final int y;
   public final int width;
   public final StaticLayout layout;
   public final boolean rtl;
   public final int maxWidth;

   /**
    * Builds a kind 1 chip with no layout, no right-to-left handling and no maximum width.
    */
   public TagChip(int x, int y, int width) {
      this(1, x, y, width, (StaticLayout)null, false, 0);
   }

   public TagChip(int kind, int x, int y, int width, StaticLayout layout, boolean rtl, int maxWidth) {
      this.textColor = 0;
      this.fillColor = 0;
      this.bounds = null;
      this.lineBounds = null;
      this.kind = kind;
      this.x = x;
      this.y = y;
      this.width = width;
      this.layout = layout;
      this.rtl = rtl;
      this.maxWidth = maxWidth;
      // y is the bottom of the chip's row, so the rectangle runs from y - cardPaddingLarge down to
      // that top plus listPadding. Kinds other than 1 and 2 get neither rectangle field.
      if(kind == 1) {
         int top = y - DisplayDimens.cardPaddingLarge;
         this.bounds = new RectF((float)x, (float)top, (float)(x + width), (float)(top + DisplayDimens.listPadding));
      } else if(kind == 2 && layout != null) {
         int lineCount = layout.getLineCount();
         this.lineBounds = new RectF[lineCount];
         int top = 0;

         for(int line = 0; line < lineCount; ++line) {
            // On the first line, a left-to-right chip starts at x and spans the text width plus
            // cardPaddingTiny. A right-to-left chip fills the whole row from 0 to maxWidth. A
            // one-line layout only ever takes this branch.
            if(line == 0) {
               top = this.y - DisplayDimens.cardPaddingLarge;
               if(rtl) {
                  this.lineBounds[line] = new RectF(0.0F, (float)top, (float)maxWidth, (float)(DisplayDimens.listPadding + top));
               } else {
                  float left = (float)this.x;
                  this.lineBounds[line] = new RectF(left, (float)top, this.layout.getLineWidth(line) + left + DisplayDimens.cardPaddingTiny, (float)(DisplayDimens.listPadding + top));
               }
            } else if(line == lineCount - 1) {
               // A right-to-left last line is pinned to maxWidth at its right and widened by two
               // tinyGaps. A left-to-right last line starts at 0.
               if(rtl) {
                  int lastWidth = (int)this.layout.getLineWidth(line);
                  int gap = DisplayDimens.tinyGap;
                  this.lineBounds[line] = new RectF((float)(maxWidth - (lastWidth + gap + gap)), (float)top, (float)maxWidth, (float)(DisplayDimens.listPadding + top));
               } else {
                  this.lineBounds[line] = new RectF(0.0F, (float)top, this.layout.getLineWidth(line) + DisplayDimens.cardPaddingTiny, (float)(DisplayDimens.listPadding + top));
               }
            } else if(rtl) {
               // Middle lines fill the row: the full maxWidth when right-to-left, otherwise the
               // line's own text width from 0.
               this.lineBounds[line] = new RectF(0.0F, (float)top, (float)maxWidth, (float)(DisplayDimens.listPadding + top));
            } else {
               this.lineBounds[line] = new RectF(0.0F, (float)top, this.layout.getLineWidth(line), (float)(DisplayDimens.listPadding + top));
            }

            top += DisplayDimens.cardPaddingLarge;
         }
      }

      // Default colours are written after layout; callers usually overwrite both fields.
      this.textColor = -1;
      this.fillColor = -11361578;
   }
}
