/*
 * Stand-in for the property sheet of l2fprod-common (com.l2fprod.common.propertysheet),
 * which Maven Central does not serve. Only the members that ZalmeVel calls, written
 * from their callers: a read-only sheet of properties grouped by category.
 */
package com.l2fprod.common.propertysheet;

/** A property that holds its values in fields. */
public class DefaultProperty implements Property {
    private String displayName;
    private String shortDescription;
    private String category;
    private Class<?> type;
    private Object value;
    private boolean editable;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Class<?> getType() {
        return type;
    }

    public void setType(Class<?> type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
