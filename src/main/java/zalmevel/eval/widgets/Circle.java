package zalmevel.eval.widgets;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;

/**
 * This class draws simple circles as circle outlines into the provided graphics
 * context. The painted arc is durchmesser pixels high and wide.
 */
public class Circle extends Widget {

    /** Diameter of this circle. */ 
    private int durchmesser;

    /** 
     * Constructor sets position, diameter, and color.  
     * 
     * @param x x position.
     * @param y y position.
     * @param durchmesser diameter of the circle to paint.
     * @param c color to use when painting this circle.
     * @see zalmevel.eval.widgets.Widget
     */
    public Circle(int x, int y, int durchmesser, Color c) {
	super(x, y, c);
	this.durchmesser = durchmesser;
    }
    
    @Override
	public void draw(Graphics2D g2) {
	g2.setColor(color);
	g2.setStroke(new BasicStroke(1.0f));
	g2.drawArc(x, y, durchmesser, durchmesser, 0, 360);
	Point c = getCenter();
	g2.fillArc(c.x - 1, c.y - 1, 2, 2, 0, 360);	
	g2.setStroke(STANDARD_STROKE);
    }
    
    /** 
     * Returns the diameter of this circle.
     * 
     * @return diameter of the circle painted by this class.
     */
    public int getDurchmesser() {
	return durchmesser;
    }
    
    /** Returns the x pane position. */
    public  int getX(){
    	return x;
    }
    
    /** Returns the y pane position. */
    public  int getY(){
    	return y;
    }
    
    /**
	 * Returns the center of this circle.
	 */
    public Point getCenter() {
	return new Point(x + durchmesser / 2, y + durchmesser / 2);	
    }

    /**
     * Determines whether point p is contained in this circle.
     */
    public boolean contains(Point p) {
	Point c = getCenter();
	double distance = p.distance(c);
	return distance <= (durchmesser / 2);
    }
    
    /** Increase Scale of circle */
	public void increaseScale(){
		this.durchmesser = Math.max(this.durchmesser + 1, (int)Math.round(this.durchmesser * 1.1));
		this.x = (int)Math.round((double)(this.x - 150) * 1.1) + 150;
		this.y = (int)Math.round((double)(this.y - 40) * 1.1) + 40;
	}
	
	/** Decrease Scale of circle */
	public void decreaseScale(){
		this.durchmesser *= 0.9;
		System.out.println(this.y);
		this.x = (int)Math.round((double)(this.x - 150) * 0.9) + 150;
		this.y = (int)Math.round((double)(this.y - 40) * 0.9) + 40;
		System.out.println(this.y);
	}
}
