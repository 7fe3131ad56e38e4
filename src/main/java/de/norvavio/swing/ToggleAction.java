/*
 * Variant of the extended action whose buttons share one selection state. Menus get radio-button
 * menu items, an existing toggle button is reused, and other containers get a new toggle button.
 * Each one receives the same SelectionStateListener, so selecting one button selects every
 * registered button.
 */
package de.norvavio.swing;

import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class ToggleAction extends ExtAbstractAction 
								   implements Cloneable {

	// Change listeners
	protected SelectionStateListener ssl = new SelectionStateListener();

	public ToggleAction() {
	}

	public ToggleAction(String name) {
		super(name);
	}

	public ToggleAction(String name, 
 					   	String shortDescription) {
		super(name, shortDescription);
	}

	public ToggleAction(String name,
					   	Icon imageIcon) {
		super(name, imageIcon);
	}

	public ToggleAction(String name,
					   	Icon imageIcon,
					   	String shortDescription) {
		super(name, imageIcon, shortDescription);
	}

	protected Object clone() throws CloneNotSupportedException {
		ToggleAction clone = (ToggleAction) super.clone();
		// Field initializers do not run for clones, so the copied listener would still read the
		// original's registry; this binds a new one to the clone.
		clone.ssl = clone.new SelectionStateListener();
		return clone;
	}

	protected AbstractButton getAbstractButton(JComponent jComponent) {
		AbstractButton button = null;
		if ((jComponent instanceof JMenu) || (jComponent instanceof JPopupMenu)) {
			button = new JRadioButtonMenuItem();
		} else if (jComponent instanceof JToggleButton) {
			button = (AbstractButton) jComponent;
		} else {
			button = new JToggleButton();
		}
		// Attached here because addToJComponent obtains every button through this factory.
		button.addChangeListener(this.ssl);	// keep selection state in sync
		return button;
	}

	// ChangeListener that copies the selection state to all registered buttons
	protected class SelectionStateListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			AbstractButton buttonFrom = (AbstractButton) e.getSource();
			boolean selectionState = buttonFrom.isSelected();
			AbstractButton buttonTo = null;
			for (Enumeration f = buttonRegistry.elements(); f.hasMoreElements();) {
				buttonTo = (AbstractButton) f.nextElement();
				// setSelected fires stateChanged on the target, which repeats this loop; skipping
				// buttons already in the new state ends the recursion.
				if (buttonTo != buttonFrom && 
					selectionState != buttonTo.isSelected()) {
					buttonTo.setSelected(selectionState);
				}
			}
		}
	}

}
