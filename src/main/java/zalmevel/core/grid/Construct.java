/*
 * Holds one construct: two poles, an id, a weight from 0 to 5, a comment and a reflection state.
 * Reflection is virtual: the stored poles stay in place, and getPole1/getPole2 hand them out
 * swapped while state is REVERSED, whereas swapPoles exchanges the stored fields themselves.
 * equals and toString go through those getters. clone rebuilds the poles from type and value, then
 * reapplies reflection, weight and comment.
 */
package zalmevel.core.grid;

import zalmevel.core.GridConstants;

import java.io.Serializable;

public final class Construct implements Cloneable, GridConstants, Serializable {

  static final long serialVersionUID = -5603978550517851851L; 


  private Pole pole1;
  private Pole pole2;
  private int weight = 0;

  private String comment = "";

  private int id;

  // If the construct is reflected, the poles get swapped on get operations
  
  private int state; 

  // Constructors

  public Construct(int id, String pole1Val, String pole2Val) {
    try {
      setId(id);
      // Each pole gets this construct as its owner, with types left and right.
      setPole1(new Pole("left", pole1Val, this));
      setPole2(new Pole("right", pole2Val, this));
      state = UNREVERSED;
    } catch (NumberFormatException ex) {
      ex.printStackTrace();
    }
  }

  public Construct(String id, String pole1Type, String pole1Val,
                   String pole2Type, String pole2Val) {
    try {
      // A non-numeric id is printed and swallowed, which leaves both poles null.
      setId(Integer.parseInt(id));
      // An empty type falls back to left or right.
      setPole1(new Pole(pole1Type.length() == 0 ? "left" : pole1Type, pole1Val, this));
      setPole2(new Pole(pole2Type.length() == 0 ? "right" : pole2Type, pole2Val, this));
      state = UNREVERSED;
    } catch (NumberFormatException ex) {
      ex.printStackTrace();
    }
  }

  private Construct() {
  }

  public Construct(String id, int weight, String attributeValue,
                   String text, String attributeValue2, String text2) {
    this(id, attributeValue, text, attributeValue2, text2);
    // A weight outside 0 to 5 is ignored, so the construct keeps weight 0.
    setWeight(weight);
  }

  public boolean equals(Object obj) {
    if (obj instanceof Construct) {
      Construct other = (Construct)obj;
      // State is compared as well, so A/B reflected and B/A unreflected show the same poles yet
      // are not equal.
      return  other.getPole1().equals(getPole1()) &&
              other.getPole2().equals(getPole2()) &&
              other.getState() == getState();
    }
    return false;
  }

  public void setComment(String string) {
    comment = string;
  }

  public String getComment() {
    return comment;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getId() {
    return id;
  }

  public void setPole1(Pole pole1) {
    this.pole1 = pole1;
  }

  public Pole getPole1() {
    return isReflected() ? pole2 : pole1;
  }

  public void setPole2(Pole pole2) {
    this.pole2 = pole2;
  }

  public Pole getPole2() {
    return isReflected() ? pole1 : pole2;
  }

  public boolean isReflected() {
    return state == REVERSED;
  }

  public int getState() {
    return state;
  }

  public Construct clone() {
    // Support for deep instance copying.
    Construct clone = null;
      // Reads the stored, unswapped poles, so the clone starts unreflected and reflect is
      // reapplied to it when state is REVERSED.
      clone = new Construct(String.valueOf(id),
                            pole1.getType(),
                            pole1.getValue(),
                            pole2.getType(),
                            pole2.getValue());

      // rotationsstatus kopieren und weights
      if (state == REVERSED) clone.reflect();
      clone.setWeight(getWeight());
      clone.setComment(getComment());
    return clone;
  }

  public void reflect() {
    state = getState() == UNREVERSED ? REVERSED : UNREVERSED;
  }

  public String toString() {
    return getPole1().getValue() + "/" + getPole2().getValue();
  }

  public void swapPoles() {
    // Unlike reflect, this leaves state untouched, so the visible order flips while equals still
    // sees the old state.
    Pole temp = pole1;
    pole1 = pole2;
    pole2 = temp;
  }

  public int getWeight() {
    return weight;
  }

  public void setWeight(int weight) {
    // For example, setWeight(7) or setWeight(-1) leaves the previous weight unchanged.
    if (weight >= 0 && weight <= 5)
      this.weight = weight;
  }


}
