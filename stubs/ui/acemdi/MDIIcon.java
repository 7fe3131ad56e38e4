/*
 * Stand-in for the ui.acemdi MDI library, which Maven Central does not serve.
 * Only the members that ZalmeVel calls, written from their callers.
 */
package ui.acemdi;

import java.net.URL;
import java.util.Objects;

import javax.swing.ImageIcon;

/** The frame icon of an {@link MDIView}; a missing image (null URL) throws. */
public class MDIIcon extends ImageIcon {
    private static final long serialVersionUID = 1L;

    public MDIIcon(URL url) {
        super(Objects.requireNonNull(url, "icon resource missing"));
    }
}
