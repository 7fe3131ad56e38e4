/*
 * Supplies the default instruction texts for each interview screen and the construct-elicitation
 * questions, in German or English according to DialogTextType.getDefault(). Screen texts are fixed
 * HTML strings chosen by realm through getScreenText, which dispatches to a per-language switch;
 * getDefaultScreenTexts collects them into a map keyed by realm. Question texts are looked up from
 * the Messages bundle under keys chosen by language and elicitation type. setFullContextTexts and
 * setRiverChartTexts copy the matching screen texts and questions into a Profile, replacing its
 * elements and constructs screen texts. The language is read on each call, so texts follow the
 * default at call time.
 */
package zalmevel.profiles;

import zalmevel.profiles.Profile.DialogTextType;
import zalmevel.profiles.Profile.ElementElicitType;
import zalmevel.profiles.Profile.RealmType;
import zalmevel.tools.i18n.Messages;

import java.util.HashMap;
import java.util.Map;

public class ProfileTextBuilder {

	/**
	 * Screen texts are HTML so a Swing label or pane renders them with centred, enlarged
	 * lettering; each realm has an EN and a DE variant that the two switch methods below pick
	 * from.
	 */
	private static final String PREPARE_TEXT_EN = "<html><div style=\"text-align: center; font-family: Helvetica,Arial,sans-serif;\"><br><br><br><big><big><big><big>Welcome!<br></big></big></big></big></div>" +

				"<big><big><big><br style=\"font-family: Helvetica,Arial,sans-serif;\"></big></big></big><div style=\"text-align: center;\"><big><big><big><span style=\"font-family: Helvetica,Arial,sans-serif;\">You will start a Repertory Grid Interview now.<br>Please provide your name and the topic of the interview.</span></big></big></big></div></html>";

		private static final String PREPARE_TEXT_DE =
				"<html><div style=\"text-align: center; font-family: Helvetica,Arial,sans-serif;\"><br><br><br><big><big><big><big>Willkommen!<br></big></big></big></big></div>"+

				"<big><big><big><br style=\"font-family: Helvetica,Arial,sans-serif;\"></big></big></big><div style=\"text-align: center;\"><big><big><big><span style=\"font-family: Helvetica,Arial,sans-serif;\">Sie beginnen nun ein Repertory Grid Interview.<br>Dazu geben Sie bitte zun&auml;chst Ihren Namen und das Thema des Interviews ein.</span></big></big></big></div>"+
				"</html>";

	private static final String ELEMENTS_TEXT_EN =
				"<html><div style=\"text-align: center; font-family: Helvetica,Arial,sans-serif;\"><big><big><big><big>Please enter examples (elements) suited to the topic.<br></big></big></big></big></div>"+
				"<big><big><big></html>";
	
	private static final String ELEMENTS_TEXT_DE =
				"<html><div style=\"text-align: center; font-family: Helvetica,Arial,sans-serif;\"><big><big><big><big>Geben Sie bitte Beispiele (Elemente) für Ihr Thema ein.<br></big></big></big></big></div>"+
				"<big><big><big></html>";
	
	private static final String CONSTRUCTS_TEXT_EN =
				"<html><div style=\"text-align: center; font-family: Helvetica,Arial,sans-serif;\"><big><big><big><big>Please click on the two elements which have something important in common opposed to the third.<br></big></big></big></big></div>"+
				"<big><big><big></html>";
	
	private static final String CONSTRUCTS_TEXT_DE =
				"<html><div style=\"text-align: center; font-family: Helvetica,Arial,sans-serif;\"><big><big><big><big>Bitte klicken Sie zwei Elemente an, die etwas Wichtiges gemeinsam haben, das im Gegensatz zum dritten steht.<br></big></big></big></big></div>"+
				"<big><big><big></html>";
	
	/**
	 * The river-chart and full-context texts are public and set a fixed 16pt font size instead of
	 * nesting big tags.
	 */
	public static final String RIVERCHART_TEXT_EN =
				"<html><div style=\"text-align: center; font-family: Helvetica,Arial,sans-serif; font-size: 16pt\">Please enter elements or drag them directly to the blue timeline.</div></html>";
 
	public static final String RIVERCHART_TEXT_DE =
				"<html><div style=\"text-align: center; font-family: Helvetica,Arial,sans-serif; font-size: 16pt\">Geben Sie bitte Elemente ein oder ziehen Sie sie direkt an die blaue Zeitlinie.</div></html>";
	
	public static final String RIVERCHART_CONSTRUCTS_TEXT_EN =
				"<html><div style=\"text-align: center; font-family: Helvetica,Arial,sans-serif; font-size: 16pt\">Characterise the elements now. Click besides an element to achieve this task.</div></html>";
	
	public static final String RIVERCHART_CONSTRUCTS_TEXT_DE =
				"<html><div style=\"text-align: center; font-family: Helvetica,Arial,sans-serif; font-size: 16pt\">Sie können jetzt die Elemente charakterisieren. Klicken Sie dazu mit der linken Maustaste neben das Element.</div></html>";
	
	public static final String FULLCONTEXT_TEXT_EN =
				"<html><div style=\"text-align: center; font-family: Helvetica,Arial,sans-serif; font-size: 16pt\">Please enter elements or drag them into the big windows.<br>Please group similar elements there.</div></html>";
	
	public static final String FULLCONTEXT_TEXT_DE =
				"<html><div style=\"text-align: center; font-family: Helvetica,Arial,sans-serif; font-size: 16pt\">Geben Sie bitte Elemente ein bzw. ziehen Sie sie in das große Fenster.<br>Bilden Sie dort bitte Gruppen ähnlicher Elemente.</div></html>";
	                       
	public static final String FULLCONTEXT_CONSTRUCTS_TEXT_EN =
				"<html><div style=\"text-align: center; font-family: Helvetica,Arial,sans-serif; font-size: 16pt\">Name the similarities of each group now. Please click on the workbench near a group to enter a construct.</div></html>";
	
	public static final String FULLCONTEXT_CONSTRUCTS_TEXT_DE =
				"<html><div style=\"text-align: center; font-family: Helvetica,Arial,sans-serif; font-size: 16pt\">Sie können jetzt die Gemeinsamkeiten der Gruppen charakterisieren.<br>Klicken Sie dazu mit der linken Maustaste neben eine Gruppe.</div></html>";
	
	private static final String RATING_TEXT_EN =
				"<html><div style=\"text-align: center; font-family: Helvetica,Arial,sans-serif;\"><big><big><big><big>Arrange these elements with the help of the evaluation scale.<br></big></big></big></big></div>"+
				"<big><big><big></html>";
	
	private static final String RATING_TEXT_DE =
				"<html><div style=\"text-align: center; font-family: Helvetica,Arial,sans-serif;\"><big><big><big><big>Ordnen Sie nun die Elemente der Skala zu.<br></big></big></big></big></div>"+
				"<big><big><big></html>";
	
	private static final String FINAL_TEXT_EN =
				"<html><div style=\"text-align: center; font-family: Helvetica,Arial,sans-serif;\"><big><big><big><big>The interview is now finished.<br></big></big></big></big></div>"+
				"<big><big><big></html>";
	
	private static final String FINAL_TEXT_DE =
				"<html><div style=\"text-align: center; font-family: Helvetica,Arial,sans-serif;\"><big><big><big><big>Das Interview ist nun beendet.<br></big></big></big></big></div>"+
				"<big><big><big></html>";


	/**
	 * Returns the screen text for a realm in the current default language; DE selects the German
	 * table, while EN and any other language value fall through to English.
	 */
	public static String getScreenText (RealmType realm) {
		switch (DialogTextType.getDefault()) {
		case DE:
			return getScreenTextImplDe(realm);
		case EN:
		default:
			return getScreenTextImplEn(realm);
		}
	}
	
	/**
	 * This method returns the Web-Page like text to describe screens
	 */
	private static String getScreenTextImplDe (RealmType realm) {
		// A null realm makes this switch throw NullPointerException; realms without a case, such
		// as empty, reach default and yield an empty string.
		switch (realm) {
		case prepare:
 		    return PREPARE_TEXT_DE;
 		case elements:
 		    return ELEMENTS_TEXT_DE;
 		case constructs:
 		    return CONSTRUCTS_TEXT_DE;
		case rating:
			return RATING_TEXT_DE;
		case finish:
			return FINAL_TEXT_DE;
		case fullcontext:
			return FULLCONTEXT_TEXT_DE;
		case fullcontext_constructs:
			return FULLCONTEXT_CONSTRUCTS_TEXT_DE;
		case riverchart:
			return RIVERCHART_TEXT_DE;
		case riverchart_constructs:
			return RIVERCHART_CONSTRUCTS_TEXT_DE;
		default:
			return "";
		}
	}
	
	/**
	 * This method returns the Web-Page like text to describe screens
	 */
	private static String getScreenTextImplEn (RealmType realm) {
		// Mirrors the German switch case for case, so a realm added to one table must be added to
		// the other to keep both languages in step.
		switch (realm) {
		case prepare:
 		    return PREPARE_TEXT_EN;
 		case elements:
 		    return ELEMENTS_TEXT_EN;
 		case constructs:
 		    return CONSTRUCTS_TEXT_EN;
		case rating:
			return RATING_TEXT_EN;
		case finish:
			return FINAL_TEXT_EN;
		case fullcontext:
			return FULLCONTEXT_TEXT_EN;
		case fullcontext_constructs:
			return FULLCONTEXT_CONSTRUCTS_TEXT_EN;
		case riverchart:
			return RIVERCHART_TEXT_EN;
		case riverchart_constructs:
			return RIVERCHART_CONSTRUCTS_TEXT_EN;
		default:
			return "";
		}
	}
	
	/**
	 * Builds a fresh map on each call with eight realms mapped to empty strings;
	 * fullcontext_constructs and riverchart_constructs get no entry, so looking them up returns
	 * null.
	 */
	public static Map<RealmType,String> getDefaultHelpTexts () {
		Map<RealmType,String> realmTexts = new HashMap<RealmType,String>();
		DialogTextType.getDefault();
		
		realmTexts.put (RealmType.prepare, "");
		realmTexts.put (RealmType.elements, "");
		realmTexts.put (RealmType.constructs, "");
		realmTexts.put (RealmType.rating, "");
		realmTexts.put (RealmType.finish, "");
		realmTexts.put (RealmType.fullcontext, "");
		realmTexts.put (RealmType.riverchart, "");
		realmTexts.put (RealmType.empty, "");

		return realmTexts;
	}
	
	/**
	 * Builds a fresh map of the ten realms listed below, each filled through getScreenText, so the
	 * texts follow the default language at call time; empty maps to an empty string because
	 * neither language switch has a case for it.
	 */
	public static Map<RealmType,String> getDefaultScreenTexts () {
		Map<RealmType,String> realmTexts = new HashMap<RealmType,String>();
		DialogTextType.getDefault();

		realmTexts.put (RealmType.prepare, getScreenText (RealmType.prepare));
		realmTexts.put (RealmType.elements, getScreenText (RealmType.elements));
		realmTexts.put (RealmType.constructs, getScreenText (RealmType.constructs));
		realmTexts.put (RealmType.rating, getScreenText (RealmType.rating));
		realmTexts.put (RealmType.finish, getScreenText (RealmType.finish));
		realmTexts.put (RealmType.fullcontext, getScreenText (RealmType.fullcontext));
		realmTexts.put (RealmType.fullcontext_constructs, getScreenText (RealmType.fullcontext_constructs));
		realmTexts.put (RealmType.riverchart_constructs, getScreenText (RealmType.riverchart_constructs));
		realmTexts.put (RealmType.riverchart, getScreenText (RealmType.riverchart));
		realmTexts.put (RealmType.empty, getScreenText (RealmType.empty));

		return realmTexts;
	}
	
	/**
	 * Picks the emergent-pole question from the Messages bundle: the language chooses between two
	 * key groups, and within each, FULLCONTEXT and RIVER have their own key while every other
	 * type, null included, takes the third. For example, EN with RIVER reads Toolkit.4.
	 */
	public static String getDefaultEmergentQuestion (ElementElicitType elicitype) {
		DialogTextType type = DialogTextType.getDefault();
					
		// Only DE differs; EN and any other language value take the English keys.
		switch (type) {
		case DE:
			if (elicitype == ElementElicitType.FULLCONTEXT)
				return Messages.getString("Toolkit.0"); //$NON-NLS-1$
			else if (elicitype == ElementElicitType.RIVER)
				return Messages.getString("Toolkit.1"); //$NON-NLS-1$
			else 
				return Messages.getString("Toolkit.2"); //$NON-NLS-1$
		case EN:
		default:
			if (elicitype == ElementElicitType.FULLCONTEXT)
				return Messages.getString("Toolkit.3"); //$NON-NLS-1$
			else if (elicitype == ElementElicitType.RIVER)
				return Messages.getString("Toolkit.4"); //$NON-NLS-1$
			else 
				return Messages.getString("Toolkit.5"); //$NON-NLS-1$
		} 
	}
	
	/**
	 * Works like getDefaultEmergentQuestion but reads keys Toolkit.6 to Toolkit.11 for the
	 * opposite-pole question; German uses 6 to 8, English 9 to 11.
	 */
	public static String getDefaultOppositeQuestion (ElementElicitType elicitype) {
		DialogTextType type = DialogTextType.getDefault();
					
		switch (type) {
		case DE:
			if (elicitype == ElementElicitType.FULLCONTEXT)
				return Messages.getString("Toolkit.6"); //$NON-NLS-1$
			else if (elicitype == ElementElicitType.RIVER)
				return Messages.getString("Toolkit.7"); //$NON-NLS-1$
			else 
				return Messages.getString("Toolkit.8"); //$NON-NLS-1$
		case EN:
		default:
			if (elicitype == ElementElicitType.FULLCONTEXT)
				return Messages.getString("Toolkit.9"); //$NON-NLS-1$
			else if (elicitype == ElementElicitType.RIVER)
				return Messages.getString("Toolkit.10"); //$NON-NLS-1$
			else 
				return Messages.getString("Toolkit.11"); //$NON-NLS-1$
		} 
	}
	
	/**
	 * Switches a profile to full-context wording: the elements and constructs screens receive the
	 * fullcontext and fullcontext_constructs texts, and both questions use the FULLCONTEXT keys.
	 */
	public static void setFullContextTexts (Profile p) {
		// Each getDefaultScreenTexts call rebuilds the whole map to fetch one entry, reading the
		// language afresh each time.
		p.setScreenText (RealmType.elements, getDefaultScreenTexts().get(RealmType.fullcontext));
		p.setScreenText (RealmType.constructs, getDefaultScreenTexts().get(RealmType.fullcontext_constructs));
		p.setEmergentQuestion (getDefaultEmergentQuestion (ElementElicitType.FULLCONTEXT));
		p.setOppositeQuestion (getDefaultOppositeQuestion (ElementElicitType.FULLCONTEXT));
	}

	/**
	 * Same as setFullContextTexts but with the riverchart texts and RIVER question keys, so
	 * whichever of the two runs last decides the profile's wording.
	 */
	public static void setRiverChartTexts (Profile p) {
		p.setScreenText (RealmType.elements, getDefaultScreenTexts().get(RealmType.riverchart));
		p.setScreenText (RealmType.constructs, getDefaultScreenTexts().get(RealmType.riverchart_constructs));
		p.setEmergentQuestion (getDefaultEmergentQuestion (ElementElicitType.RIVER));
		p.setOppositeQuestion (getDefaultOppositeQuestion (ElementElicitType.RIVER));
	}
}
