package zalmevel.tools.enroll;

import zalmevel.ZalmeVel;
import zalmevel.core.preferences.UserPreferences;
import zalmevel.tools.i18n.Messages;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.NoSuchPaddingException;

/**
 * checks the licence, dealing with demo and licensed use
 *
 */
public class Infrastructure {
	private final static Logger logger = Logger.getLogger(ZalmeVel.class.getName());
	private static Infrastructure instance;
	private TDat tdat;
	private ZDat zdat;
	private LookupTable lookuptable;

	private static FilenameFilter tdatFilter = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			return name.endsWith(".tdat"); //$NON-NLS-1$
		}
	};

	private static FilenameFilter zdatFilter = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			return name.endsWith(".zdat"); //$NON-NLS-1$
		}
	};

	// BEGIN SINGLETON
	public static Infrastructure instance() {
		if (instance == null) {
			instance = new Infrastructure();
		}
		return instance;
	}

	// END SINGLETON

	public boolean isDemo() {
		return ! isValid();
	}

	public boolean isEnabled(String function) {
		return lookuptable.isEnabled(function);
	}

	private Infrastructure() {
		try {
			init();
		} catch (Exception e) {
			logger.severe(e.getLocalizedMessage());
		}
	}

	/**
	 * removes all tdat and zdat files from the working directory
	 */
	public void clean() {
		File	dir = new File("").getAbsoluteFile(); //$NON-NLS-1$

		File[]	tdats = dir.listFiles(tdatFilter);
		File[]	zdats = dir.listFiles(zdatFilter);

		for (int i = 0; i < tdats.length; i++) {
			File f = tdats[i];
			f.delete();
		}

		for (int i = 0; i < zdats.length; i++) {
			File f = zdats[i];
			f.delete();
		}
	}

	/**
	 * initialize zdat status
	 * 
	 * @throws IllegalKeyException
	 * @throws IOException
	 * @throws KeyExpiredException
	 * @throws java.security.spec.InvalidKeySpecException
	 * @throws java.security.NoSuchAlgorithmException
	 * @throws javax.crypto.NoSuchPaddingException
	 * @throws java.security.InvalidKeyException
	 * @throws MissingLicenceException
	 * @throws MultipleLicencesException
	 */
	public void init() throws MultipleLicencesException, MissingLicenceException, InvalidKeyException, NoSuchPaddingException, InvalidKeySpecException, NoSuchAlgorithmException, KeyExpiredException, IOException, IllegalKeyException {
		lookuptable = new LookupTable();

		File	dir = new File(UserPreferences.instance().getAppDir());

		logger.log(Level.INFO, dir.toString());

		File[]	zdats = dir.listFiles(zdatFilter);

		if (zdats.length > 1)  {
			throw new MultipleLicencesException();
		}

		if (zdats.length < 1)  {
			throw new MissingLicenceException();
		}

		File	zdatfile = zdats[0];

		zdat = new ZDat(zdatfile);

		lookuptable = new LookupTable(zdat);

		// the tdat file is named after the zdat file
		File	tdatfile = new File(zdatfile.getName().replace('z', 't'));

		if (!tdatfile.exists()) {
			tdat = new TDat(zdat, tdatfile);
		} else {
			tdat = new TDat(tdatfile);
		}

		if (!isValid())  {
			throw new IllegalKeyException();
		}
	}

	/**
	 * @return the tdat
	 */
	public TDat getTdat() {
		return tdat;
	}

	/**
	 * @return the zdat
	 */
	public ZDat getZdat() {
		return zdat;
	}

	/**
	 * @return serial of the zdat, or empty if there is none
	 */
	public String getDecodedSerial() {
		return null != zdat ? zdat.getSerial() : ""; //$NON-NLS-1$
	}

	/**
	 * same as getTextDaysleft but return int
	 * 
	 * @return int number of days left
	 */
	public int getDaysleft() {
		try {
			String	days = tdat.getDaysLeft(zdat);

			if (zdat.neverExpires()) return 999;

			return Integer.parseInt(days);
		} catch (NumberFormatException e) {
			logger.severe(e.getLocalizedMessage());

			return 0;
		}
	}

	/**
	 * @return string how may days is left
	 */
	public String getTextDaysleft() {
		if ((null == zdat) || (null == tdat)) {
			return "NA"; //$NON-NLS-1$
		}

		if (zdat.neverExpires()) return Messages.getString("Infrastructure.1"); //$NON-NLS-1$

		return tdat.getDaysLeft(zdat);
	}

	/**
	 * test for the liberty to use
	 */
	public boolean isValid() {
		// Constraints
		// 1. zdat and tdat are present
		// 2. zdat verifies
		// 3. days left > 0

		return (zdat != null && tdat != null && zdat.verify() && getDaysleft() > 0);
	}
}
