package zalmevel.eval.median;

import Jama.Matrix;

import zalmevel.UI;
import zalmevel.UIPartBuilder;
import zalmevel.converter.imports.EnquireWithinImport;
import zalmevel.converter.imports.FlexiGridImport;
import zalmevel.converter.imports.FormatDetection;
import zalmevel.converter.imports.GridStatImport;
import zalmevel.converter.imports.RepGrid2Import;
import zalmevel.core.exceptions.DifferentMatricesException;
import zalmevel.core.exceptions.FileNotReadableException;
import zalmevel.core.exceptions.InvalidXMLException;
import zalmevel.core.exceptions.TooManyFilesException;
import zalmevel.core.exceptions.UnsupportedFormatException;
import zalmevel.core.grid.Construct;
import zalmevel.core.grid.Element;
import zalmevel.core.grid.Grid;
import zalmevel.core.grid.StandardGrid;
import zalmevel.core.gui.tools.Dialogs;
import zalmevel.editor.EditorView;
import zalmevel.xml.XMLBuilder;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;

/**
 * Provides the operations to find the median grid of a set of Repertory Grid tests.
 */
public class Median {

  /**
   * Find the median of a set of grids. The grid(s) to be analysed are imported, converted to
   * StandardGrids and the median calculated and displayed in an Editor.
   */
  public void getMedian() {
    StandardGrid[] importedGrids;
    List<Construct> constructs;
    List<Element> elements;
    int maxRating = 0;
    int minRating = 10;
    String files = "";


    importedGrids = getFiles();	// Import the grids to be analysed.
    if (importedGrids == null) {	// File error or no files selected
      return;									// Terminate.
    }

    constructs = importedGrids[0].getConstructs();	// Copy the construct and element details.
    elements = importedGrids[0].getElements();

    for (StandardGrid grid : importedGrids) {	// For all grids imported
      if (!files.equals("")) { // append the file name to the list
        files += "; ";
      }
      files += grid.getFilename();
      if (grid.getMaxRatingAsInt() > maxRating) { // Find the maximum rating
        maxRating = grid.getMaxRatingAsInt();
      }
      if (grid.getMinRatingAsInt() < minRating) { // Find the minimum rating
        minRating = grid.getMinRatingAsInt();
      }
    }

    try {
      Matrix medianMatrix;
      if (!checkMatrixFormats(importedGrids)) {	// Check all matrices for the same format
        throw new DifferentMatricesException(); // if ne then throw exception
      }
      medianMatrix = getMedianMatrix(importedGrids); // find the median grid

      Grid grid = new StandardGrid();		// Create a new StandardGrid object
      grid.setClientName("Median");		// Set minimum details
      grid.setInterviewer("Median");
      grid.setTopic("Median");
      grid.setComment(files);					// Append filename string
      grid.setMinRating(Integer.toString(minRating));	// Set maximum and minimum ratings
      grid.setMaxRating(Integer.toString(maxRating));

      for (Element element : elements) {	// For all elements
        grid.addElement(element);				// Add element
      }
      for (Construct construct : constructs) { // For all constructs
        grid.addConstruct(construct);			// Add construct
      }

      grid.setMatrix(medianMatrix);			// Set matrix of grid to median matrix

      new EditorView(grid);	// Display the grid in the Editor
      UIPartBuilder.build(UI.instance(),
        UIPartBuilder.UIParts.EDITOR, grid);

    } catch (DifferentMatricesException e) {	// Catch exception and terminate.
    }
  } // getMedian()

  /**
   * Get the files (grids) to analyse. Use multi-file import dialogue to select the grids and then
   * detect the format and import.
   * 
   * @return array of grids
   */
  private StandardGrid[] getFiles() {
    String[] filename;
    int[] fileType;
    StandardGrid[] importedGrid;

    FlexiGridImport flexi;
    GridStatImport stat;
    RepGrid2Import repgrid;
    EnquireWithinImport enquire;
    FormatDetection fd = new FormatDetection();

    // Use a multi-files import file select dialog.
    JFileChooser fc = Dialogs.buildMultiImportFileChooser();
    int returnVal = fc.showOpenDialog(UI.instance());
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      int fileCount = fc.getSelectedFiles().length;	// Get number of files selected
      try {
        if (fileCount > 50) {	// If greater than 50 throw exception. Too many files selected
          throw new TooManyFilesException();
        }

        flexi = new FlexiGridImport();	// Instantiate import objects
        stat = new GridStatImport();
        repgrid = new RepGrid2Import();
        enquire = new EnquireWithinImport();

        filename = new String[fileCount];		// Set up arrays for file names, types and
        fileType = new int[fileCount];			// imported grids
        importedGrid = new StandardGrid[fileCount];

        for (int fileNum = 0; fileNum < fc.getSelectedFiles().length; fileNum++) { // For each file
          filename[fileNum] = fc.getSelectedFiles()[fileNum].toString();          // Get the file name
          fileType[fileNum] = fd.getFileFormat(filename[fileNum]);	  // and type

          switch (fileType[fileNum]) {
          case 1:				// Call the relevant import method
            importedGrid[fileNum] = flexi.importFile(filename[fileNum]);
            break;
          case 2:
            importedGrid[fileNum] = stat.importFile(filename[fileNum]);
            break;
          case 3:
            importedGrid[fileNum] = repgrid.importFile(filename[fileNum]);
            break;
          case 10:
            importedGrid[fileNum] = enquire.importFile(filename[fileNum]);
            break;
          case 5: // .frd file
            Dialogs.messagesDisabled = true; // prevent popups in the xml-grid converter
            try {
              importedGrid[fileNum] = XMLBuilder.xmlToGrid(new File(filename[fileNum]));
            } finally {
              Dialogs.messagesDisabled = false; // allow popups after xml-grid conversion
            }
            break;
          default:	// if file type detection returns an unsupported format throw exception
            throw new UnsupportedFormatException();
          } // switch filetype
          importedGrid[fileNum].setFilename(filename[fileNum]);// Set filename parameter of grid

        } // for filecount
        return importedGrid;			// Return the array of imported grids.
      } catch (TooManyFilesException | IOException | InvalidXMLException | // Catch all import
        FileNotReadableException | UnsupportedFormatException e) {	// exceptions
        Dialogs.showErrorMessage(e.getMessage());
        return null;
      }
    }
    return null;
  } // getFiles

  /**
   * Check to see if the matrix dimensions of imported grids are all the same.
   * 
   * @param importedGrids array of grids
   * @return true if all matrices have same format, otherwise false
   */
  private boolean checkMatrixFormats(StandardGrid importedGrids[]) {
    Matrix compareMatrix = null;
    Matrix matrix;
    int columnDimension = 0;
    int rowDimension = 0;

    for (StandardGrid grid : importedGrids) {	// For all grids
      matrix = grid.getMatrix();
      if (compareMatrix == null) {
        compareMatrix = matrix;
        columnDimension = compareMatrix.getColumnDimension();
        rowDimension = compareMatrix.getRowDimension();
      }
      if (matrix.getColumnDimension() != columnDimension ||
        matrix.getRowDimension() != rowDimension) {
        return false;
      }
    }
    return true;
  }

  /**
   * Find median grid.
   * 
   * @param importedGrids array of grids
   * @return matrix of median grids
   */
  private Matrix getMedianMatrix(StandardGrid[] importedGrids) {
    int gridCount = importedGrids.length;		// Number of grids
    int rowDimension = importedGrids[0].getMatrix().getRowDimension(); // Dimensions of matrix
    int columnDimension = importedGrids[0].getMatrix().getColumnDimension();
    double[] cellValues = new double[gridCount];  // Array to hold values of
    // corresponding cells across all grids
    Matrix[] matrix = new Matrix[gridCount];	// Array of one matrix per grid
    double[][] medianValues = new double[rowDimension][columnDimension]; // Array to hold median
    // values of
    // single grid matrix

    for (int i = 0; i < gridCount; i++) {		// For all grids
      matrix[i] = importedGrids[i].getMatrix();				// Get its matrix
    }

    for (int i = 0; i < rowDimension; i++) {
      for (int j = 0; j < columnDimension; j++) {
        for (int k = 0; k < gridCount; k++) {
          cellValues[k] = matrix[k].get(i, j);	// Get the corresponding cell values
        }
        medianValues[i][j] = calculateMedian(cellValues); // and calculate the median
      }
    }
    return new Matrix(medianValues);
  }

  /**
   * Procedure to calculate the median.
   */
  private double calculateMedian(double[] cellValues) {
    double lowerMedian;
    double upperMedian;

    Arrays.sort(cellValues);					// Sort entries
    if ((cellValues.length % 2) == 0) {	// If even # entries
      lowerMedian = cellValues[(cellValues.length / 2) - 1];	// take middle two
      upperMedian = cellValues[(cellValues.length / 2)];	// values
      if (upperMedian == lowerMedian) {		// If they are the same, take one
        return lowerMedian;
      }
      return Math.floor((lowerMedian + upperMedian) / 2.0); /* Otherwise, take their average rounded down */
    }
    return cellValues[cellValues.length / 2];		// Take middle value from uneven number
  }
}
