package zalmevel.eval.cluster;

import Jama.Matrix;

import zalmevel.core.grid.Grid;

/**
 * Brücke zum Holen und Zugreifen von Clustering-Algorithmen
 */
public class ClusterContext {

	private ClusterStrategy strategy;
	
	/**
	 * Erzeugt aktuellen Brückenteil zum Clustering
	 */
	public ClusterContext() {
		this.setJankowiczFocus();
	}

	/**
	 * The generated protocol is depending on the current ClusterStrategy
	 * @return
	 */
	public StringBuffer getProtocol(){
		return this.strategy.getProtocol();
	}
	
	/**
	 * Liefert ClusterContext, um auf Implementierungen zuzugreifen
	 * @return Basisteil der ClusterStrategy
	 */
	public static ClusterContext getClusterContext() {
	    return new ClusterContext();
	}
	
	/**
	 * Clustering der Struktur nach aktuellem Algorithmus
	 * @param grid
	 * @return
	 */
	public Grid cluster(Grid grid) {
		return this.strategy.cluster(grid);
	}
	
	public Grid cluster(Grid grid, Matrix slaterCorrelations) {
		return this.strategy.cluster(grid, slaterCorrelations);
	}
	
	// -----------------------------------------------------
	
	/**
	 * Algorithmus nach Jankowicz
	 */
	private void setJankowiczFocus() {
		this.strategy = new JankowiczStrategy();
	}
}
