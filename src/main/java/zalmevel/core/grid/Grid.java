/*
 * Abstract base for a grid whose constructs are the matrix rows and whose elements are its
 * columns, together with descriptive text such as client, topic, date and comments. Subclasses
 * implement every storage change. This class adds equality and size ordering, weighting that
 * multiplies each row by its construct's weight plus one and can be switched off again, parsing of
 * the rating bounds with defaults, and clean, which drops unusable constructs. The weighting
 * toggle keeps its undo data in tmpMatrix, tmpMaxRating and isWeighting, so those three change
 * together.
 */
package zalmevel.core.grid;

import Jama.Matrix;

import zalmevel.core.GridConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public abstract class Grid extends Observable 
  implements Serializable, GridConstants {

  static final long serialVersionUID = -1241513048542387554L;

  protected String clientName = "";
  protected String comment = "";
  protected String commentElements = "";
  protected List<Construct> constructs;
  protected String date = "";
  protected List<Element> elements;
  protected long id;
  protected String interviewer = "";
  protected Matrix matrix;
  /**
   * Unweighted copy of matrix, kept only while isWeighting is true.
   */
  protected Matrix tmpMatrix;
  protected String maxRating = "";
  /**
   * maxRating as it was before weighting, restored when weighting is switched off.
   */
  protected String tmpMaxRating = "";
  protected String minRating = "";
  protected boolean clusterWeighting = false;
  protected boolean isWeighting = false;
  protected String topic = "";
  
  /**
   * Transient, so a deserialized grid has a null filename until setFilename is called.
   */
  protected transient String filename;

  public abstract void addConstruct(Construct construct);
  public abstract void addConstruct(String pole1Val, String pole2Val);
  public abstract void addConstructAt(int position, Construct construct);
  
  public abstract void addElement(Element object);
  public abstract void addElement(String elem);
  public abstract void addElementAt(int position, Element elem);
  
   /**
    * Orders grids by cell count, constructs times elements; for example, 5x4 = 20 against 3x6 = 18
    * gives 1. Different grids of equal size give 0, and any non-Grid gives -1.
    */
   public int compareTo(Object otherGrid) {
    int result = -1;
    if (otherGrid instanceof Grid) {
      Grid other = (Grid)otherGrid;
      if (equals(otherGrid)) {
        result = 0;
      } else {
        int myVal    = getConstructCount() * getElementCount();
        int otherVal = other.getConstructCount() * other.getElementCount();
        result = myVal == otherVal ? 0 : myVal > otherVal ? 1 : -1;
      }
    }
    return result;
  }

@Override
public boolean equals(Object obj) {
    if (obj instanceof Grid) {
      Grid g = (Grid)obj;
      // Checks shape first, then compares cell by cell with exact double equality; the same
      // reference counts as equal at once.
      class MatrixCompare {
    	public  boolean equal(Matrix a, Matrix b)
    	{
    	  if (a == b)
    	    return true;
    	  if (a.getColumnDimension() != b.getColumnDimension() || a.getRowDimension() != b.getRowDimension())
    	    return false;
   	      for (int i=0; i < a.getRowDimension(); i++)
    	    for (int j=0; j < a.getColumnDimension(); j++)
    	      if (a.get(i, j) != b.get(i, j))
    		    return false;
    	  return true;
    	  }
    	}	   
      MatrixCompare m =new MatrixCompare();
      // Lists are compared through their toString text, so for constructs only the visible pole
      // values count, not ids, weights or state. id, commentElements, clusterWeighting and
      // filename are not compared at all.
      return g.getClientName().equals(clientName) &&
             g.getComment().equals(comment) &&
             g.getDate().equals(date) &&
             g.getElementCount() == getElementCount() &&
             g.getConstructCount() == getConstructCount() &&
             g.getElements().toString().equals(getElements().toString()) &&
             g.getConstructs().toString().equals(getConstructs().toString()) &&
             m.equal(g.getMatrix(),getMatrix()) &&
             g.getTopic().equals(getTopic()) &&
             g.getInterviewer().equals(getInterviewer())&&
             g.getMaxRating().equals(getMaxRating())&&
    	     g.getMinRating().equals(getMinRating());
    }
    return false;
  }

public String getClientName() {
    return clientName;
  }

  public String getComment() {
    return comment;
  }

  public String getCommentElements() {
    return commentElements;
  }

  public abstract Construct getConstructAt(int index);

  public int getConstructCount() {
    // A null list counts as zero.
    return constructs == null ? 0 : constructs.size();
  }
  
  public List<Construct> getConstructs() {
    return constructs;
  }

  public String getDate() {
    return date;
  }

  public abstract Element getElementAt(int index);

  public int getElementCount() {
    return elements == null ? 0 : elements.size();
  }
  
  public List<Element> getElements() {
    return elements;
  }

  public long getId() {
    return id;
  }

  public String getInterviewer() {
    return interviewer;
  }

  public Matrix getMatrix() {
    return matrix;
  }

  public boolean getClusterWeighting() {
    return clusterWeighting;
  }

  public void setClusterWeighting(boolean b) {
    clusterWeighting = b;
  }

  public Matrix getWeightMatrix() {
    // Starts as all ones in the shape of matrix, so matrix must be set, and rows beyond the
    // construct count keep factor 1.
    Matrix weights = new Matrix(matrix.getRowDimension(), 
                                matrix.getColumnDimension(), 
                                1.0);
    int n = matrix.getColumnDimension();
    // With fewer than two constructs, every factor stays 1.
    if (getConstructCount() < 2)
      return weights;
    for (int i=0; i < getConstructCount(); i++) {
      Construct c1 = getConstructAt(i);
      // Each cell in row i gets weight + 1, so weights 0 to 5 give factors 1 to 6; weight 3 turns
      // a row of 2s into 8s.
      for (int j=0; j < n; j++)
	weights.set(i, j, c1.getWeight() + 1);
    }
    return weights;
  }

  /**
   * Toggles weighting. Switching on saves the matrix and max rating, multiplies each cell by its
   * factor and scales the max rating by the largest factor; for example, max 5 with a largest
   * weight of 3 becomes "20". Switching off restores both saved values and drops the copy.
   */
  public void useWeightedMatrix() {
    if (isWeighting) {
      matrix = tmpMatrix.copy();
      setMaxRating(tmpMaxRating);
      tmpMatrix = null;
      isWeighting = false;
    } else {
      tmpMatrix = getMatrix().copy();
      Matrix w = getWeightMatrix();
      int nCol = matrix.getColumnDimension();
      int nRow = matrix.getRowDimension();
      // Starts at 1, so if no weight is above 0, the max rating stays as it was.
      int wMax = 1;
      for(int i=0; i < nCol; i++)
	for(int j=0; j < nRow; j++) {
	  matrix.set(j, i, matrix.get(j,i) * w.get(j,i));
	  if (w.get(j, i) > wMax) 
	    wMax = (int)w.get(j, i) ;
	}
      // Must be saved before setMaxRating overwrites it.
      tmpMaxRating = getMaxRating();
      setMaxRating(Integer.toString(wMax * getMaxRatingAsInt()));

      isWeighting = true;
    }
  }

  public abstract String getMaxRating();

  public int getMaxRatingAsInt() {
    int val;
    try {
      val = Integer.parseInt(getMaxRating());
    } catch (NumberFormatException e) {
      // A non-numeric max rating counts as 5.
      val = 5;
    }
    return val;
  }

  public abstract String getMinRating();

  public int getMinRatingAsInt() {
    int val;
    try {
      val = Integer.parseInt(getMinRating());
    } catch (NumberFormatException e) {
      // A non-numeric min rating counts as 1.
      val = 1;
    }
    return val;
  }

  public abstract int getRatingAt(int constructIndex, int element);

  public String getTopic() {
    return topic;
  }

  public boolean isEmpty() {
    // True only when both counts are zero, including absent lists.
    return getElementCount() == 0 && getConstructCount() == 0;
  }

  public abstract void moveConstructDown(int constructIndex);

  public abstract void moveConstructUp(int constructIndex);

  public abstract void moveElementLeft(int elementIndex);
  
  public abstract void moveElementRight(int elementIndex);

  public abstract void reflectConstruct(int constructIndex); 

  public abstract Object removeConstruct(int constructIndex);
  
  public abstract Object removeElement(int elementIndex);
  
  public abstract void setClientName(String clientName);
  
  public abstract void setComment(String comment);
  
  public abstract void setCommentElements(String commentElements);
  
  public abstract void setConstructs(List constructs);
  
  public abstract void setDate(String date);
  
  public abstract void setElementAt(int index, String elem);
  
  public abstract void setElements(List<Element> elements);
  
  public abstract void setId(long id);
  
  public abstract void setInterviewer(String interviewer);
  
  public abstract void setMatrix(int constructIndex, int elementIndex, int constructCount, int elementCount, Matrix m);
  
  public abstract void setMatrix(Matrix m);
  
  public abstract void setMaxRating(String maxRating);
  
  public abstract void setMinRating(String minRating);
  
  public abstract void setRatingAt(int constructIndex, int elementIndex, int value);
  
  public abstract void setTopic(String topic);

  public abstract void addConstructs(List<Construct> newOnes);
  public abstract void addElements(List<Element> newOnes);

  /**
   * Removes, one at a time through removeConstruct, each construct whose row has any rating at or
   * below 0 or a Grids.getVariance of exactly 0. Each removal restarts the scan at row 0, and the
   * method ends after a full pass that removes nothing. For example, a row (2, 0, 4) is removed
   * for its 0 before its variance is computed.
   */
  public void clean()
  {
    // Nothing to check without constructs or a matrix.
    if (constructs == null || matrix == null)
      return;
    boolean recheck = true;
    while(recheck)
    {
    recheck = false;
    for (int i=0;i<constructs.size();i++)
    {
    	List<Double> values=new ArrayList<Double>();
    	for (int j=0;j<matrix.getColumnDimension();j++)
    	{
      	if (matrix.get(i,j)<=0)
      	   {
      		removeConstruct(i);
      		// After a removal, index i and the ones after it may name different constructs, so the
      		// scan starts over rather than advancing.
      		recheck = true;
      		break;
      	   }
      	values.add(matrix.get(i,j));
        }
    	// Leaves the for loop so that the while loop restarts the scan.
    	if (recheck)
    	   break;
    	double variance = Grids.getVariance(values);
    	if (variance==0)
    	   {
       		removeConstruct(i);
       		recheck = true;
       		break;
    	   }
     }
    }
  }
	
	 /**
	   * current filename of the grid
	   *
	   * @return current filename containing this grid
	   */
	  public String getFilename() 
	  {
	    return filename;
	  }
	  
	  /**
	   * set a new filename for this grid
	   *
	   * @param filename new current filename contains this grid
	   */
	  public void setFilename(String filename) 
	  {
	    this.filename = filename;
	  }
	

}
