/*
 * Stand-in for the ui.acemdi MDI library, which Maven Central does not serve.
 * Only the members that ZalmeVel calls, written from their callers.
 */
package ui.acemdi;

import java.awt.Component;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * A view of an {@link MDIFrame}. Closing it only asks its listeners
 * (MDIViewClosing); a listener closes it with {@link #disposeView()}.
 */
public class MDIView extends JInternalFrame {
    private static final long serialVersionUID = 1L;

    static final int OPENED = 0, ACTIVATED = 1, DEACTIVATED = 2, CLOSING = 3, CLOSED = 4,
            ICONIFIED = 5, RESTORED = 6, MAXIMIZED = 7;

    private final MDIFrame frame;
    private final Component content;
    private final List<MDIViewListener> listeners = new ArrayList<MDIViewListener>();

    public MDIView(MDIFrame frame, Component content, String title, MDIIcon icon) {
        super(title, true, true, true, true);
        this.frame = frame;
        this.content = content;
        if (icon != null)
            setFrameIcon(icon);
        super.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addInternalFrameListener(new InternalFrameAdapter() {
            public void internalFrameClosing(InternalFrameEvent e) {
                fire(CLOSING);
            }

            public void internalFrameActivated(InternalFrameEvent e) {
                fire(ACTIVATED);
            }

            public void internalFrameDeactivated(InternalFrameEvent e) {
                fire(DEACTIVATED);
            }
        });
    }

    /** Closing is always left to the listeners. */
    @Override
    public void setDefaultCloseOperation(int operation) {
        super.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    }

    public void addMDIViewListener(MDIViewListener l) {
        listeners.add(l);
    }

    /** The component this view was built for. */
    public Component getDefaultComponent() {
        return content;
    }

    /** Brings the view to the front, restored from an icon, and selects it. */
    @Override
    public void setVisible(boolean b) {
        super.setVisible(b);
        if (b && frame != null && frame.getViews().contains(this)) {
            try {
                setIcon(false);
                setSelected(true);
            } catch (PropertyVetoException e) {
            }
            toFront();
        }
    }

    /** Asks the listeners to close this view, as the close button does. */
    public void closeView() {
        fire(CLOSING);
    }

    /** Removes the view and activates the view opened before it. */
    public void disposeView() {
        frame.removeView(this);
        dispose();
        if (!frame.getViews().isEmpty())
            frame.getViews().lastElement().setVisible(true);
        fire(CLOSED);
    }

    public void setIconified() {
        try {
            setIcon(true);
        } catch (PropertyVetoException e) {
        }
        fire(ICONIFIED);
    }

    public void setRestored() {
        try {
            setIcon(false);
            setMaximum(false);
        } catch (PropertyVetoException e) {
        }
        fire(RESTORED);
    }

    public void setMaximized() {
        try {
            setMaximum(true);
        } catch (PropertyVetoException e) {
        }
        fire(MAXIMIZED);
    }

    void fire(int type) {
        MDIViewEvent e = new MDIViewEvent(this);
        for (MDIViewListener l : new ArrayList<MDIViewListener>(listeners)) {
            switch (type) {
            case OPENED: l.MDIViewOpened(e); break;
            case ACTIVATED: l.MDIViewActiviated(e); break;
            case DEACTIVATED: l.MDIViewDeactivited(e); break;
            case CLOSING: l.MDIViewClosing(e); break;
            case CLOSED: l.MDIViewClosed(e); break;
            case ICONIFIED: l.MDIViewIconified(e); break;
            case RESTORED: l.MDIViewRestored(e); break;
            default: l.MDIViewMaximized(e);
            }
        }
    }
}
