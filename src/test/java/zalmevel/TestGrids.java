package zalmevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import ui.acemdi.MDIView;
import zalmevel.core.grid.Grid;
import zalmevel.core.grid.StandardGrid;
import zalmevel.xml.XMLBuilder;

/** Grids for the tests, and grid files written as XMLBuilder writes them past its demo check. */
public final class TestGrids {
    private TestGrids() {
    }

    /** A fully rated grid on a 1..5 scale with elements E1.. and constructs L1/R1... */
    public static StandardGrid grid(int elements, int constructs) {
        StandardGrid g = new StandardGrid();
        g.setTopic("Teachers");
        g.setClientName("Anna");
        g.setComment("GS4 test grid");
        for (int e = 1; e <= elements; e++)
            g.addElement("E" + e);
        for (int c = 1; c <= constructs; c++)
            g.addConstruct("L" + c, "R" + c);
        for (int c = 0; c < constructs; c++)
            for (int e = 0; e < elements; e++)
                g.setRatingAt(c, e, (c * 7 + e * 3 + c * e) % 5 + 1);
        return g;
    }

    public static File write(Grid g, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            new XMLOutputter(Format.getPrettyFormat()).output(XMLBuilder.gridToDoc(g), out);
        }
        return file;
    }

    /** Closes every view of the main window without asking. */
    public static void closeViews() {
        Gui.onEdt(() -> {
            for (Object v : Gui.ui().getViews().toArray())
                ((MDIView) v).disposeView();
        });
    }

    /** The titles of the open views. */
    public static java.util.List<String> viewTitles() {
        return Gui.onEdt(() -> {
            java.util.List<String> titles = new java.util.ArrayList<String>();
            for (Object v : Gui.ui().getViews())
                titles.add(((MDIView) v).getTitle());
            return titles;
        });
    }

    /** The grid of the view at the index. */
    public static Grid viewGrid(int index) {
        return Gui.onEdt(() -> ((zalmevel.core.gui.IWorkbenchPanel) Gui.ui().getViews().get(index).getDefaultComponent()).getGrid());
    }
}
