package zalmevel.elicit.gui;

import zalmevel.elicit.views.RiverView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The workbench of the river chart: a blue time line runs from the start
 * handle through the bend handles and the elements placed on it to the end
 * handle, from left to right.
 */
public class SnakeLayeredPane extends LayeredPane
{
    private static final Color RIVER_COLOR = new Color(70, 130, 230);
    private static final Stroke RIVER_STROKE = new BasicStroke(8f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

    public ElementLabel start;
    public ElementLabel end;

    private final RiverView view;

    public SnakeLayeredPane(RiverView view)
    {
        super(view);
        this.view = view;
        start = ElementLabel.buildHandle(this, 10, 10);
        end = ElementLabel.buildHandle(this, 10, 10);
        add(start);
        add(end);
    }

    /**
     * Draws the river below the labels, through the handles and the
     * elements the user has placed.
     */
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        List<ElementLabel> points = new ArrayList<ElementLabel>();
        points.add(start);
        points.add(end);
        for (ElementLabel l : view.getElementLabels())
        {
            if (l.isHandle() || l.hasUserDragged())
            {
                points.add(l);
            }
        }
        Collections.sort(points, view.new ComponentHorizontalComparator());

        Graphics2D g2 = (Graphics2D) g;
        Stroke saveStroke = g2.getStroke();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setStroke(RIVER_STROKE);
        g2.setColor(RIVER_COLOR);
        for (int i = 1; i < points.size(); i++)
        {
            ElementLabel a = points.get(i - 1);
            ElementLabel b = points.get(i);
            g2.drawLine(a.getX() + a.getWidth() / 2, a.getY() + a.getHeight() / 2,
                        b.getX() + b.getWidth() / 2, b.getY() + b.getHeight() / 2);
        }
        g2.setStroke(saveStroke);
    }
}
