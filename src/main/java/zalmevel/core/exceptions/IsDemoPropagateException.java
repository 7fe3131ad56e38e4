package zalmevel.core.exceptions;

import zalmevel.tools.i18n.Messages;

/**
 * Passes the demo restriction up to the caller. Unlike IsDemoException,
 * it shows no dialog when created.
 */
public class IsDemoPropagateException extends RuntimeException {

  public String getLocalizedMessage() {
    return getMessage();
  }

  public String getMessage() {
    return Messages.getString("DemoMessage");
  }
}
