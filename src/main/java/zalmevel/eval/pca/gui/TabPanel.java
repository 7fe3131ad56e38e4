/*
 * Builds the content of one tab in a JTabbedPane, showing a table or plot component in a scroll
 * pane under a toolbar row whose right side always holds pin and close buttons. When the component
 * is a PCA2DPlot, a collapsible left panel of element and construct list selectors, check boxes
 * and a weight slider is added, and each control's listener pushes its state straight into the
 * plot. If the "drawing-tools" feature is also enabled, tool toggles and this panel's mouse
 * listener let presses on the plot drop note, rectangle, circle and arrow memos onto it as a
 * LayeredPane. Memo display and scaling methods walk the LayeredPane's child labels, and close and
 * pin act on the tab pane's selected index.
 */
package zalmevel.eval.pca.gui;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import zalmevel.core.gui.tools.Buttons;
import zalmevel.core.gui.tools.Icons;
import zalmevel.core.gui.tools.ScrollPaneFactory;
import zalmevel.core.gui.tools.ToolBarFactory;
import zalmevel.elicit.gui.AbstractElicitLabel;
import zalmevel.elicit.gui.ArrowLabel;
import zalmevel.elicit.gui.CircleLabel;
import zalmevel.elicit.gui.LayeredPane;
import zalmevel.tools.enroll.Infrastructure;
import zalmevel.tools.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Dictionary;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TabPanel extends JPanel implements MouseListener {

	private JButton buttonClose = Buttons.buildIconButton("iconClose");
	private JButton buttonHideTools = Buttons.buildIconButtonNoHover("iconCollapse");
	/**
	 * The selected state of this toggle is the pin flag that isPinned reports and that
	 * CloseListener checks before removing the tab.
	 */
	private JToggleButton buttonPin = Buttons.buildToggleIconButton(Messages.getString("TabPanel.2"), Messages.getString("TabPanel.2"), "iconPin", "iconPin");
	// plot controls
	private JToggleButton buttonShowCLines = new JCheckBox(Messages.getString("TabPanel.5"),true); //$NON-NLS-1$
	/**
	 * initPlotControls resyncs only the construct-lines box from the plot; these boxes keep the
	 * initial states given here until the user clicks them.
	 */
	private JToggleButton buttonShowAnchors = new JCheckBox(Messages.getString("TabPanel.6"), true); //$NON-NLS-1$
	private JToggleButton buttonOnlyEmergent = new JCheckBox(Messages.getString("TabPanel.7"), false); //$NON-NLS-1$
	/**
	 * The two catch boxes share one listener that sends both of their states to the plot together.
	 */
	private JToggleButton buttonElementsCatch = new JCheckBox(Messages.getString("TabPanel.ElementContext"), false); //$NON-NLS-1$
	private JToggleButton buttonConstructsCatch = new JCheckBox(Messages.getString("TabPanel.ConstructContext"), false); //$NON-NLS-1$
	/**
	 * Range 0 to 5, starting at 0, which the label table shows as "All"; the value is passed to
	 * the plot as the minimum construct weight.
	 */
	private JSlider sliderConstructWeight = new JSlider(0,5,0);
	/**
	 * Shown while the selection panel is collapsed; it and buttonHideTools swap the two west-side
	 * panels.
	 */
	private JButton buttonShowTools = Buttons.buildIconButtonNoHover("iconExpand");
	/**
	 * Cast to PCA2DPlot or LayeredPane only on the plot and memo paths, so other component types
	 * never reach those casts through initUI.
	 */
	private JComponent component;
	private JTabbedPane tabPane;
	private String title;
	private PCAView pcaframe;

	/**
	 * The drawing toggles stay null unless the component is a plot and drawing-tools is enabled;
	 * the mouse handlers treat a null toggleArrow as meaning none were built.
	 */
	private JToggleButton toggleArrow;
	private JToggleButton toggleCircle;


	private JToggleButton toggleNote;
	private JToggleButton toggleRect;
	/**
	 * Selected means memos are hidden; adding any memo deselects it and shows memos so the new one
	 * is visible.
	 */
	private JToggleButton toggleViewGraphStuff = Buttons.buildToggleIconButton(Messages.getString("ElementInputView.0"), Messages.getString("ElementInputView.1"), "stop16", "arrowright_green16");
	/**
	 * Never put on a toolbar; selecting it inside the button group deselects whichever visible
	 * tool is active, ending that tool.
	 */
	private JToggleButton toggleVoid;


	private class CloseListener implements ActionListener {
		public CloseListener() {
		}

		/**
		 * Removes the selected tab, asking for confirmation first when pinned; a No answer returns
		 * before the frame is told of any change.
		 */
		public void actionPerformed(ActionEvent e){
			if (isPinned()) {
				int answer = JOptionPane.showConfirmDialog(TabPanel.this.getParent(), Messages.getString("TabPanel.19"), Messages.getString("TabPanel.20"), JOptionPane.YES_NO_OPTION); //$NON-NLS-1$ //$NON-NLS-2$
				if (answer==JOptionPane.YES_OPTION) {
					tabPane.removeTabAt(tabPane.getSelectedIndex());
				}
				else {
					return;
				}
			}
			else {
				tabPane.removeTabAt(tabPane.getSelectedIndex());
			}

			// Reached only after a tab was actually removed, so the frame refreshes for the newly
			// selected tab.
			pcaframe.updateOnTabChange();

		}

	}

	private class PinListener implements ActionListener {
		public PinListener() {
		}

		/**
		 * Runs after the toggle has flipped, so isPinned already holds the new state: pinned shows
		 * the pin icon on the selected tab, unpinned clears it.
		 */
		public void actionPerformed(ActionEvent e){
			if (isPinned()) {
				tabPane.setIconAt(tabPane.getSelectedIndex(),  Icons.get("iconPin")); //$NON-NLS-1$
			}
			else {
				tabPane.setIconAt(tabPane.getSelectedIndex(), null);
			}
		}
	}

	/**
	 * All four fields must be set before initUI, which reads component and tabPane to decide what
	 * to build.
	 */
	public TabPanel(PCAView frame, String title, JTabbedPane tabPane, JComponent comp) {
		super();
		this.pcaframe = frame;
		this.title = title;
		this.tabPane = tabPane;
		this.component = comp;

		initUI();
	}

	/**
	 * Places an arrow starting at p1 with its handle at p2, and clears arrowPoint1 so the next
	 * arrow press starts a new arrow.
	 */
	private void addMemoArrow(Point p1, Point p2) {
		ArrowLabel al = new ArrowLabel((LayeredPane)component,0,0);
		al.setLocation(p1);
		al.buildHandle(p2);
		((LayeredPane)component).add(al);
		arrowPoint1=null;
		toggleViewGraphStuff.setSelected(false);
		showMemos(true);
	}

	private void addMemoCircle(Point point) {
		System.out.println(point);
		// Each memo is added as a child of the LayeredPane at the pressed point and then made
		// visible along with all other memos.
		CircleLabel cl = new CircleLabel((LayeredPane)component,0,0);
		cl.setLocation(point);
		((LayeredPane)component).add(cl);
		toggleViewGraphStuff.setSelected(false);
		showMemos(true);
	}

	private void addMemoNote(Point point) {
		zalmevel.elicit.gui.MemoLabel ml = new zalmevel.elicit.gui.MemoLabel((LayeredPane)component,0,0);
		ml.setText( Messages.getString("ElementInputView.4"));  //$NON-NLS-1$
		ml.setLocation(point);
		((LayeredPane)component).add(ml);
		toggleViewGraphStuff.setSelected(false);
		showMemos(true);
	}

	/**
	 * A rectangle memo is an empty, transparent, red memo label fixed at 100 by 80 pixels.
	 */
	private void addMemoRect(Point point) {
		zalmevel.elicit.gui.MemoLabel ml = new zalmevel.elicit.gui.MemoLabel((LayeredPane)component,0,0);
		ml.setText( ""); //$NON-NLS-1$
		ml.setOpaque(false);
		ml.setColor(Color.RED);
		ml.setSize(100, 80);
		ml.setLocation(point);
		((LayeredPane)component).add(ml);
		toggleViewGraphStuff.setSelected(false);
		showMemos(true);
	}

	/**
	 * Builds a one-column form listing element selectors, the weight filter and construct
	 * selectors, then the plot check boxes; the form is scrolled, and buttonHideTools sits on its
	 * west edge to collapse it.
	 */
	private JPanel buildSelectionPanel(JComponent comp, JToolBar barSelElements, JToolBar barSelConstructs) {

		PCA2DPlot plot = (PCA2DPlot)comp;

		FormLayout layout = new FormLayout("f:100dlu:g");

		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setLeftToRight(true);

		builder.appendSeparator("<html><b>" + Messages.getString("TabPanel.11") + "</b></html>"); //$NON-NLS-1$ //$NON-NLS-2$
		builder.nextLine();
		builder.append(barSelElements);
		// Each list selector gets its own fixed 50dlu row so the lists scroll inside their panes
		// instead of stretching the form.
		builder.appendRow("f:50dlu"); //$NON-NLS-1$
		builder.append(new JScrollPane(new ElementListSelector(plot, barSelElements)));

		builder.nextLine();

		builder.appendSeparator("<html><b>" + Messages.getString("TabPanel.13") + "</b></html>"); //$NON-NLS-1$ //$NON-NLS-2$
		builder.nextLine();
		builder.appendSeparator(Messages.getString("TabPanel.Filter"));
		builder.append(sliderConstructWeight);
		builder.append(barSelConstructs);
		builder.appendRow("f:50dlu"); //$NON-NLS-1$
		builder.append(new JScrollPane(new ConstructListSelector(plot, barSelConstructs)));

		builder.nextLine();

		builder.appendSeparator("<html><b>" + Messages.getString("TabPanel.15") + "</b></html>"); //$NON-NLS-1$ //$NON-NLS-2$

		builder.nextLine();
		builder.append(buttonShowCLines);
		builder.append(buttonShowAnchors);
		builder.append(buttonOnlyEmergent);
		builder.append(buttonElementsCatch);
		builder.append(buttonConstructsCatch);

		builder.setBorder(Borders.TABBED_DIALOG_BORDER);

		JComponent listPanel = new JScrollPane(builder.getPanel());


		JPanel panel = new JPanel(new BorderLayout());

		panel.add(buttonHideTools, BorderLayout.WEST);
		panel.add(listPanel,BorderLayout.CENTER);

		return panel;
	}

	public JComponent getTableOrPlotComponent() {
		return component;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Every listener reads the control's current state and forwards it to the plot; listeners fire
	 * only on user changes, so initial control states are not pushed to the plot here.
	 */
	private void initPlotControls(JToolBar bar) {


		final PCA2DPlot plot = (PCA2DPlot)component;

		// CONNECT PLOT TO CONTROLS

		buttonShowCLines.setSelected(plot.isShowConstructLines());

		buttonShowCLines.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				plot.setShowConstructLines(buttonShowCLines.isSelected());
			}
		});

		buttonShowAnchors.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				plot.setShowAnchors(buttonShowAnchors.isSelected());
			}
		});

		buttonOnlyEmergent.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				plot.setOnlyEmergent(buttonOnlyEmergent.isSelected());
			}
		});



		// Both boxes send both flags, so the plot always gets the full pair of catch settings
		// whichever box changed.
		ActionListener catchListener = new ActionListener() {
			public void actionPerformed(ActionEvent e){
				plot.setCatchMode(buttonElementsCatch.isSelected(), buttonConstructsCatch.isSelected());
			}
		};

		buttonElementsCatch.addActionListener(catchListener);
		buttonConstructsCatch.addActionListener(catchListener);

		// Tick spacing of 1 with snapping limits the slider to whole steps 0 through 5.
		sliderConstructWeight.setMajorTickSpacing(1);
		sliderConstructWeight.setPaintTicks(true);
		sliderConstructWeight.setPaintLabels(true);
		sliderConstructWeight.setSnapToTicks(true);

		// The label table replaces the 0 tick's number with "All" and shows 1 to 5 as digits.
		Dictionary<Integer, JLabel> dictionary =  new Hashtable<Integer, JLabel>();
		dictionary.put(new Integer(0),new JLabel("All"));
		dictionary.put(new Integer(1),new JLabel("1"));
		dictionary.put(new Integer(2),new JLabel("2"));
		dictionary.put(new Integer(3),new JLabel("3"));
		dictionary.put(new Integer(4),new JLabel("4"));
		dictionary.put(new Integer(5),new JLabel("5"));

		sliderConstructWeight.setLabelTable(dictionary);
		// Fires on every value change, including while dragging, so the plot refilters at each
		// step.
		sliderConstructWeight.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				plot.setConstructMinWeight(sliderConstructWeight.getValue());

			}
		});

	}

	/**
	 * Assembles the tab: plot-only controls first, then pin and close on every tab, then the
	 * toolbar row to the north and the scrolled component in the center.
	 */
	private void initUI() {     

		JToolBar leftAlignedBar = ToolBarFactory.buildToolBar(SwingConstants.HORIZONTAL);

		JToolBar rightAlignedBar = ToolBarFactory.buildToolBar(SwingConstants.HORIZONTAL);

		JToolBar barSelElements = ToolBarFactory.buildToolBar(SwingConstants.HORIZONTAL);

		JToolBar barSelConstructs = ToolBarFactory.buildToolBar(SwingConstants.HORIZONTAL);

		setLayout(new BorderLayout());

		// PLOT specific

		DefaultFormBuilder builder2;
		final JPanel togglePanel;


		// Components that are not a PCA2DPlot get only the toolbar row with pin and close and the
		// scrolled component.
		if (component instanceof PCA2DPlot) {
			initPlotControls(leftAlignedBar);

			final JPanel selectionPanel = buildSelectionPanel(component, barSelElements, barSelConstructs);

			// A one-column panel whose single row grows, so the expand button runs the full height
			// of the west edge.
			builder2 = new DefaultFormBuilder(new FormLayout("fill:pref",""));
			builder2.setBorder(BorderFactory.createEmptyBorder());
			builder2.appendRow("fill:pref:grow");
			builder2.append(buttonShowTools );
			togglePanel = builder2.getPanel();

			// The tab starts with the selection panel collapsed.
			add(togglePanel, BorderLayout.WEST);

			buttonShowTools.addActionListener(new ActionListener() {


				@Override
				public void actionPerformed(ActionEvent e) {
					// Swapping children after the panel is shown changes the layout, so validate
					// and repaint are needed for the swap to appear.
					remove(togglePanel);
					add(selectionPanel, BorderLayout.WEST);
					TabPanel.this.validate();
					TabPanel.this.repaint();

				}
			});

			buttonHideTools.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					remove(selectionPanel);
					add(togglePanel, BorderLayout.WEST);
					TabPanel.this.validate();
					TabPanel.this.repaint();

				}
			});



			// Creates the drawing tools only when the feature is enabled; otherwise the tool
			// toggles stay null and no mouse listener is registered.
			if (Infrastructure.instance().isEnabled("drawing-tools")) {
				toggleNote = Buttons.buildToggleIconButton(Messages.getString("ElementInputView.11"), "iconNote");
				toggleArrow = Buttons.buildToggleIconButton(Messages.getString("ElementInputView.13"), "iconArrow");
				toggleRect = Buttons.buildToggleIconButton(Messages.getString("ElementInputView.15"), "iconRect");
				toggleCircle = Buttons.buildToggleIconButton(Messages.getString("ElementInputView.17"), "iconCircle");
				toggleVoid = new JToggleButton();



				toggleViewGraphStuff.addActionListener(new ActionListener() {


					@Override
					public void actionPerformed(ActionEvent e) {

						showMemos(!toggleViewGraphStuff.isSelected());
					}
				});




				// The group keeps at most one drawing tool selected, and toggleVoid lets code
				// switch all visible tools off.
				ButtonGroup group = new ButtonGroup();
				group.add(toggleNote);
				group.add(toggleRect);
				group.add(toggleArrow);
				group.add(toggleCircle);
				group.add(toggleVoid);


				rightAlignedBar.add(toggleViewGraphStuff);
				rightAlignedBar.add(toggleNote);
				rightAlignedBar.add(toggleRect);
				rightAlignedBar.add(toggleCircle);
				rightAlignedBar.add(toggleArrow);
				rightAlignedBar.addSeparator();

				((PCA2DPlot)component).addMouseListener(this);
			}
		}

		// general tools

		buttonClose.addActionListener(new CloseListener());
		// Pin and close are added last so they sit at the right end of the right-aligned bar after
		// any drawing tools.
		buttonPin.addActionListener(new PinListener());
		rightAlignedBar.add(buttonPin);
		rightAlignedBar.add(buttonClose);


		add(ToolBarFactory.buildSplitToolBarPanel(leftAlignedBar, rightAlignedBar), BorderLayout.NORTH);
		add(ScrollPaneFactory.buildScrollPane(component), BorderLayout.CENTER);


	}

	public boolean isPinned() {
		return buttonPin.isSelected();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}


	@Override
	public void mouseEntered(MouseEvent e) {
		// A null toggleArrow means the drawing tools were never built.
		if (toggleArrow==null) {return;}
		// The crosshair shows only while some drawing tool is selected.
		if ((toggleArrow.isEnabled()) &&
				(toggleArrow.isSelected()||toggleCircle.isSelected()||toggleNote.isSelected()||toggleRect.isSelected())) {
			setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		}

	}

	@Override
	public void mouseExited(MouseEvent e) {
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Holds the first press of a pending arrow; null when no arrow has been started.
	 */
	private Point arrowPoint1;

	@Override
	public void mousePressed(MouseEvent e) {
		// A popup-trigger press selects toggleVoid first, which deselects every tool, so the
		// checks below draw nothing.
		if (e.isPopupTrigger()) {
			toggleVoid.setSelected(true);
		}

		if (toggleArrow ==null) {return;}

		// Arrows take two presses: pressing (10,20) stores it, then pressing (60,80) draws an
		// arrow from (10,20) to (60,80) and ends the tool.
		if (toggleArrow.isSelected()) {
			if (arrowPoint1==null) {
				arrowPoint1 = e.getPoint();
			}
			else {
				addMemoArrow(arrowPoint1,e.getPoint());
				toggleVoid.setSelected(true);
			}
		}
		// Other tools draw on a single press and then select toggleVoid, so each tool selection
		// yields one memo.
		if (toggleNote.isSelected()) {
			addMemoNote(e.getPoint());
			toggleVoid.setSelected(true);
		}
		if (toggleCircle.isSelected()) {
			addMemoCircle(e.getPoint());
			toggleVoid.setSelected(true);
		}
		if (toggleRect.isSelected()) {
			addMemoRect(e.getPoint());
			toggleVoid.setSelected(true);
		}

	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}      

	/**
	 * Scales memo positions by 1.1 about the point (150,40); for x=250, (250-150)*1.1=110, plus
	 * 150 gives 260. Arrows move their start and handle, other memos also scale their size.
	 */
	public void increaseScale() {
		try {
			Component[] comps = ((LayeredPane)component).getComponents();
			for (Component c:comps) {
				if (c instanceof AbstractElicitLabel) {
					if (c instanceof ArrowLabel) {
						int startX = (int)Math.round((c.getLocation().x-150)*1.1)+150;
						int startY = (int)Math.round((c.getLocation().y-40)*1.1)+40;
						c.setLocation(new Point(startX,startY));

						JComponent handle = ((ArrowLabel)c).getHandle();
						int endX = (int)Math.round((handle.getLocation().x-150)*1.1)+150;
						int endY = (int)Math.round((handle.getLocation().y-40)*1.1)+40;
						handle.setLocation(new Point(endX, endY));
					}
					else 
					{
						int x = (int)Math.round((c.getX()-150)*1.1)+150;
						int y = (int)Math.round((c.getY()-40)*1.1)+40;
						int width = (int)Math.round(c.getWidth()*1.1);
						int height = (int)Math.round(c.getHeight()*1.1);
						c.setBounds(x, y, width, height); 
					}
				}
			}
		}
		catch (Exception e) {}
	}

	/**
	 * Scales about (150,40) by 0.9, which is not an exact inverse of increaseScale: x=250 goes to
	 * 260 on increase, then (110*0.9)+150=249 on decrease, so repeated zooming drifts.
	 */
	public void decreaseScale() {
		try {
			Component[] comps = ((LayeredPane)component).getComponents();
			for (Component c:comps) {
				if (c instanceof AbstractElicitLabel) {
					if (c instanceof ArrowLabel) {
						int startX = (int)Math.round((c.getLocation().x-150)*0.9)+150;
						int startY = (int)Math.round((c.getLocation().y-40)*0.9)+40;
						c.setLocation(new Point(startX,startY));

						JComponent handle = ((ArrowLabel)c).getHandle();
						int endX = (int)Math.round((handle.getLocation().x-150)*0.9)+150;
						int endY = (int)Math.round((handle.getLocation().y-40)*0.9)+40;
						handle.setLocation(new Point(endX, endY));
					}
					else 
					{
						int x = (int)Math.round((c.getX()-150)*0.9)+150;
						int y = (int)Math.round((c.getY()-40)*0.9)+40;
						int width = (int)Math.round(c.getWidth()*0.9);
						int height = (int)Math.round(c.getHeight()*0.9);
						c.setBounds(x, y, width, height); 
					}
				}
			}
		}
		catch (Exception e) {}

	}


	/**
	 * Sets visibility of each memo label and moves it to the front so memos paint above the plot,
	 * then passes the same flag to the LayeredPane.
	 */
	protected void showMemos(boolean showMemos) {
		Component[] comps = ((LayeredPane)component).getComponents();
		for (Component c:comps) {
			if (c instanceof AbstractElicitLabel) {
				c.setVisible(showMemos);
				((LayeredPane)component).moveToFront(c);
			}
		}
		((LayeredPane)component).showMemos(showMemos);

	}
}
