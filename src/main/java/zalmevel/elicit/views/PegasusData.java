package zalmevel.elicit.views;

import zalmevel.core.GridConstants;
import zalmevel.core.grid.Grid;
import zalmevel.core.grid.Grids;
import zalmevel.profiles.Profile;

import Jama.Matrix;

/**
 * The checks of a Pegasus interview: after each rating it finds the two
 * elements, or the two constructs, that match at least the profile's
 * Pegasus percentage. The grid is read anew on every check.
 */
public class PegasusData {
	private final Grid grid;
	private final Profile profile;
	private String lastElements = "";
	private String lastConstructs = "";

	public PegasusData(Grid grid, Profile profile) {
		this.grid = grid;
		this.profile = profile;
	}

	/** @return whether the grid holds enough ratings to compare */
	public boolean isComputable() {
		return grid.getConstructCount() >= 2 && grid.getElementCount() >= 3;
	}

	/** @return whether two elements match at least the Pegasus percentage */
	public boolean elementsTooSimilar() {
		Matrix m = Grids.getSimilaritiesMatrix(grid, GridConstants.ELEMENTS);
		int[] pair = mostSimilar(m);
		if (pair == null)
			return false;
		lastElements = grid.getElementAt(pair[0]).getValue() + " - " + grid.getElementAt(pair[1]).getValue();
		return true;
	}

	/**
	 * @return whether two constructs, the second one reflected or not, match
	 *         at least the Pegasus percentage
	 */
	public boolean constructsTooSimilar() {
		Matrix m = Grids.getSimilaritiesMatrix(grid, GridConstants.CONSTRUCTS);
		int[] pair = mostSimilar(m);
		if (pair == null)
			return false;
		lastConstructs = " " + grid.getConstructAt(Math.min(pair[0], pair[1])) + " - "
				+ grid.getConstructAt(Math.max(pair[0], pair[1]));
		return true;
	}

	/**
	 * The pair with the highest matching at or above the threshold. Cells
	 * without a matching hold Grids.MATRIX_NULL_VALUE; for constructs the
	 * lower side of the matrix holds the reflected matchings.
	 */
	private int[] mostSimilar(Matrix m) {
		int[] best = null;
		double max = profile.getPegasus();
		for (int i = 0; i < m.getRowDimension(); i++) {
			for (int j = 0; j < m.getColumnDimension(); j++) {
				if (i != j && m.get(i, j) >= max) {
					max = m.get(i, j);
					best = new int[] { i, j };
				}
			}
		}
		return best;
	}

	public String getLastElements() {
		return lastElements;
	}

	public String getLastConstructs() {
		return lastConstructs;
	}
}
