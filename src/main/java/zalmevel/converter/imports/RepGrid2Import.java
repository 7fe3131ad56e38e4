package zalmevel.converter.imports;

import zalmevel.converter.io.FileInput;
import zalmevel.core.grid.Construct;
import zalmevel.core.grid.Element;
import zalmevel.core.grid.StandardGrid;

import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;

public class RepGrid2Import extends GridImport {

	public StandardGrid importFile(String filename) throws IOException {

		// Parameters definition
		int i = 0;
		int j = 0;
		int pg = 0;
		int ig = 0;

		String gridName = "";
		String gridTitle = "";
		String gridComment = "";
		
		FileInput inp = new FileInput();
		List<String> fileData = inp.readMacFileToList(filename);

		// Get the field separator used in this file:
		String delim = fileData.get(0).substring(0, 1);

		// Get header and parametric data
		StringTokenizer st = new StringTokenizer(fileData.get(0), delim);

		// Skip separators definition
		st.nextToken();

		// Check format type
		if (Integer.parseInt(st.nextToken()) != 2) throw new IOException();

		// Get the number of parameter groups and number of item groups
		int nParameterGroups = Integer.parseInt(st.nextToken());
		int nItemGroups = Integer.parseInt(st.nextToken());

		// Let's get the parameters
		for (pg = 1; pg <= nParameterGroups; pg++) {
			st = new StringTokenizer(fileData.get(pg), delim);

			// Get parameter Code and value
			int paramCode = Integer.parseInt(st.nextToken());
            String oneToken;
            if(st.countTokens() > 0){
                oneToken = st.nextToken("\r");
                if(oneToken.length() > 1){
                    oneToken = oneToken.substring(1);
                }
                else{
                    oneToken = "";
                }
            }
            else{
                oneToken = "";
            }

			switch (paramCode) {
				case 2:
					gridTitle = oneToken;
					break;
				case 4:
					gridComment += oneToken + " ";
					break;
				case 6:
					gridName = oneToken;
					break;
				case 8:
					gridComment += oneToken + " ";
					break;
				default:
					throw new IOException();
			}
		}

		// Create grid
		StandardGrid impGrid = new StandardGrid();
		impGrid.setClientName(gridName);
		impGrid.setComment(gridComment);
		impGrid.setTopic(gridTitle);

		// Let's read the construct and data
		int relOffset = 1;
		for (ig = 1; ig <= nItemGroups; ig++) {
			st = new StringTokenizer(fileData.get(nParameterGroups + relOffset), delim);

			// Get item type
			int itemType = Integer.parseInt(st.nextToken());

			switch (itemType) {
				case 2:
					relOffset += decodeAttributeGroup(impGrid, fileData, nParameterGroups + relOffset, delim);
					break;
				case 4:
					relOffset += decodeEntityGroup(impGrid, fileData, nParameterGroups + relOffset, delim);
					break;
				case 6:
					relOffset += skipWeightGroup(impGrid, fileData, nParameterGroups + relOffset, delim);
					break;
				default:
					throw new IOException();
			}
		}

		return impGrid;
	}

	private int decodeAttributeGroup(StandardGrid impGrid, List<String> fileData, int lineInFile, String delim) throws IOException {
		int linesToAdd = 0;
		int gridMinValue = 0;
		int gridMaxValue = 0;
		String gridLeftPoleName = "";
		String gridRightPoleName = "";

		// Scale limit indicator
		boolean firstRange;
		firstRange = true;

		// Get number of constructs (this data structure is always a list of
		// constructs)
		StringTokenizer st = new StringTokenizer(fileData.get(lineInFile), delim);

		st.nextToken();
		linesToAdd++;
		int nConstructs = Integer.parseInt(st.nextToken());
		for (int i = 1; i <= nConstructs; i++) {
			// Skip construct name
			linesToAdd++;
			gridLeftPoleName = "";
			gridRightPoleName = "";
			st = new StringTokenizer(fileData.get(lineInFile + i), delim);

			st.nextToken();
			st.nextToken();
			st.nextToken();

			// Check number of linked lines
			int nLabels = Integer.parseInt(st.nextToken());

			linesToAdd += nLabels;

			// Extract and compare first/extreme values
			int tmpMinValue = Integer.parseInt(st.nextToken());
			int tmpMaxValue = Integer.parseInt(st.nextToken());
			
			if (firstRange) {
				// Start to scale
				gridMaxValue = tmpMaxValue;
				gridMinValue = tmpMinValue;
				impGrid.setMaxRating(String.valueOf(gridMaxValue));
				impGrid.setMinRating(String.valueOf(gridMinValue));
				firstRange = false;
			} else {
				if (tmpMinValue != impGrid.getMinRatingAsInt()) throw new IOException();
				if (tmpMaxValue != impGrid.getMaxRatingAsInt()) throw new IOException();
			}

			// Read LEFT pole
			if (nLabels > 0) {
				st = new StringTokenizer(fileData.get(lineInFile + i + 1), delim);
				st.nextToken();
				st.nextToken();
				// The pole text may be missing
				if(st.countTokens() > 0){
					gridLeftPoleName = st.nextToken("\r").substring(1);
				}
				else{
					gridLeftPoleName = "";
				}
			}

			// Read RIGHT pole
			if (nLabels >= 2) {
				st = new StringTokenizer(fileData.get(lineInFile + i + nLabels), delim);
				st.nextToken();
				st.nextToken();
				if(st.countTokens() > 0){
					gridRightPoleName = st.nextToken("\r").substring(1);
				}
				else{
					gridRightPoleName = "";
				}			
			}

			lineInFile += nLabels;

			// Add construct
			impGrid.addConstruct(new Construct(String.valueOf(i), "LEFT", gridLeftPoleName, "RIGHT", gridRightPoleName));

		}

		return linesToAdd;
	}

	private int decodeEntityGroup(StandardGrid impGrid, List<String> fileData, int lineInFile, String delim) {
		int linesToAdd = 0;
		String gridElementName = "";

		// Get number of elements (this data structure is always a list of
		// elements)
		StringTokenizer st = new StringTokenizer(fileData.get(lineInFile), delim);

		st.nextToken();
		linesToAdd++;
		int nElements = Integer.parseInt(st.nextToken());
		for (int j = 1; j <= nElements; j++) {
			impGrid.addElement(new Element(String.valueOf(j),"",""));

			// Read all construct options first
			// Read item name at the end of the stream
			linesToAdd++;
			st = new StringTokenizer(fileData.get(lineInFile + j), delim);

			st.nextToken();
			st.nextToken();
			st.nextToken();
			// Write data rows into the grid
			int nConstructs = impGrid.getConstructCount();
			for (int i = 1; i <= nConstructs; i++) {
				if (impGrid.getMaxRatingAsInt() <= 9 && impGrid.getMinRatingAsInt() >= 1)
					impGrid.setRatingAt(i - 1, j - 1, Integer.parseInt(st.nextToken()));
				else
					impGrid.setRatingAt(i - 1, j - 1, normalizeValue(Integer.parseInt(st.nextToken()), impGrid.getMinRatingAsInt(), impGrid.getMaxRatingAsInt()));
			}

			if(st.countTokens()>0){
				impGrid.setElementAt(j - 1, st.nextToken("\r").substring(1));
			}
			else{
				impGrid.setElementAt(j - 1, "");
			}

		}
		if (impGrid.getMaxRatingAsInt() > 9 || impGrid.getMinRatingAsInt() < 1) {
			// Grid needs normalization...
			impGrid.setMaxRating("9");
			impGrid.setMinRating("1");
		}
		return linesToAdd;
	}

	private int skipWeightGroup(StandardGrid impGrid, List<String> fileData, int lineInFile, String delim) {
		StringTokenizer st = new StringTokenizer(fileData.get(lineInFile), delim);

		st.nextToken();
		return (Integer.parseInt(st.nextToken()) + 1);
	}
}
