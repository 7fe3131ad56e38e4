/*
 * Stand-in for the ui.acemdi MDI library, which Maven Central does not serve.
 * Only the members that ZalmeVel calls, written from their callers.
 */
package ui.acemdi;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;

/** A main window that holds its views as internal frames on a desktop. */
public class MDIFrame extends JFrame {
    private static final long serialVersionUID = 1L;

    private final JDesktopPane desktop = new JDesktopPane();
    private final JPanel viewContainer = new JPanel(new BorderLayout());
    private final Vector<MDIView> views = new Vector<MDIView>();

    public MDIFrame() {
        viewContainer.add(desktop, BorderLayout.CENTER);
        getContentPane().add(viewContainer, BorderLayout.CENTER);
    }

    /** The panel that holds the desktop. */
    public JPanel getViewContainer() {
        return viewContainer;
    }

    public JDesktopPane getDektopPane() {
        return desktop;
    }

    /** The open views in the order they were opened. */
    public Vector<MDIView> getViews() {
        return views;
    }

    /** The selected view, or null when none is open. */
    public MDIView getActiveView() {
        JInternalFrame f = desktop.getSelectedFrame();
        return views.contains(f) ? (MDIView) f : null;
    }

    /** Shows a view maximised on the desktop and makes it the active one. */
    public void add(MDIView view) {
        views.add(view);
        desktop.add(view);
        view.setVisible(true);
        view.setMaximized();
        view.fire(MDIView.OPENED);
    }

    void removeView(MDIView view) {
        views.remove(view);
        desktop.remove(view);
        desktop.repaint();
    }
}
