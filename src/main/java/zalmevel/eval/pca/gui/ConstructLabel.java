package zalmevel.eval.pca.gui;

import zalmevel.core.grid.Construct;
import zalmevel.core.gui.tools.Colors;
import zalmevel.eval.pca.settings.PlotSettings;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

/**
 * Term Label in Repgrid plot
 */
class ConstructLabel extends PlotLabel {
	// ...fields
	private ConstructLabel opposite; // label on the opposite side of center element
	private int mywidth;
	private int myheight;
	private JLabel label1;
	private JLabel label2;
	private boolean emergent; // is it from minus (-) or plus (+) side of the plot center
	private int id;
	private Construct construct; // related Construct in Repgrid

	/**
	 * ...constructor
	 * 
	 * @param plotSettings
	 * @param c
	 * @param construct
	 * @param width
	 * @param emergent
	 * @param plot
	 * @param x
	 * @param y
	 * @param id
	 * @param ext
	 */
	public ConstructLabel(PlotSettings plotSettings, int c, Construct construct, int width, boolean emergent,
			PCA2DPlot plot, int x, int y, int id, String ext) {
		super(plot, plotSettings, x, y);
		// ...set text and preferred size
		setText(String.valueOf(c + 1) + ext + " "
				+ ((emergent) ? construct.getPole1().getValue() : construct.getPole2().getValue()));
		setToolTipText(getText());
		mywidth = width;
		this.construct = construct;
		myheight = getPreferredSize().height + 4; // 4 = settle height for 2 pixels border
		this.emergent = emergent;
		this.id = id;
		// ...set style
		loadPlotSettings();
		// ...set size, border and color
		setSize(mywidth, myheight);
		setBorder(DEFAULT_BORDER);
		setOpaque(true);
	}

	/**
	 * ...update plot settings to repaint
	 */
	@Override
	protected void loadPlotSettings() {
		if (this.plotSettings == null)
			return;
		// ...adjust style
		setBackground(
				(this.emergent) ? this.plotSettings.CONSTRUCT_LABEL_COLOR_MIN : this.plotSettings.CONSTRUCT_LABEL_COLOR_MAX);
		setFont(this.plotSettings.DEFAULT_FONT);
	}

	/**
	 * ... bind Construct label with related poles caption
	 * 
	 * @param oppositeConstruct
	 * @param labelNo1
	 * @param labelNo2
	 */
	public void setRelated(ConstructLabel oppositeConstruct, JLabel labelNo1, JLabel labelNo2) {
		this.opposite = oppositeConstruct; // label on the opposite side of center element
		label1 = labelNo1; // related minus pole Label
		label2 = labelNo2; // related plus pole Label
		this.addMouseListener(this); // ...start listen mouse events to adjust related labels
	}

	/**
	 * resetLocationPole - when Construct Label location has changed, related pole1
	 * caption should repaint automatically
	 * 
	 * @param x
	 * @param y
	 * @param constructSize
	 */
	public void resetLocationPole1(int x, int y, int constructSize) {
		if (label1 == null)
			return;
		int w = label1.getWidth();
		int h = label1.getHeight();
		label1.setLocation(x - w / 2, y - h - constructSize / 2 + 3);
	}

	/**
	 * @param newSettings
	 * @param visible
	 */
	@Override
	protected void update(PlotSettings newSettings, boolean visible) {
		super.update(newSettings, visible);
		if (label1 != null) {
			label1.setVisible(visible);
			if (visible)
				plot.add(label1, 0);
		}
		if (label2 != null) {
			label2.setVisible(visible);
			if (visible)
				plot.add(label2, 0);
		}
	}

	/**
	 * resetLocationPole - when Construct Label location has changed, related pole2
	 * caption should repaint automatically
	 * 
	 * @param x
	 * @param y
	 * @param constructSize
	 */
	public void resetLocationPole2(int x, int y, int constructSize) {
		if (label2 == null)
			return;
		int w = label2.getWidth();
		int h = label2.getHeight();
		label2.setLocation(x - w / 2, y - h - constructSize / 2 + 3);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		super.mouseEntered(e);
		opposite.setBorder(HOVER_BORDER);
		label1.setBorder(HOVER_BORDER);
		label2.setBorder(HOVER_BORDER);
		this.plot.moveToFront(this);
		this.plot.moveToFront(opposite);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		super.mouseExited(e);
		opposite.setBorder(DEFAULT_BORDER);
		label1.setBorder(DEFAULT_BORDER);
		label2.setBorder(DEFAULT_BORDER);
	}

	/**
	 * Draw line from the label to its plot point (only when dragged by user)
	 */
	@Override
	public void paintLine(Graphics g) {
		if (!userDragged)
			return;
		int ymin = getLocation().y;
		int ymax = ymin + getHeight();
		int xmin = getLocation().x;
		int xmax = xmin + getWidth();
		int xloc = Math.min(xmax, Math.max(xmin, this.x));
		int yloc = Math.min(ymax, Math.max(ymin, this.y));
		g.drawLine(xloc, yloc, this.x, this.y);
	}

	// ...hide the related Construct in the plot
	@Override
	protected void removeMyself() {
		this.plot.getConstructsShown()[id] = false;
		this.plot.refresh();
	}

	/**
	 * @return the emergent
	 */
	public boolean isEmergent() {
		return emergent;
	}

	@Override
	protected void paintComponent(final Graphics g) {
		super.paintComponent(g);

		if (plot.isShowWeights() && construct.getWeight() > 0) {
			final Color savecolor = g.getColor();

			g.setColor(Colors.getVisibleForegroundColor(getBackground()));

			for (int i = 0; i < construct.getWeight(); i++) {
				g.fillArc(1 + i * 6, 1, 5, 5, 0, 360);
			}

			g.setColor(savecolor);
		}
	}

} // end class ConstructLabel
