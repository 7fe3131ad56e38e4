package zalmevel.core.gui.renderer;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the row labels of a table (its first column) the way the table
 * header is drawn: header colours, font and border, left-aligned, with the
 * whole text as tooltip.
 */
public class RowHeaderRenderer extends DefaultTableCellRenderer {

    public RowHeaderRenderer() {
        setHorizontalAlignment(JLabel.LEFT);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        String text = value == null ? "" : value.toString();
        setText(text);
        setToolTipText(text);
        setBackground(UIManager.getColor("TableHeader.background"));
        setForeground(UIManager.getColor("TableHeader.foreground"));
        setFont(table.getTableHeader() != null ? table.getTableHeader().getFont() : table.getFont());
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        return this;
    }
}
