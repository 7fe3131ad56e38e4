/*
 * Modal dialog, created once, where the user picks a licence file with a file chooser or by
 * dropping it on the dialog. The chosen file is kept in a field and its path shown read-only;
 * RegisterAction reads it back through getFile when Register is pressed. Cancel and the window
 * close button only hide the dialog once Infrastructure reports a valid licence. The demo button
 * and Esc hide it without that check. Every hide goes through setVisible(false), which starts
 * UI.instance().startupElicitation.
 */
package zalmevel.tools.enroll;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import zalmevel.ZalmeVel;
import zalmevel.UI;
import zalmevel.core.gui.tools.Dialogs;
import zalmevel.core.gui.tools.Icons;
import zalmevel.tools.Toolkit;
import zalmevel.tools.help.IHelpContext;
import zalmevel.tools.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import org.apache.xerces.impl.dv.util.Base64;

/**
 * dialog for selecting a licence file to register
 *
 */
public class RegistrationUI extends JDialog implements IHelpContext {
	private final static Logger logger = Logger.getLogger(ZalmeVel.class.getName());
	/**
	 * Created on the first call to instance() and reused afterwards, so the selected file survives
	 * hiding and reshowing.
	 */
	private static RegistrationUI instance;

	private JButton buttonRegister = new JButton(Messages.getString("RegistrationUI.Register")); //$NON-NLS-1$
	private JButton buttonCancel = new JButton(Messages.getString("Cancel")); //$NON-NLS-1$
	/**
	 * Takes the help slot of the button bar and hides the dialog without checking the licence.
	 */
	private JButton buttonDemoV = new JButton(Messages.getString("RegistrationUI.Cancel")); //$NON-NLS-1$
	private JButton buttonFiles = new JButton(Messages.getString("PropertiesDialog.Select")); //$NON-NLS-1$
	/**
	 * HTML hint text: an intro line, two bullet points and a closing line, all from the message
	 * bundle.
	 */
	private JEditorPane textHints = new JEditorPane(
			"text/html", //$NON-NLS-1$
			"<html><font style=\"font-family:Arial,Verdana;font-size:12pt;\">" //$NON-NLS-1$
					+ Messages.getString("RegistrationUI.8") //$NON-NLS-1$
					+ "<ul><li>" + Messages.getString("RegistrationUI.11") //$NON-NLS-1$ //$NON-NLS-2$
					+ "<li>" + Messages.getString("RegistrationUI.13") //$NON-NLS-1$ //$NON-NLS-2$
					+ "</ul>" + Messages.getString("RegistrationUI.15")); //$NON-NLS-1$ //$NON-NLS-2$
	private JTextField textFilename = new JTextField(10);

	/**
	 * Null until a file is chosen or dropped; RegisterAction checks it for null, existence and
	 * regular-file status.
	 */
	private File file;

	// BEGIN SINGLETON
	private RegistrationUI() {
		// Owned by the main UI window; modal, so it blocks that window while shown.
		super(UI.instance(), true);
		initUI();
	}

	public static RegistrationUI instance() {
		if (instance == null) {
			instance = new RegistrationUI();
		}

		return instance;
	}

	// END SINGLETON

	/**
	 * extracts the base64 encoded key between the first line break and the last '='
	 * and decodes it
	 * @return license text decoded into bytes
	 * @throws IllegalKeyException
	 */
	public byte[] getKey() throws IllegalKeyException, IOException {
		// Starts from an empty string; no text is read from the chosen file here.
		String	text = "";

		// Index just after the first line separator. For "H\nabc=" with a one-character separator,
		// first is 2.
		int first = text.indexOf(Toolkit.lineSep()) + 1;
		// Index just past the last '='. In the same example last is 6, so the substring is "abc=",
		// with the header line left out.
		int last = text.lastIndexOf('=') + 1;

		if ((first == -1) || (last == -1)) throw new IllegalKeyException();

		String          cleanText = text.substring(first, last); // strip away header and footer

		byte[]          license   = Base64.decode(cleanText);

		return license;
	}

	/**
	 * Returns the text field, which holds the selected file's path.
	 */
	public String getSerial() {
		return textFilename.getText();
	}

	// BEGIN GUI Assembly
	private void buildUI() {
		// Three columns (growing field, 4dlu gap, button) and two rows with a 4dlu gap between
		// them.
		FormLayout          layout = new FormLayout("pref:grow,4dlu,pref", "pref,4dlu,pref"); //$NON-NLS-1$ //$NON-NLS-2$
		JPanel              main   = new JPanel(layout);
		CellConstraints     xy     = new CellConstraints();

		// The hints span all three columns; the filename field and its select button share the
		// second row.
		main.add(textHints, xy.xyw(1, 1, 3));
		main.add(textFilename, xy.xy(1, 3));
		main.add(buttonFiles, xy.xy(3, 3));

		JPanel              imagePanel = new JPanel(new BorderLayout());
		JLabel              image      = new JLabel(Icons.get("unlock"), SwingConstants.CENTER); //$NON-NLS-1$

		image.setOpaque(true);
		image.setBackground(Color.WHITE);
		imagePanel.add(image, "Center"); //$NON-NLS-1$
		imagePanel
				.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
						BorderFactory.createLineBorder(Color.WHITE, 20)));

		// The Help, OK and Cancel slots are filled with the demo, register and cancel buttons.
		JPanel  buttonPanel = ButtonBarFactory.buildHelpOKCancelBar(buttonDemoV, buttonRegister, buttonCancel);
		// 10 pixels of horizontal and 20 of vertical space between the image, the form and the
		// buttons.
		JPanel  panel       = new JPanel(new BorderLayout(10, 20));

		panel.add(imagePanel, "West"); //$NON-NLS-1$
		panel.add(main, "Center"); //$NON-NLS-1$
		panel.add(buttonPanel, "South"); //$NON-NLS-1$
		panel.setBorder(Borders.DIALOG_BORDER);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, "Center"); //$NON-NLS-1$
	}

	// END GUI Assembly
	private void initEventHandling() {
		buttonRegister.addActionListener(new RegisterAction(this));

		buttonDemoV.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});

		buttonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// make very sure not allow escape
				if (Infrastructure.instance().isValid()) {
					setVisible(false);
				}
			}
		});

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// make very sure not allow escape
				if (Infrastructure.instance().isValid()) {
					setVisible(false);
				}
			}
		});

		// Inside the anonymous listener, this means the listener, so the dialog is captured to
		// parent the file chooser.
		final Component myself = this;

		buttonFiles.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser    chooser = Dialogs.createImportFileChooser();
				int             choice  = chooser.showOpenDialog(myself);

				// Cancelling the chooser leaves the earlier selection and field text unchanged.
				if (choice == JFileChooser.APPROVE_OPTION) {
					file = chooser.getSelectedFile();
					textFilename.setText(file.getPath());
				}
			}
		});
	}

	private void initUI() {
		// Esc key
		getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "demo"); //$NON-NLS-1$

		// Esc hides the dialog through setVisible with no licence check, the same as the demo
		// button.
		getRootPane().getActionMap().put("demo", new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						setVisible(false);
					}
				});

		setResizable(false);
		textHints.setEditable(false);
		textHints.setOpaque(true);
		textHints
				.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
						BorderFactory.createLineBorder(Color.WHITE, 20)));
		setTitle(Messages.getString("RegistrationUI.PROGRAM_TITLE")); //$NON-NLS-1$

		// closing is handled manually
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		// The buttons must already have listeners attached by initEventHandling before the dialog
		// is shown.
		buildUI();
		initEventHandling();
		initDnD();
	}

	private void initDnD() {
		// Only the drop callback acts; the drag callbacks leave the default behaviour.
		DropTarget dt = new DropTarget(this, new DropTargetListener() {
			public void dragEnter(DropTargetDragEvent dtde) {
			}

			public void dragOver(DropTargetDragEvent dtde) {
			}

			public void dropActionChanged(DropTargetDragEvent dtde) {
			}

			public void drop(DropTargetDropEvent e) {
				try {
					Transferable transferable = e.getTransferable();

					if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
						// A move must be accepted before getTransferData is called, as the
						// drag-and-drop protocol requires.
						e.acceptDrop(DnDConstants.ACTION_MOVE);

						List    list = (List) transferable.getTransferData(DataFlavor.javaFileListFlavor);
						// Only the first dropped file is used; the others are ignored.
						File    df   = (File) list.get(0);

						file = df;
						textFilename.setText(df.getPath());
						e.getDropTargetContext().dropComplete(true);
					} else {
						// Drops that are not lists of files, such as plain text, are refused.
						e.rejectDrop();
					}
				} catch (IOException ex) {
					// Failed transfers are logged and refused, and the earlier selection stays as
					// it was.
					logger.severe(ex.getLocalizedMessage());
					e.rejectDrop();
				} catch (UnsupportedFlavorException ex) {
					logger.severe(ex.getLocalizedMessage());
					e.rejectDrop();
				}
			}

			public void dragExit(DropTargetEvent dte) {
			}
		});

		// text box is not editable
		textFilename.setEditable(false);

		// The same drop target is set on the text field and on the dialog, so a drop on either one
		// selects a file.
		textFilename.setDragEnabled(true);
		textFilename.setDropTarget(dt);

		setDropTarget(dt);
	}

	/**
	 * Help topic shown for this dialog through IHelpContext.
	 */
	public String getHelpID() {
		return "support_htm"; //$NON-NLS-1$
	}

	public File getFile() {
		return file;
	}

	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);

		// Every hide, whether by demo button, Esc, or cancel and close with a valid licence,
		// continues application startup.
		if (false == b) {
			UI.instance().startupElicitation();
		}
	}
}
