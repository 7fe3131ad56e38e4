/*
 * Static helpers for the grid application: Swing threading, HTML and log dumps of grid data and
 * matrices, image scaling and thumbnails, PNG export of components, build information, small
 * numeric routines, and a bounded list of recently opened grid files. There is no instance state;
 * the only shared state is the class logger and the singletons it reaches (UI, Infrastructure,
 * UserPreferences, RegistrationUI). Image helpers all measure through ImageSizer before scaling.
 * PNG export runs showAndSavePNG, then savePNG, then getBufferedImage. Background GUI work runs
 * runGUIAction, then runInThread, then runInEventQueueLater, so the runnable ends up on the event
 * dispatch thread.
 */
package zalmevel.tools;

import Jama.Matrix;

import zalmevel.ZalmeVel;
import zalmevel.UI;
import zalmevel.UIPartBuilder;
import zalmevel.converter.io.FileUtils;
import zalmevel.core.exceptions.IsDemoPropagateException;
import zalmevel.core.grid.Construct;
import zalmevel.core.grid.Element;
import zalmevel.core.grid.Grid;
import zalmevel.core.grid.Grids;
import zalmevel.core.grid.StandardGrid;
import zalmevel.core.gui.IWorkbenchPanel;
import zalmevel.core.gui.tools.Dialogs;
import zalmevel.core.preferences.UserPreferences;
import zalmevel.editor.EditorView;
import zalmevel.elicit.gui.ElementLabel;
import zalmevel.tools.enroll.Infrastructure;
import zalmevel.tools.enroll.RegistrationUI;
import zalmevel.tools.i18n.Messages;
import zalmevel.xml.XMLBuilder;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/**
 * This class is a 'Toolkit' class, containing various helpful methods, that are not
 * specific to one class in particular.
 */
public class Toolkit {

	/**
	 * Bounding box in pixels that getScaledImage fits imported pictures into.
	 */
	private static final int MAX_IMAGE_WIDTH = 68;
	private static final int MAX_IMAGE_HEIGHT = 55;
	
	/**
	 * Determines the dimension of a given image.
	 * @see ImageIcon
	 */
	private static class ImageSizer {
		/**
		 * Wrapping the image in an ImageIcon gives its pixel size through getIconWidth and
		 * getIconHeight; the size is read once in the constructor and cached in the two int
		 * fields.
		 */
		private ImageIcon imageIcon;
		private int iwidth = 0, iheight = 0;
		
		public ImageSizer(Image image) {
			imageIcon = new ImageIcon(image);
			iwidth = imageIcon.getIconWidth();
			iheight = imageIcon.getIconHeight();
		}
		
		public int getHeight(){
			return iheight;
		}
		
		public int getWidth(){
			return iwidth;
		}
	
	}
	
	/**
	 * Represents a "List of Recently Used" files (XML or otherwise) in a fixed size
	 * data container. It provides several facilities to add file names (without
	 * duplicates), to discard files, etc.
	 */
	public static class LRUList {
        /**
         * Logger of this nested class, used only to report failures when a menu entry cannot open
         * its editor.
         */
        private static final Logger logger = Logger.getLogger(LRUList.class.getName());
		
		/**
		 * Ordered oldest first: index 0 is the least recently added file and the last index is the
		 * newest.
		 */
		private List<File> list;
		
		/**
		 * Capacity given to the constructor; get checks positions against this value, not against
		 * the current size.
		 */
		private int maxSize;

		/**
		 * Numbers the items from 1, newest file first, by reading the list from its end. For a
		 * list [a, b, c], the items read "1. c", "2. b", "3. a". Each item loads its file as a
		 * grid through XMLBuilder and builds an EditorView of that file into the main UI, which adds
		 * the file to the user preferences' recent list again. Any exception is caught and logged,
		 * so a broken file does not escape the Swing listener.
		 */
		public static JMenuItem[] buildLRUMenuItems(LRUList lru){
			JMenuItem[] items = new JMenuItem[lru.size()];
			for (int i = 0; i < items.length; i++) {
				// final so the anonymous listener below can capture the file for this item.
				final File file = lru.get(lru.size() - 1 - i);
				items[i] = new JMenuItem(String.valueOf(i + 1) + ". " + file.getName());
				items[i].addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						try{
                            StandardGrid g;
                            if (file != null) {
                                g = XMLBuilder.xmlToGrid(file);
                            } else{
                                g = new StandardGrid(5,5);
                            }
                            EditorView editor = file != null ? new EditorView(g, file) : new EditorView(g);
                            UIPartBuilder.build(UI.instance(), editor);
						}catch (Exception ex){
                            logger.severe("Editor couldn't be launched. StackTrace follows:");
                            logger.warning("exception: " + ex);
						}
					}
				});
			}
			return items;
		}
		
		
		/**
		 * Creates a new LRU List with a maximal size.
		 * @param size the maximum number of files, that can be added to the list.
		 */
		public LRUList( int size){
			// The capacity is only an initial allocation hint for the ArrayList; add enforces the
			// limit.
			list = new ArrayList<File>(size);
			maxSize = size;
		}
		
		/**
		 * Adds a new filename to the list and discards the last if neccessary.
		 * @param file the file to be appended
		 */
		public void add(File file){
			// Below capacity, or for a file already listed, the file is simply placed at the end; at
			// capacity the oldest entry at index 0 is dropped first, so the size never exceeds maxSize.
			if (list.size() < maxSize || list.contains(file)){
				addImpl(file);
			}else{
				list.remove(0);
				addImpl(file);
			}
		}
		
		private void addImpl(File file){
			// Duplicates are compared with File.equals; an existing entry is moved to the end
			// rather than stored twice, which marks it as most recent.
			if(list.contains(file)){
				if (list.remove(file)){
					list.add(file);
				}
			}else{
				list.add(file);
			}
		}
		
		/**
		 * @param pos Position to get file from.
		 * @return The file at the given position.
		 */
		public File get(int pos){
			// Positions between the current size and maxSize pass this check and then reach
			// ArrayList.get, which throws IndexOutOfBoundsException.
			if (pos < 0 || pos >= maxSize){
				throw new IllegalArgumentException("LRU size is " + maxSize + "  position requested was " + pos);
			}
			return list.get(pos);
		}
		
		public int size(){
			return list.size();
		}
	}
	
	/**
	 * Shared logger of the outer class, registered under the ZalmeVel class name.
	 */
	private static final Logger logger = Logger.getLogger(ZalmeVel.class.getName());
	
	/**
	 * Component bounds are in the parent's coordinate space, so the result is meaningful only for
	 * components with the same parent.
	 */
	public static boolean areOverlapping( Component a, Component b){
		return (a.getBounds().intersects(b.getBounds())) || (b.getBounds().intersects(a.getBounds()));
	}
	
	/**
	 * Exact in long arithmetic before conversion to double, since n! always divides evenly by
	 * k!(n-k)!. binomial(5, 2) is 120 / (2 * 6) = 10. Valid while fac stays within long range.
	 */
	public static double binomial(int n, int k){
		return fac(n) / ( fac(k) * fac(n - k) );
	}
	
	/**
	 * Running sum: entry i is the sum of inputs 0..i, so [40, 30, 30] becomes [40, 70, 100]. An
	 * empty input gives an empty array.
	 */
	public static double[] calculateCumuEvalsPercent(double[] percentevals){
		double[] cumulative = new double[percentevals.length];
		for (int i=0; i < cumulative.length; i++){
			cumulative[i] = i > 0 ? cumulative[i-1] + percentevals[i] : percentevals[i];
		}
		return cumulative;
	}
	
	/**
	 * Checks the registration. Shows the registration dialog if it is
	 * not valid and warns when only a few days are left.
	 */
	public static void check(){
		// Five cases are handled. A valid registration hides an open registration dialog. An
		// invalid one shows the dialog on the event thread. A valid one with fewer than 15 days
		// left also shows a message with the remaining days. Any exception logs the error and
		// shows the dialog directly.
		Infrastructure check = Infrastructure.instance();
		try {
			if (RegistrationUI.instance().isVisible() && check.isValid()) {
				RegistrationUI.instance().setVisible(false);
			} else if (! check.isValid()) {
				final RegistrationUI regui = RegistrationUI.instance();
				Toolkit.runInEventQueueLater(new Runnable(){
					public void run() {
						regui.pack();
						regui.setLocationRelativeTo(null);
						regui.setVisible(true);
					}
				});
			}
			if ( (check.isValid()) && (check.getDaysleft() < 15)){
				JOptionPane.showMessageDialog(UI.instance(), Messages.getString("14DaysNote") + 
							" " + check.getDaysleft() + " " + Messages.getString("Days"));
			}
		} catch (Exception e) {
            logger.warning("exception: " + e);
			RegistrationUI.instance().setVisible(true);
		}
	}
	
	/**
	 * Performs a deep copy of an object for all objects implementing Serializable.
	 * @param obj the object to be copied (ala deep clone)
	 * @return a deep copy of 'obj', if 'obj' is serializable.
	 * @throws IOException if the object cannot be serialized
     * @throws ClassNotFoundException if the class of the copied object cannot be found
	 */
	public static Object deepCopy(Object obj) throws IOException, ClassNotFoundException{
		// Round trip through an in-memory byte array: writing and reading back builds a fresh
		// object graph. Every object reachable from obj must be Serializable, otherwise
		// writeObject throws NotSerializableException, an IOException.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(obj);
		ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
		ObjectInputStream ois = new ObjectInputStream(bais);
		return ois.readObject();
	}
	
	/**
	 * Recursive factorial; zero and negative n give 1. The result fits in a long only for n up to
	 * 20.
	 */
	public static long fac(int n){
	    if (n <= 0){
	        return 1;
	    }
	    return n * fac(n-1);
	}

	/**
	 * @return Returns the system specific pathdivider "\" or "/"
	 * without the quotes.
	 */
	public static String fileSep(){
	    return System.getProperty("file.separator");
	}
	
	public static String formatDouble(double d, int decimalPlaces){
        // One "0" is appended per decimal place, so 2 places give the pattern "##0.00" with a
        // mandatory integer digit and fixed fraction digits. English symbols keep the decimal
        // point independent of the default locale.
        String formStr = "##0.";
        for (int i = 1; i <= decimalPlaces; i++){
            formStr = formStr + "0";
        }
        DecimalFormatSymbols symb = new DecimalFormatSymbols( Locale.ENGLISH);
        symb.setDigit('#');
        DecimalFormat form = new DecimalFormat(formStr, symb);
        return form.format( d);
	}
	
	public static String[] getAvailableFontNames(){
		Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
		String[] names = new String[fonts.length];
		for (int i = 0; i < fonts.length; i++) {
			Font font = fonts[i];
			names[i] = font.getFontName();
		}	
		return names;
	}
	
	
	
	public static String getBuildDate(){
		try {
			Properties prop = new Properties();
			// The properties resource is resolved relative to the ZalmeVel class's package.
			InputStream in = new BufferedInputStream(ZalmeVel.class.getResourceAsStream("build.number"));
			try { prop.load(in); } finally { in.close(); }
			// Any German locale selects the German date key. If the key is absent, getProperty
			// returns null.
			if (Locale.GERMAN.getLanguage().equals(Locale.getDefault().getLanguage())){
				return prop.getProperty("build.date.de");
			}else{
				return prop.getProperty("build.date.en");
			}
		} catch (IOException e) {
		    logger.severe(e.getLocalizedMessage());
			// "---" stands in for the date when the resource cannot be read.
			return "---";
		}		
	}
	
	public static String getBuildNumber(){
		try {
			Properties prop = new Properties();
			InputStream in = new BufferedInputStream(ZalmeVel.class.getResourceAsStream("build.number"));
			try { prop.load(in); } finally { in.close(); }
			// Returns null if the resource has no build.number key; "---" only on an IOException.
			return prop.getProperty("build.number");
		} catch (IOException e) {
		    logger.severe(e.getLocalizedMessage());
			return "---";
		}		
	}
	
	public static Component getCurrentFrame(){
		// Returns the focus owner, which may be any component, not necessarily a frame. It is null
		// when no component of this application holds focus.
		return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
	}	
	
	/**
	 * Builds a two-column HTML table: elements on the left with a 0-based index and their value,
	 * constructs on the right with their index and toString. Headings are fixed German labels.
	 * Values are inserted as they are.
	 */
	public static String getElementsAndConstructsAsHTML( Grid g){
		StringBuffer res = new StringBuffer("<table cellspacing=0 cellpadding=0><tr><td valign=\"top\"><h3><font face=\"Arial,Helvetica\">Elemente</h3><table cellspacing=0 cellpadding=0>");
		int i=0;
		for (Iterator iter = g.getElements().iterator(); iter.hasNext();) {
			Element element = (Element) iter.next();
			res.append("<tr><td><font face=\"Arial,Helvetica\"><font size=2>"+i+"</td><td>&nbsp;&nbsp;</td><td><font face=\"Arial,Helvetica\"><font size=2>"+element.getValue()+"</td></tr>");
			i++;
		}
		res.append("</table></td><td>&nbsp;&nbsp;&nbsp;&nbsp;</td>");
		res.append("<td valign=\"top\"><h3><font face=\"Arial,Helvetica\">Konstrukte</h3><table cellspacing=0 cellpadding=0>");
		i=0;
		for (Iterator iter = g.getConstructs().iterator(); iter.hasNext();) {
			Construct construct = (Construct) iter.next();
			res.append("<tr><td><font face=\"Arial,Helvetica\"><font size=2>"+i+"</td><td>&nbsp;&nbsp;</td><td><font face=\"Arial,Helvetica\"><font size=2>"+construct.toString()+"</td></tr>");
			i++;
		}
		res.append("</table></td></tr></table>");
		return res.toString();
	}
	
	/**
	 * @param tag String the html tag to be used
	 * @param text String the text to be enclosed (dont put <> around it...)
	 * @return The standard compliant html string by embedding 'text' in <html></html> tags
	 * @see #getHTMLTag(String, String)
	 */
	public static String getHTML( String tag, String text){
		// Wraps the result of getHTMLTag, so getHTML("b", "x") yields <html><b>x</b></html>, the
		// form Swing labels render as HTML.
		return  "<html>" +
				getHTMLTag( tag, text) +
				"</html>";
	}
	
	/**
	 * @param tag <b>without</b> tag indicators. For a grade-6 header tag you would give "h6"
	 * @param text String the text to be enclosed (dont put <> around it...)
	 * @return 'text' embedded in the given tagtype.
	 */
	public static String getHTMLTag(String tag, String text){
		return "<"+tag+">"+text+"</"+tag+">";
	}
	
	/**
	 * Determines an image`s dimensions.
	 * @param image Image to be measured
	 * @return The dimension of 'image' in pixels. Returns (-1,-1) if no valid image has been given.
	 */
	public static Dimension getImageDimension( Image image){
		// Returns (-1, -1) when ImageIcon could not determine a size, as the doc comment states.
		ImageSizer sizer = new ImageSizer(image);
		return new Dimension(sizer.getWidth(), sizer.getHeight());
	}
	
	/**
	 * Returns -1 when the height already fits within MAX_IMAGE_HEIGHT, and the cap otherwise.
	 * getScaledImage uses the -1 as a marker for the dimension to derive.
	 */
	private static int getImageHeight(ImageSizer sizer){		
		if (sizer.getHeight() <= MAX_IMAGE_HEIGHT) {
			return -1;
		}else{
			return MAX_IMAGE_HEIGHT;
		}
	}

	/**
	 * Same rule as getImageHeight, applied to the width and MAX_IMAGE_WIDTH.
	 */
	private static int getImageWidth(ImageSizer sizer){
		if (sizer.getWidth() <= MAX_IMAGE_WIDTH){
			return -1;
		}else{
			return MAX_IMAGE_WIDTH;
		}
	}

	/**
	 * Renders a header row of column indices, then one row per matrix row led by its index. Each
	 * cell is truncated toward zero to an int, so 3.7 shows as 3 and -3.7 as -3.
	 */
	public static String getMatrixAsHTML( Matrix matrix){
		StringBuffer res = new StringBuffer("<h3><font face=\"Arial,Helvetica\">Matrix</h3>");
		res.append("<table border=\"0\" cellspacing=\"1\" cellpadding=\"1\">");
		res.append("<tr><td>&nbsp;</td>");
		for (int j = 0; j < matrix.getColumnDimension(); j++) {
			res.append("<td><font face=\"Arial,Helvetica\"><font size=3><b>"+j+"</b></td>");
		}
		res.append("</tr>");
		for (int i = 0; i < matrix.getRowDimension(); i++) {
			res.append("<tr><td><font face=\"Arial,Helvetica\"><font size=3><b>"+i+"</b></td>");
			for (int j = 0; j < matrix.getColumnDimension(); j++) {
				res.append("<td><font face=\"Arial,Helvetica\"><font size=3>"+String.valueOf( new Double(matrix.get(i, j)).intValue())+"</td>");
			}
			res.append("</tr>");
		}
		res.append("</table>");
		return res.toString();		
	}	
	
	/**
	 * Dumps the grid matrix as HTML tables. Negative cells are drawn as a middle dot. A title
	 * containing "FOCUS" adds a "Differences" heading and a second "Matches" table built from the
	 * same matrix.
	 */
	public static String getMatrixDump( String title, StandardGrid g){
		Matrix M = g.getMatrix();
		String res = "<h2>"+title+"</h2>";
		if (title.indexOf("FOCUS") != -1){
			res += "<h3>Differences</h3>";
		}
		res += "<table border=1><tr><td>&nbsp;</td>";
		for (int j = 0; j < M.getColumnDimension(); j++) {
			res += "<td><b>"+j+"</b></td>";
		}
		res += "</tr>";
		
		for (int i = 0; i < M.getRowDimension(); i++) {
			res += "<tr><td><b>"+i+"</b></td>";
			for (int j = 0; j < M.getColumnDimension(); j++) {
				if (M.get(i,j) >= 0){
					res += "<td>"+String.valueOf( M.get(i,j))+"</td>";
				}else{
					res += "<td>&middot;</td>";
				}
			}		
			res += "</tr>";
		}
		res += "</table>";
		if (title.indexOf("FOCUS") == -1){
			return res;
		}
		res += "<h3>Matches</h3>";
		res += "<table border=1><tr><td>&nbsp;</td>";
		for (int j = 0; j < M.getColumnDimension(); j++) {
			res += "<td><b>"+j+"</b></td>";
		}	
		res += "</tr>";
		for (int i = 0; i < M.getRowDimension(); i++) {
			boolean construct = false;
			res += "<tr><td><b>"+i+"</b></td>";
			// The construct flag stays false throughout the row, so every non-negative cell is
			// turned into text by Grids.getElementsMatching, given the cell value, the maximum
			// rating and the construct count.
			for (int j = 0; j < M.getColumnDimension(); j++){
				if (M.get(i,j) >= 0){
					if (construct){
						res += "<td>"+Grids.getConstructsMatching( M.get(i,j), g.getMaxRatingAsInt(), g.getElementCount())+"</td>";					
					}else{
						res += "<td>"+Grids.getElementsMatching( M.get(i,j), g.getMaxRatingAsInt(), g.getConstructCount())+"</td>";
					}
				}else{
					res += "<td>&middot;</td>";
				}
			}					
			res += "</tr>";
		}			
		return res + "</table>";		
	}
	
	public static int getMaxComponents( Grid grid){
		// The ternary binds first: with more elements than constructs the value is the construct
		// count, otherwise the element count minus one, and the result is never below 2. For 10
		// elements and 6 constructs the result is 6; for 5 elements and 8 constructs it is 4.
		return Math.max(2, grid.getElementCount() > grid.getConstructCount()? 
							grid.getConstructCount() : grid.getElementCount() -1);
	}
	
	/**
	 * @param constructs the number of constructs
	 * @param elements the number of elements
	 * @return -1 if there are more constructs than elements, otherwise -2
	 */
	public static int getOptimalUILayout( int constructs, int elements ){
		// Float division: with elements at 0, a positive constructs count gives Infinity, so the
		// result is -1, and 0/0 gives NaN, so the result is -2.
		float q = (float) constructs / elements;
		
		if (q > 1.0f){
			return -1;
		}else{
			return -2;
		}
	}
	
	/**
	 * Scales an image to the maximal pixel-dimensions defined
	 * by the constants in this factory.
	 * @param image the image to be scaled
	 * @return the scaled image; 
	 */
	public static Image getScaledImage( Image image){
		// The dimension over its cap is set to the cap and the other, marked -1, is derived from
		// the aspect ratio. For example, 100x50 gives width 68, and height becomes 68 / 2.0 = 34.
		// 50x100 gives height 55, and width becomes 55 * 0.5 = 27. When both exceed the caps, the
		// cap that keeps the image inside the box wins and the other follows from the ratio.
		ImageSizer sizer = new ImageSizer(image);
		int width = getImageWidth(sizer);
		int height = getImageHeight(sizer); 
		
		int imageWidth = sizer.getWidth();
		int imageHeigth = sizer.getHeight();
		double ratio = (double) imageWidth / imageHeigth;
		
		if (width < 0 && height < 0){
			return image;
		}else if (width < height || (height > 0 && ratio < (double) width / height)){
			width = (int) (height*ratio);
		}else{
			height = (int) (width/ratio);
		}
		// SCALE_SMOOTH favors quality over speed; the scaled image is produced lazily by AWT.
		Image img = image.getScaledInstance(width, height, Image.SCALE_SMOOTH);
		return img;
	}
	
	public static Dimension getScreenSize(){
		return java.awt.Toolkit.getDefaultToolkit().getScreenSize();
	}
	
	public static String getSpaces(int n){
		// Precondition: n must not be negative, since the StringBuffer capacity is n. n of 0
		// returns an empty string.
		StringBuffer sb = new StringBuffer(n);
		for (int i = 0; i < n; i++) {
			sb.append(' ');
		}
		return sb.toString();
	}
	
	public static Icon getThumbnail(Image image){
		// Each side is at least 32 pixels; larger images keep their own size on that side.
		Image img = image.getScaledInstance(getThumbnailWidth(image), getThumbnailHeight(image), Image.SCALE_SMOOTH);
		return new ImageIcon(img);
	}
	
	private static int getThumbnailHeight( Image image){
		ImageSizer sizer = new ImageSizer(image);
		return Math.max(sizer.getHeight(), 32);
	}
	
	private static int getThumbnailWidth( Image image){
		ImageSizer sizer = new ImageSizer(image);
		return Math.max(sizer.getWidth(), 32);
	}
	
	/**
	 * This function implements a <i>user selected image import</i>.
	 * The standard JFileChooser is used to select a file from which
	 * the Image is to be read. The standard Java 2D Framework is used
	 * to make the unscaled image and the Toolkit Library to scale it
	 * to reasonable size.
	 * @see Toolkit#getScaledImage(Image)
	 * @return a properly scaled image, built by the scaling routines, in this factory class.
	 */
	public static ImageIcon getUserSelectedImage(Component comp){
		// Returns null when the "pictures" feature is disabled or the chooser is cancelled. The
		// chosen directory is stored as IMAGE_DIR in the user preferences.
		if (Infrastructure.instance().isEnabled("pictures")){
			JFileChooser chooser = Dialogs.buildImageFileChooser();
			int choice = chooser.showOpenDialog(comp);		
			if (choice == JFileChooser.APPROVE_OPTION){
				File file = chooser.getSelectedFile();
				UserPreferences.instance().setProperty("IMAGE_DIR", file.getParent());		
				java.awt.Toolkit toolkit = java.awt.Toolkit.getDefaultToolkit();
				// Toolkit.getImage loads lazily; the ImageSizer built in getScaledImage waits for
				// loading through ImageIcon before the size is read.
				Image img = toolkit.getImage(file.getAbsolutePath());
				img = getScaledImage( img);
				return new ImageIcon(img);
			}else{
				return null;
			}		
		}else{
			return null;
		}
	}
	
	/**
	 * This function implements a <i>user selected image import</i> without scaling the image.
	 * The standard JFileChooser is used to select a file from which
	 * the Image is to be read. 
	 * @return the unscaled image, or null if none was selected.
	 */
	public static ImageIcon getUserSelectedImageNoScale(Component comp){
		// Same flow as getUserSelectedImage except that the image is wrapped unscaled.
		if (Infrastructure.instance().isEnabled("pictures")){
			JFileChooser chooser = Dialogs.buildImageFileChooser();
			int choice = chooser.showOpenDialog(comp);		
			if (choice == JFileChooser.APPROVE_OPTION){
				File file = chooser.getSelectedFile();
				UserPreferences.instance().setProperty("IMAGE_DIR", file.getParent());		
				java.awt.Toolkit toolkit = java.awt.Toolkit.getDefaultToolkit();
				Image img = toolkit.getImage(file.getAbsolutePath());
				return new ImageIcon(img);
			}else{
				return null;
			}		
		}else{
			return null;
		}
	}
	
	
		
	/**
	 * Walks a menu tree and assigns each item the first character of its text not yet taken by a
	 * sibling. The map holds characters already used at the current level; each submenu and popup
	 * starts with a fresh map. For example, siblings "File" and "Format" get 'F' and 'o'. Each
	 * item needs non-empty text, since charAt(0) is read unconditionally.
	 */
	public static void initMenuMnemonics(MenuElement[] items, TreeMap<Character, Character> map){
		for (int i = 0; i < items.length; i++) {
			if (items[i] instanceof JPopupMenu){
				initMenuMnemonics( items[i].getSubElements(), new TreeMap<Character, Character>());
			}
			if (items[i] instanceof JMenuItem){
				JMenuItem item = (JMenuItem) items[i];
				char ch = 'A';
				int pos = 0;
				do{
					ch = item.getText().charAt(pos++);
				}while ((Character.getType(ch) != Character.MODIFIER_LETTER) && (map.containsValue(new Character(ch))) && (pos < item.getText().length()));
				map.put(new Character(ch), new Character(ch));
				// setMnemonic(char) maps lowercase letters to their uppercase key code.
				item.setMnemonic(ch);				
				initMenuMnemonics(item.getSubElements(), new TreeMap<Character,Character>());
			}
		}
	}
	
	public static String lineSep(){
		return System.getProperty("line.separator");
	}
	
	/**
	 * Debug function that logs all public methods
	 * of a given class.
	 * @param c the class to be examined
	 */
	public static void listMethods(Class c){
		// getMethods includes inherited public methods. Each is logged as name(types) with the
		// parameter type names concatenated without a separator.
		Method[] methods = c.getMethods();
		logger.config(c.getName() + " with "+methods.length+" methods.");
		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];
			String info =method.getName()+"(";
			Class[] params = method.getParameterTypes();
			for (int j = 0; j < params.length; j++) {
				Class param = params[j];
				info += param.getName();				
			}
			info += ")";
			logger.info(info);
		}
	}
	
	/**
	 * Prints 'gridPanel'.
	 * @param gridPanel the panel to be printed
	 */
	public static void print(IWorkbenchPanel gridPanel){
		gridPanel.printMe();     			
	}
	
	/**
	 * Logs a double[].
	 * @param title Title string
	 * @param M Array to print
	 */
	public static void printArray(String title, double[] M){
		// The title line and each value go to separate CONFIG records, so nothing appears unless
		// the logger level allows CONFIG.
		logger.config("+++++++++++++++"+title+"+++++++++++++++");
		for (int i = 0; i < M.length; i++) {
			logger.config(M[i]+"t");
		}
	}
	
	/**
	 * Logs a float[].
	 * @param title  Title string
	 * @param M  Array to print
	 */
	public static void printArray(String title, float[] M){
		logger.config("+++++++++++++++"+title+"+++++++++++++++");
		for (int i = 0; i < M.length; i++) {
			logger.config(M[i]+"t");
		}
	}
	
	/**
	 * Logs the class names of the entries of an Object[].
	 * @param title Title string
	 * @param M Array to print
	 */
	public static void printArray(String title, Object[] M){
		// Logs the runtime class of each entry, not its value; precondition: no null entries,
		// since getClass is called on each.
		logger.config("+++++++++++++++"+title+"+++++++++++++++");
		for (int i = 0; i < M.length; i++) {
			logger.config(M[i].getClass().getName()+"t");
		}
	}
	
	public static void printAvailableFonts(){
		Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
		for (int i = 0; i < fonts.length; i++) {
			Font font = fonts[i];
			logger.config(font.getFontName());
		}
	}

	/**
	 * Prints the content of a 2-dim matrix.
	 * @param rows the number of rows
	 * @param cols the number of columns
	 * @param m references to the raw data
	 * @param d the number of decimal places to print
	 * @param w the width each field shall have on printing
	 */
	public static void printMatrix(int rows, int cols, double[][] m, int d, int w){
	    // Formats with the default locale's number format, all integer and exactly d fraction
	    // digits. FieldPosition 0 is the integer field, so its end index is the length up to the
	    // decimal separator. Values are left-padded so that this end lands at column w. With d=2,
	    // w=4, 3.14159 becomes "   3.14". w smaller than the integer part adds no padding.
	    logger.config("Dimensions: "+rows+"x"+cols);
	    NumberFormat myFormat = NumberFormat.getNumberInstance();
	    FieldPosition fp = new FieldPosition(0);
	    myFormat.setMaximumIntegerDigits(Integer.MAX_VALUE);
	    myFormat.setMaximumFractionDigits(d);
	    myFormat.setMinimumFractionDigits(d);
	    for (int i = 0; i < rows; i++) {	        
	        for (int j = 0; j < cols; j++) {
	            String valString = myFormat.format(m[i][j], new StringBuffer(), fp).toString();
	            valString = Toolkit.getSpaces(Math.max(0, w - fp.getEndIndex())) + valString;
	            // Every value is printed to standard output with no line break, not to the logger.
	            System.out.print( valString);	            
	        }	     	    
	    }	    
	}
	
	/**
	 * Prints a Matrix to stdout with 2 decimal places.
	 * @param m the Matrix to print
	 */
	public static void printMatrix( Matrix m){
		// Fixed at 2 decimal places and a field width of 4.
		printMatrix( m.getRowDimension(), m.getColumnDimension(), m.getArray(), 2, 4);
	}
	
	/**
	 * Returns a new array in reverse order; [1, 2, 3] becomes [3, 2, 1] and the input is left
	 * unchanged.
	 */
	public static double[] reverseArray(double[] arr){
		double[] rev = new double[arr.length];
		int i = 0;
		int j = arr.length -1;
		while (i < rev.length){
			rev[i] = arr[j];
			i++;
			j--;
		}
		return rev;
	}

	public static Matrix reverseMatrix(Matrix v){
		Matrix rev = new Matrix(v.getRowDimension(), v.getColumnDimension());
		// reverses the order of the columns
		for (int j = 0; j < rev.getColumnDimension(); j++) {
			for (int i = 0; i < rev.getRowDimension(); i++) {
				// Column j of the result is column n-1-j of the input, for n columns; row order is
				// kept.
				rev.set(i, j, v.get(i, v.getColumnDimension()-1-j));	
			}
		}
		return rev;
	}

	
	public static double round(double d, int decimalPlaces){
	    // Scales by 10^decimalPlaces, rounds half up with Math.round, then scales back. For
	    // example, 3.14159 with 2 places gives 314.159, then 314, then 3.14.
	    double out = Math.round( d*Math.pow(10, decimalPlaces)) / Math.pow(10, decimalPlaces);
	    return out;
	}

	
	/**
	 * Starts a separate thread that puts the runnable
	 * into the event-thread, so that it can
	 * act upon the GUI, if necessary...
	 * @param runnable the object to be executed
	 */
	public static void runGUIAction(Runnable runnable){
	    // The thread name passed on is "unnamed".
	    runGUIAction("unnamed", runnable);
	} 
    
    public static void runGUIAction(String name, final Runnable runnable){
        // The caller returns immediately; a new thread only posts the runnable to the event queue,
        // so it runs later on the event dispatch thread.
        runInThread(name, new Runnable(){
            public void run(){
                
                
                    Toolkit.runInEventQueueLater( runnable);
                
            }
        });
    }
	
	/**
	 * Runs the given Runnable in the event queue. If the calling thread
	 * is already the event queue it gets executed synchronously.
	 * Otherwise it gets queued 
	 * and the calling thread continues.
	 * @param runnable the object to be executed in the event queue
	 */
	public static void runInEventQueueLater(Runnable runnable){
		// Off the event thread the runnable is queued and the caller continues. On it, the
		// runnable runs at once, ahead of events already queued.
		if (! SwingUtilities.isEventDispatchThread() ){
			SwingUtilities.invokeLater( runnable);
		}else{
			runnable.run();
		}
	}
	
	/**
	 * Runs the given Runnable in the event queue. If the calling thread
	 * is already the event queue it gets executed synchronously.
	 * Otherwise the calling thread gets locked within the execution
	 * of the Runnable.
	 * @param runnable The object to be executed
	 */
	public static void runInEventQueueWait(Runnable runnable){
	  try {
		if (! SwingUtilities.isEventDispatchThread() ){
		  // Blocks until the runnable has finished on the event thread. Exceptions thrown inside
		  // it arrive wrapped in InvocationTargetException and are only logged, as is an
		  // interruption, so the caller cannot see either.
		  SwingUtilities.invokeAndWait( runnable);
		} else{
		  runnable.run();
		}
	  } catch (InterruptedException e) {
	    logger.warning("exception: " + e);
	  } catch (InvocationTargetException e) {
	    logger.warning("exception: " + e);
	  }
	}
	
	public static void runInThread(String name, Runnable runnable){
	    logger.info("New Thread for task:" + name);
		// The thread is named "ZalmeVel Thread " plus the task name, which identifies it in
		// thread dumps.
		Thread thread = new Thread( runnable, "ZalmeVel Thread " + name);
		thread.start();
	}

	/**
	 * Saves a component as PNG file using ImageIO.
	 * @param c the component to be displayed and saved as image 
	 * @param file the file to save the component in
	 */
	private static void savePNG(Component c, File file) throws IOException{		
		// The status bar is updated only after ImageIO.write returns; an IOException propagates
		// before it.
		BufferedImage bimg = getBufferedImage( c);					                
		ImageIO.write(bimg, "png", file);
		UI.instance().setStatusSaved( file);
	}
	
	public static BufferedImage getBufferedImage(Component c){
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice gs = ge.getDefaultScreenDevice();
		GraphicsConfiguration gc = gs.getDefaultConfiguration();
		Dimension dp = c.getPreferredSize();
		Dimension ds = c.getSize();
		// Uses the larger of the preferred and current size on each axis. A zero width becomes
		// 1024 and a zero height becomes 768, so preferred 300x0 with size 200x0 yields 300x768.
		Dimension d = new Dimension(Math.max(dp.width, ds.width), Math.max(dp.height, ds.height));
		if( d.width == 0){
		    d.width = 1024;
		}
		if( d.height == 0){
            d.height = 768;
		}
		// A compatible image matches the default screen's pixel layout.
		BufferedImage bimg = gc.createCompatibleImage(d.width, d.height);		
		Graphics2D g = (Graphics2D) bimg.getGraphics();
		// Resizes the component itself to the capture size before painting, so its layout on
		// screen changes as a side effect.
		c.setSize(d);
		c.setBounds(0,0,d.width, d.height);		
		c.paintAll(g);		
		return bimg;
	}
		
	/**
	 * Displays a JFileChooser for a save-as
	 * operation and attempts to save the displayed
	 * component as a .PNG file.
	 * @param c the component to display and save
	 * @throws IsDemoPropagateException if saving grids is not enabled
	 */
	public static void showAndSavePNG(Component c) {						
		// Throws IsDemoPropagateException when the "save-grids" feature is disabled.
		// purifyFilename is given ".png" as the extension for the chosen name.
		if (Infrastructure.instance().isEnabled("save-grids")){
			JFileChooser chooser = Dialogs.buildPNGFileChooser(false, 1);
			int res = chooser.showSaveDialog(c);
			if (res == JFileChooser.APPROVE_OPTION){
				File file = chooser.getSelectedFile();
				file = FileUtils.purifyFilename(file, ".png");
				if( file.exists()){
					int choice = Dialogs.showConfirmOverwriteDialog(c, file);
					// Declining or closing the overwrite question reopens the chooser recursively and
					// returns, so the existing file is never written over without confirmation.
					if( choice != JOptionPane.YES_OPTION){
						showAndSavePNG(c);
						return;
					}
				}
				try {
					savePNG(c, file);
				} catch (IOException e1) {
					// A failed write is printed and reported through the UI error status; it does
					// not propagate to the caller.
					e1.printStackTrace();
					UI.instance().setErrorStatusSaved( file);
				}
			}			
		}else{
			throw new IsDemoPropagateException();
		}
	}

	public static void showInfo(String info){
		// Wraps the text into a new 80-column, 10-row frame each time it is called.
		JTextArea txtInfo = new JTextArea( info);
		txtInfo.setColumns(80);
		txtInfo.setRows(10);
		txtInfo.setLineWrap(true);
		JFrame frame = new JFrame("Info");
		frame.getContentPane().add( txtInfo);
		frame.pack();
		frame.setVisible( true);
	}
	
	public static double[] toArray(List<Double> l){
		double[] a = new double[l.size()];
		for (int i = 0; i < a.length; i++) {
			// Unboxes each entry; precondition: no null elements.
			a[i] = l.get(i).doubleValue();
		}
		return a;
	}
	
	public static void updateComponentTree(){
		// Re-applies the current look and feel to every component under the view container.
		SwingUtilities.updateComponentTreeUI( UI.instance().getViewContainer());
	}
	
	public static void ysort(List<ElementLabel> list){		
		// Orders labels by ascending y coordinate. Collections.sort is stable, so labels with
		// equal y keep their previous order.
		Comparator c = new Comparator<ElementLabel>(){
			public int compare(ElementLabel o1, ElementLabel o2) {
				if (o1.getY() < o2.getY()) return -1;
				if (o2.getY() < o1.getY()) return 1;
				return 0;
			}
		};
		Collections.sort(list, c);
	}

    public static String getElapsedTimeString(long startTime) {
        long now = System.currentTimeMillis();
        // The elapsed milliseconds are formatted as a Date offset from the epoch using the pattern
        // "mm:ss". For example, 125,000 ms gives "02:05" when the default time zone is offset by
        // whole hours. Hours are not shown. A start time at or after now gives "NA".
        long diff = now - startTime;
        if( diff > 0) {
            long min = diff/60;
            long sek = diff - min * 60;
            SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
            return sdf.format(new Date(diff));
        }else{
            return "NA";
        }
    }
    
    /**
     * Prints each flag as "1 " or "0 " to standard output in row order, without line breaks
     * between rows; the string argument is not printed.
     */
    public static void printMatrix(String s, boolean[][] marks){
        for (boolean[] bs : marks) {
            for (boolean b : bs) {
                System.out.print((b ? "1" : "0") + " ");
            }
        }
    }

}
