/*
 * Draws a fixed-layout bar chart of a grid's rating statistics: one bar per element and one per
 * construct showing how many of its ratings are extremes, then one bar per rating value showing
 * how often it occurs. The constructor computes the counts and their maxima first. initUI then
 * places absolutely positioned labels for headings, names and percentages, and paintComponent
 * draws the bars, tick scales and marker lines in the rows between them. Both passes walk the same
 * vertical layout, so the y offsets in initUI and paintComponent must stay in step.
 */
package zalmevel.eval.info;

import zalmevel.core.grid.Grid;
import zalmevel.core.grid.Grids;
import zalmevel.core.gui.IWorkbenchPanel;
import zalmevel.core.gui.renderer.RatingsCellRenderer;
import zalmevel.core.preferences.UserPreferences;
import zalmevel.elicit.gui.LayeredPane;
import zalmevel.tools.Toolkit;
import zalmevel.tools.i18n.Messages;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import ui.acemdi.MDIIcon;

public class BasicStatsGraphics extends LayeredPane implements IWorkbenchPanel {

	private static final int BORDER_LEFT = 20;
	/**
	 * Row height follows the user's font size plus 5 px, read once when the class loads, so later
	 * preference changes do not affect it.
	 */
	private static final int BLOCK_HEIGHT = UserPreferences.instance().getFontSize() + 5;
	private static final int SPACING = 5;

	private static final String IN_PERCENT = Messages.getString("WCCpercent");
	private static final Color COLOR_ELEMENTS_CONSTRUCTS = new Color(252, 209, 108);
	private static final int LABEL_WIDTH = UserPreferences.instance().getFontSize() * 15;
	/**
	 * Pixel length of a bar at 100%; the ticks paintScale draws at 0, 100, 200, 300 and 400 px
	 * mark quarters only while this stays 400.
	 */
	private static final int MAX_SCALE_WIDTH = 400;

	private Grid grid;
	private ArrayList<Grids.ElementData> elements;
	private ArrayList<Grids.ConstructData> constructs;
	private int[] scale;
	/**
	 * Starts at 1024 by 768; initUI and paintComponent only ever grow the height, and initUI sets
	 * the width to 800.
	 */
	private Dimension preferredSize = new Dimension(1024, 768);

	/**
	 * Denominators for the three bar groups: an element is rated on every construct, so it has at
	 * most constructCount extremes, a construct at most elementCount, and the scale holds
	 * constructCount × elementCount ratings in all.
	 */
	private int maxScaleValue;
	private int maxElementValue;
	private int maxConstructValue;

	public BasicStatsGraphics(Grid grid) {
		this.grid = grid;
		// Order matters: initUI reads the lists, the maxima and the scale array that these two
		// calls fill.
		setExtremeRatings(grid);
		setScaleDistribution(grid);
		initUI();
	}

	/**
	 * constructs a right-aligned JLabel with the specified text and the standard label size
	 * 
	 * @param text
	 * @param type currently not evaluated
	 */
	private JLabel buildLabel(String text, int type) {
		// The fixed size below is required because the panel uses a null layout, where an unsized
		// label is not shown; heading labels replace it afterwards with their preferred width and
		// a height of 20.
		JLabel label = null;
		switch (type) {
		default:
			label = new JLabel(text);
			label.setHorizontalAlignment(SwingConstants.RIGHT);
			break;
		}

		// set size
		label.setSize(LABEL_WIDTH, BLOCK_HEIGHT);

		return label;
	}

	public String getCaption() {
		return null;
	}

	private int getConstructValue(int cd) {
		return getValue(cd, maxConstructValue);
	}

	private int getElementValue(int ed) {
		return getValue(ed, maxElementValue);
	}

	public File getFile() {
		return null;
	}

	public JFrame getFrame() {
		return null;
	}

	public String getHelpID() {
		return null;
	}

	public MDIIcon getIcon() {
		return null;
	}

	/**
	 * @return the preferredSize
	 */
	public Dimension getPreferredSize() {
		return preferredSize;
	}

	private int getScaleValue(int i) {
		return getValue(i, maxScaleValue);
	}

	public String getToolTip() {
		return null;
	}

	/**
	 * Scales a count to pixels against its maximum: 3 extremes out of 8 constructs gives 400 / 8.0
	 * * 3 = 150 px. With a maximum of 0 and a count of 0 the double division yields NaN, which the
	 * int cast turns into 0.
	 */
	private int getValue(int i, int maxVal) {
		return (int) (MAX_SCALE_WIDTH / (double) maxVal * i);
	}

	private void initUI() {
		setBackground(Color.WHITE);
		setOpaque(true);
		setLayout(null);

		// initialize vars
		int borderTop = BORDER_LEFT;
		// The top margin reuses the left border value, so the first heading sits at (20, 20) and
		// rows start 30 px below it, at the same y = 50 where paintComponent starts drawing bars.
		int x = BORDER_LEFT;
		int y = borderTop;

		// add most extreme elements label
		JLabel label = buildLabel("<html><b>" + Messages.getString("3_Grids.11") + IN_PERCENT + "</b></html>",
				SwingConstants.CENTER);
		add(label);
		label.setSize(label.getPreferredSize().width, 20);
		label.setLocation(x, y);
		y += 30;

		// add elements
		for (Grids.ElementData ed : elements) {
			JLabel itemLabel = buildLabel(ed.getLabel(), -1);
			add(itemLabel);
			itemLabel.setLocation(x, y);

			// Percent labels sit right of the bar area: bars start at LABEL_WIDTH + 10 and reach
			// at most 400 px, so placing these at LABEL_WIDTH + 400 + 20 leaves a 10 px gap after
			// a full bar.
			JLabel percentLabel = buildLabel(getPercentString(ed.extremes, maxElementValue), -1);
			percentLabel.setHorizontalAlignment(SwingConstants.LEFT);
			add(percentLabel);
			percentLabel.setLocation(x + LABEL_WIDTH + MAX_SCALE_WIDTH + BORDER_LEFT, y);

			y += BLOCK_HEIGHT + SPACING;
		}
		// These 10 px plus 40 after the info label and 30 after the next heading make up the 80 px
		// jump paintComponent makes between element and construct bars.
		y += 10;

		// add information about extremes
		int extremes_when_equal = 200 / (scale.length - 1);
		label = buildLabel(Messages.getString("3_Grids.22") + " " + extremes_when_equal + "%", SwingConstants.CENTER);
		add(label);
		label.setSize(label.getPreferredSize().width, 20);
		label.setLocation(x, y);
		y += 40;

		// add most extreme constructs label
		label = buildLabel("<html><b>" + Messages.getString("3_Grids.12") + IN_PERCENT + "</b></html>",
				SwingConstants.CENTER);
		add(label);
		label.setSize(label.getPreferredSize().width, 20);
		label.setLocation(x, y);
		y += 30;

		// add constructs
		for (Grids.ConstructData cd : constructs) {
			JLabel itemLabel = buildLabel(cd.getLabel(), -2);
			add(itemLabel);
			itemLabel.setLocation(x, y);

			JLabel percentLabel = buildLabel(getPercentString(cd.extremes, maxConstructValue), -1);
			percentLabel.setHorizontalAlignment(SwingConstants.LEFT);
			add(percentLabel);
			percentLabel.setLocation(x + LABEL_WIDTH + MAX_SCALE_WIDTH + BORDER_LEFT, y);

			y += BLOCK_HEIGHT + SPACING;
		}
		// With the 30 px after the heading this gives the 50 px gap paintComponent leaves before
		// the scale bars.
		y += 20;

		// add overall scale distribution label
		label = buildLabel("<html><b>" + Messages.getString("3_Grids.21") + IN_PERCENT + "</b></html>",
				SwingConstants.CENTER);
		add(label);
		label.setSize(label.getPreferredSize().width, 20);
		label.setLocation(x, y);
		y += 30;

		// add scale elements
		for (int i = 1; i < scale.length; i++) {

			JLabel itemLabel = buildLabel(String.valueOf(i), SwingConstants.CENTER);
			add(itemLabel);
			itemLabel.setLocation(x, y);

			JLabel percentLabel = buildLabel(getPercentString(scale[i], maxScaleValue), -1);
			percentLabel.setHorizontalAlignment(SwingConstants.LEFT);
			add(percentLabel);
			percentLabel.setLocation(x + LABEL_WIDTH + MAX_SCALE_WIDTH + BORDER_LEFT, y);

			y += BLOCK_HEIGHT + SPACING;
		}

		// re-adjust height
		if (y > preferredSize.height) {
			preferredSize.height = y + 100;
		}

		preferredSize.width = 800;
	}

	/**
	 * Rounds half up: 3 of 8 gives 0.375, then 37.5, then 38%. A zero count over a zero maximum
	 * gives NaN, which Math.round maps to 0, so the label reads 0%.
	 */
	private String getPercentString(int extremes, int maxVal) {
		// save the values a % value with double precision
		double val = extremes / (double) maxVal;

		// multiple with 100 and round that value (now the "%xy")
		long valLong = Math.round(100 * val);

		// return it as string
		return String.valueOf(valLong) + "%";
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		// only go on if "elements" and "constructs" are set
		if (elements == null || constructs == null) {
			return;
		}

		// initialize Graphics2D
		Graphics2D g2 = (Graphics2D) g;

		// initialize vars
		int borderLeft = BORDER_LEFT;
		int borderTop = BORDER_LEFT;
		int x = borderLeft;
		int y = borderTop + 30;

		// Kept so each thick marker line can restore the original stroke before the next row's
		// scale is drawn.
		Stroke stroke_backup = g2.getStroke();

		// paint elements
		for (Grids.ElementData ed : elements) {

			paintScale(g2, borderLeft + LABEL_WIDTH + 10, y);

			// paint block
			g2.setColor(COLOR_ELEMENTS_CONSTRUCTS);
			// Bar width is the element's extreme count scaled against the construct count, e.g.
			// 150 px for 3 of 8.
			g2.fillRect(borderLeft + LABEL_WIDTH + 10, y, getElementValue(ed.extremes), BLOCK_HEIGHT);

			// Paint the "pipe" into the bar
			int extremes_equal_x = borderLeft + LABEL_WIDTH + 10
					+ getValue(2, scale.length - 1);
			// The black marker sits at the even-distribution share in pixels, getValue(2, max) =
			// 400 / max * 2, e.g. 160 px for a 1 to 5 scale, matching the percentage initUI
			// prints.
			g2.setColor(Color.BLACK);
			g2.setStroke(new BasicStroke(2));
			g2.drawLine(extremes_equal_x, y + 1, extremes_equal_x, y + BLOCK_HEIGHT - 1);
			g2.setStroke(stroke_backup);

			y += BLOCK_HEIGHT + SPACING;
		}
		// Skips the rows taken by the info label and construct heading that initUI places.
		y += 80;

		// paint constructs
		for (Grids.ConstructData cd : constructs) {

			paintScale(g2, borderLeft + LABEL_WIDTH + 10, y);

			// paint block
			g2.setColor(COLOR_ELEMENTS_CONSTRUCTS);
			g2.fillRect(borderLeft + LABEL_WIDTH + 10, y, getConstructValue(cd.extremes), BLOCK_HEIGHT);

			// Paint the "pipe" into the bar
			int extremes_equal_x = borderLeft + LABEL_WIDTH + 10
					+ getValue(2, scale.length - 1);
			g2.setColor(Color.BLACK);
			g2.setStroke(new BasicStroke(2));
			g2.drawLine(extremes_equal_x, y + 1, extremes_equal_x, y + BLOCK_HEIGHT - 1);
			g2.setStroke(stroke_backup);

			y += BLOCK_HEIGHT + SPACING;
		}
		y += 50;

		// paint scale
		for (int i = 1; i < scale.length; i++) {

			paintScale(g2, borderLeft + LABEL_WIDTH + 10, y);

			// paint block
			g2.setColor(RatingsCellRenderer.getRatingColor(i, 1, scale.length - 1));
			// Each rating value gets its colour from its place in the range 1 to max; the width is
			// its count against all ratings in the grid.
			g2.fillRect(borderLeft + LABEL_WIDTH + 10, y, getScaleValue(scale[i]), BLOCK_HEIGHT);

			y += BLOCK_HEIGHT + SPACING;
		}

		// re-adjust height
		if (y > preferredSize.height) {
			preferredSize.height = y + 100;
		}
	}

	private void paintScale(Graphics2D g2, int x, int y) {

		// draw the horizontal line representing the scale
		g2.setColor(Color.LIGHT_GRAY);
		// Grey baseline through the vertical middle of the row, spanning the full 400 px bar
		// length.
		g2.drawLine(x, y + BLOCK_HEIGHT / 2, x + MAX_SCALE_WIDTH, y + BLOCK_HEIGHT / 2);

		// store the stroke backup
		Stroke backup = g2.getStroke();

		// Paint the "pipes" into the bar
		g2.setStroke(new BasicStroke(2));
		// Tick marks reach 2 px above and below the baseline.
		final int BOTTOM_OFFSET = BLOCK_HEIGHT / 2 + 2;
		final int TOP_OFFSET = BLOCK_HEIGHT / 2 - 2;
		g2.drawLine(x, y + TOP_OFFSET, x, y + BOTTOM_OFFSET);
		g2.drawLine(x + 100, y + TOP_OFFSET, x + 100, y + BOTTOM_OFFSET);
		g2.drawLine(x + 200, y + TOP_OFFSET, x + 200, y + BOTTOM_OFFSET);
		g2.drawLine(x + 300, y + TOP_OFFSET, x + 300, y + BOTTOM_OFFSET);
		g2.drawLine(x + 400, y + TOP_OFFSET, x + 400, y + BOTTOM_OFFSET);

		g2.setStroke(backup);
	}

	public void printMe() {
	}

	public boolean saveMe(boolean saveAs) {
		return false;
	}

	public void savePNG() {
		Toolkit.showAndSavePNG(this);
	}

	private void setExtremeRatings(Grid grid) {
		elements = new ArrayList<Grids.ElementData>();
		constructs = new ArrayList<Grids.ConstructData>();

		// initialize some variables for drawing
		maxElementValue = grid.getConstructCount();
		// The maxima are crossed because an element's extremes are counted over the constructs and
		// a construct's over the elements.
		maxConstructValue = grid.getElementCount();

		// setup elements
		for (int i = 0; i < grid.getElementCount(); i++) {
			// Each entry pairs the extreme-rating count from Grids with its element; the sort
			// below then orders the list by the entries' own comparison.
			Grids.ElementData element = new Grids.ElementData(Grids.getExtremeRatingsForElement(i, grid), grid.getElementAt(i));
			elements.add(element);
		}
		// sort elements by number of extremes
		Collections.sort(elements);

		// setup constructs
		for (int j = 0; j < grid.getConstructCount(); j++) {
			Grids.ConstructData construct = new Grids.ConstructData(
					Grids.getExtremeRatingsForConstruct(j, grid), grid.getConstructAt(j)
			);
			constructs.add(construct);
		}
		// sort constructs by number of extremes
		Collections.sort(constructs);
	}

	/**
	 * @param file The file to set.
	 */
	public void setFile(File file) {
		// nothing to do, this Panel isn't bound to a file actually
	}

	/**
	 * scale has one slot per rating value from 0 to the maximum, so every rating must lie in that
	 * range or the counting step throws an ArrayIndexOutOfBoundsException.
	 */
	private void setScaleDistribution(Grid grid) {
		// initialize some variables for drawing
		scale = new int[grid.getMaxRatingAsInt() + 1];

		// initalize array with zeroes
		for (int i = 0; i < scale.length; i++) {
			scale[i] = 0;
		}

		// initialize some variables for drawing
		maxScaleValue = grid.getConstructCount() * grid.getElementCount();

		// iterate through grid, increase scale counters
		for (int i = 0; i < grid.getConstructCount(); i++) {
			for (int j = 0; j < grid.getElementCount(); j++) {
				// getRatingAt takes the construct index first, then the element index.
				scale[grid.getRatingAt(i, j)]++;
			}
		}
	}
}
