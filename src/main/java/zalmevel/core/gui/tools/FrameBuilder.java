package zalmevel.core.gui.tools;

import zalmevel.core.grid.Grid;
import zalmevel.core.gui.IWorkbenchPanel;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;

public class FrameBuilder {

    /**
     * Build title.
     * @param title name string.
     * @param grid Grid
     * @return title.
     */
    public static String buildTitle(String title, Grid grid) {
        return buildTitleImpl(title, null, grid);
    }

    /**
     * Build frame title from grid.
     * @param title name string.
     * @param filename grid name.
     * @param grid Grid
     * @return title.
     */
    private static String buildTitleImpl(String title, String filename, Grid grid) {
        if (grid != null) {
            if ( filename != null ) {
                title += " - " + filename;
            } else {
                title += " - " + grid.getTopic()+"::"+grid.getClientName();
            }
        } else {
            title = "NA";
        }
        return title;
    }

    /**
     * build frame title.
     * @param title name string.
     * @param currentFile file
     * @param grid Grid
     * @return name string,
     */
    public static String buildTitle(String title, File currentFile, Grid grid) {
        String filename = null;
        if (currentFile != null) {
            filename = currentFile.getName();
        }
        return buildTitleImpl(title, filename, grid);
    }

    /**
     * frame builder.
     * @param panel IWorkbenchPanel
     * @return external frame.
     */
    public static JFrame buildExternalFrame(IWorkbenchPanel panel) {
        JFrame f = new JFrame(panel.getCaption());
        f.add(panel.getPanel());
        f.pack();
        f.setLocationRelativeTo(null);
        return f;
    }

    /**
     * Build internal frame.
     * @param grid Grid
     * @return JInternalFrame
     */
    public static JInternalFrame buildInternalInfoFrame(Grid grid) {
        JInternalFrame frm = new JInternalFrame();
        return frm;
    }

}
