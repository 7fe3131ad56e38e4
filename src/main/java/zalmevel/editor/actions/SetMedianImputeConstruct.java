/*
 * Replaces zero ratings in each construct row with the median of that row's nonzero ratings. It
 * works on a copy, so the saved matrix stays intact for undo.
 */
package zalmevel.editor.actions;

import Jama.Matrix;

import zalmevel.core.grid.Grid;

import java.util.ArrayList;
import java.util.Arrays;

public class SetMedianImputeConstruct extends FillWithZeros {

	public SetMedianImputeConstruct(Grid grid) {
		super(grid);
	}

	@Override
	public void execute() {

		if (grid == null)
			return;

		oldRatings = grid.getMatrix();
		// getArray gives Jama's backing array, so each row is copied; editing it in place would
		// also change oldRatings.
		double[][] original = grid.getMatrix().getArray();
		double[][] copy = new double[original.length][];
		for (int i = 0; i < original.length; i++) {
			copy[i] = Arrays.copyOf(original[i], original[i].length);
		}
		Matrix m = new Matrix(copy);

		for (int i = 0; i < m.getRowDimension(); i++) {
			ArrayList<Integer> values = new ArrayList<Integer>();
			ArrayList<Integer> na_id = new ArrayList<Integer>();
			int na_count = 0;
			int tmp = 0;
			for (int j = 0; j < m.getColumnDimension(); j++) {
				// Ratings are cast to int, so 0.5 counts as missing and 2.7 enters the median as
				// 2.
				tmp = (int) m.get(i, j);
				if (tmp == 0) {
					na_count++;
					na_id.add(j);
				} else
					values.add(tmp);
			}
			// A row is imputed only if it has at least one zero and at least two nonzero values,
			// so median never receives an empty list; e.g. with 5 elements, rows with 1 to 3 zeros
			// qualify.
			boolean medImpute = (na_count > 0) & (na_count < (m.getColumnDimension() - 1));
			if (medImpute) {
				int med = median(values);
				for (int j = 0; j < na_id.size(); j++) {
					m.set(i, na_id.get(j), med);
				}
			}
		}
		grid.setMatrix(m);
	}

	private static int median(ArrayList<Integer> list) {
		int middle = list.size() / 2;
		int[] array = new int[list.size()];
		for (int i = 0; i < list.size(); i++)
			array[i] = list.get(i);
		Arrays.sort(array);
		// For an even count, the mean of the two middle values is rounded: 2 and 5 give 3.5, which
		// rounds to 4.
		if (list.size() % 2 == 1)
			return array[middle];
		else
			return Math.round((array[middle - 1] + array[middle]) / 2.0f);
	}

}
