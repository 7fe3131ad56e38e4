/*
 * Shows principal component analysis results for a grid: buildPCAViews takes an unrotated result,
 * may rotate it by varimax, and fills a tab pane with one scatter plot per pair of components plus
 * the tables that were asked for. Each tab wraps its plot or table in a TabPanel, and
 * getSelectedComponent unwraps it so the toolbar actions and updateOnTabChange act on the right
 * kind of component. The plot list and plotSettings are shared state: settings chosen from the
 * plot menu are pushed into every plot in the list. The table getters size and lay out their
 * tables so they can be painted without being displayed.
 */
package zalmevel.eval.pca.gui;

import zalmevel.core.grid.Grid;
import zalmevel.core.gui.tools.Buttons;
import zalmevel.core.gui.tools.FrameBuilder;
import zalmevel.core.gui.tools.Icons;
import zalmevel.eval.GridView;
import zalmevel.eval.pca.math.CopyOfVarimaxImpl;
import zalmevel.eval.pca.math.PCAInterface;
import zalmevel.eval.pca.math.PCAUnrotated;
import zalmevel.eval.pca.settings.PlotSettings;
import zalmevel.eval.pca.settings.PlotSettingsDialog;
import zalmevel.eval.pca.tables.Communalities;
import zalmevel.eval.pca.tables.ComponentScores;
import zalmevel.eval.pca.tables.Correlations;
import zalmevel.eval.pca.tables.ScreePlot;
import zalmevel.eval.pca.tables.StdComponentScores;
import zalmevel.eval.pca.tables.StructCoefficients;
import zalmevel.profiles.PlotProfile;
import zalmevel.profiles.Profiles;
import zalmevel.tools.Toolkit;
import zalmevel.tools.help.IHelpContext;
import zalmevel.tools.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ui.acemdi.MDIIcon;

/**
 * The PCA window: the settings on the left, the plots of each pair of
 * components and the chosen tables as tabs.
 */
public final class PCAView extends GridView implements IHelpContext
{
    /**
     * Built in the constructor before initUI, which places it in a scroll pane on the left.
     */
    private PCASettingsSubView pcaSettings;
    private JTabbedPane tabPane = new JTabbedPane();
    /**
     * Handed to each new plot and to the settings dialog; setPlotSettings replaces it as a whole.
     */
    private PlotSettings plotSettings = new PlotSettings();
    /**
     * Holds the plots of the latest run only; a pinned plot tab from an earlier run stays in the
     * tab pane but leaves this list, so settings changes and repaints no longer reach it.
     */
    private List<PCA2DPlot> pcaplots = new ArrayList<PCA2DPlot>();
    private JPopupMenu plotMenu = new JPopupMenu();

    private JButton buttonPlotZoomIn = Buttons.buildIconButton("iconPlus");
    private JButton buttonPlotZoomOut = Buttons.buildIconButton("iconMinus");
    private JButton buttonReset = Buttons.buildIconButton("iconReset");
    private JButton buttonDisplay = Buttons.buildIconButton("iconDisplay");

    /**
     * Tables of the latest run, each null when that table was not chosen or only survives in a
     * pinned tab.
     */
    private Correlations uiCorrelations;
    private ScreePlot uiScreePlot;
    private Communalities uiComm;
    private StructCoefficients uiStructCoeff;
    private ComponentScores uiCompScores;
    private StdComponentScores uiStdCompScores;

    public PCAView(Grid grid)
    {
        super(grid);
        pcaSettings = new PCASettingsSubView(this, grid);
        initUI();
    }

    /**
     * A view whose settings ask for the given number of components, as far
     * as the grid allows.
     */
    public PCAView(Grid grid, int components)
    {
        this(grid);
        int max = Toolkit.getMaxComponents(grid);
        // Clamps the request to the grid's maximum but not below 2 when the grid allows 2: with a
        // maximum of 5, a request of 8 gives 5 and a request of 1 gives 2; with a maximum of 1 the
        // result is always 1.
        pcaSettings.spinCompExtracted.setValue(Math.max(Math.min(2, max), Math.min(components, max)));
    }

    private void initUI()
    {
        // The toolbar inherited from GridView is emptied and rebuilt with the two toggles and this
        // view's own buttons.
        toolBar.removeAll();
        toolBar.add(toggleShowImages);
        toolBar.add(toggleShowWeight);
        toolBar.addSeparator();
        toolBar.add(buttonPlotZoomIn);
        toolBar.add(buttonPlotZoomOut);
        toolBar.add(buttonReset);
        toolBar.add(buttonDisplay);

        // The inherited image-toggle listener is taken off and replaced by a repaint of the PCA
        // plots.
        toggleShowImages.removeActionListener(imageToggleListener);
        ActionListener repaint = new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                repaintPlots();
            }
        };
        toggleShowImages.addActionListener(repaint);
        toggleShowWeight.addActionListener(repaint);
        buttonPlotZoomIn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                zoom(true);
            }
        });
        buttonPlotZoomOut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                zoom(false);
            }
        });
        buttonReset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                Component c = getSelectedComponent();
                if (c instanceof PCA2DPlot)
                    ((PCA2DPlot) c).refreshReset();
            }
        });
        buttonDisplay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                plotMenu.show(buttonDisplay, 0, buttonDisplay.getHeight());
            }
        });
        tabPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e)
            {
                updateOnTabChange();
            }
        });
        // With no tab yet, updateOnTabChange finds no selected component and disables the zoom,
        // reset and weight tools.
        resetPlotMenu();
        updateOnTabChange();

        add(new JScrollPane(pcaSettings), BorderLayout.WEST);
        add(tabPane, BorderLayout.CENTER);
    }

    /**
     * Shows the results of a PCA: the unrotated one, or its varimax rotation.
     * The tabs of an earlier run go unless they are pinned.
     */
    public void buildPCAViews(boolean correlations, boolean scree, boolean communalities,
            boolean structCoeff, boolean compScoreCoeff, boolean stdCompScores,
            int factors, PCAUnrotated pca, boolean varimax)
    {
        PCAInterface res = pca;
        if (varimax)
        {
            // The rotated object replaces the unrotated result, so every plot and table below
            // reads its values from the rotation.
            CopyOfVarimaxImpl v = new CopyOfVarimaxImpl(pca, factors);
            v.doVarimax();
            res = v;
        }
        // getComponents returns an array, so removing tabs inside the loop does not disturb the
        // iteration.
        for (Component c : tabPane.getComponents())
        {
            if (c instanceof TabPanel && !((TabPanel) c).isPinned())
                tabPane.remove(c);
        }
        // Cleared even when pinned tabs keep old plots or tables, so the getters return null for a
        // table that exists only in a pinned tab.
        pcaplots.clear();
        uiCorrelations = null;
        uiScreePlot = null;
        uiComm = null;
        uiStructCoeff = null;
        uiCompScores = null;
        uiStdCompScores = null;

        // Rotated components are labelled RC and unrotated ones PC; with 3 factors and varimax,
        // addInfo reads " (3, Varimax)".
        String pc = varimax ? "RC " : "PC ";
        String addInfo = " (" + factors + (varimax ? ", Varimax" : "") + ")";
        // One plot for each pair i < j: with 3 factors the tabs are 1/2, 1/3 and 2/3; with 1
        // factor no plot is made.
        for (int i = 1; i <= factors; i++)
        {
            for (int j = i + 1; j <= factors; j++)
            {
                PCA2DPlot plot = new PCA2DPlot(plotSettings, grid, i, j, res.getElementLoadings(),
                    res.getConstructLoadings(), res.getEvalsInPercent(), varimax, toggleShowImages, toggleShowWeight);
                pcaplots.add(plot);
                addTab(pc + i + " / " + pc + j, plot);
            }
        }
        if (correlations)
            addTab(PCASettingsSubView.CORRELATIONS, uiCorrelations = new Correlations(grid, res.getCorrelations()));
        if (scree)
            addTab(PCASettingsSubView.SCREE, uiScreePlot = new ScreePlot(grid, res.getEigenvalues(), res.getEvalsInPercent(), addInfo));
        if (communalities)
            addTab(PCASettingsSubView.COMMUNALITIES, uiComm = new Communalities(grid, res.getCommunalities(), addInfo));
        if (structCoeff)
            addTab(PCASettingsSubView.STRUCT_COEFF, uiStructCoeff = new StructCoefficients(grid, factors, res.getConstructLoadings(), addInfo, varimax));
        if (compScoreCoeff)
            addTab(PCASettingsSubView.COMP_SCORE_COEFF, uiCompScores = new ComponentScores(grid, factors, res.getCompScoreCoefficients(), addInfo, varimax));
        if (stdCompScores)
            addTab(PCASettingsSubView.STD_COMP_SCORE, uiStdCompScores = new StdComponentScores(grid, factors, res.getStdCompScores(), addInfo, varimax));

        // Pinned tabs keep their order and new tabs are appended after them, so index 0 is the
        // oldest pinned tab when any remain.
        if (tabPane.getTabCount() > 0)
            tabPane.setSelectedIndex(0);
        // Called directly because setSelectedIndex fires no change event when the index stays the
        // same, and there is nothing to select when no tab exists.
        updateOnTabChange();
    }

    private void addTab(String title, JComponent c)
    {
        tabPane.addTab(title, new TabPanel(this, title, tabPane, c));
    }

    /** The plot or table of the selected tab, or null. */
    private Component getSelectedComponent()
    {
        Component c = tabPane.getSelectedComponent();
        return c instanceof TabPanel ? ((TabPanel) c).getTableOrPlotComponent() : null;
    }

    private void zoom(boolean in)
    {
        Component c = getSelectedComponent();
        if (c instanceof PCA2DPlot)
        {
            // The plot and the tab panel that wraps it are scaled in step.
            TabPanel tab = (TabPanel) tabPane.getSelectedComponent();
            if (in)
            {
                ((PCA2DPlot) c).increaseScale();
                tab.increaseScale();
            }
            else
            {
                ((PCA2DPlot) c).decreaseScale();
                tab.decreaseScale();
            }
        }
        else if (c instanceof ScreePlot)
        {
            if (in)
                ((ScreePlot) c).increaseScale();
            else
                ((ScreePlot) c).decreaseScale();
        }
    }

    /** Enables the tools that fit the selected tab. */
    public void updateOnTabChange()
    {
        Component c = getSelectedComponent();
        boolean plot = c instanceof PCA2DPlot;
        // Zoom suits both plot kinds, while reset and the weight toggle only suit pair plots; the
        // image toggle is left enabled.
        buttonPlotZoomIn.setEnabled(plot || c instanceof ScreePlot);
        buttonPlotZoomOut.setEnabled(plot || c instanceof ScreePlot);
        buttonReset.setEnabled(plot);
        toggleShowWeight.setEnabled(plot);
    }

    /** Gives every plot the settings and draws them anew. */
    public void setPlotSettings(PlotSettings ps)
    {
        // Stored as well, so plots of the next run and the dialog start from these settings.
        plotSettings = ps;
        for (PCA2DPlot plot : pcaplots)
            plot.setPlotSettings(ps);
        repaintPlots();
    }

    public void repaintPlots()
    {
        for (PCA2DPlot plot : pcaplots)
            plot.refresh();
    }

    /**
     * Builds the menu of the plot settings button: the stored plot profiles
     * and the plot settings dialog.
     */
    public void resetPlotMenu()
    {
        plotMenu.removeAll();
        for (final PlotProfile profile : Profiles.instance().getPlotProfiles())
        {
            JMenuItem item = new JMenuItem(profile.getName());
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    // Choosing a stored profile applies its settings to every current plot and to
                    // later runs.
                    setPlotSettings(PlotSettings.getCopy(profile.getPlotSettings()));
                }
            });
            plotMenu.add(item);
        }
        // The separator only appears when at least one plot profile was listed above the dialog
        // entry.
        if (plotMenu.getComponentCount() > 0)
            plotMenu.addSeparator();
        JMenuItem dialog = new JMenuItem(Messages.getString("PlotSettingsDialog.51"));
        dialog.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                new PlotSettingsDialog(PCAView.this, plotSettings).setVisible(true);
            }
        });
        plotMenu.add(dialog);
    }

    public PCASettingsSubView getPcaSettings()
    {
        return pcaSettings;
    }

    public List<PCA2DPlot> getPcaplots()
    {
        return pcaplots;
    }

    public Component getUiCorrelations()
    {
        return laidOut(uiCorrelations);
    }

    public Component getUiScreePlot()
    {
        return laidOut(uiScreePlot);
    }

    public Component getUiComm()
    {
        return laidOut(uiComm);
    }

    public Component getUiStructCoeff()
    {
        return laidOut(uiStructCoeff);
    }

    public Component getUiCompScores()
    {
        return laidOut(uiCompScores);
    }

    public Component getUiStdCompScores()
    {
        return laidOut(uiStdCompScores);
    }

    /**
     * Sizes a table to its preferred size and lays it out, so that it can be
     * painted without being shown.
     */
    private static Component laidOut(Component c)
    {
        if (c != null)
        {
            // A component that was never shown has no size; giving it its preferred size and
            // laying out the whole tree gives its children bounds to paint into.
            c.setSize(c.getPreferredSize());
            layoutTree(c);
        }
        return c;
    }

    /**
     * Depth first: each container lays out before its children, so every child has its size before
     * it lays out its own children.
     */
    private static void layoutTree(Component c)
    {
        if (c instanceof Container)
        {
            ((Container) c).doLayout();
            for (Component child : ((Container) c).getComponents())
                layoutTree(child);
        }
    }

    @Override
    public String getCaption()
    {
        return FrameBuilder.buildTitle(Messages.getString("PCA"), grid);
    }

    @Override
    public MDIIcon getIcon()
    {
        return Icons.getMDIIcon("iconPCA");
    }

    @Override
    public void printMe()
    {
        // All tabs, pinned ones from earlier runs included, are offered for printing.
        new PrintDialog(tabPane.getComponents()).setVisible(true);
    }

    @Override
    public void savePNG()
    {
        // Only the plot or table of the selected tab is saved; with no tab selected nothing
        // happens.
        Component c = getSelectedComponent();
        if (c != null)
            Toolkit.showAndSavePNG(c);
    }
}
