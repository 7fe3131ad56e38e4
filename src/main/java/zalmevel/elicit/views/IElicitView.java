package zalmevel.elicit.views;

import zalmevel.core.grid.Construct;
import zalmevel.core.grid.Element;
import zalmevel.core.grid.Grid;
import zalmevel.elicit.ElicitMainFrame;
import zalmevel.elicit.gui.AbstractElicitLabel;
import zalmevel.profiles.Profile;

import java.awt.Point;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A phase view of the elicitation window.
 */
public interface IElicitView {

	/** Places a construct at a point of the view. */
	void add(Construct c, Point p);

	/** Places an element at a point of the view, e.g. after a drop. */
	void add(Element e, Point p);

	/** Called when the view is left. */
	void cleanUp();

	Grid getGrid();

	JButton getNextButton();

	JPanel getPanel();

	ElicitMainFrame getParentFrame();

	Profile getProfile();

	/** @return whether the element list is shown beside the view */
	boolean isElementListVisible();

	/** @return whether the labels of the view offer their popup menu */
	boolean isWidgetPopupAllowed();

	void removeWidget(AbstractElicitLabel l);

	void removeContent(Construct c);

	void removeContent(Element e);

	void saveAsPNG();

	/** Called when the view is shown. */
	void updateView();

	/** Shows the profile's help text for this view. */
	void showCustomHelp();
}
