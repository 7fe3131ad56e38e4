/*
 * Internal window that hosts the similarity tree for a set of shared grids. initUI replaces the
 * content with either a notice or a scrolled SharedGridsTree, then packs. updateTree swaps in a
 * new tree grid and runs initUI again with the selection table kept from construction. The title
 * reports the current element count.
 */
package zalmevel.eval.sharedgrids;

import zalmevel.core.grid.Grid;
import zalmevel.core.gui.tools.Icons;
import zalmevel.core.gui.tools.ScrollPaneFactory;
import zalmevel.eval.GridFrame;
import zalmevel.tools.i18n.Messages;

import java.util.List;

import javax.swing.JLabel;

public class SharedGridsTreeFrame extends GridFrame  {
    private SelectionTable selTable;

    
    public SharedGridsTreeFrame(Grid treeGrid, List gridList, SelectionTable selTable) {
        super(treeGrid);
        this.selTable =  selTable;
        initUI(gridList, selTable);
    }

    private void initUI(List gridList, SelectionTable selTable) {
        setFrameIcon(Icons.get("iconTreeClassic"));
        // The user can neither close nor iconify this window.
        setClosable(false);
        setIconifiable(false);
        getContentPane().removeAll();
        // With fewer than three elements a message label replaces the tree. Building the tree
        // removes the grid's constructs.
        if (grid.getElementCount()<3) {
            getContentPane().add(new JLabel(Messages.getString("SharedGridsTreeFrame.1"))); //$NON-NLS-1$
        } else {
            getContentPane().add(ScrollPaneFactory.buildScrollPane(new SharedGridsTree(this.grid, gridList, selTable)));
        }
        pack();
    }

    @Override
    public String getTitle() {
        if (grid != null) {
            // For example, a grid with 4 elements gives the message text followed by "4 Grids".
            return Messages.getString("SharedGridsTreeFrame.2") + grid.getElementCount() + " Grids"; //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            return Messages.getString("SharedGridsTreeFrame.4"); //$NON-NLS-1$
        }
    }

    public void updateTree(Grid treeGrid, List gridList)  {
        // This replaces the inherited grid, so getTitle and the element-count check use the new
        // one.
        this.grid = treeGrid;
        initUI(gridList, selTable);
    }
}
