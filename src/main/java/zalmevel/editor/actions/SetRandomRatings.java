/*
 * Fills a new constructs-by-elements matrix with random integers and saves the old matrix for
 * undo.
 */
package zalmevel.editor.actions;

import Jama.Matrix;

import zalmevel.core.grid.Grid;

import java.util.Random;

public class SetRandomRatings extends FillWithZeros {

	public SetRandomRatings(Grid grid) {
		super(grid);
	}

	@Override
	public void execute() {
		if (grid == null)
			return;

		Random rnd = new Random();
		oldRatings = grid.getMatrix(); // original
		Matrix m = new Matrix(grid.getConstructCount(), grid
				.getElementCount());

		for (int i = 0; i < m.getRowDimension(); i++) {
			for (int j = 0; j < m.getColumnDimension(); j++) {
				// nextInt(max) gives 0 to max - 1, so adding 1 gives 1 to max; e.g. a maximum of 5
				// yields ratings from 1 to 5.
				int nextInt = rnd.nextInt(grid.getMaxRatingAsInt()) + 1;
				m.set(i, j, nextInt);
			}
		}
		grid.setMatrix(m);
	}
}
