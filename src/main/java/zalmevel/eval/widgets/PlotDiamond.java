package zalmevel.eval.widgets;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;

/**
 * Class for drawing filled diamonds centered at (x,y).
 * <p>The diamond is <tt>diameter</tt> pixels high and wide.
 */
public class PlotDiamond extends Widget{

    /** Diameter of the diamond.  */
    private int diameter;
   
    /** 
     * 
     * Constructor specifies position, color and the diameter of the diamond.
     *
     * @param p x,y center of the diamond.
     * @param c drawing color of this diamond.
     * @param diameter the height and width of this diamond.
     * @see zalmevel.eval.widgets.Widget
     */
    public PlotDiamond(Point p, Color c, int diameter) {
	super(p.x, p.y, c);
	this.diameter = diameter;
    }
    
	@Override
	public void draw(Graphics2D g2) {		 
	 g2.setColor(this.color);
	 int[] xp = new int[4];
	 int[] yp = new int[4];
	 xp[0] = this.x + diameter / 2;
	 xp[1] = this.x;
	 xp[2] = this.x - diameter / 2;
	 xp[3] = this.x;
	 yp[0] = this.y;
	 yp[1] = this.y - diameter / 2;
	 yp[2] = this.y;
	 yp[3] = this.y + diameter / 2;
	 g2.fillPolygon(xp, yp, 4);
	}
}
