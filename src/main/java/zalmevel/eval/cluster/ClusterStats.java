/*
 * Computes similarity and separation scores for clusters over a square matrix indexed by element
 * number. getInner, getMean and getMiddle average the larger of the two directed entries,
 * max(m[i][j], m[j][i]), within a cluster, between two clusters, or from a cluster to every
 * element outside it, and they return -99 when the index is in no cluster. z combines meanMiddle,
 * meanInner and sigmaJohnson into one clamped score, with k supplied by the caller as the
 * cluster's element count. constructSymmetric rewrites a matrix in place.
 */
package zalmevel.eval.cluster;

import Jama.Matrix;

import java.util.Iterator;
import java.util.List;

/**
 * Statistische Funktionen zum Vergleich von Cluster arbeiten auf einer SimiMatrix
 */
public class ClusterStats {

    public static double z(Cluster cluster, int k, Matrix distances) {
        // Example: meanMiddle 0.8, meanInner 0.5 and sigma 0.09 give (0.8 - 0.5) / 0.3 = 1.0. A
        // negative difference is clamped to 0, and the fallback sigma of 99 divides the difference
        // by about ten.
        double z = (meanMiddle(cluster, k, distances) - meanInner(cluster, k, distances) ) / Math.sqrt(sigmaJohnson(k, distances));
        if (z < 0) z = 0;
        return z;
    }

    /**
     * @param a
     * @param clusters
     * @param simiMatrix
     * @return
     */
    public static double getInner(int a, ClusterList clusters, Matrix simiMatrix) {
        if (clusters.contains(a))
        {
            List list = clusters.getCluster(a).getElements();
            double sum = 0; double n = 0;
            // berechne Summe aller Koeffizienten; höchste Priorität wird jeweils verwendet!
            for (Iterator i = list.iterator();i.hasNext();)
            {
                Object aObj = i.next();
                if (aObj instanceof Integer)
                {
                    int aindex = ((Integer)aObj).intValue();
                        // The inner loop stops when it reaches aindex itself, so each index is
                        // paired only with the indices listed before it and every unordered pair
                        // counts once: for [3, 5, 7] that is 5-3, 7-3 and 7-5, giving n = 3. A
                        // single-element cluster leaves n at 0 and returns -99.
                        for (int j=0;j<list.size();j++)
                        {
                            Object bObj = list.get(j);
                            if (bObj instanceof Integer)
                            {
                                int bindex = ((Integer)bObj).intValue();
                                if (aindex != bindex) {
									double m1 = simiMatrix.get(aindex, bindex);
									double m2 = simiMatrix.get(bindex, aindex);
                                	sum += Math.max(m1, m2);
									n++;
								}
                                else
									break;
                            }
                        }
                }
            }
            if (n != 0)
                return sum / n;
            else
                return -99;
        }
        else {
            return -99;
        }
    }
    
    /**
     * @param a
     * @param b
     * @param clusters
     * @param simiMatrix
     * @return
     */
    public static double getMean(int a,int b, ClusterList clusters, Matrix simiMatrix) {
        List listA, listB;
        if (clusters.contains(a)) listA = clusters.getCluster(a).getElements(); 
            else listA = new Cluster(a).getElements();
        if (clusters.contains(b)) listB = clusters.getCluster(b).getElements(); 
            else listB = new Cluster(b).getElements();
        
        // List size counts marker strings too, so the direct matrix lookup is used only when both
        // sides are single bare indices; otherwise every cross pair is averaged.
        if (listA.size() != 1 || listB.size() != 1)
        {
            double sum = 0; double n = 0;
            for (Iterator ai = listA.iterator();ai.hasNext();)
            {
                Object aObj = ai.next();
                if (aObj instanceof Integer)
                {
                    int aindex = ((Integer)aObj).intValue();
                    for (Iterator bi = listB.iterator();bi.hasNext();)
                    {
                        Object bObj = bi.next();
                        if (bObj instanceof Integer)
                        {
                            int bindex = ((Integer)bObj).intValue();
                            double m1 = simiMatrix.get(aindex, bindex);
                            double m2 = simiMatrix.get(bindex, aindex);
                            sum += Math.max(m1, m2);
							n++;
                        }
                    }
                }
            }
            if (n != 0)
                return sum / n;
            else
                return -99;
        }
        else {
            double m1 = simiMatrix.get(a, b);
            double m2 = simiMatrix.get(b, a);
            return Math.max(m1, m2);
        }
    }

    /**
     * @param a
     * @param clusters
     * @param simiMatrix
     * @return
     */
    public static double getMiddle(int a, ClusterList clusters, Matrix simiMatrix) {
        if (clusters.contains(a)) {
            Cluster cluster = clusters.getCluster(a);
            double sum = 0; double n = 0;
            // berechne Summe aller Koeffizienten; höchste Priorität wird jeweils verwendet!
            for(int i = 0; i < simiMatrix.getColumnDimension(); i++){
                // Only columns outside the cluster are visited, and each one is paired with every
                // cluster member. A cluster that covers all columns leaves n at 0 and returns 0,
                // not -99.
                if(!cluster.contains(i)){
                     for (Iterator iter = cluster.getElements().iterator();iter.hasNext();)
                    {
                        Object aObj = iter.next();
                        if (aObj instanceof Integer)
                        {
                            int aindex = ((Integer)aObj).intValue();
	                        if (aindex == i) {
								break;
							}
							double m1 = simiMatrix.get(aindex, i);
							double m2 = simiMatrix.get(i, aindex);
							sum += Math.max(m1, m2);
							n ++;
                        }
                    }
                }
            }
            if (n != 0)
                return sum / n;
            else
                return 0;
        }
        else {
            return -99;
        }
    }
    
    
    // -----------------------------------------
    // Statistische Johnson-Funktionen
    // -----------------------------------------
    
    // 1, falls i im Cluster K enthalten ist, sonst 0
    private static double phiJohnson(Cluster K, int i) {
        return K.contains(i) ? 1 : 0;
    }

    public static double sigmaJohnson(double k, Matrix d) {

		double sigma = 1; // max vorsichtig
		double S1 = 0, S2 = 0, S3 = 0;
		double y1 = 0, y2 = 0, y3 = 0;
		double n = d.getColumnDimension();

		// The guard keeps the denominators (n-k), (k-1) and (n-3) away from zero; in those cases
		// 99 is returned instead of a variance. S1 ends as the squared total of all entries, S2 as
		// the sum of squared row sums, and S3 as the sum of squared entries.
		if(n != k && k != 1 && n >= 4) { // ansonsten Division 0 Anfang
			for(int i=0; i<d.getRowDimension(); i++) {
				double temp = 0.0;
				for(int j=0; j<d.getColumnDimension(); j++) {
					S1 += d.get(i,j);
					temp += d.get(i,j);
					S3 += Math.pow(d.get(i,j), 2);
				}
				S2 += Math.pow(temp, 2);
			}
			S1 = Math.pow(S1,2);
			y1 = (-1) / (k*n*(n-1)*(n-2)*(n-3)) * ((k-3)/(k-1) + (k-1)/(n-k));
			y2 = 1 / (k*n*(n-1)*(n-2)) * ((n-2)/(n-k) - 4/(k-1)) - 4 * y1;
			y3 = 1 / (k*n*(n-1)) * (2/(k-1) + 1/(n-k)) - y2 - 2 * y1;

			sigma = y1*S1 + y2*S2 + y3*S3;
		} else sigma=99;
		return sigma;
	}

    /**
     * Berechnet die mittlere Distanz innerhalb des Clusters
     * @param K Cluster
     * @param k Anzahl der Elemente im Cluster
     *  @param d Abstandsmatrix
     * @return mittlere Distanz innerhalb des Clusters
     */
    public static double meanInner(Cluster K, int k, Matrix d) {

		// A k of 1 would divide by zero below. Ordered pairs are summed, so for two members with
		// d(i,j) = 0.4 and d(j,i) = 0.6 the result is 1.0 / 2 = 0.5.
		if(k==1) return 0;
		double sum = 0;

		for(int i=0; i<d.getRowDimension(); i++) {
			for(int j=0; j<d.getColumnDimension(); j++) {
				sum += phiJohnson(K, i) * phiJohnson(K, j) * d.get(i,j);
			}
		}
		sum = 1.0 / (k*(k-1)) * sum;
		return sum;
	}

	/**
	* Berechnet die mittlere Distanz zwischen Cluster und übrigen Elementen
	* @param K Cluster
	* @param k Anzahl der Elemente im Cluster
	*  @param d Abstandsmatrix
	* @return mittlere Distanz zu den Elementen außerhalb des Clusters
	*/
	public static double meanMiddle(Cluster K, int k, Matrix d){

		double sum = 0;

		for(int i=0; i<d.getRowDimension(); i++) {
			for(int j=0; j<d.getColumnDimension(); j++) {
				sum += phiJohnson(K, i) * (1-phiJohnson(K,j)) * d.get(i,j);
			}
		}
		// When the cluster covers every column, k * (n - k) is zero, so 0 is returned before the
		// division.
		if(k==d.getColumnDimension()) return 0;
		sum = 1.0 / (k * (d.getColumnDimension()-k)) * sum;
		return sum;
	}


    /**
     * Macht die Matrix symmetrisch, jeweils mit dem kleineren der beiden Werte
     */
    public static void constructSymmetric(Matrix d) {
		for(int i=0;i<d.getRowDimension();i++) {
			for(int j=i+1;j<d.getColumnDimension();j++) {
				// Each pair above the diagonal gets the smaller of its two values in both cells,
				// so 0.7 and 0.3 both become 0.3; the matrix is changed in place.
				if(d.get(j,i) < d.get(i,j)) {
					d.set(i,j,d.get(j,i));
				}
				else d.set(j,i,d.get(i,j));
			}
		}
	}
}
