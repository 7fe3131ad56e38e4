/*
 * Drives one grid editor view through its commands and checks the grid it edits. Before each test
 * the UI is reset, a test grid with elements E1 to E4 and constructs L1/R1 to L3/R3 is built, and
 * an EditorView with its UI parts is created on the event thread; after each test all views are
 * closed. Commands are sent by name through the editor's action manager. Dialogs that a command
 * opens are filled by consumers handed to Gui.answer before the command runs. The string helpers
 * flatten element values and construct labels so that a whole order is compared in one assertion.
 */
package zalmevel.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ui.acemdi.MDIView;
import zalmevel.Gui;
import zalmevel.TestGrids;
import zalmevel.UIActions;
import zalmevel.UIPartBuilder;
import zalmevel.core.grid.Grid;
import zalmevel.core.grid.StandardGrid;
import zalmevel.tools.i18n.Messages;

/** The grid editor: new grids, its commands, editing in the cells, closing, printing. */
class EditorTest {
    /**
     * A fresh directory for each test, used for the grid files that are written before merging and
     * before adding from files.
     */
    @TempDir
    File dir;

    /**
     * The grid shown by the editor; tests assert on it directly, so the effect of a command is
     * seen without reading the table.
     */
    private StandardGrid grid;
    private EditorView editor;

    @BeforeEach
    void setUp() {
        Gui.ui();
        Gui.reset();
        grid = TestGrids.grid(4, 3);
        // Built on the event thread, as Swing components need; UIPartBuilder then adds the editor
        // to the main UI, which is why the close test finds it as the active view.
        editor = Gui.onEdt(() -> new EditorView(grid));
        Gui.onEdt(() -> UIPartBuilder.build(Gui.ui(), editor));
    }

    @AfterEach
    void tearDown() {
        // Closes every view so the next test starts without this editor; the new-grid test calls
        // this itself to start from zero views.
        TestGrids.closeViews();
    }

    private void command(String name) {
        // The command name travels as the action command of an ActionEvent whose source is the
        // editor.
        Gui.onEdt(() -> editor.getActionManager().actionPerformed(new ActionEvent(editor, 0, name)));
    }

    private void selectElement(int col) {
        Gui.onEdt(() -> {
            // Row -1 leaves no construct selected, so the command acts on the element in column
            // col; column 0 holds the left pole, so column 1 is the first element,
            // getElementAt(0).
            editor.setSelectedRow(-1);
            editor.setSelectedColumn(col);
            editor.updateSelection();
        });
    }

    private void selectConstruct(int row) {
        Gui.onEdt(() -> {
            // The whole selection is cleared first, so an element chosen earlier does not stay
            // selected along with the row.
            editor.clearSelection();
            editor.setSelectedRow(row);
            editor.updateSelection();
        });
    }

    /**
     * Element values joined by single spaces, e.g. "E1 E2 E3 E4" for the test grid; trim drops the
     * last space.
     */
    private static String elements(Grid g) {
        StringBuilder sb = new StringBuilder();
        for (int e = 0; e < g.getElementCount(); e++)
            sb.append(g.getElementAt(e).getValue()).append(' ');
        return sb.toString().trim();
    }

    /**
     * Each construct by its toString, "left/right", joined by spaces, e.g. "L1/R1 L2/R2 L3/R3".
     */
    private static String constructs(Grid g) {
        StringBuilder sb = new StringBuilder();
        for (int c = 0; c < g.getConstructCount(); c++)
            sb.append(g.getConstructAt(c)).append(' ');
        return sb.toString().trim();
    }

    @Test
    void aNewGridTakesTheStructureFromTheDialog() {
        // Closed first so that the new grid's editor is the only view and index 0 finds it.
        TestGrids.closeViews();
        Gui.answer((Consumer<Dialog>) d -> {
            List<JTextField> fields = Gui.all(d, JTextField.class);
            // Formatted fields are dropped so the indices count only plain text fields: topic at
            // 0, client at 1, element entry at 3 and the two poles at 4 and 5, as the assertions
            // below confirm.
            fields.removeIf(f -> f instanceof javax.swing.JFormattedTextField);
            fields.get(0).setText("Holidays");
            fields.get(1).setText("Ben");
            for (String e : new String[] { "beach", "mountains", "city" }) {
                fields.get(3).setText(e);
                // Posting the action event after each text adds that element; the three posts give
                // "beach mountains city".
                fields.get(3).postActionEvent();
            }
            fields.get(4).setText("relaxing");
            fields.get(5).setText("exhausting");
            fields.get(5).postActionEvent();
            // The second spinner sets the maximum rating, which is checked as 7 below.
            Gui.all(d, JSpinner.class).get(1).setValue(7);
            Gui.click(d, "OK");
        });
        UIActions.instance().get("inputGrid").actionPerformed(null);
        // Waits until exactly one view exists, the editor for the new grid.
        Gui.waitFor(() -> Gui.ui().getViews().size() == 1, "new editor");
        Grid g = TestGrids.viewGrid(0);
        assertEquals("Holidays", g.getTopic());
        assertEquals("Ben", g.getClientName());
        assertEquals("beach mountains city", elements(g));
        assertEquals("relaxing/exhausting", constructs(g));
        assertEquals(7, g.getMaxRatingAsInt());
    }

    @Test
    void cancelInTheStructureDialogDropsItsChanges() {
        Gui.answer((Consumer<Dialog>) d -> {
            List<JTextField> fields = Gui.all(d, JTextField.class);
            fields.removeIf(f -> f instanceof javax.swing.JFormattedTextField);
            // The dialog gets a fifth element and a scale of 9; after Cancel the grid must still
            // have four elements, maximum 5 and rating 1 at 0,0.
            fields.get(3).setText("extra");
            fields.get(3).postActionEvent();
            Gui.all(d, JSpinner.class).get(1).setValue(9);
            Gui.click(d, Messages.getString("GridPropDialog.Cancel"));
        });
        Gui.onEdt(() -> Gui.button(editor, "iconDetails").doClick());
        assertEquals("E1 E2 E3 E4", elements(grid));
        assertEquals(5, grid.getMaxRatingAsInt());
        assertEquals(1, grid.getRatingAt(0, 0));

        // closing the dialog by its window button cancels it too
        Gui.answer((Consumer<Dialog>) d -> {
            List<JTextField> fields = Gui.all(d, JTextField.class);
            fields.removeIf(f -> f instanceof javax.swing.JFormattedTextField);
            fields.get(3).setText("extra");
            fields.get(3).postActionEvent();
            // WINDOW_CLOSING is dispatched straight to the dialog, as the window's close button
            // would do.
            d.dispatchEvent(new java.awt.event.WindowEvent(d, java.awt.event.WindowEvent.WINDOW_CLOSING));
        });
        Gui.onEdt(() -> Gui.button(editor, "iconDetails").doClick());
        assertEquals("E1 E2 E3 E4", elements(grid));
    }

    @Test
    void elementCommandsAndTheirUndo() {
        // iconAddElement appends a fifth element, and undo takes it away again.
        command("iconAddElement");
        assertEquals(5, grid.getElementCount());
        command("iconUndo");
        assertEquals("E1 E2 E3 E4", elements(grid));

        selectElement(2);
        command("iconThrowElement");
        assertEquals("E1 E3 E4", elements(grid));
        command("iconUndo");
        assertEquals("E1 E2 E3 E4", elements(grid));
        // Undoing a throw restores the ratings too: E2's rating in row 0 is back to 4.
        assertEquals(4, grid.getRatingAt(0, 1));

        selectElement(1);
        command("iconRight");
        assertEquals("E2 E1 E3 E4", elements(grid));
        // The moved element is E1, now in column 2, and the selection moves with it.
        assertEquals(2, editor.getSelectedColumn());
        command("iconUndo");
        assertEquals("E1 E2 E3 E4", elements(grid));

        selectElement(1);
        Gui.answer((Consumer<Dialog>) d -> {
            JOptionPane pane = Gui.find(d, JOptionPane.class, x -> true);
            // The pane's initial value is recorded, so the role shown is the current "father" set
            // below, and "mother" comes back as the input.
            Gui.messages.add(String.valueOf(pane.getInitialSelectionValue()));
            pane.setInputValue("mother");
            pane.setValue(JOptionPane.OK_OPTION);
        });
        // Set after the answer is queued but before the command, so the dialog opens with this
        // role.
        grid.getElementAt(0).setRole("father");
        command("iconEditRole");
        assertEquals("[father]", Gui.messages.toString());
        assertEquals("mother", grid.getElementAt(0).getRole());
        command("iconUndo");
        assertEquals("father", grid.getElementAt(0).getRole());
    }

    @Test
    void constructCommandsAndTheirUndo() {
        // Three constructs plus one makes four; the undo restores three before the row commands
        // below.
        command("iconAddConstruct");
        assertEquals(4, grid.getConstructCount());
        command("iconUndo");
        selectConstruct(1);
        command("iconThrowConstruct");
        assertEquals("L1/R1 L3/R3", constructs(grid));
        command("iconUndo");
        assertEquals("L1/R1 L2/R2 L3/R3", constructs(grid));

        selectConstruct(0);
        command("iconDown");
        assertEquals("L2/R2 L1/R1 L3/R3", constructs(grid));
        command("iconUp");
        assertEquals("L1/R1 L2/R2 L3/R3", constructs(grid));

        // The ratings of construct 0 before the reversal.
        int[] before = { grid.getRatingAt(0, 0), grid.getRatingAt(0, 1) };
        command("iconRev");
        assertEquals("R1", grid.getConstructAt(0).getPole1().getValue());
        // Reversal swaps the poles and mirrors each rating on the 1..5 scale as 6 - r, e.g. 1
        // becomes 5 and 4 becomes 2.
        assertEquals(6 - before[0], grid.getRatingAt(0, 0));
        assertEquals(6 - before[1], grid.getRatingAt(0, 1));
        command("iconUndo");
        assertEquals(before[0], grid.getRatingAt(0, 0));
    }

    @Test
    void ratingCommandsAndTheirUndo() {
        command("iconZeros");
        // iconZeros empties the ratings, checked here at construct 2, element 3; undo brings back
        // the value a fresh test grid has there.
        assertEquals(0, grid.getRatingAt(2, 3));
        command("iconUndo");
        assertEquals(TestGrids.grid(4, 3).getRatingAt(2, 3), grid.getRatingAt(2, 3));

        command("iconRandom");
        for (int c = 0; c < 3; c++)
            for (int e = 0; e < 4; e++)
                assertTrue(grid.getRatingAt(c, e) >= 1 && grid.getRatingAt(c, e) <= 5);
        command("iconUndo");

        // row 0 holds 1 4 2 5: an empty rating gets the median of the others
        grid.setRatingAt(0, 1, 0);
        command("iconMedianImputeConstruct");
        // The other ratings of the row are 1, 2 and 5, and their median is 2.
        assertEquals(2, grid.getRatingAt(0, 1));
        command("iconUndo");
        assertEquals(0, grid.getRatingAt(0, 1));
    }

    /** Runs a command, then the change; Undo is off then and changes nothing. */
    private void undoIsClearedBy(Runnable change) {
        // The move gives Undo something to reverse, so a disabled Undo afterwards is caused by
        // change.
        selectConstruct(0);
        command("iconDown");
        Gui.onEdt(change);
        // Snapshot taken after change; pressing Undo anyway must leave both orders unchanged.
        String after = constructs(grid) + " " + elements(grid);
        assertFalse(Gui.button(editor, "iconUndo").isEnabled());
        command("iconUndo");
        assertEquals(after, constructs(grid) + " " + elements(grid));
    }

    @Test
    void weightsAreEditedAndSortedAndFilesAddElementsConstructsAndRatings() throws IOException {
        Gui.answer((Consumer<Dialog>) d -> {
            List<JSlider> sliders = Gui.all(d, JSlider.class);
            // Slider 2 sets construct 2's weight to 5, checked below; slider 1 sets 3.
            sliders.get(2).setValue(5);
            sliders.get(1).setValue(3);
            Gui.click(d, Messages.getString("3_EditConstructWeightDialog.0"));
        });
        Gui.onEdt(() -> Gui.button(editor, "iconEditWeight").doClick());
        assertEquals(5, grid.getConstructAt(2).getWeight());
        // Editing the weights also turns cluster weighting on.
        assertTrue(grid.getClusterWeighting());
        // Sorting by weight puts L3/R3, weighted 5, first, which here reverses the order.
        undoIsClearedBy(() -> Gui.button(editor, "iconSortConstructs").doClick());
        assertEquals("L3/R3 L2/R2 L1/R1", constructs(grid));

        StandardGrid other = TestGrids.grid(4, 2);
        // A second grid with four elements and two constructs, poles X0/Y0 and X1/Y1, where every
        // rating of construct c is c + 1.
        for (int c = 0; c < 2; c++) {
            other.getConstructAt(c).getPole1().setValue("X" + c);
            other.getConstructAt(c).getPole2().setValue("Y" + c);
            for (int e = 0; e < 4; e++)
                other.setRatingAt(c, e, c + 1);
        }
        File a = TestGrids.write(other, new File(dir, "a.xml"));
        File b = TestGrids.write(other, new File(dir, "b.xml"));
        // The array of files is the answer to the file choice that the merge asks for.
        Gui.answer((Object) new File[] { a, b });
        undoIsClearedBy(() -> Gui.button(editor, "iconMergeGrids").doClick());
        // Merging adds the two constructs of each file: 3 + 2 + 2 = 7.
        assertEquals(7, grid.getConstructCount());
        for (int c = 3; c < 7; c++)
            assertEquals((c - 3) % 2 + 1, grid.getRatingAt(c, 2), "row " + c);

        Gui.answer((Object) new File[] { a });
        undoIsClearedBy(() -> Gui.button(editor, "iconAddElemFile").doClick());
        // Adding elements from a appends its four: 4 + 4 = 8.
        assertEquals(8, grid.getElementCount());
        Gui.answer((Object) new File[] { a });
        undoIsClearedBy(() -> Gui.button(editor, "iconAddConsFile").doClick());
        // Adding constructs from a appends its two: 7 + 2 = 9.
        assertEquals(9, grid.getConstructCount());
    }

    @Test
    void picturesAreOffInTheDemoAndTheirCommandsWorkBehindTheCheck() {
        selectElement(1);
        // Both picture buttons stay disabled even with an element selected.
        assertFalse(Gui.button(editor, "iconSelImage").isEnabled());
        assertFalse(Gui.button(editor, "iconRemoveImage").isEnabled());

        BufferedImage picture = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
        // The picture is set directly on the model, and the command is run through the action
        // manager, past the disabled button.
        grid.getElementAt(0).setImage(picture);
        command("iconRemoveImage");
        assertNull(grid.getElementAt(0).getImage());
        command("iconUndo");
        // Undo restores the very same image object.
        assertEquals(picture, grid.getElementAt(0).getImage());
    }

    private JTextField editing() {
        // The cell's text field while a cell is being edited.
        return (JTextField) editor.getTable().getEditorComponent();
    }

    /**
     * Presses ENTER in the cell editor, the table's own key bindings included;
     * returns the selected cell, where the Insert key the table presses goes on.
     */
    private String enter() {
        return Gui.onEdt(() -> {
            // Pressed on the text field, so ENTER passes through the field and then the table's
            // bindings.
            Gui.press(editing(), KeyEvent.VK_ENTER, 0);
            javax.swing.JTable t = editor.getTable();
            // The lead indices of the row and column selection models, as "row,col".
            return t.getSelectionModel().getLeadSelectionIndex() + "," + t.getColumnModel().getSelectionModel().getLeadSelectionIndex();
        });
    }

    /** Lets the Insert key that the table presses for the next cell arrive, then stops editing. */
    private void settle() {
        // 300 ms lets the posted key be handled; any edit it started is then cancelled, so the
        // next typing starts with no cell in edit.
        Gui.sleep(300);
        Gui.onEdt(() -> {
            if (editor.getTable().isEditing())
                editor.getTable().getCellEditor().cancelCellEditing();
        });
    }

    /** Clicks the cell, which selects and edits it, and types the text. */
    private void type(int row, int col, String text) {
        Gui.onEdt(() -> {
            // changeSelection first and then editCellAt, as a click would.
            editor.getTable().changeSelection(row, col, false, false);
            editor.getTable().editCellAt(row, col);
            editing().setText(text);
        });
    }

    @Test
    void ratingsAndPolesAreTypedIntoTheCells() {
        EditorGridTableUI table = (EditorGridTableUI) editor.getTable();
        // 7 is outside the 1..5 scale, so one message is expected and the field is emptied.
        type(0, 1, "7");
        Gui.waitFor(() -> Gui.messages.size() == 1, "invalid rating message");
        assertEquals("", Gui.onEdt(() -> editing().getText()));
        Gui.onEdt(() -> editing().setText("3"));
        // Without line-by-line mode ENTER moves down: from 0,1 to 1,1.
        assertEquals("1,1", enter());
        assertEquals(3, grid.getRatingAt(0, 0));
        settle();

        // line by line: on in the same row, the first included, and from the end to the next row or the top
        Gui.onEdt(() -> table.setLineByline(true));
        // Each step is {row, column typed, expected row, expected column}; columns 1..4 hold the
        // elements, so column 4 is a row's last rating.
        for (int[] step : new int[][] { { 0, 2, 0, 3 }, { 1, 2, 1, 3 }, { 1, 4, 2, 1 }, { 2, 4, 0, 1 } }) {
            type(step[0], step[1], "5");
            assertEquals(step[2] + "," + step[3], enter(), "from " + step[0] + "," + step[1]);
            settle();
        }
        // The first step typed 5 at row 0, column 2, which is construct 0, element 1.
        assertEquals(5, grid.getRatingAt(0, 1));

        type(1, 0, "warm");
        // From the left pole in column 0, ENTER goes to the right pole in column 5, and from there
        // to the next row's left pole.
        assertEquals("1,5", enter());
        settle();
        type(1, 5, "cold");
        assertEquals("2,0", enter());
        assertEquals("warm/cold", grid.getConstructAt(1).toString());
        settle();
    }

    @Test
    void ctrlKeysMoveAndDeleteWhileTheTableHasFocus() {
        javax.swing.JTable table = editor.getTable();
        // The key bindings need the table focused, so the test waits for the table to show and to
        // own focus.
        Gui.waitFor(table::isShowing, "editor shown");
        Gui.onEdt(() -> table.requestFocus());
        Gui.waitFor(table::isFocusOwner, "table focus");
        selectConstruct(0);
        // Ctrl+Down moves the selected construct down, Ctrl+Right moves the selected element
        // right, and Ctrl+Delete removes the selected construct.
        Gui.press(table, KeyEvent.VK_DOWN, KeyEvent.CTRL_DOWN_MASK);
        assertEquals("L2/R2 L1/R1 L3/R3", constructs(grid));
        selectElement(1);
        Gui.press(table, KeyEvent.VK_RIGHT, KeyEvent.CTRL_DOWN_MASK);
        assertEquals("E2 E1 E3 E4", elements(grid));
        selectConstruct(2);
        Gui.press(table, KeyEvent.VK_DELETE, KeyEvent.CTRL_DOWN_MASK);
        // After the move, row 2 holds L3/R3, which is removed.
        assertEquals("L2/R2 L1/R1", constructs(grid));
    }

    private void doubleClickHeader(int col) {
        Gui.waitFor(() -> editor.getTable().getTableHeader().isShowing(), "editor shown");
        Gui.onEdt(() -> {
            JTableHeader header = editor.getTable().getTableHeader();
            java.awt.Rectangle r = header.getHeaderRect(col);
            // A press with click count 2 just inside the header cell, handed straight to the
            // header's mouse listeners.
            MouseEvent click = new MouseEvent(header, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                    r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1);
            for (java.awt.event.MouseListener l : header.getMouseListeners())
                l.mousePressed(click);
        });
    }

    @Test
    void aDoubleClickRenamesAnElementOrChangesTheScale() {
        Gui.answer((Consumer<Dialog>) d -> {
            JTextField f = Gui.find(d, JTextField.class, x -> true);
            f.setText("Teacher");
            f.postActionEvent();
        }, (Consumer<Dialog>) Dialog::dispose);
        // Header column 2 belongs to element index 1; a double click there opens the rename
        // dialog.
        doubleClickHeader(2);
        assertEquals("Teacher", grid.getElementAt(1).getValue());

        Gui.answer((Consumer<Dialog>) d -> {
            Gui.all(d, JSpinner.class).get(1).setValue(7);
            Gui.click(d, "OK");
        });
        // Header column 0, the left pole column, opens the dialog with the scale spinner instead.
        doubleClickHeader(0);
        assertEquals(7, grid.getMaxRatingAsInt());
    }

    @Test
    void closingAChangedGridAsksToSave() {
        // Changing a rating makes the grid changed, so closing asks whether to save.
        grid.setRatingAt(0, 0, 2);
        MDIView view = Gui.onEdt(() -> Gui.ui().getActiveView());
        // Cancel keeps the view open and records the question with its title; NO then closes it
        // without saving.
        Gui.answer(JOptionPane.CANCEL_OPTION);
        Gui.onEdt(view::closeView);
        assertEquals(1, Gui.ui().getViews().size());
        assertEquals("Save grid: " + Messages.getString("Editor.SaveQuestion"), Gui.messages.get(0));
        Gui.answer(JOptionPane.NO_OPTION);
        Gui.onEdt(view::closeView);
        assertEquals(0, Gui.ui().getViews().size());
    }

    @Test
    void theGridPrintsAndItsPictureIsBehindTheDemoCheck() throws Exception {
        BufferedImage page = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        PageFormat pf = new PageFormat();
        pf.setOrientation(PageFormat.LANDSCAPE);
        // Page 0 exists when printed in landscape onto an 800x600 image.
        assertEquals(Printable.PAGE_EXISTS, ((Printable) editor.getTable()).print(page.createGraphics(), pf, 0));
        Gui.onEdt(() -> {
            try {
                // A RuntimeException from the export is caught, so the demo message check below
                // still runs.
                UIActions.instance().get("fileSavePNG").actionPerformed(null);
            } catch (RuntimeException demo) {
            }
        });
        assertEquals("[Demo Version: " + Messages.getString("DemoMessage") + "]", Gui.messages.toString());
    }
}
