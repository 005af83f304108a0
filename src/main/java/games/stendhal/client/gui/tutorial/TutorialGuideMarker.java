package games.stendhal.client.gui.tutorial;

import games.stendhal.common.TutorialGuideSnapshot;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Paints the small map label pointing to the active objective.
 */
public final class TutorialGuideMarker {
	private TutorialGuideMarker() {
	}

	/**
	 * Draws a label and tail inside the visible map viewport.
	 *
	 * @param g graphics of the map viewport
	 * @param guide guide to draw, or {@code null}
	 * @param currentZone zone currently shown on the map
	 * @param targetX target x position within the viewport
	 * @param targetY target y position within the viewport
	 * @param viewportWidth map viewport width in pixels
	 * @param viewportHeight map viewport height in pixels
	 */
	public static void paint(final Graphics2D g, final TutorialGuideSnapshot guide,
			final String currentZone, final int targetX, final int targetY,
			final int viewportWidth, final int viewportHeight) {
		// Nothing is drawn without a position, in another zone, in a viewport smaller than
		// 180x100, or for conversation actions.
		if (guide == null || guide.x < 0 || !guide.zone.equals(currentZone)
				|| viewportWidth < 180 || viewportHeight < 100
				|| guide.isConversationAction()) {
			return;
		}
		// Works on a copy, so the font, hints, translate and rotate never reach the caller's
		// graphics. The copy is disposed at the end.
		final Graphics2D layer = (Graphics2D) g.create();
		layer.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
			RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		layer.setFont(new Font(Font.DIALOG, Font.PLAIN, 13));
		final FontMetrics metrics = layer.getFontMetrics();
		final String primary = guide.actionHint();
		final String secondary = guide.waypoint;
		// Text width plus 24 px of padding, capped to the viewport minus 16. For example, 200 px
		// of text gives a 224 px label.
		final int width = Math.min(viewportWidth - 16, Math.max(
			metrics.stringWidth(primary), metrics.stringWidth(secondary)) + 24);
		final int height = 49;
		final int x = Math.max(8, Math.min(viewportWidth - width - 8,
			targetX - width / 2));
		final boolean target = targetX >= 8 && targetX < viewportWidth - 8
			&& targetY >= 8 && targetY < viewportHeight - 8;
		// place the label below the target when there is no room above it
		final boolean below = target && targetY - 90 - height < 8
			&& targetY + 24 + height <= viewportHeight - 8;
		// Clamped so that y stays between 8 and viewportHeight - 65.
		final int y = Math.max(8, Math.min(viewportHeight - height - 16,
			below ? targetY + 24 : targetY - 90 - height));
		layer.setColor(new Color(38, 43, 48, 246));
		layer.fillRoundRect(x, y, width, height, 8, 8);
		layer.setColor(TutorialGuidePanel.LINE);
		layer.drawRoundRect(x, y, width, height, 8, 8);
		layer.setColor(TutorialGuidePanel.MUTED);
		layer.drawString(shorten(secondary, metrics, width - 22), x + 11, y + 18);
		layer.setColor(TutorialGuidePanel.ACCENT);
		layer.drawString(shorten(primary, metrics, width - 22), x + 11, y + 37);
		if (target) {
			final int pointerX = Math.max(x + 12, Math.min(x + width - 12, targetX));
			final int pointerY = below ? y - 3 : y + height + 3;
			layer.fillPolygon(new int[] { pointerX - 5, pointerX + 5, pointerX },
				new int[] { pointerY, pointerY, pointerY + (below ? -6 : 6) }, 3);
		} else {
			// For a target outside the inset, an arrow is drawn at the nearest point 7 px from the
			// edge, rotated toward the target.
			final int anchorX = Math.max(7, Math.min(viewportWidth - 7, targetX));
			final int anchorY = Math.max(7, Math.min(viewportHeight - 7, targetY));
			layer.translate(anchorX, anchorY);
			layer.rotate(Math.atan2(targetY - anchorY, targetX - anchorX));
			layer.fillPolygon(new int[] { 6, -5, -2, -5 }, new int[] { 0, -5, 0, 5 }, 4);
		}
		layer.dispose();
	}

	private static String shorten(String text, final FontMetrics metrics, final int maxWidth) {
		if (metrics.stringWidth(text) <= maxWidth) {
			return text;
		}
		// Drops characters until the text plus "..." fits. It may end up returning "..." alone.
		while (!text.isEmpty() && metrics.stringWidth(text + "...") > maxWidth) {
			text = text.substring(0, text.length() - 1);
		}
		return text + "...";
	}
}
