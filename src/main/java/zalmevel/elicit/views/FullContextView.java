package zalmevel.elicit.views;

import zalmevel.core.grid.Construct;
import zalmevel.core.grid.Element;
import zalmevel.core.grid.Grid;
import zalmevel.core.gui.tools.PanelFactory;
import zalmevel.elicit.ElicitConstants;
import zalmevel.elicit.ElicitMainFrame;
import zalmevel.elicit.gui.ConstructLabel;
import zalmevel.elicit.gui.ElementLabel;
import zalmevel.profiles.Profile;
import zalmevel.profiles.Profiles;
import zalmevel.tools.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Full-context interview: the elements are placed and arranged in groups on
 * the workbench; then a click on the workbench adds a construct, whose
 * emergent and opposite poles are typed into a pair of labels.
 */
public class FullContextView extends ElementInputView
{
	/** distance in pixels within which a construct is tied to an element */
	private static final int NEAR = 100;

	protected JPanel instructCons;
	protected JPanel instructElem;

	/*
	 * Set while ElementInputView's constructor runs the overridden methods,
	 * so these fields have no initializers.
	 */
	private boolean constructPhase;
	/** the constructs entered; their labels stand in pairs in constructLabels */
	private List<Construct> constructs;

	public FullContextView(ElicitMainFrame main, Grid grid, Profile profile)
	{
		super(main, grid, profile);
	}

	/**
	 * For a grid whose elements are already elicited: shows its elements and
	 * starts with the constructs.
	 */
	public FullContextView(ElicitMainFrame main, Grid grid)
	{
		this(main, grid, Profiles.instance().getStandardFullContextProfile());
		elicitConstructs(true);
	}

	/** Switches between the element phase and the construct phase. */
	public void elicitConstructs(boolean constructPhase)
	{
		this.constructPhase = constructPhase;
		elicitConstructsImpl();
	}

	protected boolean isConstructPhase()
	{
		return constructPhase;
	}

	protected void elicitConstructsImpl()
	{
		if (instructCons == null) {
			instructCons = PanelFactory.buildInstructionsPanel(
					profile.getScreenText(Profile.RealmType.fullcontext_constructs), 70, this, profile);
		}
		if (instructElem == null) {
			instructElem = PanelFactory.buildInstructionsPanel(
					profile.getScreenText(Profile.RealmType.fullcontext), 70, this, profile);
		}
		Component north = ((BorderLayout) helpPanel.getLayout()).getLayoutComponent("North");
		if (north != null) {
			helpPanel.remove(north);
		}
		helpPanel.add(isConstructPhase() ? instructCons : instructElem, "North");
		parent.setPhaseButtonStatus(true, true, isConstructPhase(), false, false);
		actionNext.putValue(Action.NAME, isConstructPhase() ? Messages.getString("FullContextView.2") : Messages.getString("ElementInputView.10"));
		validate();
	}

	/**
	 * Next puts the elements into the grid in the element phase, and the
	 * constructs with both poles in the construct phase.
	 */
	@Override
	protected void initActions()
	{
		super.initActions();
		final Action elementsNext = actionNext;
		actionNext = new AbstractAction((String) elementsNext.getValue(Action.NAME))
		{
			public void actionPerformed(ActionEvent e)
			{
				if (!isConstructPhase()) {
					elementsNext.actionPerformed(e);
					return;
				}
				for (ConstructLabel l : constructLabels) {
					l.hideTextField();
				}
				for (int i = 0; constructs != null && i < constructs.size(); i++) {
					Construct c = constructs.get(i);
					if (isFilled(i) && !inGrid(c)) {
						grid.addConstruct(c);
						profile.report(parent.getStartTime(), "Construct added: " + c); //$NON-NLS-1$
					}
				}
				parent.loadPanel(Profile.RealmType.rating);
			}
		};
		buttonNext.setAction(actionNext);
	}

	private boolean inGrid(Construct c)
	{
		for (Construct g : grid.getConstructs()) {
			if (g == c) {
				return true;
			}
		}
		return false;
	}

	/** whether both poles of the i-th construct are typed */
	private boolean isFilled(int i)
	{
		return constructLabels.get(2 * i).getValue().length() > 0
				&& constructLabels.get(2 * i + 1).getValue().length() > 0;
	}

	/** Shows the grid's elements when it has some, else the profile's. */
	@Override
	protected void initElements()
	{
		if (grid.getElementCount() > 0) {
			for (Element e : grid.getElements()) {
				add(e, new Point(0, 0));
			}
		} else {
			super.initElements();
		}
	}

	/** The elements can be dragged, to arrange them in groups. */
	@Override
	public void add(Element e, Point p)
	{
		super.add(e, p);
		elementLabels.get(elementLabels.size() - 1).setDraggable(true);
	}

	/**
	 * Adds a construct as a pair of labels at the point, tied to an element
	 * close by, and lets the user type its emergent pole.
	 */
	@Override
	public void add(Construct c, Point p)
	{
		if (constructs == null) {
			constructs = new ArrayList<Construct>();
		}
		ConstructLabel emergent = new ConstructLabel(layeredPane, true);
		ConstructLabel opposite = new ConstructLabel(layeredPane, false);
		emergent.setValues(c);
		opposite.setValues(c);
		emergent.setOppositeLabel(opposite);
		emergent.setOtherPole(opposite);
		opposite.setOtherPole(emergent);
		emergent.setLocation(p);
		opposite.setLocation(p.x + emergent.getWidth() + 1, p.y);
		ElementLabel near = nearestElement(p);
		if (near != null) {
			near.setConstructLabels(emergent, opposite);
			near.setConstructLocation(emergent, opposite);
		}
		CaretListener typed = new CaretListener()
		{
			public void caretUpdate(CaretEvent e)
			{
				updateNextButton();
			}
		};
		emergent.getTextField().addCaretListener(typed);
		opposite.getTextField().addCaretListener(typed);
		layeredPane.add(emergent);
		layeredPane.add(opposite);
		constructs.add(c);
		constructLabels.add(emergent);
		constructLabels.add(opposite);
		layeredPane.repaint();
		emergent.showAndFocusTextField();
		updateNextButton();
	}

	private ElementLabel nearestElement(Point p)
	{
		ElementLabel near = null;
		double min = NEAR;
		for (ElementLabel l : elementLabels) {
			double d = p.distance(l.getX() + l.getWidth() / 2, l.getY() + l.getHeight() / 2);
			if (!l.isHandle() && d < min) {
				min = d;
				near = l;
			}
		}
		return near;
	}

	/** In the construct phase a click on the free workbench adds a construct. */
	@Override
	public void mousePressed(MouseEvent e)
	{
		boolean drawing = isDrawingToolSelected();
		super.mousePressed(e);
		if (isConstructPhase() && !drawing && SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1) {
			add(new Construct(grid.getConstructCount() + (constructs == null ? 0 : constructs.size()), "", ""), e.getPoint());
		}
	}

	@Override
	public void removeContent(Construct c)
	{
		for (int i = 0; constructs != null && i < constructs.size(); i++) {
			if (constructs.get(i) == c) {
				constructs.remove(i);
				constructLabels.remove(2 * i + 1);
				constructLabels.remove(2 * i);
				break;
			}
		}
		updateNextButton();
	}

	@Override
	protected void updateNextButton()
	{
		if (!isConstructPhase()) {
			super.updateNextButton();
			return;
		}
		int filled = 0;
		for (int i = 0; constructs != null && i < constructs.size(); i++) {
			if (isFilled(i)) {
				filled++;
			}
		}
		actionNext.setEnabled(filled >= ElicitConstants.MIN_CONSTRUCT_COUNT);
	}

	/**
	 * Stacks the elements the user has not yet moved at the left; moved
	 * elements and handles keep their places.
	 */
	@Override
	protected void reorderElements()
	{
		int y = 25;
		for (ElementLabel l : elementLabels) {
			if (!l.isHandle() && !l.hasUserDragged()) {
				l.setLocation(25, y);
				y += l.getHeight() + 5;
			}
		}
	}

	@Override
	public boolean isElementListVisible()
	{
		return !isConstructPhase();
	}
}
