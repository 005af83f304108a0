/*
 * Checks when the controller shows or hides the guide. The tests share one controller and the
 * client that the first test starts. Each later test resets the controller first. The last test
 * calls updateVisibility directly on plain windows to count how often the conversation is raised.
 */
package games.stendhal.client.gui.tutorial;

import static games.stendhal.client.gui.tutorial.GuideFixture.await;
import static games.stendhal.client.gui.tutorial.GuideFixture.click;
import static games.stendhal.client.gui.tutorial.GuideFixture.guide;
import static games.stendhal.client.gui.tutorial.GuideFixture.push;
import static games.stendhal.client.gui.tutorial.GuideFixture.run;
import static games.stendhal.client.gui.tutorial.GuideFixture.shown;
import static games.stendhal.client.gui.tutorial.GuideFixture.step;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JWindow;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Order matters: the first test must push before the client exists and is the only one that starts
 * it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TutorialGuideControllerTest {
	private final TutorialGuideController controller = TutorialGuideController.get();

	@Test
	@Order(1)
	void pushBeforeTheUiIsShownWhenItIsReady() throws Exception {
		// Pushed before startClient, so no guide window exists yet; once uiReady runs, the held
		// step should appear.
		push(step("early", "walk", "0_a", true));
		assertNull(guide());
		GuideFixture.startClient();
		await(() -> guide() != null && guide().isVisible());
		assertEquals("early", controller.marker().step);
	}

	@Test
	@Order(2)
	void nonAutomaticStepStaysHiddenUntilReopened() throws Exception {
		run(controller::reset);
		// A non-automatic step stays hidden with no marker until reopen is called.
		push(step("manual", "talk", "0_a", false));
		assertFalse(shown());
		assertNull(controller.marker());
		run(controller::reopen);
		assertTrue(shown());
		assertEquals("manual", controller.marker().step);
	}

	@Test
	@Order(3)
	void closedGuideStaysHiddenUntilTheMenuReopensIt() throws Exception {
		run(controller::reset);
		push(step("shown", "talk", "0_a", true));
		assertTrue(shown());
		// After the guide is closed with its "x" button, further automatic steps stay hidden until
		// the game menu's "Pokaż przewodnik" reopens it.
		click("x");
		assertFalse(shown());
		assertNull(controller.marker());
		push(step("next", "talk", "0_a", true));
		assertFalse(shown());
		// menuItem runs first on the test thread, using its own Swing round trip; the doClick it
		// returns then runs on the Swing thread.
		run(GuideFixture.menuItem("Pokaż przewodnik")::doClick);
		assertTrue(shown());
		assertEquals("next", controller.marker().step);
	}

	@Test
	@Order(4)
	void leavingAutomaticModeKeepsOnlyTheFinishedStepShown() throws Exception {
		run(controller::reset);
		push(step("auto", "talk", "0_a", true));
		push(step("quiet", "talk", "0_a", false));
		assertFalse(shown());
		push(step("auto_again", "talk", "0_a", true));
		// The non-automatic "quiet" step hides the guide; the non-automatic
		// "master_guide_finished" step must still show it.
		push(step("master_guide_finished", "walk", "0_a", false));
		assertTrue(shown());
	}

	@Test
	@Order(5)
	void conversationIsRaisedOnlyWhenTheGuideTurnsVisible() throws Exception {
		// A one-element array, so the anonymous window can change the count.
		final int[] raised = new int[1];
		final JWindow guide = new JWindow();
		final JWindow conversation = new JWindow() {
			private static final long serialVersionUID = 1L;

			@Override
			public void toFront() {
				raised[0]++;
			}
		};
		run(() -> {
			conversation.setVisible(true);
			// Trace: hidden to visible raises once; visible again raises nothing; the third call
			// hides; the fourth turns visible and raises again, so 2.
			TutorialGuideController.updateVisibility(guide, true, conversation);
			TutorialGuideController.updateVisibility(guide, true, conversation);
			assertTrue(guide.isVisible());
			TutorialGuideController.updateVisibility(guide, false, conversation);
			assertFalse(guide.isVisible());
			TutorialGuideController.updateVisibility(guide, true, conversation);
		});
		assertEquals(2, raised[0]);
	}
}
