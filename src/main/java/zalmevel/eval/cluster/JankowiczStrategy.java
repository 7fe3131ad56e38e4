package zalmevel.eval.cluster;

import Jama.Matrix;

import zalmevel.core.GridConstants;
import zalmevel.core.exceptions.GridNotAnalyzableException;
import zalmevel.core.grid.Grid;
import zalmevel.core.grid.Grids;
import zalmevel.core.grid.StandardGrid;
import zalmevel.eval.sharedgrids.SlaterCorrelations;
import zalmevel.tools.Toolkit;
import zalmevel.tools.i18n.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class JankowiczStrategy extends ClusterStrategy {
    private ProtocolBuilder builder;
    private ClusterList clusters;
    private Matrix dC; // diffs constructs
    private Matrix dC_temp;
    private Matrix dE; // diffs elements
    private Matrix dE_temp;
    private boolean isSharedGrid = false;
    private Matrix simiConstructs;
    private Matrix simiElements;
    private int[] ticks;

    /**
     * 
     * Check order of Grid. <br />
     * If the sum of the first column is greater than the sum of the last
     * column, the element order is reversed.
     * 
     * @param fGrid
     *            Grid to check
     * @param diffElements
     *            elements difference matrix
     * @param diffConstructs
     *            constructs difference matrix
     */
    private void checkOrder(final StandardGrid fGrid, final Matrix diffElements, final Matrix diffConstructs) {
        // check elements
        Cluster eCluster = Cluster.createCluster(fGrid.getElementCount());

        // check constructs
        Cluster cCluster = Cluster.createCluster(fGrid.getConstructCount());
        double firstcol = Grids.getSumOfColumn(fGrid.getMatrix(), 0);
        double lastcol = Grids.getSumOfColumn(fGrid.getMatrix(), fGrid.getMatrix().getColumnDimension() - 1);

        if (firstcol > lastcol) {
            Collections.reverse(eCluster.getElements());
            Grids.reorderElements(fGrid, eCluster.getElements());
        }
    }

    /**
     * 
     * Count number of ticks < 2.
     * 
     * @return number of ticks < 2
     */
    private int countTicksLessThanTwo() {
        int sum = 0;
        for (int i = 0; i < ticks.length; i++) {
            if (ticks[i] < 2)
                sum++;
        }
        return sum;
    }

    /**
     * 
     * Cluster the elements and constructs of a grid.
     * 
     * @param grid
     *            to rotate
     * @return a copy of grid with reordered rows and columns
     * @throws NullPointerException
     *             if grid is null
     */
    @Override
    public Grid cluster(Grid grid) {
        StandardGrid fGrid = (StandardGrid) ((StandardGrid) grid).clone();

        this.dE_temp = Grids.getDifferenceMatrix(grid, GridConstants.ELEMENTS, -1.0);
        this.dC_temp = Grids.getDifferenceMatrix(grid, GridConstants.CONSTRUCTS, -1.0);
        this.dE = Grids.getDifferenceMatrix(grid, GridConstants.ELEMENTS, 0.0);
        this.dC = Grids.getDifferenceMatrix(grid, GridConstants.CONSTRUCTS, 0.0);
        ClusterStats.constructSymmetric(this.dC);
        this.simiElements = Grids.getSimilaritiesMatrix(grid, GridConstants.ELEMENTS);
        this.simiConstructs = Grids.getSimilaritiesMatrix(grid, GridConstants.CONSTRUCTS);

        Cluster eCluster = Cluster.createCluster(grid.getElementCount());
        Cluster cCluster = Cluster.createCluster(grid.getConstructCount());

        try {
            builder = new ProtocolBuilder();
            builder.appendElementsAndConstructs(grid);
            builder.appendMatrix(grid);
            // log elements
            builder.appendElementsHeader();

            eCluster.setElements(focus(this.dE_temp, grid, GridConstants.ELEMENTS));
            builder.append("</table>"); // StatTable

            // log constructs
            builder.appendConstructsHeader();

            cCluster.setElements(focus(this.dC_temp, grid, GridConstants.CONSTRUCTS));
            builder.append("</table></font></font></html>");
        } catch (GridNotAnalyzableException e1) {
            e1.printStackTrace();
            return null;
        }

        // perform reordering
        Grids.reorderElements(fGrid, eCluster.getElements());
        Grids.reorderConstructs(fGrid, cCluster.getElements());

        // perform last order check
        checkOrder(fGrid, this.dE_temp, this.dC_temp);
        return fGrid;
    }

    /**
     * 
     * Cluster the elements of a grid. Use Slater correlations to sort
     * repertory grid.
     * 
     * @param g
     *            to rotate
     * @param slaterCorrelations
     *            correlations used to derive the distances
     * @return a copy of grid with reordered rows
     * @throws NullPointerException
     *             if grid is null
     */
    @Override
    public Grid cluster(Grid g, Matrix slaterCorrelations) {
        this.isSharedGrid = true;
        StandardGrid fGrid = (StandardGrid) ((StandardGrid) g).clone();

        Matrix diffs = SlaterCorrelations.slaterToDistances(slaterCorrelations);
        this.dE_temp = new Matrix(diffs.getArray());

        // check elements
        Cluster eCluster = Cluster.createCluster(g.getElementCount());

        try {
            eCluster.setElements(focus(this.dE_temp, g, GridConstants.ELEMENTS));
        } catch (GridNotAnalyzableException e1) {
            e1.printStackTrace();
            this.isSharedGrid = false;
            return null;
        }

        // perform reordering
        Grids.reorderElements(fGrid, eCluster.getElements());

        this.isSharedGrid = false;
        return fGrid;
    }

    /**
     * Basic clustering.
     * 
     * @param rm distances matrix of r
     * @param r not null
     * @param mode -1 = elements clustering, -2 = construct clustering
     * 
     * @return the ordered list of the single remaining cluster.
     * 
     * @throws GridNotAnalyzableException if the grid is null or empty, or clustering does not end in exactly one cluster
     */
    private List<Object> focus(final Matrix rm, final Grid r, final int mode)
            throws GridNotAnalyzableException {
        if (r == null || r.getElementCount() == 0 || r.getConstructCount() == 0)
            throw new GridNotAnalyzableException();
        clusters = new ClusterList();
        ticks = new int[rm.getColumnDimension()];
        Arrays.fill(this.ticks, 0);

        while (countTicksLessThanTwo() > 2 || (clusters.isEmpty() && countTicksLessThanTwo() == 2))
            setNextMin(rm, r, mode == GridConstants.CONSTRUCTS);
        if (clusters.size() == 1)
            return clusters.get(0).getElements();

        // if not exactly one cluster remains
        throw new GridNotAnalyzableException();
    }

    /**
     * Get next minimum difference ({@code diffmatrix}) index.
     * 
     * @param m 
     *            given matrix
     * @return int array with current minimum position:<br>
     *         minIndex[0] = row<br>
     *         minIndex[1] = column<br>
     *         minIndex[2] = minimum difference
     */
    private int[] getMinIndex(final Matrix m) {
        int[] min_index = { 0, 0, -1 };
        for (int row = 0; row < m.getRowDimension(); row++) {
            for (int col = 0; col < m.getColumnDimension(); col++) {
                if (row == col)
                    continue; // we don't need the diagonal
                if (m.get(row, col) >= 0 && this.ticks[col] < 2 && this.ticks[row] < 2) {
                    // get initial minimum
                    if (min_index[0] == 0 && min_index[1] == 0) {
                        min_index[0] = row;
                        min_index[1] = col;
                    } else
                    // update minimum
                    if (m.get(row, col) < m.get(min_index[0], min_index[1])) {
                        min_index[0] = row;
                        min_index[1] = col;
                    } else
                    // on equal values prefer the position closest to the origin
                    if (m.get(row, col) == m.get(min_index[0], min_index[1])
                            && Math.sqrt(Math.pow(row, 2) + Math.pow(col, 2)) < Math.sqrt(
                                    Math.pow(min_index[0], 2) + Math.pow(min_index[1], 2))) {
                        min_index[0] = row;
                        min_index[1] = col;
                    }
                }
            }
        }

        min_index[2] = (int) m.get(min_index[0], min_index[1]);
        m.set(min_index[0], min_index[1], -1);
        return min_index;
    }

    @Override
    public StringBuffer getProtocol() {
        return this.builder.getProtocol();
    }

    /**
     * Set next minimum in list.
     * 
     * @param m 
     *            matrix with distances
     * @param g 
     *            to log
     * @param polarised 
     *            true if construct values should be logged
     */
    private void setNextMin(final Matrix m, final Grid g, final boolean polarised) {
        int[] min_index = getMinIndex(m);

        if (min_index[0] == min_index[1]) {
            this.ticks[min_index[0]]++;
            this.ticks[min_index[1]]++;
            return;
        }

        String E1 = null; // Cluster E1
        String E2 = null; // Cluster E2
        double match = 0;
        // mean similarity between the two clusters, taken before they are merged
        double mean = this.isSharedGrid ? 0 : ClusterStats.getMean(min_index[1], min_index[0], this.clusters,
                polarised ? this.simiConstructs : this.simiElements);

        boolean merged = false;
        if (this.clusters.isEmpty()) {
            ArrayList<Object> update = new ArrayList<Object>();
            update.add(new Integer(min_index[0]));
            if (polarised)
                update.add("["+(min_index[0] > min_index[1] ? 1 : 0)+"]");
            update.add(new Integer(min_index[1]));
            this.clusters.add(new Cluster(update));
            this.ticks[min_index[0]]++;
            this.ticks[min_index[1]]++;
            merged = true;
        } else
        // one index already clustered: add the other one to its cluster
        if (this.clusters.contains(min_index[0]) && (!this.clusters.contains(min_index[1]))) {
            this.clusters.mergeSimple(min_index[0], min_index[1], polarised, min_index[0] > min_index[1]);
            this.ticks[min_index[0]]++;
            this.ticks[min_index[1]]++;
            merged = true;
        } else if ((!this.clusters.contains(min_index[0])) && this.clusters.contains(min_index[1])) {
            this.clusters.mergeSimple(min_index[1], min_index[0], polarised, min_index[0] > min_index[1]);
            this.ticks[min_index[0]]++;
            this.ticks[min_index[1]]++;
            merged = true;
        } else
        // both indices clustered: merge their clusters
        if (this.clusters.contains(min_index[0]) && this.clusters.contains(min_index[1])) {
            if (!(this.clusters.areMergedInOneCluster(min_index[0], min_index[1]))) {
                this.clusters.mergeComplex(min_index[0], min_index[1], polarised, min_index[0] > min_index[1]);
                this.ticks[min_index[0]]++;
                this.ticks[min_index[1]]++;
                merged = true;
            }
        } else {
            ArrayList<Object> update = new ArrayList<Object>();
            update.add(new Integer(min_index[0]));
            if (polarised)
                update.add("["+(min_index[0] > min_index[1] ? 1 : 0)+"]");
            update.add(new Integer(min_index[1]));
            this.clusters.add(new Cluster(update));
            this.ticks[min_index[0]]++;
            this.ticks[min_index[1]]++;
            merged = true;
        }
        if (merged) {
            if (polarised) {
                E1 = g.getConstructAt(min_index[0]).toString();
                E2 = g.getConstructAt(min_index[1]).toString();
                match = Grids.getConstructsMatching(min_index[2], g.getMaxRatingAsInt(), g.getElementCount());
            } else {
                E1 = g.getElementAt(min_index[0]).getValue();
                E2 = g.getElementAt(min_index[1]).getValue();
                match = Grids.getElementsMatching(min_index[2], g.getMaxRatingAsInt(), g.getConstructCount());
            }
            if (!this.isSharedGrid)
                clusterStats(polarised, min_index, E1, E2, match, mean);
        }
    }

    private void clusterStats(boolean polarised, int[] min_index, String E1, String E2, double match, double mean) {
        double inner = -99;
        double middle = -99;
        double diff = -99;
        double z = 0;

        Matrix distances = (polarised) ? this.dC : this.dE;
        Matrix similarities = (polarised) ? this.simiConstructs : this.simiElements;
        Cluster cluster = this.clusters.getCluster(min_index[0]);
        inner = ClusterStats.getInner(min_index[0], this.clusters, similarities);
        middle = ClusterStats.getMiddle(min_index[0], this.clusters, similarities);
        diff = (middle == 0) ? 0 : (inner - middle);
        int k = cluster.getSize();
        z = ClusterStats.z(cluster, k, distances);

        this.builder.appendStats(E1, E2, match, (int) Toolkit.round(mean, 0), (int) Toolkit.round(inner, 0),
                (int) Toolkit.round(middle, 0), (int) Toolkit.round(diff, 0), Toolkit.round(z, 2));
    }

    public class ProtocolBuilder {
        private StringBuffer buffer = new StringBuffer();

        public ProtocolBuilder() {
            super();
        }

        public void append(String string) {
            this.buffer.append(string);
        }

        public void appendConstructsHeader() {
            appendTableHeader(Messages.getString("JankowiczStrategy.3"));
        }

        public void appendElementsAndConstructs(final Grid grid) {
            this.buffer.append("<html><h2><font face=\"Arial,Helvetica\">" + Messages.getString("JankowiczStrategy.0") + "</h2>");
            this.buffer.append(Toolkit.getElementsAndConstructsAsHTML(grid));
        }

        public void appendElementsHeader() {
            appendTableHeader(Messages.getString("JankowiczStrategy.1"));
        }

        public void appendMatrix(final Grid grid) {
            this.buffer.append(Toolkit.getMatrixAsHTML(grid.getMatrix()));
        }

        public void appendStats(String m1, String m2, double matching, int mean, int inner, int middle, int diff,
                double z) {
            append("<tr>");
            append(tdleft(m1));
            append(tdcenter("&nbsp;" + Messages.getString("With") + "&nbsp;"));
            append(tdleft(m2));
            append(tdright(String.valueOf(matching) + "%"));
            append(tdright(String.valueOf(mean)));
            append(tdright(String.valueOf(inner)));
            append(tdright(String.valueOf(middle)));
            append(tdright(String.valueOf(diff)));
            append(tdright(Toolkit.formatDouble(z, 2)));
            append("</tr>");
        }

        private void appendTableHeader(String title) {
            this.buffer.append("<h2><font face=\"Arial,Helvetica\">");
            this.buffer.append(title);
            this.buffer.append("</h2><table style=\"border:1px solid black\" " //$NON-NLS-1$
                    + "cellspacing=\"2\" cellpadding=\"1\">" //$NON-NLS-1$
                    + "<tr><td></td><td></td><td></td>"); //$NON-NLS-1$

            this.buffer.append(tdcenter(Messages.getString("Matching"))); // $NON-NLS-1$
            this.buffer.append(tdcenter(Messages.getString("MiddleSimiBetween"))); // $NON-NLS-1$
            this.buffer.append(tdcenter(Messages.getString("InnerSimi"))); // $NON-NLS-1$
            this.buffer.append(tdcenter(Messages.getString("MiddleSimi"))); // $NON-NLS-1$
            this.buffer.append(tdcenter(Messages.getString("DiffSimi"))); // $NON-NLS-1$
            this.buffer.append(tdcenter(Messages.getString("zScore"))); // $NON-NLS-1$
            this.buffer.append("</tr>");
        }

        public StringBuffer getProtocol() {
            return this.buffer;
        }

        private String tdcenter(String text) {
            return "<td style=\"text-align:center\"><font face=\"Arial,Helvetica\">" + text + "</td>"; //$NON-NLS-1$ //$NON-NLS-2$
        }

        private String tdleft(String text) {
            return "<td style=\"text-align:left\"><font face=\"Arial,Helvetica\">" + text + "</td>";//$NON-NLS-1$ //$NON-NLS-2$
        }

        private String tdright(String text) {
            return "<td style=\"text-align:right\"><font face=\"Arial,Helvetica\">" + text + "</td>";//$NON-NLS-1$ //$NON-NLS-2$
        }
    }
}
