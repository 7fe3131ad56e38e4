/*
 * Project-wide codes that implementing classes such as Construct and Grid inherit without
 * qualification. They cover orientation flags for constructs, selectors for constructs versus
 * elements, matrix kind codes, string keys and preset window sizes.
 */
package zalmevel.core;

import java.awt.Dimension;

/**
 * Defines common project wide used constants.
 */
public interface GridConstants {

    public final static int CONSTRUCTS = -2;
    public final static int ELEMENTS = -1;
    /**
     * Construct.state holds one of these two values, and reflect toggles between them.
     */
    public final static int UNREVERSED = 0;
    public final static int REVERSED = 1;
    public final static int DIFFERENCE_MATRIX = 2;
    public final static int SIMILARITY_MATRIX = 3;
    public final static String MUTATION = "mutation";
    public final static String SAVING = "saving";
    public final static int MATRIX_STATISTIC_ROWS = 1;
    public final static String ZALMEVEL_WWW_URL = "http://www.product-site.example";

    public final static Dimension DIM_2048 = new Dimension(2048, 1600);
    public final static Dimension DIM_1024 = new Dimension(1024, 768);
    public final static Dimension DIM_800  = new Dimension(800, 600);
    public final static Dimension DIM_640  = new Dimension(640, 480);

}
