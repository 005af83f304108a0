/*
 * Round-trips a snapshot through its tab-separated wire form and checks that malformed lines are
 * refused.
 */
package games.stendhal.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class TutorialGuideSnapshotTest {
	@Test
	void wireFormKeepsEveryField() {
		// The text holds a blank line, a tab, a backslash before "n" and a trailing backslash; the
		// first must not come back as a line break. x is -1, so a negative number must also
		// survive.
		final TutorialGuideSnapshot sent = new TutorialGuideSnapshot("first_walk", "Tytuł",
			"Akapit\n\ndrugi\tz tabem i C:\\nowy\\", "walk", "0_a", -1, 12, "Studnia", 3, true);
		final TutorialGuideSnapshot read = TutorialGuideSnapshot.fromWire(sent.toWire());
		assertEquals(sent.toWire(), read.toWire());
		assertEquals(sent.text, read.text);
		assertEquals(-1, read.x);
		assertEquals(12, read.y);
		assertEquals(3, read.completed);
		assertEquals(true, read.automatic);
	}

	@Test
	void malformedWireIsRefused() {
		final String wire = new TutorialGuideSnapshot("s", "t", "x", "walk", "z", 1, 2, "w", 0,
			false).toWire();
		// Cutting at the last tab drops the final field, leaving 9 fields instead of 10.
		assertThrows(IllegalArgumentException.class,
			() -> TutorialGuideSnapshot.fromWire(wire.substring(0, wire.lastIndexOf('\t'))));
		// "\t1\t" matches only the x field; parseInt then throws NumberFormatException, a subclass
		// of IllegalArgumentException.
		assertThrows(IllegalArgumentException.class,
			() -> TutorialGuideSnapshot.fromWire(wire.replace("\t1\t", "\tjeden\t")));
	}
}
