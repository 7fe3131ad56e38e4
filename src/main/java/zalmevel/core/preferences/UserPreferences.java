/*
 * Keeps the application's settings as one shared Properties object backed by zalmevel.properties
 * in the ZalmeVel5 folder under the user's home directory. The first call to instance() builds it,
 * and construction either loads that file or, when it is absent, creates the standard folders,
 * copies bundled examples, fills in defaults and writes the file at once. A recent-files list
 * lives in memory beside the properties. It is flattened into LRU0, LRU1, ... keys only when
 * store() runs, and rebuilt from those keys on the next load. Typed getters turn the stored
 * strings into numbers, colors, flags and a start profile.
 */
package zalmevel.core.preferences;

import de.dclj.faq.filecopy.FileCopy;

import zalmevel.ZalmeVel;
import zalmevel.UI;
import zalmevel.profiles.Profile;
import zalmevel.profiles.Profiles;
import zalmevel.tools.Toolkit;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * extra layer of indirection
 * 
 * 
 */

public class UserPreferences extends Properties {
	public static final String FONT_SIZE = "FONT_SIZE";
	public static final String CONFIRM_EXIT = "CONFIRM_EXIT";
	public static final String CONSTRUCT_BRIGHTNESS_MAX = "CONSTRUCT_BRIGHTNESS_MAX";
	public static final String CONSTRUCT_BRIGHTNESS_MIN = "CONSTRUCT_BRIGHTNESS_MIN";
	public static final String CONSTRUCT_HUE = "CONSTRUCT_HUE";
	public static final String CONSTRUCT_SATURATION = "CONSTRUCT_SATURATION";
	public static final String ELEMENT_COLOR = "ELEMENT_COLOR";
	public static final String EXAMPLE_DIR = "EXAMPLE_DIR";
	/**
	 * Written by store() as the header comment line of the saved file; loading skips comment
	 * lines, so it is never read back.
	 */
	private static final String ZALMEVEL_PROPERTIES_VERSION = "Version "
			+ "5.0.1";
	public static final String HIDE_NUMBERS = "HIDE_NUMBERS";
	public static final String PCA_UNROTATED = "PCA_UNROTATED";
	public static final String MEDIAN_IMPUTATION = "MEDIAN_IMPUTATION";
	/**
	 * Created lazily by instance(); the constructor runs load(), so the first call reads or
	 * creates the file on disk.
	 */
	private static UserPreferences instance = null;

	public static UserPreferences instance() {
		if (instance == null) {
			instance = new UserPreferences();
		}

		return instance;
	}

	/**
	 * Logs under the main application class's name, so these messages follow that logger's level
	 * and handlers.
	 */
	private static final Logger logger = Logger.getLogger(ZalmeVel.class
			.getName());
	public static final String MAX_RATING = "MAX_RATING";
	public static final String NO_VALUE = "NO";
	public static final String PLOTS_DIR = "PLOTS_DIR";
	public static final String PROFILES_DIR = "PROFILES_DIR";
	public static final String REPORTS_DIR = "REPORTS_DIR";
	public static final String ADOBE_READER_PATH = "ADOBE_READER_PATH";
	public static final String IMAGE_DIR = "IMAGE_DIR";
	public static final String SCALE_COLOR = "SCALE_COLOR";
	public static final String SHOW_TASKBAR = "SHOW_TASKBAR";
	public static final String STARTUP_PROFILE = "STARTUP_PROFILE";
	/**
	 * STARTUP_PROFILE values with a single leading dollar sign name a built-in profile;
	 * getStartupProfile also accepts a "$$" prefix.
	 */
	public static final String PROFILE_DEFAULT = "$DEFAULT";
	public static final String PROFILE_FC = "$FC";
	public static final String PROFILE_RIVER = "$RIVER";
	public static final String YES_VALUE = "YES";
	public static final String ELICIT_SCALE_DOCK = "YES";

	private String appDir = System.getProperty("user.dir");
	private String fileSep = System.getProperty("file.separator");
	/**
	 * Recent files, kept apart from the property table until commitLRU() copies them into LRU
	 * keys; load() sets it before reading, so it is non-null even when reading the file fails.
	 */
	private Toolkit.LRUList lru;
	private String propFileName = "zalmevel.properties";
	private String userDir = System.getProperty("user.home");

	private UserPreferences() {
		load();
	}

	/**
	 * The file is added in memory and the menu is rebuilt from the whole list; it reaches disk
	 * only on the next store().
	 */
	public void addLRUFile(File file) {
		lru.add(file);
		UI.instance().updateLRUMenu(
				Toolkit.LRUList.buildLRUMenuItems(getLRU()));
	}

	/**
	 * Clears LRU0 to LRU9 first so entries from an earlier, longer list do not linger after the
	 * list shrinks, then writes each absolute path under LRU plus its index, e.g. three files give
	 * LRU0, LRU1 and LRU2.
	 */
	private void commitLRU() {
		for (int i = 0; i < 10; i++) {
			remove("LRU" + i);
		}

		for (int i = 0; i < lru.size(); i++) {
			put("LRU" + i, lru.get(i).getAbsolutePath());
		}
	}

	/**
	 * Returns the dialog unshown but already modal, so the caller chooses when to call setVisible,
	 * and that call blocks until the dialog closes.
	 */
	public UserPreferencesDialog createPropertiesDialog() {
		UserPreferencesDialog dialog = new UserPreferencesDialog(this);
		dialog.setModal(true);

		return dialog;
	}

	/**
	 * Holds this object's lock, the same lock the inherited Properties methods use, so no put or
	 * remove can interleave with the copy.
	 */
	private synchronized void enumerate(Map<String, String> m) {
		for (Enumeration<?> e = keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			m.put(key, (String) get(key));
		}
	}

	public String getAppDir() {
		return appDir;
	}

	/**
	 * Values are the decimal form of Color.getRGB(), which includes the alpha byte, so an opaque
	 * color is stored as a negative number, e.g. -1779872 for (228, 215, 96). A missing key gives
	 * white, and non-numeric text throws NumberFormatException.
	 */
	public Color getColorProperty(String key) {
		String value = getProperty(key);

		if (value == null) {
			return Color.WHITE;
		}

		int rgb = Integer.parseInt(value);

		return new Color(rgb);
	}

	/**
	 * A missing key yields 0; text that is not a float throws NumberFormatException rather than
	 * falling back.
	 */
	public float getFloatProperty(String key) {
		String value = getProperty(key);

		if (value == null) {
			return 0;
		}

		float val = Float.parseFloat(value);

		return val;
	}

	/**
	 * The folder that getPropertyFile and initStdProperties build their paths under, e.g.
	 * /home/u/ZalmeVel5 when user.home is /home/u.
	 */
	public String getZalmeVelUserDir() {
		return userDir + fileSep + "ZalmeVel5";
	}

	/**
	 * As with getFloatProperty, a missing key gives 0 and malformed text throws.
	 */
	public int getIntegerProperty(String key) {
		String value = getProperty(key);

		if (value == null) {
			return 0;
		}

		int val = Integer.parseInt(value);

		return val;
	}

	public Toolkit.LRUList getLRU() {
		return lru;
	}

	/**
	 * A new File is made and logged on every call, whether or not the file exists yet.
	 */
	private File getPropertyFile() {
		String filePath = userDir + fileSep + "ZalmeVel5" + fileSep
				+ propFileName;
		File file = new File(filePath);
		logger.info("Property file: " + file.toString());

		return file;
	}

	/**
	 * The three built-in codes pick the standard profiles, and a value with the "$$" prefix names
	 * an interview profile by the rest of the text, e.g. "$$abc" asks for "abc". Any other value,
	 * including the empty default, gives null.
	 */
	public Profile getStartupProfile() {
		String val = getProperty(STARTUP_PROFILE);
		Profiles p = Profiles.instance();

		// Calls equals on the stored value directly, so the key must be present or this throws
		// NullPointerException.
		if (val.equals(PROFILE_DEFAULT)) {
			return p.getStandardTriadProfile();
		} else if (val.equals(PROFILE_FC)) {
			return p.getStandardFullContextProfile();
		} else if (val.equals(PROFILE_RIVER)) {
			return p.getStandardRiverProfile();
		} else if (val.startsWith("$$")) {
			return p.getInterviewProfile(val.substring(2));
		}

		return null;
	}

	/**
	 * A missing key counts as yes; otherwise only the exact text "YES" is true, so "yes" and "NO"
	 * both give false.
	 */
	public boolean getYesNoProperty(String prop) {
		String val = getProperty(prop);

		if (val != null) {
			if (!val.equals(YES_VALUE)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Rebuilds the list from every key beginning with LRU. The TreeMap orders them by key text, so
	 * LRU0 through LRU9, as commitLRU writes them, come back in their saved order.
	 */
	private void initLRU() {
		lru = new Toolkit.LRUList(10);

		Enumeration<?> keys = keys();
		Map<String, String> map = new TreeMap<String, String>();

		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();

			if (key.startsWith("LRU")) {
				map.put(key, (String) get(key));
			}
		}

		List<String> lrus = new ArrayList<String>(map.values());
		int lsize = lrus.size();

		for (int i = 0; i < lsize; i++) {
			String filename = lrus.get(i);
			lru.add(new File(filename));
		}

		logger.config("LRU init");

		// Dumps every property only when FINE is enabled, which avoids building the sorted copy
		// otherwise.
		if (logger.isLoggable(Level.FINE)) {
			list();
		}
	}

	/**
	 * Colors are saved through getRGB() so getColorProperty can read them back; hue, saturation
	 * and the brightness bounds are saved as plain integers.
	 */
	public void initStdColors() {
		setProperty(ELEMENT_COLOR, String.valueOf(new Color(228, 215, 96)
				.getRGB()));
		setProperty(SCALE_COLOR, String.valueOf(new Color(217, 227, 255)
				.getRGB()));
		setProperty(CONSTRUCT_HUE, String.valueOf(216));
		setProperty(CONSTRUCT_SATURATION, String.valueOf(34));
		setProperty(CONSTRUCT_BRIGHTNESS_MIN, String.valueOf(55));
		setProperty(CONSTRUCT_BRIGHTNESS_MAX, String.valueOf(100));
	}

	/**
	 * Hier müssen die Verzeichnisse angelegt werden, normalerweise natürlich nur
	 * einmal.
	 */
	private void initStdProperties() {
		logger
				.info("Setting standard properties, creating standard dirs");

		File examplesDir = new File(userDir + fileSep + "ZalmeVel5" + fileSep
				+ "examples");
		File profilesDir = new File(userDir + fileSep + "ZalmeVel5" + fileSep
				+ "profiles");
		File reportsDir = new File(userDir + fileSep + "ZalmeVel5" + fileSep
				+ "reports");
		File plotsDir = new File(userDir + fileSep + "ZalmeVel5" + fileSep
				+ "plots");

		// Runs only when the examples folder is missing as well as the properties file, so
		// existing example files are never overwritten.
		if (!examplesDir.exists()) {
			examplesDir.mkdirs();

			// copy samples
			File appExamples = new File(getAppDir() + fileSep + "examples");
			logger.log(Level.INFO, "appDir=" + getAppDir());
			FileCopy fc = new FileCopy();

			// Only plain files directly inside the application's examples folder are copied and
			// subfolders are skipped; a failed copy is logged and the remaining files are still
			// copied.
			if (appExamples.exists() && appExamples.isDirectory()) {
				File[] files = appExamples.listFiles();

				for (int i = 0; i < files.length; i++) {
					File file = files[i];

					if (file.isFile()) {
						File newfile = new File(examplesDir, file.getName());
						try {
							fc.copyFile(file, newfile);
						} catch (IOException e) {
							logger
									.warning(e.getLocalizedMessage());
						}
					}
				}
			}
		}

		// mkdirs leaves existing folders alone, and creating these also creates the ZalmeVel5
		// folder that store() needs for the properties file.
		profilesDir.mkdirs();
		plotsDir.mkdirs();
		reportsDir.mkdirs();

		// Folder defaults are absolute paths under ZalmeVel5, except IMAGE_DIR, which starts at
		// the home folder.
		setProperty(EXAMPLE_DIR, examplesDir.toString());
		setProperty(PROFILES_DIR, profilesDir.toString());
		setProperty(PLOTS_DIR, plotsDir.toString());
		setProperty(REPORTS_DIR, reportsDir.toString());
		setProperty(MAX_RATING, "5");
		setProperty(CONFIRM_EXIT, YES_VALUE);
		setProperty(FONT_SIZE, "16"); 
		setProperty(HIDE_NUMBERS, YES_VALUE);
		setProperty(SHOW_TASKBAR, YES_VALUE);
		setProperty(PCA_UNROTATED, NO_VALUE);
		setProperty(MEDIAN_IMPUTATION, NO_VALUE);
		setProperty(STARTUP_PROFILE, "");
		setProperty(ELICIT_SCALE_DOCK, YES_VALUE);
		setProperty(IMAGE_DIR, userDir);
		setProperty(ADOBE_READER_PATH, "");
		initStdColors();
	}

	public boolean isHideNumbers() {
		return getYesNoProperty(HIDE_NUMBERS);
	}

	public boolean isShowTaskbar() {
		return getYesNoProperty(SHOW_TASKBAR);
	}

	public void list() {
		logger.fine("-- listing properties --");

		Map<String, String> m = new TreeMap<String, String>();
		enumerate(m);

		for (Iterator<String> i = m.keySet().iterator(); i.hasNext();) {
			String key = i.next();
			String val = m.get(key);
			logger.fine(key + "=" + val);
		}
	}

	private void load() {
		// Clears the table first, so keys that are absent from the file are not carried over.
		clear();

		File file = getPropertyFile();

		if (file.exists()) {
			// Set before reading so the list is empty rather than null if the stream fails; on
			// success initLRU replaces it.
			lru = new Toolkit.LRUList(10);
			try {
				BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
				try {
					load(in);
				} finally {
					in.close();
				}
				initLRU();
				logger
						.info("Properties loaded successfully");
			} catch (FileNotFoundException e) {
				logger
						.warning("exception: " + e);
			} catch (IOException e) {
				logger
						.warning("exception: " + e);
			}
		} else {
			// With no file yet, the defaults and folders are set up and written straight away, so
			// the next start takes the loading branch.
			initStdProperties();
			lru = new Toolkit.LRUList(10);
			store();
		}
	}

	public void store() {
		File file = getPropertyFile();

		try {
			// This makes an empty file only when none exists. If it throws, the error is logged
			// and nothing is written.
			file.createNewFile();
		} catch (IOException e) {
			logger.warning("exception: " + e);

			return;
		}

		try {
			logger.info("Saving property file: " + file.toString());
			// Must run before writing so the LRU keys in the table match the in-memory list.
			commitLRU();

			if (logger.isLoggable(Level.FINE)) {
				list();
			}

			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
			try {
				store(out, ZALMEVEL_PROPERTIES_VERSION);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			logger
					.warning("exception: " + e);
		}
	}

	/**
	 * A missing key is filled with the home folder in memory, so later reads see it, but it is
	 * saved only on the next store().
	 */
	public String getImageDir() {
		String val;

		val = getProperty(IMAGE_DIR);

		if (val == null) {
			setProperty(IMAGE_DIR, userDir);
			return userDir;
		}
		return val;
	}

	/**
	 * Clamps the stored size to the range 12 to 25, e.g. 30 becomes 25 and 8 becomes 12. A missing
	 * key or non-numeric text makes parseInt throw NumberFormatException and gives 22, not the
	 * stored default of 16.
	 */
	public int getFontSize() {
		String fontSizeString = getProperty(FONT_SIZE);
		int fontSize;

		try {
			fontSize = Integer.parseInt(fontSizeString);
			if (fontSize < 12)
				fontSize = 12;
			else if (fontSize > 25)
				fontSize = 25;
		} catch (NumberFormatException e) {
			fontSize = 22;
		}

		return fontSize;
	}
}
