package zalmevel.converter.imports;

import zalmevel.converter.io.FileInput;
import zalmevel.core.grid.StandardGrid;

import java.io.IOException;
import java.util.List;

public class EnquireWithinImport extends GridImport {

    public StandardGrid importFile(String filename) throws IOException {
        // Parameters definition
        StandardGrid grid = null;
        FileInput inp = new FileInput();

        List<String> data = inp.readFileToList(filename);
        
        // Last line with real content
        int n = data.size() - 1;
        for (int i = data.size() - 1; i >= 0; i--) {
			if (data.get(i).length() > 2) {
				n = i;
				break;
			} 
		}
		
        int nConstructs = Integer.parseInt(data.get(1));
        String topic = data.get(n - 12);
        String purpose = data.get(n - 13);

        // Import session characteristics
		grid = new StandardGrid();
		grid.setTopic(topic);
        grid.setComment(purpose + " (imported from EnquireWithin by ZalmeVel)");

        // Construct blocks (48 lines per construct)
        int lastLine = 2 + (6 + 6 * 7) * nConstructs - 1;

        // Import elements
        int nElements = Integer.parseInt(data.get(lastLine + 3));
        for (int i = lastLine + 4; i < lastLine + 4 + nElements; i++) 
        	grid.addElement(data.get(i));
        
        // Import constructs
        for (int offset = 2; offset <= lastLine; offset += 6 + 6 * 7) {

        	grid.addConstruct(data.get(offset + 6), data.get(offset + 1));
            for (int i=0; i<nElements; i++){
            	int r = 0;
            	try{
            		// A non-numeric rating line leaves r at 0 instead of failing the import.
            		r = Integer.parseInt(data.get(offset + 9 + i));
            	} catch (NumberFormatException e){};
            	grid.setRatingAt(grid.getConstructCount()-1, i, r);
            }
        }

		return grid;
    }

}
