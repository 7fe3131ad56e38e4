/*
 * A label that sits on a PCA2DPlot, which the user can drag, resize from its bottom-right corner
 * and remove through a right-click menu. mouseMoved picks the mode: resize when the pointer is
 * within 5 pixels of the bottom-right corner, otherwise move. mouseDragged then acts on that mode
 * and repaints the plot. Subclasses supply removeMyself, loadPlotSettings and paintLine. update
 * hands new settings to loadPlotSettings unless immutablePlotSettings is set.
 */
package zalmevel.eval.pca.gui;

import zalmevel.core.gui.tools.Colors;
import zalmevel.eval.pca.settings.PlotSettings;
import zalmevel.tools.i18n.Messages;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.border.Border;

public abstract class PlotLabel extends JLabel implements MouseListener, MouseMotionListener {

	/**
	 * The empty 2-pixel border has the same insets as the 2-pixel red hover border, so the text
	 * does not shift when the hover border comes or goes.
	 */
	protected static final Border DEFAULT_BORDER = BorderFactory.createEmptyBorder(2, 2, 2, 2);
	protected static final Border HOVER_BORDER = BorderFactory.createLineBorder(Color.RED, 2);

	/**
	 * getCursor returns this field, falling back to the default cursor while it is null.
	 */
	protected Cursor myCursor;
	protected PCA2DPlot plot;
	protected PlotSettings plotSettings;
	/**
	 * When true, update keeps the current plotSettings and ignores the ones passed in.
	 */
	protected boolean immutablePlotSettings;
	protected boolean userDragged;
	/**
	 * Set only by mouseMoved, so the mode is fixed before a drag starts and stays the same for the
	 * whole drag.
	 */
	protected boolean userResizing;
	protected int x;
	protected int y;
	protected JPopupMenu popupMenu;


	public PlotLabel(PCA2DPlot plot, PlotSettings plotSettings, int x, int y){
		this.plot = plot;
		this.plotSettings = plotSettings;
		this.x = x;
		this.y = y;
		// The popup must exist before the listeners are added, because mouseReleased shows it.
		initPopupMenu();
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/*
	 * Get the good foreground color 
	 * @see javax.swing.JComponent#getForeground()
	 */
	public Color getForeground() {
		// The text color is always computed from the background; setForeground below refuses
		// direct changes.
		return Colors.getVisibleForegroundColor(getBackground());
	}

	private void initPopupMenu() {

		// ADD THE PLOT POPUPMENU
		popupMenu = new JPopupMenu("Tools");

		JMenuItem remove = new JMenuItem(Messages.getString("HideRemove"));
		remove.addActionListener(new ActionListener() {


			public void actionPerformed(ActionEvent e) {
				removeMyself();
				popupMenu.setVisible(false);
			}
		});

		JMenuItem cancel = new JMenuItem(Messages.getString("Cancel"));
		cancel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				popupMenu.setVisible(false);
			}
		});

		popupMenu.add(remove);
		popupMenu.addSeparator();
		popupMenu.add(cancel);

	}

	protected abstract void removeMyself();

	public Cursor getCursor() {
		return myCursor != null ? myCursor : Cursor.getDefaultCursor();
	}

	protected abstract void loadPlotSettings();

	public void mouseDragged(MouseEvent e) {
		if (userResizing) {
			myCursor = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
			// The event point is relative to the label, so the pointer becomes the new
			// bottom-right corner. Width is at least 24 and height at least the preferred height;
			// pointer (10,5) with preferred height 18 gives 24x18.
			setSize(Math.max(24, e.getPoint().x), Math.max(getPreferredSize().height, e.getPoint().y));
			plot.repaint();
		} else {
			// Centers the label on the pointer: with left edge 100, width 40 and pointer x 30, the
			// new left is 100+30-20=110.
			int locX = (int) getLocation().getX() + e.getX() - getWidth() / 2;
			int locY = (int) getLocation().getY() + e.getY() - getHeight() / 2;
			// The move only happens while the new top-left stays inside the plot, 50 pixels short
			// of its preferred right and bottom edges. userDragged is set even when the move is
			// refused.
			if (locX > 0 && locX < plot.getPreferredSize().width - 50 &&
					locY > 0 && locY < plot.getPreferredSize().height - 50)
				setLocation(locX, locY);
			userDragged = true;
			plot.repaint();
		}
	}

	public void mouseEntered(MouseEvent e) {
		myCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
		setBorder(HOVER_BORDER);
		// Raises the hovered label above overlapping siblings.
		if (plot != null)
			plot.moveToFront(this);
	}

	public void mouseExited(MouseEvent e) {
		setBorder(DEFAULT_BORDER);
	}

	public void mouseMoved(MouseEvent e) {
		Point pt = e.getPoint();
		if (pt.x > getWidth() - 5 && pt.y > getHeight() - 5) {
			myCursor = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
			userResizing = true;
		} else {
			myCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
			userResizing = false;
		}
	}

	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger())
			popupMenu.show(e.getComponent(), e.getX(), e.getY());
	}

	public void mouseReleased(MouseEvent e) {
		// The popup opens on press or release, whichever isPopupTrigger reports as the platform's menu gesture.
		if (e.isPopupTrigger())
			popupMenu.show(e.getComponent(), e.getX(), e.getY());
	}

	public void mouseClicked(MouseEvent e) {}
	
	public abstract void paintLine(Graphics g);

	protected void update(PlotSettings newSettings, boolean visible) {
		if (!immutablePlotSettings)
			this.plotSettings = newSettings;
		// Visibility is applied before loadPlotSettings so subclasses load with the new visibility
		// already set.
		setVisible(visible);
		loadPlotSettings();
	}


	public boolean hasUserDragged() {
		return userDragged;
	}

	public void setUserDragged(boolean userDragged) {
		this.userDragged = userDragged;
	}
	
	public void setForeground(Color fg) {
		
		// Throws on every call, so any attempt to set the color fails at once instead of being
		// silently overridden by getForeground.
		throw new IllegalAccessError("setForeground");
	}

}
