/*
 * Checks the guide panel's journal buttons against a client whose player is in zone "0_a" at
 * (2,2). A single client is started for the class, and each test resets the controller. "Zwiń
 * mapę" on a button means the route map is open, and "Pokaż drogę" means it is closed.
 */
package games.stendhal.client.gui.tutorial;

import static games.stendhal.client.gui.tutorial.GuideFixture.await;
import static games.stendhal.client.gui.tutorial.GuideFixture.click;
import static games.stendhal.client.gui.tutorial.GuideFixture.hasButton;
import static games.stendhal.client.gui.tutorial.GuideFixture.journalText;
import static games.stendhal.client.gui.tutorial.GuideFixture.onEdt;
import static games.stendhal.client.gui.tutorial.GuideFixture.panel;
import static games.stendhal.client.gui.tutorial.GuideFixture.push;
import static games.stendhal.client.gui.tutorial.GuideFixture.run;
import static games.stendhal.client.gui.tutorial.GuideFixture.step;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import games.stendhal.client.gui.j2DClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TutorialGuidePanelTest {
	@BeforeAll
	static void start() throws Exception {
		GuideFixture.startClient();
		GuideFixture.send("position 0_a 2 2");
		// Waits for the position line, since the panel compares the step's zone with getPlayerZone
		// to decide whether a route can be shown.
		await(() -> "0_a".equals(j2DClient.get().getPlayerZone()));
	}

	@BeforeEach
	void reset() throws Exception {
		run(TutorialGuideController.get()::reset);
	}

	@Test
	void routeMapOpensByItselfOnlyForTheFirstWalkStep() throws Exception {
		// Only the first walk step opens the map by itself; the second walk step arrives closed.
		push(step("first", "walk", "0_a", true));
		assertTrue(hasButton("Zwiń mapę"));
		push(step("second", "walk", "0_a", true));
		assertTrue(hasButton("Pokaż drogę"));
		click("Pokaż drogę");
		assertTrue(hasButton("Zwiń mapę"));
		click("Zwiń mapę");
		assertTrue(hasButton("Pokaż drogę"));
		// The player is in "0_a", so setDestination returns false for a "0_b" step and no route
		// button is offered.
		push(step("elsewhere", "walk", "0_b", true));
		assertFalse(hasButton("Pokaż drogę"));
	}

	@Test
	void journalButtonsFoldAndSwapTheText() throws Exception {
		push(step("talk", "talk", "0_a", true));
		click("Zwiń");
		assertFalse(onEdt(panel()::isExpanded));
		click("Rozwiń");
		assertTrue(onEdt(panel()::isExpanded));
		// The help text should contain "Ruch"; "Wróć do celu" brings back the step's own text.
		click("Jak grać?");
		assertTrue(journalText().contains("Ruch"));
		click("Wróć do celu");
		assertTrue(journalText().contains("Opis kroku talk"));

		// Help is left open before the next step arrives; the new step must restore its own text
		// and the "Jak grać?" button.
		click("Jak grać?");
		push(step("next", "talk", "0_a", true));
		assertTrue(hasButton("Jak grać?"));
		assertTrue(journalText().contains("Opis kroku next"));
		// A route opened by hand must be closed again when the next step arrives.
		click("Pokaż drogę");
		push(step("last", "talk", "0_a", true));
		assertTrue(hasButton("Pokaż drogę"));
	}
}
