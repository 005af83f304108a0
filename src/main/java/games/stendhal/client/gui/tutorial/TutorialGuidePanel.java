/*
 * Shows one server-pushed tutorial step as a small journal with three parts: a header bar (section
 * label, opt-out and close buttons, title), a body (progress, a card area that switches between
 * HTML instructions and a route map, and the destination), and a footer (fold, help and route
 * buttons). What is shown depends on the last snapshot, on routeOpen and helpOpen, and on whether
 * the body is visible. Every change goes through updateRouteView and updateText, and changes that
 * alter the size call the resized callback, so the owner can refit its window to getPreferredSize.
 * Nothing appears in the text area until showStep has stored a snapshot.
 */
package games.stendhal.client.gui.tutorial;

import games.stendhal.client.gui.styled.StyleUtil;
import games.stendhal.client.gui.styled.WoodStyle;
import games.stendhal.common.TutorialGuideSnapshot;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicPanelUI;
import javax.swing.plaf.basic.BasicScrollBarUI;
import javax.swing.text.DefaultCaret;

/**
 * Compact journal shown on top of the game canvas.
 */
public final class TutorialGuidePanel extends JPanel {
	/**
	 * MUTED, LINE and ACCENT are package-visible because TutorialGuideMarker uses them to draw the
	 * map label in the same palette.
	 */
	private static final long serialVersionUID = 1L;
	private static final Color INK = new Color(212, 215, 218);
	static final Color MUTED = new Color(174, 181, 187);
	static final Color LINE = new Color(88, 98, 107);
	static final Color ACCENT = new Color(130, 174, 214);

	private final JLabel title = new JLabel();
	private final JLabel progress = new JLabel();
	private final JLabel destination = new JLabel();
	private final JLabel section = new JLabel("SAMOUCZEK");
	/**
	 * The visibility of this panel is the folded or expanded state; isExpanded and
	 * getPreferredSize both read it.
	 */
	private final JPanel body = plain(new BorderLayout(0, 10));
	private final JEditorPane instructions = new JEditorPane("text/html", "");
	private final JScrollPane scroll = new JScrollPane(instructions);
	private final JButton fold = button("Zwiń");
	private final JButton help = button("Jak grać?");
	private final JButton route = button("Pokaż drogę");
	private final JButton disable = button("Wyłącz wskazówki");
	private final TutorialRouteMap map = new TutorialRouteMap();
	private final JLabel routeCaption = new JLabel();
	private final JLabel mapGoal = new JLabel();
	private final CardLayout views = new CardLayout();
	/**
	 * The two cards are registered under the names "instructions" and "route", and updateRouteView
	 * switches between them by those names.
	 */
	private final JPanel center = plain(views);
	/**
	 * Records only that the map was requested; it is shown only while help is closed and the body
	 * is expanded.
	 */
	private boolean routeOpen;
	private final Runnable resized;
	/**
	 * The last snapshot shown; showStep compares its wire form with the next one to skip repeated
	 * pushes.
	 */
	private TutorialGuideSnapshot current;
	private boolean helpOpen;

	/**
	 * Creates the journal panel.
	 *
	 * @param hide listener for closing the journal
	 * @param resized listener used to refit the overlay window
	 */
	public TutorialGuidePanel(final Runnable hide, final Runnable resized) {
		this.resized = resized;
		setUI(new BasicPanelUI());
		setOpaque(false);

		setLayout(new BorderLayout(0, 12));
		setBorder(BorderFactory.createEmptyBorder(20, 20, 18, 20));

		final JPanel titleRow = plain(new BorderLayout(8, 0));
		title.setFont(new Font(Font.DIALOG, Font.BOLD, 16));
		title.setForeground(INK);
		titleRow.add(title);
		final JButton closeButton = button("x");
		closeButton.setToolTipText("Zamknij przewodnik. Otworzysz go ponownie z menu gry.");
		// The close action is supplied by the owner, which marks the guide as dismissed.
		closeButton.addActionListener(event -> hide.run());

		final JPanel header = plain(new BorderLayout(0, 10));
		final JPanel sectionBar = plain(new BorderLayout(8, 0));
		sectionBar.setOpaque(true);
		sectionBar.setBackground(new Color(34, 40, 45));
		sectionBar.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createLineBorder(LINE),
			BorderFactory.createEmptyBorder(6, 10, 6, 6)));
		section.setFont(new Font(Font.DIALOG, Font.BOLD, 13));
		section.setForeground(ACCENT);
		final JPanel actions = plain(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		// Stays hidden until addDisableAction attaches a listener, so the button never appears
		// without an action behind it.
		disable.setVisible(false);
		actions.add(disable);
		actions.add(closeButton);
		sectionBar.add(section, BorderLayout.CENTER);
		sectionBar.add(actions, BorderLayout.EAST);
		header.add(sectionBar, BorderLayout.NORTH);
		header.add(titleRow, BorderLayout.SOUTH);
		add(header, BorderLayout.NORTH);

		progress.setFont(new Font(Font.DIALOG, Font.PLAIN, 13));
		progress.setForeground(MUTED);
		body.add(progress, BorderLayout.NORTH);
		instructions.setEditable(false);
		instructions.setFocusable(false);
		instructions.setOpaque(false);
		instructions.setBorder(BorderFactory.createEmptyBorder());
		((DefaultCaret) instructions.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
		scroll.setBorder(BorderFactory.createEmptyBorder());
		scroll.setOpaque(false);
		scroll.getViewport().setOpaque(false);
		// With no horizontal scrolling, the HTML wraps to the panel width.
		scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scroll.getVerticalScrollBar().setUnitIncrement(20);
		scroll.getVerticalScrollBar().setPreferredSize(new Dimension(12, 0));
		scroll.getVerticalScrollBar().setUI(new BasicScrollBarUI() {
			@Override
			protected void configureScrollBarColors() {
				trackColor = new Color(38, 43, 48);
				thumbColor = new Color(96, 106, 116);
				thumbDarkShadowColor = LINE;
				thumbLightShadowColor = LINE;
				thumbHighlightColor = LINE;
			}

			@Override
			protected JButton createDecreaseButton(final int orientation) {
				return arrow(orientation);
			}

			@Override
			protected JButton createIncreaseButton(final int orientation) {
				return arrow(orientation);
			}

			private JButton arrow(final int orientation) {
				return new BasicArrowButton(orientation, new Color(45, 52, 59),
					LINE, INK, LINE);
			}
		});
		center.add(scroll, "instructions");
		center.add(createRouteView(), "route");
		body.add(center, BorderLayout.CENTER);
		destination.setFont(new Font(Font.DIALOG, Font.PLAIN, 13));
		destination.setForeground(ACCENT);
		body.add(destination, BorderLayout.SOUTH);
		add(body, BorderLayout.CENTER);

		final JPanel footer = plain(new FlowLayout(FlowLayout.LEFT, 0, 0));
		// Refreshes the route view after folding because the map card requires an expanded body,
		// then calls resized so the window shrinks to 136 pixels high or grows back.
		fold.addActionListener(event -> {
			body.setVisible(!body.isVisible());
			fold.setText(body.isVisible() ? "Zwiń" : "Rozwiń");
			updateRouteView();
			resized.run();
		});
		help.addActionListener(event -> setHelpOpen(!helpOpen));
		route.setVisible(false);
		// Passes false, which closes the map, only when it is open, help is closed and the body is
		// expanded. For example, if routeOpen is true but help is showing, a click passes true and
		// brings the map forward instead of closing it.
		route.addActionListener(event -> setRouteOpen(!routeOpen || helpOpen
			|| !isExpanded()));
		footer.add(fold);
		footer.add(Box.createHorizontalStrut(8));
		footer.add(help);
		footer.add(Box.createHorizontalStrut(8));
		footer.add(route);
		add(footer, BorderLayout.SOUTH);
	}

	/**
	 * Adds the optional opt-out action to the journal.
	 *
	 * @param action listener that persists the choice in the caller
	 */
	void addDisableAction(final Runnable action) {
		// Each call adds another listener, so the action runs once for every registration.
		disable.addActionListener(event -> action.run());
		disable.setVisible(true);
	}

	/**
	 * Displays a step received from the server.
	 */
	public void showStep(final TutorialGuideSnapshot snapshot) {
		// A negative coordinate means the step has no map position, and conversation actions are
		// never routed.
		showStep(snapshot, snapshot.x >= 0 && snapshot.y >= 0
			&& !snapshot.isConversationAction());
	}

	/**
	 * Displays a step.
	 *
	 * @param snapshot guide state received from the server
	 * @param onMap whether the step has a position to show on the map
	 */
	public void showStep(final TutorialGuideSnapshot snapshot, final boolean onMap) {
		// setDestination runs before the duplicate check, so the map receives every push even when
		// the panel skips the update.
		final boolean routeAvailable = onMap && map.setDestination(snapshot);
		// Skips the update when the push is identical and the route button would not change
		// visibility.
		if (current != null && current.toWire().equals(snapshot.toWire())
				&& route.isVisible() == routeAvailable) {
			return;
		}

		// A new step, or the first one, always starts with the map closed.
		if (current == null || !current.step.equals(snapshot.step)) {
			routeOpen = false;
		}
		// Other fields, such as the title, waypoint and completed count, update only their labels;
		// the HTML is re-rendered only when one of these three fields changes, which keeps the
		// reader's scroll position.
		final boolean contentChanged = current == null
			|| !current.step.equals(snapshot.step)
			|| !current.text.equals(snapshot.text)
			|| !current.anchor.equals(snapshot.anchor);
		// Help is closed only on a change of step, not on the first snapshot, so help opened
		// before any push stays open.
		if (current != null && !current.step.equals(snapshot.step)) {
			helpOpen = false;
			help.setText("Jak grać?");
		}
		current = snapshot;
		title.setText(snapshot.title);
		title.setToolTipText(snapshot.title);
		route.setVisible(routeAvailable);
		// Only the first line of the step text is used as the map caption; text without a newline
		// is used whole.
		String compactText = snapshot.text.split("\n", 2)[0];
		// In this zone, hunt steps whose anchor is not "walk" get a fixed caption in place of the
		// text's first line.
		if (snapshot.zone.equals("-1_semos_village_cave")
				&& snapshot.step.endsWith("_hunt")
				&& !snapshot.anchor.equals("walk")) {
			compactText = snapshot.step.equals("cheese_hunt")
				? "Szukaj sera w łupach ze szczurów."
				: snapshot.step.equals("level_hunt")
					? "Poluj na szczury do 5. poziomu."
					: "Podejdź do oznaczonego miejsca polowania.";
		}
		routeCaption.setText("<html>" + escape(compactText) + "</html>");
		// Clearing the request means that when a route becomes available later, the map does not
		// open by itself.
		if (!route.isVisible()) {
			routeOpen = false;
		}
		// Steps starting with master_guide_ change the section label; those steps, tips_ steps and
		// "finished" also hide the progress counter.
		final boolean finished = snapshot.step.startsWith("master_guide_");
		final boolean collapse = finished || snapshot.step.startsWith("tips_")
			|| "finished".equals(snapshot.step);
		section.setText(finished ? "CO DALEJ?" : "SAMOUCZEK");
		// The total in the counter is fixed at 4, whatever the snapshot holds.
		progress.setText("Ukończone zadania: " + snapshot.completed
			+ " / 4");
		progress.setVisible(!collapse);
		destination.setText("Cel: " + snapshot.waypoint);
		mapGoal.setText("◆ " + snapshot.waypoint);
		updateRouteView();
		if (contentChanged) {
			updateText();
		}
	}

	/**
	 * Shows the journal content again if it was folded.
	 */
	public void expand() {
		body.setVisible(true);
		fold.setText("Zwiń");
		updateRouteView();
	}

	/**
	 * Toggles the written reference that replaces the step guidance.
	 *
	 * @param open whether reference text should be visible
	 */
	public void setHelpOpen(final boolean open) {
		// expand refreshes the route view after helpOpen has been set, so opening help also swaps
		// the map card back to the instructions.
		helpOpen = open;
		expand();
		help.setText(open ? "Wróć do celu" : "Jak grać?");
		updateText();
		resized.run();
	}

	/**
	 * Shows or hides the route map.
	 */
	boolean setRouteOpen(final boolean open) {
		// Returns false when no route is available; the controller stores this result, so its
		// first automatic opening can be tried again on a later push.
		if (open && !route.isVisible()) {
			return false;
		}
		routeOpen = open;
		if (open) {
			helpOpen = false;
			help.setText("Jak grać?");
			expand();
		}
		updateRouteView();
		updateText();
		resized.run();
		return open;
	}

	private void updateRouteView() {
		// The map is shown only when all three conditions hold; the same test guards trackPlayer.
		final boolean show = routeOpen && !helpOpen && isExpanded();
		route.setText(show ? "Zwiń mapę" : "Pokaż drogę");
		views.show(center, show ? "route" : "instructions");
		// The destination line is hidden while the map is showing, and also for steps with a
		// negative x.
		destination.setVisible(!show && current != null && current.x >= 0);
		if (show) {
			map.trackPlayer();
		}
	}

	private JPanel createRouteView() {
		final JPanel panel = plain(new BorderLayout(0, 6));
		routeCaption.setForeground(INK);
		routeCaption.setFont(new Font(Font.DIALOG, Font.PLAIN, 14));
		panel.add(routeCaption, BorderLayout.NORTH);
		panel.add(map, BorderLayout.CENTER);
		final JPanel legend = plain(new BorderLayout(8, 0));
		final JLabel player = new JLabel("● Ty");
		player.setForeground(TutorialRouteMap.PLAYER);
		legend.add(player, BorderLayout.WEST);
		mapGoal.setForeground(TutorialRouteMap.GOAL);
		legend.add(mapGoal, BorderLayout.EAST);
		panel.add(legend, BorderLayout.SOUTH);
		return panel;
	}

	/** Follows the player while the route map is visible. */
	void trackPlayer() {
		if (routeOpen && !helpOpen && isExpanded()) {
			map.trackPlayer();
		}
	}

	/**
	 * @return whether the step content is currently visible
	 */
	public boolean isExpanded() {
		return body.isVisible();
	}

	@Override
	public Dimension getPreferredSize() {
		// Width is always 344. When expanded, height is 424 with help, 414 with the map and 310
		// otherwise; folded, it is 136. The controller then caps these sizes to the game area.
		return new Dimension(344, body.isVisible()
			? helpOpen ? 424 : (routeOpen ? 414 : 310) : 136);
	}

	private void updateText() {
		if (current == null) {
			return;
		}
		// Double newlines become paragraph breaks and single newlines become line breaks, so
		// "a\n\nb\nc" becomes "<p>a</p><p>b<br>c</p>".
		String html = "<p>" + escape(current.text).replace("\n\n", "</p><p>")
			.replace("\n", "<br>") + "</p>";
		// The help reference replaces the whole step text instead of being added to it.
		if (helpOpen) {
			html = "<p class='action'>Jak grać?</p>"
				+ "<p><b>Ruch</b><br>Kliknij wolne miejsce na mapie albo użyj strzałek.</p>"
				+ "<p><b>Rozmowa</b><br>Podejdź do NPC i napisz „cześć”. Klikaj odpowiedzi lub niebieskie słowa. Te same tematy możesz wpisać na czacie.</p>"
				+ "<p><b>Zakupy</b><br>Zapytaj o ofertę. Wybierz towar, ilość i potwierdź zakup.</p>"
				+ "<p><b>Walka i łupy</b><br>Wybierz „Atakuj” pod prawym przyciskiem. Po walce otwórz zwłoki i przenieś łupy do plecaka. Użyj jedzenia, by odzyskać PZ.</p>"
				+ "<p><b>Pomoc</b><br>Zapytaj graczy: <b>/k Gdzie znajdę Mistrza?</b> "
				+ "Listę komend zobaczysz po wpisaniu <b>/help</b>.</p>";
		}
		instructions.setText("<html><head><style>body{font-family:Dialog;font-size:14px;color:#d4d7da;margin:0;}"
			+ "p{margin:0 0 12px 0;}b{color:#d4d7da}.action{color:#82aed6;font-weight:bold}hr{color:#58626b}</style></head><body>"
			+ html + "</body></html>");
		instructions.setCaretPosition(0);
	}

	private static String escape(final String text) {
		// The ampersand is replaced first so the entities added afterwards are not escaped again;
		// "<" becomes "&lt;", not "&amp;lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;")
			.replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Gives a transparent, borderless container so the panel's own painted background shows
	 * through.
	 */
	private static JPanel plain(final LayoutManager layout) {
		final JPanel panel = new JPanel(layout);
		panel.setUI(new BasicPanelUI());
		panel.setOpaque(false);
		panel.setBorder(BorderFactory.createEmptyBorder());
		return panel;
	}

	private static JButton button(final String text) {
		final JButton button = new JButton(text);
		button.setUI(new BasicButtonUI());
		// Buttons do not take focus, in line with the guide window, which the controller makes
		// non-focusable.
		button.setFocusable(false);
		button.setFont(new Font(Font.DIALOG, Font.PLAIN, 13));
		button.setForeground(INK);
		button.setBackground(new Color(45, 52, 59));
		button.setOpaque(true);
		button.setContentAreaFilled(true);
		button.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createLineBorder(LINE),
			BorderFactory.createEmptyBorder(5, 9, 5, 9)));
		return button;
	}

	@Override
	protected void paintComponent(final Graphics g) {
		// The wood texture fills the whole panel, and the dark fill is inset by 10 pixels, leaving
		// a wooden frame; the outline uses width minus 21 so its right and bottom edges fall
		// inside the fill.
		StyleUtil.fillBackground(WoodStyle.getInstance(), g, 0, 0, getWidth(), getHeight());
		final Graphics2D g2 = (Graphics2D) g.create();
		g2.setColor(new Color(38, 43, 48, 242));
		g2.fillRect(10, 10, getWidth() - 20, getHeight() - 20);
		g2.setColor(LINE);
		g2.drawRect(10, 10, getWidth() - 21, getHeight() - 21);
		g2.dispose();
		super.paintComponent(g);
	}
}
