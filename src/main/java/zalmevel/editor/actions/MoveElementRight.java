/*
 * Inherits the stored element index and calls the grid's rightward move in both execute and undo.
 */
package zalmevel.editor.actions;

import zalmevel.core.grid.Grid;

public class MoveElementRight extends MoveElementLeft {

	public MoveElementRight(Grid grid, int elem) {
		super(grid, elem);
	}

	@Override
	public void execute() {
		grid.moveElementRight(index);
	}

	@Override
	public void undo() {
		grid.moveElementRight(index);
	}
}
