package zalmevel.tools.i18n;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Gives the texts of the user interface from the message bundle
 * <tt>zalmevel/tools/i18n/messages*.properties</tt> in the default locale.
 */
public final class Messages {
	private static final String BUNDLE_NAME = "zalmevel.tools.i18n.messages";

	private Messages() {
	}

	/**
	 * @param key the key of a text
	 * @return the text, or <tt>!key!</tt> when the bundle lacks the key
	 */
	public static String getString(String key) {
		try {
			return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
