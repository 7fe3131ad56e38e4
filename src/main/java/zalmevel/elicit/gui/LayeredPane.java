package zalmevel.elicit.gui;

import zalmevel.core.grid.Construct;
import zalmevel.core.grid.Element;
import zalmevel.core.grid.Grid;
import zalmevel.elicit.ElicitMainFrame;
import zalmevel.elicit.views.IElicitView;
import zalmevel.profiles.Profile;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

/**
 * The panel on which the triad elements and constructs are positioned.
 * 
 */
public class LayeredPane extends JLayeredPane implements IElicitView, 
                                                         Serializable
{
    private List<ArrowLabel> arrows = new ArrayList<ArrowLabel>();
    protected IElicitView parent;
    private boolean showMemos = true;    

    /** Creates a layered pane that acts as its own parent view. */
    public LayeredPane()
    {
        parent = this;
    }
    
    /**
     * Instantiates a new layered pane.
     * 
     * @param view the IElicitView that contains the layered pane
     */
    public LayeredPane(IElicitView view)
    {
        parent = view;
        initUI();
    }

    public void add(Construct c, Point point)
    {
    }

    public void add(Element e, Point point)
    {
    }

    /**
     * Adds the memo ArrowLabel to the list of arrows to be drawn and causes the layered pane to be repainted
     *
     * @param a the ArrowLabel representing the memo ArrowLabel's position and where the arrow is drawn to.
     */
    public void addArrow(ArrowLabel a)
    {
        arrows.add(a);
        repaint();
    }
    
    public void cleanUp()
    {
    }

    /**
      * Draws an arrow from the coordinates at (vonX, vonY) to (bisX, bisY) 
      * using the two-dimensional graphics object g2.
      *
      * @param vonX the x coordinate of the start of the arrow
      * @param vonY the y coordinate of the start of the arrow
      * @param bisX the x coordinate of the head of the arrow
      * @param bisY the y coordinate of the head of the arrow
      * @param g2 the graphics object to draw to
      */ 
    private void drawArrow(int vonX, int vonY, int bisX, int bisY, Graphics2D g2)
    {
        g2.drawLine(vonX, vonY, bisX, bisY);
        double l = 10.0;
        double a = (Math.PI / 4) - Math.atan2(bisY - vonY, bisX - vonX);
        double c = Math.cos(a) * l;
        double s = Math.sin(a) * l;
        g2.drawLine(bisX, bisY, (int) (bisX - s), (int) (bisY - c));
        g2.drawLine(bisX, bisY, (int) (bisX - c), (int) (bisY + s));
    }

    public int getCenterY()
    {
        return 0;
    }

    public Grid getGrid()
    {
        return null;
    }

    public JButton getNextButton()
    {
        return null;
    }

    public int getNextX()
    {
        return 0;
    }

    public JPanel getPanel()
    {
        return null;
    }

    public ElicitMainFrame getParentFrame()
    {
        return null;
    }

    public IElicitView getParentView()
    {
        return parent;
    }

    public Profile getProfile()
    {
        return null;
    }

    /** Initializes the layered pane */
    private void initUI()
    {
        setOpaque(true);
        setBackground(Color.WHITE);
    }
    
    public boolean isElementListVisible()
    {
        return false;
    }

    public boolean isWidgetPopupAllowed()
    {
        return true;
    }

    /**
      * Provides the drawing code to draw the arrows in the list of
      * memos arrows. This is called automatically from repaint and
      * should not be called directly. 
      *
      * @param g the Graphics object for this panel
      */ 
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        Stroke saveStroke = g2.getStroke();
        Color saveColor = g2.getColor();
        if (showMemos)
        {
	        for (ArrowLabel arrow : arrows)
	        {
	            g2.setStroke(arrow.getStroke());
	            g2.setColor(arrow.getColor());        
	            drawArrow(arrow.getX() + arrow.getWidth() / 2, 
	                      arrow.getY() + arrow.getHeight() / 2,
	                      arrow.getHandle().getX() + 
	                      arrow.getHandle().getWidth() / 2,
	                      arrow.getHandle().getY() + 
	                      arrow.getHandle().getHeight() / 2, g2);
	        }
        }
        g2.setStroke(saveStroke);
        g2.setColor(saveColor);    
    }

    public void removeArrow(ArrowLabel a)
    {
        arrows.remove(a);
        repaint();
    }
    
    public void removeConstructLabel(ConstructLabel label)
    {
        removeWidget(label);
    }
    
    public void removeContent(Construct c)
    {
    }

    public void removeContent(Element e)
    {
    }

    public void removeElementLabel(ElementLabel label)
    {
        parent.removeContent(label.toElement());
    }
    
    public void removeWidget(AbstractElicitLabel label)
    {
        remove(label);
    }
    
    public void saveAsPNG()
    {
    }

    public void showCustomHelp()
    {
    }
    
    /** Toggles whether the memos are visible or not.
      *
      * @param showMemos true if the memos should be displayed, false otherwise.
      */ 
    public void showMemos(boolean showMemos)
    {
        this.showMemos = showMemos;
        repaint();
    }
    
    public void updateView()
    {
        if (parent != this)
        {
            parent.updateView();
        }
        else
        {
            repaint();
        }
    }    
}
