package games.stendhal.client.gui.tutorial;

import games.stendhal.client.gui.j2DClient;
import games.stendhal.client.gui.wt.core.WtWindowManager;
import games.stendhal.common.TutorialGuideSnapshot;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.Timer;

/**
 * Stores the pushed tutorial state and shows the optional in-game guide.
 */
public final class TutorialGuideController {
	/** Persistent preference controlling the in-game hints. */
	public static final String ENABLED = "tutorial_guide.enabled";

	private static final TutorialGuideController INSTANCE = new TutorialGuideController();

	private TutorialGuideSnapshot current;
	/**
	 * Read by map painting. It is null whenever the guide is hidden.
	 */
	private volatile TutorialGuideSnapshot marker;
	private JDialog window;
	private Window conversationWindow;
	private TutorialGuidePanel panel;
	private boolean dismissed;
	private boolean manual;
	private boolean openedFirstRoute;
	public static TutorialGuideController get() {
		return INSTANCE;
	}

	/**
	 * Rechecks visibility and position every 500 ms, so the guide follows the main frame when it
	 * is moved or minimized. It is started on every push and stopped only by reset.
	 */
	private final Timer positionTimer = new Timer(500, event -> refreshVisibility());

	private TutorialGuideController() {
	}

	/**
	 * Receives a server push. Pushes while the UI is not available are retained.
	 */
	public void receive(final TutorialGuideSnapshot snapshot) {
		// Must be computed before current is overwritten. It is true only when the previous push
		// was automatic and this one is not.
		final boolean leftAutomatic = current != null && current.automatic
			&& !snapshot.automatic;
		current = snapshot;
		// The window is created lazily once the client UI exists. Earlier pushes only update
		// current, and uiReady replays them.
		if (window == null && j2DClient.get() != null) {
			createWindow();
		}
		if (window == null) {
			return;
		}
		panel.showStep(snapshot);
		// The route map opens by itself at most once, for the first automatic walk step. If
		// setRouteOpen returns false because no route is available, later pushes try again.
		if (!openedFirstRoute && snapshot.automatic
				&& "walk".equals(snapshot.anchor) && enabled()
				&& !dismissed && panel.isExpanded()) {
			openedFirstRoute = panel.setRouteOpen(true);
		}
		if (leftAutomatic) {
			// Leaving automatic mode keeps the guide shown only for the finished step, and only
			// while hints are enabled and not dismissed.
			manual = "master_guide_finished".equals(snapshot.step)
				&& enabled() && !dismissed;
		}
		fit();
		refreshVisibility();
		positionTimer.start();
	}

	/**
	 * Shows a retained push when the client UI becomes available.
	 */
	public void uiReady() {
		if (current != null) {
			receive(current);
		}
	}

	/**
	 * Clears the stored guide state and hides the guide.
	 */
	public void reset() {
		current = null;
		marker = null;
		openedFirstRoute = false;
		dismissed = false;
		manual = false;
		positionTimer.stop();
		if (window != null) {
			panel.setRouteOpen(false);
			window.setVisible(false);
		}
	}

	/**
	 * Explicitly shows the latest known guide state.
	 */
	public boolean reopen() {
		if (current == null) {
			return false;
		}
		dismissed = false;
		manual = true;
		panel.expand();
		fit();
		refreshVisibility();
		positionTimer.start();
		return true;
	}

	/**
	 * Applies the current persistent preference after it changes.
	 */
	public void settingsChanged() {
		manual = false;
		dismissed = false;
		refreshVisibility();
	}

	/**
	 * Sets the conversation window that is kept in front of the guide.
	 */
	public void setConversationWindow(final Window owner) {
		conversationWindow = owner;
	}

	/**
	 * An unset preference counts as enabled. Any value other than "true" (case-insensitive)
	 * disables the hints.
	 */
	public boolean enabled() {
		return Boolean.parseBoolean(WtWindowManager.getInstance()
			.getProperty(ENABLED, "true"));
	}

	private void disableHints() {
		final WtWindowManager manager = WtWindowManager.getInstance();
		manager.setProperty(ENABLED, "false");
		manager.save();
		settingsChanged();
	}

	private void createWindow() {
		window = new JDialog(j2DClient.get().getMainFrame());
		window.setUndecorated(true);
		window.setModal(false);
		// A non-focusable window keeps keyboard focus in the game while the guide is shown.
		window.setFocusableWindowState(false);
		panel = new TutorialGuidePanel(() -> {
			dismissed = true;
			manual = false;
			refreshVisibility();
		}, this::fit);
		window.setContentPane(panel);
		panel.addDisableAction(this::disableHints);
	}

	private void fit() {
		if (window == null || j2DClient.get() == null) {
			return;
		}
		final Rectangle board = j2DClient.get().getGameAreaBoundsOnScreen();
		final Dimension preferred = panel.getPreferredSize();
		// The size is capped to the game area minus 16 px, but is never below 180x96. For example,
		// preferred 344 wide on a 300 wide board gives min(344, max(180, 284)) = 284.
		window.setSize(
			Math.min(preferred.width, Math.max(180, board.width - 16)),
			Math.min(preferred.height, Math.max(96, board.height - 16)));
		position();
	}

	private void position() {
		if (window == null || j2DClient.get() == null) {
			return;
		}
		final Rectangle board = j2DClient.get().getGameAreaBoundsOnScreen();
		// Right-aligned with an 8 px margin, but never closer than 4 px to the left edge. A 284
		// wide window on a 300 wide board gives x = board.x + 8.
		window.setLocation(
			board.x + Math.max(4, board.width - window.getWidth() - 8),
			board.y + 8);
	}

	private void refreshVisibility() {
		if (window == null || current == null) {
			return;
		}
		// Hidden while dismissed or while the main frame is not showing or is iconified. Otherwise
		// it is shown on manual request, or for automatic steps when hints are enabled.
		final boolean visible = !dismissed && (manual
			|| (enabled() && current.automatic))
			&& j2DClient.get() != null
			&& j2DClient.get().getMainFrame().isShowing()
			&& (j2DClient.get().getMainFrame().getExtendedState() & Frame.ICONIFIED) == 0;
		if (visible) {
			panel.trackPlayer();
		}
		marker = visible ? current : null;
		fit();
		updateVisibility(window, visible, conversationWindow);
	}

	/**
	 * Changes the guide visibility only when it differs from the requested state.
	 */
	static void updateVisibility(final Window guide, final boolean visible,
			final Window conversation) {
		// Returns early when nothing changes, so the conversation window is raised only on the
		// hidden-to-visible transition.
		if (guide.isVisible() == visible) {
			return;
		}
		guide.setVisible(visible);
		if (visible && conversation != null && conversation.isVisible()) {
			conversation.toFront();
		}
	}

	/**
	 * Paints the objective marker on the map.
	 */
	public void paintMarker(final Graphics2D g, final String zone, final int targetX,
			final int targetY, final int width, final int height) {
		TutorialGuideMarker.paint(g, marker, zone, targetX, targetY, width, height);
	}

	/**
	 * @return the guided position, or {@code null} when hidden
	 */
	public TutorialGuideSnapshot marker() {
		return marker;
	}
}
