package zalmevel.eval.pca.tables;

import zalmevel.core.grid.Grid;
import zalmevel.core.gui.renderer.RowHeaderRenderer;
import zalmevel.core.gui.tools.Printer;
import zalmevel.core.gui.tools.ScrollPaneFactory;
import zalmevel.eval.GridTableUI;
import zalmevel.eval.pca.gui.PCASettingsSubView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableModel;

public class StructCoefficients extends JPanel implements Printable {
	
	private Grid grid;
	private double[][] consloadings;
	private JTable table;
	private int factors;
	private String text;
	private boolean isVarimax;
	
	
	public StructCoefficients(Grid grid, int factors, double[][] consloadings, String addInfo, boolean isVarimax) {
		super();
		this.grid = grid;
		this.factors = factors;
		this.consloadings = consloadings;
		this.isVarimax = isVarimax;
		text = PCASettingsSubView.STRUCT_COEFF + addInfo + " " + grid.getTopic() + "::" + grid.getClientName(); //$NON-NLS-1$ //$NON-NLS-2$
		initUI();
	}
	
	/**
	 * Initializes the panel.
	 */
	private void initUI() {
		TableModel model = new StructCoefficientsTableModel(grid, factors, consloadings, isVarimax);
		table = new JTable(model);
		table.getTableHeader().setReorderingAllowed(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setRowHeight(25);
		table.getColumnModel().getColumn(0).setCellRenderer(new RowHeaderRenderer());
		table.getColumnModel().getColumn(0).setPreferredWidth(table.getColumnModel().getColumn(0).getPreferredWidth() * 5);
		// setting cell renderer for the columns 
		for(int i = 1; i < table.getColumnCount(); i++)
			table.getColumnModel().getColumn(i).setCellRenderer(new ScreeTableCellRenderer());
		
		Dimension dim = GridTableUI.getPreferredScrollableForTable(table);
		dim.width += 200;
		table.setPreferredScrollableViewportSize(dim);
		setLayout(new BorderLayout());
		add(ScrollPaneFactory.buildScrollPane(table), java.awt.BorderLayout.CENTER);
	}
	
	/**
	 * Print the internal table component.
	 * Implementation of <code>Printable</code>
	 * <p>
	 * @param g the graphics.
	 * @param pageFormat the page dimension.
	 * @param pageIndex the index of current page.
	 * @see Printable#print(Graphics, PageFormat, int)
	 */
	public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
		return Printer.printTable(g, pageFormat, pageIndex, getTable(), text);
	}
	
	/**
	 * Return the table component.
	 * <p>
	 * @return Returns the table.
	 */
	public JTable getTable() {
		return table;
	}

	/**
	 * Sets the table component.
	 * <p>
	 * @param table The table to set.
	 */
	public void setTable(JTable table) {
		this.table = table;
	}
}
