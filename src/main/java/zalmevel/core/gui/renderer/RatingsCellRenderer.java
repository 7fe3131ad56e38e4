/*
 * Paints rating cells as coloured blocks, or as the number on a white or yellow background. The
 * number shows when numbers are switched on or the cell is selected or focused, and those cells
 * turn yellow. In display mode, brightness follows the rating through the shared preferences, and
 * non-positive values get a fixed pale colour. In compare mode the hue is red and saturation grows
 * with the absolute value. Like DefaultTableCellRenderer, it suppresses invalidate, repaint and
 * property-change events, since one instance is configured and stamped for every cell.
 */
package zalmevel.core.gui.renderer;

import zalmevel.core.gui.tools.Fonts;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class RatingsCellRenderer extends ColoredCellRenderer {
    private static final Color BACKGROUND_COLOR = Color.white;
    private static final Color FOREGROUND_COLOR = Color.black;

    /**
     * Read by getColor and getTableCellRendererComponent for every cell; setCompareMode switches
     * it at runtime.
     */
    private boolean COMPARE_MODE = false;
    private int high;
    private int low;
    private int max_rating;
    private int min_rating;
    private boolean showsNumbers = false;

    /**
     * Constructs a new RatingsCellRenderer
     * @param min Minimum value of ratings
     * @param max Maximum value of ratings
     * @param mode True for compare mode and false otherwise
     */
    public RatingsCellRenderer(int min, int max, boolean mode,
                               boolean showsNumbers) {

        this.showsNumbers = showsNumbers;
        // The compare range is shifted to start at 0, so ratings 1..5 give low 0 and high 4.
        low = 0;
        high = max - min;
        min_rating = min;
        max_rating = max;

        setCompareMode(mode);
        setFontsize(1);
        setHorizontalAlignment(SwingConstants.CENTER);
        setFont(Fonts.getLabelFont(getFontsize()));
    }

    /**
     * Prepares a renderer for display in compare mode.
     *
     * <p/>A renderer must implement this behavior where the cell is at a given
     * value, given intensity value, focus, and row/column coordinates in the
     * table. The cells content is a color identifying the value
     *
     * @param val The value of the cell
     * @param hasFocus True if this is focused and false otherwise
     * @param color Represents values for a rating
     */
    private void asCompare(int val, boolean hasFocus, Color color) {
        String valString = String.valueOf(val);

        // Selected cells arrive here flagged as focused, so they also show the number, on a yellow
        // background.
        if (showsNumbers || hasFocus) {
            setText(valString);
            setBackground(BACKGROUND_COLOR);
            if (hasFocus) {
                setBackground(Color.yellow);
            }
        } else {
            setText("");
            setBackground(color);
        }
    }

    /**
     * Prepares a renderer for display of a rating.
     *
     * <p/>A renderer must implement this behavior where the cell is at a given
     * value, given intensity value, focus, and row/column coordinates in the
     * table. The cells content is a color identifying the value.
     *
     * @param val The value of the cell
     * @param hasFocus True if this is focused and false otherwise
     * @param row The row this cell is at
     * @param column The column this cell is at
     * @param color Represents values for a rating
     */
    private void asDisplay(int val, boolean hasFocus, int row, int column,
                           Color color) {
        String strValue = String.valueOf(val);

        // Numbers are shown on white, which turns yellow for focus; otherwise the cell is left
        // blank and only the colour carries the rating.
        if (showsNumbers || hasFocus) {
            setText(strValue);
            setBackground(BACKGROUND_COLOR);
            setForeground(FOREGROUND_COLOR);

            if (hasFocus) {
                setBackground(Color.YELLOW);
            } else {
                setBorder(null);
            }
        } else {
            setText("");
            setBackground(color);
        }

    }

    /**
     * Override.
     * Intentionally empty.
     */
    protected void firePropertyChange(String propertyName, Object oldValue,
                                      Object newValue) {
    }

    /**
     * Override.
     */
    public Border getBorder() {
        return BorderFactory.createEmptyBorder();
    }

    /**
     * Retrievies a color depending on the mode of the renderer.
     *
     * @param value The value to retrieve an appropriate color for
     * @return An color that can be used to render
     */
    private Color getColor(double value) {
        // Compare mode uses a red hue at full brightness with saturation equal to the absolute
        // value over 100, so 0 is white, 50 a half-strength red and 100 full red.
        if (COMPARE_MODE) {
            return Color.getHSBColor(getCompareCellHue(),
                                     getCompareCellSaturation( (float) value,
                low, high), getCompareCellBrightness());
        } else {
            // Ratings of zero or below get a fixed pale colour instead of the brightness scale.
            if(value <=0)
                return new Color(253,255,189);
            else
                return Color.getHSBColor(getCellHue(), getCellSaturation(),
                                     getCellBrightness( (int) value, min_rating,
                max_rating));
        }
    }

    /**
     * Static display-mode colour without the compare branch or the non-positive special case, so
     * it can be used without a renderer instance.
     */
    public static Color getRatingColor(double value, int min_rating,
                                       int max_rating) {
        return  Color.getHSBColor(getCellHue(), getCellSaturation(),
                                     getCellBrightness( (int) value, min_rating,
                max_rating));
    }

    /**
     * Returns the default table cell renderer.
     *
     * @param table  the <code>JTable</code>
     * @param value  the value to assign to the cell at
     *                  <code>[row, column]</code>
     * @param selected true if cell is selected
     * @param hasFocus true if cell has focus
     * @param row  the row of the cell to render
     * @param column the column of the cell to render
     * @return the default table cell renderer
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean selected,
                                                   boolean hasFocus, int row,
                                                   int column) {
        // value must be an Integer, or a ClassCastException is thrown; selection is folded into
        // the focus flag for both modes.
        int val = ( (Integer) value).intValue();
        if (COMPARE_MODE) {
            asCompare(val, hasFocus || selected, getColor(val));
        } else {
            asDisplay(val, hasFocus || selected, row, column, getColor(val));
        }

        return this;
    }

    /**
     * Override.
     * Intentionally empty.
     */
    public void invalidate() {
    }

    /**
     * Override.
     */
    public boolean isOpaque() {
        // Always opaque, so the UI delegate's update fills the cell with the background colour
        // before the text is drawn.
        return true;
    }

    /**
     * Override.
     * Paints the component only if it is visible.
     */
    public void paint(Graphics g) {
        // Calls the UI delegate directly instead of going through JComponent's paint chain of
        // border and children, and draws nothing while hidden.
        if (isVisible()) {
            ui.update(g, this);
        }
    }

    /**
     * Override.
     * Intentionally empty.
     */
    public void repaint() {
    }

    /**
     * Sets the mode for the cell renderer
     *
     * @param compareMode true for compare mode an false otherwise
     */
    public void setCompareMode(boolean compareMode) {
        COMPARE_MODE = compareMode;
    }

    /**
     * Sets whether numbers are shown.
     * @param b True to show numbers and false otherwise
     */
    public void setShowsNumbers(boolean b) {
        showsNumbers = b;
    }
}
