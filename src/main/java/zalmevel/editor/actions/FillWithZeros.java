/*
 * Replaces every rating with a new zero-filled constructs-by-elements Jama matrix and saves the
 * old matrix so undo can restore it.
 */
package zalmevel.editor.actions;

import Jama.Matrix;

import zalmevel.core.grid.Grid;

public class FillWithZeros extends AbstractGridCommand {

	/**
	 * Set by execute here and in the subclasses; undo reads it.
	 */
	protected Matrix oldRatings;

	public FillWithZeros(Grid grid) {
		this.grid = grid;
	}

	@Override
	public void execute() {
		if (grid == null)
			return;

		oldRatings = grid.getMatrix(); // original
		grid.setMatrix(new Matrix(grid.getConstructCount(), grid
				.getElementCount()));
		grid.notifyObservers();
	}

	public void undo() {
		grid.setMatrix(oldRatings);
	}
}
