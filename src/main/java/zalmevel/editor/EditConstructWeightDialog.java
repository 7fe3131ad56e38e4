/*
 * Shows a modal window with one slider per construct of a grid, which lets the user set each
 * construct's weight from 0 to 5. The constructor builds and shows the window, so it returns only
 * after the window closes. Each slider writes its value to its construct as soon as it moves, so
 * closing the window from its frame keeps the changes just as OK does.
 */
package zalmevel.editor;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;

import zalmevel.core.grid.Construct;
import zalmevel.core.grid.Grid;
import zalmevel.tools.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * modal-dialog, arranges a slider for each construct
 * 
 * 
 */
public class EditConstructWeightDialog extends JDialog {
	private Grid grid;
	/**
	 * The sliders have already stored the weights; OK only sets the grid's topic to its current
	 * value and disposes the window.
	 */
	private AbstractAction actionOK = new AbstractAction(
			Messages.getString("3_EditConstructWeightDialog.0")) { //$NON-NLS-1$
		@Override
		public void actionPerformed(ActionEvent e) {
			grid.setTopic(grid.getTopic());
			dispose();
		}
	};

	public EditConstructWeightDialog(Frame parent, Grid grid) {
		super(parent);
		this.grid = grid;
		initDialogUI();
	}

	private void initDialogUI() {
		setTitle(Messages
				.getString("3_EditConstructWeightDialog.1")); //$NON-NLS-1$
		setLayout(new BorderLayout());
		add(buildMain(), BorderLayout.CENTER);
		add(buildButtons(), BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(null);
		// Modality is set before setVisible, because showing a modal dialog is what blocks the
		// caller until it closes.
		setModal(true);
		setVisible(true);
	}

	private Component buildButtons() {
		JPanel b = ButtonBarFactory.buildOKBar(new JButton(actionOK));
		b.setBorder(Borders.DIALOG_BORDER);
		return b;
	}

	private Component buildMain() {
		// Three columns with 2dlu gaps. A span of 3 covers the second column, its gap and the
		// growing third column, so row labels sit in the first column and the sliders fill the
		// rest.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
		// columns
				"left:pref,2dlu," + "left:pref,2dlu," + "right:pref:grow"));
		List<Construct> constructs = grid.getConstructs();
		JLabel label = new JLabel(
				Messages.getString("3_EditConstructWeightDialog.3")); //$NON-NLS-1$
		label.setHorizontalTextPosition(SwingConstants.CENTER);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		builder.append("", label, 3);
		// A header row above the slider area, with one label in each of the two right-hand
		// columns.
		builder.append("", new JLabel(
				Messages.getString("3_EditConstructWeightDialog.6")), new JLabel(
				Messages.getString("3_EditConstructWeightDialog.7"))); //$NON-NLS-1$ //$NON-NLS-2$

		for (Construct c : constructs) {
			builder.append(c.toString());
			builder.append(buildSlider(c), 3);
		}
		builder.setBorder(Borders.DIALOG_BORDER);
		return builder.getPanel();
	}

	private Component buildSlider(final Construct c) {
		// The range runs from 0 to 5 with a tick at every step and snapping on, and the slider
		// starts at the construct's current weight.
		final JSlider slider = new JSlider(0, 5);
		slider.setValue(c.getWeight());
		slider.setMajorTickSpacing(1);
		slider.setSnapToTicks(true);
		slider.setPaintTicks(true);
		// Writes on every change, including intermediate values while dragging, so the construct
		// holds the last position shown.
		slider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				int val = slider.getValue();
				c.setWeight(val);
			}
		});
		return slider;
	}
}
