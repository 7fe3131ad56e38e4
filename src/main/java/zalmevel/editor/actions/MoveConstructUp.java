/*
 * Reuses the stored row index from its parent class, but calls the grid's upward move in both
 * execute and undo.
 */
package zalmevel.editor.actions;

import zalmevel.core.grid.Grid;

public class MoveConstructUp extends MoveConstructDown {

	public MoveConstructUp(Grid grid, int i) {
		super(grid, i);
	}

	@Override
	public void execute() {
		grid.moveConstructUp(index);
	}

	@Override
	public void undo() {
		grid.moveConstructUp(index);
	}
}
