/*
 * Starts the client against a loopback server socket the test writes to, and runs checks on the
 * Swing thread. Tests either send protocol lines through that socket or push snapshots straight
 * into the controller, then poll with await because the client handles lines asynchronously. The
 * guide's window, panel, buttons and menu items are found by walking the live component tree.
 */
package games.stendhal.client.gui.tutorial;

import static org.junit.jupiter.api.Assertions.assertTrue;

import games.stendhal.client.gui.j2DClient;
import games.stendhal.common.TutorialGuideSnapshot;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

/**
 * Starts the client against a loopback server that the test drives, and finds the guide's parts.
 */
final class GuideFixture {
	/**
	 * The accepted socket stays open after the listener closes; closing it ends the client's
	 * connection.
	 */
	static Socket connection;
	private static PrintWriter server;

	private GuideFixture() {
	}

	static void startClient() throws Exception {
		// Port 0 picks a free port, backlog 1, bound to loopback only; the try closes only the
		// listener.
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// main returns at once: window creation is queued on the Swing thread and a daemon
			// thread connects, which is what accept waits for.
			j2DClient.main(new String[] { "localhost", String.valueOf(listener.getLocalPort()) });
			connection = listener.accept();
		}
		// Autoflush is on, so each println reaches the client without an explicit flush.
		server = new PrintWriter(new OutputStreamWriter(connection.getOutputStream(),
			StandardCharsets.UTF_8), true);
		// Swing runs queued tasks in order, so this empty task returns only after the window
		// creation queued by main has run and j2DClient.get() is set.
		onEdt(() -> null);
	}

	/**
	 * Returns without waiting for the client to handle the line; follow with await.
	 */
	static void send(final String line) {
		server.println(line);
	}

	static TutorialGuideSnapshot step(final String step, final String anchor, final String zone,
			final boolean automatic) {
		return new TutorialGuideSnapshot(step, "Krok " + step, "Opis kroku " + step, anchor, zone,
			7, 3, "Cel", 1, automatic);
	}

	/**
	 * Skips the socket and wire format: the controller receives the snapshot on the Swing thread,
	 * and this returns once that is done.
	 */
	static void push(final TutorialGuideSnapshot snapshot) throws Exception {
		run(() -> TutorialGuideController.get().receive(snapshot));
	}

	static void run(final Runnable task) throws Exception {
		SwingUtilities.invokeAndWait(task);
	}

	/**
	 * future.get rethrows an exception from the task wrapped in an ExecutionException, so a failed
	 * check fails the test.
	 */
	static <T> T onEdt(final Callable<T> task) throws Exception {
		final FutureTask<T> future = new FutureTask<>(task);
		SwingUtilities.invokeAndWait(future);
		return future.get();
	}

	/**
	 * Polls up to 100 times, 50 ms apart (about 5 seconds), then checks once more so a timeout
	 * fails with an assertion.
	 */
	static void await(final Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !onEdt(condition); i++) {
			Thread.sleep(50);
		}
		assertTrue(onEdt(condition));
	}

	/** @return the guide's window, or null before it exists */
	static JDialog guide() {
		// getWindows also lists hidden and disposed windows; the guide is the dialog whose content
		// pane is a TutorialGuidePanel.
		for (final Window window : Window.getWindows()) {
			if (window instanceof JDialog
					&& ((JDialog) window).getContentPane() instanceof TutorialGuidePanel) {
				return (JDialog) window;
			}
		}
		return null;
	}

	static boolean shown() throws Exception {
		return onEdt(() -> guide() != null && guide().isVisible());
	}

	static TutorialGuidePanel panel() {
		return (TutorialGuidePanel) guide().getContentPane();
	}

	/** @return the visible component of that type and, for a button, text; or null */
	static <T extends Component> T find(final Container parent, final Class<T> type,
			final String text) {
		// Depth-first: each child is tested before its descendants. Only the match itself must be
		// visible, because containers are searched whatever their visibility.
		for (final Component child : parent.getComponents()) {
			// When text is given, the child is cast to AbstractButton, so text may only be used
			// with button types.
			if (type.isInstance(child) && child.isVisible() && (text == null
					|| text.equals(((AbstractButton) child).getText()))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				final T found = find((Container) child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static boolean hasButton(final String text) throws Exception {
		return onEdt(() -> find(panel(), JButton.class, text) != null);
	}

	static void click(final String text) throws Exception {
		// If no such visible button exists, find returns null and the click fails with a
		// NullPointerException.
		run(() -> find(panel(), JButton.class, text).doClick());
	}

	static JMenuItem menuItem(final String text) throws Exception {
		// Searches the popup of the menu bar's first menu ("Gra").
		return onEdt(() -> find(j2DClient.get().getMainFrame().getJMenuBar().getMenu(0)
			.getPopupMenu(), JMenuItem.class, text));
	}

	static String journalText() throws Exception {
		return onEdt(() -> {
			// Takes the first visible JEditorPane in the panel and returns its whole document
			// text.
			final Document text = find(panel(), JEditorPane.class, null).getDocument();
			return text.getText(0, text.getLength());
		});
	}
}
