package zalmevel.core.gui.renderer;

import javax.swing.JLabel;

/**
 * Renders the column names of the similarity and difference tables as
 * centred table header cells.
 */
public class InfoHeaderRenderer extends RowHeaderRenderer {

    public InfoHeaderRenderer() {
        setHorizontalAlignment(JLabel.CENTER);
    }
}
