/*
 * Shows a modal dialog for choosing one of the interview profiles and starting an elicitation
 * window with it. The profile list comes from the Profiles singleton, and a list model and
 * renderer display it. Each selection change reaches valueChanged, which rebuilds the read-only
 * property sheet on the right from the chosen profile. Double-clicking an entry or pressing OK
 * goes through startProfile, which opens an ElicitMainFrame and disposes the dialog. Cancel only
 * disposes it.
 */
package zalmevel.elicit;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;
import com.l2fprod.common.propertysheet.DefaultProperty;
import com.l2fprod.common.propertysheet.Property;
import com.l2fprod.common.propertysheet.PropertySheetPanel;
import com.l2fprod.common.propertysheet.PropertySheetTable;
import com.l2fprod.common.propertysheet.PropertySheetTableModel;

import zalmevel.UI;
import zalmevel.profiles.Profile;
import zalmevel.profiles.ProfileListCellRenderer;
import zalmevel.profiles.ProfileListModel;
import zalmevel.profiles.Profiles;
import zalmevel.tools.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SelectProfileDialog extends JDialog implements ListSelectionListener {

	private AbstractAction actionCancel;

	private AbstractAction actionOK;

	/**
	 * Fetched once, while the fields are initialized and before the constructor body runs, so the
	 * list model built in initProfileListAndSheet sees this same list.
	 */
	private List<Profile> profiles = Profiles.instance().getInterviewProfiles();

	private JList profileList;

	private PropertySheetTableModel propTableModel;

	private PropertySheetTable propTable;

	private PropertySheetPanel profileSheet;

	/**
	 * Because the dialog is made modal before setVisible(true), this constructor returns only
	 * after the dialog has been closed or disposed.
	 */
	public SelectProfileDialog() {
		super(UI.instance());
		initUI();
	}

	/**
	 * The list, sheet and actions must exist before buildMain and buildButtons run, because those
	 * builders read the fields directly.
	 */
	private void initUI() {
		setTitle(Messages.getString("SelectProfileDialog.0")); //$NON-NLS-1$
		setLayout(new BorderLayout());
		initProfileListAndSheet();
		initActions();
		add(buildMain(), BorderLayout.CENTER);
		add(buildButtons(), BorderLayout.SOUTH);
		// pack() sizes the window first, so that setLocationRelativeTo(null) can centre that final
		// size on the screen.
		pack();
		setLocationRelativeTo(null);
		setModal(true);
		setVisible(true);
	}

	private void initProfileListAndSheet() {
		// The viewport size is fixed at 80x400 pixels, so the scroll pane's preferred size does
		// not depend on how many profiles there are or how wide their names are.
		profileList = new JList(new ProfileListModel(profiles)) {

			private Dimension dim = new Dimension(80, 400);

			@Override
			public Dimension getPreferredScrollableViewportSize() {
				return dim;
			}
		};
		profileList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Any click count above one counts, so a double-click starts the profile under the
				// current selection.
				if (e.getClickCount() > 1) {
					startProfile();
				}
			}
		});
		profileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Single selection keeps getSelectedValue unambiguous for both loadProfile and
		// startProfile.
		profileList.getSelectionModel().addListSelectionListener(this);
		profileList.setCellRenderer(new ProfileListCellRenderer());
		propTableModel = new PropertySheetTableModel();
		// show the properties grouped by category
		propTableModel.setMode(1);
		propTable = new PropertySheetTable(propTableModel);
		// The panel wraps this table, so properties set later on propTableModel appear in the
		// sheet without rebuilding the panel.
		profileSheet = new PropertySheetPanel(propTable);
	}

	private void initActions() {
		actionOK = new AbstractAction(Messages.getString("SelectProfileDialog.OK")) { //$NON-NLS-1$
			@Override
			public void actionPerformed(ActionEvent e) {
				startProfile();
			}
		};
		actionCancel = new AbstractAction(Messages.getString("SelectProfileDialog.Cancel")) { //$NON-NLS-1$
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		};
	}

	private Component buildButtons() {
		JPanel buttons = ButtonBarFactory.buildOKCancelBar(new JButton(actionOK), new JButton(actionCancel));
		buttons.setBorder(Borders.DIALOG_BORDER);
		return buttons;
	}

	private Component buildMain() {
		// Columns are the list (at least 100dlu, takes extra width), an 8dlu gap and the sheet at
		// its preferred width. The first row holds the two headings and the second holds the list
		// and the sheet.
		DefaultFormBuilder b = new DefaultFormBuilder(new FormLayout("fill:100dlu:grow,8dlu,pref", //$NON-NLS-1$
				"pref,fill:pref")); //$NON-NLS-1$
		b.append(new JLabel(Messages.getString("SelectProfileDialog.Profiles")), //$NON-NLS-1$
				new JLabel(Messages.getString("SelectProfileDialog.6"))); //$NON-NLS-1$
		b.append(new JScrollPane(profileList), profileSheet);
		b.setBorder(Borders.DIALOG_BORDER);
		return b.getPanel();
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Runs for every selection event on the list and reloads the sheet from the currently
		// selected profile.
		Object obj = profileList.getSelectedValue();
		if (obj instanceof Profile) {
			loadProfile((Profile) obj);
		}
	}

	/**
	 * Builds six non-editable properties from the profile's name, element and construct
	 * elicitation types, element collection and the two question texts. Each has its own category,
	 * display name and tooltip text.
	 */
	private void loadProfile(Profile profile) {
		DefaultProperty name = new DefaultProperty();
		name.setCategory(Messages.getString("SelectProfileDialog.7")); //$NON-NLS-1$
		name.setEditable(false);
		name.setType(String.class);
		name.setValue(profile.getName());
		name.setShortDescription(Messages.getString("SelectProfileDialog.8")); //$NON-NLS-1$
		name.setDisplayName(Messages.getString("SelectProfileDialog.9")); //$NON-NLS-1$
		DefaultProperty elementElicit = new DefaultProperty();
		elementElicit.setCategory(Messages.getString("SelectProfileDialog.10")); //$NON-NLS-1$
		elementElicit.setEditable(false);
		elementElicit.setType(Profile.ElementElicitType.class);
		elementElicit.setValue(profile.getElementElicit());
		elementElicit.setShortDescription(Messages.getString("SelectProfileDialog.11")); //$NON-NLS-1$
		elementElicit.setDisplayName(Messages.getString("SelectProfileDialog.12")); //$NON-NLS-1$
		DefaultProperty elements = new DefaultProperty();
		elements.setCategory(Messages.getString("SelectProfileDialog.13")); //$NON-NLS-1$
		elements.setEditable(false);
		elements.setType(Collection.class);
		elements.setValue(profile.getElements());
		elements.setShortDescription(Messages.getString("SelectProfileDialog.14")); //$NON-NLS-1$
		elements.setDisplayName(Messages.getString("SelectProfileDialog.15")); //$NON-NLS-1$
		DefaultProperty constructElicit = new DefaultProperty();
		constructElicit.setCategory(Messages.getString("SelectProfileDialog.16")); //$NON-NLS-1$
		constructElicit.setEditable(false);
		constructElicit.setType(Profile.ConstructElicitType.class);
		constructElicit.setValue(profile.getConstructElicit());
		constructElicit.setShortDescription(Messages.getString("SelectProfileDialog.17")); //$NON-NLS-1$
		constructElicit.setDisplayName(Messages.getString("SelectProfileDialog.18")); //$NON-NLS-1$
		DefaultProperty emergentQuestion = new DefaultProperty();
		emergentQuestion.setCategory(Messages.getString("SelectProfileDialog.19")); //$NON-NLS-1$
		emergentQuestion.setEditable(false);
		emergentQuestion.setType(String.class);
		emergentQuestion.setValue(profile.getEmergentQuestion());
		emergentQuestion.setShortDescription(Messages.getString("SelectProfileDialog.20")); //$NON-NLS-1$
		emergentQuestion.setDisplayName(Messages.getString("SelectProfileDialog.21")); //$NON-NLS-1$
		DefaultProperty oppositeQuestion = new DefaultProperty();
		oppositeQuestion.setCategory(Messages.getString("SelectProfileDialog.22")); //$NON-NLS-1$
		oppositeQuestion.setEditable(false);
		oppositeQuestion.setType(String.class);
		oppositeQuestion.setValue(profile.getOppositeQuestion());
		oppositeQuestion.setShortDescription(Messages.getString("SelectProfileDialog.23")); //$NON-NLS-1$
		oppositeQuestion.setDisplayName(Messages.getString("SelectProfileDialog.24")); //$NON-NLS-1$
		Property[] props = { name, elementElicit, elements, constructElicit, emergentQuestion, oppositeQuestion };
		// Replaces the whole property set on each call, so no entries from a previously selected
		// profile remain.
		propTableModel.setProperties(props);
	}

	/**
	 * Shared by the OK action and the double-click handler.
	 */
	private void startProfile() {
		Object obj = profileList.getSelectedValue();
		// With nothing selected getSelectedValue yields null, which fails this test, so OK does
		// nothing and the dialog stays open.
		if (obj instanceof Profile) {
			ElicitMainFrame frame = new ElicitMainFrame((Profile) obj);
			// The new frame is created before the dialog is disposed, then brought to the front
			// once the modal dialog is gone.
			dispose();
			frame.toFront();
		}
	}

}
