/*
 * Appends a construct whose id is the construct count before adding (e.g. "3" for a three-row
 * grid); undo removes the construct at the last index.
 */
package zalmevel.editor.actions;

import zalmevel.core.grid.Construct;
import zalmevel.core.grid.Grid;

public class AddConstruct extends AbstractGridCommand {

	public AddConstruct(Grid grid) {
		this.grid = grid;
	}

	@Override
	public void execute() {
		Construct c = new Construct(String.valueOf(grid.getConstructCount()), // id
				"left", "", "left", ""); // labels
		grid.addConstruct(c);
	}

	@Override
	public void undo() {
		grid.removeConstruct(grid.getConstructCount() - 1);
	}
}
