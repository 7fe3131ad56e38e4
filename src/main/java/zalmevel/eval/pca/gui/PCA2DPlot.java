/*
 * Draws a two-dimensional principal component plot of a grid, with element loadings as points and
 * each construct as a pair of mirrored pole diamonds joined through the origin, all on the two
 * chosen components. Every state change goes through refresh, which drops the label lists and
 * calls plot; plot rebuilds the widget list that paintComponent draws and re-adds the Swing labels
 * as children, and paint then draws the selection rectangle and pole lines over them. The
 * elementsShown and constructsShown flags decide what is plotted. In catch mode, a circle dragged
 * with the mouse picks further elements or constructs. Mouse motion reports the loadings under the
 * cursor, printing scales one copy of the plot to the page, and custom serialization stores the
 * shown flags and marker sizes.
 */
package zalmevel.eval.pca.gui;

import zalmevel.ZalmeVel;
import zalmevel.UI;
import zalmevel.core.grid.Element;
import zalmevel.core.grid.Grid;
import zalmevel.core.preferences.UserPreferences;
import zalmevel.elicit.gui.AbstractElicitLabel;
import zalmevel.elicit.gui.LayeredPane;
import zalmevel.eval.pca.settings.PlotSettings;
import zalmevel.eval.widgets.Circle;
import zalmevel.eval.widgets.PlotDiamond;
import zalmevel.eval.widgets.PlotLine;
import zalmevel.eval.widgets.PlotPoint;
import zalmevel.eval.widgets.SimpleString;
import zalmevel.eval.widgets.Widget;
import zalmevel.tools.Toolkit;
import zalmevel.tools.i18n.Messages;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.plaf.FontUIResource;

/**
 * A Swing panel with a null layout that is also its own mouse listener and a Printable; loadings
 * are read through the 1-based component numbers pc1 and pc2.
 */
public class PCA2DPlot extends LayeredPane implements Serializable, Printable,
		MouseMotionListener, MouseListener {
	/**
	 * Saved plots hold all non-transient fields, followed by the extra data that writeObject
	 * appends.
	 */
	static final long serialVersionUID = 165034867379346524L;
	/**
	 * The only cursor this class ever assigns, so mouseDragged takes its rectangle branch whenever
	 * catch mode is off.
	 */
	private static final Cursor CURSOR_NORMAL = Cursor.getDefaultCursor();
	/**
	 * Starting marker size handed to PlotDiamond; refreshReset restores it and decrease steps stop
	 * at 3.
	 */
	private static final int DEFAULT_CONSTRUCT_SIZE = 8;
	/**
	 * Starting marker size handed to PlotPoint; refreshReset restores it and decrease steps stop
	 * at 3.
	 */
	private static final int DEFAULT_ELEMENT_SIZE = 8;
	/**
	 * Pixel x of the plot's left border; the space to its left holds left-side construct labels,
	 * which are placed at x = 30.
	 */
	private static final int LEFT_BORDER = 150;
	/**
	 * Fixed width given to the two component captions at the axis ends.
	 */
	private static final int SCALE_CAPTION_WIDTH = 40;
	/**
	 * Pixel y of the plot's top border; it leaves room for the pc2 caption and the two title
	 * strings.
	 */
	private static final int TOP_BORDER = 40;

	private double axisRange; // axes span -axisRange, ..., 0, ..., axisRange

	/**
	 * One row per construct and one column per component, read as [c][pc - 1].
	 */
	private double[][] constructLoadings;

	private int constructSize = DEFAULT_CONSTRUCT_SIZE;

	/**
	 * One flag per grid construct; true means the construct is plotted. refreshReset sets all
	 * flags true, catch mode sets them false, and the weight filter rewrites them.
	 */
	private boolean[] constructsShown;

	/**
	 * One row per grid element and one column per component, read as [e][pc - 1].
	 */
	private double[][] elementLoadings;

	private int elementSize = DEFAULT_ELEMENT_SIZE;

	/**
	 * One flag per grid element; true means the element is plotted regardless of the catch circle.
	 */
	private boolean[] elementsShown; // elements marked during highlighting

	/**
	 * Explained variance per component, read at pc - 1 for the axis captions.
	 */
	private double[] evalsVarInPercent;
	private Grid grid;
	private boolean onlyEmergent = false;

	private int pc1, pc2; // selected eigenvectors 1 and 2; e.g., for
							// eigenvector1 pc1=1;

	private PlotSettings plotSettings;

	private boolean rotated;

	/**
	 * When false, paint returns before drawing any pole lines from labels to their markers.
	 */
	private boolean showAnchors = true;

	private boolean showConstructLines = true;

	/**
	 * Bottom of the element image block plus 10, set by plot; 0 means getPreferredSize falls back
	 * to 768.
	 */
	private int preferredHeight = 0;

	/**
	 * Selection circle built in mouseDragged; plot adds it to plotList only while catch mode is
	 * active.
	 */
	private transient Circle catchCircle;

	private transient boolean catchConstructs = false;

	private transient boolean catchElements = false;

	/**
	 * Construct labels whose pole falls in quadrant 3 or 4 go left; quadrant 1 or 2 goes right.
	 * Each list is laid out separately.
	 */
	private transient List<ConstructLabel> constructLabelsLeft;
	private transient List<ConstructLabel> constructLabelsRight;

	/**
	 * Returned by the getCursor override instead of the component's own cursor.
	 */
	private transient Cursor customCursor = CURSOR_NORMAL; // current cursor

	private transient List<ElementLabel> elementLabelList; // list of JLabels
															// shown

	private transient Point lastPressedPoint;

	/**
	 * Outline drawn by paint from the press point to the latest drag point.
	 */
	private transient Rectangle lastRect;

	/**
	 * Views repainted after every refresh; readObject recreates the list because it is transient.
	 */
	private transient List<ListSelector> listSelectors = new ArrayList<ListSelector>();

	/**
	 * Used only for print scaling, and scaled together with plot_height; after deserialization it
	 * is recomputed from the screen size.
	 */
	private transient int plot_width = (int) (Toolkit.getScreenSize().width * .27);

	/**
	 * Half of this value sets the quadrant size used by every plot coordinate conversion.
	 */
	private transient int plot_height = (int) (Toolkit.getScreenSize().height * .5);
	/**
	 * Widgets drawn by paintComponent in insertion order, so the axes and border are drawn first
	 * and the points and diamonds on top. plot replaces the list on each pass.
	 */
	private transient List<Widget> plotList;

	/**
	 * Antialiasing hints, with more added by setRenderHints; they are recreated in readObject
	 * because they are transient.
	 */
	private transient RenderingHints renderHints = new RenderingHints(
			RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

	/**
	 * Toggles owned by the caller; plot and isShowImages read their selection state, so they must
	 * not be null.
	 */
	private transient JToggleButton toggleShowImages;
	private transient JToggleButton toggleShowWeight;

	private transient int weightFilter;

	/**
	 * Children that are AbstractElicitLabel but not elicit ElementLabel, saved before removeAll
	 * and added back afterwards.
	 */
	private transient ArrayList<Component> backup;

	public PCA2DPlot(PlotSettings plotSettings, Grid grid, int i, int j,
			double[][] loadings, double[][] loadings2,
			double[] evalsVarInPercent, boolean rotated,
			JToggleButton toggleShowImages, JToggleButton toggleShowWeight) {
		// The order matters: pc1, pc2 and both loading arrays must be set before getAxisRange
		// reads them, and the shown arrays must be sized from the grid before initUI, whose
		// refreshReset fills them and plots.
		this.plotSettings = plotSettings;
		this.grid = grid;
		pc1 = i;
		pc2 = j;
		this.rotated = rotated;
		elementLoadings = loadings;
		constructLoadings = loadings2;
		this.evalsVarInPercent = evalsVarInPercent;
		axisRange = getAxisRange();
		elementsShown = new boolean[grid.getElementCount()];
		constructsShown = new boolean[grid.getConstructCount()];
		this.toggleShowImages = toggleShowImages;
		this.toggleShowWeight = toggleShowWeight;
		initUI();
	}

	/**
	 * Int fields times a float truncate, so 384 becomes 422; a later decrease gives 379, not 384.
	 * Each marker-size step also refreshes, so the plot is rebuilt three times.
	 */
	public void increaseScale() {
		plot_height *= 1.1f;
		plot_width *= 1.1f;
		// The circle is null outside catch mode and before the first drag.
		if (catchCircle != null) {
			catchCircle.increaseScale();
		}
		scaleupConstructs();
		scaleupElements();
		refresh();
	}

	/**
	 * Mirrors increaseScale with a 0.9 factor; marker sizes drop by one but stop at 3.
	 */
	public void decreaseScale() {
		plot_height *= .9f;
		plot_width *= .9f;
		if (catchCircle != null)
			catchCircle.decreaseScale();
		downsizeConstructs();
		downsizeElements();
		refresh();
	}

	public void addListSelector(ListSelector selector) {
		listSelectors.add(selector);
	}

	/**
	 * Memo-like labels have to survive the removeAll in plot. The elicit ElementLabel image labels
	 * are left out because plot builds them anew.
	 */
	private void backupWidgets() {
		backup = new ArrayList<Component>();
		for (Component c : getComponents()) {
			if (c instanceof AbstractElicitLabel) {
				// easy way to draw the others on new plot
				if (!(c instanceof zalmevel.elicit.gui.ElementLabel)) {
					backup.add(c);
				}
			}
		}
	}

	public void downsizeConstructs() {
		// The floor keeps markers visible: 4 becomes 3, while 3 stays 3.
		if (constructSize > 3) {
			constructSize--;
		}
		refresh();
	}

	public void downsizeElements() {
		if (elementSize > 3) {
			elementSize--;
		}
		refresh();
	}

	private void drawWidgets(Graphics2D g2) {
		if (plotList == null)
			return;
		Iterator iter = plotList.iterator();

		while (iter.hasNext()) {
			Widget widget = (Widget) iter.next();
			widget.draw(g2);
		}
	}

	/**
	 * The range is the largest absolute loading on pc1 or pc2 over all elements and constructs,
	 * plus a 0.05 margin, passed to Toolkit.round with 2 decimals. For example, a maximum of 0.87
	 * gives 0.92, so the outermost marker stays inside the border.
	 */
	private double getAxisRange() {
		double max = 0;
		for (int i = 0; i < elementLoadings.length; i++) {
			max = Math.max(
					max,
					Math.max(Math.abs(getElementLoadingPC1(i)),
							Math.abs(getElementLoadingPC2(i))));
		}
		final double maxtemp = max;

		for (int i = 0; i < constructLoadings.length; i++) {
			max = Math.max(
					max,
					Math.max(Math.abs(getConstructLoadingPC1(i)),
							Math.abs(getConstructLoadingPC2(i))));
		}

		return Toolkit.round(max + 0.05, 2);
	}

	private int getConsLabelX(double load, int inital) {
		return inital;
	}

	/**
	 * Centres a label of height space vertically on y: a height of 20 at y = 140 gives 130.
	 */
	private int getConsLabelY(int space, int y) {
		return y - space / 2;
	}

	private double getConstructLoadingPC1(int c) {
		return constructLoadings[c][pc1 - 1];
	}

	private double getConstructLoadingPC2(int c) {
		return constructLoadings[c][pc2 - 1];
	}

	public boolean[] getConstructsShown() {
		return constructsShown;
	}

	public Cursor getCursor() {
		return customCursor;
	}

	private double getElementLoadingPC1(int e) {
		return elementLoadings[e][pc1 - 1];
	}

	private double getElementLoadingPC2(int e) {
		return elementLoadings[e][pc2 - 1];
	}

	public boolean[] getElementsShown() {
		return elementsShown;
	}

	public Grid getGrid() {
		return grid;
	}

	// returns loadings (using axes as in ScreePlot/PCA2DPlot)
	private double[] getLoadings(Point p) {
		double[] loads = new double[2]; // PC1, PC2
		double b = getQuadrantWidth();
		double h = getQuadrantHeight();
		// Points on the border count as inside; anything beyond yields null, and mouseMoved then
		// leaves the status line unchanged.
		if (p.x < LEFT_BORDER || p.x > LEFT_BORDER + 2 * b || p.y < TOP_BORDER
				|| p.y > TOP_BORDER + 2 * h) {
			return null; // outside of plot
		}
		loads[0] = axisRange * ((p.x - LEFT_BORDER) / b - 1);
		loads[1] = axisRange * (1 - (p.y - TOP_BORDER) / h);
		return loads;
	}

	public PlotSettings getPlotSettings() {
		return plotSettings;
	}

	// returns point belonging to loadings
	private Point getPoint(double load1, double load2) {
		final double b = getQuadrantWidth();
		final double h = getQuadrantHeight();
		int x = LEFT_BORDER + (int) (b * (1.0 + load1 / axisRange));
		int y = TOP_BORDER + (int) (h * (1. - load2 / axisRange));
		return new Point(x, y);
	}

	@Override
	public Dimension getPreferredSize() {
		// The width is always 1024; the height tracks the image block when one was laid out.
		Dimension dim = Toolkit.getScreenSize();
		if (preferredHeight != 0) {
			dim.height = preferredHeight;
			dim.width = 1024;
		}
		else {
			dim.height = 768;
			dim.width = 1024;
		}
		return dim;
	}

	// helper functions
	private int getQuadrant(double load1, double load2) {

		// Quadrants run 1 = right top, 2 = right bottom, 3 = left bottom, 4 = left top. Ties on an
		// axis go to the first matching test, so (0, 0) gives 1, (0, -0.3) gives 2 and (-0.3, 0)
		// gives 3.
		if (load1 >= 0 && load2 >= 0) {
			return 1;
		}
		if (load1 >= 0 && load2 <= 0) {
			return 2;
		}
		if (load1 <= 0 && load2 <= 0) {
			return 3;
		}
		return 4;
	}

	private int getQuadrantHeight() {
		return plot_height / 2;
	}

	private int getQuadrantWidth() {
		return plot_height / 2;
	}

	// setup routines
	private void initUI() {
		// The null layout means every child label is placed by explicit setLocation calls.
		setLayout(null);
		setRenderHints();
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);
		setOpaque(true);

		customCursor = CURSOR_NORMAL;

		// This performs the first full plot, so the shown arrays, grid and toggle buttons must
		// already be set.
		refreshReset();

		// add mouse listeners (using the class itself, it implements all)
		addMouseMotionListener(this);
		addMouseListener(this);
	}

	private boolean isCatchActive() {
		return catchConstructs || catchElements;
	}

	/**
	 * Compares against the vertical axis at the plot centre; a point on the axis counts as left.
	 */
	private boolean isLeftSide(int x) {
		return x <= LEFT_BORDER + getQuadrantWidth();
	}

	public boolean isShowConstructLines() {
		return showConstructLines;
	}

	public boolean isShowImages() {
		return toggleShowImages.isSelected();
	}

	public boolean isShowWeights() {
		return toggleShowWeight.isSelected();
	}

	/**
	 * Shifts each label away from any other label closer than its own height. Labels in the upper
	 * half move up and those in the lower half move down, and the check repeats until the label is
	 * clear. A label that would be pushed above the top border is moved under the plot instead.
	 */
	private void layoutConstructLabels(List list) {
		int exceptions = 0;

		/* resort and layout labels */
		Iterator iter = list.iterator();
		while (iter.hasNext()) { // Iterator for construct label list
			final JLabel label = (JLabel) iter.next();
			int space = label.getHeight();
			final int width = label.getWidth(); // maximum line width
			// A negative step moves upper-half labels upward, away from the horizontal axis.
			if (label.getY() < TOP_BORDER + getQuadrantHeight())
				space = -space;
			boolean recheck = true;

			while (recheck) {
				recheck = false;
				Iterator i = list.iterator();
				while (i.hasNext()) {
					JLabel lbl = (JLabel) i.next();
					if (lbl != label
							&& Math.abs(label.getY() - lbl.getY()) < Math
									.abs(space)) {
						// Overflow slots fill two columns per row, counted by exceptions for this
						// list. On the left side, 0 goes to LEFT_BORDER + 20, 1 to LEFT_BORDER +
						// width + 40 in the same row, and 2 starts the next row one label height
						// lower.
						if (lbl.getY() + space < TOP_BORDER) {
							int x = isLeftSide(label.getX()) ? (exceptions % 2 != 0 ? LEFT_BORDER
									+ width + 40
									: LEFT_BORDER + 20)
									: (exceptions % 2 != 0 ? LEFT_BORDER + getQuadrantWidth()
											+ width + 40
											: LEFT_BORDER + getQuadrantWidth() + 20);
							int y = TOP_BORDER + 2 * getQuadrantHeight() + 10
									+ Math.abs(label.getHeight())
									* (exceptions / 2);
							label.setLocation(x, y);
							((ConstructLabel) label).setUserDragged(true);
							UI.instance().setStatusInfo(Messages.getString("PCA.0"));
							exceptions++;
							break;
						} else {
							// The label is put exactly one step past the label it collided with,
							// and the scan restarts, since the new spot may overlap another label.
							label.setLocation(label.getX(), lbl.getY()
									+ space);
							// loop again and check if new position coincides
							// with existing position
							recheck = true;
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Pushes a label down while another label lies within its height vertically and within
	 * min(width, 10) horizontally. Each move is the remaining overlap: with h = 16 and labels at y
	 * = 100 and 95, the gap is 5, so the first moves by 11 to 111, giving a gap of 16.
	 */
	private void layoutElementLabels(List list) {
		Iterator iter = list.iterator();
		while (iter.hasNext()) { // Iterator for e label list
			JLabel label = (JLabel) iter.next();
			label.getX();
			final int h = label.getHeight();
			final int w = label.getWidth();
			boolean recheck = true;

			while (recheck) {
				recheck = false;
				Iterator i = list.iterator();
				while (i.hasNext()) {
					JLabel l = (JLabel) i.next();
					if (l != label && Math.abs(label.getY() - l.getY()) < Math.abs(h)
							&& Math.abs(label.getX() - l.getX()) < Math.min(w, 10)) {
						int dy = Math.abs(h - Math.abs(label.getY() - l.getY()));
						label.setLocation(label.getX(), label.getY() + dy);

						// loop again and check if new position coincides with
						// existing position
						recheck = true;
						break;
					}
				}
			}
		}
	}

	private JLabel makeConstructNumberLabel(int consNo, final int x,
			final int y, String ext) {
		JLabel lbl = new JLabel(consNo + ext);
		// The width is capped at 50 pixels, and 10 and 5 pixels of padding are added to the
		// preferred size.
		lbl.setSize(Math.min(50, lbl.getPreferredSize().width + 10),
				lbl.getPreferredSize().height + 5);
		final int w = lbl.getWidth();
		final int h1 = lbl.getHeight();
		// centered above the pole point
		lbl.setLocation(x - w / 2, y - h1 - constructSize / 2 + 3);
		lbl.setHorizontalAlignment(JLabel.CENTER);
		lbl.setOpaque(false);
		return lbl;
	}

	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * In catch mode the circle is centred on the press point, with the drag distance as its
	 * radius. A drag of dx = 30 and dy = 40 gives 50, so the circle starts at (px - 50, py - 50)
	 * with extent 100. refresh then replots so the pick tests see the new circle.
	 */
	public void mouseDragged(MouseEvent e) {
		if (lastPressedPoint != null && isCatchActive()) {
			int dx = Math.abs(lastPressedPoint.x - e.getX());
			int dy = Math.abs(lastPressedPoint.y - e.getY());
			int width = (int) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
			catchCircle = new Circle(lastPressedPoint.x - width,
					lastPressedPoint.y - width, 2 * width, Color.BLUE);
			refresh();
		} else if (lastPressedPoint != null && customCursor == CURSOR_NORMAL) {
			repaint();
			// Width and height keep their sign, so dragging up or to the left gives negative
			// extents.
			lastRect = new Rectangle(lastPressedPoint.x, lastPressedPoint.y,
					e.getPoint().x - lastPressedPoint.x, e.getPoint().y
							- lastPressedPoint.y);
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
		double[] loads = getLoadings(e.getPoint());
		if (loads != null) {
			// The status text shows both loadings at two decimals, between the localized prefix
			// and separator.
			String text = Messages.getString("PCA.1") + Toolkit.formatDouble(Toolkit.round(loads[0], 2), 2) + Messages.getString("PCA.2")
					+ Toolkit.formatDouble(Toolkit.round(loads[1], 2), 2);
			UI.instance().setStatusInfo2(text);
		}
	}

	public void mousePressed(MouseEvent e) {
		// This is the anchor for both the catch circle and the selection rectangle. It is never
		// cleared, so later drags start from the last press.
		lastPressedPoint = e.getPoint();
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void paint(Graphics g) {
		// Children are painted before the rectangle and pole lines, so these lines end up on top
		// of the labels.
		super.paint(g);
		if (lastRect != null) {
			g.drawRect(lastRect.x, lastRect.y, lastRect.width, lastRect.height);
		}
		Graphics2D g2 = (Graphics2D) g;
		g2.setStroke(new BasicStroke(1));
		g2.setColor(Color.GRAY);
		// The rectangle is still drawn when anchors are hidden.
		if (!showAnchors)
			return;

		// draw the POLE LINES
		// Elements
		if (elementLabelList != null) {
			for (ElementLabel el : elementLabelList) {
				el.paintLine(g2);
			}
		}
		// Constructs
		if (constructLabelsLeft != null && constructLabelsRight != null) {
			for (ConstructLabel cl1 : constructLabelsLeft) {
				cl1.paintLine(g2);
			}
			for (ConstructLabel cl2 : constructLabelsRight) {
				cl2.paintLine(g2);
			}
		}
	}

	public void paintComponent(Graphics graphics) {
		super.paintComponent(graphics);
		Graphics2D g2 = (Graphics2D) graphics;
		// The widgets are drawn beneath the child labels, with the fixed font, the hints and the
		// standard stroke.
		g2.setFont(new FontUIResource("Arial", Font.PLAIN, 16));
		g2.setRenderingHints(renderHints);
		g2.setStroke(Widget.STANDARD_STROKE);
		drawWidgets(g2);
	}

	// plot routines

	private void plot() {
		// The UI font is switched to Arial 16 while labels are created, and the user's preferred
		// size is restored at the end of plot.
		ZalmeVel.setUIFont(new FontUIResource("Arial", Font.PLAIN, 16));
		if (grid == null)
			return;
		final int quadHeight = getQuadrantHeight();
		final int quadWidth = getQuadrantWidth();
		// A fresh list each pass, so widgets from the previous plot are never drawn again.
		plotList = new LinkedList<Widget>();

		// Backup widgets
		backupWidgets();
		// Every child is dropped here; backup carries the memo-like labels across, and everything
		// else is re-added below.
		removeAll();
		// Restore widgets
		restoreWidgets();

		// draw axis
		plotList.add(new PlotLine(LEFT_BORDER, TOP_BORDER + quadHeight,
				LEFT_BORDER + 2 * quadWidth, TOP_BORDER + quadHeight,
				plotSettings.AXIS_COLOR));
		plotList.add(new PlotLine(LEFT_BORDER + quadWidth, TOP_BORDER,
				LEFT_BORDER + quadWidth, TOP_BORDER + 2 * quadHeight,
				plotSettings.AXIS_COLOR));
		plotList.add(new PlotPoint(LEFT_BORDER + quadWidth, TOP_BORDER
				+ quadHeight, Color.DARK_GRAY, 5));

		// draw border
		plotList.add(new PlotLine(LEFT_BORDER, TOP_BORDER, LEFT_BORDER, TOP_BORDER
				+ 2 * quadHeight, plotSettings.BORDER_COLOR));
		plotList.add(new PlotLine(LEFT_BORDER, TOP_BORDER + 2 * quadHeight,
				LEFT_BORDER + 2 * quadWidth, TOP_BORDER + 2 * quadHeight,
				plotSettings.BORDER_COLOR));
		plotList.add(new PlotLine(LEFT_BORDER + 2 * quadWidth, TOP_BORDER + 2
				* quadHeight, LEFT_BORDER + 2 * quadWidth, TOP_BORDER,
				plotSettings.BORDER_COLOR));
		plotList.add(new PlotLine(LEFT_BORDER + 2 * quadWidth, TOP_BORDER,
				LEFT_BORDER, TOP_BORDER, plotSettings.BORDER_COLOR));

		// draw axis labels
		plotList.add(new SimpleString(Messages.getString("PCA.3")
				+ (rotated ? Messages.getString("PCA.4") : Messages.getString("PCA.5"))
				+ "   " + grid.getTopic() + "::" + grid.getClientName(), 5, 15,
				plotSettings.AXIS_LABEL_COLOR));
		plotList.add(new SimpleString(Messages.getString("PCA.8") + axisRange
				+ Messages.getString("PCA.9") + axisRange, 5, 30, plotSettings.AXIS_LABEL_COLOR));

		// draw select-circle
		if (isCatchActive() && catchCircle != null)
			plotList.add(catchCircle);

		// draw component indices at the right and top ends of the axes
		JLabel labelPC1 = new JLabel(
					"<html><center><b>" + pc1 + "</b><br>" + Toolkit.formatDouble(evalsVarInPercent[pc1 - 1], 1) + "%</center></html>");
		JLabel labelPC2 = new JLabel(
					"<html><center><b>" + pc2 + "</b><br>"
							+ Toolkit.formatDouble(evalsVarInPercent[pc2 - 1], 1)
							+ "%</center></html>");
		labelPC1.setForeground(plotSettings.AXIS_LABEL_COLOR);
		labelPC1.setBackground(plotSettings.AXIS_LABEL_BG_COLOR);
		labelPC1.setOpaque(true);
		labelPC1.setHorizontalAlignment(JLabel.CENTER);
		labelPC2.setForeground(plotSettings.AXIS_LABEL_COLOR);
		labelPC2.setBackground(plotSettings.AXIS_LABEL_BG_COLOR);
		labelPC2.setOpaque(true);
		labelPC2.setHorizontalAlignment(JLabel.CENTER);
		labelPC1.setSize(SCALE_CAPTION_WIDTH, labelPC1.getPreferredSize().height);
		labelPC2.setSize(SCALE_CAPTION_WIDTH, labelPC2.getPreferredSize().height);
		labelPC1.setLocation(LEFT_BORDER + 2 * quadWidth + 1, TOP_BORDER
				+ quadHeight - labelPC1.getHeight() / 2);
		labelPC2.setLocation(LEFT_BORDER + quadWidth - labelPC2.getWidth() / 2,
				TOP_BORDER - labelPC2.getHeight());
		add(labelPC1);
		add(labelPC2);

		// Elements are plotted before constructs, so construct diamonds and lines are drawn over
		// element points.
		plotElementLoadings();

		plotConstructLoadings(quadHeight, quadWidth);

		preferredHeight = 0;
		// Element images are stacked in two columns 200 pixels apart below the plot. Each row
		// after the first starts 2 pixels under the taller label of the previous pair.
		if (toggleShowImages.isSelected()) {
			LayeredPane layeredPane = new LayeredPane(null);
			zalmevel.elicit.gui.ElementLabel leftTemp = null;
			zalmevel.elicit.gui.ElementLabel rightTemp = null;
			int count = 0;
			int y = TOP_BORDER + quadHeight * 2 + 10;
			int x = LEFT_BORDER;
			for (Element e : grid.getElements()) {
				if (count % 2 == 0)
					x = LEFT_BORDER;
				else
					x = LEFT_BORDER + 200;
				zalmevel.elicit.gui.ElementLabel l = new zalmevel.elicit.gui.ElementLabel(e, layeredPane, 0, 0);
				if (count > 0 && count % 2 == 0 && leftTemp != null && rightTemp != null)  {
					int lastY = Math.max(leftTemp.getHeight(), rightTemp.getHeight());
					y = y + lastY + 2;
				}
				l.setLocation(x, y);
				l.setShowImage(true);
				l.setDraggable(false);
				if (count % 2 == 0) {
					leftTemp = l;
				} else {
					rightTemp = l;
				}
				add(l);
				count++;
			}
			// The preferred height is only set once both columns hold a label, that is with at
			// least two elements.
			if (leftTemp != null && rightTemp != null) {
				int lastY = Math.max(leftTemp.getY() + leftTemp.getHeight(), rightTemp.getY() + rightTemp.getHeight());
				preferredHeight = lastY + 10;
			}
		}
		ZalmeVel.setUIFont(new FontUIResource("Arial",
				Font.PLAIN, UserPreferences.instance().getFontSize()));
	}

	// Constructs
	private void plotConstructLoadings(final int quadHeight, final int quadWidth) {
		if (constructLabelsLeft != null && !catchConstructs) {
			for (int c = 0; c < grid.getConstructCount(); c++) {
				if (constructsShown[c]) {
					double load1 = getConstructLoadingPC1(c);
					double load2 = getConstructLoadingPC2(c);
					Point coord1 = getPoint(load1, load2);
					Point coord2 = getPoint(-load1, -load2);

					plotList.add(new PlotDiamond(coord1,
							plotSettings.CONSTRUCT_POINT_COLOR, constructSize));
					plotList.add(new PlotDiamond(coord2,
							plotSettings.CONSTRUCT_POINT_COLOR, constructSize));
					if (showConstructLines) {
						plotList.add(new PlotLine(coord1.x, coord1.y, coord2.x,
								coord2.y, plotSettings.CONSTRUCT_LINE_COLOR,
								plotSettings.CONSTRUCT_LINE_WIDTH.floatValue()));
					}

					if (constructLabelsLeft.size() > 0
							&& constructLabelsRight.size() > 0) {
						// existing labels need their coordinates reset
						constructLabelsLeft.get(c).resetLocationPole1(
								coord1.x, coord1.y, constructSize);
						constructLabelsRight.get(c).resetLocationPole2(
								coord2.x, coord2.y, constructSize);
					}
				}

				if (constructLabelsLeft.size() > 0 && constructLabelsRight.size() > 0) {
					// existing labels need to be updated
					constructLabelsLeft.get(c).update(plotSettings,
							constructsShown[c]);
					constructLabelsRight.get(c).update(plotSettings,
							constructsShown[c]);
				}
			}
		}
		else {
			// The labels are rebuilt from scratch. A construct is drawn when its flag is set or,
			// in construct catch mode, when either pole lies in the catch circle; flagged
			// constructs are never drawn twice.
			constructLabelsLeft = new LinkedList<ConstructLabel>();
			constructLabelsRight = new LinkedList<ConstructLabel>();

			for (int c = 0; c < grid.getConstructCount(); c++) {
				final double load1 = getConstructLoadingPC1(c);
				final double load2 = getConstructLoadingPC2(c);
				Point coord1 = getPoint(load1, load2);
				Point coord2 = getPoint(-load1, -load2);

				boolean alreadyPlotted = false;

				if (constructsShown[c]) {
					plotConstructLoadingsImpl(quadWidth, c, load1, load2, coord1, coord2);
					alreadyPlotted = true;
				}

				if (!alreadyPlotted && catchConstructs && catchCircle != null
						&& (catchCircle.contains(coord1) || catchCircle.contains(coord2))) {

					plotConstructLoadingsImpl(quadWidth, c, load1, load2, coord1, coord2);
				}
			}

			/* resort and layout labels */
			layoutConstructLabels(constructLabelsLeft);
			layoutConstructLabels(constructLabelsRight);
		}

		Iterator iter = constructLabelsLeft.iterator();
		while (iter.hasNext()) { // Iterator for construct label list
			ConstructLabel label = (ConstructLabel) iter.next();
			// In emergent-only mode the non-emergent labels are not added, but their diamonds and
			// lines were already queued in plotList.
			if (onlyEmergent && onlyEmergent && !label.isEmergent())
				continue; // from now, only emergent.
			add(label);
		}
		iter = constructLabelsRight.iterator();
		while (iter.hasNext()) { // Iterator for construct label list
			ConstructLabel label = (ConstructLabel) iter.next();
			if (onlyEmergent && onlyEmergent && !label.isEmergent())
				continue; // from now, only emergent.
			add(label);
		}

	}

	/**
	 * Pole 1 sits at (load1, load2) and pole 2 at the mirrored (-load1, -load2), so the construct
	 * line passes through the origin. The poles are numbered c + 1 and c + 1 followed by a prime.
	 */
	private void plotConstructLoadingsImpl(final int quadWidth, final int c,
			final double load1, final double load2, Point coord1, Point coord2) {
		int x, y;

		plotList.add(new PlotDiamond(coord1,
				plotSettings.CONSTRUCT_POINT_COLOR, constructSize));
		plotList.add(new PlotDiamond(coord2,
				plotSettings.CONSTRUCT_POINT_COLOR, constructSize));
		if (showConstructLines) {
			plotList.add(new PlotLine(coord1.x, coord1.y, coord2.x, coord2.y,
					plotSettings.CONSTRUCT_LINE_COLOR,
					plotSettings.CONSTRUCT_LINE_WIDTH.floatValue()));
		}

		int consNo; // show diamond and construct numbers at poles in the
		// PCA2d plot
		consNo = c + 1;
		JLabel lblno1 = makeConstructNumberLabel(consNo, coord1.x,
				coord1.y, "");
		JLabel lblno2 = makeConstructNumberLabel(consNo, coord2.x,
				coord2.y, "'");
		add(lblno1);
		add(lblno2); // numbers of construct poles in area

		ConstructLabel label1 = new ConstructLabel(plotSettings, c, grid
				.getConstructAt(c), 105, true, this,
				coord1.x, coord1.y, c, "");
		ConstructLabel label2 = new ConstructLabel(plotSettings, c, grid
				.getConstructAt(c), 105, false,
				this, coord2.x, coord2.y, c, "'");
		// Each pole label is linked to its partner and to both number labels.
		label1.setRelated(label2, lblno1, lblno2);
		label2.setRelated(label1, lblno1, lblno2);
		int spacing = 43;
		int quadrant = getQuadrant(load1, load2);
		// Quadrants 1 and 2 are the right half. Because pole 2 is mirrored, the two labels usually
		// land on opposite sides: (0.4, -0.2) falls in quadrant 2, right, and (-0.4, 0.2) in
		// quadrant 4, left. With load1 = 0 both poles fall in 1 or 2, so both go right.
		if (quadrant < 3)
			constructLabelsRight.add(label1);
		else
			constructLabelsLeft.add(label1);
		switch (quadrant) {
		case 1:
			// Right-side labels start 43 pixels past the border: with quadWidth 200 that is x =
			// 150 + 400 + 43 = 593. Left-side labels use x = 30.
			x = LEFT_BORDER + 2 * quadWidth + spacing;
			y = getConsLabelY(label1.getHeight(), coord1.y);
			label1.setLocation(getConsLabelX(load1, x), y);
			break;
		case 2:
			x = LEFT_BORDER + 2 * quadWidth + spacing;
			y = getConsLabelY(label1.getHeight(), coord1.y);
			label1.setLocation(getConsLabelX(load1, x), y);
			break;
		case 3:
			x = 30;
			y = getConsLabelY(label1.getHeight(), coord1.y);
			label1.setLocation(getConsLabelX(load1, x), y);
			break;
		case 4:
			x = 30;
			y = getConsLabelY(label1.getHeight(), coord1.y);
			label1.setLocation(getConsLabelX(load1, x), y);
			break;
		default:
			break;
		}

		quadrant = getQuadrant(-load1, -load2);
		if (quadrant < 3)
			constructLabelsRight.add(label2);
		else
			constructLabelsLeft.add(label2);

		switch (quadrant) {
		case 1:
			x = LEFT_BORDER + 2 * quadWidth + spacing;
			y = getConsLabelY(label2.getHeight(), coord2.y);
			label2.setLocation(getConsLabelX(load1, x), y);
			break;
		case 2:
			x = LEFT_BORDER + 2 * quadWidth + spacing;
			y = getConsLabelY(label2.getHeight(), coord2.y);
			label2.setLocation(getConsLabelX(load1, x), y);
			break;
		case 3:
			x = 30;
			y = getConsLabelY(label2.getHeight(), coord2.y);
			label2.setLocation(getConsLabelX(load1, x), y);
			break;
		case 4:
			x = 30;
			y = getConsLabelY(label2.getHeight(), coord2.y);
			label2.setLocation(getConsLabelX(load1, x), y);
			break;
		default:
			break;
		}
	}

	// Elements
	private void plotElementLoadings() {
		if (elementLabelList != null && !catchElements) {
			for (int e = 0; e < elementLabelList.size(); e++) {
				if (elementsShown[e]) {
					Point coord = getPoint(getElementLoadingPC1(e),
							getElementLoadingPC2(e));
					plotList.add(new PlotPoint(coord.x, coord.y,
							plotSettings.ELEMENT_POINT_COLOR, elementSize));
					String header = grid.getElementAt(e).toString();
				}
				elementLabelList.get(e).update(plotSettings, elementsShown[e]);
			}

			layoutElementLabels(elementLabelList);
		}

		else {
			// The list holds only the plotted elements, in grid order; each label keeps its grid
			// index e.
			elementLabelList = new LinkedList<ElementLabel>();

			Point coord;
			for (int e = 0; e < grid.getElementCount(); e++) {
				coord = getPoint(getElementLoadingPC1(e), getElementLoadingPC2(e));
				boolean alreadyPlotted = false;
				if (elementsShown[e]) {
					plotElementLoadingsImpl(e, coord);
					alreadyPlotted = true;
				}
				// Outside element catch mode, only flagged elements appear.
				if (!alreadyPlotted && catchElements && catchCircle != null
						&& catchCircle.contains(coord)) {
					plotElementLoadingsImpl(e, coord);
				}
			}
			layoutElementLabels(elementLabelList);
		}

		// add all created labels to the container
		Iterator iter = elementLabelList.iterator();
		while (iter.hasNext()) { // Iterator for elements
			JLabel label = (JLabel) iter.next();
			add(label);
		}
	}

	/**
	 * A point marker is added to plotList and a label is tied to the same coordinate and marker
	 * size.
	 */
	private void plotElementLoadingsImpl(int e, Point coord) {
		plotList.add(new PlotPoint(coord.x, coord.y,
				plotSettings.ELEMENT_POINT_COLOR, elementSize));

		// show element label in plot
		ElementLabel label = new ElementLabel(plotSettings, grid.getElementAt(e),
				this, coord.x, coord.y, elementSize, e);// last param: array
		// index
		elementLabelList.add(label);
	}

	/**
	 * This method implements the Printable interface<br>
	 * 
	 * @see java.awt.print.Printable
	 * @param graphics
	 *            Graphics
	 * @param pageFormat
	 *            PageFormat
	 * @param pageIndex
	 *            int
	 * @throws PrinterException
	 * @return int
	 */
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
			throws PrinterException {
		// The origin moves to the imageable area first, so scaling applies from the page corner.
		Graphics2D g2 = (Graphics2D) graphics;
		g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

		// Scale to fit on one page if necessary
		double pageWidth = pageFormat.getImageableWidth();
		double pageHeight = pageFormat.getImageableHeight();
		// The plot is treated as square, 300 pixels wider than plot_width, and only ever shrunk.
		// For example, a page 468 wide with plot_width 518 gives 818 and a scale of about 0.572.
		int width = 300 + plot_width;
		int height = width;
		double scaleX = pageWidth < width ? pageWidth / width : 1;
		double scaleY = pageHeight < height ? pageHeight / height : 1;
		g2.scale(Math.min(scaleX, scaleY), Math.min(scaleX, scaleY));

		// Indices 0 through 99 each return PAGE_EXISTS and print the same full plot.
		if (pageIndex > 99) { // allow max. n pages
			return Printable.NO_SUCH_PAGE;
		} else {
			paint(g2);
			return Printable.PAGE_EXISTS;
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// must perform the readIO default at the beginning
		// this reads or sets simple data fields
		// variables marked with transient are not included here
		in.defaultReadObject();

		// re-instantiate some important objects:
		// RenderingHints
		renderHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		// Recreated before initUI, because its refresh repaints the list selectors.
		listSelectors = new ArrayList<ListSelector>();

		// New, unselected toggles, so a restored plot starts without element images.
		toggleShowImages = new JToggleButton();
		toggleShowWeight = new JToggleButton();
		// Transient ints read back as 0, which would collapse the quadrants, so they are
		// recomputed before the first plot.
		plot_width = (int) (Toolkit.getScreenSize().width * .27);
		plot_height = (int) (Toolkit.getScreenSize().height * .5);

		// setup the GUI and event handling
		initUI();

		// The read order must match writeObject exactly: element flags with their count, construct
		// flags with their count, then the element and construct sizes.
		int dim = in.readInt();
		elementsShown = new boolean[dim];
		for (int i = 0; i < dim; i++) {
			elementsShown[i] = in.readBoolean();
		}

		dim = in.readInt();
		constructsShown = new boolean[dim];
		for (int i = 0; i < dim; i++) {
			constructsShown[i] = in.readBoolean();
		}

		// read marker sizes
		elementSize = in.readInt();
		constructSize = in.readInt();
		// A second plot applies the restored flags and sizes, which initUI's reset had
		// overwritten.
		refresh();
		layoutElementLabels(elementLabelList);
	}

	public void refresh() {
		// Nulling all three lists makes plot take its rebuild branches.
		constructLabelsLeft = null; // reset list for constructs
		constructLabelsRight = null; // reset list for constructs
		elementLabelList = null; // reset list for elements
		plot(); // (re)plot
		repaintConstructLabels();
		repaint();
		repaintListSelectors();
	}

	public void refreshReset() {
		// reset selection of constr/elements
		Arrays.fill(elementsShown, true);
		Arrays.fill(constructsShown, true);
		// reset size
		constructSize = DEFAULT_CONSTRUCT_SIZE;
		elementSize = DEFAULT_ELEMENT_SIZE;
		refresh();
	}

	private void repaintConstructLabels() {
		if (constructLabelsLeft != null) {
			for (JLabel l : constructLabelsLeft) {
				l.repaint();
			}
		}
		if (constructLabelsRight != null) {
			for (JLabel l : constructLabelsRight) {
				l.repaint();
			}
		}
	}

	private void repaintListSelectors() {
		Iterator iter = listSelectors.iterator();
		while (iter.hasNext()) {
			ListSelector list = (ListSelector) iter.next();
			list.repaint();
		}
	}

	private void restoreWidgets() {
		// backupWidgets always runs first in plot, so backup is set by the time this is called.
		if (backup != null & !backup.isEmpty()) {
			for (Component c : backup)
				add(c);
		}
	}

	public void scaleupConstructs() {
		constructSize++;
		refresh();
	}

	public void scaleupElements() {
		elementSize++;
		refresh();
	}

	// toggles
	public void setCatchMode(boolean catchElements, boolean catchConstructs) {
		// Changing the mode discards the circle and all labels, then resets to everything shown.
		this.catchElements = catchElements;
		this.catchConstructs = catchConstructs;
		catchCircle = null;

		// The label lists are set by every refresh, so after construction they are not null here.
		elementLabelList.clear();
		elementLabelList = null;
		constructLabelsLeft.clear();
		constructLabelsRight.clear();
		constructLabelsRight = null;
		constructLabelsLeft = null;

		refreshReset();

		// deselect constructs and elements
		if (catchElements || catchConstructs) {
			Arrays.fill(elementsShown, false);
			Arrays.fill(constructsShown, false);
			refresh();
		}
	}

	// Construct Selection
	public void
			setConstructMinWeight(int value) {
		// Every flag is overwritten, so earlier selections are lost. With value 2, weights 1, 2
		// and 3 give false, true and true.
		weightFilter = value;
		for (int i = 0; i < constructsShown.length; i++) {
			constructsShown[i] = grid.getConstructAt(i).getWeight() >= value;
		}
		refresh();
	}

	public void
			setOnlyEmergent(boolean b) {
		onlyEmergent = b;
		refresh();
	}

	public void setPlotSettings(PlotSettings plotSettings) {
		// There is no refresh here; new settings take effect on the next plot.
		this.plotSettings = plotSettings;
	}

	private void setRenderHints() {
		// setup printing graphics GUI style
		renderHints.add(new RenderingHints(RenderingHints.KEY_DITHERING,
				RenderingHints.VALUE_DITHER_DISABLE));
		renderHints.put(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_SPEED);
		renderHints.put(RenderingHints.KEY_ALPHA_INTERPOLATION,
				RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		renderHints.put(RenderingHints.KEY_DITHERING,
				RenderingHints.VALUE_DITHER_DISABLE);
		renderHints.put(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
	}

	public void setShowAnchors(boolean b) {
		showAnchors = b;
		refresh();
	}

	public void setShowConstructLines(boolean b) {
		showConstructLines = b;
		refresh();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		// must perform the writeIO default at the beginning
		// this writes or stores simple data fields
		// variables marked with transient are not included here
		out.defaultWriteObject();

		// additionally save other information of interest
		out.writeInt(elementsShown.length);
		for (int i = 0; i < elementsShown.length; i++)
			out.writeBoolean(elementsShown[i]);

		out.writeInt(constructsShown.length);
		for (int i = 0; i < constructsShown.length; i++)
			out.writeBoolean(constructsShown[i]);

		// write marker sizes
		out.writeInt(elementSize);
		out.writeInt(constructSize);
	}

	/**
	 * @return Returns the pc1.
	 */
	public int getPc1() {
		return pc1;
	}

	/**
	 * @return Returns the pc2.
	 */
	public int getPc2() {
		return pc2;
	}

	/**
	 * @return Returns the constructLoadings.
	 */
	public double[][] getConstructLoadings() {
		return constructLoadings;
	}

	/**
	 * @return Returns the elementLoadings.
	 */
	public double[][] getElementLoadings() {
		return elementLoadings;
	}

	/**
	 * @return Returns the evalsVarInPercent.
	 */
	public double[] getEvalsVarInPercent() {
		return evalsVarInPercent;
	}

	/**
	 * @return Returns the rotated.
	 */
	public boolean isRotated() {
		return rotated;
	}

	/**
	 * Unlike backupWidgets, this does not exclude elicit ElementLabel children; every
	 * AbstractElicitLabel child is returned.
	 */
	public List<Component> getMemoWidgets() {
		ArrayList<Component> list = new ArrayList<Component>();
		Component[] comps = getComponents();
		for (Component c : comps) {
			if (c instanceof AbstractElicitLabel)
				list.add(c);
		}
		return list;
	}

}
