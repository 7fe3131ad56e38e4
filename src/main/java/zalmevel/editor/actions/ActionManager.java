/*
 * Turns toolbar action strings into grid commands and keeps their undo history. actionPerformed
 * passes the event's command string to the private dispatcher, which builds the matching command
 * from the parent's grid and its current row or column selection. Every command goes through
 * execute(ICommand), which pushes it before running it, so undo always pops and reverts the newest
 * one. After a command runs, the handler moves the parent's selected row or column to follow the
 * changed item or keep it in range, then refreshes or clears the selection.
 */
package zalmevel.editor.actions;

import zalmevel.core.gui.ISelectableGrid;
import zalmevel.editor.EditorView;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.util.Stack;

import javax.swing.Action;

public final class ActionManager implements Action, ICommandStack {
	private ISelectableGrid parent;

	/**
	 * Holds commands in the order they ran; the top entry is the one undo reverts next.
	 */
	private Stack<ICommand> stack;

	public ActionManager(ISelectableGrid parent) {
		this.parent = parent;
		this.stack = new Stack<ICommand>();
	}

	public void actionPerformed(ActionEvent e) {
		String action = e.getActionCommand();
		execute(action);
	}

	private void addConstruct(String action) {
		execute(new AddConstruct(parent.getGrid()));
		parent.clearSelection();
	}

	private void addElement(String action) {
		execute(new AddElement(parent.getGrid()));
		parent.clearSelection();
	}

	public boolean canRedo() {
		try {
			throw new IllegalAccessException("Redo not implemented yet");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean canUndo() {
		// Returns true only while at least one executed command is still on the stack, so undo
		// does nothing on an empty history.
		return this.stack != null && this.stack.size() > 0;
	}

	public void clearStack() {
		// Drops the history without reverting anything, so undo does nothing until another command
		// runs.
		this.stack.removeAllElements();
	}

	public void execute(ICommand c) {
		// The push happens before execute, so a command is on the stack even if its execute
		// throws.
		this.stack.push(c);
		c.execute();
	}

	/**
	 *
	 * Process user-clicked action
	 *
	 * @param action
	 *            identifier
	 */
	private void execute(String action) {
		// No command is built without a grid, because every handler reads from parent.getGrid(); a
		// string that matches no branch does nothing.
		if (parent.getGrid() != null) {
			if (action.equals("iconUndo"))
				undo();
			if (action.equals("iconAddConstruct"))
				addConstruct(action);
			if (action.equals("iconAddElement"))
				addElement(action);
			if (action.equals("iconZeros"))
				fillWithZeros(action);
			if (action.equals("iconDown"))
				moveConstructDown(action);
			if (action.equals("iconUp"))
				moveConstructUp(action);
			if (action.equals("iconLeft"))
				moveElementLeft(action);
			if (action.equals("iconRight"))
				moveElementRight(action);
			if (action.equals("iconRev"))
				reflectConstruct(action);
			if (action.equals("iconThrowConstruct"))
				removeConstruct(action);
			if (action.equals("iconThrowElement"))
				removeElement(action);
			if (action.equals("iconRandom"))
				setRandomRatings(action);
			if (action.equals("iconMedianImputeConstruct"))
				setMedianImputeConstruct(action);
			if (action.equals("iconEditRole"))
				editRole(action);
			if (action.equals("iconSelImage"))
				selectImage(action);
			if (action.equals("iconRemoveImage"))
				removeImage(action);
		}
	}

	private void removeImage(String action) {
		execute(new RemoveElementImage(parent.getGrid(), parent
				.getSelectedColumn()));
		parent.updateSelection();
	}

	private void selectImage(String action) {
		execute(new SetElementImage(parent.getGrid(), parent.getSelectedColumn()));
		parent.updateSelection();

		// remember to show images now
		if (parent instanceof EditorView) {
			// Only an EditorView parent has the show-images switch; any other parent just gets the
			// image set.
			EditorView ev = (EditorView) parent;
			ev.setShowImages(true);
		}
	}

	private void editRole(String action) {
		execute(new EditElementRole(parent.getGrid(), parent
				.getSelectedColumn()));
		parent.updateSelection();
	}

	private void fillWithZeros(String action) {
		execute(new FillWithZeros(parent.getGrid()));
	}

	private void moveConstructDown(String action) {
		// -1 means no row is selected, and then nothing runs.
		if (parent.getSelectedRow() != -1) {
			execute(new MoveConstructDown(parent.getGrid(), parent
					.getSelectedRow()));
			// The selection follows the construct down unless it is already on the last row, e.g.
			// with 5 constructs row 4 stays selected.
			if (parent.getSelectedRow() < parent.getGrid().getConstructCount() - 1)
				parent.setSelectedRow(parent.getSelectedRow() + 1);
			parent.updateSelection();
		}
	}

	private void moveConstructUp(String action) {
		if (parent.getSelectedRow() != -1) {
			execute(new MoveConstructUp(parent.getGrid(), parent
					.getSelectedRow()));
			// Row 0 keeps its selection; any other row moves up one with the construct.
			if (parent.getSelectedRow() > 0)
				parent.setSelectedRow(parent.getSelectedRow() - 1);
			parent.updateSelection();
		}
	}

	private void moveElementLeft(String action) {
		if (parent.getSelectedColumn() != -1) {
			// Element index is the table column minus one, e.g. column 3 is element 2.
			int elem = translateColToElement(parent.getSelectedColumn());
			execute(new MoveElementLeft(parent.getGrid(), elem));
			// The selection stops at column 1, which shows element 0: column 3 becomes 2, but
			// column 1 stays.
			if (parent.getSelectedColumn() > 1)
				parent.setSelectedColumn(parent.getSelectedColumn() - 1); // col 0
																	// reserved
			parent.updateSelection();
		}
	}

	private void moveElementRight(String action) {
		if (parent.getSelectedColumn() != -1) {
			int elem = translateColToElement(parent.getSelectedColumn());
			execute(new MoveElementRight(parent.getGrid(), elem));
			// The selection moves right only while it is below the column count minus two, e.g.
			// with 6 table columns, columns 1 to 3 move and column 4 stays.
			if (parent.getSelectedColumn() < parent.getTable().getColumnCount() - 2)
				parent.setSelectedColumn(parent.getSelectedColumn() + 1);
			parent.updateSelection();
		}
	}

	public void redo() {
		try {
			throw new IllegalAccessException("Redo not implemented yet");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	private void reflectConstruct(String action) {
		if (parent.getSelectedRow() != -1) {
			execute(new ReflectConstruct(parent.getGrid(), parent
					.getSelectedRow()));
			parent.updateSelection();
		}
	}

	private void removeConstruct(String action) {
		// Runs only for a selected row inside the construct range, so -1 or an out-of-range row is
		// ignored.
		if (parent.getSelectedRow() >= 0
				&& parent.getSelectedRow() < parent.getGrid()
						.getConstructCount()) {
			// Both values are read before removal so the checks below use the old size.
			int rowSelected = parent.getSelectedRow();
			int constructs = parent.getGrid().getConstructCount();

			execute(new RemoveConstruct(parent.getGrid(), rowSelected));
			// With 4 constructs, removing row 1 keeps row 1 selected and removing row 3 selects
			// row 2; removing the only construct clears the selection.
			if (constructs > 1) {
				if (rowSelected < constructs - 1)
					parent.setSelectedRow(rowSelected);
				else
					// last row
					parent.setSelectedRow(rowSelected - 1);
				parent.updateSelection();
			} else {
				parent.clearSelection();
			}
		}
	}

	private void removeElement(String action) {
		// The index is translated before the range check, so no selection (-1) becomes -2 and is
		// rejected.
		int elem = translateColToElement(parent.getSelectedColumn());
		if (elem >= 0 && elem < parent.getGrid().getElementCount()) {
			int colSelected = parent.getSelectedColumn();
			int elements = parent.getGrid().getElementCount();

			execute(new RemoveElement(parent.getGrid(), elem));
			// Same rule as for constructs, applied to columns: with 3 elements, removing element 2
			// (column 3) selects column 2.
			if (elements > 1) {
				if (elem < elements - 1)
					parent.setSelectedColumn(colSelected);
				else
					// last column
					parent.setSelectedColumn(colSelected - 1);
				parent.updateSelection();
			} else {
				parent.clearSelection();
			}
		}
	}

	private void setRandomRatings(String action) {
		execute(new SetRandomRatings(parent.getGrid()));
	}

	private void setMedianImputeConstruct(String action) {
		execute(new SetMedianImputeConstruct(parent.getGrid()));
	}

	/**
	 * Converts gui col into element index
	 *
	 * @param col (jtable view offset)
	 * @return element index
	 */
	private int translateColToElement(int col) {
		return col - 1; // offset 0/1 column selectionBox
	}
	public void undo() {
		// The command is popped before its undo runs, so each command is reverted at most once.
		if (canUndo()) {
			ICommand c = this.stack.pop();
			c.undo();
			parent.clearSelection();
		}
	}

	// Implementation of the Action interface
	public boolean isEnabled() {
		// Always reports enabled; setEnabled, putValue and the listener methods ignore their
		// arguments, and getValue returns "NA" for every key.
		return true;
	}
	public void setEnabled(boolean b) {
		// no op
	}
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		// no op
	}
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		// no op
	}
	public Object getValue(String key) {
		return "NA";
	}
	public void putValue(String key, Object value) {
		// no op
	}
}
