/*
 * Shows the party's story progress as one of three text blocks chosen by selectedIndex, on a
 * SkillPanel layout. load must run before drawing: it reads the party's levelTable and builds
 * mainText, subText and extraText, which drawOverlay pages through with TextLayout, adding a
 * sidebar when there is more than one page. onKeyPressed moves the page or the selection, or
 * closes the header; tick then waits until the header has fully closed before leaving the scene
 * and clearing the image cache. Paging uses TextLayout's static pageIndex and pageCount, so that
 * state is shared rather than kept per block.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.SceneManager;
import javax.microedition.lcdui.Graphics;

public final class StoryPage extends SkillPanel {
   private PlayerStats state2;
   private int fontHeight = GameCanvas.fontHeight;
   private String mainText;
   private String subText;
   private String extraText;

   public StoryPage(PlayerStats playerStats) {
      this.state2 = playerStats;
      this.contentWidth = screenWidth - marginX * 3;
      // Seven text lines of fontHeight + 2 each; fontHeight 12 gives 98.
      this.panelHeight = 7 * (this.fontHeight + 2);
      this.header = new SlidingPanel(ImageCache2.getImage(iconPaths[0]), ImageCache2.getImage(iconPaths[1]), marginX, this.contentWidth);
      this.minX = marginX + 10;
      // Centre the panel vertically; subtraction binds before >>, so screenHeight 320 and height
      // 98 give 111.
      this.scrollOffset = screenHeight - this.panelHeight >> 1;
      // onKeyPressed lets selectedIndex range from 0 up to this value.
      this.visibleCount = 3;
      this.labels = new String[]{"/res/rfont/22", "/res/rfont/20", "/res/rfont/21", "/res/rfont/7"};
      this.contentWidth = screenWidth - marginX * 3;
      TextLayout.paused = false;
   }

   public final void load() {
      this.background = ImageCache2.getImage("/res/rfont/10");
      ImageCache2.loadImages(this.labels);
      // prologue
      if (this.state2.getParty().levelTable[0] >= 271) {
         this.mainText = "\u5e8f\u7ae0\uff1a\u68a6\u7684\u5f00\u59cb\nY\u5df2\u5b8c\u6210\uff01";
      } else {
         this.mainText = "$DC1A00\u5e8f\u7ae0\uff1a\u68a6\u7684\u5f00\u59cb\n";
         this.mainText = (new StringBuffer(String.valueOf(this.mainText))).append(this.state2.getParty().titleText).toString();
      }

      // main chapter
      if (this.state2.getParty().levelTable[1] == 512) {
         this.subText = "$DC1A00\u672a\u5f00\u542f\uff01";
      } else if (this.state2.getParty().levelTable[2] < 769) {
         this.subText = "$DC1A00\u672c\u7ae0\uff1a\u516d\u4e2a\u5973\u738b\n";
         this.subText = (new StringBuffer(String.valueOf(this.subText))).append(this.state2.getParty().subtitle).toString();
      }

      // Checked after the block above, so levelTable[2] at 769 or more replaces subText even when
      // levelTable[1] is 512.
      if (this.state2.getParty().levelTable[2] >= 769) {
         this.subText = "$DC1A00\u672c\u7ae0\uff1a\u516d\u4e2a\u5973\u738b\n";
         this.subText = (new StringBuffer(String.valueOf(this.subText))).append("\u9009\u62e9\u4f60\u5e0c\u671b\u7684\u9053\u8def\u5427\u3002\u4e0d\u660e\u767d\u7684\u5c31\u518d\u6b21\u548c\u7075\u9b42\u5bfc\u5e08\u5bf9\u8bdd\u3002").toString();
      }

      // side chapters: a stage inside the range is in progress, the end value means completed
      if (this.state2.getParty().levelTable[3] > 1025 && this.state2.getParty().levelTable[3] < 1030) {
         if (this.extraText == null) {
            this.extraText = "$DC1A00\u5916\u7ae01\uff1a\u96e8\u6dcb\u4e2d\u7684\u54ed\u58f0\n";
         } else {
            this.extraText = (new StringBuffer(String.valueOf(this.extraText))).append("$DC1A00\u5916\u7ae01\uff1a\u96e8\u6dcb\u4e2d\u7684\u54ed\u58f0\n").toString();
         }

         this.extraText = (new StringBuffer(String.valueOf(this.extraText))).append(this.state2.getParty().footer).toString();
      } else if (this.state2.getParty().levelTable[3] == 1030) {
         if (this.extraText == null) {
            this.extraText = "$DC1A00\u5916\u7ae01\uff1a\u96e8\u6dcb\u4e2d\u7684\u54ed\u58f0\n";
         } else {
            this.extraText = (new StringBuffer(String.valueOf(this.extraText))).append("$DC1A00\u5916\u7ae01\uff1a\u96e8\u6dcb\u4e2d\u7684\u54ed\u58f0\n").toString();
         }

         this.extraText = (new StringBuffer(String.valueOf(this.extraText))).append("\u5b8c\u6210\n").toString();
      }

      // Second side chapter: 1282 to 1286 appends hint and 1287 a fixed line.
      if (this.state2.getParty().levelTable[4] > 1281 && this.state2.getParty().levelTable[4] < 1287) {
         if (this.extraText == null) {
            this.extraText = "$DC1A00\u5916\u7ae02\uff1a\u6700\u5f3a\u7684\u6218\u58eb\n";
         } else {
            this.extraText = (new StringBuffer(String.valueOf(this.extraText))).append("$DC1A00\u5916\u7ae02\uff1a\u6700\u5f3a\u7684\u6218\u58eb\n").toString();
         }

         this.extraText = (new StringBuffer(String.valueOf(this.extraText))).append(this.state2.getParty().hint).toString();
      } else if (this.state2.getParty().levelTable[4] == 1287) {
         if (this.extraText == null) {
            this.extraText = "$DC1A00\u5916\u7ae02\uff1a\u6700\u5f3a\u7684\u6218\u58eb\n";
         } else {
            this.extraText = (new StringBuffer(String.valueOf(this.extraText))).append("$DC1A00\u5916\u7ae02\uff1a\u6700\u5f3a\u7684\u6218\u58eb\n").toString();
         }

         this.extraText = (new StringBuffer(String.valueOf(this.extraText))).append("\u5b8c\u6210\n").toString();
      }

      // Third side chapter: 1538 to 1540 appends remark and 1541 a fixed line.
      if (this.state2.getParty().levelTable[5] > 1537 && this.state2.getParty().levelTable[5] < 1541) {
         if (this.extraText == null) {
            this.extraText = "$DC1A00\u5916\u7ae03\uff1a\u80cc\u53db\u8005\u7684\u4fe1\u4ef0\n";
         } else {
            this.extraText = (new StringBuffer(String.valueOf(this.extraText))).append("$DC1A00\u5916\u7ae03\uff1a\u80cc\u53db\u8005\u7684\u4fe1\u4ef0\n").toString();
         }

         this.extraText = (new StringBuffer(String.valueOf(this.extraText))).append(this.state2.getParty().remark).toString();
      } else if (this.state2.getParty().levelTable[5] == 1541) {
         if (this.extraText == null) {
            this.extraText = "$DC1A00\u5916\u7ae03\uff1a\u80cc\u53db\u8005\u7684\u4fe1\u4ef0\n";
         } else {
            this.extraText = (new StringBuffer(String.valueOf(this.extraText))).append("$DC1A00\u5916\u7ae03\uff1a\u80cc\u53db\u8005\u7684\u4fe1\u4ef0\n").toString();
         }

         this.extraText = (new StringBuffer(String.valueOf(this.extraText))).append("\u5b8c\u6210\n").toString();
      }

      // When no side chapter matched, fall back to one fixed line so drawOverlay never gets null.
      if (this.extraText == null) {
         this.extraText = "$DC1A00\u672a\u5f00\u542f\uff01";
      }
   }

   final void drawOverlay(Graphics graphics) {
      // Indices 2 and 3 both show extraText; any other index draws no text.
      switch(this.selectedIndex) {
      case 0:
         TextLayout.drawPagedText(graphics, this.minX + gap, this.scrollOffset + (lineHeight + 3), this.contentWidth - 20, this.panelHeight - 2 * (lineHeight + 3), this.mainText, 8464399);
         break;
      case 1:
         TextLayout.drawPagedText(graphics, this.minX + gap, this.scrollOffset + (lineHeight + 3), this.contentWidth - 20, this.panelHeight - 2 * (lineHeight + 3), this.subText, 8464399);
         break;
      case 2:
      case 3:
         TextLayout.drawPagedText(graphics, this.minX + gap, this.scrollOffset + (lineHeight + 3), this.contentWidth - 20, this.panelHeight - 2 * (lineHeight + 3), this.extraText, 8464399);
      }

      // The sidebar marker moves down the text height in proportion to pageIndex / (pageCount -
      // 1), and the > 1 guard keeps that divisor non-zero. Example: height 100 on page 1 of 3 adds
      // 50.
      if (TextLayout.pageCount > 1) {
         drawSidebar(graphics, marginX + this.contentWidth, this.scrollOffset + lineHeight, this.panelHeight - (lineHeight + 3), this.scrollOffset + (lineHeight + 3) + (this.panelHeight - 2 * (lineHeight + 3)) * TextLayout.pageIndex / (TextLayout.pageCount - 1));
      }

      // labelX and labelY are copied from selectX and selectY in tick.
      this.drawCursor(graphics, labelX, labelY);
   }

   public final void tick() {
      switch(this.state) {
      case 0:
         // Leave only once the header has stopped opening and openAmount is 0 or less; the image
         // cache is cleared after the scene change.
         if (!this.header.opening && this.header.openAmount <= 0) {
            SceneManager.changeScene(null);
            ImageCache2.clearImages();
         }

         labelX = this.selectX;
         labelY = this.selectY;
         return;
      default:
      }
   }

   public final void onKeyPressed(int keyCode) {
      // Keys act only in state 0; each case pairs two or three codes for one action, and an action
      // that cannot apply does nothing.
      switch(this.state) {
      case 0:
         switch(keyCode) {
         case 2:
         case 65536:
            if (TextLayout.pageIndex > 0) {
               --TextLayout.pageIndex;
               return;
            }
            break;
         case 8:
         case 262144:
            if (this.selectedIndex > 0) {
               --this.selectedIndex;
               return;
            }
            break;
         case 16:
         case 4096:
         case 32768:
            // Any of these codes restarts blinkTimer at 12; only on index 3 do they also close the
            // header, which tick then turns into leaving the scene.
            this.blinkTimer = 12;
            if (this.selectedIndex == 3) {
               this.header.opening = false;
               return;
            }
            break;
         case 32:
         case 524288:
            // Lets selectedIndex reach visibleCount itself, so the indices run 0 to 3.
            if (this.selectedIndex < this.visibleCount) {
               ++this.selectedIndex;
               return;
            }
            break;
         case 128:
         case 131072:
            if (TextLayout.pageIndex < TextLayout.pageCount - 1) {
               ++TextLayout.pageIndex;
               return;
            }
            break;
         case 8192:
            // Closes the header from any selection.
            this.header.opening = false;
            return;
         }
      }

   }
}
