package zalmevel.elicit.triads;

import zalmevel.core.grid.Element;
import zalmevel.core.grid.Grid;
import zalmevel.profiles.Profile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The triads of an interview, in the order they are shown. They are built
 * from the elements of the grid as the profile's triad type says.
 */
public class Triads extends LinkedList<Triad> {
	private static final long serialVersionUID = 1L;

	/**
	 * @return the triads for the grid's elements: RANDOM all combinations of
	 *         three in random order, MANUALLY the profile's triads,
	 *         CONSTRAINED the combinations that hold the profile's
	 *         always-included elements, SLIDING_WINDOWS each three
	 *         neighbouring elements
	 */
	public static Triads make(Grid grid, Profile profile) {
		Triads triads = new Triads();
		List<Element> elements = grid.getElements() == null ? new ArrayList<Element>() : grid.getElements();
		int n = elements.size();
		switch (profile.getTriadType()) {
		case MANUALLY:
			for (Triad t : profile.getTriadList()) {
				Element[] three = new Element[3];
				for (int i = 0; i < 3; i++) {
					int index = elements.indexOf(t.get(i + 1));
					three[i] = index < 0 ? null : elements.get(index);
				}
				if (three[0] != null && three[1] != null && three[2] != null)
					triads.add(new Triad(three));
			}
			break;
		case CONSTRAINED:
			List<Element> fixed = new ArrayList<Element>();
			for (Element e : profile.getAlwaysIncludeElements()) {
				int index = elements.indexOf(e);
				if (index >= 0 && fixed.size() < 2)
					fixed.add(elements.get(index));
			}
			List<Element> others = new ArrayList<Element>(elements);
			others.removeAll(fixed);
			for (List<Element> rest : combinations(others, 3 - fixed.size())) {
				List<Element> three = new ArrayList<Element>(fixed);
				three.addAll(rest);
				triads.add(new Triad(three.toArray(new Element[3])));
			}
			break;
		case SLIDING_WINDOWS:
			for (int i = 0; i + 2 < n; i++)
				triads.add(new Triad(new Element[] { elements.get(i), elements.get(i + 1), elements.get(i + 2) }));
			break;
		default:
			for (List<Element> three : combinations(elements, 3))
				triads.add(new Triad(three.toArray(new Element[3])));
			Collections.shuffle(triads);
		}
		return triads;
	}

	/** All ways to take k of the elements, in their order. */
	private static List<List<Element>> combinations(List<Element> elements, int k) {
		List<List<Element>> result = new ArrayList<List<Element>>();
		if (k == 0) {
			result.add(new ArrayList<Element>());
			return result;
		}
		for (int i = 0; i + k <= elements.size(); i++)
			for (List<Element> rest : combinations(elements.subList(i + 1, elements.size()), k - 1)) {
				rest.add(0, elements.get(i));
				result.add(rest);
			}
		return result;
	}

	/** Removes and returns the next triad. */
	public Triad next() {
		return removeFirst();
	}
}
