/*
 * Checked exception whose localized message comes from the message bundle; Infrastructure.init
 * throws it when the loaded licence fails isValid.
 */
package zalmevel.tools.enroll;

import zalmevel.tools.i18n.Messages;

public class IllegalKeyException extends Exception {

	@Override
	public String getLocalizedMessage() {
		return Messages.getString("IllegalKeyException.0"); //$NON-NLS-1$
	}
}
