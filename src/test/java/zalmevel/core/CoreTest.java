/*
 * Tests the settings dialog, the recent-files list, the export file chooser and the picture
 * scaling helpers. Dialogs are answered ahead of time through Gui.answer, and results are read
 * from the shared UserPreferences, the built menu items, written files and image sizes. The
 * settings test puts the preferences back to their starting values at the end.
 */
package zalmevel.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.Consumer;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zalmevel.Gui;
import zalmevel.UIActions;
import zalmevel.converter.io.FileUtils;
import zalmevel.core.grid.StandardGrid;
import zalmevel.core.gui.tools.Dialogs;
import zalmevel.core.preferences.UserPreferences;
import zalmevel.tools.Toolkit;
import zalmevel.tools.i18n.Messages;

/** Preferences, recent files, file choosers and the picture and PNG helpers. */
class CoreTest {

    @BeforeEach
    void setUp() {
        Gui.ui();
        Gui.reset();
    }

    /** Opens Extras > Settings, sets the font size and the exit question, and presses the button. */
    private void editSettings(String button) {
        // Sets the font size spinner to 20 and flips the exit-question box, so Cancel must undo
        // both changes and OK must keep them.
        Gui.answer((Consumer<Dialog>) d -> {
            Gui.find(d, JSpinner.class, s -> true).setValue(20);
            JCheckBox exit = Gui.find(d, JCheckBox.class, b -> b.getText().equals(Messages.getString("PropertiesDialog.ConfirmExit")));
            exit.setSelected(!exit.isSelected());
            Gui.click(d, button);
        });
        Gui.onEdt(() -> UIActions.instance().get("propertiesEditor").actionPerformed(null));
    }

    @Test
    void settingsAreKeptOnOkAndDroppedOnCancel() {
        UserPreferences prefs = UserPreferences.instance();
        prefs.setProperty(UserPreferences.FONT_SIZE, "16");
        prefs.setProperty(UserPreferences.CONFIRM_EXIT, "YES");

        editSettings(Messages.getString("Cancel"));
        assertEquals(16, prefs.getFontSize());
        assertEquals("YES", prefs.getProperty(UserPreferences.CONFIRM_EXIT));

        // The exit question started as YES, so flipping it and pressing OK stores NO.
        editSettings("OK");
        assertEquals(20, prefs.getFontSize());
        assertEquals("NO", prefs.getProperty(UserPreferences.CONFIRM_EXIT));
        // The preferences instance is shared by the whole run, so the starting values are put back
        // for later tests.
        prefs.setProperty(UserPreferences.FONT_SIZE, "16");
        prefs.setProperty(UserPreferences.CONFIRM_EXIT, "YES");
    }

    @Test
    void recentFilesAreNewestFirstAndAtMostTen() {
        Toolkit.LRUList lru = new Toolkit.LRUList(10);
        // Twelve files into a list of ten: grid12 is listed first and grid1 and grid2 drop off,
        // leaving grid3 tenth.
        for (int i = 1; i <= 12; i++)
            lru.add(new File("grid" + i + ".xml"));
        JMenuItem[] items = Toolkit.LRUList.buildLRUMenuItems(lru);
        assertEquals(10, items.length);
        assertEquals("1. grid12.xml", items[0].getText());
        assertEquals("10. grid3.xml", items[9].getText());

        // opening a listed file again moves it to the top and loses no other file
        lru.add(new File("grid5.xml"));
        items = Toolkit.LRUList.buildLRUMenuItems(lru);
        assertEquals(10, items.length);
        // Re-adding grid5, which is already listed, moves it to the top without dropping grid3
        // from the tenth place.
        assertEquals("1. grid5.xml", items[0].getText());
        assertEquals("10. grid3.xml", items[9].getText());
    }

    @Test
    void theSaveChooserOffersTheFormatsAndAddsTheExtension(@TempDir File dir) throws Exception {
        JFileChooser chooser = Dialogs.buildExportFileChooser();
        String[] descriptions = new String[chooser.getChoosableFileFilters().length];
        for (int i = 0; i < descriptions.length; i++)
            descriptions[i] = chooser.getChoosableFileFilters()[i].getDescription();
        assertEquals("[ZalmeVel XML (*.xml), FLEXIGRID (*.dat), GRIDSTAT (*.dat), RepGrid II (*.k), SPSS (*.sps), Idiogrid (*.grd)]",
                java.util.Arrays.toString(descriptions));
        // The image filter accepts an upper-case extension, so the match ignores case.
        FileFilter images = new FileUtils.ImageFilter();
        assertTrue(images.accept(new File("photo.JPG")));
        assertFalse(images.accept(new File("grid.xml")));

        StandardGrid grid = new StandardGrid(3, 3);
        Gui.answer((Consumer<Dialog>) d -> {
            JFileChooser c = Gui.find(d, JFileChooser.class, x -> true);
            // Index 4 is SPSS in the list checked above, so the name "grid" comes back as grid.sps
            // and the file is written.
            c.setFileFilter(c.getChoosableFileFilters()[4]);
            c.setSelectedFile(new File(dir, "grid"));
            c.approveSelection();
        });
        StringBuffer name = new StringBuffer();
        File file = Gui.onEdt(() -> FileUtils.chooseFileAndSaveGrid(grid, name));
        assertEquals(new File(dir, "grid.sps"), file);
        assertTrue(file.isFile());
    }

    @Test
    void aSmallLandscapePictureKeepsItsSize() {
        // A 60-by-40 picture comes back with its width unchanged, while a 100-by-50 picture is
        // shrunk so that its height drops from 50 to 34.
        Image small = Toolkit.getScaledImage(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB));
        assertEquals(60, small.getWidth(null));
        Image wide = Toolkit.getScaledImage(new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB));
        assertEquals(34, new javax.swing.ImageIcon(wide).getIconHeight());
    }

    @Test
    void aLargePortraitPictureFitsTheBox() {
        // A 100-by-200 portrait picture is shrunk to a height of 55.
        Image tall = Toolkit.getScaledImage(new BufferedImage(100, 200, BufferedImage.TYPE_INT_RGB));
        assertEquals(55, new javax.swing.ImageIcon(tall).getIconHeight());
    }
}
