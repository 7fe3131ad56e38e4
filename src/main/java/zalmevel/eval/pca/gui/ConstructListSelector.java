/*
 * Shows the grid's constructs in a list whose row order matches the plot's construct shown-flags
 * array, so a click on a row flips that construct's flag and refreshes both plot and list. Toolbar
 * buttons set every flag on or off, and two icon buttons repeat a construct scale-up or scale-down
 * step while the mouse is held on them. The plot and toolbar must be stored before initUI runs,
 * because the inherited part registers the list with the plot and fills the toolbar.
 */
package zalmevel.eval.pca.gui;

import zalmevel.core.gui.tools.Buttons;
import zalmevel.tools.Toolkit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JToolBar;

public class ConstructListSelector extends ListSelector {
	// ...fields
	/** Listen to pressed mouse on ConstructList: makes Constructs bigger */
	private class ConstructsBigger extends MousePressedThread {
		@Override
		public void run() {
			// isCancelled turns true once the button is released, so each pass does one scale-up
			// step and then waits 100 ms; holding for one second gives roughly ten steps.
			while (!isCancelled()) {
				Toolkit.runInEventQueueWait(new Runnable() {
					@Override
					public void run() {
						plot.scaleupConstructs();
					}
				});
				// pause returns false when the thread is interrupted, which ends the repetition at
				// once.
				if (!pause()) {
					return;
				}
			}
		}
	}

	/** Listen to pressed mouse on ConstructList: makes Constructs smaller */
	private class ConstructsSmaller extends MousePressedThread {
		@Override
		public void run() {
			while (!isCancelled()) {
				Toolkit.runInEventQueueWait(new Runnable() {
					@Override
					public void run() {
						plot.downsizeConstructs();
					}
				});
				if (!pause()) {
					return;
				}
			}
		}
	}

	private JButton buttonConstructsBigger = Buttons.buildIconButton("iconC+");
	private JButton buttonConstructsSmaller = Buttons.buildIconButton("iconC-");

	/**
	 * Sole constructor.
	 * 
	 * @param plot
	 * @param barSelConstructs
	 */
	public ConstructListSelector(final PCA2DPlot plot, final JToolBar barSelConstructs) {
		// Row i of the list is construct i, the index that getConstructsShown and the cell
		// renderer both rely on.
		super(plot.getGrid().getConstructs().toArray());

		// Both fields must be set before initUI, since the inherited initUI calls
		// plot.addListSelector and adds buttons to toolBar.
		this.plot = plot;
		this.toolBar = barSelConstructs;
		initUI();
		
	}

	/**
	 * Actions and labels
	 */
	@Override
	protected void initUI() {
		super.initUI(); // ...init All and None buttons
		toolBar.add(buttonConstructsSmaller);
		toolBar.add(buttonConstructsBigger);
		buttonAll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// After every flag changes, refresh redraws the plot and repaint re-renders the
				// rows in black or grey.
				for (int i = 0; i < plot.getConstructsShown().length; i++) {
					plot.getConstructsShown()[i] = true;
				}
				plot.refresh();
				repaint();
			}
		});
		buttonNone.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < plot.getConstructsShown().length; i++) {
					plot.getConstructsShown()[i] = false;
				}
				plot.refresh();
				repaint();
			}
		});
		// Press starts the repeating action and release stops it.
		buttonConstructsSmaller.addMouseListener(new ResizeListener(new ConstructsSmaller()));
		buttonConstructsBigger.addMouseListener(new ResizeListener(new ConstructsBigger()));
		setCellRenderer(constructsCellRenderer); // ...set JList render

		// ...add listener to select/unselect on click
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The index is -1 when no row is selected, so the click is ignored.
				if (getSelectedIndex() < 0) {
					return;
				}
				// Inverts the flag; a shown construct at row 2 becomes hidden and is drawn grey.
				boolean prevState = plot.getConstructsShown()[getSelectedIndex()];
				boolean newState = !prevState;
				plot.getConstructsShown()[getSelectedIndex()] = newState; // ...change state
				plot.refresh();
				repaint();
			}
		});
	}

} // end class ConstructListSelector
