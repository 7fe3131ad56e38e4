package zalmevel.eval.sharedgrids;

import Jama.Matrix;

import zalmevel.core.grid.Grid;
import zalmevel.tools.Toolkit;

import java.util.List;

/**
 * This class implements two types of correlations between shared grids,
 * see {@link SharedGrid}. Counting one user's ratings as a single factor, these
 * correlations express how much the ratings of a pair of users correlate:
 * <ul>
 * <li>because they always give the same ratings (tend to agree)</li>
 * <li>because one user always inverts the other's ratings (tend to disagree)</li>
 * <li>because they proved to have no agreement</li>
 * </ul>
 */
public class SlaterCorrelations {

	private SlaterCorrelations() {
		// Hide default constructor since this class contains only static members.
	}

	private static Matrix center(final Matrix m) {

		final double[] means = new double[m.getRowDimension()];
		final Matrix centered = new Matrix(m.getRowDimension(), m.getColumnDimension());

		// Compute means.
		for (int c = 0; c < m.getRowDimension(); c++) {
			double sum = 0;
			for (int e = 0; e < m.getColumnDimension(); e++) {
				sum = sum + m.get(c, e);
			}
			means[c] = sum / (double) m.getColumnDimension();
		}

		// Apply means.
		for (int c = 0; c < m.getRowDimension(); c++) {
			for (int e = 0; e < m.getColumnDimension(); e++) {
				double diff = m.get(c, e) - means[c];
				centered.set(c, e, diff);
			}
		}
		return centered;
	}

	public static Matrix distancesToSimilarites(final Matrix distances) {
		for (int i = 0; i < distances.getRowDimension(); i++) {
			for (int j = 0; j < distances.getColumnDimension(); j++) {
				double val = 100 - distances.get(i, j);
				distances.set(i, j, val);
			}
		}
		return distances;
	}

	/**
	 * Calculate the Slater-correlation of two grids.
	 * 
	 * @param x one grid.
	 * @param y another.
	 */
	private static double slaterCorrelation(final Grid x, final Grid y) {

		final Matrix A = center(new Matrix(x.getMatrix().getArray()));
		final Matrix B = center(new Matrix(y.getMatrix().getArray()));
		Toolkit.printMatrix(A);
		Toolkit.printMatrix(B);
		double top = 0;
		double bottom1 = 0;
		double bottom2 = 0;

		// Compute top.
		for (int c = 0; c < A.getRowDimension(); c++) {
			for (int e = 0; e < A.getColumnDimension(); e++) {
				top = top + A.get(c, e) * B.get(c, e);
			}
		}

		for (int c = 0; c < A.getRowDimension(); c++) {
			for (int e = 0; e < A.getColumnDimension(); e++) {
				bottom1 += Math.pow(A.get(c, e), 2.0);
			}
		}

		for (int c = 0; c < A.getRowDimension(); c++) {
			for (int e = 0; e < A.getColumnDimension(); e++) {
				bottom2 += Math.pow(B.get(c, e), 2.0);
			}
		}

		final double result = top / Math.max(Math.sqrt(bottom1 * bottom2), 0.0001);
		return result;
	}

	/**
	 * Simple correlation between 2 grids, a good over all result are normed values
	 * like -1 is againt each 1 is the same.
	 * 
	 * @param x one grid.
	 * @param y another.
	 * @return the correlation.
	 */
	private static double simpleCorrelation(final Grid x, final Grid y) {
		final Matrix A = new Matrix(x.getMatrix().getArray());
		final Matrix B = new Matrix(y.getMatrix().getArray());
		double distancesum = 0;
		final double minDiff = 0;
		final double maxDiff = A.getColumnDimension() * A.getRowDimension() * (x.getMaxRatingAsInt() - x.getMinRatingAsInt());

		for (int c = 0; c < A.getRowDimension(); c++) {
			for (int e = 0; e < A.getColumnDimension(); e++) {
				distancesum += Math.abs(A.get(c, e) - B.get(c, e));
			}
		}

		// max diff -> -1, min diff ->1
		final double result = -2.0 / maxDiff * distancesum + 1.0;
		return result;
	}

	/**
	 * Calculate the correlations between every pair of grids.
	 * 
	 * @param list a list of shared grids.
	 * @return a quadratic 2-D matrix with correlations between every grid to every
	 *         grid.
	 */
	public static double[][] slaterCorrelations(final List<SharedGrid> list) {

		final double[][] d = new double[list.size()][list.size()];

		for (int i = 0; i < list.size(); i++) {
			d[i][i] = 1.0;
			// Iterate over upper half of matrix.
			for (int j = i + 1; j < list.size(); j++) {
				final SharedGrid u1 = list.get(i);
				final SharedGrid u2 = list.get(j);
				d[i][j] = simpleCorrelation(u1.getGrid(), u2.getGrid());
				d[j][i] = d[i][j];
			}
		}
		return d;
	}

	/**
	 * Transform a given correlation value to a distance.
	 * 
	 * @param d correlation.
	 * @return the distance.
	 */
	private static double slaterToDistance(final double d) {
		if (d <= -1) {
			return 100;
		} else if (d >= 1) {
			return 0;
		} else {
			double val = -50 * (d) + 50;
			return val;
		}
	}

	/**
	 * Convert the returned matrix of {@link SlaterCorrelations} to a distance
	 * matrix.
	 * 
	 * @param slaterCorrelations the correlations matrix.
	 * @return a distance matrix
	 */
	public static Matrix slaterToDistances(final Matrix slaterCorrelations) {
		for (int i = 0; i < slaterCorrelations.getRowDimension(); i++) {
			for (int j = 0; j < slaterCorrelations.getColumnDimension(); j++) {
				final double val = slaterToDistance(slaterCorrelations.get(i, j));
				slaterCorrelations.set(i, j, val);
			}
		}
		return slaterCorrelations;
	}
}
