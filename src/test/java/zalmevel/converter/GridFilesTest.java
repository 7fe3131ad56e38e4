/*
 * Tests the open, save, import, converter and clipboard paths of the application end to end
 * through its actions and dialogs. Each test writes its input files into a fresh temporary
 * directory, and dialogs are answered ahead of time through Gui.answer. Outcomes are read back
 * from the open views, the messages Gui has recorded and the written files. Written files are
 * checked by reading them back with the matching importer and comparing with assertSameGrid. Every
 * view is closed after each test, so view counts start at zero.
 */
package zalmevel.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zalmevel.Gui;
import zalmevel.TestGrids;
import zalmevel.UIActions;
import zalmevel.converter.exports.ClipboardExport;
import zalmevel.converter.exports.FlexiGridExport;
import zalmevel.converter.exports.GridStatExport;
import zalmevel.converter.exports.RepGrid2Export;
import zalmevel.converter.imports.FlexiGridImport;
import zalmevel.converter.imports.FormatDetection;
import zalmevel.converter.imports.GridStatImport;
import zalmevel.converter.imports.RepGrid2Import;
import zalmevel.core.exceptions.InvalidXMLException;
import zalmevel.core.grid.Grid;
import zalmevel.core.grid.StandardGrid;
import zalmevel.editor.EditorView;
import zalmevel.tools.i18n.Messages;
import zalmevel.xml.XMLBuilder;

/** Opening, saving, importing, converting and copying grids. */
class GridFilesTest {
    @TempDir
    File dir;

    @BeforeEach
    void setUp() {
        Gui.ui();
        Gui.reset();
    }

    @AfterEach
    void tearDown() {
        // Without this, editors left by one test would be counted by the next test's waits on the
        // number of views.
        TestGrids.closeViews();
    }

    /**
     * Compares element names, both poles of every construct and every rating cell; topic, roles
     * and comments are not compared, so formats that drop them can still pass.
     */
    static void assertSameGrid(Grid expected, Grid actual) {
        assertEquals(expected.getElementCount(), actual.getElementCount());
        assertEquals(expected.getConstructCount(), actual.getConstructCount());
        for (int e = 0; e < expected.getElementCount(); e++)
            assertEquals(expected.getElementAt(e).getValue(), actual.getElementAt(e).getValue());
        for (int c = 0; c < expected.getConstructCount(); c++) {
            assertEquals(expected.getConstructAt(c).getPole1().getValue(), actual.getConstructAt(c).getPole1().getValue());
            assertEquals(expected.getConstructAt(c).getPole2().getValue(), actual.getConstructAt(c).getPole2().getValue());
            for (int e = 0; e < expected.getElementCount(); e++)
                assertEquals(expected.getRatingAt(c, e), actual.getRatingAt(c, e));
        }
    }

    /**
     * The exact text the demo check shows, built the same way so assertions do not hard-code the
     * translated message.
     */
    private String demoMessage() {
        return "Demo Version: " + Messages.getString("DemoMessage");
    }

    @Test
    void openingSeveralFilesGivesAnEditorEachWithItsFileName() throws IOException {
        File a = TestGrids.write(TestGrids.grid(5, 4), new File(dir, "first.xml"));
        File b = TestGrids.write(TestGrids.grid(6, 3), new File(dir, "second.xml"));
        // The cast to Object passes the whole array as one answer, the multi-selection the open
        // chooser hands back.
        Gui.answer((Object) new File[] { a, b });
        UIActions.instance().get("fileOpen").actionPerformed(null);
        // Files open asynchronously, so the test waits for both views before reading titles; the
        // titles keep the order of the selected files.
        Gui.waitFor(() -> Gui.ui().getViews().size() == 2, "two editors");
        assertEquals(Arrays.asList("GridEditor - first.xml", "GridEditor - second.xml"), TestGrids.viewTitles());
        assertEquals(6, TestGrids.viewGrid(1).getElementCount());
    }

    @Test
    void theDemoOpensOnlyGridsMarkedGS4() throws IOException {
        // Differs from the grids in the previous test only in its comment, which TestGrids.grid
        // sets to "GS4 test grid"; with that mark gone the demo refuses the file and opens no
        // editor.
        StandardGrid other = TestGrids.grid(5, 4);
        other.setComment("a customer's grid");
        File a = TestGrids.write(other, new File(dir, "other.xml"));
        Gui.answer((Object) new File[] { a });
        UIActions.instance().get("fileOpen").actionPerformed(null);
        Gui.waitFor(() -> Gui.messages.size() > 0, "demo message");
        assertEquals(demoMessage(), Gui.messages.get(0));
        assertEquals(0, Gui.ui().getViews().size());
    }

    @Test
    void aBrokenGridFileIsRefused() throws IOException {
        File f = TestGrids.write(TestGrids.grid(3, 3), new File(dir, "broken.xml"));
        // Deleting the topic element leaves otherwise valid XML, so the exception comes from the
        // grid reader's own checks rather than from the XML parser.
        Files.write(f.toPath(), new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)
                .replace("<topic>Teachers</topic>", "").getBytes(StandardCharsets.UTF_8));
        assertThrows(InvalidXMLException.class, () -> XMLBuilder.xmlToGrid(f));
    }

    @Test
    void saveIsRefusedInTheDemo() {
        // The editor is given a target file, so plain Save would write there if the demo check did
        // not stop it.
        EditorView editor = Gui.onEdt(() -> new EditorView(TestGrids.grid(4, 3), new File(dir, "grid.xml")));
        Gui.onEdt(() -> zalmevel.UIPartBuilder.build(Gui.ui(), editor));
        Gui.onEdt(() -> {
            // Both actions are run on the event thread, and any RuntimeException the demo path
            // throws is swallowed so that the second action still runs.
            try {
                UIActions.instance().get("fileSave").actionPerformed(null);
            } catch (RuntimeException demo) {
            }
            try {
                UIActions.instance().get("fileSaveAs").actionPerformed(null);
            } catch (RuntimeException demo) {
            }
        });
        // Two messages, one for each action, and an empty directory show that neither action wrote
        // a file.
        assertEquals(Arrays.asList(demoMessage(), demoMessage()), Gui.messages);
        assertTrue(dir.list().length == 0);
    }

    /** Save As from the editor in the format of the chooser's filter, past the demo check. */
    private File saveAs(EditorView editor, int filter, String name) {
        // The consumer runs on the chooser dialog when it appears, choosing the filter by its
        // index in the chooser's list and a name without an extension.
        Gui.answer((Consumer<Dialog>) d -> {
            JFileChooser c = Gui.find(d, JFileChooser.class, x -> true);
            c.setFileFilter(c.getChoosableFileFilters()[filter]);
            c.setSelectedFile(new File(dir, name));
            c.approveSelection();
        });
        Gui.onEdt(() -> editor.saveMe(true));
        return editor.getCurrentFile();
    }

    @Test
    void saveAsWritesEachFormatOfTheChooser() throws IOException {
        StandardGrid grid = TestGrids.grid(5, 4);
        EditorView editor = Gui.onEdt(() -> new EditorView(grid));
        // Filter 1 is FLEXIGRID, and the plain name "g" comes back as g.dat, so saving adds the
        // filter's extension.
        assertEquals(new File(dir, "g.dat"), saveAs(editor, 1, "g"));
        assertSameGrid(grid, new FlexiGridImport().importFile(new File(dir, "g.dat").getPath()));
        saveAs(editor, 2, "s");
        assertSameGrid(grid, new GridStatImport().importFile(new File(dir, "s.dat").getPath()));
        saveAs(editor, 3, "r");
        assertSameGrid(grid, new RepGrid2Import().importFile(new File(dir, "r.k").getPath()));
        saveAs(editor, 4, "spss");
        // SPSS and Idiogrid output has no importer here, so these checks only look for a marker in
        // the written text.
        assertTrue(new String(Files.readAllBytes(new File(dir, "spss.sps").toPath())).contains("BEGIN DATA"));
        saveAs(editor, 5, "idio");
        assertTrue(new String(Files.readAllBytes(new File(dir, "idio.grd").toPath())).startsWith("[Idiogrid Grid File"));
        // the own format is written only with a licence
        saveAs(editor, 0, "own");
        assertTrue(!new File(dir, "own.xml").exists());
    }

    @Test
    void anImportedScaleOutsideOneToNineIsMappedOntoIt() throws IOException {
        // Writes the ten ratings 1 to 10 as one FLEXIGRID row, each padded to three characters,
        // for example "  1  2 ... 10".
        StringBuilder ratings = new StringBuilder();
        for (int v = 1; v <= 10; v++)
            ratings.append(String.format("%3d", v));
        File f = new File(dir, "ten.dat");
        Files.write(f.toPath(), Arrays.asList("10,N,1,N,10,\"title\",\"Anna\",\"Teachers\"", "\"" + ratings + "\""));
        Grid g = new FlexiGridImport().importFile(f.getPath());
        StringBuilder imported = new StringBuilder();
        for (int e = 0; e < 10; e++)
            imported.append(g.getRatingAt(0, e));
        // Ten values are squeezed onto nine: 1 to 4 stay, 5 and 6 both become 5, 7 to 9 move down
        // by one and 10 becomes 9.
        assertEquals("1234556789", imported.toString());
    }

    @Test
    void flexiGridElementLabelsWithoutConstructLabelsAreRead() throws IOException {
        File f = new File(dir, "labels.dat");
        // The three quoted lines after the rating row are the element names, with no construct
        // names after them.
        Files.write(f.toPath(), Arrays.asList("3,Y,1,N,5,\"title\",\"Anna\",\"Teachers\"", "\"  1  2  3\"", "\"Kim\"", "\"Lou\"", "\"Max\""));
        Grid g = new FlexiGridImport().importFile(f.getPath());
        assertEquals("Kim Lou Max", g.getElementAt(0).getValue() + " " + g.getElementAt(1).getValue() + " " + g.getElementAt(2).getValue());
    }

    @Test
    void importedFilesOpenInAnEditorAndUnknownFilesAreReported() throws IOException {
        StandardGrid grid = TestGrids.grid(6, 3);
        new FlexiGridExport().exportFile(new File(dir, "flexi.dat").getPath(), grid);
        new GridStatExport().exportFile(new File(dir, "stat.dat").getPath(), grid);
        new RepGrid2Export().exportFile(new File(dir, "rep.k").getPath(), grid);
        File ses = enquireWithinFile(grid);
        File unknown = new File(dir, "notes.txt");
        Files.write(unknown.toPath(), "just text".getBytes());
        // One import per file; the pause and flush let each import finish before the next chooser
        // answer is queued.
        for (String name : new String[] { "flexi.dat", "stat.dat", "rep.k", ses.getName(), "notes.txt" }) {
            Gui.answer(new File(dir, name));
            UIActions.instance().get("import").actionPerformed(null);
            Gui.sleep(300);
            Gui.flush();
        }
        // Four of the five files are grids, so four editors open and the plain text file yields
        // one failure message.
        Gui.waitFor(() -> Gui.ui().getViews().size() == 4, "four editors");
        for (int i = 0; i < 4; i++)
            assertSameGrid(grid, TestGrids.viewGrid(i));
        assertEquals(1, Gui.messages.size());
        assertTrue(Gui.messages.get(0).startsWith(Messages.getString("DialogBuilder.ImportFailedTitle")));
    }

    /** An Enquire Within session file holding the grid. */
    private File enquireWithinFile(Grid grid) throws IOException {
        // The session holds a header line and the construct count, then one 48-line block per
        // construct with "0" first, the right pole at index 1, the left pole at 6 and ratings from
        // index 9, filling unused lines with "-".
        List<String> lines = new ArrayList<String>(Arrays.asList("REP_SESSION", String.valueOf(grid.getConstructCount())));
        for (int c = 0; c < grid.getConstructCount(); c++) {
            String[] block = new String[48];
            Arrays.fill(block, "-");
            block[0] = "0";
            block[1] = grid.getConstructAt(c).getPole2().getValue();
            block[6] = grid.getConstructAt(c).getPole1().getValue();
            for (int e = 0; e < grid.getElementCount(); e++)
                block[9 + e] = String.valueOf(grid.getRatingAt(c, e));
            lines.addAll(Arrays.asList(block));
        }
        // After the construct blocks come two filler lines, the element count and the element
        // names.
        lines.addAll(Arrays.asList("-", "-", String.valueOf(grid.getElementCount())));
        for (int e = 0; e < grid.getElementCount(); e++)
            lines.add(grid.getElementAt(e).getValue());
        // Pads to 82 lines only when shorter; the 6-by-3 grid used above already has 2 + 3×48 + 3
        // + 6 = 155 lines, so nothing is added.
        while (lines.size() < 82)
            lines.add("-");
        lines.addAll(Arrays.asList("purpose", "topic"));
        for (int i = 0; i < 12; i++)
            lines.add("end");
        File f = new File(dir, "session.SES");
        Files.write(f.toPath(), lines);
        return f;
    }

    @Test
    void theConverterWritesEachFormatAndSkipsABrokenFile() throws IOException {
        StandardGrid grid = TestGrids.grid(5, 3);
        File xml = TestGrids.write(grid, new File(dir, "own.xml"));
        new GridStatExport().exportFile(new File(dir, "stat.dat").getPath(), grid);
        File broken = new File(dir, "broken.dat");
        // Not a valid grid in any format, so the converter must report it as skipped and go on
        // with the other two files.
        Files.write(broken.toPath(), "3 x\nbroken".getBytes());
        File out = new File(dir, "out");
        out.mkdir();

        ConverterUI converter = Gui.onEdt(ConverterUI::instance);
        Gui.onEdt(() -> converter.setVisible(true));
        Gui.answer((Object) new File[] { xml, new File(dir, "stat.dat"), broken });
        Gui.click(converter, Messages.getString("AddFiles"));
        Gui.waitFor(() -> status(converter).contains("broken.dat" + Messages.getString("WasSkipped")), "red status");
        assertTrue(status(converter).contains("D01010"));

        String[] buttons = { "FLEXIGRID", "GRIDSTAT", "RepGrid", "SPSS Syntax", "Idiogrid", "GridCor", "Excel Spreadsheet", "Word" };
        // Each button gets its own output folder, so files of the same extension, such as
        // FLEXIGRID and GRIDSTAT .dat, cannot overwrite each other.
        for (int i = 0; i < buttons.length; i++) {
            File target = new File(out, buttons[i]);
            target.mkdir();
            Gui.answer(target);
            Gui.click(converter, buttons[i]);
            // Each finished batch adds one Finished mark followed by more text, so after the first
            // button (i = 0) splitting the status gives two pieces.
            int done = i + 2;
            Gui.waitFor(() -> status(converter).split(Messages.getString("Finished")).length == done, buttons[i]);
        }
        // the own format is refused in the demo; the batch ends and messages show again
        Gui.reset();
        Gui.answer(out);
        Gui.click(converter, "ZalmeVel (GridXML)");
        // Even the refused batch ends with a Finished mark, giving ten pieces after nine batches.
        Gui.waitFor(() -> status(converter).split(Messages.getString("Finished")).length == buttons.length + 2, "GridXML");
        assertTrue(Gui.messages.contains(demoMessage()), Gui.messages.toString());
        // The batch must leave message dialogs enabled and the cursor back to normal, even though
        // the last batch was refused.
        assertFalse(zalmevel.core.gui.tools.Dialogs.messagesDisabled);
        assertEquals(java.awt.Cursor.DEFAULT_CURSOR, Gui.onEdt(() -> converter.getCursor().getType()));
        // Each output file takes its source file's name with the target format's extension, such
        // as own.xml becoming FLEXIGRID/own.dat.
        assertSameGrid(grid, new FlexiGridImport().importFile(new File(out, "FLEXIGRID/own.dat").getPath()));
        assertSameGrid(grid, new GridStatImport().importFile(new File(out, "GRIDSTAT/stat.dat").getPath()));
        assertSameGrid(grid, new RepGrid2Import().importFile(new File(out, "RepGrid/own.k").getPath()));
        for (String name : new String[] { "SPSS Syntax/own.sps", "Idiogrid/own.grd", "GridCor/own.dat", "Excel Spreadsheet/own.xls",
                "Word/stat.rtf" })
            assertTrue(new File(out, name).isFile(), name);
        assertTrue(new String(Files.readAllBytes(new File(out, "Word/own.rtf").toPath())).startsWith("{\\rtf1"));
        Gui.onEdt(converter::dispose);
    }

    private static String status(ConverterUI c) {
        return Gui.onEdt(() -> Gui.find(c, JEditorPane.class, x -> true).getText());
    }

    @Test
    void theGridIsCopiedToTheClipboardPastTheDemoCheck() throws Exception {
        StandardGrid grid = TestGrids.grid(3, 3);
        EditorView editor = Gui.onEdt(() -> new EditorView(grid));
        Gui.onEdt(() -> zalmevel.UIPartBuilder.build(Gui.ui(), editor));
        Gui.onEdt(() -> {
            try {
                UIActions.instance().get("clipboard").actionPerformed(null);
            } catch (RuntimeException demo) {
            }
        });
        // The clipboard action is stopped by the demo check, but ClipboardExport itself still
        // fills the system clipboard.
        assertEquals(Arrays.asList(demoMessage()), Gui.messages);

        new ClipboardExport().exportFile("", grid);
        String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        assertEquals(ClipboardExport.getClipboardText(grid), text);
        // Row 0 of TestGrids.grid is (0·7 + e·3 + 0) % 5 + 1, giving 1, 4, 2 for elements 0 to 2,
        // set between the two poles L1 and R1 with tabs.
        assertTrue(text.contains("L1\t1\t4\t2\tR1"), text);
    }

    @Test
    void reorderingKeepsRolesAndCommentsAndGridStatKeepsItsScale() throws IOException {
        StandardGrid grid = TestGrids.grid(3, 3);
        grid.getElementAt(0).setRole("father");
        grid.getConstructAt(0).setComment("asked twice");
        Grid copy = (Grid) grid.clone();
        assertEquals("father", copy.getElementAt(0).getRole());
        assertEquals("asked twice", copy.getConstructAt(0).getComment());

        // A rating of 8 lies outside the grid's 1-to-5 scale; after a GRIDSTAT round trip the
        // imported grid reports a maximum of 9 and keeps its topic.
        grid.setRatingAt(0, 0, 8);
        new GridStatExport().exportFile(new File(dir, "nine.dat").getPath(), grid);
        StandardGrid nine = new GridStatImport().importFile(new File(dir, "nine.dat").getPath());
        assertEquals(9, nine.getMaxRatingAsInt());
        assertEquals("Teachers", nine.getTopic());
    }
}
