package unnamed;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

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
	public static final int UP = 65536, DOWN = 131072, LEFT = 262144, RIGHT = 524288, FIRE = 32768, LSK = 4096, RSK = 8192;
	public static MainMIDlet midlet;
	private static boolean destroyed;
	private static MIDletContext context;
	private static Phone phone;
	private static Image screen;

	private Phone(EmulatorContext context) {
		super(context);
	}

	public void notifyDestroyed(MIDletContext context) {
		destroyed = true;
	}

	public void destroyMIDletContext(MIDletContext context) {
	}

	public static synchronized void start() {
		if (phone != null) {
			return;
		}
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
				return getClass().getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				return false;
			}
		};
		phone = new Phone(device);
		phone.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory", "--resizableDevice", "240", "320"})),
				new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
		MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
		midlet = new MainMIDlet();
		MIDletBridge.setCurrentMIDlet(midlet);
		context = MIDletBridge.getMIDletContext(midlet);
		screen = Image.createImage(240, 320);
	}

	/** Whether the MIDlet asked to end since the last call; it is kept alive for the next test. */
	public static boolean ended() {
		boolean ended = destroyed;
		destroyed = false;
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
		g.setFont(engineModule.GameCanvas.font);
		game.render(g);
	}

	/** The scene that receives the keys now. */
	public static Object top() throws Exception {
		java.lang.reflect.Field field = SceneManager.class.getDeclaredField("currentScene");
		field.setAccessible(true);
		return field.get(null);
	}

	/** Runs frames until the scene on top is of the given class, for at most ten seconds. */
	public static void until(SceneManager game, Class scene) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!scene.isInstance(top())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no " + scene.getName() + " on top, but " + top());
			}
			frame(game);
			Thread.sleep(10);
		}
	}

	public static void frames(SceneManager game, int count) {
		for (int i = 0; i < count; i++) {
			frame(game);
		}
	}
}
