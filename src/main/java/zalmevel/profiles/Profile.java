package zalmevel.profiles;

import zalmevel.ZalmeVel;
import zalmevel.core.grid.Construct;
import zalmevel.core.grid.Element;
import zalmevel.elicit.triads.Triad;
import zalmevel.reports.ReportProfile;
import zalmevel.tools.Toolkit;
import zalmevel.tools.i18n.Messages;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Class for bundling all the aspects of an interview.
 *
 *
 */
public class Profile implements Serializable, Comparable {

	/**
	 * Typesafe dialog texts for the interview profile.
	 */
    public enum DialogTextType {

    	DE("German"), EN("English"), USER("User defined");

		private final String desc;

		/** Returns the default according to the current locale setting. */
		static public DialogTextType getDefault() {
			return Locale.GERMAN.getLanguage().equals(Locale.getDefault().getLanguage()) ? DE : EN;
		}

		private DialogTextType(String desc) {
			this.desc = desc;
		}

		@Override
		public String toString() {
			return desc;
		}
    }

    /**
     * A logical realm in which questions resp. replies take place.
     */
    public enum RealmType {
    	constructs, elements, empty, finish, prepare, rating, fullcontext, fullcontext_constructs, riverchart, riverchart_constructs
    }

    /**
     * Final analysis task to be carried out.
     */
    public enum TaskType {

    	CLUSTER("Cluster Analysis"),
    	EDITOR("Grid Editor"),
    	EXIT("Exit"),
    	FULLCONTEXT("Full Context"),
    	MOUSESORT("Mouse Sort"),
    	PCA("PCA");

    	private final String desc;

    	private TaskType(String desc) {
    		this.desc = desc;
    	}

    	@Override
    	public String toString() {
    		return desc;
    	}
    }

	/**
	 * Triads variant type
	 */
	public enum TriadType {

		CONSTRAINED(Messages.getString("Profile.Triads1")), MANUALLY(Messages.getString("Profile.Triads2")), RANDOM(Messages.getString("Profile.Triads3")), SLIDING_WINDOWS(Messages.getString("Profile.Triads4")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		private final String desc;

		private TriadType(String desc) {
			this.desc = desc;
		}

		@Override
		public String toString() {
			return desc;
		}
	}

	/**
	 * Construct rating type.
	 *
	 */
    public enum RatingType {

    	EDITOR("Matrix"), SCALE("Visual rating on a scale");

		private final String desc;

		private RatingType(String desc) {
			this.desc = desc;
		}

		@Override
		public String toString() {
			return desc;
		}
    }

	/**
	 * Construct elicit type according to the Repertory Grid Technique.
	 *
	 */
	public enum ConstructElicitType {

		PEGASUS("Triads with Pegasus"), RIVER_FULLCONTEXT("River Chart or Full Context Style"), TRIAD("Standard Triads");

		private final String desc;

		private ConstructElicitType(String desc) {
			this.desc = desc;
		}

		@Override
		public String toString() {
			return desc;
		}
	}

	/**
	 * Element elicit type, i.e. whether interview is a Full Context or River Chart interview.
	 *
	 */
	public enum ElementElicitType {

		FULLCONTEXT("Full Context"), RIVER("River Chart"), STD("Standard");

		private final String desc;

		private ElementElicitType(String desc) {
			this.desc = desc;
		}

		@Override
		public String toString() {
			return desc;
		}
	}

	/**
	 * Construct selection type in a Rep Grid.
	 *
	 */
	public enum ConstructSelectionType {

		STANDARD("Standard"), PRESELECT("Use these constructs only"), POSTSELECT("this many constructs will be elicitated, then these constructs will be rated additionally");

		private final String desc;

		private ConstructSelectionType(String desc) {
			this.desc = desc;
		}

		@Override
		public String toString() {
			return desc;
		}
	}

	private static final Logger logger = Logger.getLogger(ZalmeVel.class.getName());

	static final long serialVersionUID =  5351646777867330841L;

	/** Whether or not to autosave generated grids. */
	private boolean autoSave = false;

	/** Path of a directory where the grid autosaving should take place. */
	private String autoSaveDirPath;

	/** The chosen method for construct elicitation. */
	private ConstructElicitType constructElicit = ConstructElicitType.TRIAD;

	/** The chosen method/approach for element elicitation. */
	private ElementElicitType elementElicit = ElementElicitType.STD;

	/** The elements to choose from. */
	private List<Element> elements = new ArrayList<Element>();

	/** Whether constructs are elicited before rating. */
	private boolean elicitConstructsBeforeRating = false;

	/** The final task to be carried out after the user rated the grid. */
	private TaskType finalTask = TaskType.EDITOR;

	/** Report that protocol lines are added to. */
	private zalmevel.reports.ReportProfile report;

	/** Maximum number of constructs to retrieve from the user. */
	private int maxNumberConstructs = -1;

	/** Maximum number of elements. */
	private int maxNumberElements = -1;

	/** The lower bound of allowed values for the element/construct grids. */
	private final int min = 1;

	/** The upper bound of allowed values for the element/construct grids. */
	private int max = 5;

	/** The unique name. */
	private String name;

	/** The chosen percentage value for Pegasus construct elicitation. */
	private int pegasus = 80;

	/** The construct rating type for treatment by the ZalmeVel interface element(s). */
	private RatingType ratingElicit = RatingType.SCALE;

	/** Mapping of help text in the application window according to their realm. */
	private Map<RealmType, String> helpTextMap = ProfileTextBuilder.getDefaultHelpTexts();

	/** Mapping of texts shown on the application window according to their realm. */
	private Map<RealmType, String> screenTextMap = ProfileTextBuilder.getDefaultScreenTexts();

	/** Whether custom help texts have been edited. */
	private boolean customHelpTexts = false;


	/** The triad set. */
	private List<Triad> triadList = new ArrayList<Triad>();

	/** The preference for the triad elicitation type. */
	private TriadType triadType = TriadType.RANDOM;

	/** Elements that should always be included. */
	private List<Element> alwaysIncludeElements = new ArrayList<Element>(2);

	/** Whether a construct weight should be asked for. */
	private boolean weightedConstructs = false;

	/** Whether the construct names should be customized. */
	private boolean customConstructs = false;

	/** If construct names should be editable, list of names. */
	private List<Construct> constructList;

	/** Construct set selection type of a rep grid interview. */
	private ConstructSelectionType constructSelection = ConstructSelectionType.STANDARD;

	/** Text content for the emergent pole in the interview. */
	private String emergentQuestion = ProfileTextBuilder.getDefaultEmergentQuestion(ElementElicitType.STD);

	/** Text content for the opposite pole in the interview. */
	private String oppositeQuestion = ProfileTextBuilder.getDefaultOppositeQuestion(ElementElicitType.STD);


    /** Whether the ratings should be elicited line by line instead of one single matrix. */
	private boolean ratingLineByLine = false;


	/**
	 * Creates a new instance of this class.
	 */
	public Profile(String name) {
		setName(name);
	}

	/**
	 * Defines the ordering of this class (here: comparison by name).
	 */
	@Override
	public int compareTo(Object o) {
		if (o instanceof Profile) {
			Profile p = (Profile)o;
			return getName().compareToIgnoreCase(p.getName());
		} else {
			return -1;
		}
	}

	/**
	 * Deep copies the object instance.
	 *
	 * @return this instance's deep copy.
	 */
	public Profile deepCopySelf() {
		try {
			return (Profile) Toolkit.deepCopy(this);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public List<Element> getAlwaysIncludeElements() {
		return alwaysIncludeElements;
	}
	public String getAutoSaveDirPath() {
		return autoSaveDirPath;
	}

	/** @return what type of construct elicitation is used. */
	public ConstructElicitType getConstructElicit() {
		return constructElicit;
	}

	/**
	 * Returns the number of elements, or zero if no elements are given.
	 */
	public int getElementCount() {
		return elements != null ? elements.size() : 0;
	}

	public ElementElicitType getElementElicit() {
		return elementElicit;
	}

	public List<Element> getElements() {
		return elements;
	}

	public String getEmergentQuestion() {
		return emergentQuestion;
	}

	public TaskType getFinalTask() {
		return finalTask;
	}

	public String getHelpText(RealmType realm) {
		return helpTextMap.get(realm);
	}

	/** @return the character string (text) shown on the screen for a given location. */
	public String getScreenText(RealmType realm) {
		return screenTextMap.get(realm);
	}

	public int getMax() {
		return max;
	}

	public int getMaxNumberConstructs() {
		return maxNumberConstructs;
	}

	public int getMaxNumberElements() {
		return maxNumberElements;
	}

	public int getMin() {
		return min;
	}

	public String getName() {
		return name;
	}

	public String getOppositeQuestion() {
		return oppositeQuestion;
	}

	public int getPegasus() {
		return pegasus;
	}

	public RatingType getRatingElicit() {
		return ratingElicit;
	}

	/** Converts the higher end of the rating range to a string. */
	public String getRatingMaxStr() {
		return new Integer(getMax()).toString();
	}

	/** Converts the lower end of the rating range to a string. */
	public String getRatingMinStr() {
		return new Integer(getMin()).toString();
	}

	public List<Triad> getTriadList() {
		return triadList;
	}

	public TriadType getTriadType() {
		return triadType;
	}

	/** @return whether a PlotSettings attribute exists for this profile. */
	public boolean hasPlotSettings() {
		/* instance of PlotProfile */
		return this instanceof PlotProfile;
	}

	public boolean isAutoSave() {
		return autoSave;
	}

	public boolean isCustomHelpTexts() {
		return customHelpTexts;
	}

	/** Whether this is a difference profile. @return false (default) */
	public boolean isDifference() {
		return false;
	}

	/** @return whether construct editing shall already take place before the current construct is rated. */
	public boolean isElicitConstructsBeforeRating() {
		return elicitConstructsBeforeRating || constructElicit == ConstructElicitType.RIVER_FULLCONTEXT;
	}

	/** Whether the number of constructs is unlimited. */
	public boolean isInfiniteConstructs() {
		return maxNumberConstructs == -1;
	}

	/** Whether the number of elements is unlimited. */
	public boolean isInfiniteElements() {
		return maxNumberElements == -1;
	}

	/** Whether the ratings are elicited line by line. */
	public boolean isRatingLineByLine() {
		return ratingLineByLine;
	}

	/** Whether construct weights should be asked for. */
	public boolean isWeightedConstructs() {
		return weightedConstructs;
	}

	public void setAlwaysIncludeElements(List<Element> alwaysIncludeElements) {
		this.alwaysIncludeElements = alwaysIncludeElements;
	}
	public void setAutoSave(boolean autoSave) {
		this.autoSave = autoSave;
	}

	public void setAutoSaveDirPath(String autoSaveDirPath) {
		this.autoSaveDirPath = autoSaveDirPath;
	}

	public void setConstructElicit(ConstructElicitType constructElicit) {
		this.constructElicit = constructElicit;
	}

	public void setCustomHelpTexts(boolean customHelpTexts) {
		this.customHelpTexts = customHelpTexts;
	}

	public void setElementElicit(ElementElicitType elementElicit) {
		this.elementElicit = elementElicit;
	}

	/** Sets the element options for this profile. */
	public void setElements(List<Element> elements) {
		this.elements = elements;
	}

	public void setElicitConstructsBeforeRating(boolean elicitConstructsBeforeRating) {
		this.elicitConstructsBeforeRating = elicitConstructsBeforeRating;
	}

	public void setEmergentQuestion(String emergentQuestion) {
		this.emergentQuestion = emergentQuestion;
	}

	public void setFinalTask(TaskType finalTask) {
		this.finalTask = finalTask;
	}
	public void setHelpText(Profile p) {
		setHelpText(RealmType.prepare, p.getHelpText(RealmType.prepare));
		setHelpText(RealmType.elements, p.getHelpText(RealmType.elements));
		setHelpText(RealmType.constructs, p.getHelpText(RealmType.constructs));
		setHelpText(RealmType.rating, p.getHelpText(RealmType.rating));
		setHelpText(RealmType.fullcontext, p.getHelpText(RealmType.fullcontext));
		setHelpText(RealmType.riverchart, p.getHelpText(RealmType.riverchart));
		setHelpText(RealmType.finish, p.getHelpText(RealmType.finish));
	}

	public void setHelpText(RealmType realm, String content) {
		helpTextMap.put(realm, content);
	}
	public void setScreenText(Profile p) {
		setScreenText(RealmType.prepare, p.getScreenText(RealmType.prepare));
		setScreenText(RealmType.elements, p.getScreenText(RealmType.elements));
		setScreenText(RealmType.constructs, p.getScreenText(RealmType.constructs));
		setScreenText(RealmType.rating, p.getScreenText(RealmType.rating));
		setScreenText(RealmType.fullcontext, p.getScreenText(RealmType.fullcontext));
		setScreenText(RealmType.riverchart, p.getScreenText(RealmType.riverchart));
		setScreenText(RealmType.finish, p.getScreenText(RealmType.finish));
	}

	/**
	 * Sets the text to appear at a certain position on the screen.
	 * @param realm the location where it appears.
	 * @param content the text to be displayed.
	 */
	public void setScreenText(RealmType realm, String content) {
		screenTextMap.put(realm, content);

	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setMaxNumberConstructs(int maxNumberConstructs) {
		this.maxNumberConstructs = maxNumberConstructs;
	}

	public void setMaxNumberElements(int maxNumberElements) {
		this.maxNumberElements = maxNumberElements;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOppositeQuestion(String oppositeQuestion) {
		this.oppositeQuestion = oppositeQuestion;
	}

	public void setPegasus(int pegasus) {
		this.pegasus = pegasus;
	}
	public void setRatingElicit(RatingType ratingElicit) {
		this.ratingElicit = ratingElicit;
	}

	/**
	 * Whether the rating of the elements shall take place one by one.
	 * @param ratingRowByRow true, if the ratings shall be elicited separately.
	 */
	public void setRatingLineByLine(boolean ratingRowByRow) {
		this.ratingLineByLine = ratingRowByRow;
	}

	public void setTriadList(List<Triad> triadList) {
		this.triadList = triadList;
	}

	public void setTriadType(TriadType triadType) {
		this.triadType = triadType;
	}

	/**
	 * Sets whether weights shall be entered for each individual construct or not.
	 * @param weightedConstructs true, if the user shall enter a weight for each construct.
	 */
	public void setWeightedConstructs(boolean weightedConstructs) {
		this.weightedConstructs = weightedConstructs;
	}

	@Override
	public String toString() {
		return getName();
	}

	public List<Construct> getConstructList() {
		return constructList;
	}

	public void setConstructList(List<Construct> constructList) {
		this.constructList = constructList;
	}

	public ConstructSelectionType getConstructSelection() {
		return constructSelection;
	}

	public void setConstructSelection(ConstructSelectionType constructSelection) {
		this.constructSelection = constructSelection;
	}

	/** @return whether the user shall be able to customize construct names. */
	public boolean isCustomConstructs() {
		return customConstructs;
	}

	/**
	 * Sets the construct name customization flag.
	 * @param customConstructs true, if the user shall be able to customize construct names.
	 */
	public void setCustomConstructs(boolean customConstructs) {
		this.customConstructs = customConstructs;
	}

	public zalmevel.reports.ReportProfile getReport() {
		return report;
	}

	public void setReport(zalmevel.reports.ReportProfile report) {
		this.report = report;
	}
	
	public void report(long startTime, String line) {
		if(getReport() != null)
			getReport().addProtocol(Toolkit.getElapsedTimeString(startTime) + ": " + line);

	}
}
