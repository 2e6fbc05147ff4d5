/*
 * Implements an item shop screen on top of SkillPanel. A top menu picks an action, and a five-row
 * scrolling list shows either catalog entries built from the itemCodes array (mode 1) or the
 * party's held items (mode 2). Sliding panels then show stat details, a buy or sell quantity
 * picker, or a short notice. The state field drives everything: onKeyPressed changes it and shifts
 * the list window, tick moves the cursor and returns from closed panels, and drawOverlay paints
 * the list plus whatever the current state adds. The currency that is shown, charged and credited
 * is the value read and written through the player's getExp and setExp.
 */
package unnamed;

import java.util.Vector;

import engineModule.GameCanvas;
import engineModule.SceneManager;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Relies on SkillPanel for layout fields, the three sliding panels and drawing helpers such as
 * drawLabel, drawSidebar and drawTitleScroll.
 */
public final class ItemBagPanel extends SkillPanel {
   private Image labelImage;
   private String[] headerImagePaths = new String[]{"/res/bfont/0", "/res/bfont/8", "/res/bfont/27"};
   private String[] itemPartPaths = new String[]{"/res/part/ib", "/res/item/icon", "/res/item/e"};
   private String[] statIconPaths = new String[]{"/res/bfont/1", "/res/bfont/14", "/res/bfont/12", "/res/bfont/13", "/res/part/water", "/res/part/ice", "/res/part/thunder", "/res/part/light", "/res/part/dark", "/res/bfont/29", "/res/part/fire"};
   private String gemIconPath = "/res/item/s0";
   /**
    * Screen position of the highlighted list row. drawOverlay recomputes it on each frame, and
    * tick copies it into labelX/labelY while the list state is active.
    */
   private int cursorX2;
   private int cursorY2;
   private String emptyText = "当前无装备";
   private String[] cannotSellTexts = new String[]{"无法出售该物品!", "此为任务道具。"};
   private String bagFullText = "背包已满！";
   private String notEnoughGemsText = "您的宝石不够！";
   /**
    * 1 lists catalog entries from itemCodes and 2 lists the party's held items. The top menu sets
    * it.
    */
   private byte mode;
   /**
    * Catalog codes. The constructor and refreshItems read indices 0 to 4 whatever the length, so
    * the array needs at least five entries.
    */
   private byte[] itemCodes;
   /**
    * Visible window of catalog ItemData, holding at most colCount entries. The scroll keys shift
    * it one element at a time so it stays in step with rowCount.
    */
   private Vector bagItems;
   /**
    * Visible window of held items in mode 2, created lazily in refreshItems. Each entry's extra
    * stat carries the held entry's getLimit value, which later caps the sell quantity.
    */
   private Vector shopItems;
   private Image arrowImage;
   private int firstStatCount;
   private int secondStatCount;
   /**
    * Pairs of strings for the detail view: even positions are parsed as indices into
    * statIconPaths, and odd positions are the value text drawn after a plus sign.
    */
   private Vector firstStats;
   private Vector secondStats;
   /**
    * Height the bottom sliding panel animates to. For details it comes from the stat rows; for the
    * quantity picker it is fixed at six padded lines.
    */
   private int detailHeight;
   private int totalRows;
   /**
    * Selects the text drawMessage shows: 0 is the bag-full notice, 1 the two cannot-sell lines, 2
    * the not-enough-currency notice.
    */
   private byte dialogType;
   /**
    * Amount in the picker, a byte kept between 0 and 99 when buying and between 0 and the slot's
    * extra stat when selling.
    */
   private byte quantity;
   private int totalPrice;
   /**
    * 0 while the cursor sits on the left arrow, so the adjust keys decrement quantity. 1 on the
    * right arrow, so they increment it. Both buy and sell start at 1.
    */
   private byte isBuying;
   /**
    * One-pixel nudges of the picker arrows while an adjust key is held; onKeyReleased zeroes both.
    */
   private byte leftArrowOffset;
   private byte rightArrowOffset;


   /**
    * Lays out the panel from SkillPanel's screen and icon metrics, then builds the first catalog
    * window. It starts in mode 1 with the right picker arrow selected.
    */
   public ItemBagPanel(PlayerStats player, byte[] itemCodes) {
      String[] defaultLabels = new String[]{"/res/rfont/23", "/res/rfont/7"};
      String[] defaultLabelsCopy = new String[]{"/res/rfont/23", "/res/rfont/7"};
      this.mode = 1;
      this.isBuying = 1;
      this.itemCodes = itemCodes;
      this.battle = player;
      this.bagItems = new Vector();

      for(int index = 0; index < 5; index++) {
         this.bagItems.addElement(new ItemData(this.itemCodes[index]));
      }

      this.colCount = 5;
      // Seven padded icon rows tall; for example, iconSize 20 gives 154 pixels.
      this.panelHeight = (this.iconSize + 2) * 7;
      this.minX = this.marginX + 10;
      // The shift binds looser than the minus, so this is half the free vertical space plus one
      // padded text line. maxX serves as the y origin of list rows in drawOverlay.
      this.maxX = (this.screenHeight - this.panelHeight >> 1) + (this.lineHeight + 4);
      this.visibleCount = 3;
      this.labels = new String[]{"/res/rfont/0", "/res/rfont/37", "/res/rfont/15", "/res/rfont/7"};
      this.contentWidth = this.screenWidth - this.marginX * 3;
      this.header = new SlidingPanel(ImageCache2.getImage(this.iconPaths[0]), ImageCache2.getImage(this.iconPaths[1]), this.marginX, this.contentWidth);
      this.topBar = new SlidingPanel(ImageCache2.getImage(this.iconPaths[0]), ImageCache2.getImage(this.iconPaths[1]), this.marginX, this.contentWidth);
      this.pageCount = (this.lineHeight + 2) * 4;
      // Top of the vertically centred panel; for example, screenHeight 320 and panelHeight 154
      // give 83.
      this.scrollOffset = this.screenHeight - this.panelHeight >> 1;
      this.cursorX2 = this.marginX + this.contentWidth - 40;
      this.cursorY2 = this.scrollOffset + 26;
      // Sets colCount, cursorY, rowCount and spacing for the first window.
      this.refreshItems();
   }

   /**
    * Held-item entry at an absolute index in the party's list, not at a window position.
    */
   private Coordinates getItemData(int index) {
      return this.battle.getParty().itemAt(index);
   }

   private ItemData getShopSlot(int index) {
      return (ItemData)this.shopItems.elementAt(index);
   }

   private ItemData getBagSlot(int index) {
      return (ItemData)this.bagItems.elementAt(index);
   }

   /**
    * Resets the window to the top and rebuilds the visible vector for the current mode. cursorY
    * becomes the total entry count: the catalog length in mode 1, or the party list size in mode 2
    * (left at 0 when empty). colCount is then clamped to it, so 3 entries show 3 rows and an empty
    * list shows none.
    */
   private void refreshItems() {
      this.colCount = 5;
      this.rowCount = 0;
      this.spacing = 0;
      this.cursorY = 0;
      if(this.mode != 2) {
         this.cursorY = this.itemCodes.length;

         this.bagItems.removeAllElements();

         for(int index = 0; index < 5; index++) {
            this.bagItems.addElement(new ItemData(this.itemCodes[index]));
         }
      } else if(!this.battle.getParty().itemList().isEmpty()) {
         this.cursorY = this.battle.getParty().itemList().size();
      }

      if(this.colCount > this.cursorY) {
         this.colCount = (byte)this.cursorY;
      }

      if(this.mode == 2) {
         if(this.shopItems == null) {
            this.shopItems = new Vector();
         }

         this.shopItems.removeAllElements();

         // Copies each held entry's getCount into a new ItemData and adds its getLimit to the
         // extra stat, which the sell picker uses as its upper bound.
         for(int index = 0; index < this.colCount; index++) {
            this.shopItems.addElement(new ItemData(this.getItemData(index).getCount()));
            System.out.println(this.getShopSlot(this.spacing).getStat(ItemData.STAT_INDEX_EXTRA) + "(Iset(i)).getNumber()  " + this.getItemData(index).getLimit());
            this.getShopSlot(index).addToExtraStat(this.getItemData(index).getLimit());
         }
      }

   }

   /**
    * Preloads the image paths that the drawing code later fetches through ImageCache2.getImage.
    * The background and arrowImage are created directly.
    */
   public final void load() {
      this.background = ImageCache2.createImage("/res/rfont/14");
      ImageCache2.loadImages(this.headerImagePaths);
      ImageCache2.loadImages(this.labels);
      ImageCache2.loadImages(this.headerImagePaths);
      ImageCache2.loadImages(this.itemPartPaths);
      ImageCache2.loadImages(this.statIconPaths);
      ImageCache2.loadImages(this.partPaths);
      ImageCache2.loadImage(this.gemIconPath);
      ImageCache2.loadImage("/res/rfont/24");
      this.arrowImage = ImageCache2.createImage("/res/battle/dl0");
   }


   /**
    * Draws the column headings, the list for the current mode, the state-specific overlay and
    * finally the currency badge. While drawing rows it records the highlighted row's position in
    * cursorX2/cursorY2 for tick to pick up.
    */
   final void drawOverlay(Graphics p) {
      p.drawImage(ImageCache2.getImage(this.headerImagePaths[0]), this.marginX + (this.panelWidth + this.iconSize) - this.charWidth, this.scrollOffset + 6, Graphics.TOP|Graphics.LEFT);
      p.drawImage(ImageCache2.getImage(this.headerImagePaths[1]), this.marginX + this.contentWidth - this.panelWidth + 12, this.scrollOffset + 6, Graphics.TOP|Graphics.RIGHT);
      if(this.mode == 2) {
         Graphics g = p;
         ItemBagPanel panel = this;
         if(this.colCount != 0) {
            // Rows step by iconSize + 2 from maxX; for example, row 2 with iconSize 20 sits 44
            // pixels down.
            for(int row = 0; row < panel.colCount; ++row) {
               if(row == panel.spacing) {
                  panel.cursorX2 = panel.marginX + panel.contentWidth - 40;
                  panel.cursorY2 = panel.scrollOffset + 26 + row * (panel.iconSize + 2);
               }

               g.setColor(8464399);
               panel.drawLabel(g, ImageCache2.getImage(panel.itemPartPaths[0]), panel.getShopSlot(row).getName(), panel.minX + panel.iconSize, panel.maxX + row * (panel.iconSize + 2), 0, 0);
               // The icon sheet holds 15-pixel cells side by side. Clipping to one cell and
               // shifting the sheet left by (TYPE_ARMOR stat - 1) * 15 shows that stat's cell;
               // stat 3 shifts it 30 pixels to show the third cell.
               g.setClip(panel.minX + panel.iconSize + 3, panel.maxX + row * (panel.iconSize + 2) + 2, 15, 15);
               g.drawImage(ImageCache2.getImage(panel.itemPartPaths[1]), panel.minX + panel.iconSize + 4 - (panel.getShopSlot(row).getStat(ItemData.TYPE_ARMOR) - 1) * 15, panel.maxX + row * (panel.iconSize + 2) + 4, 0);
               // Mode 2 rows show the SELL_PRICE stat, while mode 1 rows show PRICE.
               TextLayout.drawDigits(g, ImageCache2.getImage(panel.partPaths[0]), panel.marginX + panel.contentWidth - panel.panelWidth + 12, panel.maxX + row * (panel.iconSize + 2) + 7, panel.innerGap, panel.textHeight, Graphics.VCENTER, String.valueOf(panel.getShopSlot(row).getStat(ItemData.SELL_PRICE)));
               TextLayout.resetClip(g);
            }

            // The scrollbar appears only when entries outnumber visible rows, which keeps the
            // divisor positive. The thumb travels panelHeight - 40 pixels in proportion to
            // rowCount: with panelHeight 154, 8 entries, 5 visible and rowCount 3 it lands 114
            // pixels down, its last position.
            if(panel.cursorY > panel.colCount) {
               panel.drawSidebar(g, panel.marginX + panel.contentWidth, panel.scrollOffset, panel.panelHeight, panel.header.centerY - (panel.panelHeight >> 1) + (panel.panelHeight - 40) * panel.rowCount / (panel.cursorY - panel.colCount));
            }
         } else {
            g.drawString(panel.emptyText, panel.screenWidth >> 1, panel.screenHeight >> 1, Graphics.BOTTOM|Graphics.HCENTER);
         }
      } else {
         Graphics g = p;
         ItemBagPanel panel = this;
         if(this.colCount != 0) {
            for(int row = 0; row < panel.colCount; ++row) {
                  if(row == panel.spacing) {
                     panel.cursorX2 = panel.marginX + panel.contentWidth - 40;
                     panel.cursorY2 = panel.scrollOffset + 26 + row * (panel.iconSize + 2);
                  }

                  g.setColor(8464399);
                  panel.drawLabel(g, ImageCache2.getImage(panel.itemPartPaths[0]), panel.getBagSlot(row).getName(), panel.minX + panel.iconSize, panel.maxX + row * (panel.iconSize + 2), 0, 0);
                  g.setClip(panel.minX + panel.iconSize + 3, panel.maxX + row * (panel.iconSize + 2) + 2, 15, 15);
                  g.drawImage(ImageCache2.getImage(panel.itemPartPaths[1]), panel.minX + panel.iconSize + 4 - (panel.getBagSlot(row).getStat(ItemData.TYPE_ARMOR) - 1) * 15, panel.maxX + row * (panel.iconSize + 2) + 4, 0);
                  TextLayout.drawDigits(g, ImageCache2.getImage(panel.partPaths[0]), panel.marginX + panel.contentWidth - panel.panelWidth + 12, panel.maxX + row * (panel.iconSize + 2) + 7, panel.innerGap, panel.textHeight, Graphics.VCENTER, String.valueOf(panel.getBagSlot(row).getStat(ItemData.PRICE)));
                  TextLayout.resetClip(g);
               }
            
            if(panel.cursorY > panel.colCount) {
               panel.drawSidebar(g, panel.marginX + panel.contentWidth, panel.scrollOffset, panel.panelHeight, panel.header.centerY - (panel.panelHeight >> 1) + (panel.panelHeight - 40) * panel.rowCount / (panel.cursorY - panel.colCount));
            }
         } else {
            g.drawString(panel.emptyText, panel.screenWidth >> 1, panel.screenHeight >> 1, Graphics.BOTTOM|Graphics.HCENTER);
         }
         // Mode 1 always scrolls the highlighted catalog entry's description.
         this.drawTitleScroll(p, this.getBagSlot(this.spacing).getDescription());
      }

      switch(this.state) {
      default:
    	  this.drawCursor(p, this.labelX, this.labelY);
    	  break;
      case 4:
    	  // In the list state with the sell action, the highlighted held entry's description
    	  // scrolls, provided the party holds items.
    	  if(this.selectedIndex != 1) {
    		  if(this.selectedIndex == 2 && !this.battle.getParty().itemList().isEmpty()) {
    			  this.drawTitleScroll(p, this.getShopSlot(this.spacing).getDescription());
    		  }
    	  }
    	  this.drawCursor(p, this.labelX, this.labelY);
    	  break;
      case 5: {
         Graphics g = p;
         ItemBagPanel panel = this;
         // Stats are painted only on frames where drawAnimated returns false.
         if(!panel.bottomBar.drawAnimated(g, panel.detailHeight, panel.titleHeight)) {
            g.setColor(8464399);
            int firstRows = 0;

            // Stats flow in two columns: index % 2 picks the column, half the panel width apart,
            // and index >> 1 picks the row, so index 3 lands in the right column of the second
            // row. A lone stat gets fixed offsets of 80 across and 16 down.
            for(int index = 0; index < panel.firstStatCount; ++index) {
               int yOffset = 0;
               int xOffset = 0;
               if(panel.firstStatCount == 1) {
                  yOffset = 16;
                  xOffset = 80;
               }

               g.drawImage(ImageCache2.getImage(panel.statIconPaths[Integer.parseInt((String)panel.firstStats.elementAt(index << 1))]), panel.bottomBar.left + 16 + (panel.bottomBar.width - 16 >> 1) * (index % 2) + xOffset, panel.bottomBar.slideY + 14 + (index >> 1) * (panel.lineHeight + 3) + yOffset, 0);
               TextLayout.drawDigits(g, ImageCache2.getImage(panel.partPaths[0]), panel.bottomBar.left + 16 + ImageCache2.getImage(panel.statIconPaths[Integer.parseInt((String)panel.firstStats.elementAt(index << 1))]).getWidth() + panel.charWidth + (panel.bottomBar.width - 16 >> 1) * (index % 2) + xOffset + (panel.innerGap << 1) + 10, panel.bottomBar.slideY + 14 + (index >> 1) * (panel.lineHeight + 3) + yOffset + 3, panel.innerGap, panel.textHeight, Graphics.LEFT, "+" + (String)panel.firstStats.elementAt((index << 1) + 1));
               // Records the rows used so the second group starts below the first; 3 stats give 2.
               firstRows = (index >> 1) + 1;
            }

            for(int index = 0; index < panel.secondStatCount; ++index) {
               int yOffset = 0;
               int xOffset = 0;
               // The 16-pixel drop applies only when the single second stat is the whole list.
               if(panel.secondStatCount == 1 && panel.firstStatCount == 0) {
                  yOffset = 16;
               }

               if(panel.secondStatCount == 1) {
                  xOffset = 80;
               }

               // separator line above the second group
               if(index == 0) {
                  g.fillRect(panel.bottomBar.left + 16, panel.bottomBar.slideY + 16 + ((index >> 1) + firstRows) * (panel.lineHeight + 3) + yOffset, panel.bottomBar.width - 32, 1);
               }

               g.drawImage(ImageCache2.getImage(panel.statIconPaths[Integer.parseInt((String)panel.secondStats.elementAt(index << 1))]), panel.bottomBar.left + 16 + (panel.bottomBar.width - 16 >> 1) * (index % 2) + xOffset, panel.bottomBar.slideY + 16 + ((index >> 1) + firstRows) * (panel.lineHeight + 3) + yOffset + 6, 0);
               TextLayout.drawDigits(g, ImageCache2.getImage(panel.partPaths[0]), panel.bottomBar.left + 16 + ImageCache2.getImage(panel.statIconPaths[Integer.parseInt((String)panel.secondStats.elementAt(index << 1))]).getWidth() + panel.charWidth + (panel.bottomBar.width - 16 >> 1) * (index % 2) + xOffset + (panel.innerGap << 1), panel.bottomBar.slideY + 16 + ((index >> 1) + firstRows) * (panel.lineHeight + 3) + yOffset + 6, panel.innerGap, panel.textHeight, Graphics.LEFT, "+" + (String)panel.secondStats.elementAt((index << 1) + 1));
            }

            // Without stats, the panel shows the entry's description paged into three text lines
            // instead.
            if(panel.firstStatCount == 0 && panel.secondStatCount == 0) {
               ItemData slot = panel.mode == 2 ? panel.getShopSlot(panel.spacing) : panel.getBagSlot(panel.spacing);
               TextLayout.drawPagedText(g, panel.marginX + 10, panel.bottomBar.slideY + 16, panel.bottomBar.width - 20, (GameCanvas.fontHeight + 1) * 3, slot.getDescription(), 8464399);
            }
         }
         break;
      }
      case 6:
    	  this.drawUsePanel(p);
    	  break;
      case 7:
    	  this.drawUsePanel(p);
    	  break;
      case 8:
    	  this.drawMessage(p);
    	  break;
      // Bag-full notice shown when a purchase starts with no room; tick returns to the list once
      // the bottom panel has closed.
      case 10:
    	  if (this.bottomBar.drawAnimated(p, this.lineHeight << 2, this.titleHeight)) {
    		  return;
    	  }
    	  p.setColor(8464399);
    	  p.drawString("您当前物品背包已满，", this.screenWidth >> 1, (this.screenHeight >> 1) - this.lineHeight, Graphics.TOP|Graphics.HCENTER);
    	  p.drawString("现在不能购买任何物品！", this.screenWidth >> 1, this.screenHeight >> 1, Graphics.TOP|Graphics.HCENTER);
    	  break;
      }


      // The label art is created lazily on the first frame rather than in load.
      if(this.labelImage == null) {
         this.labelImage = ImageCache2.createImage("/res/part/lable");
      }

      p.drawImage(this.labelImage, GameCanvas.screenWidth - 20, this.header.slideY + this.panelHeight + 17, Graphics.TOP|Graphics.RIGHT);
      String gemsText;
      // digitCount offsets the digits inside the badge; lengths above 2 lose 2, so 1234 gives 2
      // and 12 stays 2.
      byte digitCount = (byte)(gemsText = String.valueOf(this.battle.getExp())).length();
   
      if(digitCount > 2) {
         digitCount -= 2;
      }
   
      this.drawSkillSlot(p, ImageCache2.getImage(this.gemIconPath), ImageCache2.getImage(this.partPaths[0]), gemsText, GameCanvas.screenWidth - 100, this.header.slideY + this.panelHeight + 20, 2, digitCount * this.innerGap, null);
   }

   /**
    * Records the position in drawX/drawY and draws the cursor image anchored bottom-left there.
    */
   final void drawCursor(Graphics g, int x, int y) {
      this.drawX = x;
      this.drawY = y;
      g.drawImage(ImageCache2.getImage(this.iconPaths[4]), this.drawX, this.drawY, Graphics.BOTTOM|Graphics.LEFT);
   }



   /**
    * Quantity picker shared by buy (state 6) and sell (state 7). Heading images sit at a quarter,
    * a half and three quarters of detailHeight; totalPrice is drawn beside the middle one and
    * quantity beside the last, flanked by the two arrows.
    */
   private void drawUsePanel(Graphics g) {
      if(this.bottomBar.drawAnimated(g, this.detailHeight, this.titleHeight)) {
         return;
      }
      g.setColor(8464399);
      byte indent = (byte)(this.gap << 1);
      g.drawImage(ImageCache2.getImage(this.headerImagePaths[0]), this.marginX + indent, this.bottomBar.slideY + (this.detailHeight >> 2), Graphics.VCENTER|Graphics.LEFT);
      g.drawImage(ImageCache2.getImage(this.headerImagePaths[1]), this.marginX + indent, this.bottomBar.slideY + (this.detailHeight >> 1), Graphics.VCENTER|Graphics.LEFT);
      TextLayout.drawDigits(g, ImageCache2.getImage(this.partPaths[0]), this.marginX + (this.contentWidth >> 1) - this.charWidth + 3 + this.arrowImage.getWidth() + this.charWidth + (this.innerGap << 1), this.bottomBar.slideY + (this.detailHeight >> 1) - 5, this.innerGap, this.textHeight, Graphics.VCENTER, String.valueOf(this.totalPrice));
      g.drawImage(ImageCache2.getImage(this.headerImagePaths[2]), this.marginX + indent, this.bottomBar.slideY + this.detailHeight - (this.detailHeight >> 2), Graphics.VCENTER|Graphics.LEFT);
      TextLayout.drawDigits(g, ImageCache2.getImage(this.partPaths[0]), this.marginX + (this.contentWidth >> 1) - this.charWidth + 3 + this.arrowImage.getWidth() + this.charWidth + (this.innerGap << 1), this.bottomBar.slideY + this.detailHeight - (this.detailHeight >> 2) - 5, this.innerGap, this.textHeight, Graphics.VCENTER, String.valueOf(this.quantity));
      drawPair(g, ImageCache2.getImage("/res/part/yf"), ImageCache2.getImage("/res/rfont/24"), 4, this.bottomBar.slideY + this.detailHeight - 6);
      drawPair(g, ImageCache2.getImage("/res/part/yf"), ImageCache2.getImage("/res/rfont/7"), GameCanvas.screenWidth - 12 - 55, this.bottomBar.slideY + this.detailHeight - 6);
      // The left arrow is drawn through drawFrame and the right one plainly; each shifts by its
      // offset field while an adjust key is held.
      ImageCache2.drawFrame(g, this.arrowImage, this.marginX + (this.contentWidth >> 1) - this.charWidth + 3 + this.leftArrowOffset, this.bottomBar.slideY + this.detailHeight - (this.detailHeight >> 2), 0, 1, 6, 1);
      TextLayout.resetClip(g);
      g.drawImage(this.arrowImage, this.marginX + (this.contentWidth >> 1) - this.charWidth + ImageCache2.getImage(this.headerImagePaths[0]).getWidth() + 3 + (this.charWidth << 1) + this.rightArrowOffset, this.bottomBar.slideY + this.detailHeight - (this.detailHeight >> 2), Graphics.VCENTER|Graphics.LEFT);
      // Sell reads the name and icon from the held-item window, buy from the catalog window, both
      // at the highlighted row; the two place the name at different heights.
      if(this.state == 7) {
     	 g.drawString(this.getShopSlot(this.spacing).getName(), this.marginX + (this.contentWidth >> 1) + (this.charWidth << 1), this.bottomBar.slideY + (this.detailHeight >> 2) - (GameCanvas.fontHeight >> 1), 20);
          g.setClip(this.marginX + (this.contentWidth >> 1) - this.gap, this.bottomBar.slideY + (this.detailHeight >> 2) - (ImageCache2.getImage(this.itemPartPaths[1]).getHeight() >> 1), 15, 15);
          g.drawImage(ImageCache2.getImage(this.itemPartPaths[1]), this.marginX + (this.contentWidth >> 1) - this.gap - (this.getShopSlot(this.spacing).getStat(ItemData.TYPE_ARMOR) - 1) * 15, this.bottomBar.slideY + (this.detailHeight >> 2) - (ImageCache2.getImage(this.itemPartPaths[1]).getHeight() >> 1), 0);
      } else if (this.state == 6) {
     	 g.drawString(this.getBagSlot(this.spacing).getName(), this.marginX + (this.contentWidth >> 1) + (this.charWidth << 1), this.bottomBar.slideY + this.lineHeight, 20);
          g.setClip(this.marginX + (this.contentWidth >> 1) - this.gap, this.bottomBar.slideY + this.lineHeight, 15, 15);
          g.drawImage(ImageCache2.getImage(this.itemPartPaths[1]), this.marginX + (this.contentWidth >> 1) - this.gap - (this.getBagSlot(this.spacing).getStat(ItemData.TYPE_ARMOR) - 1) * 15, this.bottomBar.slideY + this.lineHeight, 0);
      }
      
      TextLayout.resetClip(g);
      this.drawCursor(g, this.labelX, this.labelY);
   }

   /**
    * Draws the topBar notice chosen by dialogType; values outside 0 to 2 draw only the panel.
    */
   private void drawMessage(Graphics g) {
      if(!this.topBar.drawAnimated(g, this.pageCount, this.titleHeight)) {
         g.setColor(8464399);
         switch(this.dialogType) {
         case 0:
        	 g.drawString(this.bagFullText, this.screenWidth >> 1, this.screenHeight >> 1, Graphics.BOTTOM|Graphics.HCENTER);
        	 break;
         case 1:
        	 for(int line = 0; line < 2; ++line) {
        		 // The two cannot-sell lines are lineSpan apart, both anchored at the bottom from
        		 // the screen centre.
        		 g.drawString(this.cannotSellTexts[line], this.screenWidth >> 1, (this.screenHeight >> 1) + this.lineSpan * line, Graphics.BOTTOM|Graphics.HCENTER);
        	 }
        	 break;
         case 2:
        	 g.drawString(this.notEnoughGemsText, this.screenWidth >> 1, this.screenHeight >> 1, Graphics.BOTTOM|Graphics.HCENTER);
         }

      }
   }

   /**
    * Per-frame state upkeep. In the list state the cursor follows the highlighted row. Each
    * overlay state returns to its parent once its sliding panel is no longer opening and
    * openAmount is at or below zero: state 9 goes back to the buy picker, the others to the list.
    */
   public final void tick() {
      switch(this.state) {
      case 4:
         this.labelX = this.cursorX2;
         this.labelY = this.cursorY2;
         return;
      case 5:
         // Falls through into case 6, which repeats the same check on the same panel and returns.
         if(!this.bottomBar.opening && this.bottomBar.openAmount <= 0) {
        	 this.state = 4;
         }
      case 6:
          if(!this.bottomBar.opening && this.bottomBar.openAmount <= 0) {
        	  this.state = 4;
        	  return;
          }
          break;
      case 7:
          if(!this.bottomBar.opening && this.bottomBar.openAmount <= 0) {
        	  this.state = 4;
        	  return;
          }
          break;
      case 8:
          if(!this.topBar.opening && this.topBar.openAmount <= 0) {
        	  this.state = 4;
        	  return;
          }
          break;
      case 9:
          if(!this.topBar.opening && this.topBar.openAmount <= 0) {
        	  this.state = 6;
        	  return;
          }
          break;
      case 10:
          if(!this.bottomBar.opening && this.bottomBar.openAmount <= 0) {
        	  this.state = 4;
          }
          break;
      default:
    	  break;
      case 0:
         // Closing the top menu leaves the scene and clears ImageCache2's images; the cursor
         // otherwise tracks the menu position in selectX/selectY.
         if(!this.header.opening && this.header.openAmount <= 0) {
            SceneManager.changeScene(null);
            ImageCache2.clearImages();
         }
         
         this.labelX = this.selectX;
         this.labelY = this.selectY;
         
         break;
      }
   }

   /**
    * Releasing any key ends the arrow nudge set by the adjust keys.
    */
   public final void onKeyReleased(int keyCode) {
      this.rightArrowOffset = 0;
      this.leftArrowOffset = 0;
   }

   /**
    * Key handling by state: the top menu moves selectedIndex and picks the action, and the list
    * state scrolls and confirms. States 5, 8 and 10 close on any key, and the two pickers delegate
    * to drawKeyControl.
    */
   public final void onKeyPressed(int keyCode) {
      switch(this.state) {
      case 0:
         switch(keyCode) {
         case 8:
         case 262144:
            // selectedIndex runs from 0 to visibleCount, here 3; confirming the last entry closes
            // the panel.
            if(this.selectedIndex > 0) {
               --this.selectedIndex;
            }
            break;
         case 16:
         case 4096:
         case 32768:
            // Entry 0 opens the list in the current mode, 1 switches to the catalog and 2 to held
            // items; both switches rebuild the window from the top.
            if(this.selectedIndex == 0) {
               this.state = 4;
            } else if(this.selectedIndex == 1) {
               this.state = 4;
               this.mode = 1;
               this.refreshItems();
               this.scrollPos = 0;
            } else if(this.selectedIndex == 2) {
               this.state = 4;
               this.mode = 2;
               this.refreshItems();
               this.spacing = 0;
               this.rowCount = 0;
               this.scrollPos = 0;
            } else {
               this.header.opening = false;
            }
            break;
         case 32:
         case 524288:
            if(this.selectedIndex < this.visibleCount) {
               ++this.selectedIndex;
            }
            break;
         case 8192:
            this.header.opening = false;
            break;
         default:
        	 break;
         }

         return;
      case 4:
         switch(keyCode) {
         case 2:
         case 65536:
            // Moving up past the first visible row scrolls. rowCount drops, the entry that is now
            // first is inserted at the front, and the element at colCount (the old last) is
            // removed, keeping the window size. For example, with rowCount 1 and 5 rows, entry 0
            // is inserted and the old fifth row goes.
            --this.spacing;
            if(this.spacing < 0) {
               this.spacing = 0;
               if(this.rowCount > 0) {
                  --this.rowCount;
                  if(this.mode == 1) {
                     this.bagItems.insertElementAt(new ItemData(this.itemCodes[this.rowCount]), 0);
                     this.bagItems.removeElementAt(this.colCount);
                  } else if(this.mode == 2) {
                     this.shopItems.insertElementAt(new ItemData(this.getItemData(this.rowCount).getCount()), 0);
                     this.getShopSlot(0).addToExtraStat(this.getItemData(this.rowCount).getLimit());
                     this.shopItems.removeElementAt(this.colCount);
                  }
               }
            }

            this.scrollPos = 0;
            return;
         case 128:
         case 131072:
            // Moving down past the last visible row scrolls while entries remain. With 8 entries,
            // 5 rows, spacing 4 and rowCount 0, spacing clamps back to 4; since 4 + 0 < 7,
            // rowCount becomes 1, and entry 5 (colCount + rowCount - 1) is appended before element
            // 0 is removed.
            ++this.spacing;
            if(this.colCount > this.cursorY) {
               this.colCount = (byte)this.cursorY;
            }
            if(this.spacing > this.colCount - 1) {
               this.spacing = (byte)(this.colCount - 1);
               if(this.spacing + this.rowCount < this.cursorY - 1) {
                  ++this.rowCount;
                  if(this.mode == 1) {
                     this.bagItems.addElement(new ItemData(this.itemCodes[this.colCount + this.rowCount - 1]));
                     this.bagItems.removeElementAt(0);
                  } else if(this.mode == 2) {
                     this.shopItems.addElement(new ItemData(this.getItemData(this.colCount + this.rowCount - 1).getCount()));
                     // Before the removal, the new entry sits at index colCount, the end of the
                     // vector.
                     this.getShopSlot(this.colCount).addToExtraStat(this.getItemData(this.colCount + this.rowCount - 1).getLimit());
                     this.shopItems.removeElementAt(0);
                  }
               }
            }
            this.scrollPos = 0;
            return;
         case 16:
         case 4096:
         case 32768:
            // cursorX holds the absolute index of the highlighted entry, which detail and sell
            // lookups use against the party list.
            this.cursorX = this.spacing + this.rowCount;

            if(this.selectedIndex == 0) {
               this.state = 5;
               if(this.mode == 1) {
                  // Row count for the detail panel: one first-group stat takes 2 rows, and more
                  // take their count rounded up to even, so 3 gives 4; second-group stats add one
                  // row each.
                  this.totalRows = 0;
                  this.firstStats = Unit.describeStatsOf(this.spacing, 0, this.bagItems);
                  this.secondStats = Unit.describeStatsOf(this.spacing, 1, this.bagItems);
                  this.firstStatCount = 0;
                  this.secondStatCount = 0;
                  if(this.firstStats != null) {
                     this.firstStatCount = this.firstStats.size() >> 1;
                     if(this.firstStatCount == 0) {
                        this.totalRows = this.firstStatCount;
                     } else if(this.firstStatCount == 1) {
                        this.totalRows = 2;
                     } else {
                        this.totalRows = this.firstStatCount;
                        if(this.firstStatCount % 2 == 1) {
                           ++this.totalRows;
                        }
                     }
                  }

                  if(this.secondStats != null) {
                     this.totalRows += this.secondStats.size() >> 1;
                     this.secondStatCount = this.secondStats.size() >> 1;
                  }

                  // calcRowSize turns the row count into the height the bottom panel opens to.
                  this.detailHeight = SkillPanel.calcRowSize(this.totalRows, this.lineHeight, 0);
               } else if(this.mode == 2) {
                  this.totalRows = 0;
                  if(this.battle.getParty().itemList().size() > 0) {
                     // Held-item stats are looked up by absolute index in the full party list,
                     // whereas catalog stats use the window position within bagItems.
                     this.firstStats = Unit.describeStats(this.cursorX, 0, this.battle.getParty().itemList());
                     this.secondStats = Unit.describeStats(this.cursorX, 1, this.battle.getParty().itemList());
                  }

                  this.firstStatCount = 0;
                  this.secondStatCount = 0;
                  if(this.firstStats != null) {
                     this.firstStatCount = this.firstStats.size() >> 1;
                     if(this.firstStatCount == 0) {
                        this.totalRows = this.firstStatCount;
                     } else if(this.firstStatCount == 1) {
                        this.totalRows = 2;
                     } else {
                        this.totalRows = this.firstStatCount;
                        if(this.firstStatCount % 2 == 1) {
                           ++this.totalRows;
                        }
                     }
                  }

                  if(this.secondStats != null) {
                     this.totalRows += this.secondStats.size() >> 1;
                     this.secondStatCount = this.secondStats.size() >> 1;
                  }

                  this.detailHeight = SkillPanel.calcRowSize(this.totalRows, this.lineHeight, 0);
               }

               // Each detail view gets a fresh bottom panel, so it starts from its initial slide
               // state.
               this.bottomBar = null;
               if(this.bottomBar == null) {
                  this.bottomBar = new SlidingPanel(ImageCache2.getImage(this.iconPaths[0]), ImageCache2.getImage(this.iconPaths[1]), this.marginX, this.contentWidth);
               }

               this.bottomBar.opening = true;
            } else if(this.selectedIndex == 1) {
               // Buying needs at least one unit's PRICE in currency; otherwise the not-enough
               // notice opens.
               if(this.battle.getExp() < this.getBagSlot(this.spacing).getStat(ItemData.PRICE)) {
                  this.topBar.opening = true;
                  this.dialogType = 2;
                  this.state = 8;
               } else {
                  this.isBuying = 1;
                  this.bottomBar = null;
                  this.bottomBar = new SlidingPanel(ImageCache2.getImage(this.iconPaths[0]), ImageCache2.getImage(this.iconPaths[1]), this.marginX, this.contentWidth);
                  this.detailHeight = (this.lineHeight + 2) * 6;
                  this.bottomBar.centerY = (GameCanvas.screenHeight >> 1) - 6;
                  // With the party list at maxItems, the bag-full notice (state 10) replaces the
                  // picker.
                  if(this.battle.getParty().itemList().size() >= this.battle.getParty().maxItems) {
                     this.state = 10;
                  } else {
                     this.state = 6;
                     // The cursor starts on the right arrow, matching isBuying 1.
                     this.labelX = this.marginX + (this.contentWidth >> 1) - this.charWidth + ImageCache2.getImage(this.headerImagePaths[0]).getWidth() + 3 + (this.charWidth << 1) + 6;
                     this.labelY = (GameCanvas.screenHeight >> 1) + (this.detailHeight >> 2) - 5;
                  }
               }
            } else if(this.selectedIndex == 2) {
            	// Selling with nothing held does nothing; the break leaves the key switch with
            	// quantity and totalPrice untouched.
            	if (this.battle.getParty().itemList().isEmpty()) {
            		break;
            	}
            	this.isBuying = 1;
            	// A positive getW on the held entry, or a code listed in the next condition,
            	// blocks the sale with the two-line notice.
            	if (this.getItemData(this.cursorX).getW() > 0) {
            		this.topBar.opening = true;
            		this.state = 8;
            		this.dialogType = 1;
            	} else {
            		// quest items cannot be sold
            		if ((this.getItemData(this.cursorX).getCount() >= 66 && this.getItemData(this.cursorX).getCount() <= 71) || this.getItemData(this.cursorX).getCount() == 73) {
            			this.topBar.opening = true;
            			this.state = 8;
            			this.dialogType = 1;
            		} else {
            			this.bottomBar = null;
            			this.bottomBar = new SlidingPanel(ImageCache2.getImage(this.iconPaths[0]), ImageCache2.getImage(this.iconPaths[1]), this.marginX, this.contentWidth);
            			this.detailHeight = (this.lineHeight + 2) * 6;
            			this.bottomBar.centerY = (GameCanvas.screenHeight >> 1) - 6;
            			this.state = 7;
            			this.bottomBar.opening = true;
            			this.labelX = this.marginX + (this.contentWidth >> 1) - this.charWidth + ImageCache2.getImage(this.headerImagePaths[0]).getWidth() + 3 + (this.charWidth << 1) + 6;
            			this.labelY = (GameCanvas.screenHeight >> 1) + (this.detailHeight >> 2) - 5;
            		}
            	}
            }

            // Each confirm starts the picker from zero.
            this.quantity = 0;
            this.totalPrice = 0;
            return;
         case 8192:
            // Back returns to the top menu without rebuilding the list.
            this.state = 0;
         }
         
         return;
      case 5:
      case 8:
      case 10:
          // Any key closes whichever panel is open, and tick then restores the list state; state
          // 10 returns at once instead.
          if(this.bottomBar != null) {
              this.bottomBar.opening = false;
          }
          this.topBar.opening = false;
    	  if (this.state == 10) {
    		  this.state = 4;
    	  }
    	  return;
      case 6:
    	  this.drawKeyControl(keyCode);
    	  break;
      case 7:
    	  this.drawKeyControl(keyCode);
    	  break;
      case 9:
          // Any key dismisses the bag-full notice, after which tick reopens the buy picker state.
          this.topBar.opening = false;
      default:
    	  break;
      }

   }
   
   /**
    * Picker keys for states 6 and 7. Two keys move the cursor between the arrows, and the adjust
    * keys change quantity by one toward the selected arrow, recomputing totalPrice as unit price
    * times quantity. 4096 commits and 8192 cancels.
    */
   private void drawKeyControl(int keyCode) {
       switch(keyCode) {
       case 8:
       case 262144:
           this.labelX = this.marginX + (this.contentWidth >> 1) - this.charWidth + 3 + 5;
           this.labelY = this.bottomBar.slideY + this.detailHeight - (this.detailHeight >> 2);
           this.isBuying = 0;
           break;
       case 16:
       case 32768:
    	   if(this.isBuying == 0) {
    		   this.leftArrowOffset = -1;
    		   // Quantity never goes below zero.
    		   if(this.quantity > 0) {
    			   --this.quantity;
    			   if(this.state == 7) {
    				   this.totalPrice = this.getShopSlot(this.spacing).getStat(ItemData.SELL_PRICE) * this.quantity;
    			   } else if(this.state == 6) {
    				   this.totalPrice = this.getBagSlot(this.spacing).getStat(ItemData.PRICE) * this.quantity;
    			   }
    		   }
    	   } else {
    		   this.rightArrowOffset = 1;
    		   if(this.state == 7) {
    			   // Selling is capped at the held entry's limit, stored in the extra stat.
    			   if(this.quantity < this.getShopSlot(this.spacing).getStat(ItemData.STAT_INDEX_EXTRA)) {
    				   ++this.quantity;
    				   this.totalPrice = this.getShopSlot(this.spacing).getStat(ItemData.SELL_PRICE) * this.quantity;
    			   }
    		   } else if(this.state == 6 && this.quantity < 99) {
    			   ++this.quantity;
    			   // Buying stops at 99 and at what the currency covers. With price 30 and
    			   // currency 100, quantity reaches 3 (90); a fourth is added then removed, since
    			   // 120 exceeds 100.
    			   if(this.getBagSlot(this.spacing).getStat(ItemData.PRICE) * this.quantity > this.battle.getExp()) {
    				   --this.quantity;
    			   }
    			   this.totalPrice = this.getBagSlot(this.spacing).getStat(ItemData.PRICE) * this.quantity;
    		   }
    	   }
           break;
       case 32:
       case 524288:
           this.labelX = this.marginX + (this.contentWidth >> 1) - this.charWidth + ImageCache2.getImage(this.headerImagePaths[0]).getWidth() + 3 + (this.charWidth << 1) + 6;
           this.labelY = this.bottomBar.slideY + this.detailHeight - (this.detailHeight >> 2);
           this.isBuying = 1;
           break;
       case 4096:
            if(this.state == 7) {
                if (this.quantity != 0) {
                	// A sale removes quantity from the held entry at cursorX, credits totalPrice
                	// and rebuilds the window from the top so it reflects the reduced list.
                	this.battle.getParty().reduceItem(this.cursorX, this.quantity);
                	this.battle.setExp(this.battle.getExp() + this.totalPrice);
                	this.bottomBar.opening = false;
                	this.refreshItems();
                } else {
                	this.bottomBar.opening = false;
                }
                
            } else if (this.state == 6) {
            	// Confirming zero only closes the picker.
            	if (this.quantity == 0) {
            		this.bottomBar.opening = false;
            		this.totalPrice = 0;
            		return;
            	}
            	// When addItem reports failure, no currency is taken and state 9 shows the
            	// bag-full message over the picker.
            	if (!this.battle.getParty().addItem(this.getBagSlot(this.spacing).getPrice(), this.quantity)) {
            		this.topBar.opening = true;
            		this.state = 9;
            		this.dialogType = 0;
            		return;
            	}
                // Currency is deducted only after addItem succeeds.
                this.battle.setExp(this.battle.getExp() - this.totalPrice);
                this.bottomBar.opening = false;
            	this.totalPrice = 0;
            }
           break;
       case 8192:
           this.bottomBar.opening = false;
       }

   }

   /**
    * Draws a frame image with a label placed 9 pixels right and 4 down inside it.
    */
   private static void drawPair(Graphics g, Image frame, Image label, int x, int y) {
      g.drawImage(frame, x, y, 0);
      g.drawImage(label, x + 9, y + 4, 0);
   }
}
