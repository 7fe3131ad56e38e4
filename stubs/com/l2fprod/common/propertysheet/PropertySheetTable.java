/*
 * Stand-in for the property sheet of l2fprod-common (com.l2fprod.common.propertysheet),
 * which Maven Central does not serve. Only the members that ZalmeVel calls, written
 * from their callers: a read-only sheet of properties grouped by category.
 */
package com.l2fprod.common.propertysheet;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/** A table of a property sheet; category rows are drawn as headings. */
public class PropertySheetTable extends JTable {
    private final PropertySheetTableModel model;

    public PropertySheetTable(PropertySheetTableModel model) {
        super(model);
        this.model = model;
        setTableHeader(null);
        setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                    boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                boolean category = PropertySheetTable.this.model.getProperty(row) == null;
                setFont(getFont().deriveFont(category ? Font.BOLD : Font.PLAIN));
                if (category && !isSelected)
                    setBackground(UIManager.getColor("TableHeader.background"));
                else if (!isSelected)
                    setBackground(table.getBackground());
                return this;
            }
        });
    }

    /** The description of the property under the mouse. */
    public String getToolTipText(MouseEvent e) {
        int row = rowAtPoint(e.getPoint());
        Property p = row < 0 ? null : model.getProperty(row);
        return p == null ? null : p.getShortDescription();
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
