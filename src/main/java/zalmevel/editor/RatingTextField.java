package zalmevel.editor;

import zalmevel.core.grid.Grid;
import zalmevel.tools.i18n.Messages;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * A <code>RatingTextField</code> represent a text field that accepts
 * only a valid rating.
 *
 */
public class RatingTextField extends JTextField {
	private Grid grid;
	private EditorGridTableUI table;

	/**
	 * Creates a new <code>RatingTextField</code>.
	 *
	 * @param table The table that will contain this field.
	 * @param aGrid The grid whose rating range is checked.
	 */
	public RatingTextField(final EditorGridTableUI table, Grid aGrid) {
		super();
		this.table = table;
		grid = aGrid;
		addKeyListener(new KeyAdapter() {
			/**
			 * This call activates the next cell for rating when pressing
			 * a carriage return.
			 */
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					table.setToNextRating();
				}
			}
		});
	}

	protected Document createDefaultModel() {
		return new RatingDocument();
	}

	private class RatingDocument extends PlainDocument {
		public void insertString(int offs, String str, AttributeSet a)
				throws BadLocationException {
			super.remove(0, getLength());

			if (str.length() == 1) {
				boolean valid = Character.isDigit(str.charAt(0));

				if (valid) {
					valid = (Integer.parseInt(str) == 0 ||
							(Integer.parseInt(str) >= grid.getMinRatingAsInt() &&
									Integer.parseInt(str) <= grid
									.getMaxRatingAsInt()));

					if (valid) {
						super.insertString(0, str, a);
					}
					else {
						showMessageNotValid();
					}
				}
				else {
					showMessageNotValid();
				}
			}
		}

		private void showMessageNotValid() {
			JOptionPane.showMessageDialog(table, Messages.getString("RatingTextField.CorrectValue") + //$NON-NLS-1$
					grid.getMinRating() + Messages.getString("RatingTextField.And") + //$NON-NLS-1$
					grid.getMaxRating() + Messages.getString("RatingTextField.Alternative"), //$NON-NLS-1$
					Messages.getString("RatingTextField.Invalid"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
		}
	}
}
