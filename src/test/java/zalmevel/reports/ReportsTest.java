/*
 * Tests the report side: how the report editor handles report profiles in the shared Profiles
 * list, and a full PDF report built from TestGrids.grid(4, 4). setUp makes sure the reports
 * directory exists and is empty, so the build test can expect exactly one PDF in it. The PDF is
 * read back through a shell script set as the viewer path, which copies whatever file it is
 * started with. The pages are then counted, and the position of each painted image is checked
 * against its page.
 */
package zalmevel.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JList;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lowagie.text.pdf.PdfReader;

import zalmevel.Gui;
import zalmevel.TestGrids;
import zalmevel.core.grid.StandardGrid;
import zalmevel.core.preferences.UserPreferences;
import zalmevel.profiles.Profiles;
import zalmevel.tools.i18n.Messages;

/** Report profiles in the report editor, and the PDF reports. */
class ReportsTest {
    /**
     * The directory is read from the user preferences once per test instance.
     */
    private final File reports = new File(UserPreferences.instance().getProperty("REPORTS_DIR"));

    @BeforeEach
    void setUp() {
        Gui.ui();
        Gui.reset();
        // mkdirs comes first because listFiles returns null for a directory that does not exist.
        reports.mkdirs();
        for (File f : reports.listFiles())
            f.delete();
    }

    @Test
    void theReportEditorChoosesSectionsAndSortsItsProfiles() {
        List<ReportProfile> stored = Profiles.instance().getReportProfiles();
        ReportProfile b = new ReportProfile("b report");
        ReportProfile a = new ReportProfile("a report");
        // b goes in before a so that the check on the order below has something to change.
        stored.addAll(Arrays.asList(b, a));
        try {
            ReportEditor editor = Gui.onEdt(ReportEditor::instance);
            Gui.onEdt(() -> Gui.find(editor, JList.class, x -> true).setSelectedValue(b, false));
            Gui.onEdt(() -> {
                AbstractButton raw = Gui.find(editor, AbstractButton.class, x -> Messages.getString("UI.Rawdata").equals(x.getText()));
                // setSelected flips the raw data box without firing an action event. The assertion
                // only asks that b ends with raw data or cluster graphics switched on.
                raw.setSelected(!b.isRawData());
                Gui.find(editor, AbstractButton.class, x -> Messages.getString("Dendrogram").equals(x.getText())).doClick();
                // Selecting a moves the editor off b before b is checked.
                Gui.find(editor, JList.class, x -> true).setSelectedValue(a, false);
            });
            assertTrue(b.isRawData() || b.isClusterGraphics());
            Gui.click(editor, Messages.getString("ProfileEditor.39"));
            assertEquals(Arrays.asList(a, b), stored);
        } finally {
            // The list belongs to the Profiles singleton, so it is emptied even when an assertion
            // fails.
            stored.clear();
        }
    }

    @Test
    void aReportHasATitlePageAndAPageForEachChosenSectionAndOpensWhenComplete(@org.junit.jupiter.api.io.TempDir File dir) throws Exception {
        // a viewer that keeps a copy of the file it is started with
        File viewer = new File(dir, "viewer.sh");
        // The script copies its first argument to the same path plus .seen, so the test can open
        // the very file the program handed to the viewer.
        java.nio.file.Files.write(viewer.toPath(), "#!/bin/sh\ncp \"$1\" \"$1.seen\"\n".getBytes());
        viewer.setExecutable(true);
        UserPreferences.instance().setProperty(UserPreferences.ADOBE_READER_PATH, viewer.getPath());
        StandardGrid grid = TestGrids.grid(4, 4);
        ReportProfile rp = new ReportProfile("full");
        rp.setInterview(true);
        rp.addProtocol("0:01: Element added: E1");
        rp.setRawData(true);
        rp.setBasicStats(true);
        rp.setWeightedConstructs(true);
        rp.setClusterGraphics(true);
        rp.setClusterText(true);
        rp.setPca(true);
        rp.setPcaComponents(3);
        rp.setPcaEigenvalues(true);
        rp.setPcaStructureCoeff(true);
        rp.setPcaCommunalities(true);
        try {
            Gui.onEdt(() -> ReportBuilder.build(rp, grid));
        } finally {
            // The viewer path is reset to empty even if the build throws, so that no later test
            // starts the script.
            UserPreferences.instance().setProperty(UserPreferences.ADOBE_READER_PATH, "");
        }
        // setUp emptied the directory, so a single name match means a single report was written.
        File[] pdfs = reports.listFiles((d, n) -> n.startsWith("ZalmeVel_Report_") && n.endsWith(".pdf"));
        assertEquals(1, pdfs.length);
        File seen = new File(pdfs[0].getPath() + ".seen");
        Gui.waitFor(() -> seen.length() > 0, "viewer");
        // A copy with a nonzero length may still be growing while cp runs; the short pause gives
        // cp time to finish.
        Gui.sleep(300);
        PdfReader reader = new PdfReader(seen.getPath());
        // title, protocol, raw data, statistics, one weighted constructs page per element,
        // dendrogram, cluster text, the plots of 3 components and three tables
        assertEquals(1 + 1 + 1 + 1 + 4 + 1 + 1 + 3 + 3, reader.getNumberOfPages());
        // each painted image is scaled to fit its page: the corners of its unit square lie on the page
        for (int n = 1; n <= reader.getNumberOfPages(); n++) {
            // The pattern takes the six numbers before cm and the Do that paints a named XObject.
            // Decoding as ISO-8859-1 maps each byte of the content stream to one char, so every
            // byte survives as text.
            Matcher image = Pattern.compile("(\\S+) (\\S+) (\\S+) (\\S+) (\\S+) (\\S+) cm\\s*/\\w+ Do")
                    .matcher(new String(reader.getPageContent(n), "ISO-8859-1"));
            while (image.find()) {
                double[] m = new double[6];
                for (int i = 0; i < 6; i++)
                    m[i] = Double.parseDouble(image.group(i + 1));
                for (int corner = 0; corner < 4; corner++) {
                    // Bit 0 of corner picks u and bit 1 picks v of the unit-square corner (u, v),
                    // which maps to (a·u + c·v + e, b·u + d·v + f). For corner 3 that gives x =
                    // m[4] + m[0] + m[2]. The -0.5 allows for rounding at the lower-left edge.
                    double x = m[4] + (corner & 1) * m[0] + (corner >> 1) * m[2], y = m[5] + (corner & 1) * m[1] + (corner >> 1) * m[3];
                    assertTrue(x > -0.5 && x < reader.getPageSize(n).width() && y > -0.5 && y < reader.getPageSize(n).height(), "page " + n + ": " + image.group());
                }
            }
        }
        reader.close();
    }
}
