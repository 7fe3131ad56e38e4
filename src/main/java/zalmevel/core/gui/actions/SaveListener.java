/*
 * Button handler that asks for a file and saves the MouseSortUI's grid there. It then reports the
 * saved file to the UI status and brings the window forward. A failure is only printed, and then
 * the window is not brought forward. A static helper makes sure a chosen file ends with a filter's
 * extension.
 */
package zalmevel.core.gui.actions;

import zalmevel.UI;
import zalmevel.converter.io.CustomFileFilter;
import zalmevel.converter.io.FileUtils;
import zalmevel.core.exceptions.UnstorableGridException;
import zalmevel.eval.mousesort.MouseSortUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

/**
 * Save listener.
 */
public final class SaveListener implements ActionListener {

    private MouseSortUI parent;

    public SaveListener(MouseSortUI owner) {
        parent = owner;
    }

    // Implements ActionListener

    public void actionPerformed(ActionEvent e) {
        try {
            saveGrid();
            parent.toFront();
        } catch (UnstorableGridException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds the dot and extension when the name lacks them, keeping the parent directory: name data
     * with extension grd becomes data.grd. The check is case-sensitive, so DATA.GRD becomes
     * DATA.GRD.grd.
     */
    public static File checkFileExtension(CustomFileFilter filter, File file) {
        String fName = file.getName();
        String ext = "." + filter.getExtension();
        if (!fName.endsWith(ext)) {
            return new File(file.getParent(), file.getName() + ext);
        }
        return file;
    }

    // PRIVATE

    private void saveGrid() throws UnstorableGridException {
        try {
            // Any exception from choosing or writing the file, or from the status update, is
            // rewrapped carrying only its localized message.
            File file = FileUtils.chooseFileAndSaveGrid(parent.getGrid(), new StringBuffer());
            UI.instance().setStatusSaved(file);

        } catch (Exception e) {
            throw new UnstorableGridException(e
                    .getLocalizedMessage());
        }
    }
}
