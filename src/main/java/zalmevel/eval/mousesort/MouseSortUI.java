package zalmevel.eval.mousesort;

import zalmevel.core.grid.Grid;
import zalmevel.core.grid.StandardGrid;
import zalmevel.core.gui.SimpleInternalFrame;
import zalmevel.core.gui.UIFSplitPane;
import zalmevel.core.gui.tools.Icons;
import zalmevel.core.gui.tools.ScrollPaneFactory;
import zalmevel.eval.cluster.ClusterContext;
import zalmevel.eval.cluster.Dendrogram2DPlot;
import zalmevel.eval.info.InfoView;
import zalmevel.tools.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * This is the main panel for the MouseSort module. It contains the assembler
 * and clustertree parts.
 *
 * @see zalmevel.eval.mousesort.MouseSortPanel
 * @see zalmevel.eval.cluster.Dendrogram2DPlot
 */
public class MouseSortUI extends JFrame {

    private Grid grid;

    private UIFSplitPane gridPane;

    private UIFSplitPane mainPane;

    private MouseSortPanel view;

    private Dendrogram2DPlot clusterTree;

    private MouseSortUI() {
        super();
    }

		public MouseSortUI(Grid grid)
		{
			super();
			this.grid = (StandardGrid)((StandardGrid) grid).clone();
			initUI();
		}

		public Grid getGrid()
		{
			if (view != null)
				return view.getGrid();
			else
				return null;
		}

    public void newFile() {
        // Asks for a new grid.
        MouseSort ms = MouseSort.instance();

        if (ms.doRequest(this)) {
            this.dispose();
        } else {
            this.toFront();
        }
    }

    void setPaneMode(int mode, boolean initial) {
        // trees below the work bench
        if (mode == -1) {
            this.gridPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
            this.mainPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        }

        // trees right of the work bench
        else if (mode == -2) {
            this.gridPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
            this.mainPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        }

        // reset to preferred sizes
        this.gridPane.resetToPreferredSizes();
        this.mainPane.resetToPreferredSizes();

        this.gridPane.validate();
        this.gridPane.setDividerLocation(.5);
        this.mainPane.validate();
        this.mainPane.setDividerLocation(-1);
    }

    private void setInitialPaneMode() {
        // set default panel mode
        this.setPaneMode(-1, true /* initial */);
    }

    private void initSplitPaneUI(JTabbedPane trees, InfoView infoPanel, MouseSortPanel view) {
	// creates the elements
	this.gridPane = new UIFSplitPane();
	this.mainPane = new UIFSplitPane();

	// set borders
	this.gridPane.setBorder(BorderFactory.createEmptyBorder());
	this.mainPane.setBorder(BorderFactory.createEmptyBorder());

	// create the frames for work bench, statistics and trees
	SimpleInternalFrame workPanel = new SimpleInternalFrame(Messages
		.getString("Workbench"));
	workPanel.add(view);

	SimpleInternalFrame statPanel = new SimpleInternalFrame(Messages
		.getString("Statistics"));
	statPanel.add(infoPanel);

	SimpleInternalFrame treePanel = new SimpleInternalFrame(" ");
	treePanel.add(trees);

	// options for top component of main split pane
	this.gridPane.setContinuousLayout(true);
	this.gridPane.setLeftComponent(workPanel);
	this.gridPane.setRightComponent(statPanel);
	this.gridPane.setOneTouchExpandable(true);
	this.gridPane.setDividerSize(6);

	// options for main split pane
	this.mainPane.setContinuousLayout(false);
	this.mainPane.setTopComponent(this.gridPane);
	this.mainPane.setBottomComponent(treePanel);
	this.mainPane.setOneTouchExpandable(true);
	this.mainPane.setDividerSize(6);
	this.mainPane.setResizeWeight(0.2);

	// set pane mode according to startup state
	this.setInitialPaneMode();
    }



    private void initUI() {
	// create new grid where clusters of this grid will be calculated
	Grid gridCopy = (StandardGrid)((StandardGrid) grid).clone();

	//create the cluster view of the given grid
	this.clusterTree = new Dendrogram2DPlot(grid);
	this.clusterTree.setClassicDendogram(true);
        Grid focusedGrid = ClusterContext.getClusterContext().cluster(gridCopy);
	// create cluster view for the clustered grid
	Dendrogram2DPlot focusedTree = new Dendrogram2DPlot(focusedGrid);

	// create infoPanel
	InfoView infoPanel = new InfoView(grid);

	// create the assembler panel
	this.view = new MouseSortPanel(grid,  clusterTree, infoPanel, this);

	// dispose the frame on close
	this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

	// set window icon
	this.setIconImage(Icons.get("iconMouseSort").getImage());

	// get content pane
	Container contentPane = this.getContentPane();

	//Create a tabbed pane for clustertrees
	JTabbedPane treeTabPanel = new JTabbedPane();
	treeTabPanel.addTab(Messages.getString("Exercise"), ScrollPaneFactory.buildScrollPane(this.clusterTree));
	treeTabPanel.addTab(Messages.getString("Solution"), ScrollPaneFactory.buildScrollPane(focusedTree));
	// init split pane ui
	this.initSplitPaneUI(treeTabPanel, infoPanel, this.view);


	// add components to content pane
	contentPane.add(this.mainPane, BorderLayout.CENTER);

	// set title and size
	this.setTitle(Messages.getString("MouseSortFrame.Title"));
	this.setSize(800, 600);

	// show maximized
	this.setExtendedState(Frame.MAXIMIZED_BOTH);
    }

    public Dendrogram2DPlot getClusterTree() {
        return clusterTree;
    }
}
