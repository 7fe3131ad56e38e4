/*
 * A modal dialog that lists the TabPanel components among those passed in as checkboxes and prints
 * the checked ones in landscape. The constructor filters the components into list, then builds the
 * form. boxes[i] always matches list.get(i) because both are filled in list order. Printing runs
 * through Toolkit.runGUIAction: it builds a Book, shows the system print dialog, prints and then
 * closes this dialog. With no TabPanels, a message is shown instead and printing is disabled.
 */
package zalmevel.eval.pca.gui;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;

import zalmevel.UI;
import zalmevel.tools.Toolkit;
import zalmevel.tools.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class PrintDialog extends JDialog {

	// ACTIONS
	private JCheckBox[] boxes;
	private JButton buttonCancel = new JButton(Messages.getString("PrintDialog.0")); //$NON-NLS-1$
	private JButton buttonPrint = new JButton(Messages.getString("PrintDialog.1")); //$NON-NLS-1$
	private JButton buttonSelectAll = new JButton(Messages.getString("PrintDialog.2")); //$NON-NLS-1$
	/**
	 * Only TabPanel components, kept in the order they were passed in. The checkbox and print
	 * indexes rely on this order.
	 */
	private List<TabPanel> list = new ArrayList<TabPanel>();

	public PrintDialog(Component[] components) {

		super(UI.instance());
		// Must run before initUI, which decides between the checkboxes and the empty message from
		// list.
		filterComponents(components);
		initUI();

	}

	private void actionPrint() {

		// NOT TO BLOCK THE GUI THREAD
		Runnable printJob = new Runnable() {
			public void run() {

				UI.instance().setBusy(true);

				PrinterJob printJob = PrinterJob.getPrinterJob();
				Book book = new Book();
				// boxes is not null here, because the print button is disabled whenever list is
				// empty, which is the only case where boxes stays unset.
				for (int i = 0; i < list.size(); i++)
					if (boxes[i].isSelected()) {
						TabPanel tab = list.get(i);
						// A checked tab whose component is not Printable is skipped without
						// notice. If none qualify, the Book is empty.
						if (tab.getTableOrPlotComponent() instanceof Printable) {
							// LAND SCAPE !!
							PageFormat pf = new PageFormat();
							// Each page gets its own landscape PageFormat.
							pf.setOrientation(PageFormat.LANDSCAPE);
							Printable part = (Printable) tab.getTableOrPlotComponent();
							book.append(part, pf);
						}
					}

				printJob.setPageable(book); // Add the book for printing
				// Busy is cleared before the system dialog opens so the user can work with it,
				// then set again only for the print itself.
				UI.instance().setBusy(false);
				// If the user cancels the system dialog, this dialog stays open for another try.
				if (printJob.printDialog()) // Display the window
					try {
						UI.instance().setBusy(true);
						printJob.print(); // Print
						UI.instance().setBusy(false);
						PrintDialog.this.dispose();
					} catch (final Exception ex) {
						// On failure the busy state is reset, the stack trace printed and the error
						// shown to the user, and the dialog stays open.
						UI.instance().setBusy(false);
						ex.printStackTrace();
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								JOptionPane.showMessageDialog(PrintDialog.this, ex.toString(),
										Messages.getString("PrintDialog.3"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
							}
						});
					}

			}
		};

		// RUN AS ASYNCHRONOUS
		Toolkit.runGUIAction("Printing", printJob); //$NON-NLS-1$

	}

	private void filterComponents(Component[] components) {

		for (int i = 0; i < components.length; i++) {

			Component c = components[i];

			if (c instanceof TabPanel) {
				TabPanel tab = (TabPanel) c;
				list.add(tab);
			}

		}

	}

	private void initActions() {

		buttonPrint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionPrint();
			}
		});
		buttonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		buttonSelectAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (boxes != null)
					for (int i = 0; i < boxes.length; i++) {
						JCheckBox box = boxes[i];
						box.setSelected(true);
					}
			}
		});

	}

	private void initUI() {

		setTitle(Messages.getString("PrintDialog.3")); //$NON-NLS-1$

		// One growing column for checkboxes plus two columns of at least 50dlu. Rows are added on
		// demand by the builder.
		FormLayout layout = new FormLayout("left:pref:grow,4dlu," + //$NON-NLS-1$
				"left:max(50dlu;pref):none,4dlu," + //$NON-NLS-1$
				"left:max(50dlu;pref):none", //$NON-NLS-1$
				""); //$NON-NLS-1$
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();
		builder.setLeftToRight(true);

		builder.appendSeparator(Messages.getString("PrintDialog.6")); //$NON-NLS-1$

		// Two rows of blank labels pad the panel so the empty message does not leave a tiny
		// dialog.
		if (list.isEmpty()) {
			builder.nextLine();
			builder.append(Messages.getString("PrintDialog.7")); //$NON-NLS-1$
			builder.nextLine();
			builder.append(new JLabel());
			builder.append(new JLabel());
			builder.append(new JLabel());
			builder.nextLine();
			builder.append(new JLabel());
			builder.append(new JLabel());
			builder.append(new JLabel());
			buttonPrint.setEnabled(false);
		} else {
			makeCheckboxes(builder);
		}

		JTabbedPane tabPane = new JTabbedPane();
		tabPane.addTab(Messages.getString("PrintDialog.8"), builder.getPanel()); //$NON-NLS-1$
		tabPane.setBorder(Borders.DIALOG_BORDER);

		// Select All takes the help button's slot in the standard bar.
		JPanel buttonPanel = ButtonBarFactory.buildHelpOKCancelBar(buttonSelectAll, buttonPrint, buttonCancel);
		buttonPanel.setBorder(Borders.DIALOG_BORDER);

		initActions();

		getContentPane().add(tabPane, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		pack();

		// Modality is set after pack and before the caller shows the dialog.
		setModal(true);
		setLocationRelativeTo(null);

	}

	private void makeCheckboxes(DefaultFormBuilder builder) {

		int count = 0;
		boxes = new JCheckBox[list.size()];

		for (Iterator iter = list.iterator(); iter.hasNext();) {
			TabPanel tab = (TabPanel) iter.next();
			JCheckBox box = new JCheckBox(tab.getTitle());
			boxes[count] = box;

			builder.append(box);
			count++;

			// Two checkboxes per row: with 3 tabs, row one gets two, row two gets one, and the
			// final nextLine closes it.
			if (count % 2 == 0)
				builder.nextLine();

		}
		// Ends the last row whether or not it was filled.
		builder.nextLine();

	}

}
