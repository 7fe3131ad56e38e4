/*
 * Stand-in for the property sheet of l2fprod-common (com.l2fprod.common.propertysheet),
 * which Maven Central does not serve. Only the members that ZalmeVel calls, written
 * from their callers: a read-only sheet of properties grouped by category.
 */
package com.l2fprod.common.propertysheet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * Rows of name and value, one per property; grouped by category (mode 1) each
 * group is headed by a row with the category's name. The sheet is read-only.
 */
public class PropertySheetTableModel extends AbstractTableModel {
    public static final int VIEW_AS_FLAT_LIST = 0;
    public static final int VIEW_AS_CATEGORIES = 1;

    private int mode = VIEW_AS_FLAT_LIST;
    private Property[] properties = new Property[0];
    /** a row is a Property or the String of a category */
    private final List<Object> rows = new ArrayList<Object>();

    public void setMode(int mode) {
        this.mode = mode;
        buildRows();
    }

    public void setProperties(Property[] properties) {
        this.properties = properties.clone();
        buildRows();
    }

    private void buildRows() {
        rows.clear();
        if (mode == VIEW_AS_CATEGORIES) {
            Map<String, List<Property>> groups = new LinkedHashMap<String, List<Property>>();
            for (Property p : properties) {
                if (!groups.containsKey(p.getCategory()))
                    groups.put(p.getCategory(), new ArrayList<Property>());
                groups.get(p.getCategory()).add(p);
            }
            for (Map.Entry<String, List<Property>> group : groups.entrySet()) {
                rows.add(String.valueOf(group.getKey()));
                rows.addAll(group.getValue());
            }
        } else {
            for (Property p : properties)
                rows.add(p);
        }
        fireTableDataChanged();
    }

    /** @return the property of a row, or null for a category row */
    public Property getProperty(int row) {
        Object o = rows.get(row);
        return o instanceof Property ? (Property) o : null;
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return 2;
    }

    public Object getValueAt(int row, int column) {
        Property p = getProperty(row);
        if (p == null)
            return column == 0 ? rows.get(row) : "";
        if (column == 0)
            return p.getDisplayName();
        Object value = p.getValue();
        if (value instanceof Collection) {
            StringBuilder sb = new StringBuilder();
            for (Iterator<?> i = ((Collection<?>) value).iterator(); i.hasNext();)
                sb.append(i.next()).append(i.hasNext() ? ", " : "");
            return sb.toString();
        }
        return value == null ? "" : value.toString();
    }
}
