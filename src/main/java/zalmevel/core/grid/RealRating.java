package zalmevel.core.grid;

/**
 * A rating on an interval scale. 0 means "not rated"; the scale limits are
 * kept for information only.
 */
public class RealRating extends Rating {

    private final double value;
    private final String min;
    private final String max;

    /**
     * @param conId 1-based construct index
     * @param eleId 1-based element index
     * @param value the rating as text
     * @param min lower end of the scale
     * @param max upper end of the scale
     */
    public RealRating(String conId, String eleId, String value, String min, String max) {
        super(conId, eleId);
        this.value = Double.parseDouble(value.trim());
        this.min = min;
        this.max = max;
    }

    public double getValue() {
        return value;
    }
}
