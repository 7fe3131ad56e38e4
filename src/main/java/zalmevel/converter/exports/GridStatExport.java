package zalmevel.converter.exports;

import zalmevel.converter.io.FileOutput;
import zalmevel.core.grid.Grid;
import zalmevel.tools.Toolkit;

import java.io.IOException;

/**
 * Writes a GRIDSTAT data file (.dat): the title, the numbers of constructs
 * and elements, the constructs as "left/right", the element names and the
 * ratings of each construct.
 */
public class GridStatExport extends GridExport {

	public void exportFile(String filename, Grid grid) throws IOException {
		int nE = grid.getElementCount();
		int nC = grid.getConstructCount();
		String nl = Toolkit.lineSep();
		StringBuffer sb = new StringBuffer();
		sb.append(strip(grid.getTopic(), "\"")).append(nl);
		sb.append(nC).append(' ').append(nE).append(nl);
		for (int c = 0; c < nC; c++)
			sb.append(strip(left(grid, c), "/")).append('/').append(strip(right(grid, c), "/")).append(nl);
		for (int e = 0; e < nE; e++)
			sb.append(strip(element(grid, e), "")).append(nl);
		for (int c = 0; c < nC; c++) {
			for (int e = 0; e < nE; e++)
				sb.append(e > 0 ? " " : "").append(grid.getRatingAt(c, e));
			sb.append(nl);
		}
		new FileOutput().writeStringBufferToFile(sb, filename, "Cp850");
	}
}
