/*
 * Edits interview profiles in a Swing frame. A single-selection list on the left shows the
 * profiles from the Profiles singleton, and a card-layout stack on the right shows one settings
 * page, chosen through a row of toggle buttons. Selecting a profile runs valueChanged, which calls
 * loadProfile and then loadProperties. loadProperties first writes the widgets back into the
 * previously shown profile (lastProfile) through commit and saveProperties, then copies the new
 * profile's values into the widgets. Most user choices rerun updateWidgetsStates, which derives
 * enabled and selected states from the current widget values. Saving goes through commitAndSave,
 * which refuses to save while names clash, then commits, persists and animates the progress bar on
 * a background thread.
 */
package zalmevel.profiles;

import com.jgoodies.forms.builder.ButtonStackBuilder;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;
import com.l2fprod.common.swing.JButtonBar;

import zalmevel.UI;
import zalmevel.core.grid.Element;
import zalmevel.core.grid.Grid;
import zalmevel.core.gui.SimpleInternalFrame;
import zalmevel.core.gui.UIFSplitPane;
import zalmevel.core.gui.tools.Dialogs;
import zalmevel.core.gui.tools.Icons;
import zalmevel.elicit.ElicitMainFrame;
import zalmevel.profiles.Profile.ConstructElicitType;
import zalmevel.profiles.Profile.ConstructSelectionType;
import zalmevel.profiles.Profile.ElementElicitType;
import zalmevel.profiles.Profile.RatingType;
import zalmevel.profiles.Profile.RealmType;
import zalmevel.profiles.Profile.TaskType;
import zalmevel.profiles.Profile.TriadType;
import zalmevel.reports.ReportProfile;
import zalmevel.tools.Toolkit;
import zalmevel.tools.enroll.Infrastructure;
import zalmevel.tools.i18n.Messages;
import zalmevel.xml.XMLUtilities;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The frame is its own listener for three things: profile-list selection (valueChanged), the
 * help-text check box (actionPerformed) and window events, so that closing runs commitAndSave
 * instead of the default close. instance(UI) creates one editor on first use and returns that
 * editor afterwards.
 */
public class ProfileEditor extends JFrame implements ListSelectionListener, ActionListener, WindowListener {

    /**
     * Action behind the finishReport check box. Toggling it only reruns updateWidgetsStates, whose
     * last steps set finishReportBox enabled to match the check box.
     */
    public class ReportAction extends AbstractAction {

        public ReportAction() {
            super(Messages.getString("GenReport"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            updateWidgetsStates();
        }

    }

    /**
     * Clears the image of each selected element in elementsList; selected values that are not
     * Element instances are skipped.
     */
    public class RemoveImageAction extends AbstractAction {

        public RemoveImageAction(ProfileEditor editor) {
            super(Messages.getString("ProfileEditor.0"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The count check skips all work on an empty list; fireContentChanged runs once after
            // the loop, not once per element.
            if (elementsList.getElementCount() > 0) {
                Object[] objs = elementsList.getSelectedValues();
                for (Object o : objs) {
                    if (o instanceof Element) {
                        Element elem = (Element) o;
                        elem.setImage(null);
                    }
                }
                elementsList.fireContentChanged();
            }
        }

    }

    /**
     * Unlike RemoveImageAction, works on the single value returned by getSelectedValue. It asks
     * the user for an image with the editor as dialog parent; when no image comes back (null), the
     * element and the list stay unchanged.
     */
    public class SetImageAction extends AbstractAction {

        private ProfileEditor editor;

        public SetImageAction(ProfileEditor editor) {
            super(Messages.getString("ProfileEditor.1"));
            this.editor = editor;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (elementsList.getElementCount() > 0) {
                Object o = elementsList.getSelectedValue();
                if (o instanceof Element) {
                    // The editor is stored in the constructor so the image chooser can be parented
                    // to the frame from inside this action.
                    ImageIcon imgIco = Toolkit.getUserSelectedImage(editor);
                    if (imgIco != null) {
                        Element elem = (Element) o;
                        elem.setImage(imgIco.getImage());
                        elementsList.fireContentChanged();
                    }
                }
            }
        }

    }

    /**
     * Registered in initComponents as the action listener of elementsTextAdd, so it fires when
     * Enter is pressed in that field. It builds an Element from 0 and the typed text, and
     * addElement then clears the field for the next entry; the text is not checked for emptiness
     * here.
     */
    private class AddElementAction extends AbstractAction {

        public AddElementAction() {
            super(Messages.getString("ProfileEditor.2"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            addElement(new Element(0, elementsTextAdd.getText()));
        }

    }

    /**
     * Action of finishCheckAutoSave. It reruns updateWidgetsStates, whose updateAutoSave step
     * enables the directory field and its button only while the box is ticked. With no profile
     * selected, updateWidgetsStates returns at once and nothing changes.
     */
    private final class AutoSaveAction extends AbstractAction {

        public AutoSaveAction() {
            super(Messages.getString("ProfileEditor.3"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            updateWidgetsStates();
        }

    }

    /**
     * Shared by the three construct-type radio buttons, so switching between triads, Pegasus and
     * free elicitation recomputes the dependent widgets.
     */
    private final class ConstructsTypeListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            updateWidgetsStates();
        }

    }

    /**
     * Attached to both rating-type radio buttons; rating type changes rerun updateWidgetsStates.
     */
    private final class RatingTypeListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            updateWidgetsStates();
        }

    }

    /**
     * Combo model with three fixed labels. Locale.getDefault() must equal Locale.GERMAN exactly
     * (language only, no country) to pick the first key set. For example, a default locale of
     * de_DE is not equal to it and gets the second set. setSelectedItem only stores the value; no
     * registered ListDataListener is called.
     */
    private final class DlgTextComboBoxModel implements ComboBoxModel {

        private List<ListDataListener> listeners = new ArrayList<ListDataListener>();

        private String[] options;

        private Object selectedItem;

        public DlgTextComboBoxModel() {
            if (Locale.getDefault().equals(Locale.GERMAN)) {
                options = new String[] {
                        Messages.getString("ProfileEditor.4"),
                        Messages.getString("ProfileEditor.5"),
                        Messages.getString("ProfileEditor.6") };
            }
            else {
                options = new String[] {
                        Messages.getString("ProfileEditor.7"),
                        Messages.getString("ProfileEditor.8"),
                        Messages.getString("ProfileEditor.9") };
            }
        }

        @Override
        public void addListDataListener(ListDataListener l) {
            listeners.add(l);
        }

        @Override
        public Object getElementAt(int index) {
            // No bounds check: an index outside 0..2 throws ArrayIndexOutOfBoundsException.
            return options[index];
        }

        @Override
        public Object getSelectedItem() {
            return selectedItem;
        }

        @Override
        public int getSize() {
            return options.length;
        }

        @Override
        public void removeListDataListener(ListDataListener l) {
            listeners.remove(l);
        }

        @Override
        public void setSelectedItem(Object anItem) {
            selectedItem = anItem;
        }

    }

    /**
     * Opens an ElementManager on the selected profile and appends the list it returns through
     * addElements. A null result adds nothing, and without a selected profile no manager is
     * created.
     */
    private final class ElementManagerAction extends AbstractAction {

        private ProfileEditor owner;

        public ElementManagerAction(ProfileEditor owner) {
            super(Messages.getString("ProfileEditor.12"));
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (getCurrentProfile() != null) {
                ElementManager em = new ElementManager(owner, getCurrentProfile());
                List<Element> elements = em.getElements();
                if (elements != null) {
                    addElements(elements);
                }
            }
        }

    }

    /**
     * Lets the user pick grid files and parses them with XMLUtilities.fetchGrids. It then appends
     * the elements of each returned grid in order through addElements. Without a selected profile
     * it does nothing.
     */
    private final class LoadElementsFromGridAction extends AbstractAction {

        private ProfileEditor owner;

        public LoadElementsFromGridAction(ProfileEditor owner) {
            super(Messages.getString("ProfileEditor.13"));
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (getCurrentProfile() != null) {
                JFileChooser chooser = Dialogs.buildFileChooser(true, JFileChooser.FILES_ONLY);
                int returnVal = chooser.showOpenDialog(owner);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    List<Grid> grids = XMLUtilities.fetchGrids(chooser.getSelectedFiles());
                    for (Grid grid : grids) {
                        List<Element> elements = grid.getElements();
                        addElements(elements);
                    }
                }
                // Brings the editor back to the front after the file dialog, whether the user
                // approved or cancelled.
                owner.toFront();
            }
        }

    }

    /**
     * Menu exit. The frame is disposed only when commitAndSave returns true, so a name clash keeps
     * the window open with the error dialog shown.
     */
    private class ExitAction extends AbstractAction {

        public ExitAction() {
            super(Messages.getString("ProfileEditor.14"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (commitAndSave()) {
                dispose();
            }
        }

    }

    /**
     * Creates a profile with a generated name that does not yet exist as an interview profile. The
     * static profileCount keeps rising across calls, so numbers are never reused within a session.
     */
    private class NewProfileAction extends AbstractAction {

        public NewProfileAction() {
            super(Messages.getString("ProfileEditor.15"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Profiles prof = Profiles.instance();
            profileCount++;
            // The first candidate uses message ProfileEditor.16 and later candidates use
            // ProfileEditor.17. For example, with profileCount at 0, the first candidate ends in
            // 1; if that name exists, the counter moves to 2 and a candidate from the second
            // message is tested.
            String name = Messages.getString("ProfileEditor.16") + profileCount;
            while (prof.existsInterview(name)) {
                profileCount++;
                name = Messages.getString("ProfileEditor.17") + profileCount;
            }
            Profile p = new Profile(name);
            addProfile(p);
            // addProfile has already selected the new profile and selected its name text, so
            // showing the prepare page puts the name field in view for renaming.
            loadPanel(RealmType.prepare);
        }

    }

    /**
     * Triad manager button is usable only while random triads are off; updateWidgetsStates applies
     * the same rule when profiles load.
     */
    private final class RandomTriadsAction extends AbstractAction {

        public RandomTriadsAction() {
            super(Messages.getString("ProfileEditor.18"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            constructsButtonTriadManager.setEnabled(!constructsCheckRandom.isSelected());
        }

    }

    /**
     * Deletes the selected profile after confirmation. The prompt is the message followed by the
     * profile's toString and a question mark.
     */
    private class DeleteProfileAction extends AbstractAction {

        public DeleteProfileAction() {
            super(Messages.getString("ProfileEditor.19"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Object o = profileList.getSelectedValue();
            if (o != null && o instanceof Profile) {
                int choice = showConfirmDialog(Messages.getString("ProfileEditor.20"), (Profile) o);
                // OK_OPTION has the same value as YES_OPTION, so answering yes deletes; no and
                // cancel keep the profile.
                if (choice == JOptionPane.OK_OPTION) {
                    Profiles.instance().remove((Profile) o);
                    // Clearing the selection fires valueChanged with no selection, which commits
                    // lastProfile, disables all widgets and resets lastProfile before the list
                    // model is notified.
                    profileList.clearSelection();
                    ((ProfileListModel) profileList.getModel()).fireContentRemoved();
                }
            }
        }

    }

    /**
     * Removes every interview profile from the singleton after confirmation.
     */
    private class DeleteAllProfilesAction extends AbstractAction {

        public DeleteAllProfilesAction() {
            super(Messages.getString("ProfileEditor.DelAllProfiles"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            int choice = showConfirmDialog(Messages.getString("ProfileEditor.ConfirmDelete"));
            if (choice == JOptionPane.OK_OPTION) {
                Profiles.instance().removeAllInterviews();
                profileList.clearSelection();
                ((ProfileListModel) profileList.getModel()).fireContentRemoved();
                // Disables the widgets directly, independent of whether clearing the selection
                // produced a selection event.
                loadProfile(null);
            }
        }

    }

    /**
     * Adds a deep copy of the selected profile with a message prefix in front of its name. Name
     * uniqueness is not checked here; a clash is caught by checkUniqueNames when commitAndSave
     * runs.
     */
    private class DuplicateProfileAction extends AbstractAction {

        public DuplicateProfileAction() {
            super(Messages.getString("ProfileEditor.21"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Object o = profileList.getSelectedValue();
            if (o != null && o instanceof Profile) {
                Profile p = (Profile) o;
                Profile dup = p.deepCopySelf();
                dup.setName(Messages.getString("ProfileEditor.22") + dup.getName());
                addProfile(dup);
            }
        }

    }

    /**
     * Bound to Ctrl+S. A new instance is created for the menu and another for the control panel.
     */
    private class SaveProfilesAction extends AbstractAction {

        public SaveProfilesAction() {
            super(Messages.getString("ProfileEditor.23"));
            putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The boolean result is ignored; on a name clash the error dialog has already been
            // shown and nothing is written.
            commitAndSave();
        }

    }

    /**
     * Shows a directory chooser in save mode and writes the chosen directory's absolute path into
     * finishTextFileName. Cancelling leaves the field unchanged.
     */
    private final class SelectFilenameAction extends AbstractAction {

        private ProfileEditor editor;

        public SelectFilenameAction(ProfileEditor editor) {
            super(Messages.getString("ProfileEditor.24"));
            this.editor = editor;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            JFileChooser c = Dialogs.buildDirectoryChooser();
            int choice = c.showSaveDialog(editor);
            if (choice == JFileChooser.APPROVE_OPTION) {
                finishTextFileName.setText(c.getSelectedFile().getAbsolutePath());
            }
        }

    }

    /**
     * Copies screen texts (screenText true) or help texts (false) from another profile into the
     * selected one. It starts disabled, and loadProfile enables it through the comps array once a
     * profile is shown.
     */
    private final class SelectFromProfileAction extends AbstractAction {

        private ProfileEditor parent;

        private boolean screenText;

        public SelectFromProfileAction(ProfileEditor editor, boolean screenText) {
            super(Messages.getString("ProfileEditor.25"));
            parent = editor;
            this.screenText = screenText;
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            final JDialog d = new JDialog(parent);
            d.setTitle(Messages.getString("ProfileEditor.26"));
            // The dialog list wraps the same profiles list as the main list, so it offers every
            // interview profile, including the current one.
            final JList list = new JList(new ProfileListModel(profiles));
            JButton okButton = new JButton(Messages.getString("ProfileEditor.27"));
            okButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    Profile p = (Profile) list.getSelectedValue();
                    // With no choice made, OK does nothing and the dialog stays open; only a
                    // chosen profile closes it.
                    if (p != null) {
                        if (screenText) {
                            parent.getCurrentProfile().setScreenText(p);
                        }
                        else {
                            parent.getCurrentProfile().setHelpText(p);
                        }
                        d.dispose();
                    }
                }

            });
            JButton cancelButton = new JButton(Messages.getString("ProfileEditor.28"));
            cancelButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    d.dispose();
                }

            });
            JPanel buttons = ButtonBarFactory.buildOKCancelBar(okButton, cancelButton);
            buttons.setBorder(Borders.DIALOG_BORDER);
            d.setLayout(new BorderLayout());
            d.add(new JScrollPane(list), BorderLayout.CENTER);
            d.add(buttons, BorderLayout.SOUTH);
            d.pack();
            // Modal is set before setVisible, so setVisible blocks until OK or Cancel disposes the
            // dialog.
            d.setModal(true);
            d.setLocationRelativeTo(parent);
            d.setVisible(true);
        }
    }

    /**
     * One instance per page button. The realm is exposed through getValue("realm") so that
     * loadPanel can find the toggle button for a realm.
     */
    public static class ShowAction extends AbstractAction {

        protected RealmType realm;

        private ProfileEditor editor;

        public ShowAction(ProfileEditor editor, RealmType realm) {
            this.realm = realm;
            // Every realm except prepare and empty depends on the "profileeditor-advanced" feature
            // switch; prepare and empty keep the default enabled state.
            switch (realm) {
            case elements:
            case constructs:
            case rating:
            case finish:
            case fullcontext:
            case riverchart:
                setEnabled(Infrastructure.instance().isEnabled("profileeditor-advanced"));
                break;
            }
            this.editor = editor;
            initUI(realm);
        }

        @Override
        public Object getValue(String key) {
            // A null key throws NullPointerException here before reaching the superclass.
            if (key.equals("realm")) {
                return realm;
            }
            return super.getValue(key);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            editor.loadPanel(realm);
        }

        private void initUI(RealmType realm) {
            // Realms without a case here (empty, fullcontext, riverchart) get no name and no icon.
            switch (realm) {
            case elements:
                putValue(Action.NAME, Messages.getString("ProfileEditor.31"));
                putValue(Action.SMALL_ICON, Icons.get("views24_h"));
                break;
            case constructs:
                putValue(Action.NAME, Messages.getString("ProfileEditor.33"));
                putValue(Action.SMALL_ICON, Icons.get("elicit_construct24"));
                break;
            case rating:
                putValue(Action.NAME, Messages.getString("ProfileEditor.35"));
                putValue(Action.SMALL_ICON, Icons.get("properties_doc24b_h"));
                break;
            case finish:
                putValue(Action.NAME, Messages.getString("ProfileEditor.37"));
                putValue(Action.SMALL_ICON, Icons.get("icon24pxFinish"));
                break;
            case prepare:
                putValue(Action.NAME, Messages.getString("ProfileEditor.29"));
                putValue(Action.SMALL_ICON, Icons.get("icon24pxStart"));
                break;
            }
        }
    }

    /**
     * Sorts the singleton's profile list in place and tells the list model its contents changed.
     */
    private class SortProfilesAction extends AbstractAction {

        public SortProfilesAction() {
            super(Messages.getString("ProfileEditor.39"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Profiles.instance().sort();
            ((ProfileListModel) profileList.getModel()).fireContentChanged();
            // Clearing the selection afterwards fires valueChanged with no selection, so
            // lastProfile is committed and the widgets are disabled rather than left showing a
            // profile at a changed position.
            profileList.clearSelection();
        }

    }

    /**
     * Opens the construct manager for the selected profile; showConstructManager ignores a null
     * profile.
     */
    private final class ConstructManagerAction extends AbstractAction {

        private ProfileEditor parent;

        public ConstructManagerAction(ProfileEditor editor) {
            super(Messages.getString("ConstructManager.7"));
            parent = editor;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            showConstructManager(getCurrentProfile());
        }

    }

    /**
     * Opens the triad manager for the selected profile; showTriadManager ignores a null profile.
     */
    private final class TriadManagerAction extends AbstractAction {

        private ProfileEditor parent;

        public TriadManagerAction(ProfileEditor editor) {
            super(Messages.getString("ProfileEditor.40"));
            parent = editor;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            showTriadManager(getCurrentProfile());
        }

    }

    /**
     * Edits screen texts when constructed with true and help texts with false. It starts disabled;
     * loadProfile enables it through comps, and updateWidgetsStates ties the help variant to
     * prepareCheckHelpText.
     */
    private final class UserTextAction extends AbstractAction {

        private boolean isScreenTexts = true;

        public UserTextAction(boolean screenTexts) {
            super(Messages.getString("ProfileEditor.41"));
            isScreenTexts = screenTexts;
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            showTextEditor(isScreenTexts);
        }

    }
    
    /**
     * Opens an elicitation window for the selected profile object as it stands; with no selection
     * nothing happens.
     */
    private final class StartProfileAction extends AbstractAction {
      public StartProfileAction() {
        super(Messages.getString("ProfileEditor.Start"));
      }
      public void actionPerformed(ActionEvent e) {
        Profile p = getCurrentProfile();
        if (p != null) {
          ElicitMainFrame f = new ElicitMainFrame(p);
          f.toFront();
        }        
      }      
    }    

    /**
     * Static, so shared by all NewProfileAction instances; it only grows and is never reset while
     * the class is loaded.
     */
    private static int profileCount = 0;

    private JButtonBar bar = new JButtonBar(SwingConstants.HORIZONTAL);

    private JCheckBox[] checkTextDE = new JCheckBox[10]; // DE
    private JCheckBox[] checkTextEN = new JCheckBox[10]; // EN

    /**
     * Starts at 6 within 6..99 in steps of 1. loadProperties resets it to 6 when the profile
     * stores -1 (no limit).
     */
    private JSpinner constructsSpinnerMax = new JSpinner(new SpinnerNumberModel(6, 6, 99, 1));

    /**
     * Starts at 80 within 50..100; loadProperties replaces it with the profile's Pegasus value.
     */
    private JSpinner constructsSpinnerPegasus = new JSpinner(new SpinnerNumberModel(80, 50, 100, 1));

    /**
     * This initializer and the other action-backed buttons pass this during field initialization;
     * the actions only store the reference, and it is used once the actions fire.
     */
    private JButton constructsButtonTriadManager = new JButton(new TriadManagerAction(this));

    private JCheckBox constructsCheckElicitFirst = new JCheckBox(Messages.getString("ProfileEditor.42"));

    private JCheckBox constructsCheckMax = new JCheckBox(Messages.getString("ProfileEditor.43"), false);

    private JCheckBox constructsCheckRandom = new JCheckBox(new RandomTriadsAction());

    private JCheckBox constructsCheckWeighted = new JCheckBox(Messages.getString("ProfileEditor.44"), false);

    private JRadioButton constructsTypeFree = new JRadioButton(Messages.getString("ProfileEditor.45"));

    private JRadioButton constructsTypePegasus = new JRadioButton(Messages.getString("ProfileEditor.46"));

    private JRadioButton constructsTypeTriads = new JRadioButton(Messages.getString("ProfileEditor.47"));

    private JTextField constructsTextEmergent = new JTextField(Messages.getString("ProfileEditor.48"));

    private JTextField constructsTextOpposite = new JTextField(Messages.getString("ProfileEditor.49"));

    private JCheckBox constructsCheckCustom = new JCheckBox(Messages.getString("ProfileEditor.CustomConstructs"));

    private JButton constructsButtonConstructEditor = new JButton(new ConstructManagerAction(this));

    /**
     * Contents are replaced by setElements on each profile load, and saveProperties copies them
     * back with getElements.
     */
    private ElementList elementsList = new ElementList(new ArrayList<Element>(), -1, true);

    private JButton elementsButtonManager = new JButton(new ElementManagerAction(this));

    private JButton elementsButtonLoadFromGrid = new JButton(new LoadElementsFromGridAction(this));

    private JButton elementsButtonSetImage = new JButton(new SetImageAction(this));

    private JButton elementsButtonRemoveImage = new JButton(new RemoveImageAction(this));

    /**
     * Reuses the remove action of elementsList. Field initializers run top to bottom, so
     * elementsList must stay declared above this line.
     */
    private JButton elementsButtonRemove = new JButton(elementsList.getRemoveAction());

    private JCheckBox elementsCheckMax = new JCheckBox(Messages.getString("ProfileEditor.50"), false);

    private JSpinner elementsSpinnerMax = new JSpinner(new SpinnerNumberModel(6, 6, 99, 1));

    private JTextField elementsTextAdd = new JTextField(30);

    private JRadioButton elementsTypeFC = new JRadioButton(Messages.getString("ProfileEditor.51"));

    private JRadioButton elementsTypeRiver = new JRadioButton(Messages.getString("ProfileEditor.52"));

    private JRadioButton elementsTypeStd = new JRadioButton(Messages.getString("ProfileEditor.53"));

    private JButton finishButtonFile = new JButton(new SelectFilenameAction(this));

    /**
     * Ticking this box enables the directory field and chooser button through updateAutoSave.
     */
    private JCheckBox finishCheckAutoSave = new JCheckBox(new AutoSaveAction());

    private JRadioButton finishRadioCluster = new JRadioButton(Messages.getString("ProfileEditor.54"));

    private JRadioButton finishRadioDoNix = new JRadioButton(Messages.getString("ProfileEditor.55"));

    private JRadioButton finishRadioEditor = new JRadioButton(Messages.getString("ProfileEditor.56"));

    private JRadioButton finishRadioFullContext = new JRadioButton(Messages.getString("ProfileEditor.57"));

    private JRadioButton finishRadioMouseSort = new JRadioButton(Messages.getString("ProfileEditor.58"));

    private JRadioButton finishRadioPCA = new JRadioButton(Messages.getString("ProfileEditor.59"));

    private JTextField finishTextFileName = new JTextField(40);

    private JCheckBox finishReport = new JCheckBox(new ReportAction());

    /**
     * Its model is replaced in initComponents by one that reads the report profiles list directly.
     */
    private JComboBox finishReportBox = new JComboBox();

    /**
     * Created lazily on the first popup trigger and reused afterwards.
     */
    private JPopupMenu listPopupMenu;

    private JMenuBar menuBar = new JMenuBar();

    private JMenu menuFile = new JMenu(Messages.getString("ProfileEditor.60"));

    private JButton prepareHelpEdit = new JButton(new UserTextAction(false));

    private JButton prepareScreenEdit = new JButton(new UserTextAction(true));

    private JTextField prepareName = new JTextField(50);

    private JCheckBox prepareCheckHelpText = new JCheckBox(Messages.getString("ProfileEditor.HelpTextsCheck"));

    private JButton prepareSelectHelpFromProfile = new JButton(new SelectFromProfileAction(this, false));

    private JButton prepareSelectScreenFromProfile = new JButton(new SelectFromProfileAction(this, true));

    /**
     * Created in initComponents rather than here because its model needs profiles, which the
     * constructor assigns only after field initialization.
     */
    private JList profileList;

    /**
     * Assigned once in the constructor from the Profiles singleton; the main list model and the
     * copy-from-profile dialog both wrap this same list.
     */
    private List<Profile> profiles; // interview profiles

    /**
     * Rating scale maximum, starting at 5 within 3..9.
     */
    private JSpinner ratingsSpinnerMax = new JSpinner(new SpinnerNumberModel(5, 3, 9, 1));

    private JRadioButton ratingsTypeMatrix = new JRadioButton(Messages.getString("ProfileEditor.64"));

    private JRadioButton ratingsTypeScale = new JRadioButton(Messages.getString("ProfileEditor.65"));

    private JCheckBox ratingsCheckLineByLine = new JCheckBox(Messages.getString("ProfileEditor.66"));

    /**
     * Cards are keyed by RealmType.toString(); initStackPanel and loadPanel must use the same
     * keys.
     */
    private CardLayout stack = new CardLayout();

    private JPanel stackPanel;

    private UI ui;

    /**
     * Widgets that loadProfile enables or disables together; updateWidgetsStates then overrides
     * the dependent ones. The array is filled during field initialization, so each widget listed
     * must be declared above it, otherwise its slot would hold null.
     */
    private Component[] comps = { 
        prepareName,
        prepareScreenEdit,
        prepareSelectScreenFromProfile,
        prepareCheckHelpText,
        prepareHelpEdit,
        prepareSelectHelpFromProfile,
        constructsCheckElicitFirst,
        elementsButtonLoadFromGrid,
        elementsButtonManager,
        elementsButtonSetImage,
        elementsButtonRemoveImage,
        elementsCheckMax,
        elementsList,
        elementsSpinnerMax,
        elementsTextAdd,
        elementsTextAdd,
        elementsTypeFC,
        elementsTypeRiver,
        elementsTypeStd,
        elementsButtonRemove,
        constructsCheckMax,
        constructsCheckWeighted,
        constructsCheckRandom,
        constructsSpinnerMax,
        constructsTypeFree,
        constructsTypePegasus,
        constructsTypeTriads,
        constructsButtonTriadManager,
        constructsSpinnerPegasus,
        constructsTextEmergent,
        constructsTextOpposite,
        constructsCheckCustom,
        constructsButtonConstructEditor,
        ratingsSpinnerMax,
        ratingsTypeMatrix,
        ratingsTypeScale,
        ratingsCheckLineByLine,
        finishButtonFile,
        finishCheckAutoSave,
        finishRadioCluster,
        finishRadioDoNix,
        finishRadioEditor,
        finishRadioFullContext,
        finishRadioMouseSort,
        finishRadioPCA,
        finishTextFileName,
        finishReport,
        finishReportBox,
    }; // Widgets

    /**
     * Profile whose values the widgets currently show. loadProperties and valueChanged commit
     * widget edits into it before another profile, or none, is shown.
     */
    private Profile lastProfile;

    /**
     * Created in initUI; setProgress shows it only for values above 0.
     */
    private JProgressBar progressBar;

    /**
     * Set by the first instance call; later calls return it and ignore their ui argument.
     */
    private static ProfileEditor instance;

    private ProfileEditor(UI ui) {
        this.ui = ui;
        // profiles must be assigned before initUI, because initComponents builds the list model
        // from it.
        profiles = Profiles.instance().getInterviewProfiles();
        initUI();
    }

    public static ProfileEditor instance(UI ui) {
        if (instance == null) {
            instance = new ProfileEditor(ui);
        }
        return instance;
    }

    /**
     * Registered only on prepareCheckHelpText. It enables the help-text edit and copy buttons
     * exactly while the box is ticked; the getCurrentProfile result is not used.
     */
    public void actionPerformed(ActionEvent e) {
        getCurrentProfile();
        prepareHelpEdit.setEnabled(prepareCheckHelpText.isSelected());
        prepareSelectHelpFromProfile.setEnabled(prepareCheckHelpText.isSelected());
    }

    /**
     * Adds a toggle button to the bar and the group. The first button added to an empty group
     * becomes selected and shows the empty card, so stackPanel must exist before this runs.
     */
    private void addButton(Action action, JButtonBar bar, ButtonGroup group) {
        JToggleButton button = new JToggleButton(action);
        bar.add(button);
        group.add(button);
        if (group.getSelection() == null) {
            button.setSelected(true);
            loadPanel(RealmType.empty);
        }
    }

    /**
     * Appends the element, clears the input field and scrolls to the new last row. For example,
     * adding to a list of 3 elements gives lastIndex 3.
     */
    public void addElement(Element element) {
        elementsList.add(element);
        elementsTextAdd.setText("");
        int lastIndex = elementsList.getElements().size() - 1;
        elementsList.ensureIndexIsVisible(lastIndex);
    }

    /**
     * Elements are added one by one through addElement, so order is kept and the input field is
     * cleared each time.
     */
    public void addElements(List<Element> elements) {
        for (Element element : elements) {
            addElement(element);
        }
    }

    /**
     * Builds the constructs page. The three elicitation types share one button group, and each
     * reruns updateWidgetsStates when chosen. Triads is preselected, and the max spinner stays
     * disabled until its check box is ticked.
     */
    private Component buildConstructsPanel() {
        ButtonGroup group = new ButtonGroup();
        group.add(constructsTypeFree);
        group.add(constructsTypePegasus);
        group.add(constructsTypeTriads);
        constructsTypeFree.addActionListener(new ConstructsTypeListener());
        constructsTypeTriads.addActionListener(new ConstructsTypeListener());
        constructsTypePegasus.addActionListener(new ConstructsTypeListener());
        constructsTypeTriads.setSelected(true);
        constructsSpinnerMax.setEnabled(false);
        // Keeps the max spinner usable only while its check box is ticked; the final loop of
        // updateWidgetsStates enforces the same rule after profile loads.
        constructsCheckMax.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                constructsSpinnerMax.setEnabled(constructsCheckMax.isSelected());
            }
        });
        constructsCheckRandom.setSelected(false);
        // Five columns: right-aligned label, gap, field, gap, extra. The first row is a fixed 8dlu
        // spacer that nextRow skips.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:pref,4dlu,left:pref,4dlu,left:pref:grow", "8dlu,pref"));
        builder.nextRow();
        // The bold heading spans three columns starting at the label column.
        builder.append(new JLabel(Toolkit.getHTML("b", Messages.getString("ProfileEditor.71"))), 3);
        builder.nextRow();
        builder.appendSeparator("");
        builder.append(Messages.getString("ProfileEditor.73"), constructsTypeTriads, new JLabel());
        builder.append(new JLabel(), constructsTypePegasus, new JLabel());
        builder.append(new JLabel(), constructsTypeFree, new JLabel());
        builder.appendSeparator(Messages.getString("ProfileEditor.74"));
        builder.append(Messages.getString("ProfileEditor.75"), constructsTextEmergent, 3);
        builder.append(Messages.getString("ProfileEditor.76"), constructsTextOpposite, 3);
        builder.appendSeparator(Messages.getString("ProfileEditor.77"));
        builder.append(Messages.getString("ProfileEditor.78"), constructsSpinnerPegasus, new JLabel());
        builder.appendSeparator(Messages.getString("ProfileEditor.79"));
        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        p.add(new JLabel(Messages.getString("ProfileEditor.81")));
        p.add(constructsSpinnerMax);
        p.add(new JLabel(Messages.getString("ProfileEditor.82")));
        // The spinner sits between two labels in a flow panel placed in the extra column, next to
        // its enabling check box.
        builder.append("", constructsCheckMax, p);
        builder.append(new JLabel(), constructsCheckRandom, constructsButtonTriadManager);
        builder.append(new JLabel(), constructsCheckWeighted, new JLabel());
        builder.append(Messages.getString("ProfileEditor.83"), constructsCheckElicitFirst, new JLabel());
        builder.append(new JLabel(), constructsCheckCustom, constructsButtonConstructEditor);
        return builder.getPanel();
    }

    /**
     * Start and save buttons, right-aligned under the page stack.
     */
    private Component buildControlPanel() {
        return ButtonBarFactory.buildRightAlignedBar(new JButton(new StartProfileAction()), new JButton(new SaveProfilesAction())); 
    }

    /**
     * Builds the elements page: three element-type radio buttons, the element list with its button
     * stack, the add field and the maximum count.
     */
    private Component buildElementsPanel() {
        ButtonGroup group = new ButtonGroup();
        group.add(elementsTypeStd);
        group.add(elementsTypeFC);
        group.add(elementsTypeRiver);
        ActionListener listener = new ActionListener() {

            // Free construct elicitation is offered only for the full-context and river element
            // types, the same rule loadProperties applies; these buttons do not rerun
            // updateWidgetsStates.
            public void actionPerformed(ActionEvent e) {
                constructsTypeFree.setEnabled(!elementsTypeStd.isSelected());
            }
        };
        elementsTypeStd.addActionListener(listener);
        elementsTypeFC.addActionListener(listener);
        elementsTypeRiver.addActionListener(listener);
        elementsTypeStd.setSelected(true);
        elementsSpinnerMax.setEnabled(false);
        // Max element spinner follows its check box, as with the constructs maximum.
        elementsCheckMax.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                elementsSpinnerMax.setEnabled(elementsCheckMax.isSelected());
            }
        });
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:pref,4dlu,fill:pref,4dlu,left:pref:grow", "8dlu,pref"));
        builder.nextRow();
        builder.append(new JLabel(Toolkit.getHTML("b", Messages.getString("ProfileEditor.87"))), 3);
        builder.nextRow();
        builder.appendSeparator("");
        builder.append(Messages.getString("ProfileEditor.89"), elementsTypeStd, new JLabel());
        builder.append(new JLabel(), elementsTypeFC, new JLabel());
        builder.append(new JLabel(), elementsTypeRiver, new JLabel());
        builder.appendRow("4dlu");
        builder.nextRow();
        builder.appendRow("top:pref");
        builder.appendSeparator(Messages.getString("ProfileEditor.92"));
        ButtonStackBuilder sb = new ButtonStackBuilder();
        sb.addGridded(elementsButtonRemove);
        sb.addUnrelatedGap();
        sb.addGridded(elementsButtonSetImage);
        sb.addGridded(elementsButtonRemoveImage);
        sb.addUnrelatedGap();
        sb.addGridded(elementsButtonManager);
        sb.addUnrelatedGap();
        sb.addGridded(elementsButtonLoadFromGrid);
        // The element list scrolls in the field column while the remove, image, manager and
        // grid-import buttons stack in the extra column.
        builder.append(new JLabel(), new JScrollPane(elementsList), sb.getPanel());
        builder.append(new JLabel(), elementsTextAdd, new JLabel());
        builder.appendSeparator(Messages.getString("ProfileEditor.93"));
        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        p.add(new JLabel(Messages.getString("ProfileEditor.95")));
        p.add(elementsSpinnerMax);
        p.add(new JLabel(Messages.getString("ProfileEditor.96")));
        builder.append("", elementsCheckMax, p);
        // A row of blank labels pads the bottom of the form.
        builder.append(new JLabel(" "), new JLabel(" "), new JLabel(" "));
        return builder.getPanel();
    }

    /**
     * Builds the finish page: six mutually exclusive final tasks with the editor preselected, then
     * the auto-save settings and the report choice.
     */
    private Component buildFinishPanel() {
        ButtonGroup group = new ButtonGroup();
        group.add(finishRadioEditor);
        group.add(finishRadioFullContext);
        group.add(finishRadioCluster);
        group.add(finishRadioMouseSort);
        group.add(finishRadioPCA);
        group.add(finishRadioDoNix);
        finishRadioEditor.setSelected(true);
        finishRadioDoNix.addActionListener(new ActionListener() {

            // Choosing DoNix ticks auto-save and enables the directory field directly, without
            // going through updateWidgetsStates; the chooser button stays in its current state.
            public void actionPerformed(ActionEvent e) {
                finishCheckAutoSave.setSelected(true);
                finishTextFileName.setEnabled(true);
            }
        });
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:pref,4dlu,fill:pref:grow,4dlu,left:pref", "8dlu,pref"));
        builder.nextRow();
        builder.append(new JLabel(Toolkit.getHTML("b", Messages.getString("ProfileEditor.100"))), 5);
        builder.appendSeparator("");
        builder.appendSeparator(Messages.getString("ProfileEditor.104"));
        builder.append(new JLabel(), finishRadioEditor, new JLabel());
        builder.append(new JLabel(), finishRadioFullContext, new JLabel());
        builder.append(new JLabel(), finishRadioCluster, new JLabel());
        builder.append(new JLabel(), finishRadioMouseSort, new JLabel());
        builder.append(new JLabel(), finishRadioPCA, new JLabel());
        builder.append(new JLabel(), finishRadioDoNix, new JLabel());
        builder.append(Messages.getString("ProfileEditor.102"), finishCheckAutoSave, new JLabel());
        builder.append(Messages.getString("ProfileEditor.103"), finishTextFileName, finishButtonFile);
        JPanel p = new JPanel(new FlowLayout(10));
        p.add(finishReport);
        p.add(finishReportBox);
        builder.append("Report:", p, new JLabel(""));
        return builder.getPanel();
    }

    /**
     * stackPanel is read here, so initStackPanel must have run first, as in initUI.
     */
    private Component buildPanel() {
        JPanel p = new JPanel(new BorderLayout());
        p.add(bar, BorderLayout.NORTH);
        p.add(stackPanel, BorderLayout.CENTER);
        return p;
    }

    /**
     * Builds the prepare page with the profile name and the screen and help text controls; the
     * frame listens to the help-text check box itself.
     */
    private Component buildPreparePanel() {
        prepareCheckHelpText.addActionListener(this);
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:pref,4dlu,left:pref:grow", "8dlu,pref"));
        builder.nextRow();
        builder.append(new JLabel(Toolkit.getHTML("b", Messages.getString("ProfileEditor.108"))), 3);
        builder.appendSeparator("");
        builder.append(new JLabel(" "), new JLabel(" "));
        builder.append(Messages.getString("ProfileEditor.110"), prepareName);
        builder.appendSeparator(Messages.getString("ProfileEditor.111"));
        builder.append(Messages.getString("ProfileEditor.ScreenTexts"), ButtonBarFactory.buildLeftAlignedBar(prepareSelectScreenFromProfile, prepareScreenEdit));
        builder.append(new JLabel(" "), new JLabel(" "));
        builder.append(Messages.getString("ProfileEditor.HelpTexts"), prepareCheckHelpText);
        builder.append(new JLabel(), ButtonBarFactory.buildLeftAlignedBar(prepareSelectHelpFromProfile, prepareHelpEdit));
        return builder.getPanel();
    }

    /**
     * No rating type is preselected here; loadProperties selects one when a profile is shown.
     */
    private Component buildRatingPanel() {
        ButtonGroup group = new ButtonGroup();
        group.add(ratingsTypeScale);
        group.add(ratingsTypeMatrix);
        ratingsTypeMatrix.addActionListener(new RatingTypeListener());
        ratingsTypeScale.addActionListener(new RatingTypeListener());
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:pref,4dlu,left:pref:grow", "8dlu,pref"));
        builder.nextRow();
        builder.append(new JLabel(Toolkit.getHTML("b", Messages.getString("ProfileEditor.115"))), 3);
        builder.appendSeparator("");
        builder.append(Messages.getString("ProfileEditor.117"), ratingsTypeScale);
        builder.append(new JLabel(), ratingsTypeMatrix);
        builder.append(Messages.getString("ProfileEditor.118"), ratingsSpinnerMax);
        builder.append("", ratingsCheckLineByLine);
        return builder.getPanel();
    }

    /**
     * Null-tolerant entry point used on selection changes and saves; saveProperties itself leaves
     * standard profiles untouched.
     */
    void commit(Profile p) {
        if (p == null) {
            return;
        }
        saveProperties(p);
    }

    /**
     * Sets each given component to the same enabled state; a null entry would throw
     * NullPointerException.
     */
    private void setWidgetsState(boolean b, Component... someComps) {
        for (Component c : someComps) {
            c.setEnabled(b);
        }
    }

    /**
     * Null when nothing is selected; with single selection mode this is the one selected profile.
     */
    private Profile getCurrentProfile() {
        return (Profile) profileList.getSelectedValue();
    }

    /**
     * Creates the five page buttons in display order. Each addButton may call loadPanel, and the
     * final call selects the prepare button and card. The fullcontext and riverchart realms get no
     * button.
     */
    private void initButtonBar() {
        ButtonGroup group = new ButtonGroup();
        addButton(new ShowAction(this, RealmType.prepare), bar, group);
        addButton(new ShowAction(this, RealmType.elements), bar, group);
        addButton(new ShowAction(this, RealmType.constructs), bar, group);
        addButton(new ShowAction(this, RealmType.rating), bar, group);
        addButton(new ShowAction(this, RealmType.finish), bar, group);
        loadPanel(RealmType.prepare);
    }

    private void initComponents() {
        // The list reports a fixed 80x400 viewport so the split pane gives it a narrow, tall
        // default size.
        profileList = new JList(new ProfileListModel(profiles)) {

            private Dimension dim = new Dimension(80, 400);

            @Override
            public Dimension getPreferredScrollableViewportSize() {
                return dim;
            }

        };
        profileList.addMouseListener(new MouseAdapter() {

            // Popup triggers arrive on press on some platforms and on release on others, so both
            // events go through the isPopupTrigger check.
            public void mousePressed(MouseEvent e) {
                mouseReleased(e);
            }

            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showListContextMenu(e);
                }
            }
        });
        // Single selection keeps getCurrentProfile and lastProfile to one profile at a time.
        profileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        profileList.getSelectionModel().addListSelectionListener(this);
        profileList.setCellRenderer(new ProfileListCellRenderer());
        // The name is written to the profile on Enter and on every caret change, so the list label
        // follows typing without a separate commit.
        prepareName.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                commitNameChange();
            }
        });
        prepareName.addCaretListener(new CaretListener() {

            public void caretUpdate(CaretEvent e) {
                commitNameChange();
            }
        });
        constructsCheckElicitFirst.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                updateWidgetsStates();
            }
        });
        constructsCheckCustom.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                updateWidgetsStates();
            }
        });
        // Enter in the add field creates an element from its text.
        elementsTextAdd.addActionListener(new AddElementAction());
        // Caps element labels at 20 characters. keyTyped drops extra characters unless text is
        // selected and will be replaced; keyPressed trims one trailing character whenever the text
        // is already over 20. For example, a pasted 22-character label becomes 21 characters on
        // the next key press.
        elementsTextAdd.addKeyListener(new KeyListener() {

            public void keyTyped(KeyEvent e) {
                // block further characters once the label has 20, unless they replace a selection
                if (elementsTextAdd.getText().length() >= 20 && elementsTextAdd.getSelectedText() == null)
                    e.consume();
            }

            public void keyPressed(KeyEvent e) {
                if (elementsTextAdd.getText().length() > 20) {
                    String text = elementsTextAdd.getText();
                    elementsTextAdd.setText(text.substring(0, text.length() - 1));
                }
            }

            public void keyReleased(KeyEvent e) {}
        });
        // The combo model reads the live report list on each call to getSize and getElementAt,
        // while DefaultComboBoxModel keeps the selected item itself.
        final List<ReportProfile> reports = Profiles.instance().getReportProfiles();
        finishReportBox.setModel(new DefaultComboBoxModel() {
            public int getSize() {
                return reports.size();
            }
            public Object getElementAt(int index) {
                return reports.get(index);
            }
        });
    }

    /**
     * The File menu holds new, save, delete all and exit; exit, like closing the window, saves
     * first.
     */
    private void initMenuBar() {
        menuFile.add(new NewProfileAction());
        menuFile.add(new SaveProfilesAction());
        menuFile.add(new DeleteAllProfilesAction());
        menuFile.addSeparator();
        menuFile.add(new ExitAction());
        menuBar.add(menuFile);
        setJMenuBar(menuBar);
    }

    /**
     * One card per page plus an empty card; the card names must match the RealmType values that
     * loadPanel receives. CardLayout.show with an unknown name shows nothing new.
     */
    private void initStackPanel() {
        stackPanel = new JPanel(stack);
        stackPanel.add(new JPanel(), RealmType.empty.toString());
        stackPanel.add(buildPreparePanel(), RealmType.prepare.toString());
        stackPanel.add(buildElementsPanel(), RealmType.elements.toString());
        stackPanel.add(buildConstructsPanel(), RealmType.constructs.toString());
        stackPanel.add(buildRatingPanel(), RealmType.rating.toString());
        stackPanel.add(buildFinishPanel(), RealmType.finish.toString());
    }

    /**
     * Builds the frame in a fixed order. Components and the list exist before the pages, the pages
     * before the button bar (addButton shows cards), and the bar and stack before buildPanel.
     */
    private void initUI() {
        addWindowListener(this);
        // Closing is handled in windowClosing, which disposes only after a successful
        // commitAndSave.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setTitle(Messages.getString("ProfileEditor.120"));
        setIconImage(Icons.get("iconConsultant").getImage());
        setLayout(new BorderLayout(10, 10));
        initComponents();
        initMenuBar();
        initStackPanel();
        initButtonBar();
        JPanel p1 = new JPanel(new BorderLayout(5, 5));
        JScrollPane scrollPane = new JScrollPane(profileList);
        scrollPane.setBorder(Borders.EMPTY_BORDER);
        p1.add(scrollPane, BorderLayout.CENTER);
        p1.add(ButtonBarFactory.buildCenteredBar(new JButton(new NewProfileAction()), 
        		new JButton(new DeleteProfileAction()), new JButton(new SortProfilesAction())), BorderLayout.SOUTH);
        JPanel p2 = new JPanel(new BorderLayout(5, 5));
        p2.add(buildPanel(), BorderLayout.CENTER);
        p2.add(buildControlPanel(), BorderLayout.SOUTH); 
        SimpleInternalFrame profilePane = new SimpleInternalFrame(Messages.getString("ProfileEditor.122"));
        profilePane.add(p1);
        UIFSplitPane splitPane = new UIFSplitPane(JSplitPane.HORIZONTAL_SPLIT, profilePane, p2);
        splitPane.setBorder(Borders.DIALOG_BORDER);
        add(splitPane, BorderLayout.CENTER);
        // Horizontal bar over 0..100, hidden until setProgress shows a positive value.
        progressBar = new JProgressBar(0, 0, 100);
        progressBar.setVisible(false);
        add(progressBar, BorderLayout.SOUTH);
        // Starts with every widget in comps disabled and the name empty until a profile is
        // selected.
        loadProfile(null);
        loadPanel(RealmType.prepare);
        setLocationRelativeTo(null);
        pack();
    }

    private void loadPanel(RealmType realm) {
        // Shows the requested card, then selects the matching toggle button so the bar reflects
        // the page even when it was opened from code.
        stack.show(stackPanel, realm.toString());
        // hack: auto select the button in the button bar
        Component[] cs = bar.getComponents();
        // Buttons whose action does not report this realm are skipped. Selecting one button in the
        // group deselects the rest, so the loop stops at the first match.
        for (Component c : cs) {
            if (c instanceof JToggleButton) {
                JToggleButton tb = (JToggleButton) c;
                RealmType rt = (RealmType) tb.getAction().getValue("realm");
                if (rt == realm) {
                    tb.setSelected(true);
                    break;
                }
            }
        }
        // Repacks so the frame fits the newly shown card.
        pack();
    }

    /**
     * With null, disables every widget in comps and blanks the name. Otherwise it enables them and
     * loads the profile's values, which then corrects the dependent states.
     */
    private void loadProfile(Profile p) {
        if (p == null) {
            setWidgetsState(false, comps);
            prepareName.setText("");
        }
        else {
            setWidgetsState(true, comps);
            loadProperties(p);
        }
        repaint();
    }

    /**
     * Copies a profile's settings into the widgets. It commits lastProfile first so edits still
     * sitting in the widgets reach the previous profile before they are overwritten; valueChanged
     * updates lastProfile only after this returns.
     */
    private void loadProperties(Profile p) {
        commit(lastProfile);
        // This setText also fires the caret listener, which writes the same name back into the
        // now-selected profile.
        prepareName.setText(p.getName());
        prepareCheckHelpText.setSelected(p.isCustomHelpTexts());
        // Any element type other than full context or river is shown as standard, with free
        // construct elicitation disabled.
        switch (p.getElementElicit()) {
        case FULLCONTEXT:
            elementsTypeFC.setSelected(true);
            constructsTypeFree.setEnabled(true);
            break;
        case RIVER:
            elementsTypeRiver.setSelected(true);
            constructsTypeFree.setEnabled(true);
            break;
        default:
            elementsTypeStd.setSelected(true);
            constructsTypeFree.setEnabled(false);
            break;
        }
        elementsList.setElements(p.getElements());
        // -1 means no limit. For example, a stored 12 ticks the box and sets the spinner to 12,
        // while -1 clears the box and resets the spinner to 6.
        elementsCheckMax.setSelected(p.getMaxNumberElements() != -1);
        elementsSpinnerMax.setValue(elementsCheckMax.isSelected() ? new Integer(p.getMaxNumberElements()) : 6);
        // RIVER_FULLCONTEXT maps to the free button, PEGASUS to Pegasus, and anything else to
        // triads.
        switch (p.getConstructElicit()) {
        case PEGASUS:
            constructsTypePegasus.setSelected(true);
            break;
        case RIVER_FULLCONTEXT:
            constructsTypeFree.setSelected(true);
            break;
        default:
            constructsTypeTriads.setSelected(true);
            break;
        }
        constructsTextEmergent.setText(p.getEmergentQuestion());
        constructsTextOpposite.setText(p.getOppositeQuestion());
        constructsSpinnerPegasus.setValue(new Integer(p.getPegasus()));
        // The random check box reflects exactly whether the profile's triad type is RANDOM.
        constructsCheckRandom.setSelected(p.getTriadType() == TriadType.RANDOM);
        constructsCheckWeighted.setSelected(p.isWeightedConstructs());
        constructsCheckMax.setSelected(p.getMaxNumberConstructs() != -1);
        constructsSpinnerMax.setValue(constructsCheckMax.isSelected() ? new Integer(p.getMaxNumberConstructs()) : 6);
        constructsCheckCustom.setSelected(p.isCustomConstructs());
        // Any rating type other than SCALE is shown with the matrix button.
        if (p.getRatingElicit() == RatingType.SCALE) {
            ratingsTypeScale.setSelected(true);
        }
        else {
            ratingsTypeMatrix.setSelected(true);
        }
        ratingsSpinnerMax.setValue(new Integer(p.getMax()));
        ratingsCheckLineByLine.setSelected(p.isRatingLineByLine());
        finishCheckAutoSave.setSelected(p.isAutoSave());
        finishTextFileName.setText(p.getAutoSaveDirPath());
        // Final tasks without a matching button, including EXIT, select DoNix.
        switch (p.getFinalTask()) {
        case CLUSTER:
            finishRadioCluster.setSelected(true);
            break;
        case PCA:
            finishRadioPCA.setSelected(true);
            break;
        case EDITOR:
            finishRadioEditor.setSelected(true);
            break;
        case FULLCONTEXT:
            finishRadioFullContext.setSelected(true);
            break;
        case MOUSESORT:
            finishRadioMouseSort.setSelected(true);
            break;
        default:
            finishRadioDoNix.setSelected(true);
            break;
        }
        // The report check box is ticked exactly when the profile has a report.
        finishReport.setSelected(p.getReport() != null);
        finishReportBox.setSelectedItem(p.getReport());
        // Derived enabled and selected states are recomputed last, from the values just loaded.
        updateWidgetsStates();
    }

    /**
     * Writes the widget values into a profile, mirroring loadProperties; standard profiles are
     * returned from unchanged.
     */
    private void saveProperties(Profile p) {
        if (Profiles.instance().isStandard(p)) return;
        p.setName(prepareName.getText());
        p.setCustomHelpTexts(prepareCheckHelpText.isSelected());
        // Full context wins over river, and neither selected stores STD.
        p.setElementElicit(elementsTypeFC.isSelected() ?
                ElementElicitType.FULLCONTEXT : (elementsTypeRiver.isSelected() ?
                        ElementElicitType.RIVER : ElementElicitType.STD));
        p.setElements(elementsList.getElements());
        p.setMaxNumberElements(elementsCheckMax.isSelected() ? ((Integer) elementsSpinnerMax.getValue()).intValue() : -1);
        // Free maps to RIVER_FULLCONTEXT, Pegasus to PEGASUS, otherwise TRIAD, the reverse of the
        // mapping in loadProperties.
        p.setConstructElicit(constructsTypeFree.isSelected() ?
                ConstructElicitType.RIVER_FULLCONTEXT : (constructsTypePegasus.isSelected() ?
                        ConstructElicitType.PEGASUS : ConstructElicitType.TRIAD));
        p.setEmergentQuestion(constructsTextEmergent.getText());
        p.setOppositeQuestion(constructsTextOpposite.getText());
        p.setPegasus(((Integer) constructsSpinnerPegasus.getValue()).intValue());
        // Ticking random stores RANDOM. Unticking it when the profile was RANDOM reselects
        // lastProfile and opens the triad manager on it; the triad type itself is not changed in
        // this branch.
        if (constructsCheckRandom.isSelected()) {
            p.setTriadType(TriadType.RANDOM);
        }
        else if (p.getTriadType() == TriadType.RANDOM) { // user switches back
            profileList.setSelectedValue(lastProfile, true);
            showTriadManager(lastProfile);
        }
        p.setWeightedConstructs(constructsCheckWeighted.isSelected());
        p.setElicitConstructsBeforeRating(constructsCheckElicitFirst.isSelected());
        // update max. # of constructs only if not postselect
        if (p.getConstructSelection() != ConstructSelectionType.POSTSELECT) {
            // With POSTSELECT the stored maximum is left as it is, matching updateWidgetsStates,
            // which disables those controls for that selection type. -1 is stored when the box is
            // unticked.
            p.setMaxNumberConstructs(constructsCheckMax.isSelected() ? ((Integer) constructsSpinnerMax.getValue()).intValue() : -1);
        }
        p.setCustomConstructs(constructsCheckCustom.isSelected());
        // Matrix, the only other rating button, is stored as EDITOR.
        p.setRatingElicit(ratingsTypeScale.isSelected() ? RatingType.SCALE : RatingType.EDITOR);
        p.setMax(((Integer) ratingsSpinnerMax.getValue()).intValue());
        p.setRatingLineByLine(ratingsCheckLineByLine.isSelected());
        p.setAutoSave(finishCheckAutoSave.isSelected());
        p.setAutoSaveDirPath(finishTextFileName.getText());
        // Checked in the order cluster, PCA, editor, full context, mouse sort; DoNix, or no
        // selection, stores EXIT.
        if (finishRadioCluster.isSelected()) {
            p.setFinalTask(TaskType.CLUSTER);
        }
        else if (finishRadioPCA.isSelected()) {
            p.setFinalTask(TaskType.PCA);
        }
        else if (finishRadioEditor.isSelected()) {
            p.setFinalTask(TaskType.EDITOR);
        }
        else if (finishRadioFullContext.isSelected()) {
            p.setFinalTask(TaskType.FULLCONTEXT);
        }
        else if (finishRadioMouseSort.isSelected()) {
            p.setFinalTask(TaskType.MOUSESORT);
        }
        else {
            p.setFinalTask(TaskType.EXIT);
        }
        // A report is stored only while its check box is ticked, otherwise null.
        p.setReport(finishReport.isSelected() ? (ReportProfile) finishReportBox.getSelectedItem() : null);
        ((ProfileListModel) profileList.getModel()).fireContentChanged();
    }

    /**
     * Returns the JOptionPane answer for a yes/no/cancel prompt made of the message, the profile's
     * toString and "?".
     */
    private int showConfirmDialog(String msg, Profile profile) {
        return JOptionPane.showConfirmDialog(this, msg + profile + "?");
    }

    private int showConfirmDialog(String msg) {
        return JOptionPane.showConfirmDialog(this, msg);
    }

    /**
     * The menu holds new, duplicate and delete, and appears at the click point on the profile
     * list.
     */
    private void showListContextMenu(MouseEvent e) {
        if (listPopupMenu == null) {
            listPopupMenu = new JPopupMenu();
            listPopupMenu.add(new NewProfileAction());
            listPopupMenu.add(new DuplicateProfileAction());
            listPopupMenu.add(new DeleteProfileAction());
        }
        listPopupMenu.show(profileList, e.getX(), e.getY());
    }

    /**
     * On deselection, commits the profile being left and disables the widgets. On selecting a
     * profile, loadProfile commits lastProfile inside loadProperties before lastProfile moves to
     * the new one.
     */
    public void valueChanged(ListSelectionEvent e) {
        Object o = profileList.getSelectedValue();
        if (o == null) {
            commit(lastProfile);
            loadProfile(null);
            lastProfile = null;
        }
        if (o instanceof Profile) {
            loadProfile((Profile) o);
            lastProfile = (Profile) o;
        }
    }

    /**
     * Recomputes dependent widget states for the selected profile and returns at once without one.
     * The blocks run in order and later ones override earlier ones, so the final states depend on
     * that order.
     */
    private void updateWidgetsStates() {
        Profile p = getCurrentProfile();
        if (p == null) return;
        // The triad manager only makes sense for chosen triads, and the construct editor only for
        // custom constructs.
        setWidgetsState(!constructsCheckRandom.isSelected(), constructsButtonTriadManager);
        setWidgetsState(constructsCheckCustom.isSelected(), constructsButtonConstructEditor);
        // Free elicitation is not allowed with standard elements, so that combination falls back
        // to triads.
        if (elementsTypeStd.isSelected() && constructsTypeFree.isSelected()) {
            constructsTypeTriads.setSelected(true);
        }
        // Triads enable the maximum, random and elicit-first controls, and disable the Pegasus
        // spinner.
        if (constructsTypeTriads.isSelected()) {
            setWidgetsState(false, constructsSpinnerPegasus);
            setWidgetsState(true, constructsCheckMax, constructsCheckRandom, constructsSpinnerMax, constructsCheckElicitFirst);            
        }
        // Free elicitation disables the triad-related controls and forces eliciting constructs
        // first.
        if (constructsTypeFree.isSelected()) {
            setWidgetsState(false, constructsSpinnerPegasus, 
                    constructsCheckMax, constructsCheckRandom, constructsSpinnerMax, 
                    constructsCheckElicitFirst,
                    constructsCheckElicitFirst,
                    constructsButtonTriadManager);
            constructsCheckElicitFirst.setSelected(true);
        }
        // Replaces the question texts only while both still equal one of the defaults, so custom
        // wording is never overwritten. Full-context elements with free elicitation get the
        // full-context defaults; with Pegasus or triads they get the standard defaults.
        if (elementsTypeFC.isSelected() && isDefaultConstructsQuestions()) {
            if (!constructsTypePegasus.isSelected() && !constructsTypeTriads.isSelected()) {
                constructsTextEmergent.setText(ProfileTextBuilder.getDefaultEmergentQuestion(ElementElicitType.FULLCONTEXT));
                constructsTextOpposite.setText(ProfileTextBuilder.getDefaultOppositeQuestion(ElementElicitType.FULLCONTEXT));
            }
            else {
                constructsTextEmergent.setText(ProfileTextBuilder.getDefaultEmergentQuestion(ElementElicitType.STD));
                constructsTextOpposite.setText(ProfileTextBuilder.getDefaultOppositeQuestion(ElementElicitType.STD));
            }
        }
        // Same rule for river elements: the river defaults go with free elicitation, and the
        // standard defaults go with Pegasus or triads.
        if (elementsTypeRiver.isSelected() && isDefaultConstructsQuestions()) {
            if (!constructsTypePegasus.isSelected() && !constructsTypeTriads.isSelected()) {
                constructsTextEmergent.setText(ProfileTextBuilder.getDefaultEmergentQuestion(ElementElicitType.RIVER));
                constructsTextOpposite.setText(ProfileTextBuilder.getDefaultOppositeQuestion(ElementElicitType.RIVER));
            }
            else {
                constructsTextEmergent.setText(ProfileTextBuilder.getDefaultEmergentQuestion(ElementElicitType.STD));
                constructsTextOpposite.setText(ProfileTextBuilder.getDefaultOppositeQuestion(ElementElicitType.STD));
            }
        }
        // Pegasus enables its spinner and the maximum and random controls, clears and disables
        // elicit-first, and forces the scale rating type.
        if (constructsTypePegasus.isSelected()) {
            setWidgetsState(true, constructsSpinnerPegasus,
                    constructsCheckMax, constructsCheckRandom, constructsSpinnerMax, constructsCheckElicitFirst);
            setWidgetsState(false, constructsCheckElicitFirst);
            constructsCheckElicitFirst.setSelected(false);
            ratingsTypeScale.setSelected(true); // PEGASUS: always scale rating
        }
        // PRESELECT with custom constructs forces eliciting constructs before rating and locks the
        // check box.
        if (p.getConstructSelection() == ConstructSelectionType.PRESELECT
                && constructsCheckCustom.isSelected()) {
            constructsCheckElicitFirst.setSelected(true);
            constructsCheckElicitFirst.setEnabled(false);
        }
        // POSTSELECT locks the construct maximum controls; saveProperties likewise leaves the
        // stored maximum alone for this type.
        if (p.getConstructSelection() == ConstructSelectionType.POSTSELECT) {
            constructsCheckMax.setEnabled(false);
            constructsSpinnerMax.setEnabled(false);
        }
        // Runs after the selection-type blocks, so with custom constructs unticked these three
        // controls end up enabled; the spinner is then corrected by the loop below.
        if (!constructsCheckCustom.isSelected()) {
            constructsCheckElicitFirst.setEnabled(true);
            constructsCheckMax.setEnabled(true);
            constructsSpinnerMax.setEnabled(true);
        }
        updateAutoSave();
        finishReportBox.setEnabled(finishReport.isSelected());
        // Final pass that enforces check box to dependent widget rules over the comps array. The
        // null check tolerates empty slots.
        for (Component comp : comps) {
            if (comp != null) {
                if (comp == elementsSpinnerMax) {
                    comp.setEnabled(elementsCheckMax.isSelected());
                }
                else if (comp == constructsSpinnerMax) {
                    comp.setEnabled(constructsCheckMax.isSelected());
                }
                else if (comp == prepareSelectHelpFromProfile) {
                    comp.setEnabled(prepareCheckHelpText.isSelected());
                }
                else if (comp == prepareHelpEdit) {
                    comp.setEnabled(prepareCheckHelpText.isSelected());
                }
                else if (comp == constructsButtonConstructEditor) {
                    comp.setEnabled(constructsCheckCustom.isSelected());
                }
                else if (comp == constructsButtonTriadManager) {
                    comp.setEnabled(!constructsCheckRandom.isSelected());
                }
            }
        }
    }

    /**
     * True only if the emergent text matches any of the three emergent defaults and the opposite
     * text matches any of the three opposite defaults, ignoring case. For example, a standard
     * emergent text paired with a river opposite text still counts as default.
     */
    private boolean isDefaultConstructsQuestions() {
        String consEmerg = constructsTextEmergent.getText();
        String consOpp = constructsTextOpposite.getText();
        String defEmerg = ProfileTextBuilder.getDefaultEmergentQuestion(ElementElicitType.STD);
        String defOpp = ProfileTextBuilder.getDefaultOppositeQuestion(ElementElicitType.STD);
        String defFCEmerg = ProfileTextBuilder.getDefaultEmergentQuestion(ElementElicitType.FULLCONTEXT);
        String defFCOpp = ProfileTextBuilder.getDefaultOppositeQuestion(ElementElicitType.FULLCONTEXT);
        String defRiverEmerg = ProfileTextBuilder.getDefaultEmergentQuestion(ElementElicitType.RIVER);
        String defRiverOpp = ProfileTextBuilder.getDefaultOppositeQuestion(ElementElicitType.RIVER);
        return (consEmerg.equalsIgnoreCase(defEmerg)
                 || consEmerg.equalsIgnoreCase(defFCEmerg)
                 || consEmerg.equalsIgnoreCase(defRiverEmerg)) 
            && (consOpp.equalsIgnoreCase(defOpp)
                 || consOpp.equalsIgnoreCase(defFCOpp)
                 || consOpp.equalsIgnoreCase(defRiverOpp));
    }

    /**
     * Directory field and chooser button follow the auto-save check box.
     */
    private void updateAutoSave() {
        finishButtonFile.setEnabled(finishCheckAutoSave.isSelected());
        finishTextFileName.setEnabled(finishCheckAutoSave.isSelected());
    }

    /**
     * Opens the text editor from ProfileTextEditor.instance for the selected profile at 500x500,
     * centred on the screen; does nothing without a selection.
     */
    private void showTextEditor(boolean isScreenTexts) {
        if (getCurrentProfile() != null) {
            ProfileTextEditor editor = ProfileTextEditor.instance(getCurrentProfile(), isScreenTexts);
            editor.setSize(500, 500);
            editor.setLocationRelativeTo(null);
            editor.setVisible(true);
        }
    }

    /**
     * Opens a TriadManager owned by this frame for the given profile; a null profile does nothing.
     */
    private void showTriadManager(Profile p) {
        if (p != null) {
            new TriadManager(this, p);
        }
    }

    /**
     * Recomputes widget states once the ConstructManager constructor returns, so they reflect the
     * profile after the manager.
     */
    private void showConstructManager(Profile p) {
        if (p != null) {
            new ConstructManager(this, p);
            updateWidgetsStates();
        }
    }

    public void windowOpened(WindowEvent e) {}

    /**
     * Reached because the default close operation is DO_NOTHING_ON_CLOSE; the frame closes only if
     * saving succeeds.
     */
    public void windowClosing(WindowEvent e) {
        if (commitAndSave()) {
            dispose();
        }
    }

    public void windowClosed(WindowEvent e) {}

    public void windowIconified(WindowEvent e) {}

    public void windowDeiconified(WindowEvent e) {}

    public void windowActivated(WindowEvent e) {}

    public void windowDeactivated(WindowEvent e) {}

    /**
     * Returns false and saves nothing, not even the current widget edits, while profile names are
     * not unique. Otherwise it commits the selected profile, saves all profiles and returns true
     * immediately, while a new thread animates the progress bar.
     */
    private boolean commitAndSave() {
        if (!Profiles.instance().checkUniqueNames()) {
            JOptionPane.showMessageDialog(this, Messages.getString("ProfileEditor.Unique1"), Messages.getString("ProfileEditor.Unique2"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        commit(getCurrentProfile());
        Profiles.instance().save(false);
        // The worker steps the bar through 25, 50, 70, 90 and 100 with 750 ms of sleeps in total,
        // then sets 0, which hides it again.
        Runnable job = new Runnable() {
            public void run() {
                setProgress(25);
                try {
                    Thread.sleep(50);
                    setProgress(50);
                    Thread.sleep(100);
                    setProgress(70);
                    Thread.sleep(200);
                    setProgress(90);
                    Thread.sleep(300);
                    setProgress(100);
                    Thread.sleep(100);
                    setProgress(0);
                }
                catch (InterruptedException e) {
                    // An interrupt stops the sequence where it is, so the bar can stay visible at
                    // its last value.
                    e.printStackTrace();
                }
            }
        };
        Thread t = new Thread(job);
        t.start();
        return true;
    }

    /**
     * Called from the worker thread, so the bar update is handed to the event dispatch thread; the
     * bar is visible exactly while the value is above 0.
     */
    private void setProgress(final int value) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                progressBar.setValue(value);
                progressBar.setVisible(value > 0);
            }
        });
    }

    /**
     * Registers the profile with the singleton and refreshes the list. Selecting it then fires
     * valueChanged, which loads the profile into the widgets. The name text is then focused and
     * fully selected, so typing replaces it.
     */
    private void addProfile(Profile p) {
        Profiles.instance().add(p);
        ((ProfileListModel) profileList.getModel()).fireContentAdded();
        profileList.setSelectedValue(p, true);
        prepareName.requestFocus();
        prepareName.setSelectionStart(0);
        prepareName.setSelectionEnd(prepareName.getText().length());
    }

    /**
     * Runs on each caret change and on Enter in the name field. Unlike saveProperties, it writes
     * the name without checking for a standard profile, then refreshes the list so the new label
     * shows.
     */
    private void commitNameChange() {
        Profile p = getCurrentProfile();
        if (p != null) {
            p.setName(prepareName.getText());
            ((ProfileListModel) profileList.getModel()).fireContentChanged();
        }
    }

}
