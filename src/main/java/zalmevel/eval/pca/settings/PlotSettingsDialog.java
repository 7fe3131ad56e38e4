/*
 * Shows a modal settings dialog for PCA plots with colour, line-width and font tabs, and collects
 * the user's edits in a map keyed by the name of a public PlotSettings field. Nothing is written
 * while the user edits; each chooser, spinner or font button only records its new value in that
 * map. When the user presses OK, Apply or Save, commitChanges makes a fresh copy of the original
 * settings, writes every recorded value into the field of the same name by reflection and passes
 * the result to the owning PCAView. OK then closes the dialog, Apply repaints the plots and Save
 * also stores the copy as a named PlotProfile, while Cancel just disposes the dialog.
 */
package zalmevel.eval.pca.settings;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;
import com.l2fprod.common.swing.JFontChooser;

import zalmevel.ZalmeVel;
import zalmevel.UI;
import zalmevel.core.exceptions.IsDemoException;
import zalmevel.core.exceptions.IsDemoPropagateException;
import zalmevel.core.gui.tools.Dialogs;
import zalmevel.eval.pca.gui.PCAView;
import zalmevel.profiles.PlotProfile;
import zalmevel.profiles.Profiles;
import zalmevel.tools.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Settings dialog
 * 
 * @see PlotSettings
 * @see PCAView
 * @see PlotProfile
 * @see Profiles
 *
 */

public class PlotSettingsDialog extends JDialog {
	
	/**
	 * Uses the application-wide logger name from ZalmeVel rather than this class's name, so
	 * failures here appear with the rest of the application's log output.
	 */
	private static final Logger logger = Logger.getLogger(ZalmeVel.class.getName());
	/**
	 * Three form columns split by 4dlu gaps: a right-aligned label column that takes extra width,
	 * a fixed 50dlu column for the colour swatch or spinner, and a button column at least 50dlu
	 * wide or as wide as its content.
	 */
	private static final String COL_SPEC = "right:pref:grow,4dlu,fill:50dlu:none,4dlu,fill:max(50dlu;pref):none"; 
	
	private JButton buttonApply = new JButton(Messages.getString("PlotSettingsDialog.2"));
	private JButton buttonCancel = new JButton(Messages.getString("PlotSettingsDialog.1"));
	private JButton buttonOK = new JButton(Messages.getString("PlotSettingsDialog.3"));
	private JButton buttonSave = new JButton(Messages.getString("PlotSettingsDialog.4"));
	/**
	 * Pending edits: the key is a PlotSettings field name such as "AXIS_COLOR" and the value is
	 * the object to store there. A later edit to the same key replaces the earlier one, and
	 * entries stay after Apply, so each commit re-applies every edit made so far.
	 */
	private Map<Object, Object> map =  new HashMap<Object, Object>();
	private PCAView owner;
	private PlotSettings plotSettings;
	/**
	 * Working copy that the panels read their starting values from; commitChanges replaces it with
	 * a new copy each time it runs.
	 */
	private PlotSettings plotSettingsTemp;
    private JTabbedPane tabPane = new JTabbedPane();

	/**
	 * Constructor
	 * @param owner		The object from which the user accessed this dialog
	 * @param plotSettings	The current setting (before the user can change things)
	 */
	public PlotSettingsDialog(PCAView owner, PlotSettings plotSettings) {
        super(UI.instance());
        this.plotSettings = plotSettings;
        // The copy must exist before initUI, because the panel builders read their initial
        // colours, width and font from it.
        plotSettingsTemp = PlotSettings.getCopy(plotSettings);
        this.owner = owner;
        initUI();
	}
	
	/**
	 * Stores the current settings as a settings profile
	 */
	private void actionSaveProfile() {
		// Committing first makes the saved profile match what the user currently sees, and it also
		// applies those edits to the owner.
		commitChanges();		
		Profiles profiles = Profiles.instance();
		String profileName =Dialogs.getProfileNameInput(this);
		if (profileName==null) return;
		// A blank name ends the save silently; the edits are already applied at this point, but no
		// profile is stored.
		if (profileName == null || profileName.length() == 0) {
			return;
		}
		PlotProfile pif = new PlotProfile(profileName);
		pif.setPlotSettings(plotSettingsTemp);
		
		boolean added;
		try {
			added = profiles.add(pif);
		} catch (IsDemoPropagateException e) {
			profiles.getPlotProfiles().remove(pif);
			throw new IsDemoException(this);
		}
		// A false result from Profiles.add means the profile was not stored, and the user is told
		// so with an error message.
		if (!added) {
			JOptionPane.showMessageDialog(this, Messages.getString("SettingsDialog.ProfileNotSaved"),Messages.getString("SettingsDialog.ProfileNotMade"), JOptionPane.ERROR_MESSAGE);
		}
		else {
			JOptionPane.showMessageDialog(this, Messages.getString("SettingsDialog.ProfileSaved"),Messages.getString("SettingsDialog.ProfileMade"), JOptionPane.INFORMATION_MESSAGE);
			// On success the owner rebuilds its plot menu.
			owner.resetPlotMenu();
		}
	}


	/**
	 * Builds the panel with color settings
	 * @return the builder holding the color panel
	 */
	private DefaultFormBuilder buildColorPanel() {
        FormLayout layout = new FormLayout(COL_SPEC, "");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.setDefaultDialogBorder();
        builder.setLeftToRight(true);

        builder.appendSeparator(Messages.getString("PlotSettingsDialog.7"));
        // Each row passes the field's current value for display and the field's exact name as the
        // key; commitChanges later uses that name to find the public field by reflection.
        makeColorRow(builder, Messages.getString("PlotSettingsDialog.8"), plotSettingsTemp.ELEMENT_LABEL_BG_COLOR, "ELEMENT_LABEL_BG_COLOR");
        makeColorRow(builder, Messages.getString("PlotSettingsDialog.12"), plotSettingsTemp.ELEMENT_POINT_COLOR, "ELEMENT_POINT_COLOR");

        builder.appendSeparator(Messages.getString("PlotSettingsDialog.14"));
        makeColorRow(builder, Messages.getString("PlotSettingsDialog.15"), plotSettingsTemp.CONSTRUCT_LABEL_COLOR_MAX, "CONSTRUCT_LABEL_COLOR_MAX");
        makeColorRow(builder, Messages.getString("PlotSettingsDialog.19"), plotSettingsTemp.CONSTRUCT_LABEL_COLOR_MIN, "CONSTRUCT_LABEL_COLOR_MIN");
        makeColorRow(builder, Messages.getString("PlotSettingsDialog.23"), plotSettingsTemp.CONSTRUCT_LINE_COLOR, "CONSTRUCT_LINE_COLOR");
        makeColorRow(builder, Messages.getString("PlotSettingsDialog.25"), plotSettingsTemp.CONSTRUCT_POINT_COLOR, "CONSTRUCT_POINT_COLOR");

        builder.appendSeparator(Messages.getString("PlotSettingsDialog.27"));
        makeColorRow(builder, Messages.getString("PlotSettingsDialog.28"), plotSettingsTemp.AXIS_COLOR, "AXIS_COLOR");
        makeColorRow(builder, Messages.getString("PlotSettingsDialog.30"), plotSettingsTemp.AXIS_LABEL_COLOR, "AXIS_LABEL_COLOR");
        makeColorRow(builder, Messages.getString("PlotSettingsDialog.32"), plotSettingsTemp.AXIS_LABEL_BG_COLOR, "AXIS_LABEL_BG_COLOR");
        makeColorRow(builder, Messages.getString("PlotSettingsDialog.34"), plotSettingsTemp.BORDER_COLOR, "BORDER_COLOR");
        makeColorRow(builder, Messages.getString("PlotSettingsDialog.36"), plotSettingsTemp.MEMO_COLOR, "MEMO_COLOR");
        makeColorRow(builder, Messages.getString("PlotSettingsDialog.38"), plotSettingsTemp.MEMO_LABEL_BG_COLOR, "MEMO_LABEL_BG_COLOR");

        return builder;
    }

	/**
	 * Builds a panel with font settings
	 * @return the builder holding the font panel
	 */
    private DefaultFormBuilder buildFontPanel() {
        FormLayout layout = new FormLayout(COL_SPEC, "");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.setDefaultDialogBorder();
        builder.setLeftToRight(true);

        builder.appendSeparator(Messages.getString("PlotSettingsDialog.42"));
        // The font row holds only the default font, so this tab has a single row under its
        // separator.
        makeFontRow(builder, Messages.getString("PlotSettingsDialog.43"), plotSettingsTemp.DEFAULT_FONT, "DEFAULT_FONT");

        return builder;
    }
	
	/**
	 * Builds a panel with line settings
	 * @return the builder holding the line panel
	 */
    private DefaultFormBuilder buildLinePanel() {
        FormLayout layout = new FormLayout(COL_SPEC, "");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.setDefaultDialogBorder();
        builder.setLeftToRight(true);

        builder.appendSeparator(Messages.getString("PlotSettingsDialog.47"));
        // CONSTRUCT_LINE_WIDTH is passed to a Double parameter, so it must be non-null and lie
        // between 0.1 and 5.0, or the spinner model will throw.
        makeSizeRow(builder, Messages.getString("PlotSettingsDialog.48"), plotSettingsTemp.CONSTRUCT_LINE_WIDTH, "CONSTRUCT_LINE_WIDTH");

        return builder;
    }

	/**
	 * Write any changes into the plot settings
	 */
	private void commitChanges() {
	    // Starting from a fresh copy of the original settings means every commit applies exactly
	    // the current map and nothing else. For example, if AXIS_COLOR was picked, then Apply was
	    // pressed, then the line width was changed, the second commit writes both values again.
	    plotSettingsTemp = PlotSettings.getCopy(plotSettings);
		
		Iterator iter = map.keySet().iterator();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			Object value = map.get(key);
			try {
				// getField finds only public fields, including inherited ones. A key with no such
				// field, or a value of the wrong type, throws; the failure is logged with the key,
				// and the remaining keys are still written.
				plotSettingsTemp.getClass().getField(key).set(plotSettingsTemp, value);
			} catch (Exception e) {
				e.printStackTrace();
				logger.severe(Messages.getString("PlotSettingsDialog.50") + key);
			}
		}
		// The owner receives the new copy, so later commits never change an object it already
		// holds.
		owner.setPlotSettings(plotSettingsTemp);
	}

	/**
	 * Returns the index of font that matches the font passed in a
	 * combo box.
	 * @param font		Font to look for
	 * @param boxNames	Combo box holding font names
	 * @return the index of the matching entry, or -1 if none matches
	 */
    private int getFontIndex(Font font, JComboBox boxNames) {
        // Looks only at the combo box's model and casts each entry to String, so the model must
        // contain strings. The match ignores case, so "Dialog.plain" matches a font whose
        // getFontName() is "dialog.plain", and the first match wins.
        for (int i = 0; i < boxNames.getModel().getSize(); i++) {
            String str = (String) boxNames.getModel().getElementAt(i);
            if (str.equalsIgnoreCase(font.getFontName())) {
                return i;
            }
        }
        return -1;
    }

	/**
	 * Sets all the actions for the buttons of this dialog
	 */
    private void initActions() {
        buttonOK.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                commitChanges();
                // Commit happens before dispose, so the owner has the new settings by the time the
                // dialog closes.
                dispose();
            }

        });

        buttonCancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Cancel only drops the pending map; anything already sent with Apply stays with
                // the owner.
                dispose();
            }
        });

        buttonApply.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                commitChanges();
                // Apply keeps the dialog open, so the user can keep editing after seeing the
                // repainted plots.
                owner.repaintPlots();
            }
        });

        buttonSave.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                actionSaveProfile();
            }
        });

    }

	/**
	 * Initialize user interface
	 */
    private void initUI() {
        setTitle(Messages.getString("PlotSettingsDialog.51"));

        // All three panels read plotSettingsTemp, which the constructor fills before calling
        // initUI.
        DefaultFormBuilder lineBuilder = buildLinePanel();
        DefaultFormBuilder fontBuilder = buildFontPanel();
        DefaultFormBuilder colorBuilder = buildColorPanel();
        
        JPanel buttonPanel = ButtonBarFactory.buildRightAlignedBar(buttonSave, buttonOK, buttonCancel, buttonApply);
        // Tabs appear in this order: colours, lines, fonts, even though the builders above run in
        // a different order.
        tabPane.addTab(Messages.getString("PlotSettingsDialog.52"), colorBuilder.getPanel());  
        tabPane.addTab(Messages.getString("PlotSettingsDialog.53"), lineBuilder.getPanel());  
        tabPane.addTab(Messages.getString("PlotSettingsDialog.54"), fontBuilder.getPanel());  
        initActions();

        tabPane.setBorder(Borders.DIALOG_BORDER);
        buttonPanel.setBorder(Borders.DIALOG_BORDER);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(tabPane, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // pack sizes the window before it is centred; with a null argument, setLocationRelativeTo
        // centres it on the screen. Because the dialog is modal, setVisible(true) blocks the
        // caller until the dialog is closed.
        pack();
        setModal(true);
        setLocationRelativeTo(null);
    }

	/**
	 * Create a settings row for color
	 * @param builder		Panel on which to create the row
	 * @param text			Label for the color, read from language file.
	 * @param color			Provide the color from current plot settings
	 * @param key			Name of the parameter in plot settings file
	 */
    private void makeColorRow(DefaultFormBuilder builder, String text, Color color, String key) {
        // Fills one form row: the text label, a swatch in the fixed-width column, then the chooser
        // button; nextLine then moves on to the next row.
        builder.append(new JLabel(text));
        final Color colorTemp = color;
        JLabel label = new JLabel() {
            
			private static final long serialVersionUID = 9170481271550281993L;

			@Override
			public String getText() {				
				// Returning a single space keeps the swatch at normal text height while showing
				// only its background colour.
				return " ";			// Otherwise label shows the text used later.
			}
        };
        label.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));

        label.setBackground(colorTemp);
        label.setOpaque(true);

        // The tooltip shows the colour's component values, and ColorChooser updates it whenever a
        // new colour is picked.
        label.setToolTipText(colorTemp.toString());
        builder.append(label);
        JButton button = new JButton(Messages.getString("PlotSettingsDialog.56"));
        Color colorCopy = color;
        // The button gets the swatch so it can repaint it, and the key so it can record the picked
        // colour.
        button.addActionListener(new ColorChooser(this, colorCopy, label, key));
        builder.append(button);
        builder.nextLine();
    }

	/**
	 * create a row for setting the font
	 * @param builder	Panel on which to create the row
	 * @param text		Label for the font, read from language file.
	 * @param font		Font from current plot settings
	 * @param key		Name of the parameter in plot settings file
	 */
    private void makeFontRow(DefaultFormBuilder builder, String text, Font font, String key) {
        // The sample text shows lowercase letters, capitals, digits and symbols in the chosen
        // font, so the user can judge the font without opening the chooser.
        final JLabel fontInfoLabel = new JLabel("<html>abcdefghijklmnopqrstvwxyz<br>ABCDEFGHIJKLMNOPQRSTUVWXYZ<br>1234567890!\"§$%&/()=?</html>");
        fontInfoLabel.setFont(font);
        final Component myself = this;
        JButton buttonFont = new JButton(new AbstractAction(Messages.getString("PlotSettingsDialog.Font")) {

			@Override
            public void actionPerformed(ActionEvent e) {

                JFontChooser fontChooser = new JFontChooser();
                Font fontTemp = null;
                // The chooser always opens on the working copy's DEFAULT_FONT rather than on a
                // font picked earlier in this session; a null result means the user cancelled and
                // nothing is recorded.
                fontTemp = fontChooser.showDialog(myself, Messages.getString("PlotSettingsDialog.Font"), plotSettingsTemp.DEFAULT_FONT);
                if (fontTemp != null) {
                    map.put("DEFAULT_FONT", fontTemp);
                    fontInfoLabel.setFont(fontTemp);
                }
            }
        });

        // The sample spans three columns (label, gap and swatch) so it can be wider than the 50dlu
        // swatch column, and the button sits in the last column.
        builder.append(fontInfoLabel, 3);
        builder.append(buttonFont);
        builder.nextLine();
    }

	/**
	 * Creates a row for the line settings, specifically the line width
	 */
    private void makeSizeRow(DefaultFormBuilder builder, String text, Double width, String key) {
        builder.append(new JLabel(text));
        // The spinner allows 0.1 to 5.0 in steps of 0.1, starting from the current width; for
        // example, two clicks up from 1.0 give 1.2, which the listener records as a Double.
        JSpinner spin = new JSpinner(new SpinnerNumberModel(width.doubleValue(), 0.1, 5.0, 0.1));
        spin.addChangeListener(new LineWidthListener(this, key, spin));
        builder.append(spin);
        builder.nextLine();
    }

	/**
	 * Lets the user pick a color and records it under the given key
	 */
    public class ColorChooser implements ActionListener {
        private Color color;
        private PlotSettingsDialog dialog;
        private String key;
        private JLabel label;

        /**
         * The dialog argument is used only as the parent window of the colour chooser; the picked
         * colour is stored in the enclosing dialog's map.
         */
        public ColorChooser(PlotSettingsDialog dialog, Color color, JLabel colorLabel, String key) {
            this.dialog = dialog;
            this.color = color;
            this.label = colorLabel;
            this.key = key;
        }

		@Override
        public void actionPerformed(ActionEvent e) {
            // The chooser opens on the last colour picked through this button, or on the starting
            // colour if none has been picked yet; a null result means the user cancelled.
            Color pickedColor = JColorChooser.showDialog(dialog, Messages.getString("PlotSettingsDialog.0"), color);
            if (pickedColor == null) {
                return;
            }
            color = pickedColor;
            label.setBackground(pickedColor);
            label.setToolTipText(pickedColor.toString());

            // Only the map is changed here, so the plot does not change until the user presses OK,
            // Apply or Save.
            PlotSettingsDialog.this.map.put(key, pickedColor);

        }
    }

    /**
     * Records the spinner's line width under the given key
     */
    public class LineWidthListener implements ChangeListener {
        private String key;
        private JSpinner spin;

        public LineWidthListener(PlotSettingsDialog dialog, String key, JSpinner spin) {
            this.key = key;
            this.spin = spin;

        }

		@Override
        public void stateChanged(ChangeEvent e) {
            // Every spinner change overwrites the entry for this key, so only the last value shown
            // is committed.
            PlotSettingsDialog.this.map.put(key, spin.getValue());
        }
    }

}
