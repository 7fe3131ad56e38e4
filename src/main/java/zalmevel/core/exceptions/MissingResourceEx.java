/*
 * MissingResourceException that keeps the class name and key and, on construction, shows a
 * missing-resource dialog with its text over the current frame.
 */
package zalmevel.core.exceptions;

import zalmevel.core.gui.tools.Dialogs;
import zalmevel.tools.Toolkit;

import java.awt.Component;
import java.util.MissingResourceException;

public class MissingResourceEx extends MissingResourceException {

  public MissingResourceEx(String s, String className, String key) {
    super(s, className, key);
    Component main = Toolkit.getCurrentFrame();
    Dialogs.showMessageResourceMissing(s, main);
  }
}
