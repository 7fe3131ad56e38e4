package zalmevel.eval.cluster;

import Jama.Matrix;

import zalmevel.core.grid.Grid;

/**
 * Abstrakte Basisklasse für die zu verwirklichende Ähnlichkeitsberechnung
 */
public abstract class ClusterStrategy {

	//Shared State
	protected Grid grid;
	
	//abstracte Methoden
	public abstract Grid cluster(Grid grid);
	public abstract Grid cluster(Grid grid, Matrix slaterCorrelations);
	
	/**
	 * Liefert ein Protokoll für Grid.clustering
	 * 
	 * @return
	 */
	public abstract StringBuffer getProtocol(); 

}
