package zalmevel.eval.pca.gui;

import zalmevel.core.grid.Element;
import zalmevel.eval.pca.settings.PlotSettings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

/**
 * Element Label in grid plot
 */
class ElementLabel extends PlotLabel {
	// ...fields
	private int id;

	/**
	 * ...constructor
	 * 
	 * @param plotSettings
	 * @param element
	 * @param plot
	 * @param x
	 * @param y
	 * @param baseElementSize
	 * @param id
	 */
	public ElementLabel(PlotSettings plotSettings, Element element, PCA2DPlot plot, int x, int y, int baseElementSize,
			int id) {
		super(plot, plotSettings, x, y);
		// ...set label ID
		this.id = id;
		// ...center text
		setHorizontalAlignment(SwingConstants.CENTER);
		// ...set style
		loadPlotSettings();
		setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		setText(element.getValue()); // ...set text
		setToolTipText(element.toString());
		if (plot.isShowImages() && element.getImage() != null) {
			setIcon(new ImageIcon(element.getImage()));
		}
		setIconTextGap(0);
		// ...set size; location
		Dimension pref = getPreferredSize();
		setSize(Math.min(100, pref.width + 4), pref.height); // 4 = room for 2 pixels border
		resetLocation(x, y, baseElementSize); // ...set location
	}

	/**
	 * ...update plot settings to repaint
	 */
	@Override
	protected void loadPlotSettings() {
		if (this.plotSettings == null)
			return;
		// ...adjust style
		setBackground(this.plotSettings.ELEMENT_LABEL_BG_COLOR);
		setOpaque(!(this.plotSettings.ELEMENT_LABEL_COLOR == Color.WHITE));
		setFont(this.plotSettings.DEFAULT_FONT);
	}

	/**
	 * Reset Element Label location to default (after load new Element) unless
	 * the location was changed by user
	 * 
	 * @param x
	 * @param y
	 * @param elementSize
	 */
	public void resetLocation(int x, int y, int elementSize) {
		loadPlotSettings();
		if (!userDragged) {
			setLocation(x + elementSize / 2, y + elementSize / 2);
		}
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

	@Override
	protected void removeMyself() {
		this.plot.getElementsShown()[id] = false;
		this.plot.refresh();
	}

}
