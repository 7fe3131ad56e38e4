/*
 * Tests the licence check and demo mode through the registration dialog, the ZDat licence reader
 * and Infrastructure. One registration dialog is fetched per test instance. After each test it is
 * cancelled if still open, Infrastructure is cleaned, and any .zdat files in the working directory
 * are deleted, so every test starts in demo mode. licenceFile writes a file with the expected
 * layout but seeded random content, which the tests expect to be refused.
 */
package zalmevel.tools.enroll;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import zalmevel.Gui;
import zalmevel.UIActions;
import zalmevel.tools.Toolkit;
import zalmevel.tools.i18n.Messages;

/** The licence check: without a verified licence file the program runs in demo mode. */
class LicenceTest {

    /**
     * The dialog is fetched on the event thread, with Gui.ui() called first, before
     * RegistrationUI.instance() is asked for it.
     */
    private final RegistrationUI reg = Gui.onEdt(() -> {
        Gui.ui();
        return RegistrationUI.instance();
    });

    @BeforeEach
    void setUp() {
        Gui.reset();
    }

    @AfterEach
    void closeRegistration() {
        if (Gui.onEdt(reg::isVisible))
            Gui.click(reg, Messages.getString("RegistrationUI.Cancel"));
        Infrastructure.instance().clean();
        for (File f : new File(System.getProperty("user.dir")).listFiles((d, n) -> n.endsWith(".zdat")))
            f.delete();
    }

    /** A licence file of the layout ZDat reads: a header line and a base64 block. */
    static File licenceFile(File dir) throws IOException {
        byte[] bytes = new byte[256];
        // The fixed seed gives the same 256 bytes, and so the same file, on every run.
        new Random(1).nextBytes(bytes);
        File f = new File(dir, "user.zdat");
        // Base64's MIME encoder splits its output into lines of 76 characters joined by CRLF, so
        // the block spans several lines.
        Files.write(f.toPath(), ("ZalmeVel licence\n" + Base64.getMimeEncoder().encodeToString(bytes) + "\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        return f;
    }

    @Test
    void startUpShowsTheRegistrationAndDemoGoesOn() {
        // With no licence the check opens the registration dialog, and cancelling it must leave
        // the program in demo mode.
        Toolkit.check();
        Gui.waitFor(reg::isVisible, "registration dialog");
        Gui.click(reg, Messages.getString("RegistrationUI.Cancel"));
        Gui.waitFor(() -> !reg.isVisible(), "registration closed");
        assertTrue(Infrastructure.instance().isDemo());

        Toolkit.check();
        Gui.waitFor(reg::isVisible, "registration dialog");
        // Escape is tested by looking up the action the root pane binds to the Esc key and calling
        // it, so no real key event is needed.
        Gui.onEdt(() -> reg.getRootPane().getActionMap().get(reg.getRootPane()
                .getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0)))
                .actionPerformed(null));
        Gui.waitFor(() -> !reg.isVisible(), "closed by Esc");
    }

    @Test
    void aLicenceFileIsRefusedAndTheDialogStays(@org.junit.jupiter.api.io.TempDir File dir) throws IOException {
        File zdat = licenceFile(dir);
        // invokeLater is used instead of Gui.onEdt because the test must go on while the dialog is
        // open; it then waits for the dialog to appear.
        javax.swing.SwingUtilities.invokeLater(() -> UIActions.instance().get("register").actionPerformed(null));
        Gui.waitFor(reg::isVisible, "registration dialog");
        // The file answer is queued before Select opens the file chooser, and getFile must then
        // return that file.
        Gui.answer(zdat);
        Gui.click(reg, Messages.getString("PropertiesDialog.Select"));
        assertEquals(zdat, reg.getFile());

        Gui.click(reg, Messages.getString("RegistrationUI.Register"));
        // The refusal must show as a message that starts with the DialogBuilder.29 text and ends
        // with the IllegalKeyException.0 text. Nothing may be kept: the program stays in demo mode
        // and no ZDat is stored.
        Gui.waitFor(() -> Gui.messages.size() > 0, "error message");
        assertTrue(Gui.messages.get(0).startsWith(Messages.getString("DialogBuilder.29")), Gui.messages.toString());
        assertTrue(Gui.messages.get(0).endsWith(Messages.getString("IllegalKeyException.0")), Gui.messages.toString());
        assertTrue(Infrastructure.instance().isDemo());
        assertEquals(null, Infrastructure.instance().getZdat());

        // Neither the Cancel click nor a window-closing event may hide the dialog here. flush lets
        // the queued events run before the check.
        Gui.click(reg, Messages.getString("Cancel"));
        Gui.onEdt(() -> reg.dispatchEvent(new WindowEvent(reg, WindowEvent.WINDOW_CLOSING)));
        Gui.flush();
        assertTrue(Gui.onEdt(reg::isVisible));
    }

    @Test
    void aLicenceFileCannotBeVerified(@org.junit.jupiter.api.io.TempDir File dir) throws IOException {
        // Both the well-formed file with random content and a file of plain text must be refused
        // with IllegalKeyException.
        assertThrows(IllegalKeyException.class, () -> new ZDat(licenceFile(dir)));
        File broken = new File(dir, "broken.zdat");
        Files.write(broken.toPath(), "no licence".getBytes(StandardCharsets.ISO_8859_1));
        assertThrows(IllegalKeyException.class, () -> new ZDat(broken));
    }

    @Test
    void demoModeSwitchesTheFeaturesOff() {
        Infrastructure i = Infrastructure.instance();
        assertTrue(i.isDemo());
        assertFalse(i.isValid());
        // Each feature name is passed as the assertion message, so a failure names the feature
        // that stayed on.
        for (String feature : new String[] { "save-grids", "pictures", "drawing-tools", "report", "profileeditor-advanced" })
            assertFalse(i.isEnabled(feature), feature);
    }

    @Test
    void theAboutBoxShowsVersionBuildDateAndDemo() {
        List<String> texts = new ArrayList<String>();
        // The handler records the product label and the licence label, then closes the dialog. It
        // is registered before the action opens the about box.
        Gui.answer((Consumer<Dialog>) d -> {
            JLabel product = Gui.find(d, JLabel.class, l -> l.getText() != null && l.getText().contains("Version"));
            JLabel licence = Gui.find(d, JLabel.class, l -> "Demo Version".equals(l.getText()));
            texts.add(product.getText());
            texts.add(licence.getText());
            d.dispose();
        });
        Gui.onEdt(() -> UIActions.instance().get("helpAbout").actionPerformed(null));
        assertTrue(texts.get(0).contains("ZalmeVel Version 5.0.1"));
        // The build date must appear in the product label and must differ from ---.
        assertTrue(texts.get(0).contains(Toolkit.getBuildDate()) && !Toolkit.getBuildDate().equals("---"));
        assertEquals("Demo Version", texts.get(1));
    }
}
