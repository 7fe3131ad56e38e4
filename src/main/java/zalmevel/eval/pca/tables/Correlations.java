package zalmevel.eval.pca.tables;

import zalmevel.core.grid.Grid;
import zalmevel.core.gui.renderer.RowHeaderRenderer;
import zalmevel.core.gui.tools.Printer;
import zalmevel.core.gui.tools.ScrollPaneFactory;
import zalmevel.eval.GridTableUI;
import zalmevel.eval.pca.gui.PCASettingsSubView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/**
 * This JPanel shows the result correlations in a table.
 */
public class Correlations extends JPanel implements Printable {

	private static final long serialVersionUID = 109855116367139565L;
	private Grid grid;
	private double[][] correlations;
	private JTable table;
	private JScrollPane scrollpane; 
	private String text;
	
	/**
     * Creates a new Correlations component that displays the correlation
     * results.
     * <p>
     * @param grid the focused grid.
     * @param correlations the double array with the calculated correlations.
     */
	public Correlations(Grid grid, double[][] correlations) {
		super();
		this.grid = grid;
		this.correlations = correlations;
		text = PCASettingsSubView.CORRELATIONS + " " + grid.getTopic() + "::" + grid.getClientName();
		initUI();
	}
	
	/**
	 * Initializes the panel.
	 */
	private void initUI() {
		setOpaque(false);
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);
		
		Correlations myself = this;
		TableModel model = new CorrelationsTableModel(grid, correlations);		
		table = new JTable(model);
		table.setOpaque(false);
		table.setBackground(Color.WHITE);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.getTableHeader().setReorderingAllowed(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.getColumnModel().getColumn(0).setCellRenderer(new RowHeaderRenderer());
		table.getColumnModel().getColumn(0).setWidth(150);
		for (int i = 1; i < table.getColumnCount(); i++){
			table.getColumnModel().getColumn(i).setCellRenderer(new ScreeTableCellRenderer());
			table.getColumnModel().getColumn(i).sizeWidthToFit();
		}
		Dimension dim = GridTableUI.getPreferredScrollableForTable(table);
		System.out.println(dim);
		dim.width += 200;
		table.setPreferredScrollableViewportSize(dim);
		setLayout(new BorderLayout());
		scrollpane = ScrollPaneFactory.buildScrollPane(table);
		add(scrollpane, java.awt.BorderLayout.CENTER);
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
