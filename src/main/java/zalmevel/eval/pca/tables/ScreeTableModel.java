package zalmevel.eval.pca.tables;

import zalmevel.tools.Toolkit;
import zalmevel.tools.i18n.Messages;

import javax.swing.table.AbstractTableModel;

public class ScreeTableModel extends AbstractTableModel {

	/**
	 * Default serial version ID.
	 */
	static final long serialVersionUID = -8624446970141777965L;
	private double[] eigenvalues;
	private double[] percentcumuevals;
	private double[] percentvarevals;
	
	public ScreeTableModel(double[] eigenvalues, double[] percentevals) {
		super();
		this.eigenvalues = eigenvalues;
		percentcumuevals = Toolkit.calculateCumuEvalsPercent(percentevals);
		percentvarevals = percentevals;
	}
	
	/**
	 * Return the number of the table's columns.
	 * <p>
	 * @return column count of the table.
	 */
	public int getColumnCount() {
        return 5;
    }

	/**
	 * Return the number of the table's rows.
	 * <p>
	 * @return row count of the table.
	 */
    public int getRowCount() {
		return eigenvalues.length;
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
		if(columnIndex == 0)
			return Integer.class;
		else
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
		switch(columnIndex) {
			case 0 : return new Integer(rowIndex + 1);
			case 1 : return Toolkit.formatDouble(eigenvalues[rowIndex], 2);
			case 2 : return Toolkit.formatDouble(percentvarevals[rowIndex], 2);
			case 3 : return Toolkit.formatDouble(percentcumuevals[rowIndex], 2);
			case 4 : return new Scree(eigenvalues[rowIndex], Math.rint(percentvarevals[rowIndex]));
			default: return "NA";
		}
	}
	
	public String getColumnName(int columnIndex) {
		switch(columnIndex) {
			case 0 : return Messages.getString("ScreeTableModel.1"); //$NON-NLS-1$
			case 1 : return Messages.getString("ScreeTableModel.2"); //$NON-NLS-1$
			case 2 : return Messages.getString("ScreeTableModel.3"); //$NON-NLS-1$
			case 3 : return Messages.getString("ScreeTableModel.4"); //$NON-NLS-1$
			case 4 : return Messages.getString("ScreeTableModel.5"); //$NON-NLS-1$
			default: return "NA";
		}
	}
}
