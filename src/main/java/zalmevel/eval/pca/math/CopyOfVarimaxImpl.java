/*
 * Applies a Kaiser varimax rotation to the construct loadings of an already computed unrotated
 * analysis, then carries the same rotation over to its element loadings, score coefficients and
 * standardized scores. doVarimax copies both loading sets, rotates the construct copy in place one
 * column pair at a time until the varimax criterion settles, and derives the matrix T that maps
 * unrotated onto rotated construct loadings. The getters for rotated results read cLoadingsR,
 * eLoadingsR or T, so doVarimax must run first; communalities and correlations are passed through
 * from the unrotated analysis.
 */
package zalmevel.eval.pca.math;

import Jama.Matrix;

import zalmevel.ZalmeVel;

import java.util.logging.Logger;

public class CopyOfVarimaxImpl implements PCAInterface {

	private final static Logger logger = Logger.getLogger(ZalmeVel.class.getName());

	/**
	 * Unrotated loadings taken from the analysis; the R arrays hold rotated copies and stay null
	 * until doVarimax runs.
	 */
	private double[][] cLoadings;
	private double[][] cLoadingsR;

	private double[][] eLoadings;
	private double[][] eLoadingsR;

	/**
	 * Only the first factors columns take part in the pairwise rotations; later columns are just
	 * normalized and rescaled.
	 */
	private int factors;

	private PCAUnrotated pca;

	/**
	 * Maps unrotated construct loadings to rotated ones; set by doVarimax.
	 */
	private Matrix T;

	/**
	 * The analysis must have run before this, because the loading arrays are read here once; the
	 * references are kept as they are, and doVarimax rotates copies of them.
	 */
	public CopyOfVarimaxImpl(PCAUnrotated pca, int factors) {
		this.pca = pca;
		this.eLoadings = pca.getElementLoadings();
		this.cLoadings = pca.getConstructLoadings();
		this.factors = factors;
	}

	/*
	 * The way to compute A_n is as follows: $$\begin{array}{c}A = \sum_{j=1}^p
	 * \left( z_{jk_1}^2 - z_{jk_2}^2 \right) \\B = \sum_{j=1}^p 2 z_{jk_1}z_{jk_2} \\C
	 * = \sum_{j=1}^p \left( z_{jk_1}^2 - z_{jk_2}^2 \right)^2 - \left( 2
	 * z_{jk_1}z_{jk_2}\right)^2 \\D = 2 \sum_{j=1}^p \left ( z_{jk_1}^2 - z_{jk_2}^2
	 * \right ) \left( 2 z_{jk_1}z_{jk_2} \right ) \\$$
	 */

	private double A_n(double[][] z, int k1, int k2) {
		// Kaiser's A, the sum of u = z1² − z2² over rows; rows (0.8, 0.6) and (0.6, 0.8) give 0.28
		// − 0.28 = 0.
		double A = 0;
		for (int j = 0; j < z.length; j++) {
			A += (Math.pow(z[j][k1], 2) - Math.pow(z[j][k2], 2));
		}
		return A;
	}

	/**
	 * Sums u² − v² per row, with u = z1² − z2² and v = 2·z1·z2, which is the same value C_n
	 * reaches in two loops.
	 */
	private double B_left(double[][] z, int k1, int k2) {
		double Res = 0;
		for (int j = 0; j < z.length; j++) {
			Res += Math.pow((Math.pow(z[j][k1], 2) - Math.pow(z[j][k2], 2)), 2)
					- Math.pow((2 * z[j][k1] * z[j][k2]), 2);
		}
		return Res;
	}

	/**
	 * Kaiser's B, the sum of v = 2·z1·z2 over rows.
	 */
	private double B_n(double[][] z, int k1, int k2) {
		double B = 0;
		for (int j = 0; j < z.length; j++) {
			B += 2 * z[j][k1] * z[j][k2];
		}
		return B;
	}

	/**
	 * Squares the sum of u and subtracts the squared sum of v, which equals A² − B² for the same
	 * rows.
	 */
	private double B_right(double[][] z, int k1, int k2) {
		double Res = 0;
		for (int j = 0; j < z.length; j++) {
			Res += Math.pow(z[j][k1], 2) - Math.pow(z[j][k2], 2);
		}
		Res = Math.pow(Res, 2);

		double R = 0;
		for (int j = 0; j < z.length; j++) {
			R += 2 * z[j][k1] * z[j][k2];
		}

		return Res - Math.pow(R, 2);
	}

	/**
	 * Kaiser's C: the sum of u² minus the sum of v² over rows.
	 */
	private double C_n(double[][] z, int k1, int k2) {
		double C = 0;
		for (int j = 0; j < z.length; j++) {
			C += Math.pow(Math.pow(z[j][k1], 2) - Math.pow(z[j][k2], 2), 2);
		}
		double R = 0;
		for (int j = 0; j < z.length; j++) {
			R += Math.pow(2 * z[j][k1] * z[j][k2], 2);
		}
		return C - R;
	}

	/*
	 * h^{2}_{j} = sum_{k=1}^{m} a_{jk}^{2}
	 */

	private double[] communalities(double[][] l) {
		// Row sums of squared loadings over every column of l; a row (0.6, 0.8) gives 0.36 + 0.64
		// = 1.0.
		double[] karr = new double[l.length];
		for (int j = 0; j < l.length; j++) {
			double k_j = 0;
			for (int k = 0; k < l[j].length; k++) {
				k_j += Math.pow(l[j][k], 2);
			}
			karr[j] = k_j;
		}
		return karr;
	}

	/**
	 * Kaiser's D, twice the sum of u·v over rows.
	 */
	private double D_n(double[][] z, int k1, int k2) {
		double D1 = 0;
		for (int j = 0; j < z.length; j++) {
			D1 += (Math.pow(z[j][k1], 2) - Math.pow(z[j][k2], 2)) * (2 * z[j][k1] * z[j][k2]);
		}
		return 2 * D1;
	}

	public void doVarimax() {
		// Works on copies so the arrays held by the unrotated analysis stay as they were.
		eLoadingsR = new Matrix(eLoadings).getArrayCopy();
		cLoadingsR = new Matrix(cLoadings).getArrayCopy();
		varimax(cLoadingsR);
		// T solves cLoadings·T = cLoadingsR; Jama's inverse uses LU for a square matrix and a
		// least-squares QR solve otherwise.
		T = new Matrix(cLoadings).inverse().times(new Matrix(cLoadingsR));
		Matrix ER = new Matrix(eLoadingsR);
		// Element loadings get the same T instead of a varimax run of their own, so both loading
		// sets share one rotation.
		ER = ER.times(T);
		eLoadingsR = ER.getArray();
	}

	public double[] getCommunalities() {
		return pca.getCommunalities();
	}

	/**
	 * Rotated coefficients are the unrotated ones times T, so T must already exist.
	 */
	public double[][] getCompScoreCoefficients() {
		Matrix Wpca = new Matrix(pca.getCompScoreCoefficients());
		Matrix W = Wpca.times(T);
		return W.getArray();
	}

	public double[][] getConstructLoadings() {
		return getRotatedConstructLoadings();
	}

	public double[][] getCorrelations() {
		return pca.getCorrelations();
	}

	public double[] getEigenvalues() {
		// Per rotated column, the sum of squared construct loadings; a column (0.6, 0.8) gives
		// 1.0.
		double[] eigenvalues = new double[cLoadingsR[0].length];
		for (int i = 0; i < eigenvalues.length; i++) {
			for (int j = 0; j < cLoadingsR.length; j++) {
				eigenvalues[i] += Math.pow(cLoadingsR[j][i], 2);
			}
		}
		return eigenvalues;
	}

	public double[][] getElementLoadings() {
		return getRotatedElementLoadings();
	}

	public double[] getEvalsInPercent() {
		// Each column sum as a share of the total times 100; sums 3 and 1 give 75 and 25.
		double[] eigenvalues = getEigenvalues();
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

	public int getFactors() {
		return factors;
	}

	private double[][] getRotatedConstructLoadings() {
		// Stops reads before doVarimax has filled the rotated array.
		if (cLoadingsR == null) {
			throw new IllegalStateException("Construct loadings unrotated");
		}
		return cLoadingsR;
	}

	private double[][] getRotatedElementLoadings() {
		if (eLoadingsR == null) {
			throw new IllegalStateException("Element loadings unrotated");
		}
		return eLoadingsR;
	}

	public double[][] getStdCompScores() {
		// Rotated standardized scores: the unrotated scores times T.
		Matrix F = new Matrix(pca.getStdCompScores());
		return F.times(T).getArray();
	}

	public Matrix getT() {
		if (T == null) {
			throw new IllegalStateException("No transformation matrix calculated yet!");
		}
		return T;
	}

	private void rotateFactors(double[][] z, int k1, int k2) {
		int p = z.length;
		double A = A_n(z, k1, k2);
		double B = B_n(z, k1, k2);
		double C = C_n(z, k1, k2);
		double B2 = B_left(z, k1, k2);
		double BB = B_right(z, k1, k2);
		double D1 = D_n(z, k1, k2);

		// With u and v per row as above, Kaiser's angle satisfies tan 4φ = (p·D − 2AB)/(p·C − (A²
		// − B²)); atan2 keeps the quadrant, so φ falls within ±π/4.
		double P4 = p * D1 - 2 * A * B;
		double Q4 = p * C - (Math.pow(A, 2) - Math.pow(B, 2));
		// If P4 equals Q4 and both are positive, atan2 gives π/4 and φ = π/16 ≈ 0.196 rad.
		double phi = (Math.atan2(P4, Q4)) / 4;

		// Angles of 1e-5 rad or less leave the pair unchanged.
		if (Math.abs(phi) > 0.00001) {
			// Right-multiplying a row (x, y) by this matrix gives (x·cosφ + y·sinφ, −x·sinφ +
			// y·cosφ); for φ = π/2, (1, 0) becomes (0, −1).
			double[][] delta = { { Math.cos(phi), -Math.sin(phi) }, { Math.sin(phi), Math.cos(phi) } };
			Matrix Z_2 = new Matrix(z.length, 2);
			for (int i = 0; i < Z_2.getRowDimension(); i++) {
				Z_2.set(i, 0, z[i][k1]);
				Z_2.set(i, 1, z[i][k2]);
			}
			Matrix DELTA = new Matrix(delta);
			Z_2 = Z_2.times(DELTA);
			// Writes the pair back into z in place, so later pairs in the same sweep see the
			// rotated columns.
			for (int i = 0; i < Z_2.getRowDimension(); i++) {
				z[i][k1] = Z_2.get(i, 0);
				z[i][k2] = Z_2.get(i, 1);
			}
		}
	}

	/**
	 * Varimax criterion p·Σz⁴ − Σ_k(Σ_j z²)² over all columns; here it serves only to detect
	 * convergence, and z needs at least one row.
	 */
	private double V_Kaiser(double[][] z) {
		double v = 0;
		int p = z.length;
		int q = z[0].length;

		double A = 0;
		for (int k = 0; k < q; k++) {
			for (int j = 0; j < p; j++) {
				A += Math.pow(z[j][k], 4);
			}
		}

		double B = 0;
		for (int k = 0; k < q; k++) {
			double C = 0;
			for (int j = 0; j < p; j++) {
				C += Math.pow(z[j][k], 2);
			}
			B += Math.pow(C, 2);
		}
		return p * A - B;
	}

	private void varimax(double[][] loadings) {
		// Kaiser normalization: dividing each row by the square root of its communality gives
		// every row of z unit length; a row of all zeros becomes NaN.
		double[] communalities = communalities(loadings);

		double[][] z = z(loadings, communalities);

		double V_old = V_Kaiser(z);
		int iterations = 0;

		// At most 100 sweeps; each sweep rotates every pair k < l among the first factors columns
		// once.
		for (int n = 0; n < 100; n++) {
			for (int k = 0; k < factors; k++) {
				for (int l = k + 1; l < factors; l++) {
					rotateFactors(z, k, l);
				}
			}
			double V_new = V_Kaiser(z);
			// Stops once a sweep changes the criterion by less than 1e-4; iterations counts only
			// sweeps that missed this, so convergence on the first sweep logs 0.
			if (Math.abs(V_new - V_old) < 0.0001) {
				break;
			}
			V_old = V_new;
			iterations++;
		}
		logger.info("Varimax needed " + iterations + " iterations.");

		// Undoes the normalization into the caller's array; plane rotations keep each row's
		// length, so communalities are preserved.
		for (int i = 0; i < loadings.length; i++) {
			for (int j = 0; j < loadings[i].length; j++) {
				loadings[i][j] = z[i][j] * Math.sqrt(communalities[i]);
			}
		}
	}

	private double[][] z(double[][] l, double[] communalities) {
		double[][] z = new double[l.length][l[0].length];
		for (int i = 0; i < l.length; i++) {
			for (int j = 0; j < l[i].length; j++) {
				z[i][j] = l[i][j] / Math.sqrt(communalities[i]);
			}
		}
		return z;
	}
}
