/*
 * Builds toolbars and the panels that frame them with a separator line. The separator's side
 * depends on the orientation.
 */
package zalmevel.core.gui.tools;

import com.jgoodies.looks.HeaderStyle;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class ToolBarFactory
{
	public static JSeparator getSeparator()
	{
		// The gap is 15 pixels wide and has zero height.
		JSeparator sep = new JToolBar.Separator(new Dimension(15,0));
		return sep;
	}


	public static JToolBar buildToolBar(int orientation)
	{
		JToolBar bar = new JToolBar(orientation);
		bar.setFloatable(false);
		// The JGoodies Looks properties set a single header style and clear the windows border
		// style, since putting null removes a client property.
		bar.putClientProperty("jgoodies.headerStyle", HeaderStyle.SINGLE);
		bar.putClientProperty("jgoodies.windows.borderStyle", null);
		return bar;
	}

	public static JPanel buildToolBarPanel(JToolBar bar, int orientation)
	{
		// SOUTH is mapped to a horizontal separator, because JSeparator accepts only HORIZONTAL or
		// VERTICAL.
		JComponent border = new JSeparator(orientation==SwingConstants.SOUTH?SwingConstants.HORIZONTAL:orientation);
		JPanel panel = null;
		// A horizontal bar gets its separator below it, a vertical bar gets it to the right, and a
		// SOUTH bar gets it above it along with 10-pixel padding.
		if(orientation == SwingConstants.HORIZONTAL)
		{
			panel = new JPanel(new BorderLayout());
			panel.add(bar, BorderLayout.CENTER);
			panel.add(border, BorderLayout.SOUTH);
		}
		else if(orientation == SwingConstants.VERTICAL)
		{
			panel = new JPanel(new BorderLayout());
			panel.add(bar, BorderLayout.CENTER);
			panel.add(border, BorderLayout.EAST);
		}
		else if(orientation == SwingConstants.SOUTH)
		{
			panel = new JPanel(new BorderLayout());
			panel.add(bar, BorderLayout.CENTER);
			panel.add(border, BorderLayout.NORTH);
			bar.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		}
		return panel;
	}
	
	/**
	 * The two bars are pinned to the left and right edges, so the middle stays empty, and one
	 * separator runs along the bottom.
	 */
	public static JPanel buildSplitToolBarPanel(JToolBar leftAlignedBar, JToolBar rightAlignedBar)
	{
		JComponent border = new JSeparator();
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(leftAlignedBar, BorderLayout.WEST);
		panel.add(rightAlignedBar, BorderLayout.EAST);
		panel.add(border, BorderLayout.SOUTH);
		return panel;
	}
}
