/*
 * Edits one Grid in a Swing panel made of a ratings table, a toolbar, keyboard bindings and a
 * client-name field. In the table, rows are constructs and the columns between the first and the
 * last are elements. Mouse adapters and key bindings write the shared fields rowSelected and
 * colSelected, and updateSelection turns them into table highlighting and enabled buttons. Most
 * edits reach an ActionManager as command strings, and its undo stack is cleared whenever
 * constructs or elements change outside it. The view observes its grid to keep the undo button and
 * the global save action current. Saving writes XML, optionally after a median imputation of zero
 * ratings that is reverted once the file is written.
 */
package zalmevel.editor;

import Jama.Matrix;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import zalmevel.UI;
import zalmevel.UIActions;
import zalmevel.converter.io.FileUtils;
import zalmevel.core.exceptions.UnstorableGridException;
import zalmevel.core.grid.Construct;
import zalmevel.core.grid.Element;
import zalmevel.core.grid.Grid;
import zalmevel.core.grid.Grids;
import zalmevel.core.grid.StandardGrid;
import zalmevel.core.gui.ISelectableGrid;
import zalmevel.core.gui.IWorkbenchPanel;
import zalmevel.core.gui.renderer.ElementsHeaderRenderer;
import zalmevel.core.gui.tools.Buttons;
import zalmevel.core.gui.tools.Dialogs;
import zalmevel.core.gui.tools.FrameBuilder;
import zalmevel.core.gui.tools.Icons;
import zalmevel.core.gui.tools.ToolBarFactory;
import zalmevel.core.preferences.UserPreferences;
import zalmevel.editor.actions.ActionManager;
import zalmevel.elicit.ElicitMainFrame;
import zalmevel.elicit.gui.AbstractElicitLabel;
import zalmevel.elicit.views.IElicitView;
import zalmevel.profiles.Profile;
import zalmevel.tools.Toolkit;
import zalmevel.tools.enroll.Infrastructure;
import zalmevel.tools.help.HelpListener;
import zalmevel.tools.help.IHelpContext;
import zalmevel.tools.i18n.Messages;
import zalmevel.xml.XMLBuilder;
import zalmevel.xml.XMLUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import ui.acemdi.MDIIcon;

/*
 * zalmevel: Hauptklasse für den Gittereditor
 */
public final class EditorView
                extends JPanel
                implements ISelectableGrid, IWorkbenchPanel, Observer, IHelpContext, IElicitView {
    
    //old matrix for median imputation
    private static Matrix oldRatings;
    public static final int EDITOR_CLEAN = 3;
    public static final int EDITOR_NEW_GRID = 1;
    public static final int EDITOR_OPEN = 2;
    
    /**
     * Selects the clicked row as a construct and clears any column selection, so updateSelection
     * enables only the construct buttons. A click below the last row gives rowAtPoint -1, which
     * leaves nothing selected and disables both button groups.
     */
    private final class ConstructMouseAdapter extends MouseAdapter {
        private final EditorGridTableUI table;
        private ConstructMouseAdapter(EditorGridTableUI table) {
            this.table = table;
        }
        public void mousePressed(MouseEvent e) {
            Point spot = e.getPoint();
            int row = table.rowAtPoint(spot);
            rowSelected = row;
            colSelected = -1;
            updateSelection();
        }
    }

    /**
     * Handles presses on the table header. Inner columns select an element, and a double-click
     * opens an inline name editor. The first and last columns clear the selection, and a
     * double-click on them opens the rating-scale dialog. The fields editDialog and textElement
     * are replaced on each editElement call and read by its listeners.
     */
    private final class ElementMouseAdapter extends MouseAdapter {
        private JDialog editDialog;
        private final EditorGridTableUI table;
        private final JTableHeader tableHeader;
        private JTextField textElement;

        private ElementMouseAdapter(EditorGridTableUI table,
                                         JTableHeader tableHeader) {
            this.table = table;
            this.tableHeader = tableHeader;
        }
        
        /**
         * Builds a modal dialog that holds the given text field and a close button. It is left
         * hidden so that editElement can size and place it before showing it.
         */
        private void createEditDialog(JTextField textElement) {
            editDialog = new JDialog(UI.instance());
            JButton closeButton = Buttons.buildIconButton("iconClose");
            closeButton.addActionListener(new ActionListener(){
                @Override
				public void actionPerformed(ActionEvent e){
                    editDialog.dispose();
                }
            });
            editDialog.setModal(true);
            
            JToolBar panel = new JToolBar();
            panel.add(textElement);
            panel.add(closeButton);
            
            editDialog.getContentPane().add(panel);
            // Undecorated, so the dialog shows only the field and the close button, with no title
            // bar.
            editDialog.setUndecorated(true);
            editDialog.setVisible(false);
        }
        
        /**
         * Opens the name editor for header column col, which maps to element index col-1. Enter
         * stores the text, moves the selection to the next column and calls this method again, so
         * names can be typed one after another. On the last element it first offers to add a new
         * one. Escape or the close button ends the chain. Because the dialog is modal,
         * setVisible(true) blocks until the dialog is disposed.
         */
        private void editElement(final MouseEvent e, final int col) {
            final Point spot = e.getPoint();
            // Places the dialog at the click's screen x and directly below the header, using the
            // header's preferred height rather than the click's y.
            spot.x += e.getComponent().getLocationOnScreen().x;
            spot.y = e.getComponent().getLocationOnScreen().y
                     + e.getComponent().getPreferredSize().height;
            textElement = new JTextField(20);
            createEditDialog(textElement);
            // Two listeners keep the name at 20 characters. keyTyped drops new input once 20 are
            // present, unless a selection is about to be replaced. keyPressed trims the last
            // character whenever the text is already longer than 20.
            textElement.addKeyListener(new KeyListener(){
                @Override
				public void keyPressed(KeyEvent e){
                    if(textElement.getText().length() > 20){
                        String s = textElement.getText();
                        textElement.setText(s.substring(0, s.length()-1));
                    }
                }
                @Override
				public void keyReleased(KeyEvent e){}
                @Override
				public void keyTyped(KeyEvent e){
                    // block further characters once the label has 20, unless they replace a selection
                    if(textElement.getText().length() >= 20 && textElement.getSelectedText() == null)
                        e.consume();
                }
            });
            textElement.addActionListener(new ActionListener() {
                @Override
				public void actionPerformed(ActionEvent aevt) {
                    // The name is stored before any question is asked, so it is kept even when
                    // adding a new element is declined.
                    grid.setElementAt(col-1, textElement.getText());
                    // Column col equals the element count only for the last element column; with 5
                    // elements, col 5 edits element index 4.
                    if (col == grid.getElementCount()) {
                        if (JOptionPane.showConfirmDialog(
                                table,
                                	Messages.getString("NewElementQuestion"),
                                	Messages.getString("AddElement"),
                                JOptionPane.YES_NO_OPTION)
                            != JOptionPane.OK_OPTION) {
                            editDialog.dispose();
                            return;
                        } else {
                            // The new element gets the old element count as its first constructor
                            // value, for example "5" when five elements existed. The recursive
                            // call with col+1 then finds index col within range and opens the
                            // editor on it.
                            Element newE = new Element(
                                    String.valueOf(grid.getElementCount()), "", "");
                            grid.addElement(newE);
                        }
                    }
                    setSelectedColumn(col+1);
                    updateSelection();
                    e.getPoint().x = spot.x;
                    e.getPoint().y = spot.y;
                    editDialog.dispose();
                    editElement(e, col+1);
                }
            });
            // Escape closes the editor without storing anything; Enter is the only path that
            // writes the name.
            textElement.addKeyListener(new KeyAdapter() {
                @Override
				public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
                        editDialog.dispose();
                }
            });
            // Only existing elements are edited. For a column past them, the dialog is disposed
            // without being shown, which also ends an Enter chain.
            if (col - 1 < grid.getElementCount()) {
                textElement.setText(grid.getElementAt(col - 1).getValue());
                textElement.requestFocus();
                editDialog.pack();
                editDialog.setLocation(spot);
                editDialog.setVisible(true);
            } else {
                editDialog.dispose();
            }
        }
        
        /**
         * Changes the rating range with a minimum spinner bounded 1..8 and a maximum spinner
         * bounded 2..9, both starting from the grid's current values. OK writes both values back
         * as strings; closing the dialog any other way keeps the old range.
         */
        private void editRatingScale(MouseEvent e) {
            final JDialog editDialog = new JDialog(UI.instance());
            final SpinnerNumberModel minModel = new SpinnerNumberModel(grid
                    .getMinRatingAsInt(), 1, 8, 1);
            final SpinnerNumberModel maxModel = new SpinnerNumberModel(grid
                    .getMaxRatingAsInt(), 2, 9, 1);
            final UneditableSpinner spinMax = new UneditableSpinner(
                    maxModel);
            final UneditableSpinner spinMin = new UneditableSpinner(
                    minModel);
            spinMin.setEnabled(false);
            // Keeps the maximum above the minimum by replacing the maximum spinner's model
            // whenever the minimum changes. A larger maximum is kept, otherwise it becomes min+1.
            // For example, min 5 with max 4 gives a model at 6 bounded 6..9, and min 3 with max 7
            // keeps 7 bounded 4..9.
            spinMin.addChangeListener(new ChangeListener() {
                @Override
				public void stateChanged(ChangeEvent e) {
                     int min = minModel.getNumber().intValue();
                     int max = ((Number)spinMax.getValue()).intValue();
                     if( max > min )
                         spinMax.setModel(new SpinnerNumberModel(max, minModel.getNumber().intValue() + 1, 9, 1));
                     else
                         spinMax.setModel(new SpinnerNumberModel(min + 1, minModel.getNumber().intValue() + 1, 9, 1));
                }                
            });
            JButton okButton = new JButton("OK");
            okButton.addActionListener(new ActionListener() {
                @Override
				public void actionPerformed(ActionEvent e) {
                    grid.setMinRating(spinMin.getValue().toString());
                    grid.setMaxRating(spinMax.getValue().toString());
                    editDialog.dispose();
                }
            });
            
            // Unlike the element editor, this dialog opens at the click point itself, converted to
            // screen coordinates.
            final Point spot = e.getPoint();
            spot.x += e.getComponent().getLocationOnScreen().x;
            spot.y += e.getComponent().getLocationOnScreen().y;
            
            // Nine columns: minimum label, gap, minimum spinner, wider gap, maximum label, gap,
            // maximum spinner, wider gap, OK button.
            FormLayout layout = new FormLayout("left:pref:grow,4dlu,right:pref:grow,8dlu,left:pref:grow,4dlu,right:pref:grow,8dlu,right:pref:grow", "center:pref:grow");
            JPanel panel = new JPanel(layout);
            panel.setBorder(BorderFactory.createEmptyBorder(5,5, 5, 5));
            CellConstraints cc = new CellConstraints();
            panel.add(new JLabel(Messages.getString("Editor.Min")), cc.xy(1, 1));
            panel.add(spinMin, cc.xy(3, 1));
            panel.add(new JLabel(Messages.getString("Editor.Max")), cc.xy(5, 1));
            panel.add(spinMax, cc.xy(7, 1));
            panel.add(okButton, cc.xy(9, 1));
            
            editDialog.getContentPane().add(panel);
            editDialog.setModal(true);
            editDialog.setTitle(Messages.getString("Editor.Scale"));
            editDialog.pack();
            editDialog.setLocation(spot);
            editDialog.setVisible(true);
        }
        
        /**
         * Column 0 returns early and skips the final updateSelection and focus request, because
         * clearSelection has already refreshed the buttons. The last column also clears, but then
         * falls through to them. A press outside every column gives -1, which lands in the element
         * branch and leaves both selections at -1.
         */
        @Override
        public void mousePressed(MouseEvent e) {
            Point spot = e.getPoint();
            int col
                    = tableHeader.columnAtPoint(spot);
            
            if (col == 0){
                clearSelection();
                if (e.getClickCount() >1){
                        editRatingScale(e);
                    }
                 return;
            }
                
            if (col == table.getColumnCount() - 1) {
                clearSelection();
                if (e.getClickCount() >1){
                    editRatingScale(e);
                }
            } else {
                colSelected = col;
                rowSelected = -1;
                if (e.getClickCount() >1){
                    editElement(e, col);
                }
            }
            updateSelection();
            // Focus moves to the panel so that its WHEN_ANCESTOR_OF_FOCUSED_COMPONENT bindings,
            // such as plain left and right, work after a header click.
            requestFocus();
        }
    }
    
    /**
     * Receives the events of most toolbar buttons and of the keyboard proxies, and holds the undo
     * stack that clearUndo empties. It is constructed with this view.
     */
    private ActionManager actionManager = new ActionManager(this);
    /**
     * Toolbar buttons are built from icon keys. The element and construct buttons among them are
     * switched on and off as groups by the selection methods.
     */
    private JButton buttonAddConstruct = Buttons.buildIconButton("iconAddConstruct");
    private JButton buttonAddElement = Buttons.buildIconButton("iconAddElement");
    private JButton buttonColorValues = Buttons.buildIconButton("iconColorCell");
    private JButton buttonDelConstruct = Buttons.buildIconButton("iconThrowConstruct");
    private JButton buttonMedianImputConstruct = Buttons.buildIconButton("iconMedianImputeConstruct");
    private JButton buttonDelElement = Buttons.buildIconButton("iconThrowElement");
    private JButton buttonDetails = Buttons.buildIconButton("iconDetails");
    private JButton buttonDown = Buttons.buildIconButton("iconDown");
    private JButton buttonFillWithZeros = Buttons.buildIconButton("iconZeros");    
    private JButton buttonHelp = Buttons.buildIconButton("iconHelp");
    private JButton buttonLeft = Buttons.buildIconButton("iconLeft");
    private JButton buttonNumValues = Buttons.buildIconButton("iconNumCell");
    private JButton buttonRandomize = Buttons.buildIconButton("iconRandom");
    private JButton buttonReflect = Buttons.buildIconButton("iconRev");
    private JButton buttonRight = Buttons.buildIconButton("iconRight");
    private JButton buttonUndo = Buttons.buildIconButton("iconUndo");
    private JButton buttonUp = Buttons.buildIconButton("iconUp");
    private JButton buttonAddConstructFromFile =
            Buttons.buildIconButton("iconAddConsFile");
    private JButton buttonAddElementFromFile =
            Buttons.buildIconButton("iconAddElemFile");
    private JButton buttonEditRole = Buttons.buildIconButton("iconEditRole");
    private JButton buttonSelImage = Buttons.buildIconButton("iconSelImage");
    private JButton buttonRemoveImage = Buttons.buildIconButton("iconRemoveImage");
    private JButton buttonEditWeight = Buttons.buildIconButton("iconEditWeight",
            Messages.getString("3_EditorView.0"));
    private JButton buttonSortByWeight = Buttons.buildIconButton("iconSortConstructs",
            Messages.getString("3_EditorView.1"));
    /**
     * Each toggle takes two message texts and two icon keys for its two states. Their listeners in
     * initActions apply isSelected() to the table or the grid.
     */
    private JToggleButton toggleShowWeight = Buttons.buildToggleIconButton(
    		Messages.getString("3_EditorView.2"), Messages.getString("3_EditorView.3"), "iconHideWeights", "iconShowWeights");
    private JToggleButton toggleShowImages = Buttons.buildToggleIconButton(
            Messages.getString("3_EditorView.6"), Messages.getString("3_EditorView.7"), "iconHideImages", "iconShowImages");
    private JToggleButton toggleRatingMode = Buttons.buildToggleIconButton(
            Messages.getString("3_EditorView.10"), Messages.getString("3_EditorView.11"), "iconRateColumn", "iconRateRow");
    private JButton buttonMergeGrids = Buttons.buildIconButton("iconMergeGrids");
    /**
     * Header column index of the selected element, or -1; the element index is one less. The mouse
     * handlers reset rowSelected to -1 whenever they set this field, and the reverse also holds.
     */
    private int colSelected = -1;
    /**
     * File the grid was opened from or last saved to. It is null for a new grid, which makes
     * actionSave fall back to save-as.
     */
    private File currentFile;
    private Grid grid;

    /**
     * Client-name panel shown below the table; the elicitation constructor hides it.
     */
    private JPanel quickEditPanel;

    /**
     * Table row of the selected construct, or -1.
     */
    private int rowSelected = -1;
    private JScrollPane scrollpane = new JScrollPane();
    /**
     * Replaced on each initTableUI call; the old table is removed as a grid observer first.
     */
    private EditorGridTableUI table;
    private JTextField textClientName;
    /**
     * The main toolbar and the separate help toolbar are joined into one strip by initUI.
     */
    private JToolBar toolBar = ToolBarFactory.buildToolBar(JToolBar.HORIZONTAL);
    private JToolBar toolBarHelp = ToolBarFactory.buildToolBar(JToolBar.HORIZONTAL);
    
    
    /**
     * The grid is set before initUI because the table and the client field are built from it.
     */
    public EditorView(Grid grid){
        setGrid(grid);
        initUI();
    }
    
    /**
     * Embeds the editor in an elicitation frame. Both toolbars and the client panel are hidden,
     * and number display is switched on by clicking the button so that its listener runs. The
     * rating mode comes from the profile. These calls need the components that this(grid) has
     * already built.
     */
    public EditorView(ElicitMainFrame elicitFrame, Grid grid, Profile profile){
        this(grid);
        toolBar.setVisible(false);
        toolBarHelp.setVisible(false);
        buttonNumValues.doClick();
        table.setLineByline(profile.isRatingLineByLine());
        quickEditPanel.setVisible(false);
    }
    
    /**
     * Used for a grid loaded from a file. The file is remembered and added to the recently used
     * list. A StandardGrid is marked saved again, because setGrid inside this(grid) marked it
     * unsaved.
     */
    public EditorView(Grid grid, File file){
        this(grid);
        currentFile = file;
        UserPreferences.instance().addLRUFile(file);
        if(grid instanceof StandardGrid) {
            StandardGrid sg = (StandardGrid) grid;
            sg.setSaved(true);
        }
    }

    /** Erzeugt eine Editor-Ansicht für ein neues, leeres Gitter
     *  und zeigt den Detail-Dialog an
     */
    public EditorView(int mode){
        // actionNew already builds a table, and initUI builds another one; initTableUI detaches
        // the first table from the grid before replacing it.
        actionNew();
        initUI();
    }

    /**
     * Starts from an empty StandardGrid with no file, so a later save goes to save-as, and opens
     * the details dialog on it.
     */
    private void actionNew() {
        setGrid(new StandardGrid());
        setCurrentFile(null);
        initTableUI();
        EditorBasicDialog dialog = new EditorBasicDialog(grid);
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
    }

    // Aktion 'Speichern'
    /**
     * @return true wenn gespeichert
     */
    private boolean actionSave() throws UnstorableGridException {
        // Three cases. With no file yet, the grid goes to save-as. An existing file is written
        // only when the overwrite dialog returns APPROVE_OPTION; otherwise nothing is saved and
        // false is returned. A file that no longer exists on disk is written without asking.
        if (currentFile != null) {
            if (currentFile.exists()) {
                int choice = Dialogs.showConfirmOverwriteDialog(this, currentFile);
                if (choice == JFileChooser.APPROVE_OPTION) {
                    return saveXML(currentFile);
                }
                // else abbruch
                return false;
            } else {
                return saveXML(currentFile);
            }
        } else {
            return actionSaveAs();
        }        
    }

    /**
     * @return true wenn gespeichert
     */
    //Aktion 'Speichern unter'
    private boolean actionSaveAs() throws UnstorableGridException {     
        // FileUtils.chooseFileAndSaveGrid picks the target and reports the chosen path in
        // selectedFile, and this method treats any non-null result as a completed save. A null
        // result returns false. Unlike saveXML, this path applies no median imputation. An
        // IOException becomes an UnstorableGridException that carries its message.
        if(grid != null){
        	StringBuffer selectedFile = new StringBuffer();
        	try {
       		File file = FileUtils.chooseFileAndSaveGrid(grid, selectedFile);
        		if (file == null) {
        			return false;
        		}
    		// The current file comes from the path written into the buffer, not from the returned
    		// File.
    		setFile(new File(selectedFile.toString()));
		} catch (IOException e) {
			throw new zalmevel.core.exceptions.UnstorableGridException(e.getLocalizedMessage());
		}
	    setStatusSaved();
	    return true;
        } else {
            return false;
        }
    }

    //Aktion 'Details'
    private void actionShowDetails(){
        // Once the dialog's setVisible returns, the table is rebuilt and the client field
        // reloaded, so changes made in the dialog appear in the view.
        if (grid == null) {
            return;
        } else
        {
            EditorBasicDialog dialog = new EditorBasicDialog(grid);
            dialog.setLocationRelativeTo(null);
            dialog.setVisible(true);
        }
        initTableUI();
        setClientField();
    }

    /**
     * Registers the view for grid changes so that update can refresh the undo button and the save
     * action; a null grid is skipped.
     */
    private void addObserver() {
        if (grid != null)
            grid.addObserver(this);
    }

    /**
     * Resets both indices and the table's own highlight, then lets updateSelection disable the
     * element and construct buttons.
     */
    public void clearSelection() {
        rowSelected = -1;
        colSelected = -1;
        table.clearSelection();
        repaintTableAndHeader();
        updateSelection();
    }

    /**
     * Used when nothing is selected. Grid-wide buttons such as add, fill or randomize keep their
     * state.
     */
    private void disableECActions(){
         buttonUp.setEnabled(false);
         buttonDown.setEnabled(false);
         buttonReflect.setEnabled(false);
         buttonDelConstruct.setEnabled(false);
         buttonLeft.setEnabled(false);
         buttonRight.setEnabled(false);
         buttonDelElement.setEnabled(false);
         buttonEditRole.setEnabled(false);
         buttonSelImage.setEnabled(false);
         buttonRemoveImage.setEnabled(false);
    }


    /**
     * Enables only the buttons that act on a row (up, down, reflect and delete construct) and
     * turns the element buttons off.
     */
    private void enableConstructActions(){
        buttonLeft.setEnabled(false);
        buttonRight.setEnabled(false);
        buttonDelElement.setEnabled(false);
        buttonEditRole.setEnabled(false);
        buttonSelImage.setEnabled(false);
        buttonRemoveImage.setEnabled(false);
        buttonUp.setEnabled(true);
        buttonDown.setEnabled(true);
        buttonReflect.setEnabled(true);
        buttonDelConstruct.setEnabled(true);
    }

    /**
     * Enables the element buttons. Image selection also needs the pictures feature. Image removal
     * additionally needs an image on the selected element, which is read at index colSelected-1.
     */
    private void enableElementActions(){
        buttonLeft.setEnabled(true);
        buttonRight.setEnabled(true);
        buttonDelElement.setEnabled(true);
        buttonEditRole.setEnabled(true);
        boolean imagesEnabled = Infrastructure.instance().isEnabled("pictures");
        buttonSelImage.setEnabled(imagesEnabled);
        buttonRemoveImage.setEnabled(imagesEnabled && (grid.getElementAt(colSelected-1).getImage() != null));
        buttonUp.setEnabled(false);
        buttonDown.setEnabled(false);
        buttonReflect.setEnabled(false);
        buttonDelConstruct.setEnabled(false);
    }

    public ActionManager getActionManager() {
        return actionManager;
    }
    public String getCaption() {
        return FrameBuilder.buildTitle("GridEditor", currentFile, grid);
    }
    
    public Component getComponent() {
        return this;
    }
    
    public File getCurrentFile() {
        return currentFile;
    }
    
    @Override
    public File getFile() {
        return currentFile;
    }

    @Override
    public JFrame getFrame() {
        return FrameBuilder.buildExternalFrame(this);
    }
    
    public Grid getGrid(){
        return grid;
    }
    
    @Override
    public String getHelpID() {
    	return "einsatzbereiche_f_r_den_grideditor_htm";
    }
    
    @Override
    public MDIIcon getIcon() {
        return Icons.getMDIIcon("iconEdit");
    }

    @Override
    public JPanel getPanel() {
        return this;
    }
    
    @Override
    public Dimension getPreferredSize() {        
        // Enforces a minimum of 400 by 300 and keeps any larger layout size; for example, 250 by
        // 500 becomes 400 by 500.
        Dimension s = super.getPreferredSize();
        if (s.width < 400) s.width = 400;
        if (s.height < 300) s.height = 300;
        return s;
    }
    
    @Override
    public int getSelectedColumn() {
        return colSelected;
    }
    
    @Override
    public int getSelectedRow() {
        return rowSelected;
    }
    
    @Override
    public JTable getTable() {
        return table;
    }
    
    @Override
    public String getToolTip() {
        return Messages.getString("3_EditorView.16");
    }
    
    /**
     * Setzt die InputMap und die ActionMap zur Tastatursteuerung
     */
    private void initActionMap() {
        
        // All bindings use WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so they fire while the panel or any
        // child such as the table has focus. The Ctrl+arrow bindings wrap a command string equal
        // to the icon key of the matching button and pass it to actionManager, just as the buttons
        // do.
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.CTRL_DOWN_MASK), "moveleft");
        getActionMap().put("moveleft", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                ActionEvent proxy = new ActionEvent(this, 1, "iconLeft");
                actionManager.actionPerformed(proxy);
            }
        });
        
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK), "moveright");
        getActionMap().put("moveright", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                ActionEvent proxy = new ActionEvent(this, 1, "iconRight");
                actionManager.actionPerformed(proxy);
            }
        });
        
        // Plain arrows move the element selection only within setSelectedColumn's bounds. With no
        // column selected, right asks for column 0 and is refused; left from column 1 also asks
        // for 0 and is refused. In both cases the selection stays where it was.
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "right");
        getActionMap().put("right", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                setSelectedColumn(getSelectedColumn() + 1);
                updateSelection();
            }
        });
        
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "left");
        getActionMap().put("left", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                setSelectedColumn(getSelectedColumn() - 1);
                updateSelection();
            }
        });
        
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK), "movedown");
        getActionMap().put("movedown", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // After the row move, focus is handed back to the table.
                ActionEvent proxy = new ActionEvent(this, 1, "iconDown");
                actionManager.actionPerformed(proxy);
                table.requestFocus();
            }
        });
        
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK), "moveup");
        getActionMap().put("moveup", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                ActionEvent proxy = new ActionEvent(this, 1, "iconUp");
                actionManager.actionPerformed(proxy);
                table.requestFocus();
            }
        });
        
        // Ctrl+Delete removes the selected construct when no element column is selected, and the
        // selected element otherwise. Only the construct case returns focus to the table.
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.CTRL_DOWN_MASK), "delete");
        getActionMap().put("delete", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                ActionEvent proxyE = new ActionEvent(this, 1, "iconThrowElement");
                ActionEvent proxyC = new ActionEvent(this, 1, "iconThrowConstruct");
                if (getSelectedColumn() == -1) {
                    actionManager.actionPerformed(proxyC);
                    table.requestFocus();
                }
                else actionManager.actionPerformed(proxyE);
            }
        });
    }
    
    /**
     * Wires every button. A few get their own listeners here, and the rest share actionManager. It
     * ends by installing the key bindings and disabling the element and construct buttons until
     * something is selected.
     */
    private void initActions() {
        final Component comp = this;
        buttonSortByWeight.addActionListener(new ActionListener(){
            @Override
			public void actionPerformed(ActionEvent e) {
                // Sorting reorders constructs directly through Grids rather than through
                // actionManager.
                Grids.sortConstructsByWeight(grid);
                clearUndo();
            }
        });
        buttonEditWeight.addActionListener(new ActionListener(){
            @Override
			public void actionPerformed(ActionEvent e) {
                // After the weight dialog, cluster weighting is switched on and weights are shown,
                // which also selects the show-weights toggle.
                new EditConstructWeightDialog(UI.instance(), grid);
                grid.setClusterWeighting(true);
                setShowWeights(true);
            }
        });
        buttonNumValues.addActionListener(new ActionListener(){
            @Override
			public void actionPerformed(ActionEvent e){
            	// Number display and color display are two buttons that set the same table flag;
            	// before the table exists they do nothing.
            	if (table != null)
                    table.setShowNumbers(true);
            }
        });
        buttonColorValues.addActionListener(new ActionListener(){
            @Override
			public void actionPerformed(ActionEvent e){
            	if (table != null)
                   table.setShowNumbers(false);
            }
        });
        buttonDetails.addActionListener(new ActionListener(){
            @Override
			public void actionPerformed(ActionEvent e){
                actionShowDetails();
            }
        });
        buttonHelp.addActionListener(new HelpListener(this));
        toggleRatingMode.addActionListener(new ActionListener(){
           public void actionPerformed(ActionEvent e){
                table.setLineByline(toggleRatingMode.isSelected());
            } 
        });
        toggleShowWeight.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // The toggle writes cluster weighting into the grid as well as showing or hiding
                // weights in the table.
                grid.setClusterWeighting(toggleShowWeight.isSelected());
                setShowWeights(toggleShowWeight.isSelected());
            } 
        });
        toggleShowImages.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                setShowImages(toggleShowImages.isSelected());
            } 
        });
        
        //init "Load constructs from file" button
        buttonAddConstructFromFile.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                JFileChooser chooser = Dialogs.buildFileChooser(true, 0);
                int returnVal = chooser.showOpenDialog(comp);
                if(returnVal == JFileChooser.APPROVE_OPTION) {
                    // Constructs from every grid read from the selected files are appended in
                    // order. The undo history is dropped afterwards because the grid changed
                    // outside actionManager.
                    List<Grid> grids = XMLUtilities.fetchGrids(chooser.getSelectedFiles());
                    for(Grid grid:grids) {
                        List<Construct> cs = grid.getConstructs();
                        getGrid().addConstructs(cs);                        
                    }
                    getGrid().setTopic(getGrid().getTopic());
                    clearUndo();
                }
            }
        });

        //init "Load elements from file" button
        buttonAddElementFromFile.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                JFileChooser chooser = Dialogs.buildFileChooser(true, 0);
                int returnVal = chooser.showOpenDialog(comp);
                if(returnVal == JFileChooser.APPROVE_OPTION) {
                    // Same as loading constructs, but appends the elements of every grid read.
                    List<Grid> grids = XMLUtilities.fetchGrids(chooser.getSelectedFiles());
                    for(Grid grid:grids) {
                        List<Element> es = grid.getElements();
                        getGrid().addElements(es);                        
                    }
                    getGrid().setTopic(getGrid().getTopic());
                    clearUndo();
                }
            }
        });

        //init buttonMergeGrids
        buttonMergeGrids.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent eact){
                JFileChooser chooser = Dialogs.buildFileChooser(true, 0);
                int returnVal = chooser.showOpenDialog(comp);
                if(returnVal == JFileChooser.APPROVE_OPTION) {
                    // Each selected grid is merged only if Grids.areMergeable accepts it against
                    // this grid. Otherwise an error dialog is shown and the next file is tried.
                    // For merged grids, constructs are appended and their ratings are then copied
                    // cell by cell.
                    List<Grid> grids = XMLUtilities.fetchGrids(chooser.getSelectedFiles());
                    Grid myGrid = getGrid();
                    for(Grid grid:grids) {
                        int oldsize = myGrid.getConstructCount();
                        if (Grids.areMergeable(myGrid, grid))
                        {
                            List<Construct> cs = grid.getConstructs();
                            myGrid.addConstructs(cs);
                            // New construct c maps to source construct c-oldsize. With 4
                            // constructs already here and 3 merged, rows 4, 5 and 6 take their
                            // ratings from rows 0, 1 and 2, for every element index of this grid.
                            for (int c = oldsize; c < myGrid.getConstructCount(); c++)
                            {
                                for (int e = 0; e < myGrid.getElementCount(); e++)
                                {
                                    myGrid.setRatingAt(c, e, grid.getRatingAt(c-oldsize, e));
                                }
                            }
                        }
                        else
                        {
                            JOptionPane.showMessageDialog (comp, "These Grids can't be merged due to different Elements. Elements must be the same for two Grids to be merged.", "Grids can't be merged", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                    myGrid.setTopic(myGrid.getTopic());
                    clearUndo();
                }     
            }
        });
        
        
        // Image display can be toggled only while the pictures feature is enabled.
        toggleShowImages.setEnabled(Infrastructure.instance().isEnabled("pictures"));
          
        // Undo starts disabled; update and updateSelection enable it once actionManager reports
        // something to undo.
        buttonUndo.setEnabled(false);
        
        // These buttons share actionManager as their listener, which handles them alongside the
        // keyboard proxies.
        buttonFillWithZeros.addActionListener(actionManager);
        buttonRandomize.addActionListener(actionManager);
        buttonMedianImputConstruct.addActionListener(actionManager);
        buttonUndo.addActionListener(actionManager);
        buttonLeft.addActionListener(actionManager);
        buttonRight.addActionListener(actionManager);
        buttonUp.addActionListener(actionManager);
        buttonDown.addActionListener(actionManager);
        buttonReflect.addActionListener(actionManager);
        buttonDelElement.addActionListener(actionManager);
        buttonDelConstruct.addActionListener(actionManager);
        buttonAddElement.addActionListener(actionManager);
        buttonAddConstruct.addActionListener(actionManager);
        buttonEditRole.addActionListener(actionManager);
        buttonSelImage.addActionListener(actionManager);
        buttonRemoveImage.addActionListener(actionManager);
        
        initActionMap();
        disableECActions();
    }
    
    /**
     * set the showWeights value 
     * @param b true if the weights are to be shown, false otherwise
     */
    protected void setShowWeights(boolean b) {
        // setSelected fires no action event, so syncing the toggle here does not run its listener
        // again. Without a table, nothing changes, including the toggle.
        if (table != null) {
            table.setShowWeights(b);
            if(toggleShowWeight.isSelected() != b)
                toggleShowWeight.setSelected(b);
        } 
    }

    public void setShowImages(boolean show){
        // Same pattern as setShowWeights, applied to the image toggle.
        if (table != null){
            table.setShowImages(show);
            if (toggleShowImages.isSelected() != show)
                toggleShowImages.setSelected(show);
        }
    }
    
    /**
     * the panel that contains the client name field
     */
    private void initQuickEditUI() {
        DefaultFormBuilder builder = new DefaultFormBuilder(
                new FormLayout("right:pref,2dlu,left:pref,2dlu,left:pref:grow"));
        // Starts with the grid's client name, or empty text when there is no grid. The caret
        // listener fires on every caret move as well as on edits. Each time, it writes the whole
        // field into the grid and echoes the name in the status bar.
        textClientName = new JTextField(
                grid != null ? grid.getClientName() : "", 40);
        textClientName.addCaretListener(new CaretListener() {
            @Override
			public void caretUpdate(CaretEvent e) {
                grid.setClientName(textClientName.getText());
                UI.instance().setStatusInfo2(Messages.getString("ClientNameSet")
                        + grid.getClientName());
            }
        });
        builder.appendSeparator(Messages.getString("3_EditorView.25"));
        builder.append(Messages.getString("Client")+":", textClientName, new JLabel());
        builder.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        quickEditPanel = builder.getPanel();
    }
    
    
    /**
     * initializes the table of grid components  
     */ 
    private void initTableUI() {
        // Builds a fresh table for the current grid and attaches header and cell mouse handlers. A
        // key handler copies the table's selected row into rowSelected after any key release. The
        // previous table is first removed as an observer so the grid stops updating it. Without a
        // grid, nothing happens.
        if(grid != null) {
            if (table != null)
                grid.deleteObserver(table);
            table = new EditorGridTableUI(grid);
            
            JTableHeader tableHeader = table.getTableHeader();
            tableHeader.addMouseListener(new ElementMouseAdapter(
                        table, tableHeader));
            table.addMouseListener(new ConstructMouseAdapter(table));
            table.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent e) {
                    rowSelected = table.getSelectedRow();
                    updateSelection();
                }
            });
            
            grid.addObserver(table);
            table.bindCtrlKeysOf(this);
            
            // The new table replaces the old one inside the same scroll pane, so the layout built
            // in initUI needs no change.
            scrollpane.setViewportView(table);
            scrollpane.setBorder(BorderFactory.createEmptyBorder());
        }
    }
    
    /**
     * the useful buttons of the view
     */
    private void initToolBarUI() {
        // The order here is the left-to-right toolbar order: details, display, rating fill and
        // mode, undo, element tools, then construct tools.
        toolBar.add(buttonDetails);
        toolBar.addSeparator();
        toolBar.add(buttonNumValues);
        toolBar.add(buttonColorValues);
        toolBar.add(toggleShowImages);
        toolBar.add(toggleShowWeight);
        toolBar.addSeparator();
        toolBar.add(buttonRandomize);
        toolBar.add(buttonFillWithZeros);
        toolBar.add(buttonMedianImputConstruct);        
        toolBar.add(toggleRatingMode);
        toolBar.addSeparator();
        toolBar.add(buttonUndo);
        toolBar.addSeparator();
        toolBar.add(buttonAddElement);
        toolBar.add(buttonDelElement);
        toolBar.add(buttonLeft);
        toolBar.add(buttonRight);
        toolBar.add(buttonSelImage);
        toolBar.add(buttonRemoveImage);
        toolBar.add(buttonEditRole);
        toolBar.add(buttonAddElementFromFile);        
        toolBar.addSeparator();
        toolBar.add(buttonAddConstruct);
        toolBar.add(buttonDelConstruct);
        toolBar.add(buttonUp);
        toolBar.add(buttonDown);
        toolBar.add(buttonReflect);
        toolBar.add(buttonEditWeight);
        toolBar.add(buttonSortByWeight);
        toolBar.add(buttonAddConstructFromFile);
        toolBar.add(buttonMergeGrids);

        toolBarHelp.add(buttonHelp);
    }
    
    /**
     * Initializing method
     * The view is divided into 3 parts:
     * the quickEditPanel: showing client infos
     * the scrollpanel: showing a grid table
     * the toolBar: showing useful buttons
     */
    private void initUI() {
        // initActions runs before the table exists; its listeners read table only when clicked,
        // and the number and color listeners check it for null.
        initActions();
        initToolBarUI();
        initTableUI();
        initQuickEditUI();
        setLayout(new BorderLayout());
        add(ToolBarFactory.buildSplitToolBarPanel(toolBar, toolBarHelp), BorderLayout.NORTH);
        add(scrollpane, BorderLayout.CENTER);
        add(quickEditPanel, BorderLayout.SOUTH);
    }
    
    @Override
    public void printMe() {
        // Prints the table as a single landscape page, one Book entry, after the system print
        // dialog confirms. The busy indicator is on while preparing and while printing, and off
        // while the dialog waits. A print failure is shown in a message box.
        if (table == null) return;
        Runnable printJob = new Runnable(){
            @Override
			public void run(){
                UI.instance().setBusy(true);
                PrinterJob printJob = PrinterJob.getPrinterJob();
                Book book = new Book();
                PageFormat pf = new PageFormat(); 
                pf.setOrientation(PageFormat.LANDSCAPE);
                Printable part = table;
                book.append(part, pf);
                printJob.setPageable(book);
                UI.instance().setBusy(false);
                if(printJob.printDialog()){
                    try {
                        UI.instance().setBusy(true);
                        printJob.print();
                        UI.instance().setBusy(false);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                        UI.instance().setBusy(false);
                        JOptionPane.showMessageDialog(EditorView.this, ex.getLocalizedMessage(),
                                "Printing", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        };
        Toolkit.runGUIAction("Printing", printJob);
    }
    
    private void repaintTableAndHeader() {
        table.repaint();
        table.getTableHeader().repaint();
    }
    
    @Override
    public boolean saveMe(boolean saveAs) {
        // An UnstorableGridException is printed and reported as false, so callers see only whether
        // the grid was saved.
        try {
            if(saveAs)
                return actionSaveAs();
            else
                return actionSave();
        } catch (UnstorableGridException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    public void savePNG() {
        // Exports the scroll pane, so the image covers the table area without the toolbars or the
        // client panel.
        Toolkit.showAndSavePNG(this.scrollpane);
    }
    
    private boolean saveXML(File file) throws UnstorableGridException {
        
        //give the flag to enable/disable median imputation
        if(UserPreferences.instance().getYesNoProperty("MEDIAN_IMPUTATION"))
        {
            MedianImpute(grid);
        }
        

        // The name returned by XMLBuilder, not the requested file, becomes the current file.
        String filename = XMLBuilder.gridToXml(grid, file);
        setCurrentFile(new File(filename));
        setStatusSaved(); 
        
        // The imputed matrix is only written, not kept. The ratings stored in oldRatings are put
        // back, and notifyOfSave is sent to the grid, which is cast to StandardGrid.
        if(UserPreferences.instance().getYesNoProperty("MEDIAN_IMPUTATION")) {
            grid.setMatrix(oldRatings);
            ((StandardGrid) grid).notifyOfSave();
        }
        
        return true;
    }
    
    private void setClientField() {
        // setGrid calls this during construction, before initQuickEditUI has created the field,
        // and the null check covers that call.
        if (textClientName != null && grid != null) {
            textClientName.setText(grid.getClientName());
        }
    }
    
    public void setCurrentFile(File currentFile) {
        this.currentFile = currentFile;
        invalidate();
        repaint();
    }
    
    public void setFile(File file) {
        // Only assigns the file; unlike setCurrentFile, it neither invalidates nor repaints.
        this.currentFile = file;
    }
    
    /** Drops the undo history, so that undo replays no older command on a new or changed grid. */
    private void clearUndo() {
        actionManager.clearStack();
        buttonUndo.setEnabled(false);
    }

    /**
     * Replaces the grid and clears the undo history. A non-null grid is marked unsaved and
     * observed. It must be a StandardGrid, because the cast throws ClassCastException otherwise.
     * The table is not rebuilt here; initTableUI does that.
     */
    public void setGrid(Grid aGrid) {
        grid = aGrid;
        clearUndo();
        if(grid != null) {
            ((StandardGrid) grid).setSaved(false);
            addObserver();
            setClientField();
        }
    }
    
    public void setSelectedColumn(int col) {
    
        // Accepts only element columns, 1 through getColumnCount()-2. With 7 columns, values 1 to
        // 5 are stored, while 0, 6 or -1 are ignored and the old selection stays; rowSelected is
        // untouched.
        if (table != null
                && col > 0 && col < table.getColumnCount() - 1) {
            colSelected = col;
        }
    }
    
    public void setSelectedRow(int row) {
        rowSelected = row;
    }
    
    /**
     * Both status helpers read the path of currentFile, so it must be set before they are called.
     */
    private void setStatusOpened() {
        UI.instance().setStatusInfo(currentFile.getPath()
                + Messages.getString("Editor.opened"));
    }
    
    private void setStatusSaved() {
        UI.instance().setStatusInfo(currentFile.getPath()
                + Messages.getString("Editor.saved"));
    }
    
    private void setStatusVoid() {
        UI.instance().setStatusInfo(" ");
    }

    private int showSaveConfirmDialog() {

        // Returns YES_OPTION, NO_OPTION or CANCEL_OPTION, or CLOSED_OPTION when the dialog is
        // closed without a choice.
        return JOptionPane.showConfirmDialog(this,
                Messages.getString("Editor.SaveQuestion"),
                Messages.getString("Editor.SaveGrid"),
                JOptionPane.YES_NO_CANCEL_OPTION);
    }

    @Override
    public void update(Observable o, Object arg) {
    	// Runs on each grid change. It refreshes the undo button and enables the global save
    	// action only outside demo mode and while the grid is unsaved. It then clears the status
    	// line, which also removes an earlier saved message.
    	buttonUndo.setEnabled(actionManager.canUndo());
        if( o instanceof StandardGrid) {
            StandardGrid grid = (StandardGrid) o;
            UIActions.instance().get("fileSave").setEnabled(!Infrastructure.instance().isDemo() && !grid.isSaved());
            setStatusVoid();
        }
    }
    
    private void updateColSelection(int col) {
        // Highlights column col and marks its header renderer as selected while unmarking the
        // other element headers; the first and last columns are skipped. A col below 1 only clears
        // the table selection and leaves the header marks as they were.
        table.clearSelection();
        
        if (col <1) {
            return;
        }
        table.setColumnSelectionInterval(col, col);
        
        TableColumnModel columns = table.getTableHeader().getColumnModel();
        for(int i=1; i< columns.getColumnCount() -1; i++){
        
            ElementsHeaderRenderer renderer =
                    (ElementsHeaderRenderer) columns.getColumn(i).getHeaderRenderer();
            if (renderer != null) {
                renderer.setSelected(i == col);
            }
        }
        table.getTableHeader().repaint();
    }

    private void updateRowSelection(int row) {
        // Clears all element header marks before selecting the row, so no header stays marked from
        // an earlier element selection.
        table.clearSelection();
        TableColumnModel columns = table.getTableHeader().getColumnModel();
        for(int i=1; i< columns.getColumnCount() -1; i++){
            ElementsHeaderRenderer renderer =
                    (ElementsHeaderRenderer) columns.getColumn(i).getHeaderRenderer();
            renderer.setSelected(false);
        }
        table.getTableHeader().repaint();
        table.setRowSelectionInterval(row, row);
    }
    
    public void updateSelection() {
             
        // Turns colSelected and rowSelected into highlighting and button state. Nothing selected
        // disables the element and construct buttons, a column alone selects an element, and a row
        // alone selects a construct. If both are set, no branch runs and the previous state stays.
        buttonUndo.setEnabled(actionManager.canUndo());
        
        if (colSelected == -1 && rowSelected == -1) {
            disableECActions();
        } else if (rowSelected ==-1) { 
            updateColSelection(colSelected);
            enableElementActions();
        } else if (colSelected == -1) {            
            updateRowSelection(rowSelected);
            enableConstructActions();
        } 
    }

    public boolean saveCurrentGrid() throws UnstorableGridException {
        // Asks before unsaved changes are left and returns whether the caller may go on. It
        // returns true with no grid, with an already saved grid, when the user declines to save,
        // or when save-as succeeds. It returns false on cancel, on closing the dialog, or when
        // saving fails. Yes always goes through save-as, even when a current file exists.
        if(grid != null) {
            if (!((StandardGrid)grid).isSaved()) {
                int choice = showSaveConfirmDialog();
                switch (choice) {
                case JOptionPane.YES_OPTION: 
                    return saveMe(true);                   
                case JOptionPane.NO_OPTION:
                    return true;
                }
                // cancel option
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

	/**
	 * The IElicitView methods from here on return null or false, or do nothing, in this editor;
	 * the exception is saveAsPNG, which delegates to savePNG.
	 */
	@Override
	public Profile getProfile() {
		return null;
	}

	@Override
	public void add(Element e, Point location) {
		// ignored
	}

	@Override
	public void add(Construct c, Point location) {
		// ignored
	}

	@Override
	public void removeContent(Element e) {
		// ignored
	}

	@Override
	public void removeContent(Construct c) {
		// ignored
	}

    @Override
    public boolean isElementListVisible() {
        return false;
    }

	@Override
	public void updateView() {
		// ignored
	}

	@Override
	public ElicitMainFrame getParentFrame() {
		return null;
	}

	@Override
	public boolean isWidgetPopupAllowed() {
		return false;
	}

	@Override
	public void saveAsPNG() {
		savePNG();		
	}

	@Override
	public JButton getNextButton() {
		return null;
	}

	@Override
	public void removeWidget(AbstractElicitLabel label) {
		// ignored		
	}
	
	@Override
	public void cleanUp() {
		// ignored		
	}

    @Override
    public void showCustomHelp() {
        // ignored
    }
    
    //makes a median imputation by replacing not answered elements by the median
    public static void MedianImpute(Grid grid)
    {
        // Without a grid, nothing is imputed and oldRatings keeps whatever an earlier call stored.
        if (grid == null)
        {
            return;
        }

        // oldRatings is static and therefore shared by all editor views; saveXML restores it right
        // after writing.
        oldRatings = grid.getMatrix();
        
        // The rows are copied into a new Matrix, so the set calls below change the copy, not the
        // arrays read from grid.getMatrix().
        double[][] x = grid.getMatrix().getArray();
        double[][] l = new double[x.length][];

        for(int i = 0; i < x.length; i++) 
        {
            l[i] = Arrays.copyOf(x[i], x[i].length);
        }

        Matrix m = new Matrix(l);

        for(int i=0;i<m.getRowDimension();i++)
        {
            ArrayList<Integer> values = new ArrayList<Integer>();
            ArrayList<Integer> na_id = new ArrayList<Integer>();
            int na_count = 0;
            int tmp = 0;
            for(int j=0;j<m.getColumnDimension();j++)
            {
                // Each rating is truncated to int; 0 counts as unanswered and any other value as
                // an answer, so 2.7 is taken as 2.
                tmp = (int)m.get(i, j);
                if(tmp == 0)
                {
                    na_count++;
                    na_id.add(j);
                }
                else
                {
                    values.add(tmp);
                }
            }
            // A row is filled only if it has at least one zero and at least two answers, since the
            // zeros must number fewer than the columns minus one. Row [3,0,5,4] has one zero and 1
            // < 3; the median of [3,5,4] is 4, giving [3,4,5,4]. Row [0,0,0,2] has three zeros,
            // which is not below 3, so it stays as it is.
            if(na_count>0 & na_count<m.getColumnDimension()-1)
            {
                int med = median(values);
                for(int j=0;j<na_id.size();j++)
                {
                    m.set(i, na_id.get(j), med);
                }
            }
        }
        // The imputed copy replaces the grid's matrix, and the grid holds it until oldRatings is
        // set back.
        grid.setMatrix(m);
    }
    
    private static int median(ArrayList<Integer> m) { 
        // Sorts a copy of the values and takes the middle one. For an even count, it takes the
        // mean of the two middle values, rounded half up by Math.round. So [3,5,4] gives 4, [2,3]
        // gives 3, and [1,2,4,5] gives 3. MedianImpute always passes at least two values.
        int middle = m.size()/2;
        int[] array = new int[m.size()];
        for(int i = 0;i<m.size();i++)
        {
            array[i] = m.get(i);
        }
        Arrays.sort(array);
        if (m.size()%2 == 1) { 
            return array[middle]; 
        } else {
            return Math.round((array[middle-1] + array[middle])/2.0f);
        }
    }
   
   
}
