package zalmevel.eval.pca.tables;

import zalmevel.core.grid.Grid;
import zalmevel.tools.Toolkit;

import javax.swing.table.DefaultTableModel;

public class CorrelationsTableModel extends DefaultTableModel {

	/**
	 * Default serial version ID.
	 */
	static final long serialVersionUID = -3790717228291718609L;
	private Grid grid;
	private double[][] correlations;
	
	public CorrelationsTableModel(Grid grid, double[][] correlations) {
		super();
		this.grid = grid;
		this.correlations = correlations;
	}
	
	/**
	 * Return the number of the table's columns.
	 * <p>
	 * @return column count of the table.
	 */
	public int getColumnCount() {
        return grid.getConstructCount() + 1;
    }

	/**
	 * Return the number of the table's rows.
	 * <p>
	 * @return row count of the table.
	 */
    public int getRowCount() {
		return (grid != null) ? grid.getConstructCount() : 0;
    }
    
    public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}
	
	public Class<?> getColumnClass(int columnIndex) {
		return String.class;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		if(columnIndex == 0) {
			String cons = grid.getConstructAt(rowIndex).toString();
			return cons;
		} else
			return Toolkit.formatDouble(correlations[rowIndex][columnIndex - 1], 2);
	}
	
	public String getColumnName(int columnIndex) {
		if(columnIndex == 0)
			return " ";
		return grid.getConstructAt(columnIndex - 1).toString();
	}
}
