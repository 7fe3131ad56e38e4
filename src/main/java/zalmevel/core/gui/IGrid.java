/*
 * Lets callers reach the Grid behind a GUI object without knowing its concrete type.
 */
package zalmevel.core.gui;

import zalmevel.core.grid.Grid;

public interface IGrid {
    public Grid getGrid();

}
