package zalmevel.converter.exports;

import zalmevel.converter.io.FileOutput;
import zalmevel.core.grid.Grid;
import zalmevel.tools.Toolkit;

import java.io.IOException;

/**
 * Writes a FLEXIGRID data file (.dat): a configuration line, the ratings of
 * each construct in fields of three characters (-99 for no rating), the
 * construct poles and the element names.
 */
public class FlexiGridExport extends GridExport {

	public void exportFile(String filename, Grid grid) throws IOException {
		int nE = grid.getElementCount();
		int nC = grid.getConstructCount();
		String nl = Toolkit.lineSep();
		StringBuffer sb = new StringBuffer();
		// the import reads title as comment, name as client, purpose as topic
		sb.append(nE).append(",\"Y\",").append(nC).append(",\"Y\",").append(grid.getMaxRatingAsInt())
				.append(",\"").append(strip(grid.getComment(), ",\""))
				.append("\",\"").append(strip(grid.getClientName(), ",\""))
				.append("\",\"").append(strip(grid.getTopic(), ",\"")).append('"').append(nl);
		for (int c = 0; c < nC; c++) {
			sb.append('"');
			for (int e = 0; e < nE; e++) {
				int r = grid.getRatingAt(c, e);
				sb.append(String.format("%3d", r == 0 ? -99 : r));
			}
			sb.append('"').append(nl);
		}
		for (int c = 0; c < nC; c++)
			sb.append('"').append(strip(left(grid, c), ",\"")).append("\",\"")
					.append(strip(right(grid, c), ",\"")).append('"').append(nl);
		for (int e = 0; e < nE; e++)
			sb.append('"').append(strip(element(grid, e), ",\"")).append('"').append(nl);
		new FileOutput().writeStringBufferToFile(sb, filename, "Cp850");
	}
}
