package unnamed;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import engineModule.MainMIDlet;
import engineModule.SceneManager;

/** The headless MicroEmulator device the tests run on, started once per JVM. */
public final class Phone extends Common {
	/**
	 * Key codes as the game's key handlers take them, one bit each: UP is 1 << 16 = 65536, FIRE is
	 * 1 << 15 = 32768, LSK is 1 << 12 = 4096. No two keys share a bit.
	 */
	public static final int UP = 65536, DOWN = 131072, LEFT = 262144, RIGHT = 524288, FIRE = 32768, LSK = 4096, RSK = 8192;
	public static MainMIDlet midlet;
	/**
	 * Set by notifyDestroyed and cleared only by ended(), so one end is reported once.
	 */
	private static boolean destroyed;
	private static MIDletContext context;
	private static Phone phone;
	private static Image screen;

	private Phone(EmulatorContext context) {
		super(context);
	}

	/**
	 * Only records the end. The MIDlet and its context stay in place for the next test.
	 */
	public void notifyDestroyed(MIDletContext context) {
		destroyed = true;
	}

	/**
	 * Left empty, so the context made in start() outlives every test that ends the MIDlet.
	 */
	public void destroyMIDletContext(MIDletContext context) {
	}

	public static synchronized void start() {
		if (phone != null) {
			return;
		}
		// A device with no window: NoUiDisplayComponent shows nothing and platformRequest refuses
		// every URL.
		EmulatorContext device = new EmulatorContext() {
			private DisplayComponent display = new NoUiDisplayComponent();
			private InputMethod input = new J2SEInputMethod();
			private DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return display;
			}

			public InputMethod getDeviceInputMethod() {
				return input;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fonts;
			}

			public InputStream getResourceAsStream(String name) {
				// Resources come from the class path of the running tests.
				return getClass().getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				return false;
			}
		};
		phone = new Phone(device);
		// In-memory record stores and a resizable 240 x 320 device, the same size as the
		// off-screen image made below.
		phone.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory", "--resizableDevice", "240", "320"})),
				new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
		// Needs the emulator that initParams has just set up, so it must come after it.
		MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
		midlet = new MainMIDlet();
		// The MIDlet is made current first, so the context looked up next is this MIDlet's.
		MIDletBridge.setCurrentMIDlet(midlet);
		context = MIDletBridge.getMIDletContext(midlet);
		// frame() draws into this 240 x 320 image. Nothing ever shows it.
		screen = Image.createImage(240, 320);
	}

	/** Whether the MIDlet asked to end since the last call; it is kept alive for the next test. */
	public static boolean ended() {
		boolean ended = destroyed;
		destroyed = false;
		// Registers the kept context again, so MIDletBridge still finds this MIDlet after an end.
		MIDletBridge.registerMIDletContext(context);
		return ended;
	}

	public static void property(String key, String value) {
		phone.jad.getMainAttributes().putValue(key, value);
	}

	/** One frame of the scene stack, as the game loop runs it. */
	public static void frame(SceneManager game) {
		game.tick();
		Graphics g = screen.getGraphics();
		// Each call gets a new Graphics, so the game's font is set again before every render.
		g.setFont(engineModule.GameCanvas.font);
		game.render(g);
	}

	/** The scene that receives the keys now. */
	public static Object top() throws Exception {
		return get(null, "currentScene");
	}

	/** Runs frames until the scene on top is of the given class, for at most ten seconds. */
	public static void until(SceneManager game, Class scene) throws Exception {
		// A 10 000 ms budget. A scene that never comes fails with what is on top, instead of
		// hanging.
		long end = System.currentTimeMillis() + 10000;
		while (!scene.isInstance(top())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no " + scene.getName() + " on top, but " + top());
			}
			frame(game);
			// The pause leaves time to the map's loading thread between frames.
			Thread.sleep(10);
		}
	}

	public static void frames(SceneManager game, int count) {
		for (int i = 0; i < count; i++) {
			frame(game);
		}
	}

	/** Presses and releases each key in turn, with the given number of frames after each. */
	public static void keys(SceneManager game, int frames, int... keys) {
		for (int i = 0; i < keys.length; i++) {
			// No frame runs between press and release. The frames come after the release.
			game.onKeyPressed(keys[i]);
			game.onKeyReleased(keys[i]);
			frames(game, frames);
		}
	}

	/** Holds a key for some steps, a frame each, as a held key repeats; releases it, then runs the given frames. */
	public static void hold(SceneManager game, int key, int steps, int frames) {
		for (int i = 0; i < steps; i++) {
			game.onKeyPressed(key);
			frame(game);
		}
		game.onKeyReleased(key);
		frames(game, frames);
	}

	/** A private field, looked up from the owner's class upwards (null: SceneManager's statics); a byte comes as an Integer. */
	public static Object get(Object owner, String name) throws Exception {
		// The loop ends only by returning a value or by rethrowing from the topmost class.
		for (Class c = owner == null ? SceneManager.class : owner.getClass(); ; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				Object value = field.get(owner);
				// A byte field is widened to Integer, so assertEquals with an int literal matches.
				// Byte 8 does not equal Integer 8.
				return value instanceof Byte ? Integer.valueOf(((Byte) value).intValue()) : value;
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}

	/** Makes the given source TextLayout's random one, which all the game's chances draw from. */
	public static void random(Random random) throws Exception {
		Field field = TextLayout.class.getDeclaredField("random");
		field.setAccessible(true);
		// The owner is null because random is a static field.
		field.set(null, random);
	}

	/** Puts the hero on the map at the saved position (x, y), as a loaded game starts it; the map loads on its own thread. */
	public static void place(PlayerStats hero, int map, int x, int y) {
		MapData.currentMap = (byte) map;
		// x and y go into healthMax and energyMax, the fields this saved position is kept in.
		hero.getParty().healthMax = x;
		hero.getParty().energyMax = y;
		// Replaces the layer, so this map is the only scene on the stack.
		SceneManager.replaceLayer(new MapScreen(hero));
	}

	/** Runs frames until the scene on top has loaded behind its LoadingScreen, for at most ten seconds. */
	public static void loaded(SceneManager game) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// A delegate that is not null means the LoadingScreen still stands in front of the scene.
		while (get(top(), "delegate") != null) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("still loading: " + top());
			}
			frame(game);
			Thread.sleep(10);
		}
	}

	/** Runs frames until a map is on top and has loaded, then the given number of frames more. */
	public static MapScreen mapLoaded(SceneManager game, int frames) throws Exception {
		// A map must be on top before loaded() reads its delegate, so these two run in this order.
		until(game, MapScreen.class);
		loaded(game);
		frames(game, frames);
		return (MapScreen) top();
	}

	/** A fresh GameScreen with the hero placed on the map at the saved position (x, y), the map loaded and the given frames run. */
	public static GameScreen map(PlayerStats hero, int map, int x, int y, int frames) throws Exception {
		GameScreen game = new GameScreen();
		place(hero, map, x, y);
		mapLoaded(game, frames);
		return game;
	}
}
