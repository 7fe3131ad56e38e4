package zalmevel.eval.cluster;

import Jama.Matrix;

import com.jgoodies.forms.factories.Borders;

import zalmevel.core.GridConstants;
import zalmevel.core.grid.Element;
import zalmevel.core.grid.Grid;
import zalmevel.core.grid.Grids;
import zalmevel.elicit.gui.AbstractElicitLabel;
import zalmevel.elicit.gui.ElementLabel;
import zalmevel.elicit.gui.LayeredPane;
import zalmevel.eval.GridTableUI;
import zalmevel.eval.widgets.PlotLine;
import zalmevel.eval.widgets.PlotPoint;
import zalmevel.eval.widgets.SimpleString;
import zalmevel.eval.widgets.Widget;
import zalmevel.tools.Toolkit;
import zalmevel.tools.i18n.Messages;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;

/**
 * Draws a 2D Dendrogramme of a grid
 * 
 */

public class Dendrogram2DPlot extends LayeredPane implements Printable, Observer,
        GridConstants {

    /**
     * Contains all elements and maintains cluster joins
     */
    private ClusterList clusters;

    /**
     * Contains the grid
     */
    private Grid grid;

    /**
     * Draws the table
     */
    private GridTableUI table;

    /**
     * Contains all widgets to be plotted
     */
    private LinkedList<Widget> plotList;

    /**
     * Contain the similarities of constructs (to draw appropriate lines)
     */
    private Matrix simiConstructs;

    /**
     * Contains the similarities of elements (to draw appropriate lines)
     */
    private Matrix simiElements;

    /**
     * Rendering hints
     */
    private RenderingHints renderHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);

    /**
     * X offset for constructs
     */
    private int constructBaseX;

    /**
     * Y offset for constructs
     */
    private int constructBaseY;

    /**
     * X offset for elements
     */
    private int elementBaseX;

    /**
     * Y offset for elements
     */
    private int elementBaseY;

    /**
     * Length of the scale
     */
    private int skaleLength = 300;

    /**
     * Show Z Scores?
     */
    private boolean showZScores = false;

    /**
     * Use the classic Dendogram
     */
    private boolean classicDendogram = true;

    /**
     * The table header
     */
    private JTableHeader head;

    /**
     * Matrix for the z scores of constructs
     */
    private Matrix dC;

    /**
     * Matrix for the z scores of elements
     */
    private Matrix dE;

    /**
     * Show the element images below the plot?
     */
    private boolean showImages;

    /**
     * Show the weights in the table?
     */
    private boolean showWeights;

    private int preferredHeight = 0;

    /**
     * LayeredPane to draw with
     */
    private LayeredPane pane;

    /**
     * Backup elements
     */
    private List<Component> backup;

    /**
     * Scale factor
     */
    private float scale;

    /**
     * Constructor.
     */
    public Dendrogram2DPlot(Grid grid) {
        if (grid == null) {
            return;
        }
        this.grid = grid;
        table = new GridTableUI(grid);
        scale = 1f;
        grid.addObserver(this);
        grid.addObserver(table);
        initUI();
        plot();
    }

    public Dimension getPreferredSize() {
        if (table != null) {
            int pWidth = table.getPreferredSize().width + skaleLength + 50;
            int pHeight = Math.max(preferredHeight, preferredHeight != 0 ? preferredHeight : table.getPreferredSize().height
                    + table.getTableHeader().getHeight() + skaleLength + 50);
            return new Dimension(pWidth, pHeight);

        } else {
            return super.getPreferredSize();
        }
    }

    /**
     * Returns a pane that can be used for drawing. Objects drawn on this pane
     * must be moved to the background manually, in order to not hide the table.
     */
    public LayeredPane getLayeredPane() {
        return this;
    }

    public GridTableUI getTable() {
        return table;
    }

    /*
     * Paints all widgets
     * 
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
     */
    public void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        Graphics2D g2 = (Graphics2D) graphics;
        g2.setRenderingHints(renderHints);
        g2.setStroke(Widget.STANDARD_STROKE);
        paintAllStuff(g2);
    }

    /*
     * Prints the plot, scaled down to fit the page
     * 
     * @see java.awt.print.Printable#print(java.awt.Graphics, java.awt.print.PageFormat, int)
     */
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
        Graphics2D g2 = (Graphics2D) graphics;
        g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

        double pageWidth = pageFormat.getImageableWidth();
        double pageHeight = pageFormat.getImageableHeight();
        int width = getWidth();
        int height = getHeight();

        double scaleX;
        double scaleY;
        if (pageWidth < width)
            scaleX = pageWidth / width;
        else
            scaleX = 1;

        if (pageHeight < height)
            scaleY = pageHeight / height;
        else
            scaleY = 1;

        g2.scale(Math.min(scaleX, scaleY), Math.min(scaleX, scaleY));

        if (pageIndex > 3) {
            return Printable.NO_SUCH_PAGE;
        }

        paint(g2);
        return Printable.PAGE_EXISTS;
    }

    /**
     * This method is called whenever the observed object is changed. An
     * application calls an <tt>Observable</tt> object's
     * <code>notifyObservers</code> method to have all the object's observers
     * notified of the change.
     * 
     * @param o
     *            the observable object.
     * @param arg
     *            an argument passed to the <code>notifyObservers</code> method.
     */
    public void update(Observable o, Object arg) {
        if (o == grid) {
            table.setCellsize(GridTableUI.DEFAULT_CELLSIZE);
            updateTable();
            plot();
            table.repaint();
            table.getTableHeader().resizeAndRepaint();
            invalidate();
            repaint();
        }
    }

    /**
     * Returns the X value of a construct depending on the plotted percentage
     * 
     * @param percentage
     * @return
     */
    private int getConstructXValue(int percentage) {
        if (percentage < 0 || percentage > 100) {
            return constructBaseX + skaleLength + 20;
        } else {
            return constructBaseX + skaleLength - percentage * (skaleLength / 100);
        }
    }

    /**
     * Returns the Y value for an construct index in the table
     * 
     * @param constructIndex
     * @return
     */
    private int getConstructYValue(int constructIndex) {
        int colHeight = table.getRowHeight();
        int start = skaleLength + 20;
        int headHeight = table.getTableHeader().getHeight();
        return start + headHeight + (colHeight * (constructIndex + 1)) - (colHeight / 2);
    }

    /**
     * Returns the X value for an element index in the table
     * 
     * @param elementIndex
     * @return
     */
    private int getElementXValue(int elementIndex) {
        if (table.getColumnCount() < 2) {
            return 0;
        }
        int tableWidth = table.getWidth();
        table.doLayout();
        int leftColWidth = table.getColumn(grid.getMinRating()).getWidth();
        int leftColPrefWidth = table.getColumn(grid.getMinRating()).getPreferredWidth();

        // for some reasons, get width returns 0 on some imported grids
        int leftWidth = Math.max(leftColWidth, leftColPrefWidth);
        double colWidth = (double) (tableWidth - 2 * leftWidth) / grid.getElementCount();
        if (elementIndex >= 0 && elementIndex < grid.getElementCount()) {
            double exactResult = leftWidth + (elementIndex + 1) * colWidth - colWidth / 2;
            return (int) exactResult;
        } else {
            return leftWidth;
        }
    }

    /**
     * Returns the Y value for an element of the table depending on the
     * percentage
     * 
     * @param percentage
     * @return
     */
    private int getElementYValue(int percentage) {
        int val = 10;
        if (percentage >= 0 && percentage <= 100) {
            val += (percentage * 3);
        }
        return val;
    }

    /**
     * Returns the pair with the maximum of matches from a list of pairs. Null
     * if list is empty.
     * 
     * @param pairs
     * @return
     */
    private Pair getMaximumPair(List pairs) {
        Iterator iter = pairs.iterator();
        Pair max = null;
        while (iter.hasNext()) {
            Pair p = (Pair) iter.next();
            if (max == null) {
                max = p;
            } else {
                if (p.getMatch() > max.getMatch()) {
                    max = p;
                }
            }
        }
        return max;
    }

    /**
     * Returns a list of all pairs of a matrix
     * 
     * @param m
     * @return
     */
    private List getPairList(Matrix m) {
        List<Pair> pairs = new ArrayList<Pair>();
        for (int i = 0; i < m.getRowDimension() - 1; i++) {
            int j = i + 1;
            pairs.add(new Pair(i, j, (int) m.get(i, j)));
        }
        return pairs;
    }

    /**
     * Plots the tree for constructs
     * 
     */
    private void plotConstructTree() {
        clusters = new ClusterList();
        for (int i = 0; i < grid.getConstructCount(); i++) {
            if (!classicDendogram) {
                plotList.add(new PlotPoint(constructBaseX, getConstructYValue(i), Color.black, 3));
            }
        }
        Matrix m = simiConstructs;
        List pairs = getPairList(m);
        while (getMaximumPair(pairs) != null) {
            Pair p = getMaximumPair(pairs);
            connect(p.getLeft(), p.getRight(), p.getMatch(), CONSTRUCTS);
            pairs.remove(p);
        }
    }

    /**
     * Plots the tree for elements
     * 
     */
    private void plotElementTree() {
        clusters = new ClusterList();
        for (int i = 0; i < grid.getElementCount(); i++) {
            if (!classicDendogram) {
                plotList.add(new PlotPoint(getElementXValue(i), elementBaseY, Color.BLACK, 3));
            }
        }
        Matrix m = simiElements;
        List pairs = getPairList(m);
        while (getMaximumPair(pairs) != null) {
            Pair p = getMaximumPair(pairs);
            connect(p.getLeft(), p.getRight(), p.getMatch(), ELEMENTS);
            pairs.remove(p);
        }

    }

    /**
     * Draw the scales
     */
    private void plotScales() {
        for (int i = 100; i >= 0; i -= 10) {
            plotList
                    .add(new SimpleString(String.valueOf(i), elementBaseX - 30, getElementYValue(i) + 4, Color.black));
            plotList.add(new PlotLine(elementBaseX, getElementYValue(i), elementBaseX - 5, getElementYValue(i),
                    Color.BLACK));
        }
        plotList.add(new PlotLine(elementBaseX, elementBaseY, elementBaseX, elementBaseY - skaleLength, Color.BLACK));

        for (int i = 100; i >= 0; i -= 10) {
            plotList.add(new SimpleString(String.valueOf(i), getConstructXValue(i) - 2, constructBaseY - 10,
                    Color.BLACK));
            plotList.add(new PlotLine(getConstructXValue(i), constructBaseY, getConstructXValue(i), constructBaseY - 5,
                    Color.BLACK));
        }
        plotList.add(new SimpleString("-", getConstructXValue(-1), constructBaseY - 10, Color.RED));
        plotList.add(new PlotLine(constructBaseX, constructBaseY, getConstructXValue(0), constructBaseY, Color.black));
        plotList.add(new PlotLine(getConstructXValue(0), constructBaseY, getConstructXValue(-1), constructBaseY,
                Color.RED));
        plotList.add(new SimpleString(Messages.getString("Dendrogram") + " " + grid.toString(), 2, table.getY() +
                table.getHeight() + 20, Color.BLACK));
    }

    /**
     * Runs the calculation for the cluster trees
     * 
     */
    public void plot() {
        simiElements = Grids.getSimilaritiesMatrix(grid, ELEMENTS);
        simiConstructs = Grids.getSimilaritiesMatrix(grid, CONSTRUCTS);
        table.setShowWeights(showWeights);

        dC = Grids.getDifferenceMatrix(grid, CONSTRUCTS, 0.0);
        ClusterStats.constructSymmetric(dC);
        dE = Grids.getDifferenceMatrix(grid, ELEMENTS, 0.0);
        backupWidgets();
        removeAll();
        restoreWidgets();
        plotList = new LinkedList<Widget>();

        plotScales();
        /**
         * First, plot the tree of elements
         */
        plotElementTree();
        /**
         * Then plot the tree of constructs
         */
        plotConstructTree();

        if (showImages) {
            LayeredPane layeredPane = new LayeredPane(null);
            ElementLabel leftTemp = null;
            ElementLabel rightTemp = null;
            int count = 0;
            int y = table.getY() + table.getHeight() + 50;
            int x = 2;
            for (Element e : grid.getElements()) {
                if (count % 2 == 0) {
                    x = 0;
                } else {
                    x = 200;
                }
                ElementLabel l = new ElementLabel(e, layeredPane, 0, 0);
                if (count > 0 && count % 2 == 0) {
                    if (leftTemp != null && rightTemp != null) {
                        int lastY = Math.max(leftTemp.getHeight(), rightTemp.getHeight());
                        y = y + lastY + 2;
                    }
                }
                l.setLocation(x, y);

                l.setShowImage(true);
                l.setDraggable(false);

                if (count % 2 == 0) {
                    leftTemp = l;
                } else {
                    rightTemp = l;
                }
                super.add(l);
                count++;
            }

            if (leftTemp != null && rightTemp != null) {
                int lastY = Math.max(leftTemp.getY() + leftTemp.getHeight(), rightTemp.getY() + rightTemp.getHeight());
                preferredHeight = lastY + 10;
            }
        }
    }

    private void backupWidgets() {
        backup = new ArrayList();
        for (Component c : getComponents()) {
            if ((c instanceof AbstractElicitLabel) && !(c instanceof ElementLabel)) {
                backup.add(c);
            }
        }
    }

    private void restoreWidgets() {
        if (backup != null & !backup.isEmpty()) {
            for (Component c : backup) {
                super.add(c);
            }
        }
        super.add(head);
        super.add(table);
        super.moveToBack(head);
        super.moveToFront(head);
    }

    /**
     * Connects e1 and e2 by generating the widget and the cluster. Distinguish
     * between elements (having type "-1") and constructs (having type "-2").
     * Thus, plot vertical lines for for elements and horizontal lines for
     * constructs.
     * 
     * @param e1
     * @param e2
     * @param percentage
     * @param mode
     */
    private void connect(int e1, int e2, int percentage, int mode) {
        if (e1 == e2) {
            return;
        }
        if (e1 > e2) {
            // swap variables
            int tmp = e2;
            e2 = e1;
            e1 = tmp;
        }
        // node at an offset between two points is collateral
        FPoint node = new FPoint(e1, e2, percentage, mode);
        Cluster currentCluster;
        Point edge1;
        Point edge2;

        // first case: both elements are in a cluster
        if (clusters.contains(e1) && clusters.contains(e2)) {
            Cluster c1 = clusters.getCluster(e1);
            Cluster c2 = clusters.getCluster(e2);
            if (c1 == c2) {
                return;
            }
            currentCluster = new Cluster(c1, c2, node);
            clusters.remove(c1);
            clusters.remove(c2);
            clusters.add(currentCluster);
            edge1 = c1.getConnectedNode();
            edge2 = c2.getConnectedNode();
        } else if (clusters.contains(e1)) {
            // second case: first element in a cluster
            currentCluster = clusters.getCluster(e1);
            edge1 = currentCluster.getConnectedNode();
            if (mode == ELEMENTS) {
                edge2 = new Point(getElementXValue(e2), elementBaseY);
            } else {
                edge2 = new Point(constructBaseX, getConstructYValue(e2));
            }
            currentCluster.addIndex(e2);
            currentCluster.setConnectedNode(node);
        } else if (clusters.contains(e2)) {
            // third case: second element in a cluster
            currentCluster = clusters.getCluster(e2);
            if (mode == ELEMENTS) {
                edge1 = new Point(getElementXValue(e1), elementBaseY);
            } else {
                edge1 = new Point(constructBaseX, getConstructYValue(e1));
            }
            edge2 = currentCluster.getConnectedNode();
            currentCluster.addIndex(e1);
            currentCluster.setConnectedNode(node);
        } else {
            // last case: no element in a cluster
            if (mode == ELEMENTS) {
                edge1 = new Point(getElementXValue(e1), elementBaseY);
                edge2 = new Point(getElementXValue(e2), elementBaseY);
            } else {
                edge1 = new Point(constructBaseX, getConstructYValue(e1));
                edge2 = new Point(constructBaseX, getConstructYValue(e2));
            }

            Cluster c1 = new Cluster(e1);
            Cluster c2 = new Cluster(e2);
            currentCluster = new Cluster(c1, c2, node);
            clusters.add(currentCluster);
        }

        Color c = (percentage < 0 ? Color.RED : Color.BLACK);

        if (!classicDendogram) {
            plotList.add(new PlotPoint(node.x, node.y, c, 3));
        }
        if (showZScores) {
            int k = currentCluster.getSize();
            Matrix distances = (mode == CONSTRUCTS ? dC : dE);

            double z = ClusterStats.z(currentCluster, k, distances);

            JLabel zlbl = new JLabel(Toolkit.formatDouble(z, 1));
            zlbl.setFont(new Font("Dialog", Font.PLAIN, 10));
            zlbl.setOpaque(false);
            zlbl.setSize(zlbl.getPreferredSize());
            zlbl.setBorder(Borders.EMPTY_BORDER);
            zlbl.setBackground(Color.WHITE);
            zlbl.setLocation(node.x + 2, node.y - 1 - zlbl.getHeight());
            super.add(zlbl);
        }

        if (classicDendogram) {
            renderHints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            if (mode == ELEMENTS) {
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
            renderHints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            plotList.add(new PlotLine(node.x, node.y, edge1.x, edge1.y, c));
            plotList.add(new PlotLine(node.x, node.y, edge2.x, edge2.y, c));
        }
    }

    public void increaseScale() {
        if (scale < 2.5f) {
            scale += 0.15f;
            updateTable();
            plot();
            repaint();
        }
    }

    public void decreaseScale() {
        if (scale > 1.1f) {
            scale -= 0.15f;
            updateTable();
            plot();
            repaint();
        }
    }

    /**
     * Updates the table
     */
    private void updateTable() {
        table.updateTableUI(GridTableUI.DISPLAYMODE, scale);
        head.setSize(table.getPreferredSize().width, (int) (60 * scale));
        table.setSize(table.getPreferredSize());
        table.setLocation(0, skaleLength + 20 + head.getHeight());
        int headWidth = head.getColumnModel().getColumn(0).getPreferredWidth();
        elementBaseX = headWidth - headWidth / 6;
        elementBaseY = head.getLocation().y - 10;
        constructBaseX = table.getPreferredSize().width + 10;
        Point headPos = head.getLocation();
        constructBaseY = headPos.y + head.getHeight() - head.getHeight() / 4;
    }

    /*
     * Init the UI
     */
    private void initUI() {
        setRenderHints();
        setBackground(Color.WHITE);
        setOpaque(true);

        head = table.getTableHeader();
        head.setSize(table.getPreferredSize().width, 60);
        head.setLocation(0, skaleLength + 20);

        setBorder(BorderFactory.createEmptyBorder());

        table.setSize(table.getPreferredSize());
        table.setLocation(0, skaleLength + 20 + head.getHeight());

        table.getTableHeader().setResizingAllowed(false);
        table.setOpaque(false);
        table.updateTableUI(GridTableUI.DISPLAYMODE, scale);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        int headWidth = head.getColumnModel().getColumn(0).getPreferredWidth();
        elementBaseX = headWidth - headWidth / 6;
        elementBaseY = head.getLocation().y - 10;
        constructBaseX = table.getPreferredSize().width + 10;
        Point headPos = head.getLocation();
        constructBaseY = headPos.y + head.getHeight() - head.getHeight() / 4;

        setLayout(null);
    }

    /*
     * Set rendering hints
     */
    private void setRenderHints() {
        renderHints.put(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
        renderHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
        renderHints.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        renderHints.put(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
        renderHints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }

    /**
     * Paints all widgets
     * 
     * @param g2
     */
    private void paintAllStuff(Graphics2D g2) {
        if (plotList == null) {
            return;
        }
        Iterator iter = plotList.iterator();
        while (iter.hasNext()) {
            Widget widget = (Widget) iter.next();
            widget.draw(g2);
        }
    }

    /**
     * A helper class to calculate collative nodes
     * 
     * 
     */
    private class FPoint extends Point {
        /**
         * Constructor
         * 
         * @param e1
         * @param e2
         * @param percentage
         * @param mode
         */
        public FPoint(int e1, int e2, int percentage, int mode) {
            super();
            if (mode == ELEMENTS) {
                this.x = getElementXValue(e1) + (getElementXValue(e2) - getElementXValue(e1)) / 2;
                this.y = getElementYValue(percentage);
            } else {
                this.x = getConstructXValue(percentage);
                this.y = getConstructYValue(e1) + (getConstructYValue(e2) - getConstructYValue(e1)) / 2;
            }
        }
    }

    /**
     * Simple Pair Object to store diffs between two elements/constructs
     * 
     * 
     */
    private class Pair {

        private int left;

        private int match;

        private int right;

        public Pair(int left, int right, int match) {
            super();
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
            return "(" + String.valueOf(left) + "-" + String.valueOf(match) + "-" + String.valueOf(right) + ")";
        }
    }

    public boolean isShowZScores() {
        return showZScores;
    }

    public void setShowZScores(boolean showZScores) {
        this.showZScores = showZScores;
        plot();
        repaint();
    }

    public boolean isClassicDendogram() {
        return classicDendogram;
    }

    public void setClassicDendogram(boolean classicDendogram) {
        this.classicDendogram = classicDendogram;
        plot();
        repaint();
    }

    public void setShowImages(boolean b) {
        showImages = b;
    }

    public void setShowWeights(boolean b) {
        grid.setClusterWeighting(b);
        showWeights = b;
    }

}
