/*
 * Builds menu items and buttons from one action and keeps them in step with it. addToJComponent
 * asks the overridable getAbstractButton for a component, chooses its text and icon by container
 * type, records it in buttonRegistry and wires it to this action. The action listens to its own
 * property changes through PCL, which pushes name, enabled-state and small-icon changes to every
 * registered button. CL, attached to each button's parent, drops a button from the registry once
 * it is removed from that parent. clone gives the copy its own listeners and its own registry
 * list.
 */
package de.norvavio.swing;

import java.awt.Component;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

public abstract class ExtAbstractAction extends AbstractAction 
								  	  implements Cloneable 
{

	// button property id constants
	private static final int NAME = 1;
	/**
	 * Internal ids that PCL maps property names onto before switching over them; NAME hides the
	 * inherited Action.NAME inside this class, which is why the key itself is always written as
	 * Action.NAME.
	 */
	private static final int STATE = 2;	
	private static final int ICON = 3;			

	/**
	 * Menu items get the small icon only when this is true; icon-bearing buttons get the name as
	 * text only when textShownInButton is true.
	 */
	private boolean iconShownInMenu = false;
	private boolean textShownInButton = false;
	
	// register of created buttons
	protected Vector buttonRegistry;

	// event listeners
	protected PCL propertyChangeListener;
	protected CL containerListener;

	public ExtAbstractAction() {
		this.buttonRegistry = new Vector();
		this.propertyChangeListener = new PCL();
		// The action observes its own putValue and setEnabled changes, which is how PCL learns of
		// them.
		this.addPropertyChangeListener(this.propertyChangeListener);
		this.containerListener = new CL(this);
	}

	public ExtAbstractAction(String name) {
		super(name);
		this.buttonRegistry = new Vector();
		this.propertyChangeListener = new PCL();
		this.addPropertyChangeListener(this.propertyChangeListener);
		this.containerListener = new CL(this);
	}

	public ExtAbstractAction(String name, 
 					   		 String shortDescription) {

		super(name);
		this.buttonRegistry = new Vector();
		this.propertyChangeListener = new PCL();
		this.addPropertyChangeListener(this.propertyChangeListener);
		this.containerListener = new CL(this);
		this.setToolTipText(shortDescription);
	}

	public ExtAbstractAction(String name,
					   		 Icon imageIcon) {
	
		super(name, imageIcon);
		this.buttonRegistry = new Vector();
		this.propertyChangeListener = new PCL();
		this.addPropertyChangeListener(this.propertyChangeListener);
		this.containerListener = new CL(this);
	}

	public ExtAbstractAction(String name,
					   		 Icon imageIcon,
					   		 String shortDescription) {
	
		super(name, imageIcon);
		this.buttonRegistry = new Vector();
		this.propertyChangeListener = new PCL();
		this.addPropertyChangeListener(this.propertyChangeListener);
		this.containerListener = new CL(this);
		this.setToolTipText(shortDescription);
	}

	protected Object clone() throws CloneNotSupportedException {
		ExtAbstractAction clone = (ExtAbstractAction) super.clone();
		// super.clone copies the reference to the original's listener support; clearing it lets
		// the next addPropertyChangeListener start a separate list, so the original's PCL does not
		// also receive the clone's changes.
		clone.changeSupport = null;
		clone.propertyChangeListener = clone.new PCL();
		clone.addPropertyChangeListener(clone.propertyChangeListener);
		clone.containerListener = new CL(clone);
		// Vector.clone is shallow, so the copy starts with the same buttons, and the clone's
		// property changes reach them too.
		clone.buttonRegistry = (Vector) this.buttonRegistry.clone(); 
		return clone;
	}

	public AbstractButton addToJComponent(JComponent jComponent) {
		AbstractButton button = null;
		String text = null;
		String shortDescription = (String) this.getValue(Action.SHORT_DESCRIPTION);
		Icon icon = null;

		// create button
		button = this.getAbstractButton(jComponent);

		// determine button text and icon
		if ((jComponent instanceof JMenu) || (jComponent instanceof JPopupMenu)) {
			text = (String) this.getValue(Action.NAME);
			if (this.iconShownInMenu)
				icon = (Icon) this.getValue(Action.SMALL_ICON);
		} else {
			icon = (Icon) this.getValue(Action.SMALL_ICON);
			// Example: an action with a small icon and textShownInButton false gives an icon-only
			// button whose text is null; without an icon the name is always shown.
			if ((icon == null) || this.textShownInButton)
				text = (String) this.getValue(Action.NAME);
			button.setHorizontalTextPosition(SwingConstants.CENTER);
			button.setVerticalTextPosition(SwingConstants.BOTTOM);
		} 
			
		// register created button
		this.buttonRegistry.addElement(button);

		// adjust button properties
		button.setEnabled(this.isEnabled());
		button.setText(text);
		button.setIcon(icon);
		button.setToolTipText(shortDescription);
		button.addActionListener(this);

		// add button to parent component
		if (button != jComponent) {
			jComponent.add(button);
			// getParent is used rather than jComponent because JMenu.add puts the item into its
			// popup menu; removing first keeps a single CL per parent when several buttons of this
			// action share it.
			button.getParent().removeContainerListener(this.containerListener);
			button.getParent().addContainerListener(this.containerListener);
		}

		// return created button
		return button;
	}

	/**
	 * Factory hook: menus get a new JMenuItem, an existing JButton or JToggleButton is reused as
	 * the button, and any other container gets a new JButton that the caller adds to it.
	 */
	protected AbstractButton getAbstractButton(JComponent jComponent) {
		AbstractButton button = null;
		if ((jComponent instanceof JMenu) || (jComponent instanceof JPopupMenu)) {
			button = new JMenuItem();
		} else if ((jComponent instanceof JButton) || (jComponent instanceof JToggleButton)) {
			button = (AbstractButton) jComponent;
		} else {
			button = new JButton();
		}
		return button;
	}
	
	public String getToolTipText() {
		return (String) this.getValue(Action.SHORT_DESCRIPTION);
	}

	public boolean isIconShownInMenu() {
		return this.iconShownInMenu;
	}

	public boolean isTextShownInButton() {
		return this.textShownInButton;
	}

	public void setIconShownInMenu(boolean shown) {
		this.iconShownInMenu = shown;
	}

	public void setTextShownInButton(boolean shown) {
		this.textShownInButton = shown;
	}

	public void setToolTipText(String toolTipText) {
		this.putValue(Action.SHORT_DESCRIPTION, toolTipText);
	}

	// PropertyChangeListener that passes name, state and icon changes to the registered buttons
	protected class PCL implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent event) {
			String propertyName = event.getPropertyName();
			int propertyId = 0;
			if (propertyName.equals(Action.NAME)) {
				propertyId = ExtAbstractAction.NAME;
			} else if (propertyName.equals("enabled")) {
				propertyId = ExtAbstractAction.STATE;
			} else if (propertyName.equals(Action.SMALL_ICON)) {
				propertyId = ExtAbstractAction.ICON;
			} else {
				// Other properties, such as the short description, are not forwarded, so tooltip
				// changes after creation do not reach existing buttons.
				return;
			}
			for (Enumeration e = buttonRegistry.elements(); e.hasMoreElements();) {
				AbstractButton button = (AbstractButton) e.nextElement();
				switch (propertyId) {
					case ExtAbstractAction.NAME:
						// Same text rule as addToJComponent: menu items always take the new name,
						// other buttons only if they show no icon or textShownInButton is set.
						if ((button instanceof JMenuItem) || (button.getIcon() == null) || textShownInButton)
							button.setText((String) event.getNewValue());
						button.repaint();
						break;
					case ExtAbstractAction.ICON:
						button.setIcon((Icon) event.getNewValue());
						// Invalidated so layout is redone when the new icon has a different size.
						button.invalidate();
						button.repaint();
						break;
					case ExtAbstractAction.STATE:
						button.setEnabled(((Boolean)event.getNewValue()).booleanValue());
						button.repaint();
						break;
				}
			}
		}
	}

	// ContainerListener that unregisters removed buttons
	protected static class CL extends ContainerAdapter {
		/**
		 * CL is static and holds its action explicitly, so clone can bind a new CL to the copy.
		 */
		private final ExtAbstractAction owner;
		protected CL(ExtAbstractAction owner) {
			this.owner = owner;
		}
		public void componentRemoved(ContainerEvent evt) {
			Component child = evt.getChild();
			// Removal compares by equals, so only this action's buttons are dropped and other
			// children of the same parent are ignored.
			if (this.owner.buttonRegistry.contains(child)) {
				this.owner.buttonRegistry.remove(child);
			}
		}
	}
	
}
