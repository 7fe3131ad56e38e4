/*
 * Writes a RepGrid II file as comma-separated records: a fixed first line, numbered parameter
 * lines for topic, comment and client, then three lines per construct and one line per element
 * that holds all of its ratings. Every construct gets the same grid-wide minimum and maximum as
 * its scale limits.
 */
package zalmevel.converter.exports;

import zalmevel.converter.io.FileOutput;
import zalmevel.core.grid.Grid;
import zalmevel.tools.Toolkit;

import java.io.IOException;

/**
 * Writes a RepGrid II file (.k) with ',' as field delimiter: the parameters
 * topic, comment and client, then the constructs with their poles and the
 * elements with their ratings.
 */
public class RepGrid2Export extends GridExport {

	public void exportFile(String filename, Grid grid) throws IOException {
		int nE = grid.getElementCount();
		int nC = grid.getConstructCount();
		int min = grid.getMinRatingAsInt();
		int max = grid.getMaxRatingAsInt();
		String nl = Toolkit.lineSep();
		StringBuffer sb = new StringBuffer();
		sb.append(",;,2,3,2").append(nl);
		sb.append("2,").append(strip(grid.getTopic(), "")).append(nl);
		sb.append("4,").append(strip(grid.getComment(), "")).append(nl);
		sb.append("6,").append(strip(grid.getClientName(), "")).append(nl);
		sb.append("2,").append(nC).append(nl);
		// Numbers in the file are 1-based, so the grid is read at c - 1 and e - 1; for nC = 2 the
		// loop writes C1 and C2 from grid constructs 0 and 1.
		for (int c = 1; c <= nC; c++) {
			sb.append(c).append(',').append(c).append(",C").append(c).append(",2,").append(min).append(',').append(max).append(nl);
			sb.append("1,").append(min).append(',').append(strip(left(grid, c - 1), "")).append(nl);
			sb.append("2,").append(max).append(',').append(strip(right(grid, c - 1), "")).append(nl);
		}
		sb.append("4,").append(nE).append(nl);
		for (int e = 1; e <= nE; e++) {
			sb.append(e).append(',').append(e).append(",E").append(e);
			// Ratings are written in construct order, so the n-th rating on an element line
			// belongs to construct Cn.
			for (int c = 0; c < nC; c++)
				sb.append(',').append(grid.getRatingAt(c, e - 1));
			sb.append(',').append(strip(element(grid, e - 1), "")).append(nl);
		}
		new FileOutput().writeStringBufferToFile(sb, filename, "Cp850");
	}
}
