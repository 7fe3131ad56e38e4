/*
 * A draggable, resizable label drawn as a circle outline in its color over a transparent
 * background. mouseMoved checks whether the pointer is in the lower-right resize zone and sets the
 * cursor and userResizing flag. mouseDragged then reads that flag to either resize the label or
 * recenter it on the pointer inside the pane. On release the label is sent to the bottom of the
 * pane's z-order.
 */
package zalmevel.elicit.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.Arc2D;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;

/**
 * The label that can be dragged and resized in the layered pane. Appears as
 * a colored circle.
 * 
 */
public class CircleLabel extends AbstractElicitLabel
{
    private BasicStroke stroke;

    public CircleLabel(LayeredPane pane, int x, int y)
    {
        super(pane, x, y);
        setHorizontalAlignment(SwingConstants.CENTER);
        setHorizontalTextPosition(SwingConstants.CENTER);
        setVerticalTextPosition(SwingConstants.BOTTOM);
        setColor(Color.BLUE);
        setBorder(BorderFactory.createEmptyBorder());
        setOpaque(false);
        setSize(100, 100);
        setLocation(x, y);
        stroke = new BasicStroke(2.f);
    }

    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        Stroke saveStroke = g2.getStroke();
        Color saveColor = g2.getColor();
        g2.setStroke(stroke);
        g2.setColor(getColor());
        // The 1-pixel inset and the size minus 3 keep the 2-pixel stroke inside the bounds, e.g. a
        // 100x100 label gets a 97x97 circle at (1,1).
        g2.drawArc(1, 1, getWidth() - 3, getHeight() - 3, 0, 360);
        g2.setStroke(saveStroke);
        g2.setColor(saveColor);
    }

    @Override
    public Color getForeground()
    {
        return Color.BLACK;
    }

    public void setColor(Color c)
    {
        color = c;
        setBorder(BorderFactory.createEmptyBorder());
    }

    public void mouseMoved(MouseEvent e)
    {
        Point pt = e.getPoint();
        if (insideResizeAreaOfCircle(pt))
        {
            myCursor = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
            userResizing = true;
        }
        else
        {
            myCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
            userResizing = false;
        }
    }
        
    /**
      * Determines whether a point is inside the resize area of the
      * circle. This is the lower right 1/3  of the circle.
      *
      * @param pt the point to test
      *
      * @return true if it is  in the resize area, false otherwise
      */    
    private boolean insideResizeAreaOfCircle(Point pt)
    {
        double b = Math.min(getWidth(), getHeight());    
        Arc2D.Double arc = 
            new Arc2D.Double(1, 1, 
                             getWidth() - 3, getHeight() - 3, 
                             0, 360, Arc2D.CHORD);
        // The point must be inside the circle and also in the lower-right third of the bounds,
        // e.g. for 100x100 both x and y must be at least 66 (integer division of 200 by 3).
        boolean contains = arc.contains(pt) && pt.x >= 2 * getWidth() / 3
                           && pt.y >= 2 * getHeight() / 3;
       return contains;
    }
    
    public void mouseDragged(MouseEvent e)
    {
        if (!draggable)
        {
            return;
        }
        if (userResizing && resizable)
        {
            // Width follows the pointer plus a seventh of the current width, at least 24; e.g.
            // width 100 and pointer x 80 give 80 + 14 = 94. Height is at least the preferred
            // height.
            setSize(Math.max(24, e.getPoint().x + getWidth() / 7), 
                    Math.max(getPreferredSize().height, 
                    e.getPoint().y + getHeight() / 7));            
            layeredPane.repaint();
            return;
        }
        // Puts the label's center under the pointer: current location plus pointer offset minus
        // half the size.
        int locX = (int) getLocation().getX() + e.getX() - getWidth() / 2;
        int locY = (int) getLocation().getY() + e.getY() - getHeight() / 2;
        // The move is skipped unless the whole label stays inside the pane, but userDragged is
        // still set below.
        if (locX > -1 && locX < (layeredPane.getWidth() - getWidth()) 
            && (locY > -1) && locY < (layeredPane.getHeight() - getHeight()))
        {
            setLocation(locX, locY);
        }
        userDragged = true;
        layeredPane.repaint();
    }

    
    public void mouseReleased(MouseEvent e)
    {
        super.mouseReleased(e);
        // The last index is the bottom of Swing's z-order, so the circle is painted behind other
        // components.
        layeredPane.setComponentZOrder(this, layeredPane.getComponentCount() - 1);
    }
}
