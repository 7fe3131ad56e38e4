/*
 * Base for grid commands: each subclass stores its target grid in the shared field and supplies
 * its own execute and undo.
 */
package zalmevel.editor.actions;

import zalmevel.core.grid.Grid;

public abstract class AbstractGridCommand implements ICommand {
	protected Grid grid;

	public abstract void execute();

	public void redo() {
		try {
			throw new IllegalAccessException("Redo not implemented yet");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public abstract void undo();

}
