/*
 * Holds the sort state for the table over a CompareGrid and maps displayed row and column indexes
 * to underlying ones. computeMap orders elements and constructs by the sum of their variance
 * values, smallest first, and mapRow and mapColumn apply that order only when the matching sort
 * flag is on. setGrid must be called before computeMap, and before mapping while sorting, since
 * getGrid throws when no grid is set.
 */
package zalmevel.eval.sharedgrids;

import zalmevel.core.grid.Grids;
import zalmevel.tools.Toolkit;

/**
 * Zeigt Status eines CompareGrids an.<BR>
 * Bezieht sich auch alle soriterniegeschichten auf das CompareGrid
 */
public class CompareState
{
	/**
	 * Zero-based construct row indexes, in ascending order of row sums.
	 */
	private int[] constructMap;
	/**
	 * One-based table column indexes of elements, in ascending order of column sums, since table
	 * column 0 holds the labels.
	 */
	private int[] elementMap;
	private boolean sortedByConstructs;
	private boolean sortedByElements;
	private CompareGrid grid;
	
	public CompareState()
	{
	
	}
	
	public void computeMap()
	{
		CompareGrid g = getGrid();
		double[] e = new double[g.getElementCount()];
		for (int i=0; i < e.length; i++)
		{
			e[i] = Grids.getSumOfColumn(g.getMatrix(),i);
			
		}
		this.elementMap = new int[g.getElementCount()];
		int j = 0;
		int k = 0;
		// Selection sort where -1 marks an already taken sum, so it relies on sums being
		// non-negative. E.g. sums [3,1,2] give elementMap [2,3,1].
		for (int i=0; i < e.length; i++)
		{
			for (j = 0; j < e.length; j++)
			{
				// Once e[k] is taken the first untaken index replaces k, then any smaller untaken
				// sum replaces it.
				if (e[k] < 0 || (e[j] >= 0 && e[j] < e[k]))
				{
					k=j;
				}
			}

			e[k] = -1;
			this.elementMap[i] = k+1;
			
		}
		
        double[]c = new double[g.getConstructCount()];
		for (int i=0; i < c.length; i++)
		{
			c[i] = Grids.getSumOfRow(g.getMatrix(),i);
		}
		this.constructMap = new int[g.getConstructCount()];
		k = 0;
		for (int i=0; i < c.length; i++)
		{
			for (j = 0; j < c.length; j++)
			{
				if (c[k] < 0 || (c[j] >= 0 && c[j] < c[k]))
				{
					k=j;
				}
			}

			c[k] = -1;
			this.constructMap[i] = k;
			
		}				
	}

	public CompareGrid getGrid() 
	{
		if (this.grid == null)
		{
			throw new IllegalStateException("Grid for CompareState was not set!");			 //$NON-NLS-1$
		}
		return this.grid;
	}
	
	public void setGrid(CompareGrid grid)
	{
		this.grid = grid;
	}

	public boolean isSortedByConstructs()
	{
		return this.sortedByConstructs;
	}

	public void setSortedByConstructs(boolean b)
	{
		this.sortedByConstructs = b;
	}

	public boolean isSortedByElements()
	{
		return this.sortedByElements;
	}

	public void setSortedByElements(boolean b)
	{
		this.sortedByElements = b;
	}

	public int mapRow(int rowIndex) {
		if (!isSortedByConstructs())
			return rowIndex;
		
		// Indexes outside the map or the grid pass through unchanged.
		if (rowIndex < 0 || rowIndex >= this.constructMap.length ||  rowIndex >= this.getGrid().getConstructCount()) return rowIndex;
		return this.constructMap[rowIndex];
	}
	
	@Override
	public String toString() {
		return "CompareState"+Toolkit.lineSep()+
					"sortedByElements:"+isSortedByElements()+Toolkit.lineSep()+
					"sortedByConstructs:"+isSortedByConstructs()+Toolkit.lineSep()+
					"elementMap:"+this.elementMap.length+Toolkit.lineSep()+
					"constructMap:"+this.constructMap.length;
	}
	public int mapColumn(int columnIndex) 
	{					
		if (!isSortedByElements()) return columnIndex;
		
		// Column 0 is the label column and columns past the elements pass through unchanged; a
		// negative index reaches the next check and throws.
		if (columnIndex == 0 || 
		    columnIndex > this.getGrid().getElementCount())
		{
			return columnIndex;
		}
		if (!(columnIndex > 0 && columnIndex <= this.getGrid().getElementCount()))
		{
			throw new IllegalArgumentException("columnIndex was outside range: "+columnIndex+" state was: "+this); //$NON-NLS-1$ //$NON-NLS-2$
		}		
		int elementIndex = columnIndex - 1;
		if (elementIndex >= this.elementMap.length) return columnIndex;		
		int result = this.elementMap[elementIndex];
		return result;		
	}

}
