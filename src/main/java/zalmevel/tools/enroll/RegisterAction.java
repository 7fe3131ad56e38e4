/*
 * Carries out registration when the dialog's register button is pressed. The work runs through
 * Toolkit.runGUIAction. It takes the file chosen in the RegistrationUI and deletes the old tdat
 * and zdat files. It then copies the chosen file into the application directory and reloads the
 * licence state with Infrastructure.init. Success closes the dialog; any exception is logged and
 * shown as a registration error.
 */
package zalmevel.tools.enroll;

import de.dclj.faq.filecopy.FileCopy;

import zalmevel.ZalmeVel;
import zalmevel.core.gui.tools.Dialogs;
import zalmevel.core.preferences.UserPreferences;
import zalmevel.tools.Toolkit;
import zalmevel.tools.i18n.Messages;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * registers by importing the selected zdat file
 *
 */
class RegisterAction implements ActionListener {
	private final static Logger logger = Logger.getLogger(ZalmeVel.class.getName());
	public final static String charset = "ISO-8859-1"; //$NON-NLS-1$

	private RegistrationUI parent;

	/**
	 * The dialog supplies the chosen file and is the parent for cursor changes and message boxes.
	 */
	public RegisterAction(RegistrationUI main) {
		this.parent = main;
	}

	public void actionPerformed(ActionEvent event) {
		Toolkit.runGUIAction("Registration", new Runnable() { //$NON-NLS-1$
			public void run() {
				register();
			}
		});
	}

	private void register() {
		// The wait cursor is reset below whether registration succeeds or fails, because the catch
		// handles every Exception.
		parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		File	file = parent.getFile();

		// No file, a missing path or a directory makes the click do nothing except set the cursor
		// back.
		if ((null != file) && file.exists() && file.isFile()) {
			try {
				// Order matters: the old licence files go first, so init finds exactly one zdat.
				// Otherwise it throws MultipleLicencesException.
				Infrastructure.instance().clean();
				importFile(file);
				// init throws if the copied licence is missing, duplicated or fails validation,
				// which sends control to the error dialog.
				Infrastructure.instance().init();
				Dialogs.showMessageSuccessfulRegistration(parent, Messages.getString("RegisterAction.1")); //$NON-NLS-1$
				parent.dispose();
			} catch (Exception e) {          // catch everything
				logger.severe(e.getLocalizedMessage());
				Dialogs.showMessageErrorOnRegistration(parent, e.getLocalizedMessage());
			}
		}

		parent.setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Keeps only the file name, so the copy lands at the top level of the application directory.
	 */
	private void importFile(File file) {
		File	newfile = new File(UserPreferences.instance().getAppDir(), file.getName()).getAbsoluteFile();
		FileCopy fc = new FileCopy();

		logger.log(Level.INFO, "copying zdat file to: " + newfile.toString());
		
		try {
			fc.copyFile(file, newfile);
		} catch (IOException e) {
			logger.severe(e.getLocalizedMessage());
			// The IOException is not rethrown, so register goes on to init, which then works with
			// whatever zdat files exist.
			Dialogs.showMessageErrorOnRegistration(parent, Messages.getString("RegisterAction.2")); //$NON-NLS-1$
		}
	}
}
