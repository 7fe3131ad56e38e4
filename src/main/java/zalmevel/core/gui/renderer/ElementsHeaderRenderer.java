/*
 * Header cells for a grid's elements, in one of two shapes chosen at construction. Vertical cells
 * are drawn rotated through the inner VerticalLabelUI and show each element's value, image and
 * selection. Standard cells are horizontal, with centred text on the scale colour. For inner
 * columns, the table value is a string holding an element's hash code. setValue matches that code
 * against the grid's element list to get the text, tooltip and optional image. The first and last
 * columns show their value unchanged.
 */
package zalmevel.core.gui.renderer;

import zalmevel.core.grid.Element;
import zalmevel.core.grid.Grid;
import zalmevel.core.gui.tools.Colors;
import zalmevel.core.gui.tools.Fonts;
import zalmevel.core.preferences.UserPreferences;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * Renders header for resource elements model.
 *
 */
public class ElementsHeaderRenderer extends ColoredCellRenderer {

    private boolean selected = false;
    private boolean vertical;
    private Border border;
    private Grid grid;
    private boolean showImage = false;

    // Constructors
    public ElementsHeaderRenderer(Grid grid, boolean vertical, float zoomVal,
                                  boolean showImage) {
        this.grid = grid;
        this.vertical = vertical;
        this.showImage = showImage;

        // setFontsize runs after these calls, so the font it derives from the zoom is the one
        // finally used.
        if (vertical) {
            asVertical();
        } else {
            asStandard();
        }
        setFontsize(zoomVal);
    }

    public ElementsHeaderRenderer(Grid grid, boolean vertical, float zoomVal,
                                  boolean selected, boolean showImage) {
        this(grid, vertical, zoomVal, showImage);
        setSelected(selected);
    }
    // Initializing

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    // Rendering

    public Color getBackground() {
        // Only vertical headers show selection; the standard shape always uses the scale colour
        // preference.
        if (vertical) {
            if (selected)
                return Colors.ELEMENT_SELECTED;
            else
                return UserPreferences.instance().getColorProperty("ELEMENT_COLOR");
        } else {
            return UserPreferences.instance().getColorProperty("SCALE_COLOR");
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row, int column) {
        // Edge columns skip the element lookup and show the raw value; all other columns go
        // through the hash-code lookup.
        if (column == 0 || column == table.getColumnCount() - 1) {
            super.setValue(value);
        } else {
            setValue(value);
        }
        return this;
    }

    protected void setValue(Object value) {
        // value must be a decimal integer string, or Integer.valueOf throws NumberFormatException.
        // Every matching element sets the label, so with duplicate hash codes the last match wins;
        // an image is added only when showImage is on.
        int hashCode = (Integer.valueOf((String) value)).intValue();
        List<Element> elements = grid.getElements();
        for (Element e : elements) {
            if (e.hashCode() == hashCode) {
                super.setValue(" " + e.getValue());
                setToolTipText(e.toString());

                if (e.getImage() != null && showImage) {
                    setIcon(new ImageIcon(e.getImage()));
                }
            }
        }
    }

    private void asStandard() {
        setOpaque(true);
        setHorizontalAlignment(SwingConstants.CENTER);
        setHorizontalTextPosition(SwingConstants.CENTER);
        setFont(Fonts.getLabelFont(getFontsize() + 6));
        border = BorderFactory.createEmptyBorder();
    }

    /**
     * Swaps in a UI that draws the label turned 90 degrees counter-clockwise, with a one-pixel
     * black frame around each cell.
     */
    private void asVertical() {
        setUI(new VerticalLabelUI(false));
        setOpaque(true);
        setHorizontalAlignment(SwingConstants.LEADING);
        setHorizontalTextPosition(SwingConstants.LEADING);
        setFont(Fonts.getLabelFont(getFontsize()));
        border = BorderFactory.createMatteBorder(1, 1, 1, 1, Color.BLACK);
    }
// Override

    public Border getBorder() {
        // A selected vertical header gets a thicker 2-pixel frame in place of the thin one.
        if (vertical && isSelected()) {
            return BorderFactory.createLineBorder(Color.BLACK, 2);
        }
        return border;
    }
// Inner Class

    class VerticalLabelUI extends BasicLabelUI {

        /**
         * Chosen per instance; this renderer always passes false, giving text that reads bottom to
         * top.
         */
        protected boolean clockwise;

        /**
         * Scratch objects reused on every paint; layoutCL fills the three rectangles.
         */
        private Insets paintViewInsets = new Insets(0, 0, 0, 0);

        private Rectangle paintIconR = new Rectangle();

        private Rectangle paintTextR = new Rectangle();

        private Rectangle paintViewR = new Rectangle();

        // Constructors

        public VerticalLabelUI(boolean clockwise) {

            super();
            this.clockwise = clockwise;
        }

        // Rendering

        public Dimension getPreferredSize(JComponent c) {
            // The label lies on its side, so its preferred width and height are swapped.
            Dimension dim = super.getPreferredSize(c);
            return new Dimension(dim.height, dim.width);
        }

        public void paint(Graphics g, JComponent c) {

            JLabel label = (JLabel) c;
            String text = label.getText();
            Icon icon = (label.isEnabled()) ? label.getIcon()
                        : label.getDisabledIcon();

            if ((icon == null) && (text == null)) {
                return;
            }

            FontMetrics fm = g.getFontMetrics();
            paintViewInsets = c.getInsets(paintViewInsets);

            paintViewR.x = paintViewInsets.left;
            paintViewR.y = paintViewInsets.top;

            // Use inverted height & width
            paintViewR.height = c.getWidth() - (paintViewInsets.left +
                                                paintViewInsets.right);
            paintViewR.width = c.getHeight() - (paintViewInsets.top +
                                                paintViewInsets.bottom);

            // Cleared before layoutCL so that no result from the previous paint leaks into this
            // layout.
            paintIconR.x = paintIconR.y = paintIconR.width = paintIconR.height = 0;
            paintTextR.x = paintTextR.y = paintTextR.width = paintTextR.height = 0;

            // Lays out icon and text as if the label stood upright in the swapped view, clipping
            // the text to the component's height.
            String clippedText = layoutCL(label, fm, text, icon, paintViewR,
                                          paintIconR, paintTextR);

            Graphics2D g2 = (Graphics2D) g;
            // Saved so the rotation can be undone at the end; otherwise later painting on this
            // Graphics would stay rotated.
            AffineTransform tr = g2.getTransform();

            if (clockwise) {
                // 90 degrees clockwise
                g2.rotate(Math.PI / 2);
                g2.translate(0, -c.getWidth());
            } else {
                // 90 degrees counter-clockwise
                g2.rotate(-Math.PI / 2);
                // After the -90 degree rotation, drawing would land above the visible area;
                // shifting by minus the height in the rotated frame moves it back, so rotated x
                // 0..height maps to device y height..0.
                g2.translate(-c.getHeight(), 0);
            }

            if (icon != null) {
                icon.paintIcon(c, g, paintIconR.x, paintIconR.y);
            }

            if (text != null) {
                int textX = paintTextR.x;
                // Text is drawn from its baseline, so the ascent is added to the laid-out top
                // edge.
                int textY = paintTextR.y + fm.getAscent();

                if (label.isEnabled()) {
                    paintEnabledText(label, g, clippedText, textX, textY);
                } else {
                    paintDisabledText(label, g, clippedText, textX, textY);
                }
            }

            g2.setTransform(tr);
        }

    }

    public void setShowImage(boolean show) {
        showImage = show;
    }

}
