package zalmevel.eval.pca.tables;

/**
 * Class which holds the eigenvalue and percent value for the Scree plot
 * table component.
 */
public class Scree {
	public double eigenvalue;
	public double percent;
	
	public Scree(double eigenvalue, double percent) {
		this.eigenvalue = eigenvalue;
		this.percent = percent;
	}
}
