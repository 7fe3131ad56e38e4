/*
 * Stand-in for the ui.acemdi MDI library, which Maven Central does not serve.
 * Only the members that ZalmeVel calls, written from their callers.
 */
package ui.acemdi;

import java.util.EventObject;

/** An event of an {@link MDIView}; its source is the view. */
public class MDIViewEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public MDIViewEvent(MDIView source) {
        super(source);
    }
}
