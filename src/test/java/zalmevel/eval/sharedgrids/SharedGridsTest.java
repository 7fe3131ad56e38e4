/*
 * Tests the shared-grids window opened by its action. setUp installs a default uncaught-exception
 * handler that collects errors from any thread, so a test can assert that event handling threw
 * nothing. tearDown removes the handler and disposes the window. addGrids writes three comparable
 * 5 by 4 grids and one 3 by 2 grid, hands them to the file chooser and waits until the list has
 * four rows and three grids are compared. The tests then check the comparison matrix, the refusal
 * of the smaller grid, removal, sorting by elements, the tree frame and selection following the
 * comparison table.
 */
package zalmevel.eval.sharedgrids;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JToggleButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zalmevel.Gui;
import zalmevel.TestGrids;
import zalmevel.UIActions;
import zalmevel.core.grid.StandardGrid;
import zalmevel.tools.i18n.Messages;

/** The shared-grids window: adding, selecting, comparing, sorting and the trees. */
class SharedGridsTest {
    @TempDir
    File dir;

    private SharedGridsUI ui;
    private SelectionTable list;
    /**
     * The list is synchronized because the handler can be called from any thread.
     */
    private final List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<Throwable>());

    @BeforeEach
    void setUp() {
        Gui.ui();
        Gui.reset();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        Gui.onEdt(() -> UIActions.instance().get("sharedgrids").actionPerformed(null));
        Gui.waitFor(() -> Gui.window(SharedGridsUI.class) != null, "shared grids");
        ui = Gui.window(SharedGridsUI.class);
        list = Gui.onEdt(() -> Gui.find(ui, SelectionTable.class, x -> true));
    }

    @AfterEach
    void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Gui.onEdt(() -> ui.dispose());
    }

    /** Raises a rating by one step on the 1..5 scale. */
    private static void change(StandardGrid g, int c, int e) {
        // Ratings must be 1..5: the modulo wraps 5 to 1, and for example 3 becomes 4.
        g.setRatingAt(c, e, g.getRatingAt(c, e) % 5 + 1);
    }

    /**
     * Adds three comparable grids past the demo check, and a smaller one: E1 differs in two
     * cells, E2 in one, the other elements agree.
     */
    private void addGrids() throws Exception {
        // Both changed grids alter construct 0 and 1 of element 0, and g1 also alters construct 0
        // of element 1.
        StandardGrid g1 = TestGrids.grid(5, 4);
        change(g1, 0, 0);
        change(g1, 1, 0);
        change(g1, 0, 1);
        StandardGrid g2 = TestGrids.grid(5, 4);
        change(g2, 0, 0);
        change(g2, 1, 0);
        File[] files = { TestGrids.write(TestGrids.grid(5, 4), new File(dir, "a.xml")), TestGrids.write(g1, new File(dir, "b.xml")),
                TestGrids.write(g2, new File(dir, "c.xml")), TestGrids.write(TestGrids.grid(3, 2), new File(dir, "d.xml")) };
        Gui.answer((Object) files);
        Gui.onEdt(() -> ui.actionOpenGrid());
        // The list must hold all four grids while the comparison holds only the three comparable
        // ones.
        Gui.waitFor(() -> list.getRowCount() == 4 && ui.getCompareGrid().getGrids().size() == 3, "smart select");
        Gui.flush();
    }

    private JToggleButton toggle(String tip) {
        return Gui.onEdt(() -> Gui.find(ui, JToggleButton.class, b -> Messages.getString(tip).equals(b.getToolTipText())));
    }

    /** The column name of an element of the comparison, as GridUIModel gives it. */
    private String column(int element) {
        return String.valueOf(ui.getCompareGrid().getElementAt(element).hashCode());
    }

    @Test
    void gridsAreAddedPastTheDemoCheckSmartSelectedComparedAndRemoved() throws Exception {
        // Adding is disabled in the demo, so addGrids calls actionOpenGrid directly instead of the
        // button.
        assertFalse(Gui.button(ui, "iconAddGrid").isEnabled());
        addGrids();
        // the variance of (1, 2, 2) in percent of the largest variance on a 1..5 scale
        assertEquals(100.0 * (1.0 / 3) / (3 * 16 / 8.0), ui.getCompareGrid().getMatrix().get(0, 0), 1e-9);
        // No grid changed this cell, so its variance is 0.
        assertEquals(0.0, ui.getCompareGrid().getMatrix().get(2, 3), 1e-9);

        // the smaller grid cannot be compared with the others
        Gui.onEdt(() -> {
            // mouseClicked is called directly with a point two pixels inside the cell of row 3,
            // the 3 by 2 grid.
            Rectangle cell = list.getCellRect(3, 0, true);
            list.mouseClicked(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 2, cell.y + 2, 1, false));
        });
        assertEquals("[" + Messages.getString("DialogBuilder.NotComparable") + ": " + Messages.getString("DialogBuilder.GridIncompatible") + "]",
                Gui.messages.toString());
        // The refused grid is not added, so three grids stay compared.
        assertEquals(3, ui.getCompareGrid().getGrids().size());

        Gui.onEdt(() -> {
            // Row 0 is removed from both the list and the comparison.
            list.getSelectionModel().setSelectionInterval(0, 0);
            list.actionElementRemoved();
        });
        assertEquals(3, list.getRowCount());
        assertEquals(2, ui.getCompareGrid().getGrids().size());
        Gui.onEdt(() -> Gui.button(ui, "iconSelectNone").doClick());
        // The clear happens after the click, so the test waits for it instead of asserting at
        // once.
        Gui.waitFor(() -> ui.getCompareGrid().getGrids().isEmpty(), "select none");
    }

    @Test
    void sortingPutsAgreementFirstTheTreesJoinTheGridsAndCellsFollowTheTable() throws Exception {
        addGrids();
        Gui.onEdt(() -> toggle("ButtonBuilder.SortByElements").doClick());
        // Column 1 is E3, the first of the elements on which all grids agree. E2, with one
        // differing cell, goes to column 4, and E1, with two, to column 5.
        Gui.waitFor(() -> column(2).equals(ui.compareTable.getModel().getColumnName(1)), "sorted columns");
        assertEquals(column(0), ui.compareTable.getModel().getColumnName(5));
        assertEquals(column(1), ui.compareTable.getModel().getColumnName(4));

        Gui.onEdt(() -> toggle("SharedGridsUI.Trees").doClick());
        Gui.waitFor(() -> Gui.find(ui.getDesktop(), SharedGridsTreeFrame.class, Component::isVisible) != null, "tree");
        assertNotNull(ui.getCompareGrid().getTreeGrid());
        // The tree grid has three elements, as many as there are compared grids.
        assertEquals(3, ui.getCompareGrid().getTreeGrid().getElementCount());

        // a minimised grid is passed over when a cell of the comparison is selected
        List<SharedGrid> grids = new ArrayList<SharedGrid>(ui.getCompareGrid().getGrids());
        Gui.onEdt(() -> {
            try {
                // The first grid's frame is minimised before the comparison selection changes, so
                // the selection is passed on with one frame iconified.
                grids.get(0).getFrame().setIcon(true);
            } catch (java.beans.PropertyVetoException e) {
                throw new IllegalStateException(e);
            }
            ui.compareTable.changeSelection(1, 2, false, false);
        });
        Gui.flush();
        // Errors thrown in event handling reach the collected list, so an empty list means nothing
        // was thrown.
        assertTrue(uncaught.isEmpty(), uncaught.toString());
        // The other two grids follow the comparison cell: the selected row is 1 and the selected
        // column is 2.
        assertEquals(1, grids.get(1).getFrame().getView().getTable().getSelectedRow());
        assertEquals(2, grids.get(2).getFrame().getView().getTable().getSelectedColumn());
    }
}
