/*
 * Wraps a component in a scroll pane with either no border or a black line border.
 */
package zalmevel.core.gui.tools;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

public class ScrollPaneFactory
{
	public static JScrollPane buildScrollPane(Component comp)
	{
		JScrollPane pane = new JScrollPane(comp);
		pane.setBorder(BorderFactory.createEmptyBorder());
		return pane;
	}

	/**
	 * width is the line thickness in pixels.
	 */
	public static JScrollPane buildScrollPane(Component comp, int width)
	{
		JScrollPane pane = new JScrollPane(comp);
		pane.setBorder(BorderFactory.createLineBorder(Color.BLACK,width));
		return pane;
	}
}
