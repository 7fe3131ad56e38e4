/*
 * A modal dialog that edits a list of constructs and whether they are picked before or after use,
 * then writes both back to a Profile. The constructor builds the form, loads the radio state and
 * construct list from the profile, then blocks in setVisible until the dialog closes. The add,
 * remove and load actions all change the shared constructs list and then call listModel.fireUpdate
 * so the JList re-reads it. Only the OK action commits to the profile; closing the dialog another
 * way leaves the profile untouched.
 */
package zalmevel.profiles;

import com.jgoodies.forms.builder.ButtonStackBuilder;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import zalmevel.core.grid.Construct;
import zalmevel.core.grid.Grid;
import zalmevel.core.gui.tools.Dialogs;
import zalmevel.tools.i18n.Messages;
import zalmevel.xml.XMLUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * A dialog to create or merge constructs.
 */
public class ConstructManager extends JDialog {

	/**
	 * Appends the constructs of every grid in the chosen files to the list. It does not check for
	 * duplicates, so loading the same grid twice adds its constructs twice.
	 */
	public class LoadFromGridsAction extends AbstractAction {
		public LoadFromGridsAction() {
			super(Messages.getString("ProfileEditor.13")); //$NON-NLS-1$
		}
		
		public void actionPerformed(ActionEvent e) {
			JFileChooser chooser = Dialogs.buildFileChooser(true,
					JFileChooser.FILES_ONLY);
			int returnVal = chooser.showOpenDialog(owner);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				List<Grid> grids = XMLUtilities.fetchGrids(chooser.getSelectedFiles());
				for (Grid grid : grids) {
					List<Construct> cs = grid.getConstructs();
					constructs.addAll(cs);
				}
			} 
			// Runs even when the chooser is cancelled; this is harmless because the list is
			// unchanged.
			listModel.fireUpdate();
		}

	}

	public class RemoveConstructsAction extends AbstractAction {
		public RemoveConstructsAction(){
			super(Messages.getString("ConstructManager.0")); //$NON-NLS-1$
		}
		
		public void actionPerformed(ActionEvent e) {
			 // List.remove(Object) removes only the first equal entry, so one selected value
			 // removes one occurrence.
			 Object[] objs = list.getSelectedValues();
			 for (Object obj : objs) {
				 if (obj instanceof Construct) {
					 constructs.remove(obj);
				 }
			 }
			 listModel.fireUpdate();
		}
	}
	
	/**
	 * This is our own ListModel for managing the construct elements.
	 */
	private class ConstructListModel extends DefaultListModel {
		public Object getElementAt(int index) {
			return get(index);
		}

		public Object get(int index) {
			if (constructs != null) {
				return constructs.get(index);
			} else {
				return null;
			}
		}

		public int getSize() {
			if (constructs != null) {
				return constructs.size();
			} else {
				return 0;
			}
		}

		/**
		 * Tells listeners the contents changed so the JList asks getSize and getElementAt again.
		 */
		void fireUpdate() {
			fireContentsChanged(this, 0, size() - 1);
		}
	}

	private final class AddConstructAction implements ActionListener {
		/**
		 * Starts at 0 and is shared by the Add button and Enter in the right-pole field, because
		 * both use the one instance, so ids keep rising across both triggers.
		 */
		private int id;

		public void actionPerformed(ActionEvent e) {
			String left = textLeftPole.getText();
			String right = textRightPole.getText();
			// Both poles must be non-empty; otherwise Enter or Add does nothing and the typed text
			// stays in the fields.
			if (left.length() > 0 && right.length() > 0) {
				constructs.add(new Construct(id++, left, right));
				listModel.fireUpdate();
				// Scrolls to the new last row, then clears both fields and focuses the left one so
				// the next pair can be typed straight away.
				list.ensureIndexIsVisible(constructs.size() - 1);
				textLeftPole.setText(""); //$NON-NLS-1$
				textRightPole.setText(""); //$NON-NLS-1$
				textLeftPole.requestFocus();
			}
		}
	}

	private final class OKAction extends AbstractAction {
		public OKAction() {
			super("OK"); //$NON-NLS-1$
		}

		public void actionPerformed(ActionEvent e) {
			commitToProfile();
			ConstructManager.this.dispose();
		}
	}

	private ConstructManager myself;
	private ProfileEditor owner;

	private Profile profile;

	private List<Construct> constructs = new ArrayList<Construct>();
	private JList list;

	private JButton buttonAdd = new JButton(Messages.getString("ConstructManager.3")); //$NON-NLS-1$
	private JTextField textLeftPole = new JTextField();
	private JTextField textRightPole = new JTextField();
	private JRadioButton radioPreselect = new JRadioButton(Messages.getString("ConstructManager.4")); //$NON-NLS-1$
	private JRadioButton radioPostselect = new JRadioButton(Messages.getString("ConstructManager.5")); //$NON-NLS-1$
	private JButton buttonRemoveConstruct = new JButton(new RemoveConstructsAction()); 
	private JButton buttonLoadConstructs = new JButton(new LoadFromGridsAction());
	
	private ActionListener actionAddConstruct = new AddConstructAction();

	private ConstructListModel listModel;
	
	public ConstructManager(ProfileEditor owner, Profile currentProfile) {
		// With the dialog modal, the initUI call below does not return until the user closes the
		// dialog.
		super(owner);
		
		this.myself = this;
		this.owner = owner;
		this.profile = currentProfile;

		initUI();
	}

	private void commitToProfile() {
		// With no profile, nothing is written back.
		if (this.profile != null) {
			this.profile.setConstructSelection(radioPreselect.isSelected() ? Profile.ConstructSelectionType.PRESELECT
							: Profile.ConstructSelectionType.POSTSELECT);
			this.profile.setConstructList(constructs);
		}
	}

	private void initFromProfile() {
		if (profile != null) {
			// PRESELECT is the default; the ButtonGroup clears it again if POSTSELECT is selected
			// next.
			radioPreselect.setSelected(true);

			if (profile.getConstructSelection() == Profile.ConstructSelectionType.POSTSELECT) {
				radioPostselect.setSelected(true);
			}

			profile.getMaxNumberConstructs();
			if (profile.getConstructList() != null) {
				// Takes the profile's list object instead of the empty list made at construction,
				// so edits go to whatever getConstructList returned.
				this.constructs = profile.getConstructList();
			} else {
				this.constructs = new ArrayList<Construct>();
			}
		}
	}

	private void initUI() {
		this.listModel = new ConstructListModel();
		this.list = new JList(listModel);

		buttonAdd.addActionListener(actionAddConstruct);

		// Enter in the left-pole field moves focus to the right-pole field, where Enter adds the
		// construct.
		textLeftPole.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				textRightPole.requestFocus();
			}
		});

		textRightPole.addActionListener(actionAddConstruct);

		setTitle(Messages.getString("ConstructManager.7")); //$NON-NLS-1$
		setLayout(new BorderLayout());
		add(buildPanel(), BorderLayout.CENTER);
		add(buildButtonPanel(), BorderLayout.SOUTH);

		// Runs after the panels are built, because it sets the radio buttons that buildPanel
		// placed in the form.
		initFromProfile();
		
		pack();

		setLocationRelativeTo(owner);
		setModal(true);
		setVisible(true);
		
	}

	private Component buildButtonPanel() {
		JPanel buttons = ButtonBarFactory.buildOKBar(new JButton(
				new OKAction()));
		buttons.setBorder(Borders.DIALOG_BORDER);
		return buttons;
	}

	private Component buildPanel() {
		ButtonGroup bg = new ButtonGroup();
		bg.add(radioPreselect);
		bg.add(radioPostselect);

		// Five columns: a right-aligned label, a gap, a growing field, a gap, and a side column at
		// least 50 dlu wide; each three-part append below fills label, field and side column.
		FormLayout layout = new FormLayout(
				"right:pref,2dlu,fill:pref:grow,4dlu,left:max(pref;50dlu)", "pref,2dlu");
		new CellConstraints();
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setBorder(Borders.DIALOG_BORDER);

		ButtonStackBuilder bsb = new ButtonStackBuilder();
		bsb.addGridded(buttonRemoveConstruct);
		bsb.addUnrelatedGap();
		bsb.addGridded(buttonLoadConstructs);
		
		builder.appendSeparator(Messages.getString("ConstructManager.8")); //$NON-NLS-1$
		builder.nextRow();
		builder.append(new JLabel(""), radioPreselect, new JLabel("")); //$NON-NLS-1$ //$NON-NLS-2$
		builder.append(new JLabel(""), radioPostselect, new JLabel("")); //$NON-NLS-1$ //$NON-NLS-2$
		builder.appendSeparator(Messages.getString("ConstructManager.12")); //$NON-NLS-1$
		
		builder.append(new JLabel(), new JScrollPane(list), bsb.getPanel());
		
		builder.appendSeparator(Messages.getString("ConstructManager.13")); //$NON-NLS-1$
		builder.append(Messages.getString("ConstructManager.14"), textLeftPole, new JLabel()); //$NON-NLS-1$
		builder.append(Messages.getString("ConstructManager.15"), textRightPole, buttonAdd); //$NON-NLS-1$

		return builder.getPanel();
	}


}
