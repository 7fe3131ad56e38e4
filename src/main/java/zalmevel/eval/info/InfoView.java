/*
 * Builds a workbench panel that shows a grid in three tabs: a similarity matrix, a difference
 * matrix and a basic statistics text. A toolbar of two radio buttons switches both matrix tables
 * between elements and constructs. The constructor runs initUI once, which creates the two
 * InfoTable views, registers them as grid observers, wires the buttons and lays out the tabs. Each
 * mode switch pushes the new mode into both tables and then rewrites the total connectedness
 * header from the similarity table's model matrix. The same three views are used for printing,
 * each becoming one page section of a landscape Book.
 */
package zalmevel.eval.info;

import com.jgoodies.forms.factories.Borders;

import zalmevel.UI;
import zalmevel.converter.io.FileUtils;
import zalmevel.core.GridConstants;
import zalmevel.core.exceptions.UnstorableGridException;
import zalmevel.core.grid.Grid;
import zalmevel.core.grid.Grids;
import zalmevel.core.gui.IWorkbenchPanel;
import zalmevel.core.gui.tools.FrameBuilder;
import zalmevel.core.gui.tools.Icons;
import zalmevel.core.gui.tools.Printer;
import zalmevel.tools.Toolkit;
import zalmevel.tools.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import ui.acemdi.MDIIcon;

public class InfoView extends JPanel implements IWorkbenchPanel {
    
    /**
     * The elements and constructs buttons share buttonGroup, so exactly one of them is selected;
     * elements starts selected to match the ELEMENTS mode the tables are built with.
     */
    private JRadioButton buttonConstructs = new JRadioButton();
    private JRadioButton buttonElements = new JRadioButton();
    private ButtonGroup buttonGroup = new ButtonGroup();

    private Grid grid;
    /**
     * HTML pane above the similarity table; it is created in buildTotalConnectednessField and must
     * exist before setAdditionalStatistics runs.
     */
    private JEditorPane pane;
    private JPanel panelDifferences = new JPanel();
    private JPanel panelGrid;
    private JPanel panelSimilarities = new JPanel();
    private JScrollPane scrollDifferences;
    private JScrollPane scrollSimilarities;
    private JTabbedPane tabbedPane = new JTabbedPane();
    private InfoTable tableDifferences;
    private InfoTable tableSimilarities;
    private JPanel toolBar = new JPanel();

    private BasicStatsText infoGridView;

    /**
     * Read-only table variant whose header columns cannot be dragged into a new order.
     */
    private class PropTable
    extends JTable
    implements Observer {

        public PropTable() {
            super();
            getTableHeader().setReorderingAllowed(false);
        }

        @Override
        public Dimension getPreferredScrollableViewportSize() {
            // Width is the smaller of the table's preferred width and the default viewport width,
            // plus 100; height is the table's full preferred height. For example, a preferred
            // width of 300 and a default of 450 give 400.
            Dimension size = super.getPreferredScrollableViewportSize();
            return new Dimension(Math.min(getPreferredSize().width, size.width) + 100, getPreferredSize().height);
        }

        /**
         * Observer callback with an empty body, so grid changes do not alter this table.
         */
        public void update(Observable o, Object arg) {
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    }

    public InfoView(Grid grid) {
        this.grid = grid;
        initUI();
    }

    /**
     * The event source picks the branch: buttonElements selects ELEMENTS and any other source
     * selects CONSTRUCTS. Both tables always switch together, and the connectedness text is then
     * recomputed from the similarity table's new matrix.
     */
    private void switchMode(ActionEvent e) {
        if (e.getSource().equals(buttonElements)) {
            tableSimilarities.changeModes(GridConstants.SIMILARITY_MATRIX, GridConstants.ELEMENTS);
            tableDifferences.changeModes(GridConstants.DIFFERENCE_MATRIX, GridConstants.ELEMENTS);
        } else {
            tableSimilarities.changeModes(GridConstants.SIMILARITY_MATRIX, GridConstants.CONSTRUCTS);
            tableDifferences.changeModes(GridConstants.DIFFERENCE_MATRIX, GridConstants.CONSTRUCTS);
        }
        setAdditionalStatistics();
    }

    private void addObservers() {
        // Similarities table gets repainted after in-grid updates.
        grid.addObserver(getSimilaritiesMatrix());

        // Differences table gets repainted after in-grid updates.
        grid.addObserver(getDifferenceMatrix());
    }

    /**
     * setAdditionalStatistics reads the similarity table's model, so this must run after
     * initMatrixTables. The pane colour 0xE0E0E0 is the same as the border colour (224, 224, 224),
     * so the border blends into the pane.
     */
    private Component buildTotalConnectednessField() {
        pane = new JEditorPane();
        pane.setEditable(false);
        pane.setContentType("text/html");
        setAdditionalStatistics();
        pane.setBorder(BorderFactory. createLineBorder(new Color(224, 224, 224), 4));
        return pane;
    }

    public String getCaption() {
        return FrameBuilder.buildTitle(Messages.getString("InfoView.2"), getGrid()); //$NON-NLS-1$
    }
    
    public Observer getDifferenceMatrix() {
        return tableDifferences;
    }
    
    public File getFile() {
        // Returns null when the grid has no file name.
        File file = getGrid().getFilename() != null ? new File(grid.getFilename()) : null;
        return file;
    }

    public JFrame getFrame() {
        return FrameBuilder.buildExternalFrame(this);
    }
    
    public Grid getGrid() {
        return grid;
    }
    
    public String getHelpID() {
        return null;
    }
    
    public MDIIcon getIcon() {
        return Icons.getMDIIcon("iconInfo"); //$NON-NLS-1$
    }
    
    public JPanel getPanel() {
        return this;
    }

    public Observer getSimilaritiesMatrix() {
        return tableSimilarities;
    }
    
    public String getToolTip() {
        return Messages.getString("InfoView.4"); //$NON-NLS-1$
    }

    /**
     * Both buttons call the same switchMode, which tells them apart by the event source.
     */
    private void initButtonUI() {
        buttonGroup.add(buttonElements);
        buttonGroup.add(buttonConstructs);
        buttonElements.setText(Messages.getString("Elements")); //$NON-NLS-1$

        buttonElements.setSelected(true);
        buttonElements.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                switchMode(e);
            }
        });

        buttonConstructs.setText(Messages.getString("Constructs")); //$NON-NLS-1$
        buttonConstructs.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                switchMode(e);
            }
        });
    }

    private void initMatrixTables() {
        tableSimilarities = new InfoTable(this, grid, GridConstants.SIMILARITY_MATRIX, GridConstants.ELEMENTS);
        tableDifferences = new InfoTable(this, grid, GridConstants.DIFFERENCE_MATRIX, GridConstants.ELEMENTS);
    }

    private void initToolBarUI() {
        toolBar.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));
        toolBar.add(new JLabel(Messages.getString("InfoPanel.ShowMatrixFor")));
        toolBar.add(buttonElements);
        toolBar.add(buttonConstructs);
    }

    /**
     * The order matters. The tables must exist before they are added as observers, wrapped in
     * scroll panes, or read by buildTotalConnectednessField.
     */
    private void initUI() {
        initMatrixTables();
        addObservers();
        initButtonUI();
        initToolBarUI();

        panelSimilarities.setLayout(new BorderLayout());
        panelSimilarities.setBorder(Borders.TABBED_DIALOG_BORDER);

        panelDifferences.setLayout(new BorderLayout());
        panelDifferences.setBorder(Borders.TABBED_DIALOG_BORDER);

        scrollSimilarities = new JScrollPane(tableSimilarities);
        scrollSimilarities.setBorder(BorderFactory.createEmptyBorder());

        scrollDifferences = new JScrollPane(tableDifferences);
        scrollDifferences.setBorder(BorderFactory.createEmptyBorder());

        panelSimilarities.add(scrollSimilarities, BorderLayout.CENTER);
        // The connectedness pane goes into the similarity tab only; the difference tab has just
        // its table.
        panelSimilarities.add(buildTotalConnectednessField(), BorderLayout.NORTH);

        panelDifferences.add(scrollDifferences, BorderLayout.CENTER);

        panelGrid = new JPanel(new java.awt.BorderLayout());
        panelGrid.setBorder(Borders.EMPTY_BORDER);
        // infoGridView is also the Printable that getGridTextPart returns for printing.
        infoGridView = new BasicStatsText(grid);
        panelGrid.add(infoGridView, BorderLayout.CENTER);

        tabbedPane.add(Messages.getString("InfoPanel.MatrixSimi"), panelSimilarities); //$NON-NLS-1$
        tabbedPane.add(Messages.getString("InfoPanel.MatrixDiff"), panelDifferences); //$NON-NLS-1$
        tabbedPane.add(Messages.getString("InfoView.1"), panelGrid); //$NON-NLS-1$
        tabbedPane.setBorder(BorderFactory.createEmptyBorder());
        
        setLayout(new java.awt.BorderLayout());
        setBorder(BorderFactory.createEmptyBorder());
        add(toolBar, BorderLayout.NORTH);
        add(tabbedPane, BorderLayout.CENTER);
    }
    
    /**
     * Printing runs through Toolkit.runGUIAction. The busy flag is cleared before the print dialog
     * opens, so the UI is not busy while the user chooses a printer. It is set again only around
     * the actual print call.
     */
    public void printMe() {
        if(panelGrid == null || panelDifferences == null || panelSimilarities == null || panelGrid == null)
            return;

        Runnable printJob = new Runnable() {

            public void run() {
                UI.instance().setBusy(true);
                PrinterJob printJob = PrinterJob.getPrinterJob();
                Book book = new Book();
                PageFormat pf = new PageFormat();
                pf.setOrientation(PageFormat.LANDSCAPE);
                // The book order sets the printed order: similarity table, then difference table,
                // then the statistics text. All three use one landscape PageFormat.
                book.append(getTableSimilaritiesPart(), pf);
                book.append(getTableDifferencesPart(), pf);
                book.append(getGridTextPart(), pf);
                printJob.setPageable(book);
                UI.instance().setBusy(false);
                if(printJob.printDialog()) {
                    try {
                        UI.instance().setBusy(true);
                        printJob.print();
                        UI.instance().setBusy(false);
                    } catch(Exception e) {
                        e.printStackTrace();
                        UI.instance().setBusy(false);
                        JOptionPane.showMessageDialog(InfoView.this, e.getLocalizedMessage(), "Printing", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }

        };

        Toolkit.runGUIAction("Printing", printJob);
    }

    public Printable getTableDifferencesPart() {
        return new Printer.TablePrintWrapper(tableDifferences, Messages.getString("InfoPanel.MatrixDiff"));
    }

    public Printable getTableSimilaritiesPart() {
        return new Printer.TablePrintWrapper(tableSimilarities, Messages.getString("InfoPanel.MatrixSimi"));
    }

    public Printable getGridTextPart() {
        return infoGridView;
    }
    
    /**
     * Calls chooseFileAndSaveGrid whatever saveAs is. That call fills the filename buffer, which
     * is then used in the status message. The method returns false when either save exception is
     * caught.
     */
    public boolean saveMe(boolean saveAs) {
        StringBuffer filename = new StringBuffer();
        try{
            FileUtils.chooseFileAndSaveGrid(grid, filename);
            UI.instance().setStatusInfo(filename.toString() + Messages.getString("Editor.saved"));
            return true;
        }
        catch(UnstorableGridException e){
            e.printStackTrace();
        }
        catch(IOException e){
            e.printStackTrace();
        }
        return false;
    }
    
    public void savePNG() {
        Toolkit.showAndSavePNG(this);
    }
    
    public void setAdditionalStatistics() {
        setTotalConnectedness();
    }

    public void setFile(File file) {
        // not implemented
    }

    /**
     * Mode -1 selects elements and -2 selects constructs; any other value does nothing, and so
     * does a mode that is already selected. setSelected fires no ActionEvent, so switchMode is
     * called directly with an event whose source picks the branch.
     */
    public void setMode(int mode) {
        if(mode == -1) {
            if(buttonElements.isSelected())
                return;
            buttonElements.setSelected(true);
            switchMode(new ActionEvent(
                    buttonElements,
                    1,
                    ""));
        } else if(mode == -2) {
            if(buttonConstructs.isSelected())
                return;
            buttonConstructs.setSelected(true);
            switchMode(new ActionEvent(
                    buttonConstructs,
                    1,
                    ""));
        }
    }
    
    /**
     * The cast assumes the similarity table's model is a SimiTableModel. The value shown comes
     * from that model's current matrix, so it follows the elements or constructs mode.
     */
    private void setTotalConnectedness() {
        pane.setText("<html><body bgcolor=#E0E0E0>"
                + "<font style=\"font-family:Arial,Verdana;font-size:12pt;\"><b>"
                + Messages.getString("TotalConnectedness") //$NON-NLS-1$
                + "</b>"
                + Grids.getTotalConnectedness(((SimiTableModel) tableSimilarities.getModel()).getMatrix())
                + "</font></body></html>");
    }
}
