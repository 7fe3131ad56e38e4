/*
 * Draws Scree values as a progress bar, right-aligns String values as black or selection-coloured
 * text, and hands any other value to the default renderer. Each renderer instance reuses one bar
 * for all its Scree cells, so the bar's colour and value are set again on every call.
 */
package zalmevel.eval.pca.tables;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicProgressBarUI;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Class that renders certain cells in the scree table as a JProgressBar.
 * 
 */
public class ScreeTableCellRenderer extends DefaultTableCellRenderer {
	
	private JProgressBar bar;
	
	public ScreeTableCellRenderer() {
		super();
		// The 0 to 100 range matches percent values, and setValue keeps out-of-range numbers
		// inside it; zero cell spacing gives a solid bar.
		bar = new JProgressBar(0, 100);
		bar.setUI(new BasicProgressBarUI() {
			protected int getCellSpacing() {
				return 0;
			}
		});
		bar.setBackground(Color.WHITE);
		bar.setStringPainted(false);
		bar.setBorder(BorderFactory.createEmptyBorder());
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if(value instanceof Scree) {
			Scree scree = (Scree) value;
			// The fraction is truncated, so 42.9 shows as 42.
			int percent = (int) scree.percent;
			double eval = scree.eigenvalue;
			// Only eigenvalues strictly above 1.0 turn green; an eigenvalue of exactly 1.0 stays
			// gray.
			if(eval > 1.0) 
				bar.setForeground(new Color(0, 195, 0));
			else
				bar.setForeground(Color.GRAY);
			bar.setValue(percent);
			return bar;
		} else if(value instanceof String) {
			setHorizontalTextPosition(JLabel.RIGHT);
			setHorizontalAlignment(SwingConstants.RIGHT);
			setText(value.toString());
			// Because this label is reused for many cells, the colours are reset on every call.
			setBackground(isSelected ? UIManager.getColor("Table.selectionBackground") : Color.WHITE);
			setForeground(isSelected ? Color.WHITE : Color.BLACK);
			return this;
		} else
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
}
