/*
 * Read-only two-column table with one row per construct of the grid: column 0 shows the
 * construct's text, and any other column shows its communality formatted by Toolkit.formatDouble
 * with 2 as the digit argument.
 */
package zalmevel.eval.pca.tables;

import zalmevel.core.grid.Grid;
import zalmevel.eval.pca.gui.PCASettingsSubView;
import zalmevel.tools.Toolkit;

import javax.swing.table.DefaultTableModel;

/**
 * Table model that shows the communality of each construct.
 */
public class CommunalitiesTableModel extends DefaultTableModel {
	static final long serialVersionUID = 1L;

	private Grid grid;
	private double[] communalities;

	/**
	 * Constructor CommunalitiesTableModel.
	 * @param grid
	 * @param communalities one value per construct
	 */
	public CommunalitiesTableModel(Grid grid, double[] communalities) {
		this.grid = grid;
		this.communalities = communalities;
	}

	public int getColumnCount() {
		return 2;
	}

	public int getRowCount() {
		// A null grid gives zero rows.
		return this.grid != null ? this.grid.getConstructCount() : 0;
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	public Class<?> getColumnClass(int columnIndex) {
		return String.class;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0)
			return this.grid.getConstructAt(rowIndex).toString();
		// Row i reads communalities[i], so the array needs at least one entry per construct of the
		// grid; a shorter one throws ArrayIndexOutOfBoundsException.
		return Toolkit.formatDouble(this.communalities[rowIndex], 2);
	}

	public String getColumnName(int columnIndex) {
		// Column 0 has a one-space header.
		return columnIndex == 0 ? " " : PCASettingsSubView.COMMUNALITIES;
	}
}
