/*
 * Extends the construct-move command only to reuse its row index, and calls the grid's reflect on
 * that construct in execute and undo.
 */
package zalmevel.editor.actions;

import zalmevel.core.grid.Grid;

public class ReflectConstruct extends MoveConstructDown {

	public ReflectConstruct(Grid grid, int i) {
		super(grid, i);
	}

	@Override
	public void execute() {
		grid.reflectConstruct(index);
	}

	@Override
	public void undo() {
		grid.reflectConstruct(index);
	}
}
