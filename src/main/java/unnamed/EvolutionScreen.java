/*
 * Runs a pet evolution screen in which the player picks an eligible party pet, puts up to five
 * stones from the inventory into slots, and then plays an animation ending in a random roll that
 * may replace the pet with an evolved form. The screen keeps its place with super.state (0 menu, 1
 * pet list, 2 stone list, 3 evolution, 10 and 11 while result dialogs run) and with dialogState
 * for pop-up panels. onKeyPressed changes these states and opens or closes sliding panels. tick
 * moves the animations forward and drops each panel once its openAmount falls to zero. drawOverlay
 * paints whichever layers are active. The stone counters set the success chance, and commitStones
 * gives the stones back when the player leaves.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EvolutionScreen extends SkillPanel
{
	/**
	 * Gives access to the party through getParty(), which holds both the pets (effectAt and
	 * effectList) and the inventory entries (itemAt, reduceItem, addItem).
	 */
	private PlayerStats host;
	/**
	 * Particle burst that tick creates once the animation has finished. The evolution roll waits
	 * until all its particles are gone, and reset clears it.
	 */
	private ParticleSystem effect;
	/**
	 * Entry 0 is a stone icon strip read in 15-pixel cells and entry 1 is a slot frame. Both the
	 * slot row and the stone list use them.
	 */
	private String[] iconPaths5 = {
		"/res/item/icon",
		"/res/part/ib"
	};
	/**
	 * Indexed by a pet's getSpeed() value in paintPageList, so that value has to stay within 0..6.
	 */
	private String[] elementPaths = {
		"/res/part/wu",
		"/res/part/light",
		"/res/part/dark",
		"/res/part/fire",
		"/res/part/thunder",
		"/res/part/ice",
		"/res/part/water"
	};
	private String magicPath = "/res/part/magicZ";
	private String[] smallFontPaths = {
		"/res/rfont/24",
		"/res/rfont/7"
	};
	/**
	 * Entries 0 and 1 are chosen by selectedCount when the pet list opens, and entry 2 titles the
	 * stone list.
	 */
	private String[] evolveTitles = {
		"选择你想进化精灵",
		"选择你想进化的副精灵",
		"选择进化之石！"
	};
	/**
	 * Shown through showMessage by index. The evolve button uses indices 1 to 5.
	 */
	private String[] evolveMessages = {
		"你已选过此精灵！",
		"请注入进化上位石",
		"请注入进化下位石。",
		"请选择精灵！",
		"请注入进化石！",
		"请注入进化王位石！"
	};
	/**
	 * Entry 0 is the prompt of the stone confirmation dialog. Entry 1 appears once fire and water
	 * stones add up to five.
	 */
	private String[] confirmTexts = {
		"确认加入",
		"不能再注入宝石"
	};
	/**
	 * Indexed by super.selectedIndex, which the menu keys keep within 0..visibleCount (3), so it
	 * needs four entries.
	 */
	private String[] menuTitles = {
		"进化精灵！",
		"选择需要进化的精灵",
		"注入进化石",
		"退出进化界面！"
	};
	/**
	 * Entries 0 and 1 make up the success dialog and entry 2 is the failure text.
	 */
	private String[] resultTexts = {
		"进化成功,",
		"按任意键返回！",
		"进化失败!"
	};
	private String titleText;
	private String subtitleText;
	private String framePath = "/res/part/fp1";
	// per element: the two possible results of a first evolution, one picked at random
	private byte[][] stoneTable = {
		{},
		{10, 16},
		{11, 17},
		{9, 18},
		{13, 14},
		{12, 15},
		{8, 19}
	};
	// per element: the result of a second evolution
	private byte[] stoneFallback = {0, 1, 2, 3, 4, 6, 5};
	private Image roleImage;
	private Image cursorImage;
	/**
	 * 0 until a pet is chosen from the list, then 1. The evolve button refuses to start while it
	 * is 0.
	 */
	private byte selectedCount;
	private byte unusedCounter;
	/**
	 * Stone kinds are told apart by comparing an inventory entry's getCount with these codes.
	 * placeStone repeats 23, 24 and 33 as literal case labels, so those labels must change
	 * together with these fields.
	 */
	private byte typeFire = 24;
	/**
	 * Number of fire stones placed. Each one adds 4 to the success chance.
	 */
	private byte fireStones;
	private byte typeWater = 23;
	/**
	 * Number of water stones placed. Each one adds 2 to the success chance.
	 */
	private byte waterStones;
	private byte typeIce = 33;
	/**
	 * Number of ice stones placed. Any non-zero value sets the chance to 100.
	 */
	private byte iceStones;
	/**
	 * Five injection slots that fill from left to right; 0 marks an empty slot. commitStones stops
	 * at the first empty slot, so the filled slots have to stay packed at the front.
	 */
	private int[] slotItems = new int[5];
	/**
	 * For each slot, the cell of the stone icon strip to draw, taken when the stone is placed.
	 */
	private int[] slotOffsets = new int[5];
	/**
	 * Cursor position worked out while a list paints its highlighted row. In states 1 and 2 tick
	 * copies it into labelX/labelY.
	 */
	private int cursorX6;
	private int cursorY6;
	private int dialogHeight;
	/**
	 * Inventory indices of stone items, stored as decimal strings and read back with
	 * Integer.parseInt. It is null when indicesNear finds nothing.
	 */
	private Vector itemIds;
	/**
	 * Position in itemIds of the first visible stone row. listIndex is the row inside the window,
	 * so listIndex + listScroll is the absolute item.
	 */
	private byte listScroll;
	private int listIndex;
	private int itemCount;
	/**
	 * Number of stone rows shown: at most 6 and never more than itemCount.
	 */
	private byte visibleCount3;
	private int selectedIndex4;
	/**
	 * Field initialisers run after the superclass constructor, so screenWidth is already set here;
	 * reset works out the same value again.
	 */
	private int centerX = super.screenWidth >> 1;
	/**
	 * ItemData entries for the visible stone rows only. Scrolling keeps it matching
	 * itemIds[listScroll .. listScroll + visibleCount3 - 1] by adding an entry at one end and
	 * removing one at the other.
	 */
	private Vector visibleEntries;
	/**
	 * Gauge drawn while phase 1 holds at its middle point. When it reports full, phase moves to 2.
	 */
	private GaugeBar animation;
	/**
	 * Cycles 0,1,2,3 each tick and picks one quarter of the cursorImage strip (width >> 2 per
	 * frame).
	 */
	private byte cursorFrame;
	private byte baseY = 12;
	/**
	 * In state 3 it grows by one each tick until it equals the role image height. At that point
	 * drawOverlay moves phase from 0 to 1.
	 */
	private int roleRise;
	private byte clipWidth = 51;
	private byte clipHeight = 17;
	/**
	 * Evolution animation step: 0 rising, 1 closing in with the gauge, 2 opening out, 3 roll, 4
	 * result. Steps 1 and 2 are advanced from drawOverlay, the rest from tick and onKeyPressed.
	 */
	private byte phase;
	/**
	 * Climbs one per paint in phase 1 until it reaches half the role image height, then drops back
	 * to 0 in phase 2.
	 */
	private int phaseOffset;
	/**
	 * Set once phase reaches 3. tick waits for it before starting the particles and the roll.
	 */
	private boolean finished;
	private String rolePath;
	/**
	 * Party indices, as strings, of the pets that can be listed for evolution. getPageId turns a
	 * list row into a party index.
	 */
	private Vector pageIds;
	private String[] bottomPaths = {
		"/res/bfont/0",
		"/res/bfont/6",
		"/res/bfont/9"
	};
	/**
	 * Lets the roll run only once per evolution, even though tick keeps visiting phase 3. reset
	 * sets it back to true.
	 */
	private boolean firstEvolve = true;
	private boolean evolveSuccess;
	/**
	 * Set after a pet is picked, so that keys are ignored until tick sees the list panel closed
	 * and clears it.
	 */
	private boolean busy;
	/**
	 * Button of the confirmation dialog: 0 is the left (confirm) button, 1 the right (cancel)
	 * button.
	 */
	private byte dialogChoice;
	/**
	 * Party index of the chosen pet, or -1 when none is chosen. The role image and stat labels are
	 * drawn only when it is 0 or more.
	 */
	private byte targetIndex = -1;
	/**
	 * 0 means no dialog. 1 and 2 are messages that any key closes, 3 is stone confirmation, 4
	 * success, 5 failure, and 6 the final wait after the success slide.
	 */
	private byte dialogState;
	/**
	 * Marks that a pet was chosen. The next time the pet list opens with a new panel, the earlier
	 * choice is cleared.
	 */
	private boolean pendingSelect;
	/**
	 * Set to 3 when the chosen pet's coins stat is 3. reset sets it back to 0.
	 */
	private byte lastChoice;
	/**
	 * Moves the role image and frame left by 4 per tick after a success, until it reaches a
	 * quarter of the screen width.
	 */
	private byte slideOffset;
	/**
	 * Counts from 0 to 31 after the slide ends. Thresholds 1, 10 and 20 reveal the name, the rank
	 * and the grade one after another.
	 */
	private byte sparkTimer;
	private String[] statPaths = {
		"/res/bfont/0",
		"/res/bfont/32",
		"/res/bfont/6"
	};
	
	/**
	 * Sets up the layout. panelHeight is eight rows of lineHeight + 2 (lineHeight 12 gives 112),
	 * and maxX is half the height left over plus 16. The header panel is built from the superclass
	 * iconPaths[0] and [1] and spans contentWidth, which is screenWidth minus three margins.
	 */
	public EvolutionScreen(PlayerStats host)
	{
		this.host = host;
		this.colCount = 6;
		this.panelHeight = 8 * (super.lineHeight + 2);
		super.minX = super.marginX + 10;
		super.maxX = ((super.screenHeight - this.panelHeight) >> 1) + 16;
		super.visibleCount = 3;
		super.labels = new String[]
		{
			"/res/rfont/25",
			"/res/rfont/3",
			"/res/rfont/30",
			"/res/rfont/7"
		};
		super.contentWidth = super.screenWidth - super.marginX * 3;
		super.header = new SlidingPanel(ImageCache2.getImage(super.iconPaths[0]),
				ImageCache2.getImage(super.iconPaths[1]), super.marginX, super.contentWidth);
	}
	
	/**
	 * Preloads every image path that the paint methods later fetch with ImageCache2.getImage. The
	 * animated cursor strip is kept as its own Image.
	 */
	public final void load()
	{
		super.background = ImageCache2.createImage("/res/rfont/25");
		ImageCache2.loadImages(super.labels);
		ImageCache2.loadImages(this.iconPaths5);
		ImageCache2.loadImages(this.elementPaths);
		ImageCache2.loadImages(super.partPaths);
		ImageCache2.loadImages(this.smallFontPaths);
		this.cursorImage = ImageCache2.createImage(this.magicPath);
		ImageCache2.loadImage(this.framePath);
		ImageCache2.loadImages(this.bottomPaths);
		ImageCache2.loadImages(this.statPaths);
	}
	
	/**
	 * Returns the inventory entry at an index from itemAt. Its getCount is what gets compared with
	 * the stone type codes.
	 */
	private Coordinates getPetInfo(int index)
	{
		return this.host.getParty().itemAt(index);
	}
	
	private ItemData getListEntry(int index)
	{
		return (ItemData) this.visibleEntries.elementAt(index);
	}
	
	/**
	 * Rebuilds the stone list from scratch. indicesNear is asked for entries that match the three
	 * stone codes, and the window is min(6, count): 4 matches give 4 rows, 10 give 6, and null
	 * gives 0 rows with itemCount 0. Scrolling and the cursor restart at the top.
	 */
	private void refreshList()
	{
		this.visibleCount3 = 6;
		this.listScroll = 0;
		this.listIndex = 0;
		this.itemCount = 0;
		this.itemIds = this.host.getParty().indicesNear(
				this.typeWater, this.typeFire, this.typeIce);
		if (this.itemIds != null)
			this.itemCount = this.itemIds.size();
		else
			this.visibleCount3 = 0;
		
		if (this.visibleCount3 > this.itemCount)
			this.visibleCount3 = (byte) this.itemCount;
		
		if (this.visibleEntries == null)
			this.visibleEntries = new Vector();
		
		this.visibleEntries.removeAllElements();
		for (int i = 0; i < this.visibleCount3; i++)
		{
			this.visibleEntries.addElement(new ItemData(this
					.getPetInfo(Integer.parseInt((String) this.itemIds.elementAt(i))).getCount()));
		}
	}
	
	/**
	 * Paints one frame of the screen. In phases 1 and 2 it also moves the animation forward, so
	 * those steps run at the paint rate instead of the tick rate.
	 */
	final void drawOverlay(Graphics g)
	{
		this.drawTitleScroll(g, this.menuTitles[super.selectedIndex]);
		// Anchor 33 is BOTTOM|HCENTER. The frame slides left together with the role while
		// slideOffset grows.
		g.drawImage(ImageCache2.getImage(this.framePath),
				this.centerX - this.slideOffset, super.header.centerY + this.baseY + 20, 33);
		if (this.phase < 3)
		{
			// The clip exposes a clipWidth x clipHeight window and the strip is moved left to show
			// the current frame. For example, a 200-pixel strip at cursorFrame 2 is moved left by
			// 100.
			g.setClip(this.centerX - 25, super.header.centerY + this.baseY - 8 - this.phaseOffset, this.clipWidth, this.clipHeight);
			g.drawImage(this.cursorImage,
					this.centerX - 25 - (this.cursorImage.getWidth() >> 2) * this.cursorFrame,
					super.header.centerY - 8 + this.baseY - this.phaseOffset, 0);
			TextLayout.resetClip(g);
		}
		
		if (this.phase == 1 && this.roleImage != null)
		{
			// The clip height is image height + 10 - 2 * phaseOffset, so the visible band narrows
			// as phaseOffset climbs. When phaseOffset equals half the height, only 10 pixels
			// remain.
			g.setClip(this.centerX - this.roleImage.getWidth(),
					super.header.centerY - this.roleImage.getHeight() + this.baseY + this.phaseOffset - 4,
					this.roleImage.getWidth() << 1,
					this.roleImage.getHeight() + 10 - (this.phaseOffset << 1));
			// phaseOffset grows one per paint until it reaches half the image height. The gauge
			// then takes over, and once it is full the closing-in stops at phase 2.
			if (this.phaseOffset != this.roleImage.getHeight() >> 1)
			{
				this.phaseOffset++;
				if (this.targetIndex >= 0)
				{
					g.drawImage(this.roleImage, this.centerX, super.header.centerY + this.baseY + 4, 33);
				}
			}
			else
			{
				if (this.animation == null)
					this.animation = new GaugeBar(0);
				
				TextLayout.resetClip(g);
				this.animation.draw(g, 0, engineModule.GameCanvas.screenHeight >> 1);
				if (this.animation.isFull())
					this.phase = 2;
			}
		}
		else if (this.phase == 2)
		{
			// The same clip formula with phaseOffset now falling makes the band grow again. The
			// clip is not reset here, so it also limits the role drawn just below. At 0 the
			// animation reaches phase 3 and the gauge is dropped.
			g.setClip(this.centerX - this.roleImage.getWidth(),
					super.header.centerY - this.roleImage.getHeight() + this.baseY + this.phaseOffset - 4,
					this.roleImage.getWidth() << 1, this.roleImage.getHeight() + 10 - (this.phaseOffset << 1));
			this.phaseOffset--;
			if (this.phaseOffset == 0)
			{
				this.phase = 3;
				this.animation = null;
			}
		}
		
		// Phase 1 draws the role itself above, so this draw covers every other phase once a pet is
		// chosen.
		if (this.targetIndex >= 0 && this.phase != 1)
		{
			g.drawImage(this.roleImage, this.centerX - this.slideOffset, super.header.centerY + this.baseY + 4, 33);
		}
		
		// Each stat label appears only after sparkTimer passes its threshold, so name, rank and
		// grade appear one after another during the success reveal.
		if (this.sparkTimer > 1)
		{
			this.drawLabel(g, ImageCache2.getImage(this.statPaths[0]), 
					this.getCreature(this.targetIndex).getName(),
					(super.screenWidth >> 1) - 20, (super.header.slideY + (2 * (super.lineHeight + 3))), 0, -3);
		}
		
		if (this.sparkTimer > 10)
		{
			this.drawLabel(g, ImageCache2.getImage(this.statPaths[1]),
					this.getCreature(this.targetIndex).getRankName(),
					(super.screenWidth >> 1) - 20, (super.header.slideY + (3 * (super.lineHeight + 3))), 0, -2);
		}
		
		if (this.sparkTimer > 20)
		{
			this.drawSkillSlot(g, ImageCache2.getImage(this.statPaths[2]),
					ImageCache2.getImage(super.partPaths[0]),
					new StringBuffer().append(Integer.toString(this.getCreature(this.targetIndex)
							.getGrade())).toString(), (super.screenWidth >> 1) - 20,
					(super.header.slideY + (4 * (super.lineHeight + 3))), 2, 16, null);
		}
		
		// tick polls this flag and starts the particles and the roll once it is set.
		if (this.phase == 3)
			this.finished = true;
		
		if (this.phase < 3)
		{
			// A second copy of the cursor rises with roleRise and uses frame 3 - cursorFrame, so
			// it plays in reverse from the first.
			if (this.roleRise > 0)
			{
				g.setClip(this.centerX - 25, super.header.centerY + this.baseY - this.roleRise - 8 + this.phaseOffset,
						this.clipWidth, this.clipHeight);
				g.drawImage(this.cursorImage, this.centerX - 25 - (this.cursorImage.getWidth() >> 2) * (3 - this.cursorFrame),
						super.header.centerY - 8 + this.baseY - this.roleRise + this.phaseOffset, 0);
				TextLayout.resetClip(g);
			}
		}
		
		// The rise ends when roleRise equals the role image height, and the closing-in begins.
		// finished blocks a second start.
		if (!this.finished && this.roleImage != null
				&& this.roleRise == this.roleImage.getHeight() && this.phase == 0)
			this.phase = 1;
		
		// The five slot frames are screenWidth / 6 apart. A filled slot shows a 15 x 15 clip of
		// the icon strip, moved left by 15 * slotOffsets[i] to select its stone.
		for (int i = 0; i < 5; i++)
		{
			g.drawImage(ImageCache2.getImage(this.iconPaths5[1]), super.screenWidth / 6 - super.iconSize + 8
					+ super.screenWidth / 6 * i,
					super.header.slideY + (super.header.openAmount << 1) - (super.iconSize << 1), 0);
			if (this.slotItems[i] != 0)
			{
				g.setClip(super.screenWidth / 6 - super.iconSize + 8 + super.screenWidth / 6 * i + 3,
						super.header.slideY + (super.header.openAmount << 1) - (super.iconSize << 1) + 3, 15, 15);
				g.drawImage(ImageCache2.getImage(this.iconPaths5[0]),
						super.screenWidth / 6 - super.iconSize + 8 + super.screenWidth / 6 * i + 3 - 15 * this.slotOffsets[i],
						super.header.slideY + (super.header.openAmount << 1) - (super.iconSize << 1) + 3, 0);
				TextLayout.resetClip(g);
			}
		}
		
		if (this.effect != null)
			this.effect.paint(g);
		
		TextLayout.resetClip(g);
		// States 1 and 2 paint their list before the cursor so the cursor lies on top. Other
		// states such as 3 and 10 draw no cursor here.
		switch (super.state)
		{
			case 0:
				this.drawCursor(g, super.labelX, super.labelY);
				break;
			case 1:
				this.paintPageList(g);
				this.drawCursor(g, super.labelX, super.labelY);
				break;
			case 2:
				this.paintDetailList(g);
				this.drawCursor(g, super.labelX, super.labelY);
				break;
		}
		
		// drawAnimated returns true while the panel is still sliding, and the text is drawn only
		// once it returns false. Messages (1, 2) are centred, and state 2 puts a second line
		// below.
		switch (this.dialogState)
		{
			case 1:
			case 2:
			{
				if (!super.bottomBar.drawAnimated(g, this.dialogHeight, super.titleHeight))
				{
					g.setColor(8464399);
					if (this.dialogState == 1)
						g.drawString(this.titleText, super.screenWidth >> 1, super.screenHeight >> 1, 33);
					else if (this.dialogState == 2)
					{
						g.drawString(this.titleText, super.screenWidth >> 1, (super.screenHeight >> 1) - 1, 33);
						g.drawString(this.subtitleText, super.screenWidth >> 1, (super.screenHeight >> 1) + 1, 17);
					}
				}
				
				return;
			}
			case 3:
			case 4:
			case 5:
				this.paintDialog(g);
				// Only the confirmation dialog (3) needs the button cursor; the result dialogs
				// take any key.
				if (this.dialogState < 4)
					this.drawCursor(g, super.labelX, super.labelY);
				break;
		}
	}
	
	/**
	 * Draws the eligible pet list. It reuses superclass fields as list state: cursorY is the
	 * number of eligible pets, colCount the visible rows, rowCount the first visible row, and
	 * spacing the highlighted row.
	 */
	private void paintPageList(Graphics g)
	{
		if (super.topBar.drawAnimated(g, this.panelHeight, super.titleHeight))
			return;
		
		// Column headings for name, stage-grade and loyalty, anchored TOP|LEFT (20).
		g.drawImage(ImageCache2.getImage(this.bottomPaths[0]), super.marginX + (super.gap << 1) + 6, super.topBar.slideY + (super.lineHeight >> 1), 20);
		g.drawImage(ImageCache2.getImage(this.bottomPaths[1]), super.marginX + (super.contentWidth >> 1) - 13, super.topBar.slideY + (super.lineHeight >> 1), 20);
		g.drawImage(ImageCache2.getImage(this.bottomPaths[2]), super.marginX + super.contentWidth - (super.gap << 2) - super.gap - 3, super.topBar.slideY + (super.lineHeight >> 1), 20);
		g.setColor(8464399);
		// cursorY 0 means no pet passed the filter in onKeyPressed, so the empty label is shown in
		// place of rows.
		if (super.cursorY == 0)
		{
			g.drawString(super.emptyLabel,
					super.screenWidth >> 1, super.screenHeight >> 1, 33);
			return;
		}
		
		for (int i = 0; i < super.colCount; i++)
		{
			if (i == super.spacing)
			{
				// The cursor position is stored for the highlighted row only. tick then copies it
				// into labelX/labelY.
				this.cursorX6 = super.marginX + super.contentWidth - 40;
				this.cursorY6 = super.topBar.slideY + (super.lineHeight << 1) + i * (super.lineHeight + 2) + 8;
			}
			
			// The row of the pet already chosen as the target is drawn in a different colour.
			if (i + super.rowCount == this.targetIndex)
				g.setColor(16711680);
			else
				g.setColor(8464399);
			
			TextLayout.resetClip(g);
			this.drawLabel(g, ImageCache2.getImage(this.elementPaths[getCreature(
					getPageId(i + super.rowCount)).getSpeed()]),
					getCreature(getPageId(i + super.rowCount)).getName(),
					super.minX - 2, super.topBar.slideY + 6 + i * (super.lineHeight + 2) + super.lineHeight + 8, -4, -4);
			// Shown as stage-grade; a pet with coins 2 and grade 9 prints "2-9".
			TextLayout.drawDigits(g, ImageCache2.getImage(super.partPaths[0]),
					super.marginX + (super.contentWidth >> 1) + (super.innerGap << 1),
					super.topBar.slideY + 8 + i * (super.lineHeight + 2) + super.lineHeight + 8,
					super.innerGap, super.textHeight, 2, new StringBuffer().append(Integer.toString(
							getCreature(getPageId(i + super.rowCount)).getCoins()))
							.append("-").append(Integer.toString(
									getCreature(getPageId(i + super.rowCount)).getGrade()))
							.toString());
			TextLayout.drawDigits(g, ImageCache2.getImage(super.partPaths[0]), super.marginX + super.contentWidth - (super.gap << 2) - super.gap + 5 + (super.innerGap << 1),
					super.topBar.slideY + 8 + i * (super.lineHeight + 2) + super.lineHeight + 8,
					super.innerGap, super.textHeight, 2,
					Integer.toString(getCreature(getPageId(i + super.rowCount)).getLoyalty()));
		}
		
		// The scrollbar appears only when there are more pets than rows, so the divisor is
		// positive. With panelHeight 112, rowCount 2, cursorY 9 and colCount 5, the thumb sits 72
		// * 2 / 4 = 36 pixels down the track.
		if (super.cursorY > super.colCount)
			drawSidebar(g, super.marginX + super.contentWidth, super.topBar.slideY,
					this.panelHeight, super.topBar.centerY - (this.panelHeight >> 1)
							+ (this.panelHeight - 40) * super.rowCount / (super.cursorY - super.colCount));
	}
	
	/**
	 * Draws the stone list from visibleEntries for the icon and name. It reads the quantity
	 * straight from the inventory entry at the absolute index i + listScroll.
	 */
	private void paintDetailList(Graphics g)
	{
		if (super.topBar.drawAnimated(g, this.panelHeight, super.titleHeight))
			return;
		
		g.setColor(8464399);
		g.drawString(this.titleText,
				super.screenWidth >> 1, super.topBar.slideY + 8, 17);
		if (this.itemCount == 0)
		{
			g.drawString(super.emptyLabel,
					super.screenWidth >> 1, super.screenHeight >> 1, 33);
			return;
		}
		
		// Each row adds iconSize + 2 pixels, so rows are spaced by icon height rather than by line
		// height as in the pet list.
		for (int i = 0; i < this.visibleCount3; i++)
		{
			if (i == this.listIndex)
			{
				this.cursorX6 = super.marginX + super.contentWidth - 40;
				this.cursorY6 = super.topBar.slideY + (super.lineHeight << 1) + i * (super.lineHeight + 2) + 8;
			}
			
			g.setColor(8464399);
			g.drawImage(ImageCache2.getImage(this.iconPaths5[1]), super.marginX + 10,
					super.topBar.slideY + 8 + i * (super.iconSize + 2) + super.lineHeight + 8, 0);
			g.setClip(super.topBar.left + 13,
					super.topBar.slideY + 4 + i * (super.iconSize + 2) + super.iconSize + 8 + 3, 15, 15);
			// The icon cell is the item's TYPE_ARMOR stat minus one, in 15-pixel steps, cut out by
			// the 15 x 15 clip.
			g.drawImage(ImageCache2.getImage(this.iconPaths5[0]), super.topBar.left + 13 - 15 * (getListEntry(i).getStat(ItemData.TYPE_ARMOR) - 1),
					super.topBar.slideY + 4 + i * (super.iconSize + 2) + super.iconSize + 8 + 3, 0);
			TextLayout.resetClip(g);
			g.drawString(getListEntry(i).getName(),
					super.topBar.left + (super.iconSize << 1),
					super.topBar.slideY + 10 + i * (super.iconSize + 2) + super.iconSize, 0);
			TextLayout.drawDigits(g, ImageCache2.getImage(super.partPaths[0]), super.topBar.left + super.topBar.width - (super.gap << 1),
					super.topBar.slideY + 2 + i * (super.iconSize + 2) + super.iconSize + 8,
					super.innerGap, super.textHeight, 4, new StringBuffer()
					.append(getPetInfo(Integer.parseInt(
							(String) this.itemIds.elementAt(i + this.listScroll))).getLimit()).toString());
		}
		
		// The same thumb formula as the pet list, driven by listScroll over itemCount -
		// visibleCount3 hidden rows.
		if (this.itemCount > this.visibleCount3)
			drawSidebar(g, super.marginX + super.contentWidth, super.topBar.slideY, this.panelHeight, 
					super.topBar.centerY - (this.panelHeight >> 1) + (this.panelHeight - 40) * this.listScroll / (this.itemCount - this.visibleCount3));
	}
	
	/**
	 * Stores the position in drawX/drawY and draws the pointer anchored BOTTOM|LEFT (36) at that
	 * point.
	 */
	final void drawCursor(Graphics g, int x, int y)
	{
		this.drawX = x;
		this.drawY = y;
		g.drawImage(ImageCache2.getImage(super.iconPaths[4]), this.drawX, this.drawY, 36);
	}
	
	/**
	 * Draws the content of the bottom panel once its slide-in ends. State 4 shows the success
	 * pair, state 5 the failure text near the top of the panel, and state 3 the stone name, the
	 * prompt and two buttons whose highlight follows dialogChoice.
	 */
	private void paintDialog(Graphics g)
	{
		if (super.bottomBar.drawAnimated(g, this.dialogHeight, super.titleHeight))
			return;
		
		g.setColor(8464399);
		if (this.dialogState == 4)
		{
			g.drawString(this.titleText,
					super.screenWidth >> 1, (super.screenHeight >> 1) - 2, 33);
			g.drawString(this.subtitleText, super.screenWidth >> 1, (super.screenHeight >> 1) + 2, 17);
		}
		else if (this.dialogState == 5)
		{
			g.drawString(this.titleText,
					super.screenWidth >> 1, super.bottomBar.slideY + super.lineHeight, 17);
			g.drawString(this.subtitleText, super.screenWidth
					>> 1, super.bottomBar.slideY + (super.lineHeight << 1), 17);
		}
		else
		{
			g.drawString(this.getListEntry(this.listIndex).getName(),
					super.screenWidth >> 1, (super.screenHeight >> 1) - 2, 33);
			g.drawString(this.titleText,
					super.screenWidth >> 1, (super.screenHeight >> 1) + 2, 17);
			for (int i = 0; i < 2; i++)
			{
				g.drawImage(ImageCache2.getImage(super.iconPaths[2]),
						super.bottomBar.left + 5, super.bottomBar.slideY + (super.bottomBar.openAmount << 1) - 5, 0);
				g.drawImage(ImageCache2.getImage(super.iconPaths[2]), super.bottomBar.left
						+ super.bottomBar.width - 5, super.bottomBar.slideY
						+ (super.bottomBar.openAmount << 1) - 5, 24);
				if (1 == this.dialogChoice)
				{
					g.drawImage(ImageCache2.getImage(super.iconPaths[3]), super.bottomBar.left
							+ super.bottomBar.width - 5,
							super.bottomBar.slideY + (super.bottomBar.openAmount << 1) - 5, 24);
				}
				else
				{
					g.drawImage(ImageCache2.getImage(super.iconPaths[3]), super.bottomBar.left + 5,
							super.bottomBar.slideY + (super.bottomBar.openAmount << 1) - 5, 0);
				}
				
				g.drawImage(ImageCache2.getImage(this.smallFontPaths[0]), super.bottomBar.left + 5 + super.iconOffsetX,
						super.bottomBar.slideY + (super.bottomBar.openAmount << 1) - super.iconOffsetY + 5, 0);
				g.drawImage(ImageCache2.getImage(this.smallFontPaths[1]), super.bottomBar.left
						+ super.bottomBar.width - 5 - super.iconOffsetX,
						super.bottomBar.slideY + (super.bottomBar.openAmount << 1) - super.iconOffsetY + 5, 24);
			}
		}
	}
	
	public final void tick()
	{
		// Cycles the cursor animation through frames 0 to 3 and wraps to 0.
		if (this.cursorFrame == 3)
			this.cursorFrame = 0;
		else
			this.cursorFrame++;
		
		switch (super.state)
		{
			// Once the header has fully closed after exit, the scene is left and the image cache
			// and stone index list are released.
			case 0:
				if (!super.header.opening && super.header.openAmount <= 0)
				{
					engineModule.SceneManager.changeScene(null);
					ImageCache2.clearImages();
					if (this.itemIds != null)
						this.itemIds.removeAllElements();
					
					this.itemIds = null;
				}
				
				// In the menu the pointer follows the selected entry's position.
				super.labelX = super.selectX;
				super.labelY = super.selectY;
				break;
			case 1:
				super.labelX = this.cursorX6;
				super.labelY = this.cursorY6;
				// When the list panel finishes closing, control returns to the menu and key input
				// is allowed again.
				if (!super.topBar.opening && super.topBar.openAmount <= 0)
				{
					super.state = 0;
					super.topBar = null;
					this.busy = false;
				}
				break;
			case 2:
				super.labelX = this.cursorX6;
				super.labelY = this.cursorY6;
				if (!super.topBar.opening && super.topBar.openAmount <= 0)
				{
					super.state = 0;
					super.topBar = null;
					this.busy = false;
				}
				break;
			// State 3 first raises the role one pixel per tick. drawOverlay then runs the gauge
			// phases. Only after finished is set, and after the particle burst has died out, is
			// the outcome worked out.
			case 3:
				if (this.roleImage != null && this.roleRise < this.roleImage.getHeight())
					this.roleRise++;
				else if (this.finished)
				{
					if (this.effect == null)
						this.effect = new ParticleSystem(50, super.screenWidth >> 1,
								super.screenHeight >> 1);
					
					if (this.effect != null && this.effect.particles.size() == 0)
					{
						switch (this.phase)
						{
							case 3:
								if (this.firstEvolve)
								{
									boolean nextPhase = true;
									// success chance: charm per stage plus stone bonuses; any ice stone makes it certain
									int chance = this.getCreature(this.targetIndex).getCharm() / this.getCreature(this.targetIndex)
											.getCoins() + (this.fireStones << 2) + (this.waterStones << 1);
									if (this.iceStones > 0)
										chance = 100;
									
									// The roll passes when it is at or below chance. chance is
									// charm / stage + 4 per fire stone + 2 per water stone; for
									// example charm 120 at stage 2 with 2 fire and 3 water stones
									// gives 60 + 8 + 6 = 74.
									if (TextLayout.randomRange(0, 100 - 1) + 1 <= chance)
									{
										// One pet name is special-cased and replaced by a fixed
										// Character(2, 7) in place of the stage-based form.
										if (this.getCreature(this.targetIndex).getName().equals("莉莉丝"))
											this.host.getParty().effectList().setElementAt(new Character(2, 7),
													this.targetIndex);
										else
										{
											// The stage goes up by one, grade returns to 1 and exp
											// to 0. From stage 1 the new form comes from
											// stoneTable by element and a random column, so
											// element 3 with choice 1 gives 18. From stage 2 it
											// comes from stoneFallback. A new Character replaces
											// the party entry, keeping the base stat.
											int stage = this.getCreature(this.targetIndex).getCoins();
											this.getCreature(this.targetIndex).setCoins(stage + 1);
											this.getCreature(this.targetIndex).setGrade(1);
											this.getCreature(this.targetIndex).setExp(0);
											int choice = TextLayout.randomRange(0, 2 - 1);
											short stageValue = this.getCreature(
													this.targetIndex).getBaseStat(Character.cycle);
											switch (stage)
											{
												case 1:
													byte attr = this.stoneTable[this
															.getCreature(this.targetIndex).getSpeed()][choice];
													this.host.getParty().effectList().setElementAt(
															new Character(stageValue, attr), this.targetIndex);
													break;
												case 2:
													byte attr2 = this.stoneFallback[this
															.getCreature(this.targetIndex).getSpeed()];
													this.host.getParty().effectList().setElementAt(
															new Character(stageValue, attr2), this.targetIndex);
													break;
											}
										}
										
										// The role image is reloaded from the new pet's defense
										// stat so the evolved form appears in the reveal.
										this.rolePath = new StringBuffer().append(
												"/res/battle/role/role").append(
												this.getCreature(
														this.targetIndex).getStat(Character.defense)).append("/0").toString();
										this.roleImage = null;
										this.roleImage = ImageCache2.createImage(this.rolePath);
									}
									else
									{
										// A failed roll zeroes the pet's exp. The list filter
										// needs exp 100, so the pet leaves the eligible list until
										// it is trained again.
										this.host.getParty().effectAt(this.targetIndex).setExp(0);
										nextPhase = false;
									}
									
									// The outcome is stored and firstEvolve is cleared, so later
									// ticks in phase 3 skip straight to the dialog handling
									// without rolling again.
									this.evolveSuccess = nextPhase;
									this.firstEvolve = false;
									this.animation = null;
								}
								
								if (this.evolveSuccess)
								{
									// The null check opens the success dialog only once. Closing
									// it in the dialogState 4 branch below moves phase to 4.
									if (super.bottomBar == null)
									{
										super.bottomBar = new SlidingPanel(ImageCache2.getImage(this.iconPaths[0]), ImageCache2.getImage(this.iconPaths[1]), this.marginX, this.contentWidth);
										this.dialogHeight = 3 * (this.lineHeight + 3);
										super.bottomBar.opening = true;
										this.titleText = null;
										this.subtitleText = null;
										this.titleText = this.resultTexts[0];
										this.subtitleText = this.resultTexts[1];
										this.dialogState = 4;
									}
								}
								else
									this.phase = 4;
								
								break;
							// On success the role slides left by 4 per tick, then sparkTimer
							// counts to 31 to reveal the stats, then dialogState 6 waits for a
							// key. On failure the bottom panel opens with the failure text.
							case 4:
							{
								if (this.evolveSuccess)
								{
									if (this.slideOffset < (this.screenWidth >> 2))
										this.slideOffset += 4;
									else if (this.sparkTimer <= 30)
										this.sparkTimer++;
									else
									{
										this.dialogState = 6;
										super.state = 10;
									}
									break;
								}
								else if (super.bottomBar == null)
								{
									super.bottomBar = new SlidingPanel(ImageCache2.getImage(this.iconPaths[0]), ImageCache2.getImage(this.iconPaths[1]), this.marginX, this.contentWidth);
									this.dialogHeight = 3 * (this.lineHeight + 3);
									super.bottomBar.opening = true;
								}
								
								this.titleText = this.resultTexts[2];
								this.subtitleText = "";
								this.dialogState = 5;
								super.state = 10;
								break;
							}
						}
					}
				}
				break;
			case 4:
				if (!super.topBar.opening && super.topBar.openAmount <= 0)
				{
					super.topBar = null;
					super.state = 0;
				}
				break;
			default:
				break;
		}
		switch (this.dialogState)
		{
			case 1:
			case 2:
				// A closed message panel returns to the pet list unless the screen was already
				// back at the menu.
				if (!super.bottomBar.opening && super.bottomBar.openAmount <= 0)
				{
					this.dialogState = 0;
					super.bottomBar = null;
					if (super.state != 0)
						super.state = 1;
				}
				break;
			case 3:
				// The pointer sits on the chosen button. The left button is offset by panelWidth
				// and the right one sits at the panel's right edge.
				if (this.dialogChoice == 0)
					super.labelX = super.bottomBar.left + 5 + super.panelWidth;
				else
					super.labelX = super.bottomBar.left + super.bottomBar.width - 5;
				
				super.labelY = super.bottomBar.slideY + (super.bottomBar.openAmount << 1);
				// After the panel closes, cancel (choice 1) returns to the stone list. Confirm
				// returns to the menu and drops the list panel.
				if (!super.bottomBar.opening && super.bottomBar.openAmount <= 0)
				{
					super.bottomBar = null;
					this.dialogState = 0;
					if (this.dialogChoice == 1)
						super.state = 2;
					else
					{
						super.state = 0;
						super.topBar = null;
					}
				}
				break;
			case 4:
			case 5:
				// Closing the success dialog in phase 3 starts the phase 4 slide. Closing any
				// other result dialog returns to the menu.
				if (super.bottomBar != null
						&& !super.bottomBar.opening && super.bottomBar.openAmount <= 0)
				{
					super.bottomBar = null;
					if (this.phase == 3)
						this.phase = 4;
					else
						super.state = 0;
					
					this.dialogState = 0;
				}
				break;
			default:
				break;
		}
		
		// onKeyPressed sets state 11 after the final success dialog, and it becomes the menu state
		// here, one tick later.
		if (super.state == 11)
			super.state = 0;
	}
	
	public final void onKeyPressed(int keyCode)
	{
		// Keys are ignored while a chosen pet's list panel is still closing.
		if (this.busy)
			return;
		else
		{
			// Dialog keys are handled first. Each case lists two or three key codes that act the
			// same, and code 8192 closes the dialog as a cancel.
			switch (this.dialogState)
			{
				case 1:
				case 2:
					super.bottomBar.opening = false;
					break;
				case 3:
					switch (keyCode)
					{
						case 8:
						case 262144:
							if (this.dialogChoice > 0)
								this.dialogChoice = 0;
						break;
						case 32:
						case 524288:
							if (this.dialogChoice != 1)
								this.dialogChoice = 1;
						break;
						case 32768:
						case 16:
						case 4096:
							if (this.dialogChoice == 1)
								super.bottomBar.opening = false;
							else
							{
								// Confirm looks up the chosen inventory entry by its absolute
								// index and places one stone of its kind. An entry matching none
								// of the codes places nothing, but the panel still closes.
								int itemId = Integer.parseInt((String)this.itemIds
										.elementAt(this.selectedIndex4));
								int itemCount = this.getPetInfo(itemId).getCount();
								if (itemCount == this.typeFire)
									this.placeStone(this.typeFire, itemId);
								else if (itemCount == this.typeWater)
									this.placeStone(this.typeWater, itemId);
								else if (itemCount == this.typeIce)
									this.placeStone(this.typeIce, itemId);
								
								super.bottomBar.opening = false;
								super.active = true;
							}
							break;
						case 8192:
							super.bottomBar.opening = false;
							this.dialogChoice = 1;
							break;
					}
					break;
				case 4:
				case 5:
				case 6:
					// In phase 3 only the success dialog responds. In phase 4 the final dialog (6)
					// and the failure dialog (5) both clear all evolution state through reset;
					// state 6 goes through state 11 and drops the panel at once, while state 5
					// lets the panel slide out.
					if (this.phase == 3)
					{
						if (this.dialogState == 4)
							super.bottomBar.opening = false;
					}
					else if (this.phase == 4)
					{
						if (this.dialogState == 6)
						{
							this.reset();
							this.dialogState = 0;
							super.state = 11;
							super.bottomBar = null;
						}
						else if (this.dialogState == 5)
						{
							this.reset();
							this.dialogState = 0;
							super.state = 0;
							super.bottomBar.opening = false;
						}
					}
					break;
			}
			
			// While any dialog is open, keys do not reach the state handlers below.
			if (this.dialogState > 0)
				return;
			
			switch (super.state)
			{
				case 0:
					switch (keyCode)
					{
						case 8:
						case 262144:
							// The menu selection moves within 0..visibleCount. Pressing past
							// either end returns without resetting scrollPos.
							if (super.selectedIndex > 0)
								super.selectedIndex--;
							else
								return;
						super.scrollPos = 0;
						break;
						case 32:
						case 524288:
							if (super.selectedIndex < super.visibleCount)
								super.selectedIndex++;
							else
								return;
						super.scrollPos = 0;
						break;
						case 16:
						case 4096:
						case 32768:
							this.blinkTimer = 12;
							// Evolving needs a chosen pet and at least one placed stone, with
							// extra checks on lastChoice. Otherwise state 3 starts the animation
							// that tick and drawOverlay drive.
							if (super.selectedIndex == 0)
							{
								if (this.selectedCount < 1)
									this.showMessage(3);
								else if (fireStones + waterStones + iceStones == 0)
									this.showMessage(4);
								else if (this.lastChoice == 5)
									this.showMessage(5);
								else if (this.lastChoice == 5)
									this.showMessage(1);
								else if (this.lastChoice == 5)
									this.showMessage(2);
								else
									super.state = 3;
							}
							else if (super.selectedIndex == 1)
							{
								// Rebuilds the pet list in the reused superclass fields, starting
								// at the top with at most five rows.
								super.colCount = 5;
								this.rowCount = 0;
								this.spacing = 0;
								this.cursorY = 0;
								if (this.pageIds != null)
									this.pageIds.removeAllElements();
								
								// only fully trained pets at grade 9 that are not yet at the last stage
								for (int i = 0; i < this.host.getParty().effectCount(); i++)
								{
									if (this.getCreature(i).getExp() == 100
											&& this.getCreature(i).getGrade() == 9
											&& this.getCreature(i).getCoins() != 3)
									{
										if (this.pageIds == null)
											this.pageIds = new Vector();
										
										this.pageIds.addElement(new StringBuffer().append(i).toString());
										this.cursorY++;
									}
								}
								
								// Rows are capped at the number of eligible pets; with 3 eligible,
								// 3 rows are shown.
								if (super.colCount > this.cursorY)
									super.colCount = (byte) this.cursorY;
								
								super.state = 1;
								// A new panel is opened here. If a pet was chosen before, the
								// choice is cleared so the player can pick again.
								if (super.topBar == null)
								{
									super.topBar = new SlidingPanel(ImageCache2.getImage(this.iconPaths[0]), ImageCache2.getImage(this.iconPaths[1]), this.marginX, this.contentWidth);
									super.topBar.centerY =
											(this.screenHeight >> 1) + this.lineHeight;
									if (this.pendingSelect)
									{
										this.pendingSelect = false;
										this.targetIndex = -1;
										this.selectedCount = 0;
										this.lastChoice = 0;
									}
								}
								
								super.topBar.opening = true;
								this.cursorX6 = super.marginX + super.contentWidth - 40;
								// The cursor starts on the first row, two lines below the top edge
								// of the panel.
								this.cursorY6 = super.topBar.centerY - (this.panelHeight >> 1) + (super.lineHeight << 1) + 14;
								this.titleText = null;
								if (this.selectedCount == 0)
									this.titleText = this.evolveTitles[0];
								else if (this.selectedCount == 1)
									this.titleText = this.evolveTitles[1];
								
								this.phase = 0;
								this.phaseOffset = 0;
							}
							else if (super.selectedIndex == 2)
							{
								// Only fire and water stones count toward this limit of five; 3
								// water and 2 fire already show the message.
								if (waterStones + fireStones >= 5)
								{
									this.titleText = null;
									this.titleText = this.confirmTexts[1];
									this.dialogState = 1;
									if (super.bottomBar == null)
									{
										super.bottomBar = new SlidingPanel(ImageCache2.getImage(this.iconPaths[0]), ImageCache2.getImage(this.iconPaths[1]), this.marginX + 30, this.contentWidth - 60);
										this.dialogHeight = 4 * (this.lineHeight + 2);
									}
								}
								else
								{
									// Otherwise the stone list is rebuilt and opened, with the
									// cursor on its first row.
									this.refreshList();
									super.state = 2;
									if (super.topBar == null)
									{
										super.topBar = new SlidingPanel(ImageCache2.getImage(this.iconPaths[0]), ImageCache2.getImage(this.iconPaths[1]), this.marginX, this.contentWidth);
										super.topBar.centerY = (this.screenHeight >> 1)
												+ this.lineHeight;
									}
									
									this.titleText = null;
									this.titleText = this.evolveTitles[2];
									this.cursorX6 = super.marginX + super.contentWidth - 40;
									this.cursorY6 = super.topBar.centerY - super.topBar.openAmount + (super.lineHeight << 1) + 8;
								}
							}
							else if (super.selectedIndex == 3)
							{
								// Closing the header makes tick leave the scene. The placed stones
								// are returned to the inventory first.
								super.header.opening = false;
								this.commitStones();
							}
							break;
						case 8192:
							super.header.opening = false;
							this.commitStones();
							break;
						default:
							return;
					}
					break;
				case 1:
					if (this.dialogState <= 0)
					{
						switch (keyCode)
						{
							// Moving up past the first row scrolls rowCount back. At the very top
							// it returns without change.
							case 2:
							case 65536:
								this.spacing--;
							if (this.spacing < 0)
							{
								this.spacing = 0;
								if (this.rowCount > 0)
									this.rowCount--;
								else
									return;
							}
							return;
							// With colCount 5 and cursorY 8, spacing stops at 4 and rowCount can
							// rise to 3, so the last row reaches pet index 7.
							case 128:
							case 131072:
								this.spacing++;
							if (super.colCount > this.cursorY)
								super.colCount = (byte) this.cursorY;
							
							if (this.spacing > super.colCount - 1)
							{
								this.spacing = (byte) (super.colCount - 1);
								if ((this.spacing + this.rowCount) < this.cursorY - 1)
									this.rowCount++;
								else
									return;
							}
							return;
							case 16:
							case 32768:
								if (!this.host.getParty().effectList().isEmpty() && this.cursorY != 0)
								{
									// cursorX is the absolute row in pageIds. The first pick
									// stores the party index as targetIndex and loads its role
									// image; busy then blocks keys until the panel has closed.
									this.cursorX = this.spacing + this.rowCount;
									if (this.getCreature(this.getPageId(this.cursorX)).getStat(Character.coins) == 3)
										this.lastChoice = 3;
									
									super.topBar.opening = false;
									if (this.selectedCount == 0)
									{
										this.selectedCount = 1;
										this.targetIndex = (byte) this.getPageId(this.cursorX);
										this.rolePath = null;
										this.rolePath = new StringBuffer().append(
												"/res/battle/role/role").append(
												this.getCreature(this.getPageId(this.cursorX)).getStat(Character.defense)).append("/0").toString();
										this.roleImage = null;
										this.roleImage = ImageCache2.createImage(this.rolePath);
										this.getCreature(this.getPageId(this.cursorX));
										this.pendingSelect = true;
									}
									
									this.busy = true;
								}
								break;
							case 8192:
								super.topBar.opening = false;
								break;
						}
					}
					break;
				case 2:
					switch (keyCode)
					{
						case 2:
						case 65536:
							// Scrolling up adds the newly exposed item at the front and removes
							// the last entry, which keeps visibleEntries matching the window.
							this.listIndex--;
						if (this.listIndex < 0)
						{
							this.listIndex = 0;
							if (this.listScroll > 0)
							{
								this.listScroll--;
								this.visibleEntries.insertElementAt(new ItemData(
										this.getPetInfo(Integer.parseInt(
												(String) this.itemIds.elementAt(this.listScroll))).getCount()), 0);
								this.visibleEntries.removeElementAt(this.visibleCount3);
							}
						}
						break;
						case 128:
						case 131072:
							// With 8 items and 6 rows, pressing down on row 5 at listScroll 0
							// passes 5 + 0 < 7. listScroll becomes 1, itemIds[6] is appended and
							// the first entry removed.
							this.listIndex++;
						if (this.visibleCount3 > this.itemCount)
							this.visibleCount3 = (byte) this.itemCount;
						
						if (this.listIndex > this.visibleCount3 - 1)
						{
							this.listIndex = (byte) (this.visibleCount3 - 1);
							if ((this.listIndex + this.listScroll) < this.itemCount - 1)
							{
								this.listScroll++;
								this.visibleEntries.addElement(new ItemData(
										this.getPetInfo(Integer.parseInt(
												(String) this.itemIds.elementAt(this.visibleCount3 + this.listScroll - 1)))
												.getCount()));
								this.visibleEntries.removeElementAt(0);
							}
						}
						break;
						case 32768:
						case 16:
						case 4096:
							if (this.itemCount != 0)
							{
								// Stores the absolute item index for the confirm handler and opens
								// the confirmation dialog. State 10 keeps the list keys inactive
								// while it is open.
								this.selectedIndex4 = this.listIndex + this.listScroll;
								if (super.bottomBar == null)
								{
									super.bottomBar = new SlidingPanel(ImageCache2.getImage(this.iconPaths[0]), ImageCache2.getImage(this.iconPaths[1]), this.marginX + 3, this.contentWidth - 6);
									this.dialogHeight = 4 * (this.lineHeight + 2);
								}
								
								super.bottomBar.opening = true;
								super.state = 10;
								this.dialogState = 3;
								this.titleText = null;
								this.titleText = this.confirmTexts[0];
							}
							break;
						case 8192:
							// Closes the stone list; tick returns to the menu once the panel has
							// slid away.
							super.topBar.opening = false;
							super.active = true;
							break;
					}
					break;
			}
			
		}
	}
	
	/**
	 * Puts the stone in the first empty slot, updates its counter and takes one of it from the
	 * inventory. The icon cell is read from the row under listIndex. When all five slots are full
	 * nothing changes and no item is taken.
	 */
	private void placeStone(int type, int id)
	{
		for (int i = 0; i < this.slotItems.length; i++)
		{
			if (this.slotItems[i] == 0)
			{
				this.slotItems[i] = type;
				switch (type)
				{
					case 23:
						this.waterStones++;
						break;
					case 24:
						this.fireStones++;
						break;
					case 33:
						this.iceStones++;
						break;
				}
				this.host.getParty().reduceItem(id, 1);
				this.slotOffsets[i] = getListEntry(listIndex).getStat(ItemData.TYPE_ARMOR) - 1;
				return;
			}
		}
	}
	
	/**
	 * Opens a narrow panel, inset 30 pixels on each side, with a message that any key dismisses.
	 */
	private void showMessage(int index)
	{
		this.titleText = null;
		this.titleText = this.evolveMessages[index];
		this.dialogState = 1;
		if (super.bottomBar == null)
		{
			super.bottomBar = new SlidingPanel(ImageCache2.getImage(this.iconPaths[0]), ImageCache2.getImage(this.iconPaths[1]), this.marginX + 30, this.contentWidth - 60);
			this.dialogHeight = 4 * (this.lineHeight + 2);
		}
	}
	
	// gives the injected stones back to the inventory
	private void commitStones()
	{
		// Slots are read left to right and the loop stops at the first empty one. Each kind's
		// whole count is added back once and its counter zeroed, so slots water, water, fire give
		// addItem(23, 2) and then addItem(24, 1).
		for (int i = 0; i < 5; i++)
		{
			if (this.slotItems[i] != 0)
			{
				if (this.slotItems[i] == this.typeWater && this.waterStones != 0)
				{
					this.host.getParty().addItem(this.slotItems[i], this.waterStones);
					this.waterStones = 0;
				}
				else if (this.slotItems[i] == this.typeFire && this.fireStones != 0)
				{
					this.host.getParty().addItem(this.slotItems[i], this.fireStones);
					this.fireStones = 0;
				}
				else if (this.slotItems[i] == this.typeIce && this.iceStones != 0)
				{
					this.host.getParty().addItem(this.slotItems[i], this.iceStones);
					this.iceStones = 0;
				}
			}
			else
				return;
		}
	}
	
	/**
	 * Returns every evolution field to its starting value. The counters are zeroed without
	 * addItem, so stones used in a finished attempt are not given back.
	 */
	private void reset()
	{
		this.waterStones = 0;
		this.fireStones = 0;
		this.unusedCounter = 0;
		this.iceStones = 0;
		this.targetIndex = -1;
		this.selectedCount = 0;
		for (int i = 0; i < 5; i++)
		{
			this.slotItems[i] = 0;
			this.slotOffsets[i] = 0;
		}
		
		this.centerX = super.screenWidth >> 1;
		this.finished = false;
		this.roleRise = 0;
		this.effect = null;
		this.lastChoice = 0;
		this.phase = 0;
		this.phaseOffset = 0;
		this.sparkTimer = 0;
		this.firstEvolve = true;
		this.evolveSuccess = false;
		this.slideOffset = 0;
	}
	
	/**
	 * Takes a party index, not a list row; list rows go through getPageId first.
	 */
	private Character getCreature(int index)
	{
		return this.host.getParty().effectAt(index);
	}
	
	/**
	 * Turns a pet list row into the party index stored as a string when the list was built.
	 */
	private int getPageId(int index)
	{
		return Integer.parseInt((String) this.pageIds.elementAt(index));
	}
}
