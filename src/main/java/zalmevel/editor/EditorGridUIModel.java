package zalmevel.editor;

import zalmevel.core.grid.Construct;
import zalmevel.core.grid.Grid;
import zalmevel.eval.GridUIModel;

/**
 * A {@link javax.swing.table.TableModel} to support editing grid data.
 */
public final class EditorGridUIModel extends GridUIModel {
    /**
     * Creates a new <code>EditorGridUIModel</code>.
     *
     * @param grid A <code>Grid</code>.
     */
    public EditorGridUIModel(Grid grid) {
        super(grid);
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
    	return true;
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    	grid.getMatrix();
    	Thread.dumpStack();
    	Construct cons = grid.getConstructs().get(rowIndex);

    	if (columnIndex == 0) {
    		cons.getPole1().setValue(aValue.toString());
    		// Hack to mark grid as 'dirty'
    		grid.setClientName(grid.getClientName());
    	}
    	else {
    		if (columnIndex > grid.getElementCount()) {
    			cons.getPole2().setValue(aValue.toString());
        		// Hack to mark grid as 'dirty'
        		grid.setClientName(grid.getClientName());
    		}
    		else {
    		      try {
    		          grid.setRatingAt(rowIndex, columnIndex - 1,
    		                        Integer.parseInt(aValue.toString()));
    		  }
    		  catch (NumberFormatException e)
    		  {
    		          grid.setRatingAt(rowIndex, columnIndex - 1, 0);
    		  }
    		}
    	}
    }
}
