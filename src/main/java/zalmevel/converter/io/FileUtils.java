package zalmevel.converter.io;

import Jama.Matrix;

import zalmevel.ZalmeVel;
import zalmevel.UI;
import zalmevel.converter.exports.FlexiGridExport;
import zalmevel.converter.exports.GridStatExport;
import zalmevel.converter.exports.IdioGridExport;
import zalmevel.converter.exports.RepGrid2Export;
import zalmevel.converter.exports.SPSSExport;
import zalmevel.core.exceptions.UnstorableGridException;
import zalmevel.core.exceptions.UnsupportedFormatException;
import zalmevel.core.grid.Grid;
import zalmevel.core.grid.StandardGrid;
import zalmevel.core.gui.tools.Dialogs;
import zalmevel.core.preferences.UserPreferences;
import zalmevel.xml.XMLBuilder;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Usefull functions routines to manage file manipulation
 */
@SuppressWarnings("UseOfObsoleteCollectionType")
public final class FileUtils {

    private static final Logger logger = Logger.getLogger(ZalmeVel.class.getName());
    public static final String PLOT_FILE_EXTENSION = ".gpl";
    public static final String PNG_FILE_EXTENSION = ".png";
    private static Matrix oldRatings;

    /**
     * Return the path of the given file with the new given extension.
     *
     * @param file A input / ouput file.
     * @param newExtension A new given file extension.
     */
    public static String changeExtension(File file, String newExtension) {
        return changeExtension(file.getName(), file.toString(), newExtension);
    }

    /**
     * Change the extension of the output file to the one in the second
     * parameter
     *
     * @param fileTitle A string describing input / output file.
     * @param fileName A file name
     * @param newExtension A new given file extension.
     */
    public static String changeExtension(String fileTitle, String fileName,
            String newExtension) {
        String fileTitleOnly = getNameWithoutExtension(fileTitle);
        return fileName.substring(0, fileName.length() - fileTitle.length())
                + fileTitleOnly
                + newExtension;
    }

    /**
     * Asks the user for the file to save the grid to and writes the grid in
     * the format of the selected file filter.
     *
     * @param aGrid grid to save
     * @param fileName buffer to which the name of the written file is appended
     * @return the selected file, or null if the dialog was cancelled
     *
     */
    public static File chooseFileAndSaveGrid(Grid aGrid, StringBuffer fileName)
            throws UnstorableGridException, IOException {
        File file;
        int returnVal;
        JFileChooser fc = Dialogs.buildExportFileChooser();

        while (true) {
            returnVal = fc.showSaveDialog(UI.instance());
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                fc.setSelectedFile(getNameWithExtension((CustomFileFilter) fc.getFileFilter(), fc.getSelectedFile()));
                if (fc.getSelectedFile().exists()) {
                    int choice = Dialogs.showConfirmOverwriteDialog(UI.instance(), fc.getSelectedFile());
                    if (choice != JOptionPane.YES_OPTION) {
                        continue;
                    }
                }
                fileName.append(writeGrid(fc, aGrid));
                file = fc.getSelectedFile();
                break;
            } else {
                file = null;
                break;
            }
        }
        return file;
    }

    /**
     * Function to get the filename of the given file after attaching the
     * extension corresponding to the type of the given file filter
     *
     * @param fileFilter filename filter to attach the extesion
     * @param selectedFile file to modify its name
     * @return the new name with the appropriate extension
     */
    private static File getNameWithExtension(CustomFileFilter fileFilter, File selectedFile) {
        return new File(changeExtension(selectedFile, "." + fileFilter.getExtension()));
    }

    /**
     * Tries to obtain the file tittle of given file without yhe extension.
     *
     * @param file input file
     * @return the title of a file without extension
     */
    public static String getNameWithoutExtension(File file) {
        String fileTitle = file.getName();
        return getNameWithoutExtension(fileTitle);
    }

    /**
     * Extracts the file tittle part excluding its extension part.
     *
     * @param fileTitle the name of the file for which the title should be
     * extracted.
     * @return the title part of the the given file title
     */
    public static String getNameWithoutExtension(String fileTitle) {
        int pos = fileTitle.lastIndexOf(".");
        if (pos > 0) {
            return (fileTitle.substring(0, pos));
        }
        if (pos == 0) {
            return "";
        }
        return fileTitle;
    }

    /**
     * Returns the standard file extension, including the leading dot, of the
     * given grid format.
     *
     * @param formatID the grid format ID
     * @return the file extension corresponding to the grid format
     */
    public static String getStandardExtension(int formatID)
            throws UnsupportedFormatException {
        switch (formatID) {
            case 1:
                return (".dat");
            case 2:
                return (".dat");
            case 3:
                return (".k");
            case 4:
                return (".sps");
            case 5:
                return (".xml");
            case 6:
                return (".grd");
            case 7:
                return (".xls");
            case 8:
                return (".rtf");
            case 9:
                return (".dat");
            case 11:
                return (".clp");
            default:
                throw new UnsupportedFormatException();
        }
    }

    /**
     * Appends the given extension to the file name if it does not already end
     * with it.
     *
     * @param file : the file to check
     * @param extension the wanted file extension
     * @return the file with the wanted extension.
     */
    public static File purifyFilename(File file, String extension) {
        String fName = file.getName();
        File purifiedFile = file;

        if (!fName.endsWith(extension)) {
            purifiedFile = new File(file.getParent(),
                    file.getName() + extension);
        }
        return purifiedFile;
    }

    /**
     * Writes the input grid to the output format depending to file chooser
     * dialog selection
     *
     * @param fc the dialog used to get the user interaction
     * @param aGrid the grid data to be written
     */
    private static String writeGrid(JFileChooser fc, Grid aGrid)
            throws UnstorableGridException, IOException {
        String extFile, filename;
        FileUtils f = new FileUtils();

        logger.info("File export filter used: " + fc.getFileFilter().getClass().getName());
        if (UserPreferences.instance().getYesNoProperty("MEDIAN_IMPUTATION")) {
            MedianImpute(aGrid);
        }
        try {
        filename = fc.getSelectedFile().toString();
        
        if (fc.getFileFilter() instanceof FileUtils.FlexiGridFilter) {
            extFile = changeExtension(new File(filename), ".dat");
            FlexiGridExport exp = new FlexiGridExport();
            exp.exportFile(extFile, aGrid);
            if (UserPreferences.instance().getYesNoProperty("MEDIAN_IMPUTATION")) {
                aGrid.setMatrix(oldRatings);
            }
            return extFile;
            
        } else if (fc.getFileFilter() instanceof FileUtils.GridStatFilter) {
            extFile = changeExtension(new File(filename), ".dat");
            GridStatExport exp = new GridStatExport();
            exp.exportFile(extFile, aGrid);
            if (UserPreferences.instance().getYesNoProperty("MEDIAN_IMPUTATION")) {
                aGrid.setMatrix(oldRatings);
            }
            return extFile;
            
        } else if (fc.getFileFilter() instanceof FileUtils.RepGrid2Filter) {
            extFile = changeExtension(new File(filename), ".k");
            RepGrid2Export exp = new RepGrid2Export();
            exp.exportFile(extFile, aGrid);
            if (UserPreferences.instance().getYesNoProperty("MEDIAN_IMPUTATION")) {
                aGrid.setMatrix(oldRatings);
            }
            return extFile;
            
        } else if (fc.getFileFilter() instanceof FileUtils.SPSSFilter) {
            extFile = changeExtension(new File(filename), ".sps");
            SPSSExport exp = new SPSSExport();
            exp.exportFile(extFile, aGrid);
            if (UserPreferences.instance().getYesNoProperty("MEDIAN_IMPUTATION")) {
                aGrid.setMatrix(oldRatings);
            }
            return extFile;
            
        } else if (fc.getFileFilter() instanceof FileUtils.IdioGridFilter) {
            extFile = changeExtension(new File(filename), ".grd");
            IdioGridExport exp = new IdioGridExport();
            exp.exportFile(extFile, aGrid);
            if (UserPreferences.instance().getYesNoProperty("MEDIAN_IMPUTATION")) {
                aGrid.setMatrix(oldRatings);
            }
            return extFile;
            
        } else if (fc.getFileFilter() instanceof FileUtils.XMLGridFilter) {
            try {
                Dialogs.messagesDisabled = true;
                extFile = changeExtension(new File(filename), ".xml");
                XMLBuilder.gridToXml(aGrid, extFile);
                Dialogs.messagesDisabled = false;
                if (UserPreferences.instance().getYesNoProperty("MEDIAN_IMPUTATION")) {
                    aGrid.setMatrix(oldRatings);
                    ((StandardGrid) aGrid).notifyOfSave();
                }
                return extFile;
            } catch (Exception e) {
                Dialogs.messagesDisabled = false;
                throw new UnstorableGridException(e.getLocalizedMessage());
            }
        }

        return "";
        } catch (Exception e) {
            if (UserPreferences.instance().getYesNoProperty("MEDIAN_IMPUTATION")) {
                aGrid.setMatrix(oldRatings);
            }
            throw e;
        }
    }

    /**
     * Default private constructor for not instantiating this class.
     */
    private FileUtils() {
    }

    /*
     * Classes Used For Extensions Filtering
     */
    public static class EnquireWithinFilter extends CustomFileFilter {

        private static String desc = "EnquireWithin";
        private static String ext = "ses";

        public EnquireWithinFilter() {
            super(ext, desc);
        }
    }

    public static class FlexiGridFilter extends CustomFileFilter {

        private static String desc = "FLEXIGRID";
        private static String ext = "dat";

        public FlexiGridFilter() {
            super(ext, desc);
        }
    }

    public static class GridStatFilter extends CustomFileFilter {

        private static String desc = "GRIDSTAT";
        private static String ext = "dat";

        public GridStatFilter() {
            super(ext, desc);
        }
    }

    public static class IdioGridFilter extends CustomFileFilter {

        private static String desc = "Idiogrid";
        private static String ext = "grd";

        public IdioGridFilter() {
            super(ext, desc);
        }
    }

    public static class PlotsFilter extends CustomFileFilter {

        private static String desc = "ZalmeVel PCA plot";
        private static String ext = "gpl";

        public PlotsFilter() {
            super(ext, desc);
        }
    }

    public static class PNGFilter extends CustomFileFilter {

        private static String desc = "PNG Images";
        private static String ext = "png";

        public PNGFilter() {
            super(ext, desc);
        }
    }

    /**
     * File filter accepting executable files.
     */
    public static class ExeFilter extends CustomFileFilter {

        private static String desc = "Executable Files";
        private static String ext = "exe";

        public ExeFilter() {
            super(ext, desc);
        }
    }

    /**
     * Image filter to be used to open allowed image files only.
     */
    public static class ImageFilter extends CustomFileFilter {

        private static String desc = "Images";
        private static String ext = "gif";

        public ImageFilter() {
            super(ext, desc);
            addExtension("jpg");
            addExtension("jpeg");
            addExtension("png");
        }
    }

    public static class RepGrid2Filter extends CustomFileFilter {

        private static String desc = "RepGrid II";
        private static String ext = "k";

        public RepGrid2Filter() {
            super(ext, desc);
        }
    }

    public static class SPSSFilter extends CustomFileFilter {

        private static String desc = "SPSS";
        private static String ext = "sps";

        public SPSSFilter() {
            super(ext, desc);
        }
    }

    public static class XMLGridFilter extends CustomFileFilter {

        private static String desc = "ZalmeVel XML";
        private static String ext = "xml";

        public XMLGridFilter() {
            super(ext, desc);
        }
    }

    /**
     * Return the appropriate file for auto saving the given grid.
     * @param name file name
     * @param path the path to save the file
     * @return generated file with given path and name with unique date based name extension
     */
    public static File getAutoSaveFile(String name, String path) {
        // the name is followed by a ddMMyyyyHHmmss timestamp and the .xml extension
        SimpleDateFormat df = new SimpleDateFormat("ddMMyyyyHHmmss", Locale.getDefault());
        return new File(path, name.trim() + df.format(new Date()) + ".xml");
    }

    //Performs Median Imputation for the given Grid
    public static void MedianImpute(Grid grid) {
        if (grid == null) {
            return;
        }

        oldRatings = grid.getMatrix();
        double[][] x = grid.getMatrix().getArray();
        double[][] l = new double[x.length][];
        for (int i = 0; i < x.length; i++) {
            l[i] = Arrays.copyOf(x[i], x[i].length);
        }
        Matrix m = new Matrix(l);

        for (int i = 0; i < m.getRowDimension(); i++) {
            ArrayList<Integer> values = new ArrayList<>();
            ArrayList<Integer> na_id = new ArrayList<>();
            int na_count = 0;
            int tmp = 0;
            for (int j = 0; j < m.getColumnDimension(); j++) {
                tmp = (int) m.get(i, j);
                if (tmp == 0) {
                    na_count++;
                    na_id.add(j);

                } else {
                    values.add(tmp);
                }
            }

            // impute!
            if (na_count > 0 & na_count < m.getColumnDimension() - 1) {
                int med = median(values);
                for (int j = 0; j < na_id.size(); j++) {
                    m.set(i, na_id.get(j), med);
                }
            }
        }

        // we are done!
        grid.setMatrix(m);
    }

    // get median value of the given ratings, rounded to an integer
    private static int median(ArrayList<Integer> m) {
        int middle = m.size() / 2;
        int[] array = new int[m.size()];

        for (int i = 0; i < m.size(); i++) {
            array[i] = m.get(i);
        }
        Arrays.sort(array);
        if (m.size() % 2 == 1) {
            return array[middle];

        } else {
            return Math.round((array[middle - 1] + array[middle]) / 2.0f);
        }
    }
}
