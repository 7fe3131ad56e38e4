package zalmevel.converter.exports;

import zalmevel.converter.io.FileOutput;
import zalmevel.core.grid.Grid;
import zalmevel.tools.Toolkit;

import java.io.IOException;

/**
 * Writes a GRIDCOR data file (.dat): the numbers of constructs and elements
 * and the scale maximum, an info line, the ratings of each construct as
 * single digits, the element names, the left and the right poles.
 */
public class GridCorExport extends GridExport {

	public void exportFile(String filename, Grid grid) throws IOException {
		int nE = grid.getElementCount();
		int nC = grid.getConstructCount();
		String nl = Toolkit.lineSep();
		StringBuffer sb = new StringBuffer();
		sb.append(nC).append(' ').append(nE).append(' ').append(grid.getMaxRatingAsInt()).append(nl);
		sb.append(strip(grid.getTopic(), "")).append(nl);
		for (int c = 0; c < nC; c++) {
			for (int e = 0; e < nE; e++)
				sb.append(grid.getRatingAt(c, e));
			sb.append(nl);
		}
		for (int e = 0; e < nE; e++)
			sb.append(strip(element(grid, e), "")).append(nl);
		for (int c = 0; c < nC; c++)
			sb.append(strip(left(grid, c), "")).append(nl);
		for (int c = 0; c < nC; c++)
			sb.append(strip(right(grid, c), "")).append(nl);
		new FileOutput().writeStringBufferToFile(sb, filename);
	}
}
