/*
 * Shows a similarity or difference matrix of a grid's elements or constructs as a table that stays
 * current by observing the grid. Column 0 is a row header, so matrix column i sits in table column
 * i + 1. Mouse clicks toggle cell markings stored in markArray, and a
 * MouseSortPanel.ChangeObserver passed to update sets the selected row and column that the cell
 * renderer highlights. Changing modes or a grid mutation rebuilds the model and the marks, and the
 * custom renderers must then be installed again.
 */
package zalmevel.eval.info;

import zalmevel.core.GridConstants;
import zalmevel.core.grid.Grid;
import zalmevel.core.gui.renderer.InfoHeaderRenderer;
import zalmevel.core.gui.renderer.RowHeaderRenderer;
import zalmevel.core.gui.tools.Colors;
import zalmevel.core.preferences.UserPreferences;
import zalmevel.eval.GridView;
import zalmevel.eval.mousesort.MouseSortPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

public class InfoTable extends JTable implements Observer, GridConstants {

	/**
	 * One renderer component is reused for every cell, so each call first resets alignment, border
	 * and foreground before choosing background and text.
	 */
	private final class CellRenderer extends DefaultTableCellRenderer {

		private Border myborder;
		private int gridMode = ELEMENTS;

		/************************************************************************************************************************
		 * Instance Initializer
		 ***********************************************************************************************************************/

		{
			myborder = BorderFactory.createEmptyBorder(2, 2, 2, 2);
		}

		/************************************************************************************************************************
		 * Constructor
		 ***********************************************************************************************************************/

		public CellRenderer(int newGridMode) {
			super();
			this.gridMode = newGridMode;
		}

		/************************************************************************************************************************
		 * METHODS
		 ***********************************************************************************************************************/

		private Color getBackground(int mode, boolean lowerside) {
			if (mode == CONSTRUCTS) {
				return lowerside ? Colors.TABLE_SELECTION_LIGHT : Colors.TABLE_SELECTION;
			} else {
				return Colors.ELEMENT_SELECTED;
			}
		}

		private Border getSpecialBorder(int mode) {
			if (mode == CONSTRUCTS) {
				return BorderFactory.createLineBorder(Colors.TABLE_SELECTION, 2);
			} else {
				return BorderFactory.createLineBorder(Colors.ELEMENT_SELECTED, 2);
			}
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int,
		 * int)
		 */
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			if (!(table instanceof InfoTable)) {
				return this;
			}
			InfoTable mt = (InfoTable) table;

			setHorizontalAlignment(SwingConstants.RIGHT);
			setHorizontalTextPosition(SwingConstants.RIGHT);
			setBorder(myborder);
			setForeground(Color.BLACK);
			if (value == null) {
				return this;
			}

			// column - 1 turns the table column into a matrix index for isSelected. Placeholder
			// cells ("-" and "*") and Centrality values keep their own styling even when selected;
			// a selected cell that is also marked gets a thick border and the marking colour.
			if (mt.isSelected(row, column - 1) && !value.toString().equals("-")
					&& !value.toString().equals("*") && !(value instanceof Centrality)) {
				if (markArray[row][column]) {
					setBorder(getSpecialBorder(gridMode));
					setBackground(Colors.TABLE_MARKING);
				} else {
					if (gridMode == ELEMENTS) {
						setForeground(Color.WHITE);
					}
					// In construct mode, cells on or below the diagonal (column <= row) get the
					// lighter selection colour.
					setBackground(getBackground(gridMode, column <= row));
				}
				setText(value.toString());
			} else if (value instanceof Centrality) {
				setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(2, 0, 0,
						0, Color.BLACK), myborder));
				setBackground(Colors.TABLE_CENTRALITY);
				setText(value.toString());
			} else if (value.toString().equals("-")) {
				setBackground(Colors.TABLE_VOID);
				setText("");
			} else if (value.toString().equals("*")) {
				setBackground(Color.WHITE);
				setText("");
			} else if (markArray[row][column]) {
				if (value instanceof Centrality) {
					setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(2, 0, 0,
							0, Color.BLACK), myborder));
				}
				setBackground(Colors.TABLE_MARKING);
				setText(value.toString());
			} else {
				setBackground(Color.WHITE);
				setText(value.toString());
			}

			return this;
		}
	}

	/*
	 * ATTRIBUTES
	 */
	private Grid grid;
	/**
	 * The initial -1 values select no cell that CellRenderer draws; colSelected is shifted down by
	 * one in isSelected, rowSelected is used as is.
	 */
	private int colSelected = -1;
	private int rowSelected = -1;
	private SimiTableModel model;
	/**
	 * Mark flags indexed by table row and table column, header column included; the size is taken
	 * from the table when reset, so the array must be rebuilt whenever the dimensions change.
	 */
	private boolean[][] markArray;
	private InfoView infoPanel;
	private GridView gridView;
	private boolean detached;

	/*
	 * CONSTRUCTOR
	 */
	private InfoTable(Grid grid, int mode, int gridMode) {
		super();

		rowHeight = UserPreferences.instance().getFontSize() + 5;

		this.grid = grid;
		// Registered here and again in addNotify; java.util.Observable.addObserver ignores an
		// observer it already holds, so this gives no double updates.
		grid.addObserver(this);

		initModel(mode, gridMode);
		initUI();
	}

	public InfoTable(GridView view, Grid grid, int mode, int gridmode) {
		this(grid, mode, gridmode);
		this.gridView = view;
	}

	public InfoTable(InfoView panel, Grid grid, int mode, int gridmode) {
		this(grid, mode, gridmode);
		this.infoPanel = panel;
	}

	public void changeModes(int mode, int newGridMode) {
		// Any other mode or grid mode value leaves the table unchanged.
		if ((newGridMode != ELEMENTS && newGridMode != CONSTRUCTS) || (mode != DIFFERENCE_MATRIX && mode != SIMILARITY_MATRIX)) {
			return;
		}

		initModel(mode, newGridMode);
		// setModel recreates the table columns from the new model, dropping the row-header
		// renderer on column 0, so the renderers are set again.
		setCellRenderers(newGridMode);
	}

	public void addNotify() {
		super.addNotify();
		grid.addObserver(this);
		// detached is never cleared, so after the first removal every later addNotify runs a full
		// update whether or not the grid changed.
		if (detached) { // catch up with the changes made while the table was not shown
			update(grid, null);
		}
	}

	public void removeNotify() {
		// While off screen the table gets no grid updates; addNotify catches up when it is shown
		// again.
		grid.deleteObserver(this);
		detached = true;
		super.removeNotify();
	}

	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	/**
	 * Fixed size; getPreferredScrollableViewportSize returns it too, so a surrounding scroll pane
	 * asks for 1024 by 768 whatever the matrix size.
	 */
	public Dimension getPreferredSize() {
		return new Dimension(1024, 768);
	}

	private void initModel(int mode, int gridMode) {
		model = new SimiTableModel(grid, mode, gridMode);
		setModel(model);

		// Marks are discarded because the new model may have a different number of rows and
		// columns.
		resetMarkArray();
	}

	private void initUI() {
		setGridColor(Color.BLACK);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getTableHeader().setReorderingAllowed(false);

		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				int col = columnAtPoint(e.getPoint());
				int row = rowAtPoint(e.getPoint());
				// clicks outside of any cell don't toggle a marking
				if (row < 0 || col < 0) {
					return;
				}
				// Toggles the clicked cell's mark and fires a data change so it is repainted with
				// or without the marking colour. Clicks in column 0 toggle a flag as well, but
				// that column is drawn by RowHeaderRenderer, not by CellRenderer, which reads the
				// flags.
				markArray[row][col] = !markArray[row][col];
				SimiTableModel model = (SimiTableModel) getModel();
				model.fireTableDataChanged();
			}
		});

		setCellRenderers(ELEMENTS);
	}

	public boolean isSelected(int row, int col) {
		// A match on either index highlights a cross: with rowSelected = 2, matrix row 2 and
		// matrix column 2 are both highlighted; colSelected is shifted down by one first, so
		// colSelected = 3 highlights matrix row and column 2.
		return ((row == rowSelected) || (col == rowSelected) || (row == colSelected - 1) || (col == colSelected - 1));
	}

	private void resetMarkArray() {
		markArray = new boolean[this.getRowCount()][this.getColumnCount()];
	}

	private void setCellRenderers(int newGridMode) {
		setDefaultRenderer(Object.class, new CellRenderer(newGridMode));
		getTableHeader().setDefaultRenderer(new InfoHeaderRenderer());
		getColumnModel().getColumn(0).setCellRenderer(new RowHeaderRenderer());
	}

	/*
	 * (non-Javadoc)
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	public void update(Observable o, Object arg) {
		if (o == grid) {
			SimiTableModel model = (SimiTableModel) this.getModel();
			model.updateMatrix();
			model.fireTableDataChanged();
			// The structure change recreates the columns, so the row-header renderer on column 0
			// has to be installed again.
			model.fireTableStructureChanged();
			getColumnModel().getColumn(0).setCellRenderer(new RowHeaderRenderer());
			// Only a "mutation" argument resets the marks; other grid changes keep them.
			if (arg != null && arg.equals("mutation")) {
				resetMarkArray();
			}
			if (infoPanel != null) {
				// The owning info view refreshes its extra statistics; tables built for a GridView
				// have no infoPanel and skip this.
				infoPanel.setAdditionalStatistics();
			}

			// repaint
			getTableHeader().repaint();
			repaint();
		} else if (o instanceof MouseSortPanel.ChangeObserver) {
			MouseSortPanel.ChangeObserver c = (MouseSortPanel.ChangeObserver) o;
			// The model is unchanged by a selection, so a repaint is enough to move the highlight.
			rowSelected = c.getSelectedRow();
			colSelected = c.getSelectedCol();
			repaint();
		}
	}
}
