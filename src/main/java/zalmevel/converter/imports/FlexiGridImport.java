package zalmevel.converter.imports;

import zalmevel.converter.io.FileInput;
import zalmevel.core.grid.StandardGrid;

import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;

public class FlexiGridImport extends GridImport {

    public StandardGrid importFile(String filename) throws IOException {

        // Parameters definition
        int i = 0;
        int j = 0;
        FileInput inp = new FileInput();
        List<String> fileData = inp.readFileToList(filename);  
        StringTokenizer st = new StringTokenizer(fileData.get(0), ",");
        // Read configuration line
        int nElements = Integer.parseInt(st.nextToken().trim());
        boolean hasLabels4Elements = false;
        // Only a token equal to "Y" once quotes and spaces are stripped sets the flag; "y" does
        // not.
        if (st.nextToken().replaceAll("\"", "").trim().compareTo("Y") == 0) hasLabels4Elements = true;
        int nConstructs = Integer.parseInt(st.nextToken().trim());
        boolean hasLabels4Constructs = false;
        if (st.nextToken().replaceAll("\"", "").trim().compareTo("Y") == 0) hasLabels4Constructs = true;
        int maxGridValue = Integer.parseInt(st.nextToken().trim());
        int minGridValue; // A negative maximum means the scale runs from that value to its absolute value
        // A maximum of -3 gives a scale of -3 to 3, outside 1 to 9, so ratings map -3 to 1, 0 to 5
        // and 3 to 9.
        if (maxGridValue <= -1) {
            minGridValue = maxGridValue;
            maxGridValue = -maxGridValue;
        }
        else {
            minGridValue = 1;
        }
        String gridTitle = st.nextToken().trim().replaceAll("\"", "").trim();
        String gridName = st.nextToken().trim().replaceAll("\"", "").trim();
        String gridPurpose = st.nextToken().trim().replaceAll("\"", "").trim();

        // Import session characteristics
        StandardGrid impGrid = new StandardGrid(nElements, nConstructs);
        impGrid.setClientName(gridName);
        impGrid.setTopic(gridPurpose);
        impGrid.setComment(gridTitle);
        // Scales inside 1 to 9 are kept, matching normalizeValue, which returns such values
        // unchanged.
        if (minGridValue >= 1 && maxGridValue <= 9){
        	impGrid.setMaxRating(String.valueOf(maxGridValue));
            impGrid.setMinRating(String.valueOf(minGridValue));
        }
        else {
        	// will normalize
        	impGrid.setMaxRating("9");
            impGrid.setMinRating("1");
        }
        
        // Import ratings
        for (i = 1; i <= nConstructs; i++) {
            String completeLine = fileData.get(i).trim().replaceAll("\"", "");
            // Integer division gives the field width, e.g. "12 5 9" with 3 elements gives width 2
            // and fields "12", " 5", " 9".
            int wordLength = completeLine.length() / nElements;
            for (j = 1; j <= nElements; j++) {
            	int aValue = Integer.parseInt(completeLine.substring((j - 1) * wordLength, j * wordLength).trim());
            	// The -99 marker bypasses normalization, so an empty rating is stored as 0.
            	if (aValue == -99) 
            		aValue = 0; // empty rating in FlexiGrid
            	else {
            		aValue = normalizeValue(aValue, minGridValue, maxGridValue); // Normalize range minGridValue-maxGridValue to 1-9
            	}
                impGrid.setRatingAt(i - 1, j - 1, aValue);
            }
        }

        if (hasLabels4Constructs) {
            for (i = 1; i <= nConstructs; i++) {
                st = new StringTokenizer(fileData.get(nConstructs + i), ",");
                impGrid.getConstructAt(i - 1).getPole1().setType("POLE");
                impGrid.getConstructAt(i - 1).getPole1().setValue(st.nextToken().trim().replaceAll("\"", ""));
                impGrid.getConstructAt(i - 1).getPole2().setType("CONTRAST");
                impGrid.getConstructAt(i - 1).getPole2().setValue(st.nextToken().trim().replaceAll("\"", ""));
            }
        }

        if (hasLabels4Elements) for (j = 1; j <= nElements; j++) {
			impGrid.getElementAt(j - 1).setValue(fileData.get((hasLabels4Constructs ? 2 * nConstructs : nConstructs) + j).trim().replaceAll("\"", ""));
		}

        return impGrid;
    }

}
