package zalmevel.eval;

import Jama.Matrix;

import zalmevel.ZalmeVel;
import zalmevel.core.grid.Construct;
import zalmevel.core.grid.Element;
import zalmevel.core.grid.Grid;

import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for a grid. It is used to translate grid data in a way that is
 * compatible with javax.swing.JTable.
 *
 * Because a grid is displayed with constructnames first, then all data and then
 * all constructnames again, this class handles the data translation.
 *
 * <p>The <code>getValueAt()</code> method is the most important one.
 */
public class GridUIModel extends AbstractTableModel {

    protected Grid grid;
    private static final Logger logger = Logger.getLogger(ZalmeVel.class.getName());

    public GridUIModel(Grid grid) {
        this.grid = grid;
    }

    /**
     * Returns the number of columns for the model.
     *
     * @return int number of columns
     */
    public int getColumnCount() {
        if (isEmpty()) {
            return 0;
        }
        return grid.getElementCount() + 2;
    }

    /**
     * Returns the title for columns in the table.
     *
     * The title for the first column is the minimum rating, for the lastone
     * the maximum and for all others the element hashcode.
     *
     * @param columnIndex int
     * @return String
     */
    public String getColumnName(int columnIndex) {
        if (isEmpty()) {
            return "-";
        }
        if (columnIndex == 0) {
            return grid.getMinRating();
        }
        if (columnIndex > grid.getElementCount()) {
            return grid.getMaxRating();
        }
        Element elem = grid.getElements().get(columnIndex - 1);
        return String.valueOf(elem.hashCode());
    }

    /**
     * Returns the number of rows for the model.
     *
     * @return int number of rows
     */
    public int getRowCount() {
        if (isEmpty()) {
            return 0;
        }
        return grid.getConstructCount();
    }

    /**
     * Returns the value for a particular cell.
     *
     * If it is the first column its the left pole, for the last ist the right
     * and for the others it's the rating at the specified row and col - 1
     *
     * @param rowIndex int
     * @param columnIndex int
     * @return Object the appropriate number, the pole respectively
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        try {
            if (isEmpty()) {
                return "";
            }
            Matrix m = grid.getMatrix();
            Construct cons = grid.getConstructs().get(rowIndex);
            if (columnIndex == 0) {
                return cons.getPole1();
            }
            if (columnIndex > grid.getElementCount()) {
                return cons.getPole2();
            }
            if (grid.getElementCount() <= 0 || grid.getConstructCount() <= 0) {
                return new Integer(0);
            }
            Integer val = new Integer((int) Math.round(m.get(rowIndex, columnIndex - 1)));
            return val;
        }
        catch (IndexOutOfBoundsException e) {
            logger.severe("Type in GridUIModel was " + grid.getClass());
            e.printStackTrace();
            return new Integer(0);
        }
    }

    /**
     * Returns <code>true</code> if model does not contain valid data, that is no grid is set
     * or the grid has neither elements nor constructs.
     */
    protected boolean isEmpty() {
    	return (grid == null || (grid.getElementCount() == 0 && grid.getConstructCount() == 0));
    }
}
