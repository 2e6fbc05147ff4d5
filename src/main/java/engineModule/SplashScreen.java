/*
 * First handler shown. It checks licensing, then shows logo images before switching to GameScreen.
 * Without /res/logo.png it checks a long sent by the socket named in the Licence-Server property.
 * Otherwise it reads a version, an expiry time, screen size and soft key codes from the resource,
 * and stores the launch time in a record to detect a clock set back. Failures destroy the MIDlet.
 * Logos are read from the same stream and advance on timeout, left soft key or touch.
 */
package engineModule;

import java.io.EOFException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;
import unnamed.RecordStoreUtil;

/**
 * 启动画面
 *
 */
public final class SplashScreen implements GameHandler {

	private long startTime;
	private Image logo;
	private int timeout;

	private int bgColor;
	private DataReader dataStream;

	public SplashScreen(MIDlet midlet) {

		this.timeout = 2000;
		InputStream inputStream;
		// This branch never sets dataStream, so the first tick switches straight to GameScreen.
		if ((inputStream = getClass().getResourceAsStream("/res/logo.png")) == null) {
			try {

				SocketConnection socketConnection = (SocketConnection) Connector
						.open(midlet.getAppProperty("Licence-Server"));
				DataReader dataReader = new DataReader(
						socketConnection.openInputStream());
				// Expects the clock shifted right 16 bits plus frameDelay, e.g. now/65536 + 40, so
				// a value from another 65,536 ms window fails.
				if (dataReader.readLong() != (System.currentTimeMillis() >> 16)
						+ GameCanvas.frameDelay) {

					System.out.println("通信口令错");
					midlet.notifyDestroyed();
					return;
				}
				System.out.println("成功连接服务器");
			} catch (Exception e) {

				System.out.println("未能连接服务器");

				midlet.notifyDestroyed();
			}
			return;
		}
		try {

			this.dataStream = new DataReader(inputStream);
			String string = dataStream.readUTF();
			if ("1.2.0".equals(string)) {

				// If the value read from the accredit record is not earlier than now, the MIDlet
				// stops.
				if (RecordStoreUtil.recordExists("accredit")
						&& RecordStoreUtil.readLong("accredit", System
								.currentTimeMillis(), 1) >= System
								.currentTimeMillis()) {

					System.out.println("回调系统时间");

					midlet.notifyDestroyed();
					return;
				}
				// The next long is an expiry time in milliseconds; startup continues only before
				// it.
				if (System.currentTimeMillis() < dataStream.readLong()) {

					// The launch time is saved for the next run's check. After the screen size and
					// soft keys, the stream is left at the first logo entry.
					RecordStoreUtil.writeLong("accredit", System
							.currentTimeMillis(), 1);
					GameCanvas.screenWidth = dataStream.readShort();
					GameCanvas.screenHeight = dataStream.readShort();
					GameCanvas.softKeyLeft = dataStream.readByte();
					GameCanvas.softKeyRight = dataStream.readByte();

					return;
				}
				System.out.println("授权过期");

				midlet.notifyDestroyed();
				return;
			}
			System.out.println("<logo.key>与引擎版本不匹配");

			midlet.notifyDestroyed();
		} catch (Exception e) {

			System.out.println("载入启动键" + e.toString());

			midlet.notifyDestroyed();
		}
	}

	/**
	 * 读取下一张标志图，读完后进入游戏
	 * 
	 */
	private void loadLogo(DataReader dataReader) {

		// Each entry is an int colour, an int length and that many image bytes. End of stream
		// closes it and switches to GameScreen; other errors leave logo null.
		logo = null;
		System.gc();

		try {

			bgColor = dataReader.readInt();
			int imageLength = dataReader.readInt();
			byte[] imageBytes = new byte[imageLength];
			dataReader.read(imageBytes, 0, imageBytes.length);
			logo = Image.createImage(imageBytes, 0, imageBytes.length);

		} catch (EOFException e) {
			try {
				dataReader.close();
			} catch (Exception e2) {
				// ignore
			}
			GameCanvas.setHandler(new GameScreen());
		} catch (Exception e) {

			System.out.println(e.toString());
		}
		// Restarting the timer gives each logo the full timeout.
		this.startTime = System.currentTimeMillis();
	}

	public final void pause() {
		// ignore
	}

	public final void onKeyPressed(int keyCode) {

		// 4096 (left soft key) shows the next logo; 8192 (right soft key) skips straight to the
		// game.
		switch (keyCode) {

		// 左软键
		case 4096:

			loadLogo(dataStream);
			return;

		// 右软键
		case 8192:

			GameCanvas.setHandler(new GameScreen());
			break;
		}
	}

	public final void onKeyReleased(int keyCode) {
		// ignore
	}

	public final void render(Graphics g) {

		// Nothing is drawn until a logo has loaded.
		if (logo != null) {

			g.setColor(bgColor);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

			// Centred on the logical size, e.g. (120, 160) for 240x320.
			g.drawImage(logo, GameCanvas.screenWidth >> 1,
					GameCanvas.screenHeight >> 1, Graphics.VCENTER
							| Graphics.HCENTER);
		}
	}

	public final void onPointerPressed(int x, int y) {

		loadLogo(dataStream);
	}

	public final void tick() {

		// startTime starts at 0, so the first tick loads the first logo at once; after that each
		// logo stays 2000 ms.
		if (System.currentTimeMillis() - timeout > startTime) {

			if (dataStream != null) {
				loadLogo(dataStream);
			} else
				GameCanvas.setHandler(new GameScreen());
		}
	}
}
