/*
 * Pairs one grid with its own display window so the comparison view can show it, select it and
 * mark it deleted. The constructor builds a frame for the grid and swaps the frame's table model
 * for a comparison model bound to the shared state. It also keeps the window open when asked to
 * close. Most other methods pass straight through to the wrapped grid. Selection, deletion and
 * first placement are tracked here rather than in the grid.
 */
package zalmevel.eval.sharedgrids;

import Jama.Matrix;

import zalmevel.core.grid.Element;
import zalmevel.core.grid.Grid;
import zalmevel.eval.GridFrame;
import zalmevel.eval.GridTableUI;

import java.util.List;

import javax.swing.WindowConstants;

/**
 * Shared grid is Grid itself with some additional functionality
 * inside.
 * It is a wrapper for Grid, mostly to interact from one side
 * with Grid and its UI ({@link CompareGridUIModel}) and from other side with
 * SharedGrid Tree ( {@link SharedGridsTree})
 */

public class SharedGrid {
    private Grid grid;
    private GridFrame frame;
    /**
     * A plain flag that nothing in this class acts on; callers read it back through isDeleted.
     */
    private boolean deleted;
    private boolean isSelected;
    /**
     * Set by the first setLocation call so that later calls leave the frame where it is.
     */
    private boolean positionSet;

    public SharedGrid(Grid grid, CompareState state, String filename) {
        this.grid = grid;
        frame = new GridFrame(grid);
        frame.adaptForSharedGrids();
        // The model reads the grid through getGrid, so frame and model work on the same grid
        // instance, together with whatever CompareState object was passed in.
        frame.getView().getTable().setModel(new CompareGridUIModel(getGrid(), state));
        frame.getView().getTable().updateTableUI(GridTableUI.DISPLAYMODE, 
                                                 frame.getZoom());
        // The window's close button leaves the frame open.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        isSelected = false;
    }

    public int getConstructCount() {
        return grid.getConstructCount();
    }

    public java.util.List getConstructs() {
        return grid.getConstructs();
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isDeleted() {
        return this.deleted;
    }

    public int getElementCount() {
        return grid.getElementCount();
    }

    public java.util.List<Element> getElements() {
        return grid.getElements();
    }
    
    public GridFrame getFrame() {
        return frame;
    }

    public Grid getGrid() {
        return grid;
    }

    public void setRatings(Matrix matrix) {
        grid.setMatrix(matrix);
    }

    public Matrix getRatings() {
        return grid.getMatrix();
    }

    public String getRatingsMax() {
        return grid.getMaxRating();
    }

    public int getRatingsMaxInt() {
        return grid.getMaxRatingAsInt();
    }

    public String getRatingsMin() {
        return grid.getMinRating();
    }

    public int getRatingsMinInt() {
        return grid.getMinRatingAsInt();
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public String getTopic() {
        return grid.getTopic();
    }

    /**
     * Builds a one-row HTML table: client name in bold, then the topic, then construct and element
     * counts. For example, 5 constructs and 8 elements end the row with "(5,8)". Swing components
     * render text that begins with "<html>" as formatted markup.
     */
    public String toString() {
        StringBuffer bf = new StringBuffer(100);
        bf.append("<html><table border=0><tr><td><b>");
        bf.append(grid.getClientName());
        bf.append("</b></td><td>");
        bf.append(grid.getTopic());
        bf.append("</td><td>(");
        bf.append(grid.getConstructCount());
        bf.append(",");
        bf.append(grid.getElementCount());
        bf.append(")</td></tr></table></html>");

        return bf.toString();
    }

    public void setLocation(int x, int y) {
        // Only the first call moves the frame; every later call is ignored.
        if (!positionSet) {
            frame.setLocation(x, y);
            positionSet = true;
        }
    }

    public String getClientName() {
        return grid.getClientName();
    }
}
