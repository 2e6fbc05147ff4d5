/*
 * Static text and drawing helpers. wrapText breaks a string into lines that fit a width while
 * passing inline colour codes through. drawPagedText lays those lines out one page at a time and
 * keeps its progress in static fields between calls, so it must be called every frame with the
 * same string; a different string restarts at page 0, and callers turn pages by setting pageIndex.
 * The rest are standalone helpers for bitmap glyph strings, outlined text, inclusive rectangle
 * tests, random ranges, easing, array growth, sprite-sheet slicing and clip resets.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import engineModule.GameCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextLayout {
   /**
    * Font.getFont(0, 0, 8) is the plain small system face used for all text here. This field holds
    * the width of one CJK ideograph in that font.
    */
   public static int cjkCharWidth = Font.getFont(0, 0, 8).charWidth('我');
   public static int pageIndex = 0;
   /**
    * Number of pages in the current text, or 0 after a call that drew nothing.
    */
   public static int pageCount = 0;
   private static int charOffset;
   static boolean lineDone;
   private static String text;
   private static Vector lines;
   /**
    * Exclusive end row of what is drawn. With autoScroll it grows from the page's first row toward
    * its last row.
    */
   private static int linesShown;
   /**
    * The page for which the reveal was last reset. When it differs from pageIndex under
    * autoScroll, the reveal starts over.
    */
   static int lastPage;
   private static int frameCounter;
   static boolean paused;
   static boolean autoScroll;
   private static int scrollDelay;
   private static Random random;
   private static Image buffer;
   private static int lineHeight;
   /**
    * Glyph order in a digit sheet: a character's position in this array is its column in the
    * sheet.
    */
   private static final char[] DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '/', '+', '-'};

   /**
    * Returns null for null input and an empty Vector for an empty string. Widths add up per
    * character. When a character would pass maxWidth, or is '\n', the current line is stored and
    * that character starts the next line; '\n' itself is dropped. For example, with maxWidth 30
    * and 12-pixel characters, two fit (24), and the third reaches 36 and opens a new line at width
    * 12.
    */
   public static Vector wrapText(Font font, String str, int maxWidth) {
      if(str == null) {
         return null;
      } else {
         Vector result = new Vector();
         char[] chars = str.toCharArray();
         int width = 0;
         StringBuffer line = new StringBuffer();

         for(int index = 0; index < chars.length; ++index) {
            int offset;
            // '$' starts a colour code that is copied into the line unmeasured
            if(chars[index] == '$') {
               for(offset = 0; offset < 7; ++offset) {
                  line.append(chars[index + offset]);
               }

               index += 7;
            } else if(chars[index] == 'Y' && index + 1 < chars.length) {
               line.append(chars[index]);
               ++index;
            }

            width += font.charWidth(chars[index]);
            if(width <= maxWidth && chars[index] != '\n') {
               line.append(chars[index]);
            } else {
               result.addElement(line.toString());
               line = new StringBuffer();
               width = font.charWidth(chars[index]);
               if(chars[index] != '\n') {
                  line.append(chars[index]);
               }
            }
         }

         if(line.length() > 0) {
            result.addElement(line.toString());
         }

         return result;
      }
   }

   public static void drawPagedText(Graphics graphics, int x, int y, int width, int height, String newText, int color) {
      Font font = Font.getFont(0, 0, 8);
      if(newText != null && !text.equals(newText)) {
         pageIndex = 0;
         lastPage = 0;
         text = newText;
         lines = null;
         // Lines are wrapped 20 pixels narrower than the drawing area.
         lines = wrapText(font, newText, width - 20);
         int linesPerPage = height / lineHeight;
         // Uses ceiling division: 7 lines at 3 per page gives 2 + 1 = 3 pages.
         pageCount = lines.size() / linesPerPage + (lines.size() % linesPerPage == 0?0:1);
         // The reveal starts with only the page's first line; pageIndex was just set to 0, so this
         // is 1.
         linesShown = height / lineHeight * pageIndex + 1;
         charOffset = 0;
         lineDone = false;
      }

      if(lastPage != pageIndex && autoScroll) {
         lastPage = pageIndex;
         charOffset = 0;
         // The reveal restarts at the new page's first row. With 3 lines per page and pageIndex 1,
         // linesShown becomes 4, so only row 3 shows.
         linesShown = height / lineHeight * pageIndex + 1;
         lineDone = false;
      }

      // A null string, the " " placeholder or a text with no lines draws nothing and sets
      // pageCount to 0.
      if(newText != null && !newText.equals(" ") && lines.size() != 0) {
         // End row of the current page, clamped so the last page may be short.
         int pageEnd = height / lineHeight * (pageIndex + 1);
         if(pageEnd > lines.size()) {
            pageEnd = lines.size();
         }

         // On calls that do not pass scrollDelay, the counter rises twice, here and in the else
         // branch. With a delay of 1 it therefore exceeds the delay every second call.
         ++frameCounter;
         // Without autoScroll the whole page shows at once.
         if(!autoScroll) {
            linesShown = pageEnd;
         } else if(autoScroll) {
            if(frameCounter > scrollDelay) {
               if(++linesShown > pageEnd) {
                  linesShown = pageEnd;
               }

               frameCounter = 0;
            } else {
               ++frameCounter;
            }
         }

         // Once the page end has been reached, the page stays fully shown.
         if(lineDone) {
            linesShown = pageEnd;
         }

         graphics.setColor(color);

         for(int row = pageIndex * (height / lineHeight); row < linesShown; ++row) {
            String line = lines.elementAt(row).toString();
            // If the counter is still above scrollDelay at this point, the rest of the page is
            // shown at once and the count restarts.
            if(frameCounter > scrollDelay) {
               charOffset = line.length();
               linesShown = pageEnd;
               frameCounter = 0;
            }

            // When charOffset covers the last shown row, one more row is revealed and charOffset
            // restarts, unless the page end has been reached.
            if(charOffset >= lines.elementAt(linesShown - 1).toString().length()) {
               charOffset = lines.elementAt(linesShown - 1).toString().length();
               if(++linesShown > pageEnd) {
                  linesShown = pageEnd;
               } else {
                  charOffset = 0;
               }
            }

            int column = 0;
            int length = line.length();
            // lineDone is set while drawing the last row of a fully shown page.
            if(!lineDone && length == line.length() && row == linesShown - 1 && linesShown == pageEnd) {
               lineDone = true;
            }

            int drawX = 0;

            for(int pos = 0; pos < length; ++pos) {
               // "$RRGGBB" switches colour, 'y'/'Y' restores the default colour
               if(line.charAt(pos) == '$') {
                  StringBuffer hex = new StringBuffer();

                  for(int digit = 0; digit < 6; ++digit) {
                     hex.append(line.charAt(pos + 1 + digit));
                  }

                  graphics.setColor(Integer.parseInt(hex.toString(), 16));
                  // For example, "$FF0000" at pos 0 reads positions 1 to 6 as the hex colour. pos
                  // becomes 6, and the loop step moves past the code to 7.
                  pos += 6;
               } else if(line.charAt(pos) != 'y' && line.charAt(pos) != 'Y') {
                  // Anchor 20 is TOP|LEFT. row % linesPerPage puts the row in its slot on the
                  // page, and x advances by each character's width.
                  graphics.drawString(String.valueOf(line.charAt(pos)), x + drawX, y + lineHeight * (row % (height / lineHeight)), 20);
                  drawX += font.charWidth(line.charAt(pos));
               } else {
                  graphics.setColor(color);
               }
            }
         }
      } else {
         pageCount = 0;
      }
   }

   /**
    * Resets to the full screen first, so the result is the given rectangle limited to the screen,
    * not to any earlier clip.
    */
   public static void clipArea(Graphics graphics, int x, int y, int width, int height) {
      resetClip(graphics);
      graphics.clipRect(x, y, width, height);
   }

   /**
    * Each character's index in charset picks a cell column in image, and row picks the cell row.
    * The clip is one cell wide at the character's slot, and the image is shifted so that cell
    * lands in it. For example, with cellWidth 8, "12" and DIGITS, '2' is glyph 2 in slot 1: the
    * clip starts at x + 8 and the sheet is drawn at x - 8. Characters not in charset leave their
    * slot blank.
    */
   public static void drawGlyphs(Graphics graphics, Image image, int x, int y, int cellWidth, int cellHeight, int row, char[] charset, String str) {
      for(int index = 0; index < str.length(); ++index) {
         for(int glyph = 0; glyph < charset.length; ++glyph) {
            if(str.charAt(index) == charset[glyph]) {
               int[] clip = new int[]{x + index * cellWidth, y, cellWidth, cellHeight};
               clip = copyRect(clip);
               graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
               graphics.drawImage(image, x + index * cellWidth - glyph * cellWidth, y - row * cellHeight, 20);
               break;
            }
         }
      }

      // Leaves the clip at full screen, whatever the caller had set.
      graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
   }

   /**
    * Both arrays hold {left, top, right, bottom} edges, not sizes, and are compared inclusively,
    * so touching rectangles count: {0,0,10,10} and {10,5,20,15} intersect.
    */
   public static boolean rectsIntersect(int[] first, int[] second) {
      int firstLeft = first[0];
      int firstTop = first[1];
      int firstRight = first[2];
      int firstBottom = first[3];
      int secondLeft = second[0];
      int secondTop = second[1];
      int secondRight = second[2];
      int secondBottom = second[3];
      return firstLeft <= secondRight && firstRight >= secondLeft && firstTop <= secondBottom && firstBottom >= secondTop;
   }

   /**
    * Returns a value from base to base + range inclusive. The remainder of nextInt by range + 1
    * lies in -range..range, and abs folds it to 0..range; base 5 with range 3 gives 5 to 8. A
    * range of 0 or less returns base.
    */
   public static final int randomRange(int base, int range) {
      return base + (range > 0?Math.abs(random.nextInt() % (range + 1)):0);
   }

   /**
    * Multiplies before dividing to keep precision: scaleValue(30, 100, 64) = 1920 / 100 = 19. The
    * product can overflow int for large inputs, and a zero divisor is treated as 1.
    */
   public static final int scaleValue(int value, int divisor, int factor) {
      if(divisor == 0) {
         divisor = 1;
      }

      return value * factor / divisor;
   }

   public static void drawDigits(Graphics graphics, Image sheet, int x, int y, int cellWidth, int cellHeight, int row, String str) {
      drawGlyphs(graphics, sheet, x, y, cellWidth, cellHeight, row, DIGITS, str);
   }

   /**
    * The text is drawn four times in outlineColor, one pixel left, right, up and down, then once
    * in color on top.
    */
   public static void drawOutlined(Graphics graphics, String str, int x, int y, int anchor, int outlineColor, int color) {
      graphics.setColor(outlineColor);
      graphics.drawString(str, x - 1, y, anchor);
      graphics.drawString(str, x + 1, y, anchor);
      graphics.drawString(str, x, y - 1, anchor);
      graphics.drawString(str, x, y + 1, anchor);
      graphics.setColor(color);
      graphics.drawString(str, x, y, anchor);
   }

   public static boolean rectsIntersect(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, int bottom2) {
      return rectsIntersect(new int[]{left1, top1, right1, bottom1}, new int[]{left2, top2, right2, bottom2});
   }

   // one easing step: moves current toward target by a quarter of the gap, at least 1
   public static int approach(int target, int current) {
      // The shift applies to the difference, as (target - current) >> 2. Target 100 from 0 gives
      // 25, then 43. Within 3 of the target the quarter is 0, so the step is 1, which lands
      // exactly on target without overshooting.
      if(current < target) {
         return current + Math.max(1, target - current >> 2);
      } else if(current > target) {
         return current - Math.max(1, current - target >> 2);
      } else {
         return current;
      }
   }

   /**
    * The added slots are zero; extra must not be negative.
    */
   public static byte[] growBytes(byte[] array, int extra) {
      byte[] grown = new byte[array.length + extra];
      System.arraycopy(array, 0, grown, 0, array.length);
      return grown;
   }

   public static int[] growInts(int[] array, int extra) {
      int[] grown = new int[array.length + extra];
      System.arraycopy(array, 0, grown, 0, array.length);
      return grown;
   }

   public static String[] growStrings(String[] array, int extra) {
      String[] grown = new String[array.length + extra];
      System.arraycopy(array, 0, grown, 0, array.length);
      return grown;
   }

   // cuts an image into cells of width x height, row by row
   public static Image[] split(Image image, int width, int height) {
      // Pixels to the right or below that do not fill a whole cell are dropped. A 64x32 image in
      // 16x16 cells gives 8 cells, and cell 5 is taken from (16, 16).
      int columns = image.getWidth() / width;
      Image[] cells = new Image[columns * (image.getHeight() / height)];
      for(int index = 0; index < cells.length; ++index) {
         cells[index] = Image.createImage(image, index % columns * width, index / columns * height, width, height, 0);
      }

      return cells;
   }

   public static void resetClip(Graphics graphics) {
      graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
   }

   public static int[] copyRect(int[] rect) {
      int[] copy;
      (copy = new int[4])[0] = rect[0];
      copy[1] = rect[1];
      copy[2] = rect[2];
      copy[3] = rect[3];
      return copy;
   }

   static {
      Font.getFont(0, 0, 8).charWidth('W');
      // Row pitch used for paging; lines per page is height / lineHeight.
      lineHeight = Font.getFont(0, 0, 8).getHeight();
      pageIndex = 0;
      pageCount = 0;
      charOffset = 0;
      int[][] colors = new int[][]{{198, 233, 249}, {24, 48, 90}, {57, 85, 173}, {24, 48, 90}};
      lineDone = false;
      // Starts as " " so the first real string differs and triggers layout, while " " itself draws
      // nothing.
      text = " ";
      frameCounter = 0;
      paused = false;
      autoScroll = false;
      scrollDelay = 1;
      random = new Random();
      buffer = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight / 2);
      buffer.getGraphics();
   }
}
