/*
 * Paints TutorialGuideMarker into a transparent 400×300 image, with "0_a" as the shown zone, and
 * inspects which pixels got drawn. The image starts fully transparent, so a nonzero alpha marks
 * painted pixels.
 */
package games.stendhal.client.gui.tutorial;

import static games.stendhal.client.gui.tutorial.GuideFixture.step;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import games.stendhal.common.TutorialGuideSnapshot;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class TutorialGuideMarkerTest {
	private static BufferedImage paint(final TutorialGuideSnapshot guide, final int targetX,
			final int targetY) {
		final BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_ARGB);
		final Graphics2D g = image.createGraphics();
		TutorialGuideMarker.paint(g, guide, "0_a", targetX, targetY, 400, 300);
		g.dispose();
		return image;
	}

	private static int drawn(final BufferedImage image) {
		int count = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				// >>> 24 keeps the alpha byte of the ARGB value; 0 means the pixel was never
				// painted.
				count += image.getRGB(x, y) >>> 24 == 0 ? 0 : 1;
			}
		}
		return count;
	}

	@Test
	void labelIsDrawnOnlyForAPlaceInTheShownZone() {
		// Only the first case draws. The others are a different zone ("0_b"), a negative x meaning
		// no place on the map, and a "say" step, which is done in conversation.
		assertNotEquals(0, drawn(paint(step("walk", "walk", "0_a", true), 200, 200)));
		assertEquals(0, drawn(paint(step("walk", "walk", "0_b", true), 200, 200)));
		assertEquals(0, drawn(paint(new TutorialGuideSnapshot("walk", "t", "", "walk", "0_a",
			-1, 3, "Cel", 0, true), 200, 200)));
		assertEquals(0, drawn(paint(step("answer", "say", "0_a", true), 200, 200)));
	}

	@Test
	void targetOutsideTheViewportGetsTheArrowAtTheNearEdge() {
		// A target at x = -100 lies left of the viewport, so the arrow is expected at the left
		// edge (pixel 5,200) and nothing at the right edge (394,200).
		final BufferedImage image = paint(step("walk", "walk", "0_a", true), -100, 200);
		assertNotEquals(0, image.getRGB(5, 200) >>> 24);
		// Row 200 matches the target's y, so the arrow keeps the target's vertical position.
		assertEquals(0, image.getRGB(394, 200) >>> 24);
	}
}
