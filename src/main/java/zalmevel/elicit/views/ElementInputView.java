/*
 * Turns typed labels into Elements, shows each as an ElementLabel on a shared LayeredPane, and
 * stacks those labels into columns with reorderElements. When the "drawing-tools" feature is
 * enabled, a toolbar of toggle buttons lets a mouse press on the pane drop an arrow, circle, note
 * or red rectangle, and a show/hide toggle hides or shows those shapes as a group. Elements
 * preloaded from the profile are added on the first resize, once the pane has a height to lay out
 * against. After each add or removal, getElements renumbers the IDs and the add and next actions
 * are re-enabled from the profile limit and a minimum of six Elements. The next action makes the
 * grid's Elements match the entered ones and then loads the constructs phase.
 */
package zalmevel.elicit.views;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import zalmevel.core.grid.Construct;
import zalmevel.core.grid.Element;
import zalmevel.core.grid.Grid;
import zalmevel.core.gui.tools.Buttons;
import zalmevel.core.gui.tools.PanelFactory;
import zalmevel.elicit.ElicitMainFrame;
import zalmevel.elicit.gui.AbstractElicitLabel;
import zalmevel.elicit.gui.ArrowLabel;
import zalmevel.elicit.gui.CircleLabel;
import zalmevel.elicit.gui.ConstructLabel;
import zalmevel.elicit.gui.ElementLabel;
import zalmevel.elicit.gui.LayeredPane;
import zalmevel.elicit.gui.MemoLabel;
import zalmevel.profiles.Profile;
import zalmevel.tools.Toolkit;
import zalmevel.tools.enroll.Infrastructure;
import zalmevel.tools.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * View that allows users to type in and manage the item labels.
 * - Allows them to create the item labels (elements) and manipulate them.
 * - Allows them to create arrow, circle and memo labels.
 * - Also creates the toolbar containing the drawing tools and the
 *      show/hide memos toggle.
 *
 */
public class ElementInputView extends JPanel implements IElicitView,
MouseListener, MouseMotionListener
{
	/**
	 * Holds the instructions at the top and the entry row with the next button at the bottom;
	 * initUI fills it.
	 */
	protected JPanel helpPanel;

	protected AbstractAction actionAddElement;
	protected AbstractAction actionNext;
	/**
	 * First press of a two-press arrow; null while no arrow is half drawn, and addMemoArrow clears
	 * it again.
	 */
	private Point arrowPoint1;
	protected JButton buttonNext;
	protected List<ConstructLabel> constructLabels = new ArrayList<ConstructLabel>();
	protected List<ElementLabel> elementLabels = new ArrayList<ElementLabel>();

	protected Grid grid;
	protected JPanel instructPanel;
	protected LayeredPane layeredPane = new LayeredPane(this);
	protected List<AbstractElicitLabel> otherLabels = new ArrayList<AbstractElicitLabel>();
	protected ElicitMainFrame parent;
	protected Profile profile;

	private JToggleButton toggleArrow;
	private JToggleButton toggleCircle;
	private JToggleButton toggleNote;
	private JToggleButton toggleRect;
	/**
	 * Built when the field is initialized, so initActions can attach its listener before
	 * initToolBarGraph runs; selected means the drawing shapes are hidden.
	 */
	private JToggleButton toggleViewGraphStuff = Buttons
			.buildToggleIconButton(Messages.getString("ElementInputView.0"),
					Messages.getString("ElementInputView.1"),
					"stop16", "arrowright_green16");
	/**
	 * Never placed on the toolbar; because it shares the ButtonGroup, selecting it deselects every
	 * visible drawing tool.
	 */
	private JToggleButton toggleVoid;
	private JToolBar toolBarGraph;

	protected JButton buttonAddElement;
	protected JTextField textElement;

	/**
	 * Creates the element input view.
	 *
	 * @param main
	 *            - the owning main frame
	 * @param grid
	 *            - the grid that receives the entered Elements
	 * @param profile
	 *            - the profile supplying texts, limits and preloaded Elements
	 */
	public ElementInputView(final ElicitMainFrame main, final Grid grid, Profile profile)
	{
		// These fields must be set before initUI, since building the instructions reads the
		// profile and updateView calls the parent.
		this.parent = main;
		this.profile = profile;
		this.grid = grid;

		helpPanel = new JPanel(new BorderLayout());

		parent.setPhaseButtonStatus(true, true, false, false, false);

		initUI();
	}

	/**
	 * Required by IElicitView, but not implemented here.
	 */
	public void add(final Construct c, Point point)
	{}

	/**
	 * Adds an item label to this ElicitView.
	 */
	public void add(final Element e, Point p)
	{
		// contains compares by reference, so a different Element object with the same text is
		// still added.
		if (contains(e))
		{
			return;
		}

		final ElementLabel l = new ElementLabel(e, layeredPane, p.x, p.y);
		// Not draggable because reorderElements decides the position, overriding the location set
		// next.
		l.setDraggable(false);
		l.setLocation(p);
		elementLabels.add(l);
		profile.report(parent.getStartTime(), "Element added: " + l.toElement());
		// The label is already in elementLabels, so it gets its column slot before it is put on
		// the pane.
		reorderElements();
		layeredPane.add(l);
		layeredPane.repaint();

		// Both updates call getElements, which also renumbers the Element IDs.
		updateNextButton();
		updateAddElementButton();
	}

	protected boolean contains(Element e)
	{
		for (final ElementLabel l : elementLabels)
		{
			if (l.toElement() == e)
			{
				return true;
			}
		}
		return false;
	}

	private void updateAddElementButton()
	{
		// With no limit the action stays enabled; otherwise, with a maximum of 10, it is enabled
		// at 9 Elements and disabled once the 10th is added. It relies on actionAddElement having
		// been created in buildButtons.
		if (profile.isInfiniteElements())
		{
			actionAddElement.setEnabled(true);
		}
		else
		{
			final int size = getElements().size();
			final int e = profile.getMaxNumberElements();

			actionAddElement.setEnabled(size < e);
		}
	}

	private void addMemoArrow(Point p1, Point p2)
	{
		// Created at 0,0 and then moved to the first press; the second press is passed to
		// buildHandle.
		ArrowLabel al = new ArrowLabel(layeredPane, 0, 0);
		al.setLocation(p1);
		al.buildHandle(p2);
		layeredPane.add(al);

		// Clearing the stored point makes the next arrow press start a new arrow.
		arrowPoint1 = null;
		// Unselecting the hide toggle and showing the shapes makes a new shape visible even if the
		// shapes were hidden.
		toggleViewGraphStuff.setSelected(false);
		showMemos(true);
	}

	private void addMemoCircle(Point point)
	{
		CircleLabel cl = new CircleLabel(layeredPane, 0, 0);
		cl.setLocation(point);
		layeredPane.add(cl);

		toggleViewGraphStuff.setSelected(false);
		showMemos(true);
	}

	private void addMemoNote(Point point)
	{
		MemoLabel ml = new MemoLabel(layeredPane, 0, 0);
		ml.setText(Messages.getString("ElementInputView.4"));
		ml.setLocation(point);
		layeredPane.add(ml);

		toggleViewGraphStuff.setSelected(false);
		showMemos(true);
	}

	private void addMemoRect(Point point)
	{
		// A rectangle is a transparent, empty, red MemoLabel of 100 by 80.
		MemoLabel ml = new MemoLabel(layeredPane, 0, 0);
		ml.setText("");
		ml.setOpaque(false);
		ml.setColor(Color.RED);
		ml.setSize(100, 80);
		ml.setLocation(point);
		layeredPane.add(ml);

		toggleViewGraphStuff.setSelected(false);
		showMemos(true);
	}

	protected Component buildButtons()
	{
		textElement = new JTextField(20);
		// Caps the label at 20 characters. If the text is already longer, each key press drops its
		// last character, so 23 characters shrink by one per press.
		textElement.addKeyListener(new KeyListener()
		{
			@Override
			public void keyTyped(KeyEvent e)
			{
				// Block further characters once the label has 20 characters, unless they replace a selection
				if (textElement.getText().length() >= 20 && textElement.getSelectedText() == null)
					e.consume();
			}

			@Override
			public void keyPressed(KeyEvent e)
			{
				if (textElement.getText().length() > 20)
				{
					String text = textElement.getText();
					textElement.setText(text.substring(0, text.length() - 1));
				}
			}

			@Override
			public void keyReleased(KeyEvent e)
			{}
		});
		// Serves the button and Enter in the text field. The field calls it directly as a
		// listener, which is why it checks isEnabled itself.
		actionAddElement = new AbstractAction(Messages.getString("ElementInputView.6"))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (!isEnabled() || textElement.getText().length() == 0)
				{
					return;
				}
				// The Element starts with ID 0, and getElements assigns the real ID. The centre
				// point is replaced by reorderElements.
				add(new Element(0, textElement.getText()),new Point(ElementInputView.this.getWidth()/2,ElementInputView.this.getHeight()/2));
				reorderElements();
				textElement.setText(""); //$NON-NLS-1$
			}
		};
		textElement.addActionListener(actionAddElement);
		buttonAddElement = new JButton(actionAddElement);

		// Columns are a 4dlu gap, the text field, a 2dlu gap and the add button.
		final JPanel elemInput = new JPanel(new FormLayout(
				"4dlu,l:p,2dlu,left:pref", "center:pref:grow"));
		final CellConstraints cc = new CellConstraints();
		elemInput.add(textElement, cc.xy(2, 1));
		elemInput.add(buttonAddElement, cc.xy(4, 1));

		elemInput.setOpaque(true);

		
		// buttonNext must already exist, so initActions has to run before this.
		final JPanel buttons = ButtonBarFactory.buildOKBar(buttonNext);
		buttons.setBorder(Borders.DIALOG_BORDER);
		
		// Two equal halves: entry on the left, next button on the right.
		JPanel both = new JPanel(new GridLayout(1, 2));
		both.add(elemInput);
		both.add(buttons);
		
		return both;
	}

	/**
	 * Helper method to create the panel that provides word-wrapped instructions
	 * on using the view.
	 *
	 * @return the Component that will fill the Instructions area
	 */
	private Component buildInstructions()
	{
		instructPanel = PanelFactory.buildInstructionsPanel(profile.getScreenText(Profile.RealmType.elements),
															70,this,profile);
		return instructPanel;
	}

	/**
	 * Helper method to create the panel that will hold the main components for
	 * the frame, specifically the LayeredPane that will host the draggable
	 * components.
	 *
	 * @return the Component that will fill the entire Center of the frame's
	 *         content area
	 */
	private Component buildMain()
	{
		// The view receives the pane's mouse events, so presses on the pane drive the drawing
		// tools.
		layeredPane.addMouseListener(this);
		layeredPane.addMouseMotionListener(this);
		JScrollPane p = new JScrollPane(layeredPane);
		p.setBorder(PanelFactory.INSTRUCTIONS_BORDER);
		
		return p;
	}

	public void cleanUp()
	{
		// Takes this view's toolbar off the parent frame.
		parent.setInnerFrameToolBar(null);
	}

	public List<AbstractElicitLabel> getAllLabels()
	{
		// Each call returns a new list: Element labels, then Construct labels, then the others.
		final List<AbstractElicitLabel> list = new ArrayList<AbstractElicitLabel>();
		list.addAll(elementLabels);
		list.addAll(constructLabels);
		list.addAll(otherLabels);

		return list;
	}

	/**
	 * Helper method that simply constructs and returns a new List containing
	 * the Elements that correspond to the ElementLabel components that have
	 * been added to this view, skipping handles.
	 * <p>
	 * The IDs are refreshed here as well.
	 *
	 * @return a new List containing all the entered Element objects
	 */
	protected List<Element> getElements()
	{
		final List<Element> list = new ArrayList<Element>();
		// IDs count from 1 in label order and skip handles, so three labels with a handle in the
		// middle get IDs 1 and 2. The Elements are changed in place on each call.
		int i = 1;
		for (final ElementLabel l : elementLabels)
		{
			if (!l.isHandle())
			{
				final Element e = l.toElement();
				e.setId(i++);
				list.add(e);
			}
		}

		return list;
	}

	public Grid getGrid()
	{
		return grid;
	}

	public JButton getNextButton()
	{
		return buttonNext;
	}

	public JPanel getPanel()
	{
		return this;
	}

	public ElicitMainFrame getParentFrame()
	{
		return parent;
	}

	public Profile getProfile()
	{
		return profile;
	}

	protected void initActions()
	{
		actionNext = new AbstractAction(Messages.getString("ElementInputView.10"))
		{
			public void actionPerformed(ActionEvent e)
			{
				List<Element> elements = getElements();
				// Walks backward so removing index i does not shift the indexes still to be
				// visited. Grid Elements that were not entered are dropped, and entered ones that
				// are missing are then added.
				for (int i = grid.getElementCount() - 1; i >= 0; i--)
				{
					if (!elements.contains(grid.getElementAt(i)))
						grid.removeElement(i);
				}
				for (Element elem : elements)
				{
					if (!grid.getElements().contains(elem))
						grid.addElement(elem);
				}
				// Moves on to the constructs phase.
				parent.loadPanel(Profile.RealmType.constructs);
			}
		};

		toggleViewGraphStuff.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				showMemos(!toggleViewGraphStuff.isSelected());
			}
		});

		buttonNext = new JButton(actionNext);

		updateView();
	}

	/**
	 * Called when the component size has been properly set. This takes care of
	 * initializing any preloaded elements from the profile on screen.
	 */
	protected void initElements()
	{
		// Each preloaded Element is placed at 0,0, because reorderElements places them afterward.
		if (profile != null && profile.getElementCount() > 0)
		{
			for (final Element e : profile.getElements())
			{
				add(e, new Point(0, 0));
			}
		}
	}

	protected void initToolBarGraph()
	{
		toolBarGraph = new JToolBar();
		ButtonGroup group = new ButtonGroup();
		// When the feature is off, the toolbar stays empty and the tool fields stay null. The
		// mouse handlers and isDrawingToolSelected test toggleArrow for null.
		if (Infrastructure.instance().isEnabled("drawing-tools"))
		{
			toggleNote = Buttons.buildToggleIconButton(Messages.getString("ElementInputView.11"),
					"iconNote");
			toggleArrow = Buttons.buildToggleIconButton(Messages.getString("ElementInputView.13"),
					"iconArrow");
			toggleRect = Buttons.buildToggleIconButton(Messages.getString("ElementInputView.15"),
					"iconRect");
			toggleCircle = Buttons.buildToggleIconButton(Messages.getString("ElementInputView.17"),
					"iconCircle");
			toggleVoid = new JToggleButton();

			group.add(toggleNote);
			group.add(toggleRect);
			group.add(toggleArrow);
			group.add(toggleCircle);
			group.add(toggleVoid);

			// The show/hide toggle is outside the ButtonGroup, so it works independently of the
			// tools.
			toolBarGraph.add(toggleViewGraphStuff);
			toolBarGraph.add(toggleNote);
			toolBarGraph.add(toggleRect);
			toolBarGraph.add(toggleCircle);
			toolBarGraph.add(toggleArrow);
		}
	}

	private void initUI()
	{
		setLayout(new BorderLayout());

		// initActions runs first because buildButtons needs buttonNext.
		initActions();
		initToolBarGraph();
		helpPanel.add(buildInstructions(), "North");
		helpPanel.add(buildButtons(), "South");
		add(helpPanel, "North");
		add(buildMain(), "Center");

		// Runs only on the first resize, when the pane has a real height for the column layout.
		// The listener then removes itself so preloaded Elements are not added twice.
		addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent e)
			{
				initElements();
				reorderElements();

				removeComponentListener(this);
			}
		}); 
	}

	public boolean isElementListVisible()
	{
		return false;
	}

	/**
	 * Returns whether the note button is currently selected.
	 * 
	 * @return true if the note button is depressed
	 */
	public boolean isNoteSelected()
	{
		return toggleNote.isSelected();
	}

	public boolean isWidgetPopupAllowed()
	{
		return true;
	}

	/**
	 * Returns whether a drawing tool is selected or an arrow is half drawn.
	 */
	protected boolean isDrawingToolSelected()
	{
		// The null check covers the disabled feature. A stored first arrow point counts as drawing
		// even if the arrow button is no longer selected.
		return toggleArrow != null && (arrowPoint1 != null || toggleArrow.isSelected()
				|| toggleCircle.isSelected() || toggleNote.isSelected() || toggleRect.isSelected());
	}

	public void mouseClicked(MouseEvent e)
	{}

	public void mouseDragged(MouseEvent e)
	{}

	public void mouseEntered(MouseEvent e)
	{
		// The crosshair appears only if a tool is already selected when the pointer enters.
		if (toggleArrow != null && toggleArrow.isEnabled())
		{
			if (toggleArrow.isSelected() || toggleCircle.isSelected()
					|| toggleNote.isSelected() || toggleRect.isSelected())
				setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		}
	}

	public void mouseExited(MouseEvent e)
	{
		setCursor(Cursor.getDefaultCursor());
	}

	public void mouseMoved(MouseEvent e)
	{}

	public void mousePressed(MouseEvent e)
	{
		// A popup trigger selects the hidden button, which clears every tool, so none of the
		// branches below run.
		if (e.isPopupTrigger() && toggleVoid != null)
		{
			toggleVoid.setSelected(true);
		}
		if (toggleArrow == null)
			return;
	
		// The first press stores the start point. The second press draws the arrow and clears the
		// tools.
		if (toggleArrow.isSelected())
		{
			if (this.arrowPoint1 == null)
			{
				arrowPoint1 = e.getPoint();
			}
			else
			{
				addMemoArrow(arrowPoint1, e.getPoint());
				toggleVoid.setSelected(true);
			}
		}
		// Each shape tool places one shape at the press point and is then cleared, so one shape is
		// drawn per selection.
		if (toggleNote.isSelected())
		{
			addMemoNote(e.getPoint());
			toggleVoid.setSelected(true);
		}
		if (toggleCircle.isSelected())
		{
			addMemoCircle(e.getPoint());
			toggleVoid.setSelected(true);
		}
		if (toggleRect.isSelected())
		{
			addMemoRect(e.getPoint());
			toggleVoid.setSelected(true);
		}
	}

	public void mouseReleased(MouseEvent e)
	{}

	public void removeWidget(AbstractElicitLabel label)
	{
		layeredPane.removeWidget(label);
		// Only ElementLabels are tracked in elementLabels and reported.
		if (label instanceof ElementLabel)
		{
			elementLabels.remove(label);
			profile.report(parent.getStartTime(), "Element removed: " + ((ElementLabel) label).toElement());
		}
		// updateView restacks the remaining labels to close the gap and rechecks the next button.
		updateView();
		updateAddElementButton();
	}

	
	public void removeContent(Construct c) 
	{
	}

	public void removeContent(Element e)
	{
	}

	protected void reorderElements()
	{
		// A column starts at y 25, and each label goes 5 below the previous label's bottom. With a
		// pane height of 100 and labels 30 tall, the labels go at y 25 and 60, and the third
		// starts a new column at x 325, y 25.
		int bottom = 20;
		int x = 25;

		for (int i = 0; i < elementLabels.size(); i++)
		{
			int y = bottom + 5;

			ElementLabel l = elementLabels.get(i);
			int h = l.getHeight();

			// If the pane height is still 0, every label wraps, so each one gets its own column
			// 300 further right.
			if (y + h > layeredPane.getHeight())
			{
				// wrap to next column
				x += 300;
				bottom = 20;
				y = bottom + 5;
			}

			l.setLocation(x, y);
			bottom = (int) (l.getLocation().getY() + h);
		}
	}

	public void saveAsPNG()
	{
		Toolkit.showAndSavePNG(this);
	}

	protected void showMemos(boolean showMemos)
	{
		// Only arrows, circles and memo labels are affected;
		// Elements and Constructs stay visible.

		Component[] comps = layeredPane.getComponents();
		for (Component c : comps)
		{
			if (c instanceof ArrowLabel || c instanceof CircleLabel || c instanceof MemoLabel)
			{
				c.setVisible(showMemos);
			}
		}

		layeredPane.showMemos(showMemos);
	}

	public void unselectMemoAndStuff()
	{
		// Selecting the hidden button deselects all drawing tools.
		toggleVoid.setSelected(true);
	}

	protected void updateNextButton()
	{
		final int size = getElements().size();
		// At least six Elements, not counting handles, are needed; with 5 the next action is
		// disabled.
		if (size >= 6)
		{
			actionNext.setEnabled(true);
		}
		else
		{
			actionNext.setEnabled(false);
		}
	}

	public void updateView()
	{
		// isElementListVisible returns false, so both calls set the divider to 0.
		parent.setDividerLocation(0);
		parent.setDividerLocation(isElementListVisible() ? -1 : 0);
		parent.getElementList().setEnabled(true);

		// Reinstalls this view's toolbar and action each time the view is refreshed.
		parent.setInnerFrameToolBar(toolBarGraph);
		getNextButton().setAction(actionNext);
		
		reorderElements();
		updateNextButton();

		revalidate(); // layout for helpPanel
		repaint(); // layout for helpPanel
	}

	public void showCustomHelp()
	{
		PanelFactory.showCustomHelpText(getParentFrame(), profile.getHelpText(Profile.RealmType.elements));
	}

}
