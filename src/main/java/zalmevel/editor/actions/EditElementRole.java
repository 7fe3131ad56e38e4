/*
 * Shows an input dialog to set the role of the element in the selected table column, and saves the
 * previous role for undo.
 */
package zalmevel.editor.actions;

import zalmevel.UI;
import zalmevel.core.grid.Element;
import zalmevel.core.grid.Grid;
import zalmevel.tools.i18n.Messages;

import javax.swing.JOptionPane;

public class EditElementRole extends AbstractGridCommand {

	private int col;
	private String saveRole;
	private Element elem;

	public EditElementRole(Grid grid, int selectedColumn) {
		this.grid = grid;
		col = selectedColumn;
	}

	@Override
	public void execute() {
		// Column 0 is not an element, so table column c maps to element c - 1.
		elem = grid.getElementAt(col - 1);
		saveRole = elem.getRole();
		String role = JOptionPane.showInputDialog(UI.instance(),
			Messages.getString("3_EditElementRole.0"), //$NON-NLS-1$
			saveRole);

		// A null result from the dialog leaves the role unchanged, and saveRole then equals the
		// current role.
		if (role != null) {
			elem.setRole(role);
			grid.setTopic(grid.getTopic());
		}
	}

	@Override
	public void undo() {
		elem.setRole(saveRole);
	}
}
