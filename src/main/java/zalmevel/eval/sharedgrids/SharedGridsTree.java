/*
 * Draws a dendrogram of how similar a set of shared grids are, above a table whose columns are
 * those grids. The constructor strips the given grid down to its elements and computes a
 * similarity matrix from the Slater correlations of each element's shared grid. It then lays out
 * the header and table at fixed pixel positions, and plot builds a list of drawing widgets that
 * paintComponent replays. The tree is built greedily: neighbouring elements are joined in order of
 * falling similarity. A ClusterList records which elements are already linked, so each join
 * branches from a cluster's current top node. Clicking a column header brings the matching grid's
 * window forward.
 */
package zalmevel.eval.sharedgrids;

import Jama.Matrix;

import zalmevel.core.grid.Element;
import zalmevel.core.grid.Grid;
import zalmevel.eval.GridTableUI;
import zalmevel.eval.cluster.Cluster;
import zalmevel.eval.cluster.ClusterList;
import zalmevel.eval.widgets.PlotLine;
import zalmevel.eval.widgets.PlotPoint;
import zalmevel.eval.widgets.SimpleString;
import zalmevel.eval.widgets.Widget;
import zalmevel.tools.Toolkit;
import zalmevel.tools.i18n.Messages;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;

public class SharedGridsTree extends JPanel {
    /**
     * Rebuilt on every plotGridTree; tells connect which cluster holds an element index and where
     * that cluster's top node lies.
     */
    private ClusterList clusters;

    private Grid grid;

    private GridTableUI table;

    /**
     * Widgets drawn in insertion order by paintAllStuff. It stays null when the constructor
     * returns early, which makes painting a no-op.
     */
    private LinkedList<Widget> plotList;

    /**
     * Row and column i refer to element i of the tree grid; getPairList reads its entries as match
     * percentages.
     */
    private Matrix slaterSimilarity;

    private RenderingHints renderHints = new RenderingHints(
            RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    /**
     * Pixel anchors fixed in initUI: constructBaseX lies right of the table, elementBaseX is the
     * scale axis, and elementBaseY is the baseline where element branches start.
     */
    private int constructBaseX, elementBaseX, elementBaseY;

    /**
     * Height in pixels of the 0–100 scale, so one percent is 1.6 pixels.
     */
    private final static int SCALE_LENGTH = 160;

    /**
     * True draws right-angled branches; false draws straight diagonal branches plus a dot on every
     * leaf and node.
     */
    private boolean classicDendogram = true;
    private JTableHeader head;

    private List grids;
    private SelectionTable selTable;

    public SharedGridsTree(Grid grid, List gridList, SelectionTable selTable) {
        // With a null grid every field stays unset: table remains null, so getPreferredSize falls
        // back to the default and nothing is plotted.
        if (grid == null)
            return;

        this.selTable = selTable;

        this.grids = gridList;
        // This changes the caller's grid: all constructs go and both rating bounds become "". The
        // table then shows only element columns, and getElementXValue finds the left rating column
        // under the empty identifier.
        while (grid.getConstructCount() > 0)
            grid.removeConstruct(0);
        grid.setMinRating("");
        grid.setMaxRating("");
        this.grid = grid;
        this.table = new GridTableUI(grid);
        // Must run before plot, because plotGridTree reads this matrix.
        this.slaterSimilarity = calculateSlaterSimilarities();
        Toolkit.printMatrix(slaterSimilarity);
        initUI();
        plot();
    }

    private Matrix calculateSlaterSimilarities() {

        // Element order fixes matrix order, so row i belongs to the shared grid behind element i,
        // the same index used for column positions.
        List<SharedGrid> newlist = new ArrayList<SharedGrid>();
        for (Element e : grid.getElements()) {
            newlist.add(e.getSharedGrid());
        }
        return SlaterCorrelations.distancesToSimilarites(SlaterCorrelations
                .slaterToDistances(new Matrix(SlaterCorrelations
                        .slaterCorrelations(newlist))));
    }

    public Dimension getPreferredSize() {
        if (table != null) {
            int pWidth = table.getPreferredSize().width;
            // The extra SCALE_LENGTH + 20 = 180 pixels is the strip above the header where the
            // tree is drawn.
            int pHeight = table.getPreferredSize().height
                    + table.getTableHeader().getHeight() + SCALE_LENGTH + 20;
            return new Dimension(pWidth, pHeight);
        }
        return super.getPreferredSize();
    }

    /**
     * @return
     */
    public GridTableUI getTable() {
        return table;
    }

    public void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        Graphics2D g2 = (Graphics2D) graphics;

        g2.setRenderingHints(renderHints);
        g2.setStroke(Widget.STANDARD_STROKE);
        paintAllStuff(g2);
    }

    private int getConstructXValue(int percentage) {
        // Inside 0..100 the x runs right to left: 0 maps to constructBaseX + 160 and 100 to
        // constructBaseX + 60. Anything else lands 20 pixels past the scale, for example -5 maps
        // to constructBaseX + 180.
        if (percentage >= 0 && percentage <= 100)
            return constructBaseX + SCALE_LENGTH - percentage;
        return constructBaseX + SCALE_LENGTH + 20;
    }

    private int getConstructYValue(int constructIndex) {
        int colHeight = table.getRowHeight();
        int start = 180;
        int headHeight = table.getTableHeader().getHeight();
        // Gives the vertical centre of a construct row below the 180-pixel strip and the header.
        // With row height 20 and header height 100, index 0 gives 180 + 100 + 20 - 10 = 290.
        return start + headHeight + colHeight * (constructIndex + 1)
                - (colHeight / 2);
    }

    private int getElementXValue(int elementIndex) {
        if (table.getColumnCount() < 2)
            return 0;
        int tableWidth = table.getWidth();
        // Lays the table out first so that the widths read below match its current size.
        table.doLayout();
        int leftColWidth = table.getColumn(grid.getMinRating()).getWidth();
        int leftColPrefWidth = table.getColumn(grid.getMinRating())
                .getPreferredWidth();
        int leftWidth = Math.max(leftColWidth, leftColPrefWidth);
        // Assumes the left and right rating columns are equal in width and splits the rest evenly.
        // With width 500, leftWidth 100 and 3 elements, colWidth is 100 and index 1 gives 100 +
        // 200 - 50 = 250.
        double colWidth = (double) (tableWidth - 2 * leftWidth)
                / grid.getElementCount();
        if (elementIndex >= 0 && elementIndex < grid.getElementCount()) {
            double exactResult = leftWidth + (elementIndex + 1) * colWidth
                    - colWidth / 2;
            return (int) exactResult;
        }
        // An out-of-range index returns the left edge of the element area.
        return leftWidth;
    }

    private int getElementYValue(int percentage) {
        int val = 10;

        // 0% is the top at y 10 and 100% is the baseline at 170; 50 gives 90, and values outside
        // 0..100 stay at 10.
        if (percentage >= 0 && percentage <= 100)
            val = val + (percentage * SCALE_LENGTH) / 100;
        return val;
    }

    /**
     * @param pairs list of {@link Pair} objects
     * @return returns a {@link Pair} with the highes match property
     */
    private Pair getMaximumPair(List pairs) {
        Iterator iter = pairs.iterator();
        Pair max = null;
        while (iter.hasNext()) {
            Pair p = (Pair) iter.next();
            if (max == null) {
                max = p;
                continue;
            }

            // The strict comparison keeps the earliest pair on ties; an empty list returns null.
            if (p.getMatch() > max.getMatch())
                max = p;
        }
        return max;
    }

    /**
     * @param m similarity matrix
     * @return returns a list of {@link Pair} objects
     */
    private List getPairList(Matrix m) {
        List<Pair> pairs = new ArrayList<Pair>();

        // Only neighbours (i, i+1) become pairs, so n elements give n-1 pairs. The cast truncates
        // similarities, for example 84.9 becomes 84.
        for (int i = 0; i < m.getRowDimension() - 1; i++) {
            int j = i + 1;
            pairs.add(new Pair(i, j, (int) m.get(i, j)));

        }

        return pairs;
    }

    /**
     * The method draws the tree above the table
     */
    private void plotGridTree() {
        clusters = new ClusterList();
        for (int i = 0; i < grid.getElementCount(); i++) {
            if (!classicDendogram) {
                plotList.add(new PlotPoint(getElementXValue(i), 
                                           elementBaseY, Color.BLACK, 3));
            }
        }

        Matrix m = slaterSimilarity;

        List pairs = getPairList(m);

        // Each pass joins the best remaining pair and removes it, so the loop ends after n-1
        // passes. Stronger matches are joined first and sit nearer the baseline.
        while (getMaximumPair(pairs) != null) {
            Pair p = getMaximumPair(pairs);
            
            connect(p.getLeft(), p.getRight(), p.getMatch(), -1);
            
            pairs.remove(p);
        }
    }

    private void plotScales() {
        for (int i = 0; i <= 100; i += 10) {
            // Puts eleven ticks every 10%. Each label sits 30 pixels left of the axis and 4 pixels
            // lower, so it lines up with its 5-pixel tick.
            plotList.add(new SimpleString(String.valueOf(i), elementBaseX - 30,
                    getElementYValue(i) + 4, Color.black));
            plotList.add(new PlotLine(elementBaseX, getElementYValue(i),
                    elementBaseX - 5, getElementYValue(i), Color.BLACK));
        }

        // The vertical axis runs from the baseline (170) up to 10.
        plotList.add(new PlotLine(elementBaseX, elementBaseY, elementBaseX,
                elementBaseY - SCALE_LENGTH, Color.BLACK));

        plotList.add(new SimpleString(Messages.getString("Matching"), 2,
                                      getElementYValue(0), Color.black));

    }

    public void plot() {
        // The header and table are re-added after removeAll; under the null layout they keep the
        // bounds set in initUI. plot itself does not repaint.
        removeAll();
        add(head);
        add(table);
        plotList = new LinkedList<Widget>();
        plotScales();
        plotGridTree();
    }

    /**
     * Mode -1 joins element columns above the table; any other mode joins construct rows to the
     * right of it. Only -1 is passed here.
     */
    private void connect(int e1, int e2, int percentage, int mode) {

        if (e1 == e2)
            return;
        // Ordering the indices makes edge1 the left or upper end of the new node.
        if (e1 > e2) {
            int tmp = e2;
            e2 = e1;
            e1 = tmp;
        }

        Point edge1, edge2;
        FPoint node = new FPoint(e1, e2, percentage, mode);
        // When both ends are already clustered, their two clusters merge and branches run from
        // each cluster's top node. If both ends are in the same cluster, the method returns before
        // anything is drawn.
        if (clusters.contains(e1) && clusters.contains(e2)) {
            Cluster c1 = clusters.getCluster(e1);
            Cluster c2 = clusters.getCluster(e2);
            if (c1 == c2)
                return;

            Cluster c = new Cluster(c1, c2, node);
            clusters.remove(c1);
            clusters.remove(c2);
            clusters.add(c);

            edge1 = c1.getConnectedNode();
            edge2 = c2.getConnectedNode();
        } else if (clusters.contains(e1)) {
            Cluster c = clusters.getCluster(e1);
            edge1 = c.getConnectedNode();
            if (mode == -1)
                edge2 = new Point(getElementXValue(e2), elementBaseY);
            else
                edge2 = new Point(constructBaseX, getConstructYValue(e2));

            c.addIndex(e2);
            c.setConnectedNode(node);
        } else if (clusters.contains(e2)) {

            Cluster c = clusters.getCluster(e2);
            if (mode == -1)
                edge1 = new Point(getElementXValue(e1), elementBaseY);
            else
                edge1 = new Point(constructBaseX, getConstructYValue(e1));
            edge2 = c.getConnectedNode();
            c.addIndex(e1);
            c.setConnectedNode(node);
        } else {

            // When neither end is clustered, both ends are leaves and they start a new cluster.
            if (mode == -1) {
                edge1 = new Point(getElementXValue(e1), elementBaseY);
                edge2 = new Point(getElementXValue(e2), elementBaseY);
            } else {
                edge1 = new Point(constructBaseX, getConstructYValue(e1));
                edge2 = new Point(constructBaseX, getConstructYValue(e2));
            }
            Cluster c1 = new Cluster(e1);
            Cluster c2 = new Cluster(e2);

            clusters.add(new Cluster(c1, c2, node));
        }
        // A negative match is drawn in red.
        Color c = (percentage < 0) ? Color.RED : Color.BLACK;
        if (!classicDendogram) {
            plotList.add(new PlotPoint(node.x, node.y, c, 3));
        }

        if (classicDendogram) {

            // The lines are axis-aligned, so antialiasing is switched off. The hint from the last
            // connect call applies to the whole painting.
            renderHints.put(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_OFF);
            if (mode == -1) {
                // Each side goes horizontally at node height to the end's x, then vertically down
                // to the end.
                plotList.add(new PlotLine(node.x, node.y, edge1.x, node.y, c));
                plotList.add(new PlotLine(edge1.x, node.y, edge1.x, edge1.y, c));

                plotList.add(new PlotLine(node.x, node.y, edge2.x, node.y, c));
                plotList.add(new PlotLine(edge2.x, node.y, edge2.x, edge2.y, c));
            } else {
                plotList.add(new PlotLine(node.x, node.y, node.x, edge1.y, c));
                plotList.add(new PlotLine(node.x, edge1.y, edge1.x, edge1.y, c));

                plotList.add(new PlotLine(node.x, node.y, node.x, edge2.y, c));
                plotList.add(new PlotLine(node.x, edge2.y, edge2.x, edge2.y, c));
            }
        } else {
            renderHints.put(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            // Draws straight lines from the node to each end.
            plotList.add(new PlotLine(node.x, node.y, edge1.x, edge1.y, c));
            plotList.add(new PlotLine(node.x, node.y, edge2.x, edge2.y, c));
        }
    }

    private void initUI() {

        setRenderHints();
        setBackground(Color.WHITE);
        setOpaque(true);
        head = table.getTableHeader();
        // The header sits at y 180 with a fixed height of 100, leaving the strip above for the
        // tree; the table goes directly below it.
        head.setSize(table.getPreferredSize().width, 100);
        head.setLocation(0, 180);

        setBorder(BorderFactory.createEmptyBorder());
        table.setSize(table.getPreferredSize());
        table.setLocation(0, 180 + head.getHeight());

        // Branch coordinates are computed once in plot, so resized columns would no longer line up
        // with them.
        table.getTableHeader().setResizingAllowed(false);

        table.getTableHeader().addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent e) {
                if (e.getComponent() instanceof JTableHeader) {
                    JTableHeader header = (JTableHeader) e.getComponent();
                    // Subtracting one skips the leftmost rating column, so header column k+1 maps
                    // to element k.
                    int colIndex = header.getColumnModel().getColumnIndexAtX(e.getX()) - 1;

                    if (colIndex >= 0 && colIndex < grid.getElementCount()) {
                        try {
                            SharedGrid item = grid.getElementAt(colIndex).getSharedGrid();
                            item.getFrame().toFront();
                            // The frame may veto selection, which is why PropertyVetoException is
                            // caught.
                            item.getFrame().setSelected(true);
                            // A Ctrl-click still brings the frame forward, but it also drops the
                            // grid from the selection table and clears its flag.
                            if (e.isControlDown()) {
                                selTable.unselect(item);
                                item.setSelected(false);
                            }
                        } catch (PropertyVetoException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        });

        table.setOpaque(false);

        table.updateTableUI(GridTableUI.DISPLAYMODE, 1f);

        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // The scale axis sits 20 pixels inside the left rating column.
        elementBaseX = head.getColumnModel().getColumn(0).getPreferredWidth() - 20;

        // This is 170, the same value getElementYValue(100) returns, so full matches join on the
        // baseline.
        elementBaseY = head.getLocation().y - 10;

        constructBaseX = table.getPreferredSize().width + 10;

        // With no layout manager, the header and table keep the positions set above.
        setLayout(null);
    }

    private void setRenderHints() {
        renderHints.put(RenderingHints.KEY_DITHERING,
                RenderingHints.VALUE_DITHER_DISABLE);
        //		Rendering quality
        renderHints.put(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_SPEED);
        //		Interpolation Alpha-Werte
        renderHints.put(RenderingHints.KEY_ALPHA_INTERPOLATION,
                RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        renderHints.put(RenderingHints.KEY_DITHERING,
                RenderingHints.VALUE_DITHER_DISABLE);
        //		Kantenglaettung for text
        renderHints.put(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

    }

    private void paintAllStuff(Graphics2D g2) {
        if (plotList == null)
            return;
        // Draws in insertion order: scale first, then branches.
        Iterator iter = plotList.iterator();
        while (iter.hasNext()) {
            Widget widget = (Widget) iter.next();
            widget.draw(g2);
        }
    }

    /**
     * Holds the indices of 2 elements and their match in percentage
     */
    private class Pair {
        private int left;
        private int right;
        private int match;

        public Pair(int left, int right, int match) {
            this.left = left;
            this.right = right;
            this.match = match;
        }

        /**
         * @return Returns the left.
         */
        public int getLeft() {
            return left;
        }

        /**
         * @return Returns the match.
         */
        public int getMatch() {
            return match;
        }

        /**
         * @return Returns the right.
         */
        public int getRight() {
            return right;
        }

        public String toString() {
            // Formats as left-match-right, for example "(0-85-1)".
            return "(" + String.valueOf(left) + "-" + String.valueOf(match)
                    + "-" + String.valueOf(right) + ")";
        }
    }

    /**
     * Places a node: in element mode x lies midway between the two element columns and y comes
     * from the percentage. For example, columns at 150 and 250 with 80% give (200, 138). Construct
     * mode swaps the roles: x comes from the percentage and y lies midway between the two rows.
     */
    private class FPoint extends Point {
        public FPoint(int e1, int e2, int percentage, int mode) {

            if (mode == -1) {
                x = getElementXValue(e1)
                        + (getElementXValue(e2) - getElementXValue(e1)) / 2;
                y = getElementYValue(percentage);
            } else {
                x = getConstructXValue(percentage);
                y = getConstructYValue(e1)
                        + (getConstructYValue(e2) - getConstructYValue(e1)) / 2;
            }
        }
    }

    /**
     * @return Returns the classicDendogram.
     */
    public boolean isClassicDendogram() {
        return classicDendogram;
    }

    /**
     * @param classicDendogram
     *            The classicDendogram to set.
     */
    public void setClassicDendogram(boolean classicDendogram) {
        this.classicDendogram = classicDendogram;
        // Rebuilds the whole widget list in the new style before repainting.
        plot();
        repaint();
    }
}
