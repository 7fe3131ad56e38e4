/*
 * Moves the construct at a stored row index down through the grid; the up and reflect subclasses
 * reuse this index field.
 */
package zalmevel.editor.actions;

import zalmevel.core.grid.Grid;

public class MoveConstructDown extends AbstractGridCommand {

	protected int index;

	public MoveConstructDown(Grid grid, int i) {
		this.grid = grid;
		index = i;
	}

	@Override
	public void execute() {
		grid.moveConstructDown(index);
	}

	@Override
	public void undo() {
		grid.moveConstructDown(index);
	}
}
