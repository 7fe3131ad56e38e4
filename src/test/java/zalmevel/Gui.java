package zalmevel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import zalmevel.tools.enroll.RegistrationUI;

/**
 * Test helper: runs code on the event thread, waits for conditions, and
 * answers the modal dialogs the program shows. Option panes and file choosers
 * take the queued answers in turn (an Integer option, a String input, a File
 * or File[] selection, or a Consumer of the dialog); without an answer a pane
 * is closed and a chooser cancelled. Their messages are recorded.
 */
public final class Gui {
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    private static final ConcurrentLinkedDeque<Object> answers = new ConcurrentLinkedDeque<Object>();
    private static final List<Window> handled = Collections.synchronizedList(new ArrayList<Window>());

    static {
        Thread watcher = new Thread(Gui::watch, "dialog watcher");
        watcher.setDaemon(true);
        watcher.start();
    }

    private Gui() {
    }

    /** The main window, built once for all tests. */
    public static UI ui() {
        return onEdt(UI::instance);
    }

    /** The help viewer of the main window, once UI has loaded its help set. */
    public static javax.help.HelpBroker help() {
        waitFor(() -> ui().getHelpBrokerInstance() != null, "help set");
        return ui().getHelpBrokerInstance();
    }

    public static void reset() {
        answers.clear();
        messages.clear();
    }

    /** Queues answers for the next dialogs. */
    public static void answer(Object... a) {
        Collections.addAll(answers, a);
    }

    public static void onEdt(Runnable r) {
        onEdt(() -> {
            r.run();
            return null;
        });
    }

    public static <T> T onEdt(Callable<T> c) {
        if (SwingUtilities.isEventDispatchThread()) {
            try {
                return c.call();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Throwable> error = new AtomicReference<Throwable>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(c.call());
                } catch (Throwable t) {
                    error.set(t);
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        if (error.get() instanceof RuntimeException)
            throw (RuntimeException) error.get();
        if (error.get() != null)
            throw new RuntimeException(error.get());
        return result.get();
    }

    /** Lets pending events run. */
    public static void flush() {
        sleep(150);
        onEdt(() -> {
        });
    }

    public static void waitFor(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 15000;
        while (!onEdt(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            sleep(50);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Presses the key on the component as the keyboard does: its listeners, then its own and its parents' key bindings. */
    public static void press(Component c, int key, int modifiers) {
        onEdt(() -> c.dispatchEvent(new java.awt.event.KeyEvent(c, java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, key,
                java.awt.event.KeyEvent.CHAR_UNDEFINED)));
    }

    /** The first component of the type below the container that passes the test. */
    public static <T> T find(Container c, Class<T> type, java.util.function.Predicate<T> test) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child)))
                return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type, test);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** All components of the type below the container, in their order. */
    public static <T> List<T> all(Container c, Class<T> type) {
        List<T> list = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                list.add(type.cast(child));
            if (child instanceof Container)
                list.addAll(all((Container) child, type));
        }
        return list;
    }

    /** The button with the action command (the icon name of a tool bar button) below the container. */
    public static AbstractButton button(Container c, String command) {
        AbstractButton b = onEdt(() -> find(c, AbstractButton.class, x -> command.equals(x.getActionCommand())));
        if (b == null)
            throw new AssertionError("no button " + command);
        return b;
    }

    /** Clicks the button with the text below the container. */
    public static void click(Container c, String text) {
        onEdt(() -> {
            AbstractButton b = find(c, AbstractButton.class, x -> text.equals(x.getText()));
            if (b == null)
                throw new AssertionError("no button " + text);
            b.doClick();
        });
    }

    /** The visible window of the type, or null. */
    public static <T extends Window> T window(Class<T> type) {
        for (Window w : Window.getWindows())
            if (type.isInstance(w) && w.isShowing())
                return type.cast(w);
        return null;
    }

    private static void watch() {
        while (true) {
            sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && ((Dialog) w).isModal() && w.isShowing() && !(w instanceof RegistrationUI)
                        && !handled.contains(w))
                    SwingUtilities.invokeLater(() -> handle((Dialog) w));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void handle(Dialog d) {
        if (!d.isShowing() || handled.contains(d))
            return;
        JOptionPane pane = find(d, JOptionPane.class, x -> true);
        JFileChooser chooser = find(d, JFileChooser.class, x -> true);
        if (pane == null && chooser == null && !(answers.peekFirst() instanceof Consumer))
            return;
        handled.add(d);
        Object answer = answers.pollFirst();
        if (answer instanceof Consumer) {
            ((Consumer<Dialog>) answer).accept(d);
        } else if (pane != null) {
            messages.add(d.getTitle() + ": " + pane.getMessage());
            if (answer instanceof String) {
                pane.setInputValue(answer);
                pane.setValue(JOptionPane.OK_OPTION);
            } else {
                pane.setValue(answer instanceof Integer ? answer : JOptionPane.CLOSED_OPTION);
            }
        } else if (answer instanceof File[]) {
            chooser.setSelectedFiles((File[]) answer);
            chooser.approveSelection();
        } else if (answer instanceof File) {
            chooser.setSelectedFile((File) answer);
            chooser.approveSelection();
        } else {
            chooser.cancelSelection();
        }
    }
}
