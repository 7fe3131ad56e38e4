/*
 * Holds one grid element: an id, a class, a value, a role and an optional image. When a SharedGrid
 * is attached, getValue and toString report that grid's client name instead of the stored value.
 * The image is transient, and writeObject/readObject carry it by hand as a dimension plus a pixel
 * array. The element also serves as its own Transferable for drag and drop, under the single
 * FLAVOR.
 */
package zalmevel.core.grid;

import zalmevel.eval.sharedgrids.SharedGrid;
import zalmevel.tools.Toolkit;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class Element implements Cloneable, Serializable, Transferable {

  static final long serialVersionUID = 9119175861140698412L;

  private String elementClass;
  private String value;
  private String role;

  /**
   * Not written by default serialization; writeObject and readObject handle it.
   */
  private transient Image image;

  private int id;

  private SharedGrid sharedGrid;
  
  public Element(String id, String elemClass, String val) {
    try {
      setElementClass(elemClass);
      setValue(val);
      // The id is parsed last, so a non-numeric id still leaves class and value set, with id 0.
      setId(Integer.parseInt(id));
    } catch (NumberFormatException ex) {
      ex.printStackTrace();
    }
  }
  
  public Element(SharedGrid client) {
    // Only sharedGrid is set here; value, class and role stay null and id stays 0.
    sharedGrid = client;
  }
  
  public Element(String id, String elemClass, String role, String val) {
    this(id, elemClass, val);
    setRole(role);
  }

  public Element(int id, String val) {
    this(String.valueOf(id), "", val);
  }

  public Element(int id, String val, String role, Image image) {
    this(id, val);
    this.role = role;
    this.image = image;
  }

  private Element() {}

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof Element) {
      Element e = (Element)obj;
      // Only getValue is compared, so elements with the same text but different ids, roles or
      // images are equal.
      return e.getValue().equals(getValue());
    }
    return false;
  }

  public void setElementClass(String elementClass) {
    this.elementClass = elementClass;
  }

  public String getElementClass() {
    return elementClass;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getId() {
    return id;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getValue() {
    if (sharedGrid != null)
      return sharedGrid.getClientName();
    else
      return value;
  }

  @Override
  public Element clone() {
    // Copies the stored value rather than getValue, and shares the same Image and SharedGrid
    // references instead of copying them.
    Element copy = new Element(String.valueOf(id), elementClass, value);
    copy.setImage(getImage());
    copy.setSharedGrid(getSharedGrid());
    copy.setRole(getRole());
    return copy;
  }

  @Override
  public String toString() {
    if (sharedGrid != null)
      return getValue();
    else {
      if (!hasRole())
        return getValue();
      else {
        // With a role, the value and the role wrapped by Toolkit.getHTMLTag with "i" appear on two
        // lines of an HTML label.
        return "<html>" + getValue() + "<br>" +
               Toolkit.getHTMLTag("i", getRole()) + "</html>";
      }
    }
  }

  public Image getImage() {
    return image;
  }

  public void setImage(Image image) {
    this.image = image;
  }

  public String getRole() {
    return role;
  }

  public void setRole(String role) {
    this.role = role;
  }

  public boolean hasRole() {
    // A null role and an empty role both count as no role.
    return role != null && role.length() > 0;
  }

  public boolean hasImage() {
    return image != null;
  }

  private void writeObject(ObjectOutputStream s) throws IOException {
    // Image is not handled by this, so handle explicitly
    s.defaultWriteObject();
    // A presence flag comes before the optional dimension and pixels, and readObject must read
    // them in this same order.
    s.writeBoolean(image != null);
    if (image != null) {
      // Width and height of -1 grab the whole image, and forceRGB true yields an int array in the
      // default RGB model, which readObject casts back.
      PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
      try {
        grabber.grabPixels();
      } catch (InterruptedException e) {}
      Object pix = grabber.getPixels();
      Dimension dim = Toolkit.getImageDimension(image);
      s.writeObject(dim);
      s.writeObject(pix);
    }
  }

  @SuppressWarnings("null")
  private void readObject(ObjectInputStream s) throws IOException {
    try {
      s.defaultReadObject();
      boolean hasImage = s.readBoolean();
      if (hasImage) {
        Dimension dim = (Dimension)s.readObject();
        int[] pix = (int[]) s.readObject();
        // Pixels are rebuilt row by row from offset 0 with a scanline of dim.width; for example, a
        // 4x3 image reads 12 ints, 4 per row.
        image = java.awt.Toolkit.getDefaultToolkit()
          .createImage(new MemoryImageSource(dim.width, dim.height, pix, 0, dim.width));
      } else {
        image = null;
      }
    } catch (ClassNotFoundException e) {
      // Wrapped because readObject declares only IOException.
      throw new IOException(e);
    }
  }
  
  // Drag&drop support

  public static final DataFlavor FLAVOR = new DataFlavor(Element.class, "Element");
    
  @Override
  public DataFlavor[] getTransferDataFlavors() {
    return new DataFlavor[] { FLAVOR };
  }

  @Override
  public boolean isDataFlavorSupported(DataFlavor flavor) {
    // Compared by identity, so only this exact FLAVOR instance is accepted.
    return flavor == FLAVOR;
  }

  @Override
  public Object getTransferData(DataFlavor flavor)
    throws UnsupportedFlavorException, IOException {
    // Hands out the element itself, not a copy.
    if (flavor == FLAVOR) 
      return this;
    else
      throw new UnsupportedFlavorException(flavor);
  }

  public SharedGrid getSharedGrid() {
    return sharedGrid;
  }

  public void setSharedGrid(SharedGrid grid) {
    sharedGrid = grid;
  }
}
