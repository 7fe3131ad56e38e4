package zalmevel.elicit.triads;

import zalmevel.core.grid.Element;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Three elements shown together to elicit a construct. Two triads are equal
 * when they hold the same elements, in any order.
 */
public class Triad implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Element[] elements;

	/** @param elements the three elements */
	public Triad(Element[] elements) {
		this.elements = elements.clone();
	}

	/** @param pos 1, 2 or 3 */
	public Element get(int pos) {
		return elements[pos - 1];
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Triad))
			return false;
		Triad t = (Triad) o;
		return Arrays.asList(t.elements).containsAll(Arrays.asList(elements))
				&& Arrays.asList(elements).containsAll(Arrays.asList(t.elements));
	}

	@Override
	public int hashCode() {
		int h = 0;
		for (Element e : elements)
			h += e.getValue().hashCode();
		return h;
	}

	@Override
	public String toString() {
		return elements[0].getValue() + " - " + elements[1].getValue() + " - " + elements[2].getValue();
	}
}
