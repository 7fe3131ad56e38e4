/*
 * Serves a wrapped list live to Swing list views; after changing that list, callers call a fire
 * method so views refresh.
 */
package zalmevel.profiles;

import java.util.List;

import javax.swing.AbstractListModel;

public class ProfileListModel extends AbstractListModel {

	private List<?> profiles;
	
	public ProfileListModel (List<?> profiles) {
		this.profiles = profiles;
	}
	
	public void fireContentAdded () {
		// Reports only the last index, fitting one appended item; an empty list reports index 0.
		fireIntervalAdded(this, getSize() == 0 ? 0 : (getSize() - 1), getSize() == 0 ? 0 : (getSize() - 1));
	}
	
	public void fireContentChanged () {
		fireContentsChanged(this, 0, getSize() == 0 ? 0 : getSize() - 1);
	}
	
	public void fireContentRemoved () {
		fireIntervalRemoved(this, 0, getSize() == 0 ? 0 : getSize() - 1);
	}
	
	public Object getElementAt(int index) {
		return profiles.get(index);
	}

	public int getSize() {
		return (profiles == null) ? 0 : profiles.size();
	}
}
