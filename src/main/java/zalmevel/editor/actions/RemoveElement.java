/*
 * Reuses the construct-removal fields for a column: index is an element index, and the saved
 * ratings are the m-by-1 column at that index.
 */
package zalmevel.editor.actions;

import Jama.Matrix;

import zalmevel.core.grid.Element;
import zalmevel.core.grid.Grid;

public class RemoveElement extends RemoveConstruct {

	public RemoveElement(Grid grid, int rowSelected) {
		super(grid, rowSelected);
	}

	@Override
	public void execute() {
		Matrix r = grid.getMatrix();
		oldRatings = r.getMatrix(0, r.getRowDimension() - 1, index, index);
		old = grid.removeElement(index);
	}

	@Override
	public void undo() {
		// The element is reinserted before its column of ratings is written back.
		grid.addElementAt(index, (Element) old);
		grid.setMatrix(0, grid.getMatrix().getRowDimension() - 1, index, index, oldRatings);
	}
}
