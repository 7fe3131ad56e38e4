package zalmevel.eval.pca.tables;

import zalmevel.core.grid.Grid;
import zalmevel.tools.Toolkit;

import javax.swing.table.DefaultTableModel;

/**
 * Diese Klasse implementiert ein Tabellenmodell, dass Korrelationen zwischen Konstrukt und Faktor anzeigt
 */
public class StructCoefficientsTableModel extends DefaultTableModel {
	static final long serialVersionUID = 6344988390879920765L;

	private Grid grid;
	private int factors;
	private double[][] consloadings;
	private boolean isVarimax;
	
	/**
	 * Constructor StructCoefficientsTableModel.
	 * @param grid
	 * @param factors
	 * @param consloadings
	 * @param isVarimax
	 */
	public StructCoefficientsTableModel(Grid grid, int factors, double[][] consloadings, boolean isVarimax) {
		this.grid = grid;
		this.factors = factors;		
		this.consloadings = consloadings;
		this.isVarimax = isVarimax;
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return this.factors+1;
	}

	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		return this.grid != null ? this.grid.getConstructCount() : 0;
	}

	/**
	 * Gibt <code>false</code> zurück. Die Tabelle ist nicht editierbar.
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	/**
	 * Gibt immer String zurück.
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	public Class<?> getColumnClass(int columnIndex) {		
		return String.class;
	}

	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0)
		{
			String cons = this.grid.getConstructAt(rowIndex).toString();
			return cons;
		}
		return Toolkit.formatDouble(this.consloadings[rowIndex][columnIndex-1], 2);
	}
	
	/**
	 * Liefert nur für columnIndex 0 einen leeren String.
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	public String getColumnName(int columnIndex) {
		if (columnIndex == 0) return " ";
		if (this.isVarimax) return "RC "+String.valueOf(columnIndex);
		else return "PC "+String.valueOf(columnIndex);
	}
}
