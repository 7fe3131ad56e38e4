/*
 * Swing table model that shows a grid's similarity or difference matrix over either its elements
 * or its constructs. Column 0 holds row labels and each further column maps to the item at index
 * minus one. In similarity mode one extra row carries centrality values. The matrix is computed by
 * Grids in updateMatrix and cached, so mode changes made through the setters take effect only
 * after updateMatrix runs, which the switch methods do.
 */
package zalmevel.eval.info;

import Jama.Matrix;

import zalmevel.core.GridConstants;
import zalmevel.core.grid.Construct;
import zalmevel.core.grid.Element;
import zalmevel.core.grid.Grid;
import zalmevel.core.grid.Grids;
import zalmevel.tools.i18n.Messages;

import javax.swing.table.AbstractTableModel;

public class SimiTableModel extends AbstractTableModel implements GridConstants {
    
    private Grid grid;
    private Matrix matrix;
    private int gridMode;
    private int mode;
    
    /**
     * An unknown mode or grid mode is not stored, so the field keeps its int default of 0;
     * updateMatrix then assigns nothing unless mode matches one of the two constants.
     */
    public SimiTableModel(Grid g, int mode, int grideMode) {
        grid = g;
        setMode(mode);
        setGridMode(grideMode);
        updateMatrix();
    }
    
    /**
     * For example, a grid with 5 elements in ELEMENTS mode gives 6 columns.
     */
    public int getColumnCount() {
        // Plus 1 column for labels on the left.
        if(gridMode == ELEMENTS) {
            return grid.getElementCount()+1;
        } else {
            return grid.getConstructCount()+1;
        }
        
    }
    public String getColumnName(int columnIndex) {
        if(columnIndex == 0) {
            return " "; //$NON-NLS-1$ // Spacer for non-(row-label) columns.
        }
        if(gridMode == ELEMENTS){
            // Column i maps to item i-1. Elements are named by getValue and constructs by
            // toString.
            Element elem = grid.getElementAt(columnIndex-1);
            return elem.getValue();
        } else{
            Construct con = grid.getConstructAt(columnIndex-1);
            return con.toString();
        }        
    }
    
    public void setGridMode(int aGridMode) {
        if(aGridMode == ELEMENTS
        || aGridMode == CONSTRUCTS) {
            gridMode = aGridMode;
        }
    }

    public int getGridMode() {
        return gridMode;
    }

    /**
     * Replacing the matrix here does not notify the table of the change.
     */
    public void setMatrix(Matrix aMatrix) {
        matrix = aMatrix;
    }
    
    public Matrix getMatrix() {
        return matrix;
    }
    
    public void setMode(int aMode) {
        if(aMode == DIFFERENCE_MATRIX
        || aMode == SIMILARITY_MATRIX) {
            mode = aMode;
        }
    }

    public int getMode() {
        return mode;
    }
    
    public int getRowCount() {
        // In similarities mode one extra row holds the centrality values.
        if(gridMode == ELEMENTS) {
            return grid.getElementCount()
            + (mode == SIMILARITY_MATRIX ? 1 : 0);
        } else {
            return grid.getConstructCount()
            + (mode == SIMILARITY_MATRIX ? 1 : 0);
        }
        
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // Row labels are given only for rows inside the matrix; rows below it are handled by the
        // branches that follow.
        if(columnIndex == 0
        && rowIndex < matrix.getRowDimension()) {
            // Gets the label for the lines.
            if(gridMode == ELEMENTS) {
                return grid.getElementAt(rowIndex).toString();
            } else {
                return grid.getConstructAt(rowIndex).toString();
            }
        } else if(rowIndex < matrix.getRowDimension()) {
            // Gets the value for the element at column[i] and row[j] of the matrix.
            double value = matrix.get(rowIndex, columnIndex-1);
            // -99.99 is the fill value updateMatrix passes for the difference matrix, and such
            // cells show as "-".
            if (value == -99.99) {
                return "-"; //$NON-NLS-1$
            }
            // intValue truncates toward zero, so 3.7 shows as 3 and -2.5 as -2.
            return new Integer(new Double(value).intValue());
        } else if(columnIndex == 0) {
            if(rowIndex == matrix.getRowDimension()) {
                return Messages.getString("Centrality"); //$NON-NLS-1$
            } else if(rowIndex == matrix.getRowDimension()+1) {
                return Messages.getString("TotalConnectedness"); //$NON-NLS-1$
            }
        }
        // The row just below the matrix shows the centrality of the matrix column for this table
        // column.
        if(rowIndex == matrix.getRowDimension()) {
            return new Centrality(Grids.getCentrality(matrix, columnIndex-1));
        } else if(((columnIndex-1) == matrix.getColumnDimension()-2)) {
            // There is no marker in the total centrality cell.
            return new Centrality(-99);
        }
        return "*"; //$NON-NLS-1$
    }

    /**
     * The grid mode alternates, with any non-ELEMENTS value treated as CONSTRUCTS, and the matrix
     * is rebuilt at once so the row and column counts match it.
     */
    public void switchGridMode() {
        if(gridMode == ELEMENTS) {
            setGridMode(CONSTRUCTS);
        } else {
            setGridMode(ELEMENTS);
        }
        updateMatrix();
    }
    
    public void switchMode() {
        if(mode == DIFFERENCE_MATRIX) {
            setMode(SIMILARITY_MATRIX);
        } else {
            setMode(DIFFERENCE_MATRIX);
        }
        updateMatrix();
    }
    
    /**
     * Only this method replaces the cached matrix from the grid; setMode and setGridMode alone
     * leave the old matrix in place.
     */
    public void updateMatrix() {
        if(mode == DIFFERENCE_MATRIX) {
            matrix = Grids.getDifferenceMatrix(grid, gridMode, -99.99);
        } else if(mode == SIMILARITY_MATRIX) {
            matrix = Grids.getSimilaritiesMatrix(grid, gridMode);
        }
    }

}
