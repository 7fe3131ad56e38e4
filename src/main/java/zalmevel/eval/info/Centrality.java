package zalmevel.eval.info;

/**
 * Class which holds a centrality value; it marks the centrality row of the
 * similarity tables.
 */
public class Centrality {
	public int value;

	public Centrality(int value) {
		this.value = value;
	}

	public String toString() {
		return String.valueOf(value);
	}
}
