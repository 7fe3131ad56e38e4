/*
 * Stand-in for the de.dclj.faq.filecopy library, which Maven Central does not serve.
 * Only the members that ZalmeVel calls, written from their callers.
 */
package de.dclj.faq.filecopy;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Copies files. */
public class FileCopy {
    public FileCopy() {
    }

    /** Copies a file byte for byte; an existing destination is overwritten. */
    public void copyFile(File source, File dest) throws IOException {
        Files.copy(source.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
