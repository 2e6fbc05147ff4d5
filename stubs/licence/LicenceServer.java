package licence;

import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for the licence server that SplashScreen asks when no key file
 * is present. It always refuses: every client gets a password that does not
 * match, so the game ends at "通信口令错".
 * Usage: java licence.LicenceServer [port]   (default 9999)
 */
public final class LicenceServer {

	public static void main(String[] args) throws Exception {

		ServerSocket server = new ServerSocket(
				args.length > 0 ? Integer.parseInt(args[0]) : 9999, 50,
				InetAddress.getLoopbackAddress());
		while (true) {
			Socket client = server.accept();
			DataOutputStream out = new DataOutputStream(client.getOutputStream());
			out.writeLong(0L);
			out.flush();
			client.close();
		}
	}
}
