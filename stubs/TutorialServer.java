/*
 * Stand-in for the game server, which is not part of this project. It accepts one client on
 * loopback and sends it the lines of a script, the next one each time Enter is pressed.
 *
 * Start: java stubs/TutorialServer.java SCRIPT [port]
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public final class TutorialServer {
	/** The client's default port. */
	private static final int DEFAULT_PORT = 32160;

	public static void main(final String[] args) throws IOException {
		final List<String> script = Files.readAllLines(Path.of(args[0]), StandardCharsets.UTF_8);
		final int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
		final BufferedReader keys = new BufferedReader(new InputStreamReader(System.in));
		try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
			System.out.println("Czekam na klienta na porcie " + port + "...");
			try (Socket client = server.accept(); PrintWriter out = new PrintWriter(
					new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8), true)) {
				System.out.println("Klient połączony. Enter wysyła następny wiersz skryptu.");
				for (final String line : script) {
					if (keys.readLine() == null) {
						return;
					}
					out.println(line);
					System.out.println(line);
				}
				System.out.println("Koniec skryptu. Enter zamyka połączenie.");
				keys.readLine();
			}
		}
	}
}
