/*
 * Asks the user for an image and assigns it to the element in the selected table column (element
 * col - 1). The old image is saved before the null check, so if no image comes back nothing
 * changes and undo restores the same image.
 */
package zalmevel.editor.actions;

import zalmevel.UI;
import zalmevel.core.grid.Element;
import zalmevel.core.grid.Grid;
import zalmevel.tools.Toolkit;

import java.awt.Image;

import javax.swing.ImageIcon;

public class SetElementImage extends AbstractGridCommand {

	private int col;
	private Element elem;
	private Image saveImage;

	public SetElementImage(Grid grid, int selectedColumn) {
		this.grid = grid;
		col = selectedColumn;
	}

	@Override
	public void execute() {
		ImageIcon imgIco = Toolkit.getUserSelectedImage(UI.instance());
		elem = grid.getElementAt(col - 1);
		saveImage = elem.getImage();

		if (imgIco != null) {
			elem.setImage(imgIco.getImage());
			grid.setTopic(grid.getTopic());
		}
	}

	@Override
	public void undo() {
		elem.setImage(saveImage);
	}
}
