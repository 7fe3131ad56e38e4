/*
 * Static helpers for repertory grids whose rating matrix has one row per construct and one column
 * per element. getDifferenceMatrix computes pairwise city-block distances between columns or rows.
 * getSimilaritiesMatrix turns those into matching percentages, which feed per-row centralities and
 * an overall connectedness figure. getDescriptiveStats joins extreme-rating counts, a rating
 * histogram and these matrices into one text report. Other methods rebuild the construct or
 * element list together with the matrix when reordering or reflecting, check whether a grid can be
 * analysed or merged, and hand out marker strings from a counter that every caller shares.
 */
package zalmevel.core.grid;

import Jama.Matrix;

import zalmevel.core.GridConstants;
import zalmevel.tools.Toolkit;
import zalmevel.tools.i18n.Messages;

import java.io.Serializable;
import java.text.FieldPosition;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Global toolbox for analysis on Grids.
 */
public final class Grids {
    // marks empty cells in the ASCII representation of matrizes
    public static final double MATRIX_NULL_VALUE = -99.99;
    /**
     * Marker strings handed out in order by getNextMarker, which starts again at the first entry
     * after the 26th.
     */
    private static final String[] markers = {"A",
            "B",
            "C",
            "D",
            "E",
            "F",
            "G",
            "H",
            "I",
            "J",
            "K",
            "L",
            "M",
            "N",
            "O",
            "P",
            "Q",
            "R",
            "S",
            "T",
            "U",
            "V",
            "W",
            "X",
            "Y",
            "Z"};
    /**
     * Index of the next marker to hand out; it is static, so every caller in the JVM advances the
     * same sequence.
     */
    private static int markerId = 0;

    /**
     * One step of a construct ordering built by reorderConstructs: the construct's old row index
     * plus whether its ratings must be reflected.
     */
    private static class ChainMember {
        int index;
        /**
         * Values are combined with XOR in reorderConstructs, so they must stay 0 or 1.
         */
        int polarity; // 0 = unreflected, 1 = reflected;

        public ChainMember() {
        }

        public ChainMember(int index, int pol) {
            this.index = index;
            polarity = pol;
        }

        public String toString() {
            return String.valueOf(index) + "(" + String.valueOf(polarity) + ")";
        }
    }//ChainMember

    /**
     * Pairs a construct with its count of extreme ratings for the sorted, padded listing in
     * getExtremeRatings.
     */
    public static class ConstructData implements Comparable, Serializable {
        /**
         * Serial UID
         */
        static final long serialVersionUID = -1269818836488285429L;

        public int extremes;
        public Construct construct;


        public ConstructData(int extremes, Construct construct) {
            this.extremes = extremes;
            this.construct = construct;
        }

        /**
         * Reverses the natural order so Collections.sort puts the construct with the most extreme
         * ratings first; equal counts compare as 0, and the stable sort keeps them in grid order.
         */
        public int compareTo(Object o) {
            ConstructData c = (ConstructData) o;
            if (extremes < c.extremes) {
                return 1;
            }
            if (extremes > c.extremes) {
                return -1;
            }
            return 0;
        }

        public String getLabel() {
            return construct.toString();
        }

        /**
         * Draws the count as a bar of one '+' per extreme rating, e.g. 3 becomes "+++".
         */
        public String getScale() {
            StringBuilder sb = new StringBuilder("");
            for (int i = 0; i < extremes; i++) {
                sb.append("+");
            }
            return sb.toString();
        }
    }

    /**
     * Element counterpart of ConstructData; its label is the element's value instead of the
     * construct's toString.
     */
    public static class ElementData implements Comparable, Serializable {

        static final long serialVersionUID = -47955935185425263L;

        public int extremes;
        public Element element;


        public ElementData(int extremes, Element element) {
            this.extremes = extremes;
            this.element = element;
        }

        /**
         * Descending by extreme count, as in ConstructData.
         */
        public int compareTo(Object o) {
            ElementData e = (ElementData) o;
            if (extremes < e.extremes) {
                return 1;
            }
            if (extremes > e.extremes) {
                return -1;
            }
            return 0;
        }


        public String getLabel() {
            return element.getValue();
        }

        public String getScale() {
            StringBuilder sb = new StringBuilder("");
            for (int i = 0; i < extremes; i++) {
                sb.append("+");
            }
            return sb.toString();
        }
    }


    /**
     * calculates Centrality for  similarities and dissimilarities
     *
     * @param matrix square matrix, e.g. from Grids.getSimilaritiesMatrix
     * @return 1 x n matrix with the centrality of each row
     */
    public static Matrix getCentralities(Matrix matrix) {
        // Each entry is -1 when the input is not square, because getCentrality rejects such
        // matrices.
        Matrix m = new Matrix(1, matrix.getColumnDimension());
        for (int i = 0; i < m.getColumnDimension(); i++) {
            m.set(0, i, getCentrality(matrix, i));
        }
        return m;
    }

    /**
     * Calculates centrality for one row
     *
     * @param row index of the row
     * @return rounded mean of the row's values, or -1 if the matrix is not square
     */
    public static int getCentrality(Matrix matrix, int row) {
        // A non-square or empty matrix has no defined centrality, so -1 signals that.
        if (matrix.getColumnDimension() <= 0 || matrix.getColumnDimension() != matrix.getRowDimension()) {
            return -1;
        }
        double sum = 0.0D;
        int n = 0;
        // Reads only the upper triangle: cells right of the diagonal come from the row itself, and
        // cells left of it are looked up mirrored at (i, row). This matters because the lower
        // triangle of a similarity matrix holds MATRIX_NULL_VALUE or reflected values. The
        // diagonal is skipped and not counted, so a 4x4 matrix averages 3 values.
        for (int i = 0; i < matrix.getColumnDimension(); i++) {
            n++;
            double value;
            value = matrix.get(row, i);
            if (i == row) {
                value = 0;
                n--;
            } else if (i < row) {
                value = matrix.get(i, row);
            }
            sum += value;
        }
        // The mean is rounded to a whole number, so the int cast loses nothing further.
        return (int) Toolkit.round(sum / (double) n, 0);
    }


    /**
     * find a constructs position in a grid
     *
     * @param c    Construct
     * @param grid Grid
     * @return -1 or index of c in grid.getConstructs()
     */
    public static int getConstructIndex(Construct c, Grid grid) {
        // Compares by identity, so an equal but different Construct object yields -1.
        for (int i = 0; i < grid.getConstructCount(); i++) {
            if (grid.getConstructAt(i) == c) {
                return i;
            }
        }
        return -1;
    }

    /**
     * equivalent to <pre><code>getConstructsMatching(distance, 1, maxRating, elementCount)</code></pre>
     */
    public static double getConstructsMatching(double distance, int maxRating, int elementCount) {
        return getConstructsMatching(distance, 1, maxRating, elementCount);
    }

    /**
     * @param distance     grid distance >= 0
     * @param minRating    lowest rating
     * @param maxRating    highest rating, >= minRating
     * @param elementCount > 0
     * @return construct-matching precentage
     */
    public static double getConstructsMatching(double distance, int minRating, int maxRating, int elementCount) {
        // Invalid arguments return the null marker instead of throwing, so matrix printing shows
        // such cells as dashes.
        if (distance < 0 || maxRating < minRating || elementCount <= 0) {
            return MATRIX_NULL_VALUE;
        }

        int maxDistance = (elementCount * (maxRating - minRating));

        // Maps distance linearly from 100 (identical) down to -100 at the largest possible
        // distance. With ratings 1..5 and 9 elements, the largest distance is 36: distance 0 gives
        // 100, 18 gives 0 and 36 gives -100.
        double val = Math.rint((-200) * distance / ((maxRating - minRating) * elementCount) + 100);

        // Only a distance beyond the largest possible one falls below -100; those values are
        // rescaled by the element count alone.
        if (val < -100) {
            return 100 - (100 * (distance / ((double) elementCount)));
        }
        return val;
    }

    public static Grid getDemoGrid() {
        Grid demo = new StandardGrid();
        demo.setClientName("Mira");
        demo.setInterviewer(Messages.getString("3_Grids.0"));  //$NON-NLS-1$
        demo.setTopic("Habil");
        demo.addElement("Adams");
        demo.addElement("Baker");
        demo.addElement("Carter");
        demo.addElement("Dalton");
        demo.addElement("Ellis");
        demo.addElement("Foster");
        demo.addElement("Garner");
        demo.addElement("Hayes");
        demo.addElement("Irving");

        demo.addConstruct(Messages.getString("3_Grids.1"), Messages.getString("3_Grids.2"));  //$NON-NLS-1$
        demo.addConstruct("unfair", "fair");
        demo.addConstruct(Messages.getString("3_Grids.3"), Messages.getString("3_Grids.4"));  //$NON-NLS-1$
        demo.addConstruct(Messages.getString("3_Grids.5"), Messages.getString("3_Grids.6"));  //$NON-NLS-1$
        demo.addConstruct(Messages.getString("3_Grids.7"), Messages.getString("3_Grids.8"));  //$NON-NLS-1$
        demo.addConstruct(Messages.getString("3_Grids.9"), Messages.getString("3_Grids.10"));  //$NON-NLS-1$
        // One row per construct and one column per element, 6 x 9, matching the constructs and
        // elements added above.
        demo.setMatrix(new Matrix(new double[][]{
                {2, 4, 1, 3, 5, 4, 3, 2, 4},
                {2, 4, 1, 3, 5, 4, 3, 1, 4},
                {3, 1, 3, 4, 1, 2, 4, 5, 2},
                {2, 4, 3, 1, 5, 4, 3, 2, 5},
                {1, 4, 1, 2, 5, 5, 3, 1, 4},
                {1, 3, 2, 1, 5, 4, 3, 2, 5}
        }));

        return demo;

    }

    public static String getDescriptiveStats(Grid grid) {

        // Sections are separated by a platform line separator; every section rebuilds its own data
        // from the grid.
        return getExtremeRatings(grid) + Toolkit.lineSep() + getScaleDistribution(grid) + Toolkit.lineSep() + getMatrizes(grid);

    }


    /**
     * @param mode -1 for elements, -2 for constructs
     */
    public static Matrix getDifferenceMatrix(Grid grid, int mode, double initValue) {
        // Distances are the sum of absolute rating differences (city-block). Only cells above the
        // diagonal are computed; all other cells keep initValue.
        Matrix m = grid.getMatrix();
        Matrix w = null;

        Matrix res = null;
        if (mode == -1) {
            res = new Matrix(m.getColumnDimension(), m.getColumnDimension(), initValue);
            for (int i = 0; i < m.getColumnDimension(); i++) {
                for (int j = i + 1; j < m.getColumnDimension(); j++) {
                    double sum = 0;
                    for (int c = 0; c < m.getRowDimension(); c++) {
                        sum += Math.abs(m.get(c, i) - m.get(c, j));
                    }

                    res.set(i, j, sum);

                    // Only a zero initValue gives a symmetric element matrix; other values stay in
                    // the lower triangle and diagonal as markers.
                    if (initValue == 0) {
                        res.set(j, i, sum);
                    }
                }

            }
        } else if (mode == -2) {

            res = new Matrix(m.getRowDimension(), m.getRowDimension(), initValue);
            for (int i = 0; i < m.getRowDimension(); i++) {
                for (int j = i + 1; j < m.getRowDimension(); j++) {
                    double sum = 0;
                    double sumReflected = 0;
                    for (int e = 0; e < m.getColumnDimension(); e++) {
                        // For constructs, the lower triangle instead stores the distance after
                        // reflecting row i's ratings. For rows 1,5 against 5,1 on a 1..5 scale,
                        // the plain sum is 8, but the reflected row is 5,1 and gives 0. Ratings of
                        // 0 stay 0 when reflected.
                        sumReflected += Math.abs(getReflectedRating(grid.getMaxRatingAsInt(), grid.getMinRatingAsInt(), grid.getRatingAt(i, e)) - m.get(j, e));
                        sum += Math.abs(m.get(i, e) - m.get(j, e));
                    }
                    res.set(i, j, sum);

                    res.set(j, i, sumReflected);
                }

            }

        } else {
            throw new IllegalArgumentException("Must be either Grid.ELEMENTS or Grid.CONSTRUCTS");
        }
        return res;
    }

    /**
     * find an elements position in a grid
     *
     * @param e    Element
     * @param grid Grid
     * @return -1 or index of e in grid.getElements()
     */
    public static int getElementIndex(Element e, Grid grid) {
        for (int i = 0; i < grid.getElementCount(); i++) {
            if (grid.getElementAt(i) == e) {
                return i;
            }
        }
        return -1;
    }

    /**
     * same funktion as <pre><code>getElementsMatching(distance, 1, maxRating, constructCount)</code></pre>
     */
    public static double getElementsMatching(double distance, int maxRating, int constructCount) {
        return getElementsMatching(distance, 1, maxRating, constructCount);
    }

    /**
     * @param distance       grid distance >= 0
     * @param minRating      lowest rating
     * @param maxRating      highest rating, >= minRating
     * @param constructCount > 0
     * @return element-matching precentage
     */
    public static double getElementsMatching(double distance, int minRating, int maxRating, int constructCount) {
        if (distance < 0 || maxRating < minRating || constructCount <= 0) {
            return MATRIX_NULL_VALUE;
        }
        // Same linear scale as the construct version but only from 100 to 0. With ratings 1..5 and
        // 6 constructs, distance 12 gives 50 and 24 gives 0. Negative distances, such as
        // MATRIX_NULL_VALUE cells passed in again, come back as MATRIX_NULL_VALUE.
        return Math.rint((-100) * distance / ((maxRating - minRating) * constructCount) + 100);
    }

    /**
     * Builds two blocks, elements and then constructs. Each is sorted by descending extreme count
     * and padded to its longest label so that the bars line up after the colons.
     */
    private static String getExtremeRatings(Grid grid) {
        StringBuilder buf = new StringBuilder();

        buf.append(Messages.getString("3_Grids.11") + Toolkit.lineSep() + Toolkit.lineSep());  //$NON-NLS-1$

        List<ElementData> elements = new ArrayList<ElementData>();
        List<ConstructData> constructs = new ArrayList<ConstructData>();

        for (int i = 0; i < grid.getElementCount(); i++) {
            ElementData e = new ElementData(getExtremeRatingsForElement(i, grid), grid.getElementAt(i));
            elements.add(e);
        }
        Collections.sort(elements);

        int max = 0;
        for (ElementData data : elements) {
            if (data.getLabel().length() > max) {
                max = data.getLabel().length();
            }
        }

        for (ElementData data : elements) {
            int spaces = max - data.getLabel().length();
            buf.append(data.getLabel() + Toolkit.getSpaces(spaces) + ": ");
            buf.append(data.getScale());
            buf.append(Toolkit.lineSep());
        }

        buf.append(Toolkit.lineSep());
        buf.append(Messages.getString("3_Grids.12") + Toolkit.lineSep() + Toolkit.lineSep());  //$NON-NLS-1$

        for (int j = 0; j < grid.getConstructCount(); j++) {
            ConstructData c = new ConstructData(getExtremeRatingsForConstruct(j, grid), grid.getConstructAt(j));
            constructs.add(c);
        }
        Collections.sort(constructs);

        max = 0;
        for (ConstructData data : constructs) {
            if (data.getLabel().length() > max) {
                max = data.getLabel().length();
            }
        }


        for (ConstructData data : constructs) {
            int spaces = max - data.getLabel().length();
            buf.append(data.getLabel() + Toolkit.getSpaces(spaces) + ": ");
            buf.append(data.getScale());
            buf.append(Toolkit.lineSep());
        }

        return buf.toString();
    }

    /** returns number of extreme ratings the construct contains */
    public static int getExtremeRatingsForConstruct(int c, Grid grid) {
        // Counts ratings equal to either end of the grid's scale; a 0 (empty) rating counts only
        // if the scale's minimum is 0.
        int count = 0;
        for (int e = 0; e < grid.getElementCount(); e++) {
            int r = grid.getRatingAt(c, e);
            if (r == grid.getMinRatingAsInt() || r == grid.getMaxRatingAsInt()) {
                count++;
            }
        }
        return count;
    }

    /** returns number of extreme ratings the element contains */
    public static int getExtremeRatingsForElement(int e, Grid grid) {
        int count = 0;
        for (int c = 0; c < grid.getConstructCount(); c++) {
            int r = grid.getRatingAt(c, e);
            if (r == grid.getMinRatingAsInt() || r == grid.getMaxRatingAsInt()) {
                count++;
            }
        }
        return count;
    }

    private static String getMatrizes(Grid grid) {

        StringBuilder sb = new StringBuilder();

        // Each section prints a similarity matrix, its centralities and total connectedness. The
        // difference matrices follow with MATRIX_NULL_VALUE in unfilled cells, so those cells
        // print as dashes.
        Matrix matrix = getSimilaritiesMatrix(grid, GridConstants.ELEMENTS);
        sb.append(Messages.getString("3_Grids.13") + lineSep(2));  //$NON-NLS-1$
        printMatrix(matrix, sb);
        sb.append(Messages.getString("3_Grids.14")); //$NON-NLS-1$
        sb.append(lineSep(1));
        printMatrix(Grids.getCentralities(matrix), sb);
        sb.append(Messages.getString("3_Grids.15") + Grids.getTotalConnectedness(matrix) + lineSep(2));  //$NON-NLS-1$

        matrix = getSimilaritiesMatrix(grid, GridConstants.CONSTRUCTS);
        sb.append(Messages.getString("3_Grids.16") + lineSep(2));  //$NON-NLS-1$
        printMatrix(matrix, sb);
        sb.append(Messages.getString("3_Grids.17")); //$NON-NLS-1$
        sb.append(lineSep(1));
        printMatrix(getCentralities(matrix), sb);
        sb.append(Messages.getString("3_Grids.18") + Grids.getTotalConnectedness(matrix) + lineSep(2));  //$NON-NLS-1$

        matrix = getDifferenceMatrix(grid, GridConstants.ELEMENTS, MATRIX_NULL_VALUE);
        sb.append(Messages.getString("3_Grids.19") + lineSep(2));  //$NON-NLS-1$
        printMatrix(matrix, sb);
        sb.append(lineSep(1));
        matrix = getDifferenceMatrix(grid, GridConstants.CONSTRUCTS, MATRIX_NULL_VALUE);
        sb.append(Messages.getString("3_Grids.20") + lineSep(2));  //$NON-NLS-1$
        printMatrix(matrix, sb);
        return sb.toString();
    }

    /**
     * reflect a value within min and max.
     * A value of 0 (no rating) is returned unchanged.
     */
    public static int getReflectedRating(int max, int min, int value) {
        // The 0 check comes before the range check, so empty ratings pass even though 0 is outside
        // a 1-based scale.
        if (value == 0) {
            return 0;
        }
        if (max < min || value > max || value < min) {
            throw new IllegalArgumentException("max=" + max + " min=" + min + " value=" + value + " doesn't fit the constraints");
        }
        // Mirrors the value about the scale's midpoint: on 1..5, 2 becomes 4 and 3 stays 3.
        return (max + min) - value;
    }

    /**
     * Counts the reflected members of a chain; reorderConstructs uses it to prefer the chain that
     * flips fewer constructs.
     */
    private static int getReversedCount(List chain) {
        int count = 0;
        ListIterator i = chain.listIterator();
        while (i.hasNext()) {
            if (((ChainMember) i.next()).polarity == 1) {
                count++;
            }
        }
        return count;
    }


    private static String getScaleDistribution(Grid grid) {


        // Indexed directly by rating value, so every rating must lie between 0 and the grid's
        // maximum, or the array access throws.
        String[] scale = new String[grid.getMaxRatingAsInt() + 1];
        for (int i = 0; i < scale.length; i++) {
            scale[i] = "";
        }

        StringBuilder buf = new StringBuilder();

        buf.append(Messages.getString("3_Grids.21") + Toolkit.lineSep() + Toolkit.lineSep());  //$NON-NLS-1$
        for (int i = 0; i < grid.getConstructCount(); i++) {
            for (int j = 0; j < grid.getElementCount(); j++) {

                StringBuilder builder1 = new StringBuilder();
                int ratingAt = grid.getRatingAt(i, j);
                // Each rating appends one '+' to its value's bar, building a text histogram.
                scale[ratingAt] = builder1.append(scale[ratingAt]).append("+").toString();
            }
        }
        // Starts at 1, so the bar for empty (0) ratings is built but never printed.
        for (int i = 1; i < scale.length; i++) {
            buf.append(i + ": " + scale[i] + Toolkit.lineSep());

        }


        return buf.toString();

    }

    /**
     * calculates the matching matrix from the difference matrix
     *
     * @param g    Grid
     * @param mode -1 for elements, -2 for constructs
     * @return Matrix with similarities
     */
    public static Matrix getSimilaritiesMatrix(Grid g, int mode) {
        int maxRating = g.getMaxRatingAsInt();
        // Starts from the difference matrix with MATRIX_NULL_VALUE in unfilled cells. Those cells
        // are negative distances, so the matching methods map them back to MATRIX_NULL_VALUE and
        // they stay marked.
        Matrix diffs = Grids.getDifferenceMatrix(g, mode, MATRIX_NULL_VALUE);

        int elementCount = g.getElementCount();
        int constructCount = g.getConstructCount();
        // The difference matrix is square, so swapping rows and columns in the loop bounds still
        // reaches every cell.
        for (int i = 0; i < diffs.getColumnDimension(); i++) {
            for (int j = 0; j < diffs.getRowDimension(); j++) {
                if (mode == -1) {
                    // Element distances run over constructs, and construct distances run over
                    // elements, so each mode divides by the other dimension's count. The minimum
                    // rating is taken as 1 here.
                    diffs.set(i, j, Grids.getElementsMatching(diffs.get(i, j), maxRating, constructCount));
                } else {
                    diffs.set(i, j, Grids.getConstructsMatching(diffs.get(i, j), maxRating, elementCount));
                }
            }
        }
        return diffs;
    }


    public static double getStdDev(List values) {
        return Math.sqrt(getVariance(values));
    }

    public static double getSumOfColumn(Matrix m, int j) {
        // Out-of-range input yields 0 instead of an exception; the sum uses absolute values.
        if (m == null || m.getRowDimension() == 0 || m.getColumnDimension() == 0 || j < 0 || j >= m.getColumnDimension()) {
            return 0;
        }

        double tSum = 0;
        int i = 0;
        for (i = 0; i < m.getRowDimension(); i++) {
            tSum += Math.abs(m.get(i, j));
        }
        return tSum;
    }

    public static double getSumOfRow(Matrix m, int i) {
        if (m == null || m.getRowDimension() == 0 || m.getColumnDimension() == 0 || i < 0 || i >= m.getRowDimension()) {
            return 0;
        }
        double tSum = 0;
        for (int j = 0; j < m.getColumnDimension(); j++) {
            tSum += Math.abs(m.get(i, j));
        }
        return tSum;
    }

    public static int getTotalConnectedness(Matrix matrix) {
        if (matrix.getColumnDimension() <= 0 || matrix.getColumnDimension() != matrix.getRowDimension()) {
            return -1;
        }
        double sum = 0.0D;
        for (int i = 0; i < matrix.getColumnDimension(); i++) {
            sum += getCentrality(matrix, i);
        }
        // Averages the already rounded row centralities and rounds again, e.g. centralities 10, 11
        // and 13 give 34/3 and then 11.
        return (int) Toolkit.round(sum / matrix.getColumnDimension(), 0);
    }

    /**
     * Elements must be Double, or the cast throws. The result is the sample variance (divided by n
     * - 1), so a single value gives 0/0 and an empty list gives NaN.
     */
    public static double getVariance(List values) {
        double v = 0;
        double mean = 0;
        Iterator iter = values.iterator();
        while (iter.hasNext()) {
            Double val = (Double) iter.next();
            mean += val;
        }
        mean = mean / values.size();
        iter = values.iterator();
        while (iter.hasNext()) {
            Double val = (Double) iter.next();
            v += Math.pow((val - mean), 2);
        }
        v = v / (values.size() - 1);
        return v;
    }


    private static String lineSep() {
        return lineSep(1);
    }

    /**
     * Repeats the platform line separator no times; 0 yields an empty string.
     */
    private static String lineSep(int no) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < no; i++) {
            sb.append(Toolkit.lineSep());
        }
        return sb.toString();
    }

    private static void printMatrix(int rows, int cols, double[][] m, int d, int w, StringBuilder sb) {

        // d fixes both the minimum and maximum fraction digits, so every cell shows exactly d
        // decimals.
        NumberFormat myFormat = NumberFormat.getNumberInstance();
        MessageFormat form = new MessageFormat("-");
        FieldPosition fp = new FieldPosition(0);
        FieldPosition t = new FieldPosition(1);

        myFormat.setMaximumIntegerDigits(Integer.MAX_VALUE);
        myFormat.setMaximumFractionDigits(d);
        myFormat.setMinimumFractionDigits(d);

        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                // After formatting, fp holds the end of the integer part. Padding to w minus that
                // end aligns the decimal points: with w = 4, 12.50 gets two spaces and 7.00 three.
                String valString = myFormat.format(m[i][j], new StringBuffer(), fp).toString();
                valString = Toolkit.getSpaces(w - fp.getEndIndex()) + valString;

                // Null-marker cells keep the padded width but print as dashes, with the first two
                // characters blanked.
                if (m[i][j] == MATRIX_NULL_VALUE) {
                    char[] ch = new char[valString.length()];
                    Arrays.fill(ch, '-');
                    ch[1] = ' ';
                    ch[0] = ' ';
                    sb.append(ch);
                } else {
                    sb.append(valString);

                }
            }
            sb.append(lineSep());
        }
    }

    private static void printMatrix(Matrix m, StringBuilder sb) {
        printMatrix(m.getRowDimension(), m.getColumnDimension(), m.getArray(), 2, 4, sb);
    }

    /**
     * newOrder mixes Integer construct indices with entries whose text contains '[' and whose
     * second character is a digit. Such an entry sets the polarity switch applied to the following
     * indices, and each index gets the previous member's polarity XOR that switch. For [2, "[1]",
     * 0, 1], the unreflected chain becomes 2(0), 0(1), 1(0).
     */
    public static void reorderConstructs(StandardGrid g, List<Object> newOrder) {

        //make both chains (reflected and unreflected)

        //check which has less reflected constructs
        //take it as definitive

        //make new construct list and matrix

        List<ChainMember> chainUR = new ArrayList<ChainMember>();
        chainUR.add(new ChainMember(((Integer) newOrder.get(0)).intValue(), 0));
        int pol = 0;
        for (int i = 1; i < newOrder.size(); i++) {
            ChainMember last = chainUR.get(chainUR.size() - 1);
            if (newOrder.get(i).toString().indexOf("[") != -1) {
                pol = Integer.parseInt(String.valueOf(newOrder.get(i).toString().charAt(1)));
            } else {
                chainUR.add(new ChainMember(((Integer) newOrder.get(i)).intValue(), last.polarity ^ pol));
            }
        }
        // The second chain starts reflected and keeps the switch value left by the first loop. In
        // the example above it becomes 2(1), 0(0), 1(1), with 2 reflections against 1.
        List<ChainMember> chainR = new ArrayList<ChainMember>();
        chainR.add(new ChainMember(((Integer) newOrder.get(0)).intValue(), 1));
        for (int i = 1; i < newOrder.size(); i++) {
            ChainMember last = chainR.get(chainR.size() - 1);
            if (newOrder.get(i).toString().indexOf("[") != -1) {
                pol = Integer.parseInt(String.valueOf(newOrder.get(i).toString().charAt(1)));
            } else {
                chainR.add(new ChainMember(((Integer) newOrder.get(i)).intValue(), last.polarity ^ pol));
            }
        }
        List chain;
        // A tie keeps the reflected chain.
        if (getReversedCount(chainUR) < getReversedCount(chainR)) {
            chain = chainUR;
        } else {
            chain = chainR;
        }

        ArrayList<Construct> newConstructList = new ArrayList<Construct>();
        // Rows are filled in chain order; any row beyond the chain's length stays 0.
        Matrix newMatrix = new Matrix(g.getConstructCount(), g.getElementCount());
        ListIterator newIter = chain.listIterator();
        int zeile = 0;
        while (newIter.hasNext()) {
            ChainMember cmember = (ChainMember) newIter.next();
            int oldindex = cmember.index;
            if (cmember.polarity == 1) {
                // Reflecting the construct object here goes with flipping its ratings below, so
                // labels and values stay consistent.
                g.getConstructs().get(oldindex).reflect();
            }
            newConstructList.add(g.getConstructs().get(oldindex));
            for (int e = 0; e < g.getElementCount(); e++) {
                if (cmember.polarity == 1) {
                    // The same mirror as getReflectedRating but without its checks, so an empty 0
                    // rating becomes max + min.
                    newMatrix.set(zeile, e, g.getMaxRatingAsInt() + g.getMinRatingAsInt() - g.getMatrix().get(oldindex, e));
                } else {
                    newMatrix.set(zeile, e, g.getMatrix().get(oldindex, e));
                }
            }
            zeile++;
        }
        // Neue Liste und Matrix rein
        g.setConstructs(newConstructList);
        g.setMatrix(newMatrix);
    }

    public static void reorderElements(StandardGrid g, List newOrder) {

        List<Element> newElementList = new ArrayList<Element>();
        Matrix newMatrix = new Matrix(g.getConstructCount(), g.getElementCount());
        ListIterator newIter = newOrder.listIterator();
        int col = 0;
        while (newIter.hasNext()) {
            // Each entry names the old column index whose element and ratings go into the next new
            // column.
            int oldindex = ((Integer) newIter.next()).intValue();
            Element insEle = g.getElements().get(oldindex);
            newElementList.add(insEle);
            for (int c = 0; c < g.getConstructCount(); c++) {
                newMatrix.set(c, col, g.getMatrix().get(c, oldindex));
            }
            col++;
        }
        g.setElements(newElementList);
        g.setMatrix(newMatrix);

    }


    public static void sortConstructsByWeight(Grid grid) {
        if (grid.getConstructCount() < 2) {
            return;
        }

        // Passes of neighbour comparisons: moveConstructDown(j) is called when position j weighs
        // less than j + 1. Each pass leaves the last i positions alone, aiming for descending
        // weight.
        for (int i = 0; i < grid.getConstructCount() - 1; i++) {
            for (int j = 0; j < grid.getConstructCount() - 1 - i; j++) {
                Construct c1 = grid.getConstructAt(j);
                Construct c2 = grid.getConstructAt(j + 1);
                if (c1.getWeight() < c2.getWeight()) {
                    grid.moveConstructDown(j);
                }
            }
        }
    }


    public static boolean isBadForAnalysis(Grid grid) {
        if (grid == null) {
            return true;
        }
        // Fewer than 3 elements or constructs, or any rating of 0, marks the grid as unfit.
        return (grid.getElementCount() < 3) || (grid.getConstructCount() < 3) || (hasEmptyRatings(grid));
    }

    private static boolean hasEmptyRatings(Grid grid) {
        for (int i = 0; i < grid.getConstructCount(); i++) {
            for (int j = 0; j < grid.getElementCount(); j++) {
                int val = grid.getRatingAt(i, j);
                if (val == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean areMergeable(Grid a, Grid b) {
        // Only element values are compared, position by position; constructs and ratings are
        // ignored, and two grids without elements count as mergeable.
        if (a.getElementCount() == b.getElementCount()) {
            for (int i = 0; i < a.getElementCount(); i++) {
                Element ea = a.getElementAt(i);
                Element eb = b.getElementAt(i);
                if (!ea.getValue().equals(eb.getValue())) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static String getNextMarker() {
        // Wraps before reading, so the index stays within the array.
        if (markerId >= markers.length) {
            markerId = 0;
        }
        return markers[markerId++];
    }

}
