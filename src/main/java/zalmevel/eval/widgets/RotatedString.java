package zalmevel.eval.widgets;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * This class can draw rotated labels.
 */
public class RotatedString extends SimpleString {

    private int rotation;
    private int width;
    private int height;

    /**
     * This constructor requires all parameters for construction.
     *
     * @param text the text to display in this label.
     * @param x x position of the label in the rotated coordinate system.
     * @param y y position of the label in the rotated coordinate system.
     * @param c color in  which to draw this text.
     * @param rotation rotation of the text measured in degrees.
     * @param width horizontal offset subtracted after rotating.
     * @param height vertical offset added after rotating.
     * @see zalmevel.eval.widgets.Widget
     */
    public RotatedString(String text, int x, int y, Color c, int rotation, int width, int height) {
	super(text, x, y, c);
	this.rotation = rotation;
	this.width = width;
	this.height = height;
    }
    
    @Override
	public void draw(Graphics2D g2) {
        g2.setColor(color);
        double rot = Math.toRadians(rotation);
        Font saveFont = g2.getFont();
        g2.setFont(new Font("Dialog", Font.PLAIN, 10));
        
        // saves the currently using AffineTransform
        AffineTransform saveAT = g2.getTransform();
        
        // rotates and moves the coordinate system
        g2.rotate(rot);
        g2.translate(-width, height);
        
        // paint the text in the new coordinate system
        g2.drawString(text, x, y);
        // write back the old AffineTransform
        g2.setTransform(saveAT);
        g2.setFont(saveFont);
    }
}
