/*
 * Holds one shared set of Swing actions for the grid menus and toolbars, and keeps their enabled
 * state in step with the active MDI view. Each view built by UIPartBuilder registers this object
 * as its listener. On activation it remembers the view's IWorkbenchPanel and enables the actions
 * by whether a grid is present. The actions later read the grid from that remembered panel and
 * hand it to UIPartBuilder or to the panel's own save and print methods. Callers fetch actions by
 * name through get.
 */
package zalmevel;

import zalmevel.UIPartBuilder.UIParts;
import zalmevel.converter.exports.ClipboardExport;
import zalmevel.core.exceptions.IsDemoException;
import zalmevel.core.exceptions.MissingResourceEx;
import zalmevel.core.exceptions.UnstorableGridException;
import zalmevel.core.grid.Grid;
import zalmevel.core.gui.IWorkbenchPanel;
import zalmevel.core.gui.tools.Icons;
import zalmevel.editor.EditorView;
import zalmevel.tools.Toolkit;
import zalmevel.tools.enroll.Infrastructure;
import zalmevel.tools.i18n.Messages;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

import ui.acemdi.MDIView;
import ui.acemdi.MDIViewEvent;
import ui.acemdi.MDIViewListener;

public class UIActions implements MDIViewListener {
   /**
    * Created lazily on the first call to instance(). The constructor registers every grid action,
    * so they exist before any caller can look them up.
    */
   private static UIActions instance = null;

   public static final UIActions instance() {
      if (instance == null)
         instance = new UIActions();
      return instance;
   }

   /**
    * Set only when a view whose default component is an IWorkbenchPanel is activated. It is not
    * cleared when that view closes, so it keeps pointing at the last such panel. It stays null
    * until the first activation.
    */
   private IWorkbenchPanel gridPanel;
   private Map<String, Action> map = new HashMap<String, Action>();
   /**
    * Actions registered as pervasive live here. get falls back to this map, but update and
    * setEnabled never touch it, so grid changes leave these actions alone.
    */
   private Map<String, Action> pervasiveMap = new HashMap<String, Action>();

   private UIActions() {
      initActions();
   }

   /**
    * Looks in the grid-action map first, then the pervasive map. If a name is in both, the grid
    * action wins. An unknown name throws MissingResourceEx instead of returning null.
    */
   public Action get(String name) {
      Action action = map.get(name);
      if (action == null) {
         action = pervasiveMap.get(name);
         if (action == null)
            throw new MissingResourceEx(name + " action missing", name, name);
      }
      return action;
   }

   private void initActions() {
      // Every action is registered as non-pervasive, so update enables and disables all of them
      // with the current grid. Each one's constructor starts it disabled.
      register("fileSave", new FileSaveAction(), false);
      register("fileSaveAs", new FileSaveAsAction(), false);
      register("fileSavePNG", new FileSaveAsPNGAction(), false);
      register("filePrint", new FilePrintAction(), false);
      register("grideditor", new GridEditorAction(), false);
      register("view", new ViewGridAction(), false);
      register("cluster", new ClusterAction(), false);
      register("mousesort", new MouseSortAction(), false);
      register("pca", new PCAAction(), false);
      register("info", new InfoViewAction(), false);
      register("report", new ReportAction(), false);
      register("clipboard", new ClipboardAction(), false);
   }

   public void MDIViewActiviated(MDIViewEvent e) {
      MDIView view = (MDIView) e.getSource();
      Component comp = view.getDefaultComponent();
      // Activating a view with any other kind of component changes neither gridPanel nor the
      // enabled state.
      if (comp instanceof IWorkbenchPanel) {
         gridPanel = (IWorkbenchPanel) comp;
         update(gridPanel.getGrid());
      }
   }

   public void MDIViewClosed(MDIViewEvent e) {
      // The active view is asked for again because the closed view is no longer the one whose grid
      // the actions should follow. With no view left, update(null) disables every grid action.
      MDIView view = UI.instance().getActiveView();
      if (view == null)
         update(null);
      else {
         Component comp = view.getDefaultComponent();
         if (comp instanceof IWorkbenchPanel) {
            IWorkbenchPanel panel = (IWorkbenchPanel) comp;
            update(panel.getGrid());
         } else
            update(null);
      }
      updateViewStatus();
   }

   /**
    * Only an editor view can hold unsaved changes. If saveCurrentGrid returns false, or the grid
    * cannot be stored, the view stays open and the shutdown in progress is marked cancelled. For
    * example, a user who declines the save dialog keeps both the window and the application open.
    */
   public void MDIViewClosing(MDIViewEvent e) {
      if (e.getSource() instanceof MDIView) {
         MDIView mdiv = (MDIView) e.getSource();
         Component c = mdiv.getDefaultComponent();
         if (c instanceof EditorView) {
            EditorView ev = (EditorView) c;
            try {
               if (ev.saveCurrentGrid())
                  disposeView(mdiv);
               else
                  UI.instance().setShutdownCancelled(true);

            } catch (UnstorableGridException e1) {
               e1.printStackTrace();
               UI.instance().setShutdownCancelled(true);
            }
         } else
            disposeView(mdiv);
      }
   }

   private void disposeView(MDIView mdiv) {
      mdiv.setRestored();
      mdiv.disposeView();
      // maximize the view that is now active
      MDIView mView = UI.instance().getActiveView();
      if (mView != null)
         mView.setMaximized();
   }

   public void MDIViewDeactivited(MDIViewEvent e) {
   }

   public void MDIViewIconified(MDIViewEvent e) {
   }

   public void MDIViewMaximized(MDIViewEvent e) {
   }

   public void MDIViewOpened(MDIViewEvent e) {
      updateViewStatus();
   }

   public void MDIViewRestored(MDIViewEvent e) {
   }

   /**
    * Re-registering a name in the same map replaces the earlier action.
    */
   public void register(String name, Action action, boolean pervasive) {
      if (pervasive)
         pervasiveMap.put(name, action);
      else
         map.put(name, action);
   }

   /**
    * Only the grid-action map is searched. An unknown or pervasive name is silently ignored.
    */
   public void setEnabled(String name, boolean b) {
      Action action = map.get(name);
      if (action != null)
         action.setEnabled(b);
   }

   public void update(Grid grid) {
      Collection<Action> actions = map.values();
      // Most actions are enabled exactly when a grid is given. The report action also needs the
      // "report" feature to be enabled in Infrastructure.
      for (Action action : actions) {
         if (action instanceof ReportAction)
            action.setEnabled(grid != null && Infrastructure.instance().isEnabled("report"));
         else
            action.setEnabled(grid != null);
      }
      // Runs after the loop, so it overrides the enabling above. Plain Save stays on only for
      // editor panels, while Save As and the other actions stay on.
      if (gridPanel != null && !(gridPanel instanceof EditorView))
         get("fileSave").setEnabled(false);
   }

   private void updateViewStatus() {
      // "windowCloseAll" and "windowMin" are not registered in initActions. They must be
      // registered through register before any view opens or closes, otherwise get throws
      // MissingResourceEx here.
      Vector views = UI.instance().getViews();
      int size = views.size();
      get("windowCloseAll").setEnabled(size > 0);
      get("windowMin").setEnabled(size > 0);
      UI.instance().updateWindowMenu(UI.instance().getMenuItemList());
   }

   private final class GridEditorAction extends AbstractAction {
      public GridEditorAction() {
         super(Messages.getString("UI.GridEditor"));
         putValue(Action.SMALL_ICON, Icons.get("iconEdit"));
         putValue(AbstractAction.SHORT_DESCRIPTION, Messages.getString("UI.Edit"));
         setEnabled(false);
      }

      /**
       * Like most actions below, this reads the grid from gridPanel without a null check. It
       * relies on update having enabled it only after a grid panel was activated.
       */
      public void actionPerformed(ActionEvent e) {
         UIPartBuilder.build(UI.instance(), UIParts.EDITOR, gridPanel.getGrid());
      }
   }

   private final class MouseSortAction extends AbstractAction {
      public MouseSortAction() {
         super(Messages.getString("UI.MouseSort"), Icons.get("iconMouseSort"));
         putValue(AbstractAction.SHORT_DESCRIPTION, Messages.getString("UI.MouseSort"));
         setEnabled(false);
      }

      public void actionPerformed(ActionEvent e) {
         UIPartBuilder.build(UI.instance(), UIParts.MOUSESORT, gridPanel.getGrid());
      }
   }

   private final class ClusterAction extends AbstractAction {
      public ClusterAction() {
         super(Messages.getString("UI.Focus"), Icons.get("iconFocus"));
         putValue(AbstractAction.SHORT_DESCRIPTION, Messages.getString("UI.Focus"));
         setEnabled(false);
      }

      public void actionPerformed(ActionEvent e) {
         UIPartBuilder.build(UI.instance(), UIParts.CLUSTER, gridPanel.getGrid());
      }
   }

   private final class ClipboardAction extends AbstractAction {
      public ClipboardAction() {
         super("Copy To Clipboard", Icons.get("copy_clipboard16"));
         setEnabled(false);
      }

      public void actionPerformed(ActionEvent e) {
         // In demo mode copying is refused by throwing IsDemoException before any export starts.
         if (Infrastructure.instance().isDemo())
            throw new IsDemoException(null);
         ClipboardExport clp = new ClipboardExport();
         try {
            // The empty name is passed because the target is the clipboard and not a file. An
            // IOException from the export is reported in an error dialog instead of being
            // propagated.
            clp.exportFile("", gridPanel.getGrid());
         } catch (IOException e1) {
            e1.printStackTrace();
            JOptionPane.showMessageDialog(null, e1.getMessage(), "Copy To Clipboard", JOptionPane.ERROR_MESSAGE);
         }
      }
   }

   private final class ViewGridAction extends AbstractAction {
      public ViewGridAction() {
         super(Messages.getString("UI.Rawdata"));
         putValue(Action.SMALL_ICON, Icons.get("iconView"));
         putValue(AbstractAction.SHORT_DESCRIPTION, Messages.getString("UI.Rawdata"));
         setEnabled(false);
      }

      public void actionPerformed(ActionEvent e) {
         UIPartBuilder.build(UI.instance(), UIParts.VIEW, gridPanel.getGrid());
      }
   }

   public class FileSaveAction extends AbstractAction {
      public FileSaveAction() {
         super(Messages.getString("UIActions.7"));
         putValue(Action.SMALL_ICON, Icons.get("iconSave"));
         putValue(AbstractAction.SHORT_DESCRIPTION, Messages.getString("ButtonBuilder.Save"));
         setEnabled(false);
      }

      public void actionPerformed(ActionEvent e) {
         if (Infrastructure.instance().isDemo())
            throw new IsDemoException(null);

         // The argument false means plain Save, as opposed to FileSaveAsAction's true. What that
         // flag does is decided by the panel's saveMe.
         gridPanel.saveMe(false);
      }
   }

   public class FileSaveAsAction extends AbstractAction {
      public FileSaveAsAction() {
         super(Messages.getString("UIActions.10"));
         putValue(Action.SMALL_ICON, Icons.get("iconSaveAs"));
         putValue(AbstractAction.SHORT_DESCRIPTION, Messages.getString("ButtonBuilder.SaveAs"));
         setEnabled(false);
      }

      public void actionPerformed(ActionEvent e) {
         if (Infrastructure.instance().isDemo())
            throw new IsDemoException(null);

         gridPanel.saveMe(true);
      }
   }

   public class FileSaveAsPNGAction extends AbstractAction {
      public FileSaveAsPNGAction() {
         super(Messages.getString("UIActions.13"));
         putValue(Action.SMALL_ICON, Icons.get("iconSavePNG"));
         putValue(AbstractAction.SHORT_DESCRIPTION, Messages.getString("SavePNG"));
         setEnabled(false);
      }

      public void actionPerformed(ActionEvent e) {
         if (Infrastructure.instance().isDemo())
            throw new IsDemoException(null);

         gridPanel.savePNG();
      }
   }

   public class FilePrintAction extends AbstractAction {
      public FilePrintAction() {
         super(Messages.getString("UIActions.4"));
         putValue(Action.SMALL_ICON, Icons.get("iconPrint"));
         putValue(AbstractAction.SHORT_DESCRIPTION, Messages.getString("PrintDialog.1"));
         setEnabled(false);
      }

      public void actionPerformed(ActionEvent e) {
         // Unlike the other actions, printing checks gridPanel first, so a click with no panel
         // does nothing.
         if (gridPanel != null)
            Toolkit.print(gridPanel);
      }
   }

   public class InfoViewAction extends AbstractAction {
      public InfoViewAction() {
         super("Grid Infos", Icons.get("iconInfo"));
         putValue(AbstractAction.SHORT_DESCRIPTION, Messages.getString("FrameBuilder.Details"));
         setEnabled(false);
      }

      public void actionPerformed(ActionEvent e) {
         UIPartBuilder.build(UI.instance(), UIParts.INFO, gridPanel.getGrid());
      }
   }

   private final class PCAAction extends AbstractAction {
      public PCAAction() {
         super(Messages.getString("PCA"), Icons.get("iconPCA"));
         putValue(AbstractAction.SHORT_DESCRIPTION, Messages.getString("PCA"));
         setEnabled(false);
      }

      public void actionPerformed(ActionEvent e) {
         UIPartBuilder.build(UI.instance(), UIParts.PCA, gridPanel.getGrid());
      }
   }

   private final class ReportAction extends AbstractAction {
      public ReportAction() {
         super("Report");
         putValue(Action.SMALL_ICON, Icons.get("iconReport"));
         putValue(AbstractAction.SHORT_DESCRIPTION, "Report");
         setEnabled(false);
      }

      public void actionPerformed(ActionEvent e) {
         UIPartBuilder.build(UI.instance(), UIParts.REPORT, gridPanel.getGrid());
      }
   }
}
