/*
 * Drives the real client over a loopback socket, end to end. A "position" line and a "tutorial"
 * line should bring up the guide with its marker. A malformed line is skipped without stopping the
 * reader. Closing the socket should clear the marker and hide the guide.
 */
package games.stendhal.client.gui.tutorial;

import static games.stendhal.client.gui.tutorial.GuideFixture.await;
import static games.stendhal.client.gui.tutorial.GuideFixture.guide;
import static games.stendhal.client.gui.tutorial.GuideFixture.onEdt;
import static games.stendhal.client.gui.tutorial.GuideFixture.send;
import static games.stendhal.client.gui.tutorial.GuideFixture.step;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import games.stendhal.client.gui.j2DClient;

import org.junit.jupiter.api.Test;

class ClientStartTest {
	private final TutorialGuideController controller = TutorialGuideController.get();

	@Test
	void serverLinesDriveTheGuideUntilTheConnectionEnds() throws Exception {
		GuideFixture.startClient();
		send("position 0_start 4 4");
		send("tutorial " + step("first_walk", "walk", "0_start", true).toWire());
		await(() -> controller.marker() != null && guide().isVisible());
		assertEquals("first_walk", controller.marker().step);
		// The guide dialog must be owned by the main frame and lie wholly inside the game area's
		// on-screen bounds.
		assertTrue(onEdt(() -> guide().getOwner() == j2DClient.get().getMainFrame()
			&& j2DClient.get().getGameAreaBoundsOnScreen().contains(guide().getBounds())));

		// With only two space-separated parts this line fails the four-part check in handle and is
		// logged, not applied; the awaited y of 6 proves the next line is still read.
		send("position 0_start");
		send("position 0_start 5 6");
		await(() -> j2DClient.get().getPlayerPosition().y == 6);

		// Closing the server side makes readLine return null or throw, after which connect queues
		// the controller's reset on the Swing thread.
		GuideFixture.connection.close();
		await(() -> controller.marker() == null && !guide().isVisible());
	}
}
