/*
 * Renders a Swing table (with its header) or a text area onto a print page, shrunk to fit, with a
 * caption line drawn below it. Both static methods follow the same steps: move to the imageable
 * origin, compute a uniform scale, paint the component, then drop below it and draw the text.
 * TablePrintWrapper adapts the table method to the Printable callback. Any page index up to 99
 * reports PAGE_EXISTS and paints the same content.
 */
package zalmevel.core.gui.tools;

import zalmevel.ZalmeVel;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.JTextArea;

public class Printer
{
	/**
	 * Holds the table and caption so the print system can call print repeatedly with only the page
	 * index changing.
	 */
	public final static class TablePrintWrapper implements Printable
	{
		private JTable table;
		private String text;
		public TablePrintWrapper(JTable table, String text)
		{
			this.table=table;
			this.text=text;
		}
		public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
		  	throws PrinterException
		{
			return printTable(graphics, pageFormat, pageIndex, table, text);
		}		
	}
	/**
	 * Uses the logger named after the application's main class, not this class.
	 */
	private final static Logger logger = Logger.getLogger(ZalmeVel.class.getName());
	public static int printTable(Graphics graphics, PageFormat pageFormat, int pageIndex, JTable table, String text)
	  	throws PrinterException
	{
		Graphics2D g2 = (Graphics2D) graphics;
		g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		double scaleX = 1f, scaleY=1f;
		int fontHeight=g2.getFontMetrics().getHeight();
		int fontDesent=g2.getFontMetrics().getDescent();
		double pageWidth = pageFormat.getImageableWidth();
		// One font line height is taken off the usable height to leave room for the caption.
		double pageHeight = pageFormat.getImageableHeight()-fontHeight;
		int width = table.getWidth();
		int height = table.getHeight();
		logger.info("fontHeight:"+fontHeight+" fontDescent:"+fontDesent);
		logger.info("pageWidth:"+pageWidth+" pageHeight:"+pageHeight+" width:"+width+" height:"+height);
		if(pageWidth<width)
			scaleX = pageWidth/width;
		if(pageHeight<height)
			scaleY=pageHeight/height;
		// scaleY is always cut by 0.8, so the chosen scale never exceeds 0.8. For example, page
		// 468x648 and table 936x400 gives scaleX 0.5 and scaleY 1 times 0.8, so the scale is 0.5.
		scaleY*=0.8;
		double scale =Math.min(scaleX, scaleY);
		logger.info("scaleX:"+scaleX+" scaleY:"+scaleY);
		g2.scale(scale,scale);
		
		if (pageIndex > 99) 
		{
			return Printable.NO_SUCH_PAGE;
		}
		table.getTableHeader().paint(g2);
		// The table is painted below its header, offset by the header's height in scaled units.
		g2.translate(0,table.getTableHeader().getHeight());
		table.paint(g2);
		
		// Moves below the table so the caption is drawn 20 units under its bottom edge.
		g2.translate(0,height);		
		
		g2.drawString(text, 0,20);
		return Printable.PAGE_EXISTS;
	}
	
	/**
	 * Follows the same scale and caption steps as printTable, but paints no header, so the caption
	 * sits directly under the text area.
	 */
	public static int printTextArea(Graphics graphics, PageFormat pageFormat, int pageIndex, JTextArea textArea, String text)
  		throws PrinterException
	{
		Graphics2D g2 = (Graphics2D) graphics;
		g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		double scaleX = 1f, scaleY=1f;
		int fontHeight=g2.getFontMetrics().getHeight();
		int fontDesent=g2.getFontMetrics().getDescent();
		double pageWidth = pageFormat.getImageableWidth();
		double pageHeight = pageFormat.getImageableHeight()-fontHeight;
		int width = textArea.getWidth();
		int height = textArea.getHeight();
		logger.info("fontHeight:"+fontHeight+" fontDescent:"+fontDesent);
		logger.info("pageWidth:"+pageWidth+" pageHeight:"+pageHeight+" width:"+width+" height:"+height);
		if(pageWidth<width)
			scaleX = pageWidth/width;
		if(pageHeight<height)
			scaleY=pageHeight/height;
		scaleY*=0.8;
		double scale =Math.min(scaleX, scaleY);
		logger.info("scaleX:"+scaleX+" scaleY:"+scaleY);
		g2.scale(scale,scale);
		
		if (pageIndex > 99) 
		{
			return Printable.NO_SUCH_PAGE;
		}
		textArea.paint(g2);
		
		g2.translate(0,height);		
		
		g2.drawString(text, 0,20);
		return Printable.PAGE_EXISTS;
	}
	
	/**
	 * Holds only static methods, so it is never instantiated.
	 */
	private Printer() {}
}
