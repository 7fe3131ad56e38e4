/*
 * Checked exception that shows its localized message in an invalid-XML dialog over the current
 * frame as soon as it is constructed.
 */
package zalmevel.core.exceptions;

import zalmevel.core.gui.tools.Dialogs;
import zalmevel.tools.Toolkit;

import java.awt.Component;

public final class InvalidXMLException extends Exception {

  public InvalidXMLException(String message) {
    super(message);
    Component main = Toolkit.getCurrentFrame();
    Dialogs.showMessageInvalidXML(getLocalizedMessage(), main);
  }
}
