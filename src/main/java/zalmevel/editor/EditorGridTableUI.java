package zalmevel.editor;

import zalmevel.core.grid.Grid;
import zalmevel.core.gui.tools.Printer;
import zalmevel.eval.GridTableUI;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.EventObject;
import java.util.Observable;

import javax.swing.DefaultCellEditor;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

/**
 * This class is responsible for displaying or editing a grid during
 * the interview. Athough this class builds onto {@link GridTableUI}, custom
 * cell editors are used, allowing to edit all constructs and ratings.
 */
public class EditorGridTableUI extends GridTableUI implements Printable

{
	private float defaultZoom = 1.5f;
	private int callCount = 0;
    private boolean lineByline = false;

    /**
     * Standard constructor.
     *
     * @param grid A valid grid instance.
     */
    public EditorGridTableUI(Grid grid)
    {
        super(grid);
        initUI();
    }

    /**
     * Gets the size of 'this' table when it becomes a viewport for a
     * JScrollPane.
     * Unlike the super method, this function adds the table header's
     * height to the preferred height.
     *
     * @return The size of this table based on it's preferred size and the
     * table header's height.
     */
    public Dimension getPreferredScrollableViewportSize()
    {
    	// Not so nice, but works: Only use the height of the table header,
    	// if this is the first call to this function - subsequent calls return
    	// the result of the super method
    	if (callCount == 0) {
        	callCount++;
        	return new Dimension(getPreferredSize().width, Math.max(
                    getPreferredSize().height +
                    getTableHeader().getPreferredSize().height,
                    getPreferredSize().height));
    	}

    	return super.getPreferredScrollableViewportSize();
    }

    public void updateTableUI(int mode, float zoomVal) {
    	super.updateTableUI(mode, defaultZoom);
    	setSurrendersFocusOnKeystroke(true);
    	setCellEditors();
    }

    /**
     * Sets the next cell for editing.
     */
    protected void setToNextConstruct()
    {
    	int row = getEditingRow();
    	int col = getEditingColumn();
    	final int left = 0;
    	final int right = getColumnCount() - 1;

    	if (col == left) {
    		editCellAt(row, right);
    		changeSelection(row, right, false, false);

            // Emulate keypress to allow editing in one go
            pressKeyInsert();
    	}
    	else if (col == right) {
    		editCellAt((row + 1) % getRowCount(), left);
    		changeSelection((row + 1) % getRowCount(), left, false, false);

            // Emulate keypress to allow editing in one go
    		pressKeyInsert();
    	}
    }

    /**
     * Sets the next cell for rating.
     */
    protected void setToNextRating()
    {
    	int     row = getEditingRow();
    	int     col = getEditingColumn();

    	if (isLineByline()) {
    		if (col < getColumnCount() - 2) {
    			if (row == 0) {
    				// JTable's own ENTER wraps from the last row to the next column of the first
    				editCellAt(row, col + 1);
    	        	changeSelection(getRowCount() - 1, col, false, false);
    			}
    			else {
    				editCellAt(row, col + 1);
    	        	changeSelection(row - 1, col + 1, false, false);
    			}
            }
            else {
            	if (row == (getRowCount() - 1)) {
            		editCellAt(0, 1);
            		changeSelection(row, 0, false, false);
            	}
            	else {
            		editCellAt(row + 1, 1);
            		changeSelection(row, 1, false, false);
            	}
            }
    	}
    	else {
    		if (row < getRowCount() - 1) {
    			editCellAt(row + 1, col);
    		}
    		else {
    			if (col == getColumnCount() - 2) {
    				editCellAt(0, 1);
    			}
    			else {
    				editCellAt(0, (col + 1) % getColumnCount());
    			}
    		}
    	}
        // Emulate keypress to allow editing in one go
        pressKeyInsert();
    }

    /**
     * Initializes the GUI. Note the order of calls to several set() functions.
     */
    protected void initUI()
    {
    	setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    	getTableHeader().getColumnModel().setColumnSelectionAllowed(true);
    	setRowSelectionAllowed(true);
    	setColumnSelectionAllowed(true);
        defaultZoom = 1.5F;
        setModel(new EditorGridUIModel(grid));
        setCellEditors();

    	super.initUI();
    	updateTableUI(DISPLAYMODE, 1.0F);
    }

    /**
     * A value typed into a cell changes the grid; the table, which shows it
     * already, is not built anew then, so editing can go on in the next cell.
     */
    public void update(Observable o, Object arg) {
    	if (!isEditing())
    		super.update(o, arg);
    }

    /**
     * The columns are built anew whenever the grid changes; each time they
     * get the cell editors again.
     */
    public void createDefaultColumnsFromModel() {
    	super.createDefaultColumnsFromModel();
    	setCellEditors();
    }

    private void setCellEditors() {
    	if (getColumnCount() < 2) {
    		return;
    	}

    	// Sets the cell editors for rating cells
    	RatingTextField textEditor = new RatingTextField(this, grid);
		DefaultCellEditor editor = new DefaultCellEditor(textEditor) {
		    public boolean shouldSelectCell(EventObject anEvent) {
		      return true;
		    }
		};

		editor.setClickCountToStart(0);

		// Sets the cell editors for construct cells
		ConstructTextField textConstruct = new ConstructTextField(this);
		DefaultCellEditor constructEditor = new DefaultCellEditor(textConstruct) {
		    public boolean shouldSelectCell(EventObject anEvent) {
		      return true;
		    }
		};

		getColumnModel().getColumn(0).setCellEditor(constructEditor);
		getColumnModel().getColumn(getColumnCount() - 1).setCellEditor(constructEditor);

		for (int i = 1; i < getColumnCount() - 1; i++) {
			TableColumn col = getColumnModel().getColumn(i);
			col.setCellEditor(editor);
		}
    }

    /**
     * Emulates a key press (Insert key) to allow editing in one go.
     */
    public static void pressKeyInsert() {
        try {
            Robot robot = new Robot();
            robot.keyPress(KeyEvent.VK_INSERT);
            robot.keyRelease(KeyEvent.VK_INSERT);
        }
        catch (AWTException e) {
            e.printStackTrace();
        }
    }

    public static void pressMouse(Point point) {
    	try {
    		Robot robot = new Robot();
    		robot.mouseMove(point.x, point.y);
    		robot.mousePress(InputEvent.BUTTON1_MASK);
    		robot.mouseRelease(InputEvent.BUTTON1_MASK);
    	}
        catch (AWTException e) {
            e.printStackTrace();
        }
    }

    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
			throws PrinterException {
		String text = "GridEditor " + grid.getTopic() + "::" +  //$NON-NLS-1$ //$NON-NLS-2$
		grid.getClientName();

		return Printer.printTable(graphics, pageFormat, pageIndex,
				this, text);
	}

	/**
	 * Gets whether there is 'flat' editing (e.g. tab key from cell
	 * to cell) or 'line by line' editing.
	 *
	 * @return Gets true if line by line editing is in use, else false.
	 */
	public boolean isLineByline() {
		return lineByline;
	}

	/**
	 * Sets 'flat' or 'line by line' editing.
	 *
	 * @param lineByline True if line by line editing should be used, else false.
	 */
	public void setLineByline(boolean lineByline) {
		this.lineByline = lineByline;
	}
}
