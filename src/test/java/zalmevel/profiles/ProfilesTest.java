/*
 * Tests the interview profiles against the shared profile list that Profiles hands out, and
 * against one profile editor window. setUp refills that list with two fresh profiles, beta then
 * alpha, and opens the editor on it. tearDown clears the editor's selection and the list, and
 * closes any interview window. Most tests select a profile in the editor's list and drive its
 * buttons or the dialogs they open. They then move the selection to the other profile before
 * checking the first, because they expect the edits to be in the profile by then. Dialog answers
 * are registered with Gui.answer before the action that opens the dialog, and Swing work goes
 * through Gui.onEdt.
 */
package zalmevel.profiles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dialog;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import zalmevel.Gui;
import zalmevel.UIActions;
import zalmevel.core.exceptions.IsDemoPropagateException;
import zalmevel.core.grid.Element;
import zalmevel.elicit.ElicitMainFrame;
import zalmevel.elicit.triads.Triad;
import zalmevel.eval.pca.settings.PlotSettings;
import zalmevel.reports.ReportProfile;
import zalmevel.tools.i18n.Messages;

/** Interview profiles: their storage, the profile editor, its managers and the text editor. */
class ProfilesTest {
    /**
     * This is the same list object the editor works on, so profiles put in here appear in the
     * editor, and the editor's sorting shows up here, as the last test checks.
     */
    private final List<Profile> stored = Profiles.instance().getInterviewProfiles();
    private Profile alpha;
    private Profile beta;
    private ProfileEditor editor;

    @BeforeEach
    void setUp() {
        Gui.ui();
        Gui.reset();
        alpha = new Profile("alpha");
        beta = new Profile("beta");
        stored.clear();
        // beta goes in before alpha so that sorting has an order to change: beta, alpha should
        // become alpha, beta.
        stored.addAll(Arrays.asList(beta, alpha));
        editor = Gui.onEdt(() -> ProfileEditor.instance(Gui.ui()));
    }

    @AfterEach
    void tearDown() {
        // The selection is cleared while the profiles are still in the list, so the editor is left
        // with nothing selected for the next setUp.
        select(null);
        stored.clear();
        // The last test starts an interview, and its main frame is disposed here so that it does
        // not stay open into later tests.
        for (java.awt.Window w : java.awt.Window.getWindows())
            if (w instanceof ElicitMainFrame)
                Gui.onEdt(w::dispose);
    }

    /**
     * Selects p in the editor's profile list on the event thread, or clears the selection when p
     * is null; passing false to setSelectedValue means no scrolling.
     */
    private void select(Profile p) {
        Gui.onEdt(() -> {
            // The predicate accepts any JList, so this relies on the profile list being the JList
            // that Gui.find returns from the editor.
            JList list = Gui.find(editor, JList.class, x -> true);
            if (p == null)
                list.clearSelection();
            else
                list.setSelectedValue(p, false);
        });
    }

    private void click(String text) {
        Gui.click(editor, text);
    }

    @Test
    void theEditorsAreRefusedInTheDemo() {
        Gui.onEdt(() -> {
            // Each action runs in its own try, so a RuntimeException from the first still lets the
            // second run. The test then judges only by the messages shown: two in all, the second
            // ending with the demo text.
            for (String action : new String[] { "profilesEditor", "reportsEditor" }) {
                try {
                    UIActions.instance().get(action).actionPerformed(null);
                } catch (RuntimeException demo) {
                }
            }
        });
        assertEquals(2, Gui.messages.size());
        assertTrue(Gui.messages.get(1).endsWith(Messages.getString("DemoMessage")));
    }

    @Test
    void changesAreNotStoredInTheDemo() {
        File file = new File(Profiles.PROFILES_FILEPATH);
        // The file is removed first, so its absence at the end shows that neither refused change
        // wrote it.
        file.delete();
        assertThrows(IsDemoPropagateException.class, () -> Profiles.instance().add(new Profile("new")));
        // The exception thrown on the event thread has to reach assertThrows through Gui.onEdt.
        assertThrows(IsDemoPropagateException.class, () -> Gui.onEdt(() -> click(Messages.getString("ProfileEditor.15"))));
        assertFalse(file.exists());
    }

    @Test
    void profilesAreStoredAndReadBack() throws Exception {
        Profile p = new Profile("stored");
        p.setTriadType(Profile.TriadType.MANUALLY);
        p.setTriadList(new ArrayList<Triad>(Arrays.asList(new Triad(new Element[] { new Element(1, "a"), new Element(2, "b"), new Element(3, "c") }))));
        PlotProfile plot = new PlotProfile("plot");
        PlotSettings settings = new PlotSettings();
        settings.AXIS_COLOR = Color.ORANGE;
        plot.setPlotSettings(settings);
        ReportProfile report = new ReportProfile("report");
        p.setReport(report);
        // the three lists in the order Profiles.save writes them past its licence check
        File file = new File(Profiles.PROFILES_FILEPATH);
        // The file is written by hand because saving is refused in the demo, as
        // changesAreNotStoredInTheDemo checks.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(new ArrayList<Profile>(Arrays.asList(p)));
            out.writeObject(new ArrayList<PlotProfile>(Arrays.asList(plot)));
            out.writeObject(new ArrayList<ReportProfile>(Arrays.asList(report)));
        }
        // The private constructor builds a second Profiles that reads this file, while the shared
        // instance and its lists stay as setUp left them.
        Constructor<Profiles> next = Profiles.class.getDeclaredConstructor();
        next.setAccessible(true);
        Profiles read = next.newInstance();
        // The file is deleted straight after reading so that no later test loads it.
        file.delete();
        Profile back = read.getInterviewProfiles().get(0);
        assertEquals("stored", back.getName());
        assertEquals("a - b - c", back.getTriadList().get(0).toString());
        assertEquals(Color.ORANGE, read.getPlotProfiles().get(0).getPlotSettings().AXIS_COLOR);
        // This checks identity, not equality. All three lists went through one ObjectOutputStream,
        // so Java serialization writes the report once, and the profile's reference and the report
        // list's entry come back as one object.
        assertTrue(back.getReport() == read.getReportProfiles().get(0));
    }

    @Test
    void theTabsReadAndWriteTheProfile() {
        select(alpha);
        Gui.onEdt(() -> {
            // The five buttons are clicked in one event-thread task. The assertions below expect
            // alpha to end up with RIVER element elicitation, RIVER_FULLCONTEXT construct
            // elicitation, weighting on, the MOUSESORT final task and EDITOR rating.
            Gui.find(editor, JRadioButton.class, b -> b.getText().equals(Messages.getString("ProfileEditor.52"))).doClick();
            Gui.find(editor, JRadioButton.class, b -> b.getText().equals(Messages.getString("ProfileEditor.45"))).doClick();
            Gui.find(editor, AbstractButton.class, b -> Messages.getString("ProfileEditor.44").equals(b.getText())).doClick();
            Gui.find(editor, JRadioButton.class, b -> b.getText().equals(Messages.getString("ProfileEditor.58"))).doClick();
            Gui.find(editor, JRadioButton.class, b -> b.getText().equals(Messages.getString("ProfileEditor.64"))).doClick();
        });
        // The edits are checked only after the selection moves to beta. beta must keep STD
        // elicitation, showing that the clicks stayed with alpha.
        select(beta);
        assertEquals(Profile.ElementElicitType.RIVER, alpha.getElementElicit());
        assertEquals(Profile.ConstructElicitType.RIVER_FULLCONTEXT, alpha.getConstructElicit());
        assertTrue(alpha.isWeightedConstructs());
        assertEquals(Profile.TaskType.MOUSESORT, alpha.getFinalTask());
        assertEquals(Profile.RatingType.EDITOR, alpha.getRatingElicit());
        assertEquals(Profile.ElementElicitType.STD, beta.getElementElicit());
        // Reselecting alpha checks the other direction: the tab must show the stored value again
        // in its radio button.
        select(alpha);
        assertTrue(Gui.onEdt(() -> Gui.find(editor, JRadioButton.class, b -> b.getText().equals(Messages.getString("ProfileEditor.52"))).isSelected()));
    }

    @Test
    void theManagersEditTheProfile() {
        select(alpha);
        // The handler fills the first text field, clicks the button under ElementManager.1, then
        // OK.
        Gui.answer((Consumer<Dialog>) d -> {
            JTextField label = Gui.all(d, JTextField.class).get(0);
            label.setText("Grandma");
            Gui.click(d, Messages.getString("ElementManager.1"));
            Gui.click(d, "OK");
        });
        // The editor button under ProfileEditor.12 opens the element dialog that the handler above
        // answers.
        Gui.onEdt(() -> Gui.find(editor, AbstractButton.class, b -> Messages.getString("ProfileEditor.12").equals(b.getText())).doClick());
        select(beta);
        assertEquals("Grandma", alpha.getElements().get(0).getValue());

        select(alpha);
        Gui.answer((Consumer<Dialog>) d -> {
            List<JTextField> poles = Gui.all(d, JTextField.class);
            poles.get(0).setText("kind");
            poles.get(1).setText("cruel");
            Gui.click(d, Messages.getString("ConstructManager.3"));
            Gui.click(d, Messages.getString("ConstructManager.4"));
            Gui.click(d, "OK");
        });
        // ConstructManager is opened directly rather than through an editor button, and the queued
        // handler closes it.
        Gui.onEdt(() -> new ConstructManager(editor, alpha));
        assertEquals("kind/cruel", alpha.getConstructList().get(0).toString());
        // Besides adding the construct, the manager is expected to switch alpha's construct
        // selection to PRESELECT.
        assertEquals(Profile.ConstructSelectionType.PRESELECT, alpha.getConstructSelection());

        select(alpha);
        Gui.answer((Consumer<Dialog>) d -> {
            Gui.click(d, Profile.TriadType.SLIDING_WINDOWS.toString());
            Gui.click(d, "OK");
        });
        Gui.onEdt(() -> {
            // Two editor buttons are clicked in one task, ProfileEditor.18 and then
            // ProfileEditor.40. Afterwards alpha is expected to hold the triad type chosen in the
            // dialog.
            Gui.find(editor, AbstractButton.class, b -> Messages.getString("ProfileEditor.18").equals(b.getText())).doClick();
            Gui.find(editor, AbstractButton.class, b -> Messages.getString("ProfileEditor.40").equals(b.getText())).doClick();
        });
        assertEquals(Profile.TriadType.SLIDING_WINDOWS, alpha.getTriadType());
        // A one-element array is used because the lambda may only capture effectively final
        // variables, yet it must hand its reading back to the test.
        boolean[] reopened = new boolean[1];
        Gui.answer((Consumer<Dialog>) d -> {
            reopened[0] = Gui.find(d, JRadioButton.class, b -> b.getText().equals(Profile.TriadType.SLIDING_WINDOWS.toString())).isSelected();
            Gui.click(d, "OK");
        });
        // Reopening the manager shows whether it reads the stored triad type back into its radio
        // buttons.
        Gui.onEdt(() -> new TriadManager(editor, alpha));
        assertTrue(reopened[0]);
        assertEquals(Profile.TriadType.SLIDING_WINDOWS, alpha.getTriadType());
    }

    @Test
    void textsAreEditedInTheTextEditorAndCopiedFromAnotherProfile() {
        // The OK click below must store the HTML set in the editor pane into alpha's prepare
        // screen text.
        ProfileTextEditor texts = Gui.onEdt(() -> ProfileTextEditor.instance(alpha, true));
        Gui.onEdt(() -> {
            texts.jep.setText("<html><body>Welcome to our study</body></html>");
            Gui.click(texts, "OK");
        });
        assertTrue(alpha.getScreenText(Profile.RealmType.prepare).contains("Welcome to our study"));

        select(beta);
        Consumer<Dialog> chooseAlpha = d -> {
            Gui.find(d, JList.class, x -> true).setSelectedValue(alpha, false);
            Gui.click(d, Messages.getString("ProfileEditor.27"));
        };
        // the screen texts and the help texts each have such a button
        Gui.answer(chooseAlpha, chooseAlpha);
        // The action of each matching button is called directly. Each call uses up one queued
        // answer, which picks alpha in the dialog's list and confirms.
        Gui.onEdt(() -> Gui.all(editor, AbstractButton.class).stream().filter(b -> Messages.getString("ProfileEditor.25").equals(b.getText()))
                .forEach(b -> b.getAction().actionPerformed(null)));
        assertTrue(beta.getScreenText(Profile.RealmType.prepare).contains("Welcome to our study"));
    }

    @Test
    void profilesAreSortedAndAnInterviewStartsFromTheEditor() {
        // The order is checked on stored itself, the list Profiles holds, not on what the editor
        // shows.
        click(Messages.getString("ProfileEditor.39"));
        assertEquals(Arrays.asList(alpha, beta), stored);
        select(alpha);
        click(Messages.getString("ProfileEditor.Start"));
        // The interview window appears on its own schedule, so the test waits for it; tearDown
        // disposes it.
        Gui.waitFor(() -> Gui.window(ElicitMainFrame.class) != null, "interview");
    }
}
