/*
 * Shows a fixed help text in a sliding panel that the player pages through and then closes. The
 * constructor fixes the layout from the screen size, and load sets the text and loads the images.
 * render draws the frame pieces, the text and a page bar once the panel animation is done. tick
 * removes the scene when the panel has fully closed. Paging uses TextLayout's static pageIndex and
 * pageCount.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import engineModule.Scene;
import engineModule.SceneManager;
import engineModule.GameCanvas;

public final class HelpScreen extends Scene
{
	private String helpText =	"\u65b9\u5411\u952e\u4e0a/\u6570\u5b57\u952e2\uff1a\u5411\u4e0a/\u79fb\u52a8\u3002\n"
			       +"\u65b9\u5411\u952e\u4e0b/\u6570\u5b57\u952e8\uff1a\u5411\u4e0b/\u79fb\u52a8\u3002\n"
			       +"\u65b9\u5411\u952e\u5de6/\u6570\u5b57\u952e4\uff1a\u5411\u5de6/\u79fb\u52a8\u3002\n"
			       +"\u65b9\u5411\u952e\u53f3/\u6570\u5b57\u952e6\uff1a\u5411\u53f3/\u79fb\u52a8\u3002\n"
			       +"\u4e2d\u95f4\u952e/\u6570\u5b57\u952e5\uff1a\u8c03\u67e5/\u5bf9\u8bdd/\u8c03\u6574\u4e70\u5356\u6570\u91cf\u3002\n"
			       +"\u5de6\u8f6f\u952e\uff1a\u8c03\u51fa\u83dc\u5355/\u786e\u8ba4\u3002\n"
			       +"\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de\u3002"; 
	    private String title;
	    private String[] partPaths;
	    private String[] fontPaths;
	    private SlidingPanel panel;
	    private HudPanel painter;
	    private int boxWidth;
	    private int boxHeight;
	    private int marginX;
	    private int listHeight;
	    private byte itemWidth;
	    private byte rowOffset;
	    private byte pad;
	    private int curX;
	    private int curY;
	    private int lastX;
	    private int lastY;
	    private int scrollX;
	    private int scrollY;

	    public HelpScreen()
	    {
	    	partPaths = new String[] { "/res/part/9G", "/res/part/9GT", "/res/part/yf", "/res/part/bf", "/res/part/m", "/res/part/xia", "/res/part/hf", "/res/part/0", "/res/part/2" };
	    	fontPaths = new String[] { "/res/rfont/31", "/res/rfont/26", "/res/rfont/47", "/res/rfont/7", "/res/rfont/6" };
	        String[] disabledLabels;
	        String[] deadLabels;
	        String[] toggleLabels;
	        String[] closeLabels;
	        disabledLabels = new String[] { "/res/rfont/27", "/res/rfont/3", "/res/rfont/36", "/res/rfont/33", "/res/rfont/7" };
	        deadLabels = new String[] { "/res/rfont/3", "/res/rfont/2", "/res/rfont/3", "/res/rfont/4" };
	        toggleLabels = new String[] { "/res/rfont/3", "/res/rfont/28", "/res/rfont/25", "/res/rfont/29" };
	        closeLabels = new String[] { "/res/rfont/2", "/res/rfont/2", "/res/rfont/42", "/res/rfont/41" };
	        String[] max;
	        max = new String[] { "/res/rfont/34", "/res/rfont/34", "/res/rfont/35", "/res/rfont/3" };
	        this.boxHeight = 16;
	        this.marginX = 4;
	        // The text area width leaves three margins of 4 px, that is screenWidth minus 12.
	        this.listHeight = GameCanvas.screenWidth - 3 * this.marginX;
	        this.itemWidth = 55;
	        this.rowOffset = 26;
	        this.pad = 15;
	        this.painter = new HudPanel();
	        this.panel = new SlidingPanel(null, null, marginX, listHeight);
	        // + binds before <<, so this is (15 + 2) << 3 = 136, the first size given to
	        // drawAnimated and the base of the text area height.
	        this.boxWidth = this.pad + 2 << 3;
	        this.scrollX = this.marginX + 10;
	        // Centres the 136 px box vertically, then moves down by pad + 2: on a 320 px screen,
	        // (320 - 136) >> 1 = 92, plus 17 gives 109.
	        this.scrollY = (GameCanvas.screenHeight - this.boxWidth >> 1) + (this.pad + 2);
	        TextLayout.autoScroll = false;
	    }

	    public final void load()
	    {
	        this.title = helpText;
	        ImageCache2.loadImages(this.partPaths);
	        ImageCache2.loadImages(this.fontPaths);
	    }

	    public final void render(Graphics g)
	    {
	        // While drawAnimated returns true, the rest of the frame is skipped.
	        if (this.panel.drawAnimated(g, this.boxWidth, this.boxHeight))
	            return;
	        this.painter.drawPair(g, ImageCache2.getImage(this.partPaths[2]), ImageCache2.getImage(this.fontPaths[4]), this.marginX, this.panel.slideY - this.rowOffset + 5);
	        Graphics gfx = g;
			HelpScreen helper = this;
			String[] partPaths = helper.partPaths;
			int i;
			String barPathCopy;
			String iconPathCopy;
			Graphics out = gfx;
			    iconPathCopy = partPaths[2];
				barPathCopy = partPaths[3];
				String[] fonts = helper.fontPaths;
			    // Runs once with i = 3, so the pair lands at 4 + (55 + 2) * 3 = 175 px, 5 px above
			    // the box's lower edge.
			    for(i = 3; i < 4; i++)
			    {
					HudPanel painter = helper.painter;
					Graphics gfxCopy = gfx;
					String barPath2 = barPathCopy;
					String iconPath2 = iconPathCopy;
					String[] fontsCopy = fonts;
					Graphics out2 = out;
					HelpScreen helperCopy = helper;
					painter.drawPair(out2, ImageCache2.getImage(iconPath2), ImageCache2.getImage(fontsCopy[3]), helperCopy.marginX + (helperCopy.itemWidth + 2) * i, helperCopy.panel.slideY + helperCopy.boxWidth - 5);
			    }
	        // The text area is 20 px narrower than listHeight and, with the default sizes, 136 -
	        // 36 = 100 px tall.
	        TextLayout.drawPagedText(g, this.scrollX, this.scrollY, this.listHeight - 20, this.boxWidth - 2 * (this.pad + 3), this.title, 8464399);
	        // The bar appears only with more than one page, which also keeps pageCount - 1 from
	        // being zero; on page 1 of 3 the marker sits at scrollY + 100 * 1 / 2 = scrollY + 50.
	        if (TextLayout.pageCount > 1)
	            HudPanel.drawBar(g, ImageCache2.getImage(this.partPaths[5]), this.marginX + this.listHeight - 10, this.scrollY, this.boxWidth - 2 * (this.pad + 3), this.scrollY + (this.boxWidth - 2 * (this.pad + 3)) * TextLayout.pageIndex / (TextLayout.pageCount - 1));
	        // Drawn at the position tick copied from curX and curY.
	        this.painter.drawClamped(g, ImageCache2.getImage(this.partPaths[4]), this.lastX, this.lastY);
	    }

	    public final void tick()
	    {
	        SlidingPanel slider;
	       // The scene is removed once the panel is no longer opening and openAmount has reached
	       // zero or below.
	       if ((!(slider = this.panel).opening && slider.openAmount <= 0 ? 1 : 0) != 0)
	            SceneManager.changeScene(null);
	        this.lastX = this.curX;
	        this.lastY = this.curY;
	    }

	    public final void onKeyPressed(int keyCode)
	    {
	        // Codes 2 and 65536 page back and 128 and 131072 page forward, clamped to 0..pageCount
	        // - 1; 8192 starts the close that tick completes.
	        switch (keyCode)
	        {
	            case 2:
	            case 65536:
	                if (TextLayout.pageIndex > 0)
	                    TextLayout.pageIndex--;
	                break;
	            case 128:
	            case 131072:
	                if (TextLayout.pageIndex < TextLayout.pageCount - 1)
	                    TextLayout.pageIndex++;
	                break;
	            case 8192:
	                this.panel.opening = false;
	                break;
	        }
		 
	    }
}
