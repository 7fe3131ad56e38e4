/*
 * Provides a label drawn as an arrow endpoint. It is a small 10x10, borderless, red widget that
 * registers itself with the LayeredPane's arrow list when it is constructed. buildHandle adds a
 * second 10x10 draggable label to the pane at a given point, and getHandle and getStroke expose
 * that handle and a 3-pixel stroke. Dragging moves the arrow label without the resize logic, and
 * removing it takes away the widget, the handle and the arrow registration together.
 */
package zalmevel.elicit.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class ArrowLabel extends AbstractElicitLabel {

	private BasicStroke stroke;

	private JLabel handle;

	public ArrowLabel(LayeredPane layeredPane, int x, int y) {
		super(layeredPane, x, y);
		setHorizontalAlignment(SwingConstants.CENTER);
		setHorizontalTextPosition(SwingConstants.CENTER);
		setVerticalTextPosition(SwingConstants.BOTTOM);
		// The overridden setColor runs here, so the colour becomes red while the border stays
		// empty.
		setColor(Color.RED);
		setBorder(BorderFactory.createEmptyBorder());
		setOpaque(false);
		setSize(10, 10);
		setLocation(x, y);
		stroke = new BasicStroke(3f);
		// The arrow is registered at the end of construction, after its size and location are set.
		layeredPane.addArrow(this);
	}

	public void buildHandle(Point point) {
		handle = new JLabel();
		handle.setSize(10, 10);
		handle.setOpaque(false);
		// Centres the 10x10 handle on the given point. For example, the point (50,30) places it at
		// (45,25).
		handle.setLocation(point.x - 5, point.y - 5);
		handle.addMouseListener(new MouseAdapter() {
			/**
			 * @see java.awt.event.MouseAdapter#mouseExited(java.awt.event.MouseEvent)
			 */
			@Override
			public void mouseExited(MouseEvent e) {
				handle.setCursor(Cursor.getDefaultCursor());
			}

			/**
			 * @see java.awt.event.MouseAdapter#mouseEntered(java.awt.event.MouseEvent)
			 */
			@Override
			public void mouseEntered(MouseEvent e) {
				handle.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
			}

		});
		handle.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				// The handle's drag reads this arrow's width and height, which match the handle's
				// 10x10, and keeps the handle fully inside the pane with the same bounds test as
				// the label.
				int locX = (int) handle.getLocation().getX() + e.getX() - getWidth() / 2;
				int locY = (int) handle.getLocation().getY() + e.getY() - getHeight() / 2;
				if (locX > -1 && locX < layeredPane.getWidth() - getWidth() && locY > -1
						&& locY < layeredPane.getHeight() - getHeight()) {
					handle.setLocation(locX, locY);
				}
				layeredPane.repaint();
			}
		});
		layeredPane.add(handle);
	}

	/**
	 * @see zalmevel.elicit.gui.AbstractElicitLabel#getForeground()
	 */
	@Override
	public Color getForeground() {
		return Color.BLACK;
	}

	@Override
	public void setColor(Color c) {
		// Only the colour is stored. The border is kept empty, unlike the base class, which draws
		// a coloured line border.
		color = c;
		setBorder(BorderFactory.createEmptyBorder());
	}

	/**
	 * @see zalmevel.elicit.gui.AbstractElicitLabel#mouseMoved(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseMoved(MouseEvent e) {
		// No resizing here
	}

	/**
	 * @see zalmevel.elicit.gui.AbstractElicitLabel#mouseDragged(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		if (!draggable) {
			return;
		}
		// Uses the same centring and bounds test as the base class, but skips the resize branch,
		// since mouseMoved never arms resizing here.
		int locX = (int) getLocation().getX() + e.getX() - getWidth() / 2;
		int locY = (int) getLocation().getY() + e.getY() - getHeight() / 2;
		if (locX > -1 && locX < layeredPane.getWidth() - getWidth() && locY > -1
				&& locY < layeredPane.getHeight() - getHeight()) {
			setLocation(locX, locY);
		}
		userDragged = true;
		layeredPane.repaint();
	}

	@Override
	protected void removeMe() {
		// All three removals belong together, so that neither the handle nor the arrow
		// registration stays on the pane.
		layeredPane.getParentView().removeWidget(this);
		layeredPane.remove(handle);
		layeredPane.removeArrow(this);
	}

	public Stroke getStroke() {
		return stroke;
	}

	public JComponent getHandle() {
		return handle;
	}

	/**
	 * @see zalmevel.elicit.gui.AbstractElicitLabel#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		super.mouseReleased(e);
		// The highest index is painted beneath the other components, so after each release the
		// arrow drops behind its siblings.
		layeredPane.setComponentZOrder(this, layeredPane.getComponentCount() - 1);
	}

}
