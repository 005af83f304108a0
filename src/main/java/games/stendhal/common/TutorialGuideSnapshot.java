package games.stendhal.common;

import java.util.StringJoiner;

/**
 * The tutorial state that the server pushes to the client's guide.
 */
public final class TutorialGuideSnapshot {
	/** Number of fields in the wire form. */
	private static final int FIELDS = 10;

	public final String step;
	public final String title;
	/** Step text. It may hold line breaks; a blank line starts a new paragraph. */
	public final String text;
	/** What the step asks for: "walk", "talk", "attack" or "say". */
	public final String anchor;
	public final String zone;
	/** Target position; below 0 when the step has no place on the map. */
	public final int x;
	public final int y;
	public final String waypoint;
	public final int completed;
	public final boolean automatic;

	/**
	 * Creates a snapshot.
	 */
	public TutorialGuideSnapshot(final String step, final String title, final String text,
			final String anchor, final String zone, final int x, final int y,
			final String waypoint, final int completed, final boolean automatic) {
		this.step = step;
		this.title = title;
		this.text = text;
		this.anchor = anchor;
		this.zone = zone;
		this.x = x;
		this.y = y;
		this.waypoint = waypoint;
		this.completed = completed;
		this.automatic = automatic;
	}

	/**
	 * @return whether the step is done inside an NPC conversation, with no map marker or route
	 */
	public boolean isConversationAction() {
		return "say".equals(anchor);
	}

	/**
	 * @return the short call to action shown on the map label
	 */
	public String actionHint() {
		switch (anchor) {
		case "walk":
			return "Idź do zaznaczonego miejsca";
		case "talk":
			return "Podejdź i napisz „cześć”";
		case "attack":
			return "Wybierz „Atakuj” pod prawym przyciskiem";
		case "say":
			return "Odpowiedz w rozmowie";
		default:
			return title;
		}
	}

	/**
	 * @return the snapshot on one line: the fields separated by tabs, with a backslash, a tab or
	 * 	a line break inside a field escaped
	 */
	public String toWire() {
		final StringJoiner wire = new StringJoiner("\t");
		for (final Object field : new Object[] { step, title, text, anchor, zone, x, y,
				waypoint, completed, automatic }) {
			wire.add(String.valueOf(field).replace("\\", "\\\\").replace("\t", "\\t")
				.replace("\n", "\\n"));
		}
		return wire.toString();
	}

	/**
	 * Reads the wire form written by {@link #toWire()}.
	 *
	 * @param wire one line
	 * @return the snapshot
	 * @throws IllegalArgumentException for a wrong number of fields or a bad number
	 */
	public static TutorialGuideSnapshot fromWire(final String wire) {
		final String[] fields = wire.split("\t", -1);
		if (fields.length != FIELDS) {
			throw new IllegalArgumentException("Expected " + FIELDS + " fields, got "
				+ fields.length);
		}
		for (int i = 0; i < FIELDS; i++) {
			fields[i] = unescape(fields[i]);
		}
		return new TutorialGuideSnapshot(fields[0], fields[1], fields[2], fields[3], fields[4],
			Integer.parseInt(fields[5]), Integer.parseInt(fields[6]), fields[7],
			Integer.parseInt(fields[8]), Boolean.parseBoolean(fields[9]));
	}

	private static String unescape(final String field) {
		final StringBuilder text = new StringBuilder(field.length());
		for (int i = 0; i < field.length(); i++) {
			char c = field.charAt(i);
			if (c == '\\' && i + 1 < field.length()) {
				c = field.charAt(++i);
				c = c == 'n' ? '\n' : c == 't' ? '\t' : c;
			}
			text.append(c);
		}
		return text.toString();
	}
}
