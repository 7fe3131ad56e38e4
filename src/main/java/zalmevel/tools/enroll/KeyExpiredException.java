/*
 * Checked exception whose localized message joins two message bundle entries, in order ".0" then
 * ".1", with no separator added.
 */
package zalmevel.tools.enroll;

import zalmevel.tools.i18n.Messages;

public class KeyExpiredException extends Exception {

	@Override
	public String getLocalizedMessage() {
		return Messages.getString("KeyExpiredException.0")      //$NON-NLS-1$
		+ Messages.getString("KeyExpiredException.1");          //$NON-NLS-1$
	}
}
