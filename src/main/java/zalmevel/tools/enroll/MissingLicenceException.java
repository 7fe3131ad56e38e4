/*
 * Checked exception that reports its localized message from a fixed message bundle key.
 */
package zalmevel.tools.enroll;

import zalmevel.tools.i18n.Messages;

public class MissingLicenceException extends Exception {

	@Override
	public String getLocalizedMessage() {
		return Messages.getString("MissingLicenceException.0"); //$NON-NLS-1$
	}
}
