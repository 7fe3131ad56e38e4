package zalmevel.converter.io;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes care of the grid import files
 */
public final class FileInput {

    /**
     * Reads the file and put the read contents into a list
     *
     * @param filename filename to read
     * @return list containing the data contents.
     */
    public List<String> readFileToList(String filename)
            throws IOException {
        FileInputStream file = new FileInputStream(filename);
        BufferedReader br = null;
        List<String> lstStrings;
        String line;
        try {

            br = new BufferedReader(new InputStreamReader(file, "Cp850"));
            lstStrings = new ArrayList<>();
            while ((line = br.readLine()) != null) {
                lstStrings.add(line);
            }

        } catch (IOException e) {
            throw e;
        } finally {
            file.close();
            br.close();
        }
        return lstStrings;
    }

    /**
     * Reads the file and put the read contents into a single string
     *
     * @param filename filename to read
     * @return String containing the data contents, without line breaks.
     */
    public String readFileToString(String filename)
            throws IOException {
        BufferedInputStream file = new BufferedInputStream(
                new FileInputStream(filename));
        BufferedReader br = null;
        StringBuffer contentOfFile;
        String line;
        try {

            br = new BufferedReader(new InputStreamReader(file, "Cp850"));
            contentOfFile = new StringBuffer();
            while ((line = br.readLine()) != null) {
                contentOfFile.append(line);
            }

        } catch (IOException e) {
            throw e;
        } finally {
            file.close();
            br.close();
        }
        return contentOfFile.toString();
    }

    /**
     * Reads the Mac file data section and put the read contents into a list
     *
     * @param filename filename to read
     * @return list containing the data contents.
     * @throws IOException thrown exception if there was an error in reading
     * from the contents of data section of the givenfile.
     */
    public List<String> readMacFileToList(String filename) throws IOException {
        byte[] dWord = new byte[4];
        double dataForkSize;
        double nDataRead = 0;
        BufferedInputStream file = new BufferedInputStream(
                new FileInputStream(filename));
        List<String> lstStrings = new ArrayList<>();
        BufferedReader br = new BufferedReader(new InputStreamReader(file));
        String line;

        try {
            int rByte = file.read();
            if (rByte != 0) {
                if (rByte < 10) {
                    throw new IOException();
                } else {
                    return readFileToList(filename);
                }
            }
            // full header of macbinary file has a size of 128 bytes. First byte
            // is expected to be zero.
            // Skip the next 82 bytes
            if (file.skip(82) != 82) {
                throw new IOException();
            }
            /* 4 bytes is the dataFork size */
            if (file.read(dWord) != 4) {
                throw new IOException();
            }
            /* read the data fork size */
            dataForkSize = toUnsigned(dWord[0]) * (256 * 256 * 256)
                    + toUnsigned(dWord[1]) * (256 * 256)
                    + toUnsigned(dWord[2]) * 256 + toUnsigned(dWord[3]);
            // Skip 32 + 2 + 4 + 2 + 1 = 41 byte
            if (file.skip(41) != 41) {
                throw new IOException();
            }
            while (((line = br.readLine()) != null) && (nDataRead < dataForkSize)) {
                lstStrings.add(line);
                /*
                 * Used to check every time if you read the data size part only
                 * in the file. Reads the length of line plus one byte
                 * corresponding to the carriage return.
                 */
                nDataRead += line.length() + 1;
            }

        } catch (IOException e) {
            throw e;
        } finally {
            file.close();
            br.close();
        }
        return lstStrings;
    }

    private int toUnsigned(byte signedValue) {
        int returnValue = (signedValue >= 0) ? signedValue : (256 + signedValue);
        return returnValue;
    }
}
