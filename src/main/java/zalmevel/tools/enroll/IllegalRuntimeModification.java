/*
 * Checked exception that returns a fixed message bundle entry as its localized message.
 */
package zalmevel.tools.enroll;

import zalmevel.tools.i18n.Messages;

public class IllegalRuntimeModification extends Exception {

	@Override
	public String getLocalizedMessage() {
		return Messages.getString("IllegalRuntimeModification.0"); //$NON-NLS-1$
	}

}
