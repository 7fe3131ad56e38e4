/*
 * Checks the German start in a JVM of its own. The test launches Start in a child process, which
 * starts the program with -lde, waits until the help set is loaded and the registration dialog is
 * showing, and prints the menu titles, the dialog title and the help set URL on the event thread;
 * the test then looks for those lines in the child's output.
 */
package zalmevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zalmevel.tools.enroll.RegistrationUI;

/** Started with -lde, the program shows German menus, dialogs and help. */
class GermanStartTest {

    /** Starts the program as "-lde" does, in a JVM of its own, and prints what the user sees. */
    public static final class Start {
        public static void main(String[] args) throws Exception {
            ZalmeVel.main(new String[] { "-lde" });
            // Polls every 100 ms for up to 60 seconds; after that it goes on and prints what there
            // is.
            long end = System.currentTimeMillis() + 60000;
            while ((UI.instance().getHelpBrokerInstance() == null || !RegistrationUI.instance().isVisible()) && System.currentTimeMillis() < end)
                Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                JMenuBar bar = UI.instance().getJMenuBar();
                for (int i = 0; i < bar.getMenuCount(); i++)
                    System.out.println("menu: " + bar.getMenu(i).getText());
                System.out.println("dialog: " + RegistrationUI.instance().getTitle());
                System.out.println("help: " + UI.instance().getHelpBrokerInstance().getHelpSet().getHelpSetURL());
            });
            // Ends the child JVM, whose open windows would otherwise keep it alive, so the
            // parent's waitFor can return.
            System.exit(0);
        }
    }

    @Test
    void theGermanStartShowsGermanTextsAndTheGermanHelp(@TempDir File home) throws Exception {
        // The child gets the test's classpath and an empty temporary home directory, runs with a
        // display even when the parent is headless, and merges its error stream into the output
        // read below.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "-Duser.home=" + home, "-Djava.awt.headless=false", Start.class.getName()).redirectErrorStream(true).start();
        assertTrue(p.waitFor(90, TimeUnit.SECONDS));
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Each expected text must end a line, and the whole output becomes the failure message.
        assertTrue(out.contains("menu: Datei\n") && out.contains("menu: Bearbeiten\n") && out.contains("menu: Auswertung\n"), out);
        assertTrue(out.contains("dialog: ZalmeVel-Registrierung\n"), out);
        assertTrue(out.contains("/help/de/ZalmeVel3Hilfe.hs\n"), out);
        assertEquals(0, p.exitValue());
    }
}
