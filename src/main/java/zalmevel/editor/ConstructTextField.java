package zalmevel.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

/**
 * A <code>ConstructTextField</code> is the text field in which the poles of
 * a construct are edited.
 *
 */
public class ConstructTextField extends JTextField {

	/**
	 * Creates a new <code>ConstructTextField</code>.
	 *
	 * @param table The table that will contain this field.
	 */
	public ConstructTextField(final EditorGridTableUI table) {
		super();
		addKeyListener(new KeyAdapter() {
			/**
			 * This call activates the next pole when pressing a carriage
			 * return.
			 */
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					table.setToNextConstruct();
					// the table's own ENTER would move on from the pole chosen here
					e.consume();
				}
			}
		});
	}
}
