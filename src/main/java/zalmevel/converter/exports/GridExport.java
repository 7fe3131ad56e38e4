package zalmevel.converter.exports;

import zalmevel.core.grid.Grid;

import java.io.IOException;

/**
 * Writes a grid to a file in a foreign format.
 */
public abstract class GridExport {

	public abstract void exportFile(String filename, Grid grid) throws IOException;

	/** The text on one line, without the given characters. */
	protected static String strip(String text, String chars) {
		return text == null ? "" : text.replaceAll("[\r\n" + chars + "]", " ").trim();
	}

	protected static String left(Grid grid, int c) {
		return grid.getConstructAt(c).getPole1().getValue();
	}

	protected static String right(Grid grid, int c) {
		return grid.getConstructAt(c).getPole2().getValue();
	}

	protected static String element(Grid grid, int e) {
		return grid.getElementAt(e).getValue();
	}
}
