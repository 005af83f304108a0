package games.stendhal.client.gui.tutorial;

import games.stendhal.client.gui.j2DClient;
import games.stendhal.common.TutorialGuideSnapshot;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * Route from the player to the step's target, shown in the journal. The player and the goal are
 * drawn on a plain field that stands in for the zone's map, which is not rendered here.
 */
public final class TutorialRouteMap extends JComponent {
	private static final long serialVersionUID = 1L;
	/** Colour of the player's dot. */
	static final Color PLAYER = new Color(236, 214, 120);
	/** Colour of the goal's diamond. */
	static final Color GOAL = TutorialGuidePanel.ACCENT;
	private static final int MARGIN = 18;

	private TutorialGuideSnapshot destination;
	private Point player;

	/**
	 * Keeps the step's target.
	 *
	 * @return whether a route can be shown: the client runs and the player is in the step's zone
	 */
	boolean setDestination(final TutorialGuideSnapshot snapshot) {
		destination = snapshot;
		final j2DClient client = j2DClient.get();
		return client != null && snapshot.zone.equals(client.getPlayerZone());
	}

	/** Reads the player's position and repaints. */
	void trackPlayer() {
		final j2DClient client = j2DClient.get();
		if (client != null) {
			player = client.getPlayerPosition();
		}
		repaint();
	}

	@Override
	protected void paintComponent(final Graphics g) {
		final Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(new Color(46, 58, 46));
		g2.fillRect(0, 0, getWidth(), getHeight());
		if (destination != null && player != null) {
			// The box around both points, scaled to fit inside the margin and centred.
			final int left = Math.min(player.x, destination.x);
			final int top = Math.min(player.y, destination.y);
			final int spanX = Math.max(1, Math.abs(player.x - destination.x));
			final int spanY = Math.max(1, Math.abs(player.y - destination.y));
			final double scale = Math.min((getWidth() - 2.0 * MARGIN) / spanX,
				(getHeight() - 2.0 * MARGIN) / spanY);
			final double offsetX = (getWidth() - spanX * scale) / 2 - left * scale;
			final double offsetY = (getHeight() - spanY * scale) / 2 - top * scale;
			final int px = (int) Math.round(offsetX + player.x * scale);
			final int py = (int) Math.round(offsetY + player.y * scale);
			final int gx = (int) Math.round(offsetX + destination.x * scale);
			final int gy = (int) Math.round(offsetY + destination.y * scale);
			g2.setColor(GOAL);
			g2.drawLine(px, py, gx, gy);
			g2.fillPolygon(new int[] { gx, gx + 8, gx, gx - 8 },
				new int[] { gy - 8, gy, gy + 8, gy }, 4);
			g2.setColor(PLAYER);
			g2.fillOval(px - 6, py - 6, 12, 12);
		}
		g2.dispose();
	}
}
