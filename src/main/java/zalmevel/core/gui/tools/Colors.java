/*
 * Holds the colour constants shared by the GUI and picks a readable foreground colour for a given
 * background. Most constants are fixed values, but several are read once when the class loads: two
 * from the constructs renderer, one from the look and feel defaults and one from user preferences.
 * Later changes to those sources therefore do not reach these constants.
 */
package zalmevel.core.gui.tools;

import zalmevel.core.gui.renderer.ConstructsCellRenderer;
import zalmevel.core.preferences.UserPreferences;

import java.awt.Color;

import javax.swing.UIManager;

public final class Colors
{
  public final static Color CONSTRUCT_EXPORT = new Color(255, 255, 230);
  public final static Color CONSTRUCT_MAX = ConstructsCellRenderer
      .getStandardMaxColor();
  public final static Color CONSTRUCT_MIN = ConstructsCellRenderer
      .getStandardMinColor();
  public final static Color CONSTRUCT_SELECTED = Color.YELLOW;
  /**
   * Read from UIManager when the class loads, so a look and feel installed afterwards is not
   * reflected here.
   */
  public final static Color DESKTOP = UIManager.getColor("Menu.background");
  /**
   * Not final, so it can be reassigned, but ELEMENT_EXPORT below copies the value held at class
   * load and does not follow later changes.
   */
  public static Color ELEMENT_BACKGROUND =
      UserPreferences.instance().getColorProperty("ELEMENT_COLOR");
  public final static Color ELEMENT_EXPORT = ELEMENT_BACKGROUND;
  public final static Color ELEMENT_SELECTED = Color.RED;
  public final static Color FULL_CONTEXT_BACKGROUND = Color.WHITE;
  public final static Color PCA_AXIS = Color.BLACK;
  public final static Color PCA_BORDER = Color.GRAY;
  public final static Color PCA_CONSTRUCT = new Color(0, 105, 28);
  public final static Color PCA_ELEMENT = new Color(225, 23, 0);
  public final static Color PCA_INFO = Color.BLACK;
  public final static Color RIVER_BACKGROUND = new Color(221, 221, 169);
  public final static Color RIVER_WATER = new Color(181, 200, 214);

  public final static Color TABBED_PANE = new Color(0, 0, 132);
  public final static Color TABLE_CENTRALITY = new Color(240, 240, 240);
  public final static Color TABLE_DELETE = Color.RED;
  public final static Color TABLE_MARKING = new Color(197, 219, 255);
  public final static Color TABLE_SELECTION = Color.YELLOW;
  public final static Color TABLE_SELECTION_LIGHT = new Color(255, 255, 170);
  public final static Color TABLE_VOID = new Color(220, 220, 220);
  public final static Color VERY_LIGHT_GRAY = new Color(240, 240, 240);

  // Picks white or black depending on the mean brightness of the inverted background
  public static Color getVisibleForegroundColor(Color background)
  {
    if (background == null) {
      return Color.BLACK;
    }
    
    // The inverted mean exceeds 127 exactly when the original channels sum to at most 381, giving
    // white, and black otherwise; TABBED_PANE (0, 0, 132) inverts to (255, 255, 123), mean 211, so
    // white, while (255, 255, 230) inverts to (0, 0, 25), mean 8, so black.
    int red = 255 - background.getRed();
    int green = 255 - background.getGreen();
    int blue = 255 - background.getBlue();
    int mean = (red + green + blue) / 3;

    return mean > 127 ? Color.WHITE : Color.BLACK;
  }
}
