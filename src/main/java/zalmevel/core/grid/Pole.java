package zalmevel.core.grid;

import java.io.Serializable;

public final class Pole implements Serializable {

    static final long serialVersionUID = -7580513216246271480L;
    /**
     * reference to parent
     */
    private Construct parent;
    // contents
    /**
     * type of pole
     */
    private String type;
    private String value;

    public Pole() {
    }

    public Pole(String type, String value, Construct parent) {
        this.parent = parent;
        this.type = type;
        this.value = value;
    }

    public boolean equals(Object obj) {
        if (obj instanceof Pole) {
            Pole other = (Pole) obj;
            return other.getValue().equals(getValue()) && other.getType().equals(getType());
        }

        return false;
    }

    public int hashCode() {
        return 31 * (type == null ? 0 : type.hashCode()) + (value == null ? 0 : value.hashCode());
    }

    /**
     * @return true if this Poles construct is reflected
     */
    public boolean isReflected() {
        return parent.isReflected();
    }

    /**
     * @param type The type to set.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return Returns the type.
     */
    public String getType() {
        return type;
    }

    /**
     * @param value The value to set.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @return Returns the value.
     */
    public String getValue() {
        return value;
    }

    /**
     * Pole as String
     */
    public String toString() {
        return this.getValue();
    }

    public Construct getParent() {
        return parent;
    }

}
