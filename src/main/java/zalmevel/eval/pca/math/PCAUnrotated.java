/*
 * Runs an unrotated principal component analysis of a rating grid. analyse reflects the ratings
 * and standardizes each construct across elements. It then takes the eigen decomposition of the
 * resulting construct correlation matrix and from it fills the loadings, communalities, score
 * coefficients and standardized scores. Results stay null until analyse has run, and the getters
 * return the stored arrays directly. The count m of retained components comes from the grid, while
 * factors only limits the communality sum.
 */
package zalmevel.eval.pca.math;

import Jama.EigenvalueDecomposition;
import Jama.Matrix;

import zalmevel.ZalmeVel;
import zalmevel.core.grid.Grid;
import zalmevel.core.grid.Grids;

import java.util.logging.Logger;

public final class PCAUnrotated implements PCAInterface {

	private final static Logger logger = Logger.getLogger(ZalmeVel.class.getName());

	/**
	 * Construct count; the grid matrix has c rows and e columns.
	 */
	private int c;
	private double[][] oData;
	private double[] communalities;
	private double[][] compScoreCoefficients;
	private double[][] constructLoadings;
	private double[][] correlations;
	private int e;
	private double[] eigenvalues;
	private Matrix eigenvectors;
	private double[][] elementLoadings;
	private double[] evalsInPercent;
	/**
	 * Leading components summed into each communality; must not exceed m.
	 */
	private int factors;
	/**
	 * Columns kept in loadings and score coefficients.
	 */
	private int m;
	private double[][] stdCompScores;

	/**
	 * Each rating is cast to int before reflection, so a fractional rating loses its fraction.
	 */
	private static double[][] getIdiogridArray(double[][] grid, int min, int max) {
		double[][] idio = new double[grid.length][grid[0].length];
		for (int i = 0; i < idio.length; i++) {
			for (int j = 0; j < idio[i].length; j++) {
				idio[i][j] = Grids.getReflectedRating(max, min, (int) grid[i][j]);
			}
		}
		return idio;
	}

	/**
	 * A negative n makes the StringBuffer constructor throw NegativeArraySizeException.
	 */
	public static String getSpaces(int n) {
		StringBuffer sb = new StringBuffer(n);
		for (int i = 0; i < n; i++)
			sb.append(' ');
		return sb.toString();
	}

	/**
	 * Diagonal helpers build an n×n matrix from array; a zero entry gives infinity in the inverse
	 * variants, and a negative entry gives NaN in the square-root variants.
	 */
	static Matrix make_inverse_DiagonalMatrix(double[] array) {
		Matrix D1 = new Matrix(array.length, array.length);
		for (int i = 0; i < array.length; i++) {
			D1.set(i, i, 1 / array[i]);
		}
		return D1;
	}

	static Matrix make_inverse_sqrt_DiagonalMatrix(double[] array) {
		Matrix D1 = new Matrix(array.length, array.length);
		for (int i = 0; i < array.length; i++) {
			D1.set(i, i, 1 / Math.sqrt(array[i]));
		}
		return D1;
	}

	static Matrix make_minus_DiagonalMatrix(double[] array) {
		Matrix D1 = new Matrix(array.length, array.length);
		for (int i = 0; i < array.length; i++) {
			D1.set(i, i, -1 * array[i]);
		}
		return D1;
	}

	static Matrix make_minus_sqrt_DiagonalMatrix(double[] array) {
		Matrix D1 = new Matrix(array.length, array.length);
		for (int i = 0; i < array.length; i++) {
			D1.set(i, i, -1 * Math.sqrt(array[i]));
		}
		return D1;
	}

	static Matrix make_sqrt_DiagonalMatrix(double[] array) {
		Matrix D1 = new Matrix(array.length, array.length);
		for (int i = 0; i < array.length; i++) {
			D1.set(i, i, Math.sqrt(array[i]));
		}
		return D1;
	}

	static Matrix makeDiagonalMatrix(double[] array) {
		Matrix D1 = new Matrix(array.length, array.length);
		for (int i = 0; i < array.length; i++) {
			D1.set(i, i, array[i]);
		}
		return D1;
	}

	/**
	 * Top-left rows×cols block; Jama's getMatrix takes inclusive end indices, hence the −1.
	 */
	static Matrix trim(Matrix m, int rows, int cols) {
		return m.getMatrix(0, rows - 1, 0, cols - 1);
	}

	public PCAUnrotated(int factors) {
		this.factors = factors;
	}

	public void analyse(Grid grid) throws RuntimeException {
		this.c = grid.getConstructCount();
		this.e = grid.getElementCount();
		this.m = zalmevel.tools.Toolkit.getMaxComponents(grid);

		// The grid matrix is copied, and that copy is also kept as oData.
		double[][] matrix = grid.getMatrix().getArrayCopy();

		setData(matrix);

		Matrix data = new Matrix(getIdiogridArray(matrix, grid.getMinRatingAsInt(), grid.getMaxRatingAsInt()));

		/*
		 * Idiogrid construction
		 */
		Matrix Z = new Matrix(standardize(e, c, data.transpose().getArray())).transpose();

		// Each row of Z is a construct with mean zero and, after the sqrt(e) scaling in
		// standardize, unit sum of squares, so Z·Zᵀ is the c×c construct correlation matrix.
		Matrix SSCP = Z.times(Z.transpose());

		correlations = SSCP.getArray();

		// Jama's eig on this symmetric matrix yields real eigenvalues and orthogonal eigenvectors;
		// values and eigenvector columns both pass through Toolkit so they stay paired.
		EigenvalueDecomposition evd = SSCP.eig();

		eigenvalues = zalmevel.tools.Toolkit.reverseArray(evd.getRealEigenvalues());

		/* Set eigenvalues <= 0 to a small positive number */
		filterEigenvalues(eigenvalues);

		// Percentages use the filtered values, so each replaced eigenvalue adds 1e-5 to the total.
		evalsInPercent = calculateEvalsInPercent(eigenvalues);

		eigenvectors = zalmevel.tools.Toolkit.reverseMatrix(evd.getV());

		// CompLoadings = Evecs * -(eVals .^ .5)
		Matrix CLoadsIdiogrid = eigenvectors.times(make_minus_sqrt_DiagonalMatrix(eigenvalues));

		// Keeps all c rows and the first m columns, so constructLoadings is c×m.
		constructLoadings = trim(CLoadsIdiogrid, CLoadsIdiogrid.getRowDimension(), m).getArray();

		// ElemLoadings = Z' * Evecs(:,1:m) * -1;
		Matrix ELoadsIdiogrid = Z.transpose().times(trim(eigenvectors, c, m)).times(-1);

		// Element loadings are e×m: each element's standardized ratings projected onto the first m
		// eigenvectors and negated like the construct loadings.
		elementLoadings = ELoadsIdiogrid.getArray();

		// Reads constructLoadings set above; factors larger than m runs past the column count.
		calcCommunalities(factors);

		// Coefficients are built before scores, which multiply by W.
		Matrix W = calcCompScoreCoeffs(eigenvectors);
		calcStdCompScores(eigenvectors, Z, W);

	}

	/**
	 * Each cell becomes twice its value minus its row mean and its column mean; a single row (1,
	 * 3) with row mean 2 and column means 1 and 3 gives (−1, 1).
	 */
	private Matrix calcCenteredGrid(Matrix indata) {
		Matrix data = new Matrix(indata.getRowDimension(), indata.getColumnDimension());
		double[] consmeans = getConsMeans(indata);
		double[] elemmeans = getElemMeans(indata);
		for (int i = 0; i < data.getRowDimension(); i++) {
			for (int j = 0; j < data.getColumnDimension(); j++) {
				data.set(i, j, indata.get(i, j) * 2.0 - consmeans[i] - elemmeans[j]);
			}
		}
		return data;
	}

	private void calcCommunalities(int factors) {
		// Sums squared loadings over the first factors columns; loadings 0.6 and 0.8 give 1.0.
		communalities = new double[constructLoadings.length];
		for (int j = 0; j < communalities.length; j++) {
			double k_j = 0;
			for (int k = 0; k < factors; k++) {
				k_j += Math.pow(constructLoadings[j][k], 2);
			}
			communalities[j] = k_j;
		}
	}

	private Matrix calcCompScoreCoeffs(Matrix Evecs) {
		// The 1/sqrt(λ) diagonal cut to m×m; filtered eigenvalues keep it finite.
		Matrix L = trim(make_inverse_sqrt_DiagonalMatrix(eigenvalues), m, m);

		// W is c×m: negated eigenvectors, each column scaled by 1/sqrt(λ), so an eigenvalue of 4
		// scales its column by 0.5.
		Matrix W = trim(Evecs.times(-1), c, m).times(L);

		compScoreCoefficients = W.getArray();
		return W;
	}

	private Matrix calcStdCompScores(Matrix Evecs, Matrix Z, Matrix W) {
		// V holds −sqrt(e − 1) on a c×c diagonal; with the final negation F = sqrt(e − 1)·Zᵀ·W, an
		// e×m score matrix, and with a single element every score is 0.
		double[] v = new double[c];
		for (int i = 0; i < v.length; i++) {
			v[i] = e - 1;
		}
		Matrix V = make_minus_sqrt_DiagonalMatrix(v);
		Matrix F = Z.transpose().times(V).times(W);
		F = F.times(-1.0);
		stdCompScores = F.getArray();
		return F;
	}

	private double[] calculateEvalsInPercent(double[] eigenvalues) {
		// Eigenvalues 3 and 1 give 75 and 25; after filterEigenvalues every entry is positive, so
		// the sum is nonzero.
		double sum = 0;
		for (int i = 0; i < eigenvalues.length; i++) {
			sum += eigenvalues[i];
		}
		double[] evalspercent = new double[eigenvalues.length];
		for (int i = 0; i < eigenvalues.length; i++) {
			evalspercent[i] = (eigenvalues[i] / sum) * 100;
		}
		return evalspercent;
	}

	private void filterEigenvalues(double[] evals) {
		// Replaces zero and negative eigenvalues in place so the square roots and reciprocals
		// taken later stay finite.
		for (int i = 0; i < evals.length; i++) {
			if (evals[i] <= 0.0)
				evals[i] = 0.00001;
		}
	}

	public double[] getCommunalities() {
		return communalities;
	}

	public double[][] getData() {
		return oData;
	}

	public void setData(double[][] d) {
		// Keeps the reference without copying.
		oData = d;
	}

	public double[][] getStdData() {
		// Needs analyse first, because standardize reads oData and sizes its result from c and e.
		return standardize(oData);
	}

	public double[][] getCompScoreCoefficients() {
		return compScoreCoefficients;
	}

	private double[] getConsMeans(Matrix data) {
		double[] means = new double[data.getRowDimension()];
		for (int i = 0; i < data.getRowDimension(); i++) {
			double sum = 0;
			for (int j = 0; j < data.getColumnDimension(); j++) {
				sum += data.get(i, j);
			}
			means[i] = sum / data.getColumnDimension();
		}
		return means;
	}

	public double[][] getConstructLoadings() {
		return constructLoadings;
	}

	public double[][] getCorrelations() {
		return correlations;

	}

	public double[] getEigenvalues() {
		return eigenvalues;
	}

	public Matrix getEigenvectors() {
		return eigenvectors;
	}

	public double[][] getElementLoadings() {
		return elementLoadings;
	}

	private double[] getElemMeans(Matrix data) {
		double[] means = new double[data.getColumnDimension()];
		for (int i = 0; i < data.getColumnDimension(); i++) {
			double sum = 0;
			for (int j = 0; j < data.getRowDimension(); j++) {
				sum += data.get(j, i);
			}
			means[i] = sum / data.getRowDimension();
		}
		return means;
	}

	public double[] getEvalsInPercent() {
		return evalsInPercent;
	}

	public int getM() {
		return m;
	}

	public double[][] getStdCompScores() {
		return stdCompScores;
	}

	private double[][] signCorrection(double[][] g, double[][] data) {
		int m = g[0].length;
		// Negates each column i of g whose signed sum of accumulated squares, taken over the
		// columns of data, is below zero; g is changed in place and also returned.
		for (int i = 0; i < g[0].length; i++) {
			double sum = 0;
			for (int k = 0; k < data[0].length; k++) {
				double crp = 0;
				double tmp = 0;
				for (int j = 0; j < data.length; j++) {
					tmp += g[j][i] * data[i][k];
					crp += (tmp * tmp);
				}
				if (tmp < 0.0) {
					sum += (-1.0 * crp);
				} else {
					sum += crp;
				}
			}
			if (sum < 0.0) {
				for (int j = 0; j < g.length; j++) {
					g[j][i] = -1.0 * g[j][i];
				}
			}
		}
		return g;
	}

	private double[][] standardize(double[][] g) {
		// Row-wise z-scores with the population standard deviation; a row with deviation below
		// 1e-4 is divided by 1 and only centred, and a row (1, 3) gives mean 2, deviation 1 and
		// (−1, 1).
		double[] consstddev = new double[g.length];
		double[] consmeans = new double[g.length];
		double[][] std = new double[c][e];
		for (int i = 0; i < g.length; i++) {
			double mean = 0;
			for (int j = 0; j < g[i].length; j++) {
				mean += g[i][j];
			}
			consmeans[i] = mean / g[i].length;
		}

		for (int i = 0; i < g.length; i++) {
			double sum = 0;
			for (int j = 0; j < g[i].length; j++) {
				sum += Math.pow((g[i][j] - consmeans[i]), 2);
			}
			consstddev[i] = Math.sqrt(sum / g[i].length);
			if (consstddev[i] < 0.0001) {
				consstddev[i] = 1;
			}
		}

		for (int i = 0; i < std.length; i++) {
			for (int j = 0; j < std[i].length; j++) {
				std[i][j] = ((g[i][j] - consmeans[i]) / consstddev[i]);
			}
		}
		return std;
	}

	private double[][] standardize(int nrow, int ncol, double[][] A) {
		// Column-wise: each column is centred and divided by sqrt(nrow)·sd, so its squares sum to
		// 1; a column (1, 3) becomes ±1/√2, and a constant column becomes all zeros.
		double[] colmeans = new double[ncol];
		double[] colstdevs = new double[ncol];
		double[][] Adat = new double[nrow][ncol];
		double[] tempcol = new double[nrow];
		for (int j = 0; j < ncol; j++) {
			double tot = 0;
			for (int i = 0; i < nrow; i++) {
				tempcol[i] = A[i][j];
				tot += tempcol[i];
			}
			colmeans[j] = (tot / nrow);
			for (int i = 0; i < nrow; i++) /*
											 * sqrt(nrow) multiplied below. So esp Eigenval match
											 */
			{
				colstdevs[j] += Math.pow(tempcol[i] - colmeans[j], 2);
			}
			colstdevs[j] = Math.sqrt(colstdevs[j] / nrow);
			if (colstdevs[j] < 0.0001) {
				colstdevs[j] = 1;
			}

		}
		for (int j = 0; j < ncol; j++) {
			for (int i = 0; i < nrow; i++) {
				Adat[i][j] = (A[i][j] - colmeans[j]) / (Math.sqrt(nrow) * colstdevs[j]);
			}
		}
		return Adat;
	}

}
