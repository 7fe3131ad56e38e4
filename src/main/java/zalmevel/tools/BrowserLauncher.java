/*
 * Opens a URL in the desktop's default browser and reports every failure as IOException.
 */
package zalmevel.tools;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens a web page in the system's browser.
 */
public final class BrowserLauncher {
	private BrowserLauncher() {
	}

	public static void openURL(String url) throws IOException {
		try {
			Desktop.getDesktop().browse(new URI(url));
		} catch (URISyntaxException e) {
			throw new IOException(e);
		} catch (UnsupportedOperationException e) {
			// HeadlessException extends UnsupportedOperationException, so a headless or
			// unsupported desktop also ends here.
			throw new IOException(e);
		}
	}
}
