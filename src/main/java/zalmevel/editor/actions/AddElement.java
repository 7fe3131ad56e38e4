/*
 * Appends an element with empty labels whose id is the element count before adding; undo removes
 * the element at the last index.
 */
package zalmevel.editor.actions;

import zalmevel.core.grid.Element;
import zalmevel.core.grid.Grid;

public class AddElement extends AbstractGridCommand {

	public AddElement(Grid grid) {
		this.grid = grid;
	}

	@Override
	public void execute() {
		Element e = new Element(String.valueOf(grid.getElementCount()), "", ""); // id
																					// labels
		grid.addElement(e);
	}

	@Override
	public void undo() {
		grid.removeElement(grid.getElementCount() - 1);
	}
}
