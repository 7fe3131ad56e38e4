package zalmevel.converter.exports;

import zalmevel.converter.io.FileOutput;
import zalmevel.core.grid.Grid;

import java.io.IOException;

/**
 * Writes the grid as a table in a Rich Text Format document (.rtf) for word
 * processors: topic and client, then a row of element names and a row per
 * construct with the left pole, the ratings and the right pole.
 */
public class RTFExport extends GridExport {

	public void exportFile(String filename, Grid grid) throws IOException {
		int nE = grid.getElementCount();
		StringBuffer sb = new StringBuffer("{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Arial;}}\\f0\\fs20 ");
		sb.append(rtf(grid.getTopic())).append(" / ").append(rtf(grid.getClientName())).append("\\par\r\n");
		String[] row = new String[nE + 2];
		row[0] = "";
		row[nE + 1] = "";
		for (int e = 0; e < nE; e++)
			row[e + 1] = element(grid, e);
		appendRow(sb, row);
		for (int c = 0; c < grid.getConstructCount(); c++) {
			row[0] = left(grid, c);
			for (int e = 0; e < nE; e++)
				row[e + 1] = String.valueOf(grid.getRatingAt(c, e));
			row[nE + 1] = right(grid, c);
			appendRow(sb, row);
		}
		sb.append("}");
		new FileOutput().writeStringBufferToFile(sb, filename, "US-ASCII");
	}

	private static void appendRow(StringBuffer sb, String[] cells) {
		sb.append("\\trowd\\trgaph70");
		int right = 0;
		for (int i = 0; i < cells.length; i++) {
			right += (i == 0 || i == cells.length - 1) ? 2000 : 600;
			sb.append("\\cellx").append(right);
		}
		sb.append("\r\n");
		for (String cell : cells)
			sb.append("\\intbl ").append(rtf(cell)).append("\\cell ");
		sb.append("\\row\r\n");
	}

	/** The text with RTF's special characters escaped and others as unicode. */
	private static String rtf(String text) {
		StringBuilder sb = new StringBuilder();
		for (char ch : strip(text, "").toCharArray()) {
			if (ch == '\\' || ch == '{' || ch == '}')
				sb.append('\\').append(ch);
			else if (ch > 127)
				sb.append("\\u").append((int) (short) ch).append('?');
			else
				sb.append(ch);
		}
		return sb.toString();
	}
}
