/*
 * Stand-in for the property sheet of l2fprod-common (com.l2fprod.common.propertysheet),
 * which Maven Central does not serve. Only the members that ZalmeVel calls, written
 * from their callers: a read-only sheet of properties grouped by category.
 */
package com.l2fprod.common.propertysheet;

/** A named value shown in a property sheet. */
public interface Property {
    String getDisplayName();

    String getShortDescription();

    String getCategory();

    Class<?> getType();

    Object getValue();

    boolean isEditable();
}
