package zalmevel.converter.exports;

import zalmevel.converter.io.FileOutput;
import zalmevel.core.grid.Grid;

import java.io.IOException;

/**
 * Writes the grid as tab-separated text (.xls), which spreadsheet programs
 * open as a table.
 */
public class ExcelExport extends GridExport {

	public void exportFile(String filename, Grid grid) throws IOException {
		new FileOutput().writeStringBufferToFile(new StringBuffer(ClipboardExport.getClipboardText(grid)), filename, "Cp1252");
	}
}
