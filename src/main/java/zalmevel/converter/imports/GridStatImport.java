package zalmevel.converter.imports;

import zalmevel.converter.io.FileInput;
import zalmevel.core.grid.StandardGrid;

import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;

public class GridStatImport extends GridImport {

    public StandardGrid importFile(String filename) throws IOException {

        // Parameters definition
        int i = 0;
        int j = 0;
        FileInput inp = new FileInput();
        List<String> fileData = inp.readFileToList(filename);

        // Get topic title
        String gridTitle = fileData.get(0);

        // Get header and parametric data
        StringTokenizer st = new StringTokenizer(fileData.get(1).trim(), " ");
        int nConstructs = Integer.parseInt(st.nextToken());

        // Skip any empty tokens before the number of elements
        String oneToken = st.nextToken();
        while (oneToken.length() == 0) {
            oneToken = st.nextToken();
        }
        int nElements = Integer.parseInt(oneToken);

        // Import session characteristics
        StandardGrid impGrid = new StandardGrid(nElements, nConstructs);
        impGrid.setTopic(gridTitle);
        impGrid.setMaxRating("9"); // GridStat ratings run from 1 to 9

        // Get construct poles and element names, unless line 2 starts with "NO L"
        if (fileData.get(2).trim().length() < 4 || fileData.get(2).trim().substring(0, 4).compareTo("NO L") != 0) {
            for (i = 1; i <= nConstructs; i++) {
                st = new StringTokenizer(fileData.get(i + 1).trim(), "/");
                if (st.countTokens() < 1) {
                    // The construct tag is empty
                    impGrid.getConstructAt(i - 1).getPole1().setType("LEFT");
                    impGrid.getConstructAt(i - 1).getPole1().setValue("");
                    impGrid.getConstructAt(i - 1).getPole2().setType("RIGHT");
                    impGrid.getConstructAt(i - 1).getPole2().setValue("");
                } else {
                    // At least one pole is present in construct tag
                    impGrid.getConstructAt(i - 1).getPole1().setType("LEFT");
                    impGrid.getConstructAt(i - 1).getPole1().setValue(st.nextToken().trim());
                    if (st.countTokens() < 1) {
                        // Only one pole is given so the
                        // right pole is blank
                        impGrid.getConstructAt(i - 1).getPole2().setType("RIGHT");
                        impGrid.getConstructAt(i - 1).getPole2().setValue("");
                    } else {
                        // Both poles are present in the construct tag
                        impGrid.getConstructAt(i - 1).getPole2().setType("RIGHT");
                        impGrid.getConstructAt(i - 1).getPole2().setValue(st.nextToken().trim());
                    }
                }
            }
            for (j = 1; j <= nElements; j++) {
                impGrid.getElementAt(j - 1).setValue(fileData.get(nConstructs + 1 + j).trim());
            }
        }

        // Get values
        for (i = 1; i <= nConstructs; i++) {
            st = new StringTokenizer(fileData.get(nConstructs + nElements + 1 + i).trim(), " ");
            for (j = 1; j <= nElements; j++) {
                // Careful, again, of repeated spaces to be skipped

                oneToken = st.nextToken();
                while (oneToken.length() == 0) {
                    oneToken = st.nextToken();
                }
                if (Integer.parseInt(oneToken) < 1 || Integer.parseInt(oneToken) > 9) {
                    throw new NumberFormatException("Token read: '" + oneToken + "'  from " + filename);
                }
                impGrid.setRatingAt(i - 1, j - 1, Integer.parseInt(oneToken));
            }
        }
        return (impGrid);
    }
}
