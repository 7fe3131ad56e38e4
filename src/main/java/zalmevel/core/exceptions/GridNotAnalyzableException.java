/*
 * Checked exception without a message; its constructor shows a blocking error dialog over the main
 * UI and then turns off the UI busy state, so the flag is cleared before the exception is even
 * thrown.
 */
package zalmevel.core.exceptions;

import zalmevel.UI;
import zalmevel.tools.i18n.Messages;

import javax.swing.JOptionPane;

public class GridNotAnalyzableException extends Exception {

  public GridNotAnalyzableException() {
    JOptionPane.showMessageDialog(UI.instance(),
                                  Messages.getString("NoAnalysisPossible1"),
                                  Messages.getString("NoAnalysisPossible2"),
                                  JOptionPane.ERROR_MESSAGE);
    UI.instance().setBusy(false);
  }
}
