/*
 * Builds a settings form with JGoodies Forms, one widget per preference key. Each widget starts
 * from the stored value and is registered in the widgets map. OK runs writeBack, which turns each
 * widget back into a string by its type and stores it under its key, then stores the startup
 * profile from its own combo box. Cancel only disposes, and the colour and path buttons change
 * only widget state, so nothing reaches the preferences until OK.
 */
package zalmevel.core.preferences;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;

import zalmevel.core.gui.tools.Dialogs;
import zalmevel.profiles.Profiles;
import zalmevel.tools.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Modal dialog over the settings of the user preferences. OK writes the
 * settings back into the preferences, Cancel drops the changes. The
 * preferences are stored when the program ends.
 */
public class UserPreferencesDialog extends JDialog {
	/**
	 * Read while the widgets are built and changed only by writeBack.
	 */
	private final UserPreferences prefs;
	/** widget of each setting, by key */
	private final Map<String, JComponent> widgets = new HashMap<String, JComponent>();
	/**
	 * Kept out of the widgets map because writeBack would take any unknown widget for a colour
	 * button; it is written separately.
	 */
	private final JComboBox startupProfile = new JComboBox();

	private AbstractAction actionOK = new AbstractAction("OK") {
		public void actionPerformed(ActionEvent e) {
			// Values are copied only here, so closing the dialog in any other way leaves the
			// preferences unchanged.
			writeBack();
			dispose();
		}
	};

	private AbstractAction actionCancel = new AbstractAction(Messages.getString("Cancel")) {
		public void actionPerformed(ActionEvent e) {
			dispose();
		}
	};

	public UserPreferencesDialog(UserPreferences prefs) {
		this.prefs = prefs;
		setTitle(Messages.getString("PropertiesDialog.Title"));
		setLayout(new BorderLayout());
		add(buildMain(), BorderLayout.CENTER);
		JPanel buttons = ButtonBarFactory.buildOKCancelBar(new JButton(actionOK), new JButton(actionCancel));
		buttons.setBorder(Borders.DIALOG_BORDER);
		add(buttons, BorderLayout.SOUTH);
		// The constructor does not show the dialog; the caller must make it visible.
		pack();
	}

	private Component buildMain() {
		// Five columns: label, gap, a field growing from 200 dlu, gap, and a button column. Rows
		// appended with a span of 3 let the widget cover the field, gap and button columns.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:pref,4dlu,fill:200dlu:grow,4dlu,pref"));
		builder.setDefaultDialogBorder();
		builder.appendSeparator(Messages.getString("PropertiesDialog.General"));
		builder.append(Messages.getString("PropertiesDialog.FontSize"), spinner(UserPreferences.FONT_SIZE, 12, 25), 3);
		// An empty label keeps the check box in the field column, aligned with the labelled rows.
		builder.append("", check(UserPreferences.CONFIRM_EXIT, Messages.getString("PropertiesDialog.ConfirmExit")), 3);
		builder.append("", check(UserPreferences.SHOW_TASKBAR, Messages.getString("PropertiesDialog.ShowTaskbar")), 3);
		builder.append("", check(UserPreferences.HIDE_NUMBERS, Messages.getString("PropertiesDialog.HideNumbers")), 3);
		builder.append("", check(UserPreferences.MEDIAN_IMPUTATION, Messages.getString("PropertiesDialog.MedianImputation")), 3);
		builder.append("", check(UserPreferences.PCA_UNROTATED, Messages.getString("PropertiesDialog.PCAUnrotated")), 3);
		builder.append("", check(UserPreferences.ELICIT_SCALE_DOCK, Messages.getString("PropertiesDialog.ScaleDock")), 3);
		builder.append(Messages.getString("PropertiesDialog.StartupProfile"), buildStartupProfile(), 3);

		builder.appendSeparator(Messages.getString("PropertiesDialog.Folders"));
		builder.append(Messages.getString("PropertiesDialog.ExampleDir"), path(UserPreferences.EXAMPLE_DIR), select(UserPreferences.EXAMPLE_DIR, true));
		builder.append(Messages.getString("PropertiesDialog.ProfilesDir"), path(UserPreferences.PROFILES_DIR), select(UserPreferences.PROFILES_DIR, true));
		builder.append(Messages.getString("PropertiesDialog.PlotsDir"), path(UserPreferences.PLOTS_DIR), select(UserPreferences.PLOTS_DIR, true));
		builder.append(Messages.getString("PropertiesDialog.ReportsDir"), path(UserPreferences.REPORTS_DIR), select(UserPreferences.REPORTS_DIR, true));
		builder.append(Messages.getString("PropertiesDialog.ImageDir"), path(UserPreferences.IMAGE_DIR), select(UserPreferences.IMAGE_DIR, true));
		// The PDF viewer is a program, not a folder, so its button opens a program chooser.
		builder.append(Messages.getString("PropertiesDialog.PDFViewer"), path(UserPreferences.ADOBE_READER_PATH), select(UserPreferences.ADOBE_READER_PATH, false));

		builder.appendSeparator(Messages.getString("PropertiesDialog.Colors"));
		builder.append(Messages.getString("PropertiesDialog.ElementColor"), color(UserPreferences.ELEMENT_COLOR), 3);
		builder.append(Messages.getString("PropertiesDialog.ScaleColor"), color(UserPreferences.SCALE_COLOR), 3);
		// Hue runs from 0 to 360, saturation and brightness from 0 to 100; spinner clamps the
		// stored value into these ranges.
		builder.append(Messages.getString("PropertiesDialog.ConstructHue"), spinner(UserPreferences.CONSTRUCT_HUE, 0, 360), 3);
		builder.append(Messages.getString("PropertiesDialog.ConstructSaturation"), spinner(UserPreferences.CONSTRUCT_SATURATION, 0, 100), 3);
		builder.append(Messages.getString("PropertiesDialog.BrightnessMin"), spinner(UserPreferences.CONSTRUCT_BRIGHTNESS_MIN, 0, 100), 3);
		builder.append(Messages.getString("PropertiesDialog.BrightnessMax"), spinner(UserPreferences.CONSTRUCT_BRIGHTNESS_MAX, 0, 100), 3);
		return builder.getPanel();
	}

	private JComponent check(String key, String label) {
		JCheckBox box = new JCheckBox(label, prefs.getYesNoProperty(key));
		widgets.put(key, box);
		return box;
	}

	private JComponent spinner(String key, int min, int max) {
		// Clamped because SpinnerNumberModel rejects a start value outside min..max. For example,
		// a stored font size of 30 with range 12..25 shows 25, and OK then writes 25 back.
		int value = Math.max(min, Math.min(max, prefs.getIntegerProperty(key)));
		JSpinner spinner = new JSpinner(new SpinnerNumberModel(value, min, max, 1));
		widgets.put(key, spinner);
		return spinner;
	}

	private JComponent path(String key) {
		// A missing key shows an empty field, and OK then stores the empty string for it.
		JTextField field = new JTextField(prefs.getProperty(key, ""));
		widgets.put(key, field);
		return field;
	}

	/** a button that chooses a folder or, for the PDF viewer, a program */
	private JComponent select(final String key, final boolean directory) {
		// The chosen path goes into the text field registered under the same key. buildMain
		// evaluates path(key) before select(key) in the same call, so the field already exists
		// when the button is clicked.
		JButton button = new JButton(Messages.getString("PropertiesDialog.Select"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = directory ? Dialogs.buildDirectoryChooser() : Dialogs.buildExeFileChooser();
				// Cancelling the chooser leaves the field as it was.
				if (chooser.showOpenDialog(UserPreferencesDialog.this) == JFileChooser.APPROVE_OPTION)
					((JTextField) widgets.get(key)).setText(chooser.getSelectedFile().getPath());
			}
		});
		return button;
	}

	private JComponent color(final String key) {
		// The button's background is the setting itself: writeBack reads it back and stores it as
		// an RGB int.
		final JButton button = new JButton("    ");
		button.setBackground(prefs.getColorProperty(key));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color c = JColorChooser.showDialog(UserPreferencesDialog.this, Messages.getString("PropertiesDialog.Colors"), button.getBackground());
				// A null result means the colour chooser was cancelled, so the old colour stays.
				if (c != null)
					button.setBackground(c);
			}
		});
		widgets.put(key, button);
		return button;
	}

	private JComponent buildStartupProfile() {
		// The empty first entry is the choice of no startup profile. Interview profiles are listed
		// with a "$$" prefix, and that prefixed text is what writeBack stores.
		startupProfile.addItem("");
		startupProfile.addItem(UserPreferences.PROFILE_DEFAULT);
		startupProfile.addItem(UserPreferences.PROFILE_FC);
		startupProfile.addItem(UserPreferences.PROFILE_RIVER);
		for (String name : Profiles.instance().getInterviewProfileNames())
			startupProfile.addItem("$$" + name);
		// A stored value matching no item leaves the selection unchanged, which after the first
		// addItem is the empty entry, so OK would then store "".
		startupProfile.setSelectedItem(prefs.getProperty(UserPreferences.STARTUP_PROFILE, ""));
		return startupProfile;
	}

	/** Writes the settings of the widgets into the preferences. */
	private void writeBack() {
		// HashMap order is unspecified; that does no harm, since each key is written once.
		for (Map.Entry<String, JComponent> e : widgets.entrySet()) {
			JComponent c = e.getValue();
			String value;
			// Check boxes give YES_VALUE or NO_VALUE, spinners their number as text, and text
			// fields their text. Any other widget is taken as a colour button, and its background
			// is stored as a signed RGB int.
			if (c instanceof JCheckBox)
				value = ((JCheckBox) c).isSelected() ? UserPreferences.YES_VALUE : UserPreferences.NO_VALUE;
			else if (c instanceof JSpinner)
				value = String.valueOf(((JSpinner) c).getValue());
			else if (c instanceof JTextField)
				value = ((JTextField) c).getText();
			else
				value = String.valueOf(c.getBackground().getRGB());
			prefs.setProperty(e.getKey(), value);
		}
		// Written after the loop because the combo box is not in the widgets map; the selected
		// item is always one of the strings added in buildStartupProfile.
		prefs.setProperty(UserPreferences.STARTUP_PROFILE, (String) startupProfile.getSelectedItem());
	}
}
