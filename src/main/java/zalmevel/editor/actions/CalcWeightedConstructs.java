/*
 * Replaces the grid's ratings with a new constructs-by-elements matrix, which Jama fills with
 * zeros, and saves the old matrix for undo. With a null grid, execute does nothing.
 */
package zalmevel.editor.actions;

import Jama.Matrix;

import zalmevel.core.grid.Grid;

public class CalcWeightedConstructs extends AbstractGridCommand {

	/** matrix of all ratings; restored upon undo **/
	protected Matrix oldRatings;

	public CalcWeightedConstructs(Grid grid) {
		this.grid = grid;
	}

	@Override
	public void execute() {
		if (grid == null)
			return;

		oldRatings = grid.getMatrix(); //original
		grid.setMatrix(new Matrix(grid.getConstructCount(), grid
				.getElementCount()));
		grid.notifyObservers();

	}

	public void undo() {
		grid.setMatrix(oldRatings);
	}
}
