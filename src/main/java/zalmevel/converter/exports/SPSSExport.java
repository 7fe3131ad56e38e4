package zalmevel.converter.exports;

import zalmevel.converter.io.FileOutput;
import zalmevel.core.grid.Grid;
import zalmevel.tools.Toolkit;

import java.io.IOException;

/**
 * Writes an SPSS syntax file (.sps) that reads the grid as data: one case
 * per element, one variable per construct, 0 as missing value.
 */
public class SPSSExport extends GridExport {

	public void exportFile(String filename, Grid grid) throws IOException {
		int nE = grid.getElementCount();
		int nC = grid.getConstructCount();
		String nl = Toolkit.lineSep();
		StringBuffer sb = new StringBuffer();
		sb.append("TITLE \"").append(quote(grid.getTopic())).append("\".").append(nl);
		sb.append("DATA LIST FREE / ELEMENT (A64)");
		for (int c = 1; c <= nC; c++)
			sb.append(" C").append(c);
		sb.append('.').append(nl).append("BEGIN DATA").append(nl);
		for (int e = 0; e < nE; e++) {
			sb.append('"').append(quote(element(grid, e))).append('"');
			for (int c = 0; c < nC; c++)
				sb.append(' ').append(grid.getRatingAt(c, e));
			sb.append(nl);
		}
		sb.append("END DATA.").append(nl);
		if (nC > 0) {
			sb.append("VARIABLE LABELS");
			for (int c = 0; c < nC; c++)
				sb.append(c > 0 ? " /" : "").append(nl).append("  C").append(c + 1).append(" \"")
						.append(quote(left(grid, c))).append(" - ").append(quote(right(grid, c))).append('"');
			sb.append('.').append(nl);
			sb.append("MISSING VALUES C1 TO C").append(nC).append(" (0).").append(nl);
		}
		sb.append("EXECUTE.").append(nl);
		new FileOutput().writeStringBufferToFile(sb, filename);
	}

	/** The text on one line, with its quotes doubled. */
	private static String quote(String text) {
		return strip(text, "").replace("\"", "\"\"");
	}
}
