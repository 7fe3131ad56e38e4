package zalmevel.converter.imports;

import zalmevel.converter.io.FileInput;
import zalmevel.core.exceptions.FileNotReadableException;
import zalmevel.core.exceptions.InvalidXMLException;
import zalmevel.core.exceptions.UnsupportedFormatException;
import zalmevel.core.gui.tools.Dialogs;
import zalmevel.xml.XMLBuilder;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;

public class FormatDetection {

	public static final int FORMAT_UNKNOWN = 0;
	public static final int FORMAT_FLEXIGRID = 1;
	public static final int FORMAT_GRIDSTAT = 2;
	public static final int FORMAT_REPGRID2 = 3;
	public static final int FORMAT_SPSS = 4;
	public static final int FORMAT_GRIDXML = 5;
	public static final int FORMAT_IDIOGRID = 6;
	public static final int FORMAT_EXCEL = 7;
	public static final int FORMAT_RTF = 8;
	public static final int FORMAT_GRIDCOR = 9;
	public static final int FORMAT_ENQUIREWITHIN = 10;
	public static final int FORMAT_CLIPBOARD = 11;

	public int getFileFormat(String filename) throws IOException {
		if (isGridXMLFile(filename))
			return FORMAT_GRIDXML;
		if (isFlexiGridFile(filename))
			return FORMAT_FLEXIGRID;
		if (isGridStatFile(filename))
			return FORMAT_GRIDSTAT;
		if (isRepGrid2File(filename))
			return FORMAT_REPGRID2;
		if (isEnquireWithinFile(filename))
			return FORMAT_ENQUIREWITHIN;
		return FORMAT_UNKNOWN;
	}

	public boolean isFlexiGridFile(String filename) throws IOException {
		FileInput fi = new FileInput();
		List<String> fileData = fi.readFileToList(filename);

		if (fileData.size() <= 1)
			return false;

		// Check first line (session configuration)
		if (fileData.get(0).replaceAll("[^\"]", "").length() != 10)
			return false; // 5 quoted tokens expected
		StringTokenizer st = new StringTokenizer(fileData.get(0), ",");
		if (st.countTokens() != 8)
			return false; // 8 tokens in first line
		for (int i = 1; i <= 3; i++) {
			String aString = st.nextToken();
			if (!isInteger(aString))
				return false; // the first 3 configuration tokens must be
								// integers
			aString = st.nextToken();
			if (isInteger(aString))
				return false;
		}
		st = new StringTokenizer(fileData.get(0), ",");
		int nElements = Integer.parseInt(st.nextToken());
		st.nextToken();
		int nConstructs = Integer.parseInt(st.nextToken());

		// Check the number of lines
		if (fileData.size() < nConstructs + 1)
			return false;
		if (fileData.size() > 2 * nConstructs + nElements + 3)
			return false;

		return true;
	}

	public boolean isGridStatFile(String filename) throws IOException {
		FileInput fi = new FileInput();
		List<String> fileData = fi.readFileToList(filename);
		if (fileData.size() < 3)
			return false;

		// Get session configuration
		StringTokenizer st = new StringTokenizer(fileData.get(1), " ");
		while (st.hasMoreTokens()) {
			String aString = st.nextToken();
			if (aString.length()>0){
				if (!isInteger(aString)) 
					return false;
				
				// At least the number of constructs is found
				int nConstructs = Integer.parseInt(aString);
				while (st.hasMoreTokens()) {
					aString = st.nextToken();
					if (aString.length()>0){
						if (!isInteger(aString)) 
							return false;
						
						// At least the number of elements is found
						int nElements = Integer.parseInt(aString);
						while (st.hasMoreTokens()) {
							aString = st.nextToken();
							if (aString.length()>0){
								return false; // Only two tokens were expected
							}
						}
						
						// Only two tokens were found and both are integers
						
						// Check the number of lines
						if (fileData.size() < nConstructs + 3)
							return false;
						if (fileData.size() > 2 * nConstructs + nElements + 4)
							return false;

						return true;
						
					}
				}
			}
		}
		
		return false;
	}

	public boolean isRepGrid2File(String filename) throws IOException {
		FileInput fi = new FileInput();
		List<String> fileData;
		try {
			fileData = fi.readMacFileToList(filename);
		} catch (IOException e) {
			return false;
		}
		StringTokenizer st;
		String aToken;

		// At least one line is expected
		if (fileData.size() < 1)
			return false;

		// Get the field separator used in this file:
		String delim;
		try {
			delim = fileData.get(0).substring(0, 1);
		} catch (RuntimeException e1) {
			return false;
		}
		st = new StringTokenizer(fileData.get(0), delim);

		// The first line has 4 or 5 tokens: separators, code 2, nParamGroups, nItemGroups, ...
		if (st.countTokens() < 4 || st.countTokens() > 5)
			return false;

		aToken = st.nextToken(); // separators
		aToken = st.nextToken();
		if (!isInteger(aToken))
			return false; // code 2
		if (Integer.parseInt(aToken) != 2)
			return false; // code must be 2
		aToken = st.nextToken();
		if (!isInteger(aToken))
			return false; // nParameterGroups
		// no value check here (can be anything) 
		int nParameterGroups = Integer.parseInt(aToken);

		// Check parameter groups
		if (fileData.size() < nParameterGroups + 2)
			return false;
		for (int k = 1; k <= nParameterGroups; k++) {
			st = new StringTokenizer(fileData.get(k), delim);
			if (st.countTokens() < 1)
				return false; // every group must start with an
							// integer
			aToken = st.nextToken();
			if (!isInteger(aToken))
				return false; // every LINE must start with an
							// integer (code 2, 4, 6 or 8)
			if (Integer.parseInt(aToken) != 2 && Integer.parseInt(aToken) != 4 && Integer.parseInt(aToken) != 6
					&& Integer.parseInt(aToken) != 8)
				return false;
		}

		return true;
	}

	public boolean isGridXMLFile(String filename) throws IOException {
		try {
			// We don't want the error messages appearing when a format is
			// unknown
			Dialogs.messagesDisabled = true;
			XMLBuilder.xmlToGrid(new File(filename));
			return true;
		} catch (InvalidXMLException e) {
			return false;
		} catch (FileNotReadableException e) {
			return false;
		} finally {
			Dialogs.messagesDisabled = false;
		}
	}

	private boolean isInteger(String string) {
		try {
			if (string == null)
				return false;
			Integer.parseInt(string);
			return true;
		} catch (NumberFormatException nfx) {
			return false;
		}
	}
	
	public boolean isEnquireWithinFile(String filename) throws IOException {
		FileInput fi = new FileInput();
		List<String> fileData = fi.readFileToList(filename);
		
		// File info
		int matches = 0;
		int requiredMatches = 4;

		try {
			if (fileData.size() < 82) return false;
			matches++; // file length OK
			if (!fileData.get(0).startsWith("REP_SESSION")) return false;
			matches++; // Correct signature at beginning
			int nElements = Integer.parseInt(fileData.get(1));
			if (nElements > 0) matches++;
			Integer.parseInt(fileData.get(2));
			if (filename.toUpperCase().endsWith(".SES")) matches++;
		}
		catch (NumberFormatException e) {
			return false;
		}
		
		if (matches == requiredMatches) return true;
		
		return false;
	}
	
	public static String getFormatDescription(int formatID) throws UnsupportedFormatException {
		
		switch (formatID) {
			case FORMAT_FLEXIGRID : return "FlexiGrid";
			case FORMAT_GRIDSTAT : return "GridStat";
			case FORMAT_REPGRID2 : return "RepGrid";
			case FORMAT_SPSS : return "SPSS";
			case FORMAT_GRIDXML : return "ZalmeVel XML";
			case FORMAT_IDIOGRID : return "IdioGrid";
			case FORMAT_ENQUIREWITHIN : return "EnquireWithin";
			default: throw new UnsupportedFormatException();
		} 

	}

}
