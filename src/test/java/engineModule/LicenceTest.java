/*
 * Runs the licence server on a free local port in a daemon thread, sets the midlet's
 * Licence-Server property to that port, and expects constructing the splash screen to end the
 * midlet.
 */
package engineModule;

import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

import unnamed.Phone;

public class LicenceTest {
	@Test
	public void theLicenceServerStandInRefusesAndTheMidletEnds() throws Exception {
		Phone.start();
		// Port 0 lets the system pick a free port; closing the probe frees it for the server to
		// bind.
		ServerSocket probe = new ServerSocket(0);
		final String port = String.valueOf(probe.getLocalPort());
		probe.close();
		Thread server = new Thread() {
			public void run() {
				try {
					licence.LicenceServer.main(new String[] {port});
				} catch (Exception e) {
					// the test fails on its assertion
				}
			}
		};
		server.setDaemon(true);
		server.start();
		Thread.sleep(300);
		Phone.property("Licence-Server", "socket://127.0.0.1:" + port);
		new SplashScreen(Phone.midlet);
		assertTrue(Phone.ended());
	}
}
