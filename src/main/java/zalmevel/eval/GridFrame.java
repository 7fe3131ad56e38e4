/*
 * Shows a grid's raw data in a closable, resizable, iconifiable internal frame that holds a
 * GridView filling its center. The constructor builds the UI and the view only when the grid is
 * non-null. The frame registers itself as its own internal-frame listener so that it can repack on
 * first activation and dispose on closing. Zoom queries and shared-grid adaptation are passed on
 * to the view.
 */
package zalmevel.eval;

import zalmevel.core.grid.Grid;
import zalmevel.core.gui.IGridComponent;
import zalmevel.core.gui.tools.FrameBuilder;
import zalmevel.core.gui.tools.Icons;
import zalmevel.tools.help.IHelpContext;
import zalmevel.tools.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * Das Standard Frame für die tabellarische Darstellung eines Grids.
 *
 * Ruft dazu eine entsprechende View Klasse auf, die sich um die korrekte Darstellung kümmert.
 */
public class GridFrame extends JInternalFrame
    implements IGridComponent, InternalFrameListener, IHelpContext {

    /**
     * When this is null, initUI is skipped and view stays null, so getZoom and adaptForSharedGrids
     * need a non-null grid.
     */
    protected Grid grid = null;
    /**
     * Flag that limits the repack in internalFrameActivated to the first activation.
     */
    private boolean frameActivated = false;
    private GridView view;

    public GridFrame(Grid grid) {
        this.grid = grid;
        if (grid != null) {
            initUI();
        }
    }

    public Component getComponent() {
        return this;
    }

    public Grid getGrid() {
        return grid;
    }

    public String getTitle() {
        String title = Messages.getString("GridFrame.Rawdata"); //$NON-NLS-1$
        return FrameBuilder.buildTitle(title, grid);
    }

    private void initUI() {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addInternalFrameListener(this);
        setClosable(true);
        setMaximizable(true);
        setIconifiable(true);
        setResizable(true);
        setFrameIcon(Icons.get("iconView")); //$NON-NLS-1$
        view = new GridView(grid);
        view.setZoom(1);
        setLayout(new BorderLayout());
        add(view, BorderLayout.CENTER);
        // Sizes the frame to the preferred size of the view at zoom 1.
        pack();
    }

    public void internalFrameActivated(InternalFrameEvent e) {
        if (!frameActivated) {
            // Packs only on the first activation, so later activations keep any size the user has
            // set.
            pack();
            frameActivated = true;
        }
    }

    public void internalFrameClosed(InternalFrameEvent e) {}

    public void internalFrameClosing(InternalFrameEvent e) {
        // If the close operation was changed to DO_NOTHING_ON_CLOSE after construction, closing
        // leaves the frame open; otherwise it is disposed.
        if (getDefaultCloseOperation() == DO_NOTHING_ON_CLOSE) {
            return;
        }
        dispose();
    }

    public void internalFrameDeactivated(InternalFrameEvent e) {}

    public void internalFrameDeiconified(InternalFrameEvent e) {}

    public void internalFrameIconified(InternalFrameEvent e) {}

    public void internalFrameOpened(InternalFrameEvent e) {}

    public String getHelpID() {
        String filename = "die_grideditor-oberfl_che_htm";
        return filename;
    }

    public int getZoom() {
        return view.getZoom();
    }

    /**
     * Returns the view component that is responible to render a grid.
     */
    public GridView getView() {
        return view;
    }

    public void adaptForSharedGrids() {
        view.adaptForSharedGrids();
    }

}
