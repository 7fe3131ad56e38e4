/*
 * Elicits constructs one triad at a time: three elements are shown, two chosen through select move
 * into the left pole area, and the last one is moved automatically into the right contrast area.
 * Three TriadLock slots hold the chosen labels; autoSetThird fills the last slot and reveals the
 * emergent and opposite text fields. Next turns the two texts into a Construct on the grid, then
 * fetches another triad or moves to rating. Areas, locks and the first triad are set up only on
 * the first resize, because every position depends on the pane's size.
 */
package zalmevel.elicit.views;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;

import zalmevel.core.grid.Construct;
import zalmevel.core.grid.Element;
import zalmevel.core.grid.Grid;
import zalmevel.core.gui.tools.Colors;
import zalmevel.core.gui.tools.Icons;
import zalmevel.core.gui.tools.PanelFactory;
import zalmevel.core.preferences.UserPreferences;
import zalmevel.editor.EditorView;
import zalmevel.elicit.ElicitConstants;
import zalmevel.elicit.ElicitMainFrame;
import zalmevel.elicit.gui.AbstractElicitLabel;
import zalmevel.elicit.gui.ConstructLabel;
import zalmevel.elicit.gui.ElementLabel;
import zalmevel.elicit.gui.LayeredPane;
import zalmevel.elicit.triads.Triad;
import zalmevel.elicit.triads.TriadLock;
import zalmevel.elicit.triads.Triads;
import zalmevel.profiles.Profile;
import zalmevel.tools.Toolkit;
import zalmevel.tools.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class TriadInputView extends JPanel implements IElicitView
{
	/**
	 * Holds the areas, element labels, construct fields and question labels; the positions below
	 * are in its coordinates.
	 */
	private LayeredPane layeredPane = new LayeredPane(this);

	private AbstractAction actionNext;
	private AbstractAction actionPrevious;
	private AbstractAction actionConstructsTyped;
	private AbstractAction actionGotoRating;

	/**
	 * The ID for the next Construct.
	 */
	private int consId;

	private Grid grid;

	/*
	 * The Labels denoting the emergent and the opposite Construct.
	 */
	private ConstructLabel consEmergent = new ConstructLabel(layeredPane, true);
	private ConstructLabel consOpposite = new ConstructLabel(layeredPane, false);
	private JLabel labelEmergent = new JLabel();
	private JLabel labelOpposite = new JLabel();

	/*
	 * The Locks denoting the Element groups.
	 */
	private TriadLock[] locks = new TriadLock[3];

	private ElicitMainFrame parent;

	private Profile profile;

	/**
	 * Shaded area on the right where the contrasting element and the opposite construct field are
	 * placed; it is sized in initTriadComponents.
	 */
	private JComponent triadRight = new JLabel();

	/*
	 * The Labels displaying the Elements in the current Triad.
	 */
	private ElementLabel[] triadLabels = { null, 
			new ElementLabel(layeredPane, this), 
			new ElementLabel(layeredPane, this),
			new ElementLabel(layeredPane, this) };

	private Triads triads;

	/**
	 * Shaded area on the left where the two chosen elements and the emergent construct field are
	 * placed.
	 */
	private JComponent triadLeft = new JLabel();

	/*
	 * The current Triad.
	 */
	private Triad currentTriad;

	private JButton buttonNext;
	private AbstractAction actionJumpTriad;

	/**
	 * Set when the view hands over to rating; updateView then replaces the triad pane with an
	 * editor.
	 */
	private boolean finished = false;;

	/**
	 * Creates a new TriadInputView for the given Grid and Profile.
	 */
	public TriadInputView(ElicitMainFrame main, Grid grid, Profile profile)
	{
		this.parent = main;
		this.profile = profile;
		this.grid = grid;

		// The triad sequence built here is consumed with next() in nextTriad.
		this.triads = Triads.make(grid, profile);

		parent.setPhaseButtonStatus(true, true, true, false, false);

		initUI();
	}


	/**
	 * This view takes no dropped constructs or elements, so these interface hooks are empty.
	 */
	@Override
	public void add(Construct c, Point point)
	{
	}

	@Override
	public void add(Element e, Point point)
	{
	}


	public boolean allLocksOccupied()
	{
		// Also true before the first resize, when every lock slot is still null and getFreeLock
		// finds nothing.
		return getFreeLock() == null;
	}

	/**
	 * If there are exactly 1 TriadLocks empty this method tries to enter the only
	 * remaining empty Element into it.
	 */
	public void autoSetThird()
	{
		// Acts only when exactly one lock is free: after the first pick two are free and nothing
		// happens; after the second pick, the leftover element is moved into the last lock and the
		// construct input appears.
		int free = 0;
		for (TriadLock l : locks) {
			if (l != null) {
				if (l.isFree()) {
					free++;
				}
			}
		}

		if (free != 1)
			return;

		TriadLock lock = getFreeLock();
		ElementLabel freelabel = null;
		// Index 0 of triadLabels is unused, so the scan starts at 1; the label held by no lock is
		// the leftover one.
		for (int i = 1; i < triadLabels.length; i++) {
			ElementLabel label = triadLabels[i];
			if (getLock(label) == null) {
				freelabel = label;
			}
		}

		// On success Previous is enabled, which also marks that the construct fields are showing;
		// failing to fill the last slot throws.
		if (lock != null && freelabel != null && lock.enter(freelabel)) {
			actionPrevious.setEnabled(true);
			showQuestionsAndInput();
		} else {
			throw new IllegalStateException("Setting third Element failed! lock= " + lock + " freelabel=" + freelabel);
		}
	}

	private Component buildButtons()
	{
		// The rating and jump buttons go into the bar's left group, Previous and Next serve as
		// back and next, and no finish button is passed.
		JPanel buttons = ButtonBarFactory.buildWizardBar(
				new JButton[]{ new JButton(actionGotoRating), new JButton(actionJumpTriad) },
				new JButton(actionPrevious),
				getNextButton(),
				null);

		buttons.setBorder(Borders.DIALOG_BORDER);

		return buttons;
	}

	private Component buildInstructions()
	{
		return PanelFactory.buildInstructionsPanel(profile.getScreenText(Profile.RealmType.constructs), 70, this,
				profile);
	}

	/**
	 * Releases all locks.
	 */
	private void freeAllLocks()
	{

		// Each occupied lock releases its own label, and through doExit the label goes back to its
		// old place and border.
		for (int i = 0; i < locks.length; i++) {
			TriadLock l = locks[i];
			if (l != null && l.getLock() != null) {
				l.exit(l.getLock());
			}
		}
	}

	/**
	 * @return the first free TriadLock or null if all TriadLocks are occupied
	 */
	public TriadLock getFreeLock()
	{
		// Locks are handed out in array order: the first pick gets locks[0], the second locks[1],
		// and the auto-filled one locks[2]; null slots before initLocks are skipped.
		for (int i = 0; i < locks.length; i++) {
			TriadLock l = locks[i];
			if (l != null && l.isFree()) {
				return l;
			}

		}
		return null;
	}


	public Grid getGrid()
	{
		return grid;
	}

	/**
	 * Returns the TriadLock which locks the given ElementLabel.
	 *
	 * @param label an ElementLabel
	 * @return the TriadLock holding the label or null if the ElementLabel isn't
	 * locked.
	 */
	public TriadLock getLock(ElementLabel label)
	{
		for (int i = 0; i < locks.length; i++) {
			TriadLock l = locks[i];
			if (l != null && l.getLock() == label) {
				return l;
			}
		}
		return null;
	}

	@Override
	public JPanel getPanel()
	{
		return this;
	}

	@Override
	public Profile getProfile()
	{
		return profile;
	}
	

	private Point getTriadLocation(int pos)
	{
		// Labels sit midway between the pane's top and triadLeft's top, 150 px apart, with
		// position 3 in the middle. With triadLeft at (125,125) and the pane at y=0, positions 1,
		// 2 and 3 land at x=125, 425 and 275, all at y=62.
		int left = triadLeft.getX();
		int top = ((triadLeft.getY() + layeredPane.getY()) / 2);
		int one = left;
		int three = left + 150;
		int two = left + 300;

		switch (pos) {
			case 1:
				return new Point(one, top);

			case 2:
				return new Point(two, top);

			case 3:
				return new Point(three, top);

			default:
				// Any other position falls back to a vertical stack at the left edge, one element
				// height per step.
				return new Point(left, pos * ElementLabel.ELEMENT_HEIGHT);
		}
	}

	private void initActions()
	{
		addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				// Previous is enabled only while the construct fields are showing, so a press on
				// the panel then hides both text fields.
				if (actionPrevious.isEnabled()) {
					consEmergent.hideTextField();
					consOpposite.hideTextField();
				}
			}
		});

		actionGotoRating = new AbstractAction(Messages.getString("TriadInputView.0")) { //$NON-NLS-1$
			@Override
			public void actionPerformed(ActionEvent e) {
				// Marking the view finished makes the next updateView swap in the editor.
				setFinished(true);
				parent.loadPanel(Profile.RealmType.rating);
			}
		};
		actionGotoRating.setEnabled(false);

		actionJumpTriad = new AbstractAction(Messages.getString("TriadInputView.1")) { //$NON-NLS-1$
			@Override
			public void actionPerformed(ActionEvent e) {
				nextTriad();
			}
		};
		// Skipping a triad is offered only when triads come in random order.
		actionJumpTriad.setEnabled(profile.getTriadType() == Profile.TriadType.RANDOM);

		actionPrevious = new AbstractAction(Messages.getString("TriadInputView.2")) { //$NON-NLS-1$
			@Override
			public void actionPerformed(ActionEvent e) {
				// Back releases every lock and hides the input, but the same triad stays on
				// screen.
				freeAllLocks();
				resetTriad();
			}
		};
		actionPrevious.setEnabled(false);

		actionNext = new AbstractAction(Messages.getString("TriadInputView.3")) { //$NON-NLS-1$
			@Override
			public void actionPerformed(ActionEvent e) {
				// consId starts at 0 and increases once per added construct, so the first
				// construct gets 0 and the next gets 1.
				Construct c = new Construct(consId++, consEmergent.getValue(), consOpposite.getValue());
				grid.addConstruct(c);
				profile.report(parent.getStartTime(), "Construct added: " + c); //$NON-NLS-1$

				// When constructs are elicited before rating, the view keeps asking and enables
				// the shortcut to rating; otherwise the first construct leads straight to rating.
				if (profile.isElicitConstructsBeforeRating()) {
					if (grid.getConstructCount() > 0) {
						actionGotoRating.setEnabled(true);
					}
					nextTriad();
				} else {
					parent.loadPanel(Profile.RealmType.rating);
				}
			}
		};
		actionNext.setEnabled(false);

		// Enter in either field applies the same rule as the caret listener: Next is enabled only
		// while both poles hold text, so "warm" with an empty opposite keeps it disabled.
		actionConstructsTyped = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionNext.setEnabled(consEmergent.getValue().length() > 0
				&& consOpposite.getValue().length() > 0);
			}
		};

		// Runs on every edit or cursor move, so Next follows typing without waiting for Enter.
		CaretListener caretListener = new CaretListener() {
			@Override
			public void caretUpdate(CaretEvent e) {
				actionNext.setEnabled(consEmergent.getValue().length() > 0
						&& consOpposite.getValue().length() > 0);
			}
		};

		consEmergent.getTextField().addCaretListener(caretListener);
		consEmergent.getTextField().addActionListener(actionConstructsTyped);
		consOpposite.getTextField().addCaretListener(caretListener);
		consOpposite.getTextField().addActionListener(actionConstructsTyped);

		// Built here because buildButtons, which runs after initActions in initUI, places this
		// button.
		buttonNext = new JButton(actionNext);
	}

	/**
	 * Initialize the locks.
	 */
	private void initLocks()
	{

		// Lock 0 centres its label near the top of the left area and saves the old location and
		// border for doExit. The added 3 px top line in the pole colour marks the pole side, and
		// z-order 0 brings the label in front.
		locks[0] = new TriadLock(this) {
			private Border oldBorder;

			@Override
			protected void doEnter()
			{
				oldlocation = lock.getLocation();
				oldBorder = lock.getBorder();

				lock.setLocation(triadLeft.getX() + triadLeft.getWidth()/2 - lock.getWidth()/2, triadLeft.getY() + 20);
				lock.setBorder(BorderFactory.createCompoundBorder(oldBorder,
						BorderFactory.createMatteBorder(3, 0, 0, 0, ElicitConstants.CONSTRUCT_POLE)));

				layeredPane.setComponentZOrder(lock, 0);
			}

			@Override
			protected void doExit()
			{
				// Putting back the saved location and border and resetting the background returns
				// the label to its unlocked look.
				lock.setLocation(oldlocation);
				lock.setBorder(oldBorder);
				lock.setBackground(Colors.ELEMENT_BACKGROUND);
			}
		};

		locks[1] = new TriadLock(this) {
			private Border oldBorder;

			@Override
			protected void doEnter()
			{
				oldlocation = lock.getLocation();
				oldBorder = lock.getBorder();

				lock.setLocation(triadLeft.getX() + triadLeft.getWidth()/2 - lock.getWidth() - 5, triadLeft.getY() + 20);
				// getFreeLock only offers locks[1] while locks[0] is taken, so its label exists
				// here; the two labels are placed 5 px either side of the left area's centre.
				locks[0].getLock().setLocation(triadLeft.getX() + triadLeft.getWidth()/2 + 5, triadLeft.getY() + 20);
				lock.setBorder(BorderFactory.createCompoundBorder(oldBorder,
						BorderFactory.createMatteBorder(3, 0, 0, 0, ElicitConstants.CONSTRUCT_POLE)));

				layeredPane.setComponentZOrder(lock, 0);
			}

			@Override
			protected void doExit()
			{
				lock.setLocation(oldlocation);
				lock.setBorder(oldBorder);
				lock.setBackground(Colors.ELEMENT_BACKGROUND);
			}
		};

		locks[2] = new TriadLock(this) {
			private Border oldBorder;

			@Override
			protected void doEnter()
			{
				oldlocation = lock.getLocation();
				oldBorder = lock.getBorder();

				// The contrast element gets a 3 px bottom line in the contrast colour instead of
				// the top pole line.
				lock.setLocation(triadRight.getX() + triadRight.getWidth()/2 - lock.getWidth()/2, triadRight.getY() + 20);
				lock.setBorder(BorderFactory.createCompoundBorder(oldBorder,
						BorderFactory.createMatteBorder(0, 0, 3, 0, ElicitConstants.CONSTRUCT_CONTRAST)));

				layeredPane.setComponentZOrder(lock, 0);
			}

			@Override
			protected void doExit()
			{
				lock.setLocation(oldlocation);
				lock.setBorder(oldBorder);
				lock.setBackground(Colors.ELEMENT_BACKGROUND);
			}
		};
	}

	/**
	 * Initialize and show the questions and Elements based on the given triad.
	 */
	private void initTriad(Triad t)
	{

		// Label slots 1 to 3 match triad positions 1 to 3; the labels are not draggable, so they
		// move only through the locks.
		triadLabels[1].setValues(t.get(1));
		triadLabels[1].setDraggable(false);
		triadLabels[1].setLocation(getTriadLocation(1));
		triadLabels[1].setVisible(true);

		triadLabels[2].setValues(t.get(2));
		triadLabels[2].setDraggable(false);
		triadLabels[2].setLocation(getTriadLocation(2));
		triadLabels[2].setVisible(true);

		triadLabels[3].setValues(t.get(3));
		triadLabels[3].setDraggable(false);
		triadLabels[3].setLocation(getTriadLocation(3));
		triadLabels[3].setVisible(true);

		// Both construct fields get an empty construct and stay hidden until the third element is
		// placed.
		Construct c = new Construct(0, "", "");
		consEmergent.setValues(c);
		consEmergent.setVisible(false);
		consOpposite.setValues(c);
		consOpposite.setVisible(false);
	}

	/**
	 * Initialize the triad components.
	 */
	private void initTriadComponents()
	{
		// Sizes derive from the pane at its first resize: for 800x600, width=750, height=250 and
		// left=125, so each area is 300x187 px, the left one at (125,125) and the right one at
		// (500,125).
		int top = 125;
		int width = layeredPane.getWidth()-50;
		int height = layeredPane.getHeight() / 3 + 50;
		int left = (layeredPane.getWidth() - width) + 75;


		// left side mark
		triadLeft.setBorder(BorderFactory.createEtchedBorder());
		triadLeft.setOpaque(true);
		triadLeft.setBackground(ElicitConstants.TRIAD_AREA);
		triadLeft.setSize(width*2/5, height*3/4);
		triadLeft.setVisible(true);
		triadLeft.setLocation(left, top);

		// label above emergent construct field
		labelEmergent.setFont(new Font("SansSerif", Font.BOLD, UserPreferences.instance().getFontSize())); //$NON-NLS-1$
		labelEmergent.setIcon(Icons.get("input")); //$NON-NLS-1$
		labelEmergent.setHorizontalTextPosition(SwingConstants.LEFT);
		labelEmergent.setText(profile.getEmergentQuestion());
		// The question label is never wider than 20 px less than the computed width.
		labelEmergent.setSize(Math.min(width-20, labelEmergent.getPreferredSize().width),
				labelEmergent.getPreferredSize().height);
		labelEmergent.setVisible(false);

		// emergent construct field
		consEmergent.setLocation(
				triadLeft.getX()+ triadLeft.getWidth()/2 - ElementLabel.ELEMENT_WIDTH/2,
				triadLeft.getY() + triadLeft.getHeight() - ElementLabel.ELEMENT_HEIGHT - 20);

		// label position over emergent construct field
		labelEmergent.setLocation(
				triadLeft.getX() + triadLeft.getWidth()/2 - labelEmergent.getWidth()/2,
				consEmergent.getY() - 10 - labelEmergent.getHeight());

		// associate the two construct fields (getting left field will automatically give right one)
		consEmergent.setOppositeLabel(consOpposite);

		// add all this to the layered pane
		layeredPane.add(labelEmergent, 0);
		// Index 0 puts the question label at the front of the stacking order and -1 appends the
		// area at its end.
		layeredPane.add(triadLeft, -1);

		// ------------------------------ now right side (opposite) ------------------------------ 

		// right side mark
		triadRight.setBorder(BorderFactory.createEtchedBorder());
		triadRight.setOpaque(true);
		triadRight.setBackground(ElicitConstants.TRIAD_AREA);
		triadRight.setSize(width*2/5, height*3/4);
		triadRight.setVisible(true);
		triadRight.setLocation(left + width/2, top);

		// label above opposite construct field
		labelOpposite.setFont(labelEmergent.getFont());
		labelOpposite.setIcon(Icons.get("input")); //$NON-NLS-1$
		labelOpposite.setHorizontalTextPosition(SwingConstants.LEFT);
		labelOpposite.setText(profile.getOppositeQuestion());

		// label size for the opposite construct field
		labelOpposite.setSize(Math.min(width-20, labelOpposite.getPreferredSize().width),
				labelOpposite.getPreferredSize().height);

		// opposite construct field
		consOpposite.setLocation(
				triadRight.getX()+ triadRight.getWidth()/2 - ElementLabel.ELEMENT_WIDTH/2,
				triadRight.getY() + triadRight.getHeight() - ElementLabel.ELEMENT_HEIGHT - 20);

		// label position over opposite construct field
		labelOpposite.setLocation(
				triadRight.getX() + triadRight.getWidth()/2 - labelOpposite.getWidth()/2,
				consOpposite.getY() - 10 - labelOpposite.getHeight());

		labelOpposite.setVisible(false);

		// add all this to the layered pane
		layeredPane.add(labelOpposite, 0);
		layeredPane.add(triadRight, -1);

		// ------------------------------ finally, elements and construct labels ------------------------------ 

		// now add the three elements labels to the layered pane ...
		layeredPane.add(triadLabels[1]);
		layeredPane.add(triadLabels[2]);
		layeredPane.add(triadLabels[3]);

		// add the construct labels to the layered pane
		layeredPane.add(consEmergent);
		layeredPane.add(consOpposite);
	}

	private void initUI()
	{
		setLayout(new BorderLayout());
		initActions();


		JScrollPane scroll = new JScrollPane(layeredPane);
		scroll.setBorder(PanelFactory.INSTRUCTIONS_BORDER);

		JPanel helpPanel = new JPanel(new BorderLayout());
		helpPanel.add(buildInstructions(), BorderLayout.NORTH);
		helpPanel.add(buildButtons(), BorderLayout.SOUTH); 

		add(helpPanel, BorderLayout.NORTH);
		add(scroll, BorderLayout.CENTER);

		// lay out the triad only once the view has its real size
		addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent e)
			{
				// Areas must exist before the locks, whose doEnter uses their positions, and both
				// before nextTriad shows the first triad; wasResized then lets updateView advance
				// triads.
				wasResized = true;
				initTriadComponents();
				initLocks();
				nextTriad();
				removeComponentListener(this);
			}
		});

	}

	private boolean wasResized = false;

	@Override
	public boolean isElementListVisible()
	{
		return false;
	}

	/**
	 * Show the next triad.
	 */
	private void nextTriad()
	{
		// use preselected constructs, if required

		if (profile.getConstructSelection() == Profile.ConstructSelectionType.PRESELECT) {
			// Preselected constructs are copied into the grid at once, and no triad is ever shown.
			List<Construct> list = profile.getConstructList();

			for (Construct construct : list) {
				grid.addConstruct(construct);
			}

			setFinished(true);
			parent.loadPanel(Profile.RealmType.rating);

			return;
		}

		// check if we have collected enough constructs, in which case we are done

		if (profile.getMaxNumberConstructs() > 0 &&
				grid.getConstructCount() >= profile.getMaxNumberConstructs()){
			if (profile.getConstructSelection() == Profile.ConstructSelectionType.POSTSELECT) {
				List<Construct> list = profile.getConstructList();

				for (Construct construct : list) {
					grid.addConstruct(construct);
				}
			}

			setFinished(true);
			parent.loadPanel(Profile.RealmType.rating);

			return;
		}

		// if there is no current triad and no more triads, then we move to rating phase

		if (currentTriad == null && triads.isEmpty()) {
			setFinished(true);

			parent.loadPanel(Profile.RealmType.rating);

			return;
		}


		// otherwise, continue present next triad ...

		if (!triads.isEmpty()) {
			currentTriad = triads.next();
		}

		// Locks are released before the labels get new values and places, then the input is hidden
		// again.
		freeAllLocks();
		initTriad(currentTriad);
		resetTriad();
	}

	private void setFinished(boolean b)
	{
		finished = b;
	}


	@Override
	public void removeContent(Construct c)
	{

	}

	@Override
	public void removeContent(Element e)
	{
	}

	/**
	 * Show all triads' elements again and hide both construct fields and their labels.
	 */
	private void resetTriad()
	{

		// hide and erase emergent construct
		consEmergent.hideBoth();
		consEmergent.getTextField().setText("");
		labelEmergent.setVisible(false);

		// hide and erase opposite construct
		consOpposite.hideBoth();
		consOpposite.getTextField().setText("");
		labelOpposite.setVisible(false);

		// reactivate triad labels
		for (ElementLabel l : triadLabels) {
			if (l != null) {
				l.setVisible(true);
				l.resetBorder();
			}
		}

		actionPrevious.setEnabled(false);
	}

	/**
	 * Selects an ElementLabel. A second click will unselect it.
	 */
	public void select(ElementLabel label)
	{
		// A label held by no lock goes into the first free lock, and the click is ignored if none
		// is free; a locked label is released. autoSetThird then decides whether the leftover
		// element goes in by itself.
		TriadLock mylock = getLock(label);

		if (mylock == null) {
			TriadLock lock = getFreeLock();

			if (lock != null) {
				lock.enter(label);
			}
		} else {
			mylock.exit(label);
		}

		autoSetThird();
	}


	private void showQuestionsAndInput()
	{
		// The opposite field asks for focus first and the emergent field last, so the emergent
		// field normally ends up with the focus.
		labelOpposite.setVisible(true);
		consOpposite.setVisible(true);
		consOpposite.showAndFocusTextField();

		labelEmergent.setVisible(true);
		consEmergent.setVisible(true);
		consEmergent.showAndFocusTextField();
	}

	@Override
	public void updateView()
	{
		parent.setDividerLocation(0);
		parent.getElementList().setEnabled(true);

		// Once finished, the centre triad pane is replaced by an editor on the grid. Before the
		// first resize nothing advances; after it, each update moves on to the next triad.
		if (finished) {
			this.remove(((BorderLayout) getLayout()).getLayoutComponent(BorderLayout.CENTER));
			this.add(new EditorView(getParentFrame(), grid, profile), BorderLayout.CENTER);
			revalidate();
		} else if (wasResized) {
			nextTriad();
		}
	}

	@Override
	public ElicitMainFrame getParentFrame()
	{
		return parent;
	}

	@Override
	public boolean isWidgetPopupAllowed() {
		return false;
	}


	@Override
	public void saveAsPNG()
	{
		Toolkit.showAndSavePNG(this);
	}

	@Override
	public JButton getNextButton()
	{
		return this.buttonNext;
	}


	@Override
	public void removeWidget(AbstractElicitLabel label)
	{

	}


	@Override
	public void cleanUp() {}

	@Override
	public void showCustomHelp()
	{
		// Help comes from the constructs realm, the same realm as the instructions panel.
		PanelFactory.showCustomHelpText(getParentFrame(), profile.getHelpText(Profile.RealmType.constructs));
	}

}
