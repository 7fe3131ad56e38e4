package zalmevel.eval.pca.tables;

import zalmevel.core.grid.Grid;
import zalmevel.tools.Toolkit;

import javax.swing.table.DefaultTableModel;

public class StdComponentScoresTableModel extends DefaultTableModel {

	/**
	 * Default serial version ID.
	 */
	static final long serialVersionUID = -7317793201264338184L;
	private Grid grid;
	private int factors;
	private double[][] scores;
	private boolean isVarimax;
	
	public StdComponentScoresTableModel(Grid grid, int factors, double[][] scores, boolean isVarimax) {
		super();
		this.grid = grid;
		this.factors = factors;
		this.scores = scores;
		this.isVarimax = isVarimax;
	}
	
	/**
	 * Return the number of the table's columns.
	 * <p>
	 * @return column count of the table.
	 */
	public int getColumnCount() {
        return factors + 1;
    }

	/**
	 * Return the number of the table's rows.
	 * <p>
	 * @return row count of the table.
	 */
    public int getRowCount() {
		return (grid!=null)?grid.getElementCount():0;
    }
    
    /**
     * This table model does not support editable cells.
     * <p>
     * @param rowIndex the row index.
     * @param columnIndex the column index.
     * @return boolean true if cell can be edited.
     * @see javax.swing.table.TableModel#isCellEditable(int, int)
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}
	
	public Class<?> getColumnClass(int columnIndex) {
		return String.class;
	}

	/**
	 * Return the cell content at the specified position.
	 * <p>
	 * @param rowIndex the row index.
	 * @param columnIndex the column index.
	 * @return Object the cell content.
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		if(columnIndex == 0) {
			String elem = grid.getElementAt(rowIndex).toString();
			return elem;
		} else
			return Toolkit.formatDouble(scores[rowIndex][columnIndex - 1], 2);
	}
	
	public String getColumnName(int columnIndex) {
		if(columnIndex == 0)
			return " ";
		if(isVarimax)
			return "RC " + String.valueOf(columnIndex);
		return "PC " + String.valueOf(columnIndex);
	}
}
