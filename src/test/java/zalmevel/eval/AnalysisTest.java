/*
 * Tests five evaluation views opened from the main window on a 5-element, 4-construct test grid
 * whose fourth element copies the first element's ratings. setUp resets the shared GUI and builds
 * an editor on that grid. Most tests then fire a named UIActions action, wait for one more view
 * and inspect its Swing components on the event thread through the Gui helpers. Mouse sort opens a
 * window of its own, so the test waits for that window and tearDown disposes it. The median test
 * writes three small grids into the temporary directory and hands them over as a prepared
 * file-chooser answer.
 */
package zalmevel.eval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zalmevel.Gui;
import zalmevel.TestGrids;
import zalmevel.UIActions;
import zalmevel.UIPartBuilder;
import zalmevel.converter.exports.ClipboardExport;
import zalmevel.converter.imports.FlexiGridImport;
import zalmevel.core.grid.Grid;
import zalmevel.core.grid.StandardGrid;
import zalmevel.eval.cluster.ClusterContext;
import zalmevel.eval.cluster.ClusterView;
import zalmevel.eval.info.Centrality;
import zalmevel.eval.info.InfoView;
import zalmevel.eval.median.Median;
import zalmevel.eval.mousesort.MouseSortPanel;
import zalmevel.eval.mousesort.MouseSortUI;
import zalmevel.tools.i18n.Messages;

/** The raw data view, the cluster analysis, the info view, mouse sort and the median grid. */
class AnalysisTest {
    /**
     * A fresh directory for each test; it receives the saved mouse-sort grid and the median input
     * files.
     */
    @TempDir
    File dir;

    /**
     * The grid under the editor; the views are checked against it, and the mouse-sort test checks
     * that its order is left alone.
     */
    private StandardGrid grid;

    @BeforeEach
    void setUp() {
        // The main window is fetched before Gui.reset() so that it exists when it is reset.
        Gui.ui();
        Gui.reset();
        // Five elements by four constructs: the loop below indexes constructs 0..3 and copies
        // element 0 into element 3.
        grid = TestGrids.grid(5, 4);
        // E1 and E4 are rated alike, so the clustering puts them side by side
        for (int c = 0; c < 4; c++)
            grid.setRatingAt(c, 3, grid.getRatingAt(c, 0));
        // The new editor becomes the active view, and the UIActions grid actions below work on it.
        Gui.onEdt(() -> UIPartBuilder.build(Gui.ui(), UIPartBuilder.UIParts.EDITOR, grid));
    }

    @AfterEach
    void tearDown() {
        TestGrids.closeViews();
        for (java.awt.Window w : java.awt.Window.getWindows())
            if (w instanceof MouseSortUI)
                Gui.onEdt(w::dispose);
    }

    /** Runs a grid action of the main window on the active editor and returns the new view. */
    private Object open(String action) {
        // Taking the count first lets the wait below accept exactly one new view, so a view left
        // over from setUp cannot satisfy it.
        int before = Gui.ui().getViews().size();
        // The action is given a null event, so every action name passed here must run without one.
        Gui.onEdt(() -> UIActions.instance().get(action).actionPerformed(null));
        Gui.waitFor(() -> Gui.ui().getViews().size() == before + 1, action);
        // The view the action just opened is the active one, and its default component is the
        // panel the tests cast.
        return Gui.onEdt(() -> Gui.ui().getActiveView().getDefaultComponent());
    }

    private static List<String> tabs(JTabbedPane p) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < p.getTabCount(); i++)
            titles.add(p.getTitleAt(i));
        return titles;
    }

    @Test
    void theRawDataViewShowsRatingsStatisticsAndMatrices() throws Exception {
        GridView view = (GridView) open("view");
        // The first tabbed pane found is taken, and it is assumed to be the one holding the result
        // tabs.
        JTabbedPane tabs = Gui.onEdt(() -> Gui.find(view, JTabbedPane.class, x -> true));
        List<String> titles = tabs(tabs);
        // The titles are passed as the failure message, so a wrong count shows which tabs were
        // built.
        assertEquals(7, titles.size(), titles.toString());
        assertFalse(titles.contains(Messages.getString("WCC2")));
        assertTrue(titles.contains(Messages.getString("InfoPanel.MatrixSimi") + " " + Messages.getString("Elements")));

        assertTrue(Gui.onEdt(() -> Gui.find(view, javax.swing.JLabel.class,
                l -> l.getText() != null && l.getText().contains(Messages.getString("3_Grids.11") + " in %")) != null));

        // The click only queues events, so flush must run before the numbers flag is read.
        Gui.onEdt(() -> Gui.button(view, "iconNumCell").doClick());
        Gui.flush();
        assertTrue(view.getTable().isShowNumbers());
        // The similarity tables are on the tab at index 3, and the first JTable there is the
        // element matrix.
        List<JTable> tables = Gui.onEdt(() -> Gui.all((java.awt.Container) tabs.getComponentAt(3), JTable.class));
        JTable simi = tables.get(0);
        // The last row holds a Centrality object rather than a number, one row past the element
        // rows.
        assertTrue(simi.getValueAt(simi.getRowCount() - 1, 1) instanceof Centrality);
        // Row 0 is E1 and column 4 is E4; column 0 holds the names. Their ratings are identical,
        // so the similarity reads 100.
        assertEquals("100", simi.getValueAt(0, 4).toString());

        // Page 0 is printed into an 800 by 600 image with a default PageFormat; PAGE_EXISTS means
        // the table rendered a page.
        BufferedImage page = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        assertEquals(Printable.PAGE_EXISTS, view.getTable().print(page.createGraphics(), new PageFormat(), 0));
    }

    @Test
    void theClusterAnalysisReordersAndWritesItsProtocol() {
        ClusterView view = (ClusterView) open("cluster");
        // The view's grid is the reordered copy, so the element order is read from it.
        Grid focused = view.getGrid();
        String order = "";
        for (int e = 0; e < focused.getElementCount(); e++)
            order += focused.getElementAt(e).getValue() + " ";
        // The clustering may place either element first, so both orders are accepted.
        assertTrue(order.contains("E1 E4") || order.contains("E4 E1"), order);
        assertTrue(view.getClusterTree().getPreferredSize().width > 0);

        // The context is run again on the original grid so that its HTML protocol can be read
        // without going through the view.
        ClusterContext context = ClusterContext.getClusterContext();
        context.cluster(grid);
        String protocol = context.getProtocol().toString();
        assertTrue(protocol.startsWith("<html><h2>"), protocol.substring(0, 40));
        int heading = protocol.indexOf(Messages.getString("ClusterFrame.Heading"));
        // The heading must come after the first "Matrix", so the rows parsed below belong to the
        // join table and not to the matrix.
        assertTrue(heading > protocol.indexOf("Matrix") && protocol.indexOf("Matrix") > 0);
        // the first join is E1 with E4: their matching and the mean similarity between them agree
        Matcher row = Pattern.compile("<td[^>]*>(?:<font[^>]*>)*([^<]*)</td>").matcher(protocol.substring(heading));
        List<String> cells = new ArrayList<String>();
        // At most 16 cells after the heading are collected, enough for the first join row, and
        // non-breaking spaces are removed.
        while (row.find() && cells.size() < 16)
            cells.add(row.group(1).replace("&nbsp;", "").trim());
        // The cell just before the "With" label starts the row; the cells 3 and 4 places later
        // hold the matching and the mean similarity.
        int first = cells.indexOf(Messages.getString("With")) - 1;
        // The percentage cell must be the similarity followed by ".0%". For example, a similarity
        // of 100 must come with a matching of 100.0%.
        assertEquals(cells.get(first + 3), cells.get(first + 4) + ".0%", cells.toString());

        // a grid of two elements is clustered too
        assertEquals(2, context.cluster(TestGrids.grid(2, 3)).getElementCount());
    }

    @Test
    void theInfoViewShowsMatricesAndStatistics() {
        InfoView view = (InfoView) open("info");
        String text = Gui.onEdt(() -> Gui.find(view, JTextArea.class, x -> true).getText());
        // The info text opens with exactly the text that ClipboardExport produces for the same
        // grid.
        assertTrue(text.startsWith(ClipboardExport.getClipboardText(grid)));
        assertTrue(text.contains(Messages.getString("3_Grids.13")));
        // E1 and E4 are rated alike: their similarity keeps all its digits
        assertTrue(text.matches("(?s).*\\s100[.,]00\\s.*"), text);
        JTable simi = Gui.onEdt(() -> Gui.find(view, JTable.class, x -> true));
        // One row more than the five elements, so 6.
        assertEquals(grid.getElementCount() + 1, simi.getRowCount());
    }

    @Test
    void mouseSortReordersByHandComparesTheTreesAndSavesPastTheCheck() {
        Gui.onEdt(() -> UIActions.instance().get("mousesort").actionPerformed(null));
        Gui.waitFor(() -> Gui.window(MouseSortUI.class) != null, "mouse sort");
        MouseSortUI window = Gui.window(MouseSortUI.class);
        MouseSortPanel panel = Gui.onEdt(() -> Gui.find(window, MouseSortPanel.class, x -> true));
        // The window sorts its own grid; the original grid keeps E1 first, as the next assertions
        // show.
        Grid sorted = window.getGrid();
        Gui.onEdt(() -> {
            // Column 1 is the first element column (E1); moving it right puts E2 at index 0.
            panel.setSelectedColumn(1);
            panel.updateSelection();
            panel.getActionMap().get("moveright").actionPerformed(null);
        });
        assertEquals("E2", sorted.getElementAt(0).getValue());
        assertEquals("E1", grid.getElementAt(0).getValue());
        List<JTabbedPane> tabs = Gui.onEdt(() -> Gui.all(window, JTabbedPane.class));
        // At least one tabbed pane must have exactly the two tabs, in this order.
        assertTrue(tabs.stream().anyMatch(t -> tabs(t).equals(java.util.Arrays.asList(Messages.getString("Exercise"), Messages.getString("Solution")))));

        // the Right key stops at the last element
        Gui.onEdt(() -> {
            // Eight Right presses through the input map go past the end of the row, but the
            // selection stops at column 5, the fifth element.
            for (int i = 0; i < 8; i++)
                panel.getActionMap().get(panel.getInputMap(javax.swing.JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                        .get(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_RIGHT, 0))).actionPerformed(null);
        });
        assertEquals(5, panel.getSelectedColumn());

        // Ctrl+Down moves the selected construct while the table has focus
        JTable table = panel.getTable();
        // Ctrl+Down is sent to the table as a key event, so it only takes effect once the table
        // has focus; the wait below makes sure of that.
        Gui.onEdt(() -> table.requestFocus());
        Gui.waitFor(table::isFocusOwner, "table focus");
        String second = sorted.getConstructAt(1).toString();
        Gui.onEdt(() -> {
            // Column -1 clears the column selection, so only construct row 0 is selected when the
            // key is pressed.
            panel.setSelectedColumn(-1);
            panel.setSelectedRow(0);
            panel.updateSelection();
        });
        Gui.press(table, java.awt.event.KeyEvent.VK_DOWN, java.awt.event.KeyEvent.CTRL_DOWN_MASK);
        // The construct that was second is now first, so the selected construct moved down by one.
        assertEquals(second, sorted.getConstructAt(0).toString());

        // Save As is disabled here, which is the demo check the test name refers to.
        assertFalse(Gui.button(panel, "iconSaveAs").isEnabled());
        // The answer is given before the save, so the file chooser it opens picks the second
        // filter and the name "sorted" with no extension.
        Gui.answer((Consumer<Dialog>) d -> {
            JFileChooser c = Gui.find(d, JFileChooser.class, x -> true);
            c.setFileFilter(c.getChoosableFileFilters()[1]);
            c.setSelectedFile(new File(dir, "sorted"));
            c.approveSelection();
        });
        Gui.onEdt(() -> {
            // The button is disabled, so doClick would do nothing; its listener is called directly
            // to get past the check.
            java.awt.event.ActionListener save = Gui.button(panel, "iconSaveAs").getActionListeners()[0];
            save.actionPerformed(null);
        });
        // The chosen filter added the .dat extension to the bare name.
        assertTrue(new File(dir, "sorted.dat").isFile());
    }

    @Test
    void theMedianIsOnlyForProLicencesAndGivesTheMedianGrid() throws Exception {
        // Menu index 2 is taken to be the evaluation menu. getItem returns null for separators, so
        // null items are allowed.
        JMenu evaluation = Gui.onEdt(() -> Gui.ui().getJMenuBar().getMenu(2));
        for (int i = 0; i < evaluation.getItemCount(); i++) {
            JMenuItem item = evaluation.getItem(i);
            assertTrue(item == null || !Messages.getString("UI.Median").equals(item.getText()));
        }

        // Every cell of grid i on construct c is i + c + 1. Construct 0 reads 1, 2, 3 across the
        // grids (median 2), and construct 1 reads 2, 3, 4 (median 3).
        File[] files = new File[3];
        for (int i = 0; i < 3; i++) {
            StandardGrid g = TestGrids.grid(3, 2);
            for (int c = 0; c < 2; c++)
                for (int e = 0; e < 3; e++)
                    g.setRatingAt(c, e, i + c + 1);
            files[i] = TestGrids.write(g, new File(dir, "g" + i + ".xml"));
        }
        int before = Gui.ui().getViews().size();
        // The three files are prepared as the chooser answer before getMedian asks for them.
        Gui.answer((Object) files);
        Gui.onEdt(() -> new Median().getMedian());
        Gui.waitFor(() -> Gui.ui().getViews().size() == before + 1, "median editor");
        // The new median editor is the view at index before, right after the views that existed.
        Grid median = TestGrids.viewGrid(before);
        assertEquals("Median", median.getTopic());
        assertEquals(2, median.getRatingAt(0, 0));
        // Construct 1 has the same median at every element, so element 2 reads 3.
        assertEquals(3, median.getRatingAt(1, 2));
    }
}
