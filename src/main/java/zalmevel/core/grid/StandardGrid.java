/*
 * Models a rating grid: an ordered list of elements, an ordered list of constructs and a Jama
 * matrix of ratings with one row per construct and one column per element. Every structural method
 * keeps the matrix's dimensions and row or column order in step with the two lists. Each change
 * then calls setChanged and notifyObservers. Adds, removes and whole-matrix replacement pass
 * "mutation" to observers, while reorders and text edits pass nothing. The saved flag is cleared
 * by any change except the one raised inside notifyOfSave, and clone rebuilds a copy by a round
 * trip through the XML document.
 */
package zalmevel.core.grid;

import Jama.Matrix;

import zalmevel.core.exceptions.InvalidXMLException;
import zalmevel.core.exceptions.UnstorableGridException;
import zalmevel.tools.i18n.Messages;
import zalmevel.xml.XMLBuilder;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;

public class StandardGrid extends Grid implements Serializable, Cloneable, Comparable {

	/**
	 * Fixed so that serialized grids stay readable while the fields stay compatible.
	 */
	static final long serialVersionUID = 6764354275173089029L;
	
	/** Flag indicating whether grid has been saved */
	private boolean saved = false;
	
	/** Flag used to signal that grid has just been saved. */
	private boolean wasJustSaved = false;
	
	/**
	 * Create an empty grid.
	 * 
	 */
	public StandardGrid() {
		// The id is the creation time in milliseconds, so two grids created in the same
		// millisecond get the same id.
		id = System.currentTimeMillis();
		elements = new ArrayList();
		constructs = new ArrayList();		
		// A 0x0 matrix matches the empty lists; every later add resizes it.
		matrix = new Matrix(0,0);
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
		date = dateFormat.format(new Date());
		// These setters go through setChanged and notify observers, which clears saved, so the
		// explicit setSaved(false) below only restates that state.
		setMinRating("1");
		setMaxRating("5");
		setSaved(false);
	}
	
	/**
	 * Create a grid with a given number of elements and constructs.
	 * 
	 * A default naming scheme is used for each element and construct.
	 * 
	 * @param e
	 * @param c
	 */
	public StandardGrid(int e, int c) {
		// Runs the empty constructor first so the lists, matrix and rating range exist before
		// anything is added.
		this();
		
		// Names are one-based, so e = 3 gives elements "1", "2" and "3", each appended and each
		// growing the matrix by one zero column.
		for(int i = 1; i <= e; i++) {
			String id = String.valueOf(i);
			addElement(new Element(id, "", id));
		}
		
		for (int i = 1; i <= c; i++) {
			String id = String.valueOf(i);
			// Each construct gets "left" and "right" as default pole labels, numbered like the
			// elements.
			addConstruct(new Construct(id, "left", id, "right", id));
		}
	}
	
	/**
	 * Add a construct.
	 * @param construct
	 */
	public void addConstruct(Construct construct) {		
		// Appending at index getConstructCount() never falls outside the list, so the new
		// construct always lands in the last matrix row.
		addConstructAt(getConstructCount(), construct);
	}

	/**
	 * Add a construct with the given poles.
	 * @param pole1Text
	 * @param pole2Text
	 */
	public void addConstruct(String pole1Text, String pole2Text) {
		// The current count is passed as the new construct's first argument, which is the index it
		// will occupy once appended.
		addConstruct(new Construct(getConstructCount(), pole1Text, pole2Text));
	}

    /* (non-Javadoc)
     * @see Grid#addConstructAt(int, Construct)
     */
    public void addConstructAt(int pos, Construct construct) {
    	try {
			// The list is changed first, because resizeConstructAdded sizes the new matrix from
			// the updated count.
			constructs.add(pos, construct);
		} catch (IndexOutOfBoundsException e) {
			// A position outside 0..size leaves the list and matrix untouched and raises no
			// notification.
			return;
		}
        // Inserts a zero row at pos and shifts later rows down by one, keeping ratings aligned
        // with their constructs.
        resizeConstructAdded(pos);
        setChanged();
		notifyObservers("mutation");
    }
 
	/* (non-Javadoc)
	 * @see Grid#addElement(Element)
	 */
	public void addElement(Element element) {
		addElementAt(getElementCount(), element);
	}
	
	/**
	 * Add an element to the grid.
	 * @param text
	 */
	public void addElement(String text) {		
		addElement(new Element(getElementCount(), text));
	}
	
	/* (non-Javadoc)
     * @see Grid#addElementAt(int, Element)
     */
    public void addElementAt(int pos, Element element) {
		try {
			// Same order as addConstructAt: the list grows first so resizeElementAdded sees the
			// new column count.
			elements.add(pos, element);
		} catch (IndexOutOfBoundsException e) {
			// An out-of-range position is ignored silently, with no matrix change or notification.
			return;
		}
        resizeElementAdded(pos);
		setChanged();
		notifyObservers("mutation");
    }
  

	/* (non-Javadoc)
     * @see Grid#clone()
     */
    public final Object clone()
    {
        try {
            // The copy is built from this grid's XML form, so everything the document carries is
            // duplicated and nothing is shared with the original.
            StandardGrid copy = XMLBuilder.docToGrid(getDocument());
            
            /*
             * Copy construct weights; for reflected constructs, swap the
             * copy's poles and reflect it so it matches the original.
             */
            
            Iterator iter = constructs.iterator();
            Iterator iter2 = copy.getConstructs().iterator();
            // Lists are walked in parallel and stop at the shorter one, pairing constructs by
            // position.
            while (iter.hasNext() && iter2.hasNext()) {
                Construct cOrig = (Construct)iter.next();
                Construct cCopy = (Construct)iter2.next();
                
                cCopy.setWeight(cOrig.getWeight());
                
                if (cOrig.isReflected()) {
                    // For a reflected original, the rebuilt construct's poles are swapped and then
                    // reflected, bringing its state in line with the original.
                    cCopy.swapPoles();
                    cCopy.reflect();
                }
            }
            
            /*
             * image and other object references must be copied or
             * the clone will not work correctly
             */
            
            Iterator iter1 = elements.iterator();
            Iterator iter21 = copy.getElements().iterator();
            while (iter1.hasNext() && iter21.hasNext()) {
                Element eOrig = (Element)iter1.next();
                Element eCopy = (Element)iter21.next();
                
                // These are plain reference assignments, so the clone and the original share the
                // same shared-grid and image objects.
                eCopy.setSharedGrid(eOrig.getSharedGrid());
                eCopy.setImage(eOrig.getImage());
            }
            
            return copy;
        } catch (InvalidXMLException e) {
            e.printStackTrace();
            // Any failure to write or parse the XML makes clone return null rather than throw, so
            // callers must check for null.
            return null;
        } catch (UnstorableGridException e) {
			e.printStackTrace();
			return null;
		}
    }

    /* (non-Javadoc)
     * @see Grid#getConstructAt(int)
     */
    public Construct getConstructAt(int pos) {
		return constructs.get(pos);
	}
	
	/**
	 * Generate the XML Document this grid represents.
	 * @return a new XML document object describing this grid.
	 * @throws UnstorableGridException If the grid could not be saved.
	 */
	public Document getDocument() throws UnstorableGridException {
		return XMLBuilder.gridToDoc(this);
	}

	/* (non-Javadoc)
     * @see Grid#getElementAt(int)
     */
    public Element getElementAt(int pos) {
		return elements.get(pos);
	}

	/* (non-Javadoc)
     * @see Grid#getMaxRating()
     */
    public String getMaxRating() {
		if (maxRating == null) {
		    maxRating = "5";
		}
		
		return maxRating;
	}

	/* (non-Javadoc)
     * @see Grid#getMinRating()
     */
    public String getMinRating() {
		if (minRating == null) {
		    minRating = "1";
		}
		
		return minRating;
	}
	
	/* (non-Javadoc)
     * @see Grid#getRatingAt(int, int)
     */
    public int getRatingAt(int construct, int element) {
		// Ratings are stored as doubles and truncated toward zero, so a stored 3.7 reads back as
		// 3.
		return new Double(matrix.get(construct, element)).intValue();
	}

	/**
	 * An empty grid always counts as saved.
	 * @return whether the grid is saved.
	 */
    public boolean isSaved() {
		// A grid with nothing in it never counts as unsaved, whatever the flag says.
		return isEmpty() || saved;
	}

	/* (non-Javadoc)
     * @see Grid#moveConstructDown(int)
     */
    public void moveConstructDown(int index) {
		// The last construct cannot move down, so the valid range is 0 to count-2.
		if ((index >= 0) && (index < getConstructCount()-1)) {
            int oldindex = index;
            int newindex = oldindex + 1;
            // After the list reorder, rows index and index+1 are swapped through copies of each
            // row, so ratings follow their construct.
            Construct tmp = constructs.remove(oldindex);
            
            constructs.add(newindex, tmp);            
            //swap rows in matrix
            Matrix colToMove = matrix.getMatrix(oldindex,oldindex,0,getElementCount()-1);
            Matrix colDown = matrix.getMatrix(newindex,newindex,0,getElementCount()-1);
            matrix.setMatrix(newindex,newindex,0,getElementCount()-1,colToMove);
            matrix.setMatrix(oldindex,oldindex,0,getElementCount()-1,colDown);
            
            setChanged();
            // Notifies without "mutation" because the grid's size is unchanged.
            notifyObservers();		
		}
	}

	/* (non-Javadoc)
     * @see Grid#moveConstructUp(int)
     */
    public void moveConstructUp(int index) {
		// Index 0 cannot move up; rows index and index-1 are swapped the same way as in
		// moveConstructDown.
		if ((index > 0) && (index < getConstructCount())) {
            int oldindex = index;
            int newindex = oldindex - 1;
            Construct tmp = constructs.remove(oldindex);
            
            constructs.add(newindex, tmp);
            
            //swap rows in matrix
            Matrix colToMove = matrix.getMatrix(oldindex,oldindex,0,getElementCount()-1);
            Matrix colTop = matrix.getMatrix(newindex,newindex,0,getElementCount()-1);
            matrix.setMatrix(newindex,newindex,0,getElementCount()-1,colToMove);
            matrix.setMatrix(oldindex,oldindex,0,getElementCount()-1,colTop);
            
	    	setChanged();
	    	notifyObservers();
		}
	}

	/* (non-Javadoc)
     * @see Grid#moveElementLeft(int)
     */
    public void moveElementLeft(int index) {
		// Columns are exchanged here instead of rows, since the matrix has one column per element;
		// index 0 cannot move left.
		if ((index > 0) && (index < getElementCount())) {
            int oldindex = index;
            int newindex = oldindex - 1;
            Element tmp = elements.remove(oldindex);
            
            elements.add(newindex, tmp);
            
            //swap columns in matrix
            Matrix rowToMove = matrix.getMatrix(0,getConstructCount()-1,oldindex,oldindex);
            Matrix rowLeft = matrix.getMatrix(0,getConstructCount()-1,newindex,newindex);
            matrix.setMatrix(0,getConstructCount()-1,newindex,newindex,rowToMove);
            matrix.setMatrix(0,getConstructCount()-1,oldindex,oldindex,rowLeft);
            
	    	setChanged();
	    	notifyObservers();
		}
	}
	
	/* (non-Javadoc)
     * @see Grid#moveElementRight(int)
     */
    public void moveElementRight(int index) {
		// The last element cannot move right, so the valid range is 0 to count-2.
		if ((index >= 0) && (index < getElementCount()-1)) {
            int oldindex = index;
            int newindex = oldindex + 1;
            Element tmp = elements.remove(oldindex);
            
            elements.add(newindex, tmp);
            
            //swap columns in matrix
            Matrix rowToMove = matrix.getMatrix(0,getConstructCount()-1,oldindex,oldindex);
            Matrix rowRight = matrix.getMatrix(0,getConstructCount()-1,newindex,newindex);
            matrix.setMatrix(0,getConstructCount()-1,newindex,newindex,rowToMove);
            matrix.setMatrix(0,getConstructCount()-1,oldindex,oldindex,rowRight);
            
	    	setChanged();
	    	notifyObservers();
		}
	}

	/**
	 * Mark the grid as saved and notify observers without clearing the flag.
	 */
    public void notifyOfSave() {
		// The steps must run in this order: the flag is raised before notifyObservers so
		// setChanged keeps saved true, then lowered so later changes clear it again.
		setSaved(true);
		wasJustSaved = true;
		setChanged();
		notifyObservers();
		wasJustSaved = false;
	}

	/* (non-Javadoc)
     * @see Grid#reflectConstruct(int)
     */
    public void reflectConstruct(int index) {
		// Only the upper bound is checked here; the index is used directly for both the list and
		// the matrix row.
		if (index < getConstructCount()) {
            Construct c = constructs.get(index);
            c.reflect();
            int r;
            int _r;
            /*
             * reflect all ratings on this construct
             */
            for (int e = 0; e < getElementCount(); e++) {
                r = getRatingAt(index, e);
                // Each rating in the construct's row is mapped to its reflected value within the
                // grid's current min and max, read as ints.
                _r = Grids.getReflectedRating(getMaxRatingAsInt(), getMinRatingAsInt(), r);
                // setRatingAt does not notify observers, so a single notification follows once the
                // whole row is done.
                setRatingAt(index, e, _r);
            }
            setChanged();
            notifyObservers();
		}
	}

	/* (non-Javadoc)
     * @see Grid#removeConstruct(int)
     */
    public Object removeConstruct(int i) {
        Object removed = null;
        
        if (i >= 0 && i < getConstructCount()) {
            // The new matrix is one row shorter, and rows after i move up by one. For example,
            // with four rows and i = 1, new row 0 is old row 0 and new rows 1..2 are old rows
            // 2..3.
            Matrix newMatrix = new Matrix((getConstructCount() - 1),getElementCount());

            int cols = getElementCount();
            // Removing the first or last row needs only one block copy; a middle row needs the
            // block above and the block below.
            if (i == 0) {
                newMatrix.setMatrix(0,newMatrix.getRowDimension()-1,0,cols-1,matrix.getMatrix((i+1),matrix.getRowDimension()-1,0,cols-1));
            } else if (i == matrix.getRowDimension()-1) {
                newMatrix.setMatrix(0,newMatrix.getRowDimension()-1,0,cols-1,matrix.getMatrix(0,(i-1),0,cols-1));
            } else {
                newMatrix.setMatrix(0,i-1,0,cols-1,matrix.getMatrix(0,(i-1),0,cols-1));
                newMatrix.setMatrix(i,newMatrix.getRowDimension()-1,0,cols-1,matrix.getMatrix((i+1),matrix.getRowDimension()-1,0,cols-1));
            }
            
            // The construct list and matrix are replaced together, before observers hear of the
            // change.
            removed = constructs.remove(i);
            matrix = newMatrix;
            setChanged();
            notifyObservers("mutation");
        }
        
        return removed;
	}

	/* (non-Javadoc)
     * @see Grid#removeElement(int)
     */
    public Object removeElement(int i) {
	    Object removed = null;
        
	    if (i >= 0 && i < getElementCount()) {
	        // With no constructs the matrix has no rows to trim, so only the element list shrinks.
	        if (getConstructCount() > 0) {
	            Matrix newMatrix = new Matrix(getConstructCount(),(getElementCount() - 1));
	            int rows = getConstructCount();
	            if (i == 0) {
	                // Columns after i shift left by one, using the same three cases as
	                // removeConstruct but applied to columns.
	                newMatrix.setMatrix(0,rows-1,0,newMatrix.getColumnDimension()-1,matrix.getMatrix(0,rows-1,(i+1),matrix.getColumnDimension()-1));
	            } else if (i == matrix.getColumnDimension()-1) {
	                newMatrix.setMatrix(0,rows-1,0,newMatrix.getColumnDimension()-1,matrix.getMatrix(0,rows-1,0,(i-1)));
	            } else {
	                newMatrix.setMatrix(0,rows-1,0,i-1,matrix.getMatrix(0,rows-1,0,(i-1)));
	                newMatrix.setMatrix(0,rows-1,i,newMatrix.getColumnDimension()-1,matrix.getMatrix(0,rows-1,(i+1),matrix.getColumnDimension()-1));
	            }
	            matrix = newMatrix;
	        }
            
	        removed = elements.remove(i);
	        setChanged();
	        notifyObservers("mutation");
	    }
            
	    return removed;
	}

	/**
	 * Create a larger matrix when a construct is added and copy the
	 * original ratings to the larger matrix.
	 * @param pos
	 */
	private void resizeConstructAdded(int pos) {
		// Jama's Matrix(rows, cols) starts as all zeros, so when this is the first construct the
		// new row needs no copying.
		Matrix old = matrix;
        Matrix m = new Matrix(getConstructCount(), getElementCount());
        
        if (getConstructCount() > 1) {
            //copy the values from the existing matrix, leaving the new row at zero
            for (int c = 0; c < getConstructCount(); c++) {
                for (int e = 0; e < getElementCount(); e++) {
                    // Rows above pos keep their index, the row at pos is zero, and rows below read
                    // from one row up. For example, with pos = 1 and three constructs, row 0 comes
                    // from old 0, row 1 is zero, and row 2 comes from old 1.
                    if (pos == c) {
                        m.set(c,e,0);
                    } else if (pos > c) {
                        m.set(c,e,old.get(c,e));
                    } else {
                        m.set(c,e,old.get(c-1,e));
                    }
                }
            }
        }

        matrix = m;
	}

	/**
	 * Create a larger matrix when an element is added, and copy the
	 * original ratings to the new matrix.
	 * @param pos
	 */
	private void resizeElementAdded(int pos) {
		Matrix old = matrix;
	    Matrix m = new Matrix(getConstructCount(), getElementCount());
	    
	    if (getElementCount() > 1) {
	        for (int e = 0; e < getElementCount(); e++) {
	            for (int c = 0; c < getConstructCount(); c++) {
	                // Mirrors resizeConstructAdded for columns: column pos is zero and later
	                // columns read from old column e-1.
	                if (pos == e) {
	                    m.set(c,e,0);
	                } else if (pos > e) {
	                    m.set(c,e,old.get(c,e));
	                } else {
	                    m.set(c,e,old.get(c,e-1));
	                }
	            }
	        }
	    }
	    
	    matrix = m;
	}
	
	/* (non-Javadoc)
     * @see Grid#setChanged()
     */
    protected synchronized void setChanged() {
		// A save keeps the saved flag; any other change clears it.
		if (!wasJustSaved) {
			setSaved(false);
		}
		super.setChanged();
	}
	
	/* (non-Javadoc)
     * @see Grid#setClientName(java.lang.String)
     */
    public void setClientName(String clientName) {
		this.clientName = clientName;
		setChanged();
		notifyObservers();
	}

	/* (non-Javadoc)
     * @see Grid#setComment(java.lang.String)
     */
    public void setComment(String comment) {
		this.comment = comment;
		setChanged();
		notifyObservers();
	}

	/* (non-Javadoc)
     * @see Grid#setCommentElements(java.lang.String)
     */
    public void setCommentElements(String string) {
		commentElements = string;
		setChanged();
		notifyObservers();
	}

	/* (non-Javadoc)
     * @see Grid#setConstructs(java.util.List)
     */
    public void setConstructs(List listNewConstructs) {
		// A null list yields an empty construct list; otherwise each construct is cloned, so later
		// edits to the caller's objects do not reach this grid.
		constructs = new ArrayList(listNewConstructs == null ? 10 : listNewConstructs.size());
		
		if (listNewConstructs != null) {
		    Iterator iter = listNewConstructs.iterator();
		    while (iter.hasNext()) {
		        Construct cons = (Construct)iter.next();
		        constructs.add(cons.clone());
		    }
		}
		// Notifies no observers and leaves the ratings matrix untouched.
		setChanged();
	}

	/* (non-Javadoc)
     * @see Grid#setDate(java.lang.String)
     */
    public void setDate(String date) {
		this.date = date;
		setChanged();
		notifyObservers();
	}

	/* (non-Javadoc)
     * @see Grid#setElementAt(int, java.lang.String)
     */
    public void setElementAt(int element, String value) {
		getElementAt(element).setValue(value);
		setChanged();
		notifyObservers();
	}

	/* (non-Javadoc)
     * @see Grid#setElements(java.util.List)
     */
    public void setElements(List<Element> listNewElements) {
        // Like setConstructs, elements are cloned one by one and a null list leaves the grid with
        // none.
        elements = new ArrayList<Element>(listNewElements == null ? 10 : listNewElements.size());
        
        if (listNewElements != null) {
            for(Element elem : listNewElements) {
                elements.add(elem.clone());
            }
        }
        setChanged();
	}

	/* (non-Javadoc)
     * @see Grid#setId(long)
     */
    public void setId(long id) {
		this.id = id;
		setChanged();
		notifyObservers();
	}

	/* (non-Javadoc)
     * @see Grid#setInterviewer(java.lang.String)
     */
    public void setInterviewer(String interviewer) {
		this.interviewer = interviewer;
		setChanged();
		notifyObservers();
	}

	/* (non-Javadoc)
     * @see Grid#setMatrix(int, int, int, int, Jama.Matrix)
     */
    public void setMatrix(int c0, int c1, int e0, int e1, Matrix X) {
		// Bounds are inclusive row (construct) and column (element) ranges on the existing matrix,
		// which keeps its size.
		matrix.setMatrix(c0, c1, e0, e1, X);
		setChanged();
		notifyObservers();
	}

	/* (non-Javadoc)
     * @see Grid#setMatrix(Jama.Matrix)
     */
    public void setMatrix(Matrix m) {
		if (m != null) {
	        // Values are copied cell by cell into a fresh matrix, so later changes to m do not
	        // affect the grid.
	        matrix = new Matrix(m.getRowDimension(), m.getColumnDimension());
	        for(int i = 0; i < m.getRowDimension(); i++) {
	            for (int j = 0; j < m.getColumnDimension(); j++) {
	                matrix.set(i,j,m.get(i,j));
	            }
	        }
	    } else {
	        // A null matrix is replaced by an all-zero matrix sized to the current construct and
	        // element counts.
	        matrix = new Matrix(getConstructCount(), getElementCount());
	    }
		setChanged();
		notifyObservers("mutation");
	}

	/* (non-Javadoc)
     * @see Grid#setMaxRating(java.lang.String)
     */
    public void setMaxRating(String max) {
		maxRating = max;
		setChanged();
		notifyObservers();
	}

	/* (non-Javadoc)
     * @see Grid#setMinRating(java.lang.String)
     */
    public void setMinRating(String min) {
		minRating = min;
		setChanged();
		notifyObservers();
	}

	/* (non-Javadoc)
     * @see Grid#setRatingAt(int, int, int)
     */
    public void setRatingAt(int construct, int element, int value) {
		matrix.set(construct, element, value);
		// No observer notification is sent, so callers doing many edits, such as reflectConstruct,
		// notify once at the end.
		setChanged();
	}

	/**
	 * Set a flag indicating whether the grid has been saved to disk.
	 * @param b The value for the flag.
	 */
	public void setSaved(boolean b) {
		// Sets the field only; it raises no notification and does not touch wasJustSaved.
		saved = b;
	}

	/* (non-Javadoc)
     * @see Grid#setTopic(java.lang.String)
     */
    public void setTopic(String topic) {
		this.topic = topic;
		setChanged();
		notifyObservers();
	}
	
	/* (non-Javadoc)
     * @see Grid#toString()
     */
    public String toString() {
	    StringBuffer sb = new StringBuffer(50);
	    
	    // Builds "Grid: " followed by the topic, then the localized client label and the client
	    // name.
	    sb.append("Grid: ");
	    
	    sb.append(getTopic());
	    
	    sb.append(Messages.getString("StandardGrid.Client"));
	    sb.append(getClientName());
	    
	    return sb.toString();
	}

	public void addConstructs(List<Construct> list) {
		// Prefix both poles with the next group marker
			String marker = Grids.getNextMarker();
			for (Construct c : list) {
				c.getPole1().setValue(marker + " " + c.getPole1().getValue());
				c.getPole2().setValue(marker + " " + c.getPole2().getValue());
				// Each construct is appended separately, so the matrix grows and observers are
				// notified once per construct.
				addConstruct(c);
			}
		
	}

	public void addElements(List<Element> list) {
		// Appends in list order, each element adding a zero column and sending its own "mutation"
		// notification.
		for (Element e: list) {
			addElement(e);
		}
		
	}
	
}
