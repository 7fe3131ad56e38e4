/*
 * Loads toolbar and window images from the /images classpath folder into a shared map keyed by
 * name, and hands them out by name. A static initializer preloads a fixed set of GIF and PNG
 * images when the class is first used. After that, get serves cached entries and loads further
 * GIFs on demand. GIFs are scaled up to a square on wide screens, while PNGs keep their own size.
 * Loaders given a tooltip text also register it with Buttons under the icon name. A missing
 * resource leaves an empty ImageIcon in the map and raises MissingResourceEx.
 */
package zalmevel.core.gui.tools;

import zalmevel.ZalmeVel;
import zalmevel.core.exceptions.MissingResourceEx;
import zalmevel.tools.i18n.Messages;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

import ui.acemdi.MDIIcon;

public final class Icons {

    /**
     * Keyed by image base name without extension. It also holds empty placeholder icons for names
     * whose file was missing, so later lookups of such names return the placeholder instead of
     * retrying.
     */
    private static Map < String, ImageIcon > map = new HashMap < String, ImageIcon > ( 100 );

    /**
     * Logs under the ZalmeVel class name, not under Icons.
     */
    private static final Logger logger = Logger.getLogger(ZalmeVel.class.getName());

    static {
        // All loads share one try, so the first missing image ends the block: later names stay
        // unloaded and the completion message is never logged.
        try {
            logger.info ( "Image loading" );

            makeIcon ( "icon" );

            // PNG images are stored at their natural size and get no tooltip.
            makePNGIcon ( "splash-small" );
            makePNGIcon ( "logo" );
            makePNGIcon ( "splash" );
            makePNGIcon ( "unlock" );
            makePNGIcon ( "input" );
            makePNGIcon ( "interviewHelp" );

            makeIcon ( "iconPin" );
            makeIcon ( "iconCloseViews" );
            makeIcon ( "iconConsultant" );
            makeIcon ( "iconProperties" );
            // From here on, the second argument is the tooltip registered for that icon; a few are
            // literal strings rather than message keys.
            makeIcon ( "iconRefresh", Messages.getString("ButtonBuilder.Refresh") );
            makeIcon ( "iconSaveAs", Messages.getString("ButtonBuilder.SaveAs") );
            makeIcon ( "iconAddGrid", Messages.getString("ButtonBuilder.AddGrids") );
            makeIcon ( "iconDetails", Messages.getString("ButtonBuilder.Structure") );
            makeIcon ( "iconZeros", Messages.getString("ButtonBuilder.RatingsZero") );
            makeIcon ( "iconRandom", Messages.getString("ButtonBuilder.Random") );
            makeIcon ( "iconMedianImputeConstruct", Messages.getString("ButtonBuilder.MedianImputeConstruct") );
            makeIcon ( "iconAddElement", Messages.getString("ButtonBuilder.AddElement") );
            makeIcon ( "iconAddConstruct", Messages.getString("ButtonBuilder.AddConstruct") );

            makeIcon ( "iconSplitBottom", Messages.getString("ButtonBuilder.DendrogramBottom") );
            makeIcon ( "iconSplitRight", Messages.getString("ButtonBuilder.DendrogramRight") );

            makeIcon ( "iconSortElements", Messages.getString("ButtonBuilder.SortByElements") );
            makeIcon ( "iconSortConstructs", Messages.getString("ButtonBuilder.SortByConstructs") );
            makeIcon ( "iconExit", Messages.getString("ButtonBuilder.Exit") );
            makeIcon ( "iconEdit", "GridEditor" );
            makeIcon ( "iconElicit", Messages.getString("ButtonBuilder.Elicitation"));
            makeIcon ( "iconView", Messages.getString("ButtonBuilder.RawData") );
            makeIcon ( "iconCompare", Messages.getString("ButtonBuilder.SharedGrids") );
            makeIcon ( "iconMedian", Messages.getString("ButtonBuilder.Median") );
            makeIcon ( "iconHelp", Messages.getString("ButtonBuilder.Help") );
            makeIcon ( "iconInfo", Messages.getString("ButtonBuilder.MoreData") );
            makeIcon ( "iconNumCell", Messages.getString("ButtonBuilder.NumericValues") );
            makeIcon ( "iconColorCell", Messages.getString("ButtonBuilder.ColorValues") );

            makeIcon ( "iconPlus", Messages.getString("ButtonBuilder.ZoomIn") );
            makeIcon ( "iconMinus", Messages.getString("ButtonBuilder.ZoomOut") );
            makeIcon ( "iconPCA", Messages.getString("PCA") );
            makeIcon ( "iconPCARotation", "PCA Varimax");
            makeIcon ( "iconPrint", Messages.getString("ButtonBuilder.Print") );
            makeIcon ( "iconRev", Messages.getString("ButtonBuilder.ReflectConstruct") );
            makeIcon ( "iconLeft", Messages.getString("ButtonBuilder.MoveElementLeft") );
            makeIcon ( "iconRight", Messages.getString("ButtonBuilder.MoveElementRight") );
            makeIcon ( "iconUp", Messages.getString("ButtonBuilder.MoveConstructUp") );
            makeIcon ( "iconDown", Messages.getString("ButtonBuilder.MoveConstructDown") );
            makeIcon ( "iconClose", Messages.getString("ButtonBuilder.Close") );
            makeIcon ( "iconSave", Messages.getString("ButtonBuilder.Save") );

            makeIcon ( "iconMouseSort", "MouseSort" );
            makeIcon ( "iconUndo", Messages.getString("ButtonBuilder.Undo") );

            makeIcon ( "iconThrowElement", Messages.getString("ButtonBuilder.DeleteElement") );
            makeIcon ( "iconThrowConstruct", Messages.getString("ButtonBuilder.DeleteConstruct") );
            makeIcon ( "iconOpen", Messages.getString("ButtonBuilder.Open") );
            makeIcon ( "iconNew", Messages.getString("ButtonBuilder.New") );
            makeIcon ( "iconRemoveAll", Messages.getString("ButtonBuilder.RemoveAll") );
            makeIcon ( "iconSmartSelect", Messages.getString("ButtonBuilder.SmartSelect") );
            makeIcon ( "iconSelectNone", Messages.getString("ButtonBuilder.CancelSelection") );
            makeIcon ( "iconImport", "Import" );
            makeIcon ( "iconExport", "Export" );
            makeIcon ( "iconConverter", "GridConverter" );

            makeIcon ( "iconMenu", "Actions" );

            makeIcon ( "iconReset", "Reset" );
            makeIcon ( "iconPlusSign", Messages.getString("Bigger") );
            makeIcon ( "iconMinusSign", Messages.getString("Smaller") );

            makeIcon ( "iconDisplay", Messages.getString("PCAPlotSettings"));
            makeIcon ( "iconExpand", Messages.getString("Expand"));
            makeIcon ( "iconCollapse", Messages.getString("Collapse") );
            makeIcon ( "iconZOn", Messages.getString("ZScoreOn"));
            makeIcon ( "iconZOff", Messages.getString("ZScoreOff"));
            makeIcon ( "iconTree", Messages.getString("TreeDendro"));
            makeIcon ( "iconTreeClassic", Messages.getString("ClassicDendro"));
            makeIcon ( "iconOpenPlot", Messages.getString("OpenPCAPlot"));
            makeIcon ( "iconSavePlot", Messages.getString("SavePCAPlot"));
            makeIcon ( "iconFocus", Messages.getString("ButtonBuilder.Focus") );
            makeIcon ( "iconSavePNG", Messages.getString("SavePNG"));

            makeIcon ( "iconSelImage", Messages.getString("3_Icons.0"));
            makeIcon ( "iconRemoveImage", Messages.getString("3_Icons.1"));
            makeIcon ( "iconEditRole", Messages.getString("3_Icons.2") );

            makeIcon ( "iconAddElemFile", Messages.getString("4_Icons.1") );
            makeIcon ( "iconAddConsFile", Messages.getString("4_Icons.2") );

            makeIcon ( "iconMergeGrids", Messages.getString("4_Icons.3") );

            // These alignment images are PNGs, so if preloading stops before them, get cannot
            // recover them, because it looks only for .gif files.
            makePNGIcon ( "iconAlignLeft" );
            makePNGIcon ( "iconAlignCenter" );
            makePNGIcon ( "iconAlignRight" );

            logger.info ( "Image loading completed" );

        } catch ( MissingResourceEx e ) {
            // The failure is only printed; class initialization still completes, and the map keeps
            // whatever loaded before the failure.
            e.printStackTrace();
        }
    }

    /**
     * Has no body; calling it only triggers the static initializer on first use, which preloads
     * the images.
     */
    public static void init () {
    }


    /**
     * Looks up a cached icon; on a miss it loads name.gif and then recurses once to read the
     * freshly stored entry. If loading fails, this call returns null, but later calls for the same
     * name return the empty placeholder left in the map.
     */
    public static ImageIcon get ( String str ) {
        ImageIcon icon = null;
        if ( str == null )
                return null;

        if ( map.containsKey ( str ) ) {
            icon = map.get ( str );
        } else {
            try {
                makeIcon ( str );
                // The recursion ends at once because makeIcon has just put the name into the map.
                icon = get ( str );
            } catch ( MissingResourceEx e ) {
                e.printStackTrace();
            }
        }
        return icon;
    }

    public static MDIIcon getMDIIcon ( String name ) throws MissingResourceEx {
        try {
            // Any RuntimeException raised while locating the file or building the MDIIcon is
            // rethrown as MissingResourceEx.
            URL url = ZalmeVel.class.getResource ( getResourceString ( name+".gif" ) );
            return new MDIIcon ( url );
        } catch ( RuntimeException e ) {
            throw new MissingResourceEx ( name+Messages.getString("GIFMissing"), Icons.class.getName(), name );
        }
    }

    private static void makePNGIcon ( String name ) throws MissingResourceEx {
        // Unlike makeIcon, no screen-based scaling is applied here.
        URL url = ZalmeVel.class.getResource ( getResourceString ( name+".png" ) );
        if ( url == null) {
            // The placeholder is stored before throwing, so the name is in the map even when the
            // file is missing.
            map.put ( name, new ImageIcon() );
            throw new MissingResourceEx ( name+Messages.getString("PNGMissing"), Icons.class.getName(), name );
        }
        map.put ( name, new ImageIcon ( url ) );
    }

    private static String getResourceString ( String fileName ) {
        StringBuilder str = new StringBuilder();
        // The leading slash makes getResource resolve from the classpath root; for example
        // "logo.png" becomes "/images/logo.png".
        str.append ( '/' ).append ( "images" ).append ( '/' ).append ( fileName );
        return str.toString();
    }
    private static void makeIcon ( String name ) throws MissingResourceEx {
        URL url = ZalmeVel.class.getResource ( getResourceString ( name+".gif" ) );
        if ( url == null) {
            map.put ( name, new ImageIcon() );
            throw new MissingResourceEx ( name+Messages.getString("GIFMissing"), Icons.class.getName(), name );
        }
        // icon size follows the screen width; scaled only on large screens
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        double width = screenSize.getWidth();
        // On a screen 1920 pixels wide, 1920 * 0.013 = 24.96, which truncates to 24, so the icon
        // is scaled to 24x24. On a 1280-pixel screen the result is 16 and the original size is
        // kept. Widths of 1616 or more give at least 21 and trigger scaling.
        int imgSize = (int) ((int)width * 0.013);
        ImageIcon imageIcon = new ImageIcon(url);

        if (imgSize > 20) {
            Image image = imageIcon.getImage();
            // Scales to a square whatever the source aspect ratio; SCALE_SMOOTH favours quality
            // over speed.
            Image newimg = image.getScaledInstance(imgSize, imgSize, java.awt.Image.SCALE_SMOOTH );
            imageIcon = new ImageIcon( newimg );
         }

        map.put ( name, imageIcon );
    }

    /**
     * Same loading and scaling as makeIcon(String), plus tooltip registration.
     */
    private static void makeIcon ( String name, String toolTipText ) throws MissingResourceEx {
        String resource = getResourceString ( name+".gif" );
        URL url = ZalmeVel.class.getResource ( resource );

        if ( url == null) {
            map.put ( name, new ImageIcon() );
            throw new MissingResourceEx ( name+Messages.getString("GIFMissing"), Icons.class.getName(), name );
        }
        // icon size follows the screen width; scaled only on large screens
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        double width = screenSize.getWidth();
        int imgSize = (int) ((int)width * 0.013);
        ImageIcon imageIcon = new ImageIcon(url);

        if (imgSize > 20) {
            Image image = imageIcon.getImage();
            Image newimg = image.getScaledInstance(imgSize, imgSize, java.awt.Image.SCALE_SMOOTH );
            imageIcon = new ImageIcon( newimg );
         }

        map.put ( name, imageIcon );

        // Reached only after the image was found, so a missing file registers no tooltip.
        Buttons.putToolTip ( name, toolTipText );
    }
}
