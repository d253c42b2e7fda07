/*
 * Sizes, wraps, aligns and paints a bordered text button inside a horizontal slot. The constructor
 * sets the width to the text width plus 14, capped at slot width minus 8. onResized then rewraps
 * the text when the width changes and realigns it when x or width changes. wrapText sets height
 * from the line count and width from the widest line. paintContent draws each line aligned within
 * the available width, in colours that depend on focus and selection.
 */
package app.widget;

import app.input.KeyPress;
import app.input.MotionSample;
import app.text.Canvas2;
import app.text.Font;
import app.ui.WidgetPainter;

/**
 * Button whose text wraps to its width and is placed in a slot starting at left and slotWidth wide:
 * alignment 0 puts it at the left, 1 centres it and 2 puts it at the right.
 */
public class TextButton extends BaseTextItem {
   private static int[] palette = new int[]{-4860423, 4347539, 155334};
   private static int[] reversePalette = new int[]{155334, 4347539, -4860423};
   private static int[][] gradientColors = new int[][]{{16777215, palette[0], palette[0]}, {palette[0], palette[0], palette[1]}, {palette[0], palette[1], palette[2]}};
   private static int[][] borderColors = new int[][]{{palette[0], palette[0]}, {palette[1], palette[1]}, {palette[2], palette[2]}};
   private static int[][] reverseGradientColors = new int[][]{{reversePalette[2], reversePalette[1], reversePalette[0]}, {reversePalette[2], reversePalette[2], reversePalette[1]}, {16777215, reversePalette[2], reversePalette[2]}};
   private int highlightColor = -14006936;
   private boolean selected = true;
   private String[] lines;
   private int alignment;
   private int slotWidth;
   private int left;
   /**
    * Set just before this class's own setX, setWidth or setHeight calls; onResized clears it and
    * skips one relayout, so a layout step does not restart itself.
    */
   private boolean layoutPending;
   private final int maxTextWidth;

   public TextButton(int x, int y, String text, Font font, int align, int width) {
      super(x, y, 0, 0, 0, 0, font);
      this.text = text;
      this.alignment = align;
      this.slotWidth = width;
      this.left = x;
      // Example: slot width 100 gives a cap of 92, so a 120 px text gets width min(92, 134) = 92
      // and 78 px of available width.
      this.maxTextWidth = width - 8;
      this.setWidth(this.computeWidth());
   }

   private int linesHeight() {
      // Line heights plus 14 px of frame and inset.
      return this.font.getHeight() * this.lines.length + 8 + 6;
   }

   private int borderColor() {
      return this.hasFocus() ? 8104929 : 16579836;
   }

   private int innerColor() {
      return this.hasFocus() ? 155334 : 15658734;
   }

   private void alignText() {
      this.layoutPending = true;
      // Example: left 10, slot 200 and width 92 give x 10, 64 or 118; any other alignment value
      // leaves x unchanged.
      switch(this.alignment) {
      case 0:
         this.setX(this.left);
         break;
      case 1:
         this.setX(this.left + (this.slotWidth - this.getWidth()) / 2);
         break;
      case 2:
         this.setX(this.left + this.slotWidth - this.getWidth());
      }

   }

   private void wrapText() {
      int newWidth = 0;
      // Text that fits stays on one line; otherwise it is wrapped to the available width with a
      // limit argument of 6.
      if (this.font.stringWidth(this.text) <= this.getAvailableWidth()) {
         this.lines = new String[]{this.text};
      } else {
         this.lines = WidgetPainter.wrapLines(this.getAvailableWidth(), 6, this.font, this.text, 0, false);
      }

      this.layoutPending = true;
      this.setHeight(this.linesHeight());

      for(int i = 0; i < this.lines.length; ++i) {
         int lineWidth = this.font.stringWidth(this.lines[i]);
         if (newWidth < lineWidth) {
            newWidth = lineWidth;
         }
      }

      this.layoutPending = true;
      // Width becomes the widest line plus 14, so the available width afterwards equals the widest
      // line.
      this.setWidth(newWidth + 14);
   }

   private int computeWidth() {
      return Math.min(this.maxTextWidth, this.font.stringWidth(this.text) + 14);
   }

   @Override
   public int getEventIndex(KeyPress event) {
      int res;
      if (!this.hasFocus()) {
         res = super.getEventIndex(event);
      } else {
         // When focused, repeat count 7 maps to -3; otherwise the base mapping applies.
         switch(event.getRepeatCount()) {
         case 7:
            res = -3;
            break;
         default:
            res = super.getEventIndex(event);
         }
      }

      return res;
   }

   @Override
   protected int hitTestSecondary(MotionSample motion, int offset, int x) {
      return motion.isMotionActive() ? -3 : -1;
   }

   @Override
   protected void paintContent(Canvas2 canvas, int x, int y) {
      // The bevelled frame is drawn only when the button is both focused and selected; otherwise
      // an inset frame is drawn.
      boolean isFocused = this.hasFocus() && this.isSelected();
      if (isFocused) {
         WidgetPainter.drawBevelFrameWithColors(canvas, x, y, this.getWidth(), this.getHeight(), gradientColors, palette, borderColors, reverseGradientColors, reversePalette);
      } else {
         WidgetPainter.drawInsetFrame(canvas, x, y, this.getWidth(), this.getHeight());
      }

      // An unselected button passes -1 for both gradient colours, while a selected one uses the
      // focus-dependent colours from borderColor and innerColor.
      WidgetPainter.fillVerticalGradient(canvas, this.isSelected() ? this.borderColor() : -1, this.isSelected() ? this.innerColor() : -1, x + 3, y + 3, this.getWidth() - 6, this.getHeight() - 6);
      int textX = x + 4 + 3;
      int textY = y + 4 + 3;
      // Text colour is -1 when focused and selected, highlightColor when only selected, and a
      // fixed value otherwise.
      this.font.setColor(isFocused ? -1 : (this.isSelected() ? this.highlightColor : -3618616));

      for(int i = 0; i < this.lines.length; ++i) {
         int drawX;
         switch(this.alignment) {
         case 1:
            // Centring and right alignment use the available width, which wrapText made equal to
            // the widest line.
            drawX = (this.getAvailableWidth() - this.font.stringWidth(this.lines[i])) / 2 + textX;
            break;
         case 2:
            drawX = this.getAvailableWidth() - this.font.stringWidth(this.lines[i]) + textX;
            break;
         default:
            drawX = textX;
         }

         this.font.drawString(canvas, this.lines[i], drawX, this.font.getHeight() * i + textY);
      }

      if (this.hasFocus()) {
         // A focused button gets a one-pixel line across the top of the inner area.
         canvas.setColor(12638193);
         canvas.fillRect(x + 3, y + 2, this.getWidth() - 6, 1);
      }

   }

   public void setSelected(boolean selected) {
      this.selected = selected;
   }

   public boolean isSelected() {
      return this.selected;
   }

   @Override
   protected int getAvailableWidth() {
      return this.getWidth() - 14;
   }

   @Override
   protected void onResized(int oldX, int oldY, int oldWidth, int oldHeight) {
      // A resize caused by this class's own layout is consumed here without relayout.
      if (this.layoutPending) {
         this.layoutPending = false;
      } else {
         if (oldX != this.getX()) {
            this.alignText();
         }

         // A width change rewraps first, so alignText positions the button with its new width.
         if (oldWidth != this.getWidth()) {
            this.wrapText();
            this.alignText();
         }
      }

   }

   @Override
   public boolean isFocusable() {
      // A deselected button cannot take focus.
      return this.selected;
   }
}
