/*
 * Keeps every interview, plot and report profile in one process-wide object, backed by a
 * serialized file under the user's profile directory. The constructor loads the three lists in a
 * fixed order and then builds the standard interview profiles, which live in their own fields
 * rather than in the lists. add and remove save at once, and save writes the lists back in the
 * same order that load reads them. When the save-grids feature is off, saving a change clears the
 * interview list and throws instead of writing.
 */
package zalmevel.profiles;

import zalmevel.ZalmeVel;
import zalmevel.core.exceptions.IsDemoPropagateException;
import zalmevel.core.grid.Element;
import zalmevel.core.preferences.UserPreferences;
import zalmevel.reports.ReportProfile;
import zalmevel.tools.enroll.Infrastructure;
import zalmevel.tools.i18n.Messages;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

/**
 * The collection of interview, plot and report profiles.
 */
public class Profiles {

	private static final String FILE_EXTENSION = ".dat"; //$NON-NLS-1$
	private static final String fileSeparator = System.getProperty("file.separator"); //$NON-NLS-1$
	private static Profiles instance;
	private static final Logger logger = Logger.getLogger(ZalmeVel.class.getName());

	private static final String PROFILES_DIRECTORYPATH = UserPreferences.instance().getProperty("PROFILES_DIR");

	/**
	 * The directory comes from the PROFILES_DIR preference, read once when the class is loaded.
	 * For a directory prefs, the file is prefs, then the platform separator, then profiles.dat.
	 */
	public static final String PROFILES_FILEPATH = 
			PROFILES_DIRECTORYPATH + fileSeparator + "profiles" + FILE_EXTENSION; //$NON-NLS-1$

	public static Profiles instance() {
		if (instance == null) {
			instance = new Profiles();
		}
		return instance;
	}

	/**
	 * Live lists handed out by the getters, so callers that change them change the stored profiles
	 * too; none is null after construction.
	 */
	private List<Profile> interviews;
	private List<PlotProfile> plots;
	private List<ReportProfile> reports;
	
	/**
	 * Rebuilt on every start and not placed in the lists here, so save does not write them as list
	 * entries.
	 */
	private Profile standardFullContextProfile;
	private Profile standardRiverProfile;
	private Profile standardTriadProfile;
	private Profile standardPegasusProfile;

	/**
	 * Set when the profile file exists but could not be read completely.
	 */
	private boolean loadFailed;

	private Profiles() {
		load();
	}

	/**
	 * Sorts the item into a list by runtime type; PlotProfile is tested first, so an object that
	 * is both goes to plots. Other types are ignored and false is returned, but the file is still
	 * saved. save may throw after the item has already been added.
	 */
	public boolean add(Object item) {
		boolean result = false;
		
		if (item instanceof PlotProfile) {
			result = plots.add((PlotProfile)item);
		} else if (item instanceof Profile) {
			result = interviews.add((Profile)item);
		} else if (item instanceof ReportProfile) {
			result = reports.add((ReportProfile)item);
		}
		save(false);
		return result;
	}

	/**
	 * Compares every pair of distinct objects by name, which is quadratic in list size, and
	 * returns false at the first duplicate among interviews or among reports; plot profiles are
	 * not checked.
	 */
	public boolean checkUniqueNames() {
		for (Profile a : interviews) {
			for (Profile b : interviews) {
				if (a != b && a.getName().equals(b.getName())) {
					return false;
				}
			}
		}
		for (ReportProfile a : reports) {
			for (ReportProfile b : reports) {
				if (a != b && a.getName().equals(b.getName())) {
					return false;
				}
			}
		}
		return true;
	}
	
	public boolean existsInterview(String profileName) {
		for (Profile p : interviews) {
			if(p.getName().equals(profileName)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean existsReport(String profileName) {
		for (ReportProfile p : reports) {
			if(p.getName().equals(profileName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns an unsorted list of all involved elements (retrieved from profile element lists) 
	 */
	public List<Element> getAllElements() {
		// Collects elements from all interview profiles without duplicates (judged by equals),
		// keeping first-seen order; each contains call scans the result, so the cost grows with
		// the square of the element count.
		List<Element> all = new ArrayList<Element>();
		for (Profile p : interviews) {
			if (p.getElementCount() > 0) {
				for (Element elem : p.getElements()) {
					if (!all.contains(elem)) {
						all.add(elem);
					}
				}
			}
		}
		return all;
	}
	
	public String[] getInterviewProfileNames() {
		String[] names = new String[interviews.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = interviews.get(i).getName();
		}
		return names;
	}

	/**
	 * Returns the standard triad profile, not null, when no stored interview has that name; the
	 * standard profiles themselves are not searched.
	 */
	public Profile getInterviewProfile(String profileName) {
		for (Profile p : interviews) {
			if(p.getName().equals(profileName)) {
				return p;
			}
		}
		return standardTriadProfile;
	}
	
	public List<Profile> getInterviewProfiles() {
		return interviews;
	}
	
	public List<PlotProfile> getPlotProfiles() {
		return plots;
	}
	
	public List<ReportProfile> getReportProfiles() {
		return reports;
	}

	public Profile getStandardFullContextProfile() {
		return standardFullContextProfile;
	}

	public Profile getStandardRiverProfile() {
		return standardRiverProfile;
	}
	
	public Profile getStandardTriadProfile() {
		return standardTriadProfile;
	}

	/**
	 * Makes sure all three lists exist, covering a missing file or a failed read, then builds the
	 * four standard profiles from localized names and fixed elicitation settings; the river and
	 * full-context profiles also receive their texts. save(true) is passed so that, with saving
	 * disabled, it neither clears nor throws.
	 */
	private void initStandardProfiles() {

		if (interviews == null) {
			interviews = new ArrayList<Profile>();
		}
		if (plots == null) {
			plots = new ArrayList<PlotProfile>();
		}
		if (reports == null) {
			reports = new ArrayList<ReportProfile>();
		}

		Profile triadProfile = new Profile(Messages.getString("Profiles.1")); //$NON-NLS-1$
		triadProfile.setElementElicit(Profile.ElementElicitType.STD);
		triadProfile.setConstructElicit(Profile.ConstructElicitType.TRIAD);
		triadProfile.setRatingElicit(Profile.RatingType.SCALE);
		triadProfile.setFinalTask(Profile.TaskType.EDITOR);
		standardTriadProfile = triadProfile;

		Profile riverProfile = new Profile(Messages.getString("Profiles.2")); //$NON-NLS-1$
		riverProfile.setElementElicit(Profile.ElementElicitType.RIVER);
		riverProfile.setConstructElicit(Profile.ConstructElicitType.RIVER_FULLCONTEXT);
		riverProfile.setRatingElicit(Profile.RatingType.SCALE);
		riverProfile.setFinalTask(Profile.TaskType.EDITOR);
		ProfileTextBuilder.setRiverChartTexts(riverProfile);
		standardRiverProfile = riverProfile;
		
		Profile fullContextProfile = new Profile(Messages.getString("Profiles.3")); //$NON-NLS-1$
		fullContextProfile.setElementElicit(Profile.ElementElicitType.FULLCONTEXT);
		fullContextProfile.setConstructElicit(Profile.ConstructElicitType.RIVER_FULLCONTEXT);
		fullContextProfile.setRatingElicit(Profile.RatingType.SCALE);
		fullContextProfile.setFinalTask(Profile.TaskType.EDITOR);
		ProfileTextBuilder.setFullContextTexts(fullContextProfile);
		standardFullContextProfile = fullContextProfile;

		Profile pegasusProfile = new Profile(Messages.getString("Profiles.4")); //$NON-NLS-1$
		pegasusProfile.setElementElicit(Profile.ElementElicitType.STD);
		pegasusProfile.setConstructElicit(Profile.ConstructElicitType.PEGASUS);
		pegasusProfile.setRatingElicit(Profile.RatingType.SCALE);
		pegasusProfile.setFinalTask(Profile.TaskType.EDITOR);
		standardPegasusProfile = pegasusProfile;
		
		if (!loadFailed) {
			save(true);
		}
	}

	public boolean isStandard(Profile profile) {
		// Identity comparison: only these exact instances count, so an equal-looking profile, for
		// example one read back from the file, is not standard.
		return profile == standardFullContextProfile || profile == standardRiverProfile || profile == standardTriadProfile
				|| profile == standardPegasusProfile;
	}

	@SuppressWarnings("unchecked")
	private void load() {
		// Reads interviews, plots and reports in exactly the order save writes them. A failure is
		// printed and leaves any list not yet read as null, which initStandardProfiles then
		// replaces with an empty list. For example, a failure on the second read keeps the loaded
		// interviews and starts with empty plots and reports.
		File file = new File(PROFILES_FILEPATH);
		ObjectInputStream in = null;
		if (file.exists()) {
			try {
				in = new ObjectInputStream(
						new BufferedInputStream(new FileInputStream(file)));
				interviews = (List<Profile>) in.readObject();
				plots = (List<PlotProfile>) in.readObject();
				reports = (List<ReportProfile>) in.readObject();
			} catch (Exception e) {
				loadFailed = true;
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		initStandardProfiles();
	}

	public void remove(Object item) {
		if (item instanceof PlotProfile) {
			plots.remove(item);
		} else if (item instanceof Profile) {
			interviews.remove(item);
		} else if (item instanceof ReportProfile) {
			reports.remove(item);
		}
		save(false);
	}

	/**
	 * With save-grids enabled, creates the directory and the file if needed and overwrites the
	 * file with the three lists; I/O errors are only printed. With it disabled, a call for a user
	 * change empties the interview list and throws IsDemoPropagateException, while the call from
	 * initStandardProfiles passes true and does nothing.
	 */
	public void save(boolean isSavingStdProfiles) {
		if(Infrastructure.instance().isEnabled("save-grids")) {
			File pFilePath = new File(PROFILES_DIRECTORYPATH);
			File pFile = new File(PROFILES_FILEPATH);
			ObjectOutputStream out = null;
			try {
			    //einmal prüfen ob vielleicht Pfad oder Datei noch gar nicht exisiteren
			    if (!pFilePath.exists() ) { 
			        pFilePath.mkdirs();
			    }
			    if (!pFile.exists()) {
			        pFile.createNewFile();
			    }
			} catch (IOException e1) {
			    e1.printStackTrace();
			}
			try {
				out = new ObjectOutputStream
						(new BufferedOutputStream(new FileOutputStream(pFile)));
				out.writeObject(interviews);
				out.writeObject(plots);
				out.writeObject(reports);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (!isSavingStdProfiles) {
			getInterviewProfiles().clear();
			throw new IsDemoPropagateException();
		}

	}

	/**
	 * Sort the profiles.
	 */
	public void sort() {
		// Uses the profiles' natural ordering.
		if (interviews != null) {
			Collections.sort(interviews);
		}
		if (plots != null) {
			Collections.sort(plots);
		}
		if (reports != null) {
			Collections.sort(reports);
		}
	}

	public Profile getStandardPegasusProfile() {
		return standardPegasusProfile;
	}
	
	/**
	 * Neither clear method saves; the file changes only at the next save call.
	 */
	public void removeAllInterviews() {
		interviews.clear();
	}
	
	public void removeAllReports() {
		reports.clear();
	}

}
