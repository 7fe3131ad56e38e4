package zalmevel.tools.help;

/**
 * A part of the user interface that has a page in the help set.
 */
public interface IHelpContext {
	/** @return the map ID of the help page, or null for the home page */
	String getHelpID();
}
