package zalmevel.eval.widgets;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Draws a simple unrotated string at (x,y).
 */
public class SimpleString extends Widget {

    /** The text to draw */
    protected String text;
    
    /** 
     * Constructor sets the essential properties of this simple label.
     *
     * @param text the text to print
     * @param x x start position.
     * @param y y start position.
     * @param c color of the text to be painted.
     * @see zalmevel.eval.widgets.Widget
     */
    public SimpleString(String text, int x, int y, Color c) {
	super(x, y, c);
	this.text = text;
    }
    
    @Override
	public void draw(Graphics2D g2) {
    	g2.setColor(color);
    	g2.drawString(text, x, y);
    }    
}
