/*
 * Moves the element at a stored element index left through the grid; callers pass an index already
 * shifted from the table column.
 */
package zalmevel.editor.actions;

import zalmevel.core.grid.Grid;

public class MoveElementLeft extends AbstractGridCommand {
	protected int index;

	public MoveElementLeft(Grid grid, int elem) {
		this.grid = grid;
		index = elem;
	}

	@Override
	public void execute() {
		grid.moveElementLeft(index);
	}

	@Override
	public void undo() {
		grid.moveElementLeft(index);
	}

}
