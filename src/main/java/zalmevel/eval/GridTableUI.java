package zalmevel.eval;

import zalmevel.core.grid.Grid;
import zalmevel.core.gui.renderer.ColoredCellRenderer;
import zalmevel.core.gui.renderer.ConstructsCellRenderer;
import zalmevel.core.gui.renderer.ElementsHeaderRenderer;
import zalmevel.core.gui.renderer.RatingsCellRenderer;
import zalmevel.core.gui.tools.Printer;
import zalmevel.core.preferences.UserPreferences;
import zalmevel.tools.Toolkit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Graphical representation of a grid as a java.swing.JTable.
 *
 * The table is made up of two columns for the construct poles of the constructs and at least one
 * column for every element. A GridTableUI object has different modes, that set the way the data is 
 * displayed.
 */
public class GridTableUI extends JTable implements Observer, Printable {

    public static final int EDITMODE = 1;
    public static final int COMPAREMODE = 2;
    public static final int DISPLAYMODE = 3;

    public static final int DEFAULT_CELLSIZE = 20;

    protected Grid grid;

    private GridUIModel gridModel;

    /**
     * Table Header implementation. Rebuilds the zoomed header renderers
     * whenever it is repainted.
     */
    private class GridTableHeader extends JTableHeader {

        private GridTableUI tableUI;

        public GridTableHeader(GridTableUI tableUI) {
            super(tableUI.getColumnModel());
            this.tableUI = tableUI;
            setReorderingAllowed(false);
            setResizingAllowed(false);
            setForeground(Color.black);
            setOpaque(false);
        }

        public void repaint() {
            GridTableUI.this.setZoomedHeader(zoomVal);
            super.repaint();
        }

    }

    private boolean showNumbers = false;
    private boolean showWeights = false;
    private boolean showImages = false;

    private int cellsize = DEFAULT_CELLSIZE;

    private int mode;
    private float zoomVal;

    /**
     * Creates the object and sets the grid to be displayed
     */
    public GridTableUI(Grid grid) {
        this(); //call default constructor
        try {
            if (grid == null) {
                return;
            }
            this.grid = grid;
            initializeLocalVars();
            initTableModel();
            initUI();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Default constructor.
     */
    public GridTableUI() {
        super();
    }

    /**
     * Sets renderers for construct and element cells according to the grid
     * properties
     */
    public void setCellRenderer(Grid grid, int mode, boolean whileInit) {
        if (!tableIsValid()) {
            return;
        }
        // if its the initial method call, user preferences are reloaded
        if (whileInit) {
            showNumbers = !UserPreferences.instance().getYesNoProperty("HIDE_NUMBERS");
        }
        int minRating = grid.getMinRatingAsInt();
        int maxRating = grid.getMaxRatingAsInt();
        ConstructsCellRenderer leftRenderer = new ConstructsCellRenderer(minRating, minRating, maxRating,
                showWeights);
        ConstructsCellRenderer rightRenderer = new ConstructsCellRenderer(maxRating, minRating, maxRating,
                showWeights);
        RatingsCellRenderer rRenderer = new RatingsCellRenderer(minRating, maxRating, mode == COMPAREMODE,
                showNumbers);
        TableColumn myCol = getColumnModel().getColumn(0);
        myCol.setCellRenderer(leftRenderer);
        for (int i = 1; i < getColumnCount() - 1; i++) {
            myCol = getColumnModel().getColumn(i);
            myCol.setCellRenderer(rRenderer);
        }
        myCol = getColumnModel().getColumn(getColumnCount() - 1);
        myCol.setCellRenderer(rightRenderer);
    }

    /**
     * Sets the cell sized in the table
     */
    public void setCellsize(int aCellsize) {
        this.cellsize = aCellsize;
    }

    /**
     * Returns the cell size in the table
     */
    public int getCellsize() {
        return cellsize;
    }

    /**
     * Overriding for JTable
     */
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredScrollableForTable(this);
    }

    /**
     * Calculates a good size for the table
     */
    static public Dimension getPreferredScrollableForTable(JTable t) {
        return new Dimension(t.getPreferredSize().width, Math
                .min(
                        t.getPreferredSize().height + t.getTableHeader().getPreferredSize().height,
                        t.getPreferredSize().height));
    }

    /**
     * Returns the index of a selected construct, -1 if none is selected
     */
    public int getSelectedConstruct() {
        return getSelectionModel().getMinSelectionIndex();
    }

    /**
     * Returns the index of a selected element, -1 if none is selected.
     */
    public int getSelectedElement() {
        // The scale elements on the left right gets selected, that's why
        // i must start with i == 1
        for (int i = 1; i < (getColumnCount() - 1); i++) {
            TableColumn col = this.getTableHeader().getColumnModel().getColumn(i);
            TableCellRenderer r = col.getHeaderRenderer();
            if (r instanceof ElementsHeaderRenderer) {
                ElementsHeaderRenderer e = (ElementsHeaderRenderer) r;
                if (e.isSelected()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Sets if ratings in cells should get real numbers or some other
     * visualisation
     */
    public void setShowNumbers(boolean showNumbers) {
        this.showNumbers = showNumbers;
        // sets the renderer for the numbers
        if (getColumnCount() > 1 && getRowCount() > 0) {
            TableCellRenderer render = getCellRenderer(0, 1);
            if (render instanceof RatingsCellRenderer) {
                ((RatingsCellRenderer) render).setShowsNumbers(showNumbers);
            }
        }
        repaint();
    }

    /**
     * Sets if weights coefficients are shown
     *
     * @param showWeights if the construct rating coefficients should be shown
     */
    public void setShowWeights(boolean showWeights) {
        this.showWeights = showWeights;
        // sets the renderer for the numbers
        if (getColumnCount() > 1 && getRowCount() > 0) {
            TableCellRenderer render = getCellRenderer(1, 0);
            if (render instanceof ConstructsCellRenderer) {
                ((ConstructsCellRenderer) render).setWeightShown(showWeights);
            }
            render = getCellRenderer(1, getColumnCount() - 1);
            if (render instanceof ConstructsCellRenderer) {
                ((ConstructsCellRenderer) render).setWeightShown(showWeights);
            }
        }
        repaint();
    }

    /**
     * Activates and deactivates the display of small element icons in the header
     *
     * @param b if true display icons
     */

    public void setShowImages(boolean b) {
        this.showImages = b;
        for (int i = 0; i < getColumnCount(); i++) {
            TableColumn col = this.getTableHeader().getColumnModel().getColumn(i);
            TableCellRenderer r = col.getHeaderRenderer();
            if (r instanceof ElementsHeaderRenderer) {
                ElementsHeaderRenderer e = (ElementsHeaderRenderer) r;
                e.setShowImage(b);
            }
        }
        updateTableUI(mode, zoomVal);
    }

    /**
     * Returns wheter numbers are shown in cell or not
     */
    public boolean isShowNumbers() {
        return showNumbers;
    }

    /**
     * Sets the column widths according to the grid properties.
     */
    public void setWidthsAndHeights(float zoomVal) {
        if (!tableIsValid()) {
            return;
        }
        TableColumn col = getColumnModel().getColumn(0);
        col.setPreferredWidth((int) (getNeededConstructWidth() * zoomVal));
        for (int i = 1; i < getColumnCount() - 1; i++) {
            col = getColumnModel().getColumn(i);
            col.setPreferredWidth(getCellsize());
        }
        col = getColumnModel().getColumn(getColumnCount() - 1);
        col.setPreferredWidth((int) (getNeededConstructWidth() * zoomVal));
    }

    /**
     * Sets the font size for cells renderers
     *
     * @param zoomFactor fontsize of contents inside the cells
     */
    public void setZoomOnCellRenderer(float zoomFactor) {
        if (grid.getElementCount() == 0 || grid.getConstructCount() == 0) {
            return;
        }
        TableCellRenderer renderer = getCellRenderer(0, 0);
        if (renderer instanceof ColoredCellRenderer) {
            ColoredCellRenderer r = (ColoredCellRenderer) renderer;
            r.setFontsize(zoomFactor);
        }
        renderer = getCellRenderer(0, 1);
        if (renderer instanceof ColoredCellRenderer) {
            ColoredCellRenderer r = (ColoredCellRenderer) renderer;
            r.setFontsize(zoomFactor);
        }
        renderer = getCellRenderer(0, getColumnCount() - 1);
        if (renderer instanceof ColoredCellRenderer) {
            ColoredCellRenderer r = (ColoredCellRenderer) renderer;
            r.setFontsize(zoomFactor);
        }
    }

    /**
     * Sets the font size for the table header
     *
     * @param zoomVal fontsize factor of contents inside the header
     */
    public void setZoomOnHeader(float zoomVal) {
        for (int i = 0; i < getColumnCount(); i++) {
            TableColumn col = this.getTableHeader().getColumnModel().getColumn(i);
            TableCellRenderer r = col.getHeaderRenderer();
            if (r instanceof ElementsHeaderRenderer) {
                ElementsHeaderRenderer e = (ElementsHeaderRenderer) r;
                e.setFontsize(zoomVal);
            }
        }
    }

    /**
     * Sets the fonts and font size for the table header
     *
     * @param zoomVal factor for fixed size
     */
    public void setZoomedHeader(float zoomVal) {
        if (!tableIsValid()) {
            return;
        }
        ElementsHeaderRenderer scale = new ElementsHeaderRenderer(grid, false, zoomVal, showImages);
        TableColumn col = getColumnModel().getColumn(0);
        col.setHeaderRenderer(scale);
        for (int i = 1; i < getColumnCount() - 1; i++) {
            col = getColumnModel().getColumn(i);
            col.setHeaderRenderer(new ElementsHeaderRenderer(grid, true, zoomVal,
                    getSelectedColumn() == i, showImages));
        }
        col = getColumnModel().getColumn(getColumnCount() - 1);
        col.setHeaderRenderer(scale);
    }

    /**
     * Resets all cell selections in the table and also removes the selected
     * tint in the column header
     *
     * @see javax.swing.JTable#clearSelection()
     */
    public void clearSelection() {
        super.clearSelection();
        if (getTableHeader() != null) {
            TableColumnModel columns = getTableHeader().getColumnModel();
            for (int i = 1; i < columns.getColumnCount() - 1; i++) {
                if (columns.getColumn(i).getHeaderRenderer() instanceof ElementsHeaderRenderer) {
                    ElementsHeaderRenderer renderer = (ElementsHeaderRenderer) columns.getColumn(i)
                            .getHeaderRenderer();
                    renderer.setSelected(false);
                }
            }
        }
    }

    /**
     * Observer for changed grids. If grid changes, the contents of the table
     * get changed
     */
    public void update(Observable o, Object arg) {
        updateTableUI(mode, zoomVal);
    }

    /**
     * Updates the whole gui of this panel according to the clients grid.
     */
    public void updateTableUI(int mode, float zoomVal) {
        updateTableUI(mode, zoomVal, false);
    }

    /**
     * @responsibility instatiates and sets up table model
     */
    protected void initTableModel() {
        gridModel = new GridUIModel(grid);
        setModel(gridModel);
        setAutoCreateColumnsFromModel(true);
    }

    /**
     * Binds the view's Ctrl keys to the view's actions in this table too: once the table has
     * focus, its own bindings of the same keys would come first.
     */
    public void bindCtrlKeysOf(JComponent view) {
        InputMap keys = view.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        for (KeyStroke key : keys.size() > 0 ? keys.keys() : new KeyStroke[0]) {
            if ((key.getModifiers() & InputEvent.CTRL_DOWN_MASK) != 0) {
                getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(key, keys.get(key));
                getActionMap().put(keys.get(key), view.getActionMap().get(keys.get(key)));
            }
        }
    }

    /**
     * @responsibility instatiate and sets up UI
     */
    protected void initUI() {
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setRowSelectionAllowed(true);
        setColumnSelectionAllowed(true);
        setGridColor(Color.black);
        setBackground(Color.white);
        setTableHeader(new GridTableHeader(this));
        setRowHeight(DEFAULT_CELLSIZE);
        setBorder(BorderFactory.createEmptyBorder());
        updateTableUI(DISPLAYMODE, 1, true);
        setShowNumbers(!UserPreferences.instance().isHideNumbers());
    }

    /**
     * FIXME: kind of magic value
     */
    private int getNeededConstructWidth() {
        return 125;
    }

    private boolean tableIsValid() {
        return grid != null && getColumnCount() > 0
                && getColumnCount() == grid.getElementCount() + 2;
    }

    private void updateTableUI(final int mode, final float zoomVal,
            final boolean whileInit) {
        this.mode = mode;
        this.zoomVal = zoomVal;
        Toolkit.runInEventQueueLater(new Runnable() {

            public void run() {
                AbstractTableModel model = (AbstractTableModel) getModel();
                model.fireTableDataChanged();
                model.fireTableStructureChanged();
                setCellsize((int) (DEFAULT_CELLSIZE * zoomVal));
                setRowHeight((int) (DEFAULT_CELLSIZE * zoomVal));
                setCellRenderer(grid, mode, whileInit);
                setZoomOnCellRenderer(zoomVal);
                setZoomedHeader(zoomVal);
                setWidthsAndHeights(zoomVal);
            }
        });
    }

    /**
     * Implementation for printable interface. Called when trying to print table
     * @throws PrinterException
     */

    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
        String text = grid.getTopic() + "::" + grid.getClientName();
        return Printer.printTable(graphics, pageFormat, pageIndex, this, text);
    }

}
