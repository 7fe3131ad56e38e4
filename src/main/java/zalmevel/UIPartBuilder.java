/*
 * Builds the workbench windows for grids. A part kind and a grid, a file name or a file chooser
 * selection produce a list of grids. Grids unfit for analysis are dropped, and each remaining grid
 * goes to its view. Most views are wrapped in an MDIView that has UIActions as its listener, then
 * added to the UI. Mouse sort and report hand their grids to their own singletons instead.
 */
package zalmevel;

import zalmevel.core.exceptions.FileNotReadableException;
import zalmevel.core.exceptions.GridNotAnalyzableException;
import zalmevel.core.exceptions.InvalidXMLException;
import zalmevel.core.exceptions.IsDemoException;
import zalmevel.core.grid.Grid;
import zalmevel.core.grid.Grids;
import zalmevel.core.grid.StandardGrid;
import zalmevel.core.gui.IWorkbenchPanel;
import zalmevel.core.gui.tools.Dialogs;
import zalmevel.editor.EditorView;
import zalmevel.eval.GridView;
import zalmevel.eval.cluster.ClusterContext;
import zalmevel.eval.cluster.ClusterView;
import zalmevel.eval.info.InfoView;
import zalmevel.eval.mousesort.MouseSort;
import zalmevel.eval.pca.gui.PCAView;
import zalmevel.reports.ReportEditor;
import zalmevel.tools.enroll.Infrastructure;
import zalmevel.xml.XMLBuilder;
import zalmevel.xml.XMLUtilities;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFileChooser;

import ui.acemdi.MDIView;

public class UIPartBuilder {
   private UIPartBuilder() {
      // private constructor
   }

   public enum UIParts {
      EDITOR,
      CLUSTER,
      INFO,
      MOUSESORT,
      PCA,
      SHAREDGRIDS,
      ELICIT,
      VIEW,
      REPORT
   }

   public static void build(UI ui, UIParts part, Grid grid) {
      // A fresh mutable ArrayList is needed because filterBadGrids removes items from the list.
      List<Grid> list = new ArrayList<Grid>();
      list.add(grid);
      build(ui, part, list);
   }

   public static void build(UI ui, UIParts part) {
      // A null list means the chooser was cancelled, and then nothing is built.
      List<Grid> list = getGrids();
      if (list != null) {
         build(ui, part, list);
      }
   }

   static void build(UI ui, UIParts part, List<Grid> list) {
      // The editor skips filterBadGrids, so unanalysable grids can still be edited. SHAREDGRIDS
      // and ELICIT match no case and do nothing. REPORT and MOUSESORT do not bring the main window
      // to the front.
      switch (part) {
      case EDITOR: {
         makeEditors(ui, list);
         UI.instance().toFront();
         break;
      }
      case CLUSTER: {
         filterBadGrids(ui, list);
         makeCluster(ui, list);
         UI.instance().toFront();
         break;
      }
      case PCA:
         filterBadGrids(ui, list);
         makePCA(ui, list);
         UI.instance().toFront();
         break;
      case REPORT:
         filterBadGrids(ui, list);
         makeReport(ui, list);
         break;
      case VIEW:
         filterBadGrids(ui, list);
         makeView(ui, list);
         UI.instance().toFront();
         break;
      case MOUSESORT:
         filterBadGrids(ui, list);
         makeMouseSort(ui, list);
         break;
      case INFO:
         filterBadGrids(ui, list);
         makeInfo(ui, list);
         UI.instance().toFront();
         break;
      }
   }

   private static void filterBadGrids(UI ui, List<Grid> list) {
      for (Iterator<Grid> it = list.iterator(); it.hasNext();) {
         Grid g = it.next();
         // A bad grid is dropped from the list in place, and the failure goes only to the stack
         // trace. The caller then builds views just for the grids that remain.
         if (Grids.isBadForAnalysis(g)) {
            it.remove();

            try {
               throw new GridNotAnalyzableException();
            } catch (GridNotAnalyzableException e) {
               e.printStackTrace();
            }
         }
      }
   }

   private static void makeInfo(UI ui, List<Grid> list) {
      for (Grid grid : list)
         build(ui, new InfoView(grid));
   }

   private static void makeMouseSort(UI ui, List<Grid> list) {
      for (Grid grid : list)
         MouseSort.instance().doShow(grid);
   }

   private static void makeView(UI ui, List<Grid> list) {
      for (Grid grid : list)
         build(ui, new GridView(grid));
   }

   private static void makePCA(UI ui, List<Grid> list) {
      for (Grid grid : list)
         build(ui, new PCAView(grid));
   }

   private static void makeReport(UI ui, List<Grid> list) {
      // The break means only the first grid reaches the report editor. For example, three selected
      // grids produce a report for the first one only.
      for (Grid grid : list) {
         ReportEditor.instance().loadGrid(grid);
         break;
      }
   }

   private static void makeCluster(UI ui, List<Grid> list) {
      for (Grid grid : list) {
         // With weighting on, useWeightedMatrix is called once before clustering and once after.
         // The view is built from the clustered grid, the original grid and the context's protocol
         // text.
         boolean weight = grid.getClusterWeighting();

         if (weight)
            grid.useWeightedMatrix();

         // get the cluster context
         ClusterContext context = ClusterContext.getClusterContext();
         Grid clusteredGrid = context.cluster(grid);
         build(ui, new ClusterView(clusteredGrid, grid, context.getProtocol().toString()));

         if (weight)
            grid.useWeightedMatrix();
      }
   }

   private static void makeEditors(UI ui, List<Grid> list) {
      for (Grid grid : list) {
         // A grid with a file name gets an editor bound to that file. One without a name gets an
         // editor with no file.
         if (grid.getFilename() != null) {
            File file = new File(grid.getFilename());
            build(ui, new EditorView(grid, file));
         } else
            build(ui, new EditorView(grid));
      }
   }

   private static List<Grid> getGrids() {
      JFileChooser chooser = Dialogs.buildFileChooser(true, JFileChooser.FILES_ONLY);
      int returnVal = chooser.showOpenDialog(UI.instance());
      if (returnVal == JFileChooser.APPROVE_OPTION) {
         return openGrids(chooser.getSelectedFiles());
      }
      return null;
   }

   /** Reads grid files as File &gt; Open does; in demo mode only grids whose comment holds "GS4". */
   static List<Grid> openGrids(File[] files) {
         // Each selected file is parsed first, and one grid without "GS4" in its comment stops the
         // whole open with IsDemoException. Files that cannot be read or parsed are skipped in
         // this check and left to fetchGrids.
         if (Infrastructure.instance().isDemo()) {
               try {
                  for (File selectedFile:files) {
                     StandardGrid selectedGrid = XMLBuilder.xmlToGrid(selectedFile);
                     if (!selectedGrid.getComment().contains("GS4"))
                        throw new IsDemoException(null);
                  }
               }
                  catch(InvalidXMLException | FileNotReadableException e) {}
         }
         return XMLUtilities.fetchGrids(files);
   }

   public static void build(UI ui, IWorkbenchPanel wbPanel) {

      MDIView view = new MDIView(ui, wbPanel.getPanel(), wbPanel.getCaption(), wbPanel.getIcon());
      view.setLayout(new BorderLayout());
      view.add(wbPanel.getPanel(), BorderLayout.CENTER);
      // The shared UIActions instance listens to every view, so activating or closing a view
      // updates the enabled actions.
      view.addMDIViewListener(UIActions.instance());
      view.setDefaultCloseOperation(1);

      ui.add(view);
      ui.repaint();
   }

   public static void build(UI ui, UIParts view, String filename) {
      // Reads the file through fetchGrids directly, without the demo-mode comment check in
      // openGrids.
      List<Grid> list = XMLUtilities.fetchGrids(new File[] { new File(filename) });
      build(ui, view, list);
   }
}
