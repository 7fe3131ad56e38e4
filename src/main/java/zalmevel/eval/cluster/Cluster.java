package zalmevel.eval.cluster;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Effiziente Beschreibung eines Clusters
 * 
 */
public class Cluster {

    private List<Object> indizes; // Indizes in SimiMatrix
    private Point connectedNode;

    /**
     * Erzeugt leeres Cluster
     *  
     */
    public Cluster() {
        this.indizes = new ArrayList<Object>();
    }
    /**
     * Erzeugt Cluster mit einem Index
     */
    public Cluster(int index) {
        this();
        this.addIndex(index);
    }
    /**
     * Erzeugt Cluster mit einem Index und verbundenem Knoten
     */
    public Cluster(int index, Point node) {
        this(index);
        this.setConnectedNode(node);
    }
    /**
     * Erzeugt Cluster aus einer Kopie der gegebenen Liste
     */
    public Cluster(List<Object> list) {
        this.indizes = new ArrayList<Object>(list);
    }
    /**
     * Erzeugt Cluster aus C1 und C2 an Knoten
     * @param c1
     * @param c2
     * @param node
     */
    public Cluster(Cluster c1, Cluster c2, Point node){
        this.indizes = new ArrayList<Object>(c1.indizes);
        this.indizes.addAll(c2.indizes);
        this.setConnectedNode(node);
    }
    public Cluster(Cluster c1, Cluster c2,int a,int b, boolean polarised, boolean reversed) {
    	int a_i = -1, b_i = -1;
    	
    	a_i = c1.indizes.indexOf(new Integer(a));
    	b_i = c2.indizes.indexOf(new Integer(b));
    	
    	if (a_i == 0 && b_i == 0){
    	    Collections.reverse(c2.indizes); // Richtig?
    	    this.indizes = new ArrayList<Object>(c2.indizes);
    	    if (polarised) this.indizes.add("[" + (reversed?1:0) + "]");
    	    this.indizes.addAll(c1.indizes);
    	} else if (a_i == 0 && b_i != 0) {
    	    this.indizes = new ArrayList<Object>(c2.indizes);
    	    if (polarised) this.indizes.add("[" + (reversed?1:0) + "]");
    	    this.indizes.addAll(c1.indizes);
    	} else if (a_i != 0 && b_i == 0) {
    	    this.indizes = new ArrayList<Object>(c1.indizes);
    	    if (polarised) this.indizes.add("[" + (reversed?1:0) + "]");
    	    this.indizes.addAll(c2.indizes);
    	} else {
    	    Collections.reverse(c2.indizes); // Richtig?
    	    this.indizes = new ArrayList<Object>(c1.indizes);
    	    if (polarised) this.indizes.add("[" + (reversed?1:0) + "]");
    	    this.indizes.addAll(c2.indizes);
    	}
    }
	/**
	 * @return indizes als Array
	 */
	public int[] getArray() {
		int[] elements = new int[this.getSize()];
		int n = 0;
		for(int i=0;i<this.indizes.size();i++) {
			if (this.indizes.get(i) instanceof Integer) elements[n++] = ((Integer) this.indizes.get(i)).intValue();
		}
		return elements;
	}
    /**
     * Anzubindenden Knoten setzen
     * @param parentNode
     */
    public void setConnectedNode(Point parentNode) {
        this.connectedNode = parentNode;
    }
    
    /**
     * liefert den anzubindenden Knoten des Clusters
     * @return
     */
    public Point getConnectedNode() {
        return this.connectedNode;
    }
    /**
     * Setzt Inhalt der Cluster neu (Cluster bereits bestehend)
     * @param elements
     */
    public void setElements(List<Object> elements) {
        this.indizes = elements;
    }
    /**
     * liefert Liste der Indizes der Cluster
     * @return
     */
    public List<Object> getElements(){
        return this.indizes;
    }
    /**
     * Fügt einen neuen Index dem Cluster hinzu
     * @param index
     */
    public void addIndex(int index) {
        this.indizes.add(new Integer(index));
    }
    
    /**
	 * Linken oder Rechten Index hinzufügen
	 * @return
	 */
    public boolean addLeftOrRight(int dest, int newindex, boolean reversed){

		Integer tmp = (Integer)this.indizes.get(0);

		if(tmp.intValue()==dest){
			this.indizes.add(0,"["+(reversed?1:0)+"]");
			this.indizes.add(0, new Integer(newindex));
			return true;
		}
		tmp = (Integer)this.indizes.get(this.indizes.size()-1);

		if(tmp.intValue()==dest){
			this.indizes.add("["+(reversed?1:0)+"]");
			this.indizes.add(new Integer(newindex));
			return true;
		}

		return false;
	}
    
    public boolean addLeftOrRight(int dest, int newindex){

		Integer tmp = (Integer)this.indizes.get(0);

		if(tmp.intValue()==dest){
			this.indizes.add(0, new Integer(newindex));
			return true;
		}
		tmp = (Integer)this.indizes.get(this.indizes.size()-1);

		if(tmp.intValue()==dest){
			this.indizes.add(new Integer(newindex));
			return true;
		}

		return false;
	}
    /**
     * Bestimmt, ob ein Index in diesem Cluster enthalten ist
     * @return true, falls der Index enthalten
     */
    public boolean contains(int index) {
        boolean found = false;
        for (Iterator iter = this.indizes.iterator(); iter.hasNext();) {
            Object item = iter.next();
            if (item instanceof Integer) {
                Integer val = ((Integer)item);
                if (val.intValue() == index) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }
    /**
     * Erstellt ein Cluster mit den Indizes 0 bis size-1
     * @param size : Anzahl der Elemente
     * @return das neue Cluster
     */
    public static Cluster createCluster(int size) {
        Cluster cluster;
        List<Object> indizes = new ArrayList<Object>();
        for (int i=0; i < size; i++) {
            indizes.add(new Integer(i));
        }
        cluster = new Cluster(indizes);
        return cluster;
    }
    /**
     * Liefert als String alle Inhalte des Clusters (analog zu Inhalt Liste)
     */
    public String toString() {
        StringBuffer info = new StringBuffer();
        for (Iterator iter = this.indizes.iterator(); iter.hasNext();) {
            info.append(iter.next().toString());
            info.append(' ');
        }
        return info.toString();
    }
    /**
     * Liefert Anzahl der Elemente ohne Abstand dazwischen zurück
     * @return
     */
    public int getSize() {
        int count = 0;
        for (Iterator iter = this.indizes.iterator(); iter.hasNext();) {
            if (iter.next() instanceof Integer) count++;
        }
        return count;
    }
    /**
     * Liefert den ersten Index des Clusters, -1 falls keiner vorhanden
     * @return
     */
    public int getIndex() {
        for (Iterator iter = this.indizes.iterator(); iter.hasNext();) {
            Object item = iter.next();
            if (item instanceof Integer) {
                Integer val = ((Integer)item);
                return val.intValue();
            }
        }
        return -1;
    }
	

}
