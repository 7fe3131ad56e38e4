/*
 * Collects several shared grids that match one template grid and builds from them a single grid
 * whose cells give, per construct and element, how much the ratings vary across all collected
 * grids, as percent of the largest possible variance. Grids enter through addCheckableGrid and
 * leave through removeCheckableGrid or removeAllGrids, and each change reruns calculate. calculate
 * copies the template's elements, constructs and rating range, notifies observers and then sets
 * the variance matrix. The first grid added becomes the template that later grids are checked
 * against. With more than two grids and the tree option chosen in the UI, a cluster tree of the
 * grids is also built from their Slater correlations.
 */
package zalmevel.eval.sharedgrids;

import Jama.Matrix;

import zalmevel.core.grid.Construct;
import zalmevel.core.grid.Element;
import zalmevel.core.grid.Grid;
import zalmevel.core.grid.Grids;
import zalmevel.core.grid.StandardGrid;
import zalmevel.eval.cluster.ClusterContext;
import zalmevel.tools.i18n.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Klasse, die benutzt wird um mehrere Grids zu vergleichen. 
 */
public class CompareGrid extends StandardGrid
{
	/**
	 * Live list of the compared grids; getGrids hands out this same list.
	 */
	private List<SharedGrid> grids;
	private SharedGridsUI ui;
	/**
	 * Grid that all others must match in element count, construct count and integer rating bounds;
	 * it is the first grid added and is replaced by the first remaining grid when removed.
	 */
	private SharedGrid template;
	private Grid treeGrid;
	private double[][] slaterCorrelations;
		
	public CompareGrid(SharedGridsUI gridsUI)
	{
		this.ui = gridsUI;		
		this.grids = new ArrayList<>(50);
	}
	
	public CompareGrid()
	{				
		this.grids = new ArrayList<>(50);		
	}

	public boolean isComparable()
	{
		// Below two grids, one grid counts as comparable and an empty list does not.
		if (this.grids.size() > 1)
		{
			// Starts at index 1 because index 0 normally holds the template itself.
			Iterator iter = this.grids.listIterator(1);
			while(iter.hasNext())
			{
				Object item = iter.next();
				if (!(item instanceof SharedGrid)) return false;
				SharedGrid g = (SharedGrid) item;

				
				if (g.getElementCount() != this.template.getElementCount() || 
					g.getConstructCount() != this.template.getConstructCount() ||
					g.getRatingsMinInt() != this.template.getRatingsMinInt() ||
					g.getRatingsMaxInt() != this.template.getRatingsMaxInt())
		  		return false;
			}
		}
		else
		{
			// ein Grid sollte immer angezeigt werden.
			return this.grids.size() == 1;
		}
		return true;
	}

	/**
	 * Liefert die Varianz einer Zelle ueber alle Grids in Prozent der maximal moeglichen Varianz.
	 */
	public double getVariance(int min, int max, int zeile, int spalte)
	{
		Matrix current = null;
		int n = this.grids.size();
		// Largest variance for n values in [min, max]; e.g. n=2, min=1, max=5 gives 2*16/(4*1)=8.
		// n must be above 1, which calculate guarantees before calling.
		double maxVar = n * Math.pow(max-min,2) / (4 * (n-1)) ;
		double v=0;
		List<Double> values = new ArrayList<Double> ();
		ListIterator i = this.grids.listIterator();
		while (i.hasNext())
		{
			current = ((SharedGrid)i.next()).getRatings();
			values.add(new Double(current.get(zeile,spalte)));		
		}
		
		v = Grids.getVariance(values);
		// The cell's variance over all grids, as a ratio of maxVar, times 100 gives percent.
		v=v/maxVar * 100;
		
		return v;
	}
	
	/**
	 * Fügt ein neues Grid hinzu und überprüft ob das Grid vergleichbar ist.
	 * @param item
	 * @return
	 */
	public boolean addCheckableGrid(SharedGrid item)
	{
		this.grids.add(item);
		if (this.grids.size() == 1)
		{
			this.template = item;
		}
		boolean isComparable = isComparable(); 
		if (isComparable)
		{
			calculate();
		}
		else
		{
			// A grid that fails the check is taken out again, so the list only ever holds grids
			// matching the template.
			this.grids.remove(item);
		}
		return isComparable;
	}

	public void removeAllGrids()
	{
		this.grids.clear();
		calculate();
	}
	
	public void removeCheckableGrid(SharedGrid item)
	{
		this.grids.remove(item);
		if (item == this.template && !this.grids.isEmpty())
		{
			this.template = this.grids.get(0);
		}
		calculate();
	}
		
	public void recalculate()
	{
		calculate();
	}

	private void calculate()
	{
		if (this.grids.size() > 1)
		{
			// The tree needs at least three grids and a UI whose tree option is selected;
			// otherwise any old tree is dropped.
			if (this.grids.size() > 2 && this.ui != null && this.ui.isTreeSelected())
			{
				this.treeGrid = makeTree();
			}
			else
			{
				this.treeGrid = null;				
			}
			setMaxRating(this.template.getRatingsMax());
			setMinRating(this.template.getRatingsMin());
			setElements(this.template.getElements());
			setConstructs(this.template.getConstructs());
			

			setTopic(Messages.getString("CompareGrid.Topic")); //$NON-NLS-1$
			notifyObservers("mutation");

			// One row per construct and one column per element, each cell filled with the variance
			// of that cell across all grids.
			Matrix M = new Matrix(this.template.getConstructCount(),this.template.getElementCount());
			for (int zeile=0; zeile<M.getRowDimension(); zeile++)
			{
				for (int spalte=0; spalte<M.getColumnDimension(); spalte++)
				{
					M.set(zeile,spalte, getVariance(this.template.getRatingsMinInt(),this.template.getRatingsMaxInt(),zeile,spalte));
				}
			}
			setMatrix(M);
		}
	  	else
	  	{
	  		// weniger als zwei Grids -> reset
		  	setElements(null);
		  	// With fewer than two grids elements, constructs and matrix are cleared, so nothing is
		  	// compared.
		  	setConstructs(null);
		  	setMatrix(null);
	  	}		  	
	}

	private Grid makeTree()
	{
		// Stored so getSlaterCorrelations can return it, and also used as the distance matrix for
		// clustering.
		this.slaterCorrelations = SlaterCorrelations.slaterCorrelations(this.grids);
		Matrix Distances = new Matrix(this.slaterCorrelations);
		ClusterContext context = new ClusterContext(); 
		// Each compared grid becomes one element of a helper grid with a single construct, so the
		// clustering groups whole grids.
		Grid gridsGrid = new StandardGrid(); 
		for (int i=0; i < this.grids.size(); i++)
		{
			SharedGrid client = this.grids.get(i);
			gridsGrid.addElement(new Element(client));
		}
		gridsGrid.addConstruct(new Construct("1","","","",""));  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
		Grid treeGrid = context.cluster(gridsGrid,Distances);

		return treeGrid;
	}

	public Grid getTreeGrid()
	{
		return this.treeGrid;
	}
	
	public double[][] getSlaterCorrelations()
	{
		return this.slaterCorrelations;
	}
	
	public List getGrids()
	{
		return this.grids;	
	}
}
