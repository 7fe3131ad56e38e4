package zalmevel.converter.exports;

import zalmevel.core.grid.Grid;
import zalmevel.tools.Toolkit;

import java.awt.datatransfer.StringSelection;
import java.io.IOException;

/**
 * Puts a grid as tab-separated text on the system clipboard.
 */
public class ClipboardExport extends GridExport {

	/** The filename is not used: the grid goes to the clipboard. */
	public void exportFile(String filename, Grid grid) throws IOException {
		StringSelection text = new StringSelection(getClipboardText(grid));
		java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().setContents(text, text);
	}

	/**
	 * The grid as text: topic and client, then a table with the element
	 * names in the first row and a row per construct with the left pole, the
	 * ratings and the right pole, separated by tabs.
	 */
	public static String getClipboardText(Grid grid) {
		String nl = Toolkit.lineSep();
		StringBuilder sb = new StringBuilder();
		sb.append(strip(grid.getTopic(), "\t")).append('\t').append(strip(grid.getClientName(), "\t")).append(nl);
		for (int e = 0; e < grid.getElementCount(); e++)
			sb.append('\t').append(strip(element(grid, e), "\t"));
		sb.append('\t').append(nl);
		for (int c = 0; c < grid.getConstructCount(); c++) {
			sb.append(strip(left(grid, c), "\t"));
			for (int e = 0; e < grid.getElementCount(); e++)
				sb.append('\t').append(grid.getRatingAt(c, e));
			sb.append('\t').append(strip(right(grid, c), "\t")).append(nl);
		}
		return sb.toString();
	}
}
