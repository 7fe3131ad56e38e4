/*
 * Lays out element labels on a pane between a start label and an end label, reusing the shared
 * full-context view for its actions, phase buttons and help panel. It installs a SnakeLayeredPane
 * as the inherited layered pane and sends the pane's mouse events to the view's own handlers. A
 * double click adds a small handle label at that spot. elicitConstructsImpl swaps the instruction
 * panel and the phase button states, depending on whether the construct phase is active.
 */
package zalmevel.elicit.views;

import zalmevel.core.grid.Grid;
import zalmevel.core.gui.tools.PanelFactory;
import zalmevel.elicit.ElicitMainFrame;
import zalmevel.elicit.gui.ElementLabel;
import zalmevel.elicit.gui.SnakeLayeredPane;
import zalmevel.profiles.Profile;
import zalmevel.tools.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Comparator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JScrollPane;

public class RiverView extends FullContextView
{
	/**
	 * The layered pane managing all components during the element rating.
	 */
	private SnakeLayeredPane snakePane;
	
	/**
	 * Compares the two components by their horizontal position. Returns -1 if a is more to 
	 * the left than b, 1 if a is more to the right, 0 if they are in the same spot.
	 */
	public class ComponentHorizontalComparator implements Comparator<ElementLabel>
	{
		/**
		 * Start sorts before any other label and end after any other, whatever their positions;
		 * all other labels go by x, so a label at x=50 against one at x=120 gives -1.
		 */
		public int compare(ElementLabel a, ElementLabel b)
		{
			if(a==snakePane.start) return -1;
			if(a==snakePane.end) return 1;
			if(b==snakePane.start) return 1;
			if(b==snakePane.end) return -1;
			if(a.getX() < b.getX()) return -1;
			if(a.getX() > b.getX()) return 1;
			return 0;
		}
	}
	
	public RiverView(ElicitMainFrame main, Grid grid, Profile profile)
	{
		super(main, grid, profile);
		
		actionNext.putValue(Action.NAME, Messages.getString("RiverView.Next")); //$NON-NLS-1$
		
	     initUI();
	}

	private void initUI()
	{
		addComponentListener(new ComponentAdapter()
		{
			// Runs on the first resize only, once the real size is known: in an 800x600 view, end
			// goes to (770,300) and start to (10,300), and the listener then removes itself so
			// later resizes leave both where they are.
			public void componentResized(ComponentEvent e)
			{
				snakePane.end.setLocation(getWidth() - 30, getHeight() / 2);
				snakePane.start.setLocation(10, getHeight() / 2);
				removeComponentListener(this);
			}
		});

		// The same pane is stored both as the inherited layeredPane and as the typed snakePane, so
		// the start and end labels stay reachable.
		layeredPane = snakePane = new SnakeLayeredPane(this);
		layeredPane.addMouseListener(this);
		layeredPane.addMouseMotionListener(this);
		layeredPane.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Only clicks with a count above 1 add a handle; single clicks go only to the
				// view's own handlers registered above.
				if(e.getClickCount()>1)
					addHandle(e);
			}
		});

		JScrollPane scroll = new JScrollPane(layeredPane);
		scroll.setBorder(PanelFactory.INSTRUCTIONS_BORDER);
		
		add(scroll, BorderLayout.CENTER);
	}

	public List<ElementLabel> getElementLabels() {
		return elementLabels;
	}


	/**
	 * The handle is appended to elementLabels and reorderElements runs before the handle joins the
	 * pane. Z-order 0 puts it in front of the existing labels, and updateNextButton re-checks the
	 * Next action now that the list has grown.
	 */
	private void addHandle(MouseEvent e)
	{
		ElementLabel h = ElementLabel.buildHandle(layeredPane, 4, 4);
		h.setLocation(e.getPoint());
		elementLabels.add(h);
		
		reorderElements();
		layeredPane.add(h);
		layeredPane.setComponentZOrder(h, 0);
		layeredPane.repaint();
		updateNextButton();
	}

	@Override
	protected void elicitConstructsImpl()
	{
		// Both instruction panels are built on the first call only and reused on every later call.
		if (instructCons == null){
			instructCons = PanelFactory.buildInstructionsPanel(profile.getScreenText(Profile.RealmType.riverchart_constructs),
					70, this, profile);
		}
		
		if (instructElem == null){
			instructElem = PanelFactory.buildInstructionsPanel(profile.getScreenText(Profile.RealmType.riverchart),
					70, this, profile);
		}
		
		(this).remove(instructCons);
		(this).remove(instructElem);
		
		// Both panels are taken off this view above before one of them goes into helpPanel's north
		// slot, and whatever already sits in that slot is removed first.
		if (isConstructPhase())
		{
			parent.setPhaseButtonStatus(true, true, true, false, false);
			actionNext.putValue(Action.NAME, Messages.getString("FullContextView.2"));
			
			// The cast requires helpPanel to use a BorderLayout.
			BorderLayout layout = (BorderLayout) helpPanel.getLayout();
			if (layout.getLayoutComponent("North") != null) { //$NON-NLS-1$
				helpPanel.remove(layout.getLayoutComponent("North")); //$NON-NLS-1$
			}
			
			helpPanel.add(instructCons, "North");
		}
		else
		{
			// Outside the construct phase, the third phase button is disabled and Next gets the
			// river label back.
			parent.setPhaseButtonStatus(true, true, false, false, false);
			actionNext.putValue(Action.NAME, Messages.getString("RiverView.Next")); //$NON-NLS-1$
			
			BorderLayout layout = (BorderLayout) helpPanel.getLayout();
			if (layout.getLayoutComponent("North") != null) { //$NON-NLS-1$
				helpPanel.remove(layout.getLayoutComponent("North")); //$NON-NLS-1$
			}
			
			helpPanel.add(instructElem, "North");
		}
		
		// validate lays out the panel again after the instruction swap.
		validate();
	}
}
