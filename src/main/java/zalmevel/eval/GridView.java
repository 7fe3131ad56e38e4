/*
 * Swing panel that shows a grid's raw data in a zoomable table with a toolbar, plus tabs for basic
 * statistics, weighted-constructs diagrams, and similarity and difference matrices for elements
 * and constructs. Building with a non-null grid runs initUI, which calls initToolBarUI, which
 * calls initActions; with a null grid none of this runs, so tabbedPane and panelGrid stay null.
 * Toolbar clicks go through viewModeChanged and zoomChanged into the GridTableUI, and zoom steps 1
 * to 3 become the factor (step + 1) / 2. Only the first tab keeps the display buttons enabled.
 * Printing uses the table, saving uses the grid, and PNG export uses the selected tab.
 */
package zalmevel.eval;

import zalmevel.UI;
import zalmevel.converter.io.FileUtils;
import zalmevel.core.GridConstants;
import zalmevel.core.exceptions.UnstorableGridException;
import zalmevel.core.grid.Grid;
import zalmevel.core.grid.Grids;
import zalmevel.core.gui.IWorkbenchPanel;
import zalmevel.core.gui.tools.Buttons;
import zalmevel.core.gui.tools.FrameBuilder;
import zalmevel.core.gui.tools.Icons;
import zalmevel.core.gui.tools.ToolBarFactory;
import zalmevel.eval.info.BasicStatsGraphics;
import zalmevel.eval.info.InfoTable;
import zalmevel.eval.info.SimiTableModel;
import zalmevel.eval.info.WeightedConstructsDiagram;
import zalmevel.tools.Toolkit;
import zalmevel.tools.enroll.Infrastructure;
import zalmevel.tools.help.HelpListener;
import zalmevel.tools.help.IHelpContext;
import zalmevel.tools.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ui.acemdi.MDIIcon;

public class GridView extends JPanel implements IWorkbenchPanel, IHelpContext
{
    protected JButton buttonColorCells = Buttons.buildIconButton("iconColorCell");
    protected JButton buttonHelp = Buttons.buildIconButton("iconHelp");
    protected JButton buttonNumValues = Buttons.buildIconButton("iconNumCell");
    protected JButton buttonZoomMinus = Buttons.buildIconButton("iconMinus");
    protected JButton buttonZoomPlus = Buttons.buildIconButton("iconPlus");
    protected String filename;
    private boolean frameActivated = false;
    protected Grid grid = null;
    protected JScrollPane scrollPane = new JScrollPane();
    protected GridTableUI table = new GridTableUI();
    protected JToggleButton toggleShowImages = Buttons.buildToggleIconButton(
        Messages.getString("GridView.0"), Messages.getString("GridView.1"), "iconHideImages", "iconShowImages");
    protected JToggleButton toggleShowWeight = Buttons.buildToggleIconButton(
            Messages.getString("GridView.4"), Messages.getString("GridView.5"), "iconHideWeights", "iconShowWeights");
    protected JToolBar toolBar = ToolBarFactory.buildToolBar(JToolBar.HORIZONTAL);
    protected JToolBar toolBarHelp = ToolBarFactory.buildToolBar(JToolBar.HORIZONTAL);
    protected JToolBar toolBarTools = ToolBarFactory.buildToolBar(JToolBar.VERTICAL);
    /**
     * Current zoom step; zoomChanged keeps it between 1 and 3, but setZoom stores any value
     * unchecked.
     */
    private int zoomValue;
    /**
     * Assigned in initActions, so it stays null when the view was built without a grid.
     */
    protected ActionListener imageToggleListener;
    /**
     * First tab holding the raw data scroll pane; null when no grid was given.
     */
    private JPanel panelGrid;
    /**
     * Null when no grid was given, which is why savePNG checks it before use.
     */
    private JTabbedPane tabbedPane;

    /**
     * Leaves every field at its initializer and builds no layout or tabs.
     */
    private GridView()
    {

    }

    /**
     * With a null grid no UI is built, and table remains the placeholder GridTableUI created by
     * the field initializer.
     */
    public GridView(Grid grid)
    {
        this.grid = grid;
        if (grid != null) initUI();
    }

    /**
     * The filename is stored only after the delegated constructor has already built the UI; saveMe
     * does not read it and collects its own name instead.
     */
    public GridView(Grid grid, String filename)
    {
        this(grid);
        this.filename = filename;
    }

    /**
     * Adding scrollPane here takes it out of panelGrid, because a Swing component has only one
     * parent, so the raw table moves out of the first tab into this panel's centre.
     */
    public void adaptForSharedGrids()
    {
        add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Puts the table in a borderless scroll pane inside a BorderLayout panel so the table fills
     * the whole tab.
     */
    private JPanel buildPanelWithScroll(JTable table)
    {
        JPanel p = new JPanel(new BorderLayout());
        JScrollPane scroll = new JScrollPane(table);
        scroll.setBorder(BorderFactory.createEmptyBorder());
        p.add(scroll, BorderLayout.CENTER);
        return p;
    }

    public String getCaption()
    {
        String title = Messages.getString("UI.Rawdata");
        return FrameBuilder.buildTitle(title, grid);
    }

    public Component getComponent()
    {
        return this;
    }

    /**
     * No file is tracked: this always returns null, and setFile ignores its argument.
     */
    public File getFile()
    {
        return null;
    }

    public JFrame getFrame()
    {
        return FrameBuilder.buildExternalFrame(this);
    }

    public Grid getGrid()
    {
        return grid;
    }

    public String getHelpID()
    {
        return "die_grideditor-oberfl_che_htm";
    }

    public MDIIcon getIcon()
    {
        return Icons.getMDIIcon("iconView");
    }

    public JPanel getPanel()
    {
        return this;
    }

    public JPanel getGridPanel()
    {
        return panelGrid;
    }
    
    public GridTableUI getTable()
    {
        return table;
    }

    public String getToolTip()
    {
        return Messages.getString("GridView.9");
    }

    public int getZoom()
    {
        return zoomValue;
    }

    /**
     * Both view-mode buttons share viewModeChanged and both zoom buttons share zoomChanged; those
     * methods tell the buttons apart by event source.
     */
    private void initActions()
    {
        buttonNumValues.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                viewModeChanged(e);
            }
        });
        buttonColorCells.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                viewModeChanged(e);
            }
        });
        buttonZoomPlus.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                zoomChanged(e);
            }
        });
        buttonZoomMinus.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                zoomChanged(e);
            }
        });
        toggleShowWeight.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setShowWeights(toggleShowWeight.isSelected());
            }
        });
        imageToggleListener = new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setShowImages(toggleShowImages.isSelected());
            }
        };
        toggleShowImages.addActionListener(imageToggleListener);
        // The image toggle starts enabled only when the "pictures" feature is enabled in the
        // infrastructure.
        toggleShowImages.setEnabled(Infrastructure.instance().isEnabled("pictures"));
        buttonHelp.addActionListener(new HelpListener(this));
    }

    /**
     * Listeners are attached before the buttons are placed; the insertion order sets the
     * left-to-right button order.
     */
    private void initToolBarUI()
    {
        initActions();

        toolBar.add(buttonNumValues);
        toolBar.add(buttonColorCells);
        toolBar.add(toggleShowImages);
        toolBar.add(toggleShowWeight);
        toolBar.addSeparator();
        toolBar.add(buttonZoomPlus);
        toolBar.add(buttonZoomMinus);

        toolBarHelp.add(buttonHelp);
    }

    private void initUI()
    {
        // Replaces the placeholder table with one bound to the grid; this must come before the
        // scroll pane is created, because that wraps getTable().
        table = new GridTableUI(grid);

        initToolBarUI();

        scrollPane = new JScrollPane(getTable());
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        // This only records step 1, which the zoom mapping turns into factor 1.0; it does not call
        // zoom, so the table is not re-rendered here.
        setZoom(1);

        setLayout(new BorderLayout());
        panelGrid = new JPanel(new BorderLayout());
        panelGrid.add(scrollPane, BorderLayout.CENTER);

        InfoTable tableSimilaritiesE = new InfoTable(this, grid, GridConstants.SIMILARITY_MATRIX, GridConstants.ELEMENTS);
        InfoTable tableDifferencesE = new InfoTable(this, grid, GridConstants.DIFFERENCE_MATRIX, GridConstants.ELEMENTS);

        InfoTable tableSimilaritiesC = new InfoTable(this, grid, GridConstants.SIMILARITY_MATRIX, GridConstants.CONSTRUCTS);
        InfoTable tableDifferencesC = new InfoTable(this, grid, GridConstants.DIFFERENCE_MATRIX, GridConstants.CONSTRUCTS);

        tabbedPane = new JTabbedPane();
        tabbedPane.add(Messages.getString("GridFrame.Rawdata"), panelGrid);
        tabbedPane.add(Messages.getString("InfoView.1"), new JScrollPane(new BasicStatsGraphics(grid)));
        tabbedPane.add(Messages.getString("WCC"), new JScrollPane(new WeightedConstructsDiagram(grid,false)));
        // The comparison diagram is added only when the infrastructure holds a data object whose
        // isPro returns true.
        if (Infrastructure.instance().getZdat() != null && Infrastructure.instance().getZdat().isPro()) {
            WeightedConstructsDiagram compare = new WeightedConstructsDiagram(grid,true);
            int width = compare.getPreferredSize().width;
            int height = compare.getPreferredSize().height;
            // Adds 30 px per construct plus 100 px to the preferred height; for example, 10
            // constructs add 400 px, so the scroll pane can reach the whole diagram.
            height = height+grid.getConstructs().size()*30+100;
            compare.setPreferredSize(new Dimension(width,height));
            JScrollPane scrollPanel = new JScrollPane(compare);
            tabbedPane.add(Messages.getString("WCC2"), scrollPanel);
        }

        // The similarity tabs put a total connectedness header above the matrix; the difference
        // tabs show only the matrix.
        JPanel panelSimiE = new JPanel(new BorderLayout());
        panelSimiE.add( buildPanelWithScroll(tableSimilaritiesE), BorderLayout.CENTER );
        panelSimiE.add( buildTotalConnectednessField(tableSimilaritiesE), BorderLayout.NORTH);

        JPanel panelSimiC = new JPanel(new BorderLayout());
        panelSimiC.add( buildPanelWithScroll(tableSimilaritiesC), BorderLayout.CENTER );
        panelSimiC.add( buildTotalConnectednessField(tableSimilaritiesC), BorderLayout.NORTH);

        tabbedPane.add(Messages.getString("InfoPanel.MatrixSimi") + " " + Messages.getString("Elements"), panelSimiE);
        tabbedPane.add(Messages.getString("InfoPanel.MatrixDiff") + " " + Messages.getString("Elements"),
            buildPanelWithScroll(tableDifferencesE));

        tabbedPane.add(Messages.getString("InfoPanel.MatrixSimi") + " " + Messages.getString("Constructs"), panelSimiC);
        tabbedPane.add(Messages.getString("InfoPanel.MatrixDiff") + " " + Messages.getString("Constructs"),
            buildPanelWithScroll(tableDifferencesC));

        // The table's display buttons only act on the raw data table, so they are enabled when tab
        // 0 is selected and disabled on every other tab.
        tabbedPane.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                Component[] buttons = { buttonColorCells, buttonNumValues, buttonZoomMinus, buttonZoomPlus, toggleShowImages, toggleShowWeight };

                for (Component c : buttons)
                {
                    c.setEnabled(tabbedPane.getSelectedIndex() == 0);
                }
            }
        });

        add(ToolBarFactory.buildSplitToolBarPanel(toolBar, toolBarHelp), BorderLayout.NORTH);
        add(tabbedPane, BorderLayout.CENTER);

    }

    /**
     * Reads the similarity matrix from the table's model, so the model must be a SimiTableModel or
     * the cast fails. The HTML line shows the label and then the total connectedness computed by
     * Grids. The grey background matches the 4 px border colour (224, 224, 224).
     */
    private Component buildTotalConnectednessField(JTable t)
    {
        JEditorPane pane = new JEditorPane();
        pane.setEditable(false);
        pane.setContentType("text/html");
        pane.setText("<html><body bgcolor=#E0E0E0>" +
            "<font style=\"font-family:Arial,Verdana;font-size:12pt;\"><b>" +
            Messages.getString("TotalConnectedness") + "</b>" +
            Grids.getTotalConnectedness(((SimiTableModel) t.getModel()).getMatrix()) +
            "</font>" +
            "</body>" +
            "</html>");

        pane.setBorder(BorderFactory.createLineBorder(new Color(224, 224, 224), 4));
        return pane;
    }

    /**
     * Skips printing only if setTable was given null, because the constructors always leave a
     * table in place.
     */
    public void printMe()
    {
        if (table == null) return;

        // Prints the table as one landscape Printable in a Book; Toolkit.runGUIAction runs the
        // Runnable under the name "Printing".
        Runnable printJob = new Runnable()
        {
            public void run()
            {
                UI.instance().setBusy(true);
                PrinterJob printJob = PrinterJob.getPrinterJob();

                Book book = new Book();
                PageFormat pf = new PageFormat();

                pf.setOrientation(PageFormat.LANDSCAPE);

                Printable part = table;

                book.append(part, pf);

                printJob.setPageable(book);

                // The busy state is cleared before the print dialog opens and set again only while
                // printing runs.
                UI.instance().setBusy(false);

                if (printJob.printDialog())
                {
                    try
                    {
                        UI.instance().setBusy(true);
                        printJob.print();
                        UI.instance().setBusy(false);
                    }
                    catch (Exception ex)
                    {
                        UI.instance().setBusy(false);
                        ex.printStackTrace();
                        JOptionPane.showMessageDialog(GridView.this, ex.getLocalizedMessage(), "Printing", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        };

        Toolkit.runGUIAction("Printing", printJob);
    }

    /**
     * saveAs is ignored: FileUtils.chooseFileAndSaveGrid is always called with the grid and the
     * buffer, and the buffer's contents are then shown in the status line. Returns false if the
     * grid cannot be stored or an IOException occurs.
     */
    public boolean saveMe(boolean saveAs)
    {
        StringBuffer filename = new StringBuffer();
        try
        {
            FileUtils.chooseFileAndSaveGrid(grid, filename);
            UI.instance().setStatusInfo(filename.toString() + Messages.getString("Editor.saved"));
            return true;
        }
        catch (UnstorableGridException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    
    /**
     * A tab that is itself an IWorkbenchPanel exports itself; any other tab component goes to
     * Toolkit.showAndSavePNG. Nothing happens when no tabs were built.
     */
    public void savePNG() {
    	if(tabbedPane != null && tabbedPane.getSelectedComponent() != null){
    		if(tabbedPane.getSelectedComponent() instanceof IWorkbenchPanel){
    			IWorkbenchPanel wkbp = (IWorkbenchPanel)tabbedPane.getSelectedComponent();
    			wkbp.savePNG();
    		}else{
    			Toolkit.showAndSavePNG(tabbedPane.getSelectedComponent());
    		}
    	}
    	
    }

    public void setFile(File file){}

    /**
     * Negative indices return early; otherwise exactly one row and one column are selected, which
     * marks a single cell.
     */
    public void setSelectedCell(int row, int col)
    {
        if (row < 0 || col < 0) return;
        getTable().setRowSelectionInterval(row, row);
        getTable().setColumnSelectionInterval(col, col);
    }

    /**
     * Callable from code as well as from the toggle; the toggle is synced only when its state
     * differs. JToggleButton.setSelected fires no ActionEvent, so this does not call itself again.
     */
    public void setShowImages(boolean show)
    {
        if (table != null)
        {
            getTable().setShowImages(show);

            // update the GUI
            if (toggleShowImages.isSelected() != show)
                toggleShowImages.setSelected(show);
        }
    }

    protected void setShowWeights(boolean b)
    {
        if (table != null)
        {
            getTable().setShowWeights(b);
            if (toggleShowWeight.isSelected() != b) toggleShowWeight.setSelected(b);
        }
    }

    public void setTable(GridTableUI t)
    {
        this.table = t;
    }

    public void setZoom(int i)
    {
        this.zoomValue = i;
    }

    /**
     * Re-renders the table at the stored zoom step; steps 1, 2 and 3 give factors 1.0, 1.5 and
     * 2.0.
     */
    public void updateTable()
    {
        float zoomFactor = (getZoom() + 1) / 2f;
        table.updateTableUI(GridTableUI.DISPLAYMODE, zoomFactor);
    }

    /**
     * Events from any other source are ignored and change nothing.
     */
    void viewModeChanged(ActionEvent e)
    {
        if (e.getSource().equals(buttonNumValues))
        {
            getTable().setShowNumbers(true);
        }
        else if (e.getSource().equals(buttonColorCells))
        {
            getTable().setShowNumbers(false);
        }
        else return;
    }

    /**
     * Maps a zoom step to a scale with (val + 1) / 2; for example, step 2 gives 1.5.
     */
    protected void zoom(int val)
    {
        float zoomFactor = (val + 1) / 2f;

        GridTableUI table = getTable();
        table.updateTableUI(GridTableUI.DISPLAYMODE, zoomFactor);
    }

    /**
     * Plus raises the step by one up to 3 and minus lowers it by one down to 1. At a limit the
     * step stays the same but the table is still re-rendered; for example, plus at step 3 calls
     * zoom(3). Any other event source returns before re-rendering.
     */
    void zoomChanged(ActionEvent e)
    {
        if (e.getSource().equals(buttonZoomPlus))
        {
            if (zoomValue < 3) setZoom(zoomValue + 1);
        }
        else if (e.getSource().equals(buttonZoomMinus))
        {
            if (zoomValue > 1) setZoom(zoomValue - 1);
        }
        else return;

        zoom(getZoom());
    }

}
