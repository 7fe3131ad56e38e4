/*
 * Read-only results of a principal component analysis that both the unrotated and the
 * varimax-rotated classes supply.
 */
package zalmevel.eval.pca.math;

public interface PCAInterface {

	public double[][] getElementLoadings();

	public double[][] getConstructLoadings();

	public double[] getEvalsInPercent();

	public double[][] getCorrelations();

	public double[] getEigenvalues();

	public double[][] getCompScoreCoefficients();

	public double[][] getStdCompScores();

	public double[] getCommunalities();

}
