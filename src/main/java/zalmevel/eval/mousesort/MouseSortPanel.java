package zalmevel.eval.mousesort;

import zalmevel.UI;
import zalmevel.core.exceptions.IsDemoException;
import zalmevel.core.exceptions.IsDemoPropagateException;
import zalmevel.core.grid.Grid;
import zalmevel.core.gui.ISelectableGrid;
import zalmevel.core.gui.actions.SaveListener;
import zalmevel.core.gui.renderer.ElementsHeaderRenderer;
import zalmevel.core.gui.tools.Buttons;
import zalmevel.core.gui.tools.ToolBarFactory;
import zalmevel.editor.actions.ActionManager;
import zalmevel.eval.GridTableUI;
import zalmevel.eval.cluster.Dendrogram2DPlot;
import zalmevel.eval.info.InfoView;
import zalmevel.tools.Toolkit;
import zalmevel.tools.enroll.Infrastructure;
import zalmevel.tools.help.HelpListener;
import zalmevel.tools.help.IHelpContext;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * <p>This is the editing panel for mousesort. It contains the rows (constructs),
 * columns (elements), titles, toolbars, and buttons which implement the MouseSort
 * interaction.</p>
 *
 * @see zalmevel.eval.mousesort.MouseSortUI
 */
public final class MouseSortPanel extends JPanel implements ISelectableGrid, Observer, IHelpContext, Printable {

    /* Action manager. */
    private ActionManager actionManager = new ActionManager(this);

    /* Button for undo. */
    private JButton buttonUndo = Buttons.buildIconButton("iconUndo");

    /* ChangeObserver for notifying observers of changes (here: selection). */
    public ChangeObserver changeObserver = new ChangeObserver();

    private JButton colorValuesButton = Buttons.buildIconButton("iconColorCell");

    private int colSelected = -1;

    private JButton constructDownButton = Buttons.buildIconButton("iconDown");

    private JButton constructReflectButton = Buttons.buildIconButton("iconRev");

    private JButton constructUpButton = Buttons.buildIconButton("iconUp");

    private JButton elementLeftButton = Buttons.buildIconButton("iconLeft");

    private JButton elementRightButton = Buttons.buildIconButton("iconRight");

    private Grid grid;

    private JButton helpButton = Buttons.buildIconButton("iconHelp");

    private InfoView infoPanel;

    /* Button for numeric values of table. */
    private JButton numValuesButton = Buttons.buildIconButton("iconNumCell");

    private JButton openButton = Buttons.buildIconButton("iconOpen");

    private MouseSortUI owner;

    private int rowSelected = -1;

    private JButton saveButton = Buttons.buildIconButton("iconSaveAs");

    /* Save as PNG image button. */
    private JButton savePNGButton = Buttons.buildIconButton("iconSavePNG");

    /* Print button. */
    private JButton printButton = Buttons.buildIconButton("iconPrint");

    private JButton splitBottomButton = Buttons.buildIconButton("iconSplitBottom");

    private JButton splitRightButton = Buttons.buildIconButton("iconSplitRight");

    private GridTableUI table;

    private JButton throwConstruct = Buttons.buildIconButton("iconThrowConstruct");

    private JButton throwElement = Buttons.buildIconButton("iconThrowElement");

    private JToolBar toolBar = ToolBarFactory.buildToolBar(JToolBar.HORIZONTAL);

    private JToolBar toolBarHelp = ToolBarFactory.buildToolBar(JToolBar.HORIZONTAL);

    private MouseSortPanel() {
        super();
    }

    /**
     * Creates a new instance of <code>MouseSortPanel</code>.
     * 
     * @param grid
     *            the grid to edit
     * @param clusterTree
     *            the tree structure underlying
     */
    public MouseSortPanel(Grid grid, Dendrogram2DPlot clusterTree,
            InfoView infoPanel, MouseSortUI owner) {

	super();

	// assemble panel
	this.grid = grid;
	this.table = new GridTableUI(grid);
	this.owner = owner;
	this.infoPanel = infoPanel;

	// add observers
	this.addObservers(grid, infoPanel);

	// assemble gui
	this.initUI();
    }

    /**
     * Add observers to several models.
     * 
     * @param grid
     *            the grid to edit
     * @param infoPanel
     *            the infopanel to the assembler panel
     */
    private void addObservers(Grid grid, InfoView infoPanel) {
	// let the table observe the grid
	grid.addObserver(this.table);

	// add observers to underlying model
	grid.addObserver(this);

	// add observers to info panel
	grid.addObserver(infoPanel.getDifferenceMatrix());
	grid.addObserver(infoPanel.getSimilaritiesMatrix());

	// add oberservers to changeObserver
	this.changeObserver.addObserver(infoPanel.getDifferenceMatrix());
	this.changeObserver.addObserver(infoPanel.getSimilaritiesMatrix());
    }

    public void clearSelection() {
	// clear selection
	this.rowSelected = -1;
	this.colSelected = -1;

	// deactivate table selection
	this.table.clearSelection();

	// repaint table and header
	this.repaintTableAndHeader();

	// notify of changes
	this.changeObserver.notifyOfChange();
    }

    public Component getComponent() {
	return this;
    }

    public Grid getGrid() {
	return this.grid;
    }

    public String getHelpID() {
	return "die_mousesort-oberfl_che_htm";
    }

    public int getSelectedColumn() {
	return this.colSelected;
    }

    public int getSelectedRow() {
	return this.rowSelected;
    }

    public JTable getTable() {
	return this.table;
    }

    /**
     * Initialize the action map.
     */

    private void initActionMap() {
	// ctrl & left arrow key to move focused element left
	this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
		KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,
			InputEvent.CTRL_DOWN_MASK), "moveleft");

	this.getActionMap().put("moveleft", new AbstractAction() {
	    public void actionPerformed(ActionEvent e) {
	    ActionEvent proxy = new ActionEvent(this, 1, "iconLeft");
	    MouseSortPanel.this.actionManager.actionPerformed(proxy);
	    }
	});

	// ctrl & right arrow key to move focused element right
	this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
		KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,
			InputEvent.CTRL_DOWN_MASK), "moveright");

	this.getActionMap().put("moveright", new AbstractAction() {
	    public void actionPerformed(ActionEvent e) {
	    ActionEvent proxy = new ActionEvent(this, 1, "iconRight");
	    MouseSortPanel.this.actionManager.actionPerformed(proxy);
	    }
	});

	// right arrow key to move one column to right
	this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
		KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "right");

	this.getActionMap().put("right", new AbstractAction() {
	    // select focused column plus one
	    public void actionPerformed(ActionEvent e) {
	    MouseSortPanel.this.setSelectedColumn(Math.min(MouseSortPanel.this
		    .getSelectedColumn() + 1, MouseSortPanel.this.table.getColumnCount() - 2));
	    MouseSortPanel.this.updateSelection();
	    }
	});

	// left key to move one column to left
	this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
		KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "left");

	this.getActionMap().put("left", new AbstractAction() {
	    // select focused column minus one
	    public void actionPerformed(ActionEvent e) {
	    MouseSortPanel.this.setSelectedColumn(Math.max(MouseSortPanel.this
		    .getSelectedColumn() - 1, 1));
	    MouseSortPanel.this.updateSelection();
	    }
	});


	// ctrl & down key to move focused construct down
	this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
		KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,
			InputEvent.CTRL_DOWN_MASK), "movedown");

	this.getActionMap().put("movedown", new AbstractAction() {
	    public void actionPerformed(ActionEvent e) {
	    ActionEvent proxy = new ActionEvent(this, 1, "iconDown");
	    MouseSortPanel.this.actionManager.actionPerformed(proxy);

	    // request focus to prohibit losing of it after moving
	    MouseSortPanel.this.table.requestFocus();
	    }

	});

	// ctrl & up key to move focused construct up
	this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
		KeyStroke.getKeyStroke(KeyEvent.VK_UP,
			InputEvent.CTRL_DOWN_MASK), "moveup");

	this.getActionMap().put("moveup", new AbstractAction() {
	    public void actionPerformed(ActionEvent e) {
	    ActionEvent proxy = new ActionEvent(this, 1, "iconUp");
	    MouseSortPanel.this.actionManager.actionPerformed(proxy);

	    // request focus to prohibit losing of it after moving
	    MouseSortPanel.this.table.requestFocus();
	    }
	});

	    // ctrl & delete key to throw out a element or construct of a grid
	this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
		KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,
			InputEvent.CTRL_DOWN_MASK), "delete");

	this.getActionMap().put("delete", new AbstractAction() {
	    public void actionPerformed(ActionEvent e) {
	    ActionEvent proxyE = new ActionEvent(this, 1, "iconThrowElement");
	    ActionEvent proxyC = new ActionEvent(this, 1, "iconThrowConstruct");

	    if (MouseSortPanel.this.getSelectedColumn() == -1) {
	        MouseSortPanel.this.actionManager.actionPerformed(proxyC);
	        MouseSortPanel.this.table.requestFocus();
	    } else
	        MouseSortPanel.this.actionManager.actionPerformed(proxyE);
	    }
	});

	this.table.bindCtrlKeysOf(this);
    }

    /**
     * Initialize the gui for the buttons.
     */
    private void initButtonUI() {
	final MouseSortPanel myself = this;

	/*
	* Button to open an existing grid for correction.
	*/
	this.openButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	    MouseSortPanel.this.owner.newFile();
	    }
	});

	/* Button to save the grid. */
	this.saveButton.addActionListener(new SaveListener(this.owner));

	/* Button to save grid as PNG image. */
	this.savePNGButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	    try {
	        Toolkit.showAndSavePNG(MouseSortPanel.this.owner);
	    }
	    catch(IsDemoPropagateException ex) {
	        throw new IsDemoException(myself);
	    }
	    }
	});

	/* Button to print the grid. */
	this.printButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
            MouseSortPanel.this.printMe();
	    }
	});

	/* Button to show numbers in table. */
	this.numValuesButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	    MouseSortPanel.this.table.setShowNumbers(true /* mode */);
	    }
	});

	/* Button to show colors in table. */
	this.colorValuesButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	    MouseSortPanel.this.table.setShowNumbers(false /* mode */);
	    }
	});

	// Button to place the trees below the work bench.
	this.splitBottomButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	    MouseSortPanel.this.owner.setPaneMode(-1,
		    false /* initial */);
	    }
	});

	// Button to place the trees right of the work bench.
	this.splitRightButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	    MouseSortPanel.this.owner.setPaneMode(-2,
		    false /* initial */);
	    }
	});

	/* Button to undo action. */
	this.buttonUndo.setEnabled(false /* state */);
	this.buttonUndo.addActionListener(this.actionManager);

	/* Button for help. */
	this.helpButton.addActionListener(new HelpListener(this));

	/* Initialize action map. */
	this.initActionMap();

	/* Toggle buttons. */
	this.openButton.setEnabled(!Infrastructure.instance().isDemo());
	this.saveButton.setEnabled(!Infrastructure.instance().isDemo());
    }


    /**
     * Initialize gui for table with header.
     * 
     * @param table
     *            the table to initialize
     * @param tableHeader
     *            the header to initialize
     */
    private void initTableUI(final GridTableUI table, JTableHeader tableHeader) {
	// set table selection on to-be-selected column
	table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
	table.getTableHeader().getColumnModel().setColumnSelectionAllowed(true);
	table.setRowSelectionAllowed(true);
	table.setColumnSelectionAllowed(true);

	// add element mouse adapter to tableHeader
	tableHeader.addMouseListener(new ElementMouseAdapter(table, tableHeader));

	// add construct mouse adapter to table
	table.addMouseListener(new ConstructMouseAdapter(table));

	// select rows where mouse dragged
	table.addMouseMotionListener(new MouseMotionAdapter() {
	    public void mouseDragged(MouseEvent e) {
	    // get nearest row at point
	    int row = table.rowAtPoint(e.getPoint());

	    // ensure consistent gui update
	    MouseSortPanel.this.rowSelected = row;
	    MouseSortPanel.this.colSelected = -1;

	    // update the selection
	    MouseSortPanel.this.updateSelection();
	    }
	});

	// select rows when arrow key was released
	table.addKeyListener(new KeyAdapter() {
	    public void keyReleased(KeyEvent e) {
	    MouseSortPanel.this.rowSelected = table.getSelectedRow();
	    MouseSortPanel.this.updateSelection();
	    }

	});

    }

    /**
     * Initialize the UI for the toolbar.
     */
    private void initToolBarUI() {
	this.toolBar.add(this.openButton);
	this.toolBar.add(this.saveButton);
	this.toolBar.add(this.savePNGButton);
	this.toolBar.add(this.printButton);
	this.toolBar.add(ToolBarFactory.getSeparator());
	this.toolBar.add(this.numValuesButton);
	this.toolBar.add(this.colorValuesButton);
	this.toolBar.add(ToolBarFactory.getSeparator());
	this.toolBar.add(this.buttonUndo);

	JButton[] buttons = { this.elementLeftButton, this.elementRightButton,
		this.constructUpButton, this.constructDownButton, this.constructReflectButton ,
                this.throwElement , this.throwConstruct};

	// loop all swap buttons
	for (int i = 0; i < buttons.length; i++) {
	    // add as action listener to action manager
	    buttons[i].addActionListener(this.actionManager);

	    // add swap button to toolbar
	    this.toolBar.add(buttons[i]);
	}

	this.toolBar.add(ToolBarFactory.getSeparator());
	this.toolBar.add(this.splitBottomButton);
	this.toolBar.add(this.splitRightButton);
	this.toolBar.add(ToolBarFactory.getSeparator());
	this.toolBarHelp.add(this.helpButton);
    }

    /**
     * Initialize the needed GUI.
     */

    private void initUI() {
	// init gui elements
	this.initButtonUI();
	this.initToolBarUI();
	this.initTableUI(this.table, this.table.getTableHeader());

	// assemble GUI
	JScrollPane scroll = new JScrollPane(this.table);
	scroll.setBorder(BorderFactory.createEmptyBorder());

	// set layout
	this.setLayout(new BorderLayout());

	// add toolbar and table to main component
	this.add(ToolBarFactory.buildSplitToolBarPanel(this.toolBar,
		this.toolBarHelp), BorderLayout.NORTH);
	this.add(scroll, BorderLayout.CENTER);

    }

    /**
     * Repaints table and header.
     */
    private void repaintTableAndHeader() {
	this.table.repaint();
	this.table.getTableHeader().repaint();
    }

    public void setSelectedColumn(int col) {
	this.colSelected = col;
    }

    public void setSelectedRow(int row) {
	this.rowSelected = row;
    }

    public void update(Observable o, Object arg) {
	this.buttonUndo.setEnabled(this.actionManager.canUndo());
    }


    /**
     * Observable for the current selection.
     */
    public final class ChangeObserver extends Observable {

	/**
	 * Returns the selected column index.
	 * 
	 * @return the column selected
	 */
	public int getSelectedCol() {
	    return MouseSortPanel.this.colSelected;
	}

	/**
	* Returns the selected row index.
	* @return the row selected
	*/
	public int getSelectedRow() {
	    return MouseSortPanel.this.rowSelected;
	}

	/**
	 * Makes <code>this</code> in terms of the {@link java.util.Observable}
	 * interface to a notification interface.
	 */
	public void notifyOfChange() {
	    this.setChanged();
	    this.notifyObservers();
	}
    }

    /**
     * Mouse adapter which updates the construct selection.
     */
    private final class ConstructMouseAdapter extends MouseAdapter {
	private final GridTableUI table;

	/**
	 * Create a new instance of <code>ConstructMouseAdapter</code>.
	 * 
	 * @param table
	 */
	private ConstructMouseAdapter(GridTableUI table) {
	    this.table = table;
	}

	/**
	 * Handles mouse clicks.
	 * 
	 * @param e
	 */
	public void mouseClicked(MouseEvent e) {
	    // set infoPanel to construct mode
	    MouseSortPanel.this.infoPanel.setMode(-2);

	    // get nearest row at point
	    Point spot = e.getPoint();
	    int row = this.table.rowAtPoint(spot);
	    MouseSortPanel.this.rowSelected = row;
	    MouseSortPanel.this.colSelected = -1;

	    // update the selection
	    MouseSortPanel.this.updateSelection();
	}
    }

    /**
     * Mouse adapter which updates the element selection.
     */
    private final class ElementMouseAdapter extends MouseAdapter {
	private final GridTableUI table;

	private final JTableHeader tableHeader;

	/**
	 * Create a new instance of <code>ElementMouseAdapter</code>.
	 * 
	 * @param table
	 * @param tableHeader
	 */
	private ElementMouseAdapter(GridTableUI table, JTableHeader tableHeader) {
	    this.table = table;
	    this.tableHeader = tableHeader;
	}

	/**
	 * Handles mouse clicks.
	 * 
	 * @param e
	 */
	public void mouseClicked(MouseEvent e) {
	    Point spot = e.getPoint();
	    int col = this.tableHeader.columnAtPoint(spot);

	    // Don't select first or last column in table.
	    if ((col == 0) || (col == (this.table.getColumnCount() - 1))) {
		MouseSortPanel.this.clearSelection();
	    }

	    // Other selectable columns.
	    else {
		MouseSortPanel.this.colSelected = col;
		MouseSortPanel.this.rowSelected = -1;

		// set infoPanel to element mode
		MouseSortPanel.this.infoPanel.setMode(-1);

		// set selection
		MouseSortPanel.this.updateSelection();

		// request focus to activate selection keyboard control
		MouseSortPanel.this.requestFocus();
	    }
	}
    }

    private void updateColSelection(int col) {
        this.table.clearSelection();

        if (col < 1) // column 0 is not selectable
           return;
        this.table.setColumnSelectionInterval(col, col);

        TableColumnModel columns = table.getTableHeader().getColumnModel();
        ElementsHeaderRenderer headerRenderer;
        // be sure to exclude the first and last column!

        // mark only the selected column header
        for (int i = 1; i < (columns.getColumnCount() - 1); i++) {
           headerRenderer = ((ElementsHeaderRenderer) columns.getColumn(i)
                    .getHeaderRenderer());

            headerRenderer.setSelected(i == col? true: false);
        }
        this.table.getTableHeader().repaint();
    }

    private void updateRowSelection(int row) {
        this.table.clearSelection();

	TableColumnModel columns = this.table.getTableHeader().getColumnModel();
	ElementsHeaderRenderer headerRenderer;

	// be sure to exclude the first and last column!
	for (int i = 1; i < (columns.getColumnCount() - 1); i++) {
	    headerRenderer = ((ElementsHeaderRenderer) columns.getColumn(i)
		    .getHeaderRenderer());

	    //deselect ALL column header
	    headerRenderer.setSelected(false);
	}
        this.table.getTableHeader().repaint();

        this.table.setRowSelectionInterval(row, row);

	this.table.revalidate();
    }

    /**
     * Actual selection here.
     */
    public void updateSelection() {
	if (this.rowSelected == -1) {
	    this.updateColSelection(this.colSelected); // colSelected: -1 = not
				    // selected
	} else if (this.colSelected == -1) {
	    this.updateRowSelection(this.rowSelected);
	}

	// notify of changed selection
	this.changeObserver.notifyOfChange();
    }


   public void printMe() {
      final MouseSortPanel myself = this;
      Runnable printJob = new Runnable() {
         public void run() {
            UI.instance().setBusy(true /* mode */);
            PrinterJob job = PrinterJob.getPrinterJob();
            Book book = new Book();
            PageFormat pf = new PageFormat();
            pf.setOrientation(PageFormat.LANDSCAPE);

            book.append(myself, pf);

            book.append(MouseSortPanel.this.infoPanel.getTableSimilaritiesPart(),pf);
            book.append(MouseSortPanel.this.infoPanel
                    .getTableDifferencesPart(), pf);
            book.append(MouseSortPanel.this.infoPanel.getGridTextPart(), pf);
            job.setPageable(book);

            UI.instance().setBusy(false /* mode */);

            boolean quit = job.printDialog();

            if (quit) {
               try {
                  UI.instance().setBusy(true /* mode */);
                  job.print();
               }
               catch (Exception ex) {
                  ex.printStackTrace();
                  JOptionPane.showMessageDialog(myself, ex.toString(),
                          "Printing", JOptionPane.ERROR_MESSAGE);
               }
               finally {
                  UI.instance().setBusy(false /* mode */);
               }
            }
         }
      };
       Toolkit.runGUIAction("Printing",printJob);
    }
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
        throws PrinterException {
    int result;

    result = this.owner.getClusterTree()
            .print(graphics, pageFormat, pageIndex);
    return(result);

    }

}
