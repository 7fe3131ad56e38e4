package zalmevel.core.gui.tools;

import com.l2fprod.common.swing.JDirectoryChooser;

import zalmevel.ZalmeVel;
import zalmevel.converter.io.FileUtils;
import zalmevel.core.preferences.UserPreferences;
import zalmevel.tools.Toolkit;
import zalmevel.tools.i18n.Messages;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class Dialogs {

    public static boolean messagesDisabled = false;

    public static final String SEPERATOR_ROW_SPEC="bottom:20dlu";

    /**
     * interactive directory chooser.
     * @return JDirectoryChooser.
     */
    public static JDirectoryChooser buildDirectoryChooser() {
        JDirectoryChooser dc = new JDirectoryChooser();
        dc.setDialogTitle(Messages.getString("ExportDir"));
        dc.setCurrentDirectory(new File(UserPreferences.instance().getProperty("EXAMPLE_DIR")));
        return dc;
    }

    /**
     * Grid's file saver.
     * @return file saver.
     */
    public static JFileChooser buildExportFileChooser() {
        JFileChooser exporter = new JFileChooser();
        exporter.setDialogType(JFileChooser.OPEN_DIALOG);
        exporter.setDialogTitle(Messages.getString("Export"));
        exporter.setAcceptAllFileFilterUsed(false);

        exporter.addChoosableFileFilter(new FileUtils.XMLGridFilter());
        exporter.addChoosableFileFilter(new FileUtils.FlexiGridFilter());
        exporter.addChoosableFileFilter(new FileUtils.GridStatFilter());
        exporter.addChoosableFileFilter(new FileUtils.RepGrid2Filter());
        exporter.addChoosableFileFilter(new FileUtils.SPSSFilter());
        exporter.addChoosableFileFilter(new FileUtils.IdioGridFilter());

        exporter.setMultiSelectionEnabled(false);
        exporter.setCurrentDirectory(new File(UserPreferences.instance().getProperty("EXAMPLE_DIR")));

        return exporter;
    }

    /**
     * file chooser to import from many formats.
     * @return file chooser.
     */
    public static JFileChooser buildMultiImportFileChooser() {
        JFileChooser importer = new JFileChooser();
        importer.setDialogType(JFileChooser.OPEN_DIALOG);
        importer.setDialogTitle(Messages.getString("DialogBuilder.SelectImportFile"));
        importer.setMultiSelectionEnabled(true);
        importer.setCurrentDirectory(new File(UserPreferences.instance().getProperty("EXAMPLE_DIR")));
        return importer;
    }

    /**
     * interactive plot file chooser.
     * @param multiSelection multiple allow.
     * @param dialogType open/save.
     * @return file chooser.
     */
    public static JFileChooser buildPlotsFileChooser(boolean multiSelection, int dialogType) {

        JFileChooser chooser = new JFileChooser();

        chooser.setFileFilter(new FileUtils.PlotsFilter());
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setDialogType(dialogType);
        chooser.setMultiSelectionEnabled(multiSelection);

        File file = new File(UserPreferences.instance().getProperty("PLOTS_DIR"));
        chooser.setCurrentDirectory(file);

        return chooser;
    }

    /**
     * interactive PNG file chooser.
     * @param multiSelection multiple allow.
     * @param dialogType open/save.
     * @return file chooser.
     */
    public static JFileChooser buildPNGFileChooser(boolean multiSelection, int dialogType) {
        JFileChooser chooser = new JFileChooser();

        chooser.setFileFilter(new FileUtils.PNGFilter());
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setDialogType(dialogType);
        chooser.setMultiSelectionEnabled(multiSelection);

        File file = new File(UserPreferences.instance().getProperty("PLOTS_DIR"));
        chooser.setCurrentDirectory(file);

        return chooser;
    }

    /**
     * interactive external program file chooser.
     * @return file chooser.
     */
    public static JFileChooser buildExeFileChooser() {

        JFileChooser chooser = new JFileChooser();

        chooser.setFileFilter(new FileUtils.ExeFilter());
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setDialogType(JFileChooser.OPEN_DIALOG);

        chooser.setMultiSelectionEnabled(false);

        return chooser;
    }

    /**
     * interactive image file chooser.
     * @return file chooser.
     */
    public static JFileChooser buildImageFileChooser() {
        String path = UserPreferences.instance().getImageDir();

        JFileChooser chooser = new JFileChooser(path);

        chooser.setFileFilter(new FileUtils.ImageFilter());
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setDialogType(JFileChooser.OPEN_DIALOG);

        chooser.setMultiSelectionEnabled(false);

        return chooser;
    }

    /**
     * internal file chooser: save/open.
     * @param multiSelection multiple allow.
     * @param dialogType open/save.
     * @return file chooser.
     */
    public static JFileChooser buildFileChooser(boolean multiSelection, int dialogType) {
        if (dialogType == JFileChooser.SAVE_DIALOG) {
            return buildExportFileChooser();
        }
        JFileChooser chooser = new JFileChooser();

        chooser.setFileFilter(new FileUtils.XMLGridFilter());
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setDialogType(dialogType);

        chooser.setMultiSelectionEnabled(multiSelection);

        File file = new File(UserPreferences.instance().getProperty("EXAMPLE_DIR"));
        chooser.setCurrentDirectory(file);

        return chooser;
    }

    /**
     * import file chooser.
     * @return file chooser.
     */
    public static JFileChooser createImportFileChooser() {
        JFileChooser importer = new JFileChooser();
        importer.setDialogType(JFileChooser.OPEN_DIALOG);
        importer.setDialogTitle(Messages.getString("DialogBuilder.SelectImportFile"));
        importer.setMultiSelectionEnabled(false);
        importer.setCurrentDirectory(new File(UserPreferences.instance().getProperty("EXAMPLE_DIR")));
        return importer;
    }

    // -------------------- Input dialogs -------------------------------------

    /**
     * dialog input.
     * @param parent main visual container.
     * @return input.
     */
    public static String  getProfileNameInput(Component parent ) {

        String name = JOptionPane.showInputDialog(parent, Messages.getString("SettingsDialog.ProfileName"));
        return name;
    }

    /**
     * dialog input errored.
     * @param parent main visual container.
     * @return input.
     */
    public static String   getProfileNameInputAgain(Component parent ) {

        String name = JOptionPane.showInputDialog(parent, Messages.getString("SettingsDialog.ProfileExists"));
        return name;
    }

    // -------------------- Confirm dialogs -----------------------------------

    /**
     * Let user confirms to overwrite an existing file.
     * Give user option to silently overwrite all afterwards.
     * @param parent main visual container.
     * @param oldfile existing file.
     * @return index of the chosen option (yes, no, all) or
     *         JOptionPane.CLOSED_OPTION.
     */
    public static int showConfirmOverwriteAllDialog(Component parent, File oldfile) {
        String[] options = new String[] {
                Messages.getString("Yes"),
                Messages.getString("No"),
                Messages.getString("All")
        };
        return JOptionPane.showOptionDialog(
                parent,
                Messages.getString("Editor.ConfirmOverwrite1") + oldfile.getName() + Messages.getString("Editor.ConfirmOverwrite2"),
                Messages.getString("Editor.SaveGrid"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                options,
                options[0]);

    }
    /**
     * Let user confirms to overwrite an existing file.
     * @param parent main visual container.
     * @param oldfile existing file.
     * @return result. One of the following option: JOptionPane.YES_OPTION,
     *         JOptionPane.NO_OPTION or JOptionPane.CLOSED_OPTION.
     */
    public static int showConfirmOverwriteDialog(Component parent, File oldfile) {
        return JOptionPane.showConfirmDialog(parent,
                                             Messages.getString("Editor.ConfirmOverwrite1") + " " + oldfile.getName() + Messages.getString("Editor.ConfirmOverwrite2"),
                                             Messages.getString("Editor.SaveGrid"),
                                             JOptionPane.YES_NO_OPTION
        );
    }

    // -------------------- Error dialogs -------------------------------------

    /**
     * show messege "Import failed".
     * @param comp parent.
     * @param details error details.
     */
    public static void showMessageErrorOnImport(Component comp, String details) {
        if ( messagesDisabled )
            return;
        JOptionPane.showMessageDialog(comp,
                                        Messages.getString("DialogBuilder.ImportFailed") +
                                        Messages.getString("DialogBuilder.ImportFailedNotice") +
                                        Messages.getString("DialogBuilder.ImportFailedDetails") + details,
                                        Messages.getString("DialogBuilder.ImportFailedTitle"),
                                        JOptionPane.ERROR_MESSAGE);
    }

    /**
     * show messege "Open failed".
     * @param comp parent.
     * @param e error details.
     */
    public static void showMessageErrorOnOpen(Component comp, Exception e) {
        if ( messagesDisabled )
            return;
        JOptionPane.showMessageDialog(comp, Messages.getString("DialogBuilder.OpenFailed")  + Toolkit.lineSep() + e.getLocalizedMessage() + Toolkit.lineSep() + e,
                                        Messages.getString("DialogBuilder.OpenFailedTitle"),
                                        JOptionPane.ERROR_MESSAGE);
    }

    /**
     * error on read.
     * @param message message.
     * @param comp parent.
     */
    public static void showMessageErrorOnRead(String message, Component comp) {
        if ( messagesDisabled )
            return;
        JOptionPane.showMessageDialog(comp, message, Messages.getString("DialogBuilder.InvalidFormat"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * error on registration.
     * @param parent main visual container.
     * @param details error details.
     */
    public static void showMessageErrorOnRegistration(Component parent, String details) {
        if ( messagesDisabled )
            return;
        JOptionPane.showMessageDialog(parent, Messages.getString("DialogBuilder.28") + details, Messages.getString("DialogBuilder.29"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * error on save.
     * @param comp parent.
     * @param text error details.
     */
    public static void showMessageErrorOnSave(Component comp, String text) {
        if ( ZalmeVel.isTestMode() )
            return;
        if ( messagesDisabled )
            return;
        JOptionPane.showMessageDialog(
            comp,
            Messages.getString("DialogBuilder.SaveFailed1") + text,
            Messages.getString("DialogBuilder.SaveFailedTitle"),
            JOptionPane.ERROR_MESSAGE);
    }

    // -------------------- Success/simple notice dialogs ---------------------

    /**
     * "Grid saved".
     * @param component parent.
     * @param filename saved file.
     */
    public static void showMessageGridSaved(Component component, String filename) {
        if ( messagesDisabled )
            return;
        StringBuffer bf = new StringBuffer( Messages.getString("DialogBuilder.GridSavedAs") );
        bf.append(filename);

        JOptionPane.showMessageDialog(component, bf.toString(), Messages.getString("DialogBuilder.Save"), JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * "Grids not compatibility".
     * @param comp parent.
     */
    public static void showMessageInfoNotComparable(Component comp) {
        if ( messagesDisabled )
            return;
        JOptionPane.showMessageDialog(comp,
                                        Messages.getString("DialogBuilder.GridIncompatible"),
                                        Messages.getString("DialogBuilder.NotComparable"),
                                        JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * "invalid xml: file details".
     * @param errorText text.
     * @param activeComp parent.
     */
    public static void showMessageInvalidXML(String errorText, Component activeComp ) {
        if ( ZalmeVel.isTestMode() )
            return;
        if ( messagesDisabled )
            return;
        StringBuffer buff = new StringBuffer();
        String message = "";
        if ( errorText != null ) {
            int index = errorText.indexOf( ": " );
            if ( index != -1 ) {
                buff.append( errorText.substring( 0, index ) );
                buff.append( Toolkit.lineSep() );
                buff.append( errorText.substring( index+2 ) );
                message = buff.toString();
            } else message = errorText;
        }
        // display the error message.
        JOptionPane.showMessageDialog(
            activeComp,
            message,
            Messages.getString("DialogBuilder.FileInvalid"),
            JOptionPane.ERROR_MESSAGE);
    }

    /**
     * "nothing to save".
     * @param comp parent.
     */
    public static void showMessageNoGrid(Component comp) {
        if ( messagesDisabled )
            return;
        JOptionPane.showMessageDialog(comp, Messages.getString("DialogBuilder.GridMissing"),
            Messages.getString("DialogBuilder.GridMissingTitle"),
            JOptionPane.ERROR_MESSAGE);
    }

    /**
     * resource is missing.
     * @param msg message.
     * @param main parent.
     */
    public static void showMessageResourceMissing(String msg, Component main) {
        if ( messagesDisabled )
            return;
        JOptionPane.showMessageDialog(main, msg,
            Messages.getString("DialogBuilder.ResourceNotFound"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * "registration succeed".
     * @param parent main visual container.
     * @param details message details.
     */
    public static void showMessageSuccessfulRegistration(Component parent, String details) {
        if ( messagesDisabled )
            return;
        JOptionPane.showMessageDialog(parent, Messages.getString("DialogBuilder.30") + details, Messages.getString("DialogBuilder.31"), JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showErrorMessage(String message) {
        JOptionPane.showMessageDialog(null, message);
    }

}
