package zalmevel.eval.widgets;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Superclass for all classes providing graphical elements such as labels, lines, circles and diamonds.
 */
public abstract class Widget {
	
	/** The default stroke width. */
	public static final BasicStroke STANDARD_STROKE = new BasicStroke(1.6f);
	
	/** x position of upper left corner */
	protected int x;

	/** y position of upper left corner */
	protected int y;
	
	/** color of this widget */
	protected Color color;
	
	/**
	 * Constructor creates a new Widget using parameters. You can create a Widget using
	 * this constructor in a derived class.
	 * @param x x position of upper left corner.
	 * @param y y position of upper left corner.
	 * @param c Color in which to draw this Widget.
	 * 
	 * @see zalmevel.eval.widgets.Circle
	 * @see zalmevel.eval.widgets.CompoundString
	 * @see zalmevel.eval.widgets.PlotLine
	 */
	public Widget(int x, int y, Color c){
		this.x = x;
		this.y = y;
		this.color = c;
	}
	
	/** 
	 * This method paints a Widget. It must be defined in every derived class 
	 * for that class. 
	 */
	public abstract void draw(Graphics2D g2);
}
