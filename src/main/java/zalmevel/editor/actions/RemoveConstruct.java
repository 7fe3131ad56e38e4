/*
 * Removes the construct at a row and saves both the removed object and that row's ratings, so undo
 * can put both back at the same index.
 */
package zalmevel.editor.actions;

import Jama.Matrix;

import zalmevel.core.grid.Construct;
import zalmevel.core.grid.Grid;

public class RemoveConstruct extends AbstractGridCommand {

	protected Matrix oldRatings;

	protected Object old;

	protected int index;

	public RemoveConstruct(Grid grid, int rowSelected) {
		this.grid = grid;
		index = rowSelected;
	}

	@Override
	public void execute() {
		Matrix r = grid.getMatrix();
		// Copies the 1-by-n row while it still exists, before removal.
		oldRatings = r.getMatrix(index, index, 0, r.getColumnDimension() - 1);
		old = grid.removeConstruct(index);
	}

	@Override
	public void undo() {
		grid.addConstructAt(index, (Construct) old);
		// The ratings are written after reinsertion, once the row exists again.
		grid.setMatrix(index, index, 0, grid.getMatrix().getColumnDimension() - 1, oldRatings);
	}
}
