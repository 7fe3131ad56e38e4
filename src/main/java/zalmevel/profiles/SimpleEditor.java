/*
 * Builds a frame around one HTML editor pane, with a toolbar of cut, copy and paste buttons and an
 * empty File menu beside an Edit menu. The constructor creates the pane first and then calls the
 * overridable hooks makeActionsPretty, createToolBar and createMenuBar, all of which read jep.
 * Subclass overrides of these hooks therefore run before the subclass's own field initializers.
 * The buttons and menu items are built from the pane's shared editing actions.
 */
package zalmevel.profiles;

import zalmevel.core.gui.tools.Buttons;
import zalmevel.core.gui.tools.Icons;
import zalmevel.tools.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTMLEditorKit;

/**
 * A simple html text editor with menu and toolbar.
 */
public class SimpleEditor extends JFrame {

    /**
     * Created empty by createMenuBar and kept in a field so subclasses can remove it from the bar.
     */
    protected JMenu fileMenu;
    /**
     * The kit installed on jep; subclasses use it to insert HTML into the pane's document.
     */
    protected HTMLEditorKit kit;
    protected JEditorPane jep;

    public SimpleEditor() {
        super("Swing Editor");
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // Must run first, because every later hook reads jep.
        createTextComponent();
        makeActionsPretty();
        Container content = getContentPane();
        content.add(new JScrollPane(jep), BorderLayout.CENTER);
        content.add(createToolBar(), BorderLayout.NORTH);
        setJMenuBar(createMenuBar());
    }

    protected JMenuBar createMenuBar() {

        // Renames the shared Action objects taken from the action map, so every menu item and
        // button built from them shows the localized names.
        jep.getActionMap().get(DefaultEditorKit.cutAction).putValue(Action.NAME, Messages.getString("SimpleEditor.1")); //$NON-NLS-1$
        jep.getActionMap().get(DefaultEditorKit.copyAction).putValue(Action.NAME, Messages.getString("SimpleEditor.2")); //$NON-NLS-1$
        jep.getActionMap().get(DefaultEditorKit.pasteAction).putValue(Action.NAME, Messages.getString("SimpleEditor.3")); //$NON-NLS-1$
        jep.getActionMap().get(DefaultEditorKit.selectAllAction).putValue(Action.NAME, Messages.getString("SimpleEditor.4")); //$NON-NLS-1$
        
        JMenuBar menubar = new JMenuBar();

        fileMenu = new JMenu(Messages.getString("SimpleEditor.5")); //$NON-NLS-1$

        JMenu edit = new JMenu(Messages.getString("SimpleEditor.6")); //$NON-NLS-1$

        menubar.add(fileMenu);
        menubar.add(edit);

        edit.add(jep.getActionMap().get(DefaultEditorKit.cutAction));
        edit.add(jep.getActionMap().get(DefaultEditorKit.copyAction));
        edit.add(jep.getActionMap().get(DefaultEditorKit.pasteAction));
        edit.add(jep.getActionMap().get(DefaultEditorKit.selectAllAction));
        return menubar;
    }

    protected void createTextComponent() {
        jep = new JEditorPane();
        kit = new HTMLEditorKit();
        jep.setEditorKit(kit);
    }
    
    protected JToolBar createToolBar() {
        JToolBar bar = new JToolBar();
        bar.addSeparator();
        bar.add(Buttons.buildIconButton(jep.getActionMap().get(DefaultEditorKit.cutAction)));
        bar.add(Buttons.buildIconButton(jep.getActionMap().get(DefaultEditorKit.copyAction)));
        bar.add(Buttons.buildIconButton(jep.getActionMap().get(DefaultEditorKit.pasteAction)));
        return bar;
    }

    protected JTextComponent getTextComponent() {
        return jep;
    }

    /**
     * Sets icons on the shared cut, copy and paste actions, so the toolbar buttons and menu items
     * built from those actions can carry them.
     */
    protected void makeActionsPretty() {
        Action action = jep.getActionMap().get(DefaultEditorKit.cutAction);
        action.putValue(Action.SMALL_ICON, Icons.get("cut"));
        action = jep.getActionMap().get(DefaultEditorKit.copyAction);
        action.putValue(Action.SMALL_ICON, Icons.get("copy"));
        action = jep.getActionMap().get(DefaultEditorKit.pasteAction);
        action.putValue(Action.SMALL_ICON, Icons.get("paste"));
        action = jep.getActionMap().get(DefaultEditorKit.selectAllAction);
    }

}
