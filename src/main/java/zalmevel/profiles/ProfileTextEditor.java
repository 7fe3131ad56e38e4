/*
 * Edits the HTML help or screen texts of one profile, one realm at a time, in a single shared
 * window. instance() resets the window for a profile and a mode. The vertical toggle buttons call
 * loadText for their realm, which first writes the pane's text back through saveToProfile and then
 * shows the new realm's text. currentRealm records which realm the pane holds and screenTexts
 * which of the profile's two text sets is meant, and both must be right before any save. Closing
 * the window or pressing OK saves and disposes, while toolbar buttons rewrite the HTML to change
 * alignment or insert a rule.
 */
package zalmevel.profiles;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.l2fprod.common.swing.JButtonBar;

import zalmevel.core.gui.tools.Buttons;
import zalmevel.core.gui.tools.Icons;
import zalmevel.tools.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Editor for texts related to a {@link Profile}.
 */
public class ProfileTextEditor extends SimpleEditor {
    
    /**
     * Stores the pane's text into the profile's current realm, then closes the window; the
     * window's close handler reuses this action, so closing also saves.
     */
    private final class OKAction extends AbstractAction {
        public OKAction() {
            super("OK");
        }
        public void actionPerformed(ActionEvent e) {
            saveToProfile();
            dispose();
        }        
    }
    
    /**
     * Toggle-button action bound to one realm; it keeps the editor and hands its realm to
     * loadText, so the editor saves the old realm before it switches.
     */
    static class ShowProfileSectionAction extends ProfileEditor.ShowAction {
        
        private ProfileTextEditor editor;

        public ShowProfileSectionAction(ProfileTextEditor editor, Profile.RealmType realm) {
            super(null, realm);
            this.editor = editor;
            setEnabled(true);
        }        
        
        @Override
        public void actionPerformed(ActionEvent e) {
            editor.loadText(realm);
        }
        
    }
    
    /**
     * A StyledTextAction for tag operations.
     */
    public class TagAction extends StyledEditorKit.StyledTextAction {
 
        /**
         * The tag to apply, the label used both as action name and in the prompt, and the
         * attribute under which the entered value is stored inside the tag's nested attribute set.
         */
        private HTML.Tag tag;
        private String tagName;
        private HTML.Attribute tagAttr;
 
        /**
         * Constructs a TagAction with a given Tag and name.
         */
        public TagAction(HTML.Tag t, String s, HTML.Attribute a) {
            super(s);
            this.tag = t;
            this.tagName = s;
            this.tagAttr = a;
        }
 
        /**
         * If tag already applied, remove it, otherwise, apply it.
         */
        public void actionPerformed(ActionEvent e) {
            // Toggles the tag in the input attributes: when it is already defined it is removed,
            // otherwise a nested set mapping tagAttr to the typed value is attached under the tag
            // key. The prompt appears in both cases, and setCharacterAttributes with replace set
            // to false merges the result into the attributes of the selected text.
            JEditorPane editor = getEditor(e);
            if (editor != null) {
                String val = JOptionPane.showInputDialog(ProfileTextEditor.this,
                        "Enter " + tagName + ":");
                StyledEditorKit kit = getStyledEditorKit(editor);
                MutableAttributeSet attr = kit.getInputAttributes();
                boolean remove = attr.isDefined(tag);
                if (remove) {
                    attr.removeAttribute(tag);
                } else {
                    SimpleAttributeSet tagVal = new SimpleAttributeSet();
                    tagVal.addAttribute(tagAttr, val);
                    attr.addAttribute(tag, tagVal);
                }
                setCharacterAttributes(editor, attr, false);
            }
        }
    }
    
    /**
     * Single shared editor window, created on first use and reused for every later profile.
     */
    private static ProfileTextEditor instance;
    
    public static ProfileTextEditor instance(Profile profile, boolean isScreenTexts) {
    	if (instance == null) {
    		instance = new ProfileTextEditor();
    	}
    	instance.saveToProfile();
    	// Clearing the realm first makes the saveToProfile inside setProfile return early, so the
    	// pane's old text is not written into the previous profile under the newly set text mode.
    	instance.currentRealm = null;
    	instance.setScreenTexts(isScreenTexts);
    	instance.setProfile(profile);
        // setProfile already shows the prepare text; this call saves that same text back and
        // reloads it, leaving prepare as the current realm.
        instance.loadText(Profile.RealmType.prepare);
    	return instance;
    }    

    /**
     * Realm toggles for prepare, elements, constructs, rating and finish; buttonP is reselected
     * whenever a profile is set.
     */
    private JToggleButton buttonP, buttonE, buttonC, buttonR, buttonF;
    /**
     * Realm whose text the pane currently shows; null means nothing has been loaded yet, and
     * saving is skipped.
     */
    private Profile.RealmType currentRealm;
	private Profile profile;
	/**
	 * True when editing screen texts and false for help texts; it chooses which Profile getter and
	 * setter every load and save uses.
	 */
	private boolean screenTexts;

	private ProfileTextEditor() {
    	super();
        setIconImage(Icons.get("icon").getImage());
        // Closing the window runs the OK action, so the current text is saved before the window is
        // disposed.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                new OKAction().actionPerformed(null);
            }            
        });

        final JTextComponent inputPane = getTextComponent();
        inputPane.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent ke) {
                // When Enter is released, a br element is inserted at the selection start through
                // the HTML kit, and the caret is then moved to the selection start. Failures of
                // the insert are printed and otherwise ignored.
                if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
                    try {
                    	// new line 
                        kit.insertHTML((HTMLDocument) getTextComponent().getDocument(), jep.getSelectionStart(), "<br>", 0, 0,
                                HTML.Tag.BR);
                        getTextComponent().setCaretPosition(jep.getSelectionStart());
                    } catch (BadLocationException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
        addButtons();
    }

    /**
     * Adds a toggle to the bar and to the exclusive group; the first button added is selected
     * because the group has no selection yet. loadText then does nothing, since profile is still
     * null while the constructor builds the bar.
     */
    private void addButton(JToggleButton button, JButtonBar buttonBar, ButtonGroup buttonGroup) {
        buttonBar.add(button);
        buttonGroup.add(button);
        if (buttonGroup.getSelection() == null) {
            button.setSelected(true);
            loadText(Profile.RealmType.empty);
        }
    }
    
    /**
     * OK sits centred at the bottom of the frame, and the realm toggles sit in a vertical bar on
     * the left.
     */
    private void addButtons() {
        final JButton okButton = new JButton(new OKAction());
        JButtonBar buttonBar = buildButtonBar();
        JPanel buttonBarC = ButtonBarFactory.buildCenteredBar(okButton);
        buttonBarC.setBorder(Borders.DLU4_BORDER);
        add(buttonBarC, BorderLayout.SOUTH);
        add(buttonBar, BorderLayout.WEST);
    }

    private JButtonBar buildButtonBar() {
        JButtonBar buttonBar = new JButtonBar(SwingConstants.VERTICAL);
        ButtonGroup buttonGroup = new ButtonGroup();
        // Buttons are added in interview order, so buttonP is the one that ends up selected by
        // addButton.
        buttonP = new JToggleButton(new ShowProfileSectionAction(this, Profile.RealmType.prepare));
        buttonE = new JToggleButton(new ShowProfileSectionAction(this, Profile.RealmType.elements));
        buttonC = new JToggleButton(new ShowProfileSectionAction(this, Profile.RealmType.constructs));
        buttonR = new JToggleButton(new ShowProfileSectionAction(this, Profile.RealmType.rating));
        buttonF = new JToggleButton(new ShowProfileSectionAction(this, Profile.RealmType.finish));
        addButton(buttonP, buttonBar, buttonGroup);
        addButton(buttonE, buttonBar, buttonGroup);
        addButton(buttonC, buttonBar, buttonGroup);
        addButton(buttonR, buttonBar, buttonGroup);
        addButton(buttonF, buttonBar, buttonGroup);
        return buttonBar;
    }

    protected JMenuBar createMenuBar() {

        // Extends the inherited menu bar with a View menu that holds a preview entry, and drops
        // the File menu.
        JMenuBar menubar = super.createMenuBar();

        JMenu view = new JMenu(Messages.getString("ProfileTextEditor.5")); //$NON-NLS-1$
        JMenuItem preview = new JMenuItem(Messages.getString("ProfileTextEditor.6")); //$NON-NLS-1$
        view.add(preview);

        // The preview puts the same Document object into a read-only HTML pane inside a modal
        // message dialog, so it reflects the current edits without copying them. If setting the
        // document fails, a localized error text is shown instead.
        preview.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // retrieve the editor pane
                JEditorPane jtp = (JEditorPane) getTextComponent();
                // create a display JEditorPane
                JEditorPane jtpDisplay = new JEditorPane();
                jtpDisplay.setEditable(false);
                // use a new HTML EditorKit
                jtpDisplay.setEditorKit(new HTMLEditorKit());
                // create a JScrollPane for this new JEditorPane
                JScrollPane jsp = new JScrollPane(jtpDisplay);
                jsp.setPreferredSize(new Dimension(500, 500));
                try {
                    // set the document
                    jtpDisplay.setDocument(jtp.getDocument());
                } catch (Exception e) {
                    jtpDisplay.setText(Messages.getString("ProfileTextEditor.7")
                            + Messages.getString("ProfileTextEditor.8")); //$NON-NLS-1$
                }
                JOptionPane.showMessageDialog(null, jsp,
                        Messages.getString("ProfileTextEditor.9"),
                        JOptionPane.PLAIN_MESSAGE);
                jtpDisplay.setDocument(jtpDisplay.getEditorKit().createDefaultDocument());
            }
        });

        menubar.add(view);
        // fileMenu is the menu stored by the superclass's createMenuBar; removing it leaves Edit
        // and View.
        menubar.remove(fileMenu);
        return menubar;
    }

    protected JToolBar createToolBar() {
        JToolBar bar = super.createToolBar();
        // Adds left, centre and right alignment buttons that each call justifyText, then a
        // separator and a button for the kit's InsertHR action, whose icon is set in
        // makeActionsPretty.
        bar.setFloatable(false);
        
        JButton buttonLeftJ = Buttons.buildIconButton("iconAlignLeft");
        JButton buttonCenterJ = Buttons.buildIconButton("iconAlignCenter");
        JButton buttonRightJ = Buttons.buildIconButton("iconAlignRight");
        bar.add(buttonLeftJ);
        bar.add(buttonCenterJ);
        bar.add(buttonRightJ);
        buttonLeftJ.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                justifyText("left");
            }
        });
        buttonCenterJ.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                justifyText("center");
            }
        });
        buttonRightJ.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                justifyText("right");
            }
        });
        bar.addSeparator();
        
        bar.add(Buttons.buildIconButton(getTextComponent().getActionMap().get("InsertHR")));  

        return bar;
    }

    public boolean isScreenTexts() {
        return screenTexts;
    }

    /**
     * Rebuilds the whole document with its body content wrapped in one div of the given alignment.
     * The text is split at body and div tags. Body holding Hello gives three parts (prefix, Hello,
     * closing rest), so parts[1] is kept. Body holding one div around Hello gives five parts
     * (prefix, whitespace, Hello, whitespace, rest), so parts[2] is kept. Because dot does not
     * cross line breaks, each tag match runs to the last > on its line. Head content is dropped,
     * and any other part count leaves the text unchanged.
     */
    private void justifyText(String justify) {
        String html = jep.getText();
        String[] parts = html.split("<body.*>|<div.*>|</div>|</body>");
        if (parts.length == 3) {
            String insert = "<html><body><div align=\"" + justify + "\">" + parts[1] + "</div></body></html>";
            jep.setText(insert);
        }
        if (parts.length == 5) {
            String insert = "<html><body><div align=\"" + justify + "\">" + parts[2] + "</div></body></html>";
            jep.setText(insert);
        }
    }

    /**
     * Also gives the HTML kit's InsertHR action its icon, on top of the icons set by the
     * superclass.
     */
    protected void makeActionsPretty() {
        super.makeActionsPretty();
        Action action = getTextComponent().getActionMap().get("InsertHR");
        action.putValue(Action.SMALL_ICON, Icons.get("hr"));
    }

    /**
     * Writes the pane's HTML into the profile's current realm, as screen text or help text
     * depending on the mode. It does nothing until a realm has been loaded and a profile set,
     * which is why instance() clears currentRealm before switching profiles.
     */
    private void saveToProfile() {
        if (currentRealm == null) {
            return;
        }
        if (jep == null || profile == null || jep.getText() == null) {
            return;
        }
        if (isScreenTexts()) {
            profile.setScreenText(currentRealm, jep.getText());
        } else {
            profile.setHelpText(currentRealm, jep.getText());
        }
    }

    /**
     * Saves pending text into the outgoing profile, then switches to the new one: the title shows
     * the mode and the profile name, and the pane opens on the prepare realm. Selecting buttonP
     * from code fires no action event, so it only brings the toggle in line with the loaded realm.
     * newProfile must not be null, since its name is read.
     */
    private void setProfile(Profile newProfile) {
        saveToProfile();
        profile = newProfile;
            setTitle(Messages.getString("ProfileTextEditor.3") + "-" + (isScreenTexts() ? //$NON-NLS-1$ //$NON-NLS-2$
                    Messages.getString("ProfileEditor.ScreenTexts") : Messages.getString("ProfileEditor.HelpTexts")) + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    + profile.getName());
            getTextComponent().setText(isScreenTexts() ? profile.getScreenText(Profile.RealmType.prepare) : profile.getHelpText(Profile.RealmType.prepare));
            currentRealm = Profile.RealmType.prepare;
            buttonP.setSelected(true);
    }

    /**
     * Switches the pane to another realm. Saving before setText is what keeps the edits; reversing
     * the order would store the newly loaded text under the old realm. Without a profile, nothing
     * happens.
     */
    private void loadText(Profile.RealmType realm) {
        if (profile != null) {
            saveToProfile();
            getTextComponent().setText(isScreenTexts() ? profile.getScreenText(realm) : profile.getHelpText(realm));
            currentRealm = realm;
        }
    }

    private void setScreenTexts(boolean isScreenTexts) {
        this.screenTexts = isScreenTexts;
    }

}
