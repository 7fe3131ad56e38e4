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

/**
 * This JPanel shows the standardized Components Scores.
 */
public class StdComponentScores extends JPanel implements Printable {

	private Grid grid;
	private double[][] scores;
	private JTable table;
	private int factors;
	private String text;
	private boolean isVarimax;
	
	/**
	 * Creates a new StdComponentScores component. The "addInfo" string is an additional String appended to the print title.
	 * You can use it to show associated parameter settings for example.
	 * <p>
	 * @param grid the focused grid.
	 * @param factors the number of factors used to calculate the component scores.
	 * @param scores the double array with the calculated standardized scores.
	 * @param addInfo a String that is appended to the print title.
	 * @param isVarimax flag, if this model includes a varimax rotation or not.
	 */
	public StdComponentScores(Grid grid, int factors, double[][] scores, String addInfo, boolean isVarimax) {
		super();
		this.grid = grid;
		this.factors = factors;
		this.scores = scores;
		this.isVarimax = isVarimax;
		text = PCASettingsSubView.STD_COMP_SCORE + addInfo + " " + grid.getTopic() + "::" + grid.getClientName();
		initUI();
	}
	
	/**
	 * Initializes the panel.
	 */
	private void initUI() {
		TableModel model = new StdComponentScoresTableModel(grid, factors, scores, isVarimax);
		table = new JTable(model);
		table.getTableHeader().setReorderingAllowed(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.getColumnModel().getColumn(0).setCellRenderer(new RowHeaderRenderer());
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
