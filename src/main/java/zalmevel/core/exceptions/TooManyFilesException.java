/*
 * Checked exception whose constructor uses one localized text as its message, a logged warning and
 * an error dialog, so the user is told as soon as it is created.
 */
package zalmevel.core.exceptions;

import zalmevel.ZalmeVel;
import zalmevel.core.gui.tools.Dialogs;
import zalmevel.tools.i18n.Messages;

import java.util.logging.Logger;

public class TooManyFilesException extends Exception {

  private static final Logger LOGGER = Logger.getLogger(ZalmeVel.class.getName());
  
  public TooManyFilesException() {
    super(Messages.getString("TooManyFilesException.TooMany"));
    LOGGER.warning(Messages.getString("TooManyFilesException.TooMany"));
    Dialogs.showErrorMessage(Messages.getString("TooManyFilesException.TooMany"));
  }
}
