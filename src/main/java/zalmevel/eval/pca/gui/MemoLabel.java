/*
 * A free-text note placed on the plot at a given rectangle, optionally holding an initial message.
 * A double click lays a text field of the same size and location over the note; Enter copies the
 * typed text into the label and tooltip, and Escape closes the field without changing it. The text
 * field is built on the first double click and reused after that, and removing the note takes the
 * field off the plot too.
 */
package zalmevel.eval.pca.gui;

import zalmevel.eval.pca.settings.PlotSettings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class MemoLabel extends PlotLabel {
	private JTextField input;

	public MemoLabel(PlotSettings plotSettings, PCA2DPlot pca2DPlot, Rectangle rect) {
		// The rectangle's corner becomes the label's plot point; the note draws no anchor line.
		super(pca2DPlot, plotSettings, rect.x, rect.y);

		plot = pca2DPlot;
		this.plotSettings = plotSettings;
		loadPlotSettings();
		setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		setHorizontalAlignment(SwingConstants.CENTER);
		setText("");
		setToolTipText(getText());
		setIconTextGap(0);
		setLocation(rect.x, rect.y);
		setSize(rect.width, rect.height);
		
		final Component myself = this;

	}

	public MemoLabel(PlotSettings plotSettings, String msg, PCA2DPlot pca2dPlot, Rectangle rect) {
		this(plotSettings, pca2dPlot, rect);
		setText(msg);
	}

	@Override
	protected void loadPlotSettings() {
		// The note stays opaque unless MEMO_COLOR is the Color.WHITE constant itself.
		setBackground(this.plotSettings.MEMO_LABEL_BG_COLOR);
		setOpaque(!(this.plotSettings.MEMO_COLOR == Color.WHITE));
		setFont(this.plotSettings.DEFAULT_FONT);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Single clicks do nothing; a click count of two or more opens the editor.
		if (e.getClickCount() < 2)
			return;
		// The field and its key and action listeners are created only once, so repeated double
		// clicks do not stack listeners.
		if (input == null) {
			input = new JTextField(getText());
			input.setHorizontalAlignment(SwingConstants.CENTER);
			input.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
						cancelEditing();
					}
				}
			});
			input.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					finishEditing();
				}
			});

		}
		// Index 0 puts the editor over the note and the other plot children.
		input.setSize(getSize());
		input.setLocation(getLocation());
		plot.add(input, 0);
		plot.repaint();
		input.requestFocus();
	}

	/**
	 * Applies the edited text and closes the editor
	 */
	void finishEditing() {
		// Returns without change if the editor was never opened.
		if (input == null || plot == null)
			return;
		setText(input.getText());
		setToolTipText(input.getText());
		// The field is kept for reuse and only taken off the plot.
		plot.remove(input);
		plot.repaint();
	}

	/**
	 * Closes the editor without changing the text
	 */
	private void cancelEditing() {
		plot.remove(input);
		plot.repaint();
	}

	@Override
	public void paintLine(Graphics g) {
	}

	/**
	 * @return the input
	 */
	public JTextField getInput() {
		return input;
	}

	/**
	 * @param input the input to set
	 */
	public void setInput(JTextField input) {
		this.input = input;
	}

	// ...remove Label from repgrid plot
	@Override
	protected void removeMyself() {
		// The editor is dropped as well, so no text field stays on the plot.
		plot.remove(this);
		if (input != null) {
			plot.remove(input);
			input = null;
		}
		plot.refresh();
	}

}
