package zalmevel.eval.sharedgrids;

import zalmevel.eval.GridTableUI;

/**
 * Diese Klasse erzeugt ein Swing GUI um Ergebnisse eines Vergleich von Grids anzuzeigen.
 */
class CompareGridUI extends GridTableUI
{
	private CompareGridUIModel model;

	public CompareGridUI(CompareGrid grid, CompareState state) 
	{
		super(grid);
		this.model = new CompareGridUIModel(grid, state);
		grid.addObserver(this);
		grid.addObserver(this.model);
		setModel(this.model);
	}

	public CompareGridUIModel getCompareModel()
	{
		return this.model;
	}
	
	public void updateTable()
 	{    	 
    	updateTableUI(COMPAREMODE, 1.0f);
     }

    // Der Tabellenmodus ist hier immer der Vergleichsmodus.
    public void updateTableUI(int type, float zoomfactor) 
    {
    	super.updateTableUI(COMPAREMODE, zoomfactor);
    }
   
}
