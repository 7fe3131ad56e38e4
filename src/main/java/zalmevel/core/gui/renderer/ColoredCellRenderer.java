/*
 * Base for JTable cell renderers that colour cells in HSB from user preferences. Static helpers
 * turn a rating into hue, saturation and brightness for normal mode, and into red saturation for
 * compare mode. Instances share a preference-based font size scaled by zoom. They paint with no
 * border and with a foreground that Colors.getVisibleForegroundColor derives from the current
 * background.
 */
package zalmevel.core.gui.renderer;

import zalmevel.core.gui.tools.Colors;
import zalmevel.core.gui.tools.Fonts;
import zalmevel.core.preferences.UserPreferences;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This is the primary class that handles rendering of JTable Cells.
 */
public abstract class ColoredCellRenderer extends DefaultTableCellRenderer {
    /**
     * Read once when the class loads: half the preferred font size plus 3, so 12 gives 9; later
     * preference changes do not affect it.
     */
    public final static int DEFAULT_FONTSIZE = (UserPreferences.instance().
                                                      getFontSize() / 2) + 3;
    protected final Border fineBorder = BorderFactory.createLineBorder(Color.
        BLACK);
    private int fontsize;

    /**
     * Override.
     */
    public Border getBorder() {
        return BorderFactory.createEmptyBorder();
    }

    /**
     * Override.
     */
    public Color getForeground() {
        return Colors.getVisibleForegroundColor(getBackground());
    }
    /**
     * Maps value linearly from min..max onto the brightness preferences, giving maximum brightness
     * at min and minimum brightness at max, then divides by 100. With 90 and 30 over 1..5, m is
     * -15 and b is 105, so 1 gives 0.9 and 5 gives 0.3. min must differ from max.
     */
    public static float getCellBrightness(int value, float min, float max) {
        float maxb = UserPreferences.instance().getFloatProperty(
            "CONSTRUCT_BRIGHTNESS_MAX");
        float minb = UserPreferences.instance().getFloatProperty(
            "CONSTRUCT_BRIGHTNESS_MIN");
        float m = (minb - maxb) / (max - min);
        float b = maxb - m * min;

        return (value * m + b) / 100;
    }

    public static float getCellHue() {
        // Scales the hue preference by the constant into getHSBColor's 0..1 hue range; 180 gives
        // 0.5.
        return 0.0027777778f * UserPreferences.instance().
            getFloatProperty("CONSTRUCT_HUE");
    }

    public static float getCellSaturation() {
        return UserPreferences.instance().getFloatProperty(
            "CONSTRUCT_SATURATION") / 100;
    }

    public static float getCompareCellBrightness() {
        return 1.0f;
    }

    public static float getCompareCellHue() {
        return 0.0f;
    }

    public static float getCompareCellSaturation(float value, float min,
                                                 float max) {
        int maxSaturation = 100;
        int minSaturation = 0;
        float minX = 0;
        float maxX = 100;
        // m comes out as 1 and b as 0, so the result is just the absolute value over 100: -40
        // gives 0.4.
        float m = (float) (maxSaturation - minSaturation) / (maxX - minX);
        float b = minSaturation - m * minX;
        value = Math.abs(value);

        return (value * m + b) / 100;
    }

    public void setFontsize(float zoomVal) {
        // Truncates the scaled default, so 9 at zoom 1.5 gives 13, and applies the font at once.
        this.fontsize = (int) (DEFAULT_FONTSIZE * zoomVal);
        setFont(Fonts.getLabelFont(getFontsize()));
    }

    public int getFontsize() {
        return fontsize;
    }
}
