package zalmevel.core.grid;

/**
 * A rating on an ordinal scale. 0 means "not rated"; the scale limits are
 * kept for information only.
 */
public class OrdinalRating extends Rating {

    private final int value;
    private final String min;
    private final String max;

    /**
     * @param conId 1-based construct index
     * @param eleId 1-based element index
     * @param value the rating as text
     * @param min lower end of the scale
     * @param max upper end of the scale
     */
    public OrdinalRating(String conId, String eleId, String value, String min, String max) {
        super(conId, eleId);
        this.value = Integer.parseInt(value.trim());
        this.min = min;
        this.max = max;
    }

    public int getValue() {
        return value;
    }
}
