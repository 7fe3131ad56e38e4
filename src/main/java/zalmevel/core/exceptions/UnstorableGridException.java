/*
 * Save-failure exception that shows a save-error dialog over the main UI when it is built.
 */
package zalmevel.core.exceptions;

import zalmevel.UI;
import zalmevel.core.gui.tools.Dialogs;

public class UnstorableGridException extends Exception {

  private String text;
  
  public UnstorableGridException(String errorMessage) {
    text = errorMessage;
    Dialogs.showMessageErrorOnSave(UI.instance(),
            errorMessage);
  }
  
  /**
   * The text is kept in a field because no message is passed to super.
   */
  public String getMessage() {
    return text;
  }
  
}
