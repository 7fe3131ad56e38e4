package zalmevel.elicit.gui;

import zalmevel.core.grid.Element;
import zalmevel.core.gui.tools.Colors;
import zalmevel.core.preferences.UserPreferences;
import zalmevel.elicit.views.TriadInputView;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.SwingConstants;

/**
 * A label representing an Element in the widget editor.
 * 
 */
public class ElementLabel extends AbstractElicitLabel
{
    /**
     * Creates a small black handle ElementLabel so the user can drag positioned
     * objects around on the layered pane.
     * 
     * @param pane
     *            the pane
     * @param width
     *            the width of the handle
     * @param height
     *            the height of the handle
     * @return the handle
     */
    public static ElementLabel buildHandle(LayeredPane pane, int width, int height)
    {
        ElementLabel h = new ElementLabel(pane, 0, 0);
        Dimension dim = new Dimension(width, height);
        h.setSize(dim);
        h.setMaximumSize(dim);
        h.setMinimumSize(dim);
        h.setDraggable(true);
        h.setHandle(true);
        h.setOpaque(true);
        h.setColor(Color.BLACK);
        h.setResizable(false);
        h.remImageAction.setEnabled(false);
        h.selImageAction.setEnabled(false);
        h.editTextAction.setEnabled(false);
        h.colorAction.setEnabled(false);
        h.showImageAction.setEnabled(false);
        h.hideImageAction.setEnabled(false);
        h.removeAction.setEnabled(width != 10 || height != 10);
        return h;
    }
    
    public static final int ELEMENT_HEIGHT = 10 + UserPreferences.instance().getFontSize();
    public static final int ELEMENT_WIDTH = UserPreferences.instance().getFontSize() * 10;
    
    private int xOffset = 0;
    private int yOffset = 0;
    private JLabel cons1;
    private JLabel cons2;
    private Element element;
    private boolean handle;
    private JLayeredPane layeredPane;
    private int rating = 0;
    private TriadInputView triadView;
    private Point lastPoint;
    private int dockPosition = 2;
    private Point point;



    /**
     * Instantiates a new element label.
     * 
     * @param e
     *            the Element object to represent
     * @param pane
     *            the layered pane to hold the label
     * @param x
     *            the x coordinate of the label's position on the layered pane
     * @param y
     *            the y coordinate of the label's position on the layered pane
     */
    public ElementLabel(Element e, LayeredPane pane, int x, int y)
    {
        this(pane, x, y);
        element = e;
        setValues(e);
        setLocation(x, y);
    }

    /**
     * Instantiates a new element label.
     * 
     * @param pane
     *            the layered pane to hold the label
     * @param x
     *            the x coordinate of the label's position on the layered pane
     * @param y
     *            the y coordinate of the label's position on the layered pane
     */
    public ElementLabel(LayeredPane pane, int x, int y)
    {
        super(pane, x, y);
        layeredPane = pane;
        setSize(ELEMENT_WIDTH, ELEMENT_HEIGHT);
        setMinimumSize(new Dimension(ELEMENT_WIDTH, ELEMENT_HEIGHT));
        setOpaque(true);
        setColor(Colors.ELEMENT_BACKGROUND);
        setHorizontalAlignment(SwingConstants.CENTER);
        setHorizontalTextPosition(SwingConstants.CENTER);
        setVerticalTextPosition(SwingConstants.BOTTOM);
        colorAction.setEnabled(false);
    }

    /**
     * Instantiates a new element label.
     * 
     * @param pane
     *            the layered pane to contain the label
     * @param view
     *            the triad view that is told when the label is pressed
     * 
     */
    public ElementLabel(LayeredPane pane, TriadInputView view)
    {
        this(pane, 0, 0);
        triadView = view;
    }

    /*
     * Automatically sets the size of the label
     */
    public void autoSetSize()
    {
        super.autoSetSize();
    }

    public int getRating()
    {
        return rating;
    }

    public boolean isHandle()
    {
        return handle;
    }

    public void mouseDragged(MouseEvent e)
    {
        super.mouseDragged(e);
        layeredPane.repaint();
        if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0
            && lastPoint != null)
        {
            xOffset = lastPoint.x - getLocation().x;
            yOffset = lastPoint.y - getLocation().y;
        }
        else
        {
            lastPoint = getLocation();
        }
        if (cons1 != null && cons2 != null)
        {
            setConstructLocation(cons1, cons2);
        }
    }

    public void mouseMoved(MouseEvent e)
    {
        if (isHandle() || ! isDraggable())
        {
            userResizing = false;
            return;
        }
        Point pt = e.getPoint();
        if (pt.x > getWidth() - 5 && pt.y > getHeight() - 5)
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

    public void mousePressed(MouseEvent e)
    {
        if (triadView != null)
        {
            triadView.select(this);
        }
    }

    protected void removeMe()
    {
        super.removeMe();
        if (cons1 != null)
        {
            layeredPane.remove(cons1);
        }
        if (cons2 != null)
        {
            layeredPane.remove(cons2);
        }
        layeredPane.repaint();
    }

    /**
     * Resets the border.
     */
    public void resetBorder()
    {
        setBorder(BorderFactory.createLineBorder(getColor(), 2));
    }

    /**
     * Keeps track of both construct labels associated with the element, so
     * the labels move when the ElementLabel moves.
     * 
     * @param consEmer
     *            the cons emer
     * @param consOpp
     *            the cons opp
     */
    public void setConstructLabels(JLabel consEmer, JLabel consOpp)
    {
        cons1 = consEmer;
        cons2 = consOpp;
    }

    /**
     * Places the construct labels side by side below the element label.
     * 
     * @param consA
     *            the cons a
     * @param consB
     *            the cons b
     */
    public void setConstructLocation(JLabel consA, JLabel consB)
    {
        consA.setLocation(getX(), getY() + getHeight() + 4);
        consB.setLocation(consA.getX() + consA.getWidth() + 10, getY() + getHeight() + 4);
    }

    public void setHandle(boolean b)
    {
        handle = b;
    }

    public void setLayeredPane(JLayeredPane pane)
    {
        layeredPane = pane;
    }

    public void setRating(int rating)
    {
        this.rating = rating;
    }

    public void setValues(Element e)
    {
        element = e;
        if (e.getImage() != null)
        {
            setShowImage(true);
            setIcon(new ImageIcon(e.getImage()));
        }
        else
        {
            setShowImage(false);
            setIcon(null);
        }
        setText(e.getValue());
    }

    public Element toElement()
    {
        if (element != null)
        {
            return element;
        }
        Element e = new Element(0, getText(), null, getIcon() != null ? 
            ((ImageIcon) getIcon()).getImage() : null);
        return e;
    }

    @Override
    public void setText(String text)
    {
        super.setText(text);
        element = toElement();
        element.setValue(text);
    }

    public void setIcon(Icon i)
    {
        super.setIcon(i);
        element = toElement();
        if (i != null)
        {
            element.setImage(((ImageIcon) i).getImage());
        }
        else
        {
            element.setImage(null);
        }
    }

    public int getXOffset()
    {
        return xOffset;
    }

    /**
     * Sets the x offset at which the element should be placed.
     * 
     * @param offset
     *            the x offset, in pixels
     */
    public void setXOffset(int offset)
    {
        xOffset = offset;
    }

    public int getYOffset()
    {
        return yOffset;
    }

    /**
     * Sets the y offset at which the element should be placed.
     * 
     * @param offset the y offset, in pixels
     */
    public void setYOffset(int offset)
    {
        yOffset = offset;
    }

    /**
     * Gets the position on a panel if it has been "docked".
     * 
     * @return the dock position
     */
    public int getDockPosition()
    {
        return dockPosition;
    }

    /**
     * Sets the position of a label on a panel.
     * 
     * @param dockPosition
     *            the new dock position
     */
    public void setDockPosition(int dockPosition)
    {
        this.dockPosition = dockPosition;
    }
    
    /**
     * Gets the point.
     * 
     * @return the point
     */
    public Point getPoint()
    {
        return point;
    }

    /**
     * Sets the point.
     * 
     * @param point the new point
     */
    public void setPoint(Point point)
    {
        this.point = point;
    }
}
