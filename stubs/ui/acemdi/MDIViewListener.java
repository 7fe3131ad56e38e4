/*
 * Stand-in for the ui.acemdi MDI library, which Maven Central does not serve.
 * Only the members that ZalmeVel calls, written from their callers.
 */
package ui.acemdi;

import java.util.EventListener;

/** Receives the life-cycle events of an {@link MDIView}. */
public interface MDIViewListener extends EventListener {
    void MDIViewActiviated(MDIViewEvent e);

    void MDIViewClosed(MDIViewEvent e);

    void MDIViewClosing(MDIViewEvent e);

    void MDIViewDeactivited(MDIViewEvent e);

    void MDIViewIconified(MDIViewEvent e);

    void MDIViewMaximized(MDIViewEvent e);

    void MDIViewOpened(MDIViewEvent e);

    void MDIViewRestored(MDIViewEvent e);
}
