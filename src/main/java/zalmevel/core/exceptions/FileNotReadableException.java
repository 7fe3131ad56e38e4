/*
 * Checked exception that, once built, shows an invalid-XML dialog over the current frame, with the
 * file and the message joined by Toolkit.lineSep().
 */
package zalmevel.core.exceptions;

import zalmevel.core.gui.tools.Dialogs;
import zalmevel.tools.Toolkit;

import java.awt.Component;
import java.io.File;

public class FileNotReadableException extends Exception {

  public FileNotReadableException(File file, String message) {
    super(message);
    Component main = Toolkit.getCurrentFrame();
    Dialogs.showMessageInvalidXML(file + Toolkit.lineSep() +
                                  getLocalizedMessage(), main);
  }
}
