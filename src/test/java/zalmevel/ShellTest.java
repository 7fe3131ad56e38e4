/*
 * Drives the shared main window through the actions of UIActions and checks that the task pane,
 * menus and tool bar hold them and that they open their views, windows and dialogs; it also checks
 * the Window menu, help, file drops, the command line and exit. The UI singleton lives across
 * tests, so setUp and tearDown leave only the main window showing with no queued answers. Gui's
 * watcher answers modal dialogs from its queue, so each answer is queued before the action that
 * shows the dialog.
 */
package zalmevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.l2fprod.common.swing.JTaskPane;

import ui.acemdi.MDIView;
import zalmevel.converter.ConverterUI;
import zalmevel.core.grid.StandardGrid;
import zalmevel.core.gui.InfoDialog;
import zalmevel.core.preferences.UserPreferencesDialog;
import zalmevel.editor.EditorView;
import zalmevel.elicit.SelectProfileDialog;
import zalmevel.eval.GridView;
import zalmevel.eval.cluster.ClusterView;
import zalmevel.eval.info.InfoView;
import zalmevel.eval.mousesort.MouseSortUI;
import zalmevel.eval.pca.gui.PCAView;
import zalmevel.eval.sharedgrids.SharedGridsUI;
import zalmevel.tools.enroll.RegistrationUI;
import zalmevel.tools.i18n.Messages;

/** The main window as the program joins it: start, actions, Window menu, help, drag and drop, command line and exit. */
class ShellTest {
    /**
     * JUnit gives each test a new directory for the grid files it writes and removes it
     * afterwards.
     */
    @TempDir
    File dir;

    /**
     * Actions are looked up here by key, and the tests check that the menus, task pane and tool
     * bar hold these same objects.
     */
    private final UIActions uia = UIActions.instance();

    @BeforeEach
    void setUp() {
        // Builds the main window for the first test and reuses it for the others.
        Gui.ui();
        // Clears answers and recorded messages that a previous test may have left.
        Gui.reset();
    }

    @AfterEach
    void tearDown() {
        // Views are closed through TestGrids, and any other window still showing, such as
        // MouseSort or an unhandled dialog, is hidden on the event thread.
        TestGrids.closeViews();
        for (Window w : Window.getWindows())
            if (w.isShowing() && w != Gui.ui())
                Gui.onEdt(() -> w.setVisible(false));
    }

    /**
     * An open editor on a grid is what enables the grid actions, as the first test shows.
     */
    private void editor(StandardGrid grid) {
        Gui.onEdt(() -> UIPartBuilder.build(Gui.ui(), UIPartBuilder.UIParts.EDITOR, grid));
    }

    private Component active() {
        return Gui.onEdt(() -> Gui.ui().getActiveView().getDefaultComponent());
    }

    /**
     * Walks depth-first, so the actions come in component order; buttons without an action are
     * skipped.
     */
    private static List<Action> actions(Component c) {
        List<Action> list = new ArrayList<Action>();
        for (AbstractButton b : Gui.all((java.awt.Container) c, AbstractButton.class))
            if (b.getAction() != null)
                list.add(b.getAction());
        return list;
    }

    /**
     * Flattens one level of submenus; at the top level, separators are skipped because they are
     * not JMenuItems, and an item without an action adds null. As the tests use them, menu 0 holds
     * the file actions, 2 the evaluations, 4 the windows and 5 help.
     */
    private static List<Action> menu(int index) {
        JMenu m = Gui.ui().getJMenuBar().getMenu(index);
        List<Action> list = new ArrayList<Action>();
        for (Component c : m.getMenuComponents()) {
            if (c instanceof JMenu)
                for (Component s : ((JMenu) c).getMenuComponents())
                    list.add(((JMenuItem) s).getAction());
            else if (c instanceof JMenuItem)
                list.add(((JMenuItem) c).getAction());
        }
        return list;
    }

    @Test
    void theMainWindowHoldsTheActionsInTaskPaneMenusAndToolBar() {
        // The window may show only after the first call returns, so its state is polled.
        Gui.waitFor(() -> Gui.ui().isShowing(), "main window");
        List<Action> tasks = Gui.onEdt(() -> actions(Gui.find(Gui.ui(), JTaskPane.class, x -> true)));
        for (String key : new String[] { "elicit", "triads", "pegasus", "fullcontext", "snake", "view", "cluster", "pca", "mousesort", "report",
                "sharedgrids", "exportAndConvert", "profilesEditor", "reportsEditor", "propertiesEditor" })
            assertTrue(tasks.contains(uia.get(key)), key);
        // Entries are compared by their localized name because items in the evaluation menu may
        // have no action.
        assertFalse(Gui.onEdt(() -> menu(2)).stream().anyMatch(a -> a != null && Messages.getString("UI.Median").equals(a.getValue(Action.NAME))));

        assertTrue(Gui.onEdt(() -> menu(0)).containsAll(Arrays.asList(uia.get("inputGrid"), uia.get("wizard"), uia.get("fileOpen"),
                uia.get("fileSave"), uia.get("filePrint"), uia.get("import"), uia.get("exit"))));
        assertTrue(Gui.onEdt(() -> menu(2)).containsAll(Arrays.asList(uia.get("view"), uia.get("info"), uia.get("cluster"), uia.get("pca"))));
        assertTrue(Gui.onEdt(() -> menu(5)).contains(uia.get("startHelp")));
        List<Action> tools = Gui.onEdt(() -> actions(Gui.find(Gui.ui(), JToolBar.class, x -> true)));
        assertTrue(tools.containsAll(Arrays.asList(uia.get("fileOpen"), uia.get("pegasus"), uia.get("grideditor"), uia.get("sharedgrids"))));

        // grid actions wait for a grid
        assertFalse(uia.get("pca").isEnabled());
        editor(TestGrids.grid(5, 4));
        assertTrue(uia.get("pca").isEnabled());
        // report stays disabled even with a grid open, unlike pca.
        assertFalse(uia.get("report").isEnabled());
    }

    @Test
    void eachActionOnAnOpenGridOpensItsWindow() {
        editor(TestGrids.grid(5, 4));
        Object[][] views = { { "grideditor", EditorView.class }, { "view", GridView.class }, { "cluster", ClusterView.class },
                { "pca", PCAView.class }, { "info", InfoView.class } };
        for (Object[] v : views) {
            // Each round first shows the editor view again, then expects the action to add exactly
            // one view whose default component has the listed class.
            Gui.onEdt(() -> Gui.ui().getViews().get(0).setVisible(true));
            int before = Gui.ui().getViews().size();
            Gui.onEdt(() -> uia.get((String) v[0]).actionPerformed(null));
            // Views may be added after actionPerformed returns, so the count is polled.
            Gui.waitFor(() -> Gui.ui().getViews().size() == before + 1, (String) v[0]);
            assertEquals(v[1], active().getClass(), (String) v[0]);
        }
        Object[][] windows = { { "mousesort", MouseSortUI.class }, { "sharedgrids", SharedGridsUI.class },
                { "exportAndConvert", ConverterUI.class } };
        for (Object[] w : windows) {
            // These actions open separate windows rather than views; each window is awaited and
            // hidden before the next action.
            Gui.onEdt(() -> uia.get((String) w[0]).actionPerformed(null));
            @SuppressWarnings("unchecked")
            Class<Window> type = (Class<Window>) w[1];
            Gui.waitFor(() -> Gui.window(type) != null, (String) w[0]);
            Gui.onEdt(() -> Gui.window(type).setVisible(false));
        }
        List<Class<?>> dialogs = new ArrayList<Class<?>>();
        // Queued as an answer, this Consumer receives the modal dialog itself, records its class
        // and disposes it.
        Consumer<Dialog> close = d -> {
            dialogs.add(d.getClass());
            d.dispose();
        };
        for (String key : new String[] { "propertiesEditor", "helpAbout", "elicit" }) {
            Gui.answer(close);
            Gui.onEdt(() -> uia.get(key).actionPerformed(null));
            // Waiting for the count to reach the key's position plus one, for example 2 for
            // helpAbout, ties each queued Consumer to its own dialog and keeps the classes in
            // order.
            Gui.waitFor(() -> dialogs.size() == Arrays.asList("propertiesEditor", "helpAbout", "elicit").indexOf(key) + 1, key);
        }
        assertEquals(Arrays.asList(UserPreferencesDialog.class, InfoDialog.class, SelectProfileDialog.class), dialogs);

        // the profile and report editors and the clipboard are refused in the demo
        for (String key : new String[] { "profilesEditor", "reportsEditor", "clipboard" })
            Gui.onEdt(() -> {
                try {
                    // In the demo each action shows a modal option pane. Its event loop runs the
                    // watcher's invokeLater, which records the message and closes the pane, so the
                    // message is in place once onEdt returns. A RuntimeException from the action
                    // is ignored; only the messages count.
                    uia.get(key).actionPerformed(null);
                } catch (RuntimeException demo) {
                }
            });
        // Three actions give three messages, each of the form title, colon, message, as Gui's
        // watcher writes them.
        assertEquals(3, Gui.messages.size());
        assertTrue(Gui.messages.stream().allMatch(m -> m.equals("Demo Version: " + Messages.getString("DemoMessage"))));
    }

    @Test
    void theWindowMenuListsTheViewsAndClosesOrMinimisesThemAll() {
        editor(TestGrids.grid(5, 4));
        Gui.onEdt(() -> uia.get("view").actionPerformed(null));
        Gui.waitFor(() -> Gui.ui().getViews().size() == 2, "view");
        JMenu window = Gui.onEdt(() -> Gui.ui().getJMenuBar().getMenu(4));
        // Items without an action are the per-view entries, expected in the order of
        // TestGrids.viewTitles.
        List<String> titles = Gui.onEdt(() -> {
            List<String> t = new ArrayList<String>();
            for (Component c : window.getMenuComponents())
                if (c instanceof JMenuItem && ((JMenuItem) c).getAction() == null)
                    t.add(((JMenuItem) c).getText());
            return t;
        });
        assertEquals(TestGrids.viewTitles(), titles);

        // the first view's entry brings it to the front
        Gui.onEdt(() -> {
            for (Component c : window.getMenuComponents())
                if (c instanceof JMenuItem && titles.get(0).equals(((JMenuItem) c).getText()))
                    ((JMenuItem) c).doClick();
        });
        assertTrue(active() instanceof EditorView);

        // windowMin iconifies every view.
        Gui.onEdt(() -> uia.get("windowMin").actionPerformed(null));
        assertTrue(Gui.onEdt(() -> Gui.ui().getViews().stream().allMatch(v -> ((MDIView) v).isIcon())));
        // NO_OPTION is queued for an option pane that closing all views may show.
        Gui.answer(JOptionPane.NO_OPTION);
        Gui.onEdt(() -> uia.get("windowCloseAll").actionPerformed(null));
        assertEquals(0, Gui.ui().getViews().size());
        // With no views left, the Window menu keeps only its three fixed entries and
        // windowCloseAll is disabled.
        assertEquals(3, Gui.onEdt(() -> window.getMenuComponentCount()));
        assertFalse(uia.get("windowCloseAll").isEnabled());
    }

    @Test
    void helpOpensAtTheTopicOfEachWindowAndItsMapHoldsEveryTopic() throws Exception {
        HelpBroker help = Gui.help();
        JMenuItem topics = Gui.onEdt(() -> Gui.find(Gui.ui().getJMenuBar().getMenu(5).getPopupMenu(), JMenuItem.class,
                i -> i.getAction() == uia.get("startHelp")));
        // The Help menu item for startHelp carries F1 and opens the viewer at the first topic
        // listed below.
        assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), topics.getAccelerator());
        Gui.onEdt(() -> topics.doClick());
        assertEquals("neue_funktionen_in_version3_htm", help.getCurrentID().id);
        assertTrue(help.isDisplayed());

        editor(TestGrids.grid(5, 4));
        Gui.onEdt(() -> uia.get("view").actionPerformed(null));
        Gui.waitFor(() -> active() instanceof GridView, "view");
        // The tool bar button of GridView with action command iconHelp opens the grid editor page.
        Gui.onEdt(() -> Gui.button((GridView) active(), "iconHelp").doClick());
        assertEquals("die_grideditor-oberfl_che_htm", help.getCurrentID().id);
        Gui.onEdt(() -> help.setDisplayed(false));

        // opened from the modal grid structure dialog, the viewer belongs to it, so it can be used while it is open
        List<Window> owners = new ArrayList<Window>();
        // The Consumer runs on the event thread inside the modal dialog's loop. It presses Help,
        // records the owner of each other showing window that holds a JHelp, then cancels, so
        // owners is filled by the time the iconDetails click below returns.
        Gui.answer((Consumer<Dialog>) d -> {
            Gui.click(d, Messages.getString("GridPropDialog.Help"));
            for (Window w : Window.getWindows())
                if (w.isShowing() && w != d && Gui.find(w, javax.help.JHelp.class, x -> true) != null)
                    owners.add(w.getOwner());
            Gui.click(d, Messages.getString("GridPropDialog.Cancel"));
        });
        // iconDetails on the editor opens the modal dialog that the queued Consumer handles.
        Gui.onEdt(() -> Gui.button((java.awt.Container) Gui.ui().getViews().get(0).getDefaultComponent(), "iconDetails").doClick());
        assertEquals(1, owners.size());
        assertTrue(owners.get(0) instanceof Dialog && ((Dialog) owners.get(0)).isModal(), String.valueOf(owners.get(0)));
        Gui.onEdt(() -> help.setDisplayed(false));

        HelpSet set = help.getHelpSet();
        // Each map ID must resolve in the combined map to a page that contains an h2 heading when
        // read as UTF-8.
        for (String id : new String[] { "neue_funktionen_in_version3_htm", "einsatzbereiche_f_r_den_grideditor_htm", "ablauf_htm",
                "stapelverarbeitung_mit_dem_gridconverter_htm", "elemente_htm", "konstrukte_htm", "ratingskala_htm", "abschlu__htm",
                "full_context_erhebung_htm", "river_chart_erhebung_htm", "schritte_der_eingabe_htm", "die_grideditor-oberfl_che_htm",
                "die_sharedgrids-oberfl_che_htm", "die_mousesort-oberfl_che_htm", "einsatzbereiche_f_r_die_clusteranalyse_htm", "support_htm" }) {
            java.net.URL page = set.getCombinedMap().getURLFromID(javax.help.Map.ID.create(id, set));
            assertNotNull(page, id);
            try (java.io.InputStream in = page.openStream()) {
                assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<h2>"), id);
            }
        }
        assertNotNull(set.getNavigatorView("TOC"));
    }

    /** Drops the files on the main window as a file manager does. */
    private void drop(File... files) {
        Gui.onEdt(() -> {
            // Picks the first component whose drop target is exactly DropTarget, which skips
            // subclasses such as those Swing installs for transfer handlers.
            JComponent target = Gui.find(Gui.ui(), JComponent.class, c -> c.getDropTarget() != null && c.getDropTarget().getClass() == DropTarget.class);
            DropTarget dt = target.getDropTarget();
            // Offers only the Java file list flavour and returns the files whatever flavour is
            // asked for.
            Transferable data = new Transferable() {
                public DataFlavor[] getTransferDataFlavors() {
                    return new DataFlavor[] { DataFlavor.javaFileListFlavor };
                }

                public boolean isDataFlavorSupported(DataFlavor f) {
                    return DataFlavor.javaFileListFlavor.equals(f);
                }

                public Object getTransferData(DataFlavor f) {
                    return Arrays.asList(files);
                }
            };
            // Calling drop directly delivers the event to the drop target's listener; the
            // overrides hand it the data at point (10, 10) as a copy, with no native drag in
            // progress.
            dt.drop(new DropTargetDropEvent(dt.getDropTargetContext(), new Point(10, 10), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY_OR_MOVE) {
                @Override
                public Transferable getTransferable() {
                    return data;
                }

                @Override
                public boolean isDataFlavorSupported(DataFlavor f) {
                    return data.isDataFlavorSupported(f);
                }
            });
        });
    }

    @Test
    void droppedGridFilesOpenWithTheirFileAsFileOpenAllows() throws Exception {
        File file = TestGrids.write(TestGrids.grid(4, 3), new File(dir, "dropped.xml"));
        drop(file);
        // One editor opens, with the dropped file as its current file.
        assertEquals(1, Gui.ui().getViews().size());
        assertEquals(file.getAbsoluteFile(), ((EditorView) active()).getCurrentFile().getAbsoluteFile());
        assertTrue(TestGrids.viewTitles().get(0).endsWith("dropped.xml"));

        // A second grid that differs in its comment is refused: no view is added, and exactly one
        // demo message is recorded because setUp cleared the list.
        StandardGrid foreign = TestGrids.grid(4, 3);
        foreign.setComment("from elsewhere");
        drop(TestGrids.write(foreign, new File(dir, "foreign.xml")));
        assertEquals(1, Gui.ui().getViews().size());
        assertEquals("[Demo Version: " + Messages.getString("DemoMessage") + "]", Gui.messages.toString());
    }

    @Test
    void theDevelopmentCommandLineOpensEachWindowOnAGridFile() throws Exception {
        String f = TestGrids.write(TestGrids.grid(5, 4), new File(dir, "cmd.xml")).getPath();
        // main runs on its own thread, as at a start; the views are built on the event thread
        List<Boolean> onEventThread = java.util.Collections.synchronizedList(new ArrayList<Boolean>());
        java.awt.event.ContainerListener adds = new java.awt.event.ContainerAdapter() {
            public void componentAdded(java.awt.event.ContainerEvent e) {
                onEventThread.add(javax.swing.SwingUtilities.isEventDispatchThread());
            }
        };
        // For each component added to the desktop pane, the listener records whether it was added
        // on the event thread; four views give four entries, all of them true.
        Gui.onEdt(() -> Gui.ui().getDektopPane().addContainerListener(adds));
        try {
            // This start is expected to open the editor, grid, cluster and PCA views on the file,
            // plus the MouseSort and SharedGrids windows.
            new Thread(() -> ZalmeVel.main(new String[] { "-d", "-g", f, "-r", f, "-f", f, "-p", f, "-m", f, "-s" })).start();
            Gui.waitFor(() -> Gui.ui().getViews().size() == 4 && Gui.window(MouseSortUI.class) != null
                    && Gui.window(SharedGridsUI.class) != null, "command line windows");
            assertEquals(Arrays.asList(true, true, true, true), onEventThread);
            List<Class<?>> types = Gui.onEdt(() -> {
                List<Class<?>> t = new ArrayList<Class<?>>();
                for (Object v : Gui.ui().getViews())
                    t.add(((MDIView) v).getDefaultComponent().getClass());
                return t;
            });
            assertEquals(Arrays.asList(EditorView.class, GridView.class, ClusterView.class, PCAView.class), types);
            assertTrue(TestGrids.viewTitles().get(0).endsWith("cmd.xml"));
            // Each command-line start ends by showing the registration dialog, which is hidden
            // before the next start.
            Gui.waitFor(() -> RegistrationUI.instance().isVisible(), "licence check");
            Gui.onEdt(() -> RegistrationUI.instance().setVisible(false));

            List<Class<?>> dialogs = new ArrayList<Class<?>>();
            Gui.answer((Consumer<Dialog>) d -> {
                dialogs.add(d.getClass());
                d.dispose();
            });
            // -e shows a modal dialog, which the queued Consumer records and closes; it must be a
            // SelectProfileDialog.
            new Thread(() -> ZalmeVel.main(new String[] { "-d", "-e" })).start();
            Gui.waitFor(() -> !dialogs.isEmpty(), "elicitation");
            assertEquals(SelectProfileDialog.class, dialogs.get(0));
            Gui.waitFor(() -> RegistrationUI.instance().isVisible(), "licence check");
            Gui.onEdt(() -> RegistrationUI.instance().setVisible(false));
            Gui.messages.clear();
            // -c is refused in the demo; main runs on its own thread, so the message is polled.
            new Thread(() -> ZalmeVel.main(new String[] { "-d", "-c" })).start();
            Gui.waitFor(() -> !Gui.messages.isEmpty(), "refusal");
            assertEquals("[Demo Version: " + Messages.getString("DemoMessage") + "]", Gui.messages.toString());
            Gui.waitFor(() -> RegistrationUI.instance().isVisible(), "licence check after the refusal");
        } finally {
            Gui.onEdt(() -> Gui.ui().getDektopPane().removeContainerListener(adds));
            // Development mode is switched off again for later tests in this JVM.
            ZalmeVel.setDevelopmentMode(false);
            Gui.onEdt(() -> RegistrationUI.instance().setVisible(false));
        }
    }

    @Test
    void exitAsksFirstAndAnUnsavedGridsCancelKeepsTheProgramRunning() {
        StandardGrid grid = TestGrids.grid(4, 3);
        editor(grid);
        // Changing a rating leaves the grid unsaved, so the second exit also asks whether to save
        // it.
        grid.setRatingAt(0, 0, 5);
        // NO_OPTION to the exit confirmation keeps the program and its view.
        Gui.answer(JOptionPane.NO_OPTION);
        Gui.onEdt(() -> uia.get("exit").actionPerformed(null));
        assertEquals(Arrays.asList(Messages.getString("UI.Exit") + ": " + Messages.getString("UI.ConfirmExit")), Gui.messages);
        assertEquals(1, Gui.ui().getViews().size());

        // Answers are taken in order: YES confirms exit and CANCEL answers the save question.
        // messages then holds the first confirmation at index 0, the second at 1 and the save
        // question at 2.
        Gui.answer(JOptionPane.YES_OPTION, JOptionPane.CANCEL_OPTION);
        Gui.onEdt(() -> uia.get("exit").actionPerformed(null));
        assertEquals("Save grid: " + Messages.getString("Editor.SaveQuestion"), Gui.messages.get(2));
        assertTrue(Gui.ui().isDisplayable());
        assertEquals(1, Gui.ui().getViews().size());
    }
}
