package zalmevel.converter.imports;

import zalmevel.core.grid.StandardGrid;

import java.io.IOException;

public abstract class GridImport {

	// Normalize source from [smin, smax] to [1, 9]
	public int normalizeValue(int sourceValue, int sourceMin, int sourceMax) {
		final int NORM_MIN = 1;
		final int NORM_MAX = 9;
		final int NORM_SIZE = NORM_MAX - NORM_MIN + 1; // number of values in [1...9]
		final int NORM_MID = NORM_MIN + NORM_SIZE / 2; // middle of [1...9]

		if (sourceMin >= 1 && sourceMax <= 9) // Normalization is not needed!
			return sourceValue;

		int normValue = (int) ((sourceValue - (sourceMax - ((sourceMax - sourceMin) / 2))) * ((double) NORM_SIZE / (double) (sourceMax - sourceMin + 1)))
				+ NORM_MID;

		return normValue;
	}

	public abstract StandardGrid importFile(String filename) throws IOException;

}
