/*
 * A Swing file chooser filter that accepts directories and any file whose text after the last dot
 * matches one of its extensions, ignoring case. The description shown in the chooser lists each
 * extension as "*.ext".
 */
package zalmevel.converter.io;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for one file type, given by its extensions (without
 * the dot) and a description.
 */
public class CustomFileFilter extends FileFilter {

    private final List<String> extensions = new ArrayList<String>();
    private final String description;

    public CustomFileFilter(String extension, String description) {
        this.description = description;
        addExtension(extension);
    }

    public void addExtension(String extension) {
        // Stored in lower case with a fixed locale, so the lower-cased comparison in accept
        // ignores case the same way under any default locale.
        extensions.add(extension.toLowerCase(Locale.ENGLISH));
    }

    /** @return the first extension, without the dot */
    public String getExtension() {
        // There is always at least one extension, because the constructor adds one.
        return extensions.get(0);
    }

    @Override
    public boolean accept(File f) {
        // Directories are accepted so that the user can still open them in the chooser.
        if (f.isDirectory())
            return true;
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        // A name without a dot is rejected; for "a.b.DAT" only "dat" is compared.
        return dot >= 0 && extensions.contains(name.substring(dot + 1).toLowerCase(Locale.ENGLISH));
    }

    @Override
    public String getDescription() {
        StringBuilder sb = new StringBuilder(description).append(" (");
        for (int i = 0; i < extensions.size(); i++)
            sb.append(i > 0 ? ", " : "").append("*.").append(extensions.get(i));
        return sb.append(')').toString();
    }
}
