package zalmevel.eval.pca.gui;

import zalmevel.core.grid.Element;
import zalmevel.core.gui.tools.Buttons;
import zalmevel.tools.i18n.Messages;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;

public abstract class ListSelector extends JList {

	/**
	 * Background action repeated while the mouse button is held down
	 */
	protected class MousePressedThread implements Runnable {
		private boolean cancelled;
		protected volatile Thread mousePressedThread = null;

		public boolean isCancelled() {
			// a thread that was stopped and replaced by a new press is cancelled too
			return cancelled || Thread.currentThread() != mousePressedThread;
		}

		@Override
		public void run() {
		}

		/**
		 * Waits between two steps, so a held button works a step at a time
		 * 
		 * @return false if the thread was interrupted
		 */
		protected boolean pause() {
			try {
				Thread.sleep(100);
				return true;
			} catch (InterruptedException e) {
				return false;
			}
		}

		public void setCancelled(final boolean cancelled) {
			this.cancelled = cancelled;
		}

		public synchronized void start() {
			setCancelled(false);
			if (mousePressedThread == null) {
				mousePressedThread = new Thread(this);
				mousePressedThread.start();
			}
		}

		public synchronized void stop() {
			if (mousePressedThread != null) {
				mousePressedThread = null;
				setCancelled(true);
			}
		}

	} // end class MousePressedThread

	/**
	 * Starts the action on mouse press and stops it on release
	 */
	protected class ResizeListener extends MouseAdapter {

		private MousePressedThread action;

		public ResizeListener(MousePressedThread action) {
			this.action = action;
		}

		@Override
		public void mousePressed(MouseEvent e) {
			action.start();
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			action.stop();
		}

	} // end class ResizeListener

	protected JButton buttonAll = Buttons.buildIconButton("iconSmartSelect");
	protected JButton buttonNone = Buttons.buildIconButton("iconSelectNone");

	protected ListCellRenderer constructsCellRenderer = new DefaultListCellRenderer() {
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			setForeground(Color.BLACK);
			setBackground(Color.WHITE);
			setText(value.toString());
			setToolTipText(value.toString());
			if (plot.getConstructsShown()[index]) {
				setForeground(Color.BLACK);
			} else {
				setForeground(Color.LIGHT_GRAY);
			}
			return this;
		}
	};

	protected ListCellRenderer elementsCellRenderer = new DefaultListCellRenderer() {
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			setForeground(Color.BLACK);
			setBackground(Color.WHITE);
			setText((value instanceof Element) ? ((Element) value).getValue() : value.toString());
			setToolTipText(value.toString());
			if (plot.getElementsShown()[index]) {
				setForeground(Color.BLACK);
			} else {
				setForeground(Color.LIGHT_GRAY);
			}
			return this;
		}
	};

	// ...fields
	protected PCA2DPlot plot;
	protected JToolBar toolBar;

	/**
	 * Empty constructor
	 */
	public ListSelector() {
		super();
	}

	/**
	 * First constructor param - array of input to render
	 * 
	 * @param objects
	 */
	public ListSelector(Object[] objects) {
		super(objects);
	}

	/**
	 * Actions and labels
	 */
	protected void initUI() {
		plot.addListSelector(this);
		buttonAll.setToolTipText(Messages.getString("SelectAll"));
		toolBar.add(buttonAll);
		toolBar.add(buttonNone);

		// ...define mouse events (hand cursor while hovering)
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(final MouseEvent e) {
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}

			@Override
			public void mouseExited(final MouseEvent e) {
				setCursor(Cursor.getDefaultCursor());
			}
		});
		
	}

} // end class ListSelector
