/*
 * Stand-in for the property sheet of l2fprod-common (com.l2fprod.common.propertysheet),
 * which Maven Central does not serve. Only the members that ZalmeVel calls, written
 * from their callers: a read-only sheet of properties grouped by category.
 */
package com.l2fprod.common.propertysheet;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** A panel that shows a property sheet table, scrolled. */
public class PropertySheetPanel extends JPanel {
    public PropertySheetPanel(PropertySheetTable table) {
        super(new BorderLayout());
        add(new JScrollPane(table), BorderLayout.CENTER);
    }
}
