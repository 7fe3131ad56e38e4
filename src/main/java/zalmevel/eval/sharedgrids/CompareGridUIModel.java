package zalmevel.eval.sharedgrids;

import zalmevel.core.grid.Grid;
import zalmevel.eval.GridUIModel;

import java.util.Observable;
import java.util.Observer;

/**
 * Diese Klasse liefert eines Model der verwendet wird um Metadaten von
 * Grids zu vergleichen.
 */
public class CompareGridUIModel extends GridUIModel implements Observer
{
	private CompareState state;
	
    public CompareGridUIModel(CompareGrid grid, CompareState state)
    {
    	super(grid);
    	this.state = state;
    	grid.addObserver(this);    
    	this.state.computeMap();	
    }

	public CompareGridUIModel(Grid grid, CompareState state)
	{
		super(grid);
		this.state = state;
	}
    /**
     * Liefert den Spaltennamen der gemaess Sortierung abgebildeten Spalte.
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    public String getColumnName(int columnIndex)
    {
        if(isEmpty()) return "";
        return super.getColumnName(this.state.mapColumn(columnIndex));
    }

    /**
     * Liefert den Wert der gemaess Sortierung abgebildeten Zelle.
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        if(isEmpty()) return "";
        return super.getValueAt(this.state.mapRow(rowIndex), this.state.mapColumn(columnIndex));
    }
   

    
	public void update(Observable o, Object arg)
	{
		this.grid = (CompareGrid) o;
		this.state.computeMap();
	}
}
