/*
 * Checked exception whose constructor looks up one localized message and uses it three times: as
 * the exception message, as a logged warning and in an error dialog, so creating it already
 * informs the user.
 */
package zalmevel.core.exceptions;

import zalmevel.ZalmeVel;
import zalmevel.core.gui.tools.Dialogs;
import zalmevel.tools.i18n.Messages;

import java.util.logging.Logger;

public class DifferentMatricesException extends Exception {

  private static final Logger LOGGER = Logger.getLogger(ZalmeVel.class.getName());
  
  public DifferentMatricesException() {
    super(Messages.getString("DifferentMatricesException.DifferentMatrices"));
    LOGGER.warning(Messages.getString("DifferentMatricesException.DifferentMatrices"));
    Dialogs.showErrorMessage(Messages.getString("DifferentMatricesException.DifferentMatrices"));
  }
}
