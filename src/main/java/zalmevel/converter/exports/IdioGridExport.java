/*
 * Builds an Idiogrid grid file as one text buffer and writes it with FileOutput in the default
 * encoding. A header of "key = value" lines carries the counts and the scale limits, then
 * BEGIN/END sections follow for the left poles, the right poles, the elements, the rating rows and
 * the notes. Every text value passes through strip, so none can break a line or a section.
 */
package zalmevel.converter.exports;

import zalmevel.converter.io.FileOutput;
import zalmevel.core.grid.Grid;
import zalmevel.tools.Toolkit;

import java.io.File;
import java.io.IOException;

/**
 * Writes an Idiogrid grid file (.grd, version 2.4 text layout).
 */
public class IdioGridExport extends GridExport {

	public void exportFile(String filename, Grid grid) throws IOException {
		int nE = grid.getElementCount();
		int nC = grid.getConstructCount();
		String nl = Toolkit.lineSep();
		StringBuffer sb = new StringBuffer();
		sb.append("[Idiogrid Grid File: Version 2.4]").append(nl);
		sb.append("Grid Label = ").append(strip(grid.getTopic(), "")).append(nl);
		// Only the last part of the path is written, so the header holds the bare file name
		// whichever folder is chosen.
		sb.append("Grid File Name = ").append(new File(filename).getName()).append(nl);
		sb.append("Grid Type = 0").append(nl);
		sb.append("Number of Constructs = ").append(nC).append(nl);
		sb.append("Number of Elements = ").append(nE).append(nl);
		sb.append("Number of Poles = 2").append(nl);
		sb.append("Grid Min = ").append(grid.getMinRatingAsInt()).append(nl);
		sb.append("Grid Max = ").append(grid.getMaxRatingAsInt()).append(nl);
		sb.append("[BEGIN Constructs]").append(nl);
		// Left and right poles go into separate sections in the same construct order, so line i of
		// each section belongs to construct i.
		for (int c = 0; c < nC; c++)
			sb.append(strip(left(grid, c), "")).append(nl);
		sb.append("[END Constructs]").append(nl).append("[BEGIN Construct Opposites]").append(nl);
		for (int c = 0; c < nC; c++)
			sb.append(strip(right(grid, c), "")).append(nl);
		sb.append("[END Construct Opposites]").append(nl).append("[BEGIN Elements]").append(nl);
		for (int e = 0; e < nE; e++)
			sb.append(strip(element(grid, e), "")).append(nl);
		sb.append("[END Elements]").append(nl).append("[BEGIN Grid Data]").append(nl);
		// One line per construct with the ratings separated by single spaces; for three elements
		// rated 2, 5 and 0 the line reads "2 5 0".
		for (int c = 0; c < nC; c++) {
			for (int e = 0; e < nE; e++)
				sb.append(e > 0 ? " " : "").append(grid.getRatingAt(c, e));
			sb.append(nl);
		}
		sb.append("[END Grid Data]").append(nl).append("[BEGIN Notes]").append(nl);
		sb.append(strip(grid.getComment(), "")).append(nl).append("[END Notes]").append(nl);
		new FileOutput().writeStringBufferToFile(sb, filename);
	}
}
