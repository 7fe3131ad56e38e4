/*
 * Provides the shared behaviour for movable, resizable labels placed on a LayeredPane: mouse
 * dragging, bottom-right corner resizing, a coloured line border, optional icon display, and a
 * popup menu of inner actions. The actions and the mouse handlers all change the same fields:
 * showImage, color, userDragged and userResizing. After each change they call autoSetSize or ask
 * the pane to repaint or update its view. The popup actions must exist before setIcon or
 * setShowImage runs, because those methods switch the actions' enabled states.
 */
package zalmevel.elicit.gui;

import zalmevel.core.gui.tools.Colors;
import zalmevel.core.preferences.UserPreferences;
import zalmevel.tools.Toolkit;
import zalmevel.tools.enroll.Infrastructure;
import zalmevel.tools.i18n.Messages;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public abstract class AbstractElicitLabel extends JLabel implements MouseListener, MouseMotionListener, Serializable {

	/**
	 * Opens a colour chooser that starts at black. Cancelling returns null and leaves the colour
	 * unchanged. Otherwise both the label and its pane are repainted.
	 */
	protected final class ColorAction extends AbstractAction {

		private AbstractElicitLabel parent;

		public ColorAction(AbstractElicitLabel label) {
			super(Messages.getString("3_AbstractElicitLabel.0")); //$NON-NLS-1$
			parent = label;
		}

		public void actionPerformed(ActionEvent e) {
			Color c = JColorChooser.showDialog(parent, Messages.getString("3_AbstractElicitLabel.1"), Color.BLACK); //$NON-NLS-1$
			if (c != null) {
				setColor(c);
				repaint();
				layeredPane.repaint();
			}
		}
	}

	protected final class EditTextAction extends AbstractAction {

		private JLabel parent;

		public EditTextAction(JLabel parent) {
			super(Messages.getString("3_AbstractElicitLabel.2")); //$NON-NLS-1$
			this.parent = parent;
		}

		public void actionPerformed(ActionEvent e) {
			// The current text is offered as the default. A null result means the dialog was
			// cancelled and nothing changes. A new text goes through setText, which resizes the
			// label.
			String text = JOptionPane.showInputDialog(parent, Messages.getString("3_AbstractElicitLabel.3"), //$NON-NLS-1$
					parent.getText());
			if (text != null) {
				parent.setText(text);
				layeredPane.updateView();
			}
		}
	}

	protected final class HideImageAction extends AbstractAction {

		private AbstractElicitLabel parent;

		public HideImageAction(AbstractElicitLabel label) {
			super(Messages.getString("3_AbstractElicitLabel.4")); //$NON-NLS-1$
			parent = label;
			// This feature-flag state only lasts until initPopupMenu, which disables the hide
			// action again after constructing it.
			setEnabled(Infrastructure.instance().isEnabled("pictures")); //$NON-NLS-1$
		}

		public void actionPerformed(ActionEvent e) {
			// Hiding and showing toggle each other's enabled state, and autoSetSize shrinks the
			// label, because getIcon now returns null.
			showImage = false;
			showImageAction.setEnabled(true);
			setEnabled(false);
			autoSetSize();
			repaint();
		}
	}

	protected final class RemoveAction extends AbstractAction {

		private AbstractElicitLabel parent;

		public RemoveAction(AbstractElicitLabel label) {
			super(Messages.getString("3_AbstractElicitLabel.5")); //$NON-NLS-1$
			parent = label;
		}

		public void actionPerformed(ActionEvent e) {
			removeMe();
			layeredPane.updateView();
		}
	}

	protected final class RemoveImageAction extends AbstractAction {

		private JLabel parent;

		public RemoveImageAction(JLabel parent) {
			super(Messages.getString("3_AbstractElicitLabel.6")); //$NON-NLS-1$
			this.parent = parent;
			setEnabled(Infrastructure.instance().isEnabled("pictures")); //$NON-NLS-1$
		}

		/**
		 * Clears the stored icon, but showImage keeps its value. Hide and show are both disabled
		 * because there is nothing left to toggle.
		 */
		public void actionPerformed(ActionEvent e) {
			setIcon(null);
			layeredPane.updateView();
			hideImageAction.setEnabled(false);
			showImageAction.setEnabled(false);
		}
	}

	protected final class SelectImageAction extends AbstractAction {

		private JLabel parent;

		public SelectImageAction(JLabel parent) {
			super(Messages.getString("3_AbstractElicitLabel.7")); //$NON-NLS-1$
			this.parent = parent;
			setEnabled(Infrastructure.instance().isEnabled("pictures")); //$NON-NLS-1$
		}

		public void actionPerformed(ActionEvent e) {
			ImageIcon imgIco = Toolkit.getUserSelectedImage(parent);
			if (imgIco != null) {
				// showImage is set before setIcon, because setIcon calls autoSetSize, which must
				// see the icon through getIcon to size the label around it.
				showImage = true;
				setIcon(imgIco);
				layeredPane.updateView();
			}
		}
	}

	protected final class ShowImageAction extends AbstractAction {

		private AbstractElicitLabel parent;

		public ShowImageAction(AbstractElicitLabel label) {
			super(Messages.getString("3_AbstractElicitLabel.8")); //$NON-NLS-1$
			parent = label;
			setEnabled(Infrastructure.instance().isEnabled("pictures")); //$NON-NLS-1$
		}

		public void actionPerformed(ActionEvent e) {
			showImage = true;
			hideImageAction.setEnabled(true);
			setEnabled(false);
			autoSetSize();
			repaint();
		}
	}

	protected Color color = Color.BLACK;

	protected ColorAction colorAction;

	protected boolean draggable = true;

	protected EditTextAction editTextAction;

	protected HideImageAction hideImageAction;

	/** reference to where I am put */
	protected LayeredPane layeredPane;

	/** used to set the cursor */
	protected Cursor myCursor;

	protected JPopupMenu popupMenu;

	protected RemoveImageAction remImageAction;

	protected RemoveAction removeAction;

	protected boolean resizable = true;

	protected SelectImageAction selImageAction;

	/** flag used to determine if image is being shown */
	protected boolean showImage = false;

	protected ShowImageAction showImageAction;

	/** flag to check whether user dragged widget */
	protected boolean userDragged;

	/** flag used to check if user is resizing the widget */
	protected boolean userResizing;

	/** X position of widget */
	protected int x;

	/** Y position of widget */
	protected int y;

	/**
	 * constructor.
	 * 
	 * @param layeredPane
	 *            reference to element holder
	 * @param x
	 *            X position in pixels
	 * @param y
	 *            Y position in pixels
	 */
	public AbstractElicitLabel(LayeredPane layeredPane, int x, int y) {
		// initPopupMenu runs before anything else, because the overridden setIcon and setShowImage
		// depend on the action fields being non-null. The border starts in the default black
		// colour.
		super();
		this.layeredPane = layeredPane;
		this.x = x;
		this.y = y;
		initPopupMenu();
		setOpaque(false);
		addMouseListener(this);
		addMouseMotionListener(this);
		setBorder(BorderFactory.createLineBorder(getColor(), 2));
		setFont(new Font("Dialog", Font.PLAIN, UserPreferences.instance().getFontSize())); //$NON-NLS-1$
	}

	/**
	 * Automatically sets the size of the element, depending on the value of the
	 * "showImage" field
	 */
	protected void autoSetSize() {
		// The size is the preferred size plus 5 pixels each way. For example, a preferred size of
		// 60x20 gives 65x25. The null check matters when this runs before the constructor has
		// assigned layeredPane.
		setSize(getPreferredSize().width + 5, getPreferredSize().height + 5);
		if (layeredPane != null)
			layeredPane.repaint();
	}

	/**
	 * @see java.awt.Component#getBackground()
	 */
	@Override
	public Color getBackground() {
		// Labels are non-opaque by default, so the background reported to getForeground is white
		// unless opacity is turned on.
		if (isOpaque()) {
			return getColor();
		}
		return Color.WHITE;
	}

	protected Color getColor() {
		return color;
	}

	/**
	 * overriden method, will return this element's cursor
	 */
	@Override
	public Cursor getCursor() {
		return myCursor != null ? myCursor : Cursor.getDefaultCursor();
	}

	/**
	 * @see java.awt.Component#getForeground()
	 */
	@Override
	public Color getForeground() {
		// The text colour is derived from whatever getBackground reports, and that is why
		// setForeground is blocked below.
		return Colors.getVisibleForegroundColor(getBackground());
	}

	@Override
	public Icon getIcon() {
		// The icon stays stored while hidden. Because getIcon returns null, both painting and the
		// preferred size ignore it.
		if (isShowImage())
			return super.getIcon();
		return null;
	}

	public boolean hasUserDragged() {
		return userDragged;
	}

	/**
	 * Only the select-image action keeps the pictures feature flag. Show, hide and remove start
	 * disabled, and setIcon enables them once an icon exists.
	 */
	protected void initPopupMenu() {
		popupMenu = new JPopupMenu("Tools"); //$NON-NLS-1$
		editTextAction = new EditTextAction(this);
		selImageAction = new SelectImageAction(this);
		remImageAction = new RemoveImageAction(this);
		hideImageAction = new HideImageAction(this);
		showImageAction = new ShowImageAction(this);
		removeAction = new RemoveAction(this);
		colorAction = new ColorAction(this);
		hideImageAction.setEnabled(false);
		showImageAction.setEnabled(false);
		remImageAction.setEnabled(false);
		popupMenu.add(editTextAction);
		popupMenu.add(colorAction);
		popupMenu.addSeparator();
		popupMenu.add(selImageAction);
		popupMenu.add(showImageAction);
		popupMenu.add(hideImageAction);
		popupMenu.add(remImageAction);
		popupMenu.addSeparator();
		popupMenu.add(removeAction);
	}

	public boolean isDraggable() {
		return draggable;
	}

	protected boolean isPopupAllowed() {
		// The parent view decides whether any widget popup may appear. This assumes layeredPane is
		// set.
		return layeredPane.getParentView().isWidgetPopupAllowed();
	}

	protected boolean isShowImage() {
		return showImage;
	}

	/**
	 * Refer to documentation in MouseListener interface
	 * 
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent e) {
		// empty implementation
	}

	/**
	 * Refer to documentation in MouseMotionListener interface
	 * 
	 * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
	 */
	public void mouseDragged(MouseEvent e) {
		if (!draggable) {
			return;
		}
		// The event point is relative to the label, so the pointer position becomes the new size.
		// Width never goes below 24 and height never below the preferred height.
		if (userResizing && resizable) {
			setSize(Math.max(24, e.getPoint().x), Math.max(getPreferredSize().height, e.getPoint().y));
			layeredPane.repaint();
			return;
		}
		// Centres the label under the pointer. For a 40x20 label at (100,50) and a pointer at
		// (30,5), the new location is (110,45).
		int locX = (int) getLocation().getX() + e.getX() - getWidth() / 2;
		int locY = (int) getLocation().getY() + e.getY() - getHeight() / 2;
		// The move is applied only while the whole label stays inside the pane. Otherwise the
		// label stays where it is, but userDragged is still set.
		if (locX > -1 && locX < layeredPane.getWidth() - getWidth() && locY > -1
				&& locY < layeredPane.getHeight() - getHeight()) {
			setLocation(locX, locY);
		}
		userDragged = true;
		layeredPane.repaint();
	}

	/**
	 * Refer to documentation in MouseListener interface
	 * 
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent e) {
		// Entering the label also raises it above its siblings on the pane.
		if (isDraggable())
			myCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
		if (layeredPane != null)
			layeredPane.moveToFront(this);
	}

	/**
	 * Refer to documentation in MouseListener interface
	 * 
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent e) {
		// empty implementation
	}

	/**
	 * Refer to documentation in MouseMotionListener interface
	 * 
	 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
	 */
	public void mouseMoved(MouseEvent e) {
		Point pt = e.getPoint();
		// The last 5 pixels at the bottom-right corner arm resizing. On a 40x20 label that means x
		// > 35 and y > 15. mouseDragged reads userResizing to choose between resizing and moving.
		if (pt.x > (getWidth() - 5) && pt.y > (getHeight() - 5)) {
			myCursor = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
			userResizing = true;
		} else {
			myCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
			userResizing = false;
		}
	}

	/**
	 * Refer to documentation in MouseListener interface
	 * 
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger() && isPopupAllowed()) {
			popupMenu.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	/**
	 * Refer to documentation in MouseListener interface
	 * 
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent e) {
		// The popup is checked on both press and release, and only when the platform reports a popup trigger
		// and the parent view allows popups.
		if (e.isPopupTrigger() && isPopupAllowed()) {
			popupMenu.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	/**
	 * removes this widget from the parent view.
	 */
	protected void removeMe() {
		layeredPane.getParentView().removeWidget(this);
	}

	public void setColor(Color c) {
		color = c;
		// The border is rebuilt so that it shows the new colour at the 2-pixel width.
		setBorder(BorderFactory.createLineBorder(getColor(), 2));
	}

	public void setDraggable(boolean b) {
		draggable = b;
	}

	/**
	 * Not supported; use the <code>setColor</code> method instead.
	 */
	@Override
	public void setForeground(Color fg) {
		// disables the call to assign a FG color
		throw new IllegalAccessError("setForeground"); //$NON-NLS-1$
	}

	/**
	 * overriden <code>setIcon</code>
	 * 
	 * @param i
	 */
	@Override
	public void setIcon(Icon i) {
		// An icon that is set arrives hidden-capable: hide is enabled and show is disabled.
		// showImage is not changed here, so setImage alone does not make the image visible.
		super.setIcon(i);
		if (i != null) {
			hideImageAction.setEnabled(true);
			showImageAction.setEnabled(false);
			remImageAction.setEnabled(true);
		}
		autoSetSize();
	}

	public void setImage(Image image) {
		setIcon(new ImageIcon(image));
	}

	/**
	 * sets the resizable flag; defaults to true
	 * 
	 * @param b
	 */
	public void setResizable(boolean b) {
		resizable = b;
	}

	/**
	 * convenience method.
	 */
	public void setShowImage(boolean imageShowing) {
		// Calls the actions' actionPerformed directly, so this works even when those actions are
		// disabled in the menu.
		if (imageShowing)
			showImageAction.actionPerformed(null);
		else
			hideImageAction.actionPerformed(null);
	}

	/**
	 * overrides <code>setText</code> in JLabel in order to resize this label
	 * 
	 * @param text
	 */
	@Override
	public void setText(String text) {
		// Resizing after each text change keeps the label fitted to its content.
		super.setText(text);
		autoSetSize();
	}

	public void setUserDragged(boolean userDragged) {
		this.userDragged = userDragged;
	}

	protected void toBack() {
		layeredPane.moveToBack(this);
	}

	protected void toFront() {
		layeredPane.moveToFront(this);
	}

}
