/*
 * Defines the elicitation modes as named objects, plus the shared colors, HTML wrappers for label
 * text, and fixed limits and spacings. Each mode's text form is the name it was built with.
 */
package zalmevel.elicit;

import zalmevel.core.gui.renderer.ConstructsCellRenderer;
import zalmevel.core.gui.tools.Colors;
import zalmevel.core.preferences.UserPreferences;

import java.awt.Color;

public final class ElicitConstants {

    /**
     * Each mode is a separate object, so two modes built from equal name strings are still
     * different instances.
     */
    public static final ElicitConstants ELEMENTS_THEN_TRIADS = new ElicitConstants("Triads");
    public static final ElicitConstants FULL_CONTEXT = new ElicitConstants("FullContext");
    public static final ElicitConstants LOAD_ELEMENTS_THEN_TRIADS = new ElicitConstants("LoadThenTriads");
    /**
     * This is an alias, not a new mode: STANDARD and ELEMENTS_THEN_TRIADS refer to the same
     * object.
     */
    public static final ElicitConstants STANDARD = ELEMENTS_THEN_TRIADS;

    public static final Color CONSTRUCT_SELECTED   = Colors.CONSTRUCT_SELECTED;
    public static final Color ELEMENT_SELECTED     = Colors.TABLE_VOID;
    public static final Color ELEMENT_CONTRAST     = Colors.TABLE_MARKING;
    /**
     * These colors are read once, when the class is first loaded. The preference store and
     * renderer must be usable by then, and later preference changes do not reach these fields.
     */
    public static final Color SCALE_BACKGROUND     = UserPreferences.instance().getColorProperty("SCALE_COLOR");
    public static final Color CONSTRUCT_POLE       = ConstructsCellRenderer.getStandardMinColor();
    public static final Color CONSTRUCT_CONTRAST   = ConstructsCellRenderer.getStandardMaxColor();
    public static final Color TRIAD_AREA           = new Color(253, 255, 191);  // Pale yellow

    private final String name;

    public ElicitConstants(final String aName) {
        this.name = aName;
    }

    @Override
    public String toString() {
        return name; 
    }

    /**
     * Header for HTML text
     */
    static final String HTML_HEAD = "<html><body>" +
            "<font style=\"font-family:Arial,Verdana;font-size:16pt;font-style:bold;\">" +
            "<b>";
    /**
     * End of HTML text
     */
    static final String HTML_FOOT = "</font></body></html>";

    /*
     * Maximum number of elements.
     */
    public static final int MAX_ELEMENT_COUNT = 30;    

    public static final int SCALE_SPACER             = 10;
    public static final int SCALE_TO_CONSTRUCT_SPACER= 10;
    public static final int TRIADAREA_PADDING        = 20;
    public static final int MIN_CONSTRUCT_COUNT      = 1;
}
