/*
 * Shows the grid's elements in a list whose row order matches the plot's element shown-flags
 * array, so clicking a row toggles that element's visibility and refreshes the plot and the list.
 * The All and None buttons set every flag together, while two icon buttons keep enlarging or
 * shrinking the element labels for as long as the mouse is held on them. The constructor must
 * store plot and toolbar before initUI, because the inherited setup registers this list with the
 * plot and adds its buttons to the toolbar.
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

public class ElementListSelector extends ListSelector {
	// ...fields
	private JButton buttonElementsBigger = Buttons.buildIconButton("iconE+");
	private JButton buttonElementsSmaller = Buttons.buildIconButton("iconE-");

	/*******************************************************************************************
	 * Listen to pressed mouse on ElementList: makes Elements bigger
	 */
	private class ElementsBigger extends MousePressedThread {
		@Override
		public void run() {
			// Each pass does one element scale-up step and sleeps 100 ms, so holding the button
			// for half a second gives about five steps; releasing it makes isCancelled true.
			while (!isCancelled()) {
				Toolkit.runInEventQueueWait(new Runnable() {
					@Override
					public void run() {
						plot.scaleupElements();
					}
				});
				// An interrupted pause ends the loop without another step.
				if (!pause()) {
					return;
				}
			}
		}
	}

	/*******************************************************************************************
	 * Listen to pressed mouse on ElementList: makes Elements smaller
	 */
	private class ElementsSmaller extends MousePressedThread {
		@Override
		public void run() {
			while (!isCancelled()) {
				Toolkit.runInEventQueueWait(new Runnable() {
					@Override
					public void run() {
						plot.downsizeElements();
					}
				});
				if (!pause()) {
					return;
				}
			}
		}
	}

	/**
	 * Sole constructor.
	 * 
	 * @param plot
	 * @param barSelElements
	 */
	public ElementListSelector(final PCA2DPlot plot, final JToolBar barSelElements) {
		// Row i of the list is element i, the index used by getElementsShown and by the element
		// cell renderer.
		super(plot.getGrid().getElements().toArray());
		this.plot = plot;
		this.toolBar = barSelElements;
		// Safe only after plot and toolBar are set, since the inherited initUI uses both.
		initUI();
	}

	/**
	 * Actions and labels
	 */
	@Override
	protected void initUI() {
		super.initUI(); // ...init All and None buttons
		
		// The resize buttons are added after the All and None buttons added by super.initUI.
		toolBar.add(buttonElementsSmaller);
		toolBar.add(buttonElementsBigger);
		buttonAll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Marks every element shown, then refresh redraws the plot and repaint re-renders
				// every row in black.
				for (int i = 0; i < plot.getElementsShown().length; i++) {
					plot.getElementsShown()[i] = true;
				}
				plot.refresh();
				repaint();
			}
		});
		buttonNone.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < plot.getElementsShown().length; i++) {
					plot.getElementsShown()[i] = false;
				}
				plot.refresh();
				repaint();
			}
		});
		// The listener starts the action on press and stops it on release.
		buttonElementsSmaller.addMouseListener(new ResizeListener(new ElementsSmaller()));
		buttonElementsBigger.addMouseListener(new ResizeListener(new ElementsBigger()));
		setCellRenderer(elementsCellRenderer); // ...set JList render

		// ...add listener to select/unselect on click
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// With no row selected the index is -1, so nothing changes.
				if (getSelectedIndex() < 0) {
					return;
				}
				// Inverts the flag, so a hidden element at row 0 becomes shown and its row turns
				// black.
				boolean prevState = plot.getElementsShown()[getSelectedIndex()];
				boolean newState = !prevState;
				plot.getElementsShown()[getSelectedIndex()] = newState; // ...change state
				plot.refresh();
				repaint();
			}
		});
	}

} // end class ElementListSelector
