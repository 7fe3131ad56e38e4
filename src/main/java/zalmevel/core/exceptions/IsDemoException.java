/*
 * Unchecked exception that shows an information dialog with the demo text when it is created,
 * using the main UI as owner when none is given.
 */
package zalmevel.core.exceptions;

import zalmevel.UI;
import zalmevel.tools.i18n.Messages;

import java.awt.Component;

import javax.swing.JOptionPane;

public class IsDemoException extends RuntimeException {

  public IsDemoException(Component owner) {
    JOptionPane.showMessageDialog(owner == null ? UI.instance() : owner, Messages.getString("DemoMessage"), "Demo Version",
                                  JOptionPane.INFORMATION_MESSAGE);
  }

  public String getLocalizedMessage() {
    return getMessage();
  }

  /**
   * Fetched from resources on every call, since the constructor passes no message to super.
   */
  public String getMessage() {
    return Messages.getString("DemoMessage");
  }
}
