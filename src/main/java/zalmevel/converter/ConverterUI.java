/*
 * Builds a batch grid converter window that collects grid files into a table and writes every
 * listed grid into one chosen target format. Adding files detects each file's format, imports it
 * once to read topic, client and counts, and stores one string row per file in listCont, which the
 * table model reads directly. Pressing a format button asks for a target directory, imports every
 * listed file again from its stored path and hands each grid to exportFile with that button's
 * format code. All progress and errors accumulate as HTML in statusText, and the whole text is
 * redrawn in the status pane after each message. The window is a single eagerly created instance
 * reached through instance().
 */
package zalmevel.converter;

import com.jgoodies.forms.builder.ButtonStackBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import zalmevel.ZalmeVel;
import zalmevel.converter.exports.ExcelExport;
import zalmevel.converter.exports.FlexiGridExport;
import zalmevel.converter.exports.GridCorExport;
import zalmevel.converter.exports.GridStatExport;
import zalmevel.converter.exports.IdioGridExport;
import zalmevel.converter.exports.RTFExport;
import zalmevel.converter.exports.RepGrid2Export;
import zalmevel.converter.exports.SPSSExport;
import zalmevel.converter.imports.EnquireWithinImport;
import zalmevel.converter.imports.FlexiGridImport;
import zalmevel.converter.imports.FormatDetection;
import zalmevel.converter.imports.GridStatImport;
import zalmevel.converter.imports.RepGrid2Import;
import zalmevel.converter.io.FileUtils;
import zalmevel.core.exceptions.FileNotReadableException;
import zalmevel.core.exceptions.InvalidXMLException;
import zalmevel.core.exceptions.IsDemoException;
import zalmevel.core.exceptions.UnstorableGridException;
import zalmevel.core.exceptions.UnsupportedFormatException;
import zalmevel.core.grid.StandardGrid;
import zalmevel.core.gui.tools.Dialogs;
import zalmevel.core.gui.tools.Icons;
import zalmevel.core.gui.tools.ScrollPaneFactory;
import zalmevel.core.preferences.UserPreferences;
import zalmevel.tools.Toolkit;
import zalmevel.tools.help.HelpListener;
import zalmevel.tools.help.IHelpContext;
import zalmevel.tools.i18n.Messages;
import zalmevel.xml.XMLBuilder;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * Die Stapelverarbeitung dient zur Konversion mehrerer Grids.
 * Ihr Ziel ist es, Grids in unterschiedlichen Formaten in ein Zielformat zu
 * konvertieren. Daher werden Grids unterschiedlichen Formats berücksichtigt.
 * <p>
 * Hauptsächlich steuert sie also Grid-Im- und -Exports eines Stapels von Grids.
 *
 */
public class ConverterUI extends JFrame implements IHelpContext {
    /**
     * ActionListener für die Startbuttons der verschiedenen Formate.
     */
    private class ConversionListener implements ActionListener {
        /**
         * Target format code fixed per button when the listener is created; it is passed unchanged
         * to convertList and from there to exportFile.
         */
        private int formatCode;

        public ConversionListener(int formatCode) {
            this.formatCode = formatCode;
        }

        /**
         * The conversion runs later on the event queue, and the cursor is reset afterwards because
         * convertList switches to the wait cursor and never resets it itself.
         */
        public void actionPerformed(ActionEvent e) {
            Toolkit.runGUIAction(new Runnable() {
                public void run() {
                    Toolkit.runInEventQueueLater(new Runnable() {
                        public void run() {
                            convertList(formatCode);
                            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        }
                    });
                }
            });
        }
    }

    private JButton buttonAdd = new JButton(Messages.getString("AddFiles"));
    private JButton buttonExit = new JButton(Messages.getString("Exit"));
    private JButton buttonFlexiGrid = new JButton("FLEXIGRID");
    private JButton buttonGridStat = new JButton("GRIDSTAT");
    private JButton buttonIdioGrid = new JButton("Idiogrid");
    private JButton buttonRemove = new JButton(Messages.getString("RemoveFiles"));
    private JButton buttonRepGrid2 = new JButton("RepGrid");
    private JButton buttonSPSS = new JButton("SPSS Syntax");
    private JButton buttonXML = new JButton("ZalmeVel (GridXML)");
    private JButton buttonGridCor = new JButton("GridCor");
    private JButton buttonExcel = new JButton("Excel Spreadsheet");
    private JButton buttonRTF = new JButton("Word");
    private JButton buttonHelp = new JButton(Messages.getString("Help"), Icons.get("iconHelp"));
    /**
     * Table model over listCont; every change to listCont must be followed by fireTableDataChanged
     * so the table shows the new rows.
     */
    private GCTableModel dataModel;
    private JList<?> fileList;
    private JScrollPane fileScrollPane;
    private JTable fileTable;
    private JEditorPane htmlPane = new JEditorPane();

    /**
     * Each entry holds 8 strings: file name, directory, topic, client, element count, construct
     * count, full path and format description. Index 6 is the path convertList imports from.
     */
    private List<String[]> listCont;
    private JPanel panel;
    private JScrollPane statusScrollPane;
    private String statusText = "";

    /**
     * Model for the JTable showing files on a list. The content is managed by
     * listCont.
     */
    private class GCTableModel extends AbstractTableModel {
        /**
         * The first six headers match row indices 0 to 5, and "Format" shows index 7. initUI looks
         * columns up by these exact strings.
         */
        String[] columnNames = {Messages.getString("Filename"), Messages.getString("Directory"),
                Messages.getString("Topic"), Messages.getString("Client"), Messages.getString("Elements"),
                Messages.getString("Constructs"), "Format"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public String getColumnName(int col) {
            return columnNames[col].toString();
        }

        @Override
        public int getRowCount() {
            // Reads listCont on every call, so listCont must be non-null before any JTable uses
            // this model.
            return listCont.size();
        }

        @Override
        public Object getValueAt(int row, int col) {
            // the last column shows the format description, stored behind the full path
            if (col == 6) {
                // For example, column 6 of a GridStat row returns entry 7, its format description.
                // The full path in entry 6 is never shown.
                col = 7;
            }
            return listCont.get(row)[col];
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // The table is display-only; rows change only through the add and remove buttons.
            return false;
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Stores nothing; it only notifies listeners, so the shown value stays whatever
            // listCont holds.
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }

    /**
     * Private so that only the static instance below is created; the whole UI is built and sized
     * here.
     */
    private ConverterUI() {
        super();
        setTitle("GridConverter");

        initUI();
        pack();

    }

    /**
     * Created when the class loads, so the window is built the first time the class is used.
     */
    private static final ConverterUI instance = new ConverterUI();

    public static ConverterUI instance() {
        return instance;
    }

    /**
     * Adds listeners
     */
    private void addActionListeners() {

        // Like the conversion buttons, the file dialog and imports run later on the event queue,
        // and the wait cursor set inside addNewFilePressed is reset afterwards.
        buttonAdd.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Toolkit.runGUIAction(new Runnable() {
                    public void run() {
                        Toolkit.runInEventQueueLater(new Runnable() {
                            public void run() {
                                addNewFilePressed(listCont);
                                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                            }
                        });
                    }
                });
            }
        });

        buttonRemove.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Runs directly in the handler, unlike add and convert.
                removeFilePressed(listCont);
            }
        });

        buttonExit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        buttonHelp.addActionListener(new HelpListener(this));
        // Button-to-code mapping: FlexiGrid 1, GridStat 2, RepGrid 3, SPSS 4, GridXML 5, Idiogrid
        // 6, Excel 7, Word 8, GridCor 9. Each code must match a case in exportFile, or the export
        // is reported as unsupported.
        buttonSPSS.addActionListener(new ConversionListener(4));
        buttonFlexiGrid.addActionListener(new ConversionListener(1));
        buttonRepGrid2.addActionListener(new ConversionListener(3));
        buttonIdioGrid.addActionListener(new ConversionListener(6));
        buttonGridStat.addActionListener(new ConversionListener(2));
        buttonXML.addActionListener(new ConversionListener(5));
        buttonExcel.addActionListener(new ConversionListener(7));
        buttonRTF.addActionListener(new ConversionListener(8));
        buttonGridCor.addActionListener(new ConversionListener(9));
    }

    /**
     * Öffnet einen JFileChooser um nach neuen GridFormaten zu suchen.
     * Das diese geladen werden können wird zuvor mithilfe des
     * FormatDetection geprüft.
     * <p>
     * Wurde ein File erfolgreich geladen, wird es zur DateLst
     * hinzugefügt.
     *
     * @see FormatDetection
     */
    private void addNewFilePressed(List<String[]> listCont) {
        // Multi-selection chooser, so several files can be added in one step.
        JFileChooser chooser = Dialogs.buildMultiImportFileChooser();
        int returnVal = chooser.showOpenDialog(ConverterUI.this);
        // 0 is JFileChooser.APPROVE_OPTION; a cancelled dialog leaves the list unchanged.
        if (returnVal == 0) {
            // Set cursor to importing
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Files are handled one by one, and a failing file is only reported and skipped; the
            // files before and after it are still added.
            for (int fileNum = 0; fileNum < chooser.getSelectedFiles().length; fileNum++) {
                FlexiGridImport flexi = new FlexiGridImport();
                GridStatImport stat = new GridStatImport();
                RepGrid2Import repgrid = new RepGrid2Import();
                EnquireWithinImport ew = new EnquireWithinImport();
                StandardGrid aGrid = null;
                String filename = chooser.getSelectedFiles()[fileNum].toString();
                String filetitle = chooser.getSelectedFiles()[fileNum].getName();
                String directory = chooser.getSelectedFiles()[fileNum].getParent();

                FormatDetection fd = new FormatDetection();

                @SuppressWarnings("unused")
				Object[] val = new Object[6];
                try {
                    // Detected code picks the importer: 1 FlexiGrid, 2 GridStat, 3 RepGrid, 5
                    // GridXML, 10 EnquireWithin. Any other code throws UnsupportedFormatException,
                    // which is caught below like a read error.
                    int gForm = fd.getFileFormat(filename);
                    switch (gForm) {
                        case 2:
                            aGrid = stat.importFile(filename);
                            break;
                        case 1:
                            aGrid = flexi.importFile(filename);
                            break;
                        case 3:
                            aGrid = repgrid.importFile(filename);
                            break;
						case 10:
							aGrid = ew.importFile(filename);
							break;
                        case 5:
                            // Dialog messages are suppressed while the XML is parsed. If parsing
                            // throws, the reset on this line is skipped, which is why the flag is
                            // also cleared after the try block.
                            Dialogs.messagesDisabled = true;
                            aGrid = XMLBuilder.xmlToGrid(new File(filename));
                            Dialogs.messagesDisabled = false;
                            break;
                        default:
                            throw new UnsupportedFormatException();
                    }

                    // Row layout as described for listCont. The path goes to index 6 so a later
                    // conversion can re-import the file, and the detected code is kept only as its
                    // description text.
                    String[] temp = {filetitle, directory, aGrid.getTopic(), aGrid.getClientName(),
                            Integer.toString(aGrid.getElementCount()), Integer.toString(aGrid.getConstructCount()),
                            filename, FormatDetection.getFormatDescription(gForm)};

                    // The row is added only after a successful import, so listCont never holds a
                    // file that failed to load.
                    listCont.add(temp);
                    dataModel.fireTableDataChanged();
                    fileTable.revalidate();
                } catch (UnsupportedFormatException e1) {
                    // Each import failure prints the exception and appends a red status line
                    // naming the file as skipped.
                    e1.printStackTrace();
                    printImportantStatus(Messages.getString("FormatUnsupported") + filetitle
                            + Messages.getString("WasSkipped")); //$NON-NLS-1$
                } catch (InvalidXMLException e1) {
                    e1.printStackTrace();
                    printImportantStatus(Messages.getString("InvalidXML") + filetitle //$NON-NLS-1$
                            + Messages.getString("WasSkipped")); //$NON-NLS-1$
                } catch (FileNotReadableException e1) {
                    e1.printStackTrace();
                    printImportantStatus(Messages.getString("IOErrorUnreadable") + filetitle //$NON-NLS-1$
                            + Messages.getString("WasSkipped")); //$NON-NLS-1$
                } catch (IOException e1) {
                    e1.printStackTrace();
                    printImportantStatus(Messages.getString("IOError") + filetitle //$NON-NLS-1$
                            + Messages.getString("WasSkipped")); //$NON-NLS-1$
                }

                // Runs after both success and failure, so a failed XML import cannot leave dialogs
                // disabled.
                Dialogs.messagesDisabled = false;
            }
        }
    }

    /**
     * Liefert die Hilfeseite, die dieser Dialog zugeordnet ist.
     *
     * @return Die Hilfeseite als String.
     */
    public String getHelpID() {
        // Help page key that HelpListener resolves for this window.
        return "stapelverarbeitung_mit_dem_gridconverter_htm";
    }

    /**
     * Create GUI
     */
    private void initUI() {
        // The window's components are created under a fixed 14-point Arial setting; the user's
        // preferred size is set again at the end of this method.
        ZalmeVel.setUIFont(new FontUIResource("Arial", Font.PLAIN, 14));
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(true);
        setIconImage(Icons.get("iconConverter").getImage());
        // create panel
        FormLayout layout; // the form layout
        // Column 2 holds the file table and status pane, column 4 the add and remove buttons, and
        // column 6 the format buttons and help. The grow rows spread the buttons vertically.
        layout = new FormLayout(
                "4dlu, fill:pref:grow, 10dlu, pref,16dlu,max(pref;50dlu):none,4dlu", //$NON-NLS-1$
                "4dlu, pref, 4dlu:grow, pref, 4dlu:grow, pref, 4dlu:grow, pref, 4dlu:grow, " + //$NON-NLS-1$ //$NON-NLS-2$
                        "pref, 4dlu:grow, pref, 4dlu, 50dlu, pref,4dlu "); //$NON-NLS-1$

        FormLayout buttongLayout = new FormLayout("max(pref;50dlu):grow", //$NON-NLS-1$
                "pref:grow, pref, 8dlu, pref, 8dlu, pref, 8dlu, pref, 8dlu, pref, 8dlu, pref," + //$NON-NLS-1$
                        "pref:grow"); //$NON-NLS-1$

        // Must be set before the JTable is built, because the table asks the model for its row
        // count, which reads listCont.
        listCont = new ArrayList<String[]>();
        dataModel = createTableModel();

        // Sets up htmlPane and prints the ready message before the pane is wrapped in its scroll
        // pane below.
        initStatusList();
        fileTable = new JTable(dataModel);
        // With auto-resize off, columns keep their preferred widths and the scroll pane scrolls
        // sideways when they exceed the view.
        fileTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        DefaultListModel<Object> filelistModel = new DefaultListModel<Object>();

        fileList = new JList<Object>(filelistModel);
        fileList.setAutoscrolls(true);

        fileScrollPane = new JScrollPane(fileTable);
        statusScrollPane = ScrollPaneFactory.buildScrollPane(htmlPane, 1);
        panel = new JPanel(layout);
        CellConstraints cc = new CellConstraints();

        // The table spans rows 2 to 12 of the first content column.
        panel.add(fileScrollPane, cc.xywh(2, 2, 1, 11));
        // Build button panel
        ButtonStackBuilder b = new ButtonStackBuilder();
        // Buttons fill their cells, and glue between them spreads the stack over the height it is
        // given.
        b.setAlignment(CellConstraints.FILL, CellConstraints.FILL);

        b.addGridded(buttonSPSS);
        b.addGlue();
        b.addGridded(buttonFlexiGrid);
        b.addGlue();
        b.addGridded(buttonGridStat);
        b.addGlue();
        b.addGridded(buttonRepGrid2);
        b.addGlue();
        b.addGridded(buttonIdioGrid);
        b.addGlue();
        b.addGridded(buttonGridCor);
        b.addGlue();
        b.addGridded(buttonExcel);
        b.addGlue();
        b.addGridded(buttonRTF);
        b.addGlue();
        b.addGridded(buttonXML);

        JPanel buttonsPanel = b.getPanel();

        // The format stack spans rows 4 to 10 next to the add and remove buttons in column 4.
        panel.add(buttonsPanel, cc.xywh(6, 4, 1, 7));

        panel.add(buttonAdd, cc.xy(4, 6));
        panel.add(buttonRemove, cc.xy(4, 8));

        panel.add(statusScrollPane, cc.xywh(2, 14, 1, 2));
        panel.add(buttonHelp, cc.xywh(6, 15, 1, 1));
        // JTable.getColumn matches the header identifier and throws IllegalArgumentException if
        // none matches, so these keys must give the same strings as columnNames.
        TableColumn col = fileTable.getColumn(Messages.getString("Topic"));
        col.setPreferredWidth(60);
        col = fileTable.getColumn(Messages.getString("Client"));
        col.setPreferredWidth(60);
        col = fileTable.getColumn(Messages.getString("Elements"));
        col.setPreferredWidth(60);
        col = fileTable.getColumn(Messages.getString("Constructs"));
        col.setPreferredWidth(60);
        col = fileTable.getColumn("Format"); //$NON-NLS-1$
        col.setPreferredWidth(60);

        addActionListeners();
        getContentPane().add(panel, BorderLayout.CENTER);

        // Packs again after all components are added and centres the window on screen.
        pack();
        setLocationRelativeTo(null);
        // Restores the user's font size for everything created after this window.
        ZalmeVel.setUIFont(new FontUIResource("Arial", Font.PLAIN, UserPreferences.instance().getFontSize()));
    }

    /**
     * Die Konvertierung des Dateistapels wird veranlasst. Dazu wird über die
     * gesamte FileList geloopt und jedes List jeweils konvertiert.
     * <p>
     * Dabei ist das Format des zu konvertierenden Grids zu beachten
     * (von dem jeweiligen Grid) und das Format, in das konvertiert
     * werden soll.
     */
    @SuppressWarnings("unused")
    private void convertList(int formatID) {

        // The target is a directory; each file name is derived per grid.
        JFileChooser chooser = Dialogs.buildDirectoryChooser();

        // With an empty list nothing happens, not even the directory dialog.
        if (listCont.size() > 0) {
            int returnVal = chooser.showSaveDialog(ConverterUI.this);
            if (returnVal == 0) {
                // Set cursor to importing
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                String exportDir = chooser.getSelectedFile().getAbsolutePath();
                // Drops a trailing separator so that appending one below does not double it. For
                // example, a root path ending in the separator loses it and then gets exactly one
                // back before the file title.
                if (exportDir.charAt(exportDir.length() - 1) == File.separatorChar) {
                    exportDir = exportDir.substring(0, exportDir.length() - 1);
                }

                // if autoOverwrite is true, then it will be automatically set to
                // OVERWRITE.
                boolean autoOverwrite = false;
                FormatDetection fd = new FormatDetection();
                FlexiGridImport flexi = new FlexiGridImport();
                GridStatImport stat = new GridStatImport();
                RepGrid2Import repgrid = new RepGrid2Import();
                EnquireWithinImport ew = new EnquireWithinImport();
                StandardGrid aGrid = null;

                // Each grid is imported again from its stored path with a fresh detection, so the
                // export reflects the file as it is on disk at conversion time.
                for (int i = 0; i < listCont.size(); i++) {
                    String fileName = listCont.get(i)[6];
                    String fileTitle = listCont.get(i)[0];
                    try {
                        switch (fd.getFileFormat(fileName)) {
                            case 3:
                                aGrid = repgrid.importFile(fileName);
                                break;
                            case 2:
                                aGrid = stat.importFile(fileName);
                                break;
                            case 1:
                                aGrid = flexi.importFile(fileName);
                                break;
							case 10:
								aGrid = ew.importFile(fileName);
								break;
                            case 5:
                                aGrid = XMLBuilder.xmlToGrid(new File(fileName));
                                break;
                            default:
                                throw new UnsupportedFormatException();
                        }

                        // Target path is the export directory plus the source file title, with
                        // FileUtils.changeExtension applying the standard extension for the chosen
                        // format.
                        String exportFile = FileUtils.changeExtension(fileTitle, exportDir + File.separatorChar
                                + fileTitle, FileUtils.getStandardExtension(formatID));

                        // Once the user picks overwrite-all, existing targets are replaced without
                        // asking for the rest of this batch. The flag starts false on each
                        // conversion run.
                        if (autoOverwrite) {
                            exportFile(aGrid, exportFile, formatID);
                        } else {
                            if ((new File(exportFile)).exists()) {
                                // Asked only when the target already exists; a missing target is
                                // exported without a question.
                                int choice = Dialogs.showConfirmOverwriteAllDialog(this, new File(exportFile));
                                // 0 = overwrite, 1 = skip, anything else = overwrite all
                                if (choice == 0) {
                                    exportFile(aGrid, exportFile, formatID);
                                } else if (choice != 1) {
                                    // Any answer other than overwrite (0) or skip (1) overwrites
                                    // this file and every later existing one.
                                    autoOverwrite = true;
                                    exportFile(aGrid, exportFile, formatID);
                                }
                            } else {
                                // export!
                                exportFile(aGrid, exportFile, formatID);
                            }
                        }
                    } catch (UnsupportedFormatException e) {
                        // Only import failures land here; export errors are caught and reported
                        // inside exportFile. A failed file is skipped and the loop continues.
                        e.printStackTrace();
                        printImportantStatus(Messages.getString("FormatUnsupported") + fileTitle); //$NON-NLS-1$
                    } catch (InvalidXMLException e) {
                        e.printStackTrace();
                        printImportantStatus(Messages.getString("InvalidXML") + fileTitle); //$NON-NLS-1$
                    } catch (FileNotReadableException e) {
                        e.printStackTrace();
                        printImportantStatus(Messages.getString("IOErrorUnreadable") + fileTitle); //$NON-NLS-1$
                    } catch (IOException e) {
                        e.printStackTrace();
                        printImportantStatus(Messages.getString("IOError") + fileTitle); //$NON-NLS-1$
                    }
                }
                // Printed after the loop whether or not individual files failed; failures appear
                // as red lines above it.
                printStatus(Messages.getString("Finished"));
            }
        }
    }

    /**
     * Erzeugt die DataTable für die Darstellung der Liste geladener Dateis
     *
     * @return Das Table-Model
     */
    private GCTableModel createTableModel() {
        return new GCTableModel();
    }

    /**
     * Exports a grid.
     *
     * @param aGrid    The grid to export
     * @param filename The filename of the desired target
     * @param formatID The chosen target format
     */
    private void exportFile(StandardGrid aGrid, String filename, int formatID) {
        // Fresh exporter instances are made for each exported grid.
        FlexiGridExport flexi = new FlexiGridExport();
        RepGrid2Export repgrid = new RepGrid2Export();
        GridStatExport stat = new GridStatExport();
        SPSSExport spss = new SPSSExport();
        IdioGridExport idio = new IdioGridExport();
        ExcelExport excel = new ExcelExport();
        RTFExport rtf = new RTFExport();
        GridCorExport gridcor = new GridCorExport();

        try {
            // Codes match the format buttons wired in addActionListeners.
            switch (formatID) {
                case 3:
                    repgrid.exportFile(filename, aGrid);
                    break;
                case 2:
                    stat.exportFile(filename, aGrid);
                    break;
                case 1:
                    flexi.exportFile(filename, aGrid);
                    break;
                case 5:
                    // Messages are suppressed while writing XML, and the reset after the try block
                    // covers a write that throws.
                    Dialogs.messagesDisabled = true;
                    XMLBuilder.gridToXml(aGrid, filename);
                    Dialogs.messagesDisabled = false;
                    break;
                case 4:
                    spss.exportFile(filename, aGrid);
                    break;
                case 6:
                    idio.exportFile(filename, aGrid);
                    break;
                case 7:
                    excel.exportFile(filename, aGrid);
                    break;
                case 8:
                    rtf.exportFile(filename, aGrid);
                    break;
                case 9:
                    gridcor.exportFile(filename, aGrid);
                    break;
                default:
                    // An unknown code is reported and returns early, so no success message is
                    // printed for it.
                    printImportantStatus(Messages.getString("FormatUnsupported") + filename); //$NON-NLS-1$
                    return;
            }

            // Reached only when the exporter returned without an exception.
            printStatus(Messages.getString("Exported") + filename); //$NON-NLS-1$
        } catch (IOException e) {
            e.printStackTrace();
            printImportantStatus(Messages.getString("IOErrorExport") + filename); //$NON-NLS-1$
        } catch (UnstorableGridException e) {
            e.printStackTrace();
            printImportantStatus(Messages.getString("IOErrorExport") + filename); //$NON-NLS-1$
        } catch (IsDemoException e) {
            // A demo restriction is reported with the same export error line, but without a stack
            // trace.
            printImportantStatus(Messages.getString("IOErrorExport") + filename); //$NON-NLS-1$
        }
        // Clears the flag on every path that reaches the end, including failed XML writes.
        Dialogs.messagesDisabled = false;
    }

    /* ------------------------------------------
     * Status methods
     * ------------------------------------------
     */

    private void initStatusList() {
        // Starts with an empty log; the ready line below becomes its first entry.
        statusText = "";
        htmlPane.setEditable(false);
        htmlPane.setContentType("text/html");
        htmlPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        // The popup trigger fires on press on some platforms and on release on others, so
        // mousePressed hands the event to mouseReleased.
        htmlPane.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                mouseReleased(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    JPopupMenu menu = new JPopupMenu();
                    JMenuItem clear = new JMenuItem(Messages.getString("ClearStatus")); //$NON-NLS-1$
                    clear.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // Replaces the whole log with the plain ready text. printStatus then
                            // appends an empty green line and redraws the pane.
                            statusText = Messages.getString("Ready");
                            printStatus(""); //$NON-NLS-1$
                        }
                    });
                    menu.add(clear);
                    menu.pack();
                    menu.show(htmlPane, e.getX(), e.getY());
                }
            }
        });
        printStatus(Messages.getString("Ready")); //$NON-NLS-1$
    }

    /**
     * Appends the message as a red, non-wrapping line. An empty message instead clears the
     * accumulated log.
     */
    private void printImportantStatus(String msg) {
        if (msg.length() > 0) {
            statusText += "<font style=\"color:#D01010\"><nobr>" + msg + "</nobr></font><br>"; //$NON-NLS-1$
        } else {
            statusText = msg;
        }
        // Redraws the whole accumulated log on the event queue each time, so the pane always shows
        // every message since the last clear.
        Toolkit.runInEventQueueLater(new Runnable() {
            public void run() {
                htmlPane.setText("<html><body bgcolor=#FFFFFF>" //$NON-NLS-1$
                        + "<font style=\"font-family:Arial,Verdana;font-size:12pt;\">" + statusText //$NON-NLS-1$
                        + "</font></body></html>");
            }
        });
    }

    private void printStatus(String msg) {
        // Appends a green, non-wrapping line even when msg is empty, then redraws the full log on
        // the event queue.
        statusText += "<font style=\"color:#0F9A00\"><nobr>" + msg + "</nobr></font><br>"; //$NON-NLS-1$ //$NON-NLS-2$
        Toolkit.runInEventQueueLater(new Runnable() {
            public void run() {
                htmlPane.setText("<html><body bgcolor=#FFFFFF>" //$NON-NLS-1$
                        + "<font style=\"font-family:Arial,Verdana;font-size:12pt;\">" + statusText //$NON-NLS-1$
                        + "</font></body></html>"); //$NON-NLS-1$
            }
        });
    }

    /**
     * Removes a single or multple rows from the fileTable
     *
     * @param listCont The list the rows should be removed from
     */
    private void removeFilePressed(List<String[]> listCont) {
        // Selected rows are first copied out as row arrays, because removing by index would shift
        // later indices. For example, with rows 1 and 3 selected, removing row 1 first moves the
        // old row 3 to index 2.
        List<String[]> tempList = new ArrayList<String[]>();
        if (fileTable.getSelectedRowCount() > 0) {

            for (int i = 0; i < fileTable.getSelectedRows().length; i++) {
                tempList.add(listCont.get(fileTable.getSelectedRows()[i]));
            }

            while (!tempList.isEmpty()) {
                // Removes by object; arrays compare by identity, so only the selected row is
                // removed even if another row holds the same strings.
                listCont.remove(tempList.remove(0));
                dataModel.fireTableDataChanged();
                Toolkit.runInEventQueueLater(new Runnable() {
                    public void run() {
                        fileTable.revalidate();
                    }
                });
            }
        }

        // Runs even when nothing was selected, leaving the table without a selection after every
        // press.
        fileTable.getSelectionModel().clearSelection();

    }
}
