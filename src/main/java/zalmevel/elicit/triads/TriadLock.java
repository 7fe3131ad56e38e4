package zalmevel.elicit.triads;

import zalmevel.elicit.gui.ElementLabel;
import zalmevel.elicit.views.TriadInputView;

import java.awt.Point;

/**
 * A place of the triad view that holds one element label. Subclasses move
 * the label into the place and back out of it.
 */
public abstract class TriadLock {
	/** the label in this place; null when the place is free */
	protected ElementLabel lock;
	/** where the label was before it entered */
	protected Point oldlocation;

	/** @param view the triad view that the place belongs to */
	public TriadLock(TriadInputView view) {
	}

	public boolean isFree() {
		return lock == null;
	}

	public ElementLabel getLock() {
		return lock;
	}

	/** Takes the label in if the place is free. */
	public boolean enter(ElementLabel l) {
		if (!isFree())
			return false;
		lock = l;
		doEnter();
		return true;
	}

	/** Lets the label out if it is the one held. */
	public void exit(ElementLabel l) {
		if (lock == l && l != null) {
			doExit();
			lock = null;
		}
	}

	protected abstract void doEnter();

	protected abstract void doExit();

	@Override
	public String toString() {
		return "TriadLock[" + (lock == null ? "free" : lock.getText()) + "]";
	}
}
