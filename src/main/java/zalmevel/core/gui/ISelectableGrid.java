/*
 * A grid view whose backing JTable's selected row and column can be read, set, cleared and
 * refreshed.
 */
package zalmevel.core.gui;

import javax.swing.JTable;

public interface ISelectableGrid
extends IGrid {
    void setSelectedColumn(int column);
    int getSelectedColumn();
    void setSelectedRow(int row);
    int getSelectedRow();
    JTable getTable();
    void clearSelection();
    void updateSelection();

}
