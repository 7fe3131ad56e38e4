/*
 * Shows a grid's clipboard export text followed by its descriptive statistics in a read-only
 * monospaced text area inside a scroll pane, and prints that same area through Printer.
 */
package zalmevel.eval.info;

import zalmevel.converter.exports.ClipboardExport;
import zalmevel.core.grid.Grid;
import zalmevel.core.grid.Grids;
import zalmevel.core.gui.tools.Printer;
import zalmevel.tools.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class BasicStatsText extends JPanel implements Printable {

	private JTextArea ta;

	private String text;

	public BasicStatsText(Grid grid) {
		// With a null grid no components are added and ta and text stay null, so getText returns
		// null and print hands a null area to Printer.
		if (grid != null) {
			String clptext = ClipboardExport.getClipboardText(grid);
			text = clptext + Grids.getDescriptiveStats(grid);

			ta = new JTextArea(text);
			ta.setOpaque(true);
			ta.setBackground(Color.WHITE);
			ta.setFont(new Font("monospaced", Font.PLAIN, 12));
			ta.setEditable(false);

			JScrollPane sp = new JScrollPane(ta);
			sp.setOpaque(false);

			setLayout(new BorderLayout());
			add(sp, BorderLayout.CENTER);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.print.Printable#print(java.awt.Graphics, java.awt.print.PageFormat, int)
	 */
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		// Page layout and paging are left to Printer, with a localized title.
		return Printer.printTextArea(graphics, pageFormat, pageIndex, ta, Messages.getString("InfoView.1"));
	}

	public String getText() {
		return text;
	}

}
