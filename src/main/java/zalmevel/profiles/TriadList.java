/*
 * A Swing list that shows a caller's List<Triad> and edits it in place. An inner model reads the
 * backing list directly, so no copy is kept. add and remove first change the list and then fire
 * the matching model event, so the view redraws only the affected rows. When the list is editable,
 * the Delete key removes every selected triad.
 */
package zalmevel.profiles;

import zalmevel.core.grid.Element;
import zalmevel.elicit.triads.Triad;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JList;

public class TriadList extends JList implements KeyListener {

	/**
	 * The list passed to the constructor is kept by reference, so the caller sees every add and
	 * remove.
	 */
	private List<Triad> triads;
	private int maxSize;
	/**
	 * Controls only whether the Delete key removes triads.
	 */
	private boolean editable;
	private TriadListModel model;

	/**
	 * That class is mainly intended to create a ListModel not based on a vector.
	 * That uses directly the List<Triad> as model.
	 */
	private final class TriadListModel extends AbstractListModel {

		@Override
		public int getSize() {
			// A null backing list is reported as an empty list.
			return triads == null ? 0 : triads.size();
		}

		@Override
		public Object getElementAt(int index) {
			return triads.get(index);
		}

		public void fireContentRemoved(int index) {
			fireIntervalRemoved(this, index, index);
		}

		/**
		 * Announces only the last row, which is correct because add appends. It is skipped when
		 * the list is empty because there is no row to name.
		 */
		public void fireContentAdded() {
			if (getSize() > 0) {
				fireIntervalAdded(this, getSize() - 1, getSize() - 1);
			}
		}

		/**
		 * Marks every row as changed. It is skipped on an empty list, where the range would be
		 * 0..-1.
		 */
		public void fireContentChanged() {
			if (getSize() > 0) {
				fireContentsChanged(this, 0, getSize() - 1);
			}
		}

	}

	public TriadList(List<Triad> triads, int maxSize, boolean editable) {
		this.triads = triads;
		this.maxSize = maxSize;
		this.editable = editable;
		model = new TriadListModel();
		setModel(model);
		addKeyListener(this);
	}

	public int getTriadCount() {
		return triads.size();
	}

	public void remove(Object selectedValue) {
		// Matching uses equals and only the first equal triad is removed. Input that is not in the
		// list is ignored.
		int index = triads.indexOf(selectedValue);
		if (index >= 0) {
			triads.remove(index);
			// The event uses the index taken before removal, so listeners are told which row
			// disappeared.
			model.fireContentRemoved(index);
		}
	}

	/**
	 * Wraps the three elements in a new Triad and ignores it if an equal triad already exists. The
	 * selection is cleared after a successful add.
	 */
	public void add(Element[] triad) {
		Triad t = new Triad(triad);
		if (!triads.contains(t)) {
			triads.add(t);
			model.fireContentAdded();
			clearSelection();
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (editable == false) {
			return;
		}
		if (e.getKeyCode() == KeyEvent.VK_DELETE) {
			Object[] objs = getSelectedValues();
			// Each selected value is looked up again inside remove, so rows that shift after an
			// earlier removal are still found.
			for (Object object : objs) {
				if (object instanceof Triad) {
					remove(object);
				}
			}
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

}
