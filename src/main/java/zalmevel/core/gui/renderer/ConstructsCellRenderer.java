/*
 * Renders construct and pole cells. The HSB background is fixed by the layout value and rating
 * range given at construction. The table's selected row gets a special colour and a black frame,
 * reflected poles get a reverse icon and, when enabled, one small dot is drawn per weight of the
 * pole's parent construct. One instance is reused for every cell, so per-cell state is reset
 * before each cell is painted.
 */
package zalmevel.core.gui.renderer;

import zalmevel.core.grid.Pole;
import zalmevel.core.gui.tools.Colors;
import zalmevel.core.gui.tools.Icons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.border.Border;

public class ConstructsCellRenderer extends ColoredCellRenderer {
    private final Border standardBorder = BorderFactory.createCompoundBorder(
        BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1),
        BorderFactory.createEmptyBorder(0, 4, 0, 4));
    private boolean selected;
    private boolean weightShown;
    private int layoutValue;
    private int max_rating;
    private int min_rating;
    private int weight;

    public ConstructsCellRenderer(int layoutValue, int min, int max,
                                  boolean showWeights) {
        this.min_rating = min;
        this.max_rating = max;
        this.layoutValue = layoutValue;
        this.weightShown = showWeights;

        setBorder(standardBorder);
        setFontsize(1);
    }

    /**
     * Every unselected cell of this renderer shares one colour, since layoutValue does not vary
     * per cell.
     */
    public Color getBackground() {
        // before border painting!
        if (isSelected()) {
            return Colors.CONSTRUCT_SELECTED;
        } else {
            return Color.getHSBColor(getCellHue(), getCellSaturation(),
                                     getCellBrightness(layoutValue, min_rating,
                max_rating));
        }
    }

    /**
     * Colour at the low end of a 1..5 scale, which uses the full brightness-max preference;
     * getStandardMaxColor gives the brightness-min end.
     */
    public static Color getStandardMinColor() {
        return Color.getHSBColor(getCellHue(), getCellSaturation(),
                                 getCellBrightness(1, 1, 5));
    }

    public Border getBorder() {
        if (isSelected()) {
            return BorderFactory.createLineBorder(Color.BLACK, 2);
        }
        return super.getBorder();
    }

    public static Color getStandardMaxColor() {
        return Color.getHSBColor(getCellHue(), getCellSaturation(),
                                 getCellBrightness(5, 1, 5));
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean selected,
                                                   boolean hasFocus, int row,
                                                   int column) {
        // Selection follows the table's selected row rather than the per-cell flag, so the whole
        // row is framed at once.
        setSelected(row == table.getSelectedRow());
        // Reset because the renderer is shared; without it, a non-pole cell would paint the
        // previous pole's weight dots.
        weight = 0;
        setIcon(null);
        // take weight from the parent construct if available
        if (value instanceof Pole) {
            Pole pole = (Pole) value;
            weight = pole.getParent().getWeight();
            if (pole.isReflected()) {
                setIcon(Icons.get("iconRev"));
            } else {
                setIcon(null);
            }
        }
        // value must not be null; its text also serves as the tooltip.
        setText(value.toString());
        setToolTipText(value.toString());
        return this;
    }

    private ImageIcon getWeightIcon(int weight) {
        // Only weights 1 to 5 have an icon; anything else yields null.
        if ( (weight >= 1) && (weight <= 5)) {
            String iconName = "iconWeight" + weight;
            return Icons.get(iconName);
        }
        return null;
    }

    /**
     * Override.
     */
    public boolean isOpaque() {
        return true;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isWeightShown() {
        return weightShown;
    }

    public void setWeightShown(boolean weightShown) {
        this.weightShown = weightShown;
    }

    /**
     * Paint component.
     */
    protected void paintComponent(Graphics g) {
        // Dots are drawn after the normal label painting, so they sit on top, in the same colour
        // as the text. Each is a 5-pixel circle placed 6 pixels apart from the top left, so weight
        // 3 gives circles at x 1, 7 and 13.
        super.paintComponent(g);
        if (isWeightShown()) {
            if (weight > 0) {
                Color savecolor = g.getColor();
                g.setColor(Colors.getVisibleForegroundColor(getBackground()));

                for (int i = 0; i < weight; i++) {
                    g.fillArc(1 + i * 6, 1, 5, 5, 0, 360);
                }

                // Restores the colour because the Graphics object is shared with later painting.
                g.setColor(savecolor);
            }
        }
    }

}
