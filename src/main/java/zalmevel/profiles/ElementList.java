/*
 * A JList that shows and edits a caller-supplied list of Element objects, rendering each one with
 * its value, a tooltip and an optional thumbnail. The list itself is held by reference: add and
 * remove change it directly and then fire matching model events so the view updates. When the list
 * is built as editable, the Delete key removes the selected elements and a double-click lets the
 * user rename one. A positive maximum caps how many elements add will accept.
 */
package zalmevel.profiles;

import zalmevel.core.grid.Element;
import zalmevel.tools.Toolkit;
import zalmevel.tools.i18n.Messages;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JOptionPane;

/**
 * A list of zalmevel elements.
 */
public class ElementList extends JList implements KeyListener, MouseListener {

    /**
     * Resets the icon to null for elements without an image, because the one renderer component is
     * reused for every row.
     */
    private final class ElementListCellRenderer extends DefaultListCellRenderer {
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
	    if (isSelected) {
		setBackground(list.getSelectionBackground());
		setForeground(list.getSelectionForeground());
	    } else {
		setBackground(list.getBackground());
		setForeground(list.getForeground());
	    }	    
	    if (value instanceof Element) {
            final Element e = (Element)value;
            setText(e.getValue());
            setToolTipText(e.toString());
            setIcon(e.hasImage() ? Toolkit.getThumbnail(e.getImage()) : null);
        } else {
            // Values that are not Element objects show a localized placeholder text instead.
            setText(Messages.getString("ElementList.0")); //$NON-NLS-1$
        }
	    return this;
	}
    }
    
    private final class ElementListModel extends AbstractListModel {
	public int getSize() {
	    return elements == null ? 0 : elements.size();
	}
	public Object getElementAt(int index) {
	    return elements.get(index);
	}
	
	/**
	 * Signals removal of rows 0 to size-1 of the current list.
	 */
	public void fireContentRemoved() {
	    if (getSize() > 0) {		
		fireIntervalRemoved(this, 0, getSize() - 1);
	    }
	}
	
	public void fireContentAdded() {
	    if (getSize() > 0) {
		fireIntervalAdded(this, getSize() - 1, getSize() - 1);
	    }
	}
	
	public void fireElementRemoved(int index) {
	    fireIntervalRemoved(this, index, index);
	}
	
	public void fireContentChanged() {
	    if (getSize() > 0) {
		fireContentsChanged(this, 0, getSize() -1);
	    }
	}
    }
    
    private List<Element> elements;
    /**
     * -1 or any value of 0 or less means no limit, because add checks the cap only when the count
     * is positive.
     */
    private int maxElementCount = -1;
    private ElementListModel model;
    
    private Dimension dim = new Dimension(150, 200);
    private boolean editable;
    
    private ElementList(List<Element> elements) {
	this.elements = elements;
	initUI();
    }

    private void initUI() {
	model = new ElementListModel();
	setModel(model);
	setCellRenderer(new ElementListCellRenderer());
	addKeyListener(this);
	addMouseListener(this);
    }
    
    public ElementList(List<Element> elements, int maxSize, boolean editable) {
	this(elements);
	this.maxElementCount = maxSize;
	this.editable = editable;
    }
    
    /**
     * Sets no elements, model or renderer, so the JList keeps its default model.
     */
    public ElementList() {
	
    }
    
    public List<Element> getElements() {
	return elements;
    }

    public void setElements(List<Element> list) {
	this.elements = list;
	model.fireContentRemoved();
	repaint();
    }

    public void add(Element element) {
	// Adding to a full list is silently ignored, and so is an element already present by equals.
	if (maxElementCount > 0 && elements.size() >= maxElementCount) {
	    return;
	}
	if (!elements.contains(element)) {
	    elements.add(element);
	    // Signals a single insertion at the last index, matching the append above.
	    model.fireContentAdded();
	    clearSelection();
	}
    }
    
    /**
     * A fixed 150 by 200 pixels, so an enclosing JScrollPane sizes its viewport to that and not to
     * the content.
     */
    public Dimension getPreferredScrollableViewportSize() {
	return dim;
    }
    
    public void remove(Element element) {
	// Uses the first index of an equal element, and fires an event only if one was found.
	int index = elements.indexOf(element);
	if (index >= 0) {
	    elements.remove(index);
	    model.fireElementRemoved(index);
	}
	repaint();
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
	// If the element list is not editable,
	// we do nothing.
	if (!editable)
	    return;
	
	if (e.getKeyCode() == KeyEvent.VK_DELETE) {
	    removeSelectedElements();
	}
    }

	private void removeSelectedElements() {
		if (getElementCount() > 0) {
		    // Each selected Element goes through remove, so it is taken out of the backing list
		    // and an event fires for each.
		    Object[] objs = getSelectedValues();
		    for (Object object : objs) {
			if(object instanceof Element)
			    remove((Element)object);
		    }
		}
	}

    public void keyReleased(KeyEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
	
	// If the element list is not editable,
	// we do nothing.
	if (!editable)
	    return;
	
	// A double-click on a selected Element opens an input box prefilled with its current value;
	// Cancel returns null and leaves the value unchanged.
	if(e.getClickCount() > 1 && getSelectedValue() != null && getSelectedValue() instanceof Element ){
	    Element elem = (Element)getSelectedValue();
	    String val = JOptionPane.showInputDialog(this, Messages.getString("ElementList.1"), elem.getValue());
	    if(val != null){
	        elem.setValue(val);
	    }
	    repaint();
	}
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public int getElementCount() {
	return elements != null ? elements.size() : 0;
    }

    public int getMaxElementCount() {
	return maxElementCount;
    }

    public void fireContentChanged() {
	model.fireContentChanged();
    }
    
    /**
     * Each call returns a new action bound to this list; unlike the Delete key, it does not check
     * the editable flag.
     */
    public Action getRemoveAction(){
	return new AbstractAction(Messages.getString("ElementList.2")) { //$NON-NLS-1$
	    public void actionPerformed(ActionEvent e) {
	        removeSelectedElements();
	    }
	};
    }
}
