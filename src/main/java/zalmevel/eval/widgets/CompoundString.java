package zalmevel.eval.widgets;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * This class can draw text against a colored rectangle as a background. The geometrical figure is 8 pixels for each
 * letter wide and 20 pixels high. A label for colored contexts.
 */
public class CompoundString extends SimpleString {

    /** Color of the background rectangle of this text */
    private Color bgcolor;
    
    /**
     * Constructor sets the text, position and the foreground and background color.
     *
     * @param text the text to print.
     * @param x x text position.
     * @param y y text position.
     * @param fgcolor color of the text to be painted.
     * @param bgcolor color of the background rectangle.
     * @see zalmevel.eval.widgets.Widget
     */
    public CompoundString(String text, int x, int y, Color fgcolor, Color bgcolor) {
	super(text, x, y, fgcolor);
	this.bgcolor = bgcolor;
    }
    
    @Override
	public void draw(Graphics2D g2) {
    	g2.setColor(bgcolor);
    	g2.fill(new Rectangle(x - 5, y - 15, text.length() * 8, 20));
    	g2.setColor(color);
    	g2.drawString(text, x, y);
    }
}
