/*
 * Checked exception carrying a localized format-invalid message, which its constructor also logs
 * as a warning; unlike DifferentMatricesException it opens no dialog.
 */
package zalmevel.core.exceptions;

import zalmevel.ZalmeVel;
import zalmevel.tools.i18n.Messages;

import java.util.logging.Logger;

public class UnsupportedFormatException extends Exception {

  private static final Logger logger = Logger.getLogger(ZalmeVel.class.getName());
  
  public UnsupportedFormatException() {
    super(Messages.getString("UnsupportedFormatException.FormatInvalid"));
    logger.warning(Messages.getString("UnsupportedFormatException.FormatInvalid"));
  }
}
