/*
 * Tests the PCA view on 6-element, 4-construct grids, together with the unrotated and varimax
 * classes on their own. open builds an editor and starts the PCA action. run ticks or clears the
 * four optional table boxes and the varimax box in the settings sub view, presses the start button
 * and waits until the result tab titles change. The titles are read from the last JTabbedPane
 * directly inside the view. Other tests cover pinning and closing result tabs, the resize buttons,
 * printing, the PNG and plot-profile demo checks, and applying a plot profile from the display
 * menu.
 */
package zalmevel.eval.pca;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import zalmevel.Gui;
import zalmevel.TestGrids;
import zalmevel.UIActions;
import zalmevel.UIPartBuilder;
import zalmevel.core.exceptions.IsDemoException;
import zalmevel.core.grid.StandardGrid;
import zalmevel.eval.pca.gui.PCA2DPlot;
import zalmevel.eval.pca.gui.PCASettingsSubView;
import zalmevel.eval.pca.gui.PCAView;
import zalmevel.eval.pca.gui.TabPanel;
import zalmevel.eval.pca.math.CopyOfVarimaxImpl;
import zalmevel.eval.pca.math.PCAUnrotated;
import zalmevel.eval.pca.settings.PlotSettings;
import zalmevel.profiles.PlotProfile;
import zalmevel.profiles.Profiles;
import zalmevel.tools.i18n.Messages;

/** The PCA window: runs, plots, tables, tabs, print, PNG and the plot settings. */
class PCATest {
    /**
     * Reassigned by the communalities test when it opens a second PCA view.
     */
    private PCAView view;

    private PCAView open(StandardGrid grid) {
        Gui.onEdt(() -> UIPartBuilder.build(Gui.ui(), UIPartBuilder.UIParts.EDITOR, grid));
        Gui.onEdt(() -> UIActions.instance().get("pca").actionPerformed(null));
        // The expected two views are the editor and the PCA view, so no other view may be open;
        // the communalities test closes the views before it calls open again.
        Gui.waitFor(() -> Gui.ui().getViews().size() == 2, "PCA view");
        return Gui.onEdt(() -> (PCAView) Gui.ui().getActiveView().getDefaultComponent());
    }

    @BeforeEach
    void setUp() {
        Gui.ui();
        Gui.reset();
        view = open(TestGrids.grid(6, 4));
    }

    @AfterEach
    void tearDown() {
        TestGrids.closeViews();
    }

    /** The tabs of the results; they take the place of the raw data tabs of GridView. */
    private JTabbedPane tabs() {
        // Only direct children of the view are searched and the last one is taken, so panes nested
        // deeper inside the results are ignored.
        return Gui.onEdt(() -> {
            List<JTabbedPane> direct = new ArrayList<JTabbedPane>();
            for (java.awt.Component c : view.getComponents())
                if (c instanceof JTabbedPane)
                    direct.add((JTabbedPane) c);
            return direct.get(direct.size() - 1);
        });
    }

    private List<String> titles() {
        return Gui.onEdt(() -> {
            List<String> t = new ArrayList<String>();
            JTabbedPane p = tabs();
            for (int i = 0; i < p.getTabCount(); i++)
                t.add(p.getTitleAt(i));
            return t;
        });
    }

    /** Ticks every table, sets varimax and presses Start; returns when the tabs are built. */
    private void run(boolean varimax, boolean allTables) {
        // A run is detected only by a change of tab titles, so a run that gives the same titles as
        // before would make the wait time out.
        String before = titles().toString();
        Gui.onEdt(() -> {
            PCASettingsSubView s = view.getPcaSettings();
            // allTables sets all four optional boxes the same way; the plots, scree and structure
            // tabs do not depend on them, as the expected titles show.
            for (JCheckBox box : new JCheckBox[] { s.checkCorrelations, s.checkCommunalities, s.checkCompScoreCoeff, s.checkStdCompScores })
                box.setSelected(allTables);
            s.checkVarimax.setSelected(varimax);
        });
        Gui.click(view.getPcaSettings(), Messages.getString("PCASettings.7"));
        Gui.waitFor(() -> !titles().toString().equals(before), "PCA run");
    }

    @Test
    void unrotatedAndVarimaxRunsFillPlotsAndTablesAndTabsCanBePinnedAndClosed() {
        run(false, true);
        List<String> titles = titles();
        // With three components there are three plot pairs, followed by the tables in a fixed
        // order; the scree tab is at index 4.
        assertEquals("[PC 1 / PC 2, PC 1 / PC 3, PC 2 / PC 3, " + PCASettingsSubView.CORRELATIONS + ", " + PCASettingsSubView.SCREE + ", "
                + PCASettingsSubView.COMMUNALITIES + ", " + PCASettingsSubView.STRUCT_COEFF + ", " + PCASettingsSubView.COMP_SCORE_COEFF + ", "
                + PCASettingsSubView.STD_COMP_SCORE + "]", titles.toString());
        assertEquals(3, view.getPcaplots().size());
        JTable scores = Gui.onEdt(() -> Gui.find((java.awt.Container) view.getUiStdCompScores(), JTable.class, x -> true));
        // The standardized component scores have one row per element, six here.
        assertEquals(6, scores.getRowCount());

        // pin the scree tab: a varimax run keeps it and replaces the rest
        Gui.onEdt(() -> {
            // Index 4 is the scree tab, as the title list above shows; the toggle is found by its
            // TabPanel.2 tooltip.
            tabs().setSelectedIndex(4);
            Gui.find((TabPanel) tabs().getSelectedComponent(), javax.swing.JToggleButton.class,
                    b -> Messages.getString("TabPanel.2").equals(b.getToolTipText())).doClick();
        });
        run(true, false);
        // The pinned scree tab stays in front, and the new run with no optional tables adds the
        // rotated plots, a new scree tab and the structure tab.
        assertEquals("[" + PCASettingsSubView.SCREE + ", RC 1 / RC 2, RC 1 / RC 3, RC 2 / RC 3, " + PCASettingsSubView.SCREE + ", "
                + PCASettingsSubView.STRUCT_COEFF + "]", titles().toString());
        assertTrue(view.getPcaplots().get(0).isRotated());

        // closing the pinned tab asks first
        Gui.answer(JOptionPane.NO_OPTION);
        Gui.onEdt(() -> {
            tabs().setSelectedIndex(0);
            Gui.button((TabPanel) tabs().getSelectedComponent(), "iconClose").doClick();
        });
        assertEquals(6, titles().size());
        Gui.onEdt(() -> {
            // Index 1 is the unpinned RC 1 / RC 2 plot; it closes without asking and the count
            // falls to five.
            tabs().setSelectedIndex(1);
            Gui.button((TabPanel) tabs().getSelectedComponent(), "iconClose").doClick();
        });
        assertEquals(5, titles().size());
        assertFalse(titles().contains("RC 1 / RC 2"));
    }

    @Test
    void holdingAResizeButtonGrowsThePointsAStepAtATime() throws Exception {
        run(false, false);
        PCA2DPlot plot = view.getPcaplots().get(0);
        TabPanel tab = Gui.onEdt(() -> (TabPanel) tabs().getComponentAt(0));
        Gui.onEdt(() -> Gui.button(tab, "iconExpand").doClick());
        // Each pair names a resize button and the private int field of the plot it should raise;
        // the field is read by reflection.
        for (String[] b : new String[][] { { "iconC+", "constructSize" }, { "iconE+", "elementSize" } }) {
            java.lang.reflect.Field size = PCA2DPlot.class.getDeclaredField(b[1]);
            size.setAccessible(true);
            int before = size.getInt(plot);
            javax.swing.AbstractButton button = Gui.button(tab, b[0]);
            // The button is held for 500 ms and the value is read 300 ms after release. A growth
            // from 1 to 10 means repeated steps at a bounded rate, not a single step or an
            // unbounded jump.
            Gui.onEdt(() -> button.dispatchEvent(new java.awt.event.MouseEvent(button, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false)));
            Thread.sleep(500);
            Gui.onEdt(() -> button.dispatchEvent(new java.awt.event.MouseEvent(button, java.awt.event.MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false)));
            Thread.sleep(300);
            int grown = Gui.onEdt(() -> size.getInt(plot)) - before;
            assertTrue(grown >= 1 && grown <= 10, b[1] + " grew by " + grown);
        }
    }

    @Test
    void printListsTheTabsAndPngIsBehindTheDemoCheck() {
        run(false, false);
        List<String> boxes = new ArrayList<String>();
        // The answer records the text of every check box in the print dialog and then clicks
        // PrintDialog.0.
        Gui.answer((Consumer<Dialog>) d -> {
            for (JCheckBox b : Gui.all(d, JCheckBox.class))
                boxes.add(b.getText());
            Gui.click(d, Messages.getString("PrintDialog.0"));
        });
        Gui.onEdt(() -> UIActions.instance().get("filePrint").actionPerformed(null));
        // The print dialog offers one box per result tab, in tab order.
        assertEquals(titles(), boxes);

        // The PNG action may throw in the demo, so the exception is swallowed; the check is the
        // single recorded message below.
        Gui.onEdt(() -> {
            try {
                UIActions.instance().get("fileSavePNG").actionPerformed(null);
            } catch (RuntimeException demo) {
            }
        });
        assertEquals("[Demo Version: " + Messages.getString("DemoMessage") + "]", Gui.messages.toString());
    }

    @Test
    void communalitiesCoverEveryConstructWhenThereAreFewElements() {
        TestGrids.closeViews();
        // Four elements and five constructs, so there are fewer elements than constructs.
        view = open(TestGrids.grid(4, 5));
        run(false, true);
        JTable comm = Gui.onEdt(() -> Gui.find((java.awt.Container) view.getUiComm(), JTable.class, x -> true));
        // Communalities need one row per construct, five here, each with a non-empty value in
        // column 1.
        assertEquals(5, comm.getRowCount());
        for (int r = 0; r < 5; r++)
            assertFalse(comm.getValueAt(r, 1).toString().isEmpty());

        // a report profile asking for more components than the grid has gets the most it has
        PCAView report = Gui.onEdt(() -> new PCAView(TestGrids.grid(4, 5), 9));
        assertEquals(3, report.getPcaSettings().spinCompExtracted.getValue());
    }

    @Test
    void varimaxRotatesWithoutChangingTheCommunalities() {
        // Three components are extracted from a 7 by 5 grid; the loadings have one row per
        // construct and three columns.
        PCAUnrotated pca = new PCAUnrotated(3);
        pca.analyse(TestGrids.grid(7, 5));
        double[][] before = pca.getConstructLoadings();
        CopyOfVarimaxImpl varimax = new CopyOfVarimaxImpl(pca, 3);
        varimax.doVarimax();
        double[][] after = varimax.getConstructLoadings();
        double[] variances = varimax.getEigenvalues();
        // For each rotated component, the sum of the squared loadings in its column must equal its
        // reported eigenvalue within 1e-6.
        for (int k = 0; k < 3; k++) {
            double sum = 0;
            for (double[] row : after)
                sum += row[k] * row[k];
            assertEquals(sum, variances[k], 1e-6, "RC " + (k + 1));
        }
        boolean rotated = false;
        // For each construct, the sum of its squared loadings over the three components must stay
        // the same after rotation.
        for (int i = 0; i < before.length; i++) {
            double h1 = 0, h2 = 0;
            for (int k = 0; k < 3; k++) {
                h1 += before[i][k] * before[i][k];
                h2 += after[i][k] * after[i][k];
                // rotated turns true once any loading moves by more than 1e-3, so a rotation that
                // leaves the loadings as they were fails the test.
                rotated |= Math.abs(before[i][k] - after[i][k]) > 1e-3;
            }
            assertEquals(h1, h2, 1e-6);
        }
        assertTrue(rotated);
    }

    @Test
    void thePlotSettingsDialogRecoloursThePlotsAndPlotProfilesApplyFromTheMenu() {
        run(false, false);
        PCA2DPlot plot = view.getPcaplots().get(0);
        List<Throwable> refused = new ArrayList<Throwable>();
        // Three answers are given in the order the dialogs come up: the settings dialog, the
        // colour chooser opened from its colour button, and a text for a later prompt.
        Gui.answer((Consumer<Dialog>) d -> {
            // the first colour row is the element label background
            Gui.all(d, javax.swing.JButton.class).stream().filter(b -> Messages.getString("PlotSettingsDialog.56").equals(b.getText()))
                    .findFirst().get().doClick();
            Gui.click(d, Messages.getString("PlotSettingsDialog.2"));
            try {
                // This click may throw IsDemoException from the dialog. It is collected so that
                // the test can assert exactly one refusal and still close the dialog with
                // PlotSettingsDialog.1.
                Gui.click(d, Messages.getString("PlotSettingsDialog.4"));
            } catch (IsDemoException e) {
                refused.add(e);
            }
            Gui.click(d, Messages.getString("PlotSettingsDialog.1"));
        }, (Consumer<Dialog>) d -> {
            Gui.find(d, JColorChooser.class, x -> true).setColor(Color.RED);
            Gui.click(d, javax.swing.UIManager.getString("ColorChooser.okText"));
        }, "Red labels");
        // The settings dialog opens from the display button's popup menu, and it uses up the
        // answers given above.
        Gui.onEdt(() -> Gui.button(view, "iconDisplay").doClick());
        Gui.click(popup(), Messages.getString("PlotSettingsDialog.51"));
        assertEquals(Color.RED, plot.getPlotSettings().ELEMENT_LABEL_BG_COLOR);
        // the refusal is shown and the refused profile is not offered
        assertEquals(1, refused.size());
        assertTrue(Gui.messages.contains("Demo Version: " + Messages.getString("DemoMessage")), Gui.messages.toString());
        // Neither the in-memory profile list nor the profiles file on disk received a profile.
        assertTrue(Profiles.instance().getPlotProfiles().isEmpty());
        assertFalse(new File(Profiles.PROFILES_FILEPATH).exists());

        // past the check: a stored plot profile is applied from the plot menu
        PlotProfile wide = new PlotProfile("Wide lines");
        PlotSettings settings = new PlotSettings();
        settings.CONSTRUCT_LINE_WIDTH = 3.0;
        wide.setPlotSettings(settings);
        // The list is cleared so that "Wide lines" is its only entry; the finally block clears it
        // again so later tests start empty.
        Profiles.instance().getPlotProfiles().clear();
        Profiles.instance().getPlotProfiles().add(wide);
        try {
            Gui.onEdt(() -> {
                // The plot menu is rebuilt so that it lists the newly added profile before the
                // display button opens it.
                view.resetPlotMenu();
                Gui.button(view, "iconDisplay").doClick();
            });
            Gui.click(popup(), "Wide lines");
            assertEquals(3.0, plot.getPlotSettings().CONSTRUCT_LINE_WIDTH);
            // The plot takes the line width, but its settings do not compare equal to the
            // profile's object.
            assertNotEquals(settings, plot.getPlotSettings());
        } finally {
            Profiles.instance().getPlotProfiles().clear();
        }
    }

    /** The window that shows the plot menu. */
    private static java.awt.Container popup() {
        // Every showing window is searched for a showing popup menu; the test fails with an
        // AssertionError if none is open.
        return Gui.onEdt(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && Gui.find(w, javax.swing.JPopupMenu.class, x -> x.isShowing()) != null)
                    return Gui.find(w, javax.swing.JPopupMenu.class, x -> x.isShowing());
            throw new AssertionError("no plot menu");
        });
    }
}
