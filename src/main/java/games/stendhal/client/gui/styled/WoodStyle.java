package games.stendhal.client.gui.styled;

import java.awt.Color;

/**
 * The wood look of the client's windows. The wood texture is missing art: one plain wood-brown
 * colour stands in for it.
 */
public final class WoodStyle {
	private static final WoodStyle INSTANCE = new WoodStyle();

	/** Placeholder for the wood texture. */
	final Color background = new Color(112, 78, 46);

	private WoodStyle() {
	}

	/**
	 * @return the one wood style
	 */
	public static WoodStyle getInstance() {
		return INSTANCE;
	}
}
