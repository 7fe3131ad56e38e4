/*
 * Pairs a displayable AWT component with the Grid it shows.
 */
package zalmevel.core.gui;

import zalmevel.core.grid.Grid;

import java.awt.Component;

public interface IGridComponent {
    public java.awt.Component getComponent();
    public Grid getGrid();
}
