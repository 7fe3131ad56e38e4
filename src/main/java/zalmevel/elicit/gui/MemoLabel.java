package zalmevel.elicit.gui;

import java.awt.Color;
import java.awt.event.MouseEvent;

import javax.swing.SwingConstants;

public class MemoLabel extends AbstractElicitLabel
{
    /**
     * Creates a new memo label.
     * 
     * @param pane
     *            the layered pane to contain the label
     * @param x
     *            the x coordinate of the position of the label in the pane
     * @param y
     *            the y coordinate of the position of the label in the pane
     */
    public MemoLabel(LayeredPane pane, int x, int y)
    {
        super(pane, x, y);
        setHorizontalAlignment(SwingConstants.CENTER);
        setHorizontalTextPosition(SwingConstants.CENTER);
        setVerticalTextPosition(SwingConstants.BOTTOM);
        setColor(Color.YELLOW);
        setOpaque(true);
        autoSetSize();
        setLocation(x, y);
    }

    public void mouseReleased(MouseEvent e)
    {
        super.mouseReleased(e);
        layeredPane.setComponentZOrder(this, 
                                       layeredPane.getComponentCount() - 1);
    }
}
