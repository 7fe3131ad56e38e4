/*
 * Shows a five-column table, built from the eigenvalues and their percent values, in a white
 * scroll pane, with columns 1 to 4 drawn by ScreeTableCellRenderer. The print title is built once
 * from the scree label, the extra info and the grid's topic and client name. print passes the
 * current table and that title to Printer. Row height starts at 30 pixels and is rescaled by
 * increaseScale and decreaseScale, which both need the table that initUI creates.
 */
package zalmevel.eval.pca.tables;

import zalmevel.core.grid.Grid;
import zalmevel.core.gui.tools.Printer;
import zalmevel.core.gui.tools.ScrollPaneFactory;
import zalmevel.eval.GridTableUI;
import zalmevel.eval.pca.gui.PCASettingsSubView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

public class ScreePlot extends JPanel implements Printable {

	private double[] eigenvalues;
	private double[] percentevals;
	private JTable table;
	private String text;
	
	/**
	 * Row height is rowHeight times scale, truncated to int; for example, 30 * 1.2 gives rows of
	 * 36 pixels.
	 */
	private float scale;
	private float rowHeight;
	
	public ScreePlot(Grid grid, double[] eigenvalues, double[] percentevals, String addInfo) {
		this.eigenvalues = eigenvalues;
		this.percentevals = percentevals;
		text = PCASettingsSubView.SCREE + addInfo + " " + grid.getTopic() + "::" + grid.getClientName();
		
		scale = 1f;
		rowHeight = 30f;
		
		initUI();
	}
	
	/**
	 * Initializes the panel.
	 */
	private void initUI() {
		setBackground(Color.WHITE);
		setOpaque(true);
		TableModel model = new ScreeTableModel(eigenvalues, percentevals);
		table = new JTable(model);
		
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.getColumnModel().getColumn(1).setCellRenderer(new ScreeTableCellRenderer());
		table.getColumnModel().getColumn(2).setCellRenderer(new ScreeTableCellRenderer());
		table.getColumnModel().getColumn(3).setCellRenderer(new ScreeTableCellRenderer());
		table.getColumnModel().getColumn(4).setCellRenderer(new ScreeTableCellRenderer());
		// Column 4 holds Scree values that are drawn as bars, so it gets four times the width of
		// column 3.
		table.getColumnModel().getColumn(4).setPreferredWidth(table.getColumnModel().getColumn(3).getPreferredWidth() * 4);
		table.setPreferredScrollableViewportSize(GridTableUI.getPreferredScrollableForTable(table));
		// This sets the unscaled height; later height changes come only from the two scale
		// methods.
		table.setRowHeight((int) rowHeight);
		setLayout(new BorderLayout());
		
		JScrollPane sPane = ScrollPaneFactory.buildScrollPane(table);
		sPane.setBackground(Color.WHITE);
		sPane.setOpaque(true);
		add(sPane, java.awt.BorderLayout.CENTER);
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
	
	public void increaseScale() {
		// There is no upper bound, so each call makes the rows about 6 pixels taller.
		scale += 0.2f;
		table.setRowHeight((int) (rowHeight * scale));
	}
	
	public void decreaseScale() {
		// From 1.0 the scale steps through 0.8 and 0.6 to about 0.4, then stops, which keeps rows
		// at about 12 pixels or more.
		if(scale > 0.5f) {
			scale -= 0.2f;
			table.setRowHeight((int) (rowHeight * scale));
		}
	}
}
