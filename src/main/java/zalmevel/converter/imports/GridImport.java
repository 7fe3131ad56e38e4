/*
 * Abstract base whose subclasses read a file into a StandardGrid via importFile; normalizeValue
 * rescales ratings onto 1 to 9 when the source scale lies outside it.
 */
package zalmevel.converter.imports;

import zalmevel.core.grid.StandardGrid;

import java.io.IOException;

public abstract class GridImport {

	// Normalize source from [smin, smax] to [1, 9]
	public int normalizeValue(int sourceValue, int sourceMin, int sourceMax) {
		final int NORM_MIN = 1;
		final int NORM_MAX = 9;

		if (sourceMin >= 1 && sourceMax <= 9) // Normalization is not needed!
			return sourceValue;

		// E.g. scale 0 to 10, value 5: 1 + round(5*8/10) = 5.
		int normValue = NORM_MIN + (int) Math.round((sourceValue - sourceMin) * (double) (NORM_MAX - NORM_MIN) / (sourceMax - sourceMin));

		return normValue;
	}

	public abstract StandardGrid importFile(String filename) throws IOException;

}
