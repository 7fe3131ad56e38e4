/*
 * Clears the image of the element in the selected table column (element col - 1) and saves the old
 * image so undo can restore it.
 */
package zalmevel.editor.actions;

import zalmevel.core.grid.Element;
import zalmevel.core.grid.Grid;

import java.awt.Image;

public class RemoveElementImage extends AbstractGridCommand {

	private int col;
	private Element elem;
	private Image saveImage;

	public RemoveElementImage(Grid grid, int selectedColumn) {
		this.grid = grid;
		col = selectedColumn;
	}

	@Override
	public void execute() {
				elem = grid.getElementAt(col - 1);
				saveImage = elem.getImage();
				elem.setImage(null);
				grid.setTopic(grid.getTopic());
			}

	@Override
	public void undo() {
		elem.setImage(saveImage);
	}
}
