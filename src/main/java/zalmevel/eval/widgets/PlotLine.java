package zalmevel.eval.widgets;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A line segment determined by two points. 
 */
public class PlotLine extends Widget {

    /** coordinates of second point */
    private int x2;
    private int y2;

    /** Line width. */
    private float  linewidth;

    /** 
     * Constructor sets its color, width and the start/end points. 
     *
     * @param x1 x of first point.
     * @param y1 y of first point.
     * @param x2 x of second point.
     * @param y2 y of second point.
     * @param c color in which to draw this line.
     * @param width width of this line.
     * @see zalmevel.eval.widgets.Widget
     */
    public PlotLine(int x1, int y1, int x2, int y2, Color c, float width) {
	super(x1, y1, c);
	this.x2 = x2;
	this.y2 = y2;
	this.linewidth = width;
    }

    /** 
     * Constructor sets its color and the start/end points. 
     *
     * @param x1 x of first point.
     * @param y1 y of first point.
     * @param x2 x of second point.
     * @param y2 y of second point.
     * @param c color in which to draw this line.
     * @see zalmevel.eval.widgets.Widget
     */
    public PlotLine(int x1, int y1, int x2, int y2, Color c) {
 	super(x1, y1, c);
 	this.x2 = x2;
 	this.y2 = y2;
 	this.linewidth = 1.5f;
     }
    
    @Override 
	public void draw(Graphics2D g2) {
        g2.setColor(color);
        g2.setStroke(new BasicStroke(linewidth));
        g2.drawLine(x, y, x2, y2);
        g2.setStroke(STANDARD_STROKE);
    }

	
}
