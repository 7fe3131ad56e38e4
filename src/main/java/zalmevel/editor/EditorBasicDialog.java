/*
 * Lets the user fill in a grid's topic, client, consultant, comment and rating scale, and add
 * elements and constructs before an interview. The constructor keeps a clone of the grid, then
 * initUI builds the form and the tree and copies the grid's values into the fields with gridToUI.
 * New elements and constructs, and every change of the maximum spinner, go into the live grid at
 * once. OK copies the text fields, the date and the scale into the grid with uiToGrid. Cancel, or
 * closing the window, copies elements, constructs, matrix and rating range back from the clone.
 */
package zalmevel.editor;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import zalmevel.UI;
import zalmevel.core.grid.Construct;
import zalmevel.core.grid.Element;
import zalmevel.core.grid.Grid;
import zalmevel.core.grid.StandardGrid;
import zalmevel.tools.help.HelpListener;
import zalmevel.tools.help.IHelpContext;
import zalmevel.tools.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Grid editor dialog to prepare a new grid with consultant and client
 * information, min./max. rating values as well as elements and constructs.
 *
 */
public class EditorBasicDialog extends JDialog implements IHelpContext {
	private JButton buttonAddConstruct = new JButton();
	private JButton buttonAddElement = new JButton();
	private JButton buttonCancel = new JButton();
	private JButton buttonNext = new JButton();
	private JButton buttonHelp = new JButton();

	/**
	 * Snapshot taken in the constructor, before any listener can change grid; only the cancel path
	 * reads it.
	 */
	private Grid cachedGrid;
	/**
	 * Live grid: the tree model adds elements and constructs to it directly, and the maximum
	 * spinner writes its value into it on every change.
	 */
	private Grid grid;

	private JPanel mainPanel;
	private JTextArea textComment = new JTextArea(5, 20);
	private JScrollPane scrollComment = new JScrollPane(textComment);
	private JTextField textElement = new JTextField();
	private JTextField textInterviewer = new JTextField();
	private JTextField textName = new JTextField();
	private JTextField textPoleLeft = new JTextField();
	private JTextField textPoleRight = new JTextField();
	private JTextField textTopic = new JTextField(20);

	private JTree tree = new JTree();
	private JScrollPane scrollTree;
	private UneditableSpinner spinMax;
	private UneditableSpinner spinMin;

	/**
	 * Next ids for new constructs and elements. Each dialog starts them at 1, whatever the grid
	 * already holds, and each add raises them by one, giving the id strings "1", "2" and so on.
	 */
	private int consId = 1;
	private int elemId = 1;

	/**
	 * Standard constructor.
	 *
	 * @param aGrid A grid (prepared).
	 */
	public EditorBasicDialog(Grid aGrid)
	{
		super(UI.instance());

		grid = aGrid;
		cachedGrid = (Grid) ((StandardGrid) aGrid).clone();

		if (grid != null) {
			initUI();
		}
	}

	/**
	 * Also called from windowClosing with a null event, which is never read. Topic, client,
	 * consultant and comment need no restoring, because only uiToGrid on OK writes them.
	 */
	void buttonCancel_actionPerformed(ActionEvent e) {
		// the elements, constructs and scale were changed at once; put back the state of the start
		grid.setElements(cachedGrid.getElements());
		grid.setConstructs(cachedGrid.getConstructs());
		grid.setMatrix(cachedGrid.getMatrix());
		grid.setMinRating(cachedGrid.getMinRating());
		grid.setMaxRating(cachedGrid.getMaxRating());
		dispose();
	}

	/**
	 * Elements, constructs and the maximum are already in the grid, so OK only has to copy the
	 * text fields and the scale.
	 */
	void buttonNext_actionPerformed(ActionEvent e) {
		uiToGrid();
		dispose();
	}

	/**
	 * spinMin is set before spinMax. Its listener rebuilds spinMax's model with the lower bound
	 * min+1, so the maximum set next falls in that range. Setting spinMax fires its own listener,
	 * which writes the same maximum back into grid.
	 */
	private void gridToUI() {
		textTopic.setText(grid.getTopic());
		textName.setText(grid.getClientName());
		textInterviewer.setText(grid.getInterviewer());
		textComment.setText(grid.getComment());

		spinMin.setValue(new Integer(grid.getMinRatingAsInt()));
		spinMax.setValue(new Integer(grid.getMaxRatingAsInt()));
	}

	private void initButtonUI() {
		buttonNext.setText("OK");
		buttonNext.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buttonNext_actionPerformed(e);
			}
		});

		buttonCancel.setText(Messages.getString("GridPropDialog.Cancel")); //$NON-NLS-1$
		buttonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buttonCancel_actionPerformed(e);
			}
		});

		buttonAddElement.setText(Messages.getString("GridPropDialog.Add")); //$NON-NLS-1$
		buttonAddConstruct.setText(Messages.getString("GridPropDialog.Add")); //$NON-NLS-1$
		// The buttons and the Enter handlers of textElement and textPoleRight use separate adapter
		// instances, but all of them share the dialog's elemId and consId counters.
		buttonAddElement.addActionListener(new ElementAddAdapter());
		buttonAddConstruct.addActionListener(new ConstructAddAdapter());

		buttonHelp.setText(Messages.getString("GridPropDialog.Help")); //$NON-NLS-1$
		// The listener gets this dialog as its help context, and getHelpID supplies the id.
		buttonHelp.addActionListener(new HelpListener(this));
	}

	private void initMainPanelUI() {
		// Five columns hold the label, a gap, the field, a gap and the add button. The rows
		// alternate content and 2dlu gaps, so content sits in the odd rows 1 to 27, which is 14
		// rows.
		FormLayout layout = new FormLayout(
				"right:pref,2dlu,pref,2dlu,pref", //$NON-NLS-1$
				"pref,2dlu,pref,2dlu,pref,2dlu,pref,2dlu,pref,2dlu,pref,2dlu,pref,2dlu,pref,2dlu,pref,2dlu,pref,2dlu,pref,2dlu,pref,2dlu,pref,2dlu,pref"); //$NON-NLS-1$

		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();

		// info
		builder.addSeparator(Messages.getString("GridPropDialog.Label"), cc.xywh(1, 1, 5, 1)); //$NON-NLS-1$

		builder.addLabel(Messages.getString("Topic") + ":", cc.xy(1, 3)); //$NON-NLS-1$ //$NON-NLS-2$
		// Spanning three columns lets the text field reach across the gap and the button column.
		builder.add(textTopic, cc.xywh(3, 3, 3, 1));

		builder.addLabel(Messages.getString("Client") + ":", cc.xy(1, 5)); //$NON-NLS-1$ //$NON-NLS-2$
		builder.add(textName, cc.xywh(3, 5, 3, 1));

		builder.addLabel(Messages.getString("Consultant") + ":", cc.xy(1, 7)); //$NON-NLS-1$ //$NON-NLS-2$
		builder.add(textInterviewer, cc.xywh(3, 7, 3, 1));

		// comment
		builder.addSeparator(Messages.getString("GridPropDialog.Comment"), cc.xywh(1, 9, 5, 1)); //$NON-NLS-1$
		builder.add(scrollComment, cc.xywh(1, 11, 5, 1));

		// scale
		builder.addSeparator(Messages.getString("GridPropDialog.Scale"), cc.xywh(1, 13, 5, 1)); //$NON-NLS-1$

		builder.addLabel(Messages.getString("GridPropDialog.Min"), cc.xy(1, 15)); //$NON-NLS-1$
		// spinMin and spinMax must already exist here; initUI calls initScaleUI before this
		// method.
		builder.add(spinMin, cc.xy(3, 15));

		builder.addLabel(Messages.getString("GridPropDialog.Max"), cc.xy(1, 17)); //$NON-NLS-1$
		builder.add(spinMax, cc.xy(3, 17));

		// add elements
		builder.addSeparator(Messages.getString("GridPropDialog.AddElements"), cc.xywh(1, 19, 5, 1)); //$NON-NLS-1$

		builder.addLabel(Messages.getString("GridPropDialog.Label") + ":", cc.xy(1, 21)); //$NON-NLS-1$ //$NON-NLS-2$

		builder.add(textElement, cc.xy(3, 21));
		builder.add(buttonAddElement, cc.xy(5, 21));

		// add constructs
		builder.addSeparator(Messages.getString("GridPropDialog.AddConstructs"), cc.xywh(1, 23, 5, 1)); //$NON-NLS-1$

		builder.addLabel(Messages.getString("GridPropDialog.LeftPole") + ":", //$NON-NLS-1$ //$NON-NLS-2$
				cc.xy(1, 25));

		builder.add(textPoleLeft, cc.xy(3, 25));

		builder.addLabel(Messages.getString("GridPropDialog.RightPole") + ":", //$NON-NLS-1$ //$NON-NLS-2$
				cc.xy(1, 27));

		builder.add(textPoleRight, cc.xy(3, 27));
		builder.add(buttonAddConstruct, cc.xy(5, 27));

		builder.setBorder(Borders.DIALOG_BORDER);
		mainPanel = builder.getPanel();
	}

	private void initScaleUI()
	{
		// Minimum 1..8 starting at 1, maximum 2..9 starting at 5. A minimum of at most 8 always
		// leaves room for a maximum of min+1, which is at most 9.
		final SpinnerNumberModel minModel = new SpinnerNumberModel(1, 1, 8, 1);
		final SpinnerNumberModel maxModel = new SpinnerNumberModel(5, 2, 9, 1);

		spinMax = new UneditableSpinner(maxModel);
		// The maximum goes into grid on every change, not only on OK, which is why cancel restores
		// the rating range.
		spinMax.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e)
			{
				grid.setMaxRating(spinMax.getValue().toString());
			}
		});

		spinMin = new UneditableSpinner(minModel);
		// Disabled, so the user cannot change it; its value changes only from code such as
		// gridToUI, and its listener runs only then.
		spinMin.setEnabled(false);
		spinMin.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e)
			{
				// Rebuilds spinMax's model so that its lower bound is min+1. The current maximum
				// is kept if it is above the minimum, else it becomes min+1. Example: a minimum of
				// 5 with a maximum of 4 gives a value of 6 in 6..9; a minimum of 2 with a maximum
				// of 7 gives 7 in 3..9. The listener added to spinMax stays attached across the
				// model swap, because JSpinner itself holds it.
				int min = minModel.getNumber().intValue();
				int max = ((Number) spinMax.getValue()).intValue();

				if (max > min) {
					spinMax.setModel(new SpinnerNumberModel(max, minModel
							.getNumber().intValue() + 1, 9, 1));
				}
				else {
					spinMax.setModel(new SpinnerNumberModel(min + 1, minModel
							.getNumber().intValue() + 1, 9, 1));
				}
			}
		});
	}

	/**
	 * Enter moves focus from topic to client, then to consultant, then to the comment, and from
	 * the left pole to the right pole. Enter in the right pole adds a construct, and Enter in the
	 * element field adds an element.
	 */
	private void initTextFieldUI() {
		textTopic.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				textName.requestFocus();
			}
		});

		textName.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				textInterviewer.requestFocus();
			}
		});

		textInterviewer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				textComment.requestFocus();
			}
		});

		textPoleRight.setText(""); //$NON-NLS-1$
		textPoleRight.setColumns(20);
		textPoleRight.addActionListener(new ConstructAddAdapter());

		textElement.setText(""); //$NON-NLS-1$
		textElement.setColumns(20);
		// keyPressed runs before the typed character is inserted, so it trims only text that is
		// already longer than 20, and only one character per key: a 23-character label becomes 22
		// on the next key press.
		textElement.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e)
			{
				// Block further characters once the label has 20 characters, unless they replace a selection
				if (textElement.getText().length() >= 20 && textElement.getSelectedText() == null) {
					e.consume();
				}
			}

			@Override
			public void keyPressed(KeyEvent e)
			{
				// Cut off the last character once the label gets longer than 20
				if (textElement.getText().length() > 20) {
					String text = textElement.getText();
					textElement.setText(text.substring(0, text.length() - 1));
				}
			}

			@Override
			public void keyReleased(KeyEvent e)
			{
			}
		});

		// Enter in the element field does the same as the element Add button.
		textElement.addActionListener(new ElementAddAdapter());

		textPoleLeft.setText(""); //$NON-NLS-1$
		textPoleLeft.setColumns(20);
		textPoleLeft.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				textPoleRight.requestFocus();
			}
		});
	}

	/**
	 * The model reads the grid's elements and constructs once, when it is created. Both add
	 * adapters cast tree.getModel() to DetailsTreeModel, so the tree must keep this model type.
	 */
	private void initTreeUI()
	{
		tree.setModel(new DetailsTreeModel(grid));
		tree.setEditable(false);
		tree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		scrollTree = new JScrollPane(tree);
		scrollTree.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
	}

	/**
	 * The order of the init calls matters. initScaleUI creates the spinners that initMainPanelUI
	 * places and gridToUI fills. Because the dialog is modal, showing it blocks the caller until
	 * OK or Cancel calls dispose.
	 */
	private void initUI() {
		setModal(true);

		JPanel work = new JPanel();

		addWindowListener(new WindowAdapter() {
			public void windowActivated(WindowEvent e) {
				// Focus goes back to the topic each time the dialog becomes active.
				textTopic.requestFocus();
			}

			public void windowClosing(WindowEvent e) {
				buttonCancel_actionPerformed(null);
			}
		});

		initButtonUI();
		initTextFieldUI();
		initScaleUI();
		initMainPanelUI();
		initTreeUI();
		gridToUI();

		// The form sits on the left, and the tree fills a column at least 140dlu wide; both
		// columns grow.
		work.setLayout(new FormLayout("left:pref:grow,4dlu,fill:140dlu:grow", //$NON-NLS-1$
				"fill:pref:grow")); //$NON-NLS-1$

		CellConstraints cc = new CellConstraints();

		work.add(mainPanel, cc.xy(1, 1));
		work.add(scrollTree, cc.xy(3, 1));
		work.setBorder(Borders.DIALOG_BORDER);

		JPanel buttonPanel = ButtonBarFactory.buildHelpOKCancelBar(buttonHelp,
				buttonNext, buttonCancel);
		// The button bar gets the same dialog border as the work panel so that their edges line
		// up.
		buttonPanel.setBorder(work.getBorder());

		getContentPane().add(work, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		setTitle(Messages.getString("GridPropDialog.GridStructure")); //$NON-NLS-1$

		pack();
	}

	/**
	 * Stamps the grid with the current time as a string; the maximum is written again even though
	 * its listener has already stored it.
	 */
	private void uiToGrid() {
		grid.setTopic(textTopic.getText());
		grid.setClientName(textName.getText());
		grid.setInterviewer(textInterviewer.getText());
		grid.setComment(textComment.getText());
		grid.setDate(new Date().toString());
		grid.setMaxRating(spinMax.getValue().toString());
		grid.setMinRating(spinMin.getValue().toString());
	}

	/**
	 * Fixed help id for this dialog, used through the HelpListener on the Help button.
	 */
	public String getHelpID()
	{
		return "ablauf_htm"; //$NON-NLS-1$
	}

	/**
	 * A custom tree model for the grid structure (contructs and elements).
	 */
	public class DetailsTreeModel extends DefaultTreeModel
	{
		private DefaultMutableTreeNode constructs =
			new DefaultMutableTreeNode(Messages.getString("Constructs")); //$NON-NLS-1$
		private DefaultMutableTreeNode elements =
			new DefaultMutableTreeNode(Messages.getString("Elements")); //$NON-NLS-1$
		private DefaultMutableTreeNode myroot =
			new DefaultMutableTreeNode(Messages.getString("GridPropDialog.Grid")); //$NON-NLS-1$
		/**
		 * The same Grid the dialog edits, passed in by initTreeUI; the insert methods add to it
		 * when asked.
		 */
		private Grid grid;

		/**
		 * Creates a new <code>DetailsTreeModel</code>.
		 *
		 * @param grid A <code>Grid</code>.
		 */
		public DetailsTreeModel(Grid grid)
		{
			// myroot cannot be passed to super(), because instance field initializers run only
			// after the superclass constructor, so the root is set afterwards.
			super(null);
			super.setRoot(myroot);
			this.grid  = grid;
			// Runs after the root is set, because insertNodeInto attaches the group nodes under
			// myroot.
			initTree(grid);
		}

		/**
		 * Inserts a construct node.
		 *
		 * @param addAlsoInGrid <code>true</code> if the construct should also
		 * be added to 'grid', else <code>false</code>.
		 * @param c The construct to be added.
		 *
		 * @return The just created node.
		 */
		public DefaultMutableTreeNode insertConstruct(boolean addAlsoInGrid,
				Construct c)
		{
			// initTree passes false, since its items already come from the grid; the add adapters
			// pass true.
			if (addAlsoInGrid) {
				grid.addConstruct(c);
			}

			DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(c);
			// Inserting at the current child count appends the node last and notifies the model's
			// listeners, so the JTree shows it without a reload.
			insertNodeInto(childNode, constructs, constructs.getChildCount());

			return childNode;
		}

		/**
		 * Inserts an element node.
		 *
		 * @param addAlsoInGrid <code>true</code> if the element should also
		 * be added to 'grid', else <code>false</code>.
		 * @param e The element to be added.
		 *
		 * @return The just created node.
		 */
		public DefaultMutableTreeNode insertElement(boolean addAlsoInGrid,
				Element e)
		{
			if (addAlsoInGrid) {
				grid.addElement(e);
			}

			DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(e);
			insertNodeInto(childNode, elements, elements.getChildCount());

			return childNode;
		}

		private void initTree(Grid grid)
		{
			// Elements go under index 0 and constructs under index 1 of the root.
			insertNodeInto(elements, myroot, 0);
			// From here on, elements in this method names the copied list; insertElement still
			// uses the group node field.
			List elements = new ArrayList(grid.getElements());

			for (Iterator iter = elements.iterator(); iter.hasNext();) {
				Element element = (Element) iter.next();
				insertElement(false, element);
			}

			// At this point constructs still means the group node field; the local list of the
			// same name is declared only on the next line.
			insertNodeInto(constructs, myroot, 1);
			List constructs = new ArrayList(grid.getConstructs());

			for (Iterator iter = constructs.iterator(); iter.hasNext();) {
				Construct construct = (Construct) iter.next();
				insertConstruct(false, construct);
			}
		}
	}

	private final class ConstructAddAdapter implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// The construct takes the current consId and the two pole texts; empty pole texts are
			// not checked, so the construct is added anyway.
			Construct cons = new Construct(String.valueOf(consId), "left", //$NON-NLS-1$
					textPoleLeft.getText(), "right", textPoleRight.getText()); //$NON-NLS-1$

			DetailsTreeModel treeModel = (DetailsTreeModel) tree.getModel();
			DefaultMutableTreeNode childNode =
				treeModel.insertConstruct(true, cons);

			// Scrolling to the new node's path also expands its group, so the added item shows at
			// once.
			tree.scrollPathToVisible(
					new TreePath(childNode.getPath()));
			textPoleLeft.setText(""); //$NON-NLS-1$
			textPoleRight.setText(""); //$NON-NLS-1$
			textPoleLeft.requestFocus();
			// The counter rises only after the construct is in both the grid and the tree.
			consId++;
		}
	}

	private final class ElementAddAdapter implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// The element's id comes from elemId, and its label is the field text, which the key
			// handlers keep to about 20 characters.
			Element elem = new Element(String.valueOf(elemId), "", //$NON-NLS-1$
					textElement.getText());

			DetailsTreeModel treeModel = (DetailsTreeModel) tree.getModel();
			DefaultMutableTreeNode childNode =
				treeModel.insertElement(true, elem);

			tree.scrollPathToVisible(
					new TreePath(childNode.getPath()));
			textElement.setText(""); //$NON-NLS-1$
			textElement.requestFocus();
			// The counter rises only after the element is in both the grid and the tree.
			elemId++;
		}
	}
}
