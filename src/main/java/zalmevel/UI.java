/*
 * Builds the application's main MDI window as a lazily created singleton and routes every menu,
 * toolbar button and task-pane entry through one set of shared Action objects. The private
 * constructor runs initUI. It first registers each inner action class with the UIActions registry
 * under a string key in initActions, then builds the toolbar, the menu bar and the task pane by
 * fetching those same objects back with uia.get, so an action's enabled state and caption are
 * shared by every place it appears. initActions must therefore run before initToolBarUI,
 * initMenuBarUI and buildUserTasks, and initMenuBarUI must run before the window is opened because
 * it creates the hide-tasks checkbox that several listeners read. Status text and the busy
 * indicator live in a status bar built by buildStatusBarUI and are updated through the setStatus
 * and setBusy methods. A background task shows the frame and loads the JavaHelp viewer a second
 * later, and shutdown saves settings, closes all views and ends the JVM.
 */
package zalmevel;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.l2fprod.common.swing.JTaskPane;
import com.l2fprod.common.swing.JTaskPaneGroup;

import zalmevel.converter.ConverterUI;
import zalmevel.converter.imports.EnquireWithinImport;
import zalmevel.converter.imports.FlexiGridImport;
import zalmevel.converter.imports.FormatDetection;
import zalmevel.converter.imports.GridStatImport;
import zalmevel.converter.imports.RepGrid2Import;
import zalmevel.core.exceptions.IsDemoException;
import zalmevel.core.exceptions.UnsupportedFormatException;
import zalmevel.core.grid.Grid;
import zalmevel.core.grid.StandardGrid;
import zalmevel.core.gui.InfoDialog;
import zalmevel.core.gui.SimpleInternalFrame;
import zalmevel.core.gui.UIFSplitPane;
import zalmevel.core.gui.tools.Buttons;
import zalmevel.core.gui.tools.Dialogs;
import zalmevel.core.gui.tools.Icons;
import zalmevel.core.gui.tools.ToolBarFactory;
import zalmevel.core.preferences.UserPreferences;
import zalmevel.core.preferences.UserPreferencesDialog;
import zalmevel.editor.EditorView;
import zalmevel.elicit.ElicitMainFrame;
import zalmevel.elicit.SelectProfileDialog;
import zalmevel.eval.median.Median;
import zalmevel.eval.mousesort.MouseSort;
import zalmevel.eval.sharedgrids.SharedGridsUI;
import zalmevel.profiles.Profile;
import zalmevel.profiles.ProfileEditor;
import zalmevel.profiles.Profiles;
import zalmevel.reports.ReportEditor;
import zalmevel.tools.Benchmark;
import zalmevel.tools.BrowserLauncher;
import zalmevel.tools.Toolkit;
import zalmevel.tools.enroll.Infrastructure;
import zalmevel.tools.enroll.RegistrationUI;
import zalmevel.tools.help.HelpListener;
import zalmevel.tools.help.IHelpContext;
import zalmevel.tools.i18n.Messages;
import zalmevel.xml.XMLBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Logger;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

import ui.acemdi.MDIFrame;
import ui.acemdi.MDIView;

/**
 * Main UI for the application shell.
 */
public final class UI extends MDIFrame implements IHelpContext
{
  /**
   * Closes every open MDI view; it is registered as windowCloseAll and is also invoked by
   * shutdown, which checks isShutdownCancelled right afterwards. It starts disabled, so its menu
   * entry stays inactive until some code enables it.
   */
  private final class CloseAllWindowsAction extends AbstractAction
  {
    public CloseAllWindowsAction()
    {
      super(Messages.getString("UI.CloseAllWindows")); //$NON-NLS-1$
      setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      if (getViews().size() > 0)
      {
        // Iterating an array snapshot keeps the loop stable even if closing a view changes the
        // collection that getViews returns.
        Object [] views = getViews().toArray();
        for (Object v : views)
        {
          ((MDIView) v).closeView();
        }
      }
    }
  }

  /**
   * Placeholder action whose actionPerformed does nothing. The one-argument form uses the text as
   * name, tooltip and long description with the generic "icon" image, and the two-argument form
   * then replaces that image with the given icon.
   */
  private final class DummyAction extends AbstractAction
  {

    private final Logger logger = Logger.getLogger(DummyAction.class.getName());

    public DummyAction(String text)
    {
      super(text);
      putValue(Action.LONG_DESCRIPTION, text);
      putValue(Action.SHORT_DESCRIPTION, text);
      putValue(Action.SMALL_ICON, Icons.get("icon")); //$NON-NLS-1$
    }

    public DummyAction(String string, ImageIcon icon)
    {
      this(string);
      putValue(Action.SMALL_ICON, icon);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
    }
  }

  /**
   * Registered under the key "elicit"; it opens the profile selection dialog from which an
   * elicitation is started.
   */
  private final class ElicitAction extends AbstractAction
  {
    private final Logger logger = Logger.getLogger(ElicitAction.class.getName());

    public ElicitAction()
    {
      super(Messages.getString("UI.1")); //$NON-NLS-1$
      putValue(Action.LONG_DESCRIPTION, Messages.getString("UI.Elicit")); //$NON-NLS-1$
      putValue(Action.SHORT_DESCRIPTION, Messages.getString("ButtonBuilder.Elicitation")); //$NON-NLS-1$
      putValue(Action.SMALL_ICON, Icons.get("iconElicit")); //$NON-NLS-1$
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      // The outer runGUIAction call gets the label "Elicit" together with the task, and the inner
      // task builds SelectProfileDialog through Toolkit.runInEventQueueWait rather than directly,
      // so the dialog's Swing construction goes through the event-queue helper.
      Toolkit.runGUIAction("Elicit", new Runnable()
      {
        @Override
        public void run()
        {
          Toolkit.runInEventQueueWait(new Runnable()
          {
            @Override
            public void run()
            {
              new SelectProfileDialog();
            }
          });
        }
      });
    }
  }

  /**
   * Serves both as the Exit menu action and as the frame's window listener, so the Exit entry and
   * the window's close button both end in UI.shutdown. All other window callbacks are empty.
   */
  private final class ExitAction extends AbstractAction implements ActionListener, WindowListener
  {
    public ExitAction()
    {
      super(Messages.getString("UI.Exit")); //$NON-NLS-1$
      putValue(Action.SMALL_ICON, Icons.get("iconExit")); //$NON-NLS-1$
      putValue(Action.SHORT_DESCRIPTION, Messages.getString("ButtonBuilder.Exit")); //$NON-NLS-1$
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      UI.this.shutdown();
    }

    @Override
    public void windowActivated(WindowEvent e)
    {
    }

    @Override
    public void windowClosed(WindowEvent e)
    {
    }

    @Override
    public void windowClosing(WindowEvent e)
    {
      // Passing null is fine because actionPerformed ignores its event. Since initUI sets
      // DO_NOTHING_ON_CLOSE, this call is the only effect of the close button, and the window
      // stays open whenever shutdown returns early.
      actionPerformed(null);
    }

    @Override
    public void windowDeactivated(WindowEvent e)
    {
    }

    @Override
    public void windowDeiconified(WindowEvent e)
    {
    }

    @Override
    public void windowIconified(WindowEvent e)
    {
    }

    @Override
    public void windowOpened(WindowEvent e)
    {
    }
  }
  
  /**
   * Shows the shared ConverterUI window; its caption and tooltip are fixed strings rather than
   * Messages keys.
   */
  private final class ExportAndConvertAction extends AbstractAction
  {
    public ExportAndConvertAction()
    {
      super("GridConverter..."); //$NON-NLS-1$
      putValue(Action.SMALL_ICON, Icons.get("iconConverter")); //$NON-NLS-1$
      putValue(Action.SHORT_DESCRIPTION, "GridConverter"); //$NON-NLS-1$
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      Toolkit.runGUIAction(new Runnable()
      {
        @Override
        public void run()
        {
          Toolkit.runInEventQueueLater(new Runnable()
          {
            @Override
            public void run()
            {
              // The busy state is set before setVisible and cleared only after setVisible returns,
              // so the wait cursor and the animated progress bar cover the time it takes to show
              // the converter.
              setBusy(true);
              ConverterUI.instance().setVisible(true);
              setBusy(false);
            }
          });
        }
      });
    }
  }

  /**
   * Asks UIPartBuilder for an EDITOR part for the main frame on the event queue; this action
   * passes no file, so choosing what to open is left to UIPartBuilder.
   */
  private final class FileOpenAction extends AbstractAction
  {
    public FileOpenAction()
    {
      super(Messages.getString("UI.Open")); //$NON-NLS-1$
      putValue(Action.SMALL_ICON, Icons.get("iconOpen")); //$NON-NLS-1$
      putValue(Action.SHORT_DESCRIPTION, Messages.getString("ButtonBuilder.Open")); //$NON-NLS-1$
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      Toolkit.runGUIAction("open", new Runnable()
      {
        @Override
        public void run()
        {
          Toolkit.runInEventQueueLater(new Runnable()
          {
            @Override
            public void run()
            {
              UIPartBuilder.build(UI.instance(), UIPartBuilder.UIParts.EDITOR);
            }
          });
        }
      });
    }
  }

  /**
   * Starts an elicitation window for the standard full-context profile taken from Profiles.
   * RiverChartAction, TriadInterviewAction and PegasusAction below follow the same pattern, each
   * with its own standard profile, icon and tooltip, and each receives its caption from
   * initActions.
   */
  private final class FullContextAction extends AbstractAction
  {
    private final Logger logger = Logger.getLogger(ZalmeVel.class.getName());

    private FullContextAction(String name)
    {
      super(name);
      putValue(Action.SMALL_ICON, Icons.get("iconFullContext")); //$NON-NLS-1$
      putValue(Action.SHORT_DESCRIPTION, Messages.getString("ButtonBuilder.FullContext")); //$NON-NLS-1$
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      Profile pf = Profiles.instance().getStandardFullContextProfile();
      // The ElicitMainFrame is constructed on the calling thread, which is the event thread when
      // triggered from a menu, button or task pane, and no reference to it is kept here.
      new ElicitMainFrame(pf);
    }
  }

  /**
   * Same pattern as FullContextAction, but using the standard river profile; registered under the
   * key "snake".
   */
  private final class RiverChartAction extends AbstractAction
  {
    private final Logger logger = Logger.getLogger(ZalmeVel.class.getName());

    private RiverChartAction(String name)
    {
      super(name);
      putValue(Action.SMALL_ICON, Icons.get("iconSnake")); //$NON-NLS-1$
      putValue(Action.SHORT_DESCRIPTION, Messages.getString("ButtonBuilder.Snake")); //$NON-NLS-1$
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      Profile pf = Profiles.instance().getStandardRiverProfile();
      new ElicitMainFrame(pf);
    }
  }

  /**
   * Same pattern as FullContextAction with the standard triad profile; registered as "triads" and
   * listed first among the preset interviews in menus and toolbar.
   */
  private final class TriadInterviewAction extends AbstractAction
  {
    private final Logger logger = Logger.getLogger(ZalmeVel.class.getName());

    private TriadInterviewAction(String name)
    {
      super(name);
      putValue(Action.SMALL_ICON, Icons.get("iconElicitDefault")); //$NON-NLS-1$
      putValue(Action.SHORT_DESCRIPTION, Messages.getString("ButtonBuilder.ElicitDefault")); //$NON-NLS-1$
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      Profile pf = Profiles.instance().getStandardTriadProfile();
      new ElicitMainFrame(pf);
    }
  }

  /**
   * Same pattern as FullContextAction with the standard Pegasus profile; registered under the key
   * "pegasus".
   */
  private final class PegasusAction extends AbstractAction
  {
    private final Logger logger = Logger.getLogger(ZalmeVel.class.getName());

    private PegasusAction(String name)
    {
      super(name);
      putValue(Action.SMALL_ICON, Icons.get("iconElicitPegasus")); //$NON-NLS-1$
      putValue(Action.SHORT_DESCRIPTION, Messages.getString("ButtonBuilder.ElicitPegasus")); //$NON-NLS-1$
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      Profile pf = Profiles.instance().getStandardPegasusProfile();
      new ElicitMainFrame(pf);
    }
  }

  /**
   * Opens the product homepage in the system browser through BrowserLauncher.
   */
  private final class GotoHomepageAction extends AbstractAction
  {
    public GotoHomepageAction()
    {
      super(Messages.getString("UI.Homepage")); //$NON-NLS-1$
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      try
      {
        BrowserLauncher.openURL("http://www.homepage.example"); //$NON-NLS-1$
      }
      catch (IOException e1)
      {
        // An IOException is only written to the outer class's logger; the user sees no dialog when
        // the browser cannot be started.
        logger.warning("exception: " + e1); //$NON-NLS-1$
      }
    }
  }

  /**
   * Shows the information dialog owned by the singleton frame; a new InfoDialog is constructed on
   * every call.
   */
  private final class HelpAboutAction extends AbstractAction
  {
    public HelpAboutAction()
    {
      super(Messages.getString("UI.Info")); //$NON-NLS-1$
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      new InfoDialog(UI.instance());
    }
  }

  /**
   * Backs the hide-tasks checkbox in the Window menu, moving the split pane divider between the
   * task pane and the view area.
   */
  private final class HideTaskWindowAction extends AbstractAction
  {
    public HideTaskWindowAction()
    {
      super(Messages.getString("UI.11")); //$NON-NLS-1$
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      int divLoc = splitPane.getDividerLocation();
      boolean hide = checkHideTasks.isSelected();
      // A divider at or inside its own width counts as collapsed and is reset with -1, which lets
      // the split pane place it from the components' preferred sizes; otherwise the checkbox
      // selects 0 or 100. For example, with a divider size of 5 a location of 3 gives -1 whatever
      // the checkbox says, while a location of 250 gives 0 when the checkbox is selected and 100
      // when it is not.
      splitPane.setDividerLocation(divLoc <= splitPane.getDividerSize() ? -1 : (hide ? 0 : 100));
      // updateUI reinstalls the look-and-feel delegate, which forces the split pane to lay itself
      // out again with the new divider location.
      splitPane.updateUI();
    }
  }

  /**
   * Imports a grid file written by another grid program and opens it in a new editor.
   */
  private final class ImportAction extends AbstractAction
  {
    public ImportAction()
    {
      super(Messages.getString("UI.Import")); //$NON-NLS-1$
      putValue(Action.SMALL_ICON, Icons.get("iconImport")); //$NON-NLS-1$
      putValue(Action.SHORT_DESCRIPTION, "Import"); //$NON-NLS-1$
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      // doImport is passed to runGUIAction directly, without the extra runInEventQueue wrapper
      // that most other actions here add.
      Toolkit.runGUIAction("Import", new Runnable()
      {
        @Override
        public void run()
        {
          doImport();
        }
      });
    }

    /**
     * Open an <i>import file</i> file chooser, read the chosen file in its detected format and show the resulting
     * <i>Grid</i> in a new editor. Errors are reported in a dialog.
     *
     * @see zalmevel.converter.imports.FlexiGridImport#importFile(String)
     */
    private void doImport()
    {
      // All four importers are created up front even though only the one matching the detected
      // format is used.
      FlexiGridImport flexi = new FlexiGridImport();
      GridStatImport stat = new GridStatImport();
      RepGrid2Import repgrid = new RepGrid2Import();
      EnquireWithinImport enquire = new EnquireWithinImport();
      StandardGrid importedGrid = null;

      try
      {
        JFileChooser chooser = Dialogs.createImportFileChooser();
        int returnVal = chooser.showOpenDialog(UI.instance());
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
          // If the user cancels the chooser nothing further happens and nothing is shown or
          // logged.
          String filename = chooser.getSelectedFile().toString();

          // Detect the expected format
          FormatDetection fd = new FormatDetection();

          // getFileFormat returns an int code. Codes 1, 2, 3 and 10 select the matching importer,
          // and any other value, for example 0 or 4, reaches default and throws
          // UnsupportedFormatException, which the catch below turns into the import error dialog.
          switch (fd.getFileFormat(filename))
          {

            case 1: // FlexiGrid
              importedGrid = flexi.importFile(filename);
              break;

            case 2: // GridStat
              importedGrid = stat.importFile(filename);
              break;

            case 3: // RepGrid 2
              importedGrid = repgrid.importFile(filename);
              break;

            case 10: // Enquire Within
              importedGrid = enquire.importFile(filename);
              break;

            default:
              // Unknown data format
              throw new UnsupportedFormatException();
          }

          // The grid from the chosen importer is wrapped in a new EditorView and attached to the
          // main frame by UIPartBuilder.
          EditorView editor = new EditorView(importedGrid);
          UIPartBuilder.build(UI.instance(), editor);
        }
      }

      catch (Exception e1)
      {
        // Every exception ends here, whether it is the unsupported-format case or a failure inside
        // an importer or EditorView. Its localized message goes into the import error dialog owned
        // by the frame, and its text into the log.
        Dialogs.showMessageErrorOnImport(UI.instance(), e1.getLocalizedMessage());
        logger.warning("exception: " + e1); //$NON-NLS-1$
      }
    }
  }

  /**
   * Opens a new grid editor with no file behind it; EditorView is created with the int argument 1
   * on the event queue.
   */
  private final class InputGridAction extends AbstractAction
  {
    public InputGridAction()
    {
      super(Messages.getString("UI.InputGrid")); //$NON-NLS-1$
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      Toolkit.runGUIAction("InputGrid", new Runnable()
      {
        @Override
        public void run()
        {
          Toolkit.runInEventQueueLater(new Runnable()
          {
            @Override
            public void run()
            {
              UIPartBuilder.build(UI.instance(), new EditorView(1));
            }
          });
        }
      });
    }
  }

  /**
   * Iconifies every open MDI view. Like CloseAllWindowsAction it starts disabled, and it skips
   * null entries in the view snapshot.
   */
  private final class MinimizeWindowsAction extends AbstractAction
  {
    public MinimizeWindowsAction()
    {
      super(Messages.getString("UI.IconifyAll")); //$NON-NLS-1$
      setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      if (getViews().size() > 0)
      {
        Object [] views = getViews().toArray();
        for (Object v : views)
        {
          if (v != null)
          {
            ((MDIView) v).setIconified();
          }
        }
      }
    }
  }

  /**
   * Opens the profile editor singleton owned by the main frame.
   */
  private final class ProfilesEditorAction extends AbstractAction
  {
    public ProfilesEditorAction()
    {
      super(Messages.getString("Profiles")); //$NON-NLS-1$
      putValue(Action.SMALL_ICON, Icons.get("iconConsultant")); //$NON-NLS-1$
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      // In demo mode the IsDemoException leaves actionPerformed, so the editor is never shown. The
      // exception reaches whoever called the action, including parseCommandLine, which does not
      // catch it.
      if (Infrastructure.instance().isDemo())
        throw new IsDemoException(UI.instance());

      ProfileEditor.instance(UI.instance()).setVisible(true);

    }
  }

  /**
   * Delegate class for report feature
   */
  private final class ReportsEditorAction extends AbstractAction
  {
    public ReportsEditorAction()
    {
      super(Messages.getString("ReportProfiles")); //$NON-NLS-1$
      putValue(Action.SMALL_ICON, Icons.get("iconReport")); //$NON-NLS-1$
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      // Besides the demo check, the report editor singleton opens only when Infrastructure reports
      // the "report" feature as enabled; otherwise the action does nothing and gives no feedback.
      if (Infrastructure.instance().isDemo())
        throw new IsDemoException(UI.instance());
      if (Infrastructure.instance().isEnabled("report"))
        ReportEditor.instance().setVisible(true);
    }
  }

  /**
   * Opens the settings dialog.
   */
  private final class PropertiesEditorAction extends AbstractAction
  {
    public PropertiesEditorAction()
    {
      super(Messages.getString("UI.Settings")); //$NON-NLS-1$
      putValue(Action.SMALL_ICON, Icons.get("iconProperties")); //$NON-NLS-1$
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      // A fresh dialog is obtained from UserPreferences on each call, and
      // setLocationRelativeTo(null) centres it on the screen.
      UserPreferencesDialog d = UserPreferences.instance().createPropertiesDialog();
      d.setLocationRelativeTo(null);
      d.setVisible(true);
    }
  }

  /**
   * Shows the registration window singleton.
   */
  private final class RegisterAction extends AbstractAction
  {
    public RegisterAction()
    {
      super(Messages.getString("UI.Registration")); //$NON-NLS-1$
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      RegistrationUI regui = RegistrationUI.instance();
      // pack runs before setLocationRelativeTo so the centring is computed from the packed size;
      // the reverse order would centre the window's old size.
      regui.pack();
      regui.setLocationRelativeTo(null);
      regui.setVisible(true);
    }
  }

  /**
   * Opens a new SharedGridsUI window on every call. parseCommandLine also creates its own instance
   * of this action for the -s option instead of taking the registered one.
   */
  private final class SharedGridsAction extends AbstractAction
  {
    public SharedGridsAction()
    {
      super(Messages.getString("UI.SharedGrids")); //$NON-NLS-1$
      putValue(Action.SMALL_ICON, Icons.get("iconCompare")); //$NON-NLS-1$
      putValue(Action.SHORT_DESCRIPTION, Messages.getString("ButtonBuilder.SharedGrids")); //$NON-NLS-1$
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      Toolkit.runGUIAction("SharedGrids", new Runnable()
      {
        @Override
        public void run()
        {
          Toolkit.runInEventQueueLater(new Runnable()
          {
            @Override
            public void run()
            {
              SharedGridsUI sharedGrids = new SharedGridsUI();
              sharedGrids.setVisible(true);
            }
          });
        }
      });
    }
  }

  /**
   * Runs getMedian on a new Median object on the calling thread. It is registered, and shown in
   * menu, toolbar and task pane, only when the same three-part licence check passes.
   */
  private final class MedianAction extends AbstractAction
  {
    public MedianAction()
    {
      super(Messages.getString("UI.Median")); //$NON-NLS-1$
      putValue(Action.SMALL_ICON, Icons.get("iconMedian")); //$NON-NLS-1$
      putValue(Action.SHORT_DESCRIPTION, Messages.getString("ButtonBuilder.Median")); //$NON-NLS-1$
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      new Median().getMedian();
    }
  }

  /**
   * Opens the help topics and carries F1 as its menu accelerator.
   */
  private final class StartHelpAction extends AbstractAction
  {
    public StartHelpAction()
    {
      super(Messages.getString("UI.HelpTopics")); //$NON-NLS-1$
      putValue(Action.SMALL_ICON, Icons.get("iconHelp")); //$NON-NLS-1$
      putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      // A new HelpListener bound to the main frame handles each invocation, receiving the original
      // event unchanged.
      HelpListener hl = new HelpListener(UI.instance());
      hl.actionPerformed(e);
    }

  }

  /**
   * A <i>TextField</i> is used to display informations or error messages regarding a <i>grid</i> behavior or the grid
   * itself. It appears <i>long</i> because it is in fact a unique element spread in a grid panel.
   * <p>
   * This element is binded to the <i>setStatusInfoError</i>, <i>setStatusInfo</i>, <i>setStatusInfo2</i> and <i>
   * setStatusInfo3</i> methods in this main UI frame.
   */
  private final class StatusField extends JTextField
  {
    /**
     * Used only as the source of the border. getBorder creates it on first use, and this can
     * happen while JTextField's constructor installs the look and feel, before any field
     * initializer could have run.
     */
    private JProgressBar bar;

    public StatusField()
    {
      super();
    }

    @Override
    public Border getBorder()
    {
      if (bar == null)
        bar = new JProgressBar();
      // Returns the progress bar's look-and-feel border so the text fields match the real progress
      // bar; buildStatusBarUI then copies this border onto that bar.
      return bar.getBorder();
    }

    @Override
    public Font getFont()
    {
      // Returns a new 12-point plain dialog font on every call, so any font set with setFont is
      // ignored.
      return new Font(Font.DIALOG, Font.PLAIN, 12);
    }

    @Override
    public Insets getInsets()
    {
      return new Insets(2, 5, 2, 0);
    }

    @Override
    public boolean isEditable()
    {
      // Always false, so setEditable has no visible effect; the text changes only through setText
      // calls from the status methods of the frame.
      return false;
    }
  }

  /**
   * Re-runs the startup elicitation on demand, the same step windowOpened performs once when the
   * frame first opens.
   */
  private final class WizardAction extends AbstractAction
  {
    public WizardAction()
    {
      super(Messages.getString("Wizard")); //$NON-NLS-1$
      putValue(Action.SMALL_ICON, Icons.get("iconWizard")); //$NON-NLS-1$
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      startupElicitation();
    }
  }

  /**
   * Filled by instance() only after the constructor returns, so code that runs during construction
   * must not call instance(). The inner actions call it only from actionPerformed, which runs
   * later.
   */
  private static UI instance = null;

  /**
   * Named after the ZalmeVel class rather than UI; the inner actions without their own logger,
   * such as the homepage, import and help code, also write through this one.
   */
  private static final Logger logger = Logger.getLogger(ZalmeVel.class.getName());

  /**
   * Replaced by a new item each time updateWindowMenu runs. HideTaskWindowAction, the resize
   * listener and the windowOpened handler read this field each time, so they always see the
   * current item.
   */
  private JCheckBoxMenuItem checkHideTasks;

  /**
   * Set while initHelp is working; helpBrokerInstance below is assigned only after every step has
   * succeeded.
   */
  private HelpBroker helpBroker;
  /**
   * Returned by getHelpBrokerInstance; it stays null until help loading finishes, and stays null
   * for good if loading fails.
   */
  private HelpBroker helpBrokerInstance;
  private HelpSet helpSet;

  /**
   * Lazily creates the frame. The first call builds the whole UI through initUI, so it is far
   * slower than later calls, which return the same object.
   */
  public static UI instance()
  {
    if (instance == null)
      instance = new UI();

    return instance;
  }

  /**
   * Kept as a field because updateLRUMenu refills it after the menu bar has been built.
   */
  private JMenu menuLRU = new JMenu();

  /**
   * Kept as a field because updateWindowMenu rebuilds its contents each time the set of views
   * changes.
   */
  private JMenu menuWindow = new JMenu();

  private JProgressBar progressBar;

  /**
   * Reset by shutdown and checked after all views have been closed; being public through
   * setShutdownCancelled lets code run while closing keep the application alive.
   */
  private boolean shutdownCancelled;

  private UIFSplitPane splitPane;

  /**
   * Main status text, painted black by setStatusInfo and red by setStatusInfoError, in the first
   * growing column of the status bar.
   */
  private JTextField statusField;

  /**
   * Second growing column of the status bar, written only by setStatusInfo2.
   */
  private JTextField statusFieldSecondary;

  /**
   * Fixed 150-dialog-unit column, written by setStatusInfo3; initUI puts the remaining licence
   * days here.
   */
  private JTextField statusWindows;

  /**
   * Started on its own thread at the end of initUI. It sizes, centres, maximizes and shows the
   * frame, then schedules initHelp to run about one second later on the event queue.
   */
  Runnable taskInitWithHelpSystem = new Runnable()
  {

    /** Load help texts from a JavaHelp helpset */
    private void initHelp()
    {
      try
      {
        // Busy mode is switched on for the whole loading step and cleared on both the success and
        // the failure path.
        setBusy(true);
        // Find the HelpSet file and create the HelpSet object
        URL hsURL;

        Locale locale = Locale.getDefault();
        String localestr = "en";

        // Any default locale whose string contains "de" or "DE", such as de_DE or de_AT, selects
        // the German help folder; others, for example en_US or fr_FR, fall back to "en".
        if (locale.toString().matches(".*de.*|.*DE.*"))
        {
          localestr = "de";
        }
        else
        {
          localestr = "en";
        }

        logger.info("Locale:" + locale);

        logger.info("Searching the HelpSet");

        // The helpset is looked up through the class loader of UI, so it has to be on the
        // classpath under help/en or help/de.
        hsURL = HelpSet.findHelpSet(UI.class.getClassLoader(), "help/" + localestr + "/ZalmeVel3Hilfe.hs");

        logger.info("Using HelpSet at: " + hsURL);

        helpSet = new HelpSet(getClass().getClassLoader(), hsURL);
        helpSet.setTitle(Messages.getString("UI.Manual"));
        helpBroker = helpSet.createHelpBroker(Messages.getString("UI.Manual"));
        // initPresentation builds the viewer window now, so the size and location set next take
        // effect before the user first opens help.
        helpBroker.initPresentation();
        helpBroker.setSize(new Dimension(800, 600));
        // Place the help viewer at the right edge, just below the tool bar.
        Point tbp = toolBar.getLocationOnScreen();
        // Right-aligns the 800-pixel viewer with a 10-pixel margin: for a frame 1280 pixels wide,
        // x is 1280 - 800 - 10 = 470. The y position is the toolbar's screen y plus its height
        // plus 2, just below the toolbar.
        tbp.x = getWidth() - helpBroker.getSize().width - 10;
        tbp.y = tbp.y + toolBar.getHeight() + 2;
        helpBroker.setLocation(tbp);
        // Set the own icon for the help viewer window
        Frame frames[] = Frame.getFrames();
        for (int i = 0; i < frames.length; i++)
        {
          if (frames[i].getTitle().equals(Messages.getString("UI.Manual")))
          {
            frames[i].setIconImage(Icons.get("icon").getImage());
          }
        }
      }
      catch (Exception ex)
      {
        // Any failure, including getLocationOnScreen throwing because the toolbar is not showing,
        // ends here. The red status field shows UI.HelpNotFound, busy mode is cleared and
        // helpBrokerInstance stays unset.
        logger.warning("exception: " + ex); //$NON-NLS-1$
        setStatusInfoError(Messages.getString("UI.HelpNotFound"));
        setBusy(false);
        return;
      }
      // Reached only when every step above succeeded, so a non-null getHelpBrokerInstance means
      // the viewer is fully set up.
      helpBrokerInstance = helpBroker;
      setBusy(false);
    }

    @Override
    public void run()
    {
      // The 1024x768 size and centring give the geometry used when the user restores the window;
      // MAXIMIZED_BOTH then fills the screen.
      setSize(1024, 768);
      setLocationRelativeTo(null);
      setExtendedState(Frame.MAXIMIZED_BOTH);

      // The frame has to be visible before initHelp runs, because initHelp reads the toolbar's
      // screen location.
      setVisible(true);

      Timer timer = new Timer();
      TimerTask task = new TimerTask()
      {

        @Override
        public void run()
        {
          // the help viewer's Swing parts are built on the event thread
          Toolkit.runInEventQueueLater(new Runnable()
          {
            public void run()
            {
              initHelp();
            }
          });
        }
      };

      // The 1000 ms delay gives the maximized frame time to be laid out before the toolbar
      // position is read.
      timer.schedule(task, 1000);
    }
  };

  /**
   * Built by a field initializer, so it exists before the constructor body calls initUI, which
   * fills it in initToolBarUI.
   */
  private JToolBar toolBar = ToolBarFactory.buildToolBar(SwingConstants.HORIZONTAL);

  /**
   * Plain holder: this class only stores the grid given to setCurrentGrid and returns it from
   * getCurrentGrid.
   */
  private Grid currentGrid;

  /**
   * Set at the start of initUI; every builder method looks its actions up here by key, so nothing
   * may use it before that point.
   */
  private UIActions uia;

  private UI()
  {
    initUI();
  }

  /**
   * Build the <i>StatusBar</i> for the application UI. This bar provides progress bar and text fields.
   *
   * @return an instance of the build status bar panel
   * @see UI#setStatusInfo(String)
   * @see UI#setStatusInfo2(String)
   * @see UI#setStatusInfoError(String)
   * @see UI#setStatusInfo3(String)
   */
  private JPanel buildStatusBarUI()
  {
    progressBar = new JProgressBar(0, 100);
    // Clicking the progress bar stops its animation and hides its text without touching the wait
    // cursor; the next setBusy call sets both again.
    progressBar.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mousePressed(MouseEvent e)
      {
        progressBar.setIndeterminate(false);
        progressBar.setStringPainted(false);
      }
    });

    statusField = new StatusField();
    statusFieldSecondary = new StatusField();
    statusWindows = new StatusField();

    // Columns 1 and 3 grow and share the spare width, column 5 is fixed at 150 dialog units and
    // column 7 at 50 for the progress bar, each pair separated by a 2-dlu gap. The single row is
    // 14 dlu high. Only odd columns hold components, which is why the cc.xy calls below use 1, 3,
    // 5 and 7.
    FormLayout layout = new FormLayout("f:p:g,2dlu,f:p:g,2dlu,150dlu,2dlu,50dlu", "fill:14dlu");
    CellConstraints cc = new CellConstraints();

    PanelBuilder builder = new PanelBuilder(layout);

    // Gives the progress bar the same border that StatusField borrows from a progress bar, so all
    // four cells look alike.
    progressBar.setBorder(statusField.getBorder());

    builder.add(statusField, cc.xy(1, 1));
    builder.add(statusFieldSecondary, cc.xy(3, 1));
    builder.add(statusWindows, cc.xy(5, 1));
    builder.add(progressBar, cc.xy(7, 1));

    return builder.getPanel();
  }

  private Component buildUserTasks()
  {
    // The animation flag is put in UIManager globally before the task pane groups are built.
    UIManager.put("TaskPaneGroup.animate", Boolean.TRUE);
    JTaskPane taskPane = new JTaskPane();
    JTaskPaneGroup elicitGroup = new JTaskPaneGroup();
    elicitGroup.setTitle(Messages.getString("UI.23"));
    elicitGroup.setOpaque(true);
    elicitGroup.setBackground(Color.WHITE);
    // Each group entry reuses the Action object registered in initActions, so its state matches
    // the same action in menus and toolbar.
    elicitGroup.add(uia.get("elicit"));
    elicitGroup.add(uia.get("triads"));
    elicitGroup.add(uia.get("pegasus"));
    elicitGroup.add(uia.get("fullcontext"));
    elicitGroup.add(uia.get("snake"));

    JTaskPaneGroup analysisGroup = new JTaskPaneGroup();
    analysisGroup.setTitle(Messages.getString("UI.24"));
    analysisGroup.add(uia.get("view"));
    analysisGroup.add(uia.get("cluster"));
    analysisGroup.add(uia.get("pca"));
    analysisGroup.add(uia.get("mousesort"));
    analysisGroup.add(uia.get("report"));
    analysisGroup.add(uia.get("sharedgrids"));

    // The median group is created only if getZdat() is non-null, isPro() is true and isValid()
    // holds. The identical test guards adding it to the task pane below, so a null group is never
    // added, and initActions registers "median" under the same test.
    JTaskPaneGroup median = null;
    if (Infrastructure.instance().getZdat() != null &&
        Infrastructure.instance().getZdat().isPro() && 
        Infrastructure.instance().isValid())
    {
      median = new JTaskPaneGroup();
      median.setTitle(Messages.getString("UI.Aggr"));
      median.add(uia.get("median"));
    }

    JTaskPaneGroup convertGroup = new JTaskPaneGroup();
    convertGroup.setTitle(Messages.getString("UI.25"));
    convertGroup.add(uia.get("exportAndConvert"));

    JTaskPaneGroup optionsGroup = new JTaskPaneGroup();
    optionsGroup.setTitle(Messages.getString("UI.37"));
    optionsGroup.add(uia.get("profilesEditor"));
    optionsGroup.add(uia.get("reportsEditor"));
    optionsGroup.add(uia.get("propertiesEditor"));

    taskPane.add(elicitGroup);
    taskPane.add(analysisGroup);
    if (Infrastructure.instance().getZdat() != null &&
        Infrastructure.instance().getZdat().isPro() &&
        Infrastructure.instance().isValid())
      taskPane.add(median);
    taskPane.add(convertGroup);
    taskPane.add(optionsGroup);

    // The task pane is wrapped in a scroll pane and a titled SimpleInternalFrame; initUI places
    // the result on the left side of the split pane.
    return new SimpleInternalFrame(Messages.getString("UI.40"), null, new JScrollPane(taskPane));
  }

  /**
   * Returns null until initHelp has finished successfully.
   */
  public HelpBroker getHelpBrokerInstance()
  {
    return helpBrokerInstance;
  }

  /**
   * Builds one menu item per open view, in getViews order, for the Window menu; clicking an item
   * makes its view visible again. The array reflects the views at the moment of the call, so
   * callers must rebuild it when views open or close.
   */
  public JMenuItem[] getMenuItemList()
  {
    Vector views = getViews();
    JMenuItem [] items = new JMenuItem[views.size()];
    int i = 0;
    for (Object o : views)
    {
      // The final local is captured by the listener, so each item refers to its own view rather
      // than the loop variable.
      final MDIView view = (MDIView) o;
      items[i] = new JMenuItem(view.getTitle());
      items[i].addActionListener(new ActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          view.setVisible(true);
        }
      });
      i++;
    }

    return items;
  }

  /**
   * Register the actions of this frame in the <i>UIActions</i> instance.
   */
  private void initActions()
  {
    // Keys registered here are the names that uia.get and parseCommandLine use throughout this
    // class. Every registration passes true as the third argument.
    uia.register("elicit", new ElicitAction(), true);
    uia.register("snake", new RiverChartAction(Messages.getString("UI.43")), true);
    uia.register("fullcontext", new FullContextAction(Messages.getString("UI.45")), true);
    uia.register("triads", new TriadInterviewAction(Messages.getString("UI.47")), true);
    uia.register("pegasus", new PegasusAction(Messages.getString("UI.49")), true);
    uia.register("windowCloseAll", new CloseAllWindowsAction(), true);
    uia.register("windowMin", new MinimizeWindowsAction(), true);
    uia.register("windowHideTasks", new HideTaskWindowAction(), true); //$NON-NLS-1$
    uia.register("fileOpen", new FileOpenAction(), true);
    uia.register("wizard", new WizardAction(), true);
    uia.register("import", new ImportAction(), true);
    uia.register("exportAndConvert", new ExportAndConvertAction(), true);
    uia.register("exit", new ExitAction(), true); //$NON-NLS-1$
    uia.register("inputGrid", new InputGridAction(), true); //$NON-NLS-1$
    // Same three-part licence check as in buildUserTasks, initMenuBarUI and initToolBarUI; all
    // four must agree, otherwise uia.get("median") would be asked for an action that was never
    // registered here.
    if (Infrastructure.instance().getZdat() != null && 
        Infrastructure.instance().getZdat().isPro() &&
        Infrastructure.instance().isValid())
    {
      uia.register("median", new MedianAction(), true); //$NON-NLS-1$
    }
    uia.register("sharedgrids", new SharedGridsAction(), true); //$NON-NLS-1$
    uia.register("profilesEditor", new ProfilesEditorAction(), true);
    uia.register("reportsEditor", new ReportsEditorAction(), true);
    uia.register("propertiesEditor", new PropertiesEditorAction(), true);
    uia.register("startHelp", new StartHelpAction(), true);
    uia.register("gotoHomepage", new GotoHomepageAction(), true);
    uia.register("register", new RegisterAction(), true);
    uia.register("helpAbout", new HelpAboutAction(), true);
  }

  private void initDnD()
  {
    // Lets the user drop grid files onto the frame. Only the drop callback does work; the other
    // callbacks are empty, so drag feedback keeps its defaults.
    DropTarget dt = new DropTarget(this, new DropTargetListener()
    {

      @Override
      public void dragEnter(DropTargetDragEvent dtde)
      {
      }

      @Override
      public void dragExit(DropTargetEvent dte)
      {
      }

      @Override
      public void dragOver(DropTargetDragEvent dtde)
      {
      }

      @Override
      public void drop(DropTargetDropEvent e)
      {
        try
        {
          Transferable transferable = e.getTransferable();
          if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
          {
            // The drop is accepted as a copy before the data is read, as the AWT drag-and-drop
            // protocol expects.
            e.acceptDrop(DnDConstants.ACTION_COPY);

            setBusy(true);

            @SuppressWarnings("unchecked") List<File> list = (List<File>) transferable.getTransferData(DataFlavor.javaFileListFlavor);

            // Each file is opened on its own, so a file that fails only gets a log entry and the
            // rest are still tried. Dropping three files where the second fails gives editors for
            // the first and the third.
            for (File file : list)
            {
              try
              {
                UIPartBuilder.build(UI.instance(), UIPartBuilder.UIParts.EDITOR, UIPartBuilder.openGrids(new File[] { file }));
              }
              catch (Exception e1)
              {
                logger.warning("exception: " + e1); //$NON-NLS-1$
              }
            }
            // Completion is reported as successful even if some of the files failed above.
            e.getDropTargetContext().dropComplete(true);
          }
          else
          {
            e.rejectDrop();
          }
        }
        catch (IOException ex)
        {
          logger.severe(ex.getLocalizedMessage());
          e.rejectDrop();
        }
        catch (UnsupportedFlavorException ex)
        {
          logger.severe(ex.getLocalizedMessage());
          e.rejectDrop();
        }
        finally
        {
          // The finally block also runs after a rejected drop where busy mode was never switched
          // on; setBusy(false) then just resets the indicators.
          setBusy(false);
        }
      }

      @Override
      public void dropActionChanged(DropTargetDragEvent dtde)
      {
      }

    });

    setDropTarget(dt);
    splitPane.setDropTarget(dt);
  }

  private void initMenuBarUI()
  {
    JMenuBar menuBar = new JMenuBar();
    JMenu menuAnalysis = new JMenu();
    JMenu menuEdit = new JMenu();
    JMenu menuFile = new JMenu();
    JMenu menuFileNew = new JMenu();
    JMenu menuHelp = new JMenu();
    JMenu menuOptions = new JMenu();

    menuFile.setText(Messages.getString("UI.File")); //$NON-NLS-1$
    // Window and recent-files menus are fields because they are refilled later; the other menus
    // are locals and fixed once built.
    menuWindow.setText(Messages.getString("UI.Window")); //$NON-NLS-1$
    menuAnalysis.setText(Messages.getString("UI.Eval")); //$NON-NLS-1$
    menuLRU.setText(Messages.getString("LRU")); //$NON-NLS-1$
    menuHelp.setText(Messages.getString("UI.Help")); //$NON-NLS-1$
    menuFileNew.setText(Messages.getString("UI.FileNew")); //$NON-NLS-1$
    menuFileNew.setIcon(Icons.get("iconNew")); //$NON-NLS-1$
    menuOptions.setText(Messages.getString("UI.Extras")); //$NON-NLS-1$
    menuEdit.setText(Messages.getString("UI.Edit")); //$NON-NLS-1$

    menuFile.add(menuFileNew);
    menuFile.add(uia.get("fileOpen"));
    menuFile.add(uia.get("fileSave"));
    menuFile.add(uia.get("fileSaveAs"));
    menuFile.add(uia.get("fileSavePNG"));
    menuFile.addSeparator();
    menuFile.add(uia.get("filePrint"));
    menuFile.addSeparator();
    menuFile.add(menuLRU);
    menuFile.addSeparator();
    menuFile.add(uia.get("import"));
    menuFile.add(uia.get("exportAndConvert"));
    menuFile.addSeparator();
    menuFile.add(uia.get("exit"));

    menuFileNew.add(uia.get("inputGrid")); //$NON-NLS-1$
    menuFileNew.add(uia.get("elicit")); //$NON-NLS-1$
    menuFileNew.add(uia.get("wizard")); //$NON-NLS-1$
    menuFileNew.add(uia.get("triads")); //$NON-NLS-1$
    menuFileNew.add(uia.get("pegasus")); //$NON-NLS-1$
    menuFileNew.add(uia.get("fullcontext")); //$NON-NLS-1$
    menuFileNew.add(uia.get("snake")); //$NON-NLS-1$

    menuEdit.add(uia.get("grideditor"));
    menuEdit.add(uia.get("clipboard"));

    menuAnalysis.add(uia.get("view"));
    menuAnalysis.add(uia.get("info"));
    menuAnalysis.addSeparator();
    menuAnalysis.add(uia.get("cluster"));
    menuAnalysis.add(uia.get("mousesort"));
    menuAnalysis.addSeparator();
    menuAnalysis.add(uia.get("pca"));
    menuAnalysis.addSeparator();
    menuAnalysis.add(uia.get("report"));
    menuAnalysis.addSeparator();
    menuAnalysis.add(uia.get("sharedgrids"));
    if (Infrastructure.instance().getZdat() != null &&
        Infrastructure.instance().getZdat().isPro() &&
        Infrastructure.instance().isValid())
    {
      menuAnalysis.addSeparator();
      menuAnalysis.add(uia.get("median"));
    }

    menuOptions.add(uia.get("profilesEditor"));
    menuOptions.add(uia.get("reportsEditor"));
    menuOptions.addSeparator();
    menuOptions.add(uia.get("propertiesEditor"));

    menuHelp.add(uia.get("startHelp"));
    menuHelp.add(uia.get("gotoHomepage"));
    menuHelp.add(uia.get("register"));
    menuHelp.addSeparator();
    menuHelp.add(uia.get("helpAbout"));

    JMenuItem [] items = getMenuItemList();
    // This first call also creates checkHideTasks, which the resize listener and the windowOpened
    // handler registered earlier in initUI dereference later.
    updateWindowMenu(items);

    // The recent-files submenu is filled from the LRU list stored in the user preferences.
    updateLRUMenu(Toolkit.LRUList.buildLRUMenuItems(UserPreferences.instance().getLRU()));

    menuBar.add(menuFile);
    menuBar.add(menuEdit);
    menuBar.add(menuAnalysis);
    menuBar.add(menuOptions);
    menuBar.add(menuWindow);
    menuBar.add(menuHelp);

    setJMenuBar(menuBar);

    // Runs after every menu has been added, so mnemonics are assigned across the whole menu bar,
    // starting from an empty TreeMap.
    Toolkit.initMenuMnemonics(menuBar.getSubElements(), new TreeMap<>());
  }

  private void initToolBarUI()
  {
    // The New button has no action of its own; each click builds a fresh popup with the six ways
    // to start a grid.
    JButton newGrid = Buttons.buildIconButton("iconNew");
    newGrid.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        JPopupMenu menu = new JPopupMenu(Messages.getString("UI.FileNew"));
        menu.add(uia.get("inputGrid")); //$NON-NLS-1$
        menu.add(uia.get("elicit")); //$NON-NLS-1$
        menu.add(uia.get("triads")); //$NON-NLS-1$
        menu.add(uia.get("pegasus")); //$NON-NLS-1$
        menu.add(uia.get("fullcontext")); //$NON-NLS-1$
        menu.add(uia.get("snake")); //$NON-NLS-1$

        // The popup position is relative to the toolbar, just under the button: a button at (2, 3)
        // with height 24 opens it at (2, 27).
        menu.show(toolBar, newGrid.getX(), newGrid.getY() + newGrid.getHeight());
      }
    });
    toolBar.add(newGrid);

    toolBar.add(Buttons.buildIconButton(uia.get("fileOpen")));
    toolBar.add(Buttons.buildIconButton(uia.get("fileSave")));
    toolBar.add(Buttons.buildIconButton(uia.get("fileSaveAs")));
    toolBar.add(Buttons.buildIconButton(uia.get("fileSavePNG")));
    toolBar.add(Buttons.buildIconButton(uia.get("filePrint")));

    toolBar.addSeparator();
    toolBar.add(Buttons.buildIconButton(uia.get("elicit")));
    toolBar.add(Buttons.buildIconButton(uia.get("triads")));
    toolBar.add(Buttons.buildIconButton(uia.get("pegasus")));
    toolBar.add(Buttons.buildIconButton(uia.get("fullcontext")));
    toolBar.add(Buttons.buildIconButton(uia.get("snake")));
    toolBar.addSeparator();
    toolBar.add(Buttons.buildIconButton(uia.get("grideditor")));
    toolBar.add(Buttons.buildIconButton(uia.get("view")));
    toolBar.add(Buttons.buildIconButton(uia.get("cluster")));
    toolBar.add(Buttons.buildIconButton(uia.get("mousesort")));
    toolBar.add(Buttons.buildIconButton(uia.get("pca")));
    toolBar.add(Buttons.buildIconButton(uia.get("report")));
    toolBar.add(Buttons.buildIconButton(uia.get("sharedgrids")));
    // Same three-part licence check as initActions, which is the only place "median" is
    // registered.
    if (Infrastructure.instance().getZdat() != null &&
        Infrastructure.instance().getZdat().isPro() &&
        Infrastructure.instance().isValid())
    {
      toolBar.addSeparator();
      toolBar.add(Buttons.buildIconButton(uia.get("median")));
    }
  }

  private void initUI()
  {
    // reset here and split("UI") at the end time the whole construction of the main window.
    Benchmark.reset();
    uia = UIActions.instance();

    this.setIconImage(Icons.get("icon").getImage());
    setTitle(" " + Messages.getString("UI.Title") + " " + "Version 5.0.1");
    getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ALT, InputEvent.ALT_MASK, false), "repaint");
    // Ctrl+S is mapped through the root pane, so it reaches the registered fileSave action
    // whichever child component has focus.
    getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK), "save");
    getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "help");

    getRootPane().getActionMap().put("save", uia.get("fileSave"));

    // Closing is handed to ExitAction, which calls shutdown, so the window stays open when the
    // user cancels or a view stops the shutdown.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addComponentListener(new ComponentAdapter()
    {
      @Override
      public void componentResized(ComponentEvent e)
      {
        // When the task pane is meant to be hidden, every resize collapses the divider to 0 again,
        // since the split pane's own layout could move it after a resize.
        if (checkHideTasks.isSelected())
        {
          splitPane.setDividerLocation(0);
        }
      }
    });

    addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowOpened(WindowEvent e)
      {
        /* Show or hide the user task pane according to the preferences */
        startupElicitation();
        // -1 lets the split pane place the divider from the preferred sizes, which shows the task
        // pane; 0 collapses it. The checkbox is set to match the preference.
        splitPane.setDividerLocation(UserPreferences.instance().isShowTaskbar() ? -1 : 0);
        checkHideTasks.setSelected(!UserPreferences.instance().isShowTaskbar());
        // Removing the listener makes this a one-time startup step; later window events never run
        // the startup elicitation again.
        removeWindowListener(this);
      }
    });

    addWindowListener(new ExitAction());

    // Order matters: actions must be registered before the toolbar and menus look them up, and
    // initMenuBarUI creates checkHideTasks.
    initActions();
    initToolBarUI();
    initMenuBarUI();

    /* Build background tools */
    JPanel toolBarPanel = ToolBarFactory.buildToolBarPanel(toolBar, SwingConstants.HORIZONTAL);
    JPanel viewContainer = getViewContainer();

    // The view container supplied by MDIFrame is taken out of the content pane and re-added as the
    // right side of the split pane.
    getContentPane().remove(viewContainer);
    
    viewContainer.setOpaque(true);
    viewContainer.setBackground(Color.WHITE);

    // buildUserTasks runs here, after initActions, because its groups are filled from the
    // registered actions.
    splitPane = new UIFSplitPane(JSplitPane.HORIZONTAL_SPLIT, false, buildUserTasks(), viewContainer);
    splitPane.setBackground(Color.BLUE);

    Container contentPane = getContentPane();

    contentPane.setLayout(new BorderLayout());
    contentPane.add(buildStatusBarUI(), BorderLayout.SOUTH);
    contentPane.add(toolBarPanel, BorderLayout.NORTH);
    contentPane.add(splitPane, BorderLayout.CENTER);

    // Must come after the split pane exists, because initDnD also sets the drop target on
    // splitPane.
    initDnD();

    String daysleft = Infrastructure.instance().getTextDaysleft();
    // When the days-left text equals the Infrastructure.1 message, the third status field is
    // cleared; otherwise it shows the text followed by the UI.120 message.
    if (daysleft.equals(Messages.getString("Infrastructure.1")))
    {
      setStatusInfo3("");
    }
    else
    {
      setStatusInfo3(daysleft + Messages.getString("UI.120"));
    }

    /* Initialize help system in a separate thread */
    Toolkit.runInThread("initHelp", taskInitWithHelpSystem);

    Benchmark.split("UI");
  }

  public boolean isShutdownCancelled()
  {
    return this.shutdownCancelled;
  }

  public void parseCommandLine(String [] args)
  {
    // Outside development mode the arguments are ignored without being parsed.
    if (!ZalmeVel.isDevelopmentMode())
    {
      return;
    }

    Options options = new Options();
    options.addOption("d", false, "run in debug mode");
    options.addOption("r", true, "load grid into raw display");
    options.addOption("f", true, "load grid into focus");
    options.addOption("m", true, "load grid into mouse sort");
    options.addOption("s", false, "start shared grids mode");
    options.addOption("e", false, "start elicitation mode");
    options.addOption("g", true, "load grid into grid editor");
    options.addOption("l", true, "language (en/de)");
    options.addOption("p", true, "load grid into pca");
    options.addOption("c", false, "start profile editor");
    options.addOption("x", false, "start report editor");

    // process command line arguments
    CommandLineParser parser = new PosixParser();
    CommandLine cmd;
    try
    {
      // Unknown options or a value option without its value cause a ParseException, which is
      // logged and ends processing, so none of the options run.
      cmd = parser.parse(options, args);
    }
    catch (ParseException e1)
    {
      logger.warning(e1.getMessage());
      return;
    }

    // Options are handled in the order getOptions returns them, and each runs immediately on the
    // calling thread.
    for (Option o : cmd.getOptions())
    {
      // All option names are one letter, so the first character decides the case. The -d and -l
      // options are defined but have no case here, so they are parsed and ignored.
      switch (o.getOpt().charAt(0))
      {
        case 'c': // profile editor
          // Registered actions are called with a null event. In demo mode the profile and report
          // editor actions throw IsDemoException, which leaves this method uncaught.
          uia.get("profilesEditor").actionPerformed(null);
          break;

        case 'e': // elicitation
          uia.get("elicit").actionPerformed(null);
          break;

        case 'f': // open focus
        {
          String filename = o.getValue();
          UIPartBuilder.build(this, UIPartBuilder.UIParts.CLUSTER, filename);
        }
          break;

        case 'g': // start grid editor
        {
          String filename = o.getValue();
          try
          {
            StandardGrid g;
            // With a file name the grid is read from XML and the editor keeps the file, so a later
            // save goes back to it. Without one, a new 5 by 5 StandardGrid is used.
            if (filename != null)
              g = XMLBuilder.xmlToGrid(new File(filename));
            else
              g = new StandardGrid(5, 5);

            EditorView editor = filename != null ? new EditorView(g, new File(filename)) : new EditorView(g);
            UIPartBuilder.build(UI.instance(), editor);
          }
          catch (Exception e)
          {
            logger.severe("Editor couldn't be launched. StackTrace follows:"); //$NON-NLS-1$
            logger.warning("exception: " + e); //$NON-NLS-1$
          }
        }
          break;

        case 'm': // mouse sort
        {
          String filename = o.getValue();
          MouseSort.instance().doShow(filename);
        }
          break;

        case 'p': // pca
        {

          String filename = o.getValue();
          UIPartBuilder.build(this, UIPartBuilder.UIParts.PCA, filename);
        }
          break;

        case 'r': // open raw grid
        {
          String filename = o.getValue();
          UIPartBuilder.build(this, UIPartBuilder.UIParts.VIEW, filename);
        }
          break;

        case 's': // open shared grids
          new SharedGridsAction().actionPerformed(null);
          break;

        case 'x':
          uia.get("reportsEditor").actionPerformed(null);
          break;
      }
    }
  }

  /**
   * Change the state of the UI, the <i>busy</i> state turn UI in wait state (no response to the user action), and the
   * <i>normal</i> state pass the UI in normal state.
   *
   * @param busy whether the UI is buzy or not.
   */
  public void setBusy(final boolean busy)
  {
    // All Swing changes are run through runInEventQueueWait. With busy=true the wait cursor and an
    // animated bar labelled with the OpInProg message appear; with busy=false the default cursor
    // returns and the animation stops. The string is set in both cases but painted only while
    // busy.
    Toolkit.runInEventQueueWait(new Runnable()
    {
      @Override
      public void run()
      {
        setCursor(busy ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        progressBar.setIndeterminate(busy);
        progressBar.setStringPainted(busy);
        progressBar.setString(Messages.getString("OpInProg"));
      }
    });
  }

  /**
   * Inform the user that the <b>load</b> action realized on the <i>file</i> specified in argument, has not successed.
   * The status info is displayed in an error color.
   *
   * @param file the file in which the load action has not successed
   */
  public void setErrorStatusLoad(File file, String reason)
  {
    // A null reason is replaced by the PCAFrame.13 message plus the version text. The result is
    // the path, a space and the reason in red, for example "/tmp/a.xml bad".
    if (reason == null)
      reason = Messages.getString("PCAFrame.13") + "Version 5.0.1";
    setStatusInfoError(file.getPath() + " " + reason);
  }

  /**
   * Inform the user that the <b>save</b> action realized on the <i>file</i> specified in argument, has not successed.
   * The status info is displayed in an error color.
   *
   * @param file the file in which the save action has not successed
   */
  public void setErrorStatusSaved(File file)
  {
    // Uses a fixed English suffix, not a Messages entry.
    setStatusInfoError(file.getPath() + ": Error while saving the file");
  }

  /**
   * Send a short information about the current operation. This info is displayed in a <i>text field</i> in the status
   * panel.
   *
   * @param text the information to be displayed
   * @see UI#buildStatusBarUI()
   */
  public void setStatusInfo2(String text)
  {
    // The colour is reset to black on each call, since this field has no error variant.
    statusFieldSecondary.setForeground(Color.BLACK);
    statusFieldSecondary.setText(text);
  }

  public void setShutdownCancelled(boolean shutdownCancelled)
  {
    this.shutdownCancelled = shutdownCancelled;
  }

  /**
   * Send a short information about the current operation. This info is displayed in a <i>text field</i> in the status
   * panel.
   *
   * @param info the information to be displayed
   * @see UI#buildStatusBarUI()
   */
  public void setStatusInfo(String info)
  {
    // Shares its field with setStatusInfoError; only the colour differs, so a later plain message
    // turns an error back to black.
    statusField.setForeground(Color.BLACK);
    statusField.setText(info);
  }

  /**
   * Send an information about an error that occured during the current operation. This info is displayed in a
   * <i>text field</i> in the status panel.
   *
   * @param info the information on the error
   * @see UI#buildStatusBarUI()
   */
  public void setStatusInfoError(String info)
  {
    statusField.setForeground(Color.RED);
    statusField.setText(info);
  }

  /**
   * Inform the user that the <b>open</b> action realized on the <i>file</i> specified in argument, has successed.
   *
   * @param file the file in which the open action has successed
   */
  public void setStatusOpened(File file)
  {
    // The Editor.opened message is appended directly to the path with no separator added here.
    setStatusInfo(file.getPath() + Messages.getString("Editor.opened"));
  }

  /**
   * Inform the user that the <b>save</b> action realized on the <i>file</i> specified in argument, has successed.
   *
   * @param file the file in which the save action has successed
   */
  public void setStatusSaved(File file)
  {
    // A null file leaves the status field unchanged.
    if (file != null)
    {
      setStatusInfo(file.getPath() + Messages.getString("Editor.saved"));
    }
  }

  /**
   * Send a short information to the status panel.
   * 
   * @param text
   */
  public void setStatusInfo3(String text)
  {
    // Sets no colour; the field keeps whatever foreground it had.
    statusWindows.setText(text);
  }

  @Override
  public void setVisible(boolean b)
  {
    super.setVisible(b);
  }

  /**
   * Shutdown the application after an optional confirmation. Preferences and profiles are stored unless running in
   * demo mode.
   */
  public void shutdown()
  {
    // Cleared first so a shutdown cancelled on an earlier attempt does not block this one.
    setShutdownCancelled(false);

    String exit = UserPreferences.instance().getProperty("CONFIRM_EXIT"); //$NON-NLS-1$
    // A missing property or exactly "YES" asks for confirmation; any other value, such as "NO",
    // exits without asking. Closing the dialog returns CLOSED_OPTION, which is not YES_OPTION, so
    // that also aborts.
    if (exit == null || exit.equals("YES"))
    { //$NON-NLS-1$
      int res = JOptionPane.showConfirmDialog(this, Messages.getString("UI.ConfirmExit"), //$NON-NLS-1$
        Messages.getString("UI.Exit"), JOptionPane.YES_NO_OPTION); //$NON-NLS-1$
      if (res != JOptionPane.YES_OPTION)
      {
        return;
      }
    }

    // Saving happens before the views are closed, so preferences and profiles have already been
    // written when a view cancels the shutdown below.
    if (!Infrastructure.instance().isDemo())
    {
      /* Settings are not saved in demo mode */
      UserPreferences.instance().store();
      Profiles.instance().save(false);
    }

    // The flag is checked right after, so anything run while the views close that calls
    // setShutdownCancelled(true) keeps the application running.
    uia.get("windowCloseAll").actionPerformed(null);
    if (isShutdownCancelled())
    {
      return;
    }

    dispose();
    // System.exit(0) ends the whole JVM, including other windows and background threads.
    System.exit(0);
  }

  public void startupElicitation()
  {
    // Skipped while the registration window is showing. Otherwise an elicitation window opens for
    // the startup profile from the preferences, and nothing happens when none is set.
    if (RegistrationUI.instance().isVisible())
    {
      return;
    }
    else
    {
      Profile profile = UserPreferences.instance().getStartupProfile();
      if (profile != null)
        new ElicitMainFrame(profile);
    }
  }

  /**
   * Clean the current LRU menu and update it.
   *
   * @param items the menu items to be added
   */
  public void updateLRUMenu(JMenuItem [] items)
  {
    // The old entries are removed first, so passing an empty array leaves the recent-files menu
    // empty.
    menuLRU.removeAll();
    for (int i = 0; i < items.length; i++)
    {
      menuLRU.add(items[i]);
    }
  }

  /**
   * Clean the current window menu and update it.
   *
   * @param items the menu items to be added
   */
  public void updateWindowMenu(JMenuItem [] items)
  {
    // The two window actions are always re-added at the top, because removeAll drops them along
    // with the old view entries.
    menuWindow.removeAll();
    menuWindow.add(uia.get("windowCloseAll")); //$NON-NLS-1$
    menuWindow.add(uia.get("windowMin")); //$NON-NLS-1$

    // The old checkbox's selection is carried over to the new item: if hiding was selected before
    // the rebuild, the new item starts selected. On the first call there is no item yet and hiding
    // starts unselected.
    boolean hideTasks = false;
    if (checkHideTasks != null)
    {
      hideTasks = checkHideTasks.isSelected();
    }

    checkHideTasks = new JCheckBoxMenuItem(uia.get("windowHideTasks")); //$NON-NLS-1$
    checkHideTasks.setSelected(hideTasks);

    menuWindow.add(checkHideTasks);
    // The separator is added only when there are view entries, so an empty list leaves no trailing
    // separator.
    if (items.length > 0)
    {
      menuWindow.addSeparator();
      for (int i = 0; i < items.length; i++)
      {
        menuWindow.add(items[i]);
      }
    }
  }

  public Grid getCurrentGrid()
  {
    return currentGrid;
  }

  public void setCurrentGrid(Grid currentGrid)
  {
    this.currentGrid = currentGrid;
  }

  @Override
  public String getHelpID()
  {
    // Returns the same fixed help topic ID whatever the state of the window.
    return "neue_funktionen_in_version3_htm";
  }

  @Override
  public void paintComponents(Graphics g)
  {
    super.paintComponents(g);
    Image img = Icons.get("logo").getImage();
    // Draws the logo at (300, 300) at its own size after the child components have been painted,
    // so it appears on top of them.
    g.drawImage(img, 300, 300, img.getWidth(null), img.getHeight(null), null);
  }
}
