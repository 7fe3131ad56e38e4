/*
 * Contract for a document panel hosted in the workbench. The host embeds getPanel() and labels it
 * with the icon, caption and tooltip. It drives file handling, printing and PNG export through the
 * panel. getFile and setFile hold the document's current file, saveMe reports a boolean result,
 * and through IGrid every panel also exposes its Grid.
 */
package zalmevel.core.gui;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JPanel;

import ui.acemdi.MDIIcon;

public interface IWorkbenchPanel
    extends IGrid {
    /**
     * Returns Component which should be embedded into container.
     */
    public JPanel getPanel();
    /**
     * Returns icon which should be used to visualize workbench document.
     */
    public MDIIcon getIcon();
    /**
     * Returns caption text.
     */
    public String getCaption();
    /**
     * Returns document tool tip.
     */
    public String getToolTip();
    /**
     * Returns frame attached to workbench.
     */
    public JFrame getFrame();
    /**
      * Returns OnLineHelp ID
    */
    public String getHelpID();
    /**
     * Returns File
     */
    public File getFile();
    /**
     * Set current file.
     */
    public void setFile(File f);
    /**
     * Print.
     */
    public void printMe();
    /**
     * Save
     * @param saveAs true for -save as- option
     */
    public boolean saveMe(boolean saveAs);
    /**
     * Saves as PNG.
     */
    public void savePNG();

}
