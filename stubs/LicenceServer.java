/*
 * Stand-in for the licence server the splash screen asks when no key file ships. It listens on
 * 127.0.0.1 (port 9999, or the first argument) and always refuses: to each connection it sends
 * a token the time-based check never takes (-1), so the game prints its refusal and ends.
 * Run: java stubs/LicenceServer.java
 */
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class LicenceServer {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9999;
		try (ServerSocket server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"))) {
			System.out.println("licence stand-in refusing on 127.0.0.1:" + port);
			while (true) {
				try (Socket client = server.accept()) {
					DataOutputStream out = new DataOutputStream(client.getOutputStream());
					out.writeLong(-1L);
					out.flush();
				}
			}
		}
	}
}
