/*
 * Holds the colours, construct line width and default font of a PCA plot as public fields with
 * defaults, and copies them with getCopy. A new object takes its font size from the user
 * preferences when it is created, so a later change of that preference does not alter settings
 * that already exist.
 */
package zalmevel.eval.pca.settings;

import zalmevel.core.gui.tools.Colors;
import zalmevel.core.preferences.UserPreferences;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;

/**
 * The colours, line width and font of a PCA plot. The fields are public so
 * that PlotSettingsDialog can set them by name; plot profiles store them.
 */
public class PlotSettings implements Serializable {
	/**
	 * Kept fixed so that Java serialization can still read instances written before a compatible
	 * change of the fields.
	 */
	private static final long serialVersionUID = 1L;

	public Color AXIS_COLOR = Colors.PCA_AXIS;
	public Color AXIS_LABEL_COLOR = Colors.PCA_INFO;
	public Color AXIS_LABEL_BG_COLOR = Color.WHITE;
	public Color BORDER_COLOR = Colors.PCA_BORDER;
	public Color CONSTRUCT_LABEL_COLOR_MAX = Colors.CONSTRUCT_MAX;
	public Color CONSTRUCT_LABEL_COLOR_MIN = Colors.CONSTRUCT_MIN;
	public Color CONSTRUCT_LINE_COLOR = Colors.PCA_CONSTRUCT;
	public Color CONSTRUCT_POINT_COLOR = Colors.PCA_CONSTRUCT;
	public Color ELEMENT_LABEL_BG_COLOR = Colors.ELEMENT_BACKGROUND;
	public Color ELEMENT_LABEL_COLOR = Color.BLACK;
	public Color ELEMENT_POINT_COLOR = Colors.PCA_ELEMENT;
	public Color MEMO_COLOR = Color.BLACK;
	public Color MEMO_LABEL_BG_COLOR = new Color(255, 255, 204);
	public Double CONSTRUCT_LINE_WIDTH = Double.valueOf(1.0);
	public Font DEFAULT_FONT = new Font("Arial", Font.PLAIN, UserPreferences.instance().getFontSize());

	/** @return a new object with the values of the given settings */
	public static PlotSettings getCopy(PlotSettings s) {
		// Shallow copy: the new object shares the Color, Font and Double objects, which cannot
		// change, so later assignments to either object's fields stay separate. A null argument
		// throws NullPointerException, and a field added to the class must also be copied here or
		// the copy keeps its default.
		PlotSettings copy = new PlotSettings();
		copy.AXIS_COLOR = s.AXIS_COLOR;
		copy.AXIS_LABEL_COLOR = s.AXIS_LABEL_COLOR;
		copy.AXIS_LABEL_BG_COLOR = s.AXIS_LABEL_BG_COLOR;
		copy.BORDER_COLOR = s.BORDER_COLOR;
		copy.CONSTRUCT_LABEL_COLOR_MAX = s.CONSTRUCT_LABEL_COLOR_MAX;
		copy.CONSTRUCT_LABEL_COLOR_MIN = s.CONSTRUCT_LABEL_COLOR_MIN;
		copy.CONSTRUCT_LINE_COLOR = s.CONSTRUCT_LINE_COLOR;
		copy.CONSTRUCT_POINT_COLOR = s.CONSTRUCT_POINT_COLOR;
		copy.ELEMENT_LABEL_BG_COLOR = s.ELEMENT_LABEL_BG_COLOR;
		copy.ELEMENT_LABEL_COLOR = s.ELEMENT_LABEL_COLOR;
		copy.ELEMENT_POINT_COLOR = s.ELEMENT_POINT_COLOR;
		copy.MEMO_COLOR = s.MEMO_COLOR;
		copy.MEMO_LABEL_BG_COLOR = s.MEMO_LABEL_BG_COLOR;
		copy.CONSTRUCT_LINE_WIDTH = s.CONSTRUCT_LINE_WIDTH;
		copy.DEFAULT_FONT = s.DEFAULT_FONT;
		return copy;
	}
}
