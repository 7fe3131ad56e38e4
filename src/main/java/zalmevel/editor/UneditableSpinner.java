package zalmevel.editor;

import java.awt.Color;

import javax.swing.JSpinner;
import javax.swing.SpinnerModel;

/**
 * A <code>UneditableSpinner</code> is an ordinary <code>Spinner</code>
 * with the user needing to use the up/down arrows to change the value.
 */
public class UneditableSpinner extends JSpinner {
    /**
     * Creates a new <code>UneditableSpinner</code>.
     */
    public UneditableSpinner () {
        super();
        makeUneditable();
    }

    /**
     * Creates a new <code>UneditableSpinner</code>.
     *
     * @param model The <code>SpinnerModel</code>.
     */
    public UneditableSpinner (SpinnerModel model) {
        super(model);
        makeUneditable();
    }

    private void makeUneditable() {
        ((DefaultEditor) getEditor()).getTextField().setEditable(false);
        ((DefaultEditor) getEditor()).getTextField()
                .setBackground(Color.WHITE);
    }

    public void setModel(SpinnerModel model) {
        super.setModel(model);
        makeUneditable();
    }
}
