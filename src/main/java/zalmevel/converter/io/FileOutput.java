package zalmevel.converter.io;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Contains all the routine necessary to do data saving into local files
 *
 */
public final class FileOutput {

    /**
     * Writes the contents of a given StringBuffer to the output file with given
     * filename.
     *
     * @param text the StringBuffer to write to the output file
     * @param filename the name of the output file
     *
     */
    public void writeStringBufferToFile(StringBuffer text, String filename)
            throws IOException {
        BufferedWriter bw = null;
        try {
            FileOutputStream file = new FileOutputStream(filename);
            bw = new BufferedWriter(new OutputStreamWriter(file));
            bw.write(text.toString());
            bw.close();
        } catch (IOException e) {
            throw e;
        } finally {
            if (bw != null) {
                bw.close();
            }
        }
    }

    /**
     * Writes the contents of a given StringBuffer to the output file with given
     * filename with a particular charset encoding.
     *
     * @param text the StringBuffer to write to the output file
     * @param filename the name of the output file
     * @param charset the encoding type to use for writing to the file
     *
     */
    public void writeStringBufferToFile(StringBuffer text, String filename,
            String charset)
            throws IOException {
        BufferedWriter bw = null;
        try {
            FileOutputStream file = new FileOutputStream(filename);
            try {
                bw = new BufferedWriter(new OutputStreamWriter(file, charset));
            } catch (IOException e) {
                file.close();
                throw e;
            }
            bw.write(text.toString());
            bw.close();
        } catch (IOException e) {
            throw e;
        } finally {
            if (bw != null) {
                bw.close();
            }
        }
    }
}
