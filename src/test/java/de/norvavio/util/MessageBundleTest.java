/*
 * Checks that the English and German message bundles hold every key the sources use. missingKeys
 * runs PropertyFileTester on each directory under src/main/java against one bundle file and
 * captures what it prints, and each test requires that output to be empty.
 */
package de.norvavio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** Every message key that the sources use is in the English and the German bundle. */
class MessageBundleTest {

    static String missingKeys(String bundle) throws IOException {
        // The project root comes from the basedir property, as a build may set it, and falls back
        // to the working directory.
        Path src = Paths.get(System.getProperty("basedir", "."), "src/main/java").toAbsolutePath();
        File file = Paths.get(System.getProperty("basedir", "."), "src/main/resources/zalmevel/tools/i18n", bundle).toFile();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        // Standard output goes into an autoflushed buffer and is restored in the finally block,
        // even when the walk fails.
        System.setOut(new PrintStream(out, true));
        try (Stream<Path> dirs = Files.walk(src)) {
            dirs.filter(Files::isDirectory).forEach(d -> PropertyFileTester.main(new String[] { d.toString(), file.getPath() }));
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    @Test
    void everyKeyIsInTheEnglishBundle() throws IOException {
        assertEquals("", missingKeys("messages.properties"));
    }

    @Test
    void everyKeyIsInTheGermanBundle() throws IOException {
        assertEquals("", missingKeys("messages_de.properties"));
    }
}
