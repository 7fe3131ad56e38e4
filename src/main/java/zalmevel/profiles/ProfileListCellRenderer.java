package zalmevel.profiles;

import javax.swing.DefaultListCellRenderer;

/**
 * Shows an interview profile or a report profile in a list by its name.
 */
public class ProfileListCellRenderer extends DefaultListCellRenderer {
}
