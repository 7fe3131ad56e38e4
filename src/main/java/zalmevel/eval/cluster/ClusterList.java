/*
 * Keeps the current clusters in list order and answers which cluster holds a given index, scanning
 * each cluster with Cluster.contains, which skips marker strings. Both merge methods change the
 * list in place: mergeComplex replaces the clusters of a and b with one joined cluster, and
 * mergeSimple grows the cluster holding dest at one of its ends. The indexed add and both addAll
 * variants insert nothing.
 */
package zalmevel.eval.cluster;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * Effiziente Beschreibung der Liste von Clustern
 * 
 */
public class ClusterList extends ArrayList<Cluster> {

    public ClusterList() {
        super();
    }
    /**
     * Returns the first cluster in list order that holds index, or null when none does, which is
     * why callers in ClusterStats check contains first.
     */
    public Cluster getCluster(int index) {
        for (Iterator iter = this.iterator(); iter.hasNext();) {
            Object item = iter.next();
            if (item instanceof Cluster) {
                Cluster c = (Cluster)item;
                if (c.contains(index)) {
                    return c;
                }
            }
        }
        return null;
    }
    /**
     * Verwendet nicht die add!!! am besten gar nicht verwenden!
     */
    public void add(int index, Cluster element) {
        // The exception is caught right here, so the caller gets no error; the element is not
        // inserted, a stack trace is printed and the list stays unchanged.
        try {
            throw new IllegalAccessException("Darf nicht verwendet werden");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
    /**
     * Verwendet nicht die add!!! am besten gar nicht verwenden!
     */
    public boolean addAll(Collection c) {
        try {
            throw new IllegalAccessException("Darf nicht verwendet werden");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Verwendet nicht die add!!! am besten gar nicht verwenden!
     */
    public boolean addAll(int index, Collection c) {
        try {
            throw new IllegalAccessException("Darf nicht verwendet werden");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        }
    }
    public boolean areMergedInOneCluster(int a, int b) {
        
        for (ListIterator i=this.listIterator();i.hasNext();) {
            Cluster cluster = (Cluster)i.next();
            if (cluster.contains(a) && cluster.contains(b)) {
                return true;
            }
        }
        return false;
    }
    public boolean contains(int index) {
        for (Iterator iter = this.iterator(); iter.hasNext();) {
            Object item = iter.next();
            if (item instanceof Cluster) {
                Cluster c = (Cluster)item;
                if (c.contains(index)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public void mergeComplex(int a, int b, boolean polarised, boolean reversed) {
    	Cluster cluster = null;
    	Cluster left = null;
    	Cluster right = null;
    	
        // Both searches scan the whole list from the start, so left and right are the same cluster
        // when a and b already share one.
        for(ListIterator i=this.listIterator();i.hasNext();){
            cluster = (Cluster)i.next();
            if (cluster.contains(a))
            {
            	left = cluster;
            	break;
            }
    	}
        
        for(ListIterator i=this.listIterator();i.hasNext();){
            cluster = (Cluster)i.next();
            if (cluster.contains(b))
            {
            	right = cluster;
            	break;
            }
    	}
    	
        // The joined cluster is built before the two old ones are removed, because the constructor
        // reads their index lists; it may also reverse right's list in place, and right is dropped
        // right after.
        cluster = new Cluster(left, right, a, b, polarised, reversed);

        this.remove(left);
    	this.remove(right);
    	
    	this.add(cluster);
    }
    
    
    public void mergeSimple(int dest, int newindex, boolean polarised, boolean reversed) {
    	
        for(ListIterator i=this.listIterator();i.hasNext();){
            Cluster cluster = (Cluster)i.next();
            if (cluster.contains(dest))
            {
            	// The new index is attached next to dest only when dest sits at the first or last
            	// position; otherwise addLeftOrRight returns false and the cluster is left as it
            	// was.
            	if(polarised) cluster.addLeftOrRight(dest, newindex, reversed);
            	else cluster.addLeftOrRight(dest, newindex);
            	break;
            }
    	}
    }
}
