/*
 * Package-private checked exception whose localized message is a fixed message bundle entry.
 */
package zalmevel.tools.enroll;

import zalmevel.tools.i18n.Messages;

class MultipleLicencesException extends Exception {

	@Override
	public String getLocalizedMessage() {
		return Messages.getString("MultipleLicencesException.0"); //$NON-NLS-1$
	}
}
