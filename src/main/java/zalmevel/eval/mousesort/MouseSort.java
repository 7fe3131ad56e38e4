package zalmevel.eval.mousesort;

import zalmevel.core.grid.Grid;
import zalmevel.core.grid.StandardGrid;
import zalmevel.core.gui.tools.Dialogs;
import zalmevel.core.preferences.UserPreferences;
import zalmevel.tools.Toolkit;
import zalmevel.xml.XMLBuilder;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

/**
 * Integration of the "MouseSort" tests into the application.
 */
public final class MouseSort {

  private static MouseSort instance; // Singleton object

  private MouseSort() {
  }

  public static MouseSort instance() {
    if (instance == null) {
      instance = new MouseSort();
    }
    return instance;
  }

  /**
   * Request to import an existing grid file. After selecting a file using a file selection
   * dialog, the file will be loaded and shown within the MouseSort test component.
   * 
   * @param frame The parent frame to display file selection.
   * @return true if a file has been selected, false otherwise.
   */
  public boolean doRequest(JFrame frame) {
    File file = runFileSelection(frame);
    if (file != null) {
      run(file);
      return true;
    }
    return false;
  }

  /**
   * Request to run the MouseSort test on a given grid file which is not (necessary) currently
   * loaded.
   * 
   * @param filename The MouseSort grid file.
   */
  public void doShow(String filename) {
    run(new File(filename));
  }

  /**
   * Request to run the MouseSort test on a given grid which is not (necessary) currently loaded.
   * 
   * @param grid The grid data.
   */
  public void doShow(Grid grid) {
    if (grid == null) {
      return;
    }
    run(grid);
  }

  /**
   * Run the MouseSort test for a file to show in main GUI.
   * 
   * @param file The grid file to run MouseSort test on it.
   */
  private void run(File file) {
    if (file != null) {
      try {
        StandardGrid newGrid = XMLBuilder.xmlToGrid(file);
        UserPreferences.instance().addLRUFile(file);
        run(newGrid);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Run the MouseSort test for a given grid to show in main GUI. The test will be executed in
   * Swing's event thread.
   * 
   * @param grid The grid data to run the MouseSort test on it.
   */
  private void run(Grid grid) {
    if (grid == null) {
      return;
    }
    /* The MouseSort test must be created in GUI event thread */
    Toolkit.runInEventQueueLater(new Runnable() {
      @Override
      public void run() {
        MouseSortUI mouseSort = new MouseSortUI(grid);
        mouseSort.setVisible(true);
      }
    });
  }

  /**
   * Starts a dialog of file selection to pick a grid file.
   * 
   * @param frame The parent frame to display file selection dialog.
   * @return The selected file, or null if no file was selected.
   */
  private File runFileSelection(JFrame frame) {
    JFileChooser chooser = Dialogs.buildFileChooser(false, 0);
    int returnVal = chooser.showOpenDialog(frame);
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      return chooser.getSelectedFile();
    }
    return null;
  }
}
