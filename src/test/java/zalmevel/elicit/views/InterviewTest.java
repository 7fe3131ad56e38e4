/*
 * Runs whole interviews through the elicitation window: a profile starts an ElicitMainFrame, and
 * helpers fill each view in turn (preparation, elements, triad poles, scale ratings), then press
 * Next. Each helper first waits through view() until a view of the asked type is showing with a
 * width, so a step never acts on a view that is not yet laid out. The frame field is shared by the
 * helpers and tearDown, which disposes it and closes any editor views opened. Finished grids are
 * read from FinishView or TriadInputView and compared as strings of rating digits.
 */
package zalmevel.elicit.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import zalmevel.Gui;
import zalmevel.TestGrids;
import zalmevel.core.grid.Grid;
import zalmevel.elicit.ElicitMainFrame;
import zalmevel.core.grid.Element;
import zalmevel.core.preferences.UserPreferences;
import zalmevel.editor.EditorView;
import zalmevel.elicit.gui.ConstructLabel;
import zalmevel.elicit.gui.ElementLabel;
import zalmevel.elicit.gui.LayeredPane;
import zalmevel.profiles.Profile;
import zalmevel.profiles.Profiles;
import zalmevel.tools.i18n.Messages;

/** Interviews through the elicitation window and its views. */
class InterviewTest {
    /**
     * Set by start or read from the open windows; tearDown disposes it whenever it is set.
     */
    private ElicitMainFrame frame;

    @BeforeEach
    void setUp() {
        Gui.ui();
        Gui.reset();
    }

    @AfterEach
    void tearDown() {
        if (frame != null)
            Gui.onEdt(frame::dispose);
        TestGrids.closeViews();
    }

    private ElicitMainFrame start(Profile p) {
        frame = Gui.onEdt(() -> new ElicitMainFrame(p));
        return frame;
    }

    /** The shown view of the type, once it is laid out. */
    private <T extends javax.swing.JComponent> T view(Class<T> type) {
        Gui.waitFor(() -> {
            // A filter of x -> true makes Gui.find return the first component of the type.
            T v = Gui.find(frame, type, x -> true);
            return v != null && v.isShowing() && v.getWidth() > 0;
        }, type.getSimpleName());
        // After the wait, pending UI work is flushed and the view is fetched again on the event
        // thread.
        Gui.flush();
        return Gui.onEdt(() -> Gui.find(frame, type, x -> true));
    }

    private void prepare(String name, String topic) {
        PrepareView p = view(PrepareView.class);
        Gui.onEdt(() -> {
            List<JTextField> fields = Gui.all(p, JTextField.class);
            // Text field 0 takes the client name and field 1 the topic, as the later checks of
            // "Carla" and "Friends" show.
            fields.get(0).setText(name);
            fields.get(1).setText(topic);
            p.getNextButton().doClick();
        });
    }

    private void elements(String... names) {
        ElementInputView v = view(ElementInputView.class);
        Gui.onEdt(() -> {
            for (String n : names) {
                v.textElement.setText(n);
                // Each name goes in through the add action, as the button would; Next must be
                // enabled afterwards.
                v.actionAddElement.actionPerformed(null);
            }
            assertTrue(v.actionNext.isEnabled());
            v.getNextButton().doClick();
        });
    }

    /** Picks the first two elements of the triad as alike and types the poles. */
    private void triad(String emergent, String opposite) {
        TriadInputView v = view(TriadInputView.class);
        // Waits until three element labels are visible, the triad.
        Gui.waitFor(() -> Gui.all(v, ElementLabel.class).stream().filter(l -> l.isVisible()).count() == 3, "triad");
        Gui.onEdt(() -> {
            List<ElementLabel> labels = Gui.all(v, ElementLabel.class);
            // Selecting labels 0 and 1 marks them as alike; once both poles are typed, Next is
            // enabled.
            v.select(labels.get(0));
            v.select(labels.get(1));
            List<ConstructLabel> poles = Gui.all(v, ConstructLabel.class);
            poles.get(0).getTextField().setText(emergent);
            poles.get(1).getTextField().setText(opposite);
            assertTrue(v.getNextButton().isEnabled());
            v.getNextButton().doClick();
        });
    }

    /** Places the labels of the scale view at the ratings and goes on with the button. */
    private void rate(JButton button, int... ratings) {
        ScaleView v = view(ScaleView.class);
        Gui.onEdt(() -> {
            for (int i = 0; i < ratings.length; i++) {
                ElementLabel l = v.elementLabels.get(i);
                // x lies 60 past the step's dock point and y on the rating's line, so label i gets
                // rating ratings[i].
                l.setLocation(v.getDockPoint(ratings[i]).x + 60, v.getYForRating(ratings[i]));
            }
            // The labels' container is painted once into an off-screen image of the view's size
            // before the button is pressed.
            l0(v).paint(new BufferedImage(v.getWidth(), v.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
            (button == null ? v.getNextButton() : button).doClick();
        });
    }

    private static java.awt.Container l0(ScaleView v) {
        return v.elementLabels.get(0).getParent();
    }

    private JButton scaleButton(String text) {
        ScaleView v = view(ScaleView.class);
        return Gui.onEdt(() -> Gui.find(v, JButton.class, b -> text.equals(b.getText())));
    }

    /**
     * One digit per rating, e.g. "123451"; a rating of 0 adds "0".
     */
    private static String ratings(Grid g, int c) {
        StringBuilder sb = new StringBuilder();
        for (int e = 0; e < g.getElementCount(); e++)
            sb.append(g.getRatingAt(c, e));
        return sb.toString();
    }

    @Test
    void aTriadInterviewFillsTheGrid() {
        start(Profiles.instance().getStandardTriadProfile());
        prepare("Carla", "Friends");
        elements("Anna", "Ben", "Cleo", "Dan", "Eve", "Finn");
        triad("funny", "serious");
        // Next leads on to another triad; the ScaleView.1 button below leads to FinishView
        // instead, leaving two constructs in the grid.
        rate(null, 1, 2, 3, 4, 5, 1);
        triad("loud", "quiet");
        rate(scaleButton(Messages.getString("ScaleView.1")), 5, 4, 3, 2, 1, 5);
        view(FinishView.class);

        Grid g = view(FinishView.class).getGrid();
        assertEquals("Carla", g.getClientName());
        assertEquals("Friends", g.getTopic());
        assertEquals(6, g.getElementCount());
        assertEquals(2, g.getConstructCount());
        assertEquals("funny/serious", g.getConstructAt(0).toString());
        assertEquals("123451", ratings(g, 0));
        assertEquals("543215", ratings(g, 1));
    }

    @Test
    void labelsDockedOnOneStepAllGetThatStep() {
        start(Profiles.instance().getStandardTriadProfile());
        prepare("Carla", "Friends");
        elements("Anna", "Ben", "Cleo", "Dan", "Eve", "Finn");
        triad("funny", "serious");
        ScaleView v = view(ScaleView.class);
        int[] steps = { 1, 2, 2, 3, 3, 3 };
        Gui.onEdt(() -> {
            BufferedImage image = new BufferedImage(v.getWidth(), v.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < steps.length; i++) {
                ElementLabel l = v.elementLabels.get(i);
                // Subtracting half the label's height puts its centre on the step line; steps 1, 2
                // and 3 get one, two and three labels.
                l.setLocation(v.getDockPoint(steps[i]).x + 60, v.getYForRating(steps[i]) - l.getHeight() / 2);
            }
            l0(v).paint(image.getGraphics());
            // releasing a label stacks the labels of each step around its middle
            for (java.awt.event.MouseListener m : v.elementLabels.get(0).getMouseListeners())
                if (m instanceof ScaleView.ScaleDockingListener)
                    m.mouseReleased(null);
            l0(v).paint(image.getGraphics());
            v.getNextButton().doClick();
        });
        // The ratings are read from the grid on the next triad view: 1, 2, 2, 3, 3, 3.
        assertEquals("122333", ratings(view(TriadInputView.class).getGrid(), 0));
    }

    @Test
    void goingBackToAddAnElementKeepsTheRatings() {
        start(Profiles.instance().getStandardTriadProfile());
        prepare("Carla", "Friends");
        elements("Anna", "Ben", "Cleo", "Dan", "Eve", "Finn");
        triad("funny", "serious");
        rate(null, 1, 2, 3, 4, 5, 1);
        view(TriadInputView.class);
        // Goes back from the next triad to the element phase.
        Gui.onEdt(() -> frame.loadPanel(Profile.RealmType.elements));
        elements("Gus");
        Grid g = view(TriadInputView.class).getGrid();
        assertEquals("Gus", g.getElementAt(6).getValue());
        // The six earlier ratings stay and Gus gets 0: "123451" followed by "0".
        assertEquals("1234510", ratings(g, 0));
    }

    @Test
    void aProfileIsChosenWithItsPropertiesShownAndStarted() {
        Profile p = new Profile("Colleagues");
        p.setElements(new java.util.ArrayList<Element>(java.util.Arrays.asList(new Element(1, "Kim"), new Element(2, "Lou"))));
        // The profile is added to the stored list and removed in finally, so other tests do not
        // see it.
        List<Profile> stored = Profiles.instance().getInterviewProfiles();
        stored.add(p);
        try {
            String[] shown = new String[1];
            Gui.answer((Consumer<Dialog>) d -> {
                // Selects the new profile; the property sheet rows are then read as name=value
                // pairs.
                Gui.find(d, JList.class, x -> true).setSelectedIndex(stored.indexOf(p));
                JTable sheet = Gui.find(d, JTable.class, x -> true);
                StringBuilder sb = new StringBuilder();
                for (int r = 0; r < sheet.getRowCount(); r++)
                    sb.append(sheet.getValueAt(r, 0)).append('=').append(sheet.getValueAt(r, 1)).append(';');
                shown[0] = sb.toString();
                Gui.click(d, Messages.getString("SelectProfileDialog.OK"));
            });
            zalmevel.UIActions.instance().get("elicit").actionPerformed(null);
            Gui.waitFor(() -> Gui.window(ElicitMainFrame.class) != null, "interview window");
            frame = Gui.window(ElicitMainFrame.class);
            assertTrue(shown[0].contains(Messages.getString("SelectProfileDialog.9") + "=Colleagues;"), shown[0]);
            assertTrue(shown[0].contains(Messages.getString("SelectProfileDialog.15") + "=Kim, Lou;"), shown[0]);
            view(PrepareView.class);
            // The profile's two elements are in the frame's element list at preparation.
            assertEquals(2, Gui.onEdt(() -> frame.getElementList().getModel().getSize()));
        } finally {
            stored.remove(p);
        }
    }

    @Test
    void aPegasusInterviewAsksAboutSimilarElementsAndConstructs() {
        Profile p = new Profile("with elements");
        p.setElements(new java.util.ArrayList<Element>(java.util.Arrays.asList(new Element(1, "Kim"))));
        // Added just before start and removed right after; the frame's list still holds its one
        // element at start.
        Profiles.instance().getInterviewProfiles().add(p);
        start(Profiles.instance().getStandardPegasusProfile());
        Profiles.instance().getInterviewProfiles().remove(p);
        assertEquals(1, Gui.onEdt(() -> frame.getElementList().getModel().getSize()));
        prepare("Carla", "Friends");
        elements("Anna", "Ben", "Cleo", "Dan", "Eve", "Finn");
        triad("funny", "serious");
        rate(null, 1, 2, 3, 4, 5, 1);
        triad("loud", "quiet");
        // Two NO answers for the two Pegasus questions that follow the second rating; both
        // questions end up in Gui.messages.
        Gui.answer(JOptionPane.NO_OPTION, JOptionPane.NO_OPTION);
        rate(null, 1, 2, 3, 4, 5, 1);
        view(TriadInputView.class);
        assertEquals(2, Gui.messages.size());
        assertTrue(Gui.messages.get(0).contains(Messages.getString("PegasusElements") + " "), Gui.messages.get(0));
        assertTrue(Gui.messages.get(1).contains(Messages.getString("PegasusConstructs") + " funny/serious - loud/quiet"), Gui.messages.get(1));
    }

    /** Adds elements in the element phase of a full-context or river view and goes on. */
    private FullContextView placeElements(Class<? extends FullContextView> type, String... names) {
        FullContextView v = view(type);
        Gui.onEdt(() -> {
            for (String n : names) {
                v.textElement.setText(n);
                v.actionAddElement.actionPerformed(null);
            }
            v.getNextButton().doClick();
        });
        return v;
    }

    /** Clicks the workbench and types the poles of a new construct. */
    private void clickConstruct(FullContextView v, int x, int y, String emergent, String opposite) {
        Gui.onEdt(() -> {
            // A press at x,y on the workbench creates a construct whose two pole labels are the
            // last two in constructLabels.
            MouseEvent click = new MouseEvent(v.layeredPane, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
                    MouseEvent.BUTTON1);
            v.mousePressed(click);
            int n = v.constructLabels.size();
            v.constructLabels.get(n - 2).getTextField().setText(emergent);
            v.constructLabels.get(n - 1).getTextField().setText(opposite);
        });
    }

    @Test
    void aFullContextInterviewTakesConstructsFromClicks() {
        start(Profiles.instance().getStandardFullContextProfile());
        prepare("Carla", "Films");
        FullContextView v = placeElements(FullContextView.class, "Alien", "Brazil", "Casablanca", "Dune", "Eraserhead", "Fargo");
        Gui.waitFor(() -> v.isConstructPhase(), "construct phase");
        // Next stays off until a construct exists.
        assertFalse(Gui.onEdt(v.actionNext::isEnabled));
        clickConstruct(v, 400, 100, "dark", "light");
        clickConstruct(v, 400, 300, "old", "new");
        assertTrue(Gui.onEdt(v.actionNext::isEnabled));
        Gui.onEdt(() -> v.getNextButton().doClick());
        // One rate call per construct, in the order they were clicked.
        rate(null, 1, 1, 2, 2, 3, 3);
        rate(null, 5, 4, 3, 2, 1, 1);
        Grid g = view(FinishView.class).getGrid();
        assertEquals("dark/light old/new", g.getConstructAt(0) + " " + g.getConstructAt(1));
        assertEquals("112233", ratings(g, 0));
        assertEquals("543211", ratings(g, 1));
    }

    @Test
    void aRiverChartInterviewKeepsItsBendsOutOfTheGrid() {
        start(Profiles.instance().getStandardRiverProfile());
        prepare("Carla", "Career");
        RiverView river = view(RiverView.class);
        Gui.onEdt(() -> {
            // A double click on the river pane, sent straight to the pane's listeners, adds one
            // label, and that label is a handle.
            MouseEvent twice = new MouseEvent(river.layeredPane, MouseEvent.MOUSE_CLICKED, 0, 0, 200, 200, 2, false, MouseEvent.BUTTON1);
            for (java.awt.event.MouseListener l : river.layeredPane.getMouseListeners())
                l.mouseClicked(twice);
        });
        assertEquals(1, river.getElementLabels().size());
        assertTrue(river.getElementLabels().get(0).isHandle());
        RiverView v = (RiverView) placeElements(RiverView.class, "school", "study", "first job", "move", "second job", "now");
        Gui.waitFor(() -> v.isConstructPhase(), "construct phase");
        clickConstruct(v, 300, 150, "learning", "earning");
        Gui.onEdt(() -> v.getNextButton().doClick());
        rate(null, 1, 2, 3, 4, 5, 5);
        Grid g = view(FinishView.class).getGrid();
        // The grid holds only the six typed elements and not the handle.
        assertEquals(6, g.getElementCount());
        assertEquals("learning/earning", g.getConstructAt(0).toString());
        assertEquals("123455", ratings(g, 0));
    }

    @Test
    void theStartUpProfileStartsItsInterview() {
        // Set to the full-context profile for this test and reset in finally.
        UserPreferences.instance().setProperty(UserPreferences.STARTUP_PROFILE, UserPreferences.PROFILE_FC);
        try {
            Gui.onEdt(() -> Gui.ui().startupElicitation());
            frame = Gui.window(ElicitMainFrame.class);
            view(PrepareView.class);
            assertEquals(Profiles.instance().getStandardFullContextProfile(), view(PrepareView.class).getProfile());
        } finally {
            UserPreferences.instance().setProperty(UserPreferences.STARTUP_PROFILE, "");
        }
    }

    private void key(String name) {
        // Runs the action bound under name in the content pane's action map, as its key would.
        Gui.onEdt(() -> ((JComponent) frame.getContentPane()).getActionMap().get(name).actionPerformed(null));
    }

    @Test
    void theConsultantFunctionsWork(@org.junit.jupiter.api.io.TempDir File dir) {
        start(Profiles.instance().getStandardTriadProfile());
        prepare("Carla", "Friends");
        view(ElementInputView.class);
        // The menu bar stays hidden until the consultant action shows it.
        assertFalse(Gui.onEdt(() -> frame.getJMenuBar().isVisible()));
        key("consultant");
        assertTrue(Gui.onEdt(() -> frame.getJMenuBar().isVisible()));

        // the phase buttons switch the views
        Gui.onEdt(() -> Gui.find(frame, javax.swing.JToggleButton.class, b -> b.isEnabled() && b.getText() != null
                && b.getText().equals(Messages.getString("ProfileEditor.29"))).doClick());
        view(PrepareView.class);

        key("GridEditor");
        Gui.waitFor(() -> Gui.ui().getViews().size() == 1, "grid editor");
        // GridEditor opens one editor view in the main UI.
        assertTrue(Gui.ui().getViews().get(0).getDefaultComponent() instanceof EditorView);

        javax.help.HelpBroker help = Gui.help();
        key("help");
        // Help opens on the frame's own help ID.
        assertEquals(frame.getHelpID(), Gui.onEdt(() -> help.getCurrentID().id));
        assertTrue(Gui.onEdt(help::isDisplayed));
        Gui.onEdt(() -> help.setDisplayed(false));

        // saving is behind "save-grids": off in the demo, and working past the check
        JMenuItem save = Gui.onEdt(() -> frame.getJMenuBar().getMenu(0).getItem(0));
        JMenuItem png = Gui.onEdt(() -> frame.getJMenuBar().getMenu(0).getItem(1));
        assertFalse(save.isEnabled());
        assertFalse(png.isEnabled());
        Gui.answer((Consumer<Dialog>) d -> {
            JFileChooser c = Gui.find(d, JFileChooser.class, x -> true);
            // The second filter is chosen, and the saved file gets the .dat extension that the
            // assertion checks.
            c.setFileFilter(c.getChoosableFileFilters()[1]);
            c.setSelectedFile(new File(dir, "interview"));
            c.approveSelection();
        });
        // Save runs through the menu item's action directly, since the item is disabled.
        Gui.onEdt(() -> save.getAction().actionPerformed(null));
        assertTrue(new File(dir, "interview.dat").isFile());

        key("exit");
        // exit disposes the frame.
        assertFalse(Gui.onEdt(frame::isDisplayable));
    }

    @Test
    void finishOnlyClosesInTheDemoAndHandsTheGridOnPastTheCheck() throws Exception {
        start(Profiles.instance().getStandardTriadProfile());
        prepare("Carla", "Friends");
        elements("Anna", "Ben", "Cleo", "Dan", "Eve", "Finn");
        triad("funny", "serious");
        rate(scaleButton(Messages.getString("ScaleView.1")), 1, 2, 3, 4, 5, 1);
        FinishView f = view(FinishView.class);
        // The finish button closes the frame without opening an editor.
        Gui.click(f, Messages.getString("FinishView.9"));
        assertFalse(Gui.onEdt(frame::isDisplayable));
        assertEquals(0, Gui.ui().getViews().size());

        // the final task of the profile, as it runs with a licence
        java.lang.reflect.Field task = FinishView.class.getDeclaredField("editorAction");
        task.setAccessible(true);
        AbstractAction editorTask = (AbstractAction) task.get(f);
        Gui.onEdt(() -> editorTask.actionPerformed(null));
        Gui.waitFor(() -> Gui.ui().getViews().size() == 1, "editor with the grid");
        assertEquals("123451", ratings(TestGrids.viewGrid(0), 0));
    }

    @Test
    void theConstructsPhaseShowsTheEditorOnceTheTriadsAreDone() {
        Profile noTriads = new Profile("no triads");
        // With triads set to MANUALLY, the elements lead straight to the scale view.
        noTriads.setTriadType(Profile.TriadType.MANUALLY);
        start(noTriads);
        prepare("Carla", "Friends");
        elements("Anna", "Ben", "Cleo", "Dan", "Eve", "Finn");
        view(ScaleView.class);
        // Loading the constructs phase shows TriadInputView, with an EditorView inside it.
        Gui.onEdt(() -> frame.loadPanel(Profile.RealmType.constructs));
        TriadInputView t = view(TriadInputView.class);
        view(EditorView.class);
        // Loading the phase again keeps the same editor in the centre, and the view still has two
        // components.
        Gui.onEdt(() -> frame.loadPanel(Profile.RealmType.constructs));
        EditorView editor = view(EditorView.class);
        java.awt.Component center = Gui.onEdt(() -> ((java.awt.BorderLayout) t.getLayout()).getLayoutComponent(java.awt.BorderLayout.CENTER));
        assertEquals(editor, center);
        assertEquals(2, t.getComponentCount());
    }
}
