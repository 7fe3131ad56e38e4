package zalmevel.eval.widgets;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Class for drawing filled dots centered at (x,y).
 * <p>The dot is <tt>size</tt> pixels in diameter.
 */
public class PlotPoint extends Widget {

    /** Diameter of the dot. */
    private int size;

    /**
     * Constructor specifies position, color and the diameter of the dot.
     *
     * @param x x center of the dot.
     * @param y y center of the dot.
     * @param c drawing color of this dot.
     * @param size the diameter of this dot.
     * @see zalmevel.eval.widgets.Widget
     */
    public PlotPoint(int x, int y, Color c, int size) {
	super(x, y, c);
	this.size = size;
    }

	@Override
	public void draw(Graphics2D g2) {
	 g2.setColor(this.color);
	 g2.fillOval(this.x - size / 2, this.y - size / 2, size, size);
	}
}
