/*
 * A modal dialog where the user chooses how a profile's triads are formed: edited by hand, built
 * around always-included elements, or by sliding windows. Three radio buttons each switch a
 * CardLayout card. The dialog works on its own lists, alwaysInclude and triads, which loadProfile
 * fills from the profile and the right-hand lists edit in place. OK checks the chosen mode, then
 * commit writes the type and both lists into the profile and hands it to the parent editor. Cancel
 * closes the dialog without writing anything.
 */
package zalmevel.profiles;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import zalmevel.core.grid.Element;
import zalmevel.core.gui.tools.Icons;
import zalmevel.core.gui.tools.PanelFactory;
import zalmevel.elicit.triads.Triad;
import zalmevel.tools.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.ListSelectionModel;

@SuppressWarnings("serial")
public class TriadManager extends JDialog {

	/**
	 * Removes every selected triad from the right-hand list.
	 */
	public class RightToLeftTriadAction extends AbstractAction {
		private ElementList left;

		private TriadList right;

		public RightToLeftTriadAction(ElementList left, TriadList right) {
			super("");
			this.left = left;
			this.right = right;
			putValue("SmallIcon", Icons.get("delete_x24_h"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Does nothing when there are no triads.
			if (right.getTriadCount() > 0) {
				Object[] objs = right.getSelectedValues();
				for (Object object : objs) {
					if (object instanceof Triad) {
						right.remove(object);
						right.repaint();
					}
				}
			}
		}

	}

	public class LeftToRightTriadAction extends AbstractAction {

		private ElementList left;

		private TriadList right;

		public LeftToRightTriadAction(ElementList left, TriadList right,
				int maxSizeRight) {
			super("");
			this.left = left;
			this.right = right;
			putValue("SmallIcon", Icons.get("arrowright_green24_h"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Only a selection of three elements is used, and they are taken in the order returned
			// by getSelectedValues. Duplicate triads are dropped by TriadList.add.
			if (left.getElementCount() > 0) {
				Object[] selected = left.getSelectedValues();
				// exactly three selected elements form a triad
				if (selected.length == 3) {
					Element[] triad = new Element[3];
					for (int i = 0; i < 3; i++) {
						// The cast relies on the left list holding only Element objects.
						triad[i] = (Element) selected[i];
					}
					right.add(triad);
				}
			}
		}

	}

	/**
	 * The label comes from the triad type. The action only switches the card; the type itself is
	 * read from the radio buttons when the dialog commits.
	 */
	public class EditManuallyAction extends AbstractAction {
		public EditManuallyAction() {
			super(Profile.TriadType.MANUALLY.toString());
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Card names must match those registered in initStackPanel.
			stack.show(stackPanel, "editTriads");
		}
	}

	public class SlidingWindowsAction extends AbstractAction {
		public SlidingWindowsAction() {
			super(Profile.TriadType.SLIDING_WINDOWS.toString());
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			stack.show(stackPanel, "slidingWindows");
		}
	}

	public class TwoElementsAction extends AbstractAction {
		public TwoElementsAction() {
			super(Profile.TriadType.CONSTRAINED.toString());
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			stack.show(stackPanel, "twoElementsList");
		}
	}

	private final class CancelAction extends AbstractAction {
		public CancelAction() {
			super(Messages.getString("TriadManager.7")); //$NON-NLS-1$
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			dispose();
		}

	}

	private final class OKAction extends AbstractAction {

		/**
		 * Holds the dialog so that message boxes centre on it, since `this` here is the action.
		 */
		private TriadManager myself;

		public OKAction(TriadManager manager) {
			super("OK"); //$NON-NLS-1$
			myself = manager;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (radioEdit.isSelected()) {
				// Manual mode needs more than five triads. For example, with five triads a warning
				// appears and the dialog stays open.
				if (triads.size() > 5) {
					commit();
					dispose();
				} else {
					JOptionPane.showMessageDialog(myself,
							Messages.getString("TriadManager.9"), Messages.getString("TriadManager.10"), //$NON-NLS-1$ //$NON-NLS-2$
							JOptionPane.WARNING_MESSAGE);
				}
			} else if (radio2Elements.isSelected()) {
				// Constrained mode needs at least one always-include element.
				if (alwaysInclude.size() > 0) {
					commit();
					dispose();
				} else {
					JOptionPane.showMessageDialog(myself,
							Messages.getString("TriadManager.11"), Messages.getString("TriadManager.12"), //$NON-NLS-1$ //$NON-NLS-2$
							JOptionPane.WARNING_MESSAGE);
				}
			} else if (radioSlidingWindows.isSelected()) {
				// Sliding windows needs no data from the user.
				commit();
				dispose();
			}
		}

	}

	/**
	 * Edited in place by rightList1 and committed as the always-include elements. Its initial
	 * capacity of 2 matches the 2 passed to that list and its add action.
	 */
	private List<Element> alwaysInclude = new ArrayList<Element>(2);

	/**
	 * Edited in place by rightList2 through TriadList.
	 */
	private List<Triad> triads = new ArrayList<Triad>();

	private ProfileEditor parent;
	private Profile profile;

	private JButton buttonLeftToRight1, buttonRightToLeft1, buttonLeftToRight2,
			buttonRightToLeft2;
	private ElementList listAllElements1, listAllElements2, rightList1;
	private TriadList rightList2;

	private JRadioButton radio2Elements, radioEdit, radioSlidingWindows;
	private JPanel listPanel;

	private List<Element> elements1, elements2;
	private Component lastListPanel;
	private CardLayout stack = new CardLayout();
	private JPanel stackPanel;

	/**
	 * initUI shows the dialog modally, so the constructor does not return until the dialog is
	 * closed.
	 */
	public TriadManager(ProfileEditor parent, Profile profile) {
		super(parent);

		this.parent = parent;
		this.profile = profile;
		initUI();
	}

	/**
	 * Passes the dialog's own lists to the profile as they stand when OK is pressed, then asks the
	 * parent editor to commit.
	 */
	private void commit() {
		// triadType
		Profile.TriadType type = getSelectedTriadType();
		profile.setTriadType(type);
		// list of triads
		profile.setTriadList(triads);
		// always include elements
		profile.setAlwaysIncludeElements(alwaysInclude);
		parent.commit(profile);
	}

	private Profile.TriadType getSelectedTriadType() {
		if (radio2Elements.isSelected())
			return Profile.TriadType.CONSTRAINED;
		if (radioEdit.isSelected())
			return Profile.TriadType.MANUALLY;
		if (radioSlidingWindows.isSelected())
			return Profile.TriadType.SLIDING_WINDOWS;
		// RANDOM is returned only if none of the three radio buttons is selected.
		return Profile.TriadType.RANDOM;
	}

	/**
	 * buildPanel must run before loadProfile, which uses the radio buttons and stackPanel.
	 * loadProfile runs before pack so the layout is sized with the loaded state. setModal must
	 * come before setVisible so that showing the dialog blocks.
	 */
	private void initUI() {
		setTitle(Messages.getString("TriadManager.13")); //$NON-NLS-1$
		setLayout(new BorderLayout());
		add(buildPanel(), BorderLayout.CENTER);
		add(buildButtonPanel(), BorderLayout.SOUTH);
		loadProfile();
		pack();
		setLocationRelativeTo(parent);
		setModal(true);
		setVisible(true);
	}

	private void loadProfile() {
		// Any type other than CONSTRAINED or SLIDING_WINDOWS, including RANDOM, opens in manual
		// edit mode.
		switch (profile.getTriadType()) {
		case CONSTRAINED:
			radio2Elements.setSelected(true);
			break;
		case SLIDING_WINDOWS:
			radioSlidingWindows.setSelected(true);
			break;
		default:
			radioEdit.setSelected(true);
			break;
		}
		// setSelected does not fire the radio buttons' actions, so the matching card has to be
		// shown here.
		stack.show(stackPanel, radio2Elements.isSelected() ? "twoElementsList" //$NON-NLS-1$
				: radioSlidingWindows.isSelected() ? "slidingWindows" : "editTriads"); //$NON-NLS-1$ //$NON-NLS-2$
		alwaysInclude.addAll(profile.getAlwaysIncludeElements());
		// The triad list view reads this list through its model, so the loaded triads appear when
		// the dialog is shown.
		triads.addAll(profile.getTriadList());
	}

	private Component buildButtonPanel() {
		JPanel buttons = ButtonBarFactory.buildOKCancelBar(new JButton(
				new OKAction(this)), new JButton(new CancelAction()));
		buttons.setBorder(Borders.DIALOG_BORDER);
		return buttons;
	}

	private Component buildPanel() {
		// Two columns and seven rows, with the even rows used as gaps. Rows 1, 3, 5 and 7 hold a
		// separator, the radio buttons, a second separator and the card stack.
		FormLayout layout = new FormLayout("left:pref,2dlu,left:pref:grow", //$NON-NLS-1$
				"pref,2dlu,pref,2dlu,pref,8dlu,fill:pref:grow"); //$NON-NLS-1$
		CellConstraints cc = new CellConstraints();
		PanelBuilder b = new PanelBuilder(layout);
		ButtonGroup group = new ButtonGroup();
		radio2Elements = new JRadioButton(new TwoElementsAction());
		radioEdit = new JRadioButton(new EditManuallyAction());
		radioSlidingWindows = new JRadioButton(new SlidingWindowsAction());
		group.add(radio2Elements);
		group.add(radioEdit);
		group.add(radioSlidingWindows);
		elements1 = Profiles.instance().getAllElements();
		elements2 = Profiles.instance().getAllElements();
		listAllElements1 = new ElementList(elements1, -1,
				false);
		// The constrained list adds one element at a time. The second left list keeps JList's
		// default multiple selection so that three elements can be picked to form a triad.
		listAllElements1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listAllElements2 = new ElementList(elements2, -1,
				false);
		rightList1 = new ElementList(alwaysInclude,
				2, false);
		// Passing editable as true lets the Delete key remove triads.
		rightList2 = new TriadList(triads, -1, true);
		buttonLeftToRight1 = new JButton(new ElementManager.LeftToRightAction(
				listAllElements1, rightList1, 2));
		buttonRightToLeft1 = new JButton(new ElementManager.RightToLeftAction(
				listAllElements1, rightList1));

		buttonLeftToRight2 = new JButton(new LeftToRightTriadAction(
				listAllElements2, rightList2, 2));
		buttonRightToLeft2 = new JButton(new RightToLeftTriadAction(
				listAllElements2, rightList2));

		JPanel radioPanel = new JPanel(new BorderLayout());
		radioPanel.add(radioEdit, BorderLayout.NORTH);
		radioPanel.add(radio2Elements, BorderLayout.CENTER);
		radioPanel.add(radioSlidingWindows, BorderLayout.SOUTH);

		b.addSeparator(Messages.getString("TriadManager.18"), cc.xywh(1, 1, 3, 1)); //$NON-NLS-1$
		b.add(radioPanel, cc.xywh(1, 3, 3, 1));
		b.addSeparator(Messages.getString("TriadManager.19"), cc.xywh(1, 5, 3, 1)); //$NON-NLS-1$
		initStackPanel();
		b.add(stackPanel, cc.xywh(1, 7, 3, 1));

		b.setBorder(Borders.DIALOG_BORDER);
		listPanel = b.getPanel();
		return listPanel;
	}

	private void initStackPanel() {
		// stackPanel uses the shared CardLayout that the radio actions and loadProfile switch
		// between.
		stackPanel = new JPanel(stack);
		ElementListPanel leftPanel = new ElementListPanel(listAllElements1);
		Component twoElementsPanel = PanelFactory.buildTwoListPanel(Messages.getString("TriadManager.20"),
				leftPanel, Messages.getString("TriadManager.21"), rightList1,
				buttonLeftToRight1, buttonRightToLeft1);
		Component editPanel = PanelFactory.buildTwoListPanel(Messages.getString("TriadManager.22"),
				new ElementListPanel(listAllElements2), Messages.getString("TriadManager.23"), rightList2,
				buttonLeftToRight2, buttonRightToLeft2);
		Component slidingWindowsPanel = new JLabel(Icons.get("imageKellyTriads"));
		// These three names are the keys used by every stack.show call.
		stackPanel.add(twoElementsPanel, "twoElementsList");
		stackPanel.add(editPanel, "editTriads");
		stackPanel.add(slidingWindowsPanel, "slidingWindows");
	}
}
