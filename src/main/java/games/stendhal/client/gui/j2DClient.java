package games.stendhal.client.gui;

import games.stendhal.client.gui.tutorial.TutorialGuideController;
import games.stendhal.client.gui.wt.core.WtWindowManager;
import games.stendhal.common.TutorialGuideSnapshot;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The client's main window: the game area, the game menu and the connection to the server.
 */
public final class j2DClient {
	/** The server's port when none is given. */
	public static final int DEFAULT_PORT = 32160;
	/** Size of a map tile in the game area, in pixels. */
	private static final int TILE = 32;

	private static volatile j2DClient client;

	private final JFrame frame = new JFrame("Klient gry");
	private final JComponent gameArea = new GameArea();
	private String playerZone = "";
	private Point playerPosition = new Point();

	private j2DClient() {
		gameArea.setPreferredSize(new Dimension(800, 600));
		frame.add(gameArea, BorderLayout.CENTER);
		frame.setJMenuBar(createMenu());
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		frame.setLocationRelativeTo(null);
		// repaints the game area as the game loop would
		new Timer(100, event -> gameArea.repaint()).start();
	}

	/**
	 * @return the running client, or {@code null} until its window exists
	 */
	public static j2DClient get() {
		return client;
	}

	/**
	 * @return the main window
	 */
	public JFrame getMainFrame() {
		return frame;
	}

	/**
	 * @return the game area's bounds in screen coordinates
	 */
	public Rectangle getGameAreaBoundsOnScreen() {
		final Point origin = new Point();
		SwingUtilities.convertPointToScreen(origin, gameArea);
		return new Rectangle(origin, gameArea.getSize());
	}

	/**
	 * @return the zone the player is in, as the server last sent it
	 */
	public String getPlayerZone() {
		return playerZone;
	}

	/**
	 * @return the player's tile position, as the server last sent it
	 */
	public Point getPlayerPosition() {
		return new Point(playerPosition);
	}

	/**
	 * Starts the client.
	 *
	 * @param args [host] [port] of the server, by default localhost and {@link #DEFAULT_PORT}
	 */
	public static void main(final String[] args) {
		final String host = args.length > 0 ? args[0] : "localhost";
		final int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
		SwingUtilities.invokeLater(() -> {
			client = new j2DClient();
			client.frame.setVisible(true);
			TutorialGuideController.get().uiReady();
		});
		final Thread reader = new Thread(() -> connect(host, port), "server connection");
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Reads the server's lines and hands each on to the Swing thread.
	 */
	private static void connect(final String host, final int port) {
		final Socket socket;
		try {
			socket = new Socket(host, port);
		} catch (final IOException e) {
			System.err.println("Nie można połączyć się z serwerem " + host + ":" + port + ": " + e);
			return;
		}
		try (socket; BufferedReader in = new BufferedReader(new InputStreamReader(
				socket.getInputStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				final String received = line;
				SwingUtilities.invokeLater(() -> client.handle(received));
			}
		} catch (final IOException e) {
			System.err.println("Połączenie z serwerem przerwane: " + e);
		}
		SwingUtilities.invokeLater(() -> TutorialGuideController.get().reset());
	}

	private void handle(final String line) {
		final String[] parts = line.split(" ");
		try {
			if (line.startsWith("tutorial ")) {
				TutorialGuideController.get().receive(TutorialGuideSnapshot.fromWire(
					line.substring("tutorial ".length())));
			} else if (parts.length == 4 && "position".equals(parts[0])) {
				final Point position = new Point(Integer.parseInt(parts[2]),
					Integer.parseInt(parts[3]));
				playerZone = parts[1];
				playerPosition = position;
			} else {
				throw new IllegalArgumentException("nieznany komunikat");
			}
		} catch (final IllegalArgumentException e) {
			System.err.println("Pominięto wiersz od serwera: " + line + " (" + e + ")");
		}
	}

	private JMenuBar createMenu() {
		final JMenu game = new JMenu("Gra");
		final JMenuItem guide = new JMenuItem("Pokaż przewodnik");
		guide.addActionListener(event -> TutorialGuideController.get().reopen());
		game.add(guide);
		final JCheckBoxMenuItem hints = new JCheckBoxMenuItem("Wskazówki samouczka");
		hints.addActionListener(event -> {
			final WtWindowManager settings = WtWindowManager.getInstance();
			settings.setProperty(TutorialGuideController.ENABLED,
				String.valueOf(hints.isSelected()));
			settings.save();
			TutorialGuideController.get().settingsChanged();
		});
		game.add(hints);
		game.addMenuListener(new MenuListener() {
			@Override
			public void menuSelected(final MenuEvent event) {
				hints.setSelected(TutorialGuideController.get().enabled());
			}

			@Override
			public void menuDeselected(final MenuEvent event) {
			}

			@Override
			public void menuCanceled(final MenuEvent event) {
			}
		});
		final JMenuBar bar = new JMenuBar();
		bar.add(game);
		return bar;
	}

	/**
	 * Stands in for the game's map renderer: a plain field with the player at its centre and the
	 * guide's objective marker. The view is centred on the player.
	 */
	private final class GameArea extends JComponent {
		private static final long serialVersionUID = 1L;

		@Override
		protected void paintComponent(final Graphics g) {
			final int centerX = getWidth() / 2;
			final int centerY = getHeight() / 2;
			g.setColor(new Color(62, 88, 50));
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(new Color(236, 214, 120));
			g.fillOval(centerX - TILE / 4, centerY - TILE / 4, TILE / 2, TILE / 2);
			final TutorialGuideSnapshot target = TutorialGuideController.get().marker();
			if (target != null) {
				TutorialGuideController.get().paintMarker((Graphics2D) g, playerZone,
					centerX + (target.x - playerPosition.x) * TILE,
					centerY + (target.y - playerPosition.y) * TILE, getWidth(), getHeight());
			}
		}
	}
}
